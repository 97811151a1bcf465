/*
 * Wraps the Helpshift support SDK behind the engine's HelpshiftServicesBridge, sharing two pieces
 * of state: the activity from onCreate and the metadata map from setMetadataBlock. onCreate must
 * run first, since install, onRegister and every show call use the stored activity.
 * setMetadataBlock stores custom metadata with tags under the tags key, installs a metadata
 * callback and registers for push tokens. The show methods build a fresh ApiConfig on each call,
 * and the flow and conversation variants merge the stored tags with per-call tags. The metadata
 * and show methods print and swallow exceptions rather than rethrowing them.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.os.Bundle;

import com.helpshift.Core;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.MetadataCallable;
import com.helpshift.support.Support;
import com.helpshift.support.flows.ConversationFlow;
import com.helpshift.support.flows.FAQSectionFlow;
import com.helpshift.support.flows.Flow;

import es.fentavex.hydra.services.NotificationServices;
import es.fentavex.hydra.services.interfaces.HelpshiftServicesBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformHelpshiftServices extends HelpshiftServicesBridge implements NotificationServices.OnRegisterNotificationListener
{
    private Activity mActivity = null;
    /**
     * Null until setMetadataBlock first runs. After that it holds the custom metadata plus a
     * String[] of tags under getTagsKey().
     */
    private HashMap<String, Object> mMetaData = null;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        mActivity = activity;
    }

    @Override
    public boolean install(String apiKey, String domainName, String appId)
    {
        // Depends on the activity from onCreate, passes its Application, and returns whatever
        // HelpshiftInstaller reports.
        return HelpshiftInstaller.install(mActivity.getApplication(), apiKey, domainName, appId);
    }

    @Override
    public void setMetadataBlock(String userName, String userMail, Map<String, String> customMetadata, String[] tags)
    {
        try
        {
            // A fresh map is assigned before putAll, so if the copy throws (for example on null
            // customMetadata), mMetaData is left as an empty map and the exception is printed
            // below.
            mMetaData = new HashMap<>();
            mMetaData.putAll(customMetadata);
            // Stored under the same key that the flow and conversation methods read back and cast
            // to String[].
            mMetaData.put(getTagsKey(), tags);

            // The callback captures this map and returns this call's metadata every time it runs;
            // a later call builds a new map and installs a new callback.
            final HashMap<String, Object> metaData = mMetaData;

            Core.setNameAndEmail(userName, null);
            Support.setUserIdentifier(userMail);
            Support.setMetadataCallback(new MetadataCallable()
            {
                @Override
                public Metadata call()
                {
                    return new Metadata(metaData);
                }
            });

            // Reached only if every step above succeeded; from then on, tokens reported to
            // NotificationServices arrive in onRegister.
            NotificationServices.setRegisterNotificationListener(this);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showFAQs(boolean contactIsAvailable)
    {
        try
        {
            ApiConfig.Builder builder = new ApiConfig.Builder();
            builder.setEnableContactUs(getEnableContactUs(contactIsAvailable));
            builder.setShowConversationResolutionQuestion(false);
            ApiConfig config = builder.build();
            Support.showFAQs(mActivity, config);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showFAQs(final String[] flows, boolean contactIsAvailable)
    {
        try
        {
            ApiConfig.Builder builder = new ApiConfig.Builder();
            // flows is read as (title, tag) pairs. An odd length makes the last pair read past the
            // array end, and the exception is caught and printed below, so no FAQs are shown.
            builder.setCustomContactUsFlows(getContactUsFlow(flows));
            builder.setEnableContactUs(getEnableContactUs(contactIsAvailable));
            builder.setShowConversationResolutionQuestion(false);

            ApiConfig config = builder.build();
            Support.showFAQs(mActivity, config);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showFAQSection(String firstSection, boolean contactIsAvailable)
    {
        try
        {
            ApiConfig.Builder builder = new ApiConfig.Builder();
            builder.setEnableContactUs(getEnableContactUs(contactIsAvailable));

            ApiConfig config = builder.build();
            Support.showFAQSection(mActivity, firstSection, config);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showSingleFAQ(String faqId, boolean contactIsAvailable)
    {
        try
        {
            ApiConfig.Builder builder = new ApiConfig.Builder();
            builder.setEnableContactUs(getEnableContactUs(contactIsAvailable));

            ApiConfig config = builder.build();
            Support.showSingleFAQ(mActivity, faqId, config);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns (id, title) pairs into FAQ section flows with contact-us disabled, one flow per pair.
     * For example, {"s1","Billing"} gives one flow titled "Billing" for section "s1".
     */
    private List<Flow> getFaqFlows(String[] flowsData)
    {
        List<Flow> flows = new ArrayList<>(flowsData.length / 2);

        Map<String, Object> options = new HashMap<>();
        options.put("enableContactUs", Support.EnableContactUs.NEVER);

        for (int i = 0; i < flowsData.length; i = i + 2)
        {
            String flowId = flowsData[i];
            String flowTitle = flowsData[i + 1];
            FAQSectionFlow flow = new FAQSectionFlow(flowTitle, flowId, options);
            flows.add(flow);
        }

        return flows;
    }
    /**
     * tags holds (title, tag) pairs. Each flow gets a copy of the stored metadata with that
     * screen's tag appended, e.g. stored {"vip"} and {"Payments","pay"} give a flow "Payments"
     * tagged {"vip","pay"}. Before setMetadataBlock runs, each flow has its screen's tag alone.
     */
    private List<Flow> getContactUsFlow(final String[] tags)
    {
        List<Flow> flows = new ArrayList<>();

        for (int i = 0; i < tags.length; i = i + 2)
        {
            final String screenTitle = tags[i];
            final String screenTag = tags[i + 1];

            // Read fresh on each pass, so every flow extends only the stored tags and never the
            // tags added for earlier screens.
            final String[] storedTags = mMetaData == null ? new String[0] : (String[]) mMetaData.get(getTagsKey());
            List<String> newTags = new ArrayList(Arrays.asList(storedTags));
            newTags.add(screenTag);

            HashMap<String, Object> customData = new HashMap<String, Object>();
            // The whole stored map is copied first and the tags entry is then overwritten with the
            // extended array, so the other custom keys pass through unchanged.
            if (mMetaData != null) customData.putAll(mMetaData);
            customData.put(getTagsKey(), newTags.toArray(new String[newTags.size()]));

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("hs-custom-metadata", customData);
            data.put("showConversationResolutionQuestion", false);

            ConversationFlow flow = new ConversationFlow(screenTitle,data);
            flows.add(flow);
        }

        return flows;
    }
    @Override
    public void showConversations(String[] tags)
    {
        try
        {
            // Per-call tags come first and stored tags are appended, so {"bug"} with stored
            // {"vip"} sends {"bug","vip"}.
            ArrayList<String> tagsList = new ArrayList(Arrays.asList(tags));

            // mMetaData is null until setMetadataBlock runs, and then there are no stored tags.
            if(mMetaData != null && mMetaData.containsKey(getTagsKey()))
            {
                tagsList.addAll(Arrays.asList((String[]) mMetaData.get(getTagsKey())));
            }

            // Only the merged tags go into this conversation's custom metadata; no other stored
            // keys are copied in.
            HashMap<String, Object> tagsMap = new HashMap<String, Object>();
            String[] arrayTags = new String[tagsList.size()];
            tagsList.toArray(arrayTags);
            tagsMap.put(getTagsKey(), arrayTags);

            ApiConfig.Builder builder = new ApiConfig.Builder();
            builder.setShowConversationResolutionQuestion(false);
            builder.setCustomMetadata(new Metadata(tagsMap));
            ApiConfig config = builder.build();
            Support.showConversation(mActivity, config);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegister(String token)
    {
        Core.registerDeviceToken(mActivity, token);
    }

    @Override
    public void setSdkLanguage(final String language)
    {
        Support.setSDKLanguage(language);
    }

    @Override
    public void leaveBreadcrumb(final String breadCrumb)
    {
        Support.leaveBreadCrumb(breadCrumb);
    }

    @Override
    public String getTagsKey()
    {
        // The one key used when storing, reading and sending tags.
        return "hs-tags";
    }

    /**
     * Maps the flag to the SDK's contact-us mode: true gives AFTER_VIEWING_FAQS and false gives
     * NEVER.
     */
    private Integer getEnableContactUs(boolean enable)
    {
        if(enable)
        {
            return Support.EnableContactUs.AFTER_VIEWING_FAQS;
        }
        else
        {
            return Support.EnableContactUs.NEVER;
        }
    }

}
