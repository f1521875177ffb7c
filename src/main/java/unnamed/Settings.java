package unnamed;

/**
 * Reads the options that the links need.
 */
public final class Settings {
	private static final Settings instance = new Settings();

	public static Settings getInstance() {
		return instance;
	}

	/** @return Whether list captions show the session's traffic */
	public boolean isTrafficShown() {
		// The option is read on every call, so a change applies at once.
		return Features.getBoolean(Features.SHOW_TRAFFIC);
	}
}
