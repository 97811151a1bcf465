/*
 * Stand-in for the cocos2d-x engine's renderer. No GL context exists on this host, so each of its
 * strings says that it is the stand-in's instead of giving what a device's driver would.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer
{
	public String getGlRenderer()
	{
		return "renderer of the cocos2d-x stand-in";
	}

	public String getGlVendor()
	{
		return "vendor of the cocos2d-x stand-in";
	}

	public String getGlVersion()
	{
		return "version of the cocos2d-x stand-in";
	}

	public String getGlExtensions()
	{
		return "extensions of the cocos2d-x stand-in";
	}
}
