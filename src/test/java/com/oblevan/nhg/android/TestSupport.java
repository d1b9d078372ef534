package com.oblevan.nhg.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.oblevan.nhg.android.data.UpdateEpubService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import standin.WebServiceStandIn;

/** Helpers the tests share: the stand-in web service, waiting for background work, the library. */
public final class TestSupport {

	public static WebServiceStandIn startStandIn(int version, File epub) throws IOException {
		WebServiceStandIn standIn = new WebServiceStandIn(new File("stubs/standin/news.json"), version, epub);
		standIn.useAsProxy();
		return standIn;
	}

	/** Points the app's web service at a closed port on this machine. */
	public static void networkDown() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static int storedVersion(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UpdateEpubService.PREFS_NAME, Context.MODE_PRIVATE).getInt(key, -1);
	}

	/** Starts UpdateEpubService as Android would and waits until it stored this summary version. */
	public static void runUpdateService(int version) {
		Robolectric.buildService(UpdateEpubService.class).create().startCommand(0, 1);
		waitFor(() -> storedVersion(UpdateEpubService.CURRENT_SUMMARY_VERSION) == version);
	}

	/** Installs the bundled books with the web service down. */
	public static void installLibrary() throws IOException {
		networkDown();
		runUpdateService(UpdateEpubService.INAPP_SUMMARY_VERSION);
	}
}
