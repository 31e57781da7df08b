package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hero's death in stage 1: a revive item in a battle shortcut is used; without one, OK leads to the title. */
public class GameOverTest {

	/** Leaves the hero 1 HP, so the enemy's next hit kills. */
	static void nearlyDead() throws Exception {
		Object stats = Game.of(PlayStageTest.hero, "stats");
		Game.field(stats.getClass(), "currentHp").setShort(stats, (short) 1);
	}

	/** One step of the hero towards the enemy, where its attacks reach him. */
	static void nearEnemy() throws Exception {
		int dx = DropsTest.num(PlayStageTest.actor(1), "posX") / 256 - DropsTest.num(PlayStageTest.hero, "posX") / 256;
		if (dx > 16 || dx < -16) {
			Game.hold(dx > 0 ? Game.RIGHT : Game.LEFT, 100);
		} else {
			Thread.sleep(100);
		}
	}

	static boolean flag(String name) throws Exception {
		return ((Boolean) Game.get("Actor", name)).booleanValue();
	}

	@Test
	public void aReviveItemInAShortcutSavesTheHeroOtherwiseOkGoesToTheTitle() throws Exception {
		PlayStageTest.toFirstStage();
		Object hero = PlayStageTest.hero;
		// a revive item (id 4) on key 1: slot 0 holds the item's id + 1
		DropsTest.add(4, 1);
		Game.call("Display", "giveStartItem", new Class[] {int.class, byte.class, short.class},
				new Object[] {new Integer(0), new Byte((byte) 1), new Short((short) 5)});
		nearlyDead();
		// the enemy's hit would kill: the item is used up and the hero gets up with full HP (the
		// enemy may have hit again since)
		for (int i = 0; i < 300 && DropsTest.stacks(4)[0] > 0; i++) {
			nearEnemy();
		}
		assertEquals(0, DropsTest.stacks(4)[0]);
		assertTrue(PlayStageTest.hp(hero) > DropsTest.num(Game.of(hero, "stats"), "maxHp") / 2);
		assertTrue(!flag("dying"));
		// no revive item left: the hero dies; once the death has played (bossDead), OK goes to the
		// title
		nearlyDead();
		for (int i = 0; i < 300 && !flag("bossDead"); i++) {
			nearEnemy();
		}
		assertTrue(flag("bossDead"));
		Thread.sleep(500);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(19, 3000));
		assertTrue(Game.waitFor(1, 20000));
	}
}
