/*
 * Tests the MIDlet's update check against UpdateServer. serve starts the server, points update.url
 * at it and registers a listener that gathers MicroEmulator message texts into requested, where an
 * opened link shows up. The static block runs when the class loads, ahead of startMidlet, so the
 * MIDlet's start-up check uses this URL if this class is the first to start it in the JVM; the
 * update test classes above rely on the same order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import jimm.Jimm;
import server.UpdateServer;

/** The start-up check finds an update (reply 1); the other replies and the send path. */
public class UpdateTest extends MidletCase {
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static final StringBuffer requested = new StringBuffer();

	static String base;

	static {
		serve("0", "1");
	}

	/** Starts the update stand-in and points the MIDlet's start-up check at it. */
	static void serve(String minimum, String latest) {
		try {
			base = "http://localhost:" + new UpdateServer(0, minimum, latest, new PrintStream(printed, true)).getPort();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		System.setProperty("update.url", base + "/script/update.php?appversion=0");
		Message.addListener((level, title, text, thrown) -> requested.append(text));
	}

	/** Presses the alert's link: the phone opens it and the MIDlet ends. */
	static void linkOpensAndExits() throws Exception {
		awaitScreen(Alert.class);
		press("00");
		// The phone opening the link is seen as the download URL of version 1 among the message
		// texts.
		await(() -> requested.indexOf(base + "/download/1") != -1);
		await(() -> MIDletBridge.getMIDletContext(Jimm.midlet) == null);
	}

	static void check(String url, String number) throws Exception {
		// check points the controller at a URL and sends directly; the fixed pause gives a quiet
		// outcome time to show, as there is nothing to wait for.
		UpdateMenuController.instance.updateUrl = url;
		new UpdateRequester(UpdateMenuController.instance).send(number, "hi there", number == null);
		Thread.sleep(500);
	}

	@Test
	public void updateFoundAtStartCancelGoesBack() throws Exception {
		assertEquals("Version 1 is out.", awaitScreen(Alert.class).getString());
		press("Y");
		awaitShown(mainMenu);
		Dispatcher.check();
		assertSame(mainMenu, Jimm.display.getCurrent());

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// Three URLs that must leave the menu shown: appversion=1, a missing path and a closed
		// port.
		for (String url : new String[] { base + "/script/update.php?appversion=1", base + "/missing?appversion=0",
				"http://localhost:" + closed.getLocalPort() + "/script/update.php?appversion=0" }) {
			check(url, null);
			assertSame(mainMenu, Jimm.display.getCurrent());
		}

		// With a number given, the server prints the invite and the alert reads "c6"; the same
		// request to a closed port gives "b6".
		check(base + "/script/update.php?appversion=0", "123");
		assertEquals("c6", awaitScreen(Alert.class).getString());
		assertTrue(printed.toString().contains("INVITE phone=123 text=hi there"));
		Jimm.display.setCurrent(mainMenu);
		awaitShown(mainMenu);
		check("http://localhost:" + closed.getLocalPort() + "/script/update.php?appversion=0", "123");
		assertEquals("b6", awaitScreen(Alert.class).getString());
	}
}
