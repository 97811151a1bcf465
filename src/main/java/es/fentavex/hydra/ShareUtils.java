/*
 * Shares text, optionally with an image, through the Android chooser and reports the outcome to
 * native code through onShareFinished. init must run first, since it stores the activity that
 * every later step uses and derives the FileProvider authority from its package name. share either
 * downloads an http(s) image on a background task into the cache folder or points at a file
 * already there, and sendIntent then launches the chooser for a result. On API 22 and later the
 * chooser fires ShareBroadcastReceiver, which records the picked component in static fields.
 * onActivityResult, which the activity must forward, reports that state and then clears it.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * ShareUtils provides a single API to handle HTTP content and local image URL sharing.
 * Its job consists on downloading the image, storing it in a cache and sharing via the Android share method.
 */
public enum ShareUtils
{
	instance;

	private static final String TAG = "ShareUtils";
	/**
	 * Static, so the task, the folder lookup and the static callbacks all reach one activity; it
	 * stays null until init runs.
	 */
	private static Activity mActivity;
	/**
	 * Only ShareBroadcastReceiver sets this, so on API 22 and later a chooser closed without a
	 * pick reports false.
	 */
	private static boolean mShareSuccess = false;
	private static String mActivityType = "";
	private static String fileProviderName = "";

	/**
	 * Ties the chooser launched in sendIntent to its result in onActivityResult; any other request
	 * code is ignored there.
	 */
	private static final int SHARE_REQUEST = 1984;

	public void init(final Activity activity)
	{
		mActivity = activity;
		// Must match the authority of the FileProvider declared for this app, or getUriForFile
		// fails.
		fileProviderName = mActivity.getPackageName() + ".hydra.fileprovider";
	}

	private File getDownloadDestinationFolder()
	{
		File folder;
		// External cache when external storage is mounted, otherwise the app's internal cache;
		// downloaded images and local share files both live here.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			folder = mActivity.getExternalCacheDir();
		}
		else
		{
			folder = mActivity.getCacheDir();
		}
		folder.mkdirs();
		return folder;
	}

	public void share(String chooserCaption, String text, String filenamePath)
	{
		share(chooserCaption, null, text, filenamePath);
	}

	public void share(String chooserCaption, String title, String text, String filenamePath)
	{
		Uri url = Uri.parse(filenamePath);

		PrepareShareIntentTask task = new PrepareShareIntentTask(chooserCaption, title, text);
		// An http(s) image is downloaded by the background task, which yields no image when the
		// download fails, so that ends up as a text-only share. Any other path is a local image,
		// resolved under the cache folder and shared straight through the FileProvider.
		if ("http".equals(url.getScheme()) || "https".equals(url.getScheme())) {
			task.execute(url);
		} else {
			// filenamePath is taken relative to the cache folder, so "shot.png" becomes
			// <cache>/shot.png, and the chooser opens on the calling thread.
			File localImage = new File(getDownloadDestinationFolder(), filenamePath);
			task.sendIntent(FileProvider.getUriForFile(mActivity, fileProviderName, localImage));
		}
	}

	public static void setShareSuccess(boolean value, String activityName)
	{
		mShareSuccess = value;
		mActivityType = activityName;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == SHARE_REQUEST)
		{
			// Before API 22 the chooser gives no callback for the picked target, so every result
			// counts as success and the activity type stays empty.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
			{
				mShareSuccess = true;
			}

			onShareFinished(mShareSuccess, mActivityType);

			// Reset so the next share starts from false with no component.
			mShareSuccess = false;
			mActivityType = "";
		}
	}

	private class PrepareShareIntentTask extends AsyncTask<Uri, Void, Uri>
	{
		private String chooserCaption;
		private String subject;
		private String text;

		PrepareShareIntentTask(String caption, String title, String message)
		{
			chooserCaption = caption;
			subject = title;
			text = message;
		}

		@Override
		protected Uri doInBackground(Uri... uris)
		{
			Uri url = uris[0];

			if (url.getScheme().equals("http") || url.getScheme().equals("https"))
			{
				return loadBitmapFromURL(url);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Uri result)
		{
			// Runs on the main thread after the download; a null result gives a text-only share.
			sendIntent(result);
		}

		void sendIntent(Uri result)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			if (result != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, result);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setType("text/plain");
			}
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (subject != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			Intent shareIntent;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
			{
				Intent receiver = new Intent(mActivity, ShareBroadcastReceiver.class);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across
				// shares.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT);
				shareIntent= Intent.createChooser(intent, chooserCaption, pendingIntent.getIntentSender());
			}
			else
			{
				shareIntent = Intent.createChooser(intent, chooserCaption);
			}

			mActivity.startActivityForResult(shareIntent, SHARE_REQUEST);
		}

		private Uri loadBitmapFromURL(Uri url)
		{
			try (InputStream in = new URL(url.toString()).openConnection().getInputStream())
			{
				// decodeStream returns null for data that is not an image; the IOException sends
				// that case to the same null return as network errors.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null)
				{
					throw new IOException("Not an image");
				}

				// The millisecond timestamp gives each download its own file, e.g.
				// share_image_123.png.
				File localFile = new File(getDownloadDestinationFolder(), "share_image_" + System.currentTimeMillis() + ".png");

				FileOutputStream out = new FileOutputStream(localFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();

				return FileProvider.getUriForFile(mActivity, fileProviderName, localFile);
			}
			catch (IOException e)
			{
				Log.e(TAG, "Could not prepare for sharing " + url.toString());
				return null;
			}
		}
	}

	/**
	 * Implemented in native code; gets whether a target was picked and its component name, or an
	 * empty string when none was recorded.
	 */
	public static native void onShareFinished(boolean result, String activityType);
}
