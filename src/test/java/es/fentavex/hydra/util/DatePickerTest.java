/*
 * Checks the date-time picker round trip. DatePickerController.show starts DatePickerActivity for
 * a result with a start time in seconds. The activity's dialog shows and edits that time and sets
 * its result. That result is handed back to the game, which reports showFinish(ok, seconds,
 * request id) to native code. The test carries the result between the two activities by hand with
 * receiveResult.
 */
package es.fentavex.hydra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DatePickerTest extends GameHarness
{
	@Test
	public void theChosenDateReachesTheNativeSide()
	{
		FantasyWars game = startGame();
		// Times cross the bridge in whole seconds of local time, hence the division by 1000.
		long start = new GregorianCalendar(2026, Calendar.MARCH, 14, 9, 30).getTimeInMillis() / 1000;
		DatePickerController.show(start, 55L);

		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(DatePickerActivity.class.getName(), request.intent.getComponent().getClassName());
		// Built with the request intent so the activity reads the start time from it.
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, request.intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		DatePicker datePicker = dialog.findViewById(R.id.date_picker);
		TimePicker timePicker = dialog.findViewById(R.id.time_picker);
		assertEquals(2026, datePicker.getYear());
		assertEquals(Calendar.MARCH, datePicker.getMonth());
		assertEquals(14, datePicker.getDayOfMonth());
		// Only the hour is checked. The minute is not asserted.
		assertEquals(9, (int) timePicker.getCurrentHour());

		datePicker.updateDate(2027, Calendar.JANUARY, 2);
		timePicker.setCurrentHour(18);
		timePicker.setCurrentMinute(5);
		// The dialog's own set button confirms the choice and finishes the picker with RESULT_OK.
		dialog.findViewById(R.id.date_time_set).performClick();

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		long chosen = new GregorianCalendar(2027, Calendar.JANUARY, 2, 18, 5).getTimeInMillis() / 1000;
		// The result is also in seconds, so it equals the chosen calendar time divided by 1000.
		assertEquals(chosen, result.getLongExtra(DatePickerActivity.KEY_TIMESTAMP, 0));
		// Hands the picker's result to the game as the system would.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertEquals("DatePickerController.showFinish(true, " + chosen + ", 55)", awaitNative("DatePickerController.showFinish"));
	}

	@Test
	public void aCancelledPickerReachesTheNativeSideAsACancel()
	{
		FantasyWars game = startGame();
		DatePickerController.show(0, 56L);
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, request.intent).setup().get();

		// Cancelling the dialog is the cancel path. idleMain lets its listener finish the
		// activity.
		ShadowAlertDialog.getLatestDialog().cancel();
		idleMain();

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
		// A cancel reports false and 0, together with request id 56.
		assertEquals("DatePickerController.showFinish(false, 0, 56)", awaitNative("DatePickerController.showFinish"));
	}
}
