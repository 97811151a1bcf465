/*
 * Supplies the notification appearance: a fixed colour plus the large and small notification icons
 * from the app's drawables. A new config object is built on every call.
 */
package es.fentavex.FantasyWars;

import es.fentavex.hydra.configuration.IConfigProvider;
import es.fentavex.hydra.notification.INotificationConfigProvider;

public class ConfigurationProvider implements IConfigProvider, INotificationConfigProvider {

	@Override
	public NotificationConfig getNotificationConfig(){
		NotificationConfig config = new NotificationConfig();
		config.color = 0xffff9f17;
		config.largeIcon = R.drawable.notify_icon_large;
		config.smallIcon = R.drawable.notify_icon_small;
		return config;
	}

}
