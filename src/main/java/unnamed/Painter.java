/*
 * Wraps text greedily: each word joins the row while it fits the view width less 4, else the row
 * is added and the word starts a new one, unbroken.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Adds text to a ChatView as rows wrapped at word breaks.
 */
public final class Painter {
	public static void draw(ChatView view, String text, int fontStyle, int colour, int id) {
		Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, Font.SIZE_MEDIUM);
		String[] words = Record.split(text, " ");
		String line = words[0];
		for (int i = 1; i < words.length; i++) {
			String joined = line + " " + words[i];
			if (font.stringWidth(joined) > view.getWidth() - 4) {
				view.addItem(line, colour, fontStyle, id);
				joined = words[i];
			}
			line = joined;
		}
		view.addItem(line, colour, fontStyle, id);
	}
}
