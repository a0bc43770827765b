package unnamed;

import fentelin.CommonMidlet;

// One game being played: its state and the screen that shows it
public class GameContext {

	public CommonMidlet midlet;

	// the game index, the score and the player's name
	public ResourceCache settings;

	public GameState state;
	public ScreenBase screen;

	// the collapse game's screen
	public Controller controller;

	public boolean ready = false;

	public GameContext(CommonMidlet midlet) {
		this.midlet = midlet;
		settings = new ResourceCache(midlet.selectedIndex);
		if (settings.mode <= 1) {
			screen = controller = new Controller();
			state = new PlayScreen(this);
		} else if (settings.mode == 2) {
			screen = new BoardView2();
			state = new Game(this);
		} else {
			screen = new BoardView();
			state = new Puzzle(this);
		}
		screen.state = state;
		screen.level = state.level;
		screen.overlay = state.overlay;
		screen.loadSprites();
	}

	public void start(int level) {
		ready = true;
		state.startLevel(level);
	}

	public void close() {
		state.release();
	}

	public void refresh() {
		CommonMidlet.view.repaint();
	}

	/** Leaves the game */
	public void dispose() {
		midlet.loadSelectedScreen();
	}

	/** The screen is drawn anew when it is shown again */
	public void reset() {
		screen.reset();
	}

	public void resetView() {
		reset();
		CommonMidlet.setRoot(screen);
	}
}
