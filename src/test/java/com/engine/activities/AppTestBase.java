/*
 * Base class for the app tests on Robolectric. It launches the app through its launcher activity
 * and then runs the activity that one starts, and it finds views in the fragment shown in the
 * host's container. It drives the main looper by hand, plays touch strokes with a frame drawn
 * between events, and reads back saved pictures.
 */
package com.engine.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.engine.app_paint.paint.PaintView;
import com.engine.core.Utils;
import com.zenvonia.kids.drawing.game.girls.R;
import com.zenvonia.kids.drawing.game.girls.StartActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way the launcher does and reads what the host shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StartActivity start;
    protected AllInOneActivity host;
    protected ActivityController<AllInOneActivity> controller;

    /** StartActivity from its launcher intent, then the intent it starts. */
    protected AllInOneActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes StartActivity through create, start and resume, and the intent it starts is
        // then used to build the host.
        start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        controller = Robolectric.buildActivity(AllInOneActivity.class, next).setup();
        host = controller.get();
        idle();
        return host;
    }

    protected void idle() {
        // Runs main-looper tasks due within the next two seconds of emulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits for work on other threads (the image loader's), up to five seconds. */
    protected void waitFor(BooleanSupplier condition) {
        // 100 rounds of 50 ms give the five seconds. Each round also idles the looper so results
        // posted back to the main thread get delivered, and the final assert fails the test if the
        // condition never holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected <T extends View> T view(int id) {
        // Looks only inside the view of the fragment now in the container.
        return screen().getView().findViewById(id);
    }

    protected Fragment screen() {
        return host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected PaintView paintView() {
        return view(R.id.paintView);
    }

    /**
     * A finger stroke down, along and up, as MotionEvents on the view, with a frame drawn after
     * each (Robolectric draws no frames of its own).
     */
    protected void stroke(View view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // Index -1 is ACTION_DOWN at the start point, 0 to 10 are moves at fraction i / 10 along
        // the line, and 11 is ACTION_UP with the fraction clamped to 1, at the end point.
        for (int i = -1; i <= 11; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.max(0, Math.min(i, 10)) / 10f;
            render(view);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        render(view);
        idle();
    }

    /** Taps Save and reads the newest PNG of the saved folder. */
    protected Bitmap save() {
        click(R.id.btnSave);
        File[] files = savedFolder().listFiles((folder, name) -> name.startsWith("art_"));
        // Names are "art_" plus the time in milliseconds. They have the same digit count, so
        // sorting by name puts the newest file last.
        Arrays.sort(files);
        return BitmapFactory.decodeFile(files[files.length - 1].getPath());
    }

    protected File savedFolder() {
        return new File(Utils.getFolderPath(host, host.getString(R.string.saved_dir)));
    }

    protected static Bitmap render(View view) {
        // The view must already be laid out, since createBitmap needs a width and height above
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}
