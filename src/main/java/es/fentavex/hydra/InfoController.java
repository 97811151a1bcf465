/*
 * Singleton that reads device, app, locale, network, storage and screen facts on demand, mostly
 * from the Activity handed to init, without caching any result. Most getters call the stored
 * Activity directly, so init must run first; only getLocale and getDisplay check for null and fall
 * back. Getters guarded by a runtime permission return an empty string or 0 when it is not
 * granted. Screen and safe-area getters share helpers that build a Point or Rect, using -1 as the
 * value when nothing could be measured.
 */
package es.fentavex.hydra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import es.fentavex.hydra.services.AdsServices;
import es.fentavex.hydra.services.HydraServices;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A single-element enum gives one process-wide instance whose only mutable state is the Activity
 * stored by init.
 */
public enum InfoController {
    instance;

    /**
     * Metadata key that getAppCommonVersion looks up through HydraServices.
     */
    static final String VERSION_CODE_KEY = "VERSION_CODE";

    /**
     * Set by init and read by almost every getter; a getter that calls a method on it before init
     * throws NullPointerException.
     */
    private Activity mActivity;

    /**
     * Replaces any earlier Activity, so later calls read from the newest one.
     */
    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Get the device model and manufacturer
     *
     * @return the device model
     */
    public String getDeviceString() {
        // The startsWith test is case-sensitive: manufacturer "Acme" with model "Acme X1" gives
        // "Acme X1", while model "X1" gives "Acme X1" by concatenation.
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * Get the device Android platform version
     *
     * @return the device Android platform version
     */
    public String getDevicePlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the device model
     *
     * @return the device model
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    private boolean hasPermission(String permission) {
        // Checks the permission for the calling process or this app, true only on
        // PERMISSION_GRANTED.
        int res = mActivity.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Get the device UUID
     *
     * @return the derived unique device identifier
     */
    public String getDeviceUid(int source) {
        // Source 1 gives the Android ID, 2 the Wi-Fi MAC, 3 the serial and 5 the telephony device
        // ID; any other value, including 4, returns the initial empty string.
        String uid = "";
        switch (source) {
            case 1:
                uid = getDeviceAndroidId();
                break;
            case 2:
                uid = getMacAddress();
                break;
            case 3:
                uid = getDeviceSerial();
                break;
            case 5:
                uid = getDeviceId();
                break;
            default:
                break;
        }
        return uid;
    }

    public String getDeviceAndroidId() {
        return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the empty string without ACCESS_WIFI_STATE, and also when the Wi-Fi service or its
     * connection info is null, because the resulting NullPointerException is caught.
     */
    public String getMacAddress() {
        String mac = "";
        if (hasPermission("android.permission.ACCESS_WIFI_STATE")) {
            try {
                WifiManager wifiMan = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                mac = wifiInf.getMacAddress();
            } catch(NullPointerException e) {
                mac = "";
            }
        }
        return mac;
    }

    public String getDeviceId() {
        // Without READ_PHONE_STATE the telephony service is never queried and the empty string is
        // returned.
        String phoneId = "";
        if (hasPermission("android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            phoneId = tm.getDeviceId();
        }
        return phoneId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public String getDeviceSerial() {
        String serial = "";
        // From API 26 the serial is read only when READ_PHONE_STATE is granted, otherwise it stays
        // empty; earlier versions read the static Build field with no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasPermission("android.permission.READ_PHONE_STATE")) {
                serial = Build.getSerial();
            }
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

    public String getDeviceIFDA() {
        return AdsServices.getAdvertisingId();
    }

    public boolean getDeviceAdTrackingEnabled() {
        // Inverts the opt-out flag, so ad tracking counts as enabled unless the user opted out.
        return !AdsServices.isAIDOptout();
    }

    public String getDeviceCustom(final String key) {
        String value = "";
        // The key is lowercased with the default locale before matching, so "Android_ID" also
        // matches; unknown keys return the empty string.
        switch (key.toLowerCase()) {
            case "android_id":
                value = getDeviceAndroidId();
                break;
            case "android_serial":
                value = getDeviceSerial();
                break;
            case "android_device":
                value = Build.DEVICE;
                break;
            case "android_hardware":
                value = Build.HARDWARE;
                break;
            case "android_board":
                value = Build.BOARD;
                break;
            case "android_bootloader":
                value = Build.BOOTLOADER;
                break;
            case "android_brand":
                value = Build.BRAND;
                break;
            case "android_cpu_abi":
                value = Build.CPU_ABI;
                break;
            case "android_cpu_abi2":
                value = Build.CPU_ABI2;
                break;
            case "android_display":
                value = Build.DISPLAY;
                break;
            case "android_fingerprint":
                value = Build.FINGERPRINT;
                break;
            case "android_host":
                value = Build.HOST;
                break;
            case "android_build_id":
                value = Build.ID;
                break;
            case "android_manufacturer":
                value = Build.MANUFACTURER;
                break;
            case "android_model":
                value = Build.MODEL;
                break;
            case "android_product":
                value = Build.PRODUCT;
                break;
            case "android_radio":
                value = Build.RADIO;
                break;
            case "android_tags":
                value = Build.TAGS;
                break;
            case "android_build_type":
                value = Build.TYPE;
                break;
            case "android_build_user":
                value = Build.USER;
                break;
            case "android_old_devicename":
                value = getDeviceString();
                break;
            default:
                break;
        }
        return value;
    }

    public String getInstaller() {
        return mActivity.getPackageManager().getInstallerPackageName(mActivity.getPackageName());
    }

    public boolean isRooted() {
        // Each directory ends with a slash so appending "su" forms a full file path; the loop
        // returns true at the first existing file and false only after all eight miss.
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/bin/", "/data/local/", "/data/local/xbin/", "/sbin/"};
        for (String path : paths) {
            File su = new File(path + "su");
            if (su.exists())
                return true;
        }
        return false;
    }

    /**
     * Get the app version code from the metadata, falling back to the internal version
     *
     * @return the version code
     */
    public String getAppCommonVersion() {
        // The default of 0 means an absent key falls back to the native version, as does any
        // non-positive value; a metadata value of 42 returns "42".
        int version = HydraServices.getMetadataForKey(InfoController.VERSION_CODE_KEY, 0);
        if (version > 0) {
            return String.valueOf(version);
        } else {
            return getAppInternalVersion();
        }
    }

    /**
     * Get the app version reported by the native side
     *
     * @return the version code
     */
    public String getAppInternalVersion() {
        return String.valueOf(NativeUtils.getAppVersion());
    }

    /**
     * Get the app version name
     *
     * @return the version name, or an empty string if it can't be read
     */
    public String getAppShortVersion() {
        String appVersion = "";
        try {
            // Any exception, such as the package not being found, is swallowed and the empty
            // string is returned.
            appVersion = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        return appVersion;
    }

    /**
     * Get the seed id, which is the package name
     *
     * @return the seed
     */
    public String getAppSeedId() {
        return getAppId();
    }

    /**
     * Get the package name
     *
     * @return the package name
     */
    public String getAppId() {
        return mActivity.getPackageName();
    }

    private Locale getLocale() {
        // Falls back to the JVM default locale when init has not been called.
        if (mActivity != null) {
            return mActivity.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    /**
     * Get the device language
     *
     * @return the device language
     */
    public String getAppLanguage() {
        return getLocale().getLanguage();
    }

    /**
     * Get the device country
     *
     * @return the device country
     */
    public String getAppCountry() {
        return getLocale().getCountry();
    }

    /**
     * Get the device timezone
     *
     * @return the device timezone
     */
    public String getTimeZone() {
        // Uses the JVM default time zone, which does not depend on the stored Activity.
        return TimeZone.getDefault().getID();
    }

    /**
     * Get the store id, which is the package name
     *
     * @return the package name
     */
    public String getAppStoreId() {
        return getAppId();
    }

    /**
     * Returns 0 without ACCESS_NETWORK_STATE or a connectivity service, 1 when there is no active
     * or connected network, 3 for Wi-Fi, 2 for mobile and 0 for any other connected type.
     */
    public int getNetworkConnectivity() {
        if (!hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
            return 0;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return 0;

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null)
            return 1;

        if (!activeNetworkInfo.isConnected())
            return 1;

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return 3;

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            return 2;

        return 0;
    }

    private InetSocketAddress getSocketAddress() {
        try {
            // Asks the default ProxySelector what it would use for a plain HTTP URI; an empty list
            // returns null, a direct connection has a null address and so also yields null, and
            // any exception, such as a non-socket address failing the cast, yields null.
            final URI uri = new URI("http://www.proxycheck.example");
            final List<Proxy> proxies = ProxySelector.getDefault().select(uri);
            if (proxies.size() == 0)
                return null;

            //return the first proxy available
            return (InetSocketAddress) proxies.get(0).address();

        } catch (Exception e) {
        }
        return null;
    }

    public String getNetworkProxyHost() {
        // No proxy gives the empty host and port 0; each call repeats the proxy lookup.
        InetSocketAddress socketAddress = getSocketAddress();
        if (socketAddress == null)
            return "";
        return socketAddress.getHostName();
    }


    public int getNetworkProxyPort() {
        InetSocketAddress socketAddress = getSocketAddress();
        if (socketAddress == null)
            return 0;
        return socketAddress.getPort();
    }

    public String getNetworkIpAddress() {
        String ip = "";
        try {
            // Returns the host address of the first non-loopback address in enumeration order,
            // which may be IPv4 or IPv6; an error or no such address returns the empty string.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return ip;
    }

    public long getTotalStorage() {
        // Dividing by 1048576 (1024 × 1024) converts bytes to MiB with truncation, so 1,572,864
        // bytes reports 1.
        return (mActivity.getExternalCacheDir().getTotalSpace() / 1048576);
    }

    public long getFreeStorage() {
        return (mActivity.getExternalCacheDir().getUsableSpace() / 1048576);
    }

    public long getUsedStorage() {
        // Total and free are read by two separate calls, so the difference reflects space at
        // slightly different moments.
        return (getTotalStorage() - getFreeStorage());
    }

    public boolean isExternalStorageEmulated() {
        return Environment.isExternalStorageEmulated();
    }

    public boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public boolean isExternalStorageMounted() {
        // True only when the state string equals MEDIA_MOUNTED; read-only mounts count as not
        // mounted.
        return getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Package-private helper that returns null when init has not run or the Activity has no window
     * manager.
     */
    Display getDisplay() {
        if(mActivity != null) {
            WindowManager wm = mActivity.getWindowManager();
            if(wm != null) {
                return wm.getDefaultDisplay();
            }
        }
        return null;
    }

    /**
     * Returns -1 when no display is available.
     */
    public int getDPI() {
        Display display = getDisplay();
        if(display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            return metrics.densityDpi;
        }
        return -1;
    }

    Point getResolution() {
        // Stays at (-1, -1) when there is no display, so width and height getters report -1.
        Point result = new Point(-1, -1);
        Display display = getDisplay();
        if(display == null) {
            return result;
        }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // On API 14 to 16 the raw size is read through reflection; if either call throws,
                // the code falls through to the later branches.
                result.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                result.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                return result;
            } catch (Exception ignored) {}
        }

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // On API 17 and later getRealSize fills the point directly; an exception falls
                // through to the metrics path below.
                display.getRealSize(result);
                return result;
            } catch (Exception ignored) {}
        }

        // Reached before API 14 or when the earlier paths threw, and uses the width and height
        // reported by getMetrics.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        result.x = metrics.widthPixels;
        result.y = metrics.heightPixels;
        return result;
    }

    public int getWidthResolution() {
        Point res = getResolution();
        return res.x;
    }

    public int getHeightResolution() {
        Point res = getResolution();
        return res.y;
    }

    public Rect getSafeArea() {
        Point origin = new Point(-1, -1);
        Point size = new Point(-1, -1);

        // Prefers the content view and falls back to the decor view, then measures the root view;
        // before layout its width and height are 0, giving an empty rectangle.
        View view = mActivity.findViewById(android.R.id.content);
        if (view == null) {
            view = mActivity.getWindow().getDecorView();
        }
        if (view != null) {
            view = view.getRootView();
			size.x = view.getWidth();
			size.y = view.getHeight();
			origin.x = view.getLeft();
			origin.y = view.getTop();
		}
		// Builds the rectangle from the root view's position and size, or from the -1 defaults
		// when no view was found.
		Rect result = new Rect(origin.x, origin.y, origin.x + size.x, origin.y + size.y);

 		// From API 28, the widest cutout rectangle sets the inset applied to both left and right:
 		// a rectangle from 0 to 1080 with cutouts 80 and 120 wide becomes 120 to 960, 840 wide.
 		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets insets = view.getRootWindowInsets();
			if (insets != null) {
				DisplayCutout cutout = insets.getDisplayCutout();
				if (cutout != null) {
					int offsetx = 0;
					for (Rect rect : cutout.getBoundingRects()) {
						offsetx = Math.max(offsetx, rect.width());
					}
					// assume the cutout is symmetrical and inset both sides by the widest cutout
					result.inset(offsetx, 0);
				}
			}
		}
        return result;
    }

    public int getSafeAreaWidth() {
        // Each safe-area getter recomputes the whole rectangle, so values from separate calls can
        // differ if the layout changes between them.
        Rect res = getSafeArea();
        return res.width();
    }

    public int getSafeAreaHeight() {
        Rect res = getSafeArea();
        return res.height();
    }

    public int getSafeAreaOriginX() {
        Rect res = getSafeArea();
        return res.left;
    }

    public int getSafeAreaOriginY() {
        Rect res = getSafeArea();
        return res.top;
    }
}
