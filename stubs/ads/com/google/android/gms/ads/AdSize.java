/*
 * Stand-in for the mobile ads SDK's banner size (stubs/, see README).
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * This size has no width or height, unlike the SDK's AdSize, which reports both.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
