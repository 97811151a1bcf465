/*
 * Decides when to ask the player to rate the app, keeping its counters in a private
 * SharedPreferences file named after the package plus ".appirater". appLaunched() has to run first
 * in each session: it bumps the launch count, records the first-launch time and fills the static
 * fields and editor that checkRate() and the action methods rely on. checkRate() applies the
 * version, launch, day and counter rules and then calls the native showRatePopup(). The three
 * action methods record the player's answer, so later checks stop for good or wait a day.
 */
package es.fentavex.hydra.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import es.fentavex.hydra.NativeUtils;

public class AppiraterServices
{

	/** When true, the checks are skipped and the rate popup is always shown */
	private static final Boolean TEST_MODE = false;


	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
	private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
	private static final String PREF_DONT_SHOW = "dontshow";
	private static final String PREF_RATE_CLICKED = "rateclicked";
	private static final String PREF_APP_VERSION_CODE = "versioncode";
	/**
	 * These limits are in days and are turned into milliseconds in checkRate; one day is
	 * 86,400,000 ms, which still fits in an int.
	 */
	private static final int APPIRATER_DAYS_UNTIL_PROMPT = 1;
	private static final int APPIRATER_LAUNCHES_UNTIL_PROMPT = 2;
	private static final int APPIRATER_DAYS_BEFORE_REMINDING = 1;

	private static long launch_count;
	private static long date_firstLaunch;
	private static long date_reminder_pressed;

	/**
	 * The editor from the last appLaunched or checkRate call; the action methods write through it
	 * and do nothing while it is still null.
	 */
	private static SharedPreferences.Editor editor;
	

	public static void appLaunched() {
		SharedPreferences prefs = NativeUtils.getSharedPreferences(NativeUtils.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		// Increment launch counter
		launch_count = prefs.getLong(PREF_LAUNCH_COUNT, -1);
		// The default is -1, so the first launch stores 0, the second 1 and the third 2, the first
		// value that meets APPIRATER_LAUNCHES_UNTIL_PROMPT.
		launch_count++;
		editor.putLong(PREF_LAUNCH_COUNT, launch_count);
		
		// Get date of first launch
		date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
		// 0 means no time has been stored yet, so the first-launch time is written once and kept
		// from then on.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
		}
		editor.commit();
		date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);

		// DEBUG
		Log.i("Appirate", "Launch count [" + launch_count + "]");
		Log.i("Appirate", "Date first launch [" + date_firstLaunch + "]");
		Log.i("Appirate", "Dare reminder [" + date_reminder_pressed + "]");
		Log.i("Appirate", "Don't show [" + prefs.getBoolean(PREF_DONT_SHOW, false) + "]");
		Log.i("Appirate", "Rate clicked [" + prefs.getBoolean(PREF_RATE_CLICKED, false) + "]");
		Log.i("Appirate", "Time stamp [" + System.currentTimeMillis() + "]");
	}

	/* Checks the number of launches, the days since the first launch and the given counter,
		then asks the native side to show the rate popup
	*/
	public static void checkRate(int counter) {
		SharedPreferences prefs = NativeUtils.getSharedPreferences(NativeUtils.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		
		// DONT SHOW or RATE ALREADY ACTIONS
		if (!TEST_MODE && (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))) {
			return ;
		}
		
		editor = prefs.edit();
		
		if (TEST_MODE) {
			showRatePopup();
			return;
		} else {
			// UPDATE VERSION CODE
			try {
				int vCode = NativeUtils.getAppVersion();
				// On the first check after install (stored code 0) or after any version change,
				// the count is reset to 0 in memory and in prefs, so this call cannot show the
				// popup and counting starts over.
				if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != vCode) {
					launch_count = 0;
					editor.putLong(PREF_LAUNCH_COUNT, launch_count);
				}
				editor.putInt(PREF_APP_VERSION_CODE, vCode);
			} catch (Exception e) {}
			
			// LOGIC: launches + days + counter
			if (counter > 4 && launch_count >= APPIRATER_LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= (date_firstLaunch + (APPIRATER_DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))) {
				if (date_reminder_pressed == 0) {
					showRatePopup();
					
					
				} else if (System.currentTimeMillis() >= (date_reminder_pressed + (APPIRATER_DAYS_BEFORE_REMINDING * 24 * 60 * 60 * 1000))) {
					showRatePopup();
				}
			}
		}
		editor.commit();
	}
	
	public static void rateAction() {
		rateApp();
		if (editor != null) {
			editor.putBoolean(PREF_RATE_CLICKED, true);
			editor.commit();
		}
	}
	
	public static void rateApp() {
		StoreServices.openStoreWithApp(NativeUtils.getPackageName());
	}
	
	public static void dateReminderAction() {
		if (editor != null) {
			date_reminder_pressed = System.currentTimeMillis();
			editor.putLong(PREF_DATE_REMINDER_PRESSED, date_reminder_pressed);
			editor.commit();
		}
	}
	
	public static void dontShowAction() {
		if (editor != null) {
			editor.putBoolean(PREF_DONT_SHOW, true);
			editor.commit();
		}
	}
	
	private static native void showRatePopup();
}
