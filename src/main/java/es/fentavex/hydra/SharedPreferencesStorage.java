/*
 * Wraps Android SharedPreferences as a singleton key-value store for booleans, integers, floats
 * and strings. init must run before any accessor, because every accessor reads the stored context.
 * It also fixes the default file name from the app metadata, with the package name passed as the
 * fallback. Each accessor comes in two forms, one working on that default file and one on a file
 * the caller names. Every write commits synchronously before returning.
 */
package es.fentavex.hydra;

import android.content.Context;
import android.content.SharedPreferences;

import es.fentavex.hydra.configuration.Metadata;

public enum SharedPreferencesStorage {
    instance;

    /**
     * Key looked up through Metadata for the name of the default preferences file.
     */
    private final static String PREFS_NAME_KEY = "HYDRA_SHARED_PREFERENCES_FILE";
    private String preferencesName;
    private Context context;

    /**
     * Guards init so only the first call sets the context and file name; later calls change
     * nothing, even with another context.
     */
    private Boolean init = false;

    public static void init(Context ctx)
    {
        if(instance.init)
            return;

        // default file name of the shared preferences
        Metadata meta = new Metadata(ctx);
        instance.preferencesName = meta.get(PREFS_NAME_KEY, ctx.getPackageName());
        instance.context = ctx;

        instance.init = true;
    }

    private SharedPreferences getPreferences()
    {
        // Looked up on each call rather than cached; MODE_PRIVATE makes the file readable only by
        // this app.
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE );
    }

    private SharedPreferences getPreferences(String name)
    {
        // Reaches any other preferences file of the app by name; a new name creates that file on
        // its first write.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE );
    }

    public String getDefaultPreferencesName()
    {
        // Reads through instance, which is this same object, since the enum has a single constant.
        return instance.preferencesName;
    }

    public boolean getBoolForKey (String key, boolean def)
    {
        // def is returned when the key is absent; a key stored with another type throws
        // ClassCastException.
        return getPreferences().getBoolean(key, def);
    }

    public boolean getBoolForKey(String preferencesName, String key, boolean def)
    {
        return getPreferences(preferencesName).getBoolean(key, def);
    }

    public int getIntegerForKey(String key, int def)
    {
        return getPreferences().getInt(key, def);
    }

    public int getIntegerForKey(String preferencesName, String key, int def)
    {
        return getPreferences(preferencesName).getInt(key, def);
    }

    public float getFloatForKey(String key, float def)
    {
        return getPreferences().getFloat(key, def);
    }

    public float getFloatForKey(String preferencesName, String key, float def)
    {
        return getPreferences(preferencesName).getFloat(key, def);
    }

    public String getStringForKey (String key, String def)
    {
        return getPreferences().getString(key, def);
    }

    public String getStringForKey(String preferencesName, String key, String def)
    {
        return getPreferences(preferencesName).getString(key, def);
    }

    // SETTERS
    public void setBoolForKey(String key, boolean value)
    {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putBoolean(key, value);
        // commit blocks until the value is written to disk, and its success flag is not passed
        // back to the caller.
        edit.commit();
    }

    public void setBoolForKey(String preferencesName, String key, boolean value)
    {
        SharedPreferences.Editor edit = getPreferences(preferencesName).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public void setIntegerForKey(String key, int value)
    {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void setIntegerForKey(String preferencesName, String key, int value)
    {
        SharedPreferences.Editor edit = getPreferences(preferencesName).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void setFloatForKey(String key, float value)
    {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public void setFloatForKey(String preferencesName, String key, float value)
    {
        SharedPreferences.Editor edit = getPreferences(preferencesName).edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public void setStringForKey(String key, String value)
    {
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.putString(key, value);
        edit.commit();
    }

    public void setStringForKey(String preferencesName, String key, String value)
    {
        SharedPreferences.Editor edit = getPreferences(preferencesName).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public boolean contains(String key)
    {
        // True for a key of any type, including one written through another overload.
        return getPreferences().contains(key);
    }

    public boolean contains(String preferencesName, String key)
    {
        return getPreferences(preferencesName).contains(key);
    }

    public void removeObjectForKey(String key)
    {
        SharedPreferences.Editor edit = getPreferences().edit();
        // Removing an absent key still commits and leaves the stored values unchanged.
        edit.remove(key);
        edit.commit();
    }

    public void removeObjectForKey(String preferencesName, String key)
    {
        SharedPreferences.Editor edit = getPreferences(preferencesName).edit();
        edit.remove(key);
        edit.commit();
    }
}
