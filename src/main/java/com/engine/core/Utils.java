package com.engine.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class Utils {

    /**
     * The folder of that name for saved pictures, inside the app's external pictures folder.
     */
    public static String getFolderPath(Context context, String name) {
        // The folder is only named here, not created.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name).getAbsolutePath();
    }

    /**
     * The picture file at path, decoded at no less than about width by height; null when path is
     * no readable picture file.
     */
    public static Bitmap getThumbnailFromPath(String path, int width, int height) {
        if (path == null || !new File(path).isFile())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size, not its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int sampleSize = 1;
        // The sample size doubles while the halved picture still covers the box, and a width or
        // height of 0 counts as 1. For 1000x800 with a 200x200 box it goes 1, 2, 4 and decodes at
        // 250x200.
        while (options.outWidth / (sampleSize * 2) >= Math.max(width, 1)
                && options.outHeight / (sampleSize * 2) >= Math.max(height, 1))
            sampleSize *= 2;
        // Fresh options turn inJustDecodeBounds off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
