/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games
{
	private Games() {}

	/**
	 * Every getter ignores the activity, and only PlayersClient keeps the account; nothing checks
	 * that the account is signed in to Games.
	 */
	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
	{
		return new GamesClient();
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
	{
		return new PlayersClient(account);
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
	{
		return new LeaderboardsClient();
	}

	public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account)
	{
		return new VideosClient();
	}

	public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account)
	{
		return new EventsClient();
	}

	public static PlayerStatsClient getPlayerStatsClient(Activity activity, GoogleSignInAccount account)
	{
		return new PlayerStatsClient();
	}

	static <T> Task<AnnotatedData<T>> loaded(T data)
	{
		return Tasks.forResult(new AnnotatedData<T>(data));
	}

	/** The Play Games screens are not on this host. */
	static Task<Intent> noScreen()
	{
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Play Games is not on this host")));
	}

	static Task<Void> done()
	{
		return Tasks.forResult(null);
	}

	static AchievementBuffer noAchievements()
	{
		return new AchievementBuffer();
	}

	static LeaderboardBuffer noLeaderboards()
	{
		return new LeaderboardBuffer();
	}

	static EventBuffer noEvents()
	{
		return new EventBuffer();
	}
}
