/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayerStatsClient
{
	PlayerStatsClient() {}

	/** Stats are computed by the server, which is not here. */
	public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload)
	{
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR)));
	}
}
