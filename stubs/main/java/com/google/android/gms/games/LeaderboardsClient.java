/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient
{
	LeaderboardsClient() {}

	public Task<AnnotatedData<LeaderboardBuffer>> loadLeaderboardMetadata(boolean forceReload)
	{
		return Games.loaded(Games.noLeaderboards());
	}

	/** No score is stored for the player. */
	public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span, int leaderboardCollection)
	{
		return Games.loaded((LeaderboardScore) null);
	}

	/**
	 * The score is discarded, so loadCurrentPlayerLeaderboardScore still gives null after a
	 * submit.
	 */
	public void submitScore(String leaderboardId, long score) {}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		return Games.noScreen();
	}
}
