import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import service.link.config.HomepageLink;

/**
 * MIDlet whose own thread repaints the canvas every frameDelay milliseconds.
 */
public class GMIDlet extends MIDlet implements Runnable {
	static GMIDlet          instance;
	private GameScreen      canvas;
	private Thread          thread;
	/**
	 * 1000 / 18 gives 55 ms, about 18 repaints per second.
	 */
	static short            frameDelay = (short) (1000 / 18);

	public GMIDlet() {
		instance = this;

		canvas = new GameScreen();
		// The loop starts here, before startApp, and never ends. Exceptions, including
		// interruption, are swallowed.
		thread = new Thread(this);
		thread.start();
	}

	public final void openHomepage() {
		try {
			platformRequest(HomepageLink.getUrl());
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public final void openTjLink(int index) {
		try {
			// Index 0 reads the application property "Tj1Url", index 1 reads "Tj2Url", and so on.
			platformRequest(getAppProperty("Tj" + (index + 1) + "Url"));
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// instance is null after this, so exitApp must not run twice.
		instance = null;
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(frameDelay);
				canvas.repaint();
			} catch (Exception error) {
			}
		}
	}
}
