/*
 * Checks the paint screen by drawing strokes and reading back the saved PNG. It covers blank and
 * picture pages, brushes and the eraser, colour, width, random colour and background, undo and
 * redo with their priorities, and Next and Prev through a gallery list. Most pixels are read at x
 * 160 on the row of a horizontal stroke from x 20 to 300, so a hit means that stroke laid down the
 * colour.
 */
package com.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.engine.app_paint.paint.PaintView;
import com.zenvonia.kids.drawing.game.girls.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class PaintTest extends AppTestBase {

    /**
     * openBlank fills this from the brush_colors resource, so a test that skips openBlank reads
     * the array itself.
     */
    private int[] brushColors;

    private void openBlank() {
        launch();
        click(R.id.btnNew);
        brushColors = host.getResources().getIntArray(R.array.brush_colors);
    }

    private void stroke(float y) {
        stroke(paintView(), 20, y, 300, y);
    }

    /**
     * Taps a button of a group by its position among the group's children, so the index follows
     * the layout's order.
     */
    private void pick(int group, int index) {
        ((ViewGroup) view(group)).getChildAt(index).performClick();
    }

    /**
     * Counts pixels with any alpha across the whole bitmap. A page saved with nothing drawn gives
     * 0, and a fully transparent pixel such as 0x00FFFFFF never counts.
     */
    private static int painted(Bitmap png) {
        int count = 0;
        for (int x = 0; x < png.getWidth(); x++)
            for (int y = 0; y < png.getHeight(); y++)
                if (Color.alpha(png.getPixel(x, y)) != 0)
                    count++;
        return count;
    }

    @Test
    public void newOpensABlankPageAndTheHostHidesItsLoadingSign() {
        launch();
        view(R.id.btnNew).performClick();
        // The check comes before idle(), while the work queued by the tap has not run yet.
        View loading = host.findViewById(R.id.loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertNull(screen().getArguments().getString("imagePath"));
        assertEquals(View.GONE, view(R.id.btnNext).getVisibility());
        assertEquals(0, painted(save()));
    }

    @Test
    public void savedPngShowsThePictureWithTheStrokeAndMyArtListsIt() {
        launch();
        host.onReplace("paint", "pictures/pictures1/1.png", null);
        idle();
        stroke(30);
        Bitmap png = save();
        assertEquals(host.getString(R.string.saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The stroke on row 30 takes the first brush colour without any pick. The point at
        // 160,135, far from it, keeps the picture's own colour.
        assertEquals(host.getResources().getIntArray(R.array.brush_colors)[0], png.getPixel(160, 30));
        assertEquals(0xFF1565C0, png.getPixel(160, 135));
        // The preview shows the picture too.
        paintView().setPreview(true);
        assertEquals(0xFF1565C0, render(paintView()).getPixel(160, 135));
        click(R.id.btnHome);
        click(R.id.btnArt);
        // My Art gets the saved folder's path with a trailing slash.
        assertEquals(savedFolder() + "/", shadowOf(host).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void everyBrushFamilyDrawsAndTheEraserClears() {
        openBlank();
        int brushes = ((ViewGroup) view(R.id.brushButtons)).getChildCount();
        assertEquals(19 + 3, brushes);
        // Button 0 is the eraser, as its use at the end of this test shows. The loop starts at 1,
        // and its message numbers the brushes from 0.
        for (int button = 1; button < brushes; button++) {
            // Clearing first keeps each count to the one brush being tried.
            click(R.id.btnClear);
            pick(R.id.brushButtons, button);
            // A diagonal from (20,60) to (300,200) crosses much of the page. More than 30 opaque
            // pixels counts as drawn for every brush.
            stroke(paintView(), 20, 60, 300, 200);
            assertTrue("brush " + (button - 1), painted(save()) > 30);
        }
        click(R.id.btnClear);
        pick(R.id.brushButtons, 2);
        // Brush button 2 draws along row 100, and the eraser then strokes the same row and leaves
        // no opaque pixel.
        stroke(100);
        pick(R.id.brushButtons, 0);
        stroke(100);
        assertEquals(0, painted(save()));
    }

    @Test
    public void colourWidthRandomAndBackgroundShowAndEarlierStrokesKeepTheirBrush() {
        openBlank();
        pick(R.id.colorButtons, 4);
        stroke(40);
        ((SeekBar) view(R.id.widthBar)).setProgress(40);
        pick(R.id.colorButtons, 0);
        stroke(120);
        Bitmap png = save();
        // The first stroke, drawn at the width in use before, does not reach row 55, which is 15
        // pixels below it. The second stroke, drawn after the width bar moves to 40, reaches row
        // 135, 15 pixels below row 120. Each stroke keeps the colour and width it was drawn with.
        assertEquals(brushColors[4], png.getPixel(160, 40));
        assertEquals(0, Color.alpha(png.getPixel(160, 55)));
        assertEquals(brushColors[0], png.getPixel(160, 135));
        ViewGroup colors = view(R.id.colorButtons);
        // The last colour button gives a random colour, which must be one of neon_colors.
        colors.getChildAt(colors.getChildCount() - 1).performClick();
        stroke(220);
        int random = save().getPixel(160, 220);
        assertTrue(Arrays.stream(host.getResources().getIntArray(R.array.neon_colors)).anyMatch(c -> c == random));
        click(R.id.btnBackground);
        assertEquals(brushColors[0], save().getPixel(160, 135));
        // Undo takes back the random stroke on row 220 but not the background. The corner and row
        // 220 come out white, while both earlier strokes keep their colours.
        click(R.id.btnUndo);
        png = save();
        assertEquals(Color.WHITE, png.getPixel(5, 5));
        assertEquals(brushColors[4], png.getPixel(160, 40));
        assertEquals(brushColors[0], png.getPixel(160, 135));
        assertEquals(Color.WHITE, png.getPixel(160, 220));
    }

    @Test
    public void undoRedoAndClearFollowTheStrokes() {
        openBlank();
        View undo = view(R.id.btnUndo);
        View redo = view(R.id.btnRedo);
        assertFalse(undo.isEnabled());
        stroke(50);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        click(R.id.btnUndo);
        assertEquals(0, painted(save()));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(R.id.btnRedo);
        assertEquals(brushColors[0], save().getPixel(160, 50));
        assertFalse(redo.isEnabled());
        click(R.id.btnUndo);
        stroke(100);
        // A new stroke after an undo leaves nothing to redo.
        assertFalse(redo.isEnabled());
        click(R.id.btnClear);
        assertEquals(0, painted(save()));
        assertFalse(undo.isEnabled());
    }

    @Test
    public void undoAndRedoOrderTheGroupsByPriority() {
        openBlank();
        PaintView paint = paintView();
        // -1 and Long.MAX_VALUE are the values while there is nothing to undo or to redo.
        assertEquals(-1, paint.getMaxPriorityUndo());
        assertEquals(Long.MAX_VALUE, paint.getMinPriorityRedo());
        stroke(40);
        long first = paint.getMaxPriorityUndo();
        stroke(80);
        long second = paint.getMaxPriorityUndo();
        // Each stroke gets a higher priority than the one before, so the undo side's maximum is
        // the latest stroke.
        assertTrue(second > first);
        paint.undoMagicPath();
        paint.undoMagicPath();
        assertEquals(-1, paint.getMaxPriorityUndo());
        // Both groups now sit on the redo side, whose minimum is the first stroke.
        assertEquals(first, paint.getMinPriorityRedo());
        // Redo brings back the latest undone group first.
        paint.redoMagicPath();
        assertEquals(first, paint.getMaxPriorityUndo());
        assertEquals(second, paint.getMinPriorityRedo());
        // Only one group is left to undo, so the second call finds the undo side empty, and the
        // maximum stays -1.
        paint.undoMagicPath();
        paint.undoMagicPath();
        assertEquals(-1, paint.getMaxPriorityUndo());
        // Picking a colour empties the redo side, so its minimum goes back to Long.MAX_VALUE.
        pick(R.id.colorButtons, 2);
        assertEquals(Long.MAX_VALUE, paint.getMinPriorityRedo());
    }

    @Test
    public void nextAndPrevWalkTheListPastTheFillers() {
        launch();
        click(R.id.btnPictures1);
        host.onReplace("paint", "pictures/pictures1/7.png", ((GalleryActivity) screen()).imagePicturesUrls);
        idle();
        stroke(50);
        click(R.id.btnNext);
        assertEquals("pictures/pictures1/1.png", ReflectionHelpers.getField(paintView(), "imagePath"));
        assertEquals(-1, paintView().getMaxPriorityUndo());
        click(R.id.btnPrev);
        // Two Prev steps from 1.png end on 6.png, whose saved page has opaque pixels.
        click(R.id.btnPrev);
        assertEquals("pictures/pictures1/6.png", ReflectionHelpers.getField(paintView(), "imagePath"));
        assertNotEquals(0, painted(save()));
    }
}
