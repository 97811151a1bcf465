/*
 * Checks the permission gate in front of the game. PermissionsActivity asks for permissions in
 * turn, explains a denial or offers the settings page, and only then lets FantasyWars start with
 * the launch intent's extras and data. FantasyWars created directly without permissions finishes
 * itself and schedules an alarm that reopens the gate. Launcher.grant grants permissions up front,
 * Launcher.answer replies to the gate's request, and gateAskingForStorage leaves storage as the
 * one request outstanding.
 */
package es.fentavex.hydra.permissions;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.FantasyWars.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsActivityTest extends GameHarness
{
	/**
	 * With these granted, the gate's next request is storage alone, as gateAskingForStorage
	 * asserts.
	 */
	private static final String[] BEFORE_STORAGE = {
		"es.fentavex.FantasyWars.permission.C2D_MESSAGE", Manifest.permission.INTERNET,
		Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
		Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};

	@Test
	public void gameStartsWithTheLaunchExtrasAndDataOnceEveryPermissionIsGranted()
	{
		// As newer Android versions give them: without the required bit, with another bit set
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("es.fentavex.FantasyWars");
		for (int i = 0; i < installed.requestedPermissionsFlags.length; i++) {
			// Overwriting rather than OR-ing clears any granted bit the flags had, yet the game
			// must still start.
			installed.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_NEVER_FOR_LOCATION;
		}
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("fantasywars://open")).putExtra("environmentUrl", "https://env.example");
		// The launch intent's extra and data must survive the passage through the gate.
		FantasyWars game = startGame(launch);

		assertEquals("https://env.example", game.getIntent().getStringExtra("environmentUrl"));
		assertEquals(Uri.parse("fantasywars://open"), game.getIntent().getData());
	}

	@Test
	public void aDeniedPermissionIsExplainedThenAskedAgain()
	{
		PermissionsActivity gate = gateAskingForStorage();
		ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
		// Setting a rationale makes the denial lead to the explanatory dialog rather than the
		// settings offer of the next test.
		shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
		Launcher.answer(gate, request, PackageManager.PERMISSION_DENIED);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Storage permission needed", shadowOf(dialog).getTitle().toString());
		assertEquals("Fantasy Wars needs access to storage to save the game data.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the repeated request that the positive button posts.
		idleMain();

		ShadowActivity.PermissionsRequest again = shadowOf(gate).getLastRequestedPermission();
		// A different object shows a fresh request was made, not the earlier one reread.
		assertTrue(again != request);
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, again.requestedPermissions);
	}

	@Test
	public void aPermissionDeniedForGoodOffersTheSettingsOrExit()
	{
		PermissionsActivity gate = gateAskingForStorage();
		// With no rationale set, the denial leads to the "Permissions disabled" dialog.
		Launcher.answer(gate, shadowOf(gate).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Permissions disabled", shadowOf(dialog).getTitle().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMain();
		Intent settings = shadowOf(gate).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings page opens for this app's own package.
		assertEquals(Uri.parse("package:es.fentavex.FantasyWars"), settings.getData());

		// The same dialog's Exit button finishes the gate.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleMain();
		assertTrue(gate.isFinishing());
	}

	@Test
	public void theGameWithoutItsPermissionsHandsBackToTheGate()
	{
		// Nothing was granted, so create alone must make the game finish.
		FantasyWars game = Robolectric.buildActivity(FantasyWars.class).create().get();

		assertTrue(game.isFinishing());
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		// The alarm's saved intent targets the gate, so permission asking starts again from there.
		Intent gate = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(PermissionsActivity.class.getName(), gate.getComponent().getClassName());
	}

	/** The gate, with every permission before the storage ones already granted. */
	private static PermissionsActivity gateAskingForStorage()
	{
		Application application = RuntimeEnvironment.getApplication();
		Launcher.grant(application, BEFORE_STORAGE);
		PermissionsActivity gate = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(gate).getLastRequestedPermission().requestedPermissions);
		return gate;
	}
}
