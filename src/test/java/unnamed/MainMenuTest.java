/*
 * Drives the offline main menu through its items, checking each screen it opens and what it stores
 * in Features. The MIDlet is started once per JVM by MidletCase, so options changed here persist
 * into later tests unless a test sets them back. Rows are read with row(), which measures an item
 * the way painting does, so text, icons and font styles are checked as drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import jimm.Jimm;

public class MainMenuTest extends MidletCase {
	@Test
	public void offlineMenuShowsItsItems() {
		// Offline, the menu holds exactly these ten ids in this order; the first row's text is
		// "W0".
		assertEquals(Arrays.asList(1, 7, 8, 4, 12, 5, 17, 10, 11, 14), ids(mainMenu));
		assertEquals("W0", row(mainMenu, 0).text);
	}

	@Test
	public void statusMenuSavesStatusAndText() {
		choose(mainMenu, 7);
		ChatView statuses = awaitScreen(ChatView.class);
		assertEquals(13, statuses.getCount());
		// The status list opens with the stored status (option 192) already selected.
		assertEquals(Features.getLong(192), statuses.getSelectedId());
		press(MenuUtils.backCommand);
		awaitShown(mainMenu);

		// With option 7 emptied, the text box for status 1 is prefilled with "E4" instead;
		// cancelling leaves the menu shown.
		Features.setString(7, "");
		choose(mainMenu, 7);
		choose(awaitScreen(ChatView.class), 1);
		TextBox text = awaitScreen(TextBox.class);
		assertEquals("E4", text.getString());
		press(MenuUtils.cancelCommand);
		awaitShown(mainMenu);

		choose(mainMenu, 7);
		choose(awaitScreen(ChatView.class), 1);
		// Selecting saves both the status id into option 192 and the typed text into option 7, and
		// the menu's second row takes the matching icon.
		awaitScreen(TextBox.class).setString("out");
		press(MenuUtils.selectCommand);
		awaitShown(mainMenu);
		assertEquals(1, Features.getLong(192));
		assertEquals("out", Features.getString(7));
		assertSame(SessionRegistry.awayIcon, row(mainMenu, 1).icon);

		choose(mainMenu, 7);
		ChatView again = awaitScreen(ChatView.class);
		assertEquals(1, again.getSelectedId());
		// Reopening the list selects the status just saved (1); choosing 32 replaces it and swaps
		// the icon again.
		choose(again, 32);
		awaitShown(mainMenu);
		assertEquals(32, Features.getLong(192));
		assertSame(SessionRegistry.freeForChatIcon, row(mainMenu, 1).icon);
	}

	@Test
	public void xStatusMenuSavesTheOption() {
		// Option 22 is set first so the test can see it replaced by the default text once an
		// option is chosen.
		Features.setString(22, "old");
		choose(mainMenu, 8);
		ChatView options = awaitScreen(ChatView.class);
		assertEquals(MenuUtils.optionNames.length, options.getCount());
		// The first row is drawn in font style 1 and the rest in style 0.
		assertEquals(1, row(options, 0).fontStyle);
		assertEquals(0, row(options, 1).fontStyle);
		choose(options, 3);
		awaitShown(mainMenu);
		// Choosing row id 3 stores 2 in option 92, and the menu's third row shows icon 2 of the
		// option icons.
		assertEquals(2, Features.getInt(92));
		assertEquals(Features.defaultText, Features.getString(22));
		assertSame(SessionRegistry.optionIcons.getIcon(2), row(mainMenu, 2).icon);
	}

	@Test
	public void settingsAreKept() {
		choose(mainMenu, 4);
		Form form = awaitScreen(Form.class);
		((TextField) form.get(0)).setString("me");
		((TextField) form.get(2)).setString("localhost:5190");
		((ChoiceGroup) form.get(3)).setSelectedFlags(new boolean[] { true, true, false, false });
		press(MenuUtils.selectCommand);
		awaitShown(mainMenu);
		// Reloading the options before asserting checks the saved values, not only the form's
		// fields.
		Features.load();
		assertEquals("me", Features.getString(Features.LOGIN));
		assertEquals("localhost:5190", Features.getString(Features.SERVER));
		assertTrue(Features.getBoolean(Features.ALT_ROUTE) && Features.isEnabled(Features.LOG_MESSAGES));
		assertFalse(Features.isEnabled(Features.LOAD_HISTORY) || Features.getBoolean(Features.SHOW_TRAFFIC));
	}

	@Test
	public void trafficListAndCaptions() {
		// Traffic display is switched on so both titles carry the session byte count in brackets;
		// it is switched back off at the end because the options persist across tests.
		Features.setInt(Features.SHOW_TRAFFIC, 1);
		Traffic.addBytes(100);
		choose(mainMenu, 5);
		ChatView list = awaitScreen(ChatView.class);
		assertSame(TrafficList.instance.list, list);
		assertEquals("Session: " + Traffic.session + " B", row(list, 0).text);
		assertEquals("35 [" + Traffic.session + "]", list.getTitle());
		press(MenuUtils.backCommand);
		awaitShown(mainMenu);
		assertEquals("N2 [" + Traffic.session + "]", mainMenu.getTitle());
		Features.setInt(Features.SHOW_TRAFFIC, 0);
	}

	@Test
	public void textViewInfoAndMinimize() throws Exception {
		choose(mainMenu, 17);
		ChatView text = awaitScreen(ChatView.class);
		assertTrue(row(text, 0).text.startsWith("A messenger"));
		press(MenuUtils.backCommand);
		awaitShown(mainMenu);

		choose(mainMenu, 10);
		assertEquals("e0", awaitScreen(Alert.class).getTitle());
		// The alert is left by putting the menu back directly, as no command on it is pressed.
		Jimm.display.setCurrent(mainMenu);

		choose(mainMenu, 11);
		// Item 11, then a pause, another screen, and a restart: on resume the main menu comes back
		// and is recorded as the last screen.
		MIDletBridge.getMIDletAccess(Jimm.midlet).pauseApp();
		Jimm.display.setCurrent(new Form("elsewhere"));
		MIDletBridge.getMIDletAccess(Jimm.midlet).startApp();
		awaitShown(mainMenu);
		assertSame(mainMenu, ListBase.lastScreen);
	}

	@Test
	public void toggleFlipsOption150() {
		boolean before = Features.getBoolean(150);
		choose(mainMenu, 12);
		// The toggle may apply after the command returns, so the test waits for option 150 to
		// change.
		await(() -> Features.getBoolean(150) != before);
		Features.load();
		assertEquals(!before, Features.getBoolean(150));
		// The row is found by id because its index is not fixed; its text and icon reflect the new
		// value, e.g. "s4" and icon 6 after turning it on from false.
		mainMenu.setSelectedId(12);
		ItemInfo toggle = row(mainMenu, mainMenu.getSelectedIndex());
		assertEquals(before ? "t4" : "s4", toggle.text);
		assertSame(UpdateMenuController.iconLoader.getIcon(before ? 5 : 6), toggle.icon);
	}
}
