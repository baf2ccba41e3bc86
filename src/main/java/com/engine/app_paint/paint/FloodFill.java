/*
 * Scanline flood fill over a grid, either through caller callbacks or directly over raw arrays.
 * Each queued seed is widened into its horizontal run of fillable pixels, and the run is filled at
 * once. The rows above and below are then scanned, and one seed is queued for each separate
 * fillable run. Filled pixels must stop counting as fillable, or the same runs would be queued
 * again without end.
 */
package com.engine.app_paint.paint;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
    
    /**
     * Decides whether a pixel may be filled; fill does no bounds checks, so it must return false
     * outside the image and for pixels already set.
     */
    public static interface PixelMatcher {
        boolean match(int x, int y);
    };
    
    /**
     * Receives one run on row y, from left inclusive to right exclusive.
     */
    public static interface PixelSetter {
        void set(int left, int right, int y);
    };
    
    private static class Pixel {
        public int _x;
        public int _y;
        
        public Pixel(int x, int y){
            _x = x;
            _y = y;
        }
    };
    
    public static void fill(int x, int y, PixelMatcher matcher, PixelSetter setter) {
        Queue<Pixel> queue = new LinkedList<Pixel>();
        queue.add(new Pixel(x, y));
        
        while (!queue.isEmpty()) {
            Pixel p = queue.remove();
            int left = p._x;
            int right = p._x;
            final int py = p._y;
            
            // A seed may have been filled by an earlier run after it was queued, in which case it
            // is skipped.
            if(!matcher.match(left, py)){
                continue;
            }
            
            while (matcher.match(left, py)) {   
                left--;
            }
            left++; //move back
            
            while (matcher.match(right, py)) {   
                right++;
            }
            setter.set(left, right, py);
            
            // sup and sdn record that the current contiguous run above or below already has a
            // seed, so a run of twenty matching pixels adds one queue entry rather than twenty.
            boolean sup = false;
            boolean sdn = false;
            for (int i = left; i < right; i++) {
                int pyi1 = py -1;
                if (matcher.match(i, pyi1)) {
                    if (!sup) {
                        sup = true;
                        queue.add(new Pixel(i, pyi1));
                    }
                } else {
                    sup = false;
                }
    
                int pyi2 = py +1;
                if (matcher.match(i, pyi2)) {
                    if (!sdn) {
                        sdn = true;
                        queue.add(new Pixel(i, pyi2));
                    }
                } else {
                    sdn = false;
                }
            }
                      
        }
        
    }
    
    /**
     * Does the same fill over row-major arrays: a nonzero oldcolor byte marks a fillable pixel,
     * and each span gets rgba in newcolor with its mask bytes zeroed, so it is never filled twice.
     * The seed must lie inside width by height. With width 10, seed (4, 3) and row 3 fillable at
     * columns 2 to 5, indices 32 to 35 are filled.
     */
    public static void fillRaw(int x, int y, int width, int height, byte[] oldcolor, int[] newcolor, int rgba) {
        Queue<Pixel> queue = new LinkedList<Pixel>();
        queue.add(new Pixel(x, y));
        while (!queue.isEmpty()) {
            Pixel p = queue.remove();
            int left = p._x;
            int right = p._x;
            final int py = p._y;
            
            int len = py * width;
            
            if(oldcolor[len+left] == 0){
                continue;
            }
            
            while (left >= 0 && oldcolor[len+left] != 0) {   
                left--;
            }
            left++; //move back
            
            while (right < width && oldcolor[len+right] != 0) {   
                right++;
            }
            Arrays.fill(newcolor, len + left, len + right , rgba );
            Arrays.fill(oldcolor, len + left, len + right,(byte) 0 );
      
            boolean sup = false;
            boolean sdn = false;
            for (int i = left; i < right; i++) {
                
                // Rows outside 0 to height - 1 are skipped, just as the left and right scans stop
                // at the row edges.
                len = py-1;
                if (len >= 0 ) {
                    if (oldcolor[len * width + i] != 0) {
                        if (!sup) {
                            sup = true;
                            queue.add(new Pixel(i, len));
                        }
                    } else {
                        sup = false;
                    }
                    
                }
    
                len = py+1;
                if (len < height ) {
                    if (oldcolor[len * width + i] != 0) {
                        if (!sdn) {
                            sdn = true;
                            queue.add(new Pixel(i, len));
                        }
                    } else {
                        sdn = false;
                    }
                }
            }
                      
        }
        
    }
}
