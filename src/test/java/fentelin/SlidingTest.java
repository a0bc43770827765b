/*
 * Plays the sliding blocks game in the emulator and checks its move rules and level progress. Key
 * presses go through a helper that waits for each slide to finish. Move results are checked by
 * calling the game's move method directly with a block and a direction number.
 */
package fentelin;

import static org.junit.Assert.*;

import org.junit.Test;

// The sliding blocks game
public class SlidingTest {

	/**
	 * Each key waits until selection.idle is true again, so the next press never lands during a
	 * running slide.
	 */
	private static void slide(Phone phone, int... keys) throws Exception {
		for (int key : keys) {
			phone.press(key);
			Thread.sleep(150);
			phone.waitUntil("gameFlow.state.selection.idle", Boolean.TRUE);
		}
	}

	@Test
	public void solvedLevelAdvancesTheSavedLevel() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(1);
		// choose the blocker, take it, slide it up, let go; take the red block out to the right
		slide(phone, Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		slide(phone, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		phone.waitUntil("unnamed.GameSettings.slidingScore", 100);
		// Index 2 of levelIds is the slot that a solved sliding level advances.
		assertEquals(2, ((int[]) phone.get("unnamed.GameSettings.levelIds"))[2]);
		phone.start();
		// continue
		phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
		phone.waitUntil("gameFlow.state.started", Boolean.TRUE);
		// After the restart, the continued level loads with 4 objects and keeps the score of 100.
		assertEquals(4, phone.get("gameFlow.state.level.objectCount"));
		assertEquals(100, phone.get("gameFlow.state.resourceCache.score"));
	}

	@Test
	public void lastLevelSolvedLeavesTheGame() throws Exception {
		Phone phone = Phone.mainMenu();
		((int[]) phone.get("unnamed.GameSettings.levelIds"))[2] = 3;
		phone.press(Phone.DOWN, Phone.FIRE, Phone.FIRE);
		phone.waitUntil("gameFlow.state.started", Boolean.TRUE);
		phone.call(phone.get("gameFlow.state"), "completeLevel");
		assertEquals(3, ((int[]) phone.get("unnamed.GameSettings.levelIds"))[2]);
		// At the last level the saved level stays 3, and the game is left for a screen titled
		// "name".
		assertEquals("name", phone.get("view.root.title"));
	}

	@Test
	public void moveRules() throws Exception {
		Phone phone = Phone.mainMenu();
		Object game = phone.newGame(1);
		Object target = phone.get("gameFlow.state.level.target");
		Object blocker = ((Object[]) phone.get("gameFlow.state.level.objects"))[0];
		assertEquals("off the board", false, phone.call(game, "move", target, 2));
		assertEquals("across its orientation", false, phone.call(game, "move", target, 0));
		assertEquals("free", true, phone.call(game, "move", target, 3));
		assertEquals("blocked", false, phone.call(game, "move", target, 3));
		// Moving the blocker clears the target's path for the later moves.
		assertEquals(true, phone.call(game, "move", blocker, 0));
		assertEquals("only the target leaves", false, phone.call(game, "move", blocker, 0));
		for (int i = 0; i < 3; i++)
			assertEquals(true, phone.call(game, "move", target, 3));
		// The fourth move in that direction after the three free ones is accepted as leaving
		// through the exit.
		assertEquals("the exit", true, phone.call(game, "move", target, 3));
	}
}
