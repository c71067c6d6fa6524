/*
 * Starts FeedService with startService, against the feed sites served through FeedSitesServer, and
 * checks both the rows written to AppHost.FEEDS and the posts on the message bus. setUp sets the
 * proxy, creates the AppHost whose settle() every fetch waits on, and registers this instance.
 * Group updates (LabelValuePair) and first-content posts (TitledPair) are then collected in the
 * order they arrive. rows reads one column of a group, newest first, and ListScreensTest uses it
 * as well.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.model.LabelValuePair;
import com.gn.codebase.droidnews.model.TitledPair;
import com.gn.codebase.droidnews.service.FeedService;
import com.gn.codebase.util.ServiceLocator;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubsites.FeedSitesServer;

/** FeedService fetching feeds and articles from the stand-in sites. */
@RunWith(RobolectricTestRunner.class)
public class FeedServiceTest {
    /**
     * Shared with the other tests as the picture URL the feeds carry and the image given to
     * inserted rows.
     */
    static final String PICTURE = "http://www.gsmarena.com/imgroot/sample.png";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<LabelValuePair> groupUpdates = new ArrayList<>();
    private final List<TitledPair> firstContents = new ArrayList<>();
    /**
     * Kept for settle(), which each fetch calls once the service has been started.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        FeedSitesServer.useAsProxy();
        host = new AppHost();
        ServiceLocator.instance.getMessageBus().register(this);
    }

    @Subscribe
    public void onGroupUpdate(LabelValuePair pair) {
        groupUpdates.add(pair);
    }

    @Subscribe
    public void onFirstContent(TitledPair pair) {
        firstContents.add(pair);
    }

    /**
     * Settling right after the start means every write and bus post of that fetch is done before
     * the caller asserts.
     */
    private void fetch(String type, String group, String url) throws Exception {
        app.startService(new Intent(app, FeedService.class).putExtra(FeedService.TYPE_KEY, type)
                .putExtra(FeedService.GROUP_URL_KEY, group).putExtra(FeedService.FEED_URL_KEY, url));
        host.settle();
    }

    /**
     * Ordering by timestamp DESC puts the newest item at index 0. getString gives null for a NULL
     * column, which the image and full_description checks rely on.
     */
    static List<String> rows(String column, String group) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(AppHost.FEEDS,
                new String[] {column}, "feed_group=?", new String[] {group}, "timestamp DESC")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    @Test
    public void feedListIsDownloadedParsedStoredAndAnnounced() throws Exception {
        String news = FeedConfig.urls[0];
        // For a feed list, the group URL and the fetched URL are the same feed address.
        fetch(FeedService.FEED_LIST_TYPE, news, news);

        assertEquals(List.of("http://www.gsmarena.com/nova_x1-review-101.php",
                "http://www.gsmarena.com/aero_5_price_cut-news-102.php",
                "http://www.gsmarena.com/weekly_poll-news-103.php"), rows("link", news));
        // The third item has no picture, so its image column stays NULL.
        assertEquals(java.util.Arrays.asList(PICTURE, PICTURE, null), rows("image", news));
        assertEquals(1, groupUpdates.size());
        assertEquals(news, groupUpdates.get(0).getFirst());
        // The update pairs the group with the link of its newest item.
        assertEquals("http://www.gsmarena.com/nova_x1-review-101.php", groupUpdates.get(0).getSecond());
    }

    @Test
    public void missingEmptyAndUnchangedFeedsAnnounceNothingNew() throws Exception {
        String missing = "http://www.cnet.com/rss/no-such-feed/";
        fetch(FeedService.FEED_LIST_TYPE, missing, missing);
        String empty = "http://www.cnet.com/rss/empty/";
        fetch(FeedService.FEED_LIST_TYPE, empty, empty);
        String review = FeedConfig.urls[2];
        fetch(FeedService.FEED_LIST_TYPE, review, review);
        fetch(FeedService.FEED_LIST_TYPE, review, review);

        // Each of the four fetches posts one update, in order. The missing feed, the empty feed
        // and the second fetch of the unchanged review feed all post null. Only the first review
        // fetch posts its newest link.
        assertEquals(4, groupUpdates.size());
        assertEquals(missing, groupUpdates.get(0).getFirst());
        assertNull(groupUpdates.get(0).getSecond());
        assertEquals(empty, groupUpdates.get(1).getFirst());
        assertNull(groupUpdates.get(1).getSecond());
        assertEquals("http://www.phonearena.com/reviews/Orbit-2-Review_id101", groupUpdates.get(2).getSecond());
        assertNull(groupUpdates.get(3).getSecond());
        // Fetching the same review feed twice still leaves two rows, so items already stored are
        // not added again.
        assertEquals(2, rows("link", review).size());
    }

    @Test
    public void firstArticleIsStoredAndItsPictureGoesToTheTile() throws Exception {
        String review = FeedConfig.urls[2];
        fetch(FeedService.FEED_LIST_TYPE, review, review);
        // The first-content fetch names the newest review link, which is row 0 in the newest-first
        // order.
        fetch(FeedService.FEED_FIRST_CONTENT_TYPE, review, "http://www.phonearena.com/reviews/Orbit-2-Review_id101");

        assertTrue(rows("full_description", review).get(0).contains("The Orbit 2 is a solid mid-ranger."));
        assertEquals(PICTURE, rows("image", review).get(0));
        assertEquals(1, firstContents.size());
        assertEquals(review, firstContents.get(0).getFirst());
        // A single TitledPair of group and picture is posted for the tile.
        assertEquals(PICTURE, firstContents.get(0).getSecond());
    }

    @Test
    public void articleErrorMovesTheQueueOnWithoutAnnouncing() throws Exception {
        String latest = FeedConfig.urls[1];
        fetch(FeedService.FEED_LIST_TYPE, latest, latest);
        // No settle here. The failing article and the next article are settled together, so the
        // second has to run after the first fails.
        app.startService(new Intent(app, FeedService.class).putExtra(FeedService.TYPE_KEY, FeedService.FEED_FIRST_CONTENT_TYPE)
                .putExtra(FeedService.GROUP_URL_KEY, latest).putExtra(FeedService.FEED_URL_KEY, "http://feedproxy.google.com/gone"));
        fetch(FeedService.FEED_NORMAL_CONTENT_TYPE, latest, "http://feedproxy.google.com/~r/phonearena/ySoL/~3/a2/tablet-sales");

        // The failed article's row keeps a NULL description and only the tablet-sales row is
        // filled. No first-content post is made for the error.
        assertEquals(java.util.Arrays.asList(null, "<p>Tablet sales rose by a tenth.</p>"), rows("full_description", latest));
        assertTrue(firstContents.isEmpty());
    }
}
