/*
 * Training records are loaded once from a binary resource, on the first getCurrent call, into the
 * static entries array, and getCurrent returns the one selected by index. Each record is three
 * bytes (kind, tier, rank) followed by a count of 18-byte pattern rows.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TrainingEntry {
    static TrainingEntry[] entries = null;
    static int index = 0;
    static boolean loaded = false;
    byte kind;
    byte tier;
    byte rank;
    byte[][] patterns;

    /**
     * Later calls do nothing once entries is set; on an exception the stack trace is printed and
     * slots after the failing record stay null.
     */
    static void loadEntries(String name) {
        if (entries == null) {
            try {
                DataInputStream in = new DataInputStream(name.getClass().getResourceAsStream(name));
                entries = new TrainingEntry[in.readUnsignedShort()];
                for (int i = 0; i < entries.length; i++) {
                    // The leading unsigned short of each record is read only to move past it.
                    in.readUnsignedShort();
                    entries[i] = new TrainingEntry(in);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static TrainingEntry getCurrent() {
        if (entries == null) {
            loadEntries("/trainingList.bin");
        }
        return entries[index];
    }

    static int getCurrentIndex() {
        return index;
    }

    private TrainingEntry(DataInputStream in) {
        try {
            kind = in.readByte();
            tier = in.readByte();
            rank = in.readByte();
            patterns = new byte[in.readByte()][18];
            for (int i = 0; i < patterns.length; i++) {
                // readFully fills all 18 bytes of each row or throws, which ends the read.
                in.readFully(patterns[i], 0, 18);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
