package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message of the wire format: a type byte, then its fields.
 * <p>
 * Relay frame: byte 42, route byte, sequence (unsigned short), unsigned short n, then n bytes of
 * body. Peer frame: unsigned short n, then n bytes of body.
 * </p>
 */
public class Message {
	/**
	 * Fields of types 1 LOGIN to 7 PEER: S string (UTF), I int, L long, Z boolean, B byte
	 */
	private static final String[] layouts = { "SSII", "IIS", "SSSI", "SSLZS", "SSLZSS", "SSLBSSZ", "S" };

	final int type;

	final Object[] fields;

	/** Sequence number of a relay frame, 0 when not sequenced */
	int sequence;

	private int route = -1;

	public Message(int type, Object[] fields) {
		this.type = type;
		this.fields = fields;
	}

	/** Makes toBytes give a relay frame on that route. */
	public void setRoute(int route) {
		this.route = route;
	}

	/** @return A relay frame once setRoute was called, else a peer frame */
	public byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(type);
			// The type byte selects the layout, so only types 1 to 7 are valid. Any other type
			// throws ArrayIndexOutOfBoundsException here, and toBytes does not catch it.
			String layout = layouts[type - 1];
			for (int i = 0; i < layout.length(); i++) {
				switch (layout.charAt(i)) {
				case 'S':
					out.writeUTF((String) fields[i]);
					break;
				case 'I':
					out.writeInt(((Integer) fields[i]).intValue());
					break;
				case 'L':
					out.writeLong(((Long) fields[i]).longValue());
					break;
				case 'Z':
					out.writeBoolean(((Boolean) fields[i]).booleanValue());
					break;
				// 'B' and any other layout letter end up here and write one byte.
				default:
					out.writeByte(((Byte) fields[i]).byteValue());
				}
			}
			// The body is written first because its length has to come before it in the frame. For
			// example, STATUS "IIS" with text "ok" is 1 + 4 + 4 + 4 = 13 bytes.
			byte[] body = bytes.toByteArray();
			// The same stream is reused for the frame, so the body bytes must be copied out before
			// the reset.
			bytes.reset();
			if (route != -1) {
				// This is the relay frame marker. A relay frame adds 6 header bytes, so the
				// 13-byte body above becomes 19 bytes. As a peer frame it becomes 15 bytes.
				out.writeByte(42);
				out.writeByte(route);
				// Only the low 16 bits of the sequence are written.
				out.writeShort(sequence);
			}
			out.writeShort(body.length);
			out.write(body);
		} catch (IOException e) {
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads a body.
	 * 
	 * @return The message (PublicMessage, PrivateMessage or ServerMessage for types 4 to 6), or
	 *         null when the body is not one
	 */
	public static Message parse(byte[] buffer, int offset, int length) {
		// The caller passes the body only; the frame header must already be stripped.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, offset, length));
		try {
			// readByte is signed, so a type byte of 0x80 or above gives a negative type. That
			// indexes out of bounds and the method returns null.
			int type = in.readByte();
			String layout = layouts[type - 1];
			Object[] fields = new Object[layout.length()];
			for (int i = 0; i < fields.length; i++) {
				switch (layout.charAt(i)) {
				case 'S':
					fields[i] = in.readUTF();
					break;
				case 'I':
					fields[i] = new Integer(in.readInt());
					break;
				case 'L':
					fields[i] = new Long(in.readLong());
					break;
				case 'Z':
					fields[i] = new Boolean(in.readBoolean());
					break;
				default:
					fields[i] = new Byte(in.readByte());
				}
			}
			// Types 4 to 6 get subclasses whose constructors cast the fields by position.
			switch (type) {
			case 4:
				return new PublicMessage(fields);
			case 5:
				return new PrivateMessage(fields);
			case 6:
				return new ServerMessage(fields);
			}
			return new Message(type, fields);
		} catch (IOException e) {
			return null;
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}
}
