package com.wisesharksoftware.localgallery.util;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the local gallery library (not served by any registry): copies a picked image into
 * a folder as a new file.
 */
public class ImageLoader {

    private final String folder;

    public ImageLoader(String folder) {
        this.folder = folder;
    }

    public void load(Activity activity, Uri uri, ImageLoadTask.OnCompleteListener listener) {
        listener.onStartLoad();
        File target = new File(folder, "photo_" + System.currentTimeMillis() + ".png");
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; )
                    out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            target.delete();
            listener.onBitmapLoadError(e.getMessage(), false, "Cannot read " + uri);
            return;
        } catch (OutOfMemoryError e) {
            target.delete();
            listener.onBitmapLoadError(e.getMessage(), true, "Out of memory reading " + uri);
            return;
        }
        listener.onBitmapReady(target.getAbsolutePath());
    }
}
