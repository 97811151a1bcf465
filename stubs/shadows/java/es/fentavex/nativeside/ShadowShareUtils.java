/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.hydra.ShareUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShareUtils.class)
public class ShadowShareUtils
{
	@Implementation
	protected static void onShareFinished(boolean result, String activityType)
	{
		NativeLog.call("ShareUtils.onShareFinished", result, activityType);
	}
}
