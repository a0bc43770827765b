/*
 * Checks the collapse game two ways: whole games driven through Phone, with the running board
 * edited by reflection, and Board methods run on boards built here.
 */
package fentelin;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import unnamed.Board;

// The collapse game
public class CollapseTest {

	private static Board board(int[][] tiles) {
		Board board = new Board();
		for (int x = 0; x < board.columns; x++)
			for (int y = 0; y < board.rows; y++)
				board.tiles[x][y].type = Board.EMPTY;
		for (int[] t : tiles)
			board.tiles[t[0]][t[1]].type = t[2];
		return board;
	}

	/** Empties the running game's board but for the tiles given as x, y, type */
	private static void deal(Phone phone, int[][] tiles) throws Exception {
		Object board = phone.get("gameFlow.state.level");
		Object[][] cells = (Object[][]) Phone.field(board, "tiles").get(board);
		for (Object[] column : cells)
			for (Object cell : column)
				Phone.field(cell, "type").setInt(cell, Board.EMPTY);
		for (int[] t : tiles)
			Phone.field(cells[t[0]][t[1]], "type").setInt(cells[t[0]][t[1]], t[2]);
		Phone.field(board, "tilesLeft").setInt(board, tiles.length);
	}

	@Test
	public void gamePlayedToItsResultAndNameEntry() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(0);
		deal(phone, new int[][] { { 0, 11, 1 }, { 1, 11, 1 } });
		phone.press(Phone.FIRE);
		phone.waitFor("the result", "unnamed.LoadingScreen", "view.root");
		// The expected score is the sum of three parts; the middle one, 1440, is also what the
		// result screen shows on its third line after string 71.
		assertEquals(40 + 1440 + 2000, phone.get("gameFlow.state.resourceCache.score"));
		Vector lines = (Vector) phone.get("view.root.lines");
		assertEquals(phone.string(70), lines.elementAt(0));
		assertEquals(phone.string(71) + "1440", lines.elementAt(2));
		phone.press(Phone.FIRE);
		phone.waitUntil("gameFlow.state.menu.editable", Boolean.TRUE);
		assertEquals("name", phone.get("view.root.title"));
		// These keys enter the name BB, which the game's high-score table then holds first.
		phone.press(Phone.UP, Phone.RIGHT, Phone.FIRE);
		Vector items = phone.items();
		assertEquals(phone.string(63), items.elementAt(0));
		assertEquals(phone.string(57), items.elementAt(1));
		// ResourceCache is looked up through the midlet's own class loader.
		Object table = Class.forName("unnamed.ResourceCache", true, phone.midlet().getClass().getClassLoader())
				.getMethod("loadHighScores", int.class).invoke(null, 0);
		assertEquals("BB", ((String[]) Phone.field(table, "names").get(table))[0]);
	}

	@Test
	public void bombClearsItsSquareAndCursorStaysOnTheBoard() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(0);
		// The bomb at (0,11) clears its 3x3 square: itself, (1,11) and (1,10) go, while (2,11) and
		// (0,9) lie outside, leaving the 2 tiles that moves counts.
		deal(phone, new int[][] { { 0, 11, 18 }, { 1, 11, 2 }, { 1, 10, 3 }, { 2, 11, 2 }, { 0, 9, 1 } });
		phone.press(Phone.LEFT, Phone.DOWN);
		assertEquals(0, phone.get("gameFlow.state.overlay.x"));
		assertEquals(11, phone.get("gameFlow.state.overlay.y"));
		phone.press(Phone.FIRE);
		assertEquals(2, phone.get("gameFlow.state.resourceCache.moves"));
		assertEquals(90, phone.get("gameFlow.state.resourceCache.score"));
	}

	@Test
	public void rankFollowsTheTilesLeft() throws Exception {
		Phone phone = Phone.mainMenu();
		Object state = phone.newGame(0);
		// Pairs of tiles left and the string id of the rank the pause dialog shows; 21 and 20 give
		// different ranks.
		int[][] ranks = { { 21, 49 }, { 20, 66 }, { 15, 67 }, { 6, 68 }, { 1, 69 } };
		for (int[] rank : ranks) {
			phone.set("gameFlow.state.resourceCache.moves", rank[0]);
			phone.call(state, "pause");
			Vector lines = (Vector) phone.get("gameFlow.controller.dialog.lines");
			assertEquals("tiles left " + rank[0], phone.string(rank[1]), lines.elementAt(0));
		}
	}

	@Test
	public void groupAgainstLoneTile() {
		Board board = board(new int[][] { { 0, 11, 1 }, { 1, 11, 1 }, { 1, 10, 1 }, { 2, 11, 2 }, { 4, 11, 3 } });
		// (1,11) joins (0,11) and (1,10) of type 1 for 3; (2,11) is the only type 2 tile, for 1;
		// an empty cell gives 0.
		assertEquals(3, board.collectGroup(1, 11, new Vector(), 0));
		assertEquals(1, board.collectGroup(2, 11, new Vector(), 0));
		assertEquals(0, board.collectGroup(5, 5, new Vector(), 0));
	}

	@Test
	public void tilesFallThenEmptyColumnsClose() {
		Board board = board(new int[][] { { 1, 9, 1 }, { 3, 11, 2 } });
		Vector moved = new Vector();
		// The tile at (1,9) falls one row a call: to row 10, then 11, and the third call moves
		// nothing.
		board.dropCells(moved);
		assertEquals(Board.EMPTY, board.tiles[1][9].type);
		assertEquals(1, board.tiles[1][10].type);
		board.dropCells(moved);
		board.dropCells(moved);
		assertTrue(moved.isEmpty());
		assertEquals(1, board.tiles[1][11].type);
		// Column 0 is empty at the bottom, so every column right of it shifts left and the type 2
		// tile reaches (2,11). The next call closes column 1, and the third moves nothing.
		board.closeEmptyColumn(moved);
		assertEquals(1, board.tiles[0][11].type);
		assertEquals(2, board.tiles[2][11].type);
		board.closeEmptyColumn(moved);
		assertEquals(2, board.tiles[1][11].type);
		board.closeEmptyColumn(moved);
		assertTrue(moved.isEmpty());
	}

	@Test
	public void gameEndsWhenNoGroupIsLeft() {
		// The two type 2 tiles touch only diagonally, which counts only for a bomb, as in the
		// third board.
		assertFalse(board(new int[][] { { 0, 11, 1 }, { 1, 11, 2 }, { 0, 10, 2 } }).hasMoves());
		assertTrue(board(new int[][] { { 0, 11, 1 }, { 1, 11, 2 }, { 1, 10, 2 } }).hasMoves());
		assertTrue(board(new int[][] { { 0, 11, 18 }, { 1, 10, 2 } }).hasMoves());
		assertFalse(board(new int[][] { { 0, 11, 18 } }).hasMoves());
	}
}
