/*
 * Stand-in for the AppsFlyer SDK (an attribution service; no served version has every member the
 * game calls). Called members only. No attribution server is reachable: conversion data is worked
 * out on the device from the install referrer received, and invite links are built locally.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the install referrer that the store's broadcast carries. */
public class SingleInstallBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			AppsFlyerProperties.getInstance().set("referrer", referrer);
		}
	}
}
