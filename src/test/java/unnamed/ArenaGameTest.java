package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/**
 * The arena opened from the main menu, a challenge launched from it and its score in the
 * results, and the ways back to the main menu.
 */
public class ArenaGameTest {

	private static Object hero() throws Exception {
		return Game.get("Display", "hero");
	}

	private static boolean busy() throws Exception {
		return ((Boolean) Game.field(hero().getClass(), "busy").get(hero())).booleanValue();
	}

	private static int arenaState() throws Exception {
		Object res = Game.get("Resources", "instance");
		return ((Integer) Game.field(res.getClass(), "state").get(res)).intValue();
	}

	private static String page() throws Exception {
		Object layer = ((Object[]) Game.get("Resources", "layers"))[0];
		return layer == null ? null : layer.getClass().getName();
	}

	private static void call(String name, Class type, Object arg) throws Exception {
		Method m = hero().getClass().getDeclaredMethod(name, new Class[] {type});
		m.setAccessible(true);
		m.invoke(hero(), new Object[] {arg});
	}

	private static void static_(String className, String name, Integer arg) throws Exception {
		Class type = Game.canvas.getClass().getClassLoader().loadClass("unnamed." + className);
		Method m = type.getDeclaredMethod(name, new Class[] {int.class});
		m.setAccessible(true);
		m.invoke(null, new Object[] {arg});
	}

	private static void menuEntry(int entry) throws Exception {
		while (((Integer) Game.get("Display", "actionCount")).intValue() != entry) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.FIRE);
		Thread.sleep(300);
	}

	private static void assertMainMenu() throws Exception {
		assertFalse(busy());
		assertEquals(null, page());
		assertEquals(5, Game.screen());
	}

	/** The challenge's stage, cleared; FIRE on its screen 46 hands the score to the arena's results. */
	private static int playTheChallenge() throws Exception {
		// the challenge's stage loads and is played, with a new game's heroes
		assertTrue(Game.waitFor(8, 20000));
		assertEquals(1, ((Integer) Game.get("Display", "currentStageId")).intValue());
		// Stages can't be cleared in play yet: clear it as the exit does (Actor, job 20), then
		// the cleared stage's screen 46 hands its score to the arena on FIRE.
		Object stage = Game.get("Display", "currentStage");
		Game.field(stage.getClass(), "gameWon").set(null, Boolean.TRUE);
		static_("Display", "changeState", new Integer(46));
		Method rate = stage.getClass().getDeclaredMethod("computeRating", new Class[0]);
		rate.setAccessible(true);
		rate.invoke(stage, new Object[0]);
		assertTrue(Game.waitFor(46, 2000));
		Thread.sleep(500);
		int score = ((Integer) Game.field(stage.getClass(), "levelPoints").get(stage)).intValue();
		assertTrue(score > 0);
		Game.press(Game.FIRE);
		Thread.sleep(300);
		assertTrue(busy());
		assertEquals(112, arenaState());
		assertEquals("unnamed.RankingForm", page());
		return score;
	}

	@Test
	public void arenaOpensLaunchesShowsTheScoreAndCloses() throws Exception {
		Game.toMainMenu(Game.LEFT_SOFT);

		// entry 3: the create form; its back key returns to the main menu
		menuEntry(3);
		assertTrue(busy());
		assertEquals(1, arenaState());
		assertEquals("unnamed.ChallengeSetupForm", page());
		Game.press(Game.RIGHT_SOFT);
		assertMainMenu();
		// entry 4: the standing page, closed by the left soft key
		menuEntry(4);
		assertEquals(134, Game.screen());
		Game.press(Game.LEFT_SOFT);
		assertMainMenu();

		// entry 2: the challenge list; join the first challenge
		menuEntry(2);
		assertTrue(busy());
		assertEquals(3, arenaState());
		assertEquals("unnamed.ChallengeListScreen", page());
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// the arena hands the frame back to the game for the challenge's level
		assertFalse(busy());
		assertEquals(null, page());
		String id = (String) Game.get("Resources", "currentChallengeId");
		assertTrue(id != null);
		int score = playTheChallenge();
		Object results = ((Object[]) Game.get("Resources", "layers"))[0];
		Vector rows = (Vector) Game.field(results.getClass(), "rankEntries").get(results);
		boolean mine = false;
		for (int i = 0; i < rows.size(); i++) {
			Object row = rows.elementAt(i);
			mine |= "玩家1001".equals(Game.field(row.getClass(), "playerName").get(row))
					&& ((Integer) Game.field(row.getClass(), "score").get(row)).intValue() == score;
		}
		assertTrue(mine);
		// back: the results, then the list, then the main menu
		Game.press(Game.RIGHT_SOFT);
		assertEquals("unnamed.ChallengeListScreen", page());
		Game.press(Game.RIGHT_SOFT);
		assertMainMenu();

		// the form of entry 3 creates a challenge (OK) and plays it; from its results the list,
		// whose 发起挑战 opens the form that goes back to the list
		menuEntry(3);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		playTheChallenge();
		Game.press(Game.RIGHT_SOFT);
		assertEquals("unnamed.ChallengeListScreen", page());
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals("unnamed.ChallengeSetupForm", page());
		Game.press(Game.RIGHT_SOFT);
		assertEquals("unnamed.ChallengeListScreen", page());
		Game.press(Game.RIGHT_SOFT);
		assertMainMenu();
	}
}
