package unnamed;

/**
 * One player's result in a challenge.
 */
final class RankingEntry {

	int rank;
	String playerName;
	int score;
}
