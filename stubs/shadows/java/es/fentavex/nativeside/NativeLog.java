/*
 * Part of the stand-in for the game's native (C++) side: the one log that every native shadow
 * writes its calls to, through android.util.Log, so a run and a test can read what the Java side
 * handed to the game.
 */
package es.fentavex.nativeside;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeLog
{
	public static final String TAG = "NativeSide";

	private NativeLog() {}

	/** Logs "name(arg, ...)", arrays written out element by element. */
	public static void call(String name, Object... args)
	{
		List<String> texts = new ArrayList<>();
		for (Object arg : args) {
			texts.add(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg)
				: arg instanceof long[] ? Arrays.toString((long[]) arg)
				: arg instanceof int[] ? Arrays.toString((int[]) arg)
				: String.valueOf(arg));
		}
		Log.i(TAG, name + "(" + String.join(", ", texts) + ")");
	}
}
