/*
 * Checks the configured feed groups for new items and posts a notification for the first group
 * that has any. onStartCommand queues every URL from FeedConfig.urls and calls fetchNextGroup.
 * That method fetches one group, and its callback either saves the items and shows a notification
 * when some are new, or moves on to the next queued group. Groups still queued after a
 * notification are not fetched in that run.
 */
package com.gn.codebase.droidnews.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.activity.FeedListActivity;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.droidnews.db.FeedItem;
import com.gn.codebase.droidnews.data.FeedStore;
import com.gn.codebase.droidnews.net.FeedListCallback;
import com.gn.codebase.droidnews.net.manager.ImageFacade;
import com.gn.codebase.util.ServiceLocator;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class NotificationService extends Service {
    /**
     * This key is used for the single entry of each queued group map.
     */
    public static String URL_KEY = "KEY_URL";

    private Queue<HashMap<String, String>> pendingGroups;
    private FeedStore feedStore;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pendingGroups = new LinkedList<>();
        feedStore = new FeedStore(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start queues every configured URL again. A start that arrives mid-run adds
        // duplicates and begins a second fetch chain.
        for (final String url : FeedConfig.urls) {
            pendingGroups.offer(new HashMap<String, String>() {
                {
                    put(URL_KEY, url);
                }
            });
        }

        fetchNextGroup();

        // With START_NOT_STICKY, the service is not recreated after a kill. The next check waits
        // for the next start.
        return START_NOT_STICKY;
    }

    // Checks each group in turn; stops after the first one with new items has been notified.
    private void fetchNextGroup() {
        HashMap<String, String> group = pendingGroups.poll();

        if (group != null) {
            final String url = group.get(URL_KEY);

            ImageFacade client  = (ImageFacade) ServiceLocator.instance.get("HTTP_CLIENT");
            client.fetchFeed(getApplicationContext(), url, new FeedListCallback() {
                @Override
                public void onError(int responseCode, String message, String response) {
                    // A group that fails to fetch is skipped rather than retried.
                    fetchNextGroup();
                }

                @Override
                public void onResponse(List<FeedItem> items) {
                    // The return value of saveFeeds is taken as the count of newly stored
                    // items, so zero means nothing new.
                    if (items != null && items.size() != 0) {
                        // saveFeeds runs only for non-empty lists. A null or empty response goes
                        // straight to the next group.
                        int newItemCount = feedStore.saveFeeds(items);

                        if (newItemCount > 0) {
                            showNotification(url, newItemCount);
                            // The return keeps the fetchNextGroup call below from running after
                            // the service has been stopped.
                            stopSelf();
                            return;
                        }
                    }
                    fetchNextGroup();
                }
            });

        } else {
            stopSelf();
        }
    }

    /**
     * The text joins the count, the notification_message string and the group title. With 3 new
     * items, it is "3", then that string, then the title. A URL missing from titleByUrl makes the
     * title print as "null".
     */
    private void showNotification(String url, int newItemCount) {
        String title = FeedConfig.titleByUrl.get(url);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getResources().getString(R.string.app_name_droid_news))
                .setContentText(newItemCount + getResources().getString(R.string.notification_message) + title)
                .setOngoing(false).setAutoCancel(true)
                .setTicker(getResources().getString(R.string.notification_ticker));

        // The tap target opens FeedListActivity on the notified group. ACTION_MAIN with
        // CATEGORY_LAUNCHER matches the launcher intent for that activity.
        Intent notificationIntent = new Intent(this, FeedListActivity.class);
        notificationIntent.putExtra("EXTRA_KEY_GROUP_URL", url);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // TaskStackBuilder adds the parent activities declared for FeedListActivity, so Back from
        // the opened list goes up through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(FeedListActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the group URL always comes from the latest notification.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);
        // The notification is posted under the fixed id 1005, so a newer one replaces any earlier
        // one still shown.
        notification.setAutoCancel(true);

        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(1005, notification.build());
    }
}
