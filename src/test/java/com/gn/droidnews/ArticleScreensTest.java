/*
 * Opens the native and the web article screens under Robolectric, with network traffic sent to
 * FeedSitesServer, and checks what each screen shows and starts. Each test inserts its own row
 * through AppHost, then builds the screen from the intent that articleIntent makes. setUp has to
 * run first: it sets the proxy, creates a new AppHost and registers this instance on the message
 * bus, so onTile collects every TitledPair the screens post. Both screen tests then call
 * favouriteAndShare, which checks the favourite flag, the tile post, the snackbar and the two menu
 * intents.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.CollapsingToolbarLayout;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gn.codebase.droidnews.activity.FeedDetailNativeActivity;
import com.gn.codebase.droidnews.activity.FeedDetailWebActivity;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.model.TitledPair;
import com.gn.codebase.util.ServiceLocator;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubsites.FeedSitesServer;

/** The native and the web article screens. Native graphics blur the backdrop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleScreensTest {
    /**
     * The same link goes into the intent extras and is expected back in the view and share
     * intents, so one value keeps them in step.
     */
    private static final String LINK = "http://www.cnet.com/news/android-winter-tips/";
    /**
     * onTile fills this list. JUnit makes a new instance for each test, so every test starts with
     * it empty.
     */
    private final List<TitledPair> favouriteTiles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FeedSitesServer.useAsProxy();
        new AppHost();
        // Without this registration onTile never runs, and the wait in favouriteAndShare for one
        // tile post never ends.
        ServiceLocator.instance.getMessageBus().register(this);
    }

    /**
     * Otto delivers by parameter type, so every TitledPair posted while this instance is
     * registered lands here, and not only the favourite tile.
     */
    @Subscribe
    public void onTile(TitledPair pair) {
        favouriteTiles.add(pair);
    }

    /**
     * Sets the class by name in package com.gn.droidnews and adds the extras both screens read:
     * the row id, the group name that becomes the title, the link and the article title.
     */
    private static Intent articleIntent(Class<?> screen, int id) {
        return new Intent().setClassName("com.gn.droidnews", screen.getName()).putExtra("EXTRA_KEY_DB_ID", id)
                .putExtra("EXTRA_KEY_DB_GROUP_NAME", "Android").putExtra("EXTRA_KEY_LINK", LINK)
                .putExtra("EXTRA_KEY_TITLE", "Five Android tips for winter");
    }

    /**
     * Looks up the row by _id, passing the id as a string selection argument. The result of
     * moveToFirst is not checked, so a missing row fails at getInt instead of giving a default.
     */
    private static int favourite(Activity screen, int id) {
        try (Cursor cursor = screen.getContentResolver().query(AppHost.FEEDS, new String[] {"favourite"}, "_id=?", new String[] {"" + id}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Favourite button, then view in browser and share. */
    private void favouriteAndShare(Activity screen, int id) throws Exception {
        // Every test row is inserted with favourite false, so this click marks it, and the flag is
        // expected to read 1.
        screen.findViewById(R.id.favourite).performClick();
        // Memory runs short while the change is written: the tile is still told.
        System.gc();
        // The tile post arrives asynchronously. Waiting for exactly one keeps the index-0 reads
        // below well defined.
        AppHost.idleUntil(() -> favouriteTiles.size() == 1);
        assertEquals(1, favourite(screen, id));
        assertEquals("favourite", favouriteTiles.get(0).getFirst());
        assertTrue(AppHost.showsText(screen.getWindow().getDecorView(), "Added to favourites"));

        // Menu item 0 must start ACTION_VIEW on the link, and item 1 must start ACTION_SEND whose
        // text is the title, a newline, then the link.
        shadowOf(screen).clickMenuItem(0);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
        shadowOf(screen).clickMenuItem(1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Five Android tips for winter\n" + LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void nativeArticleShowsTheStoredArticleAndReportsTheFavourite() throws Exception {
        // The timestamp is 120,500 ms before now, just over two minutes, so the date under the
        // heading reads "2 minutes ago".
        int id = AppHost.insertItem(FeedConfig.urls[4], "Five Android tips for winter", LINK, FeedServiceTest.PICTURE,
                "<p>Keep your battery warm.</p>", System.currentTimeMillis() - 120_500, false);
        // With EXTRA_KEY_HAS_THUMB set, the test goes on to wait for the collapsing backdrop to
        // load the row's picture.
        Intent intent = articleIntent(FeedDetailNativeActivity.class, id).putExtra("EXTRA_KEY_HAS_THUMB", true);
        FeedDetailNativeActivity screen = Robolectric.buildActivity(FeedDetailNativeActivity.class, intent).setup().get();

        WebView web = screen.findViewById(R.id.web);
        // The page is loaded with loadDataWithBaseURL only after an asynchronous step, so the test
        // waits until the shadow has recorded a call.
        AppHost.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1><font color=\"#212121\">Five Android tips for winter</font></h1><font color=\"#A0A0A0\">2 minutes ago</font>"));
        assertTrue(html.contains("<p>Keep your battery warm.</p>"));
        assertEquals("Android", ((CollapsingToolbarLayout) screen.findViewById(R.id.collapsing_toolbar)).getTitle());
        ImageView backdrop = screen.findViewById(R.id.backdrop);
        // getDrawable returns a new object each time, but drawables from one resource share a
        // constant state. Comparing states therefore tells the default drawable apart from the
        // loaded picture.
        Object placeholder = screen.getDrawable(R.drawable.feed_item_default).getConstantState();
        AppHost.idleUntil(() -> backdrop.getDrawable() != null && backdrop.getDrawable().getConstantState() != placeholder);

        favouriteAndShare(screen, id);
        // On the native screen, the tile's second value is the row's image URL.
        assertEquals(FeedServiceTest.PICTURE, favouriteTiles.get(0).getSecond());
        // Back must finish with RESULT_OK after the favourite change.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void webArticleLoadsTheLinkAndBackWalksItsHistoryFirst() throws Exception {
        // The image and description are empty here, and the web screen loads LINK straight away
        // instead of building HTML.
        int id = AppHost.insertItem(FeedConfig.urls[4], "Five Android tips for winter", LINK, "", "", 1000L, false);
        FeedDetailWebActivity screen = Robolectric.buildActivity(FeedDetailWebActivity.class,
                articleIntent(FeedDetailWebActivity.class, id)).setup().get();
        WebView web = screen.findViewById(R.id.web);
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        assertEquals("Android", screen.getSupportActionBar().getTitle());

        favouriteAndShare(screen, id);
        // While the WebView has history, back calls goBack once and the screen stays open. Only
        // when no history is left does back finish with RESULT_OK.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(web).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void buildHtmlFitsPicturesAndFramesToTheScreen() {
        int id = AppHost.insertItem(FeedConfig.urls[4], "T", LINK, "", "<p>x</p>", 0L, false);
        FeedDetailNativeActivity screen = Robolectric.buildActivity(FeedDetailNativeActivity.class,
                articleIntent(FeedDetailNativeActivity.class, id)).setup().get();

        // Calls buildHtml directly with timestamp 0. An empty src takes the data-original URL, and
        // width and height give way to width 100%. A height alone becomes width auto. An img with
        // no size gets width 100% put before src, and its query string is kept. The iframe's size
        // is replaced by width 100%.
        String html = screen.buildHtml("<img src=\"\" data-original=\"http://a/1.png\" width=\"300\" height=\"200\">"
                + "<img src=\"http://a/2.png\" height=\"50\"><img src=\"http://a/3.png\"><img src=\"http://a/4.png?w=1\">"
                + "<iframe src=\"http://a/v\" width=\"560\" height=\"315\"></iframe>", 0L);
        assertTrue(html, html.contains("<img src=\"http://a/1.png\" data-original=\"http://a/1.png\" width=\"100%\" >"));
        assertTrue(html, html.contains("<img src=\"http://a/2.png\" width=\"auto\">"));
        assertTrue(html, html.contains("<img width=\"100%\" src=\"http://a/3.png\">"));
        assertTrue(html, html.contains("<img width=\"100%\" src=\"http://a/4.png?w=1\">"));
        assertTrue(html, html.contains("<iframe src=\"http://a/v\" width=\"100%\" ></iframe>"));
        // With timestamp 0 the grey date font is left empty.
        assertTrue(html, html.contains("<font color=\"#A0A0A0\"></font>"));
        assertNotNull(screen.getSupportActionBar());
    }
}
