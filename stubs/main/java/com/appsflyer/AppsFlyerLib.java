/*
 * Stand-in for the AppsFlyer SDK (an attribution service; no served version has every member the
 * game calls). Called members only. No attribution server is reachable: conversion data is worked
 * out on the device from the install referrer received, and invite links are built locally.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib
{
	private static final AppsFlyerLib sInstance = new AppsFlyerLib();
	private AppsFlyerConversionListener mConversionListener;

	public static AppsFlyerLib getInstance()
	{
		return sInstance;
	}

	public String getSdkVersion()
	{
		// A fixed string, where the SDK gives its version number.
		return "stand-in";
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context)
	{
		set("devKey", devKey);
		mConversionListener = conversionListener;
		return this;
	}

	public void setDebugLog(boolean enabled)
	{
		set("debugLog", enabled);
	}

	public void setCustomerUserId(String id)
	{
		set("customerUserId", id);
	}

	public void setDeviceTrackingDisabled(boolean disabled)
	{
		set("deviceTrackingDisabled", disabled);
	}

	public void setOutOfStore(String store)
	{
		set("outOfStore", store);
	}

	public void setAppInviteOneLink(String oneLinkId)
	{
		set("oneLinkId", oneLinkId);
	}

	public void setAndroidIdData(String androidId)
	{
		set("androidId", androidId);
	}

	public void enableUninstallTracking(String senderId)
	{
		set("uninstallSenderId", senderId);
	}

	public void updateServerUninstallToken(Context context, String token)
	{
		set("uninstallToken", token);
	}

	/**
	 * Nothing is sent or tracked; the flag is only stored in AppsFlyerProperties.
	 */
	public void startTracking(Application application)
	{
		set("tracking", true);
	}

	/**
	 * The launch is attributed on the device: "Organic" without an install referrer, else
	 * "Non-organic" with the referrer's parameters. The answer comes later on the main thread, as
	 * the server's would.
	 */
	public void trackAppLaunch(Context context, String devKey)
	{
		final AppsFlyerConversionListener listener = mConversionListener;
		// No path calls onInstallConversionFailure, so a launch never reports failure.
		if (listener == null) {
			return;
		}
		final Map<String, String> data = new HashMap<>();
		String referrer = AppsFlyerProperties.getInstance().getString("referrer");
		if (referrer == null) {
			data.put("af_status", "Organic");
		} else {
			data.put("af_status", "Non-organic");
			Uri parsed = Uri.parse("?" + referrer);
			for (String name : parsed.getQueryParameterNames()) {
				data.put(name, parsed.getQueryParameter(name));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInstallConversionDataLoaded(data);
			}
		});
	}

	private void set(String key, Object value)
	{
		AppsFlyerProperties.getInstance().set(key, value);
	}
}
