/*
 * Starts the feed notification alarm when this receiver gets a broadcast, unless the notification
 * preference has been switched off.
 */
package com.gn.codebase.droidnews.receiver;

import android.content.Context;
import android.content.Intent;

import com.gn.codebase.droidnews.data.FeedNotificationScheduler;
import com.gn.codebase.receiver.BaseReceiver;
import com.gn.codebase.util.ServiceLocator;

public class ReceiverPhoneNewsBootUp extends BaseReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing preference defaults to true, so the alarm also starts when the user never
        // changed the setting.
        boolean enableNotification = ServiceLocator.instance.getPrefs().getBoolean("KEY_FEED_NEED_NOTIFICATION", true);
        if (enableNotification) {
            // The scheduler gets the application context rather than the receiver's context, which
            // is only valid during onReceive.
            FeedNotificationScheduler scheduler = new FeedNotificationScheduler(context.getApplicationContext());
            scheduler.startNotificationAlarm();
        }
    }
}
