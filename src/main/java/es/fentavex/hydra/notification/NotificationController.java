/*
 * Schedules, shows and cancels local notifications and keeps the device's notification channels in
 * step with a given list. init must run before the other instance methods, which read the stored
 * context and alarm manager. Each notification intent takes the next value of a counter, which is
 * both its "alarmId" extra and its PendingIntent request code. Scheduled intents are broadcast to
 * AlarmReceiver by AlarmManager, while showNotificationNow hands its intent straight to
 * NotificationShower. unscheduleAllNotifications probes those request codes to cancel alarms,
 * clears shown notifications and resets the counter.
 */
package es.fentavex.hydra.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import es.fentavex.hydra.configuration.ConfigProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum NotificationController {
    instance;

    private final static String TAG = "NotificationController";

    public final static String DEFAULT_CHANNEL_ID = "default";

    private Context mContext;
    /**
     * Last request code handed out; 0 means none since init or the last
     * unscheduleAllNotifications, so the first intent gets 1.
     */
    private int mAlarmId;
    private AlarmManager mAlarmManager;
    /**
     * Static cache filled on the first getNotificationConfig call and never cleared here, so later
     * calls reuse the same object.
     */
    private static INotificationConfigProvider.NotificationConfig mNotificationConfig;

    /**
     * Calling this again resets the counter to 0 without cancelling alarms already set with higher
     * codes.
     */
    public void init(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mAlarmId = 0;
    }

    /**
     * Returns null below API 26, where NotificationChannel does not exist; every channel built
     * here gets IMPORTANCE_HIGH.
     */
    private NotificationChannel createChannelConfiguration(String channelId, String channelName, String channelDescription) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        int importance = NotificationManager.IMPORTANCE_HIGH;
        return createAndroidNotificationChannelConfig(importance, channelId, channelName, channelDescription);
    }

    /**
     * A duplicate id adds a second channel to the list but only one entry to the set.
     */
    private void addChannelConfiguration(List<NotificationChannel> list, Set<String> configuredChannels, String channelId, String channelName, String channelDescription) {
        // Add it to the list that will be set up on the notification manager
        list.add(
                createChannelConfiguration(channelId, channelName, channelDescription)
        );
        // Register the configured id so we know that this channel id has been registered
        configuredChannels.add(channelId);
    }
    
    /**
     * The default channel goes in first, named "Default" with no description, so the cleanup in
     * setupChannels never deletes it. The three arrays are read in parallel up to
     * channelIds.length, so a shorter names or descriptions array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void addConfiguredChannels(List<NotificationChannel> list, Set<String> configuredChannels, String[] channelIds, String[] channelNames, String[] channelDescriptions) {
        // Make sure that the default id notification channel is set configured
        addChannelConfiguration(list, configuredChannels, DEFAULT_CHANNEL_ID, "Default", null);

        // Adds the remote configured channels to the list so it can be setup on the NotificationManager
        for (int i = 0; i < channelIds.length; i++) {
            addChannelConfiguration(list, configuredChannels, channelIds[i], channelNames[i], channelDescriptions[i]);
        }
    }

    /**
     * Does nothing below API 26, where channels do not exist.
     */
    public void setupChannels(String[] channelIds, String[] channelNames, String[] channelDescriptions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        List<NotificationChannel> channelList = new ArrayList<>();
        // We have to keep track what channels we have configured and keep only the active ones
        Set<String> configuredChannels = new HashSet<>();

        addConfiguredChannels(channelList, configuredChannels, channelIds, channelNames, channelDescriptions);

        // Setup the configuration
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clean not used notification channels
        for (NotificationChannel notificationChannel : manager.getNotificationChannels()) {
            final String notificationChannelId = notificationChannel.getId();
            // Any existing channel missing from the new set is deleted. Example: existing
            // {default, news, promo} with ids {news} deletes promo and keeps default and news.
            if (!configuredChannels.contains(notificationChannelId)) {
                manager.deleteNotificationChannel(notificationChannelId);
            }
        }

        // Create the Notification configured ids
        manager.createNotificationChannels(channelList);
    }

    /**
     * If ConfigProvider yields no provider, an empty NotificationConfig is cached instead, so this
     * never returns null.
     */
    public static INotificationConfigProvider.NotificationConfig getNotificationConfig(Context context) {
        if (null == mNotificationConfig) {
            INotificationConfigProvider notificationConfigProvider = new ConfigProvider(context).as(INotificationConfigProvider.class);
            if (null != notificationConfigProvider ) {
                mNotificationConfig = notificationConfigProvider.getNotificationConfig();
            } else {
                mNotificationConfig = new INotificationConfigProvider.NotificationConfig();
            }
        }

        return mNotificationConfig;
    }

    /**
     * The six arrays are read in parallel by index; each entry becomes its own alarm with its own
     * request code.
     */
    public void localNotificationBundle(long[] ids, String[] texts, String[] titles, long[] delays, String[] channelId, String[] extraData) {
        for (int i = 0; i < ids.length; ++i) {
            localNotification(ids[i], texts[i], titles[i], delays[i], channelId[i], extraData[i]);
        }
    }

    /**
     * Synchronized so the counter increment and its use as the request code stay paired. The delay
     * is in seconds: 30 fires at now + 30000 ms. RTC_WAKEUP wakes the device when the alarm fires.
     */
    public synchronized void localNotification(long id, String text, String title, long delay, String channelId, String extraData) {
        Intent intent = createNotificationIntent(id, text, title, channelId, extraData, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, mAlarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pendingIntent);
    }

    /**
     * Probes request codes 1, 2, 3… up to the last one handed out since init, then on until the
     * first one with no pending broadcast, so a code used by showNotificationNow leaves no alarm
     * behind. The bare intent matches because extras are not part of PendingIntent matching.
     */
    public void unscheduleAllNotifications() {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        PendingIntent pIntent = null;
        int i = 1;
        do {
            // FLAG_NO_CREATE returns null instead of creating, which is what marks an unused code.
            pIntent = PendingIntent.getBroadcast(mContext, i, intent,
                PendingIntent.FLAG_NO_CREATE);
            if (null != pIntent) {
                Log.d(TAG, "Cancelling Alarm with id: " + i);
                mAlarmManager.cancel(pIntent);
            }
            i++;
        } while (null != pIntent || i <= mAlarmId);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes notifications already on screen, not just pending alarms.
        notificationManager.cancelAll();
        // The next scheduled notification starts again at request code 1.
        mAlarmId = 0;
    }

    private static NotificationChannel createAndroidNotificationChannelConfig(int importance, String channelID, String title, String description)
    {
        // The description is optional; a null one is simply not set.
        NotificationChannel channel = new NotificationChannel(channelID, title, importance);

        if (null != description) {
            channel.setDescription(description);
        }

        return channel;
    }

    private Intent createNotificationIntent(long id, String text, String title, String channelId, String extraData, Class<?> componentClass) {
        // Incremented before use, so every intent carries a code of at least 1.
        ++mAlarmId;
        Intent intent = new Intent(mContext, componentClass);
        intent.putExtra("nId", id);
        intent.putExtra("text", text);
        intent.putExtra("title", title);
        intent.putExtra("channelId", channelId);
        intent.putExtra("alarmId", mAlarmId);
        intent.putExtra("extra_data", extraData);
        return intent;
    }

    public void showNotificationNow(long id, String text, String title, String channelId) {
        // The intent targets the context's own class and is never broadcast; only its extras are
        // read, yet it still uses up one request code.
        Intent intent = createNotificationIntent(id, text, title, channelId, "", mContext.getClass());
        displayNotification(mContext, intent);
    }

    /**
     * Used for intents built here; alarmId falls back to 0 when the extra is missing.
     */
    public static void displayNotification(Context context, Intent intent) {
        NotificationShower.create(context, intent.getExtras())
            .setOrigin(IntentParameters.Origin.LOCAL_NOTIFICATION)
            .setAlarmId(intent.getIntExtra("alarmId", 0))
            .setTitle(intent.getStringExtra("title"))
            .setText(intent.getStringExtra("text"))
            .show();
    }

    public boolean areNotificationsEnabled()
    {
        return NotificationManagerCompat.from(mContext).areNotificationsEnabled();
    }
}
