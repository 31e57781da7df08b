package unnamed;

import java.io.DataInputStream;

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
     * Loads Keys.events from name: u16 count; per event a u16 that is skipped (as in the other
     * tables), s8 type, s16 actorId, s8 line count and that many 18-byte glyph rows, s8 width,
     * s8 col and s16 target (-1 for none). A failed load leaves the events read so far.
     */
    static void loadEvents(String name) {
        try {
            DataInputStream in = new DataInputStream(name.getClass().getResourceAsStream(name));
            Keys.events = new GameEvent[in.readUnsignedShort()];
            for (int i = 0; i < Keys.events.length; i++) {
                in.readUnsignedShort();
                GameEvent event = Keys.events[i] = new GameEvent();
                event.type = in.readByte();
                event.actorId = in.readShort();
                event.lines = new byte[in.readByte()][18];
                for (int j = 0; j < event.lines.length; j++) {
                    in.readFully(event.lines[j]);
                }
                event.width = in.readByte();
                event.col = in.readByte();
                event.target = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
