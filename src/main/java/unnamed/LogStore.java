package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The message log: one record per line in one RecordStore.
 */
public final class LogStore {
	/**
	 * @param id Window id
	 * @param mode 0 for a public line
	 * @param nick Sender
	 */
	public static void append(String id, String text, byte mode, String nick, long time) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Record layout: id, text, mode byte, nick, time; read relies on this order.
			out.writeUTF(id);
			out.writeUTF(text);
			out.writeByte(mode);
			out.writeUTF(nick);
			out.writeLong(time);
			RecordStore store = RecordStore.openRecordStore("log", true);
			// Lines are appended one record each, so record order is logging order.
			store.addRecord(bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/** @return Number of lines logged for the window */
	public static int countLines(String id) {
		return read(id, -1).size();
	}

	/**
	 * @return Line n of the window: nickname, time as sender, text as prefix; null if none
	 */
	public static LogLine getLine(String id, int n) {
		Vector lines = read(id, n);
		// n counts from 0; with fewer than n + 1 lines of the window the result is null.
		return lines.size() > n ? (LogLine) lines.elementAt(n) : null;
	}

	/** Reads the window's lines up to line last, or all for -1. */
	private static Vector read(String id, int last) {
		Vector lines = new Vector();
		try {
			RecordStore store = RecordStore.openRecordStore("log", true);
			// Walks record ids from 1 and stops once last + 1 lines of the window are found;
			// countLines reads every record. A missing record makes getRecord throw, which ends
			// the read with the lines found so far.
			for (int record = 1; record < store.getNextRecordID() && (last == -1 || lines.size() <= last); record++) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(record)));
				if (in.readUTF().equals(id)) {
					LogLine line = new LogLine();
					// The text goes into prefix and the formatted time into sender, as getLine's
					// comment states.
					line.prefix = in.readUTF();
					line.mode = in.readByte();
					line.nickname = in.readUTF();
					line.sender = TimeFormatter.format(true, in.readLong());
					lines.addElement(line);
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return lines;
	}
}
