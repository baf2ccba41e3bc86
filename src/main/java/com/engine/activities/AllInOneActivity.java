/*
 * Hosts the home, gallery and paint screens as fragments in one container and swaps them through
 * onReplace, which records the name of the screen shown. Back navigation reads that name. When the
 * paint screen was opened from the gallery, back shows the same gallery fragment again and tells
 * it which picture was edited. The looping music follows the activity's pause and resume, and only
 * starts when the "music.boolean" preference is on. The loading view appears when the paint screen
 * opens and stays until that screen calls onPaintReady.
 */
package com.engine.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.engine.app_paint.PermissionUtils;
import com.engine.lib.MarketingHelper;
import com.zenvonia.kids.drawing.game.girls.R;

import java.util.List;

/**
 * The one activity of the app: it holds the home, gallery and paint screens in its container,
 * walks back through them and plays the background music.
 */
public class AllInOneActivity extends FragmentActivity implements OnReplaceFragment {

    private MediaPlayer music;
    private View loading;

    /**
     * Name given to the last show call; onBack branches on it, and it stays null until onCreate
     * shows "home".
     */
    private String screen;
    /** The screen that opened the paint screen, and the picture it opened. */
    private String paintOpenedFrom;
    private String paintImagePath;
    /**
     * The last gallery fragment created, kept so that back from paint can reuse it with its state
     * instead of building a new one.
     */
    private GalleryActivity gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_in_one);
        loading = findViewById(R.id.loading);
        // Null where the platform cannot play the file (and under Robolectric without media info).
        music = MediaPlayer.create(this, R.raw.music);
        if (music != null)
            music.setLooping(true);
        onReplace("home", null, null);
    }

    @Override
    public void onReplace(String fragmentName, String argument, List<String> argumentList) {
        Fragment fragment;
        if ("gallery".equals(fragmentName)) {
            fragment = gallery = GalleryActivity.newInstance(argument);
        } else if ("paint".equals(fragmentName)) {
            // This must be read before show overwrites screen with "paint".
            paintOpenedFrom = screen;
            paintImagePath = argument;
            // The loading view stays up until the paint screen reports ready through onPaintReady.
            loading.setVisibility(View.VISIBLE);
            fragment = PaintActivity.newInstance(argument, argumentList);
        } else {
            fragment = new HomeActivity();
        }
        show(fragmentName, fragment);
    }

    private void show(String name, Fragment fragment) {
        screen = name;
        // commitNow runs the replace at once, so a lookup of the container right after this call
        // already finds the new fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    @Override
    public void onBack() {
        // Example: home, then gallery, then paint gives paintOpenedFrom "gallery", so back returns
        // to the stored gallery. Paint opened from home instead falls to the next branch and goes
        // home.
        if ("paint".equals(screen) && "gallery".equals(paintOpenedFrom) && gallery != null) {
            show("gallery", gallery);
            gallery.updateGallery(paintImagePath);
        } else if ("paint".equals(screen) || "gallery".equals(screen)) {
            onReplace("home", null, null);
        } else {
            // The home screen, or any name the branches above don't know, closes the activity.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same route as the in-app back buttons, and super is not
        // called.
        onBack();
    }

    @Override
    public void onPauseMusic() {
        if (music != null && music.isPlaying())
            music.pause();
    }

    @Override
    public void onResumeMusic() {
        // The preference defaults to true, and the isPlaying check keeps an already running track
        // from being started again.
        if (music != null && !music.isPlaying()
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("music.boolean", true))
            music.start();
    }

    @Override
    public void onPaintReady() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onNeedShowInterstitial(String source) {
        MarketingHelper.showInterstitial(this, source);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils runs the action waiting on this request code only when every result is
        // granted.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeMusic();
    }

    @Override
    protected void onPause() {
        // The music is paused before super so that it stops along with the activity.
        onPauseMusic();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (music != null)
            music.release();
        super.onDestroy();
    }
}
