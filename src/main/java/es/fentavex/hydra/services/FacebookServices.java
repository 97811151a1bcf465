/*
 * Static facade for Facebook login, Graph queries, app requests and posts. Each public method
 * forwards to a bridge that starts as EmptyFacebookServicesBridge and is replaced by load() with
 * the platform class named in EXT_CLASS. Asynchronous operations take a callbackId and report back
 * through the native on... methods, using one of the status codes defined here. The fallback
 * answers at once, inside the same call, with SERVICE_UNAVAILABLE_ERROR_CODE, and its getters
 * return false, null or an empty string.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.FacebookServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FacebookServices
{
	/**
	 * Status codes passed to the native callbacks; user cancellation is the only negative value,
	 * and the fallback bridge uses only SERVICE_UNAVAILABLE_ERROR_CODE.
	 */
	public static final int SUCCESS_CODE = 0;
	public static final int SERVICE_UNAVAILABLE_ERROR_CODE = 1;
	public static final int DENIED_PERMISSIONS_ERROR_CODE = 2;
	public static final int USER_CANCELLED_ERROR_CODE = -1;
	public static final int SERVICE_ERROR_CODE = 3;

	/**
	 * Starts as the fallback, so calls made before load() still get a callback or a default value.
	 */
	private static FacebookServicesBridge mFacebookServicesBridge = new EmptyFacebookServicesBridge();
	private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformFacebookServices";

	protected static ServiceBridge load() {
		// If loadService returns anything that is not a FacebookServicesBridge, the assignment throws
		// ClassCastException.
		mFacebookServicesBridge = HydraServices.loadService(EXT_CLASS, mFacebookServicesBridge);
		return mFacebookServicesBridge;
	}

	public static void loginWithReadPermissions(final String[] permissions, final long callbackId) {
		mFacebookServicesBridge.loginWithReadPermissions(permissions, callbackId);
	}

	public static void loginWithPublishPermissions(final String[] permissions, final long callbackId) {
		mFacebookServicesBridge.loginWithPublishPermissions(permissions, callbackId);
	}

	public static void doQueryGraph(final String path, final String method, final Map<String, String> parameters, final long callbackId) {
		mFacebookServicesBridge.doQueryGraph(path, method, parameters, callbackId);
	}

	public static void doSendAppRequest(final String title, final String message, final String actionType, final String objectId, final String filters, final String data,
			final String[] to, final String[] suggestions, final long callbackId) {
		// Arrays.asList throws NullPointerException on a null array, so to and suggestions must be
		// non-null (they may be empty). The lists are fixed-size views backed by the caller's
		// arrays.
		mFacebookServicesBridge.doSendAppRequest(title, message, actionType, objectId, filters, data, Arrays.asList(to), Arrays.asList(suggestions), callbackId);
	}

	public static void doPostOnWall(final String message, final String url, final long callbackId) {
		mFacebookServicesBridge.doPostOnWall(message, url, callbackId);
	}

	public static void doPostWithDialog(final String url, final long callbackId) {
		mFacebookServicesBridge.doPostWithDialog(url, callbackId);
	}

	public static void logout() {
		mFacebookServicesBridge.logout();
	}

	public static void setDefaultPublishAudience(final String audience) {
		mFacebookServicesBridge.setDefaultPublishAudience(audience);
	}

	public static void setLoginBehaviour(final String behaviour) {
		mFacebookServicesBridge.setLoginBehaviour(behaviour);
	}

	public static void setApiVersion(final String version) {
		mFacebookServicesBridge.setApiVersion(version);
	}

	public static String getAccessToken() {
		return mFacebookServicesBridge.getAccessToken();
	}

	public static boolean hasPermissions(final String[] permissions) {
		return mFacebookServicesBridge.hasPermissions(permissions);
	}

	public static boolean hasSession() {
		return mFacebookServicesBridge.hasSession();
	}

	public static boolean isFacebookAvailable() {
		return mFacebookServicesBridge.isFacebookAvailable();
	}

	public static void setAppId(final String appId) {
		mFacebookServicesBridge.setAppId(appId);
	}

	public static String getAppId() {
		return mFacebookServicesBridge.getAppId();
	}

	// CALLBACKS
	public static native void onLoginResult(final String[] permissions, final int status, final String error, final long callbackId);

	/**
	 * The fallback bridge never calls this one.
	 */
	public static native void onRequestUserInfo(final int status, final String error, final String id, final String message, final long callbackId);

	public static native void onRequestResponse(final int status, final String error, final String token, final String response, final long callbackId);

	public static native void onAppRequestResponse(final int status, final String error, final String id, final String[] ids, final long callbackId);

	public static native void onPostResult(final String id, final int status, final String error, final long callbackId);

	// Fallback bridge used until a platform implementation is loaded
	private static class EmptyFacebookServicesBridge extends FacebookServicesBridge
	{
		public EmptyFacebookServicesBridge() {
			super();
		}

		/**
		 * Login fails at once with an empty permissions array, whatever permissions were asked
		 * for.
		 */
		public void loginWithReadPermissions(final String[] permissions, final long callbackId) {
			onLoginResult(new String[0], SERVICE_UNAVAILABLE_ERROR_CODE, "Unavailable Facebook Service", callbackId);
		}

		public void loginWithPublishPermissions(final String[] permissions, final long callbackId) {
			onLoginResult(new String[0], SERVICE_UNAVAILABLE_ERROR_CODE, "Unavailable Facebook Service", callbackId);
		}

		/**
		 * Graph queries are answered through onRequestResponse, with an empty token and response.
		 */
		public void doQueryGraph(final String path, final String method, final Map<String, String> parameters, final long callbackId) {
			onRequestResponse(SERVICE_UNAVAILABLE_ERROR_CODE, "Empty implementation for Facebook Services", "", "", callbackId);
		}

		public void doSendAppRequest(final String title, final String message, final String actionType, final String objectId, final String filters, final String data, final List<String> to,
				final List<String> suggestions, final long callbackId) {
			// Reports an empty request id and an empty recipient array, so no request counts as
			// sent.
			onAppRequestResponse(SERVICE_UNAVAILABLE_ERROR_CODE, "Empty implementation for Facebook Services", "", new String[] { }, callbackId);
		}

		public void doPostOnWall(final String message, final String url, final long callbackId) {
			// Posts fail with an empty post id.
			onPostResult("", SERVICE_UNAVAILABLE_ERROR_CODE, "Service Unavailable", callbackId);
		}

		public void doPostWithDialog(final String url, final long callbackId) {
			onPostResult("", SERVICE_UNAVAILABLE_ERROR_CODE, "Service Unavailable", callbackId);
		}

		public void logout() {
		}

		public void setDefaultPublishAudience(final String audience) {
		}

		public void setLoginBehaviour(final String behaviour) {
		}

		public void setApiVersion(final String version) {
		}

		/**
		 * The fallback returns null here but "" from getAppId, so callers must check the token for
		 * null.
		 */
		public String getAccessToken() {
			return null;
		}

		public boolean hasPermissions(final String[] permissions) {
			return false;
		}

		public boolean hasSession() {
			return false;
		}

		public boolean isFacebookAvailable() {
			return false;
		}

		public void setAppId(final String appId) {
		}

		public String getAppId() {
			return "";
		}
	}
}
