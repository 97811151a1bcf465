/*
 * Static facade for a game services integration covering sign-in, achievements, leaderboards,
 * events, player stats and their activities. Each request method forwards to a bridge and returns
 * an int status from Error right away. The bridge starts as EmptyGamesServicesBridge and is
 * replaced by load() with the platform class named by EXT_CLASS. Full results arrive later through
 * the native methods, tagged with the request's callbackId. The fallback returns
 * GooglePlayNotAvailable from every request and calls no native method, so no callback follows.
 * onCreate and onActivityResult pass Activity events on to the bridge.
 */
package es.fentavex.hydra.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.services.interfaces.GamesServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

public class GamesServices
{
	/**
	 * Integer status codes returned by the request methods. This is an inner class, but it holds
	 * only compile-time constants, so they are read as GamesServices.Error.X without an instance.
	 */
	public class Error
	{
		public static final int None = 0;
		public static final int RequiresUI = 100; // A request was made from a
		// non-UI-bound service but the service
		// needed to show UI
		// to obtain a result.
		public static final int AlreadyLoggedIn = 101;
		public static final int LoginFailed = 103; // Login failed.
		public static final int LogoutFailed = 104;// Logout failed.
		public static final int AchievementsDownloadFailed = 105; // achievement
		// download
		// failed.
		public static final int EventsDownloadFailed = 107;
		public static final int UpdateScoreFailed = 108;
		public static final int Unknown = 120; // unknown error
		public static final int UserCancelled = 121;
		public static final int Authentication = 122; // error in authenication
		public static final int Connection = 123; // error in connection
		public static final int GooglePlayNotAvailable = 124;
		public static final int GooglePlayMisconfigured = 125;
	}

	//Native Callbacks
	public static native void onLoginFinished(final int result, final String message, final long callbackId);

	public static native void onLogoutFinished(final int result, final String message, final long callbackId);

	public static native void onEventsLoaded(final int result, final String message, final long callbackId);

	public static native void onAchievementsLoaded(final int result, final String message, final long callbackId);

	public static native void onLoadLeaderboardsLoaded(final int result, final String message, final long callbackId);

	/**
	 * The stats arrive as separate primitives rather than one object, so the argument order has to
	 * match the native implementation exactly.
	 */
	public static native void onPlayerStatsLoaded(final int result, final String message, final float averageSessionLength, final int daysSinceLastPlay,
			final int numberOfPurchases, final int numberOfSessions, final float sessionPercentile, final float spendPercentile, final long callbackId);

	public static native void setUserData(final String playerId, final String displayName, final String serverAuthCode, final String idToken, final long callbackId);

	/**
	 * Each achievement field comes in its own array, with step counts as int arrays, and one
	 * callbackId covers the whole batch.
	 */
	public static native void addAchievements(final String[] ids, final String[] names, final String[] descriptions, final String[] images, final int[] steps, final int[] totalSteps,
			final long callbackId);

	public static native void addLoadLeaderboards(final String[] ids, final String[] names, final String[] iconURLs, final long[] scores, final long callbackId);

	public static native void onFriendsLoaded(final String[] names, final String[] iconURLs, final long callbackId);
	
	private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformGamesServices";
	/**
	 * Shared by all request methods; it starts as the fallback, so calls before load() get a
	 * status code instead of a NullPointerException.
	 */
	private static GamesServicesBridge mGamesServices = new EmptyGamesServicesBridge();

	protected static ServiceBridge load() {
		// If loadService returns anything that is not a GamesServicesBridge, the assignment throws
		// ClassCastException.
		mGamesServices = HydraServices.loadService(EXT_CLASS, mGamesServices);
		return mGamesServices;
	}

	public static int clearStoredUser(final long callbackId) {
		return mGamesServices.clearStoredUser(callbackId);
	}

	/**
	 * The flags and serverClientId are forwarded unchanged; the int returned is only the immediate
	 * status, and the login outcome comes through onLoginFinished.
	 */
	public static int login(final boolean withUI, final String serverClientId, final boolean requestServerAuthCode, final boolean requestIdToken, final long callbackId) {
		return mGamesServices.login(withUI, serverClientId, requestServerAuthCode, requestIdToken, callbackId);
	}

