/*
 * Forwards the install referrer broadcast, with its context and intent unchanged, to
 * MarketingAttributionServices.onReferralReceived; the receiver itself keeps no state.
 */
package es.fentavex.hydra.marketing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.fentavex.hydra.services.MarketingAttributionServices;

/**
 * Hands the Play Store's install referrer broadcast to the registered marketing listeners.
 */
public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		MarketingAttributionServices.onReferralReceived(context, intent);
	}
}
