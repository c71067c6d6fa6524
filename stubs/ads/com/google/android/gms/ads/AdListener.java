/*
 * Stand-in for the mobile ads SDK's ad listener (stubs/, see README). The stand-in serves no ad,
 * so nothing calls it.
 */
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has callbacks such as onAdFailedToLoad; this stub declares only
 * onAdLoaded.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
