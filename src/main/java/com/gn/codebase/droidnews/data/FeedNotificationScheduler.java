/*
 * Schedules and cancels a repeating alarm that starts NotificationService. Both methods build the
 * same service PendingIntent, so cancel matches whatever start registered.
 */
package com.gn.codebase.droidnews.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.gn.codebase.droidnews.service.NotificationService;

public class FeedNotificationScheduler {
	private Context context;
	private AlarmManager alarmManager;
	
	public FeedNotificationScheduler(Context context) {
		this.context = context;
		this.alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void startNotificationAlarm() {
		try {
			Intent intent = new Intent(this.context, NotificationService.class);
			// Request code 0 with the same component makes this the same PendingIntent each time;
			// FLAG_UPDATE_CURRENT reuses it instead of creating another.
			PendingIntent notificationIntent = PendingIntent.getService(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        // repeat roughly every two hours
	        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 7200000L, 7200000L, notificationIntent);
		}
		catch(Exception e) {}
	}

	
	public void cancelNotificationAlarm() {
		try {
			Intent intent = new Intent(this.context, NotificationService.class);
			PendingIntent notificationIntent = PendingIntent.getService(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	alarmManager.cancel(notificationIntent);
		}
		catch(Exception e) {}

	}

}
