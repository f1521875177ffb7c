package unnamed;

/**
 * Texts of the program by key. The string table is not part of this code: a key stands for its
 * text.
 */
public final class Resources {
	/**
	 * @param key Text key
	 * @return The text of the key, here the key itself
	 */
	public static String getString(String key) {
		// The key is returned as is, so screens and tests see keys such as "PeerError".
		return key;
	}

	/**
	 * @param key Text key
	 * @return The text of the key, as getString gives it
	 */
	public static String lookup(String key) {
		// Always the same as getString.
		return getString(key);
	}
}
