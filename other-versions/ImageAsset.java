/*
 * Builds a byte buffer for an image from snapshot segments and hands it to Engine.createImage. It
 * reads a total length, a palette count, an alpha length and a keep flag, and sizes the buffer
 * from them. It then copies stream chunks into the buffer, with Engine.writeTag calls between
 * them. The decoded image is created together with a second object read from the snapshot. The
 * buffer is kept in data only when the flag is set.
 */
import javax.microedition.lcdui.Image;

public class ImageAsset extends Bitmap {

    /** Decoded image. */
    public Image image;

    /**
     * Rebuilds the image file from the snapshot and decodes it; the rebuilt bytes are kept
     * only when the stored flag is set.
     */
    public void load(Snapshot snapshot) {
        int totalLength;
        int dataLength;
        short paletteCount;
        short alphaLength;
        int headerSize;
        int paletteSize;
        int offset;
        byte[] imgBlob;
        boolean saveFlag;

        totalLength = Engine.readInt(snapshot.input);
        dataLength = totalLength;
        paletteCount = Engine.readShort(snapshot);
        alphaLength = Engine.readShort(snapshot);
        saveFlag = Engine.readByte(snapshot.input) != 0 ? true : false;

        // Example: a palette count of 2, an alpha length of 0 and a total length of 100 give
        // paletteSize 6 + 12 = 18 and headerSize 51. The buffer is then 51 + (4 + 100 - 21 + 10 +
        // 4) = 148 bytes.
        headerSize = 33;
        paletteSize = paletteCount * 3;
        if (paletteCount > 0) {
            paletteSize += 12;
            headerSize = 33 + paletteSize;
        }
        if (alphaLength > 0) {
            headerSize += alphaLength + 12;
            // An alpha segment adds its length plus 12 to the header and takes its length plus 4
            // from the data part.
            dataLength = totalLength - (alphaLength + 4);
        }
        imgBlob = new byte[headerSize + (4 + dataLength - 21 + 10 + 4)];

        // The readInto result is advanced by paletteSize, so the palette region is skipped here
        // and not written.
        offset = Engine.readInto(snapshot, 17, imgBlob, Engine.writeTag("", imgBlob, 0)) + paletteSize;

        if (alphaLength > 0) {
            imgBlob[offset++] = 0;
            imgBlob[offset++] = 0;
            // Writes the alpha length as two zero bytes followed by its low 16 bits, high byte
            // first.
            imgBlob[offset++] = (byte) (alphaLength >>> 8);
            imgBlob[offset++] = (byte) (alphaLength & 0xff);
            offset = Engine.readInto(snapshot, alphaLength + 4, imgBlob, Engine.writeTag("", imgBlob, offset));
        }
        offset = Engine.readInto(snapshot, 4, imgBlob, offset);
        offset = Engine.writeTag("", imgBlob, offset);
        offset = Engine.readInto(snapshot, dataLength - 21, imgBlob, offset);
        Engine.writeTag("", imgBlob, offset);

        Engine.createImage(imgBlob, (byte[]) Engine.readObject((byte) 3, false, false, snapshot), this);
        data = saveFlag ? imgBlob : null;
    }
}
