package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game menu's skills: a skill set on a shortcut key there casts from that key in the stage. */
public class SkillKeyTest {

	@Test
	public void skillSetOnKeyThreeCastsFromIt() throws Exception {
		PlayStageTest.toFirstStage();
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 3000));
		TownTest.pressAll(Game.DOWN, 4);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(32, 2000));
		// the first skill, its list, set on a key; the slot cursor moves from key 1 to key 3
		TownTest.pressAll(Game.FIRE, 2);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		// slot 1 (key 3) holds skill 1 (kind 2, index + 1); slot 2 (key 7) held it and is cleared
		short[] slots = (short[]) Game.get("Display", "rankBuffer");
		assertEquals(2, slots[2]);
		assertEquals(1, slots[3]);
		assertEquals(0, slots[5]);
		TownTest.leaveMenuEntry();
		int mp = ShortcutTest.mp();
		Game.press('3');
		assertEquals(10, DropsTest.num(PlayStageTest.hero, "state"));
		assertTrue(ShortcutTest.mp() < mp);
	}
}
