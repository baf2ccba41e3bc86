/*
 * Shows the colouring pictures under the app's "pictures" assets, or one subfolder of it, as a
 * horizontally paged strip of six-picture pages with one indicator circle per page. formImageUrls
 * builds the URL list, padded to whole pages, and creates the circles. PicturesPagerAdapter maps
 * each of its effectively endless positions onto a page by modulo and binds six cells. The
 * page-change listener and goToPage both save the position to shared preferences and light the
 * matching circle, and loadCurrPosition restores it. Tapping a picture hands its asset path and
 * the full list to the host through OnReplaceFragment, which the host activity must implement.
 */
package com.engine.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.zenvonia.kids.drawing.game.girls.R;
import com.engine.app_paint.RecyclerViewPageChangeListenerHelper;
import com.engine.views.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Fragment {
    public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";
    /** The empty cell that pads the last page; the paint screen passes over it too. */
    static final String FILLER = "assets://null/";

    private final class Dialogs {
        private static final int RATE = 1;
    }

    /**
     * Subfolder of "pictures" being shown, or null for the pictures root itself; read from the
     * "folder" argument and kept in step with it by updateGallery.
     */
    private String folder;

    private OnReplaceFragment onReplaceFragment;

    private RecyclerView picturesPager;
    private PicturesPagerAdapter picturesPagerAdapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsPictures;

    private ViewGroup categoryCircles;
    /**
     * Asset URLs of the current folder's pictures followed by FILLER entries; after formImageUrls
     * finishes, its size is a multiple of picturesOnPageCount, and size / picturesOnPageCount is
     * the page count used throughout.
     */
    public List<String> imagePicturesUrls;

    private SnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Cells per page; must equal the six image slots in MyViewHolder.
     */
    private int picturesOnPageCount = 6;

    /**
     * Set by the first successful loadCurrPosition; until then saveCurrPosition writes nothing, so
     * positions reported before a stored one has been read are not persisted.
     */
    private boolean isIndexLoaded = false;
    private ImageView btnSound;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("Lifecycle", "OnAttach");
        // The host activity must implement OnReplaceFragment; any other host fails at once with
        // ClassCastException.
        if (context instanceof OnReplaceFragment) {
            this.onReplaceFragment = (OnReplaceFragment) context;

            Bundle arguments = getArguments();
            folder = arguments.getString("folder", null);
            // The list is built here too, before any view exists; on a first attach imageLoader
            // and categoryCircles are still null, so only the URL list is filled and the circles
            // wait for onCreateView.
            formImageUrls(folder);
            if (picturesPagerAdapter != null) {
                picturesPagerAdapter.notifyDataSetChanged();
            }
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnReplaceFragment");
        }
    }

    /**
     * Create instances through this factory so that the "folder" argument read by onAttach and
     * onCreate is present.
     */
    public static GalleryActivity newInstance(String folder) {
        GalleryActivity galleryActivity = new GalleryActivity();

        Bundle bundle = new Bundle();
        bundle.putString("folder", folder);

        galleryActivity.setArguments(bundle);

        return galleryActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        folder = arguments.getString("folder", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Lifecycle", "OnCreateView");
        final View view = inflater.inflate(R.layout.activity_gallery, container, false);

        imageLoader = ImageLoader.getInstance();
        categoryCircles = view.findViewById(R.id.categoryCircles);
        picturesPagerAdapter = new PicturesPagerAdapter(getActivity());
        picturesPager = view.findViewById(R.id.picturesPager);
        // A horizontal layout with the PagerSnapHelper below makes each full-width item settle as
        // one page.
        picturesPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        snapHelper.attachToRecyclerView(picturesPager);
        picturesPager.setAdapter(picturesPagerAdapter);
        RecyclerViewPageChangeListenerHelper.OnPageChangeListener listener = new RecyclerViewPageChangeListenerHelper.OnPageChangeListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onPageSelected(int position) {
                saveCurrPosition(position);
                pageSelected(position);
            }
        };
        RecyclerViewPageChangeListenerHelper mHelper = new RecyclerViewPageChangeListenerHelper(snapHelper, listener);
        // Page changes arrive through the listener's onPageSelected, which saves the position and
        // lights the matching circle.
        picturesPager.setOnScrollListener(mHelper);


        // Must run before goToPage below: categoryCircles now exists, so this call also creates
        // the circles, and loadCurrPosition and pageSelected both divide by the page count taken
        // from the list.
        formImageUrls(folder);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of width and height, and RGB_565 below halves the bytes per pixel,
        // which keeps the cached thumbnails small.
        options.inSampleSize = 4;
        optionsPictures = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .decodingOptions(options)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_load).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        goToPage(loadCurrPosition());

        btnSound = view.findViewById(R.id.btnSound);
        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are inverted from their own stored values (default true) and written
                // back; the host's music follows the new music flag, while the icon follows the
                // sounds flag.
                boolean musicOn = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("music.boolean", true);
                boolean soundsOn = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true);
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("sounds.boolean", soundsOn).commit();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("music.boolean", musicOn).commit();
                if (GalleryActivity.this.onReplaceFragment != null) {
                    if (musicOn) {
                        GalleryActivity.this.onReplaceFragment.onResumeMusic();
                    } else {
                        GalleryActivity.this.onReplaceFragment.onPauseMusic();
                    }
                }
                updateSoundButton();
            }
        });
        updateSoundButton();

        view.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReplaceFragment != null) {
                    // Asks the host for the "home" screen, passing the current folder.
                    onReplaceFragment.onReplace("home", folder, null);
                }
            }
        });

        return view;
    }

    private void updateSoundButton() {
        // The icon reflects only the sounds flag, not the music flag.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("sounds.boolean", true)) {
            btnSound.setImageResource(R.drawable.btn_volume);
        } else {
            btnSound.setImageResource(R.drawable.btn_volume_mute);
        }
    }

    private void saveCurrPosition(int position) {
        if (isIndexLoaded) {
            // One key holds the position for every folder, so switching folders keeps the stored
            // raw position.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("gallery", Context.MODE_PRIVATE).edit();
            editor.putInt("curr_index", position);
            editor.commit();
        }
    }

    private int loadCurrPosition() {
        try {
            SharedPreferences settings = getActivity().getSharedPreferences("gallery", Context.MODE_PRIVATE);
            // default to the first page near the middle of the endless list, so it can be scrolled both ways
            int position = Integer.MAX_VALUE / 2;
            // Steps up to the next multiple of the page count so the default lands on page 0; with
            // 12 pictures (2 pages), 1073741823 is odd and becomes 1073741824. With no pictures
            // the page count is 0, the modulo throws, and the catch returns 0 without setting
            // isIndexLoaded.
            while (position % (imagePicturesUrls.size() / picturesOnPageCount) != 0) {
                position++;
            }
            int index = settings.getInt("curr_index", position);
            isIndexLoaded = true;
            return index;
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Lights the circle for position modulo page count; with 3 pages, position 1073741824 leaves
     * remainder 1, the second circle. A zero page count throws inside the try and falls back to
     * circle 0, and with no circles nothing is updated.
     */
    private void pageSelected(int position) {
        int curr = 0;
        try {
            curr = position % (imagePicturesUrls.size() / picturesOnPageCount);
        } catch (Exception ex) {
            ex.printStackTrace();
            curr = 0;
        }
        if (categoryCircles.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < categoryCircles.getChildCount(); i++) {
            if (i != curr) {
                categoryCircles.getChildAt(i).setBackgroundResource(R.drawable.circle_select_off);
            } else {
                categoryCircles.getChildAt(i).setBackgroundResource(R.drawable.circle_select_on);
            }
        }
    }

    /**
     * Saves, jumps without animation, and lights the circle; the save only takes effect once
     * loadCurrPosition has succeeded.
     */
    public void goToPage(int page) {
        saveCurrPosition(page);
        picturesPager.getLayoutManager().scrollToPosition(page);
        pageSelected(page);
        if (picturesPagerAdapter != null) {
            picturesPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the icon each time the fragment resumes so it matches the stored sounds flag.
        updateSoundButton();
        super.onResume();
    }

    public void updateGallery(String folder) {
        // A picture path such as "pictures/animals/cat.png" is reduced to its parent folder name,
        // here "animals"; one directly in "pictures" gives null, the root folder.
        if (folder != null && folder.endsWith(".png")) {
            File parent = new File(folder).getParentFile();
            folder = "pictures".equals(parent.getPath()) ? null : parent.getName();
        }
        this.folder = folder;
        // Writing the argument back means a later onAttach or onCreate rebuilds this folder rather
        // than the first one.
        getArguments().putString("folder", folder);
        formImageUrls(folder);
        if (picturesPagerAdapter != null) {
            picturesPagerAdapter.notifyDataSetChanged();
        }
        // Because the stored position is shared, a page index from the previous folder is reused
        // and reduced modulo the new page count.
        goToPage(loadCurrPosition());
    }

    private void formImageUrls(String folder) {
        try {
            if (imageLoader != null) {
                // Clears both image caches before the list is rebuilt.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiscCache();
            }
            imagePicturesUrls = new ArrayList<>();
            // The root listing is always read, then replaced by the subfolder listing when a
            // folder is given; only .png names are kept, so subfolders listed in the root are
            // skipped.
            String[] list = getActivity().getAssets().list("pictures");
            if (folder != null) {
                list = getActivity().getAssets().list("pictures/" + folder);
            }

            for (int i = 0; i < list.length; i++) {
                if (!list[i].endsWith(".png")) {
                    continue;
                }
                if (folder == null) {
                    imagePicturesUrls.add("assets://pictures/" + list[i]);
                } else {
                    imagePicturesUrls.add("assets://pictures/" + folder + "/" + list[i]);
                }
            }

            // pad with empty cells so the last page is full
            int remainder = imagePicturesUrls.size() % picturesOnPageCount;
            // For example, 14 pictures leave remainder 2, so 4 FILLER entries make 18, three full
            // pages.
            if (remainder != 0) {
                for (int i = 0; i < picturesOnPageCount - remainder; i++) {
                    imagePicturesUrls.add(FILLER);
                }
            }
            /////////////// create circles
            if (categoryCircles != null) {
                // Circles are created again when updateGallery switches to a folder with a
                // different page count.
                if (categoryCircles.getChildCount() != imagePicturesUrls.size() / picturesOnPageCount) {
                    categoryCircles.removeAllViews();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    for (int i = 0; i < imagePicturesUrls.size() / picturesOnPageCount; i++) {
                        ImageView circle = new ImageView(getActivity());
                        circle.setLayoutParams(layoutParams);
                        circle.setBackgroundResource(R.drawable.circle_select_off);
                        categoryCircles.addView(circle);
                    }
                }
            }


        } catch (IOException e) {
            // A failed listing leaves the list empty and the circles unchanged; the adapter is
            // still notified below.
            e.printStackTrace();
        }

        if (picturesPagerAdapter != null) {
            picturesPagerAdapter.notifyDataSetChanged();
        }
    }

    private void startNextActivity(String filename) {
        if (onReplaceFragment != null) {
            onReplaceFragment.onReplace("paint", filename, imagePicturesUrls);
        }
    }

    class PicturesPagerAdapter extends RecyclerView.Adapter<PicturesPagerAdapter.MyViewHolder> {
        private LayoutInflater inflater;

        public PicturesPagerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.gallery_pictures, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            int curr = 0;
            try {
                // Maps the endless position onto a page; with 2 pages, position 1073741825 is page
                // 1, whose slots cover indexes 6 to 11.
                curr = position % (imagePicturesUrls.size() / picturesOnPageCount);
            } catch (Exception ex) {
                ex.printStackTrace();
                curr = 0;
            }

            for (int i = 0; i < picturesOnPageCount; i++) {
                final int index = i + curr * picturesOnPageCount;
                // Slots past the end are skipped and keep what the recycled view last showed;
                // after padding this happens only when the list is empty.
                if (imagePicturesUrls.size() <= index) {
                    continue;
                }
                // A filler cell is cleared, and a click listener left on the recycled view is
                // dropped.
                if (imagePicturesUrls.get(index).equals(FILLER)) {
                    holder.squareImageViews[i].setImageBitmap(null);
                    holder.squareImageViews[i].setBackground(null);
                    holder.squareImageViews[i].setOnClickListener(null);
                    continue;
                } else {
                    // Real pictures restore the shadow background that a filler binding may have
                    // removed.
                    holder.squareImageViews[i].setBackgroundResource(R.drawable.shadow_pictures_on);
                }

                imageLoader.displayImage(imagePicturesUrls.get(index), holder.squareImageViews[i], optionsPictures, null);
                holder.squareImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at click time because the list may have been rebuilt for another
                        // folder since this binding.
                        if (imagePicturesUrls.size() > index) {
                            startNextActivity(imagePicturesUrls.get(index).replace("assets://", ""));
                        }

                    }
                });
            }

            holder.btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) picturesPager.getLayoutManager());
                    // Neighbouring adapter positions hold the previous and next pages, and
                    // findFirstVisibleItemPosition gives the page currently settled in view.
                    int pos = layoutManager.findFirstVisibleItemPosition() - 1;
                    picturesPager.smoothScrollToPosition(pos);
                }
            });

            holder.btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayoutManager layoutManager = ((LinearLayoutManager) picturesPager.getLayoutManager());
                    picturesPager.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
                }
            });
        }

        // effectively endless, pages repeat via modulo
        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * The six slots must match picturesOnPageCount, which also sets the padding in
             * formImageUrls.
             */
            final SquareImageView[] squareImageViews = new SquareImageView[6];
            final View btnLeft;
            final View btnRight;

            public MyViewHolder(View itemView) {
                super(itemView);
                squareImageViews[0] = itemView.findViewById(R.id.squareImageView1);
                squareImageViews[1] = itemView.findViewById(R.id.squareImageView2);
                squareImageViews[2] = itemView.findViewById(R.id.squareImageView3);
                squareImageViews[3] = itemView.findViewById(R.id.squareImageView4);
                squareImageViews[4] = itemView.findViewById(R.id.squareImageView5);
                squareImageViews[5] = itemView.findViewById(R.id.squareImageView6);

                btnLeft = itemView.findViewById(R.id.btnLeft);
                btnRight = itemView.findViewById(R.id.btnRight);

            }
        }
    }
}
