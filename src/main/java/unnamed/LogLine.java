package unnamed;

/**
 * Log line structure
 */
final class LogLine {
	/**
	 * Message string
	 */
	String text;
	
	/**
	 * Message prefix
	 */
	String prefix;
	
	/**
	 * Sender
	 */
	String sender;
	
	/**
	 * Nickname
	 */
	String nickname;
	
	/**
	 * Nickname colour
	 */
	Integer colour;
	
	/**
	 * Log format mode
	 */
	byte mode;
	
	/**
	 * Was highlighted
	 */
	boolean highlighted;
}
