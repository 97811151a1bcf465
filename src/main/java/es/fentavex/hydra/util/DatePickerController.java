/*
 * Static bridge between native code and DatePickerActivity. setContext must run before show; show
 * stores the native pointer and starts the picker, and the host activity must pass its results to
 * onActivityResult. The answer reaches native code through showFinish, which is posted to the GL
 * thread.
 */
package es.fentavex.hydra.util;

import android.app.Activity;
import android.content.Intent;

import es.fentavex.hydra.GLThreadDispatcher;

/**
 * Starts DatePickerActivity for a result and hands the chosen timestamp, in seconds, or the
 * cancel back to the native side on the GL thread.
 */
public class DatePickerController
{
	private static final int DATE_PICKER_REQUEST = 1985;

	private static Activity sActivity;
	/**
	 * A single slot shared by all calls, read when the result arrives rather than when show was
	 * called.
	 */
	private static long sCppPointer;

	public static void setContext(Activity activity)
	{
		sActivity = activity;
	}

	/**
	 * The pickers start at timestamp, in seconds. Only one picker is open at a time, so a second
	 * call reports to the newest cppPointer.
	 */
	public static void show(long timestamp, long cppPointer)
	{
		sCppPointer = cppPointer;
		Intent intent = new Intent(sActivity, DatePickerActivity.class);
		intent.putExtra(DatePickerActivity.KEY_TIMESTAMP, timestamp);
		sActivity.startActivityForResult(intent, DATE_PICKER_REQUEST);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != DATE_PICKER_REQUEST) {
			return;
		}
		// A cancel, or an OK that comes without data, reports accepted as false with a timestamp
		// of 0.
		final boolean accepted = resultCode == Activity.RESULT_OK && data != null;
		final long timestamp = accepted ? data.getLongExtra(DatePickerActivity.KEY_TIMESTAMP, 0) : 0;
		// Copied into finals because the Runnable runs later on another thread and needs fixed
		// values.
		final long cppPointer = sCppPointer;
		GLThreadDispatcher.run(new Runnable() {
			@Override
			public void run() {
				showFinish(accepted, timestamp, cppPointer);
			}
		});
	}

	private static native void showFinish(boolean accepted, long timestamp, long cppPointer);
}
