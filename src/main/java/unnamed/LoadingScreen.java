/*
 * Runs a repaint loop on its own thread. Every 100 ms it repaints and, when loop is set, moves the
 * logo to its next frame, cycling modulo frames. The loop ends when a key skips a skippable screen
 * or, if the screen is timed, when time milliseconds have passed. listener.advancePhase then runs
 * on that same thread. An untimed screen that cannot be skipped never ends.
 */
package unnamed;

import fentelin.CommonMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A timed screen (the company logo, loading, a game's result) that calls its
// listener when its time is over or, if skippable, when a key is pressed
public class LoadingScreen extends MainCanvas implements Runnable {

	public MidletListener listener;

	public ImageLoader logo;

	public boolean loop;
	public int alignment;
	public int fadeSteps;
	/**
	 * Must be at least 1 when loop is set, because the frame index is taken modulo it.
	 */
	public int frames = 1;

	private int time;
	private boolean timed;
	private boolean skippable;
	private boolean skipped = false;
	private int frame = 0;
	private Vector lines = new Vector();

	public LoadingScreen(int time, boolean timed, boolean skippable) {
		this.time = time;
		this.timed = timed;
		this.skippable = skippable;
	}

	public void addLine(String line) {
		lines.addElement(line);
	}

	public void start() {
		new Thread(this).start();
	}

	/** Becomes the shown screen and starts */
	public void show() {
		CommonMidlet.setRoot(this);
		start();
	}

	public void run() {
		long end = System.currentTimeMillis() + time;
		while (!skipped && (!timed || System.currentTimeMillis() < end)) {
			if (loop) {
				frame = (frame + 1) % frames;
			}
			CommonMidlet.view.repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		listener.advancePhase();
	}

	public void handleKeyPress(int key) {
		// Assigning the flag rather than setting it to true means keys are ignored on a screen
		// that cannot be skipped.
		skipped = skippable;
	}

	public void drawContent(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (logo != null) {
			logo.draw(g, getWidth() / 2, getHeight() / 2, frame);
		}
		BitmapFont font = GameSettings.currentFont;
		int y = (getHeight() - lines.size() * (font.height + 4)) / 2;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			font.draw(g, line, (getWidth() - font.stringWidth(line)) / 2, y, getWidth());
			y += font.height + 4;
		}
	}
}
