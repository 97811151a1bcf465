/*
 * Hosts the Cocos2d-x game as an Android activity. onCreate runs its setup in a fixed order, and
 * each later lifecycle and result callback calls the superclass first, then forwards to
 * HydraServices. The activity also keeps the window in sticky immersive full-screen mode,
 * reapplying the flags whenever system UI visibility changes or window focus returns. On Android P
 * and later, content may extend into the display cutout on the short edges.
 */
package es.fentavex.hydra.ext.cocos2dxV3;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import es.fentavex.hydra.GLThreadDispatcher;
import es.fentavex.hydra.permissions.PermissionsManager;
import es.fentavex.hydra.services.HydraServices;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HydraActivity extends Cocos2dxActivity
{
    @Override
	protected void onCreate(final Bundle savedInstanceState)
	{
    	configureStrictMode();

		// Runs before super.onCreate, ahead of the engine's own setup.
		PermissionsManager.instance.checkPermissionsOrRestart(this);

		super.onCreate(savedInstanceState);

		setAudioFocusMode(AudioManager.STREAM_MUSIC);

		// Installed before HydraServices.onCreate, so the dispatcher is already in place for
		// anything that call starts.
		GLThreadDispatcher.setImplementation(new Cocos2dxGLThreadDispatcher(this));

		HydraServices.onCreate(this, savedInstanceState);

		configUIVisibility();

		configUILayout();
	}

	protected void configUIVisibility()
	{
		// Reapply the immersive UI flags whenever the system UI visibility changes
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
		{
			@Override
			public void onSystemUiVisibilityChange(int visibility)
			{
				// Fires whenever the system bars are shown or hidden; reapplying the flags keeps
				// them hidden.
				SetUIVisibility();
			}
		});

		// Initial setup
		SetUIVisibility();
	}

	protected void configUILayout()
	{
		// Permit drawing into the display cutout area
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Focus returning, for example after a dialog closes, is another point where the flags are
		// applied again.
		if(hasFocus)
			SetUIVisibility();
	}

	private void SetUIVisibility()
	{
		// The immersive-sticky flag needs API 19, so older devices keep the default system UI.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
				View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		HydraServices.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		HydraServices.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		HydraServices.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		HydraServices.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		HydraServices.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		HydraServices.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		HydraServices.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent data)
	{
		super.onNewIntent(data);
		HydraServices.onNewIntent(data);
		// Runs after HydraServices.onNewIntent, so getIntent() still returns the old intent during
		// that call and the new one afterwards.
		setIntent(data);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.e("Hydra", "onLowMemory");
	}

	@TargetApi(Build.VERSION_CODES.P)
	protected void configureStrictMode()
	{
	}
}
