package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** An enemy's drops in stage 1: picked up into the bag, refused by a full tab, capped at 999. */
public class DropsTest {

	static int num(Object o, String name) throws Exception {
		return ((Number) Game.of(o, name)).intValue();
	}

	/** Display.addItem with the catalogue's item of this id, n times. */
	static void add(int id, int n) throws Exception {
		Object drop = Game.call("Drop", "byId", new Class[] {int.class}, new Object[] {new Integer(id)});
		for (int i = 0; i < n; i++) {
			Game.call("Display", "addItem", new Class[] {drop.getClass()}, new Object[] {drop});
		}
	}

	/** The bag's stacks of this id: {count, amount of the last}. */
	static int[] stacks(int id) throws Exception {
		Vector bag = (Vector) Game.get("Display", "inventory");
		int[] r = new int[2];
		for (int i = 0; i < bag.size(); i++) {
			if (num(Game.of(bag.elementAt(i), "entry"), "id") == id) {
				r[0]++;
				r[1] = num(bag.elementAt(i), "amount");
			}
		}
		return r;
	}

	/** Marks the kinds of the notices (SpeechBubble) on screen now. */
	static void watch(boolean[] seen) throws Exception {
		Vector messages = (Vector) Game.get("Display", "messages");
		for (int m = 0; m < messages.size(); m++) {
			seen[num(messages.elementAt(m), "kind")] = true;
		}
	}

	@Test
	public void dropsArePickedUpRefusedWhenTheTabIsFullAndCappedAt999() throws Exception {
		PlayStageTest.toFirstStage();
		Object hero = PlayStageTest.hero;
		// set up: the gear tab full (78 stacks, gear never stacks), HP potions at 999
		add(1, 78 - stacks(1)[0]);
		add(2, 999);
		assertEquals(999, stacks(2)[1]);
		// kill the enemy: it drops the weapon (1) and an HP potion (2) where it stood
		Object enemy = PlayStageTest.actor(1);
		boolean[] seen = new boolean[12];
		PlayStageTest.kill(enemy, seen);
		Object loot = PlayStageTest.actor(33);
		assertNotNull(loot);
		// walk onto the drops, watching the notices: 9 stack at 999, 11 tab full (5 picked up)
		for (int i = 0; i < 40 && !(seen[9] && seen[11]); i++) {
			int dx = num(loot, "posX") / 256 - num(hero, "posX") / 256;
			int dy = num(loot, "posY") / 256 - num(hero, "posY") / 256;
			if (dx > 4 || dx < -4) {
				Game.hold(dx > 0 ? '6' : '4', 120);
			} else if (dy > 4 || dy < -4) {
				Game.hold(dy > 0 ? '8' : '2', 120);
			} else {
				Thread.sleep(100);
			}
			watch(seen);
		}
		assertTrue(seen[9] && seen[11]);
		assertEquals(999, stacks(2)[1]);
		assertEquals(78, stacks(1)[0]);
		// the refused weapon stays on the ground; once gear is thrown away it is picked up
		Object weapon = PlayStageTest.actor(33);
		assertEquals(1, num(Game.of(weapon, "dropItem"), "id"));
		Game.call("Display", "removeItem", new Class[] {weapon.getClass().getDeclaredField("dropItem").getType()}, new Object[] {Game.of(weapon, "dropItem")});
		int left = stacks(1)[0];
		assertTrue(left < 78);
		seen[5] = false;
		for (int i = 0; i < 10 && !seen[5]; i++) {
			Game.hold(i % 2 == 0 ? '4' : '6', 60);
			watch(seen);
		}
		assertTrue(seen[5]);
		assertEquals(left + 1, stacks(1)[0]);
		assertEquals(null, PlayStageTest.actor(33));
	}
}
