package com.draroren.fruits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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

	private static final ProxySelector system = ProxySelector.getDefault();

	/** The threads that open HTTP connections from here on: each connection asks the default ProxySelector first. */
	public static Set<Thread> httpThreads() {
		final Set<Thread> threads = ConcurrentHashMap.newKeySet();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				threads.add(Thread.currentThread());
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
		return threads;
	}

	/** The app made its requests, and none on the main thread, where they would hold up the screen. */
	public static void assertOffTheMainThread(Set<Thread> httpThreads) {
		ProxySelector.setDefault(system);
		assertFalse("no request made", httpThreads.isEmpty());
		assertFalse("a request made on the main thread", httpThreads.contains(Looper.getMainLooper().getThread()));
	}
}
