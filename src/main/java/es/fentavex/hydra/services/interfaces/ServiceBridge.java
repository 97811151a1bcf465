/*
 * Base class for service bridges, with methods that mirror Android Activity lifecycle callbacks
 * plus onNewIntent, onActivityResult and a broadcast onReceive. Every body is empty, so a subclass
 * overrides only the hooks it needs.
 */
package es.fentavex.hydra.services.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ServiceBridge
{
    /**
     * Only this hook is handed the Activity itself.
     */
    public void onCreate(Activity sender, Bundle savedInstance)
    {
    }

    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }

    public void onSaveInstanceState(Bundle outState)
    {
    }

    public void onNewIntent(Intent intent)
    {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intentData)
    {
    }

    public void onReceive(Context receiverContext, Intent intent)
    {
    }
}
