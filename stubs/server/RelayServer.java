package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the messenger relay (outside code). It speaks the wire format: relay frames (byte
 * 42, route byte, sequence, unsigned short n, body) on the port it listens on, peer frames
 * (unsigned short n, body) on a peer port. It takes any login and answers it with CONTACT
 * messages, prints each LOGIN and STATUS, and sends the commands typed on its console:
 *
 * <pre>
 * public ID NAME TEXT...
 * private ID NAME PREFIX TEXT...
 * server ID NAME KIND WIDE(0|1) SUBJECT [DETAIL...]
 * contact ID NAME GROUP STATUS
 * peer PORT               (listens as the peer there and sends PEER localhost:PORT)
 * peer HOST:PORT          (sends PEER HOST:PORT only)
 * over-peer COMMAND...    (sends the command on the peer link instead)
 * </pre>
 *
 * Usage: java server.RelayServer PORT [CONTACTS_FILE | ID,NAME,GROUP,STATUS ...]
 */
public final class RelayServer implements Runnable {
	private final ServerSocket server;

	private final List<String> contacts;

	private final PrintStream log;

	private volatile Socket client;

	private volatile Socket peer;

	/** The client's route, and the sequence of the frames sent to it */
	private int route, sequence;

	/**
	 * @param contacts Lines "id,name,group,status" (status -1 offline)
	 */
	public RelayServer(int port, List<String> contacts, PrintStream log) throws IOException {
		this.server = new ServerSocket(port);
		this.contacts = contacts;
		this.log = log;
		new Thread(this).start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves one client at a time until closed. */
	public void run() {
		try {
			while (true) {
				client = server.accept();
				try {
					DataInputStream in = new DataInputStream(client.getInputStream());
					while (true) {
						int marker = in.readUnsignedByte();
						route = in.readUnsignedByte();
						String head = "route=" + route + " seq=" + in.readUnsignedShort();
						byte[] frame = new byte[in.readUnsignedShort()];
						in.readFully(frame);
						DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(frame));
						if (marker == 42 && read(body, head)) {
							for (String contact : contacts) {
								String[] c = contact.split(",");
								send(client, true, 3, c[0], c[1], c[2], Integer.parseInt(c[3].trim()));
							}
						}
					}
				} catch (IOException e) {
					client.close();
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Prints LOGIN and STATUS; @return whether it was a LOGIN */
	private boolean read(DataInputStream body, String head) throws IOException {
		int type = body.readByte();
		if (type == 1)
			log.println("LOGIN " + head + " login=" + body.readUTF() + " password=" + body.readUTF() + " status="
					+ body.readInt() + " xstatus=" + body.readInt());
		else if (type == 2)
			log.println("STATUS " + head + " status=" + body.readInt() + " xstatus=" + body.readInt() + " text=" + body.readUTF());
		return type == 1;
	}

	/** Runs one console command. */
	public void command(String line) throws IOException {
		String[] w = line.trim().split(" +");
		Socket to = client;
		if (w[0].equals("over-peer")) {
			to = peer;
			w = line.trim().substring(9).trim().split(" +");
		}
		long now = System.currentTimeMillis();
		boolean relay = to == client;
		switch (w[0]) {
		case "public":
			send(to, relay, 4, w[1], w[2], now, false, rest(w, 3));
			break;
		case "private":
			send(to, relay, 5, w[1], w[2], now, false, w[3], rest(w, 4));
			break;
		case "server":
			send(to, relay, 6, w[1], w[2], now, Byte.parseByte(w[3]), w[5], rest(w, 6), w[4].equals("1"));
			break;
		case "contact":
			send(to, relay, 3, w[1], w[2], w[3], Integer.parseInt(w[4]));
			break;
		case "peer":
			if (w[1].contains(":")) {
				send(to, relay, 7, w[1]);
				break;
			}
			ServerSocket listener = new ServerSocket(Integer.parseInt(w[1]));
			send(to, relay, 7, "localhost:" + listener.getLocalPort());
			peer = listener.accept();
			listener.close();
			new Thread(() -> readPeer(peer)).start();
			break;
		default:
			log.println("unknown command: " + line);
		}
	}

	private void readPeer(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] frame = new byte[in.readUnsignedShort()];
				in.readFully(frame);
				read(new DataInputStream(new java.io.ByteArrayInputStream(frame)), "peer");
			}
		} catch (IOException e) {
			// peer closed
		}
	}

	private static String rest(String[] words, int from) {
		return String.join(" ", java.util.Arrays.copyOfRange(words, Math.min(from, words.length), words.length));
	}

	/** Sends a body of the type and fields as a relay frame or a peer frame. */
	private void send(Socket to, boolean relay, int type, Object... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		body.writeByte(type);
		for (Object field : fields) {
			if (field instanceof String)
				body.writeUTF((String) field);
			else if (field instanceof Integer)
				body.writeInt((Integer) field);
			else if (field instanceof Long)
				body.writeLong((Long) field);
			else if (field instanceof Boolean)
				body.writeBoolean((Boolean) field);
			else
				body.writeByte((Byte) field);
		}
		DataOutputStream out = new DataOutputStream(to.getOutputStream());
		synchronized (to) {
			if (relay) {
				out.writeByte(42);
				out.writeByte(route);
				out.writeShort(++sequence);
			}
			out.writeShort(bytes.size());
			bytes.writeTo(out);
			out.flush();
		}
	}

	/** Stops listening and drops the client and the peer. */
	public void close() throws IOException {
		server.close();
		for (Socket socket : new Socket[] { client, peer })
			if (socket != null)
				socket.close();
	}

	public static void main(String[] args) throws IOException {
		List<String> contacts = java.util.Arrays.asList(args).subList(1, args.length);
		if (args.length == 2 && !args[1].contains(","))
			contacts = Files.readAllLines(Paths.get(args[1]));
		RelayServer relay = new RelayServer(Integer.parseInt(args[0]), contacts, System.out);
		System.out.println("relay stand-in on port " + relay.getPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;)
			if (!line.trim().isEmpty())
				relay.command(line);
		relay.close();
	}
}
