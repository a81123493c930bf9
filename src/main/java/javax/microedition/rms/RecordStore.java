/*
 * Keeps a store's records in an in-memory list while it is open: openRecordStore reads the whole
 * file into the list, addRecord, setRecord and getRecord work only on that list, and
 * closeRecordStore rewrites the file from it. The file holds a big-endian int count, then for each
 * record an int length followed by its bytes. Two opens of the same name give separate copies, and
 * whichever is closed last decides what the file holds.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A record store: numbered byte records, ids from 1, kept in one file per store in the folder
 * that java.io.tmpdir names (on Android, the app's cache folder). Written on closeRecordStore.
 */
public class RecordStore {

    private final File file;

    /**
     * Index i holds record id i + 1; nothing is ever removed, so ids stay dense from 1.
     */
    private final List<byte[]> records = new ArrayList<byte[]>();

    private RecordStore(File file) {
        this.file = file;
    }

    /**
     * Returns null for a missing store when create is false.
     */
    public static RecordStore openRecordStore(String name, boolean create) {
        // The name becomes name.rms in the temp folder, so mewSmsData is kept in mewSmsData.rms.
        RecordStore rs = new RecordStore(new File(System.getProperty("java.io.tmpdir"), name + ".rms"));
        if (!rs.file.exists()) {
            return create ? rs : null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(rs.file))) {
            // A file shorter than its counts say ends in an EOFException, which leaves here
            // wrapped as UncheckedIOException.
            for (int count = in.readInt(); count > 0; count--) {
                byte[] record = new byte[in.readInt()];
                in.readFully(record);
                rs.records.add(record);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rs;
    }

    public int addRecord(byte[] data, int offset, int numBytes) {
        records.add(Arrays.copyOfRange(data, offset, offset + numBytes));
        // The new size is the new record's id: the first add to an empty store returns 1.
        return records.size();
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) {
        // Ids below 1 or above the count throw IndexOutOfBoundsException; only bytes offset to
        // offset + numBytes - 1 are kept, so setRecord(1, {1,2,3}, 1, 2) stores {2,3}.
        records.set(recordId - 1, Arrays.copyOfRange(newData, offset, offset + numBytes));
    }

    public byte[] getRecord(int recordId) {
        // A clone, so changing the returned array leaves the stored record as it was.
        return records.get(recordId - 1).clone();
    }

    public void closeRecordStore() {
        // FileOutputStream truncates first, so the file ends up holding exactly the current list.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(records.size());
            for (byte[] record : records) {
                out.writeInt(record.length);
                out.write(record);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
