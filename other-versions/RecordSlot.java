/*
 * Loads or starts a record buffer whose first 4 bytes are reserved. Type 0 looks up the size of
 * the last record in the store named from the source bits, then loads the record through
 * Engine.loadRecord and compares two checksums to set valid. Types 1 and 2 allocate an empty
 * buffer. Store errors are swallowed, so a failed lookup just leaves valid false.
 */
import javax.microedition.rms.RecordStore;

/**
 * A data buffer backed by a record store; the first 4 bytes hold a checksum of the rest.
 */
public final class RecordSlot extends RecordBase {
    public PackedBits source;
    public int recordLength;

    public byte[] data;

    /** Record mode: 0 reads an existing record, 1 and 2 start a new buffer. */
    public byte type;

    public byte[] header = new byte[4];
    public int length;

    public int position;

    public boolean valid;

    public int size;

    private RecordSlot(PackedBits source, byte recordType, int slotNumber, boolean isNewRecord) {
        type = recordType;
        recordLength = -1;
        this.source = new PackedBits(source);

        switch (type) {
                // Reading an existing record
            case 0:
                // recordLength was set to -1 just above, so this lookup always runs.
                if (recordLength < 0) {
                    PackedBits key = this.source;
                    int storedSize = 0;
                    RecordStore store = null;
                    try {
                        store =
                                RecordStore.openRecordStore(
                                        Engine.toRecordName(key, 0, Engine.bitLength(key.samples)), true);
                        // Uses the size of the record with the highest ID. If the store is empty
                        // or the call fails, the size stays 0.
                        storedSize = store.getRecordSize(store.getNextRecordID() - 1);
                    } catch (Throwable e) {
                    }
                    try {
                        if (store != null) store.closeRecordStore();
                    } catch (Throwable e) {
                    }
                    if (storedSize > 0) recordLength = storedSize;
                }
                length = recordLength;
                // This allocation only makes data non-null, which gates the load below;
                // loadRecord's result then replaces it.
                if (length > 0) data = new byte[length];
                if (data != null) {
                    data = Engine.loadRecord(this.source, null, 0, false);

                    int result;
                    if (data == null) {
                        result = -1;
                    } else {
                        length = data.length;
                        recordLength = length;
                        result = length;
                        size = result;
                        position = 4;
                    }
                    if (result != -1) {
                        // For a 20-byte record, Engine.checksum covers the 16 bytes from offset 4.
                        // computeChecksum then runs with position set to 0, and position is
                        // restored to 4 afterwards. A record of 4 bytes or fewer returns with
                        // valid left false.
                        if (length > 4) {
                            int stored = (int) Engine.checksum(data, 4, size - 4);
                            position = 0;

                            int computed = Engine.computeChecksum(this);
                            position = 4;
                            valid = stored == computed;
                        }
                        return;
                    }
                }
                valid = false;
                break;

                // New buffer with room for the checksum header
            case 1:
            case 2:
                // Example: a slotNumber of 100 gives a 104-byte buffer. Writing starts at position
                // 4, after the 4 reserved bytes.
                length = slotNumber + 4;
                data = new byte[length];
                recordLength = 4;
                position = 4;
                size = 4;
                valid = true;
        }
    }

    public RecordSlot(PackedBits source, byte type, int slotNumber) {
        this(source, type, slotNumber, true);
    }
}
