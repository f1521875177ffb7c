/*
 * Tests the two link classes at the byte level: a relay link whose output fails on every write,
 * and a socket link connected to a real local socket acting as the peer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class LinkTest extends MidletCase {
	@Test
	public void failedSendClosesTheRelayLinkAndThrows() throws Exception {
		RelayLink link = new RelayLink(new MainController());
		Field output = RelayLink.class.getDeclaredField("output");
		output.setAccessible(true);
		// Reflection swaps in an output stream that throws on every write, so send fails without
		// any socket.
		output.set(link, new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("down");
			}
		});
		try {
			link.send(SessionState.statusMessage());
			fail("a failed send passed");
		} catch (Exception e) {
			// The send error surfaces with message "120.3", and the link must also be closed
			// afterwards.
			assertEquals("120.3", e.getMessage());
		}
		assertTrue(link.isClosed());
	}

	@Test
	public void peerFramesBothWaysUpTo65535Bytes() throws Exception {
		try (ServerSocket listener = new ServerSocket(0)) {
			SocketLink link = new SocketLink(new MainController());
			link.connect("localhost:" + listener.getLocalPort());
			Socket peer = listener.accept();
			char[] text = new char[40000];
			Arrays.fill(text, 'x');
			// The peer writes a public message of 40000 characters, well past any one-byte or
			// signed-short length but within the unsigned 65535 limit.
			peer.getOutputStream().write(new PublicMessage(new Object[] { "1", "Kim", 0L, false, new String(text) }).toBytes());
			await(() -> link.getPendingCount() == 1);
			assertEquals(40000, ((PublicMessage) link.takeMessage()).text.length());

			link.send(SessionState.statusMessage());
			DataInputStream in = new DataInputStream(peer.getInputStream());
			// The reply comes back as a peer frame with no marker: an unsigned two-byte length,
			// then the body, whose type parses as 2.
			byte[] body = new byte[in.readUnsignedShort()];
			in.readFully(body);
			assertEquals(2, Message.parse(body, 0, body.length).type);
			link.disconnect();
		}
	}
}
