/*
 * Shows a promotion list in a RecyclerView. When the fragment was created with an ad unit id, it
 * also adds a smart banner ad to the root view. newInstance stores the id in the arguments bundle,
 * and onCreate reads it back. onCreateView builds the list and the banner. The fragment's pause,
 * resume and destroy callbacks are forwarded to the banner.
 */
package com.gn.codebase.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.R;
import com.gn.codebase.adapter.PromotionAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PromotionFragment extends Fragment {

    // Part of the AES key assembled in AesDecryptor.
    public static byte[] SECRET_KEY_BYTES = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * This bundle key is written by newInstance and read back in onCreate.
     */
    public static String AD_ID_KEY = "ad_id";

    /**
     * adView lives on the fragment rather than the view, so onDestroy can release the last banner
     * created.
     */
    private AdView adView;
    private String adId;

    /**
     * Passing the id through arguments lets it survive the fragment being recreated by the
     * framework, which uses the empty constructor below.
     */
    public static PromotionFragment newInstance(String adId) {
        PromotionFragment fragment = new PromotionFragment();
        Bundle args = new Bundle();

        args.putString(AD_ID_KEY, adId);

        fragment.setArguments(args);
        return fragment;
    }

    public PromotionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, adId stays null and onCreateView builds no banner.
        if (getArguments() != null) {
            adId = getArguments().getString(AD_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View             rootView    = inflater.inflate(R.layout.fragment_promotion, container, false);
        Activity         activity    = getActivity();
        RecyclerView     recyclerView;
        PromotionAdapter adapter;
        RecyclerView.LayoutManager layoutManager;

        // Setting the title here changes the hosting activity's title each time the view is
        // created.
        activity.setTitle(getString(R.string.activity_title_promotion));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PromotionAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        if (adId != null) {
            // A recreated view replaces the banner of the view before it.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            // The banner starts GONE and is shown only from onAdLoaded, so a load that fails
            // leaves no blank space.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            // The ad unit id and size are both set before loadAd runs, which the ads library
            // requires.
            adView.setAdUnitId(adId);
            adView.setBackgroundResource(R.color.ripple_material_light);
            ((ViewGroup) rootView).addView(adView);

            final AdRequest adRequest = new AdRequest.Builder().build();
            // Posting the load to the view's message queue runs it after the current layout pass
            // instead of during onCreateView.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd(adRequest);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pausing and resuming the banner with the fragment stops ad refresh while the
            // fragment is not in the foreground.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
