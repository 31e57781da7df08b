package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Level up from the game menu: too little money, missing materials, success, and level 99. */
public class LevelUpTest {

	static int pending() throws Exception {
		return ((Byte) Game.get("Display", "pendingAction")).intValue();
	}

	/** OK on the preview, OK on the purchase prompt: the result message shown. */
	static int buy() throws Exception {
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		int result = pending();
		Game.press(Game.FIRE); // closes the message
		Game.press(Game.RIGHT_SOFT); // leaves the preview
		return result;
	}

	@Test
	public void moneyMaterialsAndTheTopLevel() throws Exception {
		GameMenuTest.toStage();
		Object hero = GameMenuTest.hero();
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 3000));
		for (int i = 0; i < 3; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(38, 2000));
		assertEquals(0, ((Integer) Game.of(hero, "coins")).intValue());
		assertEquals(2, buy()); // too little money
		java.lang.reflect.Method pay = hero.getClass().getDeclaredMethod("addCoins", new Class[] {int.class});
		pay.invoke(hero, new Object[] {new Integer(5000)});
		assertEquals(3, buy()); // the materials are missing
		BagTest.give(12, 4);
		short level = ((Short) Game.of(hero, "level")).shortValue();
		int cost = ((Short) Game.of(hero, "cooldown")).intValue();
		assertEquals(4, buy()); // levelled up: money and 3 materials spent
		assertEquals(level + 1, ((Short) Game.of(hero, "level")).intValue());
		assertEquals(5000 - cost, ((Integer) Game.of(hero, "coins")).intValue());
		assertEquals(1, BagTest.held(12));
		// at level 99, OK only shows notice 14
		Game.field(hero.getClass(), "level").set(hero, new Short((short) 99));
		Game.press(Game.FIRE);
		Vector messages = (Vector) Game.get("Display", "messages");
		assertEquals(new Integer(14), Game.of(messages.lastElement(), "textIndex"));
		assertEquals(Boolean.FALSE, Game.get("Display", "busy"));
	}
}
