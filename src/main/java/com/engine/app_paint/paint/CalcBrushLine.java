/*
 * Builds a jagged closed polygon scaled to a given size, which the line brush stamps along a
 * stroke. The points are listed on a 64 by 52 grid and divided by those dimensions before scaling.
 * The result therefore fits within a size by size square.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcBrushLine implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        // Grid points reach at most x 61 and y 52, so the outline spans about 95% of size
        // horizontally and the full size vertically.
        int individualWidth = 64;
        int height = 52;
        Path path = new Path();
        float coords[] = new float[]{
                0, 3,
                3, 3,
                3, 6,
                4, 6,
                4, 13,
                6, 13,
                6, 3,
                8, 3,
                8, 2,
                15, 2,
                15, 16,
                17, 16,
                17, 2,
                28, 2,
                28, 5,
                27, 5,
                27, 17,
                29, 17,
                29, 10,
                30, 10,
                30, 3,
                39, 3,
                39, 4,
                42, 4,
                42, 3,
                47, 3,
                47, 2,
                52, 2,
                52, 3,
                53, 3,
                53, 8,
                54, 8,
                54, 13,
                55, 13,
                55, 16,
                57, 16,
                57, 5,
                58, 5,
                58, 1,
                59, 1,
                59, 3,
                61, 3,
                61, 50,
                60, 50,
                60, 48,
                59, 48,
                59, 43,
                58, 43,
                58, 38,
                57, 38,
                57, 37,
                55, 37,
                55, 44,
                54, 44,
                54, 51,
                53, 51,
                53, 50,
                45, 50,
                45, 49,
                23, 49,
                23, 50,
                16, 50,
                16, 51,
                11, 51,
                11, 45,
                10, 45,
                10, 39,
                8, 39,
                8, 51,
                9, 51,
                9, 52,
                4, 52,
                4, 50,
                0, 50
        };
        // 148 is the float count of the 74 coordinate pairs; every point after the first is
        // truncated to whole units, e.g. at size 16 the point (61, 50) lands at (15, 15).
        for (int i = 0; i < 148; i += 2) {
            if (i == 0)
                path.moveTo((coords[i] / individualWidth) * size, (coords[i + 1] / height) * size);
            else
                path.lineTo((int) ((coords[i] / individualWidth) * size), (int) ((coords[i + 1] / height) * size));
        }
        // Closing joins the last point (0, 50) back to the start at (0, 3).
        path.close();
        return path;
    }
}
