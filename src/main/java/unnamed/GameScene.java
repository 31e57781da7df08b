package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The canvas's host for the arena's own page (Display.currentScene): it paces the run loop to
 * 80 ms frames (tick) and shows the player's arena standing on screen 134, which main-menu entry
 * 4 opens and the left soft key closes (handleKey(-6), then setTransition(true)). Screen 136
 * shows the same page with a yes/no question while getState() is 1.
 */
final class GameScene {

	/** No tick runs while set; the run loop then only repaints. */
	static boolean suspended;
	private static int state;

	private long lastTick;
	private boolean open;
	private String[] rank;

	/** Waits for the rest of the 80 ms frame that began at the previous tick. */
	void tick() {
		long wait = lastTick + 80L - System.currentTimeMillis();
		if (wait > 0L && wait <= 80L) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		lastTick = System.currentTimeMillis();
	}

	/** Runs before every screen: the standing is read from the arena once the page opens. */
	void update() {
		if (open && rank == null) {
			rank = Resources.getUserRank();
		}
	}

	/** The left soft key opens the page from the main menu and closes it again. */
	void handleKey(int key) {
		if (key == -6) {
			open = !open;
		}
	}

	/** Shows the page or the main menu, as handleKey left it. */
	void setTransition(boolean now) {
		if (now) {
			rank = null;
			Display.changeState(open ? 134 : 5);
		}
	}

	/** Soft keys on screen 136: either answers the question and closes the page. */
	void pressKey(int key) {
		state = 0;
		handleKey(-6);
		setTransition(true);
	}

	static int getState() {
		return state;
	}

	void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (rank == null) {
			return;
		}
		g.setFont(Utils.font);
		g.setColor(0xffffff);
		g.drawString(rank[0] + ". " + rank[1], 120, 110, Graphics.TOP | Graphics.HCENTER);
		g.drawString("胜率:" + rank[2], 120, 140, Graphics.TOP | Graphics.HCENTER);
		g.drawString("荣誉点数:" + rank[3], 120, 170, Graphics.TOP | Graphics.HCENTER);
	}

	void paint(Graphics g) {
		draw(g);
	}
}
