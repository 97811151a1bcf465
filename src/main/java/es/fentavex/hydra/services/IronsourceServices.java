/*
 * Static facade for rewarded video, interstitial and offer-wall advertising. Calls coming from the
 * app are forwarded to a bridge that starts as a do-nothing implementation. `load()` swaps in the
 * extension class when reflection can create it. The `native` declarations run the other way, from
 * Java into native code, and each takes a `long` first argument. With the empty bridge, every
 * availability query returns false and every action is ignored.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.IronsourceServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

public class IronsourceServices {

    /**
     * Resolved by `HydraServices.loadService`. If it cannot be created, the empty bridge below
     * stays active.
     */
    private static final String EXT_CLASS = "es.fentavex.hydra.ext.ads.IronsourcePlatform";

    /**
     * Never null: the static initializer sets the fallback before any method can use it.
     */
    private static IronsourceServicesBridge mIronsourceServicesBridge;

    static {
        mIronsourceServicesBridge = new EmptyIronsourceServiceBridge();
    }

    /**
     * Passes the current bridge as the fallback, and returns the result so `HydraServices` can
     * forward lifecycle events to it.
     */
    protected static ServiceBridge load() {
        mIronsourceServicesBridge = HydraServices.loadService(EXT_CLASS, mIronsourceServicesBridge);
        return mIronsourceServicesBridge;
    }

    /**
     * Implemented in a native library. That library must be loaded before any of these methods is
     * called, or the JVM throws `UnsatisfiedLinkError`.
     */
    public static native void onVideoAvailabilityChanged(long cppPointer, boolean enabled);

    /**
     * The only native callback here that returns a value, so its boolean reaches whichever Java
     * code invokes it.
     */
    public static native boolean onOfferWallRewardsReceived(long cppPointer, int remainingCount, int totalCount, boolean lastRewardDelivery);

    public static native void onVideoClosed(long cppPointer);

    public static native void onVideoFailedToShow(long cppPointer, String errorMessage);

    public static native void onVideoOpened(long cppPointer);

    public static native void onInterstitialClicked(long cppPointer);

    public static native void onInterstitialClosed(long cppPointer);

    public static native void onInterstitialFailedToLoad(long cppPointer, String errorMessage);

    public static native void onInterstitialFailedToShow(long cppPointer, String errorMessage);

    public static native void onInterstitialLoaded(long cppPointer);

    public static native void onInterstitialOpened(long cppPointer);

    public static native void onInterstitialShowed(long cppPointer);

    public static native void onOfferWallAvailabilityChanged(long cppPointer, boolean enabled);

    public static native void onOfferWallClosed(long cppPointer);

    public static native void onOfferWallFailedToShow(long cppPointer, String errorMessage);

    public static native void onOfferWallOpened(long cppPointer);

    public static native void onOfferWallRewardsFailed(long cppPointer, String errorMessage);

    public static native void onVideoReceivedReward(long cppPointer, String rewardStatus);

    /**
     * Configuration functions
     */

    public static void initService(String appKey, boolean useInterstitials,  boolean useOfferWall) {
        // The two flags let the caller opt in to interstitials and the offer wall at setup. The
        // empty bridge ignores all three arguments.
        mIronsourceServicesBridge.initService(appKey, useInterstitials, useOfferWall);
    }

    public static void setDelegate(long cppPointer) {
        // Hands the native `long` to the bridge. The empty bridge discards it.
        mIronsourceServicesBridge.setDelegate(cppPointer);
    }

    public static void setSegment(String segment) {
        mIronsourceServicesBridge.setSegment(segment);
    }


    /**
     * VIDEOS
     */

    public static void initVideos(String userId) {
        mIronsourceServicesBridge.initVideos(userId);
    }

    public static boolean isVideoAvailable() {
        // False whenever no extension class was loaded.
        return mIronsourceServicesBridge.isVideoAvailable();
    }

    public static void showVideo(String placement) {
        mIronsourceServicesBridge.showVideo(placement);
    }

    /**
     * INTERSTITIAL
     */

    public static void initInterstitials(String userId) {
        mIronsourceServicesBridge.initInterstitials(userId);
    }

    public static boolean isInterstitialAvailable() {
        return mIronsourceServicesBridge.isInterstitialAvailable();
    }

    public static void loadInterstitial() {
        // Requests a load; whether an ad is ready is checked separately through
        // `isInterstitialAvailable`.
        mIronsourceServicesBridge.loadInterstitial();
    }

    public static void showInterstitial(String placement) {
        // The placement string is passed to the bridge unchanged.
        mIronsourceServicesBridge.showInterstitial(placement);
    }

    /**
     * OFFERWALL
     */

    public static void initOfferWall(String userId) {
        mIronsourceServicesBridge.initOfferWall(userId);
    }

    public static boolean isOfferWallAvailable() {
        return mIronsourceServicesBridge.isOfferWallAvailable();
    }

    public static void showOfferWall() {
        mIronsourceServicesBridge.showOfferWall();
    }

    public static void showOfferWallStatus(String title, String message) {
        // Both strings are passed straight through. The empty bridge shows nothing.
        mIronsourceServicesBridge.showOfferWallStatus(title, message);
    }

    public static void fetchOfferWallReward() {
        // Asks the bridge for pending offer-wall rewards; the empty bridge never produces any.
        mIronsourceServicesBridge.fetchOfferWallReward();
    }

    public static void validateIntegration() {
        mIronsourceServicesBridge.validateIntegration();
    }

    /**
     * Fallback when the extension class is absent. The three availability checks return false, and
     * each remaining method has an empty body.
     */
    private static class EmptyIronsourceServiceBridge extends IronsourceServicesBridge {

        @Override
        public void initService(String appKey, boolean useInterstitials,  boolean useOfferWall) {
        }

        @Override
        public void setDelegate(long cppPointer) {
        }

        @Override
        public void setSegment(String segment) {
        }

        @Override
        public void initVideos(String userId) {
        }

        @Override
        public boolean isVideoAvailable() {
            return false;
        }

        @Override
        public void showVideo(String placement) {
        }

        @Override
        public void initInterstitials(String userId) {
        }

        @Override
        public boolean isInterstitialAvailable() {
            return false;
        }

        @Override
        public void loadInterstitial() {
        }

        @Override
        public void showInterstitial(String placement) {
        }

        @Override
        public void initOfferWall(String userId) {
        }

        @Override
        public boolean isOfferWallAvailable() {
            return false;
        }

        @Override
        public void showOfferWall() {
        }

        @Override
        public void showOfferWallStatus(String title, String message) {
        }

        @Override
        public void fetchOfferWallReward() {
        }

        @Override
        public void validateIntegration() {
        }
    }
}
