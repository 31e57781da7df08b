package unnamed;

/**
 * A level the user may pick for a new challenge.
 */
final class LevelOption {

	String levelId;
	String name;
}
