package unnamed;

import jimm.Jimm;

/**
 * Properties of the handset.
 */
public final class Device {
	/**
	 * @param id 64: sockets must be polled
	 * @return 1 for a property that the handset has, else 0
	 */
	public static int getProperty(int id) {
		// Only id 64 on a MIDP 1.0 handset gives 1; every other id gives 0.
		return id == 64 && Jimm.getPlatformId() == 1001 ? 1 : 0;
	}
}
