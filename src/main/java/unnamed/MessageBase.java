package unnamed;

/**
 * A chat message from the network: id of its window, sender name, time, then its own fields.
 */
public abstract class MessageBase extends Message {
	public final String id;

	public final String name;

	public final long time;

	/**
	 * The layouts of types 4 to 6 all start with String, String, Long.
	 */
	MessageBase(int type, Object[] fields) {
		super(type, fields);
		id = (String) fields[0];
		name = (String) fields[1];
		time = ((Long) fields[2]).longValue();
	}

	/** @return Whether this client sent it */
	public boolean isOwn() {
		// fields[3] is a Boolean only in the PUBLIC and PRIVATE layouts.
		return ((Boolean) fields[3]).booleanValue();
	}
}
