package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The town: a first run (its own JVM, {@link #main}) starts a new game and saves it in the town
 * with the game's own recordSlot; each test continues that save and plays from the town.
 */
public class TownTest {

	public static void main(String[] args) throws Exception {
		SaveTest.deleteStores(new File(System.getProperty("user.home"), ".microemulator"));
		Game.toMainMenu(Game.LEFT_SOFT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(49, 5000));
		SaveTest.call("Display", "recordSlot", new Class[] {int.class}, new Object[] {new Integer(0)});
		System.exit(0);
	}

	/**
	 * Prepares the save, continues it and waits for the town; the tests share one game, and each
	 * ends in the town, where the next starts with the cursor on the shop.
	 */
	static void toTown() throws Exception {
		if (Game.canvas != null) {
			assertEquals(8, Game.screen());
			Game.field(Game.canvas.getClass(), "actionType").set(null, new Integer(0));
			return;
		}
		ProcessBuilder first = new ProcessBuilder(new String[] {
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"),
				"-cp", System.getProperty("java.class.path"), "unnamed.TownTest"});
		first.redirectErrorStream(true);
		first.redirectOutput(new File("target/town-first-run.log"));
		assertEquals(0, first.start().waitFor());
		Game.toMainMenu(Game.LEFT_SOFT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(37, 5000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(7, 5000));
		assertTrue(Game.waitFor(8, 20000));
		assertEquals(0, ((Integer) Game.get("Display", "currentStageId")).intValue());
	}

	static int num(String name) throws Exception {
		return ((Number) Game.get("Display", name)).intValue();
	}

	/** The text of the newest notice bubble, or -1. */
	static int notice() throws Exception {
		java.util.Vector v = (java.util.Vector) Game.get("Display", "messages");
		if (v.isEmpty()) {
			return -1;
		}
		Object b = v.lastElement();
		boolean icon = ((Number) Game.field(b.getClass(), "kind").get(b)).intValue() == 7;
		return ((Number) Game.field(b.getClass(), icon ? "textIndex" : "pageIndex").get(b)).intValue();
	}

	static void pressAll(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Game.press(key);
		}
	}

	@Test
	public void destinations() throws Exception {
		toTown();
		Game.field(SaveTest.load("Keys"), "storyPhase").set(null, new Integer(0));
		// skills: refused before story progress 25
		pressAll(Game.RIGHT, 2);
		assertEquals(2, num("actionType"));
		Game.press(Game.FIRE);
		assertEquals(18, notice());
		assertEquals(8, Game.screen());
		Game.field(SaveTest.load("Keys"), "storyPhase").set(null, new Integer(25));
		Thread.sleep(1500);
		openAndLeave(28);
		// the first area opens; the second is refused until the first is cleared
		Game.press(Game.RIGHT);
		openAndLeave(26);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(20, notice());
		assertEquals(8, Game.screen());
		// shop and lottery wheel
		Thread.sleep(1500);
		pressAll(Game.LEFT, 4);
		openAndLeave(27);
		Game.press(Game.RIGHT);
		openAndLeave(29);
		// with the areas before them cleared, the other three areas' stage selects open
		int scenes = ((Object[]) Game.get("Scene", "scenes")).length;
		for (int i = 0; i < scenes; i++) {
			nav(i, 2);
		}
		pressAll(Game.RIGHT, 3);
		for (int area = 1; area <= 3; area++) {
			openAndLeave(26);
			assertEquals(area, num("stageArea"));
			Game.press(Game.RIGHT);
		}
		for (int i = 0; i < scenes; i++) {
			nav(i, 0);
		}
	}

	/** Skills in town: an upgrade costs its level's price; too little money; level 4 is the top. */
	@Test
	public void skillUpgrade() throws Exception {
		toTown();
		Game.field(SaveTest.load("Keys"), "storyPhase").set(null, new Integer(25));
		pressAll(Game.RIGHT, 2);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(28, 2000));
		// the first skill, its list, upgrade: level 0 costs 100
		pressAll(Game.FIRE, 2);
		money(150);
		Game.press(Game.FIRE);
		assertEquals(9, notice());
		assertEquals(50, money());
		assertEquals(1, ((Number) Game.of(hero(), "gold")).intValue());
		Game.press(Game.FIRE);
		// level 1 costs 200
		Game.press(Game.FIRE);
		assertEquals(10, notice());
		Game.press(Game.FIRE);
		SaveTest.setField(hero(), "gold", new Short((short) 4));
		money(5000);
		Game.press(Game.FIRE);
		assertEquals(11, notice());
		Game.press(Game.FIRE);
		assertEquals(5000, money());
		assertEquals(4, ((Number) Game.of(hero(), "gold")).intValue());
		pressAll(Game.RIGHT_SOFT, 2);
		assertTrue(Game.waitFor(8, 2000));
	}

	/** OK opens the destination's screen; the right soft key goes back to the town. */
	static void openAndLeave(int screen) throws Exception {
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(screen, 2000));
		Thread.sleep(500);
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(8, 2000));
	}

	static void nav(int scene, int nav) throws Exception {
		SaveTest.setField(((Object[]) Game.get("Scene", "scenes"))[scene], "nav", new Byte((byte) nav));
	}

	@Test
	public void stageSelect() throws Exception {
		toTown();
		pressAll(Game.RIGHT, 3);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(26, 2000));
		// a cleared stage can't be entered again; the notice closes with OK
		nav(0, 2);
		Game.press(Game.FIRE);
		assertEquals(13, notice());
		Game.press(Game.FIRE);
		assertTrue(((java.util.Vector) Game.get("Display", "messages")).isEmpty());
		// moving down onto a locked stage: notice, the cursor stays
		nav(1, 3);
		Game.press(Game.DOWN);
		assertEquals(19, notice());
		Game.press(Game.FIRE);
		assertEquals(0, num("cursorSlot"));
		// a locked stage
		nav(0, 3);
		Game.press(Game.FIRE);
		assertEquals(12, notice());
		Game.press(Game.FIRE);
		// an open one shows its details
		nav(0, 0);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(40, 2000));
		Thread.sleep(500);
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(26, 2000));
		// the stage chosen by its row starts: row 2 is scene 2, where the locked scene 3 stops the
		// cursor (past the tutorial, whose prompt would hold the stage)
		Game.field(SaveTest.load("Keys"), "storyPhase").set(null, new Integer(25));
		nav(0, 2);
		nav(1, 2);
		nav(2, 0);
		nav(3, 3);
		pressAll(Game.DOWN, 2);
		assertEquals(19, notice());
		Game.press(Game.FIRE);
		assertEquals(2, num("cursorSlot"));
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(40, 2000));
		Thread.sleep(500);
		Game.press(Game.FIRE);
		assertTrue(Game.get("Display", "currentStage") == ((Object[]) Game.get("Scene", "scenes"))[2]);
		assertTrue(Game.waitFor(8, 20000));
		// back to the town: the system menu's last entry, twice
		LoadTest.toSystemMenu();
		Game.press(Game.UP);
		pressAll(Game.FIRE, 2);
		assertTrue(Game.waitFor(7, 5000));
		assertTrue(Game.waitFor(8, 20000));
		assertEquals(0, num("currentStageId"));
	}

	static Object hero() throws Exception {
		return ((Object[]) Game.get("Display", "units"))[0];
	}

	static void money(int points) throws Exception {
		SaveTest.setField(hero(), "coins", new Integer(points));
	}

	static int money() throws Exception {
		return ((Integer) Game.field(hero().getClass(), "coins").get(hero())).intValue();
	}

	static boolean flag(String name) throws Exception {
		return ((Boolean) Game.get("Display", name)).booleanValue();
	}

	static java.util.Vector bag() throws Exception {
		return (java.util.Vector) Game.get("Display", "inventory");
	}

	static Object stack(int id, int amount) throws Exception {
		Object base = SaveTest.call("Drop", "byId", new Class[] {int.class}, new Object[] {new Integer(id)});
		java.lang.reflect.Constructor r = SaveTest.load("SaveRecord").getDeclaredConstructor(new Class[] {base.getClass(), int.class});
		r.setAccessible(true);
		return r.newInstance(new Object[] {base, new Integer(amount)});
	}

	static int amount(Object stack) throws Exception {
		return ((Integer) Game.field(stack.getClass(), "amount").get(stack)).intValue();
	}

	/** Shop: buying (too little money, a stack past 999, a full bag tab) and selling (more than held). */
	@Test
	public void shop() throws Exception {
		toTown();
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(27, 2000));
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(41, 2000));
		bag().removeAllElements();
		// the grid, the first item (id 0), buy one
		pressAll(Game.FIRE, 3);
		assertTrue(flag("quantityPromptOpen"));
		money(0);
		Game.press(Game.FIRE);
		assertTrue(flag("helpShown"));
		Game.press(Game.FIRE);
		assertTrue(bag().isEmpty());
		money(1000);
		pressAll(Game.FIRE, 2);
		assertEquals(1, bag().size());
		assertEquals(900, money());
		Game.press(Game.FIRE);
		// a stack past 999
		Object held = bag().elementAt(0);
		SaveTest.setField(held, "amount", new Integer(999));
		pressAll(Game.FIRE, 2);
		assertEquals(6, notice());
		Game.press(Game.FIRE);
		assertEquals(999, amount(held));
		// a full tab
		SaveTest.setField(held, "amount", new Integer(5));
		while (bag().size() < 48) {
			bag().addElement(stack(2, 1));
		}
		Game.press(Game.FIRE);
		assertEquals(17, notice());
		Game.press(Game.FIRE);
		assertEquals(900, money());
		// back to buy or sell; sell
		pressAll(Game.RIGHT_SOFT, 4);
		assertEquals(27, Game.screen());
		bag().removeAllElements();
		held = stack(0, 5);
		bag().addElement(held);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(42, 2000));
		pressAll(Game.FIRE, 3);
		pressAll(Game.RIGHT, 2);
		assertEquals(3, num("buyQuantity"));
		// more than is held
		SaveTest.setField(held, "amount", new Integer(2));
		Game.press(Game.FIRE);
		assertTrue(flag("buyInsufficient"));
		Game.press(Game.FIRE);
		assertEquals(2, amount(held));
		assertEquals(900, money());
		// sell one at a tenth of the price
		pressAll(Game.FIRE, 2);
		assertEquals(1, amount(held));
		assertEquals(910, money());
		pressAll(Game.RIGHT_SOFT, 4);
		assertTrue(Game.waitFor(27, 2000));
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(8, 2000));
	}

	/** Shop: buying cell 2 adds cell 2's item; the bag opens on its first tab after the shop's last. */
	@Test
	public void shopCellAndBagTab() throws Exception {
		toTown();
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(27, 2000));
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(41, 2000));
		bag().removeAllElements();
		money(1000);
		// the grid, cell 2 (id 3: the catalogue's usable items are ids 0, 2, 3 ...), buy one
		Game.press(Game.FIRE);
		pressAll(Game.RIGHT, 2);
		pressAll(Game.FIRE, 3);
		assertEquals(1, BagTest.held(3));
		assertEquals(1, bag().size());
		Game.press(Game.FIRE);
		// the tabs: the materials (tab 2), then leave
		for (int i = 0; i < 4 && num("phase") != 0; i++) {
			Game.press(Game.RIGHT_SOFT);
		}
		pressAll(Game.RIGHT, 2);
		assertEquals(2, num("itemTab"));
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(27, 2000));
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(8, 2000));
		// the game menu's bag
		menuEntry(1, 31);
		assertEquals(0, num("itemTab"));
		leaveMenuEntry();
	}

	/** Opens the game menu's entry (its cursor kept from an earlier visit) and waits for its screen. */
	static void menuEntry(int entry, int screen) throws Exception {
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 3000));
		pressAll(Game.UP, 5);
		pressAll(Game.DOWN, entry);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(screen, 2000));
	}

	/** From a game menu entry back through the menu to the town. */
	static void leaveMenuEntry() throws Exception {
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 2000));
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(8, 2000));
	}

	/** Level-up from the game menu in the town. */
	@Test
	public void levelUp() throws Exception {
		toTown();
		menuEntry(3, 38);
		money(5000);
		BagTest.give(12, 3);
		int level = ((Number) Game.of(hero(), "level")).intValue();
		assertEquals(4, LevelUpTest.buy());
		assertEquals(level + 1, ((Number) Game.of(hero(), "level")).intValue());
		leaveMenuEntry();
	}

	/** Lottery wheel: too few points shows the help box; a spin costs 266; back waits for the stop. */
	@Test
	public void lotteryWheel() throws Exception {
		toTown();
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(29, 2000));
		bag().removeAllElements();
		money(265);
		Game.press(Game.FIRE);
		assertTrue(flag("helpShown"));
		Game.press(Game.RIGHT_SOFT);
		assertFalse(flag("helpShown"));
		assertEquals(29, Game.screen());
		money(1000);
		Game.press(Game.FIRE);
		assertEquals(-1, num("wheelState"));
		Game.press(Game.RIGHT_SOFT);
		assertEquals(29, Game.screen());
		long end = System.currentTimeMillis() + 60000;
		while (num("wheelState") == -1 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// stopped: 266 points paid, the prize is in the bag
		assertEquals(1, num("wheelState"));
		assertEquals(734, money());
		assertEquals(1, bag().size());
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(8, 2000));
	}
}
