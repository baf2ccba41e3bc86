/*
 * Drives the host activity through the shared test base. It checks the launcher start, swaps
 * screens with onReplace, walks back with the Back key, and follows the background music through
 * pause, resume and the music preference. screen() reads which fragment the host shows after each
 * step, and back() idles after each key so the change has run before the next assertion.
 */
package com.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

public class HostTest extends AppTestBase {

    /** The launcher start; also writes the screen as a PNG (the README's start command). */
    @Test
    public void launcherStartShowsHome() throws Exception {
        launch();
        assertTrue(screen() instanceof HomeActivity);
        // The launching activity asks for portrait and is already finishing once Home shows.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start.getRequestedOrientation());
        assertTrue(start.isFinishing());
        // The screen.png system property can point the image elsewhere. getAbsoluteFile keeps
        // getParentFile from being null for a bare file name, so mkdirs always has a folder.
        File png = new File(System.getProperty("screen.png", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            render(host.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    @Test
    public void replaceShowsEachScreenAndBackWalksToTheEnd() {
        launch();
        // The gallery opens on a folder other than the picture's, so the back step below shows
        // which folder the return picks.
        host.onReplace("gallery", "pictures2", null);
        assertTrue(screen() instanceof GalleryActivity);
        host.onReplace("paint", "pictures/pictures1/3.png", Collections.singletonList("assets://pictures/pictures1/3.png"));
        assertTrue(screen() instanceof PaintActivity);
        back();
        // Back to the gallery that opened it, on the folder of the picture.
        assertEquals("assets://pictures/pictures1/1.png", ((GalleryActivity) screen()).imagePicturesUrls.get(0));
        // Built again, it keeps that folder.
        Fragment gallery = screen();
        // Detaching and then attaching with commitNow rebuilds the fragment's view at once, so the
        // check below reads state that outlived the view.
        host.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();
        assertEquals("assets://pictures/pictures1/1.png", ((GalleryActivity) gallery).imagePicturesUrls.get(0));
        back();
        assertTrue(screen() instanceof HomeActivity);
        // A picture directly in "pictures" brings back the root gallery's own list.
        host.onReplace("gallery", null, null);
        List<String> root = ((GalleryActivity) screen()).imagePicturesUrls;
        host.onReplace("paint", "pictures/1.png", root);
        back();
        assertEquals(root, ((GalleryActivity) screen()).imagePicturesUrls);
        // This leaves the root gallery. The blank paint screen opened next has no gallery behind
        // it, and Back from it still lands on Home.
        back();
        host.onReplace("paint", null, null);
        back();
        assertTrue(screen() instanceof HomeActivity);
        back();
        assertTrue(host.isFinishing());
    }

    @Test
    public void musicFollowsPauseResumeAndPreference() {
        // Every data source gets media info with a 1000 ms duration and no preparation delay, so
        // the shadowed player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch();
        MediaPlayer music = ReflectionHelpers.getField(host, "music");
        assertTrue(music.isPlaying());
        host.onPauseMusic();
        assertFalse(music.isPlaying());
        host.onResumeMusic();
        assertTrue(music.isPlaying());
        // A lifecycle pause stops the music, as the explicit onPauseMusic call does.
        controller.pause();
        assertFalse(music.isPlaying());
        // commit writes the preference at once, so both resume paths below already see music
        // turned off and neither starts playback.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("music.boolean", false).commit();
        controller.resume();
        host.onResumeMusic();
        assertFalse(music.isPlaying());
    }

    private void back() {
        // Both halves are sent because an Activity acts on Back at key up, after a tracked key
        // down. idle() then runs the work the key queued.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
