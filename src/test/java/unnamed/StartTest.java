package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: logo, sound prompt, loading, title and the main menu answering keys. */
public class StartTest {

	@Test
	public void startReachesTheMainMenu() throws Exception {
		Game.start();
		assertTrue(Game.waitFor(20, 10000));
		Game.press(Game.LEFT_SOFT);
		assertTrue(Game.waitFor(1, 20000));
		// a key before the title's intro has run is ignored
		Game.press(Game.FIRE);
		assertEquals(1, Game.screen());
		Thread.sleep(3000);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(5, 5000));
		int entry = ((Integer) Game.get("Display", "actionCount")).intValue();
		Game.press(Game.RIGHT);
		assertEquals(entry + 1, ((Integer) Game.get("Display", "actionCount")).intValue());
	}
}
