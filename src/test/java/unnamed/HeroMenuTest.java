package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** From the game menu: spend attribute points, then equipment for the hero and a joined ally. */
public class HeroMenuTest {

	static int num(Object o, String field) throws Exception {
		return ((Number) Game.of(o, field)).intValue();
	}

	static int num(String field) throws Exception {
		return ((Number) Game.get("Display", field)).intValue();
	}

	@Test
	public void spendPointsAndEquipFittingGear() throws Exception {
		GameMenuTest.toStage();
		Object hero = GameMenuTest.hero();
		// a level gained the game's own way gives 3 points
		java.lang.reflect.Method exp = hero.getClass().getDeclaredMethod("gainExp", new Class[] {int.class});
		exp.setAccessible(true);
		exp.invoke(hero, new Object[] {new Integer(num(hero, "expNeeded") + 1)});
		assertEquals(3, num(hero, "freePoints"));
		int strength = num(hero, "strengthBase");
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 3000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(30, 2000));
		Game.press(Game.FIRE);
		assertEquals(2, num(hero, "freePoints"));
		assertEquals(strength + 1, num(hero, "strengthBase"));
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 2000));

		// equipment: a weapon and an armour; each slot lists only what fits it
		BagTest.give(1, 1);
		BagTest.give(13, 1);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(39, 2000));
		Game.press(Game.RIGHT); // no ally has joined: still the hero
		assertEquals(0, num("categoryIndex"));
		Game.press(Game.FIRE);
		Vector list = (Vector) Game.get("Display", "itemList");
		assertEquals(1, list.size());
		Game.press(Game.RIGHT);
		assertEquals(1, list.size());
		Vector inventory = (Vector) Game.get("Display", "inventory");
		Object listed = inventory.elementAt(Integer.parseInt((String) list.elementAt(0)));
		assertEquals(7, num(Game.of(listed, "entry"), "type"));
		// slot 1: equip, the armour
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Object[] worn = (Object[]) Game.of(hero, "equipment");
		assertEquals(13, num(worn[1], "id"));
		assertEquals(0, BagTest.held(13));
		// back to the unit choice; once the left ally has joined, RIGHT shows that ally
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, num("lastState"));
		Game.field(Game.canvas.getClass().getClassLoader().loadClass("unnamed.Keys"), "leftEnabled").set(null, Boolean.TRUE);
		Game.press(Game.RIGHT);
		assertEquals(1, num("categoryIndex"));
		// eleven weapons fill two rows of five and one more: DOWN on the last row scrolls to it
		BagTest.give(1, 10);
		Game.press(Game.LEFT);
		TownTest.pressAll(Game.FIRE, 3);
		assertEquals(11, list.size());
		TownTest.pressAll(Game.DOWN, 2);
		assertEquals(1, num("pageIndex"));
	}
}
