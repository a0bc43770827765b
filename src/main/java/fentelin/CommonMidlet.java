/*
 * Runs the game's menus, loading screens and game start on one shared static MainCanvas, whose
 * painted root and command listener are swapped through setRoot and setListener. startApp shows a
 * logo loading screen with phase 0; advancePhase then starts menu music and opens the language or
 * main menu. Menu picks arrive in handleSelection, which uses menuState and selectedIndex to
 * rebuild the menu, change sound, show score screens or call startLoading, which sets phase 2 so
 * the next advancePhase builds a GameContext. After a game, loadSelectedScreen either opens name
 * entry (menuState 10) or shows the score screen.
 */
package fentelin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ResourceCache;
import unnamed.Menu;
import unnamed.MenuListener;
import unnamed.MidletListener;
import unnamed.ImageLoader;
import unnamed.MusicPlayer;
import unnamed.GameScreen;
import unnamed.LoadingScreen;
import unnamed.MainCanvas;
import unnamed.GameSettings;
import unnamed.GameContext;

public class CommonMidlet extends MIDlet implements CommandListener, MidletListener, MenuListener {

	/**
	 * Single canvas for the whole app; every screen change goes through its root and
	 * commandListener rather than through Display.setCurrent.
	 */
	public static MainCanvas view = new MainCanvas();

	public static Command backCommand;

	public static Command selectCommand;

	public static Command extraCommand;

	/**
	 * Removed at the start of every updateCommands call, before the other commands are set.
	 */
	public static Command dummyCommand = new Command("", Command.BACK, 1);

	public Display display = Display.getDisplay(this);

	/**
	 * Slot index from 0 to 3, set in handleSelection; it indexes menuItems, GameSettings.levelIds
	 * and ResourceCache.storeNames, and only slots 2 and 3 get level and score resets and name
	 * entry.
	 */
	public int selectedIndex;

	public static String[] menuItems;

	public GameContext gameFlow;

	public Form helpForm;

	public Form optionsForm;

	public GameScreen currentScreen;

	private LoadingScreen loadingScreen;

	public MusicPlayer music = new MusicPlayer();

	public Menu menu = new Menu(this);

	/**
	 * 0 while the logo loading screen runs and 2 while the game loading screen runs; advancePhase
	 * branches on it.
	 */
	private int phase;

	// 0 language, 1 main, 2 slot, 6 sound, 8 about, 9/11 help, 10 name entry
	private int menuState;

	public MusicPlayer logoPlayer;

	/**
	 * Set by showScreen; the next select (string 51) or back (string 52) in handleSelection clears
	 * it and returns to the slot menu.
	 */
	public boolean needsRefresh = false;

	public static void setRoot(MainCanvas root) {
		view.root = root;
		view.repaint();
	}

	public static void setListener(CommandListener listener) {
		view.commandListener = listener;
	}

	/**
	 * Labels come from GameSettings.getString, so this must run after the language strings are
	 * loaded.
	 */
	public static void initCommands() {
		menuItems = new String[] { GameSettings.getString(25),
				GameSettings.getString(26),
				GameSettings.getString(29), GameSettings.getString(30) };
		backCommand = new Command(GameSettings.getString(52), Command.BACK, 1);
		selectCommand = new Command(GameSettings.getString(51), Command.OK, 1);
		extraCommand = new Command(GameSettings.getString(59), Command.BACK, 1);
	}

	/**
	 * Old commands are removed before initCommands replaces the static fields, because
	 * removeCommand with the new Command objects would not take the old ones off the view.
	 */
	public static void resetCommands() {
		updateCommands(false, false, false);
		initCommands();
	}

	/**
	 * Each flag adds or removes one command; for example (true, true, false) shows select and back
	 * and hides extra.
	 */
	public static void updateCommands(boolean select, boolean back, boolean extra) {
		view.removeCommand(dummyCommand);
		if (select) {
			view.addCommand(selectCommand);
		} else {
			view.removeCommand(selectCommand);
		}

		if (back) {
			view.removeCommand(dummyCommand);
			view.addCommand(backCommand);
		} else {
			view.removeCommand(backCommand);
		}

		if (extra) {
			view.addCommand(extraCommand);
		} else {
			view.removeCommand(extraCommand);
		}

	}

