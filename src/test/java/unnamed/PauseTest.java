package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Hiding the screen in a stage (an incoming call) pauses the game behind a prompt until OK. */
public class PauseTest {

	/** Calls the canvas's hideNotify or showNotify, as the phone does. */
	static void notify(String name) throws Exception {
		Method m = Game.canvas.getClass().getDeclaredMethod(name, new Class[0]);
		m.setAccessible(true);
		m.invoke(Game.canvas, new Object[0]);
	}

	static Object prompt() throws Exception {
		return Game.of(Game.canvas, "dirty");
	}

	@Test
	public void hidingTheScreenPausesTheStageUntilOk() throws Exception {
		PlayStageTest.toFirstStage();
		Object enemy = PlayStageTest.actor(1);
		notify("hideNotify");
		Thread.sleep(300);
		notify("showNotify");
		// the prompt to press OK shows and the stage stands still: the enemy doesn't come on
		assertEquals(Boolean.TRUE, prompt());
		int x = DropsTest.num(enemy, "posX");
		Thread.sleep(1500);
		assertEquals(x, DropsTest.num(enemy, "posX"));
		// another key leaves the prompt up; OK takes it away
		Game.press(Game.RIGHT);
		assertEquals(Boolean.TRUE, prompt());
		Game.press(Game.FIRE);
		assertEquals(Boolean.FALSE, prompt());
		// behind it, the pause menu (9); its back key returns to the stage
		assertEquals(9, Game.screen());
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(8, 2000));
	}
}
