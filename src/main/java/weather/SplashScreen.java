package weather;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * SplashScreen displays a sequence of splash images. When the splash
 * screen is dismissed, it sets the Display to the next screen that is
 * supposed to be displayed.
 *
 */
public final class SplashScreen extends Canvas {

	/**
	 * Display is the Display for which this SplashScreen is
	 * intended.
	 */
	private Display display;

	/**
	 * Timer that advances the slides every three seconds.
	 */
	private Timer timer = new Timer();

	/**
	 * imageName holds the name of the image we're displaying
	 * at the moment.
	 */
	private String imageName;

	/**
	 * nextScreen is the screen shown when the splash screen
	 * is dismissed.
	 */
	private Displayable nextScreen;

	/**
	 * slide holds the number of the slide to display.
	 */
	private int slide = 0;

	/**
	 * Whether to auto-advance to the next screen.
	 */
	private boolean autoAdvance = true;

	/**
	 * dismissed tells whether I have closed the SplashScreen.
	 */
	private boolean dismissed = false;

	/**
	 * finished makes paint draw only a blank background.
	 */
	private boolean finished = false;

	/**
	 * w and h hold the width and height of the Canvas.
	 */
	int w = super.getWidth();
	/**
	 * Field initializers run before the constructor enables full-screen mode. These sizes can
	 * therefore differ from the ones paint reads for the slides.
	 */
	int h = super.getHeight();

	/**
	 * logoImage contains the "triangle" image drawn near the
	 * bottom-right corner of the SplashScreen.
	 */
	Image logoImage;

	/**
	 * Makes a new SplashScreen and shows it on the given Display.
	 * @param newDisplay
	 * @param nextScreen
	 */
	public SplashScreen(Display newDisplay, Displayable nextScreen) {

		// Full-screen mode lets the slides use the whole display.
		this.setFullScreenMode(true);

		try {
			logoImage = Image.createImage("/triangle.png");
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

		this.display = newDisplay;
		this.nextScreen = nextScreen;
		newDisplay.setCurrent(this);
	}

	/**
	 * Captures keyPressed events for the purpose of dismissing.
	 * @param keyCode the key code
	 */
	protected final void keyPressed(int keyCode) {
		// Only these two key codes dismiss the screen, and all other keys are ignored.
		if (keyCode == -4 || keyCode == -7) {
			dismiss();
		}
	}

	/**
	 * Paints itself on the canvas.
	 * @param g the Graphics object for this canvas
	 */
	protected final void paint(Graphics g) {
		
		if (finished) {
			g.setColor(0xFFFFFFFF);
			g.fillRect(0, 0, super.getWidth(), super.getHeight());
			return;
		}

		// A slide value past 2 keeps the previous imageName.
		switch(slide) {
			case 0:
				imageName = "Benq-start-picture.jpg";
				break;
			case 1:
				imageName = "CW-Logo.png";
				break;
			case 2:
				imageName = "Weather-Forecast.jpg";
				break;
			default:
				break;
		}

		Image image = null;

		try {
			// The slide image is loaded again on every paint.
			image = Image.createImage("/" + imageName);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

		int canvasWidth = super.getWidth();
		int canvasHeight = super.getHeight();

		g.setColor(0xFFFFFFFF);
		g.fillRect(0, 0, canvasWidth, canvasHeight);

		g.drawImage(image, canvasWidth / 2, canvasHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);

		// The TOP|LEFT anchor places the logo's corner 10 pixels from the bottom-right, so the
		// image extends right and down from there.
		g.drawImage(logoImage, canvasWidth - 10, canvasHeight - 10,
				Graphics.TOP | Graphics.LEFT);
	}

	/*
	 * Pointer presses are ignored.
	 */
	protected final void pointerPressed(int x, int y) {
	}

	/**
	 * Watches the splash screen show time.
	 */
	protected final void showNotify() {
		// Each task schedules the next one three seconds later, so three slides last about nine
		// seconds before dismiss.
		timer.schedule(new SlideTask(), 3 * 1000);
	}

	/**
	 * Advances to the next slide and schedules itself anew, or
	 * dismisses the splash screen after the last slide.
	 */
	private final class SlideTask extends TimerTask {
		public final void run() {
			// This runs on the timer thread, and repaint only requests a later paint.
			if (slide < 2) {
				slide++;
				timer.schedule(new SlideTask(), 3 * 1000);
				repaint();
				return;
			}
			dismiss();
		}
	}

	/**
	 * Dismisses this SplashScreen and, if auto advance is enabled,
	 * sets the Display to the next screen.
	 */
	private void dismiss() {
		// A cancelled Timer accepts no new tasks, and any further schedule call throws
		// IllegalStateException.
		timer.cancel();
		this.dismissed = true;
		this.finished = true;
		this.repaint();
		// With auto advance off, this screen stays current, showing the blank background.
		if (autoAdvance) {
			this.display.setCurrent(this.nextScreen);
		}
	}

	/**
	 * Disables auto advance on this splash screen.
	 */
	public final void disableAutoAdvance() {
		autoAdvance = false;
	}
}
