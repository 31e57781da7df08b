package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** In the first stage: generated characters' stats, the right ally's skill costs, a scene's drop portraits. */
public class StatsAndSkillsTest {

	static Class type(String name) throws Exception {
		return Game.canvas.getClass().getClassLoader().loadClass("unnamed." + name);
	}

	/** A new object of the class, by its constructor of these types. */
	static Object make(String name, Class[] types, Object[] args) throws Exception {
		Constructor c = type(name).getDeclaredConstructor(types);
		c.setAccessible(true);
		return c.newInstance(args);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Game.field(o.getClass(), name).set(o, value);
	}

	static int num(Object o, String name) throws Exception {
		return PlayStageTest.num(o, name);
	}

	/** Calls the skill method on a kind 3 actor (the right ally) that unit 2 feeds, with this MP. */
	static void cast(String skill, int mp) throws Exception {
		Object unit = ((Object[]) Game.get("Display", "units"))[2];
		Object ally = make("Actor", new Class[0], new Object[0]);
		set(ally, "kind", new Integer(3));
		set(ally, "frames", ((Object[]) Game.get("Display", "tiles"))[3]);
		set(ally, "stats", unit);
		set(unit, "currentMp", new Short((short) mp));
		Method m = type("Actor").getDeclaredMethod(skill, new Class[0]);
		m.setAccessible(true);
		m.invoke(ally, new Object[0]);
	}

	@Test
	public void generatedStatsSkillCostsAndPortraits() throws Exception {
		GameMenuTest.toStage();
		// the level and seed given are kept
		Object s = make("PlayerStats", new Class[] {short.class, short.class}, new Object[] {new Short((short) 5), new Short((short) 7)});
		assertEquals(5, num(s, "level"));
		assertEquals(7, num(s, "seed"));
		// an empowered enemy (params[1] not -1) gains by its level: hp 30 a level
		Object enemy = make("Actor", new Class[0], new Object[0]);
		set(enemy, "kind", new Integer(1));
		set(enemy, "params", new short[] {0, 0});
		s = make("PlayerStats", new Class[] {short.class, short.class, enemy.getClass()}, new Object[] {new Short((short) 4), new Short((short) 20), enemy});
		assertEquals(4, num(s, "baseFactor"));
		assertEquals(120, num(s, "maxHpGain"));

		// unit 2's skills cost 10, 20 and 30 MP plus 10 a skill level: short MP casts nothing
		Object unit = ((Object[]) Game.get("Display", "units"))[2];
		cast("castThirdSkill", 20); // enough only for the first skill
		assertEquals(20, num(unit, "currentMp"));
		cast("castThirdSkill", 40);
		assertEquals(0, num(unit, "currentMp"));
		set(unit, "silver", new Short((short) 1));
		cast("castSecondSkill", 30); // the second skill at level 2 costs 40
		assertEquals(30, num(unit, "currentMp"));
		set(unit, "silver", new Short((short) 0));

		// a drop list whose first id is unknown draws the plain block
		Object scene = ((Object[]) Game.get("Scene", "scenes"))[0];
		set(scene, "dropIds", "99,1");
		Method draw = null;
		Method[] all = scene.getClass().getDeclaredMethods();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getName().equals("drawTickerWithDrops")) {
				draw = all[i];
			}
		}
		draw.setAccessible(true);
		Integer n = new Integer(0);
		draw.invoke(scene, new Object[] {Image.createImage(240, 320).getGraphics(), n, n, n, n, n, n, n});
		set(scene, "dropIds", "");
	}
}
