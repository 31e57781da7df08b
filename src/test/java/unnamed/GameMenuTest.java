package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game menu from the right soft key, and its entries. */
public class GameMenuTest {

	/** A new game, to the first stage's first room. */
	static void toStage() throws Exception {
		Game.toMainMenu(Game.LEFT_SOFT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(49, 3000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(8, 20000));
		// the first training prompt waits for 5 (NewGameTest)
		Game.press('5');
		Thread.sleep(2000);
	}

	static Object hero() throws Exception {
		return ((Object[]) Game.get("Display", "units"))[0];
	}

	static Object stat(String name) throws Exception {
		return Game.field(hero().getClass(), name).get(hero());
	}

	@Test
	public void menuOpensEachEntryAndStatsWithNoPoints() throws Exception {
		toStage();
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 3000));
		// stats, bag, equipment, level-up, skills, system; the back key returns to the menu
		int[] entries = {30, 31, 39, 38, 32, 43};
		for (int i = 0; i < entries.length; i++) {
			Game.press(Game.FIRE);
			assertTrue(Game.waitFor(entries[i], 2000));
			if (i == 0) {
				// OK with 0 free points does nothing
				assertEquals(new Short((short) 0), stat("freePoints"));
				Object strength = stat("strengthBase");
				Game.press(Game.FIRE);
				assertEquals(30, Game.screen());
				assertEquals(strength, stat("strengthBase"));
			}
			Game.press(Game.RIGHT_SOFT);
			assertTrue(Game.waitFor(25, 2000));
			Game.press(Game.DOWN);
		}
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(8, 2000));
	}
}
