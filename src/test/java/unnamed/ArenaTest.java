/*
 * Drives the arena's screens one key per frame against ArenaServer and checks what each screen
 * shows and what each action leaves behind: rows and button labels, paging, focus, the current
 * challenge and level, the game state and how many times a level was launched. The device is set
 * up once for the whole class, and every test then starts from the state reset() restores. key()
 * waits for the screen's worker threads before painting, so each assertion sees a finished frame
 * instead of racing the server calls those threads make.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The arena's jobs, driven key by key as the game drives its screens. The stand-in server starts
 * with challenges 12 (newest) to 1: every third an open arena, 4 and 8 the user's own.
 */
public class ArenaTest {

	/**
	 * BACK is 99, which key() passes only as the raw key and never as an action. The other codes
	 * go through as both.
	 */
	private static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8, BACK = 99;

	private static Graphics g;
	/**
	 * Counts calls to the launcher installed in startDevice(), so a test can tell whether a level
	 * was started. reset() sets it back to zero.
	 */
	private static int launches;

	@BeforeClass
	public static void startDevice() throws Exception {
		// The headless emulator's device gives fonts and images without a window.
		Headless headless = new Headless();
		// The emulator field is private, so it is reached by reflection to call initParams with
		// record stores held in memory and the default device.
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		((Common) emulator.get(headless)).initParams(new ArrayList(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// A 240x320 off-screen image gives every frame somewhere to paint, so the paint code runs
		// on every key without needing a display.
		g = Image.createImage(240, 320).getGraphics();
		// Launching a level only counts here and starts no game, so the tests can assert exactly
		// one launch or none.
		Resources.gameLauncher = new GameLauncher() {
			public void launch() {
				launches++;
			}
		};
	}

	@Before
	public void reset() {
		ArenaServer.reset();
		// After an alert is dismissed or the results are left, the tests expect the state to be 3
		// again.
		Resources.instance.state = 3;
		// Layer 1 holds an alert, so clearing it lets assertNull show that no alert appeared
		// during the test.
		Resources.layers[1] = null;
		Resources.fullVersion = false;
		ChallengeSetupForm.levelChoices = null;
		launches = 0;
	}

	/**One frame: the key, the screen's update, its worker threads, then a paint.*/
	private static void key(MenuScreen screen, int key) throws InterruptedException {
		GameState.lastKey = key;
		GameState.lastAction = key < 98 ? key : 0;
		screen.update();
		GameState.lastKey = 0;
		GameState.lastAction = 0;
		// The array has four spare places in case threads start between activeCount and enumerate.
		Thread[] threads = new Thread[Thread.activeCount() + 4];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
			// Only threads whose class is in the game's package are joined. A thread still blocked
			// after 5 seconds is left running, and the frame goes on.
			if (threads[i].getClass().getName().startsWith("unnamed.")) {
				threads[i].join(5000);
			}
		}
		screen.paint(g);
		screen.paintWidgets(g);
	}

	private static void keys(MenuScreen screen, int key, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			key(screen, key);
		}
	}

	/**Line 0 of row i's text, or its button labels when line is -1.*/
	private static String text(Container list, int i, int line) {
		// A line of 0 or more picks that text line of the row. -1 joins the row's button labels
		// with no separator.
		Form content = ((ListItem) list.elements.elementAt(i)).content;
		if (line >= 0) {
			return ((Item) content.elements.elementAt(line)).text;
		}
		String labels = "";
		for (int k = 0; k < content.items.size(); k++) {
			labels += ((Item) content.items.elementAt(k)).text;
		}
		return labels;
	}

	@Test
	public void browseAndPageTheList() throws Exception {
		ChallengeListScreen screen = new ChallengeListScreen();
		Container list = screen.challengeList;
		// Ten of the twelve challenges fit on the first page, and one more row leads to the next
		// page.
		assertEquals(11, list.elements.size());
		assertEquals("参加查看", text(list, 0, -1));
		assertEquals("应战拒绝", text(list, 1, -1));
		assertEquals("继续删除", text(list, 4, -1));

		key(screen, DOWN);
		assertTrue(list.focused);
		assertEquals(0, list.selectedIndex);
		// Downs past the last row stop there, so twelve presses leave the selection on row 10.
		keys(screen, DOWN, 12);
		assertEquals(10, list.selectedIndex);
		assertEquals("下一页", text(list, 10, -1));
		key(screen, FIRE);

		list = screen.challengeList;
		// Page two holds challenges 2 and 1 plus the row back to the previous page.
		assertEquals(3, list.elements.size());
		assertTrue(list.focused);
		assertEquals("玩家1004向你挑战：第3关，24小时", text(list, 0, 0));
		assertEquals("上一页", text(list, 2, -1));

		// UP from the first row takes focus off the list, and its selection becomes -1.
		key(screen, UP);
		assertFalse(list.focused);
		assertEquals(-1, list.selectedIndex);
		key(screen, RIGHT);
		assertEquals(3, screen.rankingList.elements.size());
		assertTrue(text(screen.rankingList, 0, 0).startsWith("第5关 得分"));

		key(screen, BACK);
		assertEquals(0, Resources.instance.state);
	}

