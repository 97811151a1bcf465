/*
 * Covers EnvironmentConfig, which reads launch-intent extras, and EnvironmentManager, which saves
 * a config under a name and loads it back. A config saved under the package name before start
 * supplies the environment URL, app id, forced user and static URL, and extras on the launch
 * intent override single values; all of these reach the native side as NativeUtils calls. Numbers
 * and flags given as strings or longs are parsed into the int and boolean getters, and an intent
 * changes only the fields it carries. The clear flags wipe either the keychain and user data, or
 * the app's data files and preferences, after which the game finishes and relaunches with the same
 * intent.
 */
package es.fentavex.hydra.environment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.services.FacebookServices;
import es.fentavex.hydra.services.HydraServices;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EnvironmentConfigTest extends GameHarness
{
	@Test
	public void theStoredFileAndTheLaunchIntentReachTheNativeSide()
	{
		EnvironmentConfig stored = new EnvironmentConfig();
		Intent values = new Intent()
			.putExtra("environmentUrl", "https://stored.example")
			.putExtra("locEnvironmentKey", "stored-key")
			.putExtra("facebookAppId", "1234")
			.putExtra("forceUserId", 77L)
			.putExtra("forceDebugStaticUrl", "https://static.example");
		stored.initWithIntent(values);
		// Saved under the package name so the game's start finds it; the launch intent below
		// replaces only locEnvironmentKey.
		assertTrue(new EnvironmentManager("es.fentavex.FantasyWars").save(stored));

		// resetCache given as a boolean extra reaches native code as 1.
		startGame(new Intent(Intent.ACTION_MAIN).putExtra("locEnvironmentKey", "intent-key").putExtra("resetCache", true));

		List<String> calls = nativeCalls();
		assertTrue(calls.contains("NativeUtils.setEnvironment(https://stored.example)"));
		assertTrue(calls.contains("NativeUtils.setFappId(1234)"));
		assertTrue(calls.contains("NativeUtils.setForceUserId(77)"));
		assertTrue(calls.contains("NativeUtils.setStaticUrlDebug(https://static.example)"));
		assertTrue(calls.contains("NativeUtils.setLocEnvironmentKey(intent-key)"));
		assertTrue(calls.contains("NativeUtils.setResetCache(1)"));
		assertEquals("1234", FacebookServices.getAppId());
		// forceSDTextures was never set, so no setForceSD call is made.
		assertFalse(calls.contains("NativeUtils.setForceSD()"));
	}

	@Test
	public void whatSaveWritesLoadReadsBackWhole()
	{
		EnvironmentConfig saved = new EnvironmentConfig();
		// Numbers and some flags are given as strings next to real booleans, to check that both
		// forms parse into the same fields.
		saved.initWithIntent(new Intent()
			.putExtra("facebookAppId", "99").putExtra("environmentUrl", "https://env").putExtra("locEnvironmentKey", "k")
			.putExtra("feedAction", "3").putExtra("resetCache", "true").putExtra("forceDebugStaticUrl", "https://s")
			.putExtra("forceUserId", "12").putExtra("forceSDTextures", true).putExtra("forceDebugLocalizationUrl", "https://l")
			.putExtra("clearUserData", true).putExtra("clearAppData", true));
		EnvironmentManager manager = new EnvironmentManager("round.trip");
		assertTrue(manager.save(saved));

		EnvironmentConfig loaded = new EnvironmentConfig();
		assertTrue(manager.load(loaded));
		// Equal properties show that no field is lost in the save and load round trip.
		assertEquals(saved.toProperties(), loaded.toProperties());
		assertEquals(3, loaded.getFeedAction());
		assertEquals(12, loaded.getForceUserId());
		assertTrue(loaded.isForceSDTextures() && loaded.isClearUserData() && loaded.isClearAppData() && loaded.isResetCache());
		assertEquals("https://l", loaded.getForceDebugLocalizationUrl());
		// load returns false for a name that was never saved.
		assertFalse(new EnvironmentManager("never.saved").load(new EnvironmentConfig()));
	}

	@Test
	public void anIntentChangesOnlyTheValuesItCarries()
	{
		EnvironmentConfig config = new EnvironmentConfig();
		// feedAction given as a long still reads back as the int 2.
		config.initWithIntent(new Intent().putExtra("environmentUrl", "https://a").putExtra("feedAction", 2L));
		config.initWithIntent(new Intent().putExtra("locEnvironmentKey", "b"));
		// An empty intent keeps every field that is already set.
		config.initWithIntent(new Intent());

		assertEquals("https://a", config.getEnvironmentUrl());
		assertEquals(2, config.getFeedAction());
		assertEquals("b", config.getLocEnvironmentKey());
		// A field that no intent carried keeps its unset value.
		assertFalse(config.isForceDebugStaticUrl());
	}

	@Test
	public void clearUserDataClearsTheKeychainAndTheAppData()
	{
		FantasyWars game = startGame(new Intent(Intent.ACTION_MAIN).putExtra("clearUserData", true));

		assertTrue(nativeCalls().contains("NativeUtils.clearGameKeychain()"));
		ActivityManager activityManager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		// The ActivityManager shadow records the clear request instead of wiping the test process.
		assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
	}

	@Test
	public void clearAppDataWipesTheDataAndRelaunches() throws Exception
	{
		FantasyWars game = startGame();
		// The cache directory's parent is the app's data directory, where files and lib sit side
		// by side.
		File dataDir = game.getCacheDir().getParentFile();
		File saved = new File(dataDir, "files/save.dat");
		saved.getParentFile().mkdirs();
		assertTrue(saved.createNewFile());
		File lib = new File(dataDir, "lib");
		lib.mkdirs();
		PreferenceManager.getDefaultSharedPreferences(game).edit().putString("user", "someone").commit();

		Intent relaunch = new Intent(game, FantasyWars.class).putExtra("clearAppData", true);
		// Applied directly rather than through a game start, so the files made above still exist
		// when the clear runs.
		HydraServices.applyEnvironmentConfigWithIntent(game, relaunch);

		assertFalse(saved.exists());
		// The wipe leaves the lib directory in place.
		assertTrue(lib.exists());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(game).contains("user"));
		assertTrue(game.isFinishing());
		// The relaunch is started with the very intent that was passed in.
		assertEquals(relaunch, shadowOf(game).getNextStartedActivity());
	}
}
