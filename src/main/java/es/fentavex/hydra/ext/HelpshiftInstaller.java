/*
 * Wraps the SDK's setup in two entry points that share one class lock. The full install runs
 * Core.init and Core.install and, only on success, saves the credentials and the enabled flag to
 * SharedPreferencesStorage. The credential-less install reads those saved values back and repeats
 * the full install once per process.
 */
package es.fentavex.hydra.ext;

import android.app.Application;
import android.util.Log;

import com.helpshift.Core;
import com.helpshift.support.Support;

import es.fentavex.hydra.SharedPreferencesStorage;

/**
 * Installs Helpshift and keeps its credentials, so that a push arriving in a new process can
 * install it again before it is handled.
 */
public class HelpshiftInstaller {

    private static final String TAG = "HelpshiftInstaller";
    private static final String HELPSHIFT_ENABLED = "hydra_helpshift_enabled";
    private static final String API_KEY = "hydra_helpshift_api_key";
    private static final String DOMAIN = "hydra_helpshift_domain";
    private static final String APP_ID = "hydra_helpshift_app_id";

    /**
     * Lives only as long as the process, so the credential-less install reinstalls once in each
     * new process.
     */
    private static boolean sInstalled = false;

    /**
     * A successful install enables Helpshift pushes in PushNotificationReceiver.
     */
    public static synchronized boolean install(Application application, String apiKey, String domain, String appId) {
        SharedPreferencesStorage.init(application);
        SharedPreferencesStorage storage = SharedPreferencesStorage.instance;
        try {
            Core.init(Support.getInstance());
            Core.install(application, apiKey, domain, appId);
        } catch (Exception e) {
            Log.e(TAG, "Helpshift could not be installed", e);
            return false;
        }
        // Credentials are saved only after both SDK calls succeed, so a failed install never
        // leaves values behind for the credential-less install to retry with.
        storage.setStringForKey(API_KEY, apiKey);
        storage.setStringForKey(DOMAIN, domain);
        storage.setStringForKey(APP_ID, appId);
        storage.setBoolForKey(HELPSHIFT_ENABLED, true);
        sInstalled = true;
        return true;
    }

    /**
     * Installs again with the kept credentials; false when none are kept.
     */
    public static synchronized boolean install(Application application) {
        // The full install does not check this flag, so calling it directly again repeats the SDK
        // setup.
        if (sInstalled) {
            return true;
        }
        SharedPreferencesStorage.init(application);
        SharedPreferencesStorage storage = SharedPreferencesStorage.instance;
        String apiKey = storage.getStringForKey(API_KEY, null);
        if (apiKey == null) {
            return false;
        }
        // This nested call re-enters the same class lock. A missing domain or app id is passed on
        // as an empty string.
        return install(application, apiKey, storage.getStringForKey(DOMAIN, ""), storage.getStringForKey(APP_ID, ""));
    }
}
