/*
 * Tests HelpshiftServices install and its support screens, and how PushNotificationReceiver treats
 * a push that carries a helpshift origin. Before install the push is logged as unhandled. Install
 * sets the hydra_helpshift_enabled flag, and Helpshift then writes its keys to HSJsonData from its
 * own threads, which awaitHelpshiftData polls for. Each show call leads Helpshift to start its
 * ParentActivity, and the test counts these until all five have arrived.
 */
package es.fentavex.hydra.ext;

import android.content.Intent;
import android.content.SharedPreferences;

import com.helpshift.support.SupportInternal;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.notification.PushNotificationReceiver;
import es.fentavex.hydra.services.HelpshiftServices;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpshiftServicesTest extends GameHarness
{
	/**
	 * Fixed values that are checked back against Helpshift's stored data after each install.
	 */
	private static final String API_KEY = "0123456789abcdef0123456789abcdef";
	private static final String DOMAIN = "fentavex.helpshift.com";
	private static final String APP_ID = "fentavex_platform_20190101000000000-0123456789abcde";

	private static boolean unhandledPushLogged()
	{
		// Matches the exact message, so other log lines from the receiver do not count.
		return ShadowLog.getLogsForTag("PushNotificationReceiver").stream().anyMatch(item -> item.msg.equals("Unhandled push notification"));
	}

	/** Helpshift's own stored value for key, once its threads have written one. */
	private static String awaitHelpshiftData(SharedPreferences helpshift, String key)
	{
		// Polls up to 300 times, about three seconds, and runs the main looper between checks
		// because Helpshift writes from its own threads.
		for (int i = 0; i < 300 && !helpshift.contains(key); i++) {
			idleMain();
			sleep(10);
		}
		// Returns null if the key never appeared, which then fails the equality check that
		// follows.
		return helpshift.getString(key, null);
	}

	@Test
	public void aHelpshiftPushIsHandledOnceHelpshiftIsInstalled()
	{
		// The installed flag is static and outlives earlier tests in the same JVM, so it is reset
		// first.
		ReflectionHelpers.setStaticField(HelpshiftInstaller.class, "sInstalled", false);
		// Helpshift keeps its storage for the JVM's life: it opens this test's, as a new process would.
		ReflectionHelpers.setStaticField(SupportInternal.class, "c", null);
		FantasyWars game = startGame();
		// Built like a delivered push: the RECEIVE action, origin helpshift, an issue id and alert
		// text.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("origin", "helpshift").putExtra("issue_id", "issue-7").putExtra("alert", "A reply");
		new PushNotificationReceiver().onReceive(game, push);
		assertTrue(unhandledPushLogged());

		assertTrue(HelpshiftServices.install(API_KEY, DOMAIN, APP_ID));
		assertTrue(SharedPreferencesStorage.instance.getBoolForKey("hydra_helpshift_enabled", false));
		SharedPreferences helpshift = game.getSharedPreferences("HSJsonData", 0);
		assertEquals(API_KEY, awaitHelpshiftData(helpshift, "apiKey"));
		// Clears the log so the check below sees only what the second push logs.
		ShadowLog.clear();
		// A push arriving in a new process installs Helpshift again from what was kept.
		ReflectionHelpers.setStaticField(HelpshiftInstaller.class, "sInstalled", false);
		// With HSJsonData emptied, the apiKey, domain and appId read below can only come from the
		// second install.
		helpshift.edit().clear().commit();
		new PushNotificationReceiver().onReceive(game, push);
		assertFalse(unhandledPushLogged());
		// pushData counting issue-7 once shows that the push reached Helpshift.
		assertEquals("{\"issue-7\":1}", awaitHelpshiftData(helpshift, "pushData"));
		assertEquals(API_KEY, helpshift.getString("apiKey", null));
		assertEquals(DOMAIN, helpshift.getString("domain", null));
		assertEquals(APP_ID, helpshift.getString("appId", null));
	}

	@Test
	public void theSupportScreensOpenWithTheMetadataAndFlows()
	{
		FantasyWars game = startGame();
		assertTrue(HelpshiftServices.install(API_KEY, DOMAIN, APP_ID));
		assertEquals("hs-tags", HelpshiftServices.getTagsKey());
		HelpshiftServices.setSdkLanguage("es");
		HelpshiftServices.leaveBreadcrumb("opened the shop");
		HelpshiftServices.setMetadataBlock("Aria", "aria@fentavex.example", Collections.singletonMap("level", "12"), new String[]{"vip"});

		HelpshiftServices.showFAQs(true);
		HelpshiftServices.showFAQs(new String[]{"Payments", "pay"}, false);
		HelpshiftServices.showFAQSection("billing", true);
		HelpshiftServices.showSingleFAQ("42", false);
		HelpshiftServices.showConversations(new String[]{"bug"});

		// Helpshift opens its screens from the main thread once it has handled each call.
		int screens = 0;
		// Up to 300 passes, about three seconds, stopping as soon as five screens are seen.
		for (int i = 0; i < 300 && screens < 5; i++) {
			idleMain();
			Intent started;
			while ((started = shadowOf(game).getNextStartedActivity()) != null) {
				// Only Helpshift's ParentActivity counts; other started activities are drained and
				// ignored.
				if (started.getComponent() != null && started.getComponent().getClassName().equals("com.helpshift.support.activities.ParentActivity")) {
					screens++;
				}
			}
			sleep(10);
		}
		// Five show calls must give exactly five screens, one for each call.
		assertEquals(5, screens);
	}
}