	@Test
	public void downWhileTheRankingLoads() throws Exception {
		ChallengeListScreen screen = new ChallengeListScreen();
		Field challenges = ArenaServer.class.getDeclaredField("challenges");
		challenges.setAccessible(true);
		// the server's list is held, so the first ranking page is still loading when down comes
		synchronized (challenges.get(null)) {
			GameState.lastAction = RIGHT;
			screen.update();
			GameState.lastAction = DOWN;
			screen.update();
			GameState.lastAction = 0;
		}
		// Key 0 sends no key. Once the lock is released, it just lets the loading thread finish
		// and paints.
		key(screen, 0);
		assertEquals(3, screen.rankingList.elements.size());
		key(screen, DOWN);
		assertTrue(screen.rankingList.focused);
	}

	@Test
	public void createAChallenge() throws Exception {
		Resources.fullVersion = true;
		ChallengeSetupForm.selectedLevelId = "2";
		ChallengeSetupForm form = new ChallengeSetupForm();
		key(form, RIGHT);
		key(form, FIRE);
		assertEquals("12", form.hoursChoice.text);
		key(form, DOWN);
		key(form, RIGHT);
		key(form, FIRE);
		key(form, DOWN);
		key(form, FIRE);
		// a second OK within a second is ignored
		key(form, FIRE);

		assertEquals(1, launches);
		// The new challenge gets the next id after the twelve already on the server.
		assertEquals("13", Resources.currentChallengeId);
		assertEquals("3", Resources.currentLevelId);
		Vector rows = Resources.loadChallenges(1, 20);
		assertEquals(13, rows.size());
		assertEquals("你发起的挑战：第3关，12小时", ((LevelEntry) rows.elementAt(0)).summary);
		assertFalse(Resources.loading);
	}

	@Test
	public void tooManyChallengesAlertAndNoReplyShowsNothing() throws Exception {
		// The user owns 2 open challenges; the server allows 3.
		key(new ChallengeSetupForm(), DOWN);
		ChallengeSetupForm form = new ChallengeSetupForm();
		key(form, DOWN);
		key(form, FIRE);
		assertEquals(1, launches);
		assertEquals("0", Resources.currentLevelId);

		form = new ChallengeSetupForm();
		key(form, DOWN);
		key(form, FIRE);
		// A third open challenge is over the server's limit, so an alert appears in layer 1
		// instead of a launch.
		MenuScreen alert = Resources.layers[1];
		assertTrue(alert instanceof AlertForm);
		assertEquals(1, launches);
		key(alert, FIRE);
		assertNull(Resources.layers[1]);
		assertEquals(3, Resources.instance.state);

		// With the server not answering, the form must show nothing and still clear the loading
		// flag.
		ArenaServer.connected = false;
		form = new ChallengeSetupForm();
		key(form, DOWN);
		key(form, FIRE);
		assertNull(Resources.layers[1]);
		assertFalse(Resources.loading);
		assertEquals(1, launches);
	}

	@Test
	public void deleteAndReject() throws Exception {
		ChallengeListScreen screen = new ChallengeListScreen();
		// The first DOWN focuses row 0 and four more reach row 4, which holds challenge 8, one of
		// the user's own.
		keys(screen, DOWN, 5);
		assertEquals("你发起的挑战：第4关，6小时", text(screen.challengeList, 4, 0));
		key(screen, RIGHT);
		key(screen, FIRE);
		assertEquals(10, screen.challengeList.elements.size());
		// The server now holds 11 of the original 12.
		assertEquals(11, Resources.loadChallenges(1, 20).size());

		// Rejecting the last row of page 2 goes back to page 1, now the only page.
		keys(screen, DOWN, 9);
		key(screen, FIRE);
		assertEquals(2, screen.challengeList.elements.size());
		key(screen, RIGHT);
		key(screen, FIRE);
		assertEquals(10, screen.challengeList.elements.size());
		assertEquals("参加查看", text(screen.challengeList, 0, -1));
		assertEquals(10, Resources.loadChallenges(1, 20).size());
	}

	@Test
	public void joinAndViewAChallengesResults() throws Exception {
		ChallengeListScreen screen = new ChallengeListScreen();
		key(screen, DOWN);
		key(screen, FIRE);
		assertEquals(1, launches);
		assertEquals("12", Resources.currentChallengeId);
		assertEquals("3", Resources.currentLevelId);
		key(screen, RIGHT);
		key(screen, FIRE);
		assertEquals(112, Resources.instance.state);

		RankingForm results = new RankingForm();
		Container list = (Container) results.widgets.elementAt(0);
		// The challenge's results list four players, ranked from first to fourth.
		assertEquals(4, list.elements.size());
		assertEquals("1. 玩家1002", text(list, 0, 0));
		assertEquals("分数:1497", text(list, 0, 1));
		assertEquals("4. 玩家1001", text(list, 3, 0));
		key(results, DOWN);
		key(results, BACK);
		assertEquals(3, Resources.instance.state);
	}
}
