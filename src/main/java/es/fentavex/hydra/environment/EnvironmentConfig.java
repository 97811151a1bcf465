/*
 * Holds one run's environment settings, filled by layering sources. initWithIntent turns the
 * launch extras into text and hands them to initWithProperties, which overwrites only the keys
 * present and keeps every other field. toProperties writes the state back under the same keys, so
 * a stored file fed through initWithProperties restores it. Numeric fields start at 0 and flags at
 * false until a source sets them.
 */
package es.fentavex.hydra.environment;

import android.content.Intent;
import android.os.Bundle;

import java.util.Properties;

/**
 * The environment settings of a run: where the game connects and its debug switches. Each value
 * has one plain key, the same in the launch intent's extras and in the stored properties file.
 */
public class EnvironmentConfig {

    public static final String FACEBOOK_APP_ID = "facebookAppId";
    public static final String ENVIRONMENT_URL = "environmentUrl";
    public static final String LOC_ENVIRONMENT_KEY = "locEnvironmentKey";
    public static final String FEED_ACTION = "feedAction";
    public static final String RESET_CACHE = "resetCache";
    public static final String FORCE_DEBUG_STATIC_URL = "forceDebugStaticUrl";
    public static final String FORCE_USER_ID = "forceUserId";
    public static final String FORCE_SD_TEXTURES = "forceSDTextures";
    public static final String FORCE_DEBUG_LOCALIZATION_URL = "forceDebugLocalizationUrl";
    public static final String CLEAR_USER_DATA = "clearUserData";
    public static final String CLEAR_APP_DATA = "clearAppData";

    private String facebookAppId;
    private String environmentUrl;
    private String locEnvironmentKey;
    /**
     * Parsed as a long from text, so an extra typed as int, as long or as a numeric string all
     * land here.
     */
    private long feedAction;
    private boolean resetCache;
    private String forceDebugStaticUrl;
    private long forceUserId;
    private boolean forceSDTextures;
    private String forceDebugLocalizationUrl;
    private boolean clearUserData;
    private boolean clearAppData;

    /**
     * Only the values the intent carries change. An extra may be typed or given as text.
     */
    public void initWithIntent(Intent intent) {
        // A null intent, or one with no extras, leaves every field as it was.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        Properties values = new Properties();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) {
                // Each value goes through toString before parsing, so an Integer 3 becomes "3" and
                // a Boolean true becomes "true". Extras under other keys are copied but never
                // read.
                values.setProperty(key, value.toString());
            }
        }
        initWithProperties(values);
    }

    /**
     * Only the keys present change. A number that does not parse is an error.
     */
    public void initWithProperties(Properties properties) {
        // Every line passes the current value as the default, so a key missing from the properties
        // keeps its field unchanged rather than resetting it.
        facebookAppId = properties.getProperty(FACEBOOK_APP_ID, facebookAppId);
        environmentUrl = properties.getProperty(ENVIRONMENT_URL, environmentUrl);
        locEnvironmentKey = properties.getProperty(LOC_ENVIRONMENT_KEY, locEnvironmentKey);
        // Long.parseLong throws NumberFormatException for text such as "3.5" or "abc". Fields
        // assigned above this line have already changed when it throws; those below have not.
        feedAction = Long.parseLong(properties.getProperty(FEED_ACTION, String.valueOf(feedAction)));
        // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1" sets
        // the flag to false.
        resetCache = Boolean.parseBoolean(properties.getProperty(RESET_CACHE, String.valueOf(resetCache)));
        forceDebugStaticUrl = properties.getProperty(FORCE_DEBUG_STATIC_URL, forceDebugStaticUrl);
        forceUserId = Long.parseLong(properties.getProperty(FORCE_USER_ID, String.valueOf(forceUserId)));
        forceSDTextures = Boolean.parseBoolean(properties.getProperty(FORCE_SD_TEXTURES, String.valueOf(forceSDTextures)));
        forceDebugLocalizationUrl = properties.getProperty(FORCE_DEBUG_LOCALIZATION_URL, forceDebugLocalizationUrl);
        clearUserData = Boolean.parseBoolean(properties.getProperty(CLEAR_USER_DATA, String.valueOf(clearUserData)));
        clearAppData = Boolean.parseBoolean(properties.getProperty(CLEAR_APP_DATA, String.valueOf(clearAppData)));
    }

    /**
     * Every value that is set, under its key.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        // String fields are written only when non-null, because Properties rejects null values.
        // Numbers and flags always hold a value and are always written.
        putIfSet(properties, FACEBOOK_APP_ID, facebookAppId);
        putIfSet(properties, ENVIRONMENT_URL, environmentUrl);
        putIfSet(properties, LOC_ENVIRONMENT_KEY, locEnvironmentKey);
        properties.setProperty(FEED_ACTION, String.valueOf(feedAction));
        properties.setProperty(RESET_CACHE, String.valueOf(resetCache));
        putIfSet(properties, FORCE_DEBUG_STATIC_URL, forceDebugStaticUrl);
        properties.setProperty(FORCE_USER_ID, String.valueOf(forceUserId));
        properties.setProperty(FORCE_SD_TEXTURES, String.valueOf(forceSDTextures));
        putIfSet(properties, FORCE_DEBUG_LOCALIZATION_URL, forceDebugLocalizationUrl);
        properties.setProperty(CLEAR_USER_DATA, String.valueOf(clearUserData));
        properties.setProperty(CLEAR_APP_DATA, String.valueOf(clearAppData));
        return properties;
    }

    private static void putIfSet(Properties properties, String key, String value) {
        if (value != null) {
            properties.setProperty(key, value);
        }
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getEnvironmentUrl() {
        return environmentUrl;
    }

    public String getLocEnvironmentKey() {
        return locEnvironmentKey;
    }

    public long getFeedAction() {
        return feedAction;
    }

    public boolean isResetCache() {
        return resetCache;
    }

    /**
     * An empty URL is still written by toProperties and kept across round trips, yet this check
     * reports it as not forced.
     */
    public boolean isForceDebugStaticUrl() {
        return forceDebugStaticUrl != null && !forceDebugStaticUrl.isEmpty();
    }

    public String getForceDebugStaticUrl() {
        return forceDebugStaticUrl;
    }

    public long getForceUserId() {
        return forceUserId;
    }

    public boolean isForceSDTextures() {
        return forceSDTextures;
    }

    public boolean isForceDebugLocalizationUrl() {
        return forceDebugLocalizationUrl != null && !forceDebugLocalizationUrl.isEmpty();
    }

    public String getForceDebugLocalizationUrl() {
        return forceDebugLocalizationUrl;
    }

    public boolean isClearUserData() {
        return clearUserData;
    }

    public boolean isClearAppData() {
        return clearAppData;
    }
}
