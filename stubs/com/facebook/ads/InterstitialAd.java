/*
 * Stand-in for an ad service (stubs/): it never loads and never shows an ad, so the app runs
 * without the ad SDK.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Never fills: the listener hears an error at once. */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    /** Drops the listener, so a destroyed ad holds no screen. */
    public void destroy() {
        listener = null;
    }
}
