/*
 * Shows the bundled /text.txt resource in a ChatView, each line of the file wrapped into rows by
 * Painter, with Back to leave.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A read-only view of the text resource /text.txt.
 */
public final class ViewLauncher implements CommandListener {
	public static void open(Display display) {
		ChatView view = new ChatView(Resources.getString("1"));
		try {
			InputStream in = ViewLauncher.class.getResourceAsStream("/text.txt");
			// Read whole as UTF-8, then split into lines at line feeds.
			String[] lines = Record.split(new String(Record.readAll(in), "UTF-8"), "\n");
			in.close();
			for (int i = 0; i < lines.length; i++)
				Painter.draw(view, lines[i], 0, -1, -1);
		} catch (IOException e) {
		}
		// Reached also after an IOException, so the view opens with whatever rows were drawn
		// before it.
		view.addCommand(MenuUtils.backCommand, 1);
		view.setListener(new ViewLauncher());
		view.show(display);
	}

	public void commandAction(Command command, Displayable displayable) {
		MenuUtils.back();
	}
}
