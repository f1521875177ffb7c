package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

/**
 * Commands, list helpers, dialogs and notifications shared by the screens.
 */
public final class MenuUtils implements CommandListener {
	public static final Command selectCommand = new Command(Resources.getString("Select"), Command.OK, 1);

	public static final Command backCommand = new Command(Resources.getString("Back"), Command.BACK, 2);

	public static final Command cancelCommand = new Command(Resources.getString("Cancel"), Command.CANCEL, 2);

	public static final Command contactsCommand = new Command(Resources.getString("Contacts"), Command.SCREEN, 3);

	/** X-status name keys; index 0 is none, index i has option i - 1 */
	public static final String[] optionNames = { "None", "Angry", "Bath", "Tired", "Party", "Beer", "Thinking", "Eating" };

	/** Status values by status icon index; index 12 is offline */
	static final int[] statuses = { 0, 32, 1, 4, 16, 2, 256, 12288, 16384, 20480, 24576, 8193 };

	/** Status name keys by status icon index */
	static final String[] statusNames = { "N4", "G4", "F4", "K4", "L4", "H4", "I4", "O4", "P4", "Q4", "R4", "S4", "Offline" };

	private static final Command yesCommand = new Command(Resources.getString("Yes"), Command.OK, 1);

	private static final Command noCommand = new Command(Resources.getString("No"), Command.CANCEL, 2);

	private static final Command openCommand = new Command(Resources.getString("Open"), Command.OK, 1);

	private static final MenuUtils listener = new MenuUtils();

	private static MenuScreen screen;

	private static int dialog;

	private static ArgList noticeArgs;

	/**
	 * Applies the list look before it is shown.
	 * 
	 * @param fullScreen Full screen mode
	 * @param textColour Colour of plain rows, -1 for black
	 * @param caption Refresh the caption (with traffic when shown)
	 */
	public static void prepareList(ChatView list, boolean fullScreen, int textColour, boolean caption) {
		list.setFullScreenMode(fullScreen);
		// -1 becomes black.
		list.textColour = textColour == -1 ? 0 : textColour;
		if (caption)
			list.updateCaption();
	}

	/**
	 * Adds a menu row whose text is the key's text.
	 * 
	 * @param shown Whether the row is added
	 */
	public static void addItem(ChatView list, String key, Image icon, int id, boolean shown, int colour, int style) {
		if (shown)
			list.addItem(Resources.getString(key), colour, style, id).icon = icon;
	}

	/** @return Whether the list is on screen; false for null */
	public static boolean isShown(ChatView list) {
		return list != null && list.isShown();
	}

	/**
	 * Sets the screen that back() returns to.
	 * 
	 * @param root Whether it is the root screen
	 */
	public static void setCurrentScreen(MenuScreen screen, boolean root) {
		MenuUtils.screen = screen;
	}

	/** Returns to the current menu screen; no text editor is on screen then. */
	public static void back() {
		Jimm.setEditing(false);
		// setCurrentScreen must have been called before.
		screen.resume();
	}

	/**
	 * Asks a yes/no question; getCommandType tells the answer to the listener.
	 * 
	 * @param dialog Dialog id
	 * @param choice 1 offers yes first, else no first
	 */
	public static void showConfirm(String title, String text, int dialog, CommandListener listener, int choice) {
		// Only the latest dialog id is kept, so answers to an earlier dialog give 0 in
		// getCommandType.
		MenuUtils.dialog = dialog;
		Alert alert = new Alert(title, text, null, AlertType.CONFIRMATION);
		alert.setTimeout(Alert.FOREVER);
		// choice 1 puts yes first; any other value puts no first.
		alert.addCommand(choice == 1 ? yesCommand : noCommand);
		alert.addCommand(choice == 1 ? noCommand : yesCommand);
		alert.setCommandListener(listener);
		Jimm.display.setCurrent(alert);
	}

	/** @return 3 for the yes of the dialog, 4 for its no, else 0 */
	public static int getCommandType(Command command, int dialog) {
		if (dialog != MenuUtils.dialog)
			return 0;
		return command == yesCommand ? 3 : command == noCommand ? 4 : 0;
	}

	/** @return Status icon index of a status value; 12 for offline and unknown values */
	public static int getStatusIconIndex(long status) {
		// Status 512 is shown with the icon of 256, index 6.
		if (status == 512)
			status = 256;
		int index = 0;
		while (index < statuses.length && statuses[index] != status)
			index++;
		return index;
	}

	/** Shows the about alert: name, version and free memory. */
	public static void showInfo() {
		Runtime runtime = Runtime.getRuntime();
		Alert alert = new Alert(Resources.getString("e0"), Jimm.midlet.getAppProperty("MIDlet-Name") + " "
				+ Jimm.midlet.getAppProperty("MIDlet-Version") + "\n" + Resources.getString("Free") + ": "
				+ runtime.freeMemory() / 1024 + "/" + runtime.totalMemory() / 1024 + " KB", null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		// The alert shows first, then the last list once it is dismissed.
		Jimm.display.setCurrent(alert, ListBase.lastScreen);
	}

	/**
	 * Shows one chat line's details.
	 * 
	 * @param person Whether the line is a person's
	 * @param colour The line's colour
	 */
	public static void showNotice(boolean person, String time, String caption, int colour) {
		Alert alert = new Alert(caption, time, null, person ? AlertType.INFO : null);
		alert.setTimeout(Alert.FOREVER);
		Jimm.display.setCurrent(alert, ListBase.lastScreen);
	}

	/** @return A new message notification, for addItem */
	public static Object createMenu() {
		return new Alert(null);
	}

	/**
	 * Shows a notification of a message from another, leading to its window; not while a text
	 * editor is on screen.
	 */
	public static void addItem(Object menu, String text, ArgList args) {
		// While a text editor is on screen the notification is dropped and noticeArgs keeps the
		// previous entry.
		if (Jimm.isEditing())
			return;
		Alert alert = (Alert) menu;
		alert.setTitle(args.get(1));
		alert.setString(text);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(openCommand);
		alert.addCommand(backCommand);
		alert.setCommandListener(listener);
		// Only the latest notification's entry is kept; open always leads to it.
		noticeArgs = args;
		Jimm.display.setCurrent(alert);
	}

	/** Takes the window's commands and listener off before another screen is shown. */
	public static void unbind(ChatWindow window) {
		window.view.clearCommands();
		window.view.setListener(null);
	}

	/** The notification's commands: open leads to the window, back to the last list. */
	public void commandAction(Command command, Displayable displayable) {
		// Back, or an open whose window cannot be activated, returns to the last list.
		if (command != openCommand || !WindowManager.activateWindow(noticeArgs))
			Jimm.display.setCurrent(ListBase.lastScreen);
	}
}
