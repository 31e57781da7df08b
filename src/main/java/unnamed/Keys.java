package unnamed;

/**
 * Story progress and the flags that go with it. The story phase is 0 for a new game, and the
 * story moves through phases 1, 10, 15, 20, 25, 30 and 35. saveGame stores the phase and the two
 * ally flags.
 */
final class Keys {
    /** Story phase; setPhase and isPhase work on it. */
    static int storyPhase;
    /** Unit 1 (kind 6, Actor.leftAlly) is in the party; set when scene 1 is finished. */
    static boolean leftEnabled;
    /** Unit 2 (kind 3, Actor.rightAlly) is in the party; set when scene 11 is finished. */
    static boolean rightEnabled;
    /** Cleared when a training section starts and set when it ends. */
    static boolean trainingDone;
    static boolean showHud;
    static boolean showHudExtra;
    /** Nothing clears these two; enemies act and take damage. */
    static boolean aiEnabled = true;
    static boolean damageEnabled = true;
    /**
     * Stage entrances, each {stage id, entry + 1}. Actor sends the hero to returnRoom when a door is
     * used in phase 0 in scene 0, and holds the allies still at triggerRoom. The real entrances are
     * not known: returnRoom is the town's entry 0, and no entrance matches triggerRoom.
     */
    static int[] triggerRoom = {-1, 0};
    static int[] returnRoom = {0, 1};
    /** Story events, indexed by the script argument of Display.runEvent; GameEvent.loadEvents reads them. */
    static GameEvent[] events;
    static boolean eventRunning;
    /** Set when the event after the final scene (Scene.scenes[10]) runs. */
    static boolean endingReached;

    static void setPhase(byte phase) {
        storyPhase = phase;
    }

    static boolean isPhase(byte phase) {
        return storyPhase == phase;
    }
}
