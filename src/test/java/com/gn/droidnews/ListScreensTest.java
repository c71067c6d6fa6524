/*
 * Opens the feed list and favourites screens, either from the main screen's tiles or from a built
 * intent, with the network going to FeedSitesServer. Rows come from AppHost.insertItem or from the
 * service fetches that the screens start. The helpers wait on the main looper: openTile taps a
 * grid tile and builds the list activity it started, rows waits for an exact adapter count, and
 * swipeAway calls the swipe callback directly. Each test relies on setUp having made a new
 * AppHost, whose settle() and launch() are used below.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.droidnews.activity.FeedDetailNativeActivity;
import com.gn.codebase.droidnews.activity.FeedDetailWebActivity;
import com.gn.codebase.droidnews.activity.FeedListActivity;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.fragment.adapter.GroupAdapter;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.droidnews.service.FeedService;
import com.gn.codebase.util.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubsites.FeedSitesServer;

/** A feed's list and the favourites, opened from the main screen's tiles. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        FeedSitesServer.useAsProxy();
        host = new AppHost();
    }

    /** Taps the main screen's tile and opens the list screen it asks for. */
    private static FeedListActivity openTile(Activity main, int position) throws Exception {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // The grid fills asynchronously, so the holder may not exist until the looper has run.
        AppHost.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling the main looper lets the click's startActivity be recorded before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
    }

    private static RecyclerView rows(Activity list, int count) throws InterruptedException {
        RecyclerView rows = list.findViewById(R.id.feed_list);
        // Waits for an exact count, so the same helper checks both a list that grows by paging and
        // one that shrinks after a swipe.
        AppHost.idleUntil(() -> rows.getAdapter().getItemCount() == count);
        return rows;
    }

    private static void swipeAway(RecyclerView rows, int position) throws ReflectiveOperationException {
        // Item decoration 1 is taken to be the ItemTouchHelper. Its callback is read by reflection
        // and onSwiped is called with LEFT, so no touch gesture is needed.
        ItemTouchHelper swipe = (ItemTouchHelper) rows.getItemDecorationAt(1);
        ((ItemTouchHelper.Callback) AppHost.field(swipe, ItemTouchHelper.class, "mCallback")).onSwiped(rows.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }

    private static void insertItems(String group, int count, boolean favourite) {
        for (int i = 0; i < count; i++) {
            // Timestamps run 1000 ms × (i + 1), so the last item is the newest and is listed
            // first.
            AppHost.insertItem(group, "Item " + i, "http://www.cnet.com/news/item-" + i + "/", "", "<p>Text</p>", 1000L * (i + 1), favourite);
        }
    }

    @Test
    public void feedTileOpensItsListWhichFetchesArticlesAndRefreshes() throws Exception {
        Activity main = host.launch();
        // Settling after launch lets the main screen's feed-list fetches store their rows before
        // the Review tile at position 2 is opened.
        host.settle();
        FeedListActivity list = openTile(main, 2);
        assertEquals("Review", list.getTitle());
        RecyclerView rows = rows(list, 2);

        View first = rows.getChildAt(0);
        assertEquals("Orbit 2 review", ((TextView) first.findViewById(R.id.list_item_primary_feed)).getText().toString());
        assertFalse(((TextView) first.findViewById(R.id.list_item_date_feed)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_icon_feed).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.list_item_favourite).getVisibility());

        // Opening the list queues a normal-content fetch for the Aero 5 review, row 1 in
        // newest-first order, whose description is not stored yet.
        Intent fetch = shadowOf(list.getApplication()).peekNextStartedService();
        assertEquals(FeedService.FEED_NORMAL_CONTENT_TYPE, fetch.getStringExtra(FeedService.TYPE_KEY));
        assertEquals("http://www.phonearena.com/reviews/Aero-5-Review_id102", fetch.getStringExtra(FeedService.FEED_URL_KEY));
        host.settle();
        assertTrue(FeedServiceTest.rows("full_description", FeedConfig.urls[2]).get(1).contains("Fast, light and well priced."));

        SwipeRefreshLayout refresh = list.findViewById(R.id.refresh_view);
        ((SwipeRefreshLayout.OnRefreshListener) AppHost.field(refresh, SwipeRefreshLayout.class, "mListener")).onRefresh();
        host.settle();
        assertFalse(refresh.isRefreshing());
        assertTrue(AppHost.showsText(list.getWindow().getDecorView(), "No new stories"));
    }

    @Test
    public void feedListPagesByTenWhenScrolledToTheEnd() throws Exception {
        // 15 rows: the first page shows 10.
        insertItems(FeedConfig.urls[6], 15, false);
        Intent intent = new Intent().putExtra("EXTRA_KEY_GROUP_URL", FeedConfig.urls[6]);
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        RecyclerView rows = rows(list, 10);
        // Reaching position 9, the last row shown, loads the next page, and the 5 remaining rows
        // make 15.
        rows.scrollToPosition(9);
        rows(list, 15);
    }

    @Test
    public void favouriteTileOpensFavouritesAndASwipeRemovesOneAndUpdatesTheTile() throws Exception {
        // Two favourites from different groups. Newer's later timestamp puts it first. Position 7
        // on the main screen is the favourites tile.
        AppHost.insertItem(FeedConfig.urls[0], "Older", "http://www.gsmarena.com/older.php", FeedServiceTest.PICTURE + "?older", "<p>A</p>", 1000L, true);
        AppHost.insertItem(FeedConfig.urls[1], "Newer", "http://www.gsmarena.com/newer.php", FeedServiceTest.PICTURE + "?newer", "<p>B</p>", 2000L, true);
        Activity main = host.launch();
        FeedListActivity list = openTile(main, 7);
        RecyclerView rows = rows(list, 2);
        assertEquals("Newer", ((TextView) rows.getChildAt(0).findViewById(R.id.list_item_primary_feed)).getText().toString());

        // The swipe clears Newer's favourite flag. The favourites tile then carries Older's
        // picture URL as its item link.
        swipeAway(rows, 0);
        rows(list, 1);
        GroupAdapter tiles = (GroupAdapter) ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
        AppHost.idleUntil(() -> (FeedServiceTest.PICTURE + "?older").equals(tiles.getGroups().get(7).getItem().getLink()));
        try (Cursor cursor = list.getContentResolver().query(AppHost.FEEDS, new String[] {"favourite"}, "title=?", new String[] {"Newer"}, null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
    }

    @Test
    public void favouritesPageByTenAndSayWhenThereAreNone() throws Exception {
        // The group URL "favourite" opens the favourites list. With no favourite rows it shows "No
        // more favourites".
        Intent intent = new Intent().putExtra("EXTRA_KEY_GROUP_URL", "favourite");
        FeedListActivity empty = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        AppHost.idleUntil(() -> AppHost.showsText(empty.getWindow().getDecorView(), "No more favourites"));

        insertItems(FeedConfig.urls[3], 12, true);
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, intent).setup().get();
        RecyclerView rows = rows(list, 10);
        swipeAway(rows, 0);
        // To the end, back and to the end again before the next page is in: one page is asked
        // for, and it starts after the 9 favourites still shown.
        rows.scrollBy(0, 10_000);
        rows.scrollBy(0, -50);
        rows.scrollBy(0, 50);
        // 12 favourites minus the one swiped leaves 11. The page that starts after the 9 shown
        // adds 2, which gives 11.
        rows(list, 11);
        // Nothing is left to load, so the count stays 11 and, in this case, the empty message is
        // not shown.
        rows.scrollBy(0, 10_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(11, rows.getAdapter().getItemCount());
        assertFalse(AppHost.showsText(list.getWindow().getDecorView(), "No more favourites"));

        // Recreating the view loads the first page again, 10 of the 11.
        AppHost.recreateView(list);
        rows(list, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10, ((RecyclerView) list.findViewById(R.id.feed_list)).getAdapter().getItemCount());
    }

    @Test
    public void rowsOpenTheNativeOrWebArticleOrNothingYet() throws Exception {
        String group = FeedConfig.urls[4];
        AppHost.insertItem(group, "Native", "http://www.cnet.com/news/a/", "", "<p>A</p>", 3000L, true);
        AppHost.insertItem(group, "Web", "http://www.cnet.com/news/b/", "", "", 2000L, true);
        // Rows with a description open natively, an empty description opens the web screen, and a
        // NULL image opens nothing yet. Timestamps 3000, 2000 and 1000 put them in order a, b, c.
        AppHost.insertItem(group, "No picture yet", "http://www.cnet.com/news/c/", null, "<p>C</p>", 1000L, true);
        String[] groups = {group, "favourite"};
        // All three rows are favourites, so the same mapping is checked in the group list and in
        // the favourites list.
        for (String shown : groups) {
            FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, new Intent().putExtra("EXTRA_KEY_GROUP_URL", shown)).setup().get();
            RecyclerView rows = rows(list, 3);
            String[] opens = {FeedDetailNativeActivity.class.getName(), FeedDetailWebActivity.class.getName(), null};
            for (int i = 0; i < 3; i++) {
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                Intent started = shadowOf(list).getNextStartedActivity();
                if (opens[i] == null) {
                    assertNull(shown, started);
                } else {
                    assertEquals(shown, opens[i], started.getComponent().getClassName());
                    // 'a' + i picks the letter of the row at position i.
                    assertEquals("http://www.cnet.com/news/" + (char) ('a' + i) + "/", started.getStringExtra("EXTRA_KEY_LINK"));
                }
            }
        }
    }

    @Test
    public void listPicturesStayCachedUpToTwoMegabytes() throws Exception {
        // The "HTTP_CLIENT" service is cast to ImageFacade to load and read cached pictures.
        ImageFacade pictures = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");
        for (int i = 0; i < 60; i++) {
            ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
            // A distinct query string on each load gives 60 separate cache keys for the same
            // picture.
            icon.setTag(FeedServiceTest.PICTURE + "?" + i);
            pictures.load(icon, FeedServiceTest.PICTURE + "?" + i, 0, 0);
        }
        host.settle();
        // 60 of 160x120 pixels at 2 bytes each take 2.2 MB: the first ones are let go.
        assertNull(pictures.getBitmap(FeedServiceTest.PICTURE + "?0"));
        assertNotNull(pictures.getBitmap(FeedServiceTest.PICTURE + "?59"));
    }

    @Test
    public void favouriteUnmarkedInTheArticleLeavesTheFavourites() throws Exception {
        AppHost.insertItem(FeedConfig.urls[5], "Kept", "http://www.cnet.com/news/kept/", "", "<p>K</p>", 2000L, true);
        // Kept is newer and sits at position 0. Unmarked is at position 1.
        AppHost.insertItem(FeedConfig.urls[5], "Unmarked", "http://www.cnet.com/news/unmarked/", "", "<p>U</p>", 1000L, true);
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, new Intent().putExtra("EXTRA_KEY_GROUP_URL", "favourite")).setup().get();
        RecyclerView rows = rows(list, 2);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent article = shadowOf(list).getNextStartedActivityForResult().intent;
        // A RESULT_CANCELED reply to the article started for result removes Unmarked from the
        // favourites, leaving only Kept.
        shadowOf(list).receiveResult(article, Activity.RESULT_CANCELED, null);
        rows(list, 1);
        assertEquals("Kept", ((TextView) rows.getChildAt(0).findViewById(R.id.list_item_primary_feed)).getText().toString());
    }
}
