package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Saves in one record store. Record 1 is the slot directory (Display.writeSlotData and
 * readSlotData); record slot + 2 holds the game of slot 0 (autosave), 1 or 2 (Display.saveGame and
 * loadGame). Records are never deleted, so their ids stay 1, 2, 3, ... in the order they were
 * added; a cleared slot is an empty record.
 */
final class SaveStore {
    private static final String NAME = "save";

    /**
     * Writes the record, first adding empty records up to it when the store is new. Errors are
     * only printed.
     */
    static void save(int record) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            if (record == 1) {
                Display.writeSlotData(out);
            } else {
                Display.saveGame(out);
            }
            out.flush();
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(NAME, true);
            while (store.getNextRecordID() <= record) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(record, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close(store);
    }

    /**
     * Reads the record back. False when the store, the record or its data is missing, or the read
     * fails; a failed game read may leave part of the game state loaded.
     */
    static boolean load(int record) {
        RecordStore store = null;
        boolean loaded = false;
        try {
            store = RecordStore.openRecordStore(NAME, false);
            byte[] data;
            if (record < store.getNextRecordID() && (data = store.getRecord(record)) != null && data.length > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                if (record == 1) {
                    Display.readSlotData(in);
                } else {
                    Display.loadGame(in);
                }
                loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close(store);
        return loaded;
    }

    /**
     * Empties the record of a deleted slot; load then reports it as missing.
     */
    static void clearRecord(int record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(NAME, false);
            if (record < store.getNextRecordID()) {
                store.setRecord(record, new byte[0], 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        close(store);
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
