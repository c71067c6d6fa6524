/*
 * Checks feed parsing, article extraction, storage and time formatting against sample pages read
 * from disk, with no network. RSS items carry the article link in the author field and the picture
 * in the link field; a second parse under the same key gives null; each article route yields
 * title, content, image and url entries; saving counts only new rows; relative times round down
 * per unit.
 */
package com.gn.codebase.droidnews.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.gn.codebase.droidnews.data.FeedStore;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.feed.RssFeed;
import com.gn.codebase.droidnews.feed.TimeAgo;
import com.gn.codebase.util2.HttpDateParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

/** The rules feeds and articles rest on, on the stand-in sites' sample files. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    private static final String PICTURE = "http://www.gsmarena.com/imgroot/sample.png";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads stubs/sites/<host and path> relative to the test's working directory, as UTF-8.
     */
    private static String sample(String hostAndPath) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/sites", hostAndPath)), "UTF-8");
    }

    private static HashMap<String, String> article(String url, String file) throws Exception {
        NetworkResponse response = new NetworkResponse(sample(file).getBytes("UTF-8"));
        // Calls the request's parser directly on the sample bytes; method 0 is Volley's GET, and
        // the null listeners are never reached because nothing is delivered.
        return new ArticleDetailRequest(0, url, null, null).parseNetworkResponse(response).result;
    }

    @Test
    public void rssItemsKeepArticleLinkInAuthorAndPictureInLink() throws Exception {
        // The second argument keys the stored newest date, as the next test shows.
        List<FeedItem> items = new RssFeed(sample("www.gsmarena.com/rss-news-reviews.php3"), FeedConfig.urls[0]).fetchArticles();

        assertEquals(3, items.size());
        assertEquals("http://www.gsmarena.com/nova_x1-review-101.php", items.get(0).getAuthor());
        assertEquals(PICTURE, items.get(0).getLink());
        assertEquals(HttpDateParser.parseHttpDate("Mon, 14 Dec 2026 11:00:00 +0000"), items.get(0).getTimestamp());
        assertEquals(PICTURE, items.get(1).getLink());
        assertEquals("The Aero 5 now costs less.", items.get(1).getDescription());
        // The third item has no picture, so its link stays null while its description is still
        // read.
        assertNull(items.get(2).getLink());
        assertEquals("Readers picked their phone of the year.", items.get(2).getDescription());

        // The second sample, parsed under another configured feed url, also moves the picture into
        // link.
        List<FeedItem> android = new RssFeed(sample("www.cnet.com/rss/android-update/index"), FeedConfig.urls[4]).fetchArticles();
        assertEquals(PICTURE, android.get(0).getLink());
    }

    @Test
    public void feedNotNewerThanTheStoredDateGivesNull() throws Exception {
        String withBuildDate = sample("www.gsmarena.com/rss-news-reviews.php3");
        assertEquals(3, new RssFeed(withBuildDate, "key").fetchArticles().size());
        // Same text under the same key has nothing newer than the stored date, so the result is
        // null rather than an empty list.
        assertNull(new RssFeed(withBuildDate, "key").fetchArticles());

        // Without a build date the second parse is refused all the same; the separate keys keep
        // the two samples' stored dates apart.
        String withoutBuildDate = sample("www.cnet.com/rss/android-update/index");
        assertEquals(2, new RssFeed(withoutBuildDate, "other").fetchArticles().size());
        assertNull(new RssFeed(withoutBuildDate, "other").fetchArticles());
    }

    @Test
    public void eachArticleRouteExtractsItsPage() throws Exception {
        HashMap<String, String> review = article("http://www.gsmarena.com/nova_x1-review-101.php", "www.gsmarena.com/nova_x1-review-101.php");
        assertEquals("Nova X1 review: a week later", review.get("title"));
        assertTrue(review.get("content").contains("After a week the Nova X1 still impresses."));
        // Script text from the page is left out of the content.
        assertFalse(review.get("content").contains("ad()"));
        assertEquals(PICTURE, review.get("image"));

        // A proxied link still reaches its article route and comes back unchanged as url.
        String proxied = "http://feedproxy.google.com/~r/phonearena/ySoL/~3/a1/orbit-3-colours";
        HashMap<String, String> page = article(proxied, "feedproxy.google.com/~r/phonearena/ySoL/~3/a1/orbit-3-colours");
        assertTrue(page.get("content").startsWith("<p>Blue, green and .</p>"));
        // Quoted tweets embedded in the page are stripped from content.
        assertFalse(page.get("content").contains("Quoted tweet"));
        assertEquals(PICTURE, page.get("image"));
        assertEquals(proxied, page.get("url"));

        HashMap<String, String> blog = article("http://www.phonearena.com/reviews/Orbit-2-Review_id101", "www.phonearena.com/reviews/Orbit-2-Review_id101");
        assertTrue(blog.get("content").contains("The Orbit 2 is a solid mid-ranger."));
        assertEquals(PICTURE, blog.get("image"));

        HashMap<String, String> specs = article("http://www.phonearena.com/phones/Nova-X1_id201", "www.phonearena.com/phones/Nova-X1_id201");
        assertTrue(specs.get("content").contains("<td>4500 mAh</td>"));
        // A page without a picture gives an empty string for image, not null.
        assertEquals("", specs.get("image"));
        HashMap<String, String> wholePage = article("http://www.phonearena.com/phones/Orbit-3_id202", "www.phonearena.com/phones/Orbit-3_id202");
        assertTrue(wholePage.get("content").contains("<td>6.7 inches</td>"));

        HashMap<String, String> cnet = article("http://www.cnet.com/news/android-winter-tips/", "www.cnet.com/news/android-winter-tips/index");
        assertEquals("Five Android tips for winter", cnet.get("title"));
        assertTrue(cnet.get("content").startsWith("<p>Keep your battery warm"));
        assertEquals(PICTURE, cnet.get("image"));
        // An article without a picture on the second site also gives an empty image.
        assertEquals("", article("http://www.cnet.com/news/winter-game-sale/", "www.cnet.com/news/winter-game-sale/index").get("image"));
    }

    @Test
    public void savingTheSameFeedTwiceStoresItOnce() throws Exception {
        FeedStore store = new FeedStore(context);
        List<FeedItem> items = new RssFeed(sample("www.phonearena.com/rss/rss_phones.php"), FeedConfig.urls[3]).fetchArticles();
        // saveFeeds returns rows newly stored: 2 the first time, 0 when the same items come again,
        // 0 for null.
        assertEquals(2, store.saveFeeds(items));
        assertEquals(0, store.saveFeeds(items));
        assertEquals(0, store.saveFeeds(null));
    }

    @Test
    public void relativeTimeRangesAndBadDates() {
        long now = System.currentTimeMillis();
        // Each offset carries 500 ms extra so the floor survives the few ms until the call: 30.5 s
        // floors to 30 seconds.
        assertEquals("30 seconds ago", TimeAgo.formatRelativeTime(context, now - 30_500));
        // 90.5 s floors to 1 minute.
        assertEquals("1 minute ago", TimeAgo.formatRelativeTime(context, now - 90_500));
        // 3600.5 s is still shown in minutes, as 60.
        assertEquals("60 minutes ago", TimeAgo.formatRelativeTime(context, now - 3_600_500));
        // 7300.5 s is about 2.03 hours, floored to 2.
        assertEquals("2 hours ago", TimeAgo.formatRelativeTime(context, now - 7_300_500));
        // Times far back switch to a two-digit day, short month and four-digit year.
        assertEquals("02 Jan 2020", TimeAgo.formatRelativeTime(context, new java.util.GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis()));
        // Text that is no date parses to 0.
        assertEquals(0, HttpDateParser.parseHttpDate("yesterday"));
    }
}
