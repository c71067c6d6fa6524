/*
 * Stand-in for the mobile ads SDK's banner view (stubs/, see README): a plain empty view that
 * keeps what it is given and never loads or shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The setters only store their values, and nothing here reads them back; the SDK's AdView uses
 * them to request and size its banner.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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

    /**
     * pause, resume and destroy do nothing here, whereas the SDK's AdView pauses, resumes or
     * releases its ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
