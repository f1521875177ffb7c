package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import jimm.Jimm;

/**
 * A network error, shown as "code.ext".
 */
public final class NetworkError extends Exception {
	private final boolean peer;

	private final boolean warning;

	public NetworkError(int code, int ext) {
		this(code, ext, false, false);
	}

	/**
	 * @param peer On the peer link: the session goes on
	 * @param warning Shown as a warning
	 */
	public NetworkError(int code, int ext, boolean peer, boolean warning) {
		// For example, NetworkError(120, 2) has the message "120.2".
		super(code + "." + ext);
		this.peer = peer;
		this.warning = warning;
	}

	boolean isPeer() {
		return peer;
	}

	/** @return The error itself, or 120.2 for another exception */
	static NetworkError of(Exception e) {
		// An exception that is not a NetworkError is reported as 120.2.
		return e instanceof NetworkError ? (NetworkError) e : new NetworkError(120, 2);
	}

	/** Shows the error in an alert; an error that is not the peer's ends the session. */
	public static void report(Exception e) {
		NetworkError error = of(e);
		Alert alert = new Alert(Resources.getString(error.peer ? "PeerError" : "Error"), error.getMessage(), null,
				error.warning ? AlertType.WARNING : AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		if (error.peer) {
			// A peer error returns to the last list screen and keeps the session.
			Jimm.display.setCurrent(alert, ListBase.lastScreen);
			return;
		}
		// The session is closed before the alert is shown.
		SessionState.disconnect(false);
		UpdateMenuController.showAlert(alert);
	}
}
