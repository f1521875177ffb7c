package java.lang;

/**
 * Stand-in: the compile-time declaration of the JDK class that javac emits for string
 * concatenation, which CLDC 1.1 lacks. Only read by the main compile; the JDK's class runs.
 */
public final class StringBuilder {
	private final StringBuffer buffer = new StringBuffer();

	public StringBuilder() {
	}

	/**
	 * Null appends "null" here; the JDK constructor throws.
	 */
	public StringBuilder(String text) {
		buffer.append(text);
	}

	public StringBuilder append(String value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(Object value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(char value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(int value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(long value) {
		buffer.append(value);
		return this;
	}

	public StringBuilder append(boolean value) {
		buffer.append(value);
		return this;
	}

	public String toString() {
		return buffer.toString();
	}
}
