package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Window manager and message dispatcher
 * 
 * <p>
 * Manages multiple chat windows and routes
 * incoming messages to appropriate windows.
 * Handles window creation, activation, and cleanup.
 * </p>
 * 
 * <h2>Threading Notes</h2>
 * <ul>
 * <li>Message handling is synchronized on the singleton instance</li>
 * <li>Message handling calls {@link Dispatcher#check()} first</li>
 * <li>Static methods assume instance has been created</li>
 * </ul>
 * 
 * <h2>Window Lifecycle</h2>
 * <ol>
 * <li><b>Creation:</b> On first message or event for a window</li>
 * <li><b>Message Routing:</b> {@link #handleMessage(ArgList, MessageBase)} creates windows as needed</li>
 * <li><b>Refresh:</b> {@link #refreshWindow(ArgList)} updates display</li>
 * <li><b>Close:</b> {@link #removeWindow(String)} or {@link #closeWindows(String, int)}</li>
 * </ol>
 */
public final class WindowManager {
	// ============================================================================
	// Static Fields
	// ============================================================================
	
	/**
	 * Singleton instance
	 */
	private static WindowManager instance;
	
	/**
	 * Hashtable storing window
	 * with its associated argument
	 */
	private static Hashtable windows = new Hashtable();
	
	/**
	 * Order of window opened
	 */
	private static Vector order = new Vector();
	
	/**
	 * Currently active window
	 */
	static ChatWindow current;
	
	// ============================================================================
	// Constructor
	// ============================================================================
	
	/**
	 * Initialize window manager
	 */
	public WindowManager() {
		// Set instance
		instance = this;
	}
	
	// ============================================================================
	// Public Methods
	// ============================================================================
	
	/**
	 * Handles logging of new message
	 * 
	 * <p>
	 * Maps message to window (creating if needed) and
	 * instructs window to display formatted message.
	 * </p>
	 * 
	 * <h3>Message Types</h3>
	 * <ul>
	 * <li><b>PublicMessage:</b> Rendered with sender as title, sets flag 64 if not active</li>
	 * <li><b>PrivateMessage:</b> Rendered with prefix, sets flag 128 if not active</li>
	 * <li><b>ServerMessage:</b> Rendered according to message kind, sets flag 256 if not active</li>
	 * </ul>
	 * 
	 * <h3>Side Effects</h3>
	 * <ul>
	 * <li>Creates window if needed</li>
	 * <li>Sets flags on the argument list of non-active windows</li>
	 * <li>Refreshes window display</li>
	 * <li>Logs public message if LOG_MESSAGES is enabled</li>
	 * </ul>
	 * 
	 * @param args Arguments identifying message source
	 * @param message Message to log
	 */
	protected static void handleMessage(ArgList args, MessageBase message) {
		// Runs before the lock is taken. instance must already be constructed, since the block
		// below locks on it.
		Dispatcher.check();

		// Synchronize access to windows hashtable
		synchronized (instance) {
			// Get identifier for this window
			String identifier = args.get(0);
			
			// Create window if it doesn't exist
			if (!windows.containsKey(identifier)) createWindow(args, args.get(1));

			// Get window reference
			ChatWindow wnd = (ChatWindow)windows.get(identifier);
			
			// Was self
			boolean wasMine = message.isOwn();

			// Check if this window is currently active
			boolean isActive = wnd.isActive();

			// Route based on message type
			if (message instanceof PublicMessage) {
				// Flags 64, 128 and 256 are set on args, not on the window, and only while the
				// window is inactive.
				PublicMessage pubMessage = (PublicMessage)message;
				
				// Set flag if window is not active
				if (!isActive) args.setFlag(64, true);

				// Append line to window with sender as title
				addLine(identifier, args.get(1), pubMessage.text, "", pubMessage.time, true, wasMine, -1);

				// Handle public logging
				if (Features.isEnabled(Features.LOG_MESSAGES)) {
					// Public lines are logged with mode 0, and history loading in createWindow
					// styles entries by mode == 0.
					LogStore.append(identifier, pubMessage.text, (byte)0, args.get(1), pubMessage.time);
				}
				
				// Pass messages from others to the menu
				if (!wasMine) {
					// Own messages are not passed to the menu.
					Object menu = MenuUtils.createMenu();
					MenuUtils.addItem(menu, pubMessage.text, args);
				}
				
			} else if (message instanceof PrivateMessage) {
				PrivateMessage privMessage = (PrivateMessage)message;
				
				// Set flag if window is not active
				if (!wnd.isActive()) args.setFlag(128, true);
				
				// Append line with prefix
				addLine(identifier, args.get(1), privMessage.text, privMessage.prefix, privMessage.time, false, wasMine, -1);
				
			} else if (message instanceof ServerMessage) {
				ServerMessage scMessage = (ServerMessage)message;
				
				// Set flag if window is not active
				if (!isActive) args.setFlag(256, true);

				// Route based on server message kind
				if (scMessage.kind == 1) {
					// Only kinds 1, 2 and 3 add a line. Any other kind still marks the window
					// dirty and is flushed.
					addLine(identifier, Resources.lookup("U4"), Resources.lookup("_6") + scMessage.subject,
							"", scMessage.time, false, wasMine, -1);
					
				} else if (scMessage.kind == 3) {
					// Kind 3 also sets flag 512, whether or not the window is active.
					args.setFlag(512, true);
					
					addLine(identifier, Resources.lookup("U4"), scMessage.subject + Resources.lookup("T5") + scMessage.detail,
							"", scMessage.time, false, wasMine, -1);
					
				} else if (scMessage.kind == 2) {
					if (scMessage.channelWide) {
						// A channel-wide kind 2 clears flag 2 on args.
						args.setFlag(2, false);
	
						addLine(identifier, Resources.lookup("U4"), Resources.lookup("72") + scMessage.subject + ".",
								"", scMessage.time, false, wasMine, -1);
					} else {
						// Append message with optional detail
						if (scMessage.detail != null) {
							// The wording differs only in whether a detail string is present.
							addLine(identifier, Resources.lookup("U4"), Resources.lookup("e1") +
									scMessage.subject + ". " + Resources.lookup("R3") + ": " + scMessage.detail,
									"", scMessage.time, false, wasMine, -1);
						} else {
							addLine(identifier, Resources.lookup("U4"), Resources.lookup("e1") +
									scMessage.subject + ". " + Resources.lookup("83"),
									"", scMessage.time, false, wasMine, -1);
						}
					}
				}
				
				// Mark window dirty
				wnd.markDirty();
			}
			
			// Flush and repaint
			wnd.flush();
			// Flush and repaint happen for every message type, after the line is added.
			wnd.refreshDisplay();
		}
	}
	
	/**
	 * Route event message to window
	 * 
	 * <p>
	 * Creates window if needed and adds event line with
	 * specified text, timestamp, and colour index.
	 * </p>
	 * 
	 * @param args Arguments identifying destination window
	 * @param eventText Event description
	 * @param time Timestamp
	 * @param caption Window caption if creating new window
	 * @param colourIndex Event colour index
	 */
	protected static void addEvent(ArgList args, String eventText, long time, String caption, int colourIndex) {
		// The same lock as handleMessage, which creates windows too
		synchronized (instance) {
			// Get window identifier
			String identifier = args.get(0);

			// Create window if it doesn't exist
			if (!windows.containsKey(identifier)) createWindow(args, caption);

			// Log event line with specified colour
			addLine(identifier, Resources.lookup("M2"), eventText, "", time, false, false, colourIndex);
		}
	}
	
	/**
	 * Add line to window
	 * @param id Window identifier
	 * @param title Line title
	 * @param line Line contents
	 * @param prefix Line prefix
	 * @param time Line time
	 * @param isPublic Public message flag
	 * @param wasMine Own message flag
	 * @param colour Line colour
	 */
	private static synchronized void addLine(String id, String title, String line, String prefix, long time, boolean isPublic, boolean wasMine, int colour) {
		// Add line to any window
		ChatWindow wnd = (ChatWindow)windows.get(id);
		// The window must already be registered; callers create it before calling here, and there
		// is no null check.
		wnd.addMessage(title, line, prefix, time, isPublic, wasMine, colour);
	}
	
	/**
	 * Show notice for the selected line of a window
	 * @param id Window identifier
	 * @param caption Window caption
	 */
	public static void refreshUser(String id, String caption) {
		// id must name an open window; findWindow returns null otherwise, and the view is
		// dereferenced directly.
		ChatWindow wnd = findWindow(id);
		
		// Get line selection
		int selection = wnd.view.selectedIndex();

		// Anything selected?
		if (selection == -1)
			return;
		
		// Get selected item
		Record selRecord = (Record)wnd.getRecords().elementAt(selection);
		
		// Process notification message
		MenuUtils.showNotice(selRecord.isVisible(),
				TimeFormatter.format(false, selRecord.time),
				selRecord.isVisible() ? caption : Resources.lookup("M2"),
				// Resolve colour for this line
				findWindow(id).view.findColour(
						// Keep only the lower 24 bits of the flags
						selectedRecord(id).flags & 0xffffff, false));
	}
	
	/**
	 * Get the selected record of a window
	 * @param id Window identifier
	 * @return Selected record, or null if nothing is selected
	 */
	private static Record selectedRecord(String id) {
		ChatWindow wnd = findWindow(id);
		int selection = wnd.view.selectedIndex();
		// -1 means no line is selected.
		if (selection == -1)
			return null;
		return (Record)wnd.getRecords().elementAt(selection);
	}
	
	/**
	 * Remove specified window
	 * @param id Window identifier
	 */
	public static void removeWindow(String id) {
		// Find associated argument list
		ArgList args = SessionRegistry.find(id);
		
		// Remove window from hashtable
		windows.remove(id);

		// Remove window from order
		order.removeElement(id);

		// Reset flag 16
		args.setFlag(16, false);

		// The registry entry for id must exist. Flag 16 is cleared before disposal, mirroring
		// createWindow, which sets it.
		args.dispose();
	}

	/**
	 * Close matching windows
	 * 
	 * @param id Window identifier
	 * @param domain 1 = only this window, 2 = all other windows, 3 = all windows
	 */
	public static void closeWindows(String id, int domain) {
		// Domains other than 1, 2 and 3 close nothing.
		switch (domain) {
		// Remove all windows, or all except specified window
		case 2:
		case 3: {
			Enumeration keys = windows.keys();

			while (keys.hasMoreElements()) {
				// Domain 2 keeps the window named by id; domain 3 removes every key.
				String checkId = (String)keys.nextElement();

				// Skip if this is the window to keep
				if ((domain == 2) && checkId.equals(id)) continue;

				// Remove matching window
				removeWindow(checkId);
			}
			break;
		}

		// Remove specified window only
		case 1: {
			removeWindow(id);
			break;
		}
		}
	}
	
	/**
	 * Check whether window is currently visible
	 * 
	 * @param id Window identifier
	 * @return True if window exists and is active
	 */
	public static boolean isActive(String id) {
		// Window exists and is active?
		if (windows.containsKey(id)) {
			ChatWindow wnd = (ChatWindow)windows.get(id);
			return wnd.isActive();
		} else {
			return false;
		}
	}
	
	/**
	 * Check whether window exists
	 * 
	 * @param id Window identifier
	 * @return True if window exists
	 */
	public static boolean hasWindow(String id) {
		return windows.containsKey(id);
	}
	
	// ============================================================================
	// Utility Methods
	// ============================================================================
	
	/**
	 * Activate specified window
	 * 
	 * @param args Arguments identifying destination window
	 * @return True if window exists
	 */
	public static boolean activateWindow(ArgList args) {
		// Check args is a valid object
		if (args == null)
			return false;
		
		// Find and activate window
		ChatWindow wnd;
		// Returns false both for null args and for an unknown window.
		if ((wnd = findWindow(args.get(0))) != null)
			wnd.activate();
		return (wnd != null);
	}
	
	/**
	 * Create new window
	 * 
	 * <p>
	 * Creates ChatWindow instance and registers in hashtable.
	 * Updates all window titles to reflect new window count.
	 * Loads recent log history if LOAD_HISTORY is enabled.
	 * </p>
	 * 
	 * @param args Arguments identifying window
	 * @param caption Window caption
	 */
	private static void createWindow(ArgList args, String caption) {
		// Create new chat window instance
		ChatWindow wnd = new ChatWindow(caption, args);
		String id = args.get(0);

		// Add window to hashtable
		windows.put(id, wnd);

		// Ensure all windows are up-to-date with new window count
		for (Enumeration items = windows.elements(); items.hasMoreElements();) {
			// The new window is stored first, so windows.size() already counts it. It is skipped
			// here, so only existing windows are retitled.
			ChatWindow other = (ChatWindow)items.nextElement();

			if (wnd != other)
				updateTitle(other);
		}

		// Add window identifier to window order
		order.addElement(id);

		// Set flag 16
		SessionRegistry.find(id).setFlag(16, true);

		// Load log history
		caption = args.get(1);
		id = args.get(0);
		
		int lines;
		// History is loaded only when LOAD_HISTORY is on and the log holds at least one line.
		if (Features.isEnabled(Features.LOAD_HISTORY) && (lines = LogStore.countLines(id)) != 0) {
			// If window is not yet open, create it
			if (!windows.containsKey(id))
				createWindow(args, caption);

			// Get reference to chat window
			wnd = (ChatWindow)windows.get(id);

			// Only load history into an empty view
			if (wnd.view.getCount() == 0) {
				// Display last few lines only to prevent filling entire window
				int lineCount = 5;
				// Shows at most the last 5 lines. Example: 12 lines give start 7 (lines 7 to 11);
				// 3 lines give start 0.
				int lineStart = lines - ((lines > lineCount) ? lineCount : lines);

				for (int line = lineStart; line < lines; line++) {
					LogLine entry = LogStore.getLine(id, line);

					// mode == 0 selects the style; public lines are logged with mode 0 in
					// handleMessage.
					wnd.view.addItem("[" + entry.nickname + " " + entry.sender + "]",
							ChatWindow.styleFor((entry.mode == 0)), 0, -1);
					wnd.view.addSeparator(-1);

					// Append line
					Painter.draw(wnd.view, entry.prefix, 0, 0x808080, -1);
					wnd.view.addSeparator(-1);
				}
			}
		}
	}
	
	/**
	 * Rebind a window to the given argument list
	 * 
	 * @param args Arguments identifying window
	 */
	public static void setLogSource(ArgList args) {
		// Get associated chat window
		String id = args.get(0);
		// Windows are keyed by args.get(0), and an unknown id is ignored.
		ChatWindow wnd = (ChatWindow)windows.get(id);

		// Window may have been closed
		if (wnd == null) return;

		// Set window's argument list
		wnd.args = args;
	}
	
	/**
	 * Set window title and update window title
	 * 
	 * @param id Window identifier
	 * @param caption New window caption
	 */
	public static void setTitle(String id, String caption) {
		// Get chat window
		ChatWindow wnd = (ChatWindow)windows.get(id);

		// Window may have been closed
		if (wnd == null) return;

		// Set caption
		wnd.title = caption;

		// Update window title
		updateTitle(wnd);
	}
	
	/**
	 * Update window display title with position indicator
	 * 
	 * <p>
	 * Formats title as: "Title (position/total)"
	 * or just "Title" if single window.
	 * </p>
	 * 
	 * @param wnd Window to update
	 */
	protected static void updateTitle(ChatWindow wnd) {
		// Get associated window object
		String id = wnd.args.get(0);
		// Re-fetches by the id in wnd.args, so the window must be registered under that id.
		wnd = (ChatWindow)windows.get(id);

		// Format caption based on window count
		String caption;
		int count = windows.size();
		// A lone window shows its bare title. count is never 0 here, since wnd is registered.
		if (count != 1) {
			// The position is 1-based in open order. Example: the second of three windows gives
			// Title (2/3).
			int order = WindowManager.order.indexOf(id) + 1;

			StringBuffer sb = new StringBuffer();
			caption = sb.append(wnd.title)
				.append(" (")
				.append(order)
				.append("/")
				.append(count)
				.append(")")
				.toString();
		} else {
			caption = wnd.title;
		}

		// Set window caption
		wnd.view.setCaption(caption);
	}
	
	/**
	 * Switch to adjacent window
	 * 
	 * <p>
	 * Cycles through open windows in the order they were opened.
	 * </p>
	 * 
	 * @param current Current window
	 * @param next True to go to next window, false for previous
	 * @return True if switch occurred
	 */
	protected static boolean switchWindow(ChatWindow current, boolean next) {
		// Only one window open?
		if (windows.size() <= 1)
			return false;

		// Get current window identifier
		String id = current.args.get(0);

		// Get window ids in open order, the order that titles number the windows in
		Enumeration items = order.elements();

		// Convert to vector for sequential access
		Vector list = new Vector();
		while (items.hasMoreElements())
			list.addElement(items.nextElement());

		// Find current window position
		int pos = list.indexOf(id);

		// Move to adjacent window
		pos = (next) ? pos + 1 : pos - 1;

		// Wrap around
		if (pos < 0) pos = list.size() - 1;
		// Wraps at both ends: previous from the first window goes to the last, and next from the
		// last goes to the first.
		if (pos >= list.size()) pos = 0;

		// Unbind current
		MenuUtils.unbind(current);

		// Activate new window
		ChatWindow wnd = (ChatWindow)windows.get(list.elementAt(pos));
		// The current window is unbound from the menu before the new one is activated.
		wnd.activate();
		
		return true;
	}
	
	/**
	 * Refresh specified window
	 * 
	 * @param args Arguments identifying window
	 */
	public static void refreshWindow(ArgList args) {
		ChatWindow wnd;

		// Mark window as dirty if it exists
		if ((wnd = findWindow(args.get(0))) != null)
			wnd.markDirty();
	}
	
	/**
	 * Get currently active window
	 * 
	 * @return Current window, or null
	 */
	public static ChatWindow getCurrent() {
		return current;
	}
	
	/**
	 * Apply mode to window
	 * 
	 * @param id Window identifier
	 * @param index Mode index
	 */
	public static void setMode(String id, int index) {
		// Get chat window
		ChatWindow wnd = (ChatWindow)windows.get(id);

		// Window may have been closed
		if (wnd == null) return;

		// Update mode
		wnd.applyMode(index);
	}

	/**
	 * Find window by identifier
	 * 
	 * @param id Window identifier
	 * @return ChatWindow instance, or null if not found
	 */
	public static ChatWindow findWindow(String id) {
		// Returns null for an unknown id rather than throwing.
		if (windows.containsKey(id)) {
			return (ChatWindow)windows.get(id);
		} else {
			return null;
		}
	}
}
