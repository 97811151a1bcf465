/*
 * Stand-in for the AppsFlyer SDK (an attribution service; no served version has every member the
 * game calls). Called members only. No attribution server is reachable: conversion data is worked
 * out on the device from the install referrer received, and invite links are built locally.
 */
package com.appsflyer.share;

import android.content.Context;

import java.util.Map;

public class ShareInviteHelper
{
	public static LinkGenerator generateInviteUrl(Context context)
	{
		return new LinkGenerator();
	}

	/** Invites are counted by the attribution server, which is not here. */
	public static void trackInvite(Context context, String channel, Map<String, String> additionalParameters)
	{
	}
}
