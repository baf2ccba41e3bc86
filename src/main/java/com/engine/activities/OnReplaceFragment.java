/*
 * Callbacks a host activity supplies so fragments can switch screens, go back, control music and
 * request interstitial ads.
 */
package com.engine.activities;

import java.util.List;

public interface OnReplaceFragment {

    void onReplace(String fragmentName, String argument, List<String> argumentList);
    void onBack();

    void onPauseMusic();
    void onResumeMusic();

    void onPaintReady();

    void onNeedShowInterstitial(String source);
}
