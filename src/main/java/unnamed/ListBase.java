package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jimm.Jimm;

/**
 * A list drawn on a Canvas: caption, rows, selection, scrolling, commands and a listener.
 */
public abstract class ListBase extends Canvas {
	/** The list shown last through show() */
	public static Displayable lastScreen;

	/** Colour of rows whose colour is -1 */
	int textColour;

	private String caption;

	/**
	 * -1 means no row selected.
	 */
	private int selectedIndex = -1;

	private int topIndex;

	private boolean wrap;

	private boolean busy;

	private CommandListener listener;

	private final Vector commands = new Vector();

	public ListBase(String caption) {
		setCaption(caption);
	}

	/** @return Number of rows */
	protected abstract int getItemCount();

	/** Fills in what the row shows. */
	protected abstract void measureItem(int index, ItemInfo item);

	public int getRowHeight() {
		// Default font height plus 4 px padding: a 16 px font gives 20 px rows.
		return Font.getDefaultFont().getHeight() + 4;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		updateLayout();
		refresh();
	}

	/** UP from the first row goes to the last one, and DOWN from the last to the first. */
	public void setWrap(boolean wrap) {
		this.wrap = wrap;
	}

	/** @return Whether the list is between beginUpdate and endUpdate */
	public boolean isBusy() {
		return busy;
	}

	public void beginUpdate() {
		busy = true;
	}

	public void endUpdate() {
		// busy is cleared before updateLayout, so rows added by finishPending lay out and repaint
		// at once.
		busy = false;
		updateLayout();
		finishPending();
		refresh();
	}

	public void refresh() {
		repaint();
	}

	/**
	 * Keeps the selection on a row and in view.
	 */
	public void updateLayout() {
		int count = getItemCount();
		if (selectedIndex >= count)
			selectedIndex = count - 1;
		if (selectedIndex < 0 && count > 0)
			selectedIndex = 0;
		// The caption takes the first row: 200 px height and 20 px rows give 9 rows, never fewer
		// than 1.
		int rows = Math.max(1, getHeight() / getRowHeight() - 1);
		if (selectedIndex < topIndex)
			topIndex = selectedIndex;
		if (selectedIndex >= topIndex + rows)
			topIndex = selectedIndex - rows + 1;
		// On an empty list the selection is -1 and topIndex follows it; this puts topIndex back to
		// 0.
		if (topIndex < 0)
			topIndex = 0;
	}

	public void resetScroll() {
		topIndex = 0;
	}

	/** @return The tree node selected, null for lists that are not trees */
	public TreeNode getSelected() {
		return null;
	}

