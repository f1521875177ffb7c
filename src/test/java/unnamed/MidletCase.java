package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;

import jimm.Jimm;

/**
 * Starts the MIDlet headless in MicroEmulator, once per test JVM, and drives its screens.
 */
public abstract class MidletCase {
	static ChatView mainMenu;

	@BeforeClass
	public static void startMidlet() {
		if (Jimm.midlet == null) {
			if (System.getProperty("update.url") == null)
				System.setProperty("update.url", "http://localhost:9/update");
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "jimm.Jimm" });
			await(() -> Jimm.display != null && Jimm.display.getCurrent() instanceof ChatView);
			mainMenu = (ChatView) Jimm.display.getCurrent();
		}
	}

	static void await(BooleanSupplier condition) {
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

	static void awaitShown(Displayable screen) {
		await(() -> Jimm.display.getCurrent() == screen);
	}

	/** Selects the row of the id and fires select at the main menu's listener. */
	static void choose(ChatView list, int id) {
		awaitShown(list);
		list.setSelectedId(id);
		command(MenuUtils.selectCommand, list);
	}

	static void command(Command command, Displayable screen) {
		UpdateMenuController.instance.commandAction(command, screen);
	}

	static List<Integer> ids(ChatView list) {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelectedIndex(i);
			ids.add(list.getSelectedId());
		}
		return ids;
	}

	static ItemInfo row(ListBase list, int index) {
		ItemInfo item = new ItemInfo();
		list.measureItem(index, item);
		return item;
	}
}
