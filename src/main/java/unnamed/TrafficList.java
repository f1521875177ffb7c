/*
 * Shows the session and total byte counts in a list with Back, rebuilt by refresh between
 * beginUpdate and endUpdate.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The traffic list.
 */
public class TrafficList implements CommandListener {
	public static final TrafficList instance = new TrafficList();

	public final ChatView list = new ChatView(Resources.getString("35"));

	/**
	 * Fills the list with the traffic counters.
	 * 
	 * @param commands Also set the list's commands
	 */
	public void refresh(boolean commands) {
		list.beginUpdate();
		list.clearItems();
		list.addItem(Resources.getString("Session") + ": " + Traffic.session + " B", -1, 0, 0);
		list.addItem(Resources.getString("Total") + ": " + Features.getLong(Features.TRAFFIC) + " B", -1, 0, 1);
		list.endUpdate();
		// Clears the mark that Traffic.addBytes sets, since the counts just shown are current.
		Traffic.indicator.setDirty(false);
		// TrafficView.repaint passes false, keeping the commands and listener set before.
		if (commands) {
			list.clearCommands();
			list.addCommand(MenuUtils.backCommand, 1);
			list.setListener(this);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		MenuUtils.back();
	}
}
