/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.ext.marketing.AppsFlyerTracker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(AppsFlyerTracker.class)
public class ShadowAppsFlyerTracker
{
	@Implementation
	protected static void onReferralAcquired(Map<String, String> data, long cppPointer)
	{
		NativeLog.call("AppsFlyerTracker.onReferralAcquired", new TreeMap<>(data), cppPointer);
	}

	@Implementation
	protected static void onAppOpenAttributionReceived(Map<String, String> data, long cppPointer)
	{
		NativeLog.call("AppsFlyerTracker.onAppOpenAttributionReceived", new TreeMap<>(data), cppPointer);
	}

	@Implementation
	protected static void onUserInviteLinkReceived(long requestId, String link, long cppPointer)
	{
		NativeLog.call("AppsFlyerTracker.onUserInviteLinkReceived", requestId, link, cppPointer);
	}

	@Implementation
	protected static void onUserInviteLinkError(long requestId, String error, long cppPointer)
	{
		NativeLog.call("AppsFlyerTracker.onUserInviteLinkError", requestId, error, cppPointer);
	}
}
