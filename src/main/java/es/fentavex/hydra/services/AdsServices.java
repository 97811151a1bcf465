/*
 * Static facade for the device advertising identifier and its opt-out flag. It forwards to a
 * bridge that starts as an empty fallback and is replaced by load() with the platform class named
 * by EXT_CLASS. Values can be read directly through the getters, or later through a registered
 * listener that gets the id and flag together.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.AdsServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

public class AdsServices
{
	private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformAdsServices";	
	private static AdsServicesBridge mAdsServicesBridge = new EmptyAdsServicesBridge();

	protected static ServiceBridge load() {
		// If loadService returns anything that is not an AdsServicesBridge, the assignment throws
		// ClassCastException.
		mAdsServicesBridge = HydraServices.loadService(EXT_CLASS, mAdsServicesBridge);		
		return mAdsServicesBridge;
	}

	public static String getAdvertisingId() {		
		return mAdsServicesBridge.getAdvertisingId();
	}

	public static boolean isAIDOptout() {
		return mAdsServicesBridge.isAIDOptout();
	}
	
	public static void setAdvertiserInfoRetrievedListener(final AdvertiserInfoRetrievedListener listener) {
		mAdsServicesBridge.setAdvertiserInfoRetrievedListener(listener);
	}

	/**
	 * Lets a bridge hand back the id and the opt-out flag in one call once they are known.
	 */
	public interface AdvertiserInfoRetrievedListener {
		public void onInfoRetrieved(final String id, final boolean optout);
	}
	
	// Fallback bridge used until a platform implementation is loaded
	private static class EmptyAdsServicesBridge extends AdsServicesBridge
	{
		public EmptyAdsServicesBridge() {
			super();
		}
		
		/**
		 * The fallback stores no listener, so onInfoRetrieved is never called until a real bridge
		 * is loaded.
		 */
		@Override
		public void setAdvertiserInfoRetrievedListener(final AdvertiserInfoRetrievedListener listener) {
		}

		@Override
		public String getAdvertisingId() {
			return "";
		}
		
		@Override
		public boolean isAIDOptout() {
			return false;
		}
	}
}
