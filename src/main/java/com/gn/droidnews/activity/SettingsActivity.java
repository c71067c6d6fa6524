package com.gn.droidnews.activity;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.droidnews.data.FeedNotificationScheduler;
import com.gn.droidnews.R;

/**
 * The {@link SettingsActivity} activity presents the application settings
 * in a single preference fragment.
 */
public class SettingsActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_with_static_tb);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        // Only on first creation; after a configuration change the fragment manager restores the
        // existing fragment, and another replace would rebuild it.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().replace(R.id.container,
                    new DroidBoosterPreferenceFragment()).commit();
        }
    }

    /**
     * This fragment shows general preferences and reschedules the feed
     * notification when its setting changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DroidBoosterPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // Listens on the same SharedPreferences the preference screen writes to, so toggling a
            // setting lands in onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy()
        {
            // A change made after the screen is gone, by the main menu's toggle, must not reach
            // this detached fragment.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // Check for feed notification service setting.
            if (key.equals(getString(R.string.pref_key_new_feed_notification)))
            {
                // Only the feed notification key reaches here; other preference changes are
                // ignored. An unset value counts as enabled and schedules.
                FeedNotificationScheduler scheduler = new FeedNotificationScheduler(getActivity().getApplicationContext());
                if(sharedPreferences.getBoolean(getString(R.string.pref_key_new_feed_notification), true))
                {
                    scheduler.startNotificationAlarm();
                }
                else
                {
                    scheduler.cancelNotificationAlarm();
                }
            }

        }
    }
}
