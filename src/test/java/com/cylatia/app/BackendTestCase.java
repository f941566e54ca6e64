/*
 * Starts a fresh BackendServer for every test, after handing the app's singleton classes to
 * TestSession.forgetInstances. It stops the server after the test and fails the test if any token
 * reached the server over plain http. Subclasses reach the server through backend() and wait for
 * asynchronous replies with waitUntil.
 */
package com.cylatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylatia.app.manager.GlobalValueManager;
import com.cylatia.app.manager.PersistenceManager;
import com.cylatia.app.manager.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the tests that go through the backend: each test gets a fresh backend stand-in
 * (stubs/backend) on 127.0.0.1:80/443, where the hosts file points the app's host names, and
 * starts from a clean app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

	/** The app's singletons, which outlive a test: Robolectric renews the app's storage, not their static fields. */
	private static final Class<?>[] SINGLETONS = {
			GlobalValueManager.class, PersistenceManager.class, PreferenceManager.class};

	private BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		TestSession.forgetInstances(SINGLETONS);
		// made here, after Robolectric's set-up: a TLS server made before it resets every handshake
		backend = BackendServer.fromSystemProperties();
		backend.start();
	}

	@After
	public void stopBackend() {
		// The field is still null when set-up threw before the server was made, because JUnit runs
		// this method even then.
		if (backend != null) {
			backend.stop();
			// every request that carries the user's token goes over https
			assertEquals("token sent over plain http to", Collections.emptyList(), backend.tokensSentInClear());
		}
	}

	protected BackendServer backend() {
		return backend;
	}

	/** Runs the paused main looper (where the replies are delivered) until done, for at most 20 s. */
	protected void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked before the deadline, so a condition that is already true
		// returns without idling once; 20000 ms is the 20 s budget.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			// Each pass runs whatever the main looper has queued, then sleeps 10 ms so background
			// threads can post their next replies.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
