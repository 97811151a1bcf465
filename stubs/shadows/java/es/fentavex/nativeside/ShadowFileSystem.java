/*
 * Stand-in for the game's native (C++) side, which is not part of this program: a Robolectric shadow
 * of the class's native methods. Each logs its call and arguments under the tag NativeLog.TAG.
 */
package es.fentavex.nativeside;

import android.content.res.AssetManager;

import es.fentavex.hydra.FileSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileSystem.class)
public class ShadowFileSystem
{
	@Implementation
	protected static void setAssetManager(AssetManager assetManager)
	{
		NativeLog.call("FileSystem.setAssetManager", assetManager != null);
	}
}
