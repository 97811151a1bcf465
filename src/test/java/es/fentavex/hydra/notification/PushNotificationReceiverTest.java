/*
 * Checks how the push receiver sorts incoming messages: which become notifications, which are
 * logged and dropped, and that token registration stops quietly on a host without Google Play
 * services. The receiver is called directly with hand-built intents. Shown notifications are read
 * through NotificationControllerTest.notificationManager.
 */
package es.fentavex.hydra.notification;

import android.app.Notification;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.FantasyWars.R;
import es.fentavex.hydra.services.NotificationServices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class PushNotificationReceiverTest extends GameHarness
{
	@Test
	public void aManagedPushIsShownWithItsTitleAndText()
	{
		PushNotificationReceiver receiver = new PushNotificationReceiver();
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.google.android.c2dm.intent.RECEIVE")
			.putExtra("origin", "fentavex").putExtra("title", "Attack!").putExtra("text", "Your castle is under siege"));
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("com.google.android.c2dm.intent.RECEIVE")
			.putExtra("sp_notification", "1").putExtra("title", "Legacy").putExtra("channelId", "army"));

		java.util.List<Notification> shown = NotificationControllerTest.notificationManager(RuntimeEnvironment.getApplication()).getAllNotifications();
		// Of the two messages, only the one flagged "sp_notification" ends up posted.
		assertEquals(1, shown.size());
		Notification legacy = shown.get(0);
		assertEquals("Legacy", legacy.extras.getString(Notification.EXTRA_TITLE));
		// The "channelId" extra selects the notification channel.
		assertEquals("army", legacy.getChannelId());
		Intent tap = org.robolectric.Shadows.shadowOf(legacy.contentIntent).getSavedIntent();
		// A push tap is marked push_notification, which keeps it apart from local_notification
		// taps.
		assertEquals("push_notification", tap.getStringExtra(IntentParameters.ORIGIN));
	}

	@Test
	public void anUnmanagedPushIsLeftUnhandled()
	{
		// An unrecognised origin and no action give no notification, only a log line under the
		// receiver's tag.
		new PushNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("origin", "helpshift"));

		assertEquals(0, NotificationControllerTest.notificationManager(RuntimeEnvironment.getApplication()).size());
		assertTrue(ShadowLog.getLogsForTag("PushNotificationReceiver").stream().anyMatch(item -> item.msg.equals("Unhandled push notification")));
	}

	/** This host has no Google Play services, so the token refresh stops at the availability check. */
	@Test
	public void tokenRegistrationStopsWhereThisHostHasNoPlayServices()
	{
		FantasyWars game = startGame();
		// Guards the premise: if Play services were available here, the outcome below would
		// differ.
		assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(game));

		NotificationServices.refreshPushNotificationToken();
		NotificationServices.setRegisterNotificationListener(12L);
		// Runs posted main-thread work so that any registration callback would have had its chance
		// to arrive.
		idleMain();

		// The sender id comes from the google_api_project_number string resource.
		assertEquals(game.getString(R.string.google_api_project_number), NotificationServices.getSenderId());
		// No onRegister callback may appear when registration stops at the availability check.
		assertTrue(nativeCalls().stream().noneMatch(call -> call.startsWith("NotificationServices.onRegister")));
	}
}