	/**
	 * After pauseApp the view is flagged paused, so a resume only restarts music and repaints; the
	 * full setup below runs only on first start.
	 */
	public void startApp() throws MIDletStateChangeException {
		view.midlet = this;
		if (view.paused) {
			view.paused = false;
			music.play();
			view.repaint();
		} else {
			view.setFullScreenMode(true);
			GameSettings.strings = GameSettings.loadLanguage();
			display.setCurrent(view);
			GameSettings.setScreenSize(view);
			System.gc();
			GameSettings.loadFonts();
			GameSettings.strings = GameSettings.loadLanguage();
			logoPlayer = new MusicPlayer();
			logoPlayer.load("/CompanyLogo");
			Menu.backgroundImage = ImageLoader.load("background.png", 0);
			initCommands();
			view.setCommandListener(view);
			setListener(null);
			updateCommands(false, false, false);
			resetCommands();
			loadingScreen = new LoadingScreen(4000, true, true);
			loadingScreen.loop = true;
			loadingScreen.alignment = 0;
			loadingScreen.logo = GameSettings.createLogo();
			loadingScreen.fadeSteps = 0;
			loadingScreen.frames = 1;
			loadingScreen.listener = this;
			setRoot(loadingScreen);
			// Phase 0 marks that the next advancePhase call ends the logo stage.
			phase = 0;
			loadingScreen.start();
			logoPlayer.play();
		}
	}

	/**
	 * Phase 2 creates the game; only slots 0 and 1 attach its screen, listener and extra command
	 * here. Phase 0 swaps logo audio for menu music and opens the language menu when languageIndex
	 * is -1, else the main menu. Other phases do nothing.
	 */
	public void advancePhase() {
		System.gc();
		GameSettings.flashColor = 0xffffff;
		if (phase == 2) {
			gameFlow = new GameContext(this);
			if (selectedIndex <= 1) {
				setRoot(gameFlow.screen);
				setListener(gameFlow.state);
				updateCommands(false, false, true);
			}
			loadingScreen = null;
			gameFlow.start(0);
		} else if (phase == 0) {
			logoPlayer.release();
			logoPlayer = null;
			music.load("/MenuMusic");
			GameSettings.flashScreen();
			setRoot(menu);
			setListener(menu);
			updateCommands(true, false, false);
			if (GameSettings.languageIndex == -1) {
				showSettingsLanguageMenu();
			} else {
				showMainMenu();
			}
			music.play();
			loadingScreen = null;
		}
	}

	public void pauseApp() {
		music.pause();
		view.paused = true;
	}

	/**
	 * gameFlow is null while only menus are shown, hence the check before close.
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		if (gameFlow != null) {
			gameFlow.close();
		}
		gameFlow = null;
		music.release();
		notifyDestroyed();
	}

	/**
	 * Item order sets menu.selection, which handleSelection stores as languageIndex, so English is
	 * 0 and Français is 3.
	 */
	private void showSettingsLanguageMenu() {
		menuState = 0;
		menu.setTitle("lang");
		menu.items.addElement("English");
		menu.items.addElement("Espa\u00f1ol");
		menu.items.addElement("Deutsch");
		menu.items.addElement("Fran\u00e7ais");
		menu.setWrap(false);
		updateCommands(true, false, false);
		menu.show();
		view.repaint();
	}

	/**
	 * handleSelection matches these labels with ==, so it relies on getString returning the same
	 * String instance for an id each time.
	 */
	private void showMainMenu() {
		menuState = 1;
		menu.setTitle(GameSettings.getString(0));
		menu.showHeader = true;
		menu.items.addElement(GameSettings.getString(25));
		menu.items.addElement(GameSettings.getString(29));
		menu.items.addElement(GameSettings.getString(30));
		menu.items.addElement(GameSettings.getString(54));
		menu.items.addElement(GameSettings.getString(56));
		menu.items.addElement(GameSettings.getString(50));
		menu.items.addElement(GameSettings.getString(61));
		menu.setScrollable(true);
		menu.setWrap(false);
		updateCommands(true, false, false);
		menu.show();
		view.repaint();
	}

	private void showSlotMenu() {
		menuState = 2;
		menu.setTitle(menuItems[selectedIndex]);
		updateCommands(true, true, false);
		menu.showHeader = true;
		if (selectedIndex == 2 || selectedIndex == 3) {
			// The string 32 item appears only when the slot's stored level is above 1; picking it
			// starts loading without resetting level or score.
			if (GameSettings.levelIds[selectedIndex] > 1) {
				menu.items.addElement(GameSettings.getString(32));
			}
		}
		menu.items.addElement(GameSettings.getString(31));
		menu.items.addElement(GameSettings.getString(33));
		menu.items.addElement(GameSettings.getString(56));
		menu.items.addElement(GameSettings.getString(52));
		menu.show();
		view.repaint();
	}

