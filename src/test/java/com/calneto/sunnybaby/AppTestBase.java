/*
 * Base for Robolectric tests. Before each test it starts the local test server on a free port,
 * points the app's server and upload properties at it, and clears the login state; after each test
 * it stops the server. waitFor drives the main looper until a condition holds, because
 * HttpClientUtils posts its results there. login types credentials and clicks the login button;
 * the no-argument version also waits until the session is stored.
 */
package com.calneto.sunnybaby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import bms.BmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Starts the school-server and upload stand-in on a free loopback port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BmsServer server;

	@Before
	public void startServer() throws Exception {
		server = new BmsServer(0);
		// bms.server is the property read by HttpClientUtils.getServer.
		System.setProperty("bms.server", server.getUrl());
		System.setProperty("qiniu.up", server.getUploadHost());
		// Clearing the static session makes each test start logged out, so login() really waits
		// for this test's response.
		EntryPageActivity.loginResult = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (server answers arrive on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds, sleeping 20 ms between runs of the queued main-thread tasks.
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static EntryPageActivity login(String phone, String password) {
		EntryPageActivity entry = Robolectric.setupActivity(EntryPageActivity.class);
		((EditText) entry.findViewById(R.id.entry_phone)).setText(phone);
		((EditText) entry.findViewById(R.id.entry_password)).setText(password);
		// The click only starts the request; the result arrives later on the main looper.
		entry.findViewById(R.id.entry_login).performClick();
		return entry;
	}

	public static void login() throws Exception {
		login("13800000001", "123456");
		// Waits until the success callback has stored the session.
		waitFor(() -> EntryPageActivity.loginResult != null);
	}
}
