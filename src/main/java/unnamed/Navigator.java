/*
 * Opens the contact list, a contact's chat, or a list of open chats. showChats rebuilds that list
 * on each call and refills chatEntries alongside it, so the shared listener can turn the selected
 * row's id back into an entry.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import jimm.Jimm;

/**
 * Leads to the contact list, a contact's chat and the list of open chats.
 */
public final class Navigator implements CommandListener {
	private static final Navigator instance = new Navigator();

	private static ChatView chats;

	private static final Vector chatEntries = new Vector();

	/**
	 * @param id Contact id, or null for the contact list
	 */
	public static void show(String id) {
		if (id == null) {
			SessionRegistry.showContactList();
			return;
		}
		ArgList args = SessionRegistry.find(id);
		// A contact without a window gets one first, opened by a status event line stamped with
		// the current time and its name.
		if (!WindowManager.hasWindow(id))
			WindowManager.addEvent(args, SessionRegistry.statusText(args.status), System.currentTimeMillis(), args.get(1), -1);
		WindowManager.activateWindow(args);
	}

	/** Lists the open chats, unread ones marked. */
	public static void showChats() {
		chats = new ChatView(Resources.getString("x2"));
		chats.setMode(3);
		MenuUtils.prepareList(chats, false, -1, true);
		chatEntries.removeAllElements();
		for (Enumeration e = SessionRegistry.entries.elements(); e.hasMoreElements();) {
			ArgList args = (ArgList) e.nextElement();
			// Flag 16 marks an open chat window; flags 64, 128 or 256 mark it unread.
			if ((args.flags & 16) != 0) {
				boolean unread = (args.flags & (64 | 128 | 256)) != 0;
				// Each row's id is the entry's index in chatEntries, taken just before it is
				// added; row order follows the Hashtable's enumeration.
				chats.addItem((unread ? "* " : "") + args.get(1), -1, unread ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
						chatEntries.size()).icon = SessionRegistry.statusIcon(args.status);
				chatEntries.addElement(args);
			}
		}
		chats.addCommand(MenuUtils.selectCommand, 2);
		chats.addCommand(MenuUtils.backCommand, 1);
		chats.setListener(instance);
		chats.show(Jimm.display);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == MenuUtils.backCommand)
			MenuUtils.back();
		else if (chats.getSelectedId() != -1)
			WindowManager.activateWindow((ArgList) chatEntries.elementAt(chats.getSelectedId()));
	}
}
