package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The system menu from the game menu in a stage: save to a slot, then leave for the town. */
public class SystemMenuTest {

	@Test
	public void saveToASlotThenLeaveTheStage() throws Exception {
		SaveTest.deleteStores(new java.io.File(System.getProperty("user.home"), ".microemulator"));
		GameMenuTest.toStage();
		LoadTest.toSystemMenu();
		// the entries' cursor is drawn
		assertTrue(SaveTest.flag("confirmed"));
		// entry 0 is help: 16 pages, from the first
		Game.press(Game.FIRE);
		assertEquals(0, MenuTest.num("animPhase"));
		assertEquals(16, MenuTest.num("animCounter"));
		Game.press(Game.DOWN);
		assertEquals(1, MenuTest.num("animPhase"));
		Game.press(Game.RIGHT_SOFT);
		// entry 2 is the save list; slot 1 is empty and saves at once
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		short[] slots = (short[]) Game.get("Display", "slotIds");
		assertEquals(-1, slots[1]);
		Game.press(Game.FIRE);
		assertTrue(slots[1] != -1);
		// overwriting asks for a second OK; the back key cancels the question
		Game.press(Game.FIRE);
		assertTrue(SaveTest.flag("noSaveShown"));
		Game.press(Game.RIGHT_SOFT);
		assertFalse(SaveTest.flag("noSaveShown"));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertFalse(SaveTest.flag("noSaveShown"));
		// back to the entries; the last one leaves the stage after a second OK
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(43, Game.screen());
		Game.press(Game.FIRE);
		// loading (7) the autosave, then the town
		assertTrue(Game.waitFor(8, 5000));
		assertEquals(0, ((Integer) Game.get("Display", "currentStageId")).intValue());
	}
}
