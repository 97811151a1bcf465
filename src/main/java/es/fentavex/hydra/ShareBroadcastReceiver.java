package es.fentavex.hydra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * After sharing has finished, this class is being called to update the state that is later reported to the C++ side.
 */
public class ShareBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called when a target is picked in the chooser; records success and the chosen component.
        ShareUtils.setShareSuccess(true, intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT).toString());
    }
}
