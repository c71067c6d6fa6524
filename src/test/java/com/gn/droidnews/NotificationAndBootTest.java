/*
 * Checks that the feed alarm fetches the feeds from the local feed-site server and posts one
 * notification for the first feed with new items, that nothing is posted when every feed counts as
 * already seen, and that the boot broadcast reschedules the alarm only while notifications are
 * enabled. Each test points the JVM's HTTP proxy at FeedSitesServer before building the AppHost.
 * The scheduler then registers an alarm, and fireAlarm delivers it by hand, because Robolectric's
 * AlarmManager records alarms but never fires them.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gn.codebase.droidnews.activity.FeedListActivity;
import com.gn.codebase.droidnews.data.FeedNotificationScheduler;
import com.gn.codebase.droidnews.feed.FeedConfig;
import com.gn.codebase.util.ServiceLocator;
import com.gn.droidnews.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stubsites.FeedSitesServer;

/** The new-stories notification and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAndBootTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every posted notification, so tests can look one up by id and count how
     * many are showing.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        FeedSitesServer.useAsProxy();
        host = new AppHost();
    }

    /** Fires the scheduled alarm as AlarmManager would, and runs what it starts. */
    private void fireAlarm() throws Exception {
        // If startNotificationAlarm scheduled nothing, getNextScheduledAlarm returns null and this
        // line throws. Sending the PendingIntent only starts the work, so settle must run before
        // anything is asserted.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        host.settle();
    }

    @Test
    public void alarmFetchesFeedsAndNotifiesTheFirstWithNewItemsWhoseTapOpensItsList() throws Exception {
        new FeedNotificationScheduler(app).startNotificationAlarm();
        fireAlarm();

        // The test expects exactly one notification under this id.
        Notification notification = notifications.getNotification(1005);
        assertEquals("Droid News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The count in the text must match the three rows stored for the first feed below.
        assertEquals("3 new stories in News", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, notifications.size());
        assertEquals(3, FeedServiceTest.rows("link", FeedConfig.urls[0]).size());

        // The PendingIntent holds a stack of intents: MainActivity first, the list last. Pressing
        // back from the list therefore leads to the main screen.
        List<Intent> stack = List.of(shadowOf(notification.contentIntent).getSavedIntents());
        assertEquals(MainActivity.class.getName(), stack.get(0).getComponent().getClassName());
        Intent tap = stack.get(stack.size() - 1);
        assertEquals(FeedListActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(FeedConfig.urls[0], tap.getStringExtra("EXTRA_KEY_GROUP_URL"));

        // Opening the list with the tapped intent must clear the notification, so the lookup below
        // returns null.
        FeedListActivity list = Robolectric.buildActivity(FeedListActivity.class, tap).setup().get();
        assertEquals("News", list.getTitle());
        assertNull(notifications.getNotification(1005));
    }

    @Test
    public void nothingNewRaisesNoNotification() throws Exception {
        // Each feed URL's pref is set to the current time, so the alarm finds no newer item and
        // must post nothing.
        for (String url : FeedConfig.urls) {
            ServiceLocator.instance.getPrefs().putLong(url, System.currentTimeMillis());
        }
        new FeedNotificationScheduler(app).startNotificationAlarm();
        fireAlarm();
        assertEquals(0, notifications.size());
    }

    @Test
    public void bootReschedulesTheAlarmOnlyWhenNotificationsAreOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MenuAndSettingsTest.notificationAlarmScheduled(app));

        // The alarm is cancelled first, so the second check sees only what this boot broadcast
        // schedules.
        new FeedNotificationScheduler(app).cancelNotificationAlarm();
        ServiceLocator.instance.getPrefs().putBoolean("KEY_FEED_NEED_NOTIFICATION", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MenuAndSettingsTest.notificationAlarmScheduled(app));
    }
}
