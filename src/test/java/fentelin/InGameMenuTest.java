/*
 * Drives the in-game menu's continue, restart and quit through Phone, checks that a quit with a
 * placing score asks a name and keeps it, and tests GameScreen's placing directly.
 */
package fentelin;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameScreen;
import unnamed.ResourceCache;

// The in-game menu, leaving a game and the high-score tables
public class InGameMenuTest {

	private static void openMenu(Phone phone) throws Exception {
		phone.press(Phone.RIGHT_SOFT);
		assertEquals("ingame", phone.get("view.root.title"));
		Thread.sleep(1100);
	}

	private static int blockerY(Phone phone) throws Exception {
		Object blocker = ((Object[]) phone.get("gameFlow.state.level.objects"))[0];
		return ((int[]) Phone.field(blocker, "position").get(blocker))[1];
	}

	@Test
	public void continueRestartAndQuit() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(1);
		// These keys select the next piece to the right, take it and slide it up, leaving the
		// first object at row 0.
		phone.press(Phone.RIGHT, Phone.FIRE, Phone.UP);
		assertEquals(0, blockerY(phone));
		openMenu(phone);
		phone.press(Phone.FIRE);
		assertSame(phone.get("gameFlow.screen"), phone.get("view.root"));
		assertEquals(0, blockerY(phone));
		openMenu(phone);
		// The second item starts the level over, putting the block back at row 1.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(1, blockerY(phone));
		openMenu(phone);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertNull(phone.get("gameFlow"));
		assertEquals(phone.string(33), phone.get("view.root.title"));
		phone.waitUntil("music.playing", Boolean.TRUE);
	}

	@Test
	public void quitWithAPlaceAsksTheNameAndTheTableKeepsIt() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.newGame(2);
		// A saved light score of 500 earns a place, so quitting asks the name first.
		phone.set("unnamed.GameSettings.lightScore", 500);
		openMenu(phone);
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("name", phone.get("view.root.title"));
		phone.press(Phone.UP, Phone.RIGHT, Phone.FIRE);
		assertEquals(phone.string(33), phone.get("view.root.title"));
		assertEquals("1. BB 500", phone.items().elementAt(0));
		phone.start();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals("1. BB 500", phone.items().elementAt(0));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(phone.string(30), phone.get("view.root.title"));
	}

	private static ResourceCache score(int score) {
		ResourceCache cache = new ResourceCache(0);
		cache.score = score;
		cache.playerName = "P" + score;
		return cache;
	}

	@Test
	public void placeForAScore() {
		GameScreen table = new GameScreen();
		assertEquals(-1, table.findSlot(score(0)));
		// An empty table has room, so 10 takes place 0, while a score of 0 never places. With 30
		// and 10 saved, 20 beats only 10 and takes place 1, pushing 10 to index 2.
		assertEquals(0, table.findSlot(score(10)));
		table.save(score(30));
		table.save(score(10));
		assertEquals(1, table.findSlot(score(20)));
		table.save(score(20));
		assertEquals("P20", table.names[1]);
		assertEquals(10, table.scores[2]);
	}

	@Test
	public void fullTableDropsItsLastAndRefusesTooLow() {
		GameScreen table = new GameScreen();
		for (int i = 1; i <= GameScreen.SIZE; i++)
			table.save(score(i * 10));
		// The full table holds 50 down to 10. A score of 10 beats none, but 15 beats the last
		// entry and replaces it while the count stays at SIZE.
		assertEquals(-1, table.findSlot(score(10)));
		table.save(score(15));
		assertEquals(GameScreen.SIZE, table.itemCount());
		assertEquals(15, table.scores[GameScreen.SIZE - 1]);
	}
}
