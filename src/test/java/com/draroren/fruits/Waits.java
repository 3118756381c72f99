package com.draroren.fruits;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background threads (server calls, AsyncTasks) finish. */
public class Waits {
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("timed out waiting for " + what);
	}
}
