package unnamed;

/**
 * The arena's key state for the current frame, set by the game before it calls a screen's
 * update(). Not the game's story state.
 */
final class GameState {

	/**
	 * The key of this frame: a game action (Canvas.UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8),
	 * 98 for the left soft key, 99 for the right soft key (back), 0 for none.
	 */
	static int lastKey;

	/**The game action of this frame's key (1, 2, 5, 6 or 8), 0 for none and for the soft keys.*/
	static int lastAction;
}
