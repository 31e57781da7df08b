package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The canvas's side of the online arena (Display.hero). setState picks what to open when the
 * canvas calls setBusy(true): 1 hands the score of the stage just cleared to the challenge being
 * played and shows its results, 3 opens the challenge list and 4 the form that creates a
 * challenge. While busy, paint() owns the frame: it passes the canvas's keys to the arena as
 * GameState, runs and draws the arena's screens, and follows Resources.instance.state between
 * them. State 0 closes the arena and gives the frame back to the canvas.
 */
final class ScoreSubmitter implements GameLauncher {

	private byte state;
	private boolean busy;
	private int score;
	/** Set while a stage launched from a challenge is played. */
	private boolean inChallenge;
	/** The arena state whose screen is in Resources.layers[0]; -1 for none. */
	private int shown = -1;
	/** Set by launch(), which the arena also calls from its worker threads; paint() starts the level. */
	private boolean launching;

	ScoreSubmitter() {
		Resources.gameLauncher = this;
	}

	void setScore(int score) {
		this.score = score;
	}

	void setState(byte state) {
		this.state = state;
	}

	void setBusy(boolean busy) {
		this.busy = busy;
		if (!busy) {
			return;
		}
		if (state == 1) {
			// Only a stage launched from a challenge has a score for the arena.
			if (!inChallenge) {
				this.busy = false;
				return;
			}
			inChallenge = false;
			Resources.submitScore(score);
			// the results of the challenge just played
			RankingForm.selectedEntry = new LevelEntry();
			RankingForm.selectedEntry.id = Resources.currentChallengeId;
			Resources.instance.state = 112;
		} else {
			Resources.instance.state = state == 4 ? 1 : 3;
			// the form opened from the main menu goes back there, the one opened from the list to the list
			ChallengeSetupForm.returnState = state == 4 ? 0 : 3;
		}
		shown = -1;
	}

	boolean isBusy() {
		return busy;
	}

	/** One arena frame: keys in, the screen's update, then its drawing. */
	void paint() {
		int key = 0;
		if (!Resources.loading) {
			key = Display.isKeyDown(1) ? 1 : Display.isKeyDown(2) ? 6 : Display.isKeyDown(4) ? 2
					: Display.isKeyDown(8) ? 5 : Display.isKeyDown(1048576 | 512) ? 8
					: Display.isKeyDown(65536) ? 98 : Display.isKeyDown(131072) ? 99 : 0;
		}
		GameState.lastKey = key;
		GameState.lastAction = key < 98 ? key : 0;
		MenuScreen top = Resources.layers[1] != null ? Resources.layers[1] : Resources.layers[0];
		if (top != null && shown == Resources.instance.state) {
			top.update();
		}
		GameState.lastKey = 0;
		GameState.lastAction = 0;
		if (launching) {
			launching = false;
			start();
			return;
		}
		if (!busy) {
			return;
		}
		if (shown != Resources.instance.state) {
			shown = Resources.instance.state;
			Resources.layers[1] = null;
			if (shown == 0) {
				close();
				Display.changeState(5);
				return;
			}
			Resources.layers[0] = shown == 1 ? new ChallengeSetupForm()
					: shown == 112 ? new RankingForm() : new ChallengeListScreen();
		}
		Graphics g = Display.screenGraphics;
		for (int i = 0; i < 2; i++) {
			if (Resources.layers[i] != null) {
				Resources.layers[i].paint(g);
				Resources.layers[i].paintWidgets(g);
			}
		}
		if (Resources.loading) {
			// the loading mask over the arena
			g.setColor(0);
			g.fillRect(80, 150, 80, 20);
			g.setColor(0xffffff);
			g.drawRect(80, 150, 79, 19);
		}
	}

	private void close() {
		busy = false;
		shown = -1;
		Resources.layers[0] = null;
		Resources.layers[1] = null;
		Display.resetKeyState();
	}

	public void launch() {
		launching = true;
	}

	/** Starts the challenge's level, Resources.currentLevelId, as the stage select starts one. */
	private void start() {
		close();
		Resources.instance.state = 0;
		inChallenge = true;
		// a challenge is played with a new game's heroes (the main menu has none loaded)
		Keys.setPhase((byte) 0);
		Display.initUnits();
		Scene scene = Scene.scenes[Integer.parseInt(Resources.currentLevelId)];
		Display.currentStage = scene;
		Scene.enterScene(scene);
		Scene.showLevel(scene);
		Actor.mode = 0;
	}
}
