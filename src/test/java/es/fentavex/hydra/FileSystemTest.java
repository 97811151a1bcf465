/*
 * Checks FileSystem's asset listing and folder paths against a started game; every folder path
 * ends in a slash.
 */
package es.fentavex.hydra;

import android.os.Environment;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FileSystemTest extends GameHarness
{
	@Test
	public void assetsAreListedWithTheirFolders()
	{
		startGame();

		// Robolectric's AssetManager.list gives every file under a folder, sub-folders' files with
		// their path, where a device gives the folder's own entries; so no folder is seen here.
		assertEquals(Arrays.asList("levels/forest/map.json", "levels/intro.json"), new ArrayList<>(FileSystem.getContentsInAssetsDirectory("levels", false, true)));
		// The second flag changes nothing here, since no folders are listed.
		assertEquals(Arrays.asList("levels/forest/map.json", "levels/intro.json"), new ArrayList<>(FileSystem.getContentsInAssetsDirectory("levels", true, true)));
		// An empty path lists from the assets root, giving each entry's full path.
		assertTrue(FileSystem.getContentsInAssetsDirectory("", true, true).containsAll(Arrays.asList("config.json", "fonts/title.fnt", "levels/forest/map.json")));
		// With the third flag false the listing is empty, and a missing folder also gives an empty
		// list rather than failing.
		assertTrue(FileSystem.getContentsInAssetsDirectory("levels", true, false).isEmpty());
		assertTrue(FileSystem.getContentsInAssetsDirectory("missing", true, true).isEmpty());
	}

	@Test
	public void foldersAreTheAppsOwn()
	{
		FantasyWars game = startGame();

		assertEquals(game.getExternalFilesDir(null).getAbsolutePath() + "/", FileSystem.homeDirectory());
		assertEquals(game.getExternalCacheDir().getAbsolutePath() + "/", FileSystem.cacheDirectory());
		// Temporary files share the cache folder.
		assertEquals(FileSystem.cacheDirectory(), FileSystem.tmpDirectory());
		assertEquals(Environment.getExternalStorageDirectory() + "/", FileSystem.sdCardRootDirectory());
		String support = FileSystem.applicationSupportDirectory();
		assertEquals(Environment.getExternalStorageDirectory() + "/fentavex/es.fentavex.FantasyWars/", support);
		// The returned support folder must already exist on disk.
		assertTrue(new File(support).isDirectory());
		assertEquals("/", FileSystem.resourcesDirectory());
	}
}
