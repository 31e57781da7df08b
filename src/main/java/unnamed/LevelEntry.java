package unnamed;

/**
 * One challenge as the server reports it: a row of the challenge list or of the battle reports,
 * or the reply to createChallenge (statusCode, message and id).
 */
final class LevelEntry {

	/**"0" for success, "3001" when the user may not create another challenge, else an error.*/
	String statusCode;
	String message;
	String id;
	/**0 one-to-one challenge, 5 open arena; other types show text only.*/
	int type;
	String levelId;
	String summary;
	String challengerUid;
}
