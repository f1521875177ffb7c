package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Icons cut from a horizontal strip image.
 */
public final class ImageLoader {
	private Image[] icons = new Image[0];

	/**
	 * Cuts an icon strip into icons.
	 * 
	 * @param path Strip resource
	 * @param width Icon width, -1 for square icons
	 * @param height Icon height, -1 for the strip's height
	 * @param noRegionCopy Draw each icon instead of copying a region (MIDP 1.0)
	 */
	public void load(String path, int width, int height, boolean noRegionCopy) throws IOException {
		Image strip = Image.createImage(path);
		if (height == -1)
			height = strip.getHeight();
		// Width -1 makes square icons: width = height.
		if (width == -1)
			width = height;
		// Icon count is strip width over icon width, rounded down: a 100 px strip of 16 px icons
		// gives 6, the last 4 px dropped.
		icons = new Image[strip.getWidth() / width];
		for (int i = 0; i < icons.length; i++) {
			if (noRegionCopy) {
				icons[i] = Image.createImage(width, height);
				// The strip is drawn shifted left by i icon widths into a mutable image of one
				// icon's size, so clipping keeps only icon i.
				icons[i].getGraphics().drawImage(strip, -i * width, 0, Graphics.TOP | Graphics.LEFT);
			} else {
				icons[i] = Image.createImage(strip, i * width, 0, width, height, Sprite.TRANS_NONE);
			}
		}
	}

	/**
	 * @return The icon, or null when the index is out of range
	 */
	public Image getIcon(int index) {
		// A negative or too large index gives null, not an exception.
		return index >= 0 && index < icons.length ? icons[index] : null;
	}
}
