/*
 * Stand-in for an ad service (stubs/): it never loads and never shows an ad, so the app runs
 * without the ad SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Never loads, so the listener's onAdLoaded is never called. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void show() {
    }
}
