/*
 * Builder for one notification: create wraps the extras, the setters fill in title, text, origin
 * and id, and show posts the result. show takes the channel from the extras' channelId, falling
 * back to NotificationController.DEFAULT_CHANNEL_ID when it is null or empty, and takes color and
 * icons from the app's config. The alarm id is both the notification id and the PendingIntent
 * request code, so each id keeps its own tap intent.
 */
package es.fentavex.hydra.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Posts one notification built from the extras it was created with. A tap opens the app with
 * those extras and the origin.
 */
public class NotificationShower
{
	private final Context mContext;
	private final Bundle mExtras;
	/**
	 * The origin used when setOrigin is never called.
	 */
	private IntentParameters.Origin mOrigin = IntentParameters.Origin.LOCAL_NOTIFICATION;
	private int mAlarmId;
	private String mTitle;
	private String mText;

	private NotificationShower(Context context, Bundle extras)
	{
		mContext = context;
		// A null bundle becomes an empty one, so show and createContentIntent never read null
		// extras.
		mExtras = extras == null ? new Bundle() : extras;
	}

	public static NotificationShower create(Context context, Bundle extras)
	{
		return new NotificationShower(context, extras);
	}

	public NotificationShower setOrigin(IntentParameters.Origin origin)
	{
		mOrigin = origin;
		return this;
	}

	/**
	 * Also the notification's id, so a later one with the same id replaces it.
	 */
	public NotificationShower setAlarmId(int alarmId)
	{
		mAlarmId = alarmId;
		return this;
	}

	public NotificationShower setTitle(String title)
	{
		mTitle = title;
		return this;
	}

	public NotificationShower setText(String text)
	{
		mText = text;
		return this;
	}

	public void show()
	{
		String channelId = mExtras.getString("channelId");
		if (channelId == null || channelId.isEmpty()) {
			channelId = NotificationController.DEFAULT_CHANNEL_ID;
		}
		INotificationConfigProvider.NotificationConfig config = NotificationController.getNotificationConfig(mContext);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
			.setSmallIcon(config.smallIcon != 0 ? config.smallIcon : mContext.getApplicationInfo().icon)
			.setColor(config.color)
			.setContentTitle(mTitle)
			.setContentText(mText)
			.setAutoCancel(true)
			.setContentIntent(createContentIntent());
		// The large icon is optional, while the small icon falls back to the app's own icon
		// because a notification always needs one.
		if (config.largeIcon != 0) {
			builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), config.largeIcon));
		}

		NotificationManagerCompat.from(mContext).notify(mAlarmId, builder.build());
	}

	private PendingIntent createContentIntent()
	{
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		intent.putExtras(mExtras);
		intent.putExtra(IntentParameters.ORIGIN, mOrigin.getName());
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code, so a notification shown again under the same id opens the app with the
		// newest extras, not stale ones.
		return PendingIntent.getActivity(mContext, mAlarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
