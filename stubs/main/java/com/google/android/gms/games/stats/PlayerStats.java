/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games.stats;

public interface PlayerStats
{
	float getAverageSessionLength();

	int getDaysSinceLastPlayed();

	int getNumberOfPurchases();

	int getNumberOfSessions();

	float getSessionPercentile();

	float getSpendPercentile();
}
