package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

/**
 * Saves kept across a restart: a first run (its own JVM, {@link #main}) plays a game and saves
 * it; this run continues it from the main menu, deletes a slot and loads the autosave.
 */
public class SaveTest {

	/**
	 * The first run. A new game, then what a game in progress holds (the hero and an ally, an
	 * item in the bag and one worn, a cleared stage, story progress), saved by the game's own
	 * recordSlot to the autosave slot and slot 1 as the autosave and the system menu do.
	 */
	public static void main(String[] args) throws Exception {
		try {
			firstRun();
		} finally {
			// the emulator's threads would keep a failed run alive
			System.exit(1);
		}
	}

	private static void firstRun() throws Exception {
		deleteStores(new File(System.getProperty("user.home"), ".microemulator"));
		Game.toMainMenu(Game.LEFT_SOFT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(49, 5000));
		// the new game's heroes are made right after screen 49 is entered
		Object[] units = null;
		for (int i = 0; units == null && i < 100; i++) {
			Thread.sleep(50);
			units = (Object[]) Game.get("Display", "units");
		}
		setField(units[0], "level", new Short((short) 12));
		setField(units[1], "level", new Short((short) 4));
		Class drop = load("Drop");
		Object base = call("Drop", "byId", new Class[] {int.class}, new Object[] {new Integer(1)});
		Constructor c = drop.getDeclaredConstructor(new Class[] {drop, byte.class, byte.class});
		c.setAccessible(true);
		Object rolled = c.newInstance(new Object[] {base, new Byte((byte) 3), new Byte((byte) 2)});
		Constructor r = load("SaveRecord").getDeclaredConstructor(new Class[] {drop, int.class});
		r.setAccessible(true);
		((Vector) Game.get("Display", "inventory")).addElement(r.newInstance(new Object[] {rolled, new Integer(5)}));
		Array.set(Game.field(units[0].getClass(), "equipment").get(units[0]), 0, rolled);
		Object scene = ((Object[]) Game.get("Scene", "scenes"))[2];
		setField(scene, "nav", new Byte((byte) 2));
		setField(scene, "levelStars", new Byte((byte) 3));
		Game.field(load("Keys"), "storyPhase").set(null, new Integer(30));
		call("Display", "recordSlot", new Class[] {int.class}, new Object[] {new Integer(0)});
		call("Display", "recordSlot", new Class[] {int.class}, new Object[] {new Integer(1)});
		System.exit(0);
	}

	@Test
	public void savesComeBackAfterRestart() throws Exception {
		ProcessBuilder first = new ProcessBuilder(new String[] {
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"), "-Dsun.reflect.inflationThreshold=2147483647",
				"-cp", System.getProperty("java.class.path"), "unnamed.SaveTest"});
		first.redirectErrorStream(true);
		first.redirectOutput(new File("target/save-first-run.log"));
		assertEquals(0, first.start().waitFor());

		Game.toMainMenu(Game.LEFT_SOFT);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(37, 5000));
		short[] slots = (short[]) Game.get("Display", "slotIds");
		assertEquals(12, slots[0]);
		assertEquals(12, slots[1]);
		assertEquals(-1, slots[2]);
		// 0 on the autosave slot does nothing
		Game.press('0');
		assertFalse(flag("exitFlag"));
		// OK on an empty slot only shows its message, and OK closes it
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue(flag("noSaveShown"));
		assertEquals(37, Game.screen());
		Game.press(Game.FIRE);
		assertFalse(flag("noSaveShown"));
		// delete slot 1: 0, then OK
		Game.press(Game.UP);
		Game.press('0');
		assertTrue(flag("exitFlag"));
		Game.press(Game.FIRE);
		assertFalse(flag("exitFlag"));
		assertEquals(-1, slots[1]);
		assertEquals(Boolean.FALSE, call("SaveStore", "load", new Class[] {int.class}, new Object[] {new Integer(3)}));
		// continue the autosave
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(7, 5000));
		assertEquals(0, ((Integer) Game.get("Display", "currentStageId")).intValue());
		Object[] units = (Object[]) Game.get("Display", "units");
		assertEquals(new Short((short) 12), Game.field(units[0].getClass(), "level").get(units[0]));
		assertEquals(new Short((short) 4), Game.field(units[1].getClass(), "level").get(units[1]));
		Vector bag = (Vector) Game.get("Display", "inventory");
		assertEquals(1, bag.size());
		assertEquals(new Integer(5), Game.field(bag.elementAt(0).getClass(), "amount").get(bag.elementAt(0)));
		Object worn = Array.get(Game.field(units[0].getClass(), "equipment").get(units[0]), 0);
		assertNotNull(worn);
		assertEquals(3, ((short[]) Game.field(worn.getClass(), "bonuses").get(worn))[2]);
		Object scene = ((Object[]) Game.get("Scene", "scenes"))[2];
		assertEquals(new Byte((byte) 2), Game.field(scene.getClass(), "nav").get(scene));
		assertEquals(new Byte((byte) 3), Game.field(scene.getClass(), "levelStars").get(scene));
		assertEquals(new Integer(30), Game.get("Keys", "storyPhase"));
	}


	static boolean flag(String name) throws Exception {
		return ((Boolean) Game.field(Game.canvas.getClass(), name).get(Game.canvas)).booleanValue();
	}

	static Class load(String name) throws Exception {
		return Game.canvas.getClass().getClassLoader().loadClass("unnamed." + name);
	}

	static void setField(Object o, String name, Object value) throws Exception {
		Game.field(o.getClass(), name).set(o, value);
	}

	static Object call(String className, String name, Class[] types, Object[] args) throws Exception {
		Method m = load(className).getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	static void deleteStores(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteStores(files[i]);
			files[i].delete();
		}
	}
}
