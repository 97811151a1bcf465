/*
 * Main game activity. On creation it feeds the launch intent into the Hydra environment config,
 * then passes device info, screen metrics, the locale and any external-user deep link to native
 * code, and keeps the screen on. It stores itself in a static field so static helpers such as
 * crashDialog can reach it. It also offers helpers that query the GL renderer, open store or web
 * links, and schedule a relaunch.
 */
package es.fentavex.FantasyWars;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import es.fentavex.hydra.SPAlertDialog;
import es.fentavex.hydra.environment.EnvironmentConfig;
import es.fentavex.hydra.ext.cocos2dxV3.HydraActivity;
import es.fentavex.hydra.services.HydraServices;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FantasyWars extends HydraActivity
{
    private static FantasyWars instance;
    private static final String LOG_TAG = "Fantasy Wars main activity";

    //////////////////////////////////////////////////////////////////////////
	// Override augmented Hydra Activity
	//////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState){

        // Grab current intent and pass to environment config
        Intent intent = this.getIntent();

        super.onCreate(savedInstanceState);

        // Set only after super.onCreate. Until then getInstance returns null, or a previous
        // instance, so crashDialog must not run earlier.
        instance = this;

        // Grab current environment config
        EnvironmentConfig config = HydraServices.getEnvironmentConfig();
        // initWithIntent must run before applyEnvironmentConfig, because the apply call receives
        // the config already filled from the intent.
        config.initWithIntent(intent);

        // Apply to current environment config
        HydraServices.applyEnvironmentConfig(config);

        // Set some initial preferences
        retrieveDeviceInfo();
        Locale l = Locale.getDefault();
        // Country is lowercased with the same locale, so a default of en_US passes "en" and "us".
        setCurrentLanguage( l.getLanguage(), l.getCountry().toLowerCase(l));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only data whose host is exactly load-external-user is forwarded, whole and with its
        // query, as toString(). Any other host, or no data, is ignored.
        Uri data = intent.getData();
        
        if (data != null && data.getHost() != null && data.getHost().equals("load-external-user"))
        {
        	// save a reference to the deeplink so that we can access it later
        	String url = data.toString();

        	saveExternalUserFromURL(url);
        	Log.i(LOG_TAG, "Load External User: " + url);

        }
	}    
    
	/**
	 * Returns the most recently created activity, or null before the first onCreate.
	 */
	public static FantasyWars getInstance() { return instance; }

    /**
     *
     * show a SPAlertDialog with the given title and message.
     * this is a safer alternative than using a regular alertDialog,
     * since we can be sure that this works when called from a thread
     * other than the main application thread.
     *
     * @param title
     * @param text
     */
    public static void crashDialog(String title, String text){
        // The Handler is bound to the main looper, so the dialog's run() executes on the UI thread
        // whatever thread calls this. getInstance() must already be non-null here.
        Handler handler = new Handler(getInstance().getBaseContext().getMainLooper());

        SPAlertDialog alertDialog = new SPAlertDialog(null);
        alertDialog.setMessage(text);
        alertDialog.setTitle(title);

        // The dialog itself is the posted Runnable and runs later, so this method returns before
        // the dialog appears.
        handler.post(alertDialog);

    }

    /**
     * Builds a fixed, non-cancelable dialog whose OK and Cancel buttons only close it. The id
     * argument is not used.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("My second alert dialog example!")
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener()
               {
                    public void onClick(DialogInterface dialog,
                                      int whichButton)
                    {
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                    }
                });

        dialog = builder.create();
        builder.show();
        return dialog;
    }
    
    
    /**
     * Collects the GL strings reported by the Cocos2d-x renderer under the keys renderer, vendor,
     * version and extensions. mGLSurfaceView must already be set when this is called.
     */
    public Map<String, String> getGlData()
    {
    	Map<String, String> map = new HashMap<String, String>();
    	
    	String renderer = this.mGLSurfaceView.getCocos2dxRenderer().getGlRenderer();
    	String vendor = this.mGLSurfaceView.getCocos2dxRenderer().getGlVendor();
    	String version = this.mGLSurfaceView.getCocos2dxRenderer().getGlVersion();
    	String extensions = this.mGLSurfaceView.getCocos2dxRenderer().getGlExtensions();
    	
    	map.put("renderer", renderer);
    	map.put("vendor", vendor);
    	map.put("version", version);
    	map.put("extensions", extensions);
    	
    	return map;
    }
    
    /**
     * Builds one summary line, such as "Device info: OS Version: 9, Brand: b, Model name: m,
     * Device code: d, Product code: p.", and passes it to native code. It then sends the display
     * metrics text.
     */
    private void retrieveDeviceInfo() {
    	String os = "OS Version: " + android.os.Build.VERSION.RELEASE + ", ";
        String brand = "Brand: " + android.os.Build.BRAND + ", ";
        String model = "Model name: " + android.os.Build.MODEL + ", ";
        String device = "Device code: " + android.os.Build.DEVICE + ", ";
        String product = "Product code: " + android.os.Build.PRODUCT + ".";
    	String data = "Device info: " + os + brand + model + device + product;
        setDeviceData(data);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Rewrites DisplayMetrics.toString(), so "DisplayMetrics{density=2.0, ...}" becomes
        // "Display metrics: density=2.0, ... .". Every closing brace is replaced, not just the
        // last one.
        setScreenMetrics(metrics.toString().replace("DisplayMetrics{", "Display metrics: ").replace("}", " ."));
    }
    
    private native void setCurrentLanguage(String language, String country);

    private native void saveExternalUserFromURL(String url);

    private native void handleUrlReceived(String url);

    private native void setDeviceData(String str);

    private native void setScreenMetrics(String metricsData);
    
    public void openGooglePlay(String url)
    {
    	Intent marketIntent =
	   		new Intent(Intent.ACTION_VIEW,
		 		Uri.parse("market://details?id=" + url));
		startActivity(marketIntent);
    }
    
    /**
     * Opens any URI with whichever app handles ACTION_VIEW for it; startActivity throws if no app
     * does.
     */
    public void openExternalLink(String url)
    {
    	Intent externalLinkIntent =
	   		new Intent(Intent.ACTION_VIEW,
		 		Uri.parse(url));
		startActivity(externalLinkIntent);
    }


    /**
     * Only schedules the relaunch. An RTC alarm one second from now fires a PendingIntent built
     * from a copy of the launch intent and its flags; nothing here ends the current activity.
     */
    public void restart() 
    {   
       final Intent intent = getIntent();   
       PendingIntent pi = PendingIntent.getActivity(getBaseContext(), 0, new Intent(intent), intent.getFlags());   
       ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pi);   
    }
}
