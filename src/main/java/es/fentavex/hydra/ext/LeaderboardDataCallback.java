/*
 * Implemented by the caller that requests a leaderboard load.
 */
package es.fentavex.hydra.ext;

/**
 * Gets the rows of a leaderboard load when it finishes.
 */
interface LeaderboardDataCallback {

	void onResult(LeaderboardData data);
}
