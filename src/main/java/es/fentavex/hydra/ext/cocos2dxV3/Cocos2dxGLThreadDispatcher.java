/*
 * Adapts IGLThreadDispatcher to Cocos2dxActivity. run hands each Runnable to runOnGLThread, which
 * runs it on the renderer's GL thread rather than the caller's.
 */
package es.fentavex.hydra.ext.cocos2dxV3;

import es.fentavex.hydra.IGLThreadDispatcher;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Hands each Runnable to the engine activity's GL thread.
 */
public class Cocos2dxGLThreadDispatcher implements IGLThreadDispatcher
{
	private final Cocos2dxActivity mActivity;

	public Cocos2dxGLThreadDispatcher(Cocos2dxActivity activity)
	{
		mActivity = activity;
	}

	@Override
	public void run(Runnable runnable)
	{
		mActivity.runOnGLThread(runnable);
	}
}
