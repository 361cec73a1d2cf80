/*
 * Widget is a single node type whose `type` code picks the behaviour of almost every method, while
 * the untyped `slots` array holds objects whose meaning depends on that code. The methods here
 * load type-specific data from another Widget that serves as a byte stream, sync animated values,
 * draw clipped or tiled image frames and font glyphs, switch sound tracks, save and restore state,
 * and check where a building can be placed. Several type codes (40, 29, 85, 120) wrap another
 * widget and forward calls to a child held in `slots`. Drawing flows from drawGlyph to drawFrame,
 * then to drawClipped or to drawTiled, and drawTiled calls drawClipped once per tile cell.
 * drawTiled sets `status` to 1 so that drawClipped skips its own clip intersection.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Each private method starts by branching on `type`, so a new type code needs a case in every
 * method that reads `slots` for it, or it falls through to the default path.
 */
public final class Widget {
    /**
     * Per-type storage; for example, index 9 holds the Graphics used by drawClipped, and index 1
     * holds frame metrics in a font or image-sheet widget.
     */
    public Object[] slots;
    public static int globalMode = 1;
    /**
     * Reused per type: addChild uses it as the next free child position, and type 72 uses it as
     * the current value.
     */
    public int index;
    public static int[] reusablePair = new int[2];
    public int size;
    public static boolean useCompactMode = true;
    public static short[] sharedShorts;
    /**
     * Public field, used as a read cursor by readState's type 26 branch when this widget is the
     * source.
     */
    public int offset;
    public int target;
    public int flags;
    public int level;
    public short type;
    public short clipY;
    public short option;
    /**
     * Besides type-specific uses, a value of 0 makes drawClipped intersect with the clip
     * rectangle, while drawTiled sets it to 1 during its loop.
     */
    public short status;
    /**
     * Left edge of the clip rectangle; its width comes from getMetric(0) and its height from
     * clipHeight.
     */
    public short clipX;
    public short clipHeight;

