/*
 * Checks that the advertising facades answer with neutral values when no ads platform is behind
 * them. Ids are empty, opt-out is off, tracking reads as enabled, nothing is available, and init,
 * preload and show calls send no native callbacks.
 */
package es.fentavex.hydra.services;

import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.InfoController;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdsServicesTest extends GameHarness
{
	@Test
	public void theAdsFacadesAnswerThroughTheirEmptyBridges()
	{
		startGame();

		assertEquals("", AdsServices.getAdvertisingId());
		assertFalse(AdsServices.isAIDOptout());
		assertEquals("", InfoController.instance.getDeviceIFDA());
		assertTrue(InfoController.instance.getDeviceAdTrackingEnabled());
		// Any advertiser-info callback would throw and fail the test.
		AdsServices.setAdvertiserInfoRetrievedListener((id, optout) -> { throw new AssertionError("no ads platform"); });

		AdsProviderServices.initSponsorPayVideos("app", "user", "token", 1L);
		AdsProviderServices.preloadVideoAd(Collections.<String, String>emptyMap());
		assertFalse(AdsProviderServices.isVideoAdAvailable());
		assertEquals("", AdsProviderServices.getVideoLoadingError());
		assertFalse(AdsProviderServices.isInterstitialAvailable());
		assertFalse(AdsProviderServices.isOfferWallStatusAvailable());

		IronsourceServices.initService("key", true, true);
		IronsourceServices.setDelegate(2L);
		assertFalse(IronsourceServices.isVideoAvailable());
		assertFalse(IronsourceServices.isInterstitialAvailable());
		assertFalse(IronsourceServices.isOfferWallAvailable());
		IronsourceServices.showVideo("placement");
		// None of the init, delegate, preload or show calls may reach the native side.
		assertTrue(nativeCalls().stream().noneMatch(call -> call.startsWith("Ironsource") || call.startsWith("AdsProvider")));
	}
}
