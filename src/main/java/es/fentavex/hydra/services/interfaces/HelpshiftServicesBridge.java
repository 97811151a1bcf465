/*
 * Declares the abstract operations a Helpshift support integration must provide. These are
 * installing with an API key, domain and app id, setting the language, breadcrumbs and user
 * metadata, and opening FAQ or conversation screens. install reports its outcome as a boolean.
 */
package es.fentavex.hydra.services.interfaces;

import java.util.Map;

public abstract class HelpshiftServicesBridge extends ServiceBridge
{
    public abstract boolean install(String apiKey, String domain, String appId);

    public abstract void setSdkLanguage(String language);

    public abstract void leaveBreadcrumb(String breadcrumb);

    public abstract String getTagsKey();

    public abstract void setMetadataBlock(String userName, String userMail, Map<String, String> customMetadata, String[] tags);

    public abstract void showSingleFAQ(String faqId, boolean contactIsAvailable);

    public abstract void showFAQSection(String sectionId, boolean contactIsAvailable);

    /**
     * This overload adds a tag array to the contact flag taken by the other showFAQs.
     */
    public abstract void showFAQs(String[] tags, boolean contactIsAvailable);

    public abstract void showFAQs(boolean contactIsAvailable);

    public abstract void showConversations(String[] tags);
}