    /** Loads the type-specific data of this widget from the given stream. */
    private void readFrom(Widget source) {
        // Each case reads the source in its own fixed order, so moving or removing one read shifts
        // every later field.
        switch (type) {
            case 2:
                {
                    // The asset is read before `index` because `index` is derived from the asset's
                    // id; slots[5] is cleared first so it holds no old asset while the read runs.
                    readHeader(source);
                    slots[5] = null;
                    Asset asset = (Asset) source.readObject((byte) 4, false, false);
                    slots[5] = asset;
                    index = getValue(((Asset) slots[5]).id);
                    Widget child = (Widget) source.readObject((byte) 22, false, false);
                    slots[4] = child;
                    setProperty(2, source.readByte());
                    // This short is read only to advance the stream; its value is dropped.
                    source.readShort();
                    setProperty(0, (short) (source.readBoolean() ? 1 : 0));
                    // Runs after the properties are set, so the layout sees the new values.
                    refreshLayout();
                    return;
                }
            case 11:
                {
                    readHeader(source);
                    // The color array must already exist in slots[2]. Each channel is masked to
                    // 0..255, so a stored byte of -1 becomes 255.
                    short[] color = (short[]) slots[2];
                    color[0] = (short) (source.readByte() & 0xff);
                    color[1] = (short) (source.readByte() & 0xff);
                    color[2] = (short) (source.readByte() & 0xff);
                    return;
                }
            case 39:
                {
                    Widget first = (Widget) source.readObject((byte) -90, true, false);
                    slots[1] = first;
                    Widget second = (Widget) source.readObject((byte) 5, true, false);
                    slots[0] = second;
                    Widget linked = (Widget) slots[1];
                    // When the first widget is of kind 101, the second widget's slots[1] gets the
                    // same short array reference as the first's slots[2], so a change through one
                    // shows through the other.
                    if (linked instanceof Widget && isKindOf(((Widget) linked).type, (short) 101)) {
                        ((Widget) slots[0]).slots[1] = (short[]) ((Widget) slots[1]).slots[2];
                    }
                    return;
                }
            // All of these type codes share the basic layout and have no extra fields.
            case 48:
            case 74:
            case 83:
            case 108:
            case 148:
            case 159:
            case 163:
                readBasic(source);
                return;
            case 63:
                {
                    // Length-prefixed blob: an int count and then that many bytes, kept raw in
                    // slots[0].
                    byte[] data = source.readBytes(source.readInt());
                    slots[0] = data;
                    return;
                }
            case 72:
                {
                    // slots[3] is cleared before the base fields are read; the stored int is then
                    // applied through setCurrentValue, not only assigned.
                    slots[3] = null;
                    readBasic(source);
                    Widget child = (Widget) source.readObject((byte) -57, true, false);
                    slots[5] = child;
                    index = source.readInt();
                    setCurrentValue(index);
                    return;
                }
            case 86:
                {
                    // Reads `count` ints as 4*count raw bytes through the reader in the source's
                    // slots[2]; a count of 0 gives an empty array.
                    this.size = source.readInt();
                    int count = this.size;
                    byte[] bytes = new byte[count * 4];
                    ((Widget) source.slots[2]).readFully(bytes, 0, count * 4);
                    int[] values = new int[count];
                    int n = 0;
                    int pos = 0;
                    int end = count << 2;
                    // big-endian 32-bit values
                    while (pos < end) {
                        int p1 = pos + 1;
                        int p2 = p1 + 1;
                        // The top byte is left unmasked because shifting it by 24 pushes its
                        // sign-extension bits out of the int; for bytes 00 00 01 02 the result is
                        // 258.
                        int high = (bytes[p1] & 0xff) << 16 | bytes[pos] << 24 | (bytes[p2] & 0xff) << 8;
                        int p3 = p2 + 1;
                        pos = p3 + 1;
                        values[n] = high | bytes[p3] & 0xff;
                        n++;
                    }
                    slots[1] = values;
                    return;
                }
            case 90:
                {
                    String mimeType;
                    // Maps a stored code to the MIME type string handed to the sound widget; codes
                    // 2, 9, 11, 12 and any unknown code map to "Undefined".
                    switch (source.readInt()) {
                        case 0:
                            mimeType = "audio/x-wav";
                            break;
                        case 1:
                            mimeType = "audio/midi";
                            break;
                        case 2:
                            mimeType = "Undefined";
                            break;
                        case 3:
                            mimeType = "";
                            break;
                        case 4:
                            mimeType = "audio/aac";
                            break;
                        case 5:
                            mimeType = "audio/x-tone-seq";
                            break;
                        case 6:
                            mimeType = "application/x-smaf";
                            break;
                        case 7:
                            mimeType = "text/x-imelody";
                            break;
                        case 8:
                            mimeType = "audio/mpeg";
                            break;
                        case 9:
                            mimeType = "Undefined";
                            break;
                        case 10:
                            mimeType = "audio/amr";
                            break;
                        case 11:
                            mimeType = "Undefined";
                            break;
                        case 12:
                            mimeType = "Undefined";
                            break;
                        default:
                            mimeType = "Undefined";
                            break;
                    }
                    // The new type 63 widget gets the MIME type in its slots[1], then reads its
                    // blob through case 63 into its own slots[0].
                    Widget sound = new Widget(63);
                    slots[0] = sound;
                    ((Widget) slots[0]).slots[1] = mimeType;
                    ((Widget) slots[0]).readFrom(source);
                    return;
                }
            case 91:
                {
                    readList(source);
                    // A list comes first, then a short array stored in slots[3].
                    short[] values = (short[]) source.readObject((byte) 20, false, false);
                    slots[3] = values;
                    return;
                }
            case 96:
                readPanel(source);
                return;
            case 107:
                {
                    // Copies option and status from the referenced widget, then applies the
                    // stream's key to that widget's byte data; this widget's slots[0] ends up
                    // null.
                    Widget ref = (Widget) source.readObject((byte) -21, true, false);
                    option = ref.option;
                    status = ref.status;
                    byte[] key = (byte[]) source.readObject((byte) 3, false, false);
                    transform((byte[]) ref.slots[0], key);
                    slots[0] = null;
                    return;
                }
            case 116:
                readList(source);
                return;
            case 139:
                {
                    flags = source.readInt();
                    option = (short) (source.readBoolean() ? 1 : 0);
                    this.size = source.readInt();
                    // The Vector in slots[1] is emptied and refilled with `count` widgets in
                    // stream order; a count of 0 leaves it empty.
                    Vector items = (Vector) slots[1];
                    int count = source.readInt();
                    items.removeAllElements();
                    items.ensureCapacity(count);
                    for (int i = 0; i < count; i++) {
                        items.addElement((Widget) source.readObject((byte) -1, true, false));
                    }
                    status = 0;
                    return;
                }
            case 150:
                {
                    readPanel(source);
                    // The selection index comes before the two flags in the stream, but it is
                    // applied after them; a negative value selects nothing.
                    int selected = source.readInt();
                    setProperty(8, (short) (source.readBoolean() ? 1 : 0));
                    setProperty(7, (short) (source.readBoolean() ? 1 : 0));
                    if (selected >= 0) {
                        select(selected, false);
                    }
                    return;
                }
            case 176:
                {
                    short[] frames = (short[]) source.readObject((byte) 6, false, false);
                    slots[1] = frames;
                    Widget image = (Widget) source.readObject((byte) -21, true, false);
                    slots[0] = image;
                    return;
                }
            case 185:
                {
                    // Default fields come first, then a child, then a flag and two byte
                    // properties.
                    readDefault(source);
                    Widget child = (Widget) source.readObject((byte) -58, true, false);
                    slots[5] = child;
                    setProperty(4, (short) (source.readBoolean() ? 1 : 0));
                    setProperty(8, source.readByte());
                    setProperty(7, source.readByte());
                    return;
                }
            case 189:
                {
                    // Lengths drive the buffer size. Example: paletteSize 2 gives paletteBytes
                    // 6+12=18 and headerLength 51. With extraSize 5 as well, headerLength becomes
                    // 68 and bodyLength becomes total-9.
                    int total = source.readInt();
                    int bodyLength = total;
                    short paletteSize = source.readShort();
                    short extraSize = source.readShort();
                    boolean keep = source.readBoolean();
                    int headerLength = 33;
                    int paletteBytes = paletteSize * 3;
                    if (paletteSize > 0) {
                        paletteBytes += 12;
                        headerLength = 33 + paletteBytes;
                    }
                    if (extraSize > 0) {
                        headerLength += extraSize + 12;
                        bodyLength = total - (extraSize + 4);
                    }
                    // rebuild the complete image data from the stored chunks
                    byte[] bytes = new byte[headerLength + (4 + bodyLength - 21 + 10 + 4)];
                    // putString and copyFrom each return the position after what they wrote, and
                    // that position feeds the next call. pos then moves past paletteBytes without
                    // this code writing that span.
                    int pos = copyFrom(source, 17, bytes, putString("", bytes, 0)) + paletteBytes;
                    if (extraSize > 0) {
                        int p1 = pos + 1;
                        // Writes extraSize as a 4-byte big-endian length whose top two bytes are
                        // zero; for extraSize 300 the bytes are 0, 0, 1, 44.
                        bytes[pos] = 0;
                        int p2 = p1 + 1;
                        bytes[p1] = 0;
                        int p3 = p2 + 1;
                        bytes[p2] = (byte) (extraSize >>> 8);
                        int p4 = p3 + 1;
                        bytes[p3] = (byte) (extraSize & 0xff);
                        pos = copyFrom(source, extraSize + 4, bytes, putString("", bytes, p4));
                    }
                    // Inner calls run first: 4 more bytes are copied, then a string, then
                    // bodyLength-21 bytes, then a closing string.
                    putString("", bytes, copyFrom(source, bodyLength - 21, bytes, putString("", bytes, copyFrom(source, 4, bytes, pos))));
                    // The key follows the body in the stream, so it is read only after every chunk
                    // has been copied.
                    transform(bytes, (byte[]) source.readObject((byte) 3, false, false));
                    // When `keep` is false the rebuilt data is dropped, but the stream has still
                    // been consumed, so later reads stay aligned.
                    if (!keep) {
                        bytes = null;
                    }
                    slots[0] = bytes;
                    return;
                }
            case 190:
                readHeader(source);
                return;
            default:
                readDefault(source);
                return;
        }
    }

