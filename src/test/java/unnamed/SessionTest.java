/*
 * Runs the MIDlet against RelayServer, which accepts any login, prints each LOGIN and STATUS it
 * receives, and answers a login with the three contacts given in RelayCase. The tests match those
 * printed lines to check route, sequence and status values, then check the contact tree, the
 * connected menu and how a lost or missing server ends the session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import jimm.Jimm;

public class SessionTest extends RelayCase {
	@Test
	public void connectShowsContactsThenDisconnects() {
		Features.setInt(Features.ALT_ROUTE, 0);
		TreeView tree = connect();
		Matcher login = awaitPrinted("LOGIN route=(\\d+) seq=2 login=\\S* password=\\S* status=(\\d+)");
		// With ALT_ROUTE 0 the login's route byte is at most 10; the next test sees it above 100
		// with ALT_ROUTE 1.
		assertTrue(Integer.parseInt(login.group(1)) <= 10);
		assertEquals(Features.getLong(192), Long.parseLong(login.group(2)));
		// Groups come before their contacts, and Ann is listed before Bob though the relay sent
		// Bob first.
		assertEquals(Arrays.asList("Friends", "Ann", "Bob", "Work", "Carol"), Arrays.asList(rows(tree)));
		assertSame(SessionRegistry.onlineIcon, row(tree, 1).icon);
		assertSame(SessionRegistry.getStatusIcons().getIcon(12), row(tree, 2).icon);

		// Firing on the Friends group hides its two contacts, leaving three rows; firing again
		// shows them.
		tree.setSelectedIndex(0);
		fire(tree);
		await(() -> rows(tree).length == 3);
		assertEquals(Arrays.asList("Friends", "Work", "Carol"), Arrays.asList(rows(tree)));
		fire(tree);
		await(() -> rows(tree).length == 5);
		tree.setSelectedIndex(1);
		fire(tree);
		assertEquals("Ann", awaitScreen(ChatView.class).getTitle());

		UpdateMenuController.reopenMenu();
		// Connected, the menu gains ids 2, 6 and 3 and loses 1; choosing 2 disconnects and brings
		// back the offline first row "W0".
		assertEquals(Arrays.asList(2, 6, 7, 8, 3, 4, 12, 5, 17, 10, 11, 14), ids(mainMenu));
		choose(mainMenu, 2);
		await(() -> !SessionState.isConnected() && mainMenu.getCount() > 0 && row(mainMenu, 0).text.equals("W0"));
	}

	@Test
	public void statusChangesAreSentInOrder() {
		Features.setInt(Features.ALT_ROUTE, 1);
		connect();
		Matcher login = awaitPrinted("LOGIN route=(\\d+)");
		assertTrue(Integer.parseInt(login.group(1)) > 100);
		UpdateMenuController.reopenMenu();
		choose(mainMenu, 7);
		choose(awaitScreen(ChatView.class), 32);
		// Each status change is a new frame, so the sequence climbs from 3 to 4; option row 4 goes
		// out as xstatus=3.
		awaitPrinted("STATUS route=\\d+ seq=3 status=32 ");
		choose(mainMenu, 8);
		choose(awaitScreen(ChatView.class), 4);
		awaitPrinted("STATUS route=\\d+ seq=4 status=32 xstatus=3 ");
	}

	@Test
	public void serverStoppingEndsTheSession() throws Exception {
		connect();
		relay.close();
		// Closing the relay mid-session gives alert "120.4" and puts id 1 back at the top of the
		// menu.
		assertEquals("120.4", awaitScreen(Alert.class).getString());
		assertFalse(SessionState.isConnected());
		assertEquals(1, ids(mainMenu).get(0).intValue());
	}

	@Test
	public void noServerGivesAnErrorAlert() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// An empty server option and a port with no listener both fail with an alert starting
		// "12".
		for (String server : new String[] { "", "localhost:" + closed.getLocalPort() }) {
			Features.setString(Features.SERVER, server);
			choose(mainMenu, 1);
			assertTrue(awaitScreen(Alert.class).getString().startsWith("12"));
			assertFalse(SessionState.isConnected());
			assertEquals(1, ids(mainMenu).get(0).intValue());
			Jimm.display.setCurrent(mainMenu);
		}
	}

	@Test
	public void frameMarkerIsItsFirstByte() throws Exception {
		try (ServerSocket fake = new ServerSocket(0)) {
			Features.setString(Features.SERVER, "localhost:" + fake.getLocalPort());
			choose(mainMenu, 1);
			Socket socket = fake.accept();
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// marker, route 2, sequence 1, length, then CONTACT 7 Eve in Home, online
			out.write(new byte[] { 42, 2, 0, 1, 0, 19, 3, 0, 1, '7', 0, 3, 'E', 'v', 'e', 0, 4, 'H', 'o', 'm', 'e', 0, 0, 0, 0 });
			TreeView tree = awaitScreen(TreeView.class);
			await(() -> Arrays.asList(rows(tree)).equals(Arrays.asList("Home", "Eve")));
			// A frame whose first byte is 41, not 42, ends the session with alert "124.0".
			out.write(new byte[] { 41, 2, 0, 2, 0, 0 });
			assertEquals("124.0", awaitScreen(Alert.class).getString());
			socket.close();
		}
	}
}