	public static int logout(final long callbackId) {
		return mGamesServices.logout(callbackId);
	}

	public static int loadAchievements(final long callbackId) {
		return mGamesServices.loadAchievements(callbackId);
	}

	public static int loadLeaderboards(final long callbackId) {
		return mGamesServices.loadLeaderboards(callbackId);
	}

	public static int achievementIncrement(final String achievementID, final int count, final long callbackId) {
		return mGamesServices.achievementIncrement(achievementID, count, callbackId);
	}

	public static int loadEvents(final long callbackId) {
		return mGamesServices.loadEvents(callbackId);
	}

	public static int eventIncrement(final String eventID, final int increment, final long callbackId) {
		return mGamesServices.eventIncrement(eventID, increment, callbackId);
	}

	public static int checkPlayerStats(final long callbackId) {
		return mGamesServices.checkPlayerStats(callbackId);
	}

	public static int updateScore(final long score, final long callbackId) {
		return mGamesServices.updateScore(score, callbackId);
	}

	/**
	 * Overload that names a leaderboard; the one above passes only the score, and the bridge
	 * decides which board that updates.
	 */
	public static int updateScore(final String leaderboardID, final long score, final long callbackId) {
		return mGamesServices.updateScore(leaderboardID, score, callbackId);
	}

	public static int launchAchievementsActivity(final long callbackId) {
		return mGamesServices.launchAchievementsActivity(callbackId);
	}

	public static int launchLeaderboardsActivity(final long callbackId) {
		return mGamesServices.launchLeaderboardsActivity(callbackId);
	}

	public static int launchVideoRecordActivity(final long callbackId) {
		return mGamesServices.launchVideoRecordActivity(callbackId);
	}

	public static int launchUpdateGamesServicesActivity(final long callbackId) {
		return mGamesServices.launchUpdateGamesServicesActivity(callbackId);
	}

	public static int isGamesServicesAvailable(final long callbackId) {
		return mGamesServices.isGamesServicesAvailable(callbackId);
	}

	public static String getDeviceAID() {
		return mGamesServices.getDeviceAID();
	}

	public static String getDeviceAIDoptout() {
		return mGamesServices.getDeviceAIDoptout();
	}

	/**
	 * EmptyGamesServicesBridge does not override these two hooks, so with the fallback the
	 * GamesServicesBridge base versions handle them.
	 */
	public static void onCreate(final Activity activity, final Bundle savedInstanceState) {
		mGamesServices.onCreate(activity, savedInstanceState);
	}

	public static void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
		mGamesServices.onActivityResult(requestCode, responseCode, intent);
	}
	
	// Fallback bridge used until a platform implementation is loaded
	private static class EmptyGamesServicesBridge extends GamesServicesBridge
	{
		public EmptyGamesServicesBridge() {
			super();
		}
		
		/**
		 * Every int method of the fallback returns 124 (GooglePlayNotAvailable) and ignores
		 * callbackId, so nothing ever reaches the native callbacks.
		 */
		@Override
		public int clearStoredUser(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int login(final boolean withUI, final String serverClientId, final boolean requestServerAuthCode, final boolean requestIdToken, final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int logout(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int loadAchievements(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int loadLeaderboards(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int achievementIncrement(final String achievementID, final int count, final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int loadEvents(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int eventIncrement(final String eventID, final int increment, final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int checkPlayerStats(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int updateScore(final long score, final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int updateScore(final String leaderboardID, final long score, final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int launchAchievementsActivity(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int launchLeaderboardsActivity(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int launchVideoRecordActivity(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int launchUpdateGamesServicesActivity(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};
		
		@Override
		public int isGamesServicesAvailable(final long callbackId){
			return Error.GooglePlayNotAvailable; 
		};

		@Override
		public String getDeviceAID() {
			// A non-empty marker string, while the AdsServices fallback returns "" for its
			// advertising id, so a caller testing for an empty id will not notice this one.
			return "<unavailable>";
		}
		
		@Override
		public String getDeviceAIDoptout() {
			// The opt-out flag comes back as the text "false", not a boolean, so callers have to
			// compare or parse the string.
			return "false";
		}
	}
}