	/**
	 * Shows string 45 while sound is on and 46 while off; picking either flips soundEnabled and
	 * rebuilds this menu.
	 */
	private void showSoundMenu() {
		menuState = 6;
		menu.setTitle(GameSettings.getString(54));
		updateCommands(true, true, false);
		menu.showHeader = true;
		if (GameSettings.soundEnabled) {
			menu.items.addElement(GameSettings.getString(45));
		} else {
			menu.items.addElement(GameSettings.getString(46));
		}
		menu.items.addElement(GameSettings.getString(47));
		menu.items.addElement(GameSettings.getString(52));
		menu.show();
		view.repaint();
	}

	/**
	 * Sets phase 2 so advancePhase builds the game, and drops the menu music and background image
	 * before System.gc to free memory for it.
	 */
	public void startLoading() {
		menu.setScrollable(false);
		menu.setWrap(false);
		updateCommands(false, false, false);
		music.pause();
		music.release();
		phase = 2;
		loadingScreen = new LoadingScreen(100, true, false);
		loadingScreen.loop = true;
		loadingScreen.alignment = 0;
		loadingScreen.addLine(GameSettings.getString(60));
		loadingScreen.listener = this;
		setListener(null);
		updateCommands(false, false, false);
		GameSettings.flashColor = 0x000000;
		GameSettings.flashScreen();
		setRoot(loadingScreen);
		loadingScreen.start();
		Menu.backgroundImage = null;
		System.gc();
	}

