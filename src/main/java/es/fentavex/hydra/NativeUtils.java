/*
 * Keeps the activity given to init in a static field that every static helper reads, while the
 * native setters pass environment values across to native code. Calling any static helper before
 * init fails with a NullPointerException.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Process-wide singleton that the native side uses to reach the running activity, and through
 * which the environment settings are handed to the native side. init must run first.
 */
public enum NativeUtils
{
	instance;

	private static final String TAG = "NativeUtils";
	/**
	 * Shared by all callers; each init call replaces it, so the helpers always act on the last
	 * activity given.
	 */
	private static Activity sActivity;

	public void init(Activity activity)
	{
		sActivity = activity;
	}

	static Activity getActivity()
	{
		return sActivity;
	}

	// Environment settings, handed to the native side
	public native void setFappId(String appId);

	public native void setEnvironment(String environmentUrl);

	public native void setLocEnvironmentKey(String locEnvironmentKey);

	public native void setFeedActionDebug(int feedAction);

	public native void setResetCache(int resetCache);

	public native void setStaticUrlDebug(String staticUrl);

	public native void setForceUserId(String userId);

	public native void setForceSD();

	public native void setLocalizationUrlDebug(String localizationUrl);

	public static native void clearGameKeychain();

	/**
	 * Clears the app's data through the system, which also ends the app's process.
	 */
	public static void clearDataAndKillApp()
	{
		// clearApplicationUserData returns false when the system refuses the request; that case is
		// only logged and the method returns normally.
		ActivityManager activityManager = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if (!activityManager.clearApplicationUserData()) {
			Log.e(TAG, "The app's data could not be cleared");
		}
	}

	/**
	 * ActivityNotFoundException reaches the caller when nothing handles the intent.
	 */
	public static void startActivity(Intent intent)
	{
		sActivity.startActivity(intent);
	}

	public static SharedPreferences getSharedPreferences(String name, int mode)
	{
		// The mode is passed through unchanged, so the caller chooses Context.MODE_PRIVATE or any
		// other mode.
		return sActivity.getSharedPreferences(name, mode);
	}

	public static String getPackageName()
	{
		return sActivity.getPackageName();
	}

	/**
	 * The installed package's version code, or 0 when it cannot be read.
	 */
	public static int getAppVersion()
	{
		try {
			// Reads versionCode of the activity's own package; the flags value 0 asks for no extra
			// package data.
			return sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
