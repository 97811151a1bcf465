/*
 * Checks the rate-popup rules and the store and link openers. AppiraterServices counts launches,
 * keeps its state in the shared preferences read by appirater, and asks the native side for the
 * popup through checkRate once its conditions hold. rateAction and dontShowAction record the
 * user's choice there. The store tests check the data of the activity intent that gets started.
 */
package es.fentavex.hydra.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreAndRatingTest extends GameHarness
{
	private static final String POPUP = "AppiraterServices.showRatePopup()";

	@Test
	public void theRatePopupIsAskedForOnceTheRulesAreMet()
	{
		FantasyWars game = startGame();
		AppiraterServices.appLaunched();
		AppiraterServices.appLaunched();
		AppiraterServices.appLaunched();
		// Advances the shadow clock so that two days have passed since install.
		ShadowSystemClock.advanceBy(Duration.ofDays(2));

		// The first check after install records the version and starts the launch count again.
		AppiraterServices.checkRate(5);
		assertFalse(nativeCalls().contains(POPUP));
		AppiraterServices.appLaunched();
		AppiraterServices.appLaunched();
		AppiraterServices.checkRate(4);
		// With the same two launches, checkRate(4) gives no popup while checkRate(5) does, so here
		// the argument alone decides.
		assertFalse(nativeCalls().contains(POPUP));
		AppiraterServices.checkRate(5);
		assertTrue(nativeCalls().contains(POPUP));

		AppiraterServices.rateAction();
		assertEquals(Uri.parse("market://details?id=es.fentavex.FantasyWars"), shadowOf(game).getNextStartedActivity().getData());
		// Rating opens the store page for this package and records "rateclicked".
		assertTrue(appirater(game).getBoolean("rateclicked", false));
	}

	@Test
	public void aReminderOrDontShowHoldsThePopupBack()
	{
		FantasyWars game = startGame();
		for (int i = 0; i < 3; i++) {
			AppiraterServices.appLaunched();
		}
		AppiraterServices.checkRate(5);
		for (int i = 0; i < 2; i++) {
			AppiraterServices.appLaunched();
		}
		ShadowSystemClock.advanceBy(Duration.ofDays(2));
		AppiraterServices.dateReminderAction();
		AppiraterServices.checkRate(5);
		// Right after a reminder, the popup is held back even though the launch and time counts
		// are the same as in the first test.
		assertFalse(nativeCalls().contains(POPUP));
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		AppiraterServices.checkRate(5);
		// One day after the reminder, the popup is asked for again.
		assertTrue(nativeCalls().contains(POPUP));

		AppiraterServices.dontShowAction();
		int popups = nativeCalls().size();
		AppiraterServices.checkRate(5);
		// After "don't show", checkRate adds no native call at all.
		assertEquals(popups, nativeCalls().size());
		assertTrue(appirater(game).getBoolean("dontshow", false));
	}

	@Test
	public void theStoreOpensInTheBrowserWhenNoStoreAppIsThere()
	{
		FantasyWars game = startGame();
		// With activity checking on, starting an intent that nothing resolves fails, so only the
		// browser intent registered below can open.
		shadowOf(game.getApplication()).checkActivities(true);
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example"));
		ResolveInfo browserApp = new ResolveInfo();
		browserApp.activityInfo = new android.content.pm.ActivityInfo();
		browserApp.activityInfo.packageName = "com.browser";
		browserApp.activityInfo.name = "Browser";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(browser, browserApp);

		StoreServices.openStoreWithApp("com.example");

		// The fallback is the https store details page for the given package.
		assertEquals(browser.getData(), shadowOf(game).getNextStartedActivity().getData());
	}

	@Test
	public void theGameOpensItsStorePageAndExternalLinks()
	{
		FantasyWars game = startGame();
		game.openGooglePlay("com.example");
		assertEquals(Uri.parse("market://details?id=com.example"), shadowOf(game).getNextStartedActivity().getData());
		game.openExternalLink("https://fentavex.example/news");
		Intent link = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://fentavex.example/news"), link.getData());
	}

	private static SharedPreferences appirater(Context context)
	{
		// Mode 0 is MODE_PRIVATE. The file name must match the one the rating service writes.
		return context.getSharedPreferences("es.fentavex.FantasyWars.appirater", 0);
	}
}
