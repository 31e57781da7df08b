package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game: the story text, then the first stage loads and is played. */
public class NewGameTest {

	@Test
	public void newGameRunsTheStoryAndLoadsTheFirstStage() throws Exception {
		Game.toMainMenu(Game.LEFT_SOFT);
		// entry 0 is the new game
		assertEquals(0, ((Integer) Game.get("Display", "actionCount")).intValue());
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(49, 3000));
		// the story scrolls until FIRE or 5 skips it
		Thread.sleep(1000);
		assertEquals(49, Game.screen());
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(8, 20000));
		assertEquals(1, ((Integer) Game.get("Display", "currentStageId")).intValue());
		assertNotNull(Game.get("Actor", "hero"));
	}
}
