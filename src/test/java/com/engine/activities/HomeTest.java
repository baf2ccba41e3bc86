/*
 * Tests the home screen after launch: which tiles the layout shows and what each one opens. They
 * also cover the sound toggle and its preferences, icon and music, the promo slots and the
 * permission request and visit report made at start.
 */
package com.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.engine.lib.MarketingHelper;
import com.zenvonia.kids.drawing.game.girls.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

public class HomeTest extends AppTestBase {

    @Test
    public void categoryTileOpensTheGalleryOfItsFolder() {
        launch();
        // No picture folder is empty, so the layout with all six tiles is chosen.
        assertNotNull(view(R.id.btnPictures6));
        // The layout with all six tiles has no how-to-draw button.
        assertNull(view(R.id.btnHowToDraw));
        click(R.id.btnPictures3);
        // Tile 3 leads to the gallery of folder pictures3.
        assertEquals("assets://pictures/pictures3/1.png", ((GalleryActivity) screen()).imagePicturesUrls.get(0));
    }

    /** The branch a tile takes when useGallery is false. */
    @Test
    public void stepDrawingOpensPaintOnTheFirstPictureWithTheList() {
        launch();
        // A folder with no pictures leaves the home screen in place.
        ReflectionHelpers.callInstanceMethod(screen(), "startHowToDraw", ClassParameter.from(String.class, "pictures7"));
        assertTrue(screen() instanceof HomeActivity);
        ReflectionHelpers.callInstanceMethod(screen(), "startHowToDraw", ClassParameter.from(String.class, "pictures2"));
        PaintActivity paint = (PaintActivity) screen();
        assertEquals("pictures/pictures2/1.png", paint.getArguments().getString("imagePath"));
        assertEquals(Arrays.asList("assets://pictures/pictures2/1.png", "assets://pictures/pictures2/2.png"),
                paint.getArguments().getStringArrayList("list"));
    }

    @Test
    public void myArtWithNothingSavedShowsToast() {
        launch();
        click(R.id.btnArt);
        // With no saved art, a toast appears and no grid opens.
        assertEquals(host.getString(R.string.no_content), ShadowToast.getTextOfLatestToast());
        // The latest start is the permission request of the home screen, not the grid.
        assertNull(shadowOf(host).getNextStartedActivity().getComponent());
    }

    @Test
    public void privacyOpensTheBrowser() {
        launch();
        click(R.id.btnPrivacyPolicy);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent opens the privacy page address from the string resource.
        assertEquals(host.getString(R.string.privacy_policy_url), intent.getDataString());
    }

    @Test
    public void soundButtonFlipsPreferencesIconAndMusic() {
        // With media info supplied, MediaPlayer.create returns a player here, so the music field
        // is non-null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch();
        MediaPlayer music = ReflectionHelpers.getField(host, "music");
        ImageView sound = view(R.id.btnSound);
        sound.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("sounds.boolean", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("music.boolean", true));
        assertEquals(R.drawable.btn_volume_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Turning the sound off pauses the music at once.
        assertFalse(music.isPlaying());
        sound.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("music.boolean", false));
        assertEquals(R.drawable.btn_volume, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Turning it back on starts the music again, since the preference is now true.
        assertTrue(music.isPlaying());
    }

    @Test
    public void promoSlotsShowTheImagesInOrderAndOpenTheStore() {
        launch();
        int[] ids = {R.id.squareImageView1, R.id.squareImageView2, R.id.squareImageView3, R.id.squareImageView4, R.id.squareImageView5};
        // Each slot's bitmap is expected to have this colour at pixel (20, 20), in slot order.
        int[] colors = {0xFFE53935, 0xFFFB8C00, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
        for (int i = 0; i < ids.length; i++) {
            ImageView slot = view(ids[i]);
            waitFor(() -> slot.getDrawable() instanceof BitmapDrawable);
            assertEquals(colors[i], ((BitmapDrawable) slot.getDrawable()).getBitmap().getPixel(20, 20));
        }
        assertEquals(View.VISIBLE, view(R.id.ivMargin5).getVisibility());
        click(R.id.squareImageView2);
        // A tap on the second slot starts a view intent for its store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.kids.promo2",
                shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void startAsksForStorageAndReportsTheVisit() {
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // Request code 10 is used for the write-storage permission asked for at start.
        assertEquals(10, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The visit report appears as a log entry under the marketing helper's tag.
        assertTrue(ShadowLog.getLogsForTag(MarketingHelper.TAG).stream().anyMatch(l -> l.msg.startsWith("reportRetantion")));
    }
}
