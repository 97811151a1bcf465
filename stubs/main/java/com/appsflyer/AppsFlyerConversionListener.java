/*
 * Stand-in for the AppsFlyer SDK (an attribution service; no served version has every member the
 * game calls). Called members only. No attribution server is reachable: conversion data is worked
 * out on the device from the install referrer received, and invite links are built locally.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener
{
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String errorMessage);

	/**
	 * AppsFlyerLib here never calls this method, nor either failure method.
	 */
	void onAppOpenAttribution(Map<String, String> attributionData);

	void onAttributionFailure(String errorMessage);
}
