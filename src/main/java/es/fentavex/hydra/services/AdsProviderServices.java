/*
 * Static facade over the ad provider integration: offer wall, rewarded video, interstitials and
 * per-format segmentation. Every public method forwards to one shared bridge held in a static
 * field. That field starts as a do-nothing bridge and is replaced when load() installs the
 * platform implementation named by EXT_CLASS. Requests go out through the bridge, and results come
 * back through the native methods, which carry a callbackId so the native side can match each
 * answer to its request. Calls made before load() return false or an empty string, or do nothing.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.AdsProviderServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.Map;

public class AdsProviderServices
{
	/**
	 * Fully qualified name of the platform implementation handed to HydraServices.loadService; as
	 * a plain string, a rename of that class is not caught at compile time.
	 */
	private static final String EXT_CLASS = "es.fentavex.hydra.ext.ads.PlatformAdsProviderServices";
	/**
	 * Every static method reads this field, and it starts as the empty bridge, so calls made
	 * before load() still reach a working object instead of null.
	 */
	private static AdsProviderServicesBridge mAdsProviderServicesBridge = new EmptyAdsProviderServicesBridge();

	/**
	 * Returns the bridge that ended up assigned, whether loaded or the fallback, so the caller
	 * sees what every later call will use.
	 */
	protected static ServiceBridge load() {
		// The current bridge is passed along with the class name. If the returned object is not an
		// AdsProviderServicesBridge, the assignment throws ClassCastException.
		mAdsProviderServicesBridge = HydraServices.loadService(EXT_CLASS,
				mAdsProviderServicesBridge);
		return mAdsProviderServicesBridge;
	}

	/** ------------------------ OfferWall */
	public static void setUpSponsorPayOfferWall() {
		mAdsProviderServicesBridge.setUpSponsorPayOfferWall();
	}

	public static void initSponsorPayOfferWall(final String appID, final String userID, final String securityToken, final long callbackId) {
		mAdsProviderServicesBridge.initSponsorPayOfferWall(appID, userID, securityToken, callbackId);
	}

	public static void openOfferWall(final long callbackId) {
		mAdsProviderServicesBridge.openOfferWall(callbackId);
	}

	public static void fetchOfferWallReward(final String pvc) {
		mAdsProviderServicesBridge.fetchOfferWallReward(pvc);
	}
	
	/** ----------------------- Segmentation */
	public static void setVideoAdSegmentationParameter(final String field, final String value) {
		mAdsProviderServicesBridge.setVideoAdSegmentationParameter(field, value);
	}
	public static void setInterstitialSegmentationParameter(final String field, final String value) {
		mAdsProviderServicesBridge.setInterstitialSegmentationParameter(field, value);
	}
	public static void setOfferWallSegmentationParameter(final String field, final String value) {
		mAdsProviderServicesBridge.setOfferWallSegmentationParameter(field, value);
	}
	
	/** ----------------------- Video Ads */
	public static void setUpSponsorPayVideos() {
		mAdsProviderServicesBridge.setUpSponsorPayVideos();
	}

	public static void initSponsorPayVideos(final String appID, final String userID, final String securityToken, final long callbackId) {
		mAdsProviderServicesBridge.initSponsorPayVideos(appID, userID, securityToken, callbackId);
	}

	public static boolean isVideoAdAvailable() {
		return mAdsProviderServicesBridge.isVideoAdAvailable();
	}
	
	public static String getVideoLoadingError() {
		return mAdsProviderServicesBridge.getVideoLoadingError();
	}
	
	/**
	 * Declared native, so its body lives in a native library; Java code calls it to report a
	 * finished video preload to the native side under the given callbackId.
	 */
	public static native void onPreloadVideoResponse(final long callbackId);

	public static void preloadVideoAd(final Map<String, String> options) {
		mAdsProviderServicesBridge.preloadVideoAd(options);
	}

	public static void playVideoAd() {
		mAdsProviderServicesBridge.playVideoAd();
	}

	/**
	 * Generic result report to native code; provider and status are plain ints whose values this
	 * class does not define.
	 */
	public static native void providerCallback(final int provider, final int status, final long callbackId);

	/** -------------------- Interstitials */
	public static void setUpSponsorPayInterstitials() {
		mAdsProviderServicesBridge.setUpSponsorPayInterstitials();
	}

	public static void initSponsorPayInterstitials(final String appID, final String userID, final String securityToken, final long callbackId) {
		mAdsProviderServicesBridge.initSponsorPayInterstitials(appID, userID, securityToken, callbackId);
	}

	public static boolean isInterstitialAvailable() {
		return mAdsProviderServicesBridge.isInterstitialAvailable();
	}
	
	public static native void onPreloadInterstitialResponse(final long callbackId);

	public static void preloadInterstitial() {
		mAdsProviderServicesBridge.preloadInterstitial();
	}

	public static void showInterstitial() {
		mAdsProviderServicesBridge.showInterstitial();
	}
	
	/** ------------ Check Offerwall status */
	public static void openOfferWallStatus() {
		mAdsProviderServicesBridge.openOfferWallStatus();
	}
	public static boolean isOfferWallStatusAvailable() {
		return mAdsProviderServicesBridge.isOfferWallStatusAvailable();
	}
	
	/**
	 * Reports an offer wall reward to native code; pvc is the same kind of value passed to
	 * fetchOfferWallReward, and msgCount arrives as a double.
	 */
	public static native void offerWallRewardCallback(final int status, String pvc, double msgCount, long callbackId);
	
	// Fallback bridge used until a platform implementation is loaded
	private static class EmptyAdsProviderServicesBridge extends AdsProviderServicesBridge
	{
		@Override
		public void setUpSponsorPayOfferWall() {}

		@Override
		public void initSponsorPayOfferWall(final String appID, final String userID, final String securityToken, final long callbackId) {}

		@Override
		public void openOfferWall(final long callbackId) {}

		@Override
		public void fetchOfferWallReward(final String pvc) {}

		@Override
		public void setUpSponsorPayVideos() {}

		@Override
		public void initSponsorPayVideos(final String appID, final String userID, final String securityToken, final long callbackId) {}

		/**
		 * The fallback never reports an ad as ready, so callers that check availability before
		 * playVideoAd or showInterstitial never try to show one.
		 */
		@Override
		public boolean isVideoAdAvailable() {return false;}
		
		@Override
		public String getVideoLoadingError()  {return "";}

		@Override
		public void preloadVideoAd(final Map<String, String> options) {}

		@Override
		public void playVideoAd() {}

		@Override
		public void setUpSponsorPayInterstitials() {}

		@Override
		public void initSponsorPayInterstitials(final String appID, final String userID, final String securityToken, final long callbackId) {}

		@Override
		public boolean isInterstitialAvailable() {return false;}

		@Override
		public void preloadInterstitial() {}

		@Override
		public void showInterstitial() {}

		@Override
		public void setVideoAdSegmentationParameter(final String field, final String value) {}

		@Override
		public void setInterstitialSegmentationParameter(final String field, final String value) {}

		@Override
		public void setOfferWallSegmentationParameter(final String field, final String value) {}

		@Override
		public void openOfferWallStatus() {}

		@Override
		public boolean isOfferWallStatusAvailable() {return false;}
	}
}
