package unnamed;

import javax.microedition.lcdui.Image;

/**
 * What one list row shows.
 */
public final class ItemInfo {
	/** Row text */
	public String text;

	/** Row icon, or null */
	public Image icon;

	/** Text colour: an RGB value, or -1 for the list's text colour */
	public int colour = -1;

	/** Pixels before the icon */
	public int indent;

	/** Font style (Font.STYLE_*) */
	public int fontStyle;
}
