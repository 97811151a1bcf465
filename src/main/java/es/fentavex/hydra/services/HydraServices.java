/*
 * Central hub that wires the platform services to the hosting `Activity` and fans activity
 * lifecycle events out to them. `onCreate` must run first. Its `init` step stores the activity,
 * reads manifest-style metadata, initialises the shared helpers, applies the environment config,
 * and only then fills the bridge list from each service's `load()`. Every later lifecycle method
 * walks that list in the order it was filled. `bridges` is created only in `init`, so the
 * forwarding methods rely on `onCreate` having run.
 */
package es.fentavex.hydra.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import es.fentavex.hydra.AlertViewController;
import es.fentavex.hydra.BackedupAttrStorage;
import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.InfoController;
import es.fentavex.hydra.NativeUtils;
import es.fentavex.hydra.PersistentAttrStorage;
import es.fentavex.hydra.ShareUtils;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.configuration.Metadata;
import es.fentavex.hydra.contacts.AndroidContacts;
import es.fentavex.hydra.environment.EnvironmentConfig;
import es.fentavex.hydra.environment.EnvironmentManager;
import es.fentavex.hydra.notification.NotificationController;
import es.fentavex.hydra.services.interfaces.ServiceBridge;
import es.fentavex.hydra.util.DatePickerController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HydraServices {

    private static final String TAG = "HydraServices";

    /**
     * Holds one bridge per service, in the order `init` adds them. `StoreServices` is loaded but
     * not added, so it never gets lifecycle callbacks.
     */
    private static List<ServiceBridge> bridges;
    private static Activity mActivity;
    /**
     * Stays null until `init` runs `loadEnvironmentConfig`, so `getEnvironmentConfig()` returns
     * null before `onCreate`.
     */
    private static EnvironmentConfig environmentConfig;
    private static Metadata metadata;

    /**
     * Creates the class reflectively through its no-argument constructor. Any exception from
     * lookup or construction is logged as a warning, and the caller's `defaultEmpty` is returned
     * unchanged.
     */
    protected static <T extends ServiceBridge> T loadService(String className, T defaultEmpty) {
        T service = defaultEmpty;
        try {
            service = (T) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.w(TAG, "Service class " + className + " could not be created");
        }
        return service;
    }

    /**
     * Order matters here. The helper singletons are initialised before `loadEnvironmentConfig`,
     * because applying the config calls `NativeUtils.instance` setters. The config is applied
     * before `FacebookServices.load()`, so an overridden app id is already set when that service
     * loads. `metadata` is built before `StoreServices.load()`, which reads from it.
     */
    private static void init(Activity activity) {

        HydraServices.mActivity = activity;

        // A new list is created on each call, so a second `onCreate` drops the bridges gathered by
        // the first.
        bridges = new ArrayList<>();
        metadata = new Metadata(activity);

        // Clean up Logcat
        clearLogcat();

        InfoController.instance.init(activity);
        NativeUtils.instance.init(activity);
        ShareUtils.instance.init(activity);
        AndroidContacts.instance.init(activity);
        SharedPreferencesStorage.init(activity);
        BackedupAttrStorage.init(activity);
        PersistentAttrStorage.instance.init(activity);
        NotificationController.instance.init(activity);
        FileSystem.setContext(activity);
        DatePickerController.setContext(activity);
        AlertViewController.setContext(activity);

        loadEnvironmentConfig(activity);

        bridges.add(FacebookServices.load());
        bridges.add(GamesServices.load());
        bridges.add(PurchaseServices.load());
        bridges.add(AdsServices.load());
        bridges.add(NotificationServices.load());
        bridges.add(HelpshiftServices.load());
        bridges.add(AppEventServices.load());
        bridges.add(MarketingAttributionServices.load());
        bridges.add(IronsourceServices.load());
        // Loaded last and kept out of `bridges`: it only reads metadata and takes no lifecycle
        // events.
        StoreServices.load();
    }

    /**
     * Deletes depth-first, children before the directory itself. It stops at the first child that
     * fails to delete and returns false, leaving the remaining entries in place. A plain file
     * skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Treats the parent of the cache directory as the app's data root and deletes every entry in
     * it except `"lib"`, ignoring each result. It then clears the default shared preferences with
     * a synchronous `commit`.
     */
    private static void clearApplicationData(Activity activity) {
        File cache = activity.getCacheDir();

        // Get root
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                //Exclude lib folder
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }

        // Clear user prefs
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        settings.edit().clear().commit();
    }

    /**
     * Data is wiped before the activity finishes. The same intent is then used to start the
     * replacement activity.
     */
    public static void clearApplicationAndRestart(Activity activity, Intent intent) {
        clearApplicationData(activity);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Spawns a separate `logcat -c` process without waiting for it. A failure to start only prints
     * the stack trace.
     */
    public static void clearLogcat() {
        try {
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The config object is always created, but its values are applied only when the manager
     * reports a successful load.
     */
    private static void loadEnvironmentConfig(Activity activity) {
        environmentConfig = new EnvironmentConfig();
        EnvironmentManager environmentManager = new EnvironmentManager(activity.getPackageName());
        if (environmentManager.load(environmentConfig)) {
            applyEnvironmentConfig(environmentConfig);
        }
    }

    public static EnvironmentConfig getEnvironmentConfig() {
        return environmentConfig;
    }

    /**
     * String overrides are applied only when non-null and non-empty. The debug values are always
     * pushed: feed action is cast to `int`, and reset cache is sent as 1 or 0. A forced user id of
     * 0 counts as unset; for example, 42 is sent as `"42"`.
     */
    public static void applyEnvironmentConfig(EnvironmentConfig environmentConfig) {
        //Overwrite environment with properties

        String fbAppId = environmentConfig.getFacebookAppId();
        String environmentUrl = environmentConfig.getEnvironmentUrl();
        String locEnvironmentKey = environmentConfig.getLocEnvironmentKey();

        if (fbAppId != null && !fbAppId.isEmpty()) {
            FacebookServices.setAppId(fbAppId);
            NativeUtils.instance.setFappId(fbAppId);
        }
        if (environmentUrl != null && !environmentUrl.isEmpty()) {
            NativeUtils.instance.setEnvironment(environmentUrl);
        }
        if (locEnvironmentKey != null && !locEnvironmentKey.isEmpty()) {
            NativeUtils.instance.setLocEnvironmentKey(locEnvironmentKey);
        }

        //Debug properties
        NativeUtils.instance.setFeedActionDebug((int) environmentConfig.getFeedAction());
        NativeUtils.instance.setResetCache(environmentConfig.isResetCache() ? 1 : 0);
        if (environmentConfig.isForceDebugStaticUrl()) {
            NativeUtils.instance.setStaticUrlDebug(environmentConfig.getForceDebugStaticUrl());
        }
        if (environmentConfig.getForceUserId() != 0) {
            NativeUtils.instance.setForceUserId(String.valueOf(environmentConfig.getForceUserId()));
        }
        if (environmentConfig.isForceSDTextures()) {
            NativeUtils.instance.setForceSD();
        }
        if (environmentConfig.isForceDebugLocalizationUrl()) {
            NativeUtils.instance.setLocalizationUrlDebug(environmentConfig.getForceDebugLocalizationUrl());
        }
        // Checked last, so every other setting has already been pushed before the keychain is
        // cleared and the app is killed.
        if (environmentConfig.isClearUserData()) {
            NativeUtils.clearGameKeychain();
            NativeUtils.clearDataAndKillApp();
        }
    }

    /**
     * Mutates the shared config object from `init` with values from the intent. When
     * clear-app-data is set, the data wipe and restart replace applying the other settings.
     */
    public static void applyEnvironmentConfigWithIntent(Activity activity, Intent intent) {
        EnvironmentConfig environmentConfig = HydraServices.getEnvironmentConfig();
        environmentConfig.initWithIntent(intent);
        if (environmentConfig.isClearAppData()) {
            clearApplicationAndRestart(activity, intent);
        } else {
            applyEnvironmentConfig(environmentConfig);
        }
    }

    /**
     * Delegates to the `Metadata` built in `init`, so it is usable only after `onCreate`.
     */
    public static <T> T getMetadataForKey(String key, T defaultValue) {
        return metadata.get(key, defaultValue);
    }

    /**
     * `init` runs first, so every bridge exists before it receives `onCreate`.
     */
    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        init(activity);
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onCreate(activity, savedInstanceState);
        }
    }

    public static void onStart() {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onStart();
        }
    }

    public static void onResume() {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onResume();
        }
    }

    public static void onPause() {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onPause();
        }
    }

    public static void onStop() {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onStop();
        }
    }

    public static void onDestroy() {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onDestroy();
        }
    }

    public static void onReceive(Context context, Intent intent) {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onReceive(context, intent);
        }
    }

    /**
     * The date picker and share helpers are not in `bridges`, so they are called explicitly after
     * the loop.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onActivityResult(requestCode, resultCode, data);
        }
        DatePickerController.onActivityResult(requestCode, resultCode, data);
        ShareUtils.onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onSaveInstanceState(outState);
        }
    }

    public static void onNewIntent(Intent intent) {
        for (ServiceBridge serviceBridge : bridges) {
            serviceBridge.onNewIntent(intent);
        }
    }

}
