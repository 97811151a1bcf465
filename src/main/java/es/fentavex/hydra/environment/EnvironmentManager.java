package es.fentavex.hydra.environment;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * Handles loading and saving an environment config file on the storage.
 */
public class EnvironmentManager {

    final static private String TAG = "EnvironmentManager";   /** Tag for trace */

    final static private String SP_FOLDER = "/FentaVexLauncher";   /** Sub path in the storage to save the config file */
    final static private String FILE_EXTENSION = ".env.properties";  /** Extension for the saved files */

    private String projectName; /** Unique identifier for the app, used to differentiate the config files */

    /**
     * Create an environment manager for loading and saving environment configurations
     *
     * @param projectName Name for identifying the app, used to differentiate your environment from other apps
     */
    public EnvironmentManager(String projectName){
        this.projectName = projectName;
    }

    /**
     * Loads an environment config from the stored file
     *
     * @param config EnvironmentConfig instance to configure with the stored values
     * @return True if the environment was successfully loaded from a file (because it existed and had valid data)
     */
    public boolean load(EnvironmentConfig config) {
        // The folder is the external storage root plus a fixed sub path, and load and save build
        // the same path, so a different project name reads and writes a different file.
        File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SP_FOLDER);
        File file = new File(sdDir, projectName + FILE_EXTENSION);
        // A missing file is not an error: config is left untouched and false is returned.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                Properties envProps = new Properties();
                envProps.load(in);

                // Properties.load reads the whole stream before returning, so an IOException
                // leaves config unchanged.
                config.initWithProperties(envProps);
                return true;

            } catch (IOException e) {
                Log.e(TAG, "Error reading environment config file: " + file.getAbsolutePath());
            }
        }
        return false;
    }

    /**
     * Saves an environment config to file
     *
     * @param config Environment config to be saved
     * @return True if the config was saved properly
     */
    public boolean save(EnvironmentConfig config) {
        Properties envProps = config.toProperties();

        File sdDir = Environment.getExternalStorageDirectory();
        sdDir = new File(sdDir.getAbsolutePath() + SP_FOLDER);
        // The folder is created on first save. If it cannot be created, opening the stream below
        // throws and false is returned.
        sdDir.mkdirs();

        File file = new File(sdDir, projectName + FILE_EXTENSION);

        try (FileOutputStream out = new FileOutputStream(file)) {
            // The header line holds the tag and the save time. Properties.load treats it as a
            // comment, so it never becomes a key.
            envProps.store(out, TAG + " - " + GregorianCalendar.getInstance().getTime().toString());
            return true;

        } catch (IOException e) {
            Log.e(TAG, "Error writing environment config file: " + file.getAbsolutePath());
        }
        return false;
    }
}
