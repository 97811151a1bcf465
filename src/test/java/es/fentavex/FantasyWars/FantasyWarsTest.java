/*
 * Robolectric tests of the game activity started through GameHarness. They cover what start sends
 * the native side, how restart schedules a relaunch, where the GL data comes from, and how the
 * crash dialog behaves. Native calls are read as log lines of the form Class.method(args).
 */
package es.fentavex.FantasyWars;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystem;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FantasyWarsTest extends GameHarness
{
	@Test
	public void gameStartWiresTheServicesAndTellsTheNativeSide()
	{
		// A deep-link launch, so the test can check that the URL is handed unchanged to
		// saveExternalUserFromURL.
		Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("fantasywars://load-external-user/42"));
		FantasyWars game = startGame(deepLink);

		assertEquals(game, FantasyWars.getInstance());
		assertTrue(nativeCalls().contains("FantasyWars.setCurrentLanguage(en, us)"));
		// awaitNative polls until a match appears, so these checks pass even when the call is made
		// after startGame returns; only a prefix is fixed because the rest varies by device.
		assertTrue(awaitNative("FantasyWars.setDeviceData(Device info: OS Version: ").contains("Model name: "));
		assertTrue(awaitNative("FantasyWars.setScreenMetrics(Display metrics: ").contains("width="));
		assertEquals("FantasyWars.saveExternalUserFromURL(fantasywars://load-external-user/42)", awaitNative("FantasyWars.saveExternalUserFromURL"));
		assertTrue(nativeCalls().contains("FileSystem.setAssetManager(true)"));
		// Masking with the three flags checks that each of them is set while allowing any other
		// flags.
		int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		assertEquals(immersive, game.getWindow().getDecorView().getSystemUiVisibility() & immersive);
	}

	@Test
	public void restartSchedulesTheSameIntentASecondLater()
	{
		FantasyWars game = startGame();
		game.restart();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(AlarmManager.RTC, alarm.type);
		// The alarm must fire one second after now, within 100 ms to allow for the time between
		// the call and the check.
		assertEquals(ShadowSystem.currentTimeMillis() + 1000, alarm.triggerAtTime, 100);
		ShadowPendingIntent pending = shadowOf(alarm.operation);
		assertTrue(pending.isActivityIntent());
		// The PendingIntent opens FantasyWars itself, so restart relaunches the game activity.
		assertEquals(FantasyWars.class.getName(), pending.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void glDataComesFromTheEngineRenderer()
	{
		// getGlData maps these four keys to the renderer's strings exactly as the renderer gives
		// them.
		Map<String, String> gl = startGame().getGlData();

		assertEquals("renderer of the cocos2d-x stand-in", gl.get("renderer"));
		assertEquals("vendor of the cocos2d-x stand-in", gl.get("vendor"));
		assertEquals("version of the cocos2d-x stand-in", gl.get("version"));
		assertEquals("extensions of the cocos2d-x stand-in", gl.get("extensions"));
	}

	@Test
	public void crashDialogShowsTitleAndMessageOnTheRunningActivity()
	{
		startGame();
		FantasyWars.crashDialog("Crash", "The game stopped");
		// idleMain runs the main looper, so a dialog posted to it is shown before the checks.
		idleMain();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Crash", shadowOf(dialog).getTitle().toString());
		assertEquals("The game stopped", shadowOf(dialog).getMessage().toString());
		// The positive button dismisses the dialog, and the looper runs again so that the
		// dismissal takes effect.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMain();
		assertTrue(!dialog.isShowing());
	}
}
