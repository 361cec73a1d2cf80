import javax.microedition.media.Player;

public final class GameLogic {

    /**
     * Enables the scroll arrows of a list (slots[5] and slots[6]). A type 128 list enables an
     * arrow while a marked entry (flags[7]) lies beyond the current index on its side, or both
     * arrows when flags[10] is set. Other lists enable slots[6] when the first shown entry starts
     * above the content and slots[5] when the last one ends below it.
     */
    public static void updateBounds(Actor list) {
        if (list.type == 128) {
            if ((Actor) list.slots[5] == null) {
                return;
            }
            if (list.flags[10] != 0) {
                setActive(true, (Actor) list.slots[5]);
                setActive(true, (Actor) list.slots[6]);
                return;
            }
            Actor[] items = (Actor[]) list.slots[4];
            int current = list.counters[2];
            int last = list.counters[1] - 1;
            int lastMarked = -1;
            int firstMarked = -1;
            for (int i = 0; i < list.counters[1]; ++i) {
                if (firstMarked == -1 && items[i].flags[7] != 0) {
                    firstMarked = i;
                }
                if (lastMarked == -1 && items[last - i].flags[7] != 0) {
                    lastMarked = last - i;
                }
                if (firstMarked != -1 && lastMarked != -1) {
                    break;
                }
            }
            setActive(current < lastMarked, (Actor) list.slots[5]);
            setActive(current > firstMarked, (Actor) list.slots[6]);
            return;
        }
        if ((Actor) list.slots[5] != null && list.counters[1] > 0) {
            short[] out = new short[2];
            CityLogic.computeOffset(out, CityLogic.getSourceSlot(list), false, (Actor) list.slots[7]);
            setActive(out[1] < 0, (Actor) list.slots[6]);
            CityLogic.computeOffset(out, CityLogic.findTrack(list), true, (Actor) list.slots[7]);
            setActive(out[1] > 0, (Actor) list.slots[5]);
        }
    }

    /** Makes content the scrolled content area (slots[7]) of a list. */
    public static void removeChild(Actor content, Actor list) {
        list.slots[7] = content;
    }

    /** Size of the checksum header in front of every saved record. */
    public static int getConstantFour() {
        return 4;
    }

    /**
     * Cuts the text of a kind 125 tokenizer into count tokens, starting at its read position
     * (counters[0]), which is left after the last separator read.
     */
    public static Segment[] splitLines(Actor tokens, int count, Actor owner) {
        Segment text = (Segment) tokens.slots[1];
        int sepLength = lengthOfString(((Segment) tokens.slots[0]).shorts);
        Segment[] parts = new Segment[count];
        for (int i = 0; i < count; i++) {
            int start = tokens.counters[0];
            int end = CityLogic.findTokenEnd(start, tokens);
            parts[i] = CityLogic.substringFrom(start, end - start, text);
            tokens.counters[0] = end + sepLength;
        }
        return parts;
    }

    /**
     * A rectangle with a negative width or height is turned into the same area with a positive
     * size: x 10 with width -4 gives x 6 and width 4.
     */
    public static short[] normalizeRect(short x, short y, short w, short h) {
        if (w < 0) {
            x = (short) (x + w);
            w = (short) -w;
        }
        if (h < 0) {
            y = (short) (y + h);
            h = (short) -h;
        }
        short[] rect = new short[4];
        rect[0] = x;
        rect[1] = y;
        rect[2] = w;
        rect[3] = h;
        return rect;
    }

    /** Binds a key code to a soft key button (flags[10]); code 0 hides the button. */
    public static void setOffset(int code, Actor button) {
        button.flags[10] = (short) (byte) code;
        CityLogic.refreshState(code != 0, button);
    }

    /** The category chosen in a kind 171 record (its state byte), -1 when none. */
    public static byte getCategory(Actor record) {
        return (byte) record.state;
    }

    /**
     * Puts saved data back to its empty state: a kind 117 store resets each of its sections, and
     * a kind 33 section is zeroed, rewound and marked as holding no data.
     */
    public static void refreshChildren(Actor node) {
        if (node.type == 117) {
            for (int i = 0; i < node.counters[0]; i++) {
                refreshChildren(((Actor[]) node.slots[0])[i]);
            }
            return;
        }
        if (node.type == 33) {
            byte[] data = (byte[]) node.slots[0];
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            seekTo(0, node);
            setFlag(false, node);
        }
    }

    /** True while the player of the sound in slots[0] of a kind 96 node is started. */
    public static boolean isPlaying(Actor node) {
        Actor sound = (Actor) node.slots[0];
        return sound != null && (Player) sound.slots[2] != null && ((Player) sound.slots[2]).getState() == Player.STARTED;
    }

    /** Takes node out of the child chain of parent (first child slots[3], last slots[2]). */
    public static void unlinkNode(Actor node, Actor parent) {
        Actor prev = findPrevSibling(node, parent);
        if (prev != null) {
            prev.slots[0] = node.slots[0];
        } else {
            parent.slots[3] = node.slots[0];
        }
        if ((Actor) parent.slots[2] == node) {
            parent.slots[2] = prev;
        }
        node.slots[0] = null;
    }

    /**
     * The visible extent of a list along its scroll axis (flags[7] set: vertical), that is the
     * height or width of its content area in slots[7].
     */
    public static short getSpeed(Actor list) {
        Actor view = (Actor) list.slots[7];
        if (list.flags[7] != 0) {
            return CityLogic.getHeight(view);
        }
        return CityLogic.getWidth(view);
    }

    /** A zoned block (kind 1) whose footprint is wider than one tile. */
    public static boolean isMultiTile(Cell2 cell) {
        return cell.kind == 1 && getKindCode(cell) > 1;
    }

    /** Puts member id back at the end of the group and makes the group's unit for it. */
    public static Unit enqueue(int id, Group group) {
        group.members[group.count] = id;
        group.count++;
        return createUnit(id, group);
    }

    /**
     * The column a cursor stands for: its own x, or for the owner's cursor (kind 1) hovering over
     * an entry that entry's column, unless flagged keeps it free. The row is CityLogic.getLength.
     */
    public static int computeWidth(Node node) {
        if (node.kind != 1) {
            return node.x;
        }
        return (1 == node.flagged || !CityLogic.isHovering(node)) ? node.x : node.cell.x;
    }

    /**
     * Line spacing of a label's font: header byte 15 of the kind 164 font reached through the
     * label's path, as getHeaderByte reads byte 16.
     */
    public static byte getLineHeight(Actor actor) {
        if (actor.type != 164) {
            return getLineHeight(((Path) actor.slots[3]).actor);
        }
        return ((byte[]) actor.slots[0])[15];
    }
}
