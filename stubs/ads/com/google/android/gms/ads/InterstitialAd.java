/*
 * Stand-in for the mobile ads SDK's interstitial ad (stubs/, see README): keeps what it is given,
 * never loads an ad, and so has none to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Unlike the SDK's InterstitialAd, this stub has no isLoaded or getters, and its setters only
 * store values that nothing reads.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad is ever served, so the listener is never told of one. */
    public void loadAd(AdRequest request) {
    }

    /** There is never a loaded ad, so there is nothing to show. */
    public void show() {
    }
}
