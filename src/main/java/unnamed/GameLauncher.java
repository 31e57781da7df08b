package unnamed;

/**
 * The game's side of the arena: starts level Resources.currentLevelId in challenge mode. The game
 * hands one in through Resources.gameLauncher.
 */
interface GameLauncher {

	void launch();
}
