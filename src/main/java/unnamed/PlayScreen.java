/*
 * Runs the play state of a tile-clearing game on a Board, with an Overlay cursor and a shared
 * controller and ticker set up in the constructor. consumeKey moves the cursor, and on fire
 * removes the tile group or bomb area under it, scores it, drops the remaining cells and may mark
 * the level done. pause builds the end-of-level dialog with rank and empty-row or empty-column
 * bonuses. advancePhase then either shows the in-game menu or, when the score earns a high-score
 * slot, opens name entry, which handleSelection saves.
 */
package unnamed;

import fentelin.CommonMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class PlayScreen extends GameState implements MidletListener
{
	/**
	 * Cleared after each removal; fire does nothing while it is false.
	 */
	public boolean canMove = true;
	
	private MusicPlayer	rowCompleteSound;
	private MusicPlayer	rowCompleteBonusSound;
	
	public Vector selectedCells;
	public boolean finished = false;
	public GameScreen highScores;
	
	public PlayScreen(GameContext context) {
		super(context);
	
		rowCompleteSound = new MusicPlayer();
		rowCompleteBonusSound = new MusicPlayer();
		
		selectedCells = new Vector();
		
		level = new Board();
		((Board)level).resources = resourceCache;
		
		overlay = new Overlay();
		
		// The controller is pointed at this state's level, overlay and itself before init runs,
		// and the ticker is built with the same objects.
		Controller ctrl = game.controller;
		ctrl.level = level;
		ctrl.overlay = overlay;
		ctrl.state = this;
		ctrl.init();
		
		ticker = new GameTicker(resourceCache, level, game.controller, this, null);
		
		rowCompleteSound.load("/RowComplete");
		rowCompleteBonusSound.load("/RowCompleteBonus");
	}
	
	public void release() {
		super.release();
		rowCompleteSound.dispose();
		rowCompleteSound = null;
		rowCompleteBonusSound.dispose();
		rowCompleteBonusSound = null;
	}
	
	/**
	 * The cursor is bounded by the board size and placed at column 0, row level.rows. After the
	 * board reset, moves holds the number of tiles left.
	 */
	public void startLevel(int levelNumber) {
		resourceCache.resetCounters();
		
		overlay.maxX = level.columns;
		overlay.maxY = level.rows;
		overlay.moveTo(0, level.rows);
		
		Board board = (Board)level;
		
		board.reset();
		resourceCache.moves = board.tilesLeft;
		
		super.startLevel(levelNumber);
	}
	
	public void restartLevel() {
		// The board is cleared, the ticker stopped and the cursor deactivated before level 0
		// starts again.
		onExit();
		startLevel(0);
	}

	public void onExit() {
		Board board = (Board)level;
		board.reset();
		ticker.stop();
		overlay.active = false;
	}
	
	public void pause() {
		super.pause();
		finished = true;
		
		// Counts fully empty rows from the top down and fully empty columns from the right
		// leftward, each stopping at the first row or column holding a tile. Bonuses grow with the
		// square: 3 empty rows and 2 empty columns give 90 and 80 points.
		int emptyRows = 0;
		int emptyColumns = 0;
		boolean skip = true;
		Board board = (Board)this.level;
		for (int y=0; y < board.rows; y++) {
			for (int x=0; x < board.columns; x++) {
				if (board.tiles[x][y].type != Board.EMPTY) {
					skip = false;
					break;
				}
			}
			if (!skip)
				break;
			emptyRows++;
		}
		skip = true;
		for (int x=0; x < board.columns; x++) {
			for (int y=0; y < board.rows; y++) {
				if (board.tiles[(board.columns-x-1)][y].type != Board.EMPTY) {
					skip = false;
					break;
				}
			}
			if (!skip)
				break;
			emptyColumns++;
		}
		int rowBonus = (emptyRows*emptyRows) * 10;
		int columnBonus = (emptyColumns*emptyColumns) * 10 * 2;
		game.controller.dialog = new LoadingScreen(5000, true, true);
		String rank = GameSettings.getString(49);
		boolean gameOver = false;
		boolean highRank = false;
		// In mode 0 the rank depends on the tiles left: over 20 is game over (string 49), then
		// thresholds 15, 10, 5 and 0 pick strings 66 to 69, and a cleared board gets 70. For
		// example, 12 tiles gives string 67. Other modes keep string 49 without game over.
		if (game.settings.mode == 0) {
			if (resourceCache.moves > 20) {
				rank = GameSettings.getString(49);
				gameOver = true;
			}
			else
			if (resourceCache.moves > 15)
				rank = GameSettings.getString(66);
			else
			if (resourceCache.moves > 10)
				rank = GameSettings.getString(67);
			else
			if (resourceCache.moves > 5)
				rank = GameSettings.getString(68);
			else
			if (resourceCache.moves > 0)
				rank = GameSettings.getString(69);
			else
			{	
				rank = GameSettings.getString(70);
			}
		}
		game.controller.dialog.addLine(rank);
		game.controller.dialog.addLine("");
		// Only mode 0 shows and adds the two bonuses; other modes show the score and the number of
		// levels played.
		if (game.settings.mode == 0) {
			game.controller.dialog.addLine(GameSettings.getString(71)+String.valueOf(rowBonus));
			game.controller.dialog.addLine("");
			game.controller.dialog.addLine(GameSettings.getString(72)+String.valueOf(columnBonus));
			resourceCache.score += rowBonus;
			resourceCache.score += columnBonus;
		}
		else {
			game.controller.dialog.addLine(GameSettings.getString(73)+ 
			               String.valueOf(resourceCache.score));
			game.controller.dialog.addLine("");
			game.controller.dialog.addLine(String.valueOf(resourceCache.levelsPlayed)+GameSettings.getString(74));
		}
		// The dialog reports back to this state through the listener field.
		game.controller.dialog.listener = this;
		game.controller.dialog.show();
		
		if (gameOver)
			gameOverSound.play();
		else
			levelCompleteSound.play();
		
		// The old background is dropped and collection is requested before the image is reloaded,
		// so both copies need not be held at once.
		Menu.backgroundImage = null;
		System.gc();
		Menu.backgroundImage = ImageLoader.load("background.png", 0);
	}
	
	public void advancePhase() {
		game.resetView();
		finished = false;
		
		levelCompleteSound.stop();
		gameOverSound.stop();
		
		GameSettings.flashColor = 0xffffff;
		GameSettings.flashScreen();
		
		game.controller.dialog = null;
		
		highScores = ResourceCache.loadHighScores(game.settings.mode);
		
		// A negative slot means the score does not qualify, so the in-game menu (strings 63 and
		// 57) is shown. Otherwise the menu becomes an editable name entry starting at index
		// bestRank + 1.
		int bestRank = highScores.findSlot(resourceCache);
		if (bestRank < 0) {
			highScores = null;
			menu.setTitle("ingame");
			menu.items.addElement(GameSettings.getString(63));
			menu.items.addElement(GameSettings.getString(57));
			menu.show();
		}
		else {
			menu.setTitle("name");
			menu.editable = true;
			menu.initialIndex = bestRank + 1;
		}
		menu.setScrollable(true);
		menu.setWrap(false);
		CommonMidlet.updateCommands(true, false, false);
		CommonMidlet.setListener(menu);
		
		CommonMidlet.setRoot(menu);
	}
	
	public void handleSelection(String tag, String value) {
		if (tag == "name") {
			menu.setScrollable(false);
			menu.setWrap(false);
			CommonMidlet.updateCommands(false, false, false);
			
			// The name is saved into the table, the mode's store is reloaded, and the table
			// reference is dropped before the in-game menu is built.
			resourceCache.playerName = value;
			highScores.save(resourceCache);
			highScores.load(ResourceCache.storeNames[game.settings.mode]);
			highScores = null;
			
			menu.setTitle("ingame");
			menu.items.addElement(GameSettings.getString(63));
			menu.items.addElement(GameSettings.getString(57));
			
			menu.show();
			menu.setWrap(false);
		}
		else super.handleSelection(tag, value);
	}
	
	public boolean consumeKey(int gameAction, int keyCode) {
		// When the base class refuses the key, nothing here runs and false is returned.
		if (!super.consumeKey(gameAction,keyCode))
			return false;
			
		Controller ctrl = game.controller;
		Board board = (Board)level;
		
		// soft key acts as fire
		if (keyCode == -6)
			gameAction = Canvas.FIRE;
		
		// Each direction key first passes the current cell to markCell and then moves the cursor.
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			ctrl.markCell(overlay.x, overlay.y);
			overlay.moveTo(overlay.x, overlay.y - 1);
		}
		else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			ctrl.markCell(overlay.x, overlay.y);
			overlay.moveTo(overlay.x + 1, overlay.y);
		}
		else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			ctrl.markCell(overlay.x, overlay.y);
			overlay.moveTo(overlay.x, overlay.y + 1);
		}
		else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			ctrl.markCell(overlay.x, overlay.y);
			overlay.moveTo(overlay.x - 1, overlay.y);
		}
		else if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
			// Fire acts only while the cursor is active and no removal is pending; the board's
			// monitor is held while tiles are examined and changed.
			if (overlay.active && canMove) {
				synchronized (board) {
					int t = board.tiles[overlay.x][overlay.y].type;
					if (t != Board.EMPTY) {
						selectedCells.removeAllElements();
						int count = 0;
						boolean combo = true;
						// A bomb selects every non-empty tile in the 3 by 3 square around it,
						// including itself and clipped to the board, and turns off the combo
						// bonus. Any other tile selects the group found by collectGroup.
						if (t == Board.BOMB) {
							for (int x=overlay.x - 1; x < (overlay.x + 2); x++)
								for (int y=overlay.y - 1; y < (overlay.y + 2); y++) {
									if (x >= 0 && x < board.columns && y >= 0 && y < board.rows) {
										if (board.tiles[x][y].type != Board.EMPTY) {
											selectedCells.addElement(board.tiles[x][y]);
											count++;
										}	
									}
								}
							combo = false;
							explodeSound.play();
						}
						else count = board.collectGroup(overlay.x, overlay.y, selectedCells, 0);
						// Only selections of two or more tiles are removed; a single tile or a
						// lone bomb changes nothing, though the explosion sound has already
						// played.
						if (count > 1) {
							canMove = false;
							//remove cells
							board.removeCells(selectedCells);
							// moves mirrors the tiles left after removal.
							resourceCache.moves = board.tilesLeft;
							//increase score
							if (game.settings.mode == 0)
								resourceCache.score += (count * count) * 10;
							else {
								// Outside mode 0, five tiles score 5 × 10 plus the combo 5 × 100 =
								// 550. Mode 0 scores count squared times 10 instead, so five tiles
								// give 250.
								resourceCache.score += count * 10;
								if (count > 4 && combo)
									resourceCache.score += count * 100;
							}
							//play sound
							if (count > 4 && combo)
								rowCompleteBonusSound.play();
							else if (t != Board.BOMB)
								rowCompleteSound.play();
							// The controller is told which cells were cleared before the vector is
							// emptied for the next selection.
							ctrl.clearCells(selectedCells);
							selectedCells.removeAllElements();
							//drop cells
							board.dropCells(ctrl.pendingCells);
							// When no cells are falling, empty columns are closed. If none closed,
							// the level ends once no moves remain, except at difficulty 1. The
							// empty sound plays when columns close, and the clear sound when cells
							// fall.
							if (ctrl.pendingCells.isEmpty()) {
								board.closeEmptyColumn(ctrl.emptyCells);
								if (ctrl.emptyCells.isEmpty()) {
									if (resourceCache.difficulty != 1 && !board.hasMoves())
										ctrl.levelDone = true;
								}
								else
								{
									ctrl.sounds.play(ctrl.emptySound);
								}
							}
							else
								ctrl.sounds.play(ctrl.clearSound);
								
							ctrl.refresh();
						}
					}
				}
			}
		}
		
		// Any key the base class accepted reports as consumed, even when it did nothing here.
		return true;
	}
}
