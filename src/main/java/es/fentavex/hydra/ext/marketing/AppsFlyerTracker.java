/*
 * Bridges the AppsFlyer attribution SDK to native code through a single enum instance.
 * initAppsFlyer has to run first: it stores the dev key, the OneLink id and a native pointer, and
 * registers the tracker with the marketing and notification services. init(Activity) then stores
 * the activity, marks the tracker active and configures the SDK. Attribution data, install
 * conversion data and invite-link results arrive through callback listeners and are passed to the
 * static native methods along with the stored pointer. Most public methods do nothing until init
 * has run, and tracking and invite links also need a non-empty user id from setUserId.
 */
package es.fentavex.hydra.ext.marketing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.SingleInstallBroadcastReceiver;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;

import es.fentavex.hydra.InfoController;
import es.fentavex.hydra.marketing.MarketingAttributionListener;
import es.fentavex.hydra.services.MarketingAttributionServices;
import es.fentavex.hydra.services.NotificationServices;

import java.util.HashMap;
import java.util.Map;

public enum AppsFlyerTracker
    implements MarketingAttributionListener, NotificationServices.OnRegisterNotificationListener
{
	/**
	 * The single enum constant is the one shared tracker, and all of the state below lives on it.
	 */
	instance;

	static final String TAG = "AppsFlyerTracker";

	/**
	 * Routes SDK conversion callbacks onto the tracker; both failure callbacks are only logged
	 * under TAG and never reach native code.
	 */
	public class AppsFlyerListener implements AppsFlyerConversionListener
	{
		private AppsFlyerTracker mAppsFlyerTracker;

		public AppsFlyerListener(AppsFlyerTracker aAppsFlyerTracker)
		{
			mAppsFlyerTracker = aAppsFlyerTracker;
		}

		@Override
		public void onAppOpenAttribution(Map<String, String> aAttributionData)
		{
			mAppsFlyerTracker.onAppOpenAttribution(aAttributionData);
		}

		@Override
		public void onAttributionFailure(String aErrorMessage)
		{
			Log.e(TAG, aErrorMessage);
		}

		@Override
		public void onInstallConversionDataLoaded(Map<String, String> aConversionData)
		{
			mAppsFlyerTracker.onInstallConversionDataLoaded(aConversionData);
		}

		@Override
		public void onInstallConversionFailure(String aErrorMessage)
		{
			Log.e(TAG, aErrorMessage);
		}
	}

	/**
	 * init reads both the dev key and the OneLink id, calling isEmpty on the OneLink id, so this
	 * must run first with a non-null OneLink id.
	 */
	public void initAppsFlyer(String aAppsFlyerDevKey, String aOneLinkId, long aCppPointer)
	{
		mAppsFlyerDevKey = aAppsFlyerDevKey;
		mOneLinkId = aOneLinkId;
		mCppPointer = aCppPointer;
		MarketingAttributionServices.registerListener(this);
		NotificationServices.setRegisterNotificationListener(this);
	}

	public String getSDKVersion()
	{
		return AppsFlyerLib.getInstance().getSdkVersion();
	}

	/**
	 * This is ignored while inactive, so it has to be called after init, or trackInstall and
	 * generateUserInviteLink stay inert.
	 */
	public void setUserId(String aUserId)
	{
		if(mActive)
		{
			mUserId = aUserId;
			AppsFlyerLib.getInstance().setCustomerUserId(aUserId);
		}
	}

	public void setIsAnonymousUser(boolean aValue)
	{
		if(mActive)
		{
			AppsFlyerLib.getInstance().setDeviceTrackingDisabled(aValue);
		}
	}

	/**
	 * Reads the flag the SDK keeps under "deviceTrackingDisabled", which defaults to false; before
	 * init it returns false without consulting the SDK.
	 */
	public boolean isAnonymousUser()
	{
		if(mActive)
		{
			return AppsFlyerProperties.getInstance().getBoolean("deviceTrackingDisabled",false);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Runs only when active with a non-empty user id; uninstall tracking is keyed by the
	 * notification sender id, and the launch is tracked against the stored dev key.
	 */
	public void trackInstall(boolean aSendReferrer)
	{
		if (mActive && mUserId != null && !mUserId.isEmpty())
		{
			AppsFlyerLib.getInstance().enableUninstallTracking(NotificationServices.getSenderId());
			AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());
			AppsFlyerLib.getInstance().trackAppLaunch(mActivity, mAppsFlyerDevKey);
		}
	}

	/**
	 * Carries the request id and channel through the asynchronous link request, so the result
	 * reaches the caller that asked for it.
	 */
	private class UserInviteLinkResponseListener implements CreateOneLinkHttpTask.ResponseListener
	{
		private AppsFlyerTracker mAppsFlyerTracker;
		private final long mRequestId;
		private final String mChannel;

		public UserInviteLinkResponseListener(AppsFlyerTracker aAppsFlyerTracker, long aRequestId, String aChannel)
		{
			mAppsFlyerTracker = aAppsFlyerTracker;
			mRequestId = aRequestId;
			mChannel = aChannel;
		}

		@Override
		public void onResponse(String aLink)
		{
			mAppsFlyerTracker.onUserInviteLinkReceived(mRequestId, aLink, mChannel);
		}

		@Override
		public void onResponseError(String aError)
		{
			mAppsFlyerTracker.onUserInviteLinkError(mRequestId, aError);
		}
	}

	/**
	 * Empty optional strings are skipped, but none may be null because isEmpty is called on each.
	 * When the tracker is inactive or has no user id, the error callback still fires with the same
	 * request id instead of returning silently.
	 */
	public void generateUserInviteLink(long aRequestId, String aChannel, String aCampaign, String aReferrerFullName, String aReferrerImageUrl,
	                                   String aReferrerIngameId, Map<String, String> aUserParameters)
	{
		if(mActive && mUserId != null && !mUserId.isEmpty())
		{
			LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(mActivity);
			linkGenerator.setChannel(aChannel);

			// Optional parameters are only set when provided
			if(aCampaign.isEmpty() == false)
			{
				linkGenerator.setCampaign(aCampaign);
			}
			if(aReferrerFullName.isEmpty() == false)
			{
				linkGenerator.setReferrerName(aReferrerFullName);
			}
			if(aReferrerImageUrl.isEmpty() == false)
			{
				linkGenerator.setReferrerImageURL(aReferrerImageUrl);
			}
			if(aReferrerIngameId.isEmpty() == false)
			{
				linkGenerator.setReferrerUID(aReferrerIngameId);
			}
			linkGenerator.addParameters(aUserParameters);

			linkGenerator.generateLink(mActivity, new UserInviteLinkResponseListener(this, aRequestId, aChannel));
		}
		else
		{
			onUserInviteLinkError(aRequestId, "The AppsFlyer tracker hasn't been properly initialized");
		}
	}

	@Override
	public void init(Activity aActivity)
	{
		mActivity = aActivity;
		mActive = true;
		Context context = mActivity.getApplicationContext();
		AppsFlyerLib.getInstance().setDebugLog(false);
		AppsFlyerLib.getInstance().init(mAppsFlyerDevKey, new AppsFlyerListener(this), context);
		// Any installer other than the two store packages counts as out of store, including null
		// when no installer is recorded, and is passed to setOutOfStore.
		String store = mActivity.getPackageManager().getInstallerPackageName(context.getPackageName());
		if(!"com.android.vending".equals(store) && !"com.amazon.venezia".equals(store))
			AppsFlyerLib.getInstance().setOutOfStore(store);
		if(!mOneLinkId.isEmpty())
			AppsFlyerLib.getInstance().setAppInviteOneLink(mOneLinkId);

		AppsFlyerLib.getInstance().setAndroidIdData(InfoController.instance.getDeviceAndroidId());
    }

    @Override
    public void onResume()
    {
    }

	@Override
	public void onReceive(Intent intent)
	{
		// A fresh SDK receiver handles each install broadcast, with the stored activity as its
		// context.
		new SingleInstallBroadcastReceiver().onReceive(mActivity, intent);
	}

	@Override
	public void onRegister(String awsGCMToken)
	{
		// Called with the push token once the notification service has one; the token is handed to
		// the SDK for uninstall tracking.
		AppsFlyerLib.getInstance().updateServerUninstallToken(mActivity.getApplication(), awsGCMToken);
	}

	// Init
	private Activity mActivity;
	private boolean mActive = false;
	/**
	 * Opaque native handle that is passed back unchanged on every native callback.
	 */
	private long mCppPointer;

	// Data
	private String mAppsFlyerDevKey;
	private String mUserId;
	private String mOneLinkId;

	public void onInstallConversionDataLoaded(Map<String, String> aData)
	{
		if(mActive)
		{
			onReferralAcquired(aData, mCppPointer);
		}
	}

	public void onAppOpenAttribution(Map<String, String> aData)
	{
		if(mActive)
		{
			onAppOpenAttributionReceived(aData, mCppPointer);
		}
	}

	/**
	 * The invite is recorded with the SDK even when inactive; only the native callback depends on
	 * mActive.
	 */
	public void onUserInviteLinkReceived(long aRequestId, String aLink, String aChannel)
	{
		ShareInviteHelper.trackInvite(mActivity, aChannel, new HashMap<String, String>());
		if(mActive)
		{
			onUserInviteLinkReceived(aRequestId, aLink, mCppPointer);
		}
	}

	/**
	 * Not gated on mActive, so the failure path in generateUserInviteLink still reaches native
	 * code before init.
	 */
	public void onUserInviteLinkError(long aRequestId, String aError)
	{
		onUserInviteLinkError(aRequestId, aError, mCppPointer);
	}

	/**
	 * Implemented in native code; each of these receives the pointer stored by initAppsFlyer.
	 */
	public static native void onReferralAcquired(Map<String, String> aData, long aCppPointer);
	public static native void onAppOpenAttributionReceived(Map<String, String> aData, long aCppPointer);
	public static native void onUserInviteLinkReceived(long aRequestId, String aLink, long aCppPointer);
	public static native void onUserInviteLinkError(long aRequestId, String aError, long aCppPointer);
}
