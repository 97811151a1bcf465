/*
 * Shows a dialog holding a date picker and a time picker, preset from a timestamp in seconds taken
 * from the launching intent, and returns the chosen moment. onCreate turns the seconds into a
 * GregorianCalendar in the default time zone and copies year, month, day, hour and minute into the
 * pickers. The set button rebuilds a calendar from the pickers and returns RESULT_OK with seconds
 * under the same key. Cancelling the dialog returns RESULT_CANCELED.
 */
package es.fentavex.hydra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import es.fentavex.hydra.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener
{
    public static final String KEY_TIMESTAMP = "timestamp";
    private AlertDialog mAlertDialog;
    private View mDialogView;
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Timestamp is passed in seconds
        long timestamp = getIntent().getLongExtra(KEY_TIMESTAMP, 0);

        mDialogView = View.inflate(this, R.layout.date_picker, null);
        mAlertDialog = new AlertDialog.Builder(this).create();
        mDialogView.findViewById(R.id.date_time_set).setOnClickListener(this);

        datePicker = (DatePicker) mDialogView.findViewById(R.id.date_picker);
        timePicker = (TimePicker) mDialogView.findViewById(R.id.time_picker);
        // Hides the calendar view inside the date picker.
        datePicker.setCalendarViewShown(false);

        Calendar calendar = new GregorianCalendar();
        // The extra is in seconds, so it is multiplied by 1000 for milliseconds. A missing extra
        // gives 0, which presets the epoch in local time, for example 31 December 1969 in zones
        // west of UTC.
        calendar.setTimeInMillis(timestamp * 1000);
        // Calendar months and DatePicker months are both zero-based, so the month passes through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        mAlertDialog.setView(mDialogView);
        mAlertDialog.setOnCancelListener(this);
        mAlertDialog.show();
    }

    public void onClick(View view) 
    {
        // This constructor leaves seconds and milliseconds at zero, so picking 10:30 yields
        // 10:30:00.000 local time.
        Calendar calendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        mAlertDialog.dismiss();

        Intent intent = new Intent();
        // Dividing by 1000 converts back to seconds, the unit onCreate read.
        intent.putExtra(KEY_TIMESTAMP, calendar.getTimeInMillis() / 1000);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

	@Override
	public void onCancel(DialogInterface dialog)
	{
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
	}

	@Override
	protected void onDestroy()
	{
		// A dialog still showing, as when the activity is recreated, goes with its window.
		mAlertDialog.dismiss();
		super.onDestroy();
	}
}
