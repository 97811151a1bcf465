/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.NativeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUtils.class)
public class ShadowNativeUtils
{
	@Implementation
	protected void setFappId(String appId)
	{
		NativeLog.call("NativeUtils.setFappId", appId);
	}

	@Implementation
	protected void setEnvironment(String environmentUrl)
	{
		NativeLog.call("NativeUtils.setEnvironment", environmentUrl);
	}

	@Implementation
	protected void setLocEnvironmentKey(String key)
	{
		NativeLog.call("NativeUtils.setLocEnvironmentKey", key);
	}

	@Implementation
	protected void setFeedActionDebug(int feedAction)
	{
		NativeLog.call("NativeUtils.setFeedActionDebug", feedAction);
	}

	@Implementation
	protected void setResetCache(int resetCache)
	{
		NativeLog.call("NativeUtils.setResetCache", resetCache);
	}

	@Implementation
	protected void setStaticUrlDebug(String url)
	{
		NativeLog.call("NativeUtils.setStaticUrlDebug", url);
	}

	@Implementation
	protected void setForceUserId(String userId)
	{
		NativeLog.call("NativeUtils.setForceUserId", userId);
	}

	@Implementation
	protected void setForceSD()
	{
		NativeLog.call("NativeUtils.setForceSD");
	}

	@Implementation
	protected void setLocalizationUrlDebug(String url)
	{
		NativeLog.call("NativeUtils.setLocalizationUrlDebug", url);
	}

	@Implementation
	protected static void clearGameKeychain()
	{
		NativeLog.call("NativeUtils.clearGameKeychain");
	}
}
