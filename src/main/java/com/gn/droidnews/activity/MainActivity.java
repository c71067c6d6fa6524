/*
 * Main news screen with a menu for opening the app's store page, switching feed notifications on
 * or off, and opening the disclaimer. The notification flag lives in the shared prefs under
 * KEY_FEED_NEED_NOTIFICATION and is read with a default of true, so a fresh install counts as
 * enabled. Menu creation sets the first item's icon and title from that flag. Selecting the toggle
 * flips the flag, redraws the item, starts or cancels the scheduler's alarm and shows a snackbar.
 * Two overrides hand the interstitial key names to the base class.
 */
package com.gn.droidnews.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;

import com.gn.codebase.util.ServiceLocator;
import com.gn.codebase.droidnews.activity.DisclaimerActivity;
import com.gn.codebase.droidnews.activity.NewsBaseActivity;
import com.gn.codebase.droidnews.data.FeedNotificationScheduler;
import com.gn.droidnews.R;

/**
 * Main screen, extends from {@link NewsBaseActivity}.
 * Adds the menu entries for rating the app, toggling feed notifications and the disclaimer.
 */
public class MainActivity extends NewsBaseActivity
{

    /**
     * Names the prefs key holding the interstitial ad id; the application stores a default under
     * this same key at start-up.
     */
    @Override
    protected String getInterstitialKey()
    {
        return "KEY_NEWS_I";
    }

    @Override
    protected String getInterstitialTimeKey()
    {
        return "KEY_ADS_NEWS_INTERSTITIAL_TIME";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Set default icon as per the pref value.
        boolean isNotificationEnabled = ServiceLocator.instance.getPrefs().getBoolean("KEY_FEED_NEED_NOTIFICATION", true);
        // The first item of menu_main must be the notification toggle, since its icon and title
        // are set from the flag here.
        MenuItem item = menu.getItem(0);
        item.setIcon(isNotificationEnabled ? R.drawable.ic_menu_notification_enable : R.drawable.ic_menu_notification_disable);
        item.setTitle(isNotificationEnabled ? R.string.menu_notification_enabled : R.string.menu_notification_disabled);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menu_rate)
        {
            try
            {
                // The market scheme opens the store app; if no activity handles it,
                // ActivityNotFoundException falls back to the web page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
            catch (ActivityNotFoundException anfe)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        else if (id == R.id.menu_feed_notification)
        {
            // isNotificationEnabled holds the value before the toggle, so !isNotificationEnabled
            // is the new state: for example, true becomes false, the disabled icon and title are
            // shown, and the alarm is cancelled.
            boolean isNotificationEnabled = ServiceLocator.instance.getPrefs().getBoolean("KEY_FEED_NEED_NOTIFICATION", true);
            ServiceLocator.instance.getPrefs().putBoolean("KEY_FEED_NEED_NOTIFICATION", !isNotificationEnabled);

            // Update icon/title as per the changed value.
            item.setIcon(!isNotificationEnabled ? R.drawable.ic_menu_notification_enable : R.drawable.ic_menu_notification_disable);
            item.setTitle(!isNotificationEnabled ? R.string.menu_notification_enabled : R.string.menu_notification_disabled);

            // Update schedule/registration of notification.
            FeedNotificationScheduler scheduler = new FeedNotificationScheduler(getApplicationContext());
            if (!isNotificationEnabled)
            {
                scheduler.startNotificationAlarm();
            }
            else
            {
                scheduler.cancelNotificationAlarm();
            }

            // The snackbar also uses the old value, so a flag that was enabled shows the disable
            // message.
            Snackbar.make(findViewById(R.id.container),
                    isNotificationEnabled ? R.string.snackbar_auto_feed_disable : R.string.snackbar_auto_feed_enabled,
                    Snackbar.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_disclaimer)
        {
            Intent disclaimerIntent = new Intent(this, DisclaimerActivity.class);
            startActivity(disclaimerIntent);
        }

        // Every branch falls through to the base handler, so it still sees each item, including
        // those handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }


}
