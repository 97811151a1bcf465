/*
 * Entry point for scheduled alarm broadcasts, passing the context and the alarm's intent unchanged
 * to NotificationController.displayNotification.
 */
package es.fentavex.hydra.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that NotificationController schedules and shows the due notification.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationController.displayNotification(context, intent);
	}
}
