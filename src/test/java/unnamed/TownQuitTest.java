package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Quitting to the title from the town: the system menu's last entry, with a second OK. */
public class TownQuitTest {

	@Test
	public void lastSystemEntryQuitsToTheTitleAfterASecondOk() throws Exception {
		TownTest.toTown();
		LoadTest.toSystemMenu();
		// UP wraps to the last entry; the first OK only asks, and the back key cancels the question
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertTrue(SaveTest.flag("confirming"));
		Game.press(Game.RIGHT_SOFT);
		assertFalse(SaveTest.flag("confirming"));
		Game.press(Game.FIRE);
		assertEquals(43, Game.screen());
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(19, 2000));
		assertTrue(Game.waitFor(1, 20000));
	}
}
