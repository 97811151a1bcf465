/*
 * Stand-in for the cocos2d-x engine's GL surface view: a plain view that owns the engine's GL
 * thread (a looper thread of its own) and its renderer. It creates no GL context and draws nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View
{
	private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
	private final HandlerThread mGLThread = new HandlerThread("GLThread");
	private final Handler mGLHandler;

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
		mGLThread.start();
		mGLHandler = new Handler(mGLThread.getLooper());
	}

	public Cocos2dxRenderer getCocos2dxRenderer()
	{
		return mRenderer;
	}

	public void queueEvent(Runnable runnable)
	{
		// Unlike GLSurfaceView's queueEvent, which runs the runnable on the renderer's thread,
		// this posts it to a plain looper thread where no GL context is current.
		mGLHandler.post(runnable);
	}

	void onDestroy()
	{
		mGLThread.quitSafely();
	}
}
