/*
 * Returns a circle of radius size / 4 centred in a size by size square; size 32 gives centre (16,
 * 16) and radius 8.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcCircle implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        Path path = new Path();
        float center_x, center_y, radius;
        radius = size / 4;
        center_x = center_y = size / 2;
        path.addCircle(center_x, center_y, radius, Path.Direction.CCW);
        path.close();
        return path;
    }
}
