/*
 * Static facade that forwards in-app support calls (install, user metadata, FAQ and conversation
 * screens, language, breadcrumbs) to one shared bridge object. The static initializer sets that
 * bridge to a do-nothing implementation. `load()` replaces it only when reflection can build the
 * extension class. Until `load()` succeeds, every call is harmless and returns a default. Push
 * handling does not use the bridge: it hands the intent and a handler class name to
 * `PushNotificationHandler`.
 */
package es.fentavex.hydra.services;

import android.content.Context;
import android.content.Intent;

import es.fentavex.hydra.notification.PushNotificationHandler;
import es.fentavex.hydra.services.interfaces.HelpshiftServicesBridge;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.Map;

public class HelpshiftServices {

    /**
     * Fully qualified name that `HydraServices.loadService` resolves by reflection. If the class
     * cannot be created, the empty bridge stays in place.
     */
    private static final String EXT_CLASS = "es.fentavex.hydra.ext.PlatformHelpshiftServices";
    private static final String HANDLER_CLASS = "es.fentavex.hydra.ext.HelpshiftPushNotificationHandler";

    /**
     * Read by every static method below. It is never null, because the static initializer assigns
     * it before any method can run.
     */
    private static HelpshiftServicesBridge mHelpshiftServicesBridge;

    static {
        mHelpshiftServicesBridge = new EmptyHelpshiftServicesBridge();
    }

    /**
     * Called from `HydraServices.init`. The current bridge is passed in as the fallback, so a
     * failed reflective load keeps the no-op bridge. The result is returned so `HydraServices` can
     * forward activity lifecycle callbacks to it.
     */
    protected static ServiceBridge load() {
        mHelpshiftServicesBridge = HydraServices.loadService(EXT_CLASS, mHelpshiftServicesBridge);
        return mHelpshiftServicesBridge;
    }

    /**
     * With the empty bridge this returns false, so callers can tell that no real implementation
     * was loaded.
     */
    public static boolean install(String apiKey, String domain, String appId) {
        return mHelpshiftServicesBridge.install(apiKey, domain, appId);
    }

    public static void setMetadataBlock(String userName, String userMail, Map<String, String> customMetadata, String[] tags) {
        mHelpshiftServicesBridge.setMetadataBlock(userName, userMail, customMetadata, tags);
    }

    public static void showFAQs(boolean contactIsAvailable) {
        mHelpshiftServicesBridge.showFAQs(contactIsAvailable);
    }

    public static void showFAQs(String[] tags, boolean contactIsAvailable) {
        mHelpshiftServicesBridge.showFAQs(tags, contactIsAvailable);
    }

    public static void showFAQSection(String section, boolean contactIsAvailable) {
        mHelpshiftServicesBridge.showFAQSection(section, contactIsAvailable);
    }

    public static void showSingleFAQ(String faqPublishId, boolean contactIsAvailable) {
        mHelpshiftServicesBridge.showSingleFAQ(faqPublishId, contactIsAvailable);
    }

    public static void showConversations(String[] tags) {
        mHelpshiftServicesBridge.showConversations(tags);
    }

    public static String getTagsKey() {
        return mHelpshiftServicesBridge.getTagsKey();
    }

    public static void setSdkLanguage(String language) {
        mHelpshiftServicesBridge.setSdkLanguage(language);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        mHelpshiftServicesBridge.leaveBreadcrumb(breadcrumb);
    }

    /**
     * Independent of the bridge field, so it behaves the same before and after `load()`.
     */
    public static boolean handlePushNotification(Context context, Intent intent) {
        return PushNotificationHandler.handle(context, intent, HANDLER_CLASS);
    }

    /**
     * Fallback used when the extension class is absent: `install` reports false, `getTagsKey`
     * returns an empty string, and every other method does nothing.
     */
    private static class EmptyHelpshiftServicesBridge extends HelpshiftServicesBridge {

        @Override
        public boolean install(String apiKey, String domain, String appId) {
            return false;
        }

        @Override
        public void setMetadataBlock(String userName, String userMail, Map<String, String> customMetadata, String[] tags) {
        }

        @Override
        public void showFAQs(boolean contactIsAvailable) {
        }

        @Override
        public void showFAQs(String[] tags, boolean contactIsAvailable) {
        }

        @Override
        public void showFAQSection(String section, boolean contactIsAvailable) {
        }

        @Override
        public void showSingleFAQ(String faqPublishId, boolean contactIsAvailable) {
        }

        @Override
        public void showConversations(String[] tags) {
        }

        @Override
        public String getTagsKey() {
            return "";
        }

        @Override
        public void setSdkLanguage(String language) {
        }

        @Override
        public void leaveBreadcrumb(String breadcrumb) {
        }

    }
}
