package unnamed;

/**
 * PUBLIC: id, name, time, own, text.
 */
public final class PublicMessage extends MessageBase {
	public final String text;

	/**
	 * Layout SSLZS: field 4 is the text.
	 */
	PublicMessage(Object[] fields) {
		super(4, fields);
		text = (String) fields[4];
	}
}
