package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The bag from the game menu: use an item, a revive item refused by hand, discard a count, worn
 * gear kept.
 */
public class BagTest {

	/** Puts count items of this id into the bag with the game's own Display.addItem. */
	static void give(int id, int count) throws Exception {
		ClassLoader loader = Game.canvas.getClass().getClassLoader();
		Class drop = loader.loadClass("unnamed.Drop");
		java.lang.reflect.Method byId = drop.getDeclaredMethod("byId", new Class[] {int.class});
		byId.setAccessible(true);
		Object item = byId.invoke(null, new Object[] {new Integer(id)});
		java.lang.reflect.Method add = Game.canvas.getClass().getDeclaredMethod("addItem", new Class[] {drop});
		add.setAccessible(true);
		for (int i = 0; i < count; i++) {
			add.invoke(null, new Object[] {item});
		}
	}

	/** The amount held of this id, 0 when no stack holds it. */
	static int held(int id) throws Exception {
		Vector inventory = (Vector) Game.get("Display", "inventory");
		for (int i = 0; i < inventory.size(); i++) {
			Object stack = inventory.elementAt(i);
			if (((Number) Game.of(Game.of(stack, "entry"), "id")).intValue() == id) {
				return ((Integer) Game.of(stack, "amount")).intValue();
			}
		}
		return 0;
	}

	@Test
	public void useReviveRefusedDiscardClampedAndWornGearKept() throws Exception {
		GameMenuTest.toStage();
		give(10, 3); // potions
		give(11, 1); // a revive item
		give(12, 5); // materials
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 3000));
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(31, 2000));
		// the grid, the first potion, its options, use
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(2, held(10));
		// the revive item can't be used by hand: notice 7, nothing used
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Vector messages = (Vector) Game.get("Display", "messages");
		assertEquals(new Integer(7), Game.of(messages.lastElement(), "textIndex"));
		assertEquals(1, held(11));
		Game.press(Game.FIRE);
		// up to the tabs, right twice to the materials, discard
		Game.press(Game.UP);
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertTrue(((Boolean) Game.get("Display", "amountDialogOpen")).booleanValue());
		// the count stays between 1 and the 5 held
		Game.press(Game.LEFT);
		assertEquals(new Short((short) 1), Game.get("Display", "dialogChoice"));
		for (int i = 0; i < 6; i++) {
			Game.press(Game.RIGHT);
		}
		assertEquals(new Short((short) 5), Game.get("Display", "dialogChoice"));
		Game.press(Game.LEFT);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals(2, held(12));
		assertFalse(((Boolean) Game.get("Display", "amountDialogOpen")).booleanValue());
		// gear: the worn weapon can't be discarded (notice 16); the armour can
		give(1, 1);
		give(13, 1);
		((Object[]) Game.of(GameMenuTest.hero(), "equipment"))[0] =
				Game.call("Drop", "byId", new Class[] {int.class}, new Object[] {new Integer(1)});
		Game.press(Game.UP);
		Game.press(Game.LEFT);
		for (int i = 0; i < 4; i++) {
			Game.press(Game.FIRE);
		}
		assertEquals(new Integer(16), Game.of(messages.lastElement(), "textIndex"));
		Game.press(Game.FIRE);
		assertEquals(1, held(1));
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.RIGHT);
		for (int i = 0; i < 3; i++) {
			Game.press(Game.FIRE);
		}
		assertEquals(0, held(13));
		assertEquals(1, held(1));
	}
}
