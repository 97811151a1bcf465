/*
 * Static helpers that give native code file-system paths and asset listings. setContext must be
 * called first: it stores the Context used by every other method and hands the AssetManager to
 * native code. The directory getters return absolute paths ending in a slash.
 */
package es.fentavex.hydra;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

public class FileSystem
{
    // Static context reference, kept for the entire life of the app
    private static  Context sContext;


    public static void setContext(Context context)
    {
        sContext = context;
        setAssetManager(context.getAssets());
    }
    private static native void setAssetManager(AssetManager assetManager);

    /**
     * Lists asset paths under directory, which is relative to the assets root, with "" meaning the
     * root. With ignoreDirectories true only files are returned, otherwise only directories.
     * Recursion is depth first, so each directory's children follow it. On an IOException the
     * paths gathered so far are returned.
     */
    public static Collection<String> getContentsInAssetsDirectory(String directory, boolean recursive, boolean ignoreDirectories)
    {
    	boolean listDirectories = !ignoreDirectories;
    	
        AssetManager assetManager = sContext.getAssets();
        Vector<String> fullPaths = new Vector<String>();
        
        try
        {
            String[] assetsInPath = assetManager.list(directory);

            // For each path, append the directory before it and add it to the list
            for(int asset = 0; asset < assetsInPath.length; ++asset)
            {
            	String assetName = assetsInPath[asset];
            	String fullPath;
            	
            	if (directory.isEmpty())
            	{
            		fullPath = assetsInPath[asset];
            	}
            	else
            	{
            		// For example, directory "fonts" and asset "a.ttf" give "fonts/a.ttf".
            		fullPath = directory + '/' + assetsInPath[asset];
            	}
            	
                // An asset counts as a directory only if listing it yields entries, so an empty
                // directory is treated as a file.
                boolean isDirectory = (assetManager.list(fullPath) != null) && (assetManager.list(fullPath).length > 0);
                if (ignoreDirectories && !isDirectory || listDirectories && isDirectory)
                {
                	fullPaths.add(fullPath);
                }

                if(recursive && isDirectory)
                {
					Collection<String> listRecursive = getContentsInAssetsDirectory(fullPath, recursive, ignoreDirectories);
					fullPaths.addAll(listRecursive);
				}
            }
        }
        catch(IOException e)
        {
            Log.w("FileSystem Error", "Unable to list contents at path: " + directory + " " + e);
        }
        return fullPaths;
    }

    public static String homeDirectory()
    {
        // Write to the private directory
    	File directory = sContext.getExternalFilesDir(null);
        return directory.getAbsolutePath()  + "/";
    }

    public static String tmpDirectory()
    {
        // Temporary files share the external cache directory.
        return cacheDirectory();
    }

    public static String cacheDirectory()
    {
    	// Context.getExternalCacheDir() -- deleted when the user uninstalls
    	File cacheDir = sContext.getExternalCacheDir();
    	return cacheDir.getAbsolutePath() + "/";
    }
    
    public static String sdCardRootDirectory() 
    {
    	String sdcard = Environment.getExternalStorageDirectory() + "/";
        return sdcard;
    }
    
    /**
     * Builds <external storage>/fentavex/<package>/ and creates it, with any missing parents,
     * before returning it.
     */
    public static String applicationSupportDirectory()
    {
    	String sdcard = sdCardRootDirectory();
        File directory = new File(sdcard + "fentavex/" + sContext.getPackageName());

        // Ensure that the directory exists
        if (!directory.exists())
        {
            directory.mkdirs();
        }

        return directory.getAbsolutePath() + "/";
    }

    public static String  resourcesDirectory()
    {
    	return "/";
    }
}
