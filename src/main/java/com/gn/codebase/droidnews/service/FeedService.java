/*
 * Runs feed fetches that other components request through start intents, and reports the results
 * on the shared message bus. onStartCommand copies the intent extras into a map, queues it in
 * pendingRequests and calls fetchNextFeed. Each network callback, on success or on error, calls
 * fetchNextFeed again, so the queue drains one request at a time until poll finds it empty and the
 * service stops itself. List requests save items through FeedStore and post a LabelValuePair.
 * Other requests store article detail and, for the first-content type, post a TitledPair with the
 * image.
 */
package com.gn.codebase.droidnews.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.data.FeedStore;
import com.gn.codebase.droidnews.model.LabelValuePair;
import com.gn.codebase.droidnews.model.TitledPair;
import com.gn.codebase.droidnews.net.ArticleDetailCallback;
import com.gn.codebase.droidnews.net.FeedListCallback;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.util.ServiceLocator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FeedService extends Service {
    /**
     * These strings name both the intent extras and the keys of each queued request map.
     */
    public static String GROUP_URL_KEY = "KEY_GROUP_URL";
    public static String FEED_URL_KEY = "KEY_FEED_URL";
    public static String TYPE_KEY = "KEY_TYPE";

    /**
     * These are the values expected under TYPE_KEY. Any type other than FEED_LIST_TYPE takes the
     * article-detail branch.
     */
    public static String FEED_LIST_TYPE = "FEED_LIST";
    public static String FEED_FIRST_CONTENT_TYPE = "FEED_FIRST_CONTENT";
    public static String FEED_NORMAL_CONTENT_TYPE = "FEED_NORMAL_CONTENT";

    /**
     * The queue is created in onCreate, which Android runs before the first onStartCommand.
     */
    private Queue<HashMap<String, String>> pendingRequests;
    private FeedStore feedStore;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pendingRequests = new LinkedList<>();
        feedStore = new FeedStore(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra comes back as null. TYPE_KEY must be present, because fetchNextFeed
        // calls equals on it.
        final String groupUrl = intent.getStringExtra(GROUP_URL_KEY);
        final String feedUrl  = intent.getStringExtra(FEED_URL_KEY);
        final String type     = intent.getStringExtra(TYPE_KEY);

        // The anonymous HashMap subclass fills itself in its initializer block, giving one map per
        // request.
        pendingRequests.offer(new HashMap<String, String>() {
            {
                put(GROUP_URL_KEY, groupUrl);
                put(FEED_URL_KEY, feedUrl);
                put(TYPE_KEY, type);
            }
        });
        // A new fetch starts here on every start, even while an earlier request is still waiting
        // for its callback.
        fetchNextFeed();

        // With START_NOT_STICKY, the system does not recreate the service after the process is
        // killed, so any queued requests are dropped.
        return START_NOT_STICKY;
    }

    // Processes queued requests one at a time and stops the service once the queue is empty.
    private void fetchNextFeed() {
        // poll returns null once the queue is empty, which leads to the stopSelf branch.
        HashMap<String, String> mapping = pendingRequests.poll();

        if (mapping != null) {
            final String groupUrl = mapping.get(GROUP_URL_KEY);
            String      feedUrl   = mapping.get(FEED_URL_KEY);
            final String type     = mapping.get(TYPE_KEY);

            // The shared HTTP client is looked up by name and cast. A different type registered
            // under that name would throw ClassCastException.
            ImageFacade client    = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");

            // Only groupUrl is used for a list fetch. feedUrl matters only in the detail branch.
            if (type.equals(FEED_LIST_TYPE)) {
                client.fetchFeed(getApplicationContext(), groupUrl, new FeedListCallback() {
                    @Override
                    public void onError(int responseCode, String message, String response) {
                        // A failure posts the same null value as an empty feed, so subscribers
                        // still learn that this group has finished.
                        ServiceLocator.instance.getMessageBus().post(new LabelValuePair(groupUrl, null));
                        fetchNextFeed();
                    }

                    @Override
                    public void onResponse(List<FeedItem> items) {
                        // The group URL itself is the preference key. It records the time of the
                        // last successful fetch, even when that fetch returned no items.
                        ServiceLocator.instance.getPrefs().putLong(groupUrl, System.currentTimeMillis());

                        // A feed with no items is announced like null: nothing new.
                        if (items == null || items.size() == 0) {
                            ServiceLocator.instance.getMessageBus().post(new LabelValuePair(groupUrl, null));
                        } else {
                            feedStore.saveFeeds(items);
                            // The list holds at least one item here. The first item's author is
                            // posted with the group URL.
                            ServiceLocator.instance.getMessageBus().post(new LabelValuePair(groupUrl, items.get(0).getAuthor()));
                        }
                        fetchNextFeed();
                    }
                });
            } else {
                // Detail requests need both URLs. The callback returns the parsed fields as a
                // string map.
                client.fetchMap(groupUrl, feedUrl, new ArticleDetailCallback() {
                    @Override
                    public void onError(int responseCode, String message, String response) {
                        // A detail failure posts nothing. The chain just moves on to the next
                        // request.
                        fetchNextFeed();
                    }

                    @Override
                    public void onResponse(HashMap<String, String> paramMap) {
                        // Detail is saved for every non-list type. Only FEED_FIRST_CONTENT_TYPE
                        // also announces the image.
                        feedStore.updateArticleDetail(paramMap);

                        if (type.equals(FEED_FIRST_CONTENT_TYPE)) {
                            ServiceLocator.instance.getMessageBus().post(new TitledPair(groupUrl, paramMap.get("image")));
                        }

                        fetchNextFeed();
                    }
                });
            }
        } else {
            // stopSelf() takes no start id, so the service stops here even if other start requests
            // arrived while it was fetching.
            stopSelf();
        }
    }
}
