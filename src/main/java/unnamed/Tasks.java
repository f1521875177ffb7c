package unnamed;

/**
 * Holds the traffic list's Task.
 */
public final class Tasks {
	public static final Task instance = new Task();
}
