package unnamed;

/**
 * The session: connection state and own status.
 */
public final class SessionState {
	/** Status to log in with when option 149 is set */
	public static int startupStatus;

	/** Own status and x-status as last sent */
	static int status, xstatus = -1;

	public static boolean isConnected() {
		// The session counts as connected exactly while a relay is active.
		return MainController.activeRelay != null;
	}

	/** Connects in a new thread; failures are reported by NetworkError. */
	public static void connect() {
		// The saved status is loaded first. Option 149 then replaces only the status, not the
		// x-status.
		resetStatus();
		if (Features.getBoolean(149))
			status = startupStatus;
		new Thread(new MainController()).start();
	}

	/**
	 * Closes the links; the session is over.
	 * 
	 * @param byUser Asked for by the user
	 */
	public static void disconnect(boolean byUser) {
		RelayLink relay = MainController.activeRelay;
		// Without a relay, only the closing step runs.
		if (relay != null)
			relay.disconnect();
		MainController.onRelayClosed();
	}

	/**
	 * @param index X-status option, -1 for none
	 */
	public static boolean isOptionAvailable(int index) {
		return index == -1 || isConnected();
	}

	/** Takes the saved status and x-status as the own ones. */
	public static void resetStatus() {
		status = (int) Features.getLong(192);
		xstatus = Features.getInt(92);
	}

	/**
	 * Sets the own status and sends it when connected.
	 * 
	 * @param newStatus Status, -1 keeps it
	 * @param newXStatus X-status, 255 keeps it
	 */
	public static void sendStatus(int newStatus, int newXStatus) throws StorageException {
		// Because of these sentinels, status -1 and x-status 255 can never be set.
		if (newStatus != -1)
			status = newStatus;
		if (newXStatus != 255)
			xstatus = newXStatus;
		// The new values are kept even when sending fails.
		if (isConnected()) {
			try {
				MainController.activeRelay.send(statusMessage());
			} catch (Exception e) {
				// Every send failure is wrapped. A non-network exception becomes error 120.2.
				throw new StorageException(NetworkError.of(e));
			}
		}
	}

	/** @return STATUS: status, x-status and status text */
	static Message statusMessage() {
		// Type 2, layout IIS.
		return new SequencedMessage(2, new Object[] { new Integer(status), new Integer(xstatus), MainController.text(7) });
	}
}
