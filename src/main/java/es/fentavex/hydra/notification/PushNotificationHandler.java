/*
 * Dispatches a push to a handler named by class: handle loads the class reflectively, which needs
 * a public no-argument constructor, and returns the handler's own answer.
 */
package es.fentavex.hydra.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A handler for pushes of one origin, created by class name so that its SDK is only needed when
 * the handler exists.
 */
public abstract class PushNotificationHandler
{
	private static final String TAG = "PushNotificationHandler";

	/**
	 * True when the push was this handler's to take.
	 */
	public abstract boolean handlePushNotification(Context context, Intent intent);

	/**
	 * False when the named handler cannot be created.
	 */
	public static boolean handle(Context context, Intent intent, String className)
	{
		PushNotificationHandler handler;
		try {
			handler = (PushNotificationHandler) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.w(TAG, "Push notification handler " + className + " could not be created");
			return false;
		}
		return handler.handlePushNotification(context, intent);
	}
}
