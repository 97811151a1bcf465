/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public interface Achievement
{
	int TYPE_STANDARD = 0;
	int TYPE_INCREMENTAL = 1;
	int STATE_UNLOCKED = 0;

	String getAchievementId();

	String getName();

	String getDescription();

	Uri getUnlockedImageUri();

	int getType();

	int getState();

	int getCurrentSteps();

	int getTotalSteps();
}
