/*
 * Checks local notifications end to end: scheduling through AlarmManager, AlarmReceiver posting
 * the notification when the alarm fires, cancelling everything, channel setup, and the enabled
 * flag. Each test starts the game, drives NotificationController.instance, then inspects the
 * Robolectric shadows of AlarmManager and NotificationManager. The two static helpers at the
 * bottom fetch those shadows, and notificationManager is also used by
 * PushNotificationReceiverTest.
 */
package es.fentavex.hydra.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.FantasyWars.R;
import es.fentavex.hydra.permissions.PermissionsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationControllerTest extends GameHarness
{
	@Test
	public void aScheduledNotificationIsShownWhenItsAlarmFires()
	{
		FantasyWars game = startGame();
		NotificationController notifications = NotificationController.instance;
		// Id 5, due in 90 seconds. The checks below show "Barracks" as the title, the first string
		// as the text, "army" as the channel and "troops" as the tap's extra data.
		notifications.localNotification(5, "Your troops are ready", "Barracks", 90, "army", "troops");
		// The bundle takes parallel arrays and schedules two more alarms, for ids 6 and 7, at 60
		// and 120 seconds.
		notifications.localNotificationBundle(new long[]{6, 7}, new String[]{"Gold", "Wood"}, new String[]{"Mine", "Mill"},
			new long[]{60, 120}, new String[]{"economy", "economy"}, new String[]{"", ""});

		List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(game).getScheduledAlarms();
		// One alarm per notification: 1 + 2 = 3.
		assertEquals(3, alarms.size());
		List<Long> times = new ArrayList<>();
		List<Integer> requestCodes = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			times.add(alarm.triggerAtTime);
			// Request codes are numbered on their own (1, 2, 3) and do not follow the notification
			// ids 5, 6, 7.
			requestCodes.add(shadowOf(alarm.operation).getRequestCode());
		}
		// 60, 90 and 120 seconds from (almost) the same moment
		java.util.Collections.sort(times);
		// Only gaps are compared, rounded to the nearest second by adding 500 ms before dividing:
		// 90 - 60 = 30 and 120 - 60 = 60.
		assertEquals(Arrays.asList(30L, 60L), Arrays.asList((times.get(1) - times.get(0) + 500) / 1000, (times.get(2) - times.get(0) + 500) / 1000));
		assertTrue(requestCodes.toString(), requestCodes.containsAll(Arrays.asList(1, 2, 3)));

		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
			// The notification id travels in the "nId" extra, which picks out the id-5 alarm.
			if (scheduled.getLongExtra("nId", 0) == 5) {
				fired = scheduled;
			}
		}
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// Delivers the saved intent directly, as the system would when the alarm fires.
		new AlarmReceiver().onReceive(game, fired);

		// The notification is posted under the "alarmId" extra, not under nId.
		Notification shown = notificationManager(game).getNotification(fired.getIntExtra("alarmId", 0));
		assertEquals("Barracks", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your troops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("army", shown.getChannelId());
		assertEquals(0xffff9f17, shown.color);
		assertEquals(R.drawable.notify_icon_small, shown.getSmallIcon().getResId());
		assertTrue(shown.getLargeIcon() != null);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// A tap first opens PermissionsActivity. The origin marks it as local_notification, and
		// the extra data is passed through.
		assertEquals(PermissionsActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("local_notification", tap.getStringExtra(IntentParameters.ORIGIN));
		assertEquals("troops", tap.getStringExtra("extra_data"));
	}

	@Test
	public void unschedulingCancelsEveryAlarmAndShownNotification()
	{
		FantasyWars game = startGame();
		NotificationController notifications = NotificationController.instance;
		notifications.localNotification(1, "a", "A", 10, "", "");
		notifications.showNotificationNow(3, "now", "Now", "");
		notifications.localNotification(2, "b", "B", 20, "", "");
		// Only showNotificationNow posts at once. The other two wait as alarms, so exactly one
		// notification is shown.
		assertEquals(1, notificationManager(game).size());

		notifications.unscheduleAllNotifications();

		assertTrue(alarms(game).getScheduledAlarms().isEmpty());
		assertEquals(0, notificationManager(game).size());
		notifications.localNotification(4, "c", "C", 30, "", "");
		// After clearing, the next alarm gets request code 1 again, so the request-code numbering
		// starts over.
		assertEquals(1, shadowOf(alarms(game).getNextScheduledAlarm().operation).getRequestCode());
	}

	@Test
	public void channelsAreSetUpAndStaleOnesRemoved()
	{
		FantasyWars game = startGame();
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// A channel made outside the controller, which setupChannels is expected to delete.
		manager.createNotificationChannel(new NotificationChannel("retired", "Retired", NotificationManager.IMPORTANCE_LOW));

		NotificationController.instance.setupChannels(new String[]{"army"}, new String[]{"Army"}, new String[]{"Troops and battles"});

		List<String> ids = new ArrayList<>();
		for (NotificationChannel channel : manager.getNotificationChannels()) {
			ids.add(channel.getId());
		}
		// Only the requested channel and "default" remain. The ids are sorted because the
		// manager's order is not relied on.
		assertEquals(Arrays.asList("army", "default"), ids.stream().sorted().collect(java.util.stream.Collectors.toList()));
		assertEquals("Troops and battles", manager.getNotificationChannel("army").getDescription());
		// The "default" channel, which setupChannels was not given, is created with high
		// importance.
		assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("default").getImportance());
	}

	@Test
	public void aNotificationShownNowUsesTheDefaultChannelAndEnabledFollowsTheUser()
	{
		FantasyWars game = startGame();
		// Null extra data is accepted.
		NotificationController.instance.showNotificationNow(8, "Welcome back", "Fantasy Wars", null);

		Notification shown = notificationManager(game).getAllNotifications().get(0);
		assertEquals(NotificationController.DEFAULT_CHANNEL_ID, shown.getChannelId());
		assertEquals("Welcome back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(NotificationController.instance.areNotificationsEnabled());
		// The result follows the system's per-app setting as changed through the shadow.
		notificationManager(game).setNotificationsEnabled(false);
		assertFalse(NotificationController.instance.areNotificationsEnabled());
	}

	static ShadowNotificationManager notificationManager(Context context)
	{
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static ShadowAlarmManager alarms(Context context)
	{
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}
}
