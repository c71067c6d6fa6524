/*
 * Shows an interstitial ad at most once an hour, using two pref keys each subclass names. onCreate
 * stops when no encrypted unit id is stored or the last shown time is too recent; otherwise it
 * decrypts the id and requests an ad, which is shown and its time recorded once it loads.
 */
package com.gn.codebase.droidnews.activity;

import android.os.Bundle;

import com.gn.codebase.util.PrefsStore;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.util2.AesDecryptor;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Feed screen that shows an interstitial ad at most once per INTERSTITIAL_INTERVAL. The encrypted
 * ad unit id is kept in the prefs under getInterstitialKey(), the time of the last shown ad under
 * getInterstitialTimeKey().
 */
public abstract class NewsBaseActivity extends BaseFeedActivity {
    /**
     * 60 × 60 × 1000 ms, one hour.
     */
    private static final long INTERSTITIAL_INTERVAL = 60 * 60 * 1000L;

    private InterstitialAd interstitialAd;

    protected abstract String getInterstitialKey();

    protected abstract String getInterstitialTimeKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PrefsStore prefs = ServiceLocator.instance.getPrefs();
        final long now = System.currentTimeMillis();
        String adKey = prefs.getString(getInterstitialKey(), null);
        // A missing time reads as 0, so the first run always passes; an ad shown 30 minutes ago
        // gives 1,800,000 < 3,600,000 and returns.
        if (adKey == null || now - prefs.getLong(getInterstitialTimeKey(), 0L) < INTERSTITIAL_INTERVAL) {
            return;
        }

        try {
            interstitialAd = new InterstitialAd(this);
            // A failing decrypt lands in the catch below, leaving no ad and no stored time.
            interstitialAd.setAdUnitId(AesDecryptor.decrypt(adKey));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Stores the onCreate time, not the load time, and only after a load, so a
                    // failed load leaves the next screen free to try again.
                    prefs.putLong(getInterstitialTimeKey(), now);
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // ad setup failures are ignored
        }
    }
}
