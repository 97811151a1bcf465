/*
 * Names the extra, ORIGIN, and the values NotificationShower puts under it on the launch intent,
 * so the app can tell a local notification tap from a push tap.
 */
package es.fentavex.hydra.notification;

/**
 * Values put on the intents that notifications open the app with.
 */
public class IntentParameters
{
	public static final String ORIGIN = "sp_origin";

	public enum Origin
	{
		LOCAL_NOTIFICATION("local_notification"),
		PUSH_NOTIFICATION("push_notification");

		private final String mName;

		Origin(String name)
		{
			mName = name;
		}

		public String getName()
		{
			return mName;
		}
	}
}
