/*
 * Shared base for feed screens: it sets up the toolbar layout and adds the group fragment on first
 * creation only. On each creation it also starts a FeedService list fetch for each configured feed
 * URL whose last recorded pull time is old enough.
 */
package com.gn.codebase.droidnews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.activity.BaseActivity;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.fragment.FeedGroupFragment;
import com.gn.codebase.droidnews.service.FeedService;
import com.gn.codebase.util.ServiceLocator;

public abstract class BaseFeedActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_with_static_tb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A null bundle means a fresh start; after a configuration change the fragment manager
        // restores the existing fragment, so adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, FeedGroupFragment.newInstance())
                    .commit();
        }

        // pull data for every feed not pulled within the last 10 seconds
        long now = System.currentTimeMillis();
        for(String key : FeedConfig.urls) {
            // The pull time is read from preferences keyed by the feed URL itself; a missing key
            // gives 0, so a feed with no stored time always qualifies.
            long last = ServiceLocator.instance.getPrefs().getLong(key, 0L);
            if(now - last > 10000L) {
                Intent service = new Intent(this, FeedService.class);
                // The same URL is sent both as group and as feed URL.
                service.putExtra(FeedService.GROUP_URL_KEY, key);
                service.putExtra(FeedService.FEED_URL_KEY, key);
                service.putExtra(FeedService.TYPE_KEY, FeedService.FEED_LIST_TYPE);
                startService(service);
            }
        }
    }
}
