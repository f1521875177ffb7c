package unnamed;

/**
 * Traffic counters; the indicator is dirty while the traffic list shows old counts.
 */
public final class Traffic {
	public static final Traffic indicator = new Traffic();

	/** Bytes of the current session */
	public static long session;

	private boolean dirty;

	/** Counts bytes for the session and for the total (option TRAFFIC). */
	public static synchronized void addBytes(int count) {
		// The session and total counts are updated together under the class lock.
		session += count;
		Features.setLong(Features.TRAFFIC, Features.getLong(Features.TRAFFIC) + count);
		// The flag stays set until TrafficList.refresh shows the new counts.
		indicator.setDirty(true);
	}

	public synchronized boolean isDirty() {
		return dirty;
	}

	public synchronized void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
