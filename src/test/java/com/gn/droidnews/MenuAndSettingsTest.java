/*
 * Covers the main screen's menu and the settings screen: rating, the notification toggle, the
 * disclaimer, and the settings switch that shares the toggle's preference. The alarms helpers read
 * the ShadowAlarmManager. notificationAlarmScheduled, also used from other tests, gives false when
 * no alarm is set and otherwise asserts that the alarm is the 2-hour repeat for
 * NotificationService. handle registers a fake ACTION_VIEW handler for a URI, so the rate test can
 * control which store link resolves.
 */
package com.gn.droidnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.gn.codebase.droidnews.activity.DisclaimerActivity;
import com.gn.codebase.droidnews.service.NotificationService;
import com.gn.codebase.util.ServiceLocator;
import com.gn.droidnews.activity.MainActivity;
import com.gn.droidnews.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The main menu and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The 2-hour alarm that starts NotificationService, or none. */
    static boolean notificationAlarmScheduled(Context context) {
        // Checks for an empty list before reading the next alarm, so "no alarm" gives false
        // instead of a null alarm.
        if (alarms(context).getScheduledAlarms().isEmpty()) {
            return false;
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(context).getNextScheduledAlarm();
        // A wrong interval or target fails the test here instead of counting as no alarm.
        assertEquals(7_200_000L, alarm.getIntervalMs());
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return true;
    }

    private static void handle(Context context, String uri) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "handler";
        handler.activityInfo.name = "Handler";
        // Without a registered handler, the package manager reports no activity for that URI.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), handler);
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With activity checking on, starting an intent nothing resolves throws. The first rate
        // opens the web page because only that handler exists. Once the market handler is added,
        // the market link wins.
        shadowOf(main.getApplication()).checkActivities(true);
        MenuItem rate = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_rate);
        handle(main, "http://play.google.com/store/apps/details?id=com.gn.droidnews");
        main.onOptionsItemSelected(rate);
        assertEquals("http://play.google.com/store/apps/details?id=com.gn.droidnews", shadowOf(main).getNextStartedActivity().getDataString());

        handle(main, "market://details?id=com.gn.droidnews");
        main.onOptionsItemSelected(rate);
        assertEquals("market://details?id=com.gn.droidnews", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationToggleFlipsThePrefIconTitleAlarmAndSaysSo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toggle is expected as menu item 0, starting in the enabled state with its alarm set.
        MenuItem toggle = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0);
        assertEquals(R.id.menu_feed_notification, toggle.getItemId());
        assertEquals(main.getString(R.string.menu_notification_enabled), toggle.getTitle());
        assertTrue(notificationAlarmScheduled(main));

        toggleAndCheck(main, toggle, false);
        // A newly built screen reads the stored preference, so its toggle title already says
        // disabled.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.menu_notification_disabled), ((Toolbar) reopened.findViewById(R.id.toolbar)).getMenu().getItem(0).getTitle());
        toggleAndCheck(main, toggle, true);
    }

    /** Selects the toggle, then checks the pref, title, icon, alarm and snackbar of the new state. */
    private static void toggleAndCheck(MainActivity main, MenuItem toggle, boolean enabled) throws Exception {
        main.onOptionsItemSelected(toggle);
        // The default is the opposite of the expected value, so a preference that was never
        // written fails.
        assertEquals(enabled, ServiceLocator.instance.getPrefs().getBoolean("KEY_FEED_NEED_NOTIFICATION", !enabled));
        assertEquals(main.getString(enabled ? R.string.menu_notification_enabled : R.string.menu_notification_disabled), toggle.getTitle());
        int icon = enabled ? R.drawable.ic_menu_notification_enable : R.drawable.ic_menu_notification_disable;
        // Icons are compared by constant state, because getDrawable returns a new object each
        // time.
        assertEquals(main.getDrawable(icon).getConstantState(), toggle.getIcon().getConstantState());
        assertEquals(enabled, notificationAlarmScheduled(main));
        String said = "New feed notifications turned " + (enabled ? "on" : "off");
        // The snackbar text appears asynchronously, so the test waits for it.
        AppHost.idleUntil(() -> AppHost.showsText(main.getWindow().getDecorView(), said));
    }

    @Test
    public void disclaimerItemOpensTheDisclaimer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_disclaimer));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DisclaimerActivity.class.getName(), intent.getComponent().getClassName());

        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
        assertEquals("Disclaimer", disclaimer.getTitle());
        assertTrue(AppHost.showsText(disclaimer.getWindow().getDecorView(), disclaimer.getString(R.string.disclaimer_text)));
    }

    @Test
    public void settingsSwitchIsTheMenuToggleAndSchedulesOrCancels() {
        Intent entry = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.NOTIFICATION_PREFERENCES").setPackage("com.gn.droidnews");
        // The intent with the notification-preferences category and this package must resolve to
        // SettingsActivity, so system settings can open it.
        ResolveInfo resolved = Robolectric.buildActivity(SettingsActivity.class).get().getPackageManager().resolveActivity(entry, 0);
        assertEquals(SettingsActivity.class.getName(), resolved.activityInfo.name);

        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, entry).setup();
        SettingsActivity settings = screen.get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        SwitchPreference notify = (SwitchPreference) fragment.findPreference("KEY_FEED_NEED_NOTIFICATION");
        // The switch starts checked, matching the enabled state the menu shows on launch.
        assertTrue(notify.isChecked());

        // Unchecking writes false to the shared preference and cancels the alarm. Checking it
        // again schedules the alarm again.
        notify.setChecked(false);
        assertFalse(ServiceLocator.instance.getPrefs().getBoolean("KEY_FEED_NEED_NOTIFICATION", true));
        assertFalse(notificationAlarmScheduled(settings));
        notify.setChecked(true);
        assertTrue(notificationAlarmScheduled(settings));

        // Closed, the screen no longer answers the menu toggle's change.
        screen.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 0 is the toggle. With the switch left on, selecting it turns notifications
        // off, and the alarm must stay cancelled.
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().getItem(0));
        assertFalse(notificationAlarmScheduled(main));
    }
}
