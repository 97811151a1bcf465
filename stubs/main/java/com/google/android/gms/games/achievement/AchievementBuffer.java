/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement>
{
	public AchievementBuffer()
	{
		super(null);
	}

	@Override
	public Achievement get(int position)
	{
		throw new IndexOutOfBoundsException("No achievement at " + position);
	}
}
