/*
 * Keeps the activity passed to init on the single enum instance; each call replaces the one
 * before.
 */
package es.fentavex.hydra.contacts;

import android.app.Activity;

/**
 * Process-wide singleton. Only init is called from the Java side.
 */
public enum AndroidContacts
{
	instance;

	private Activity mActivity;

	public void init(Activity activity)
	{
		mActivity = activity;
	}
}
