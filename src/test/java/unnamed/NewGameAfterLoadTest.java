package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game while an earlier game's autosave exists: quitting its first room loads that autosave
 * as it was, and a new game started after it begins from phase 0 and the scene table's file.
 */
public class NewGameAfterLoadTest {

	static int sceneNav(int scene) throws Exception {
		Object s = ((Object[]) Game.get("Scene", "scenes"))[scene];
		return ((Byte) Game.of(s, "nav")).intValue();
	}

	static void newGame() throws Exception {
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(49, 5000));
		while (Game.get("Display", "units") == null) {
			Thread.sleep(50);
		}
	}

	/** The system menu's last entry, with its second OK. */
	static void quit() throws Exception {
		LoadTest.toSystemMenu();
		while (TownTest.num("menuIndex") != 4) {
			Game.press(Game.UP);
		}
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
	}

	@Test
	public void quitKeepsTheAutosaveAndANewGameStartsFresh() throws Exception {
		SaveTest.deleteStores(new java.io.File(System.getProperty("user.home"), ".microemulator"));
		Game.toMainMenu(Game.LEFT_SOFT);
		newGame();
		// the earlier game, autosaved: phase 15, stage 0 cleared, no skills on the shortcut keys
		Game.field(SaveTest.load("Keys"), "storyPhase").set(null, new Integer(15));
		TownTest.nav(0, 2);
		short[] shortcuts = (short[]) Game.get("Display", "rankBuffer");
		java.util.Arrays.fill(shortcuts, (short) 0);
		SaveTest.call("Display", "recordSlot", new Class[] {int.class}, new Object[] {new Integer(0)});
		// the new game's first room; a stage it clears that the autosave doesn't list
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(8, 20000));
		assertEquals(1, TownTest.num("currentStageId"));
		Thread.sleep(1000);
		Game.press('5');
		TownTest.nav(5, 2);
		// quit: the autosave is loaded into the town and stays at its phase
		quit();
		assertTrue(Game.waitFor(7, 3000));
		assertTrue(Game.waitFor(8, 20000));
		Thread.sleep(3000);
		assertEquals(8, Game.screen());
		assertEquals(0, TownTest.num("currentStageId"));
		assertEquals(new Integer(15), Game.get("Keys", "storyPhase"));
		assertEquals(2, sceneNav(0));
		assertEquals(0, sceneNav(5));
		// to the title, then a new game: phase 0, no stage cleared, the start skills on keys 2-4
		quit();
		assertTrue(Game.waitFor(19, 2000));
		Game.titleToMainMenu();
		newGame();
		assertEquals(new Integer(0), Game.get("Keys", "storyPhase"));
		assertEquals(0, sceneNav(0));
		shortcuts = (short[]) Game.get("Display", "rankBuffer");
		assertEquals(2, shortcuts[4]);
		assertEquals(1, shortcuts[5]);
	}
}
