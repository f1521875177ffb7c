/*
 * Keeps one relay socket open, writes outgoing messages to it and queues each incoming frame on a
 * reader thread. connect opens the socket and both streams, clears the closed flag, starts run on
 * a new thread, picks a route from the owner's route table and resets the sequence counter. send
 * stamps each message with the route and, for sequenced messages, the next sequence number, then
 * writes it. run fills the inherited inbox with whole frames and notifies the network lock for
 * each one. disconnect and the end of run both clear the streams and socket through closeStreams.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class RelayLink extends BaseLink implements Runnable {
	
	private SocketConnection socket;
	private InputStream input;
	private OutputStream output;
	
	private int sequence;
	
	private final MainController owner;
	
	public RelayLink(final MainController theMainController) {
		super(theMainController);
		
		this.owner = theMainController;
	}
	
	public final synchronized void connect(final String theAddress, final boolean theUseAltServer) {
		try {
			try {
				this.socket = (SocketConnection) Connector.open("socket://" + theAddress, Connector.READ_WRITE);
				
				this.input = this.socket.openInputStream();
				this.output = this.socket.openOutputStream();
				
				setClosed(false);
				
				thread = new Thread(this);
				thread.start();
				
				// The clock-seeded value picks one of ten rows: nextInt of -23 gives abs 23, and
				// 23 % 10 is row 3.
				final int aRouter = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % 10;
				
				// Column 0 is taken when the alternate server is asked for, column 1 otherwise.
				route = theUseAltServer ? this.owner.routeTable[aRouter][0] : this.owner.routeTable[aRouter][1];
				
				// The first sequenced message sent after connecting gets 2, the next 3.
				this.sequence = 2;
			} catch (final ConnectionNotFoundException e) {
				// If the link is already closed, this failure is swallowed and connect returns
				// without a socket.
				if (!isClosed()) {
					throw new NetworkError(121, 0);
				}
			} catch (final IllegalArgumentException e) {
				throw new NetworkError(122, 0);
			} catch (final IOException e) {
				throw new NetworkError(120, 0);
			} catch (final SecurityException e) {
				throw new NetworkError(119, 0);
			}
		} catch (final Throwable theThrown) {
			// The outer catch lets the NetworkError thrown above, or any other throwable, leave
			// without a throws clause.
			throw rethrow(theThrown);
		}
	}
	
	public final void send(final Message theMessage) {
		try {
			if (this.output == null) {
				// Output is null before connect succeeds and after closeStreams, so sending on a
				// closed link always fails here.
				throw new NetworkError(123, 0);
			}
			
			// Locking the output keeps concurrent senders from interleaving bytes and keeps
			// sequence numbers in the order they are written.
			synchronized (this.output) {
				theMessage.setRoute(getRoute());
				
				if (theMessage instanceof SequencedMessage) {
					((SequencedMessage) theMessage).setSequence(this.sequence++);
				}
				
				try {
					final byte[] aBuffer = theMessage.toBytes();
					
					this.output.write(aBuffer);
					this.output.flush();
					
					Traffic.addBytes(51 + aBuffer.length);
					
					if (Traffic.indicator.isDirty() || Settings.getInstance().isTrafficShown()) {
						TrafficView.repaint();
					}
				} catch (final IOException e) {
					// A failed send on an open link marks it closed, so the reader thread stops,
					// and reports the failure.
					if (!isClosed()) {
						setClosed(true);
						throw new NetworkError(120, 3);
					}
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
			// Four zero bytes stand in for the address when the socket cannot report it.
			return new byte[4];
		}
	}
	
	public final void run() {
		int aReadBytes = 0;
		int aTotalBytes;
		
		final byte[] aHeaderBuffer = new byte[6];
		byte[] aPayloadBuffer;
		
		// A fresh inbox is made for each reader thread, under this object's lock.
		synchronized (this) {
			inbox = new Vector();
		}
		
		try {
			while (!isClosed()) {
				aTotalBytes = 0;
				
				// When device property 64 is 1, the loop polls every 250 ms until bytes arrive
				// instead of blocking in read.
				if (Device.getProperty(64) == 1) {
					while (this.input.available() == 0) {
						Thread.sleep(250L);
					}
					
					if (this.input == null) {
						break;
					}
				}
				
				// A read may return fewer bytes than asked, so it repeats until the header is
				// full: reads of 4 then 2 fill the 6 bytes.
				while ((aReadBytes = this.input.read(aHeaderBuffer, aTotalBytes, aHeaderBuffer.length
						- aTotalBytes)) != -1) {
					if ((aTotalBytes += aReadBytes) >= aHeaderBuffer.length) {
						break;
					}
				}
				
				if (aReadBytes == -1) {
					break;
				}
				
				// The header starts with the marker byte 42, then the route and the sequence, with
				// the payload length at offset 4.
				if (aHeaderBuffer[0] != 42) {
					throw new NetworkError(124, 0);
				}
				
				aTotalBytes = 0;
				
				// The queued frame keeps header and payload: a length of 10 gives a 16-byte
				// element.
				aPayloadBuffer = new byte[ByteUtil.readUnsignedShort(aHeaderBuffer, 4)];
				
				while ((aReadBytes = this.input.read(aPayloadBuffer, aTotalBytes, aPayloadBuffer.length
						- aTotalBytes)) != -1) {
					if ((aTotalBytes += aReadBytes) >= aPayloadBuffer.length) {
						break;
					}
				}
				
				if (aReadBytes == -1) {
					break;
				}
				
				final byte[] aBuffer = new byte[aHeaderBuffer.length + aPayloadBuffer.length];
				
				System.arraycopy(aHeaderBuffer, 0, aBuffer, 0, aHeaderBuffer.length);
				System.arraycopy(aPayloadBuffer, 0, aBuffer, aHeaderBuffer.length, aPayloadBuffer.length);
				
				Traffic.addBytes(57 + aTotalBytes);
				
				if (Settings.getInstance().isTrafficShown()) {
					TrafficView.repaint();
					Traffic.indicator.setDirty(false);
				}
				
				synchronized (inbox) {
					inbox.addElement(aBuffer);
				}
				
				// Wakes one thread waiting on the shared network lock to take the new frame.
				synchronized (MainController.getNetworkLock()) {
					MainController.getNetworkLock().notify();
				}
			}
		} catch (final NullPointerException e) {} catch (final InterruptedException e) {} catch (final NetworkError e) {
			NetworkError.report(e);
		} catch (final IOException e) {
			// Read errors are reported only while the link is open and still the controller's
			// active relay.
			if (!isClosed() && MainController.activeRelay == this) {
				NetworkError.report(new NetworkError(120, 1));
			}
		} finally {
			// Runs on every exit, so the socket is always released and the controller told when
			// its active relay ends.
			closeStreams();
			
			if (MainController.activeRelay == this) {
				MainController.onRelayClosed();
			}
		}
		
		// End of stream is reported only if nobody closed the link first.
		if (aReadBytes == -1) {
			if (!isClosed()) {
				NetworkError.report(new NetworkError(120, 4));
			}
		}
	}
	
	/**
	 * Each close ignores its own failure, including a null field, and every field is cleared so
	 * later sends fail at the null check.
	 */
	private void closeStreams() {
		try {
			this.input.close();
		} catch (final Exception e) {}
		this.input = null;
		
		try {
			this.output.close();
		} catch (final Exception e) {}
		this.output = null;
		
		try {
			this.socket.close();
		} catch (final Exception e) {}
		this.socket = null;
	}
	
	public final void disconnect() {
		// Marking the link closed first lets the reader thread and send treat the errors caused by
		// closing as expected.
		setClosed(true);
		closeStreams();
	}
	
	// Passes the error on without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(final Throwable theThrown) throws T {
		// The unchecked cast does nothing at run time, so the original throwable propagates; the
		// return type lets callers write throw.
		throw (T) theThrown;
	}
}
