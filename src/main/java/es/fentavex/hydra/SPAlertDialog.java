/*
 * Builds and shows a new one-button AlertDialog each time it runs, using the title and message set
 * beforehand.
 */
package es.fentavex.hydra;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a title and message in an AlertDialog on the running activity when run, so it can be
 * posted to the main looper from any thread. A null listener makes the button only dismiss.
 */
public class SPAlertDialog implements Runnable
{
	private final DialogInterface.OnClickListener mListener;
	private String mTitle;
	private String mMessage;

	public SPAlertDialog(DialogInterface.OnClickListener listener)
	{
		mListener = listener;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setMessage(String message)
	{
		mMessage = message;
	}

	@Override
	public void run()
	{
		// Title and message are read at run time, so setters called after posting but before
		// running still take effect. The activity comes from NativeUtils, so its init must already
		// have run.
		new AlertDialog.Builder(NativeUtils.getActivity())
			.setTitle(mTitle)
			.setMessage(mMessage)
			.setPositiveButton(android.R.string.ok, mListener)
			.show();
	}
}
