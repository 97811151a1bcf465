/*
 * Static facade for push-notification registration. Calls go to a bridge that is a no-op by
 * default and becomes the extension class when `load()` can create it. A `long` callback handle
 * can stand in for a Java listener; it is wrapped so the registration id comes back through the
 * native `onRegister`.
 */
package es.fentavex.hydra.services;

import es.fentavex.hydra.services.interfaces.NotificationServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

public class NotificationServices {

    private static final String EXT_CLASS = "es.fentavex.hydra.ext.notification.PlatformNotificationServices";

    private static NotificationServicesBridge mNotificationServices;

    static {
        mNotificationServices = new EmptyNotificationServicesBridge();
    }

    protected static ServiceBridge load() {
        // Keeps the current bridge as the fallback if the reflective load fails.
        mNotificationServices = HydraServices.loadService(EXT_CLASS, mNotificationServices);
        return mNotificationServices;
    }

    public static String getSenderId() {
        return mNotificationServices.getSenderId();
    }

    public static void refreshPushNotificationToken() {
        mNotificationServices.refreshPushNotificationToken();
    }

    public static void setRegisterNotificationListener(final OnRegisterNotificationListener callback) {
        mNotificationServices.setOnRegisterNotificationListener(callback);
    }

    public static void setRegisterNotificationListener(final long callback) {
        // The anonymous listener captures the handle and passes it, together with the received
        // registration id, to the native `onRegister`.
        mNotificationServices.setOnRegisterNotificationListener(new OnRegisterNotificationListener() {
            @Override
            public void onRegister(String regId) {
                NotificationServices.onRegister(callback, regId);
            }
        });
    }

    public static native void onRegister(long callback, String regId);

    public interface OnRegisterNotificationListener {
        void onRegister(String regId);
    }

    /**
     * Used when the extension class is missing. The sender id is an empty string and listeners are
     * dropped, so registration is never reported.
     */
    private static class EmptyNotificationServicesBridge extends NotificationServicesBridge {

        @Override
        public String getSenderId() {
            return "";
        }

        @Override
        public void refreshPushNotificationToken() {

        }

        @Override
        public void setOnRegisterNotificationListener(OnRegisterNotificationListener callback) {
        }
    }
}
