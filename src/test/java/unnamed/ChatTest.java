/*
 * Drives chat windows through relay commands after a login, then checks each window's rows, flags,
 * titles and the chats list. Rows are compared as one string with times masked, and the tests wait
 * on conditions because messages arrive asynchronously.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jimm.Jimm;

public class ChatTest extends RelayCase {
	@Before
	public void login() {
		// Each test starts connected: the relay has printed the LOGIN message before the test body
		// runs.
		connect();
		awaitPrinted("LOGIN");
	}

	@After
	public void closeWindows() {
		WindowManager.closeWindows(null, 3);
	}

	/** The window's rows joined by "|", times as "t". */
	static String lines(String id) {
		await(() -> WindowManager.hasWindow(id));
		// Masks both forms TimeFormatter gives, "hh:mm" and "dd.mm.yyyy hh:mm", as "t", so lines
		// compare without the clock.
		return String.join("|", rows(WindowManager.findWindow(id).view)).replaceAll("(\\d\\d\\.\\d\\d\\.\\d{4} )?\\d\\d:\\d\\d", "t");
	}

	static void awaitLines(String id, String expected) {
		await(() -> lines(id).equals(expected));
	}

	@Test
	public void messagesOpenWindowsWithTheirLines() throws Exception {
		relay.command("public 500 Dan hi all");
		relay.command("private 501 Eve psst: secret");
		for (String message : new String[] { "1 0 news", "2 0 Bob left", "2 0 Bob", "2 1 Bob", "3 0 topic is fun" })
			relay.command("server 502 Room " + message);
		awaitLines("500", "[Dan t]|hi all");
		awaitLines("501", "[Eve t]|psst:secret");
		awaitLines("502", "[U4 t]|_6news|[U4 t]|e1Bob. R3: left|[U4 t]|e1Bob. 83|[U4 t]|72Bob.|[U4 t]|topicT5is fun");
		// Bits 64 to 512 of the flags (mask 0x3c0): the public message sets 64, the private one
		// 128, and the server messages 256 with 512.
		assertEquals(64, SessionRegistry.find("500").flags & 0x3c0);
		assertEquals(128, SessionRegistry.find("501").flags & 0x3c0);
		assertEquals(256 | 512, SessionRegistry.find("502").flags & 0x3c0);
	}

	@Test
	public void windowsNumberSwitchShowInfoAndClose() throws Exception {
		Jimm.setEditing(true);
		for (String id : new String[] { "a", "b", "c" })
			relay.command("public " + id + " " + id + " hello " + id);
		awaitLines("c", "[c t]|hello c");
		ChatWindow a = WindowManager.findWindow("a");
		WindowManager.activateWindow(a.args);
		await(a::isActive);
		// With three windows open, each title carries its place, as "a (1/3)"; once only one is
		// left it is the bare name.
		assertEquals("a (1/3)", a.view.getTitle());
		press("Next");
		ChatWindow b = WindowManager.findWindow("b");
		await(b::isActive);
		assertEquals("b (2/3)", b.view.getTitle());
		press("Previous");
		await(a::isActive);
		press("Info");
		assertEquals("a", awaitScreen(Alert.class).getTitle());
		WindowManager.activateWindow(a.args);
		await(a::isActive);
		press("CloseOthers");
		await(() -> !WindowManager.hasWindow("b") && !WindowManager.hasWindow("c"));
		assertEquals("a", a.view.getTitle());
		press("Close");
		awaitShown(mainMenu);
		assertTrue(!WindowManager.hasWindow("a"));
		Jimm.setEditing(false);
	}

	@Test
	public void chatsListAndNotifications() throws Exception {
		relay.command("public 701 Gil hey");
		assertEquals("Gil", awaitScreen(Alert.class).getTitle());
		press("Open");
		ChatWindow gil = WindowManager.findWindow("701");
		await(gil::isActive);
		relay.command("private 702 Hal - psst");
		awaitLines("702", "[Hal t]|-psst");
		// While editing, a new message opens its window but does not take the screen from Gil's
		// chat.
		Jimm.setEditing(true);
		relay.command("public 703 Ida hello");
		awaitLines("703", "[Ida t]|hello");
		assertSame(gil.view, Jimm.display.getCurrent());
		Jimm.setEditing(false);

		UpdateMenuController.reopenMenu();
		choose(mainMenu, 6);
		ChatView chats = awaitScreen(ChatView.class);
		String all = String.join(",", rows(chats));
		// Hal and Ida have unread lines and get the "* " mark; Gil's chat, opened from the alert,
		// is listed plain.
		assertTrue(all, all.contains("* Hal") && all.contains("* Ida") && all.matches(".*(^|,)Gil.*"));
		for (int i = 0; i < chats.getCount(); i++)
			if (row(chats, i).text.equals("* Hal"))
				chats.setSelectedIndex(i);
		press(MenuUtils.selectCommand);
		await(WindowManager.findWindow("702")::isActive);
	}

	@Test
	public void logAndHistory() throws Exception {
		Features.setInt(Features.LOG_MESSAGES, 1);
		Features.setInt(Features.LOAD_HISTORY, 1);
		for (int i = 1; i <= 7; i++)
			relay.command("public 801 Ivy line" + i);
		awaitLines("801", "[Ivy t]|line1|[Ivy t]|line2|[Ivy t]|line3|[Ivy t]|line4|[Ivy t]|line5|[Ivy t]|line6|[Ivy t]|line7");
		assertEquals(7, LogStore.countLines("801"));
		WindowManager.closeWindows("801", 1);
		relay.command("public 801 Ivy again");
		// Seven lines were logged, yet the reopened window shows only line3 to line7 as history,
		// with blank rows between, before the new line.
		awaitLines("801", "[Ivy t]||line3||[Ivy t]||line4||[Ivy t]||line5||[Ivy t]||line6||[Ivy t]||line7||[Ivy t]|again");
		Features.setInt(Features.LOG_MESSAGES, 0);
		Features.setInt(Features.LOAD_HISTORY, 0);
	}

	@Test
	public void contactUpdateRenamesItsWindow() throws Exception {
		Navigator.show("100");
		// Showing an unknown id opens its window with one status line.
		awaitLines("100", "[M2 t]|N4");
		relay.command("contact 100 Anna Friends 1");
		// The contact update adds a second status line and renames the window title.
		awaitLines("100", "[M2 t]|N4|[M2 t]|F4");
		assertEquals("Anna", WindowManager.findWindow("100").view.getTitle());
	}

	@Test
	public void peerLinkCarriesStatusAndMessages() throws Exception {
		Jimm.setEditing(true);
		relay.command("peer 0");
		// After the peer command, STATUS is sent on the peer link, and messages arriving over it
		// reach windows as relay ones do.
		awaitPrinted("STATUS peer status=");
		relay.command("over-peer public 900 Jo via peer");
		awaitLines("900", "[Jo t]|via peer");

		Displayable before = shown();
		relay.command("peer localhost:1");
		Alert alert = awaitScreen(Alert.class);
		assertEquals("PeerError", alert.getTitle());
		// A failing peer link shows a PeerError alert but, being a peer error, leaves the session
		// connected.
		assertTrue(SessionState.isConnected());
		Jimm.display.setCurrent(before);
		Jimm.setEditing(false);
	}
}
