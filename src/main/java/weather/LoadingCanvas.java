/*
 * Draws a loading screen: a background fill, a bordered box, the localized wait text, and an image
 * picked by the frame number that slides across the box. Each paint call moves the image one
 * pixel, reversing at either end. The setters hold the colors, strings and frame that paint reads,
 * so strings must be set before the first paint.
 */
package weather;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * LoadingCanvas displays a message and an animation while
 * something is loading.
 *
 */
public final class LoadingCanvas extends Canvas {

	/**
	 * The current frame we're into.
	 */
	private int frame = 0;

	/**
	 * The color of the border. The background color, too.
	 */
	private int borderColor = 0;
	private int backgroundColor = 0;

	/**
	 * Reference to the localized strings.
	 */
	private LocaleInfo strings;

	/*
	 * For the animation.
	 */
	private int x = 15;
	/**
	 * Direction of the slide; flipped only when x reaches either end.
	 */
	private boolean movingRight = true;

	private Image image1 = null;
	private Image image2 = null;
	private Image image3 = null;

	/**
	 * Frames 0 to 3 show images 1, 2, 3, 2, so cycling 0..3 loops smoothly; other values draw no
	 * image.
	 */
	public final void setFrame(int newframe) {
		this.frame = newframe;
	}

	public final void setBorderColor(int newcolor) {
		this.borderColor = newcolor;
	}

	public final void setBackgroundColor(int newcolor) {
		this.backgroundColor = newcolor;
	}

	public final void setStrings(LocaleInfo newstrings) {
		this.strings = newstrings;
	}

	public final void paint(Graphics g) {
		int w = super.getWidth();
		int h = super.getHeight();

		try {
			// Images load on the first paint and are reused after that.
			if (image1 == null) image1 = Image.createImage("/a1.png");
			if (image2 == null) image2 = Image.createImage("/a2.png");
			if (image3 == null) image3 = Image.createImage("/a3.png");
		} catch (Exception e) { }

		int iw = image1.getWidth();

		g.setColor(backgroundColor);
		g.fillRect(0, 0, w, h);
		g.setColor(borderColor);
		g.drawRect(10, 30, w - 20, 80);
		g.drawString(strings.getString("loading_wait"), 60, 10, Graphics.TOP |
				Graphics.LEFT);

		switch(frame) {
			case 0:
				g.drawImage(image1, x, 50, Graphics.TOP | Graphics.LEFT);
				break;
			case 1:
				g.drawImage(image2, x, 50, Graphics.TOP | Graphics.LEFT);
				break;
			case 2:
				g.drawImage(image3, x, 50, Graphics.TOP | Graphics.LEFT);
				break;
			case 3:
				g.drawImage(image2, x, 50, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				break;
		}

		// The right end keeps the image inside the box, e.g. width 176 and image width 30 give
		// 126.
		if (x == w - 20 - iw) {
			movingRight = false;
		} else if (x == 11) {
			movingRight = true;
		}

		// Speed depends on how often the canvas is repainted.
		x = movingRight ? x + 1 : x - 1;
	}
}