    /**
     * With `apply` true, values from animation.slots[2] are pushed into this widget. With it
     * false, the widget's current value is written back to the delta area that starts at index 4.
     * Types 97, 116, 131, 139 and 91 ignore every property.
     */
    private void syncProperty(int property, boolean apply, Widget animation) {
        short type = this.type;
        if (type != 11) {
            if (type != 97 && type != 116 && type != 131 && type != 139 && type != 91) {
                if (type != 72) {
                    syncDefault(property, apply, animation);
                    return;
                }
                // For type 72, property 7 uses one value: the base at [0], plus the delta at [4]
                // when the animation's status byte is nonzero.
                if (property == 7) {
                    if (apply) {
                        int[] values = (int[]) slots[6];
                        for (int i = 0; i < 1; i++) {
                            values[i] = ((int[]) animation.slots[2])[i];
                            if ((byte) animation.status != 0) {
                                values[i] += ((int[]) animation.slots[2])[4 + i];
                            }
                        }
                        setCurrentValue(values[0]);
                        return;
                    }
                    // Write-back stores the current index as the delta at [4].
                    int[] values = new int[1];
                    values[0] = index;
                    for (int i = 0; i < 1; i++) {
                        ((int[]) animation.slots[2])[4 + i] = values[i];
                    }
                } else {
                    syncDefault(property, apply, animation);
                }
                return;
            }
            return;
        }
        // For type 11, property 8 is an RGB color: the bases are at [0..2] and the deltas at
        // [4..6].
        switch (property) {
            case 8:
                {
                    if (apply) {
                        int[] values = (int[]) animation.slots[2];
                        short[] color = new short[3];
                        if ((byte) animation.status != 0) {
                            // The sum is cut to a byte and masked, so it wraps: 200+100=300
                            // becomes 44.
                            color[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                            color[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                            color[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                        } else {
                            color[0] = (short) ((byte) values[0] & 0xff);
                            color[1] = (short) ((byte) values[1] & 0xff);
                            color[2] = (short) ((byte) values[2] & 0xff);
                        }
                        setColor(color);
                        return;
                    }
                    short[] color = (short[]) slots[2];
                    int[] values = (int[]) animation.slots[2];
                    // Write-back stores the current channels as the deltas, so a later apply adds
                    // them to the bases.
                    values[4] = color[0];
                    values[5] = color[1];
                    values[6] = color[2];
                    return;
                }
            default:
                syncDefault(property, apply, animation);
                return;
        }
    }

    /**
     * Draws a sub-rectangle of an image. The position is offset by the origin from getMetric(1)
     * and getMetric(2). When status is 0, the rectangle is also intersected with this widget's
     * clip rectangle.
     */
    private void drawClipped(Widget image, short x, short y, short srcX, short srcY, short width, short height) {
        short left = (short) (x + getMetric(1));
        short top = (short) (y + getMetric(2));
        short drawX = left;
        short drawY = top;
        short drawWidth = width;
        short drawHeight = height;
        // status 0: intersect with this widget's clip rectangle
        if (status == 0) {
            short clipLeft = this.clipX;
            short clipTop = this.clipY;
            int clipRight = clipLeft + getMetric(0);
            int right = left + width;
            int clipBottom = clipTop + this.clipHeight;
            int bottom = top + height;
            if (clipLeft > left) {
                drawX = clipLeft;
            }
            if (clipTop > top) {
                drawY = clipTop;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            drawWidth = (short) (right - drawX);
            drawHeight = (short) (bottom - drawY);
        }
        // An empty or inverted intersection means nothing is visible, so no clip is set and
        // nothing is drawn.
        if (drawWidth > 0) {
            if (drawHeight <= 0) {
                return;
            }
            Image img = (Image) image.slots[1];
            setClip((int) drawX, (int) drawY, (int) drawWidth, (int) drawHeight);
            ((Graphics) slots[9]).drawImage(img, drawX - (srcX + (drawX - left)), drawY - (srcY + (drawY - top)), 20);
        }
    }

    /**
     * Fills the area x,y,width,height with repeats of one frame. The cell size is tileWidth by
     * tileHeight, and the frame sits inside each cell at offsetX,offsetY. The area is clipped once
     * here, then each cell is drawn through drawClipped.
     */
    private void drawTiled(Widget image, short tileWidth, short tileHeight, short offsetX, short offsetY, short srcX,
            short srcY, short frameWidth, short frameHeight, short x, short y, short width, short height) {
        short originX = getMetric(1);
        short originY = getMetric(2);
        short left = (short) (x + originX);
        short top = (short) (y + originY);
        int clipRight = clipX + getMetric(0);
        int right = left + width;
        int clipBottom = clipY + this.clipHeight;
        int bottom = top + height;
        if (clipX > left) {
            left = clipX;
        }
        if (clipY > top) {
            top = clipY;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }
        short visibleWidth = (short) (right - left);
        short visibleHeight = (short) (bottom - top);
        if (visibleWidth > 0) {
            if (visibleHeight <= 0) {
                return;
            }
            int startX = left - originX;
            int endX = startX + visibleWidth;
            int rowY = top - originY;
            int endY = rowY + visibleHeight;
            int rowStep;
            for (; rowY < endY; rowY += rowStep) {
                // The phase is how far into its tile the row starts, measured from y, so a clip
                // edge in the middle of a tile begins partway through that tile.
                int rowPhase = (rowY - y) % tileHeight;
                int rowSpan;
                if (tileHeight < (rowSpan = endY - rowY + rowPhase)) {
                    rowSpan = tileHeight;
                }
                int rowLimit = rowSpan;
                // The step moves to the next tile boundary or to the end of the area, whichever
                // comes first.
                rowStep = rowSpan - rowPhase;
                int padTop;
                if ((padTop = offsetY - rowPhase) < 0) {
                    padTop = 0;
                }
                int destDy = padTop;
                int skipY;
                if ((skipY = rowPhase - offsetY) < 0) {
                    skipY = 0;
                }
                int srcDy = skipY;
                int rowEnd;
                // The frame is drawn within this row only up to the smaller of its own height and
                // the space left after offsetY.
                if (frameHeight < (rowEnd = rowLimit - offsetY)) {
                    rowEnd = frameHeight;
                }
                int rowHeight;
                if ((rowHeight = rowEnd - srcDy) < 0) {
                    rowHeight = 0;
                }
                int drawHeight = rowHeight;
                int colStep;
                for (int colX = startX; colX < endX; colX += colStep) {
                    // Example with tileWidth 16, offsetX 2, frameWidth 10 and x 0. The cell at
                    // colX 0 draws 10 pixels at x 2. If the clip starts at colX 5, the phase is 5,
                    // skipX is 3 and 7 pixels are drawn from srcX+3. The step is then 11, so the
                    // next cell starts at the boundary 16.
                    int colPhase = (colX - x) % tileWidth;
                    int colSpan;
                    if (tileWidth < (colSpan = endX - colX + colPhase)) {
                        colSpan = tileWidth;
                    }
                    int colLimit = colSpan;
                    colStep = colSpan - colPhase;
                    int padLeft;
                    if ((padLeft = offsetX - colPhase) < 0) {
                        padLeft = 0;
                    }
                    int skipX;
                    if ((skipX = colPhase - offsetX) < 0) {
                        skipX = 0;
                    }
                    int colEnd;
                    if (frameWidth < (colEnd = colLimit - offsetX)) {
                        colEnd = frameWidth;
                    }
                    int drawWidth;
                    if ((drawWidth = colEnd - skipX) < 0) {
                        drawWidth = 0;
                    }
                    // clipping already done above
                    status = 1;
                    drawClipped(image, (short) (colX + padLeft), (short) (rowY + destDy), (short) (srcX + skipX),
                            (short) (srcY + srcDy), (short) drawWidth, (short) drawHeight);
                }
            }
            // Reset after the loops so later drawClipped calls clip against this widget again.
            status = 0;
        }
    }

    /**
     * Type 40 forwards to its child. Other types stop all sounds, release the previous sound
     * unless the same track is requested again, then take the sound from track.slots[0]. slots[0]
     * holds the current sound, and slots[1] holds the current track.
     */
    private void playTrack(Widget track) {
        if (type != 40) {
            stopAllSounds();
            if ((Widget) slots[0] != null) {
                // Stops when muted, or when paused while setting 4 of the global settings widget
                // is 0.
                if (isMuted() || isPaused() && ((Widget) simcitymetropolis.Globals.slots[1]).getValue(4) == 0) {
                    stop();
                }
                // Requesting the track that is already loaded, with a player already present, only
                // refreshes playback and keeps the player.
                if ((Widget) slots[1] == track && (Player) ((Widget) slots[0]).slots[2] != null) {
                    updatePlayback();
                    return;
                }
                // A previous player whose state is not 300 is released. A type 63 sound closes its
                // player, and any other sound deallocates it.
                if (((Widget) slots[0]).getPlayerState() != 300 && (Player) ((Widget) slots[0]).slots[2] != null) {
                    Widget current = (Widget) slots[0];
                    if (current.type != 63) {
                        current.deallocate();
                    } else {
                        current.closePlayer();
                    }
                }
            }
            slots[1] = track;
            if ((Widget) slots[1] != null) {
                Widget sound = (Widget) track.slots[0];
                slots[0] = sound;
                // Players are created lazily, the first time a sound is used.
                if ((Player) sound.slots[2] == null) {
                    sound.createPlayer();
                }
                // A nonzero status makes the sound loop.
                setLooping(status != 0);
                clipX = clipX;
            } else {
                // A null track leaves no current sound, and updatePlayback still runs.
                slots[0] = null;
            }
            updatePlayback();
            return;
        }
        ((Widget) slots[0]).playTrack(track);
    }

    /**
     * Type 40 forwards to its child; other types return the track held in slots[1].
     */
    private Widget getCurrentTrack() {
        if (type != 40) {
            return (Widget) slots[1];
        }
        return ((Widget) slots[0]).getCurrentTrack();
    }

    /**
     * Only type 28 adds handling: action 15 queues -50 or -48, chosen by the option flag of the
     * first entry in the root's list. The default action still runs after that.
     */
    private Widget handleAction(int action) {
        if (type != 28) {
            return defaultAction(action);
        }
        switch (action) {
            case 15:
                {
                    if (findChild(0, (Widget[]) ((Widget) getRoot().slots[11]).slots[3]).option != 0) {
                        queueCommand(-50);
                        break;
                    }
                    queueCommand(-48);
                    break;
                }
            default:
                break;
        }
        return defaultAction(action);
    }

    /**
     * Widgets of other types forward to slots[1] until a type 85 widget stores the value. A chain
     * that never reaches type 85 ends in an exception.
     */
    private void setSecondSlot(Widget widget) {
        if (type != 85) {
            ((Widget) slots[1]).setSecondSlot(widget);
            return;
        }
        slots[1] = widget;
    }

    private void setThirdSlot(Widget widget) {
        if (type != 85) {
            ((Widget) slots[1]).setThirdSlot(widget);
            return;
        }
        slots[2] = widget;
    }

    private void setFirstSlot(Widget widget) {
        if (type != 85) {
            ((Widget) slots[1]).setFirstSlot(widget);
            return;
        }
        slots[0] = widget;
    }

    /**
     * Restores saved state by type. The default branch reads 10 ints into the first column of the
     * 2D int array in slots[3], matching writeState's default branch.
     */
    private void readState(Widget source) {
        short type = this.type;
        if (type != 25) {
            if (type != 41) {
                if (type != 29) {
                    if (type != 167) {
                        if (type != 155) {
                            if (type != 26) {
                                if (type != 166) {
                                    for (int i = 0; i < 10; i++) {
                                        ((int[][]) slots[3])[i][0] = source.readInt();
                                    }
                                    return;
                                }
                                readExtra(source);
                                return;
                            }
                            // The buffer is prepared before reading. An int equal to 1 turns the
                            // widget on, and any other value turns it off.
                            prepareBuffer(0);
                            boolean enabled;
                            if (source.readInt() == 1) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            setActive(enabled);
                            byte[] data = (byte[]) slots[1];
                            int length = getDataLength();
                            // Copies directly from the source's byte array, using source.size as
                            // the read cursor, and then moves that cursor past the copied bytes.
                            System.arraycopy((byte[]) source.slots[1], source.size, data, 0, length);
                            source.size += length;
                            status = 0;
                            return;
                        }
                        // Reads, in order: an unsigned short, a byte, an int and two bytes.
                        size = source.readUnsignedShort();
                        flags = source.readByte();
                        index = source.readInt();
                        clipX = source.readByte();
                        clipHeight = source.readByte();
                        return;
                    }
                    index = source.readByte();
                    return;
                }
                // Type 29 reads into its child in slots[3], and only when the source's option flag
                // is set.
                if (source.option != 0) {
                    ((Widget) slots[3]).readState(source);
                }
                return;
            }
            // Reads a fixed record of byte, ushort, byte, byte, ushort, ushort, byte, int, int,
            // the same layout writeState's type 41 branch writes. Only the first byte is used: it
            // sets the sound setting's status, and a 0 also stops that setting's sound.
            if (source.option != 0) {
                int enabled;
                if (source.readByte() == 1) {
                    enabled = 1;
                } else {
                    enabled = 0;
                }
                source.readUnsignedShort();
                source.readByte();
                source.readByte();
                source.readUnsignedShort();
                source.readUnsignedShort();
                source.readByte();
                source.readInt();
                source.readInt();
                Widget setting = (Widget) ((Widget) getRoot().slots[11]).slots[9];
                setting.status = (short) enabled;
                if (enabled == 0) {
                    ((Widget) setting.slots[0]).stop();
                }
            }
            return;
        }
        readContent(source, true);
    }

    /**
     * Saves state by type in the same order readState reads it, so a field added on one side must
     * also be added on the other.
     */
    private void writeState(Widget out) {
        short type = this.type;
        if (type != 25) {
            if (type != 41) {
                if (type != 29) {
                    if (type != 167) {
                        if (type != 155) {
                            if (type != 26) {
                                if (type != 166) {
                                    // The first element of each of the 10 rows in slots[3] is
                                    // written as an int.
                                    for (int i = 0; i < 10; i++) {
                                        out.writeInt(((int[][]) slots[3])[i][0]);
                                    }
                                    return;
                                }
                                out.writeByte((byte) this.status);
                                out.writeByte((byte) option);
                                return;
                            }
                            // Writes the option flag as an int, 1 or 0, followed by
                            // getDataLength() bytes from slots[1]; readState's type 26 branch
                            // reads the same layout.
                            prepareBuffer(0);
                            int enabled;
                            if (option != 0) {
                                enabled = 1;
                            } else {
                                enabled = 0;
                            }
                            out.writeInt(enabled);
                            out.writeBytes((byte[]) slots[1], getDataLength());
                            this.status = 0;
                            return;
                        }
                        out.writeShort((short) size);
                        out.writeByte((byte) flags);
                        out.writeInt(index);
                        if ((Widget) slots[1] != null) {
                            out.writeByte((byte) 0);
                        } else {
                            out.writeByte((byte) 0);
                        }
                        out.writeByte((byte) this.clipHeight);
                        return;
                    }
                    out.writeByte((byte) index);
                    return;
                }
                // When an owner is present, its content is first written into the first item of
                // the root's list, and that item is then marked active.
                if ((Widget) slots[1] != null) {
                    Widget owner = (Widget) slots[1];
                    Widget item = ((Widget[]) ((Widget) getRoot().slots[11]).slots[3])[0].getItem(0);
                    ((Widget) owner.slots[2]).writeContent(item, true);
                    item.setActive(true);
                }
                ((Widget) slots[3]).writeState(out);
                out.setActive(true);
                return;
            }
            // The sound setting's enabled flag and volume are written first, then fixed filler
            // values, so the record keeps the length that readState's type 41 branch skips.
            Widget setting = (Widget) ((Widget) getRoot().slots[11]).slots[9];
            short enabled = setting.status;
            short volume = ((Widget) setting.slots[0]).getLevel();
            if (enabled != 0) {
                out.writeByte((byte) 1);
            } else {
                out.writeByte((byte) 0);
            }
            out.writeShort(volume);
            out.writeByte((byte) 0);
            out.writeByte((byte) 0);
            out.writeShort((short) 0);
            out.writeShort((short) 0);
            out.writeByte((byte) 0);
            out.writeInt(1);
            out.writeInt(1);
            out.setActive(true);
            return;
        }
        writeContent(out, true);
    }

    private Widget getFirstSlot() {
        return (Widget) slots[0];
    }

    /**
     * Type 29 forwards to the child in slots[1]; other types return slots[2].
     */
    private Widget getThirdSlot() {
        if (type != 29) {
            return (Widget) slots[2];
        }
        return ((Widget) slots[1]).getThirdSlot();
    }

    private Widget getFourthSlot() {
        return (Widget) slots[3];
    }

    /**
     * Type 29 forwards to the child in slots[5]. For other types, a building can be placed only
     * when isPlaceable holds and collectMatches finds at least one candidate for its category at
     * its row and column. Zero matches give false.
     */
    private boolean canPlace(Widget building) {
        if (type != 29) {
            byte category = building.getCategory();
            short row = building.status;
            short column = building.option;
            boolean placeable;
            if (placeable = building.isPlaceable()) {
                // A type 17 widget is used, so collectMatches grows it as a byte list.
                Widget matches = new Widget(17);
                collectMatches(matches, (byte) 3, false, false, true, category, row, column);
                int empty;
                if (matches.size == 0) {
                    empty = 1;
                } else {
                    empty = 0;
                }
                boolean found;
                if (empty == 0) {
                    found = true;
                } else {
                    found = false;
                }
                placeable = found;
            }
            return placeable;
        }
        return ((Widget) slots[5]).canPlace(building);
    }

    /**
     * Scans the first getCount() entries of the map's int table. Each entry is cut to a byte id,
     * and the ids that pass both filters are added to the result.
     */
    private void collectMatches(Widget result, byte flag, boolean includeAll, boolean ignoreFlag, boolean sameGroup,
            byte category, int row, int column) {
        Widget city = getCity();
        Widget map = getMap().getFirstSlot();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            byte candidate = (byte) ((int[]) ((Widget) map.slots[0]).slots[1])[i];
            // The first filter passes when any of the three booleans is set, or when the city
            // marks the candidate with `flag`.
            if (includeAll || ignoreFlag || sameGroup || ((Widget) city.slots[0]).hasFlag(candidate, flag)) {
                // With sameGroup set, a candidate is kept only if it differs from `category`,
                // belongs to the same group, and canPlaceAt accepts it at row and column.
                if (!includeAll && (!sameGroup || category != candidate
                        && ((Widget) city.slots[0]).groupOf(category) == ((Widget) city.slots[0]).groupOf(candidate)
                        && city.canPlaceAt(candidate, row, column))) {
                    // insertAt equals the current size, so the shift loop moves nothing and the
                    // candidate is added at the end.
                    int insertAt = result.size;
                    if (insertAt >= 0 && insertAt <= result.size) {
                        int newSize = result.size + 1;
                        if (result.type != 17) {
                            result.growTo(newSize);
                        } else {
                            result.growBytesTo(newSize);
                        }
                        for (int pos = result.size; pos > insertAt; pos--) {
                            ((byte[]) result.slots[1])[pos] = ((byte[]) result.slots[1])[pos - 1];
                        }
                        result.size++;
                        ((byte[]) result.slots[1])[insertAt] = candidate;
                    }
                }
            }
        }
    }

    /**
     * Each glyph uses 8 shorts in the font's metrics, so glyph 3 starts at index 24. The width is
     * entry 2 when mapped and useFrameWidth are both set, and entry 6 otherwise. Unless `tight` is
     * set, the bearing in entry 4 is added.
     */
    private int measureChar(Widget font, short ch, boolean tight, boolean mapped, boolean useFrameWidth) {
        short[] metrics = (short[]) font.slots[1];
        int glyph = glyphIndex(mapChar(ch, mapped));
        int width;
        // 65535 marks a character without glyph
        if (glyph == 65535) {
            width = 0;
        } else {
            int base = glyph << 3;
            if (mapped && useFrameWidth) {
                width = metrics[base + 2];
            } else {
                width = metrics[base + 6];
            }
            if (!tight) {
                width += metrics[base + 4];
            }
        }
        return width;
    }

    /**
     * Frame metrics hold 8 shorts: source x,y at [0],[1], size at [2],[3], draw offset at [4],[5]
     * and tile size at [6],[7]. Either repeat flag selects tiling over width by height, with the
     * offset passed relative to x,y.
     */
    private void drawFrame(int frame, Widget canvas, short x, short y, short width, short height, boolean repeatX,
            boolean repeatY) {
        int base = frame << 3;
        short[] metrics = (short[]) slots[1];
        short drawX = (short) (x + metrics[base + 4]);
        short drawY = (short) (y + metrics[base + 5]);
        if (!repeatX && !repeatY) {
            canvas.drawClipped((Widget) slots[0], drawX, drawY, metrics[base + 0], metrics[base + 1], metrics[base + 2],
                    metrics[base + 3]);
            return;
        }
        canvas.drawTiled((Widget) slots[0], metrics[base + 6], metrics[base + 7], (short) (drawX - x),
                (short) (drawY - y), metrics[base + 0], metrics[base + 1], metrics[base + 2], metrics[base + 3], x, y,
                width, height);
    }

    /**
     * Draws once without tiling; the zero width and height are not used on that path.
     */
    private void drawFrame(int frame, Widget canvas, short x, short y) {
        drawFrame(frame, canvas, x, y, (short) 0, (short) 0, false, false);
    }

    /**
     * Draws one glyph and returns the next pen x. Example: x 10, bearing 2, advance 8. With
     * subtractBearing, the glyph is drawn at 8 and 18 is returned; without it, the glyph is drawn
     * at 10 and 20 is returned.
     */
    private short drawGlyph(Widget font, Widget canvas, int glyph, short x, short y, boolean subtractBearing) {
        short drawX = x;
        short[] metrics = (short[]) font.slots[1];
        int base = glyph << 3;
        short advance = metrics[base + 6];
        short bearing = metrics[base + 4];
        if (subtractBearing) {
            drawX = (short) (x - bearing);
        }
        font.drawFrame(glyph, canvas, drawX, y, advance, metrics[base + 7], false, false);
        return (short) (drawX + advance + bearing);
    }

    /**
     * The listed types append to the array in slots[8], and the others append to slots[3]. index
     * is the next free position, so a full array throws ArrayIndexOutOfBoundsException.
     */
    private void addChild(Widget child) {
        short type = this.type;
        if (type != 174 && type != 102 && type != 145 && type != 164 && type != 183 && type != 4) {
            ((Widget[]) slots[3])[index++] = child;
            return;
        }
        ((Widget[]) slots[8])[index++] = child;
    }

    /**
     * Type 120 forwards to its third slot. Other types detach the item from slots[1], then remove
     * the first entry in the slots[6] list that occupies the item's row and column, and set
     * slots[3].status to 1.
     */
    private void removeMatching(Widget item) {
        if (type != 120) {
            ((Widget) slots[1]).detach(item);
            short row = item.status;
            short column = item.option;
            for (ListNode node = (ListNode) ((Widget) slots[6]).slots[0]; node != null; node = node.next) {
                Widget entry = node.item;
                if (entry.occupies(row, column)) {
                    ((Widget) slots[6]).remove(entry);
                    ((Widget) slots[3]).status = 1;
                    // Returning right after the removal means the loop never moves on from a node
                    // that has just been unlinked.
                    return;
                }
            }
            return;
        }
        getThirdSlot().removeMatching(item);
    }
}
