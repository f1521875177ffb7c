package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * Events posted from any thread and run in order by check(), which the MIDlet's timer runs too.
 * Event 20 rebuilds the main menu when it is on screen, 22 repaints the screen shown.
 */
public final class Dispatcher extends TimerTask {
	private static final Vector queue = new Vector();

	/**
	 * @param argument Not used by events 20 and 22
	 */
	public static void post(int event, Object argument) {
		// Vector.addElement locks the vector itself, the same lock check() takes, so any thread
		// may post.
		queue.addElement(new Integer(event));
	}

	public static void check() {
		while (true) {
			int event;
			// The event is taken under the lock but run outside it, so a handler may post again;
			// those events run in this same call.
			synchronized (queue) {
				if (queue.isEmpty())
					return;
				event = ((Integer) queue.elementAt(0)).intValue();
				queue.removeElementAt(0);
			}
			Displayable current = Jimm.display.getCurrent();
			// Event 20 does nothing while the main menu is off screen, 22 nothing unless a Canvas
			// is current; other ids are dropped.
			if (event == 20 && UpdateMenuController.instance.isMainMenuActive())
				UpdateMenuController.showMainMenu();
			else if (event == 22 && current instanceof Canvas)
				((Canvas) current).repaint();
		}
	}

	public void run() {
		check();
	}
}
