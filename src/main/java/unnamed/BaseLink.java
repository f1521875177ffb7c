package unnamed;

import java.util.Vector;

/**
 * What the relay link shares: reader thread, route, inbox and the closed flag.
 */
public class BaseLink {
	protected Thread thread;

	protected int route;

	/** Frames read, for MainController */
	protected Vector inbox;

	/**
	 * volatile, so a close set on one thread is seen by the reader thread without locking.
	 */
	private volatile boolean closed;

	public BaseLink(MainController owner) {
	}

	public final boolean isClosed() {
		return closed;
	}

	public final void setClosed(boolean closed) {
		this.closed = closed;
	}

	public final int getRoute() {
		return route;
	}
}
