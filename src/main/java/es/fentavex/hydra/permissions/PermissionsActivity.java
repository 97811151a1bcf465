/*
 * Entry activity that holds the app until PermissionsManager reports every required permission
 * granted, then starts the game activity named in metadata and finishes itself. It forwards the
 * launching intent's extras and data to the game, and relies on onStart running again whenever the
 * user returns, for example from the settings screen.
 */
package es.fentavex.hydra.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.configuration.Metadata;

public class PermissionsActivity extends Activity {

    protected static final int PERMISSIONS_REQUEST_ALL = 0;

    private static final String HAS_REQUEST_KEY = "android:hasCurrentPermissionsRequest";
    AlertDialog currentDialog = null;
    Metadata metadata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasRequest = false;
        if (savedInstanceState != null) {
            // The key under which Activity saves whether a permission request was pending, so a
            // recreated activity does not send a second request.
            hasRequest = savedInstanceState.getBoolean(HAS_REQUEST_KEY, false);
        }

        metadata = new Metadata(this);
        PermissionsManager.instance.onCreate(hasRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PermissionsManager.instance.checkPermissions(this)) {
            // All permissions are granted
            launchGame();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionsManager.instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            launchGame();
        }
    }

    void launchGame() {
        try {
            // A missing entry yields "", which Class.forName rejects, ending in the
            // RuntimeException below.
            String gameActivity = metadata.get("game.activity", "");
            Intent intent = new Intent(this, Class.forName(gameActivity));
            Intent thisIntent = getIntent();
            if (null != thisIntent) {
                Bundle bundle = thisIntent.getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            // Carry over the data of the launching intent
            intent.fillIn(thisIntent, 0);
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Game Activity not defined in AndroidManifest.xml", e);
        }
    }
}
