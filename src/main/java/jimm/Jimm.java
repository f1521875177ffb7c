package jimm;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Dispatcher;
import unnamed.Features;
import unnamed.ListBase;
import unnamed.UpdateMenuController;
import unnamed.UpdateRequester;
import unnamed.WindowManager;

/**
 * The MIDlet: starts the messenger on its main menu.
 */
public class Jimm extends MIDlet {
	public static Jimm midlet;

	public static Display display;

	/** Time of the last user action */
	private static long lastAction;

	/** Set while a text editor is on screen */
	private static boolean editing;

	/**
	 * The first call shows the main menu and checks for updates; a later call (resume) shows the
	 * last screen.
	 */
	protected void startApp() {
		// midlet is set only on the first start, so a resume after pauseApp lands here and shows
		// the last list instead of building everything again.
		if (midlet != null) {
			display.setCurrent(ListBase.lastScreen);
			return;
		}
		midlet = this;
		display = Display.getDisplay(this);
		// Options are loaded first, so everything built after this sees the saved values.
		Features.load();
		new WindowManager();
		new UpdateMenuController();
		if (System.getProperty("update.url") != null)
			UpdateMenuController.instance.updateUrl = System.getProperty("update.url");
		UpdateMenuController.reopenMenu();
		// Dispatcher.check runs every 250 ms after a 250 ms delay, so a posted event waits at most
		// about a quarter second.
		new Timer().schedule(new Dispatcher(), 250, 250);
		new UpdateRequester(UpdateMenuController.instance).send(null, null, true);
	}

	protected void pauseApp() {
	}

	/** Saves the options and ends. */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Options are saved before notifyDestroyed, since nothing of the MIDlet runs after it.
		Features.save();
		notifyDestroyed();
	}

	/** @return 1001 on a MIDP 1.0 handset, else 1000 */
	public static int getPlatformId() {
		String profiles = System.getProperty("microedition.profiles");
		// trim() lets the profile match despite spaces around it; any other profile string, or
		// none, gives 1000.
		return profiles != null && profiles.trim().equals("MIDP-1.0") ? 1001 : 1000;
	}

	/** Puts the MIDlet in the background. */
	public static void minimize(boolean minimize) {
		display.setCurrent(null);
	}

	public static void onUserAction() {
		lastAction = System.currentTimeMillis();
	}

	/** Marks that a text editor is on screen: message notifications do not take the screen. */
	public static void setEditing(boolean editing) {
		Jimm.editing = editing;
	}

	public static boolean isEditing() {
		return editing;
	}
}
