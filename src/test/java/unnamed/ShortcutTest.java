package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Battle shortcuts in stage 1: keys 7, 9 and 0 cast the hero's skills, 1 and 3 use items. */
public class ShortcutTest {

	static int mp() throws Exception {
		return DropsTest.num(Game.of(PlayStageTest.hero, "stats"), "currentMp");
	}

	@Test
	public void skillKeysSpendManaAndAnItemKeyUsesItsItem() throws Exception {
		PlayStageTest.toFirstStage();
		// key 7: the first skill (slot 2 holds skill 1): mana spent, the hero plays the skill
		int mp = mp();
		Game.press('7');
		assertEquals(10, DropsTest.num(PlayStageTest.hero, "state"));
		assertTrue(mp() < mp);
		// keys 9 and 0: the second and third skills
		for (int i = 0; i < 2; i++) {
			Thread.sleep(1500);
			mp = mp();
			Game.press(i == 0 ? '9' : '0');
			assertTrue(mp() < mp);
		}
		// MP potions placed on key 3 (slot 1 holds item id + 1) refill mana; each frame the key is
		// held uses one
		DropsTest.add(3, 10);
		Game.call("Display", "giveStartItem", new Class[] {int.class, byte.class, short.class},
				new Object[] {new Integer(1), new Byte((byte) 1), new Short((short) 4)});
		for (int i = 0; i < 50 && DropsTest.num(PlayStageTest.hero, "state") > 4; i++) {
			Thread.sleep(100);
		}
		mp = mp();
		Game.press('3');
		assertTrue(mp() > mp);
		int left = DropsTest.stacks(3)[1];
		assertTrue(left > 0 && left < 10);
	}
}
