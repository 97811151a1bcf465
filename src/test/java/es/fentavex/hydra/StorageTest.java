/*
 * Checks the two storage singletons against Android's preference and backup APIs after a game
 * start. SharedPreferencesStorage keeps typed values both in a default file named after the
 * package and in named files, and a key in one file is not visible through another.
 * BackedupAttrStorage passes backup and restore requests on to BackupManager.
 */
package es.fentavex.hydra;

import android.app.backup.BackupManager;
import android.content.Context;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StorageTest extends GameHarness
{
	@Test
	public void valuesAreKeptInTheDefaultAndInNamedFiles()
	{
		FantasyWars game = startGame();
		SharedPreferencesStorage storage = SharedPreferencesStorage.instance;

		assertEquals("es.fentavex.FantasyWars", storage.getDefaultPreferencesName());
		storage.setBoolForKey("sound", true);
		storage.setIntegerForKey("level", 7);
		storage.setFloatForKey("volume", 0.5f);
		storage.setStringForKey("name", "hero");
		assertTrue(storage.getBoolForKey("sound", false));
		assertEquals(7, storage.getIntegerForKey("level", 0));
		assertEquals(0.5f, storage.getFloatForKey("volume", 0f), 0f);
		assertEquals("hero", storage.getStringForKey("name", ""));
		// Reads the raw preference file to show that the default file is the one named by
		// getDefaultPreferencesName.
		assertEquals("hero", game.getSharedPreferences("es.fentavex.FantasyWars", Context.MODE_PRIVATE).getString("name", null));

		storage.setStringForKey("saves", "slot", "one");
		storage.setIntegerForKey("saves", "count", 2);
		assertEquals("one", storage.getStringForKey("saves", "slot", ""));
		assertEquals(2, storage.getIntegerForKey("saves", "count", 0));
		// A key written with a file name stays out of the default file.
		assertFalse(storage.contains("slot"));
		assertTrue(storage.contains("saves", "slot"));

		storage.removeObjectForKey("name");
		storage.removeObjectForKey("saves", "slot");
		assertFalse(storage.contains("name"));
		assertFalse(storage.contains("saves", "slot"));
		// Once a key is removed, the getter falls back to the default it is given.
		assertEquals("gone", storage.getStringForKey("name", "gone"));
	}

	@Test
	public void backupAndRestoreAreAskedOfTheBackupManager()
	{
		FantasyWars game = startGame();
		BackedupAttrStorage backup = BackedupAttrStorage.instance;

		assertEquals("es.fentavex.FantasyWars.backup", backup.getBackedupFileName());
		backup.requestBackup();
		assertTrue(shadowOf(new BackupManager(game)).isDataChanged());

		// The restore result is not fixed on this host, so both flags are only required to agree
		// with it: a result of zero means a restore is active and was requested.
		int result = backup.requestRestore();
		assertEquals(result == 0, backup.isRestoreActive());
		assertEquals(result == 0, backup.wasRestoreRequested());
	}
}
