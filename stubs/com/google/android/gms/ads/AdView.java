/*
 * Stand-in for the banner view of Google's ads SDK, which is not served here. It is an empty
 * layout view: no ad ever loads, so it shows nothing and takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing here, unlike the SDK, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
