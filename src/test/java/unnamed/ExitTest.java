/*
 * With a chat view open, item 14 shows an alert first: "No" returns to the main menu with the
 * MIDlet still running, and "Yes" ends it.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

import jimm.Jimm;

public class ExitTest extends MidletCase {
	@Test
	public void exitAsksWhileAChatIsOpen() throws Exception {
		Navigator.show("42");
		awaitScreen(ChatView.class);
		UpdateMenuController.reopenMenu();
		choose(mainMenu, 14);
		awaitScreen(Alert.class);
		press("No");
		awaitShown(mainMenu);
		assertNotNull(MIDletBridge.getMIDletContext(Jimm.midlet));
		choose(mainMenu, 14);
		awaitScreen(Alert.class);
		press("Yes");
		await(() -> MIDletBridge.getMIDletContext(Jimm.midlet) == null);
	}
}
