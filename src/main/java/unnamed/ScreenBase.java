package unnamed;

import javax.microedition.lcdui.Graphics;

// The screen of a game: its board, or its instructions panel while menuOpen
public class ScreenBase extends MainCanvas {

	public boolean menuOpen = false;
	public boolean active = false;

	public GameState state;
	public LevelBase level;
	public Overlay overlay;
	public ImageLoader sprites;

	// the instructions panel
	public Menu menu = new Menu(null);

	/** Draws everything anew on the next paint */
	public void reset() {
	}

	public void loadSprites() {
	}

	public void render(Graphics g) {
	}

	public void drawContent(Graphics g) {
		if (menuOpen) {
			menu.drawContent(g);
		} else {
			render(g);
		}
	}

	public void handleKeyPress(int key) {
		state.consumeKey(getGameAction(key), key);
	}
}
