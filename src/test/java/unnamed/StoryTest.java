package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The story: the chapter text leads to scene 1, whose story room runs a dialogue, then the stage change to the scene's fight. */
public class StoryTest {

	/** The page of the dialogue bubble (kind 8) shown, or -1. */
	static int page() throws Exception {
		Vector v = (Vector) Game.get("Display", "messages");
		for (int i = 0; i < v.size(); i++) {
			if (PlayStageTest.num(v.elementAt(i), "kind") == 8) {
				return PlayStageTest.num(v.elementAt(i), "pageIndex");
			}
		}
		return -1;
	}

	/** A new game's first stage, its door to the town (scene 0 set cleared), the chapter text and scene 1's first room, the story room. */
	static void toSceneOne() throws Exception {
		GameMenuTest.toStage();
		// in the tutorial phase the first room's door (x 220) leads to the town; scene 0 stands
		// cleared (PlayStageTest plays the clear), so the town shows the chapter text
		Object hero = Game.get("Actor", "hero");
		// past the enemy, which would stand in the way
		Game.field(hero.getClass(), "posX").setInt(hero, 190 << 8);
		for (int i = 0; i < 20 && PlayStageTest.num(hero, "posX") < 214 << 8; i++) {
			Game.hold(Game.RIGHT, 200);
		}
		SaveTest.setField(((Object[]) Game.get("Scene", "scenes"))[0], "nav", new Byte((byte) 2));
		Game.hold(Game.FIRE, 300);
		assertTrue(Game.waitFor(50, 20000));
		assertEquals(new Integer(1), Game.get("Keys", "storyPhase"));
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(8, 20000));
		Thread.sleep(500);
		PlayStageTest.hero = Game.get("Actor", "hero");
	}

	/** After the story room's dialogue, its stage change leads to scene 1's room 1, the enemy's. */
	static void toRoomOne() throws Exception {
		for (int i = 0; i < 250 && (RoomTest.room() != 0 || Game.screen() != 8); i++) {
			Thread.sleep(40);
		}
		assertEquals(0, RoomTest.room());
		Thread.sleep(500);
		PlayStageTest.hero = Game.get("Actor", "hero");
	}

	@Test
	public void cutsceneDialogueThenTheStageChangeLeadsToTheFight() throws Exception {
		toSceneOne();
		// scene 1 starts in the story room: nothing to fight, so its cutscene starts and shows its
		// dialogue
		assertEquals(1, RoomTest.room());
		assertTrue(Game.waitFor(10, 10000));
		assertEquals(0, page());
		// pages turn with FIRE or 5 only
		Game.press(Game.LEFT_SOFT);
		Game.press(Game.RIGHT);
		assertEquals(0, page());
		Game.press(Game.FIRE);
		assertEquals(1, page());
		Game.press('5');
		assertEquals(-1, page());
		assertEquals(8, Game.screen());
		// the cutscene goes on to its stage change, which leads to the scene's room 1 and its
		// enemy; the scene goes on
		toRoomOne();
		assertTrue(PlayStageTest.actor(1) != null);
		assertEquals(new Integer(1), Game.get("Keys", "storyPhase"));
		assertEquals(new Byte((byte) 0), Game.of(((Object[]) Game.get("Scene", "scenes"))[1], "nav"));
	}
}
