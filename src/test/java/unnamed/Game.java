package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as the README does, on MicroEmulator's headless device, and plays it with
 * keys. The game's classes come from the emulator's MIDlet class loader, so the test reaches them
 * through reflection.
 */
final class Game {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Object canvas;

	/** Starts the game once for this test JVM and waits for its canvas. */
	static synchronized void start() throws Exception {
		if (canvas != null) {
			return;
		}
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] {"--rms", "file", "unnamed.Main"});
			}
		};
		host.setDaemon(true);
		host.start();
		long end = System.currentTimeMillis() + 20000;
		while (canvas == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			Object midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null) {
				canvas = field(midlet.getClass(), "canvas").get(midlet);
			}
		}
	}

	static Field field(Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A static field of one of the game's classes. */
	static Object get(String className, String name) throws Exception {
		return field(canvas.getClass().getClassLoader().loadClass("unnamed." + className), name).get(null);
	}

	static int screen() throws Exception {
		return ((Integer) get("Display", "screenId")).intValue();
	}

	private static void key(String event, int code) throws Exception {
		Method m = canvas.getClass().getDeclaredMethod(event, new Class[] {int.class});
		m.setAccessible(true);
		m.invoke(canvas, new Object[] {new Integer(code)});
	}

	/** Presses and releases a key, a few frames apart. */
	static void press(int code) throws Exception {
		key("keyPressed", code);
		Thread.sleep(200);
		key("keyReleased", code);
		Thread.sleep(200);
	}

	/** Waits up to ms for the screen; true when it was reached. */
	static boolean waitFor(int screen, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (screen() != screen && System.currentTimeMillis() < end) {
			Thread.sleep(40);
		}
		return screen() == screen;
	}

	/** Holds a key down for ms, then releases it. */
	static void hold(int code, long ms) throws Exception {
		key("keyPressed", code);
		Thread.sleep(ms);
		key("keyReleased", code);
		Thread.sleep(200);
	}

	/** A field of an object of one of the game's classes. */
	static Object of(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	/** Calls a static method of one of the game's classes (private ones too). */
	static Object call(String className, String name, Class[] types, Object[] args) throws Exception {
		Method m = canvas.getClass().getClassLoader().loadClass("unnamed." + className).getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	/** Starts the game, answers the sound prompt with the soft key and the title with OK. */
	static void toMainMenu(int soundKey) throws Exception {
		start();
		org.junit.Assert.assertTrue(waitFor(20, 10000));
		press(soundKey);
		titleToMainMenu();
	}

	/** Waits for the title and answers it with OK. */
	static void titleToMainMenu() throws Exception {
		org.junit.Assert.assertTrue(waitFor(1, 20000));
		// the title takes its key once its intro has run
		for (int i = 0; i < 40 && screen() != 5; i++) {
			Thread.sleep(500);
			press(FIRE);
		}
		org.junit.Assert.assertTrue(waitFor(5, 1000));
	}
}
