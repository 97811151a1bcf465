/*
 * Result holder passed from a leaderboard load to LeaderboardDataCallback. Its fields are final,
 * but getData returns the array itself, so a receiver's changes are seen by every holder of it.
 */
package es.fentavex.hydra.ext;

import com.google.android.gms.common.api.ApiException;

/**
 * Rows of id, display name, icon URI and raw score, with the load's outcome. The exception is
 * null when the load succeeded.
 */
class LeaderboardData {

	private final String[][] mData;
	private final boolean mSuccess;
	private final ApiException mException;

	LeaderboardData(String[][] data, boolean success, ApiException exception) {
		mData = data;
		mSuccess = success;
		mException = exception;
	}

	String[][] getData() {
		return mData;
	}

	boolean getSuccess() {
		return mSuccess;
	}

	ApiException getException() {
		return mException;
	}
}
