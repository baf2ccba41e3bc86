package com.engine.app_paint.paint;

import android.graphics.Path;

/**
 * A stamp outline that fits a box of the given size, for the shape brushes.
 */
public interface ICalcShape {
    /**
     * Implementations get the stamp size and return the outline sized to it.
     */
    Path calcShape(float size);
}
