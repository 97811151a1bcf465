/*
 * Reads the test manifest through Metadata and ConfigProvider. A lookup returns the given default
 * when no value of the asked type is found, and the provider hands out the app's
 * ConfigurationProvider for an interface it implements and null for any other. A push handler
 * class that cannot be found is reported as not handled.
 */
package es.fentavex.hydra.configuration;

import android.content.Intent;

import es.fentavex.FantasyWars.ConfigurationProvider;
import es.fentavex.FantasyWars.GameHarness;
import es.fentavex.hydra.notification.INotificationConfigProvider;
import es.fentavex.hydra.notification.PushNotificationHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigurationTest extends GameHarness
{
	@Test
	public void metadataAndTheAppsProviderComeFromTheManifest()
	{
		Metadata metadata = new Metadata(RuntimeEnvironment.getApplication());
		assertEquals("es.fentavex.FantasyWars.FantasyWars", metadata.get("game.activity", ""));
		assertEquals("fallback", metadata.get("missing.key", "fallback"));
		assertEquals(Integer.valueOf(7), metadata.get("STORE_APP_URL", 7));

		ConfigProvider provider = new ConfigProvider(RuntimeEnvironment.getApplication());
		assertTrue(provider.as(INotificationConfigProvider.class) instanceof ConfigurationProvider);
		assertNull(provider.as(Serializable.class));
		assertFalse(PushNotificationHandler.handle(RuntimeEnvironment.getApplication(), new Intent(), "es.fentavex.missing.Handler"));
	}
}
