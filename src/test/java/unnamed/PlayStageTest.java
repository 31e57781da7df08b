package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing the first stage of a new game. */
public class PlayStageTest {

	static Object hero;

	static int num(Object o, String name) throws Exception {
		return ((Number) Game.of(o, name)).intValue();
	}

	static void toFirstStage() throws Exception {
		GameMenuTest.toStage();
		hero = Game.get("Actor", "hero");
	}

	/** The live actor of the kind, or null. */
	static Object actor(int kind) throws Exception {
		Object[] all = (Object[]) Game.get("Display", "actors");
		for (int i = 0; i < all.length; i++) {
			if (num(all[i], "id") >= 0 && num(all[i], "kind") == kind && !((Boolean) Game.of(all[i], "inactive")).booleanValue()) {
				return all[i];
			}
		}
		return null;
	}

	static int hp(Object a) throws Exception {
		return num(Game.of(a, "stats"), "currentHp");
	}

	/** Chases the enemy and hits it with combos (FIRE or 5) until it dies, noting the bubbles shown. */
	static void kill(Object enemy, boolean[] seen) throws Exception {
		for (int i = 0; i < 400 && actor(1) != null; i++) {
			if (seen != null) {
				DropsTest.watch(seen);
			}
			// a long fight must not end the game (GameOverTest plays that): low HP is topped up
			Object stats = Game.of(hero, "stats");
			if (hp(hero) < num(stats, "maxHp") / 3) {
				Game.field(stats.getClass(), "currentHp").setInt(stats, num(stats, "maxHp") / 2);
			}
			int dx = num(enemy, "posX") / 256 - num(hero, "posX") / 256;
			int dy = num(enemy, "posY") / 256 - num(hero, "posY") / 256;
			if (num(hero, "posX") / 256 > 160) {
				// the fight stays away from the doors (x 220, and y 300 at the lower left): FIRE
				// there leaves the room
				Game.hold(Game.LEFT, 300);
			} else if (num(hero, "posY") / 256 > 250) {
				Game.hold(Game.UP, 300);
			} else if (num(hero, "posX") / 256 + dx > 160 || num(hero, "posY") / 256 + dy > 250) {
				Game.field(enemy.getClass(), "posX").setInt(enemy, num(hero, "posX") + (24 << 8));
				Game.field(enemy.getClass(), "posY").setInt(enemy, num(hero, "posY"));
			} else if (dx > 20 || dx < -20) {
				Game.hold(dx > 0 ? Game.RIGHT : Game.LEFT, 150);
			} else if (dy > 8 || dy < -8) {
				Game.hold(dy > 0 ? Game.DOWN : Game.UP, 100);
			} else {
				if ((dx < 0) != ((Boolean) Game.of(hero, "flipX")).booleanValue()) {
					Game.hold(dx < 0 ? '4' : '6', 60);
				}
				Game.press(i % 2 == 0 ? Game.FIRE : '5');
			}
		}
	}

	@Test
	public void heroMovesFightsAndMeetsTheGoal() throws Exception {
		toFirstStage();
		// 6 or right walks right, 4 or left back, 8 down and 2 up
		int x = num(hero, "posX"), y = num(hero, "posY");
		Game.hold(Game.RIGHT, 400);
		assertTrue(num(hero, "posX") > x);
		Game.hold('4', 200);
		Game.hold('8', 400);
		assertTrue(num(hero, "posY") > y);
		y = num(hero, "posY");
		Game.hold(Game.UP, 200);
		assertTrue(num(hero, "posY") < y);
		// the stage's enemy (kind 1) fights back and is killed by combos (FIRE or 5): the goal is met
		Object enemy = actor(1);
		int heroHp = hp(hero), enemyHp = hp(enemy);
		assertEquals(Boolean.FALSE, Game.get("Scene", "gameWon"));
		kill(enemy, null);
		assertNull(actor(1));
		assertTrue(hp(hero) < heroHp);
		assertTrue(enemyHp > 0);
		assertEquals(Boolean.TRUE, Game.get("Scene", "gameWon"));
		// the hero walks to the door (its sign shows), stands and presses FIRE: the results, then
		// FIRE again goes to the town, which is loaded in full (no actors of the stage are left)
		RoomTest.toDoor(220, 16, 2);
		assertTrue(((short[]) Game.get("Display", "spriteStates"))[2] >= 0);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(46, 3000));
		Thread.sleep(500);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(7, 3000));
		assertTrue(Game.waitFor(8, 20000));
		assertEquals(Boolean.TRUE, Game.get("Display", "inTown"));
		assertEquals(-1, ((Integer) Game.get("Display", "actorCount")).intValue());
		// the clear paid the stage's money
		assertEquals(500, num(GameMenuTest.hero(), "coins"));
	}
}
