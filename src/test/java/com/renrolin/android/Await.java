/*
 * Test helpers that pump the Robolectric main looper while background threads finish their work,
 * and that run a step with the shared StubServer stopped so that connections are refused.
 */
package com.renrolin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import stubs.server.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper run while the app's network threads work; takes the server stand-in down. */
final class Await {

	interface Step {
		void run() throws Exception;
	}

	/** Runs the main looper until done holds (10 s at most). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 25 ms of real time and then advances the looper 25 ms, so 400 rounds
		// give about 10 s before the final assertion fails with "timed out".
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs step while the server stand-in is down (connections refused), then starts it again. */
	static void serverDown(Step step) throws Exception {
		StubServer server = StubServer.startShared();
		server.stop();
		try {
			step.run();
		} finally {
			server.start();
		}
	}
}
