package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (an ad service). No ad ever loads here, so it is
 * never called.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
