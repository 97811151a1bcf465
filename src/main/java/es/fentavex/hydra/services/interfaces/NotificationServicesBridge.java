/*
 * Abstract push-registration surface: the sender id, a request to refresh the token, and the
 * listener the implementation tells about registration.
 */
package es.fentavex.hydra.services.interfaces;

import es.fentavex.hydra.services.NotificationServices;

/**
 * Inherits ServiceBridge's hooks, which do nothing unless overridden.
 */
public abstract class NotificationServicesBridge extends ServiceBridge
{
    public abstract String getSenderId();

    public abstract void refreshPushNotificationToken();

    public abstract void setOnRegisterNotificationListener(NotificationServices.OnRegisterNotificationListener listener);
}
