/*
 * The three calls an attribution listener gets: the activity, each resume, and each referral
 * intent.
 */
package es.fentavex.hydra.marketing;

import android.app.Activity;
import android.content.Intent;

/**
 * Registered with MarketingAttributionServices, which forwards the activity, resumes and referral
 * intents to it.
 */
public interface MarketingAttributionListener
{
	void init(Activity activity);

	void onResume();

	void onReceive(Intent intent);
}
