/*
 * Holds the activity handed to init on the single enum instance, replacing any earlier one.
 */
package es.fentavex.hydra;

import android.app.Activity;

/**
 * Process-wide singleton. Only init is called from the Java side.
 */
public enum PersistentAttrStorage
{
	instance;

	private Activity mActivity;

	public void init(Activity activity)
	{
		mActivity = activity;
	}
}
