package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Asks the update script in a new thread and shows what it answers.
 */
public final class UpdateRequester implements Runnable {
	private final UpdateMenuController owner;

	private String number;

	private String text;

	private boolean check;

	public UpdateRequester(UpdateMenuController owner) {
		this.owner = owner;
	}

	/**
	 * @param number Phone number to invite, or null
	 * @param text Invitation text
	 * @param check Start-up check: silent on errors
	 */
	public void send(String number, String text, boolean check) {
		this.number = number;
		this.text = text;
		this.check = check;
		new Thread(this).start();
	}

	public void run() {
		try {
			String url = owner.updateUrl;
			// The parameters follow with '&', so updateUrl must already hold a query.
			if (number != null)
				url += "&phone=" + encode(number) + "&text=" + encode(text);
			int reply = owner.fetchUpdateStatus(url);
			// A warning appears only for an invitation that got no update reply.
			if (reply == 1)
				owner.showFirstUpdateAlert();
			else if (reply == 2)
				owner.showSecondUpdateAlert();
			else if (number != null)
				owner.showWarningAlert();
		} catch (Exception e) {
			// A start-up check stays silent on failure.
			if (!check)
				owner.showErrorAlert();
		}
	}

	/** @return The value with bytes other than letters and digits as %xx */
	private static String encode(String value) throws UnsupportedEncodingException {
		StringBuffer encoded = new StringBuffer();
		byte[] bytes = value.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			// Masked to make the byte unsigned.
			int c = bytes[i] & 0xff;
			if (c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')
				encoded.append((char) c);
			else
				encoded.append('%').append(Integer.toHexString(0x100 | c).substring(1));
		}
		return encoded.toString();
	}
}
