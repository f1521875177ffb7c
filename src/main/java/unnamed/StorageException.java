package unnamed;

/**
 * A network error met while the own status was stored and sent.
 */
public final class StorageException extends Exception {
	private final NetworkError error;

	public StorageException(NetworkError error) {
		super(error.getMessage());
		this.error = error;
	}

	/** @return Whether the error ends the session */
	public boolean isFatal() {
		// Peer errors leave the session running.
		return !error.isPeer();
	}

	/** Shows the error; a fatal one ends the session. */
	public static void handle(StorageException e) {
		// report ends the session for any error that is not a peer error.
		NetworkError.report(e.error);
	}
}
