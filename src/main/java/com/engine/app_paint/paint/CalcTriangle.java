/*
 * Returns a triangle centred on the origin, with a flat edge at y -size/2 and its point at (0,
 * size/2).
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcTriangle implements ICalcShape {
    @Override
    public Path calcShape(float size) {
        Path path = new Path();
        path.moveTo(-(size / 2), -(size / 2));
        path.lineTo(size / 2, -(size / 2));
        path.lineTo(0, size/2);
        path.close();
        return path;
    }
}
