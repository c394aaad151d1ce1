/*
 * Stand-in for the full-screen ad of Google's ads SDK, which is not served here. No ad ever
 * loads: isLoaded() answers false and show() has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // Always false here; the SDK answers true once an ad loads.
        return false;
    }

    public void show() {
    }
}
