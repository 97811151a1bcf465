/*
 * Loads the application's manifest meta-data bundle once in the constructor and answers typed
 * lookups with a fallback value.
 */
package es.fentavex.hydra.configuration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class Metadata
{
	private Bundle mMetaData;

	public Metadata(Context context)
	{
		try {
			mMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// Leaves the bundle null, so every get call then returns its default.
			mMetaData = null;
		}
	}

	/**
	 * A missing key gives defaultValue. A value of another type than defaultValue's is given as
	 * its text when a String is asked for, and as defaultValue otherwise.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defaultValue)
	{
		if (mMetaData == null || !mMetaData.containsKey(key)) {
			return defaultValue;
		}
		Object value = mMetaData.get(key);
		// A null default returns the raw value unchecked, so a wrong type only fails when the
		// caller uses it. Example: a key holding Integer 5 asked with default "x" gives "5", and
		// asked with default Boolean.FALSE gives false.
		if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
			return (T) value;
		}
		if (defaultValue instanceof String && value != null) {
			return (T) value.toString();
		}
		return defaultValue;
	}
}
