/*
 * Base for a game's play state: it owns the level, the sound players, the tick timer and the
 * in-game menu, and moves between playing, paused, menu and finished. startLevel schedules the
 * ticker on a Timer made once, resets the screen and gives display and key handling to the screen
 * and the state. The ticker starts at once only for modes above 1 past their first level;
 * otherwise FIRE must first close the start menu. The soft-key command opens the in-game menu,
 * whose choices resume, restart or leave, and completeLevel saves progress, then loads the next
 * level or leaves. ticker must be assigned before startLevel or release.
 */
package unnamed;

import fentelin.CommonMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class GameState implements MenuListener, CommandListener {

	public LevelBase level;
	public Overlay overlay;
	public GameContext game;
	public boolean isPaused = false;
	public GameTicker ticker;

	public Menu menu = new Menu(this);

	public MusicPlayer levelCompleteSound = new MusicPlayer();
	public MusicPlayer gameOverSound = new MusicPlayer();
	public MusicPlayer explodeSound = new MusicPlayer();
	public MusicPlayer pickSound = new MusicPlayer();
	public MusicPlayer dropSound = new MusicPlayer();

	private Timer timer;
	public boolean active = false;
	public ResourceCache resourceCache;
	public boolean started = false;

	public GameState(GameContext game) {

		levelCompleteSound.load("/LevelComplete");
		gameOverSound.load("/GameOver");
		explodeSound.load("/Explode");
		pickSound.load("/PickObject");
		dropSound.load("/Drop");

		this.game = game;
		
		// Score and level counters live in the shared settings object, so they carry over between
		// levels.
		resourceCache = game.settings;
	}
	
	public void release() {

		game = null;

		// Both the timer and the ticker are stopped so no tick runs after release.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		ticker.cancel();
		ticker.stop();
		ticker = null;
		
		levelCompleteSound.release();
		gameOverSound.release();
		explodeSound.release();
		pickSound.release();
		dropSound.release();
	}

	public void startLevel(int lvl) {
		System.gc();
		active = true;
		game.screen.active = true;

		// Made once and reused by later calls; ticks every 100 ms after a 100 ms delay.
		if (timer == null) {
			timer = new Timer();

			timer.scheduleAtFixedRate(ticker, 100, 100);
		}

		ticker.frameCounter = 0;

		if (overlay != null) {
			overlay.visible = true;
		}

		// Modes 0 and 1, and the first level of any mode, open the start menu and wait for FIRE in
		// consumeKey before the ticker runs.
		if (game.settings.mode <= 1
				|| GameSettings.levelIds[game.settings.mode] == 1) {
			game.screen.menuOpen = true;
		} else {
			ticker.start();
		}

		game.screen.reset();
		CommonMidlet.setRoot(game.screen);
		CommonMidlet.setListener(game.state);
		CommonMidlet.updateCommands(false, false, true);
		game.refresh();

		started = true;
	}

	/** Starts the level again */
	public void restartLevel() {
		onExit();
		startLevel(0);
	}

	public void onExit() {
		ticker.stop();
	}

	public void pause() {

		CommonMidlet.updateCommands(false, false, false);
		active = false;
		game.screen.active = false;
		ticker.pause();

		if (overlay != null) {
			overlay.visible = false;
		}
	}

	public boolean consumeKey(int key, int code) {
		if (!active)
			return false;

		// Code -6 is the left soft key, treated as FIRE.
		if (code == -6)
			key = Canvas.FIRE;

		// While the start menu is open only FIRE acts: it closes the menu and starts the ticker.
		// The method returns true only when the state is active with no menu open.
		if (game.screen.menuOpen) {
			if (key == Canvas.FIRE) {
				game.screen.menuOpen = false;
				game.screen.reset();
				ticker.start();
			}

			return false;
		}

		return true;
	}

	public void onKeyEvent(int key, int code) {
	}

	public void handleSelection(String menuName, String item) {

		menu.setScrollable(false);
		menu.setWrap(false);

		CommonMidlet.updateCommands(false, false, false);

		// Before a level has started, only the menu settings above take effect.
		if (!started)
			return;

		menu.setWrap(true);

		Menu.backgroundImage = null;
		System.gc();

		// Items are matched by reference, so item must be the same String instance getString
		// returns. 62 and 58 are the resume and restart items showGameMenu adds, and 57 leaves.
		if (item == GameSettings.getString(52)
				|| item == GameSettings.getString(62)) {

			CommonMidlet.setRoot(game.screen);
			game.refresh();
			game.screen.reset();
			game.screen.serviceRepaints();
			CommonMidlet.setListener(game.state);
			CommonMidlet.updateCommands(false, false, true);

			ticker.start();
		} else if (item == GameSettings.getString(58)
				|| item == GameSettings.getString(63)) {

			CommonMidlet.setRoot(game.screen);
			CommonMidlet.setListener(game.state);
			CommonMidlet.updateCommands(false, false, true);
			restartLevel();
			game.screen.reset();
		} else if (item == GameSettings.getString(57)) {
			started = false;
			onExit();
			game.dispose();
		}
	}

	public DataInputStream openResource(String name, int id) throws IOException {
		DataInputStream input = new DataInputStream(getClass()
				.getResourceAsStream(name));
		// Layout: an int level count, then one int offset per level, then the level data, with
		// offsets counted from the end of that table. Example, 10 levels and id 3: skip 8 bytes,
		// read the offset, then skip 28 more plus the offset, so the data starts at byte 44 plus
		// the offset. id counts from 1.
		int levels = input.readInt(); // 4 bajty na liczbe poziomow
		input.skipBytes((id - 1) * 4);
		int offs = input.readInt();
		input.skipBytes((levels - id) * 4 + offs);

		// The stream is returned open, positioned after the level data.
		level.load(input);

		return input;
	}

	public void onResourceLoaded(String name, int id) {
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals(GameSettings.getString(59))) {

			showGameMenu();
		}
	}

	/**
	 * A level of the sliding blocks or the light puzzle is solved: the next one
	 * is saved and loaded; after the last one the game is left
	 */
	public void completeLevel() {
		int index = game.settings.mode;
		// Example: with 20 levels in the mode and level id 20, last is true, so the id stays 20
		// and the game is left after saving.
		boolean last = GameSettings.levelIds[index] >= GameSettings.levelCounts[index];
		levelCompleteSound.play();
		resourceCache.score += 100;
		resourceCache.levelsPlayed++;
		if (!last) {
			GameSettings.levelIds[index]++;
		}
		if (index == 2) {
			GameSettings.slidingScore = resourceCache.score;
		} else {
			GameSettings.lightScore = resourceCache.score;
		}
		GameSettings.saveConfig();
		if (last) {
			started = false;
			onExit();
			game.dispose();
		} else {
			startLevel(0);
		}
	}

	private void showGameMenu() {
		// Ignores input for one second so the key that opened the menu does not pick an item.
		MainCanvas.lockInput(1000); // zeby nie bylo przypadkowych wcisniec

		ticker.pause();

		menu.setScrollable(false);
		menu.setWrap(false);

		CommonMidlet.updateCommands(false, false, false);

		game.reset();

		Menu.backgroundImage = null;
		System.gc();
		Menu.backgroundImage = ImageLoader.load("background.png", 0);

		{ // ingame menu
			menu.setTitle("ingame");
			menu.items.addElement(GameSettings.getString(62));
			menu.items.addElement(GameSettings.getString(58));
			menu.items.addElement(GameSettings.getString(57));
			menu.show();

			CommonMidlet.setRoot(menu);
			menu.setWrap(false);
			CommonMidlet.setListener(menu);
			CommonMidlet.updateCommands(true, false, false);
		}
	}
}
