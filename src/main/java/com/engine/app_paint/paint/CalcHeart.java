/*
 * Returns a heart outline as two mirrored cubic curves, running from (size/2, size/8) down to
 * (size/2, size/2) and back; size 40 gives top 5, tip 20, and controls at y 0 and 16.
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcHeart implements ICalcShape{
    @Override
    public Path calcShape(float size) {
        float hh=size*.5f;
        float hw=size/2;
        float top=hh/4;
        Path path = new Path();
        path.moveTo(hw, top);
        float ctrlY=hh*4/5;
        path.cubicTo(size/5, 0, size/4, ctrlY, hw, hh);
        path.cubicTo(3*size/4, ctrlY, size*4/5, 0, hw, top);
        path.close();
        return path;
    }

}
