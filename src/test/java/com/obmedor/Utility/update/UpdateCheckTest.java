/*
 * Exercises the update check end to end against a local JDK HTTP server. serve points
 * UpdateChecker.urlPrefix at the server, the check runs on UpdateChecker.thread, and finishCheck
 * waits for that thread and drains the main looper before toasts, dialogs and started activities
 * are read. The tests cover a newer version through the dialog to the store page, an equal
 * version, no network, a malformed file, and numeric version comparison.
 */
package com.obmedor.Utility.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obmedor.powersaver.PowerSaverActivity;
import com.obmedor.pro.batterysaverplus.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();

	/** Serves the given update file on a free loopback port and points the app at it. */
	private void serve(byte[] file) throws Exception {
		// Port 0 lets the system choose a free loopback port, read back through getAddress, so no
		// fixed port has to be available.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/newversion/update_batterysaverplus.xml", exchange -> {
			exchange.sendResponseHeaders(200, file.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(file);
			}
		});
		server.start();
		// Only requests whose path begins with the context created above reach the handler; any
		// other path gets the server's not-found reply.
		UpdateChecker.urlPrefix = "http://127.0.0.1:" + server.getAddress().getPort() + "/newversion/update_";
	}

	private void finishCheck() throws Exception {
		// The field is read once into a local because UpdateThread nulls it when it ends, which
		// can happen between a null check and the join.
		Thread t = UpdateChecker.thread;
		if (t != null)
			t.join(15000);
		// Idling runs what the check posted to the main thread, such as its result toast or the
		// start of the dialog activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
	}

	@Test
	public void newerVersionOpensDialogAndOkOpensStore() throws Exception {
		serve(Files.readAllBytes(Paths.get("stubs/update-server/newversion/update_batterysaverplus.xml")));
		PowerSaverActivity main = Robolectric.buildActivity(PowerSaverActivity.class).setup().get();
		// auto_update keeps its default here, so creating the main screen starts a check and shows
		// the check_update toast.
		assertEquals(app.getString(R.string.check_update), ShadowToast.getTextOfLatestToast());
		finishCheck();

		Intent started;
		// The main screen can start other activities first, such as AboutActivity after an
		// upgrade, so intents are drained until the update dialog's action appears.
		do {
			started = shadowOf(main).getNextStartedActivity();
		} while (!"show_update_dialog".equals(started.getAction()));
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The served file names version 1.1, newer than the running 1.0 that MainScreenTest sees
		// in the About title.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Battery Saver Plus v1.1"));

		// The positive button must open this app's store page, toast donwload_update, finish
		// UpdateActivity and leave no check thread behind.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.obmedor.pro.batterysaverplus",
				shadowOf(update).getNextStartedActivity().getDataString());
		assertEquals(app.getString(R.string.donwload_update), ShadowToast.getTextOfLatestToast());
		assertTrue(update.isFinishing());
		assertNull(UpdateChecker.thread);
	}

	@Test
	public void sameVersionSaysUpToDate() throws Exception {
		// Version 1.0 ties with the running version, so isNewerThan is false and the up-to-date
		// toast is the last one.
		serve("<update><version>1.0</version><url>u</url></update>".getBytes());
		UpdateChecker.checkUpdate(app);
		finishCheck();
		assertEquals(app.getString(R.string.update_uptodate), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkSaysSoAndFetchesNothing() {
		// With no active network, checkUpdate must toast update_network and return without
		// creating a thread.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UpdateChecker.checkUpdate(app);
		assertEquals(app.getString(R.string.update_network), ShadowToast.getTextOfLatestToast());
		assertNull(UpdateChecker.thread);
	}

	@Test
	public void malformedFileShowsNothingAndAllowsLaterCheck() throws Exception {
		// The unterminated XML makes the DOM parser throw; the failure must show no toast of its
		// own, and the cleared thread lets a later check start.
		serve("<update><version>".getBytes());
		UpdateChecker.checkUpdate(app);
		finishCheck();
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(UpdateChecker.thread);
	}

	@Test
	public void comparesDottedVersionsNumerically() {
		UpdateInfo info = new UpdateInfo();
		// 10 against 9 decides 1.10 over 1.9 numerically; against 1 the missing second part counts
		// as 0, and 1.10.0 ties on every part, which gives false.
		info.version = "1.10";
		assertTrue(info.isNewerThan("1.9"));
		assertFalse(info.isNewerThan("1.10"));
		assertTrue(info.isNewerThan("1"));
		assertFalse(info.isNewerThan("1.10.0"));
	}
}
