/*
 * Stand-in for an ad service (stubs/): it never loads and never shows an ad, so the app runs
 * without the ad SDK.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
