package unnamed;

/**
 * A chat partner of the registry: id, name, group, status and flags.
 */
public final class ArgList {
	/** Id, name and group */
	final String[] values;

	/** Status value, -1 offline */
	int status = -1;

	/** Flags: 16 has a window; 64, 128, 256 unread public, private, server lines */
	int flags;

	/** Not a contact: dropped from the registry when its window closes */
	boolean temporary;

	ArgList(String id, String name) {
		values = new String[] { id, name, null };
	}

	/**
	 * @param index 0 id, 1 name, 2 group
	 */
	public String get(int index) {
		return values[index];
	}

	public void setFlag(int flag, boolean on) {
		// Clearing uses the complement, so several flags go at once, e.g. 64 | 128 | 256.
		if (on)
			flags |= flag;
		else
			flags &= ~flag;
	}

	/** Drops a temporary entry without a window from the registry. */
	public void dispose() {
		// Only temporary entries whose window flag 16 is clear leave the registry; contacts always
		// stay.
		if (temporary && (flags & 16) == 0)
			SessionRegistry.entries.remove(values[0]);
	}
}
