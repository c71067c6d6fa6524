/*
 * Stand-in for the mobile ads SDK's ad request (stubs/, see README): carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * The SDK's builder takes options such as keywords and test devices; this one has no setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
