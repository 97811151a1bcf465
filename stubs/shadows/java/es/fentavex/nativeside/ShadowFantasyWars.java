/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import es.fentavex.FantasyWars.FantasyWars;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(FantasyWars.class)
public class ShadowFantasyWars extends ShadowActivity
{
	@Implementation
	protected void setCurrentLanguage(String language, String country)
	{
		NativeLog.call("FantasyWars.setCurrentLanguage", language, country);
	}

	@Implementation
	protected void saveExternalUserFromURL(String url)
	{
		NativeLog.call("FantasyWars.saveExternalUserFromURL", url);
	}

	@Implementation
	protected void setDeviceData(String data)
	{
		NativeLog.call("FantasyWars.setDeviceData", data);
	}

	@Implementation
	protected void setScreenMetrics(String metricsData)
	{
		NativeLog.call("FantasyWars.setScreenMetrics", metricsData);
	}
}
