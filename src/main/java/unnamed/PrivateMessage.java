package unnamed;

/**
 * PRIVATE: id, name, time, own, prefix, text.
 */
public final class PrivateMessage extends MessageBase {
	public final String prefix;

	public final String text;

	/**
	 * Layout SSLZSS: fields 4 and 5 are the prefix and the text.
	 */
	PrivateMessage(Object[] fields) {
		super(5, fields);
		prefix = (String) fields[4];
		text = (String) fields[5];
	}
}
