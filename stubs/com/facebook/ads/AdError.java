/*
 * Stand-in for an ad service (stubs/): it never loads and never shows an ad, so the app runs
 * without the ad SDK.
 */
package com.facebook.ads;

public class AdError {
}
