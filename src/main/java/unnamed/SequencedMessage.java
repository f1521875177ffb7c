package unnamed;

/**
 * A message that the relay numbers: LOGIN and STATUS.
 */
public class SequencedMessage extends Message {
	public SequencedMessage(int type, Object[] fields) {
		super(type, fields);
	}

	/**
	 * The sequence is sent only in relay frames, as an unsigned short.
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
