/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.util.DatePickerController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DatePickerController.class)
public class ShadowDatePickerController
{
	@Implementation
	protected static void showFinish(boolean accepted, long timestamp, long cppPointer)
	{
		NativeLog.call("DatePickerController.showFinish", accepted, timestamp, cppPointer);
	}
}
