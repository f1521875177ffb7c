package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.MIDletBridge;

import jimm.Jimm;

/**
 * Starts the MIDlet headless in MicroEmulator, once per test JVM, and drives its screens.
 */
public abstract class MidletCase {
	/**
	 * The MIDlet starts once per JVM, so this menu and all settings carry from one test to the
	 * next.
	 */
	static ChatView mainMenu;

	@Before
	public void startMidlet() {
		// Only the first test starts the MIDlet; the others reuse it.
		if (Jimm.midlet == null) {
			// A local URL keeps the start-up check off the network unless a test has already set
			// one.
			if (System.getProperty("update.url") == null)
				System.setProperty("update.url", "http://localhost:9/update");
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "jimm.Jimm" });
			// The main menu is the first ChatView shown after start.
			await(() -> Jimm.display != null && Jimm.display.getCurrent() instanceof ChatView);
			mainMenu = (ChatView) Jimm.display.getCurrent();
		}
	}

	static void await(BooleanSupplier condition) {
		// Every wait fails the test after 5 seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the screen is on the display and returns it. */
	static Displayable shown() {
		await(() -> Jimm.display.getCurrent() != null);
		return Jimm.display.getCurrent();
	}

	/** Waits for a screen of the class other than the main menu. */
	@SuppressWarnings("unchecked")
	static <T> T awaitScreen(Class<T> type) {
		// The main menu is a ChatView too, so it is excluded or a wait for a ChatView would end at
		// once.
		await(() -> type.isInstance(Jimm.display.getCurrent()) && Jimm.display.getCurrent() != mainMenu);
		return (T) Jimm.display.getCurrent();
	}

	static void awaitShown(Displayable screen) {
		await(() -> Jimm.display.getCurrent() == screen);
	}

	/** Selects the row of the id on the list shown and presses select. */
	static void choose(ChatView list, int id) {
		awaitShown(list);
		// By id, not index, so callers don't depend on row order.
		list.setSelectedId(id);
		press(MenuUtils.selectCommand);
	}

	/** Presses the command on the screen shown, as the phone's soft key does. */
	static void press(Command command) {
		Displayable screen = shown();
		MIDletBridge.getMIDletAccess(Jimm.midlet).getDisplayAccess().commandAction(command, screen);
	}

	/** Presses the command of the screen shown whose label is the key. */
	static void press(String label) throws Exception {
		// Displayable has no public command list in MIDP, so the emulator's getCommands is reached
		// by reflection.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(shown()))
			if (((Command) command).getLabel().equals(label)) {
				press((Command) command);
				return;
			}
		throw new AssertionError("no command " + label + " on " + shown());
	}

	static List<Integer> ids(ChatView list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Reads each id by moving the selection, which ends on the last row.
			list.setSelectedIndex(i);
			ids.add(list.getSelectedId());
		}
		return ids;
	}

	static ItemInfo row(ListBase list, int index) {
		ItemInfo item = new ItemInfo();
		// Measured under the list's lock so the row can't change while it is read.
		synchronized (list) {
			list.measureItem(index, item);
		}
		return item;
	}
}
