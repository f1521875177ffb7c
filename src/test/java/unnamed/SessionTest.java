package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import jimm.Jimm;
import server.RelayServer;

public class SessionTest extends MidletCase {
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	RelayServer relay;

	@Before
	public void startRelay() throws Exception {
		printed.reset();
		relay = new RelayServer(0, Arrays.asList("200,Bob,Friends,-1", "100,Ann,Friends,0", "300,Carol,Work,1"),
				new PrintStream(printed, true));
		Features.setString(Features.SERVER, "localhost:" + relay.getPort());
	}

	@After
	public void stopRelay() throws Exception {
		SessionState.disconnect(true);
		relay.close();
		UpdateMenuController.reopenMenu();
		awaitShown(mainMenu);
	}

	static Matcher awaitPrinted(String pattern) {
		Matcher[] found = new Matcher[1];
		await(() -> (found[0] = Pattern.compile(pattern).matcher(printed.toString())).find());
		return found[0];
	}

	static TreeView connect() {
		choose(mainMenu, 1);
		TreeView tree = awaitScreen(TreeView.class);
		await(() -> tree.getItemCount() == 5);
		return tree;
	}

	static String[] rows(ListBase list) {
		String[] texts = new String[list.getItemCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = row(list, i).text;
		return texts;
	}

	static void fire(Canvas screen) {
		MIDletBridge.getMIDletAccess(Jimm.midlet).getDisplayAccess().keyPressed(screen.getKeyCode(Canvas.FIRE));
	}

	@Test
	public void connectShowsContactsThenDisconnects() {
		Features.setInt(Features.ALT_ROUTE, 0);
		TreeView tree = connect();
		Matcher login = awaitPrinted("LOGIN route=(\\d+) seq=2 login=\\S* password=\\S* status=(\\d+)");
		assertTrue(Integer.parseInt(login.group(1)) <= 10);
		assertEquals(Features.getLong(192), Long.parseLong(login.group(2)));
		assertEquals(Arrays.asList("Friends", "Ann", "Bob", "Work", "Carol"), Arrays.asList(rows(tree)));
		assertSame(SessionRegistry.onlineIcon, row(tree, 1).icon);
		assertSame(SessionRegistry.getStatusIcons().getIcon(12), row(tree, 2).icon);

		tree.setSelectedIndex(0);
		fire(tree);
		await(() -> tree.getItemCount() == 3);
		assertEquals(Arrays.asList("Friends", "Work", "Carol"), Arrays.asList(rows(tree)));
		fire(tree);
		await(() -> tree.getItemCount() == 5);
		tree.setSelectedIndex(1);
		fire(tree);
		assertEquals("Ann", awaitScreen(ChatView.class).getTitle());

		UpdateMenuController.reopenMenu();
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
		awaitPrinted("STATUS route=\\d+ seq=3 status=32 ");
		choose(mainMenu, 8);
		choose(awaitScreen(ChatView.class), 4);
		awaitPrinted("STATUS route=\\d+ seq=4 status=32 xstatus=3 ");
	}

	@Test
	public void serverStoppingEndsTheSession() throws Exception {
		connect();
		relay.close();
		assertEquals("120.4", awaitScreen(Alert.class).getString());
		assertFalse(SessionState.isConnected());
		assertEquals(1, ids(mainMenu).get(0).intValue());
	}

	@Test
	public void noServerGivesAnErrorAlert() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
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
	public void badFrameMarkerIsError124() throws Exception {
		try (ServerSocket fake = new ServerSocket(0)) {
			Features.setString(Features.SERVER, "localhost:" + fake.getLocalPort());
			choose(mainMenu, 1);
			Socket socket = fake.accept();
			new DataOutputStream(socket.getOutputStream()).write(new byte[] { 0, 0, 0, 41, 0, 0 });
			assertEquals("124.0", awaitScreen(Alert.class).getString());
			socket.close();
		}
	}
}
