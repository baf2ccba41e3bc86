package com.engine.app_paint.paint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public final class DrawUtils {
   
	/**
	 * Draws outsize scaled onto insize, using the inverse of the
	 * insize-to-outsize mapping.
	 * @param outsize source bitmap
	 * @param insize destination bitmap
	 */
	public static void convertSizeClip(Bitmap outsize, Bitmap insize)
    {
        Canvas canvas = new Canvas(insize);
       
        RectF src = new RectF(0, 0, outsize.getWidth(), outsize.getHeight());
        RectF dst = new RectF(0, 0, insize.getWidth(), insize.getHeight());

        Matrix matrix = new Matrix();
        matrix.setRectToRect(dst, src,Matrix.ScaleToFit.FILL);
        
        Matrix matrixt = new Matrix();
        matrix.invert(matrixt);
        
        // Dither flag reduces banding when the bitmap is scaled.
        canvas.drawBitmap(outsize, matrixt, new Paint(Paint.DITHER_FLAG));
    }
   

    /**
     * Draws outsize stretched to fill insize.
     * @param outsize source bitmap
     * @param insize destination bitmap
     */
	public static void convertSizeFill(Bitmap outsize, Bitmap insize)
    {
        Canvas canvas = new Canvas(insize);
       
        RectF src = new RectF(0, 0, outsize.getWidth(), outsize.getHeight());
        RectF dst = new RectF(0, 0, insize.getWidth(), insize.getHeight());

        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst,Matrix.ScaleToFit.FILL);
        canvas.drawBitmap(outsize, matrix, new Paint(Paint.DITHER_FLAG));
    }
    
    /**
     * Get Brightness, taken from the red channel
     * @param rgb
     * @return int
     */
    public static int brightness(int rgb) {
    	// Reads bits 16 to 23; for an ARGB colour int that is the red channel only.
    	return (rgb >> 16) & 0xFF;
    }
    
}
