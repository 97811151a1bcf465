/*
 * Runs runtime permission requests one permission at a time for every manifest permission not
 * listed as optional. PermissionsActivity drives it: onCreate restores whether a request is in
 * flight, checkPermissions runs on each start, and onRequestPermissionsResult either reports
 * success or asks for the next missing permission. After a denial it shows a rationale dialog or a
 * dialog leading to the app's settings page. The isPermissionsActive flag is set when a request is
 * sent and cleared when its result arrives, so overlapping requests are not issued.
 * checkPermissionsOrRestart lets other activities send the user back through PermissionsActivity.
 */
package es.fentavex.hydra.permissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import es.fentavex.hydra.R;
import es.fentavex.hydra.configuration.Metadata;

import java.util.ArrayList;

public enum PermissionsManager {
    instance;

    protected static final int PERMISSIONS_REQUEST_ONE = 0;
    /**
     * Permissions in this list never block startup, whether granted or not.
     */
    protected static String[] OPTIONAL_PERMISSIONS = {
            "com.google.android.finsky.permission.BIND_GET_INSTALL_REFERRER_SERVICE",
    };
    /**
     * Only treated as optional when Build.DEVICE starts with "generic".
     */
    protected static String[] EMULATOR_OPTIONAL_PERMISSIONS = {
            "com.android.vending.BILLING",
    };
    /**
     * Only one dialog is tracked; checkPermissions dismisses it on each start so a stale dialog
     * does not stay over a fresh check.
     */
    private AlertDialog currentDialog = null;
    private String cachedApplicationName = null;

    private boolean isPermissionsActive = false;

    public void onCreate(boolean hasCurrentRequest) {
        isPermissionsActive = hasCurrentRequest;
    }

    /**
     * Returns true only when all required permissions are granted. Otherwise it sends a request
     * unless one is already in flight and returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    public boolean checkPermissions(Activity activity) {
        if (null != currentDialog) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        if (hasRequiredPermissions(activity)) {
            // All permissions are granted
            return true;
        } else {
            synchronized (this) {
                if (!isPermissionsActive) {
                    // Ask for all required permissions
                    askPermissions(activity);
                }
            }
            return false;

        }
    }

    boolean isPermissionOptional(String permission) {
        for (String p : OPTIONAL_PERMISSIONS) {
            if (permission.equals(p)) {
                return true;
            }
        }
        // On emulators some additional permissions are treated as optional
        if (Build.DEVICE.startsWith("generic")) {
            for (String p : EMULATOR_OPTIONAL_PERMISSIONS) {
                if (permission.equals(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null activity counts as not granted. Below API 23 permissions are granted at install, so
     * this returns true. The non-short-circuit & still checks every permission, and an unknown
     * package name gives false.
     */
    boolean hasRequiredPermissions(Activity activity) {
        if (null == activity) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean result = true;
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : packageInfo.requestedPermissions) {
                if (!isPermissionOptional(permission)) {
                    result = result & (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Only the first missing permission is requested; the next one is asked after its result
     * arrives. The flag is set before the call, so a concurrent check sees the pending request.
     */
    void askPermissions(Activity activity) {
        ArrayList<String> permissions = getPermissionsToRequest(activity);
        if (!permissions.isEmpty()) {
            String permission = permissions.get(0);
            isPermissionsActive = true;
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSIONS_REQUEST_ONE);
        }
    }

    @SuppressLint("NewApi")
    ArrayList<String> getPermissionsToRequest(Activity activity) {
        ArrayList<String> permissions = new ArrayList<>();

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (int i = 0, l = packageInfo.requestedPermissionsFlags.length; i < l; ++i) {
                // Flags are bit sets: only the granted bit counts, since newer Android versions
                // drop the required bit and add others. A granted permission is skipped.
                boolean isRequested = (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0;
                if (isRequested) {
                    String permission = packageInfo.requestedPermissions[i];
                    if (!isPermissionOptional(permission)) {
                        permissions.add(permission);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return permissions;
    }

    public synchronized boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first, so a new request can be sent from any branch below.
        isPermissionsActive = false;

        // Only the first result is examined, since each request carries one permission. An empty
        // result array skips the denial branch and falls through to the recheck.
        if (requestCode == PERMISSIONS_REQUEST_ONE && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String permission = permissions[0];
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // Show what are the permissions for
                showPermissionRationaleDialog(activity, permission);
                // Exit this method
                return false;
            } else {
                //Redirect user to settings screen to approve permission
                //When user declines permission and then checks the "never ask again" option on the permissions dialog
                //shouldShowRequestPermissionRationale will return false, so we'll go here
                showEnablePermissionsInSettingsDialog(activity);

                // Exit this method
                return false;
            }
        }

        // Only Request a new permission if the request is valid
        if (hasRequiredPermissions(activity)) {
            // True tells PermissionsActivity it may launch the game.
            return true;
        } else {
            // Some (or all) required permissions are not active
            // Trigger the permissions grant request process
            // the activity should not be restarted until there are not more permissions to ask
            askPermissions(activity);
            return false;
        }
    }

    void showPermissionRationaleDialog(final Activity activity, String permission) {
        int titleResId = R.string.accept_permissions_title;
        int messageResId = R.string.accept_permissions_message;

        // Storage and account permissions get specific texts; any other permission keeps the
        // generic title and message.
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                titleResId = R.string.accept_permission_read_write_title;
                messageResId = R.string.accept_permission_read_write_message;
                break;

            case Manifest.permission.GET_ACCOUNTS:
                titleResId = R.string.accept_permission_get_accounts_title;
                messageResId = R.string.accept_permission_get_accounts_message;
                break;
        }

        String appName = getApplicationName(activity);

        // The message resource is a format string that receives the application name.
        String message = String.format(
            activity.getResources().getString(messageResId),
            appName
        );

        // Not cancelable, so the user must press OK, which sends the same request again.
        currentDialog = new AlertDialog.Builder(activity)
            .setTitle(titleResId)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        askPermissions(activity);
                    }
                }
            )
            .show();
    }

