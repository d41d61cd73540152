// Stand-in for the analytics SDK's static facade (com.a.a.b_2, not served by any registry): the six calls
// ErrorReporter makes, written to Android's log instead of being sent to the SDK's servers.
package com.a.a;

import android.content.Context;
import android.util.Log;

public class b_2 {
	private static final String TAG = "Analytics";

	/** Debug mode of the SDK. */
	public static void b(boolean debug) {
		Log.d(TAG, "debug mode: " + debug);
	}

	/** Whether the SDK catches uncaught exceptions itself. */
	public static void a(boolean catchUncaught) {
		Log.d(TAG, "catch uncaught exceptions: " + catchUncaught);
	}

	/** Session start (onResume). */
	public static void b(Context context) {
		Log.i(TAG, "session start: " + context.getClass().getName());
	}

	/** Session end (onPause). */
	public static void a(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getName());
	}

	/** Error report. */
	public static void a(Context context, Throwable error) {
		Log.e(TAG, "error reported from " + context.getClass().getName(), error);
	}

	/** Flush before the process exits. */
	public static void c(Context context) {
		Log.i(TAG, "flush before exit: " + context.getClass().getName());
	}
}
