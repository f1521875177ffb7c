/*
 * Keeps a plain socket open, writes messages to it and queues each incoming payload on a reader
 * thread for takeMessage to parse. connect opens the socket and streams, clears the closing flag
 * and starts run on a new thread. Incoming data is framed as a two-byte length followed by that
 * many payload bytes; only the payload is queued. Messages go out unchanged, with no route or
 * sequence stamping. The volatile closing flag, set by disconnect, tells the reader which errors
 * to report.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketLink implements Runnable {

	private SocketConnection	socket;

	private InputStream					input;

	private OutputStream				output;

	private volatile boolean		closing;

	private volatile Thread			thread;

	/**
	 * Created by run, so it is null until the reader thread starts; getPendingCount returns 0 in
	 * that window.
	 */
	private Vector							messages;

	public SocketLink(MainController theMainController) {}

	public final synchronized void connect(final String theAddress) {
		try {
			try {
				this.socket = (SocketConnection) Connector.open("socket://" + theAddress, Connector.READ_WRITE);

				this.input = this.socket.openInputStream();
				this.output = this.socket.openOutputStream();
				this.closing = false;
				this.thread = new Thread(this);
				this.thread.start();
			} catch (final ConnectionNotFoundException e) {
				// Unlike the relay link, a missing connection always raises an error here.
				throw new NetworkError(126, 0, true, true);
			} catch (final IllegalArgumentException e) {
				throw new NetworkError(127, 0, true, true);
			} catch (final IOException e) {
				throw new NetworkError(125, 0, true, true);
			} catch (final SecurityException e) {
				throw new NetworkError(119, 0);
			}
		} catch (final Throwable theThrown) {
			throw rethrow(theThrown);
		}
	}

	public final synchronized void disconnect() {
		// Set before closing so the reader thread's resulting exceptions are not reported.
		this.closing = true;

		// Each close has its own try, so one failure never stops the others, and each field is
		// cleared regardless.
		try {
			this.input.close();
		} catch (final Exception e) {
		} finally {
			this.input = null;
		}

		try {
			this.output.close();
		} catch (final Exception e) {
		} finally {
			this.output = null;
		}

		try {
			this.socket.close();
		} catch (final Exception e) {
		} finally {
			this.socket = null;
		}

		// Gives the reader thread a chance to run and leave its loop.
		Thread.yield();
	}

	public final synchronized int getPendingCount() {
		if (this.messages == null) {
			return 0;
		}
		return this.messages.size();
	}

	/**
	 * Removes the oldest payload under the queue lock and parses it outside the lock; returns null
	 * when the queue is empty.
	 */
	public final Message takeMessage() {
		byte[] aBuffer;

		synchronized (this.messages) {
			if (this.messages.size() == 0) {
				return null;
			}

			aBuffer = (byte[]) this.messages.elementAt(0);
			this.messages.removeElementAt(0);
		}

		return Message.parse(aBuffer, 0, aBuffer.length);
	}

	public final void send(final Message theMessage) {
		try {
			if (this.output == null) {
				throw new NetworkError(128, 0, true, true);
			}

			synchronized (this.output) {
				try {
					final byte[] aBuffer = theMessage.toBytes();

					this.output.write(aBuffer);
					this.output.flush();

					Traffic.addBytes(aBuffer.length + 51);

					if (Settings.getInstance().isTrafficShown()) {
						TrafficView.repaint();
						Traffic.indicator.setDirty(false);
					}
				} catch (final IOException e) {
					// A write failure closes the link instead of throwing, so the caller is not
					// told; the next send then fails at the null check.
					this.disconnect();
				}
			}
		} catch (final Throwable theThrown) {
			throw rethrow(theThrown);
		}
	}

	public final int getLocalPort() {
		try {
			return this.socket.getLocalPort();
		} catch (final IOException e) {
			return 0;
		}
	}

	public final byte[] getLocalAddress() {
		try {
			return ByteUtil.toAddressBytes(this.socket.getLocalAddress());
		} catch (final IOException e) {
			return new byte[4];
		}
	}

	public final void run() {
		final byte[] aHeaderBuffer = new byte[2];

		int aReadBytes;
		int aTotalBytes;

		synchronized (this) {
			this.messages = new Vector();
		}

		try {
			while (!this.closing) {
				aTotalBytes = 0;

				if (Device.getProperty(64) == 1) {
					while (this.input.available() == 0) {
						Thread.sleep(250L);
					}

					if (this.input == null) {
						return;
					}
				}

				// The two-byte header holds the payload length.
				while ((aReadBytes = this.input.read(aHeaderBuffer, aTotalBytes, aHeaderBuffer.length
						- aTotalBytes)) != -1) {
					// Reads of 1 byte twice still fill the two-byte header.
					if ((aTotalBytes += aReadBytes) >= aHeaderBuffer.length) {
						break;
					}
				}

				// End of stream ends the thread quietly, with no report.
				if (aReadBytes == -1) {
					return;
				}

				// The length is read as unsigned, as RelayLink reads it: 0 to 65535 bytes.
				final byte[] aPayloadBuffer = new byte[ByteUtil.readUnsignedShort(aHeaderBuffer, 0)];

				aTotalBytes = 0;

				while ((aReadBytes = this.input.read(aPayloadBuffer, aTotalBytes, aPayloadBuffer.length
						- aTotalBytes)) != -1) {
					if ((aTotalBytes += aReadBytes) >= aPayloadBuffer.length) {
						break;
					}
				}

				if (aReadBytes == -1) {
					return;
				}

				Traffic.addBytes(53 + aTotalBytes);

				if (Settings.getInstance().isTrafficShown()) {
					TrafficView.repaint();
					Traffic.indicator.setDirty(false);
				}

				synchronized (this.messages) {
					// Only the payload is queued, so takeMessage parses from offset 0.
					this.messages.addElement(aPayloadBuffer);
				}

				synchronized (MainController.getNetworkLock()) {
					MainController.getNetworkLock().notify();
				}
			}
		} catch (final NullPointerException e) {
			// A NullPointerException while not closing is reported with detail 3.
			if (!this.closing) {
				NetworkError.report(new NetworkError(125, 3, true, true));
			}
		} catch (final InterruptedException e) {} catch (final IOException e) {
			if (!this.closing) {
				NetworkError.report(new NetworkError(125, 1, true, true));
			}
		} catch (final SecurityException e) {
			// Security failures are reported even while closing.
			NetworkError.report(new NetworkError(119, 1, true, true));
		}
	}

	// Passes the error on without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(final Throwable theThrown) throws T {
		// The unchecked cast lets any throwable pass through callers that declare nothing.
		throw (T) theThrown;
	}
}
