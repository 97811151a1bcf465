/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.AlertViewController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AlertViewController.class)
public class ShadowAlertViewController
{
	@Implementation
	protected void showFinish(boolean accepted, String input, long cppPointer)
	{
		NativeLog.call("AlertViewController.showFinish", accepted, input, cppPointer);
	}
}
