/*
 * With version 1 as the minimum, the start-up alert says the update is required, and its "Y"
 * command ends the MIDlet rather than returning to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

import jimm.Jimm;

public class UpdateRequiredTest extends MidletCase {
	static {
		UpdateTest.serve("1", "1");
	}

	@Test
	public void cancelOfARequiredUpdateExits() throws Exception {
		assertEquals("Version 1 is required.", awaitScreen(Alert.class).getString());
		press("Y");
		await(() -> MIDletBridge.getMIDletContext(Jimm.midlet) == null);
	}
}
