package unnamed;

/**
 * One story event of Keys.events, run by Display.runEvent. Type 0 shows lines in a speech bubble
 * above the actor actorId, with width as the bubble mode. Type 1 changes stage: it enters stage col
 * at entry width - 1, after moving to the scene getTarget() when that is not -1.
 */
final class GameEvent {
    byte type;
    int actorId;
    byte[][] lines;
    byte width;
    byte col;
    /** Scene id to move to, or -1 for none. */
    private int target = -1;

    int getTarget() {
        return target;
    }

    /**
     * Kind of the placed sprite whose id (Display.spriteIds) is id, or -1 when the current room
     * places none. The kind is the byte after the sprite record's two-byte length, as Actor reads
     * it.
     */
    static int findActor(int id) {
        for (int i = 0; i < Display.spriteIds.length; i++) {
            if (Display.spriteIds[i] == id) {
                return Display.spriteData[Display.spriteOffsets[i] + 2];
            }
        }
        return -1;
    }
}
