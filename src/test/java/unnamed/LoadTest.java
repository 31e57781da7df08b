package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Load a slot from the system menu in a stage; the autosave after a training section. */
public class LoadTest {

	/** From the play screen to the system menu's entries. */
	static void toSystemMenu() throws Exception {
		Game.press(Game.RIGHT_SOFT);
		assertTrue(Game.waitFor(25, 3000));
		for (int i = 0; i < 5; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(43, 2000));
	}

	@Test
	public void loadFromTheSystemMenuThenAutosaveAfterTraining() throws Exception {
		SaveTest.deleteStores(new java.io.File(System.getProperty("user.home"), ".microemulator"));
		GameMenuTest.toStage();
		// the story stands at phase 10, which has a training section in the town
		Game.field(SaveTest.load("Keys"), "storyPhase").set(null, new Integer(10));
		toSystemMenu();
		// save to slot 1 (entry 2), then change what was saved
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Object hero = GameMenuTest.hero();
		Object level = Game.of(hero, "level");
		SaveTest.setField(hero, "level", new Short((short) 40));
		Vector bag = (Vector) Game.get("Display", "inventory");
		int items = bag.size();
		bag.addElement(bag.isEmpty() ? new Object() : bag.elementAt(0));
		Game.field(SaveTest.load("Keys"), "storyPhase").set(null, new Integer(25));
		// entry 1 lists the slots; OK on the empty slot 2 only shows its message
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertTrue(SaveTest.flag("noSaveShown"));
		assertEquals(43, Game.screen());
		Game.press(Game.FIRE);
		assertFalse(SaveTest.flag("noSaveShown"));
		// slot 1 brings the saved game back in the town
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertTrue(Game.waitFor(8, 8000));
		assertEquals(0, ((Integer) Game.get("Display", "currentStageId")).intValue());
		assertEquals(level, Game.of(GameMenuTest.hero(), "level"));
		assertEquals(items, ((Vector) Game.get("Display", "inventory")).size());
		assertEquals(new Integer(10), Game.get("Keys", "storyPhase"));
		// phase 10 starts its training section as the town loads. Its one step waits for key 5;
		// the section's end autosaves slot 0
		short[] slots = (short[]) Game.get("Display", "slotIds");
		assertEquals(-1, slots[0]);
		Thread.sleep(1000);
		assertEquals(Boolean.TRUE, Game.get("TrainingEntry", "loaded"));
		Game.press('5');
		assertEquals(Boolean.FALSE, Game.get("TrainingEntry", "loaded"));
		assertEquals(new Integer(15), Game.get("Keys", "storyPhase"));
		assertEquals(((Short) level).shortValue(), slots[0]);
	}
}
