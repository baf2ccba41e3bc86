package com.engine.app_paint;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an action once its permissions are granted: at once when they already are, else when the
 * host hands over a granted result for the request code.
 */
public class PermissionUtils {

    /**
     * One action waits per request code. A second ask with the same code replaces the first.
     */
    private static final Map<Integer, Runnable> waiting = new HashMap<>();

    public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable onGranted) {
        for (String permission : permissions) {
            // If any one permission is missing, the whole set is requested.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                waiting.put(requestCode, onGranted);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        if (onGranted != null)
            onGranted.run();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The action is removed at once, so it runs at most once. An empty result, such as a
        // cancelled request, drops it.
        Runnable onGranted = waiting.remove(requestCode);
        if (onGranted == null || grantResults.length == 0)
            return;
        // One denial is enough to drop the action.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        }
        onGranted.run();
    }
}
