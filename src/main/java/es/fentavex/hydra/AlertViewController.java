/*
 * Shows alert dialogs requested by native code and reports the user's answer back to it. show
 * builds the dialog on the caller's thread, then posts its display through a Handler and records
 * it in mDialogMap under the native cppPointer, so cancel can dismiss it later. Each button, and
 * Back, routes through OnClickListener, which hands the result and any typed text to showFinish on
 * the GL thread. setContext must be called before show, from a thread that has a Looper.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public enum  AlertViewController
{
	instance; 

    private Map<Long, AlertDialog> mDialogMap = new HashMap<Long, AlertDialog>();
    private Activity mActivity;
    private Handler mHandler;

    public static void setContext(Activity context)
    {
    	// new Handler() binds to the calling thread's Looper, so dialogs later appear on that
    	// thread.
    	instance.mHandler = new Handler();
    	instance.mActivity = context;
    }
    
    /**
     * Works only after show's posted runnable has stored the dialog. Called earlier, or with an
     * unknown pointer, it does nothing.
     */
    public void cancel(long cppPointer)
    {
    	synchronized(mDialogMap) {
	    	AlertDialog dlg = mDialogMap.get(cppPointer);
	    	if (dlg != null) dlg.dismiss();
    	}
    }
    
	public void show (
			final String title, 
			final String message, 
			final String leftButton, 
			final String rightButton, 
			final boolean hasInput,
			final int theme,
			final boolean cancelable,
			final long cppPointer)
	{        
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, theme);
        builder.setTitle(title);
        builder.setMessage(message);
        
        EditText inputText = null;
        if (hasInput) {
	        inputText = new EditText(mActivity);
	        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
	        builder.setView(inputText);
        }
        
        // An empty label omits that button. Labels must not be null, since isEmpty is called on
        // them.
        if (!leftButton.isEmpty()) {
	        builder.setPositiveButton(leftButton,
	        		new OnClickListener(true, inputText, cppPointer));
        }
        
        if (!rightButton.isEmpty()) {
	        builder.setNegativeButton(rightButton, 
	        		new OnClickListener(false, inputText, cppPointer));
        }
        builder.setCancelable(cancelable);
        // Back on a cancelable dialog answers as the negative button does.
        builder.setOnCancelListener(new OnClickListener(false, inputText, cppPointer));
        
        mHandler.post(new Runnable() {
			@Override
			public void run() {
		    	synchronized(mDialogMap) {
		    		AlertDialog dlg = builder.show();
		    		dlg.setCanceledOnTouchOutside(false);
		    		// Showing a second dialog with the same cppPointer replaces the earlier map
		    		// entry.
		    		mDialogMap.put(cppPointer, dlg);
		    	}
			}
        	
        });
	}
    
	private native void showFinish (
			boolean accepted, 
			String input,
			long cppPointer);


	/**
	 * Carries which answer a button means, the optional input field and the native pointer to
	 * report to. mResult is true only for the left button.
	 */
	class OnClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

		private boolean mResult;
		private EditText mInput;
		private long mCppPointer;
		
		public OnClickListener (boolean result, EditText input, long cppPointer)
		{
			mResult = result;
			mInput = input;
			mCppPointer = cppPointer;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dialogs without an input field report an empty string.
			final String text = mInput == null ? "" : mInput.getText().toString();
			// using GL Thread for synchronization because showFinish is not synchronized
			// this reduces the chances of having race conditions
			GLThreadDispatcher.run(new Runnable() {
				@Override
				public void run() {
					showFinish (mResult, text, mCppPointer);
				}
			});
		}
		
	}
	
}
