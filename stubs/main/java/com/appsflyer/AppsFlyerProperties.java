/*
 * Stand-in for the AppsFlyer SDK (an attribution service; no served version has every member the
 * game calls). Called members only. No attribution server is reachable: conversion data is worked
 * out on the device from the install referrer received, and invite links are built locally.
 */
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties
{
	private static final AppsFlyerProperties sInstance = new AppsFlyerProperties();
	private final Map<String, Object> mValues = new HashMap<>();

	public static AppsFlyerProperties getInstance()
	{
		return sInstance;
	}

	public synchronized boolean getBoolean(String key, boolean defaultValue)
	{
		Object value = mValues.get(key);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/**
	 * Package-private here, where the SDK's set overloads are public, so only this package can
	 * store values.
	 */
	synchronized void set(String key, Object value)
	{
		mValues.put(key, value);
	}

	public synchronized String getString(String key)
	{
		Object value = mValues.get(key);
		return value == null ? null : value.toString();
	}
}
