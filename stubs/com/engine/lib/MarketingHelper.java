package com.engine.lib;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the marketing and ad service: it shows no ad and only logs what it was asked.
 */
public class MarketingHelper {

    public static final String TAG = "MarketingHelper";

    public static void reportRetantion(Context context, String source) {
        Log.i(TAG, "reportRetantion " + source);
    }

    public static void showInterstitial(Context context, String source) {
        Log.i(TAG, "showInterstitial " + source);
    }
}
