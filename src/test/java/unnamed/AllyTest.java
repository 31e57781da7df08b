package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first ally joins when scene 1 is played to its results. */
public class AllyTest {

	@Test
	public void sceneOnesResultsBringTheFirstAlly() throws Exception {
		StoryTest.toSceneOne();
		assertEquals(Boolean.FALSE, Game.get("Keys", "leftEnabled"));
		Object before = ((Object[]) Game.get("Display", "units"))[1];
		// the story room's dialogue, then its stage change to room 1
		assertTrue(Game.waitFor(10, 10000));
		assertEquals(0, StoryTest.page());
		TownTest.pressAll(Game.FIRE, 2);
		StoryTest.toRoomOne();
		PlayStageTest.kill(PlayStageTest.actor(1), null);
		// the door at the top right, then its results
		RoomTest.toDoor(220, 16, 2);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(46, 3000));
		Thread.sleep(500);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(7, 3000));
		assertEquals(Boolean.TRUE, Game.get("Keys", "leftEnabled"));
		// unit 1 is made anew at the hero's level
		assertNotSame(before, ((Object[]) Game.get("Display", "units"))[1]);
		assertTrue(Game.waitFor(8, 20000));
	}
}
