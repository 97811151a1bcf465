/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

public final class LeaderboardBuffer extends AbstractDataBuffer<Leaderboard>
{
	public LeaderboardBuffer()
	{
		super(null);
	}

	@Override
	public Leaderboard get(int position)
	{
		throw new IndexOutOfBoundsException("No leaderboard at " + position);
	}
}
