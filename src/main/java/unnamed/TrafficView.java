package unnamed;

import javax.microedition.lcdui.Displayable;

import jimm.Jimm;

/**
 * Shows new traffic counts on screen.
 */
public final class TrafficView {
	/** Refreshes the traffic list and the caption of the list shown. */
	public static void repaint() {
		Displayable current = Jimm.display.getCurrent();
		// The traffic list is refreshed only while it is on screen.
		if (current == TrafficList.instance.list)
			TrafficList.instance.refresh(false);
		// List captions may show traffic, as Settings.isTrafficShown decides.
		if (current instanceof ListBase)
			((ListBase) current).updateCaption();
	}
}
