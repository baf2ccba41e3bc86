package com.engine.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zenvonia.kids.drawing.game.girls.R;
import com.zenvonia.kids.drawing.game.girls.StartActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app the way the launcher does and reads what the host shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StartActivity start;
    protected AllInOneActivity host;

    /** StartActivity from its launcher intent, then the intent it starts. */
    protected AllInOneActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        ActivityController<AllInOneActivity> controller = Robolectric.buildActivity(AllInOneActivity.class, next).setup();
        host = controller.get();
        idle();
        return host;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    protected Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    protected static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}
