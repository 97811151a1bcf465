/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.services.GamesServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GamesServices.class)
public class ShadowGamesServices
{
	@Implementation
	protected static void onLoginFinished(int result, String message, long callbackId)
	{
		NativeLog.call("GamesServices.onLoginFinished", result, message, callbackId);
	}

	@Implementation
	protected static void onLogoutFinished(int result, String message, long callbackId)
	{
		NativeLog.call("GamesServices.onLogoutFinished", result, message, callbackId);
	}

	@Implementation
	protected static void onEventsLoaded(int result, String message, long callbackId)
	{
		NativeLog.call("GamesServices.onEventsLoaded", result, message, callbackId);
	}

	@Implementation
	protected static void onAchievementsLoaded(int result, String message, long callbackId)
	{
		NativeLog.call("GamesServices.onAchievementsLoaded", result, message, callbackId);
	}

	@Implementation
	protected static void onLoadLeaderboardsLoaded(int result, String message, long callbackId)
	{
		NativeLog.call("GamesServices.onLoadLeaderboardsLoaded", result, message, callbackId);
	}

	@Implementation
	protected static void onPlayerStatsLoaded(int result, String message, float averageSessionLength, int daysSinceLastPlay,
			int numberOfPurchases, int numberOfSessions, float sessionPercentile, float spendPercentile, long callbackId)
	{
		NativeLog.call("GamesServices.onPlayerStatsLoaded", result, message, averageSessionLength, daysSinceLastPlay,
				numberOfPurchases, numberOfSessions, sessionPercentile, spendPercentile, callbackId);
	}

	@Implementation
	protected static void setUserData(String playerId, String displayName, String serverAuthCode, String idToken, long callbackId)
	{
		NativeLog.call("GamesServices.setUserData", playerId, displayName, serverAuthCode, idToken, callbackId);
	}

	@Implementation
	protected static void addAchievements(String[] ids, String[] names, String[] descriptions, String[] images, int[] steps, int[] totalSteps, long callbackId)
	{
		NativeLog.call("GamesServices.addAchievements", ids, names, descriptions, images, steps, totalSteps, callbackId);
	}

	@Implementation
	protected static void addLoadLeaderboards(String[] ids, String[] names, String[] iconURLs, long[] scores, long callbackId)
	{
		NativeLog.call("GamesServices.addLoadLeaderboards", ids, names, iconURLs, scores, callbackId);
	}
}
