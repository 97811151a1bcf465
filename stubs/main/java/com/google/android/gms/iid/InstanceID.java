/*
 * Stand-in for GCM's InstanceID (play-services-iid is not served). Called members only. The
 * instance id is made and kept on this device, as the real one is; the token that GCM's server
 * would issue for a sender is derived here from that id, the sender and the scope.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class InstanceID
{
	private static final String PREFS = "com.google.android.gms.iid.stand-in";
	private final String mId;

	private InstanceID(String id)
	{
		mId = id;
	}

	public static InstanceID getInstance(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new InstanceID(id);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		if (authorizedEntity == null || authorizedEntity.isEmpty()) {
			throw new IOException("INVALID_PARAMETERS");
		}
		String grant = authorizedEntity + "/" + scope;
		// The token is the id, a colon, then URL-safe Base64 of sender/scope; extras are ignored,
		// and a null scope becomes the text "null".
		return mId + ":" + Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
	}
}
