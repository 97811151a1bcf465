/*
 * Stand-in for the AppsFlyer SDK (an attribution service; no served version has every member the
 * game calls). Called members only. No attribution server is reachable: conversion data is worked
 * out on the device from the install referrer received, and invite links are built locally.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the invite link from the OneLink id and the parameters set on it. */
public class LinkGenerator
{
	private final Map<String, String> mParameters = new LinkedHashMap<>();

	LinkGenerator()
	{
		mParameters.put("pid", "af_app_invites");
	}

	public LinkGenerator setChannel(String channel)
	{
		mParameters.put("af_channel", channel);
		return this;
	}

	public LinkGenerator setCampaign(String campaign)
	{
		mParameters.put("c", campaign);
		return this;
	}

	public LinkGenerator setReferrerName(String name)
	{
		mParameters.put("af_referrer_name", name);
		return this;
	}

	public LinkGenerator setReferrerImageURL(String url)
	{
		mParameters.put("af_referrer_image_url", url);
		return this;
	}

	public LinkGenerator setReferrerUID(String uid)
	{
		mParameters.put("af_referrer_uid", uid);
		return this;
	}

	public LinkGenerator addParameters(Map<String, String> parameters)
	{
		if (parameters != null) {
			mParameters.putAll(parameters);
		}
		return this;
	}

	public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener)
	{
		String oneLinkId = AppsFlyerProperties.getInstance().getString("oneLinkId");
		if (oneLinkId == null || oneLinkId.isEmpty()) {
			listener.onResponseError("No OneLink id is set");
			return;
		}
		// The SDK asks its server for the link and answers later; here the listener is called at
		// once, on the calling thread, with every parameter in the query and pid first.
		Uri.Builder builder = new Uri.Builder().scheme("https").authority("onelink.invalid").appendPath(oneLinkId);
		for (Map.Entry<String, String> entry : mParameters.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		listener.onResponse(builder.build().toString());
	}
}
