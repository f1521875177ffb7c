package unnamed;

import java.io.IOException;

/**
 * The update check's requests and alerts, as UpdateRequester uses them.
 */
public interface UpdateMenu {
	/**
	 * @param url Update script address
	 * @return Reply type: 0 none, 1 an update, 2 a required update
	 */
	public int fetchUpdateStatus(String url) throws IOException;

	public void showFirstUpdateAlert();

	public void showSecondUpdateAlert();

	public void showErrorAlert();

	public void showWarningAlert();
}
