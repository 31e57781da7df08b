package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Scene 0's two rooms, stage 1's rooms 1 and 3: room 1's door at its lower left leads to room 3, room 3's door back. */
public class RoomTest {

	/** Walks to the door at x, y (pixels) until its sign (map slot sign) shows, then presses FIRE. */
	static void useDoor(int x, int y, int sign) throws Exception {
		toDoor(x, y, sign);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(23, 3000));
		assertTrue(Game.waitFor(8, 20000));
		Thread.sleep(500);
		PlayStageTest.hero = Game.get("Actor", "hero");
	}

	static void toDoor(int x, int y, int sign) throws Exception {
		Object hero = PlayStageTest.hero;
		for (int i = 0; i < 300 && ((short[]) Game.get("Display", "spriteStates"))[sign] < 0; i++) {
			int dx = x - DropsTest.num(hero, "posX") / 256, dy = y - DropsTest.num(hero, "posY") / 256;
			if (dx > 6 || dx < -6) {
				Game.hold(dx > 0 ? Game.RIGHT : Game.LEFT, 100);
			} else {
				Game.hold(dy > 0 ? Game.DOWN : Game.UP, 100);
			}
		}
		Thread.sleep(300);
	}

	static int room() throws Exception {
		return ((Integer) Game.get("Display", "currentEntry")).intValue();
	}

	@Test
	public void aDoorLeadsToTheNextRoomAndAnotherBack() throws Exception {
		PlayStageTest.toFirstStage();
		assertEquals(0, room());
		// a door in the left half of the room leads to the next room of the scene's list
		useDoor(40, 300, 4);
		assertEquals(2, room());
		assertNull(PlayStageTest.actor(1));
		// UP held at the room's top edge: the hero stops there and the frames go on
		Object hero = PlayStageTest.hero;
		Game.field(hero.getClass(), "posY").setInt(hero, 24 << 8);
		int frames = ((Integer) Game.get("Display", "screenFrames")).intValue();
		Game.hold(Game.UP, 1500);
		assertTrue(((Integer) Game.get("Display", "screenFrames")).intValue() - frames > 5);
		assertTrue(DropsTest.num(hero, "posY") / 256 < 24 && DropsTest.num(hero, "posY") / 256 >= 16);
		// one in the right half leads back, where the enemy waits again
		useDoor(220, 300, 1);
		assertEquals(0, room());
		assertNotNull(PlayStageTest.actor(1));
	}
}
