/*
 * Abstract source of the device's advertising id and opt-out flag, together with the listener to
 * tell once that information has been retrieved.
 */
package es.fentavex.hydra.services.interfaces;

import es.fentavex.hydra.services.AdsServices;

/**
 * Inherits ServiceBridge's hooks, which do nothing unless overridden.
 */
public abstract class AdsServicesBridge extends ServiceBridge
{
    public abstract void setAdvertiserInfoRetrievedListener(AdsServices.AdvertiserInfoRetrievedListener listener);

    public abstract String getAdvertisingId();

    public abstract boolean isAIDOptout();
}
