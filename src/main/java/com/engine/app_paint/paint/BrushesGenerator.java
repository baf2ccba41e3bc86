/*
 * Builds the list of Android Paint objects used to draw a stroke in the selected brush style. The
 * brush number, colour and stroke width are kept as state. Each setter stores its value and then
 * rebuilds the list through changeMagicPaint, which clears it, starts from one plain stroke paint
 * and adds the current brush's effect, sometimes appending more paints. Callers read the result
 * through getMagicPaint. calcPath also rebuilds a fixed sample curve in the path field on each
 * change.
 */
package com.engine.app_paint.paint;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BrushesGenerator {
    /**
     * changeMagicPaint clears and refills this same list on every rebuild, while init swaps in a
     * new list; a caller holding the list from getMagicPaint sees the rebuilds only until init
     * runs.
     */
    private List<Paint> magicPaint = new ArrayList<>();
    private Context context;
    private Path path = new Path();
    /**
     * initMagicPaint replaces this with 8 × screen density (16 at density 2) unless setStrokeWidth
     * has run, which sets strokeWidthChanged so that a later init keeps the user's width.
     */
    private float strokeWidth = 8;
    private boolean strokeWidthChanged = false;
    private int brushColor = Color.RED;
    /**
     * Holds one of the BRUSH_ constants; values with no branch in changeMagicPaint, such as
     * BRUSH_NORMAL or BRUSH_MULTI_LINE, get the plain stroke paint.
     */
    private int brushNumber = 0;

    public static final int BRUSH_NEON = 0;
    public static final int BRUSH_NORMAL = 1;
    public static final int BRUSH_DASH = 2;
    public static final int BRUSH_BLUR = 3;
    public static final int BRUSH_ALPHA = 4;
    public static final int BRUSH_GLOW = 5;
    public static final int BRUSH_SOFT = 6;
    public static final int BRUSH_STARLINE = 7;
    public static final int BRUSH_CANDY = 8;
    public static final int BRUSH_RAINBOW = 9;
    public static final int BRUSH_MULTI_LINE = 10;
    public static final int BRUSH_TRIANGLELINE = 11;
    public static final int BRUSH_LINE = 12;
    public static final int BRUSH_DROPSHADOW = 13;
    public static final int BRUSH_STAR = 14;
    public static final int BRUSH_HEART = 15;
    public static final int BRUSH_TRIANGLE = 16;
    public static final int BRUSH_CIRCLE = 17;
    public static final int BRUSH_ERASE = -1;
    /**
     * Shares the value 17 with BRUSH_CIRCLE, so selecting either one reaches the circle stamp
     * branch in changeMagicPaint.
     */
    public static final int BRUSH_STAMP_0 = 17;
    /**
     * Last point accepted by touch_start or touch_move, already scaled; touch_move uses it as the
     * curve control point and to measure movement.
     */
    private float mX, mY;
    /**
     * Minimum movement along either axis, in the 600-unit space, for touch_move to add a segment.
     */
    private static final float TOUCH_TOLERANCE = 4;

    public BrushesGenerator(Context context) {
        this.context = context;
        initMagicPaint();
    }

    public void init() {
        magicPaint = new ArrayList<>();
        initMagicPaint();
    }

    /**
     * Shared by the constructor and init; the Paint added here never survives, because
     * changeMagicPaint clears the list before building the brush.
     */
    private void initMagicPaint() {
        if (!strokeWidthChanged)
            strokeWidth = 4 * 2 * context.getResources().getDisplayMetrics().density;

        magicPaint.clear();
        magicPaint.add(new Paint());
        calcPath();
        changeMagicPaint();
    }

    /**
     * The five points are fractions of a 600-unit square, so the curve spans x from about 67 to
     * 600; resetting first keeps repeated calls from stacking curves.
     */
    private void calcPath() {
        path.reset();
        touch_start(0.111666664f, 0.32592592f);
        touch_move(0.22f, 0.7037037f);
        touch_move(0.5566667f, 0.22222222f);
        touch_move(0.76f, 0.6f);
        touch_move(1.0f, 0.4814815f);
    }

    public void setBrushColor(int color) {
        brushColor = color;
        changeMagicPaint();
        calcPath();
    }

    /**
     * Marking the width as user-set stops a later init from resetting it to the density default.
     */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        strokeWidthChanged = true;
        changeMagicPaint();
        calcPath();
    }

    /**
     * The eraser ignores the chosen width and uses 8 × density; changeMagicPaint then quadruples
     * it, so at density 2 the eraser stroke is 64 pixels.
     */
    public float getStrokeWidth() {
        if (brushNumber == BRUSH_ERASE)
            return 4 * 2 * context.getResources().getDisplayMetrics().density;
        else
            return strokeWidth;
    }

    public void setBrush(int brush) {
        brushNumber = brush;
        changeMagicPaint();
        calcPath();
    }

    /**
     * Returns null rather than throwing when i is at or past the end, e.g. index 1 for a brush
     * that built only one paint.
     */
    public Paint getMagicPaint(int i) {
        if (magicPaint.size() > i) {
            return magicPaint.get(i);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list rather than a copy, so it reflects the next rebuild, and changes made
     * by the caller affect this class.
     */
    public List<Paint> getMagicPaint() {
        return magicPaint;

    }

    public int getBrush() {
        return brushNumber;
    }

    /**
     * Every brush paint comes from here, so each starts as a stroke in the current colour and
     * effective width and is already appended to magicPaint.
     */
    private Paint createSimplePaint() {
        Paint p = new Paint();
        p.setStrokeWidth(getStrokeWidth());
        p.setColor(brushColor);
        p.setStyle(Paint.Style.STROKE);
        magicPaint.add(p);
        return p;
    }

    /**
     * Turns a shape into stamp trails repeated along the path by PathDashPathEffect. Example:
     * width 8 with sizeCoeff 4 gives rectWidth 32 and a gradient band 160 long, which the 90°
     * rotation turns to run along x.
     */
    private void drawShape(ICalcShape shapeCalc, float sizeCoeff) {
        float rectWidth = getStrokeWidth() * sizeCoeff;
        Shader mShader;
        int[] colors = getRainbowColors();
        mShader = new LinearGradient(0, 0, 0, rectWidth * 5f, colors, null, Shader.TileMode.MIRROR);
        Matrix m = new Matrix();
        m.setRotate(90);
        mShader.setLocalMatrix(m);
        PathDashPathEffect.Style style = PathDashPathEffect.Style.ROTATE;
        // This local path hides the sample curve field; only the shape outline is used here.
        Path path = shapeCalc.calcShape((int) rectWidth);

        Paint p;

        PathDashPathEffect effect = new PathDashPathEffect(path, rectWidth, 10, style);

        p = magicPaint.get(0);
        p.setPathEffect(effect);

        // five extra paints stamping the shape at random sizes
        Paint p1;
        // Each pass scales the shape by a random factor in [0.1, 1.1); 0.5 at rectWidth 32 gives a
        // 16-unit shape repeated every 80 units, with phase 32 × i + 10 offsetting the five trails
        // from each other.
        Random rand = new Random();
        for (int i = 0; i < 5; i++) {
            float val = rand.nextFloat() + 0.1f;
            float rectWidth1 = rectWidth * val;
            path = shapeCalc.calcShape((int) rectWidth1);
            PathDashPathEffect effect1 = new PathDashPathEffect(path, rectWidth1 * 5, rectWidth * i + 10, style);
            p1 = createSimplePaint();
            p1.setPathEffect(effect1);
        }
        // After the first paint is removed, the list holds only the five random-sized paints, and
        // the loop below gives each one the same gradient shader.
        magicPaint.remove(0);

        for (int i = 0; i < magicPaint.size(); i++) {
            p = magicPaint.get(i);
            p.setShader(mShader);
        }
    }

    /**
     * brushNumber equals only one constant, so at most one brush branch below runs, and each
     * branch adjusts the plain paint at index 0 or appends more paints.
     */
    public void changeMagicPaint() {
        magicPaint.clear();

        Paint p = createSimplePaint();

        if (brushNumber == BRUSH_ERASE) {
            p = magicPaint.get(0);
            p.setStrokeWidth(getStrokeWidth() * 4);
            // CLEAR makes the stroke remove pixels instead of painting them.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        }
        if (brushNumber == BRUSH_DROPSHADOW) {
            p = magicPaint.get(0);
            // Adds a shadow with blur radius 15, offset 5 right and 5 down, in the brush colour.
            p.setShadowLayer(15, 5, 5, this.brushColor);
        }

        if (brushNumber == BRUSH_DASH) {
            // Dashes 60 long with gaps of 10, starting at phase 0.
            float intervals[] = new float[]{60, 10};

            DashPathEffect effect = new DashPathEffect(intervals, 0);
            p = magicPaint.get(0);
            p.setPathEffect(effect);

        }
        // BLUR, ALPHA, SOFT and GLOW use a mask filter whose radius equals the stroke width and
        // differ in Blur mode: NORMAL blurs both sides of the edge, INNER only the inside and
        // OUTER only the outside.
        if (brushNumber == BRUSH_BLUR) {
            BlurMaskFilter blurFilter = new BlurMaskFilter(
                    getStrokeWidth(),
                    BlurMaskFilter.Blur.NORMAL);

            p = magicPaint.get(0);
            p.setMaskFilter(blurFilter);
        }
        if (brushNumber == BRUSH_ALPHA) {
            BlurMaskFilter blurFilter = new BlurMaskFilter(
                    getStrokeWidth(),
                    BlurMaskFilter.Blur.INNER);

            p = magicPaint.get(0);
            p.setMaskFilter(blurFilter);
        }
        if (brushNumber == BRUSH_SOFT) {
            BlurMaskFilter blurFilter = new BlurMaskFilter(
                    getStrokeWidth(),
                    BlurMaskFilter.Blur.NORMAL);

            p = magicPaint.get(0);
            p.setMaskFilter(blurFilter);
            // SOFT appends a second, unblurred paint in the same colour after the blurred one.
            p = createSimplePaint();
        }
        if (brushNumber == BRUSH_GLOW) {
            BlurMaskFilter blurFilter = new BlurMaskFilter(
                    getStrokeWidth(),
                    BlurMaskFilter.Blur.OUTER);

            p = magicPaint.get(0);
            p.setMaskFilter(blurFilter);
        }
        if (brushNumber == BRUSH_STARLINE) {

            float rectWidth = getStrokeWidth() * 2;

            PathDashPathEffect.Style style = PathDashPathEffect.Style.ROTATE;

            // The int cast binds to getStrokeWidth() before doubling, so a width of 8.7 gives a
            // star of size 16 while the dash advance uses the unrounded 17.4.
            PathDashPathEffect effect = new PathDashPathEffect(new CalcStar().calcShape((int) getStrokeWidth() * 2), rectWidth, 10, style);
            p = magicPaint.get(0);
            p.setPathEffect(effect);
        }
        if (brushNumber == BRUSH_CANDY) {

            int[] colors = getRainbowColors();
            // No rotation is applied here, unlike RAINBOW, so the colours change along y and
            // mirror every strokeWidth units.
            LinearGradient mShader = new LinearGradient(0, 0, 0, getStrokeWidth(), colors, null, Shader.TileMode.MIRROR);

            p = magicPaint.get(0);
            p.setShader(mShader);

        }
        if (brushNumber == BRUSH_TRIANGLELINE) {
            float rectWidth = getStrokeWidth() * 2;
            PathDashPathEffect.Style style = PathDashPathEffect.Style.ROTATE;
            PathDashPathEffect effect = new PathDashPathEffect(new CalcTriangle().calcShape(getStrokeWidth() * 2), rectWidth, 10, style);
            p = magicPaint.get(0);
            p.setPathEffect(effect);

        }
        if (brushNumber == BRUSH_LINE) {

            // MORPH bends each brush-line stamp to follow the path; stamps advance 1.5 × width
            // while the outline is nearly 2 × width wide, so neighbouring stamps overlap.
            float rectWidth = getStrokeWidth() * 0.75f * 2;
            PathDashPathEffect.Style style = PathDashPathEffect.Style.MORPH;
            PathDashPathEffect effect = new PathDashPathEffect(new CalcBrushLine().calcShape(getStrokeWidth() * 2), rectWidth, 10, style);


            p = magicPaint.get(0);
            p.setPathEffect(effect);
        }
        if (brushNumber == BRUSH_STAR) {
            drawShape(new CalcStar(), 4f);
        }
        if (brushNumber == BRUSH_TRIANGLE) {
            drawShape(new CalcTriangle(), 4f);
        }
        if (brushNumber == BRUSH_HEART) {
            // Heart uses coefficient 8 rather than 4; CalcHeart draws only within the top half of
            // the size it is given.
            drawShape(new CalcHeart(), 8f);
        }
        if (brushNumber == BRUSH_STAMP_0) {
            drawShape(new CalcCircle(), 4f);
        }
        if (brushNumber == BRUSH_RAINBOW) {
            int[] colors = getRainbowColors();

            Shader mShader;

            // Rotated 90° like the stamp brushes, so the five colours repeat along x, mirrored
            // every strokeWidth units.
            mShader = new LinearGradient(0, 0, 0, getStrokeWidth(), colors, null, Shader.TileMode.MIRROR);
            Matrix m = new Matrix();
            m.setRotate(90);
            mShader.setLocalMatrix(m);
            p = magicPaint.get(0);
            p.setShader(mShader);
        }


        // Runs after every brush branch and resets all paints to the brush colour; it comes before
        // the NEON block, so the white core added there keeps its own colour.
        for (int ii = 0; ii < magicPaint.size(); ii++) {
            p = magicPaint.get(ii);
            p.setColor(brushColor);
        }

        // NEON doubles the blurred paint's width and appends a white anti-aliased stroke at half
        // width; a width of 8 gives a 16-wide glow and a 4-wide core.
        if (brushNumber == BRUSH_NEON) {

            Paint p1;

            BlurMaskFilter blurFilter = new BlurMaskFilter(
                    getStrokeWidth(),
                    BlurMaskFilter.Blur.NORMAL);

            p = magicPaint.get(0);
            p.setMaskFilter(blurFilter);
            p.setColor(brushColor);

            p1 = new Paint();
            p.setStrokeWidth(getStrokeWidth() * 2);
            p1.setStrokeWidth(getStrokeWidth() / 2);
            p1.setColor(Color.WHITE);
            p1.setAntiAlias(true);
            p1.setStyle(Paint.Style.STROKE);
            magicPaint.add(p1);

        }
    }


    private int[] getRainbowColors() {

        return new int[]{Color.RED,
                Color.YELLOW,
                Color.GREEN,
                Color.BLUE,
                Color.MAGENTA};
    }

    /**
     * Scales the fractions into the 600-unit space and starts a new contour there.
     */
    private void touch_start(float x, float y) {
        x = x * 600;
        y = y * 600;
        path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        x = x * 600;
        y = y * 600;

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Each accepted move adds a quadratic curve whose control point is the previous point and
        // which ends at the midpoint, so the curve stops halfway to the last point, at x 528
        // rather than 600.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }
}
