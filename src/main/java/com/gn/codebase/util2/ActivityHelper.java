/*
 * Cancels, through the system notification manager, the notification whose id the opened activity
 * passes in.
 */
package com.gn.codebase.util2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

public class ActivityHelper {

    /**
     * Called by the activity that a notification opens: clears that notification.
     */
    public static void init(Activity activity, int notificationId) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing has no effect.
        manager.cancel(notificationId);
    }
}
