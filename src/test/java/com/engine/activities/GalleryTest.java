/*
 * Tests the picture gallery opened from the first category tile. They cover how the picture list
 * is padded to full pages of six, the circular pager with its arrows and marked circles, and how
 * the page is kept in preferences. They also check that a picture opens the paint screen with the
 * folder's list and that back returns to the gallery.
 */
package com.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvonia.kids.drawing.game.girls.R;

import org.junit.Test;

public class GalleryTest extends AppTestBase {

    /**
     * The six picture cells of one page.
     */
    private static final int[] CELLS = {R.id.squareImageView1, R.id.squareImageView2, R.id.squareImageView3,
            R.id.squareImageView4, R.id.squareImageView5, R.id.squareImageView6};

    private GalleryActivity openPictures1() {
        launch();
        click(R.id.btnPictures1);
        return (GalleryActivity) screen();
    }

    private int position() {
        RecyclerView pager = view(R.id.picturesPager);
        // The item fully in view is the page being shown.
        return ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private View page() {
        RecyclerView pager = view(R.id.picturesPager);
        return pager.getLayoutManager().findViewByPosition(position());
    }

    private void arrow(int id) {
        page().findViewById(id).performClick();
        idle();
    }

    /** The circle of the page in view is the one marked. */
    private void assertMarked(int pageIndex) {
        ViewGroup circles = view(R.id.categoryCircles);
        for (int i = 0; i < circles.getChildCount(); i++)
            assertEquals(i == pageIndex ? R.drawable.circle_select_on : R.drawable.circle_select_off,
                    shadowOf(circles.getChildAt(i).getBackground()).getCreatedFromResId());
    }

    /** The picture a cell shows, null for none or the loading sign. */
    private static Bitmap bitmap(ImageView cell) {
        // The loading drawable counts as no picture, as does a cell without a bitmap.
        if (!(cell.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) cell.getDrawable()).getBitmap() == null)
            return null;
        return shadowOf(cell.getDrawable()).getCreatedFromResId() == R.drawable.ic_load
                ? null : ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    @Test
    public void sevenPicturesMakeTwoPagesOfSix() {
        GalleryActivity gallery = openPictures1();
        // Seven pictures are padded with filler entries to 12, two full pages. Index 6 holds the
        // seventh picture and index 11 a filler.
        assertEquals(12, gallery.imagePicturesUrls.size());
        assertEquals("assets://pictures/pictures1/7.png", gallery.imagePicturesUrls.get(6));
        assertEquals("assets://null/", gallery.imagePicturesUrls.get(11));
        assertEquals(2, ((ViewGroup) view(R.id.categoryCircles)).getChildCount());
        // The pager position wraps over the page count, so with two pages an even position shows
        // page 0.
        assertEquals(0, position() % 2);
        assertMarked(0);
        for (int cell : CELLS) {
            ImageView image = page().findViewById(cell);
            waitFor(() -> bitmap(image) != null);
        }
        arrow(R.id.btnRight);
        assertMarked(1);
        ImageView seventh = page().findViewById(CELLS[0]);
        waitFor(() -> bitmap(seventh) != null);
        for (int i = 1; i < CELLS.length; i++)
            assertNull(bitmap(page().findViewById(CELLS[i])));
        // A page view reused for the second page: its filler cells open nothing.
        RecyclerView pager = view(R.id.picturesPager);
        // One holder is bound to page 0 and then page 1, the way a recycled view would be, so the
        // second cell is a filler that must open nothing.
        RecyclerView.ViewHolder holder = pager.getAdapter().createViewHolder(pager, 0);
        pager.getAdapter().bindViewHolder(holder, 0);
        pager.getAdapter().bindViewHolder(holder, 1);
        holder.itemView.findViewById(CELLS[1]).performClick();
        idle();
        assertTrue(screen() instanceof GalleryActivity);
    }

    @Test
    public void arrowsMoveEitherWayWithoutEndAndThePageIsKept() {
        openPictures1();
        int first = position();
        arrow(R.id.btnLeft);
        // Left from the starting position moves back one item, which with two pages is page 1.
        assertEquals(first - 1, position());
        assertMarked(1);
        arrow(R.id.btnRight);
        arrow(R.id.btnRight);
        assertEquals(first + 1, position());
        assertMarked(1);
        // The position is stored under "curr_index" and restored when the gallery is opened again.
        assertEquals(first + 1, host.getSharedPreferences("gallery", Context.MODE_PRIVATE).getInt("curr_index", 0));
        click(R.id.btn_home);
        click(R.id.btnPictures1);
        assertEquals(first + 1, position());
    }

    @Test
    public void pictureOpensPaintWithTheFolderList() {
        openPictures1();
        page().findViewById(R.id.squareImageView2).performClick();
        idle();
        PaintActivity paint = (PaintActivity) screen();
        assertEquals("pictures/pictures1/2.png", paint.getArguments().getString("imagePath"));
        assertEquals(12, paint.getArguments().getStringArrayList("list").size());
        // Paint was opened from the gallery, so home leads back to the gallery and not to the home
        // screen.
        click(R.id.btnHome);
        assertTrue(screen() instanceof GalleryActivity);
    }

    @Test
    public void homeAndSoundButtons() {
        openPictures1();
        ImageView sound = view(R.id.btnSound);
        sound.performClick();
        // One tap turns off both the sounds and the music preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("sounds.boolean", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("music.boolean", true));
        assertEquals(R.drawable.btn_volume_mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        click(R.id.btn_home);
        assertTrue(screen() instanceof HomeActivity);
    }
}