	/**
	 * Two separate if chains run on each pick: the first handles slot, back, new start and
	 * language choices, the second about, help, exit, sound, scores and name entry. Back (string
	 * 52) routes by menuState: 0 exits, 1 opens language, 6 or 8 and 11 open main, 9 opens the
	 * slot menu, other states depend on needsRefresh.
	 */
	public void handleSelection(String menuName, String item) {
		if (item == GameSettings.getString(51)) {
			if (needsRefresh) {
				needsRefresh = false;
				showSlotMenu();
			}
		} else if (item == GameSettings.getString(55)) {
			selectedIndex = 2;
			showSlotMenu();
			selectedIndex = 3;
			showSlotMenu();
		} else if (item == GameSettings.getString(25) || item == GameSettings.getString(27)) {
			selectedIndex = 0;
			showSlotMenu();
		} else if (item == GameSettings.getString(26) || item == GameSettings.getString(28)) {
			selectedIndex = 1;
			showSlotMenu();
		} else if (item == GameSettings.getString(29)) {
			selectedIndex = 2;
			showSlotMenu();
		} else if (item == GameSettings.getString(30)) {
			selectedIndex = 3;
			showSlotMenu();
		} else if (item == GameSettings.getString(47)) {
			showSettingsLanguageMenu();
		} else if (item == GameSettings.getString(52)) {
			if (menuState == 0) {
				try {
					destroyApp(false);
				} catch (Exception e) {
				}
			} else if (menuState == 1) {
				showSettingsLanguageMenu();
			} else if (menuState == 6 || menuState == 8) {
				showMainMenu();
			} else if (menuState == 9 || menuState == 11) {
				if (menuState == 11)
					showMainMenu();
				else
					showSlotMenu();
			} else {
				if (needsRefresh) {
					needsRefresh = false;
					showSlotMenu();
				} else {
					showMainMenu();
				}
			}
		} else if (item == GameSettings.getString(31)) {
			menu.setScrollable(false);
			menu.setWrap(false);
			updateCommands(false, false, false);
			// For slots 2 and 3 a new start resets the level to 1 and that slot's score, then
			// saves before loading.
			if (selectedIndex > 1) {
				GameSettings.levelIds[selectedIndex] = 1;
				if (selectedIndex == 2) {
					GameSettings.slidingScore = 0;
				} else {
					GameSettings.lightScore = 0;
				}
				GameSettings.saveConfig();
			}
			startLoading();
		} else if (menuState == 0) {
			menu.setScrollable(false);
			menu.setWrap(false);
			updateCommands(false, false, false);
			GameSettings.languageIndex = menu.selection;
			GameSettings.strings = GameSettings.loadLanguage();
			GameSettings.saveConfig();
			resetCommands();
			showMainMenu();
		} else if (item == GameSettings.getString(32)) {
			startLoading();
		}

		if (item == GameSettings.getString(50)) {
			menuState = 8;
			menu.setTitle("about");
			menu.items.addElement("Acme Mobile");
			menu.items.addElement("acmemobile.example");
			menu.items.addElement("");
			menu.items.addElement("Pixel Forge");
			menu.items.addElement("pixelforge.example");
			menu.items.addElement("");
			menu.items.addElement("(c) 2004 Acme Mobile");
			menu.items.addElement("v1.2.0");
			menu.setScrollable(false);
			menu.show();
			updateCommands(false, true, false);
			view.repaint();
		} else if (item == GameSettings.getString(56)) {
			// Help opened from the main menu is state 11 and from a slot menu state 9, so back
			// returns to where it came from. The hint goes by slot: 0 uses string 2, 2 uses string
			// 21, 1 and 3 use string 8.
			if (menuState == 1) {
				menuState = 11;
			} else {
				menuState = 9;
			}
			menu.setTitle(GameSettings.getString(56));
			menu.showHeader = true;
			menu.setScrollable(false);
			updateCommands(false, true, false);
			if (menuState == 11) {
				menu.setHint(GameSettings.getString(1));
			} else {
				if (selectedIndex == 0) {
					menu.setHint(GameSettings.getString(2));
				} else if (selectedIndex == 2) {
					menu.setHint(GameSettings.getString(21));
				} else {
					menu.setHint(GameSettings.getString(8));
				}
			}
			view.repaint();
		} else if (item == GameSettings.getString(61)) {
			try {
				destroyApp(true);
			} catch (Exception e) {
			}
		} else if (item == GameSettings.getString(54)) {
			showSoundMenu();
		} else if (item == GameSettings.getString(45)) {
			GameSettings.soundEnabled = false;
			GameSettings.saveConfig();
			music.pause();
			showSoundMenu();
		} else if (item == GameSettings.getString(46)) {
			GameSettings.soundEnabled = true;
			GameSettings.saveConfig();
			music.play();
			showSoundMenu();
		} else if (item == GameSettings.getString(33)) {
			menu.setScrollable(false);
			menu.setWrap(false);
			updateCommands(false, false, false);
			showScreen(ResourceCache.loadHighScores(selectedIndex));
		} else if (menuState == 10) {
			menu.setScrollable(false);
			updateCommands(false, false, false);
			if (selectedIndex > 1) {
				gameFlow.state.resourceCache.playerName = item;
				currentScreen.save(gameFlow.state.resourceCache);
			}
			currentScreen.load(ResourceCache.storeNames[selectedIndex]);
			showScreen(currentScreen);
			music.load("/MenuMusic");
			music.play();
			gameFlow.close();
			gameFlow = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.microedition.lcdui.CommandListener#commandAction(javax.microedition
	 * .lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		// Compares labels by reference, as handleSelection does.
		if (c.getLabel() == GameSettings.getString(52)) {
			showSlotMenu();
			if ((helpForm != null) || (optionsForm != null)) {
				display.setCurrent(view);
			}
			setRoot(menu);
			setListener(menu);
			helpForm = null;
			optionsForm = null;
		} else if (c.getLabel() == GameSettings.getString(51)) {
		}
	}

	public void showScreen(GameScreen screen) {
		menu.setScrollable(false);
		menu.setWrap(false);
		updateCommands(false, false, false);
		// Makes the next select or back in handleSelection return to the slot menu.
		needsRefresh = true;
		screen.attach(menu);
		if (screen.itemCount() > 0) {
			menu.hasMore = true;
		}
		updateCommands(true, true, false);
		setRoot(menu);
		setListener(menu);
	}

	/**
	 * Builds the score screen for the current slot after a game; for slots 2 and 3 findSlot gives
	 * the place the result would take, or -1.
	 */
	public void loadSelectedScreen() {
		menu.setScrollable(false);
		menu.setWrap(false);
		updateCommands(false, false, false);
		currentScreen = ResourceCache.loadHighScores(selectedIndex);
		int slotIndex = -1;
		if (selectedIndex > 1) {
			gameFlow.state.resourceCache.reset();
			slotIndex = currentScreen.findSlot(gameFlow.state.resourceCache);
		}
		// Clearing the reference first lets System.gc reclaim the old image before the new one is
		// loaded.
		Menu.backgroundImage = null;
		System.gc();
		Menu.backgroundImage = ImageLoader.load("background.png", 0);
		// Since selectedIndex must be above 1, this reduces to a found slot and gameFlow.ready.
		// Example: slot 2, findSlot returns 3, game ready, so name entry opens with initialIndex
		// 4.
		if (slotIndex != -1 && 1 < selectedIndex && (selectedIndex <= 1 || gameFlow.ready)) {
			menuState = 10;
			menu.setTitle("name");
			menu.editable = true;
			menu.initialIndex = slotIndex + 1;
			setRoot(menu);
			menu.setWrap(false);
			setListener(menu);
			updateCommands(true, false, false);
		} else {
			gameFlow.close();
			gameFlow = null;
			System.gc();
			showScreen(currentScreen);
			music.load("/MenuMusic");
			music.play();
		}
	}

}
