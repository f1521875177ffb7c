package unnamed;

/**
 * Runs a session: opens the relay, logs in, then hands on what the relay and the peer link
 * bring.
 */
public final class MainController implements Runnable {
	/** The relay of the session, null when offline */
	public static RelayLink activeRelay;

	private static final Object networkLock = new Object();

	private static SocketLink peer;

	/** Route ids: column 0 the alternative route, column 1 the usual one */
	public final int[][] routeTable = new int[10][2];

	public MainController() {
		for (int i = 0; i < routeTable.length; i++) {
			// Row i holds 101 + i and 1 + i: row 0 is 101 and 1, row 9 is 110 and 10.
			routeTable[i][0] = 101 + i;
			routeTable[i][1] = 1 + i;
		}
	}

	/** @return The lock that the links notify when a message arrives */
	public static Object getNetworkLock() {
		return networkLock;
	}

	/** The session is over: offline, main menu refreshed. */
	public static void onRelayClosed() {
		// activeRelay is cleared before the notify, so the woken run loop fails its activeRelay ==
		// relay check and ends.
		activeRelay = null;
		if (peer != null)
			peer.disconnect();
		peer = null;
		synchronized (networkLock) {
			networkLock.notify();
		}
		Dispatcher.post(20, null);
	}

	public void run() {
		RelayLink relay = new RelayLink(this);
		// A new session or onRelayClosed replaces activeRelay, which ends this loop.
		activeRelay = relay;
		Traffic.session = 0;
		try {
			relay.connect(Features.getString(Features.SERVER), Features.getBoolean(Features.ALT_ROUTE));
			relay.send(new SequencedMessage(1, new Object[] { text(Features.LOGIN), text(Features.PASSWORD),
					new Integer(SessionState.status), new Integer(SessionState.xstatus) }));
			while (activeRelay == relay) {
				synchronized (networkLock) {
					// Waits only while nothing is pending and this relay is still current, checked
					// under the lock that onRelayClosed notifies.
					if (!hasPending(relay) && activeRelay == relay)
						networkLock.wait();
				}
				while (relay.inbox != null && !relay.inbox.isEmpty()) {
					byte[] frame;
					synchronized (relay.inbox) {
						frame = (byte[]) relay.inbox.elementAt(0);
						relay.inbox.removeElementAt(0);
					}
					// The message is parsed from offset 6: a 20-byte frame gives a 14-byte
					// message.
					handle(Message.parse(frame, 6, frame.length - 6));
				}
				// peer is read into a local because onRelayClosed can set it to null meanwhile.
				SocketLink link = peer;
				while (link != null && link.getPendingCount() != 0)
					handle(link.takeMessage());
			}
		} catch (Exception e) {
			// Errors after this relay was closed or replaced are not reported.
			if (activeRelay == relay)
				NetworkError.report(e);
		}
	}

	/** @return The option's text, "" when unset */
	static String text(int option) {
		String value = Features.getString(option);
		return value == null ? "" : value;
	}

	private static boolean hasPending(RelayLink relay) {
		return relay.inbox != null && !relay.inbox.isEmpty() || peer != null && peer.getPendingCount() != 0;
	}

	/** CONTACT updates the registry, chat messages go to their windows, PEER opens the peer link. */
	private void handle(Message message) {
		// A null message is skipped.
		if (message == null)
			return;
		if (message instanceof MessageBase) {
			MessageBase chat = (MessageBase) message;
			ArgList args = SessionRegistry.find(chat.id);
			// Temporary entries take their name from each message.
			if (args.temporary)
				args.values[1] = chat.name;
			WindowManager.handleMessage(args, chat);
		} else if (message.type == 3) {
			SessionRegistry.update((String) message.fields[0], (String) message.fields[1], (String) message.fields[2],
					((Integer) message.fields[3]).intValue());
		} else if (message.type == 7) {
			SocketLink link = new SocketLink(this);
			try {
				link.connect((String) message.fields[0]);
				link.send(SessionState.statusMessage());
				// The old peer is dropped only after the new link connects and sends the status;
				// if that fails the old one stays.
				if (peer != null)
					peer.disconnect();
				peer = link;
			} catch (Exception e) {
				NetworkError.report(e);
			}
		}
	}
}
