/*
 * Walks the menus of a freshly started MIDlet: the language choice, options, help, about, exit,
 * the per-game slot menu and pause and resume. Most tests begin from Phone.mainMenu. The first
 * test uses a bare start to see the language menu. Restarts through Phone.start reuse the same
 * in-memory record store, which is how saved settings are checked.
 */
package fentelin;

import static org.junit.Assert.*;

import org.junit.Test;

// Start, languages, sound, help, about, exit, slot menus, pause
public class StartTest {

	@Test
	public void firstRunShowsLogoThenLanguagesThenMainMenu() throws Exception {
		// A plain start, without mainMenu, stops on the language menu with its 4 entries.
		Phone phone = new Phone().start();
		assertEquals("lang", phone.get("menu.title"));
		assertEquals(4, phone.items().size());
		// FIRE picks the first entry, after which titles and items come from the string table.
		phone.press(Phone.FIRE);
		assertEquals(phone.string(0), phone.get("menu.title"));
		assertEquals(phone.string(25), phone.items().elementAt(0));
		assertEquals(Boolean.FALSE, phone.get("unnamed.GameSettings.flashing"));
		assertEquals(Boolean.TRUE, phone.get("music.playing"));
	}

	@Test
	public void languageIsSavedAndInForceAfterRestart() throws Exception {
		Phone phone = new Phone().start();
		// The third language entry switches item texts to German.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("SCHIEBEBLOECKE", phone.items().elementAt(1));
		// After the restart no language menu appears, and the German text is still in force.
		phone.start();
		assertEquals("SCHIEBEBLOECKE", phone.items().elementAt(1));
		// options, language, Francais
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
		assertEquals("lang", phone.get("menu.title"));
		// The fourth language entry gives French.
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("BLOCS GLISSANTS", phone.items().elementAt(1));
		// Picking the second item carries its text into the next menu's title.
		phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals("BLOCS GLISSANTS", phone.get("menu.title"));
	}

	@Test
	public void soundTogglesIsSavedAndStopsTheMusic() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		// The first options item shows string 45 while sound is on and string 46 once toggled.
		assertEquals(phone.string(45), phone.items().elementAt(0));
		phone.press(Phone.FIRE);
		assertEquals(phone.string(46), phone.items().elementAt(0));
		assertEquals(Boolean.FALSE, phone.get("music.playing"));
		phone.start();
		// The toggled sound flag was saved and is read back after the restart.
		assertEquals(Boolean.FALSE, phone.get("unnamed.GameSettings.soundEnabled"));
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE);
		assertEquals(Boolean.TRUE, phone.get("music.playing"));
	}

	@Test
	public void helpPagesAndBack() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(phone.string(1), phone.get("menu.hint"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(phone.string(0), phone.get("menu.title"));
		// Help reached from inside a game's menu shows string 21 and returns to a menu titled
		// string 29.
		phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(phone.string(21), phone.get("menu.hint"));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(phone.string(29), phone.get("menu.title"));
	}

	@Test
	public void aboutPageAndBack() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("about", phone.get("menu.title"));
		assertEquals("Acme Mobile", phone.items().elementAt(0));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(phone.string(0), phone.get("menu.title"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		// The seventh main menu item ends the MIDlet, so the bridge no longer reports
		// CommonMidlet.
		assertNotEquals("fentelin.CommonMidlet", phone.midlet().getClass().getName());
	}

	@Test
	public void slotMenuOffersContinueOnlyPastLevelOne() throws Exception {
		Phone phone = Phone.mainMenu();
		phone.press(Phone.FIRE);
		// With the saved level at one, the first game's slot menu has 4 items.
		assertEquals(4, phone.items().size());
		phone.press(Phone.RIGHT_SOFT);
		int[] levels = (int[]) phone.get("unnamed.GameSettings.levelIds");
		// Writing the second game's slot to 2 makes its slot menu list strings 32, 31 and 33 in
		// that order.
		levels[2] = 2;
		phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(phone.string(32), phone.items().elementAt(0));
		assertEquals(phone.string(31), phone.items().elementAt(1));
		assertEquals(phone.string(33), phone.items().elementAt(2));
	}

	@Test
	public void pauseStopsMusicAndResumePlaysIt() throws Exception {
		Phone phone = Phone.mainMenu();
		// pauseApp and startApp are called through the bridge, as the system would call them,
		// without any key press.
		org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(Boolean.FALSE, phone.get("music.playing"));
		org.microemu.MIDletBridge.getMIDletAccess().startApp();
		assertEquals(Boolean.TRUE, phone.get("music.playing"));
		assertEquals(Boolean.FALSE, phone.get("view.paused"));
	}
}
