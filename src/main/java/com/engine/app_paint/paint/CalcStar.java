/*
 * Returns a five-pointed star traced as one closed line from its apex (size/2, 0) through
 * alternate points, with coordinates truncated to whole numbers. Size 32 gives (16, 0), (26, 32),
 * (0, 12), (32, 12) and (5, 32).
 */
package com.engine.app_paint.paint;

import android.graphics.Path;

public class CalcStar implements ICalcShape {
    @Override
    public Path calcShape(float x) {

        double size=x;
        double factor=Math.cos(Math.toRadians(18));
        double sq=size/factor;
        double newsq=sq/(2+Math.cos(Math.toRadians(72))+Math.cos(Math.toRadians(72)));
        double cc=Math.cos(Math.toRadians(72))*newsq;
        double ss=Math.sin(Math.toRadians(72))*newsq;
        double b=Math.tan(Math.toRadians(18))*size;

        int hw=(int)(x/2);
        Path path = new Path();
        path.moveTo(hw, 0);
        path.lineTo((int)(hw+b),(int)(size));
        path.lineTo((int)(hw-cc-ss), (int)(ss));
        path.lineTo((int)(hw+cc+ss), (int)(ss));
        path.lineTo((int)(hw-b), (int)(size));
        path.lineTo(hw, 0);
        path.close();
        return path;
    }

}
