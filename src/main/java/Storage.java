/*
 * Wraps MIDP's RMS so that each named store holds a single record: save opens or creates the
 * store, adds the record the first time and overwrites record 1 after that. encode packs lives,
 * level, time and score as four big-endian ints, 16 bytes, which the game store keeps; the
 * purchase store only needs to exist with a record.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one record in each named RMS record store: the saved "game" and the full-version purchase.
 */
public final class Storage
{
    private static final String PURCHASE = "purchase";

    /**
     * Replaces the record of the store name with data.
     */
    public static void save(final String name, final byte[] data) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                // The first record of a store has the id 1.
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
    }

    public static byte[] encode(final int lives, final int level, final int timeLeft, final int score) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(lives);
            out.writeInt(level);
            out.writeInt(timeLeft);
            out.writeInt(score);
        }
        catch (IOException ex) {}
        return bytes.toByteArray();
    }

    public static void savePurchase() {
        save(PURCHASE, new byte[] { 1 });
    }

    public static boolean isPurchased() {
        try {
            final RecordStore store = RecordStore.openRecordStore(PURCHASE, false);
            // Any record at all counts as bought, and the byte's value is never read; a store that
            // does not exist throws RecordStoreNotFoundException, which gives false.
            final boolean purchased = store.getNumRecords() > 0;
            store.closeRecordStore();
            return purchased;
        }
        catch (RecordStoreException ex) {
            return false;
        }
    }
}
