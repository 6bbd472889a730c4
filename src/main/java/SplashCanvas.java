/*
 * A full-screen startup canvas whose constructor starts a thread that pauses half a second, then
 * calls the game's initializationGame and prints any exception. Painting fills an off-screen image
 * with a random gradient once, then redraws that image with black text and the screen size over it
 * on each paint.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {
	private Main game;
	private Random random = new Random();
	private Image buffer;

	SplashCanvas(Main game) {
		this.game = game;
		setFullScreenMode(true);
		new Thread(this).start();
	}

	public final void run() {
		synchronized (this) {
			try {
				// Calling wait requires holding this object's monitor, which the synchronized
				// block provides.
				wait(500);
			} catch (InterruptedException e) {
				System.err.println("Failed wait()");
			}

			try {
				// Any exception is printed and swallowed, so the thread ends quietly either way.
				game.initializationGame();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	public final void paint(Graphics g) {
		// The gradient is built only on the first paint, so its random colours stay the same
		// across repaints.
		if (buffer == null) {
			buffer = Image.createImage(getWidth(), getHeight());
			GradientRenderer.drawGradient(buffer.getGraphics(), 0, 0, getWidth(), getHeight(),
					nextRandomChannel(), nextRandomChannel(), nextRandomChannel(),
					nextRandomChannel(), nextRandomChannel(), nextRandomChannel());
		}
		
		g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		g.setColor(0, 0, 0);
		// Each y is the text's bottom edge; lines stack upward 20 pixels apart from the screen bottom.
		g.drawString("\u041f\u043E\u0434\u043E\u0436\u0434\u0438\u0442\u0435 . . .", 30, getHeight(), Graphics.BOTTOM|Graphics.LEFT);
		g.drawString("\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043D\u0438\u0435: ", 30, getHeight()-40, Graphics.BOTTOM|Graphics.LEFT);
		g.drawString(""+getWidth()+"x"+getHeight(), 30, getHeight()-20, Graphics.BOTTOM|Graphics.LEFT);
	}

	private int nextRandomChannel() {
		// Gives a channel from 0 to 254; for example, nextInt returning 300 yields 45.
		return Math.abs(random.nextInt()) % 255;
	}
}
