/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this program). It holds
 * the members the game's Java layer calls and nothing more: it loads no native library and draws
 * nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unlike the engine's activity, which places the GL view inside a layout, this makes the
		// bare view the whole content.
		mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
		setContentView(mGLSurfaceView);
	}

	/** The engine's audio focus request, made for the given stream. */
	public void setAudioFocusMode(int streamType)
	{
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN);
	}

	/** Runs the runnable on the engine's GL thread. */
	public void runOnGLThread(Runnable runnable)
	{
		mGLSurfaceView.queueEvent(runnable);
	}

	@Override
	protected void onDestroy()
	{
		mGLSurfaceView.onDestroy();
		super.onDestroy();
	}
}
