/*
 * Drives AlertViewController.show from a started game. It checks the dialog that show builds and
 * the showFinish call the native side receives, where the id passed to show comes back as the last
 * argument.
 */
package es.fentavex.hydra;

import android.app.AlertDialog;
import android.widget.EditText;

import es.fentavex.FantasyWars.GameHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertViewControllerTest extends GameHarness
{
	@Test
	public void theAcceptedInputReachesTheNativeSideOnTheGlThread()
	{
		startGame();
		// With the fifth argument true, the dialog carries a text field whose text is sent back on
		// accept.
		AlertViewController.instance.show("Name", "Your hero's name", "OK", "Cancel", true, 0, false, 41L);
		idleMain();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertEquals("Your hero's name", shadowOf(dialog).getMessage().toString());
		((EditText) shadowOf(dialog).getView()).setText("Aria");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// showFinish arrives as (accepted, text, id) and is awaited because it goes through the GL
		// thread.
		assertEquals("AlertViewController.showFinish(true, Aria, 41)", awaitNative("AlertViewController.showFinish"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void buttonsFollowTheirLabelsAndTheNativeSideCanCancel()
	{
		startGame();
		AlertViewController.instance.show("Quit", "Leave the battle?", "", "No", false, 0, true, 42L);
		idleMain();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// With the fifth argument false, there is no text field.
		assertNull(shadowOf(dialog).getView());
		// An empty accept label hides the positive button rather than showing a blank one.
		assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A cancel sends empty text.
		assertEquals("AlertViewController.showFinish(false, , 42)", awaitNative("AlertViewController.showFinish"));

		AlertViewController.instance.show("Quit", "Leave the battle?", "Yes", "No", false, 0, true, 44L);
		idleMain();
		// Back cancels the same way as the negative button and reports false.
		ShadowAlertDialog.getLatestDialog().onBackPressed();
		assertEquals("AlertViewController.showFinish(false, , 44)", awaitNative("AlertViewController.showFinish"));

		AlertViewController.instance.show("Wait", "Loading", "OK", "", false, 0, false, 43L);
		idleMain();
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(second.isShowing());
		// cancel with the id of the open dialog closes it from the native side.
		AlertViewController.instance.cancel(43L);
		assertFalse(second.isShowing());
	}
}
