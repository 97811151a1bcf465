/*
 * Base class for app tests. Before each test it binds the billing service and resets the app's
 * singletons. Its helpers start the game through Launcher and read native calls from the log tag
 * NativeLog.TAG. The polling helpers run the main looper and sleep briefly so that work on other
 * threads can finish.
 */
package es.fentavex.FantasyWars;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.vending.billing.StandInBillingService;

import es.fentavex.hydra.BackedupAttrStorage;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.permissions.PermissionsManager;
import es.fentavex.nativeside.NativeLog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as Launcher does, and reads what reached the native side's stand-in. The app's
 * singletons outlive a test in Robolectric's class loader, so each test starts them afresh, as a
 * new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness
{
	/** The device's Play Store billing service, bound before each test. */
	protected StandInBillingService playStore;

	@Before
	public void newProcess()
	{
		// Bound first, so the billing service is in place when the game starts.
		playStore = Launcher.bindPlayStore(RuntimeEnvironment.getApplication());
		// These flags would otherwise carry an earlier test's state into this one.
		ReflectionHelpers.setField(SharedPreferencesStorage.instance, "init", false);
		ReflectionHelpers.setField(BackedupAttrStorage.instance, "init", false);
		ReflectionHelpers.setField(PermissionsManager.instance, "isPermissionsActive", false);
		ReflectionHelpers.setField(PermissionsManager.instance, "cachedApplicationName", null);
		ReflectionHelpers.setField(PermissionsManager.instance, "currentDialog", null);
		// FileProvider caches its path lookups in this static map; a new map makes this test's
		// lookups start empty.
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
	}

	protected static FantasyWars startGame()
	{
		// The same intent a tap on the home-screen icon sends.
		return startGame(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	protected static FantasyWars startGame(Intent launchIntent)
	{
		return (FantasyWars) Launcher.launch(launchIntent).get();
	}

	/** Every call the native side got, in order, as "Class.method(args)". */
	protected static List<String> nativeCalls()
	{
		List<String> calls = new ArrayList<>();
		// Each log message under the native tag is one call, kept in the order it was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeLog.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** The latest native call that starts with prefix, once the main and background threads have run. */
	protected static String awaitNative(String prefix)
	{
		return awaitNative(prefix, "");
	}

	/** The latest native call that starts with prefix and ends with suffix, waited for as above. */
	protected static String awaitNative(String prefix, String suffix)
	{
		// Gives up after 10 s. Each round runs the main looper, scans the calls newest first, then
		// sleeps 10 ms so background threads can log.
		long end = System.currentTimeMillis() + 10000;
		do {
			idleMain();
			List<String> calls = nativeCalls();
			for (int i = calls.size() - 1; i >= 0; i--) {
				// endsWith("") is always true, so the one-argument form matches on the prefix
				// alone.
				if (calls.get(i).startsWith(prefix) && calls.get(i).endsWith(suffix)) {
					return calls.get(i);
				}
			}
			sleep(10);
		} while (System.currentTimeMillis() < end);
		// fail throws, so the return below is never reached; the message lists every call seen, to
		// show what came instead.
		fail("The native side never got " + prefix + "..." + suffix + "; it got " + nativeCalls());
		return null;
	}

	protected static void idleMain()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void sleep(long millis)
	{
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
