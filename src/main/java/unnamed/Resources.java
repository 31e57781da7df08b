package unnamed;

import java.util.Vector;

/**
 * The arena's hub: its screen switch and layers, the loading mask, the challenge being played,
 * the user, the game's launcher and the calls to the arena server. Every paged load leaves the
 * page count and the (clamped) page index it served in pageCount and pageIndex.
 */
final class Resources {

	static Resources instance = new Resources();

	/**The arena's screen: 0 leave, 1 create a challenge, 3 challenge list, 112 results.*/
	int state;

	/**Screen layers, lowest first; [1] is the modal dialog.*/
	static MenuScreen[] layers = new MenuScreen[2];

	/**true offers the level choice when creating a challenge.*/
	static boolean fullVersion;

	static int pageCount;
	static int pageIndex;

	static String currentChallengeId;
	static String currentLevelId;

	static User user = new User(ArenaServer.login());

	/**Handed in by the game.*/
	static GameLauncher gameLauncher;

	/**true while the loading mask is up.*/
	static boolean loading;

	/**The logged-in player.*/
	static final class User {

		String uid;

		User(String uid) {
			this.uid = uid;
		}
	}

	static void showLoading() {
		loading = true;
	}

	static void hideLoading() {
		loading = false;
	}

	/**Shows msg in a dialog.*/
	static void showMessage(String msg) {
		MessageBox box = new MessageBox();
		box.setMessage(msg);
		layers[1] = box;
	}

	/**The user's standing: [2] win rate, [3] honour points.*/
	static String[] getUserRank() {
		return ArenaServer.getUserRank(user.uid);
	}

	/**LevelEntry rows of the challenge list.*/
	static Vector loadChallenges(int page, int size) {
		return paged(ArenaServer.loadChallenges(user.uid, page, size));
	}

	/**LevelEntry rows of the user's battle reports.*/
	static Vector loadRankings(int page, int size) {
		return paged(ArenaServer.loadRankings(user.uid, page, size));
	}

	/**RankingEntry rows: the results of challenge id, best first.*/
	static Vector loadChallengeResults(int page, int size, String id) {
		return paged(ArenaServer.loadChallengeResults(id, page, size));
	}

	static Vector loadLevelOptions() {
		return ArenaServer.loadLevelOptions();
	}

	/**null when the server can't be reached.*/
	static LevelEntry createChallenge(int ruleType, String hours, String ownerUid, String levelId) {
		return ArenaServer.createChallenge(ruleType, hours, ownerUid != null ? ownerUid : user.uid, levelId);
	}

	static void deleteChallenge(String id) {
		ArenaServer.deleteChallenge(id, user.uid);
	}

	/**Tells the server that the user starts challenge currentChallengeId.*/
	static void prepareChallenge() {
		ArenaServer.prepareChallenge(currentChallengeId, user.uid);
	}

	/**Hands the score of the challenge currentChallengeId that the user just played to the server.*/
	static void submitScore(int score) {
		ArenaServer.submitScore(currentChallengeId, user.uid, score);
	}

	private static Vector paged(Vector rows) {
		pageCount = ArenaServer.pageCount;
		pageIndex = ArenaServer.pageIndex;
		return rows;
	}
}
