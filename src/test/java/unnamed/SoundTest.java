package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Sound on at the start's prompt starts a looping player for the screen's track; the sound screen
 * (11) turns it off and on; the track follows the screen. Headless there
 * is no MIDI line: the emulator's player then reports STARTED and plays nothing.
 */
public class SoundTest {

	/** The player's state (Player.STARTED is 400); -1 for no player. */
	private static int playerState() throws Exception {
		Object player = Game.get("Display", "player");
		if (player == null) {
			return -1;
		}
		Method m = player.getClass().getMethod("getState", new Class[0]);
		m.setAccessible(true);
		return ((Integer) m.invoke(player, new Object[0])).intValue();
	}

	@Test
	public void soundOnPlaysTheScreensTrack() throws Exception {
		Game.start();
		assertTrue(Game.waitFor(20, 10000));
		assertNull(Game.get("Display", "player"));
		Game.press(Game.LEFT_SOFT);
		assertTrue(Game.waitFor(1, 20000));
		// the title's track, /game_menu.mid (opening the MIDI system may take a while)
		long end = System.currentTimeMillis() + 20000;
		while (playerState() != 400 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(400, playerState());
		assertEquals(1, ((Integer) Game.get("Display", "currentTrack")).intValue());

		// the main menu's entry 5, the sound screen: FIRE turns the sound off, then on again
		Thread.sleep(3000);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(5, 5000));
		while (((Integer) Game.get("Display", "actionCount")).intValue() != 5) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(11, 2000));
		Game.press(Game.FIRE);
		assertNull(Game.get("Display", "player"));
		Game.press(Game.FIRE);
		assertEquals(400, playerState());
		assertEquals(1, ((Integer) Game.get("Display", "currentTrack")).intValue());

		// the track follows the screen: a new game's story (track 0), then its first stage (4)
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(5, 2000));
		while (((Integer) Game.get("Display", "actionCount")).intValue() != 0) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(49, 3000));
		assertEquals(0, ((Integer) Game.get("Display", "currentTrack")).intValue());
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(8, 20000));
		assertEquals(4, ((Integer) Game.get("Display", "currentTrack")).intValue());
		assertEquals(400, playerState());
	}
}
