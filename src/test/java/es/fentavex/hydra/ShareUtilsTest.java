/*
 * Drives ShareUtils.instance.share from inside a started game and checks the chooser it opens. A
 * file name found in the cache folder, or an image fetched over HTTP, goes out as a content URI
 * from the app's file provider with read permission, while a body that decodes to no bitmap is
 * shared as plain text instead. The share finishes on background work, so awaitChooser pumps the
 * main looper until the chooser appears. The receiver's chosen component and the activity result
 * then reach the native side together, as one onShareFinished call.
 */
package es.fentavex.hydra;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import es.fentavex.FantasyWars.FantasyWars;
import es.fentavex.FantasyWars.GameHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareUtilsTest extends GameHarness
{
	/**
	 * Read once per class from the app's own drawable, so every test writes or serves real PNG
	 * bytes that the bitmap decoder accepts.
	 */
	private static final byte[] PNG = readPng();

	@Test
	public void aLocalImageIsSharedThroughTheFileProviderAndTheChoiceReported() throws Exception
	{
		FantasyWars game = startGame();
		// Uses the external cache when external storage reports mounted and the internal cache
		// otherwise, so the file is written where the shared name is meant to resolve under either
		// state.
		File folder = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? game.getExternalCacheDir() : game.getCacheDir();
		Files.write(new File(folder, "castle.png").toPath(), PNG);

		ShareUtils.instance.share("Share with", "My castle", "Look at my castle", "castle.png");

		ShadowActivity.IntentForResult chooser = awaitChooser(game);
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals("Look at my castle", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("My castle", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", image.getScheme());
		assertEquals("es.fentavex.FantasyWars.hydra.fileprovider", image.getAuthority());
		assertTrue(image.getPath().endsWith("/castle.png"));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// The chosen app is given to the receiver before the activity result arrives; the expected
		// native call then carries the OK result as true and that component's flattened form.
		new ShareBroadcastReceiver().onReceive(game, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.chat", "com.chat.Share")));
		shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals("ShareUtils.onShareFinished(true, ComponentInfo{com.chat/com.chat.Share})", awaitNative("ShareUtils.onShareFinished"));
	}

	@Test
	public void anHttpImageIsDownloadedThenShared() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getAddress when each
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/banner.png", exchange -> {
			// The length is sent up front so the client reads exactly the PNG bytes.
			exchange.sendResponseHeaders(200, PNG.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(PNG);
			}
		});
		server.createContext("/notes.txt", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write("notes".getBytes());
			}
		});
		server.start();
		try {
			FantasyWars game = startGame();
			ShareUtils.instance.share("Share with", "Join me", "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png");

			ShadowActivity.IntentForResult chooser = awaitChooser(game);
			Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("image/*", send.getType());
			Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("es.fentavex.FantasyWars.hydra.fileprovider", image.getAuthority());
			assertTrue(image.getLastPathSegment().startsWith("share_image_"));

			// What is not an image is shared as the text alone; a device decodes it to no bitmap
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			// awaitChooser takes the next chooser from the queue, and the first chooser was
			// already taken above, so this one belongs to the text share.
			ShareUtils.instance.share("Share with", "Join me", "http://127.0.0.1:" + server.getAddress().getPort() + "/notes.txt");
			assertEquals("text/plain", awaitChooser(game).intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
		} finally {
			// stop(0) closes the server without waiting, and it runs even when an assertion above
			// fails.
			server.stop(0);
		}
	}

	/** The chooser the game opened, once the share's background work is done. */
	private static ShadowActivity.IntentForResult awaitChooser(FantasyWars game)
	{
		// Up to 1000 passes with a 10 ms sleep each, about ten seconds in all, before the test
		// gives up.
		for (int i = 0; i < 1000; i++) {
			idleMain();
			ShadowActivity.IntentForResult started;
			// Drains every activity started so far and skips those that are not choosers, so a
			// later call starts from the queue's current end.
			while ((started = shadowOf(game).getNextStartedActivityForResult()) != null) {
				if (Intent.ACTION_CHOOSER.equals(started.intent.getAction())) {
					// The request code is pinned, so a change to it in the share code fails here.
					assertEquals(1984, started.requestCode);
					return started;
				}
			}
			sleep(10);
		}
		throw new AssertionError("No chooser was opened");
	}

	private static byte[] readPng()
	{
		try {
			// The path is relative to the working directory, so the tests must run from the module
			// root.
			return Files.readAllBytes(Paths.get("src/main/res/drawable/notify_icon_large.png"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
