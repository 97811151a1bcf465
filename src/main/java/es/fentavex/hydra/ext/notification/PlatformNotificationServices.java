/*
 * Fetches a GCM push token through Play Services on a background task and delivers it to
 * interested listeners. onCreate has to run first: it stores the activity, creates the listener
 * list and starts a refresh. Listeners added before any token exists are queued, called once when
 * a token is set, and then dropped. Listeners added later get the stored token at once. Both paths
 * are synchronized, so a listener added during delivery is not missed.
 */
package es.fentavex.hydra.ext.notification;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import es.fentavex.hydra.services.HydraServices;
import es.fentavex.hydra.services.NotificationServices;
import es.fentavex.hydra.services.interfaces.NotificationServicesBridge;

import java.util.ArrayList;
import java.util.List;

public class PlatformNotificationServices extends NotificationServicesBridge
{
	private static final String TAG = "PlatformNotificationServices";
	// Keys for Metadata
	private static final String SENDER_ID_KEY = "GOOGLE_API_PROJECT_NUMBER";
	/**
	 * Read from app metadata on first use and fetched again while still empty.
	 */
	private String mSenderId;
	/**
	 * Stays null until a refresh completes; after that it holds the token, or an empty string when
	 * notifications are disabled for the app.
	 */
	private String mPushNotificationToken;
	private List<NotificationServices.OnRegisterNotificationListener> mRegisterListeners;
	private Activity mActivity;

	/**
	 * Holds the running refresh so that a newer refresh or onDestroy can cancel it.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;

	@Override
	public void onCreate(Activity aCurrentActivity, Bundle aBundle)
	{
		mActivity = aCurrentActivity;
		mRegisterListeners = new ArrayList<>();
		refreshPushNotificationToken();
	}

	@Override
	public void onDestroy()
	{
		if (mRegisterTask != null)
		{
			mRegisterTask.cancel(true);
			mRegisterTask = null;
		}
		super.onDestroy();
	}

	private boolean isPlayServicesAvailable()
	{
		GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
		return googleApi.isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
	}

	@Override
	public String getSenderId()
	{
		if (mSenderId == null || mSenderId.isEmpty())
		{
			mSenderId = HydraServices.getMetadataForKey(SENDER_ID_KEY, "");
		}
		return mSenderId;
	}

	@Override
	public void refreshPushNotificationToken()
	{
		// Make sure there is Google Play Services installed with right version
		if (!isPlayServicesAvailable())
		{
			// Without usable Play Services no task runs, the token stays null, and queued
			// listeners keep waiting.
			return;
		}


		// First cancel the previous task
		if (mRegisterTask != null)
		{
			// The earlier task is cancelled with interruption, and the field is overwritten just
			// below.
			mRegisterTask.cancel(true);
		}

		// Register in GCM in a separated thread
		mRegisterTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					InstanceID instanceID = InstanceID.getInstance(mActivity);
					String aGCMToken = instanceID.getToken(getSenderId(), "GCM", null);

					// A null token becomes empty so that setNotificationToken still runs and
					// queued listeners are still called.
					if (aGCMToken == null) aGCMToken = "";
					Log.i(TAG, "GCM Registration Token received");
					setNotificationToken(aGCMToken);
				}
				catch (Exception e)
				{
					Log.e(TAG, "Failed to complete token refresh", e);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void ignore)
			{
				mRegisterTask = null;
			}
		}.execute(null, null, null);
	}

	private synchronized void setNotificationToken(String aGCMToken)
	{
		// Queued listeners get the raw token even when notifications are off; only the stored copy
		// is blanked. For example, with notifications off a queued listener gets "abc" while a
		// later one gets "".
		mPushNotificationToken = NotificationManagerCompat.from(mActivity).areNotificationsEnabled() ? aGCMToken : "";
		for(NotificationServices.OnRegisterNotificationListener aListener : mRegisterListeners)
		{
			aListener.onRegister(aGCMToken);
		}
		// Clearing after delivery means each queued listener is called once.
		mRegisterListeners.clear();
	}

	@Override
	public synchronized void setOnRegisterNotificationListener(NotificationServices.OnRegisterNotificationListener aListener)
	{
		// Any set token, even an empty one, answers new listeners at once.
		if (mPushNotificationToken != null)
		{
			aListener.onRegister(mPushNotificationToken);
		}
		else
		{
			mRegisterListeners.add(aListener);
		}
	}
}
