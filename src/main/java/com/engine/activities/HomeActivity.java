/*
 * Fragment that builds the home screen. It picks a layout from how many asset category folders are
 * empty, then wires the category tiles and the new-drawing, photo, saved-art, privacy and sound
 * buttons, and fills up to five promo tiles from assets. All screen changes go through the host's
 * OnReplaceFragment callbacks, captured in onAttach, so the host activity must implement that
 * interface. Picking a photo runs through a storage permission request, the system picker,
 * onActivityResult and a local-gallery image load, whose onBitmapReady opens the paint screen with
 * the resulting path. Sound state lives in default shared preferences and is read back by
 * updateSoundButton.
 */
package com.engine.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenvonia.kids.drawing.game.girls.R;
import com.engine.app_paint.PermissionUtils;
import com.engine.core.Utils;
import com.engine.lib.MarketingHelper;
import com.engine.views.SquareImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.wisesharksoftware.localgallery.ui.ImageGridActivity;
import com.wisesharksoftware.localgallery.util.ImageLoadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeActivity extends Fragment implements ImageLoadTask.OnCompleteListener {

    private final class Dialogs {
        private static final int RATE = 1;
    }

    private static MarketingHelper marketingHelper;

    private View btnGallery;
    private View btnArt;
    private View btnNew;
    private View btnBGNew;
    private View btnBGHowToDraw;
    private View btnPrivacyPolicy;

    private ImageView btnSound;

    private ImageLoader imageLoader;

    private DisplayImageOptions optionsPictures;

    public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";

    /**
     * Category tiles found in the inflated layout, in id order; a tile's position in this list,
     * not its id, picks the folder "pictures" + (position + 1).
     */
    private List<View> btnPictures = new ArrayList<>();

    private OnReplaceFragment onReplaceFragment;

    /**
     * Throws ClassCastException unless the host implements OnReplaceFragment; on success it asks
     * the host for an interstitial tagged "homescreen" on every attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnReplaceFragment) {
            onReplaceFragment = (OnReplaceFragment) context;
            if (onReplaceFragment != null)
                onReplaceFragment.onNeedShowInterstitial("homescreen");
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnReplaceFragment");
        }
    }

    public String[] allFiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Counts the subfolders of "pictures" that hold no assets; the count picks a layout with
        // that many category tiles missing.
        int emptyFolders = 0;
        // test how many folders are empty
        try {
            // If listing fails, the loop stops and the count reached so far is kept, which is 0
            // when the first listing fails, giving the default layout.
            String str[] = getActivity().getAssets().list("pictures");
            for (int i = 0; i < str.length; i++) {
                if (getActivity().getAssets().list("pictures/" + str[i]).length == 0)
                    emptyFolders++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only counts of 1, 4 and 6 have their own layout; any other count, for example 2 or 3,
        // falls back to activity_home_0.
        int layoutResource = R.layout.activity_home_0;
        if (emptyFolders == 1)
            layoutResource = R.layout.activity_home_1;

        else if (emptyFolders == 4)
            layoutResource = R.layout.activity_home_4;
        else if (emptyFolders == 6)
            layoutResource = R.layout.activity_home_6;

        View mView = inflater.inflate(layoutResource, container, false);

        // Ids missing from the chosen layout are skipped, so later tiles shift down; if
        // btnPictures3 is absent, btnPictures4 gets position 2 and opens "pictures3".
        addCategoryButton(mView, R.id.btnPictures1);
        addCategoryButton(mView, R.id.btnPictures2);
        addCategoryButton(mView, R.id.btnPictures3);
        addCategoryButton(mView, R.id.btnPictures4);
        addCategoryButton(mView, R.id.btnPictures5);
        addCategoryButton(mView, R.id.btnPictures6);

        for (int i = 0; i < btnPictures.size(); i++) {
            final int index = i;
            btnPictures.get(i).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The useGallery resource decides whether a tile opens that folder's drawings
                    // straight in the paint screen or a gallery of the folder.
                    if (!getResources().getBoolean(R.bool.useGallery)) {
                        startHowToDraw("pictures" + (index + 1));
                    } else {
                        startGalleryForFolder("pictures" + (index + 1));
                    }
                }
            });
        }

        // Kept as a local so the btnBGHowToDraw listener below can click it; it always targets
        // folder pictures1.
        View btnHowToDraw = mView.findViewById(R.id.btnHowToDraw);
        if (btnHowToDraw != null) {
            btnHowToDraw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getResources().getBoolean(R.bool.useGallery))
                        startHowToDraw("pictures1");
                    else
                        startGalleryForFolder("pictures1");
                }
            });
        }

        btnBGNew = mView.findViewById(R.id.btnBGNew);
        if (btnBGNew != null) {
            btnBGNew.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null path tells the paint screen there is no starting image.
                    startNextActivity(null);
                }
            });
        }

        btnBGHowToDraw = mView.findViewById(R.id.btnBGHowToDraw);
        if (btnBGHowToDraw != null) {
            btnBGHowToDraw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to btnHowToDraw so both buttons share its folder and useGallery
                    // choice.
                    btnHowToDraw.performClick();
                }
            });
        }

        btnNew = mView.findViewById(R.id.btnNew);
        if (btnNew != null) {
            btnNew.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startNextActivity(null);
                }
            });
        }

        btnGallery = mView.findViewById(R.id.btnGallery);
        if (btnGallery != null) {
            btnGallery.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a photo runs only after storage permission is granted; its request code
                    // tells this grant apart from the one asked at startup.
                    PermissionUtils.askPermission(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_BUTTON_PHOTO, new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Any failure while starting the picker is caught and dropped, so
                                // the click simply does nothing.
                                selectPhoto();
                            } catch (Throwable t) {
                            }
                        }
                    });
                }
            });
        }

        btnArt = mView.findViewById(R.id.btnArt);
        if (btnArt != null) {

            btnArt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The saved-art grid opens only when the saved-drawings folder exists and
                    // lists at least one entry; the path is given a trailing slash and ads are
                    // turned off for it.
                    File file = new File(getPath());
                    if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
                        Intent it = new Intent(getActivity(), ImageGridActivity.class);
                        it.putExtra("path", getPath() + "/");
                        it.putExtra("showAds", false);
                        startActivity(it);
                    } else {
                        Toast.makeText(getActivity(), R.string.no_content, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

        // Used without a null check, so every home layout must contain this button, and likewise
        // btnSound.
        btnPrivacyPolicy = mView.findViewById(R.id.btnPrivacyPolicy);
        btnPrivacyPolicy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(browserIntent);
            }
        });

        btnSound = mView.findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click flips both flags on their own: sounds becomes its negation and music
                // becomes the negation of its old value, so sounds true and music false turn into
                // sounds false and music true.
                boolean soundValue = PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .getBoolean("sounds.boolean", true);
                boolean musicValue = !PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).getBoolean(
                                "music.boolean", true);
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("sounds.boolean", !soundValue).commit();
                PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("music.boolean", musicValue).commit();
                // Music playback follows the new music flag at once through the host, while the
                // icon below follows only the sounds flag.
                if (onReplaceFragment != null) {
                    if (musicValue)
                        onReplaceFragment.onResumeMusic();
                    else
                        onReplaceFragment.onPauseMusic();
                }
                updateSoundButton();
            }
        });
        updateSoundButton();


        // Promotion apps

        List<String> mStringsList = new ArrayList<>();
        try {
            // Every file in assets/promo is expected to be named with an integer, an underscore
            // and the rest, since the sort parses the text before the first underscore and throws
            // NumberFormatException otherwise.
            String str[] = getActivity().getAssets().list("promo");
            for (int i = 0; i < str.length; i++) {
                mStringsList.add(str[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Sorts numerically by that prefix, so "2_a.png" comes before "10_b.png", which a plain
        // string sort would reverse.
        Collections.sort(mStringsList, new Comparator<String>() {
            public int compare(String one, String other) {
                return Integer.parseInt(one.split("_")[0])
                        - Integer.parseInt(other.split("_")[0]);
            }
        });

        //UIL
        initImageLoader(getActivity());

        this.imageLoader = ImageLoader.getInstance();

        //PICTURES
        imagePicturesUrls = new ArrayList<String>();
        for (int i = 0; i < mStringsList.size(); i++)
            imagePicturesUrls.add("assets://promo/" + mStringsList.get(i));

        SquareImageView squareImageView1 = mView.findViewById(R.id.squareImageView1);
        SquareImageView squareImageView2 = mView.findViewById(R.id.squareImageView2);
        SquareImageView squareImageView3 = mView.findViewById(R.id.squareImageView3);
        SquareImageView squareImageView4 = mView.findViewById(R.id.squareImageView4);
        ImageView ivMargin5 = mView.findViewById(R.id.ivMargin5);
        SquareImageView squareImageView5 = mView.findViewById(R.id.squareImageView5);


        // With fewer than four promo files, get throws and the empty catch stops filling, so with
        // two files only tiles 1 and 2 are set up; with exactly four, tile 5 and its margin view
        // are hidden.
        try {
            actionForPromoApp(squareImageView1, imagePicturesUrls.get(0));
            actionForPromoApp(squareImageView2, imagePicturesUrls.get(1));
            actionForPromoApp(squareImageView3, imagePicturesUrls.get(2));
            actionForPromoApp(squareImageView4, imagePicturesUrls.get(3));
            if (imagePicturesUrls.size() < 5) {
                squareImageView5.setVisibility(View.GONE);
                ivMargin5.setVisibility(View.GONE);
            } else {
                actionForPromoApp(squareImageView5, imagePicturesUrls.get(4));
            }
        } catch (Exception e) {
        }

        // Asks for storage access at startup under request code 10 with no follow-up action,
        // separate from REQUEST_BUTTON_PHOTO.
        PermissionUtils.askPermission(
                getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                10, null);

        return mView;
    }

    public List<String> imagePicturesUrls;

    private void addCategoryButton(View mView, int id) {
        View btn = mView.findViewById(id);
        if (btn != null)
            btnPictures.add(btn);
    }

    /**
     * Sets up the shared Universal Image Loader: below-normal thread priority, one cached size per
     * image in memory, MD5-hashed disk cache names, debug logging and LIFO order so the latest
     * request loads first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).writeDebugLogs()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Clears the tile background, loads the promo image into it and makes a click open the store
     * page for the app id taken from the file name.
     */
    private void actionForPromoApp(SquareImageView squareImageView,
                                   final String whichUri) {

        squareImageView.setBackgroundColor(0);

        imageLoader.displayImage(whichUri, squareImageView, optionsPictures,
                null);
        squareImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String myuri = "https://play.google.com/store/apps/details?id="
                        + whichUri.split("_")[1].replace(".png", "");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(myuri));
                startActivity(intent);

            }
        });
    }

    /**
     * Opens an image picker only if some app can handle the intent; otherwise nothing happens, and
     * the picked image comes back to onActivityResult under SELECT_PHOTO.
     */
    private void selectPhoto() {
        try {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.setType("image/*");
            if (pickPhoto.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(pickPhoto, SELECT_PHOTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String FILE_TYPE = "image/*";
    private static final int SELECT_PHOTO = 1;

    /**
     * The icon shows only the sounds preference, which counts as on when it has never been stored.
     */
    private void updateSoundButton() {
        Boolean stateSounds = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean",
                        true);

        if (stateSounds)
            btnSound.setImageResource(R.drawable.btn_volume);
        else
            btnSound.setImageResource(R.drawable.btn_volume_mute);

    }

    private MediaScannerConnection conn;

    private String SCAN_PATH;

    @Override
    public void onStart() {
        super.onStart();
        // Reports retention through MarketingHelper on every start of the fragment.
        MarketingHelper.reportRetantion(getActivity(), null);
    }

    @Override
    public void onResume() {
        // Re-reads the preference so the icon matches the stored state each time the fragment
        // resumes.
        updateSoundButton();
        super.onResume();
    }

    /**
     * Asks the host to show the gallery for the given asset folder; does nothing before attach
     * sets the callback.
     */
    private void startGalleryForFolder(String folder) {
        if (onReplaceFragment != null) {
            onReplaceFragment.onReplace("gallery", folder, null);
        }
    }

    /**
     * Asks the host to open the paint screen with the given image path, or null for no starting
     * image.
     */
    private void startNextActivity(String imagePath) {
        if (onReplaceFragment != null) {
            onReplaceFragment.onReplace("paint", imagePath, null);
        }
    }

    private List<String> formImageUrls(String folder) {
        List<String> imagePicturesUrls = new ArrayList<>();
        try {
            String str[] = getActivity().getAssets().list("pictures/" + folder);
            for (int i = 0; i < str.length; i++) {
                if (str[i].endsWith(".png"))
                    imagePicturesUrls.add("assets://pictures/" + folder + "/" + str[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePicturesUrls;
    }

    private void startHowToDraw(String folder) {
        if (onReplaceFragment != null) {
            List<String> imageUrls = formImageUrls(folder);
            if (imageUrls.isEmpty())
                return;
            onReplaceFragment.onReplace("paint", imageUrls.get(0).replace("assets://", ""), imageUrls);
        }
    }

    /**
     * Request code for the storage permission asked by btnGallery, distinct from the code 10 used
     * at startup.
     */
    public static final int REQUEST_BUTTON_PHOTO = 100;

    /**
     * Resolves the saved-drawings folder named by the saved_dir string; the saved-art button and
     * the photo loader both use it.
     */
    public String getPath() {

        return Utils.getFolderPath(getContext(), getString(R.string.saved_dir));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only SELECT_PHOTO with RESULT_OK is handled; a cancelled pick does nothing, and a result
        // without data goes to onBitmapLoadError.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (returnedIntent != null && returnedIntent.getData() != null) {
                        Uri photoUri = returnedIntent.getData();
                        // The loader is built with the saved-drawings folder and reports back
                        // through this fragment's OnCompleteListener methods.
                        new com.wisesharksoftware.localgallery.util.ImageLoader(getPath()).load(getActivity(), photoUri, this);
                    } else {
                        onBitmapLoadError(null, false, "Returned intent is null");
                    }
                }
        }
    }

    @Override
    public void onBitmapReady(String path) {
        // Opens the paint screen on the path the loader produced from the picked photo.
        startNextActivity(path);
    }

    @Override
    public void onBitmapLoadError(String message, boolean outOfMemory, String failReason) { }

    @Override
    public void onStartLoad() { }
}
