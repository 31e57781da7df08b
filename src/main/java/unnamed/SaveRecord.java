package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecord {
    Drop entry;
    int amount;

    SaveRecord(Drop stackItem, int stackAmount) {
        entry = stackItem;
        amount = stackAmount;
    }

    /**
     * The drop is written before the amount. An IOException from the drop propagates, while one
     * from writeInt is passed on as well.
     */
    final void write(DataOutputStream out) throws IOException {
        entry.write(out);
        try {
            out.writeInt(amount);
        } catch (IOException e) {
            throw e;
        }
    }
}
