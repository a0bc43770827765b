package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

// The light puzzle: place and turn the pieces of the sidebar until every target is lit by its colour.
// A level's cells with x 255 are the player's pieces, waiting in the sidebar.
public class Puzzle extends GameState {

	// the cursor is in the sidebar
	public boolean selecting = false;

	// no piece kind is held
	public boolean doubleBorder = true;

	public Vector sources = new Vector();

	// the pieces the player has placed
	private Vector placed = new Vector();
	private Source held;

	public Puzzle(GameContext context) {
		super(context);

		level = new LightGrid();
		overlay = new Overlay();
		overlay.maxX = level.columns;
		overlay.maxY = level.rows;
		ticker = new GameTicker(resourceCache, level, null, this, null);
		resourceCache.reset();
		((BoardView) game.screen).setCursor(overlay);
	}

	public void startLevel(int levelNumber) {
		LightGrid grid = (LightGrid) level;
		try {
			openResource(GameSettings.resourcePaths[3], GameSettings.levelIds[3]).close();
		} catch (Exception e) {
		}
		sources.removeAllElements();
		placed.removeAllElements();
		for (int i = grid.cells.size() - 1; i >= 0; i--) {
			LightGrid.Cell cell = (LightGrid.Cell) grid.cells.elementAt(i);
			if (cell.x == 255) {
				grid.cells.removeElementAt(i);
				sourceOf(cell.type).items.insertElementAt(cell, 0);
			}
		}
		held = null;
		doubleBorder = true;
		selecting = true;
		overlay.moveTo(0, 0);
		resourceCache.moves = 0;
		((BoardView) game.screen).needsUpdate = true;

		super.startLevel(levelNumber);
	}

	private Source sourceOf(int kind) {
		for (int i = 0; i < sources.size(); i++) {
			if (((Source) sources.elementAt(i)).kind == kind)
				return (Source) sources.elementAt(i);
		}
		Source source = new Source(kind);
		sources.insertElementAt(source, 0);
		return source;
	}

	public boolean consumeKey(int key, int code) {
		if (!super.consumeKey(key, code))
			return false;

		LightGrid grid = (LightGrid) level;
		if (selecting) {
			if (key == Canvas.UP || key == Canvas.DOWN) {
				overlay.y = Math.max(0, Math.min(overlay.y + (key == Canvas.UP ? -1 : 1), sources.size() - 1));
			} else if (key == Canvas.FIRE && overlay.y < sources.size()) {
				held = (Source) sources.elementAt(overlay.y);
				doubleBorder = false;
				selecting = false;
				pickSound.play();
			} else if (key == Canvas.RIGHT) {
				selecting = false;
			}
		} else if (key == Canvas.LEFT && overlay.x == 0) {
			selecting = true;
			overlay.y = Math.min(overlay.y, sources.size() - 1);
		} else if (key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT || key == Canvas.RIGHT) {
			overlay.moveTo(overlay.x + (key == Canvas.LEFT ? -1 : key == Canvas.RIGHT ? 1 : 0),
					overlay.y + (key == Canvas.UP ? -1 : key == Canvas.DOWN ? 1 : 0));
		} else {
			LightGrid.Cell cell = grid.cellAt(overlay.x, overlay.y);
			synchronized (grid) {
				if (key == Canvas.FIRE && cell == null && held != null && !held.items.isEmpty()) {
					// place a piece
					cell = (LightGrid.Cell) held.items.elementAt(0);
					held.items.removeElementAt(0);
					cell.x = overlay.x;
					cell.y = overlay.y;
					grid.cells.addElement(cell);
					placed.addElement(cell);
					dropSound.play();
					changed();
				} else if (key == Canvas.FIRE && placed.contains(cell)) {
					// turn it
					cell.dir = (cell.dir + 1) % 8;
					changed();
				} else if (code == Canvas.KEY_NUM0 && placed.contains(cell)) {
					// take it back
					grid.cells.removeElement(cell);
					placed.removeElement(cell);
					cell.x = 255;
					sourceOf(cell.type).items.addElement(cell);
					pickSound.play();
					changed();
				}
			}
		}
		game.refresh();
		return true;
	}

	/** A move: the beams are traced anew on the next paint */
	private void changed() {
		resourceCache.moves++;
		((BoardView) game.screen).needsUpdate = true;
	}

	/** Traces the beams; a solved level is over */
	public void update() {
		LightGrid grid = (LightGrid) level;
		grid.tracePaths();
		if (grid.solved) {
			completeLevel();
		}
	}
}
