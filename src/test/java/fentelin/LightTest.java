/*
 * Checks the light puzzle in two ways. Some tests drive the headless emulator through Phone key
 * presses and reflected field paths. Others build LightGrid objects directly from cell tables and
 * read solved and lights.
 */
package fentelin;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.LightGrid;

// The light puzzle
public class LightTest {

	/**
	 * Each row is read as type, x, y, dir, color. tracePaths runs only once, after every cell is
	 * added, so solved and lights reflect the whole table.
	 */
	private static LightGrid grid(int[][] cells) {
		LightGrid grid = new LightGrid();
		for (int[] c : cells) {
			LightGrid.Cell cell = new LightGrid.Cell();
			cell.type = c[0];
			cell.x = c[1];
			cell.y = c[2];
			cell.dir = c[3];
			cell.color = c[4];
			grid.cells.addElement(cell);
		}
		grid.tracePaths();
		return grid;
	}

	@Test
	public void levelSolvedByPlacingItsPiecesAdvancesTheSavedLevel() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(2);
		// take the mirror, place it at (5, 0), turn it twice
		phone.press(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		assertEquals(1, phone.get("gameFlow.state.resourceCache.moves"));
		phone.press(Phone.FIRE, Phone.FIRE);
		phone.waitUntil("unnamed.GameSettings.lightScore", 100);
		// Index 3 of levelIds is the slot that this game's saved level is expected to advance in.
		assertEquals(2, ((int[]) phone.get("unnamed.GameSettings.levelIds"))[3]);
		// Restarting on the same record store checks that the level survived a restart, not only
		// memory.
		phone.start();
		assertEquals(2, ((int[]) phone.get("unnamed.GameSettings.levelIds"))[3]);
	}

	@Test
	public void pieceIsTakenBack() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(2);
		phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		// Placing adds a third cell. The '0' key removes it, and the take-back also counts, so
		// moves reaches 2.
		assertEquals(3, ((java.util.Vector) phone.get("gameFlow.state.level.cells")).size());
		phone.press('0');
		assertEquals(2, ((java.util.Vector) phone.get("gameFlow.state.level.cells")).size());
		assertEquals(2, phone.get("gameFlow.state.resourceCache.moves"));
	}

	@Test
	public void cursorInTheGridStartsWithItsDoubleBorder() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(2);
		phone.press(Phone.RIGHT);
		// the inner line of the cursor in the board's first cell, which starts at (71, 9)
		int[] pixel = new int[1];
		// MIDP getRGB order is array, offset, scan length, x, y, width, height, so this reads one
		// pixel at (84, 10).
		phone.call(phone.get("view.backBuffer"), "getRGB", pixel, 0, 1, 71 + 13, 9 + 1, 1, 1);
		assertEquals(0xC00000, pixel[0] & 0xFFFFFF);
	}

	@Test
	public void mirrorTurnsTheBeam() {
		assertTrue(grid(new int[][] { { 7, 0, 0, 2, 0 }, { 1, 5, 0, 3, 0 }, { 11, 5, 5, 0, 0 } }).solved);
		// Same table as above except the second cell's dir, 1 instead of 3.
		assertFalse(grid(new int[][] { { 7, 0, 0, 2, 0 }, { 1, 5, 0, 1, 0 }, { 11, 5, 5, 0, 0 } }).solved);
	}

	@Test
	public void splitterLightsBothSides() {
		assertTrue(grid(new int[][] { { 7, 0, 4, 2, 1 }, { 4, 3, 4, 2, 0 }, { 11, 3, 0, 0, 1 }, { 11, 3, 8, 0, 1 } }).solved);
		assertFalse(grid(new int[][] { { 7, 0, 4, 2, 1 }, { 4, 3, 4, 0, 0 }, { 11, 3, 0, 0, 1 } }).solved);
	}

	@Test
	public void colourChangerAndTargetLitOnlyByItsColour() {
		assertFalse(grid(new int[][] { { 7, 0, 2, 2, 0 }, { 11, 5, 2, 0, 1 } }).solved);
		assertTrue(grid(new int[][] { { 7, 0, 2, 2, 0 }, { 3, 2, 2, 2, 0 }, { 11, 5, 2, 0, 1 } }).solved);
		// Only the second cell's dir differs from the solved table: 6 instead of 2.
		assertFalse(grid(new int[][] { { 7, 0, 2, 2, 0 }, { 3, 2, 2, 6, 0 }, { 11, 5, 2, 0, 1 } }).solved);
	}

	@Test
	public void wallStopsTheBeam() {
		LightGrid grid = grid(new int[][] { { 7, 0, 2, 2, 0 }, { 10, 3, 2, 0, 0 }, { 11, 5, 2, 0, 0 } });
		assertFalse(grid.solved);
		// The first beam stops at x 3, the second cell's column, short of the cell at x 5.
		assertEquals(3, ((LightGrid.Beam) grid.lights.elementAt(0)).x2);
	}
}
