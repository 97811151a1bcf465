/*
 * Stand-in for the AppsFlyer SDK (an attribution service; no served version has every member the
 * game calls). Called members only. No attribution server is reachable: conversion data is worked
 * out on the device from the install referrer received, and invite links are built locally.
 */
package com.appsflyer;

/**
 * Holds only the listener type; nothing is requested.
 */
public class CreateOneLinkHttpTask
{
	public interface ResponseListener
	{
		void onResponse(String link);

		void onResponseError(String error);
	}
}
