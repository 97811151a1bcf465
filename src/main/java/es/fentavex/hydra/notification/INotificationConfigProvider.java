/*
 * Supplies the color and icon ids applied to posted notifications; NotificationShower reads them
 * through NotificationController.getNotificationConfig.
 */
package es.fentavex.hydra.notification;

/**
 * Implemented by the app's configuration provider to give the look of its notifications.
 */
public interface INotificationConfigProvider
{
	NotificationConfig getNotificationConfig();

	/**
	 * Icons are drawable resource ids; 0 means none is set.
	 */
	class NotificationConfig
	{
		public int color;
		public int largeIcon;
		public int smallIcon;

		public NotificationConfig()
		{
		}
	}
}
