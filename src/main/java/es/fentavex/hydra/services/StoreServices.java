/*
 * Opens an app's page in the store, using URL templates read from metadata. `load()` is called
 * from `HydraServices.init` after metadata exists, and stores the templates in static fields.
 * Opening first tries the store template. If no activity can handle that intent, it falls back to
 * the browser template.
 */
package es.fentavex.hydra.services;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import es.fentavex.hydra.NativeUtils;

public final class StoreServices {

    private static final String TAG = "StoreServices";
    private static final String STORE_URL_META_KEY = "STORE_APP_URL";
    private static final String BROWSER_URL_META_KEY = "STORE_BROWSER_URL";

    private static String storeUrl;
    private static String browserUrl;

    /**
     * Missing keys default to `""`, so the null check fires only if metadata itself returns null.
     */
    protected static void load() {
        storeUrl = HydraServices.getMetadataForKey(STORE_URL_META_KEY, "");
        browserUrl = HydraServices.getMetadataForKey(BROWSER_URL_META_KEY, "");
        if (storeUrl == null || browserUrl == null) {
            Log.e(TAG, "Missing store configuration");
        }
    }

    public static void openStoreWithApp(String appId) {
        // `String.format` inserts `appId` into each template. Only `ActivityNotFoundException`
        // from the first intent triggers the browser fallback.
        try {
            //Open play store
            NativeUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(storeUrl, appId))));
        } catch (ActivityNotFoundException e) {
            //Open browser if none exists
            NativeUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(browserUrl, appId))));
        }
    }
}
