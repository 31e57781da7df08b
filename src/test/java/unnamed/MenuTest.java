package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's own screens: help pages, the scrolling about text and the exit prompt. */
public class MenuTest {

	static int num(String name) throws Exception {
		return ((Number) Game.get("Display", name)).intValue();
	}


	static boolean exitPrompt() throws Exception {
		return ((Boolean) Game.field(Game.canvas.getClass(), "gameOver").get(Game.canvas)).booleanValue();
	}

	static void pressTimes(int key, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Game.press(key);
		}
	}

	@Test
	public void helpAboutAndExit() throws Exception {
		Game.toMainMenu(Game.RIGHT_SOFT);
		// entry 6: help, UP stops at the first page and DOWN at the last
		pressTimes(Game.LEFT, 3);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(12, 2000));
		Game.press(Game.UP);
		assertEquals(0, num("animPhase"));
		pressTimes(Game.DOWN, 9);
		int last = num("animPhase");
		assertTrue(last > 0 && last == num("animCounter") - 1);
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(5, 2000));
		// entry 7: about scrolls between 0 and 15
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(4, 2000));
		Game.press(Game.UP);
		assertEquals(0, num("aboutScroll"));
		pressTimes(Game.DOWN, 17);
		assertEquals(15, num("aboutScroll"));
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(5, 2000));
		// entry 8: the exit prompt ignores LEFT/RIGHT, RSK cancels it, OK ends the MIDlet
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertTrue(exitPrompt());
		Game.press(Game.LEFT);
		assertEquals(8, num("actionCount"));
		Game.press(Game.RIGHT_SOFT);
		assertFalse(exitPrompt());
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Thread.sleep(500);
		assertTrue(((Boolean) Game.get("Display", "exitRequested")).booleanValue());
		Object main = Game.get("Main", "app");
		assertTrue(((Boolean) Game.field(main.getClass(), "destroyed").get(main)).booleanValue());
	}
}
