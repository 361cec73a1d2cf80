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
                CityLogic.setSlotFlag(true, (Actor) list.slots[5]);
                CityLogic.setSlotFlag(true, (Actor) list.slots[6]);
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
            CityLogic.setSlotFlag(current < lastMarked, (Actor) list.slots[5]);
            CityLogic.setSlotFlag(current > firstMarked, (Actor) list.slots[6]);
            return;
        }
        if ((Actor) list.slots[5] != null && list.counters[1] > 0) {
            short[] out = new short[2];
            CityLogic.computeOffset(out, CityLogic.getFirstChild(list), false, (Actor) list.slots[7]);
            CityLogic.setSlotFlag(out[1] < 0, (Actor) list.slots[6]);
            CityLogic.computeOffset(out, CityLogic.findTrack(list), true, (Actor) list.slots[7]);
            CityLogic.setSlotFlag(out[1] > 0, (Actor) list.slots[5]);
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
}
