/*
 * Launches the main screen at 360×800 dp through AppHost, with feeds served by FeedSitesServer,
 * and follows it until the fetches have settled. It checks the eight tiles against FeedConfig, the
 * feed-list fetch started for every FeedConfig URL, the scheduled notification alarm, and the
 * pictures on the tiles. It then recreates the view and expects the grid to fill again.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.gn.codebase.droidnews.db.FeedEntry;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.fragment.adapter.GroupAdapter;
import com.gn.codebase.droidnews.service.FeedService;
import com.gn.droidnews.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubsites.FeedSitesServer;

/** The main screen, from launch until the feeds have given the tiles their pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class MainScreenTest {

    @Test
    public void launchShowsEightTilesStartsEveryFeedFetchAndSchedulesNotifications() throws Exception {
        FeedSitesServer.useAsProxy();
        AppHost host = new AppHost();
        AppCompatActivity activity = host.launch();
        assertEquals(MainActivity.class, activity.getClass());
        assertNotNull(activity.getSupportActionBar());

        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The adapter is set and filled asynchronously, so the wait covers both the null adapter
        // and the count.
        AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        List<String> titles = new ArrayList<>();
        for (FeedEntry entry : ((GroupAdapter) grid.getAdapter()).getGroups()) {
            titles.add(entry.getUrl());
        }
        // Each group entry's getUrl value must match FeedConfig.titles, in order.
        assertEquals(List.of(FeedConfig.titles), titles);

        List<String> fetched = new ArrayList<>();
        // Every service started at launch must be a feed-list fetch, and their URLs must match
        // FeedConfig.urls in order.
        for (Intent intent : shadowOf(activity.getApplication()).getAllStartedServices()) {
            assertEquals(FeedService.FEED_LIST_TYPE, intent.getStringExtra(FeedService.TYPE_KEY));
            fetched.add(intent.getStringExtra(FeedService.FEED_URL_KEY));
        }
        assertEquals(List.of(FeedConfig.urls), fetched);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        host.settle();
        GroupAdapter.GroupViewHolder news = (GroupAdapter.GroupViewHolder) grid.findViewHolderForAdapterPosition(0);
        // Once settled, the news tile shows a downloaded picture, while the favourites tile, with
        // no favourites stored, keeps its gradient drawable.
        assertNotEquals(activity.getDrawable(news.getGradientResId()).getConstantState(), news.imageView.getDrawable().getConstantState());
        GroupAdapter.GroupViewHolder favourite = (GroupAdapter.GroupViewHolder) grid.findViewHolderForAdapterPosition(7);
        assertEquals(activity.getDrawable(favourite.getGradientResId()).getConstantState(), favourite.imageView.getDrawable().getConstantState());

        // After recreation the new grid has to fill to eight tiles again.
        AppHost.recreateView(activity);
        RecyclerView again = activity.findViewById(R.id.recycler_view);
        AppHost.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 8);
    }
}
