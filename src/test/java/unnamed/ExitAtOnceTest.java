/*
 * Choosing item 14 of the main menu with no chat open ends the MIDlet without any prompt.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import jimm.Jimm;

public class ExitAtOnceTest extends MidletCase {
	@Test
	public void exitWithoutChatsEndsAtOnce() {
		choose(mainMenu, 14);
		await(() -> MIDletBridge.getMIDletContext(Jimm.midlet) == null);
	}
}
