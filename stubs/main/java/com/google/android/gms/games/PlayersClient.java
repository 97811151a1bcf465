/*
 * Stand-in for Google Play Games (not served; a game server and sign-in service, not rebuilt).
 * Called members only. No server is reachable from this host: every call answers at once with a
 * completed Task, loads answer with empty data, and intents for the Play Games screens fail.
 */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
	private final GoogleSignInAccount mAccount;

	PlayersClient(GoogleSignInAccount account)
	{
		mAccount = account;
	}

	/** The player is the signed-in account itself. */
	public Task<Player> getCurrentPlayer()
	{
		// Uses the account's own id, where Play Games issues a separate player id; a null account
		// throws NullPointerException here.
		final String id = mAccount.getId();
		final String name = mAccount.getDisplayName();
		return Tasks.forResult((Player) new Player() {
			public String getPlayerId() { return id; }
			public String getDisplayName() { return name; }
		});
	}
}
