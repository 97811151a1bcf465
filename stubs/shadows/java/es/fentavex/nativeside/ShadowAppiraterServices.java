/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.services.AppiraterServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppiraterServices.class)
public class ShadowAppiraterServices
{
	@Implementation
	protected static void showRatePopup()
	{
		NativeLog.call("AppiraterServices.showRatePopup");
	}
}
