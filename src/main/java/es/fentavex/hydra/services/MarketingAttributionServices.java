/*
 * Singleton bridge that collects attribution listeners and sends referral intents to them.
 * `onCreate` records the activity, and each listener is initialised with it on registration. The
 * most recent non-null referral is kept, so a listener registered afterwards still receives it
 * immediately. `onResume` is relayed to all registered listeners.
 */
package es.fentavex.hydra.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.marketing.MarketingAttributionListener;
import es.fentavex.hydra.services.interfaces.ServiceBridge;

import java.util.Vector;

public class MarketingAttributionServices extends ServiceBridge {

    /**
     * `load()` returns this same instance, which is how `HydraServices` adds it to its bridge
     * list.
     */
    private static MarketingAttributionServices instance = new MarketingAttributionServices();
    private Activity mActivity;
    private Vector<MarketingAttributionListener> mListeners;
    /**
     * Only the latest non-null referral is kept; each new one replaces it.
     */
    private Intent mIntent;

    public MarketingAttributionServices() {
        mListeners = new Vector<>();
    }

    public static MarketingAttributionServices load() {
        return instance;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.mActivity = activity;
    }

    public static void registerListener(MarketingAttributionListener aListener) {
        instance.onRegisterListener(aListener);
    }

    /**
     * If called before `onCreate`, `mActivity` is still null when passed to `init`. The replay of
     * a stored referral lets late registrants catch up.
     */
    void onRegisterListener(MarketingAttributionListener aListener) {
        aListener.init(mActivity);
        mListeners.add(aListener);
        if (mIntent != null) {
            aListener.onReceive(mIntent);
        }
    }

    public static void onReferralReceived(Context context, Intent aIntent) {
        instance.onReferral(context, aIntent);
    }

    void onReferral(Context aContext, Intent aIntent) {
        // A null intent is ignored, and the previously stored referral stays in place.
        if (aIntent != null) {
            mIntent = aIntent;
            for (MarketingAttributionListener listener : mListeners) {
                listener.onReceive(mIntent);
            }
        }
    }

    @Override
    public void onResume() {
        for (MarketingAttributionListener listener : mListeners) {
            listener.onResume();
        }
    }
}
