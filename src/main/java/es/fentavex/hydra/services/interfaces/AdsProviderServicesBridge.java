/*
 * Abstract surface for an ads provider covering three kinds of ad: the offer wall, video ads and
 * interstitials. Each kind has a setUp call and an init call that takes an app id, a user id, a
 * security token and a native callback handle. After that come the kind's own availability,
 * preload and show calls. The segmentation setters tag each kind with field and value pairs.
 */
package es.fentavex.hydra.services.interfaces;

import java.util.Map;

/**
 * Inherits ServiceBridge's hooks, which do nothing unless overridden.
 */
public abstract class AdsProviderServicesBridge extends ServiceBridge
{
    public abstract void setUpSponsorPayOfferWall();

    public abstract void initSponsorPayOfferWall(String appID, String userID, String securityToken, long callbackId);

    public abstract void openOfferWall(long callbackId);

    public abstract void fetchOfferWallReward(String pvc);

    public abstract void setVideoAdSegmentationParameter(String field, String value);

    public abstract void setInterstitialSegmentationParameter(String field, String value);

    public abstract void setOfferWallSegmentationParameter(String field, String value);

    public abstract void setUpSponsorPayVideos();

    public abstract void initSponsorPayVideos(String appID, String userID, String securityToken, long callbackId);

    /**
     * Availability is answered as a plain boolean; preloadVideoAd takes its options as string
     * pairs, and getVideoLoadingError reports a failed load as text.
     */
    public abstract boolean isVideoAdAvailable();

    public abstract String getVideoLoadingError();

    public abstract void preloadVideoAd(Map<String, String> options);

    public abstract void playVideoAd();

    public abstract void setUpSponsorPayInterstitials();

    public abstract void initSponsorPayInterstitials(String appID, String userID, String securityToken, long callbackId);

    public abstract boolean isInterstitialAvailable();

    public abstract void preloadInterstitial();

    public abstract void showInterstitial();

    public abstract void openOfferWallStatus();

    public abstract boolean isOfferWallStatusAvailable();
}
