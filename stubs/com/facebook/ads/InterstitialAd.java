/*
 * Stand-in for the ad SDK's interstitial (the ad service is not served here): no ad ever loads
 * or shows.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    /**
     * Nothing was loaded, so nothing is shown.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
