package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import jimm.Jimm;

/**
 * Contacts and other chat partners by id, and the contact list: groups with their contacts,
 * sorted by status.
 */
public final class SessionRegistry implements TreeAdapter, CommandListener {
	/** Entries (ArgList) by id */
	static final Hashtable entries = new Hashtable();

	public static final ImageLoader optionIcons = new ImageLoader();

	public static Image onlineIcon, freeForChatIcon, awayIcon, naIcon, occupiedIcon, dndIcon, invisibleIcon, evilIcon,
			depressionIcon, homeIcon, workIcon, lunchIcon;

	private static final ImageLoader statusIcons = new ImageLoader();

	/** Group nodes by name */
	private static final Hashtable groups = new Hashtable();

	private static final SessionRegistry instance = new SessionRegistry();

	private static final TreeView tree = new TreeView(null, true);

	static {
		try {
			statusIcons.load("/status.png", -1, -1, Jimm.getPlatformId() == 1001);
			optionIcons.load("/xstatus.png", -1, -1, Jimm.getPlatformId() == 1001);
		} catch (IOException e) {
		}
		// The index order in status.png has to match MenuUtils.getStatusIconIndex, because
		// statusIcon and statusText index by it.
		onlineIcon = statusIcons.getIcon(0);
		freeForChatIcon = statusIcons.getIcon(1);
		awayIcon = statusIcons.getIcon(2);
		naIcon = statusIcons.getIcon(3);
		occupiedIcon = statusIcons.getIcon(4);
		dndIcon = statusIcons.getIcon(5);
		invisibleIcon = statusIcons.getIcon(6);
		evilIcon = statusIcons.getIcon(7);
		depressionIcon = statusIcons.getIcon(8);
		homeIcon = statusIcons.getIcon(9);
		workIcon = statusIcons.getIcon(10);
		lunchIcon = statusIcons.getIcon(11);
		// The instance is the tree's adapter: childIndex gives the sort order and layoutItem gives
		// the rows.
		tree.layout = instance;
		tree.setCaption(Resources.getString("01"));
		tree.addCommand(MenuUtils.selectCommand, 2);
		tree.addCommand(MenuUtils.backCommand, 1);
		tree.setListener(instance);
	}

	/** @return Status icons by MenuUtils.getStatusIconIndex */
	public static ImageLoader getStatusIcons() {
		return statusIcons;
	}

	/** @return The entry of the id; an unknown id gets a temporary entry */
	public static ArgList find(String id) {
		// A new entry is stored, so later calls with the same id get the same object.
		// getContactCount does not count temporary entries.
		ArgList args = (ArgList) entries.get(id);
		if (args == null) {
			args = new ArgList(id, id);
			args.temporary = true;
			entries.put(id, args);
		}
		return args;
	}

	public static int getContactCount() {
		int count = 0;
		for (Enumeration e = entries.elements(); e.hasMoreElements();)
			if (!((ArgList) e.nextElement()).temporary)
				count++;
		return count;
	}

	/** @return Whether a chat window is open */
	public static boolean hasActiveSessions() {
		for (Enumeration e = entries.elements(); e.hasMoreElements();)
			if ((((ArgList) e.nextElement()).flags & 16) != 0)
				return true;
		return false;
	}

	/** Empties the contact list for a new session; entries with a window stay, as temporary. */
	public static void prepareConnect() {
		// The tree is cleared under its lock because update and painting also use that lock.
		synchronized (tree) {
			tree.clearTree();
			groups.clear();
		}
		// Entries are kept rather than removed, so open windows keep their ArgList. update makes
		// an entry non-temporary again.
		for (Enumeration e = entries.elements(); e.hasMoreElements();) {
			ArgList args = (ArgList) e.nextElement();
			args.temporary = true;
			args.dispose();
		}
	}

	public static void showContactList() {
		tree.updateCaption();
		tree.show(Jimm.display);
	}

	/**
	 * Adds or updates a contact from the server.
	 * 
	 * @param status Status value, -1 offline
	 */
	static void update(String id, String name, String group, int status) {
		ArgList args = find(id);
		// A server update turns a temporary entry into a contact.
		args.temporary = false;
		args.values[1] = name;
		args.values[2] = group;
		args.status = status;
		// Under the list's lock, as painting is: both rebuild its rows.
		synchronized (tree) {
			TreeNode groupNode = (TreeNode) groups.get(group);
			if (groupNode == null) {
				groupNode = tree.addNode(null, group);
				groupNode.expanded = true;
				groups.put(group, groupNode);
			}
			// A contact found outside its group has changed group. It is moved to the new group.
			TreeNode node = tree.findNode(null, args);
			if (node != null && groupNode.indexOf(node) == -1) {
				tree.removeNode(node);
				node = null;
			}
			if (node == null)
				tree.addNode(groupNode, args);
			// The group is sorted after every update, so a status change moves the contact to its
			// new place.
			tree.sortChildren(groupNode);
		}
		WindowManager.setTitle(id, name);
		WindowManager.refreshWindow(args);
		WindowManager.setLogSource(args);
		// A status line is added only to a window that is already open; none is opened here.
		if (WindowManager.hasWindow(id))
			WindowManager.addEvent(args, statusText(status), System.currentTimeMillis(), name, -1);
	}

	/** @return The icon of a status value */
	static Image statusIcon(int status) {
		return statusIcons.getIcon(MenuUtils.getStatusIconIndex(status));
	}

	/** @return The name of a status value */
	static String statusText(int status) {
		return Resources.getString(MenuUtils.statusNames[MenuUtils.getStatusIconIndex(status)]);
	}

	/** Flips option 150, saves it and sends the status again when connected. */
	public static void toggleMessengerMode(boolean connected) {
		// When option 150 is set it becomes 0, otherwise 1.
		Features.setInt(150, Features.getBoolean(150) ? 0 : 1);
		Features.save();
		if (connected) {
			try {
				// -1 and 255 keep the current status and x-status; they are only sent again.
				SessionState.sendStatus(-1, 255);
			} catch (StorageException e) {
				StorageException.handle(e);
			}
		}
	}

	/** Sorts contacts by status, offline last; groups keep their order. */
	public int childIndex(TreeNode parent, TreeNode find) {
		// Groups all get key 0. Because the sort is stable, groups keep their insertion order.
		return find.data instanceof ArgList ? MenuUtils.getStatusIconIndex(((ArgList) find.data).status) : 0;
	}

	public void layoutItem(TreeNode node, ItemInfo item) {
		if (node.data instanceof ArgList) {
			ArgList args = (ArgList) node.data;
			item.text = args.get(1);
			item.icon = statusIcon(args.status);
		} else {
			item.text = (String) node.data;
			item.fontStyle = Font.STYLE_BOLD;
		}
	}

	/** OK on a group opens or closes it, on a contact opens its chat. */
	public void commandAction(Command command, Displayable displayable) {
		// The selection is read before the command is checked; Back ignores it.
		TreeNode node = tree.getSelected();
		if (command == MenuUtils.backCommand)
			MenuUtils.back();
		else if (node != null && node.data instanceof ArgList)
			Navigator.show(((ArgList) node.data).get(0));
		else if (node != null)
			tree.setExpanded(node, !node.expanded);
	}
}
