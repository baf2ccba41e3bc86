/*
 * Covers the Photo and My Art buttons of Home. This includes the permission request, starting an
 * image picker, copying the picked file into the saved folder and painting on it, ignoring empty
 * or cancelled picks, and showing saved pictures in a grid. Results are fed back with
 * Robolectric's receiveResult against the intent the host started, and idle() then runs the work
 * that the result queued.
 */
package com.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.wisesharksoftware.localgallery.ui.ImageGridActivity;
import com.zenvonia.kids.drawing.game.girls.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoTest extends AppTestBase {

    /** A picker app that answers image/* picks. */
    private void installPicker() {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.example.picker";
        picker.activityInfo.name = "Picker";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), picker);
    }

    /**
     * Takes the next started-for-result intent off the shadow's queue. It gives null when none is
     * left or when that start was not a pick, such as a permission request.
     */
    private Intent startedPick() {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        return started != null && Intent.ACTION_PICK.equals(started.intent.getAction()) ? started.intent : null;
    }

    /** Photo tapped with the permission granted; gives the picker's intent. */
    private Intent pick() {
        launch();
        // With the permission granted before the tap, the start read next is expected to be the
        // picker.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installPicker();
        click(R.id.btnGallery);
        return startedPick();
    }

    private File picture(File file, int color) throws Exception {
        // A 100 by 100 bitmap filled with one colour gives a PNG whose every pixel has that
        // colour.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void photoWithPermissionStartsThePicker() {
        Intent intent = pick();
        assertEquals("image/*", intent.getType());
    }

    /** Answers the latest permission request as the user does in the system dialog. */
    private void answerPermission(int result) {
        // Robolectric records a permission request as a started-for-result intent with
        // ACTION_REQUEST_PERMISSIONS. This line consumes it, and the reply carries the name and
        // result arrays that the system dialog returns.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    @Test
    public void photoWithoutPermissionAsksThenPicks() {
        launch();
        installPicker();
        // A request is already waiting right after launch, and it is denied here before Photo is
        // tapped.
        answerPermission(PackageManager.PERMISSION_DENIED);
        click(R.id.btnGallery);
        // Tapping Photo without the permission asks again, with request code 100.
        assertEquals(100, shadowOf(host).getLastRequestedPermission().requestCode);
        // Granting in the shadow application makes later permission checks pass too, not only the
        // answer given below.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request is the latest start: no picker before the grant.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("image/*", startedPick().getType());
    }

    @Test
    public void pickedPhotoIsCopiedAndPaintedOn() throws Exception {
        Intent intent = pick();
        File photo = picture(new File(host.getCacheDir(), "photo.png"), Color.RED);
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        String path = screen().getArguments().getString("imagePath");
        // The painted picture is a copy inside the saved folder, not the cached file itself.
        assertTrue(path.startsWith(savedFolder().getPath()));
        // Red read back at 160,135 shows that the copy is what the page draws.
        assertEquals(Color.RED, save().getPixel(160, 135));
    }

    @Test
    public void pickWithNoDataOrCancelledOpensNothing() {
        Intent intent = pick();
        // Neither an OK result without data nor a cancelled result with data opens a screen.
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(host).receiveResult(intent, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("file:///none.png")));
        idle();
        assertTrue(screen() instanceof HomeActivity);
        // listFiles gives null because the saved folder was never created, so nothing was written
        // there.
        assertNull(savedFolder().listFiles());
    }

    @Test
    public void myArtShowsTheSavedPicturesInAGrid() throws Exception {
        launch();
        picture(new File(savedFolder(), "a.png"), Color.BLUE);
        picture(new File(savedFolder(), "b.png"), Color.GREEN);
        click(R.id.btnArt);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Robolectric records a started activity without launching it, so the test builds the grid
        // from that intent itself.
        assertEquals(ImageGridActivity.class.getName(), intent.getComponent().getClassName());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        GridView view = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, view.getAdapter().getCount());
        // A child count of 2 means setup laid out both cells, and the second cell holds a decoded
        // image.
        assertEquals(2, view.getChildCount());
        assertTrue(((ImageView) view.getChildAt(1)).getDrawable() != null);
    }
}
