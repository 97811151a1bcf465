/*
 * Declares abstract ad operations keyed by an app key. Setup goes either through initService,
 * whose flags choose interstitials and offer wall, or through a separate init method per format.
 * Each format, interstitial, offer wall and video, pairs a boolean availability check with a show
 * call. A delegate is set as a long value.
 */
package es.fentavex.hydra.services.interfaces;

public abstract class IronsourceServicesBridge extends ServiceBridge
{
    public abstract void initService(String appKey, boolean includeInterstitial, boolean includeOfferWall);

    public abstract void validateIntegration();

    public abstract void initInterstitials(String appKey);

    public abstract void initOfferWall(String appKey);

    public abstract void initVideos(String appKey);

    public abstract void setDelegate(long cppDelegatePtr);

    public abstract void setSegment(String segment);

    public abstract void loadInterstitial();

    public abstract boolean isInterstitialAvailable();

    public abstract void showInterstitial(String placementID);

    public abstract boolean isOfferWallAvailable();

    public abstract void fetchOfferWallReward();

    public abstract void showOfferWall();

    public abstract void showOfferWallStatus(String resultMessage, String errorMessage);

    public abstract boolean isVideoAvailable();

    public abstract void showVideo(String placementID);
}
