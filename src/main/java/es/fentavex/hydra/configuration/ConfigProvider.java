/*
 * Reads the provider class name from the manifest meta-data on every call, creates an instance by
 * reflection, and returns it only when it implements the requested interface.
 */
package es.fentavex.hydra.configuration;

import android.content.Context;
import android.util.Log;

/**
 * Finds the app's own configuration provider, named by the manifest meta-data "config.provider".
 */
public class ConfigProvider
{
	private static final String TAG = "ConfigProvider";
	private static final String PROVIDER_CLASS_KEY = "config.provider";

	private final Context mContext;

	public ConfigProvider(Context context)
	{
		mContext = context;
	}

	/**
	 * The app's provider when it implements configInterface, else null.
	 */
	public <T> T as(Class<T> configInterface)
	{
		String className = new Metadata(mContext).get(PROVIDER_CLASS_KEY, "");
		try {
			// newInstance needs an accessible no-argument constructor. A failure to load or create
			// the class is logged and gives null; a class that loads but lacks the interface gives
			// null without logging.
			Object provider = Class.forName(className).newInstance();
			if (configInterface.isInstance(provider)) {
				return configInterface.cast(provider);
			}
		} catch (Exception e) {
			Log.w(TAG, "Config provider " + className + " could not be created");
		}
		return null;
	}
}
