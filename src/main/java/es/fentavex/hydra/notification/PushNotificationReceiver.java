/*
 * Receives push broadcasts, tags them as push-origin and shows them through NotificationShower
 * when they carry the legacy key or the "fentavex" origin. Pushes not handled that way go to
 * HelpshiftServices, but only when the Helpshift flag stored in shared preferences is true; a push
 * neither path accepts is only logged.
 */
package es.fentavex.hydra.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.services.HelpshiftServices;

public class PushNotificationReceiver extends BroadcastReceiver {
    private final static String TAG = "PushNotificationReceiver";

    private static final String LEGACY_ID = "sp_notification";
    private static final String MANAGED_ORIGIN = "fentavex";
    private static final String ORIGIN_KEY = "origin";

    private static final String HELPSHIFT_ENABLED = "hydra_helpshift_enabled";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "received intent " + intent);
        // Added before the handlers run, so the extras they read later include this origin.
        intent.putExtra("sp_origin",
            IntentParameters.Origin.PUSH_NOTIFICATION.getName());

        SharedPreferencesStorage sharedPreferences = getHydraPrefs(context);
        boolean isHelpshiftEnabled = sharedPreferences.getBoolForKey(HELPSHIFT_ENABLED, false);
        // Short-circuits: Helpshift sees the push only when the managed handler returned false and
        // the flag is set.
        boolean handled = handlePushNotification(context, intent)
            || (isHelpshiftEnabled && HelpshiftServices.handlePushNotification(context, intent));

        if (!handled) {
            Log.w(TAG, "Unhandled push notification");
        }
    }

    private boolean isManagedNotification(Intent intent) {
        Bundle extras = intent.getExtras();
        // Null extras mean the push is not managed. Either the legacy key or origin "fentavex"
        // is enough to make it managed.
        return extras != null && (extras.containsKey(LEGACY_ID) || MANAGED_ORIGIN.equals(extras.getString(ORIGIN_KEY)));
    }

    /**
     * Returns true for any managed push, even one lacking title or text; those fields are set only
     * when their keys are present.
     */
    private boolean handlePushNotification(Context context, Intent intent) {
        if (!isManagedNotification(intent)) {
            return false;
        }

        Bundle extras = intent.getExtras();
        NotificationShower shower = NotificationShower.create(context, intent.getExtras())
            .setOrigin(IntentParameters.Origin.PUSH_NOTIFICATION);

        if (extras != null) {
            if (extras.containsKey("title")) {
                shower.setTitle(extras.getString("title"));
            }
            if (extras.containsKey("text")) {
                shower.setText(extras.getString("text"));
            }
        }

        shower.show();
        return true;
    }

    private SharedPreferencesStorage getHydraPrefs(Context context) {
        // Initialised on each call, since a receiver may run before anything else has set up the
        // storage.
        SharedPreferencesStorage.init(context);
        return SharedPreferencesStorage.instance;
    }
}
