/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.services.FacebookServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacebookServices.class)
public class ShadowFacebookServices
{
	@Implementation
	protected static void onLoginResult(String[] permissions, int status, String error, long callbackId)
	{
		NativeLog.call("FacebookServices.onLoginResult", permissions, status, error, callbackId);
	}

	@Implementation
	protected static void onRequestResponse(int status, String error, String token, String response, long callbackId)
	{
		NativeLog.call("FacebookServices.onRequestResponse", status, error, token, response, callbackId);
	}

	@Implementation
	protected static void onAppRequestResponse(int status, String error, String id, String[] ids, long callbackId)
	{
		NativeLog.call("FacebookServices.onAppRequestResponse", status, error, id, ids, callbackId);
	}

	@Implementation
	protected static void onPostResult(String id, int status, String error, long callbackId)
	{
		NativeLog.call("FacebookServices.onPostResult", id, status, error, callbackId);
	}
}
