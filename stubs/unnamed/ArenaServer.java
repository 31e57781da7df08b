/*
 * Stand-in for the arena server, which can't be had here (the game server that the arena's
 * Resources calls). It keeps the challenges, their results and so the players' standing in
 * memory, and answers every call from that data. It serves one logged-in user.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class ArenaServer {

	/**Page count and clamped page index of the last paged answer.*/
	static int pageCount;
	static int pageIndex;

	/**false: createChallenge gets no reply (null), as with a lost connection.*/
	static boolean connected = true;

	private static final String USER = "1001";
	private static final String[] HOURS = {"6", "12", "24", "48"};
	private static final int LEVELS = 5;
	/**Most one-to-one challenges a player may have open.*/
	private static final int OPEN_LIMIT = 3;

	/**Challenges, newest first.*/
	private static Vector challenges;
	private static int lastId;

	private static final class Challenge {
		String id;
		/**0 one-to-one, 5 open arena.*/
		int type;
		String ownerUid;
		String levelId;
		String hours;
		/**uid to Integer score; 0 until the player's score arrives.*/
		Hashtable scores = new Hashtable();
	}

	static {
		reset();
	}

	/**
	 * Empties the server, then fills it with 12 challenges among 4 players (uid 1001 to 1004).
	 * Every third one is an open arena with results; the user owns challenges 4 and 8.
	 */
	static void reset() {
		challenges = new Vector();
		lastId = 0;
		connected = true;
		for (int i = 1; i <= 12; i++) {
			Challenge c = add(i % 3 == 0 ? 5 : 0, i % 4 == 0 ? USER : uid(i % 3 + 1), String.valueOf(1 + i % LEVELS), HOURS[i % 4]);
			for (int p = 0; c.type == 5 && p < 4; p++) {
				if ((i + p) % 4 != 0) {
					c.scores.put(uid(p), new Integer(1000 + (i * 37 + p * 53) % 500));
				}
			}
		}
	}

	static String login() {
		return USER;
	}

	static Vector loadChallenges(String uid, int page, int size) {
		Vector rows = new Vector();
		for (int i = 0; i < challenges.size(); i++) {
			rows.addElement(entry((Challenge) challenges.elementAt(i), uid));
		}
		return page(rows, page, size);
	}

	/**The challenges that uid took part in.*/
	static Vector loadRankings(String uid, int page, int size) {
		Vector rows = new Vector();
		for (int i = 0; i < challenges.size(); i++) {
			Challenge c = (Challenge) challenges.elementAt(i);
			Integer score = (Integer) c.scores.get(uid);
			if (score != null) {
				LevelEntry row = entry(c, uid);
				row.summary = levelName(c.levelId) + " 得分" + score + "，第" + rankOf(c, score.intValue()) + "名";
				rows.addElement(row);
			}
		}
		return page(rows, page, size);
	}

	static Vector loadChallengeResults(String id, int page, int size) {
		Vector rows = new Vector();
		Challenge c = find(id);
		for (Enumeration e = c == null ? new Vector().elements() : c.scores.keys(); e.hasMoreElements();) {
			String player = (String) e.nextElement();
			RankingEntry row = new RankingEntry();
			row.playerName = name(player);
			row.score = ((Integer) c.scores.get(player)).intValue();
			int at = 0;
			while (at < rows.size() && ((RankingEntry) rows.elementAt(at)).score >= row.score) {
				at++;
			}
			rows.insertElementAt(row, at);
		}
		for (int i = 0; i < rows.size(); i++) {
			((RankingEntry) rows.elementAt(i)).rank = i + 1;
		}
		return page(rows, page, size);
	}

	static Vector loadLevelOptions() {
		Vector options = new Vector();
		for (int i = 1; i <= LEVELS; i++) {
			LevelOption option = new LevelOption();
			option.levelId = String.valueOf(i);
			option.name = levelName(option.levelId);
			options.addElement(option);
		}
		return options;
	}

	/**
	 * Status "0" with the new challenge's id, "3001" when the owner has OPEN_LIMIT open
	 * one-to-one challenges, "1002" for hours or a level it doesn't know; null when not connected.
	 */
	static LevelEntry createChallenge(int ruleType, String hours, String ownerUid, String levelId) {
		if (!connected) {
			return null;
		}
		LevelEntry reply = new LevelEntry();
		int open = 0;
		for (int i = 0; i < challenges.size(); i++) {
			Challenge c = (Challenge) challenges.elementAt(i);
			if (c.type == 0 && c.ownerUid.equals(ownerUid)) {
				open++;
			}
		}
		if (indexOf(HOURS, hours) < 0 || !("0".equals(levelId) || levelNumber(levelId) >= 1 && levelNumber(levelId) <= LEVELS)) {
			reply.statusCode = "1002";
			reply.message = "输入信息有误";
		} else if (open >= OPEN_LIMIT) {
			reply.statusCode = "3001";
			reply.message = "你已有" + OPEN_LIMIT + "个未结束的挑战，请先完成或删除";
		} else {
			reply = entry(add(ruleType == 1 ? 0 : 5, ownerUid, levelId, hours), ownerUid);
			reply.statusCode = "0";
			reply.message = "";
		}
		return reply;
	}

	/**Removes the challenge: the owner deletes it, another player rejects it.*/
	static void deleteChallenge(String id, String uid) {
		challenges.removeElement(find(id));
	}

	/**uid starts challenge id: it counts as a result of 0 until the score arrives.*/
	static void prepareChallenge(String id, String uid) {
		Challenge c = find(id);
		if (c != null && !c.scores.containsKey(uid)) {
			c.scores.put(uid, new Integer(0));
		}
	}

	/**The result of uid in challenge id: the score of the stage it played.*/
	static void submitScore(String id, String uid, int score) {
		Challenge c = find(id);
		if (c != null) {
			c.scores.put(uid, new Integer(score));
		}
	}

	/**rank, name, win rate and honour points (3 for a win, 1 for another result) of uid.*/
	static String[] getUserRank(String uid) {
		Hashtable played = new Hashtable();
		Hashtable points = new Hashtable();
		for (int i = 0; i < challenges.size(); i++) {
			Challenge c = (Challenge) challenges.elementAt(i);
			for (Enumeration e = c.scores.keys(); e.hasMoreElements();) {
				String player = (String) e.nextElement();
				boolean won = rankOf(c, ((Integer) c.scores.get(player)).intValue()) == 1;
				played.put(player, new Integer(count(played, player) + 1));
				points.put(player, new Integer(count(points, player) + (won ? 3 : 1)));
			}
		}
		int mine = count(points, uid);
		int rank = 1;
		for (Enumeration e = points.elements(); e.hasMoreElements();) {
			if (((Integer) e.nextElement()).intValue() > mine) {
				rank++;
			}
		}
		int games = count(played, uid);
		int wins = (mine - games) / 2;
		return new String[] {String.valueOf(rank), name(uid), (games == 0 ? 0 : wins * 100 / games) + "%", String.valueOf(mine)};
	}

	private static Challenge add(int type, String ownerUid, String levelId, String hours) {
		Challenge c = new Challenge();
		c.id = String.valueOf(++lastId);
		c.type = type;
		c.ownerUid = ownerUid;
		c.levelId = levelId;
		c.hours = hours;
		challenges.insertElementAt(c, 0);
		return c;
	}

	private static LevelEntry entry(Challenge c, String uid) {
		LevelEntry row = new LevelEntry();
		row.id = c.id;
		row.type = c.type;
		row.levelId = c.levelId;
		row.challengerUid = c.ownerUid;
		String what = levelName(c.levelId) + "，" + c.hours + "小时";
		if (c.type == 5) {
			row.summary = "擂台赛：" + what + "，" + c.scores.size() + "人参战";
		} else if (c.ownerUid.equals(uid)) {
			row.summary = "你发起的挑战：" + what;
		} else {
			row.summary = name(c.ownerUid) + "向你挑战：" + what;
		}
		return row;
	}

	/**Serves page (clamped to 1..pageCount) of rows.*/
	private static Vector page(Vector rows, int page, int size) {
		pageCount = Math.max(1, (rows.size() + size - 1) / size);
		pageIndex = Math.min(Math.max(page, 1), pageCount);
		Vector served = new Vector();
		for (int i = (pageIndex - 1) * size; i < rows.size() && i < pageIndex * size; i++) {
			served.addElement(rows.elementAt(i));
		}
		return served;
	}

	private static Challenge find(String id) {
		for (int i = 0; i < challenges.size(); i++) {
			if (((Challenge) challenges.elementAt(i)).id.equals(id)) {
				return (Challenge) challenges.elementAt(i);
			}
		}
		return null;
	}

	/**1 + the number of results above score.*/
	private static int rankOf(Challenge c, int score) {
		int rank = 1;
		for (Enumeration e = c.scores.elements(); e.hasMoreElements();) {
			if (((Integer) e.nextElement()).intValue() > score) {
				rank++;
			}
		}
		return rank;
	}

	private static int count(Hashtable counts, String uid) {
		Integer n = (Integer) counts.get(uid);
		return n == null ? 0 : n.intValue();
	}

	private static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static int levelNumber(String levelId) {
		try {
			return Integer.parseInt(levelId);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String levelName(String levelId) {
		return "0".equals(levelId) ? "默认关卡" : "第" + levelId + "关";
	}

	private static String uid(int n) {
		return String.valueOf(1001 + n);
	}

	private static String name(String uid) {
		return "玩家" + uid;
	}

}
