package unnamed;

import java.util.Vector;

// The collapse game's board: tiles of a few colours, 14 an empty cell, 18 a bomb
public class Board extends LevelBase {

	public static final int EMPTY = 14;
	public static final int BOMB = 18;
	public static final int COLOURS = 4;

	public ResourceCache resources;
	public Tile tiles[][];

	public int tilesLeft;

	public Board() {
		columns = 10;
		rows = 12;

		cellWidth = 20;
		cellHeight = 20;

		tiles = new Tile[columns][rows];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				tiles[x][y] = new Tile(x, y);
			}
		}
	}

	/** Deals a new board */
	public void reset() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				// A cell becomes a bomb when nextRandom(40) gives 0; only otherwise is
				// nextRandom(COLOURS) drawn for its colour.
				tiles[x][y].type = GameSettings.nextRandom(40) == 0 ? BOMB : GameSettings.nextRandom(COLOURS);
			}
		}
		// Every cell is dealt a tile, so the count starts full: 10 * 12 = 120.
		tilesLeft = columns * rows;
	}

	/** Adds the group of same tiles at (x, y) to cells, returns its size */
	public int collectGroup(int x, int y, Vector cells, int depth) {
		if (x < 0 || x >= columns || y < 0 || y >= rows)
			return 0;
		Tile tile = tiles[x][y];
		// Deeper calls compare with the group's first cell; comparing a tile with its own type
		// would always match.
		int type = depth == 0 ? tile.type : ((Tile) cells.elementAt(0)).type;
		// Off the board, empty cells, bombs and cells already collected all count 0. The contains
		// check also keeps the recursion from cycling back.
		if (tile.type != type || type == EMPTY || type == BOMB || cells.contains(tile))
			return 0;
		cells.addElement(tile);
		return 1 + collectGroup(x + 1, y, cells, depth + 1) + collectGroup(x - 1, y, cells, depth + 1)
				+ collectGroup(x, y + 1, cells, depth + 1) + collectGroup(x, y - 1, cells, depth + 1);
	}

	public void removeCells(Vector cells) {
		for (int i = 0; i < cells.size(); i++) {
			((Tile) cells.elementAt(i)).type = EMPTY;
			// One decrement per entry, so a tile listed twice would be counted twice.
			tilesLeft--;
		}
	}

	/** Lets every tile above an empty cell fall one row; moved holds the tiles that fell */
	public void dropCells(Vector moved) {
		moved.removeAllElements();
		for (int x = 0; x < columns; x++) {
			// Going bottom-up, each tile falls at most one row a call. A whole stack above a gap
			// moves down together, one row.
			for (int y = rows - 2; y >= 0; y--) {
				if (tiles[x][y].type != EMPTY && tiles[x][y + 1].type == EMPTY) {
					tiles[x][y + 1].type = tiles[x][y].type;
					tiles[x][y].type = EMPTY;
					moved.addElement(tiles[x][y + 1]);
				}
			}
		}
	}

	/** Moves the columns right of the first empty column one column left; moved holds the tiles that moved */
	public void closeEmptyColumn(Vector moved) {
		moved.removeAllElements();
		for (int x = 0; x < columns - 1; x++) {
			// Tiles have fallen before this runs, so an empty bottom cell means an empty column.
			if (tiles[x][rows - 1].type == EMPTY) {
				for (int c = x; c < columns - 1; c++) {
					for (int y = 0; y < rows; y++) {
						tiles[c][y].type = tiles[c + 1][y].type;
						tiles[c + 1][y].type = EMPTY;
						if (tiles[c][y].type != EMPTY)
							moved.addElement(tiles[c][y]);
					}
				}
				// At most one column closes a call. An empty moved means nothing was left to
				// close.
				if (!moved.isEmpty())
					return;
			}
		}
	}

	/** Whether a move is left: two same tiles side by side, or a bomb beside a tile */
	public boolean hasMoves() {
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				int type = tiles[x][y].type;
				// A bomb pairs with any non-empty neighbour, diagonals too; a colour pairs only
				// with the same colour straight beside it.
				for (int nx = x - 1; nx <= x + 1 && type != EMPTY; nx++) {
					for (int ny = y - 1; ny <= y + 1; ny++) {
						if (nx >= 0 && nx < columns && ny >= 0 && ny < rows && (nx != x || ny != y)
								&& tiles[nx][ny].type != EMPTY
								&& (type == BOMB || (tiles[nx][ny].type == type && (nx == x || ny == y))))
							return true;
					}
				}
			}
		}
		return false;
	}

	public static class Tile {
		public int x;
		public int y;
		public int type = EMPTY;

		public Tile(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}
}
