/*
 * Stand-in for the cocos2d-x engine's renderer. No GL context exists on this host, so it reports
 * that no GL implementation is present instead of the strings a device's driver would give.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer
{
	public String getGlRenderer()
	{
		return "none (cocos2d-x stand-in)";
	}

	public String getGlVendor()
	{
		return "none";
	}

	public String getGlVersion()
	{
		return "none";
	}

	public String getGlExtensions()
	{
		return "";
	}
}
