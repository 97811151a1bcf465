/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;

public class EventsClient
{
	EventsClient() {}

	/**
	 * No count is kept, so load stays empty after an increment.
	 */
	public void increment(String eventId, int incrementAmount) {}

	public Task<AnnotatedData<EventBuffer>> load(boolean forceReload)
	{
		return Games.loaded(Games.noEvents());
	}
}
