/*
 * Stand-in for the maker's own ad service, which is not part of this project. It never has ads:
 * hasAds() answers false and fetches find nothing.
 */
package com.beltaTra.motionblur.adslibrary;

import android.content.Context;

public class AdsManager {

    public static boolean hasAds() {
        return false;
    }

    public static void launchInterstitial(Context context) {
    }

    public void fetchInterstitial(String packageName) {
    }

    public void fetchMoreApps(String packageName) {
    }
}
