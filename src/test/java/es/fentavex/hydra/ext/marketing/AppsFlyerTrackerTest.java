/*
 * Checks the marketing tracker's bridge to native code: invite links before and after
 * initialisation, the anonymous-user flag, and install attribution read from the referrer
 * broadcast. The tracker is a shared singleton, so newTracker resets its fields and replaces the
 * attribution services instance by reflection before every test, keeping state from leaking
 * between tests.
 */
package es.fentavex.hydra.ext.marketing;

import android.content.Intent;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.services.MarketingAttributionServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppsFlyerTrackerTest extends GameHarness
{
	private final AppsFlyerTracker tracker = AppsFlyerTracker.instance;

	@Before
	public void newTracker()
	{
		ReflectionHelpers.setField(tracker, "mActive", false);
		ReflectionHelpers.setField(tracker, "mUserId", null);
		ReflectionHelpers.setStaticField(MarketingAttributionServices.class, "instance", new MarketingAttributionServices());
	}

	@Test
	public void attributionAndInvitesReachTheNativeSide()
	{
		FantasyWars game = startGame();
		// Before initAppsFlyer, link generation fails at once, reporting request id 50 and code 0.
		tracker.generateUserInviteLink(50L, "chat", "", "", "", "", Collections.<String, String>emptyMap());
		assertEquals("AppsFlyerTracker.onUserInviteLinkError(50, The AppsFlyer tracker hasn't been properly initialized, 0)", awaitNative("AppsFlyerTracker.onUserInviteLinkError"));

		// 41 is the id that the later attribution and invite callbacks end with.
		tracker.initAppsFlyer("dev-key", "Ab12", 41L);
		assertFalse(tracker.isAnonymousUser());
		tracker.setIsAnonymousUser(true);
		assertTrue(tracker.isAnonymousUser());
		tracker.setIsAnonymousUser(false);
		tracker.setUserId("player-7");
		// The Play Store's install referrer broadcast, as it sends it to the app
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName()).putExtra("referrer", "utm_source=forum&utm_campaign=spring"));
		// Runs the main looper so the broadcast is delivered before trackInstall reads the
		// referrer.
		idleMain();
		tracker.trackInstall(true);
		// The referrer query is split into its keys, and af_status=Non-organic is added beside
		// them.
		assertEquals("AppsFlyerTracker.onReferralAcquired({af_status=Non-organic, utm_campaign=spring, utm_source=forum}, 41)", awaitNative("AppsFlyerTracker.onReferralAcquired"));

		tracker.generateUserInviteLink(51L, "chat", "spring", "Aria", "", "player-7", Collections.singletonMap("level", "5"));
		// The link puts template Ab12 in its path and adds one query parameter for each non-empty
		// argument. The two empty arguments leave no parameter, and the extra map's entries are
		// appended last.
		assertEquals("AppsFlyerTracker.onUserInviteLinkReceived(51, https://onelink.invalid/Ab12?pid=af_app_invites&af_channel=chat&c=spring&af_referrer_name=Aria&af_referrer_uid=player-7&level=5, 41)",
			awaitNative("AppsFlyerTracker.onUserInviteLinkReceived"));
	}
}