    @SuppressLint("NewApi")
    void showEnablePermissionsInSettingsDialog(final Activity activity) {
        int titleResId = R.string.accept_permissions_settings_title;
        int messageResId = R.string.accept_permissions_settings_message;

        String appName = getApplicationName(activity);

        String message = String.format(
            activity.getResources().getString(messageResId),
            appName
        );

        // Not cancelable: exit closes every activity of this task affinity, and OK opens the app's
        // details page. On return, onStart rechecks the permissions.
        currentDialog = new AlertDialog.Builder(activity)
            .setTitle(titleResId)
            .setMessage(message)
            .setCancelable(false)
            .setNegativeButton(
                R.string.accept_permission_exit_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finishAffinity();
                    }
                }
            )
            .setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        );

                        // The "package:" scheme tells the settings screen which app to show.
                        Uri uri = Uri.parse("package:" + activity.getPackageName());
                        intent.setData(uri);

                        activity.startActivity(intent);
                    }
                }
            )
            .show();
    }

    /**
     * Computed once and cached. The "application.name" metadata wins; otherwise the label resource
     * is used, or the package name when labelRes is 0.
     */
    String getApplicationName(Activity activity) {
        if (null == cachedApplicationName) {
            Context context = activity.getApplicationContext();
            Metadata metadata = new Metadata(context);
            int stringId = context.getApplicationInfo().labelRes;
            String defaultName = (stringId == 0) ? context.getPackageName() : context.getString(stringId);
            cachedApplicationName = metadata.get("application.name", defaultName);
        }
        return cachedApplicationName;
    }

    public void checkPermissionsOrRestart(Activity activity)
    {
        // When anything is missing, PermissionsActivity is started by an RTC alarm 50 ms later and
        // this activity finishes. RTC does not wake a sleeping device.
        if (!hasRequiredPermissions(activity)) {
            final Intent intent = new Intent(activity, PermissionsActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, intent.getFlags());
            ((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis()+50, pendingIntent);
            activity.finish();
        }
    }
}
