package unnamed;

import fentelin.CommonMidlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;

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
		
		resourceCache = new ResourceCache(game.session.levelNumber);
	}
	
	public void release() {

		game = null;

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

		if (timer == null) {
			timer = new Timer();

			timer.scheduleAtFixedRate(ticker, 100, 100);
		}

		ticker.frameCounter = 0;

		if (overlay != null) {
			overlay.visible = true;
		}

		if (game.session.levelNumber <= 1
				|| GameSettings.levelIds[game.session.levelNumber] == 1) {
			((ScreenBase) game.screen).menuOpen = true;
		} else {
			ticker.start();
		}

		game.screen.reset();
		CommonMidlet.setDisplay(game.screen);
		CommonMidlet.setListener(game.commandListener);
		CommonMidlet.updateCommands(false, false, true);
		game.refresh();

		started = true;
	}

	public abstract void onEnter();

	public abstract void onExit();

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

		if (code == -6)
			key = 8;

		if (((ScreenBase) game.screen).menuOpen) {
			if (key == 8) {
				((ScreenBase) game.screen).menuOpen = false;
				game.screen.reset();
				ticker.start();
			}

			return false;
		}

		return true;
	}

	public void onKeyEvent(int key, int code) {
	}

	public void onMenuAction(String menuName, String item) {

		menu.enable(false);
		menu.show(false);

		CommonMidlet.updateCommands(false, false, false);

		if (!started)
			return;

		menu.show(true);

		Menu.background = null;
		System.gc();

		if (item == GameSettings.getString(52)
				|| item == GameSettings.getString(62)) {

			CommonMidlet.setDisplay(game.screen);
			game.refresh();
			game.screen.reset();
			game.screen.serviceRepaints();
			CommonMidlet.setListener(game.commandListener);
			CommonMidlet.updateCommands(false, false, true);

			ticker.start();
		} else if (item == GameSettings.getString(58)
				|| item == GameSettings.getString(63)) {

			CommonMidlet.setDisplay(game.screen);
			CommonMidlet.setListener(game.commandListener);
			CommonMidlet.updateCommands(false, false, true);
			onEnter();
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
		int levels = input.readInt(); // 4 bajty na liczbe poziomow
		input.skipBytes((id - 1) * 4);
		int offs = input.readInt();
		int offsTmp = ((levels - id) * 4);
		offsTmp += offs;
		input.skipBytes(offsTmp);

		level.load(input);

		return input;
	}

	public void onResourceLoaded(String name, int id) {
	}

	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals(GameSettings.getString(59))) {

			startNewGame();
		}
	}

	private void startNewGame() {
		MainCanvas.lockInput(1000); // zeby nie bylo przypadkowych wcisniec

		ticker.pause();

		menu.enable(false);
		menu.show(false);

		CommonMidlet.updateCommands(false, false, false);

		game.reset();

		Menu.background = null;
		System.gc();
		Menu.background = ImageLoader.load("background.png", 0);

		{ // ingame menu
			menu.setName("ingame");
			menu.items.addElement(GameSettings.getString(62));
			menu.items.addElement(GameSettings.getString(58));
			menu.items.addElement(GameSettings.getString(57));
			menu.build();

			CommonMidlet.setDisplay(menu);
			menu.show(false);
			CommonMidlet.setListener((CommandListener) menu);
			CommonMidlet.updateCommands(true, false, false);
		}
	}
}