	/**
	 * Fires the list's command of the type at the listener.
	 * 
	 * @param type Command type
	 * @return The tree node selected afterwards, or null
	 */
	protected TreeNode lookupNode(int type) {
		// Only the first command of the type fires, and none without a listener.
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getCommandType() == type && listener != null) {
				listener.commandAction(command, this);
				break;
			}
		}
		return getSelected();
	}

	/** @return Whether the activation was handled; if not, FIRE sends the OK command */
	protected boolean activateSelected() {
		return false;
	}

	/** @return Whether the press at x was handled */
	protected boolean handlePointer(int x) {
		return false;
	}

	/** Called by endUpdate. */
	protected void finishPending() {
	}

	/**
	 * @param value An RGB colour, or 0xffffff (-1 kept to 24 bits) for the list's text colour
	 * @param selected On the selected row
	 */
	public int findColour(int value, boolean selected) {
		// A value whose low 24 bits are all ones, -1 included, means the list's text colour, so
		// pure white cannot be a row colour. The selected row draws such text in white on the
		// highlight.
		if ((value & 0xffffff) != 0xffffff)
			return value & 0xffffff;
		return selected ? 0xffffff : textColour;
	}

	/** Paints under the list's lock, so that no other thread changes the rows meanwhile. */
	protected synchronized void paint(Graphics g) {
		int width = getWidth(), height = getHeight(), rowHeight = getRowHeight();
		g.setFont(Font.getDefaultFont());
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setColor(0x204080);
		g.fillRect(0, 0, width, rowHeight);
		g.setColor(0xffffff);
		if (getTitle() != null)
			g.drawString(getTitle(), 2, 2, Graphics.TOP | Graphics.LEFT);
		// Rows are drawn from topIndex down from under the caption row until the bottom edge.
		for (int i = topIndex, y = rowHeight; i < getItemCount() && y < height; i++, y += rowHeight) {
			if (i == selectedIndex) {
				g.setColor(0x3060c0);
				g.fillRect(0, y, width, rowHeight);
			}
			paintItem(g, i, 0, y, width, y + rowHeight, Font.getDefaultFont().getBaselinePosition());
		}
	}

	/**
	 * Draws the row that measureItem describes: indent, icon, then text.
	 */
	protected void paintItem(Graphics g, int index, int x0, int y0, int x1, int y1, int ascent) {
		ItemInfo item = new ItemInfo();
		measureItem(index, item);
		int x = x0 + item.indent + 2;
		if (item.icon != null) {
			// The icon is centred vertically in its row.
			g.drawImage(item.icon, x, (y0 + y1) / 2, Graphics.LEFT | Graphics.VCENTER);
			x += item.icon.getWidth() + 2;
		}
		g.setColor(findColour(item.colour, index == selectedIndex));
		g.setFont(Font.getFont(Font.FACE_SYSTEM, item.fontStyle, Font.SIZE_MEDIUM));
		if (item.text != null)
			g.drawString(item.text, x, y0 + 2 + ascent, Graphics.BASELINE | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		Jimm.onUserAction();
		int count = getItemCount();
		switch (getGameAction(keyCode)) {
		case UP:
			// UP on the first row stays there unless wrap is on; with wrap on an empty list this
			// sets -1.
			setSelectedIndex(selectedIndex > 0 ? selectedIndex - 1 : wrap ? count - 1 : 0);
			break;
		case DOWN:
			// DOWN on the last row stays there unless wrap is on.
			setSelectedIndex(selectedIndex < count - 1 ? selectedIndex + 1 : wrap ? 0 : count - 1);
			break;
		case FIRE:
			if (!activateSelected())
				lookupNode(Command.OK);
			break;
		}
	}

	protected void pointerPressed(int x, int y) {
		Jimm.onUserAction();
		// Row under the press: topIndex 3, 20 px rows, y 45 gives 3 + 2 - 1 = 4. A press on the
		// caption gives topIndex - 1, which the check rejects.
		int index = topIndex + y / getRowHeight() - 1;
		if (index >= topIndex && index < getItemCount()) {
			setSelectedIndex(index);
			handlePointer(x);
		}
	}

	public void show(Display display) {
		lastScreen = this;
		display.setCurrent(this);
	}

	/** Shows the alert, then this list; both in turn after the screens asked for before. */
	public void show(Display display, Alert alert) {
		lastScreen = this;
		display.setCurrent(this);
		display.setCurrent(alert);
	}

	public void setListener(CommandListener listener) {
		this.listener = listener;
		setCommandListener(listener);
	}

	/**
	 * @param position Soft key hint; MIDP places the command itself
	 */
	public void addCommand(Command command, int position) {
		// The command is kept in commands too, so clearCommands can remove it and lookupNode find
		// it; position is not used.
		commands.addElement(command);
		addCommand(command);
	}

	public void clearCommands() {
		for (int i = 0; i < commands.size(); i++)
			removeCommand((Command) commands.elementAt(i));
		commands.removeAllElements();
	}

	public void setCaption(String caption) {
		this.caption = caption;
		updateCaption();
	}

	/** Sets the title: the caption, with the session's traffic when it is shown. */
	void updateCaption() {
		// A null caption stays null; otherwise the session's traffic is appended in brackets when
		// traffic is shown.
		setTitle(caption != null && Settings.getInstance().isTrafficShown() ? caption + " [" + Traffic.session + "]" : caption);
		repaint();
	}
}
