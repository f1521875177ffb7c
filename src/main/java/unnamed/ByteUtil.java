package unnamed;

/**
 * Big-endian numbers in byte arrays.
 */
public final class ByteUtil {
	public static int readUnsignedShort(byte[] buffer, int offset) {
		return (buffer[offset] & 0xff) << 8 | buffer[offset + 1] & 0xff;
	}

	/** @return The 4 bytes of "a.b.c.d" */
	public static byte[] toAddressBytes(String address) {
		String[] parts = Record.split(address, ".");
		byte[] bytes = new byte[4];
		// Missing parts stay 0 and parts past the fourth are ignored: "10.0.1" gives 10, 0, 1, 0.
		// The cast wraps, e.g. 200 is stored as -56.
		for (int i = 0; i < 4 && i < parts.length; i++)
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		return bytes;
	}
}
