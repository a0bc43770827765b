/*
 * Draws the collapse board on every paint. It clears the screen to black and fills each non-empty
 * tile with its type's colour, or grey for a bomb. It then puts white squares on the tiles from
 * the last move, outlines the cursor when it is visible, and writes the score and the moves.
 * clearCells fills clearedCells and render empties it after drawing, so removed tiles show for a
 * single paint only. The tiles and that list are read while holding the board's monitor.
 */
package unnamed;

import fentelin.CommonMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The collapse game's screen: the board, the cursor, the score and the tiles left
public class Controller extends ScreenBase {

	/**
	 * Indexed by tile type, so types 0 to 3 each have a colour; EMPTY is skipped and a BOMB takes
	 * grey without indexing.
	 */
	private static final int COLOURS[] = new int[] { 0xE03030, 0x30C030, 0x3060E0, 0xE0C020 };

	/**
	 * Pixel origin of the board: cell (x, y) starts at offsetX + x * cellWidth, so with 16-pixel
	 * cells column 2 starts at 52.
	 */
	private int offsetX = 20;
	private int offsetY = 34;

	// tiles that fall this step, tiles that move left this step
	public Vector pendingCells = new Vector();
	public Vector emptyCells = new Vector();

	// tiles removed by the last move, drawn white once
	private Vector clearedCells = new Vector();

	public boolean levelDone = false;

	public MusicPlayer sounds = new MusicPlayer();
	public String clearSound = "/Drop";
	public String emptySound = "/PickObject";

	public LoadingScreen dialog;

	public Controller() {
		menu.setHint(GameSettings.getString(2));
	}

	public void init() {
		pendingCells.removeAllElements();
		emptyCells.removeAllElements();
		levelDone = false;
	}

	/** The cell under the cursor is left: show the cursor anew */
	public void markCell(int x, int y) {
		refresh();
	}

	/**
	 * Replaces the previous set; only the element references are copied into clearedCells.
	 */
	public void clearCells(Vector cells) {
		clearedCells.removeAllElements();
		for (int i = 0; i < cells.size(); i++) {
			clearedCells.addElement(cells.elementAt(i));
		}
	}

	public void refresh() {
		CommonMidlet.view.repaint();
	}

	public void render(Graphics g) {
		Board board = (Board) level;
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		synchronized (board) {
			for (int x = 0; x < board.columns; x++) {
				for (int y = 0; y < board.rows; y++) {
					int type = board.tiles[x][y].type;
					if (type == Board.EMPTY)
						continue;
					g.setColor(type == Board.BOMB ? 0x808080 : COLOURS[type]);
					// The 1-pixel inset on each side leaves a dark gap between neighbouring tiles.
					g.fillRect(offsetX + x * board.cellWidth + 1, offsetY + y * board.cellHeight + 1,
							board.cellWidth - 2, board.cellHeight - 2);
				}
			}
			g.setColor(0xFFFFFF);
			for (int i = 0; i < clearedCells.size(); i++) {
				Board.Tile tile = (Board.Tile) clearedCells.elementAt(i);
				g.fillRect(offsetX + tile.x * board.cellWidth + 4, offsetY + tile.y * board.cellHeight + 4,
						board.cellWidth - 8, board.cellHeight - 8);
			}
			clearedCells.removeAllElements();
		}
		if (overlay.visible) {
			g.setColor(0xFFFFFF);
			g.drawRect(offsetX + overlay.x * board.cellWidth, offsetY + overlay.y * board.cellHeight,
					board.cellWidth - 1, board.cellHeight - 1);
		}
		GameSettings.currentFont.draw(g, GameSettings.getString(78) + " " + state.resourceCache.score, 8, 8, 1000);
		GameSettings.currentFont.draw(g, GameSettings.getString(75) + " " + state.resourceCache.moves, 140, 8, 1000);
	}
}
