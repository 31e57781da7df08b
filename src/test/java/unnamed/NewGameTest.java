package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A new game: the story text, then the first stage loads with its first training prompt. */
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
		Object hero = Game.get("Actor", "hero");
		assertNotNull(hero);
		// the first training prompt waits for its key (5 or FIRE): another is ignored, the hero
		// doesn't walk
		Thread.sleep(1000);
		assertEquals(Boolean.TRUE, Game.get("TrainingEntry", "loaded"));
		int x = PlayStageTest.num(hero, "posX");
		Game.hold(Game.RIGHT, 400);
		assertEquals(x, PlayStageTest.num(hero, "posX"));
		assertEquals(Boolean.TRUE, Game.get("TrainingEntry", "loaded"));
		Game.press('5');
		assertEquals(Boolean.FALSE, Game.get("TrainingEntry", "loaded"));
		Game.hold(Game.RIGHT, 400);
		assertTrue(PlayStageTest.num(hero, "posX") > x);
	}
}
