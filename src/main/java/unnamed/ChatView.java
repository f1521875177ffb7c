package unnamed;

import java.util.Vector;

/**
 * A list of text rows with optional icon, colour and id, and a Record per row.
 */
public class ChatView extends ListBase {
	/** The rows' records: time, colour in the low 24 bits of the flags, a person's line */
	final Vector records = new Vector();

	/** Time given to the rows added next */
	long rowTime;

	/** Whether the rows added next are a person's line */
	boolean rowVisible;

	private final Vector items = new Vector();

	private final Vector ids = new Vector();

	private int mode;

	public ChatView(String caption) {
		super(caption);
	}

	/**
	 * @param mode 3 = menu rows with icons
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The three vectors are cleared together to stay row-aligned, under the same lock as paint, so
	 * a paint never sees them half cleared.
	 */
	public synchronized void clearItems() {
		items.removeAllElements();
		ids.removeAllElements();
		records.removeAllElements();
		resetScroll();
		updateLayout();
		refresh();
	}

	/** @return Id of the selected row, or -1 */
	public int getSelectedId() {
		int index = getSelectedIndex();
		// ids holds one entry per row, in step with items, so the selected index also indexes ids.
		return index < 0 ? -1 : ((Integer) ids.elementAt(index)).intValue();
	}

	/** Selects the first row with the id, if any. */
	public void setSelectedId(int id) {
		// Integer compares by value in indexOf, so the first row with the id wins.
		int index = ids.indexOf(new Integer(id));
		if (index != -1)
			setSelectedIndex(index);
	}

	/** @return Index of the selected row, or -1 */
	public int selectedIndex() {
		return getSelectedIndex();
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Adds a row.
	 * 
	 * @param colour RGB colour, or -1 for the list's text colour
	 * @return The new row
	 */
	public synchronized ItemInfo addItem(String text, int colour, int fontStyle, int id) {
		ItemInfo item = new ItemInfo();
		item.text = text;
		item.colour = colour;
		item.fontStyle = fontStyle;
		items.addElement(item);
		ids.addElement(new Integer(id));
		// The record's index is the row count before this row is appended: the first row gets 0.
		records.addElement(new Record(rowVisible, rowTime, colour, false, records.size()));
		// Between beginUpdate and endUpdate the layout and repaint wait for endUpdate, so a batch
		// of rows is laid out once.
		if (!isBusy()) {
			updateLayout();
			refresh();
		}
		return item;
	}

	public void addSeparator(int id) {
		addItem("", -1, 0, id);
	}

	protected int getItemCount() {
		return items.size();
	}

	protected void measureItem(int index, ItemInfo item) {
		ItemInfo row = (ItemInfo) items.elementAt(index);
		item.text = row.text;
		item.colour = row.colour;
		item.fontStyle = row.fontStyle;
		// Icons show only in mode 3; other modes drop them even when a row has one.
		item.icon = mode == 3 ? row.icon : null;
	}
}
