package com.wisesharksoftware.localgallery.util;

/**
 * Stand-in for the local gallery library (not served by any registry): the listener that
 * ImageLoader reports to.
 */
public class ImageLoadTask {

    public interface OnCompleteListener {
        void onStartLoad();

        void onBitmapReady(String path);

        void onBitmapLoadError(String message, boolean outOfMemory, String failReason);
    }
}
