/*
 * Stand-in for the start-up call of Google's ads SDK, which is not served here. There is no ad
 * service to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing here, unlike the SDK, which starts its ad service.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
