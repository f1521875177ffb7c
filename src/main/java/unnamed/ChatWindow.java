package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import jimm.Jimm;

/**
 * A chat window: its lines in a ChatView and its commands.
 */
public final class ChatWindow implements CommandListener {
	private static final Command nextCommand = new Command(Resources.getString("Next"), Command.SCREEN, 3);

	private static final Command previousCommand = new Command(Resources.getString("Previous"), Command.SCREEN, 4);

	private static final Command closeCommand = new Command(Resources.getString("Close"), Command.SCREEN, 5);

	private static final Command closeOthersCommand = new Command(Resources.getString("CloseOthers"), Command.SCREEN, 6);

	private static final Command closeAllCommand = new Command(Resources.getString("CloseAll"), Command.SCREEN, 7);

	private static final Command infoCommand = new Command(Resources.getString("Info"), Command.ITEM, 2);

	public final ChatView view;

	/** The window's registry entry */
	public ArgList args;

	/** Title without the window position */
	public String title;

	private boolean dirty;

	public ChatWindow(String caption, ArgList args) {
		this.title = caption;
		this.args = args;
		view = new ChatView(caption);
	}

	/**
	 * Adds a header row "[title time]", then prefix and line wrapped to the view.
	 * 
	 * @param isPublic A person's public line
	 * @param colour Colour of the text, -1 for the list's
	 */
	public void addMessage(String title, String line, String prefix, long time, boolean isPublic, boolean wasMine, int colour) {
		// addItem reads rowTime and rowVisible for every row it adds, so they are set before the
		// first row.
		view.rowTime = time;
		view.rowVisible = isPublic;
		// Header and wrapped lines are added as one batch: layout and repaint happen once, in
		// endUpdate.
		view.beginUpdate();
		// Own lines get a grey header whatever isPublic says; the header row has id -1.
		view.addItem("[" + title + " " + TimeFormatter.format(false, time) + "]", wasMine ? 0x808080 : styleFor(isPublic),
				Font.STYLE_BOLD, -1);
		Painter.draw(view, prefix + line, Font.STYLE_PLAIN, colour, -1);
		view.endUpdate();
	}

	/** @return The view's records, one per row */
	public Vector getRecords() {
		return view.records;
	}

	/** @return Whether the window is on screen */
	public boolean isActive() {
		return view.isShown();
	}

	/** Shows the window with its commands; its lines count as read. */
	public void activate() {
		WindowManager.current = this;
		// All three unread flags are cleared at once.
		args.setFlag(64 | 128 | 256, false);
		WindowManager.updateTitle(this);
		// Commands are cleared first because addCommand appends to the list's command vector;
		// activating twice would otherwise add each one twice.
		view.clearCommands();
		view.addCommand(MenuUtils.backCommand, 1);
		view.addCommand(infoCommand, 2);
		view.addCommand(nextCommand, 2);
		view.addCommand(previousCommand, 2);
		view.addCommand(closeCommand, 2);
		view.addCommand(closeOthersCommand, 2);
		view.addCommand(closeAllCommand, 2);
		view.setListener(this);
		view.show(Jimm.display);
	}

	/** The title is brought up to date on the next flush. */
	public void markDirty() {
		dirty = true;
	}

	public void flush() {
		if (dirty)
			WindowManager.updateTitle(this);
		// dirty is cleared whether or not the title was updated.
		dirty = false;
	}

	/** Scrolls to the newest line. */
	public void refreshDisplay() {
		// On an empty view this selects -1, and updateLayout leaves it at -1.
		view.setSelectedIndex(view.getCount() - 1);
	}

	public void applyMode(int mode) {
		view.setMode(mode);
		view.refresh();
	}

	/** @return Header colour of public lines, or of the others */
	public static int styleFor(boolean isPublic) {
		return isPublic ? 0x0000c0 : 0xc00000;
	}

	public void commandAction(Command command, Displayable displayable) {
		// Every command counts as a user action.
		Jimm.onUserAction();
		String id = args.get(0);
		if (command == nextCommand || command == previousCommand) {
			WindowManager.switchWindow(this, command == nextCommand);
		} else if (command == infoCommand) {
			WindowManager.refreshUser(id, title);
		} else if (command == MenuUtils.backCommand) {
			MenuUtils.unbind(this);
			MenuUtils.back();
		} else {
			// Close maps to 1, CloseOthers to 2, CloseAll to 3.
			WindowManager.closeWindows(id, command == closeCommand ? 1 : command == closeOthersCommand ? 2 : 3);
			// After closing the others this window stays on screen and only its title changes;
			// otherwise it is unbound and back() leaves it.
			if (command == closeOthersCommand) {
				WindowManager.updateTitle(this);
			} else {
				MenuUtils.unbind(this);
				MenuUtils.back();
			}
		}
	}
}
