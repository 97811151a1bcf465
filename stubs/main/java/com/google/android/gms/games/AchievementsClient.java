/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class AchievementsClient
{
	AchievementsClient() {}

	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
	{
		return Games.loaded(Games.noAchievements());
	}

	/**
	 * unlock and setSteps record nothing, so a later load still has no achievements.
	 */
	public void unlock(String id) {}

	public void setSteps(String id, int numSteps) {}

	public Task<Intent> getAchievementsIntent()
	{
		return Games.noScreen();
	}
}
