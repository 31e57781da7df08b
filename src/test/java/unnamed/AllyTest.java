package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first ally joins when scene 1 is played to its results, and fights at the hero's side. */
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

		// the next stage (scene 2, from the town's stage select): the ally damages its enemy
		// while the hero stands by
		TownTest.toTown();
		TownTest.pressAll(Game.RIGHT, 3);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(26, 2000));
		TownTest.nav(2, 0);
		// a held key scrolls the list; the locked scene 3 stops the cursor on row 2 with a notice
		while (TownTest.num("cursorSlot") < 2) {
			Game.press(Game.DOWN);
		}
		if (TownTest.notice() != -1) {
			Game.press(Game.FIRE);
		}
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(40, 2000));
		Thread.sleep(500);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(8, 20000));
		Object enemy = null;
		for (int i = 0; i < 100 && (enemy == null || Game.get("Actor", "leftAlly") == null); i++) {
			Thread.sleep(100);
			enemy = PlayStageTest.actor(1);
		}
		PlayStageTest.hero = Game.get("Actor", "hero");
		int hp = PlayStageTest.hp(enemy);
		for (int i = 0; i < 300 && PlayStageTest.hp(enemy) == hp; i++) {
			Object stats = Game.of(PlayStageTest.hero, "stats");
			Game.field(stats.getClass(), "currentHp").setInt(stats, PlayStageTest.num(stats, "maxHp"));
			Thread.sleep(100);
		}
		assertTrue(PlayStageTest.hp(enemy) < hp);
	}
}
