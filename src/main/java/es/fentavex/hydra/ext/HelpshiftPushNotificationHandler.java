/*
 * Claims pushes whose "origin" extra is "helpshift", runs HelpshiftInstaller.install on the
 * application context, and passes the intent to Helpshift's Core. Any other push returns false so
 * another handler can take it.
 */
package es.fentavex.hydra.ext;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.helpshift.Core;

import es.fentavex.hydra.notification.PushNotificationHandler;

public class HelpshiftPushNotificationHandler extends PushNotificationHandler {

    @Override
    public boolean handlePushNotification(Context context, Intent intent) {

        if ("helpshift".equals(intent.getStringExtra("origin"))) {

            // Make sure Helpshift is installed before handing the push over to it
            boolean isHelpshiftInstalled = HelpshiftInstaller.install((Application) context
                    .getApplicationContext());
            if (isHelpshiftInstalled) {
                Core.handlePush(context, intent);
            }

            // Reported as handled even when install returns false and Core.handlePush is skipped.
            return true; // handled
        }

        return false;
    }
}
