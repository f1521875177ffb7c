package unnamed;

/**
 * SERVER: id, name, time, kind, subject, detail ("" for none), channel-wide.
 */
public final class ServerMessage extends MessageBase {
	public final int kind;

	public final String subject;

	/** Detail, or null */
	public final String detail;

	public final boolean channelWide;

	ServerMessage(Object[] fields) {
		super(6, fields);
		// The byte is sign-extended, so kind ranges from -128 to 127.
		kind = ((Byte) fields[3]).byteValue();
		subject = (String) fields[4];
		// An empty string on the wire stands for no detail.
		detail = ((String) fields[5]).length() == 0 ? null : (String) fields[5];
		channelWide = ((Boolean) fields[6]).booleanValue();
	}

	/**
	 * Here fields[3] is the Byte kind, so MessageBase.isOwn would fail its Boolean cast.
	 */
	public boolean isOwn() {
		return false;
	}
}
