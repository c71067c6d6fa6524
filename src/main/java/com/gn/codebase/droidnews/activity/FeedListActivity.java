/*
 * Hosts either the favourites fragment or a list fragment for a single feed group, chosen by the
 * group URL in the launching intent. The title comes from a map keyed by that URL. The activity
 * registers with the message bus only while resumed.
 */
package com.gn.codebase.droidnews.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.fragment.FeedFavouriteFragment;
import com.gn.codebase.droidnews.fragment.FeedListFragment;
import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.util2.ActivityHelper;

public class FeedListActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Pops a fragment from the back stack if there is one; otherwise it closes the screen with
        // its own exit animation.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            this.finish();
            overridePendingTransition(R.anim.scale_in, R.anim.pull_down_out);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_with_static_tb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A URL with no entry in the map gives a null title.
        setTitle(FeedConfig.titleByUrl.get(getIntent().getStringExtra("EXTRA_KEY_GROUP_URL")));

        if (savedInstanceState == null) {
            String feedUrl = getIntent().getStringExtra("EXTRA_KEY_GROUP_URL");
            // The value "favourite" selects the favourites fragment; any other URL is passed on to
            // the list fragment. This happens only on a fresh start, since restored fragments are
            // kept.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, feedUrl.equals("favourite") ? FeedFavouriteFragment.newInstance() : FeedListFragment.newInstance(getIntent().getStringExtra("EXTRA_KEY_GROUP_URL")))
                    .commit();
        }

        ActivityHelper.init(this, 1005);
    }

    /**
     * Unregistering in onPause mirrors the register in onResume, so bus events reach this activity
     * only while it is in the foreground.
     */
    public void onPause() {
        ServiceLocator.instance.getMessageBus().unregister(this);
        super.onPause();

    }
    public void onResume() {
        super.onResume();
        ServiceLocator.instance.getMessageBus().register(this);

    }
}
