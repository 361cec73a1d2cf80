public final class CityLogic {

    /**
     * The vertical scroll position: type 51 reads the bar in slots[6], any other type the first
     * child of the content in slots[5].
     */
    public static short getBaseY(Actor actor) {
        if (actor.type != 51) {
            return GameLogic.getTop(getAncestor(0, (Actor) actor.slots[5]));
        }
        return GameLogic.getTop((Actor) actor.slots[6]);
    }

    /**
     * Moves the content in slots[5] to the row given; the column is kept. It is the vertical
     * counterpart of GameLogic.setTarget.
     */
    public static void scrollBy(short value, Actor actor) {
        Actor content = getChildAt(0, (Actor) actor.slots[5]);
        setPosition(GameLogic.getLeft(content), value, content);
        GameLogic.onTargetChanged(actor);
    }

    /**
     * Shows or hides a node (flagOne). Its area is repainted only when the state changes: before
     * hiding, and after showing.
     */
    public static void refreshState(boolean shown, Actor actor) {
        if ((shown ? 1 : 0) == actor.flagOne) {
            return;
        }
        if (!shown) {
            updateBounds(actor);
        }
        actor.flagOne = (short) (shown ? 1 : 0);
        if (shown) {
            updateBounds(actor);
        }
    }

    /**
     * Where the token starting at from ends in the text of a kind 125 tokenizer: the index of the
     * next separator, or the text length when none follows.
     */
    public static int findTokenEnd(int from, Actor tokens) {
        Segment text = (Segment) tokens.slots[1];
        Segment separator = (Segment) tokens.slots[0];
        int length = GameLogic.lengthOfString(text.shorts);
        int sepLength = GameLogic.lengthOfString(separator.shorts);
        if (sepLength > 0) {
            for (int i = from; i + sepLength <= length; i++) {
                int k = 0;
                while (k < sepLength && text.shorts[i + k] == separator.shorts[k]) {
                    k++;
                }
                if (k == sepLength) {
                    return i;
                }
            }
        }
        return length;
    }

    /** Number of tokens in a kind 125 tokenizer; an empty text has none. */
    public static int countEntries(Actor tokens) {
        int length = GameLogic.lengthOfString(((Segment) tokens.slots[1]).shorts);
        if (length == 0) {
            return 0;
        }
        int sepLength = GameLogic.lengthOfString(((Segment) tokens.slots[0]).shorts);
        int count = 1;
        for (int end = findTokenEnd(0, tokens); end < length; end = findTokenEnd(end + sepLength, tokens)) {
            count++;
        }
        return count;
    }

    /**
     * Puts a new caption into label 1 of a kind 97 panel. A caption wider than the label's box
     * gets a ticker (slots[29]) inside the label's parent; one that fits is put back into the
     * original box. The hint in slots[28] is hidden.
     */
    public static void setLabel(Segment text, Actor model) {
        Actor label = ((Actor[]) model.slots[30])[1];
        GameLogic.clearPanels(model);
        model.slots[29] = new Actor(true);
        short oldWidth = getWidth(label);
        short oldHeight = getHeight(label);
        GameLogic.setData(text, label);
        updateBounds(label);
        setSize((short) searchText(text, (Path) label.slots[3]), getHeight(label), label);
        if (getWidth(label) <= oldWidth) {
            GameLogic.setRect((short) 0, (short) 0, oldWidth, oldHeight, label);
            setParent(null, (Actor) model.slots[29]);
        } else {
            setPosition((short) 0, GameLogic.getTop(label), label);
            setParent(label.getParent(), (Actor) model.slots[29]);
        }
        refreshState(false, (Actor) model.slots[28]);
    }

    /**
     * The byte picked by a selector: the entry list of slots[0] at the index that slots[8] keeps
     * for the current mode in flags[1].
     */
    public static byte getRangeLimit(Actor actor) {
        return ((byte[]) ((Actor) actor.slots[0]).slots[0])[((int[]) actor.slots[8])[(byte) actor.flags[1]]];
    }

    /**
     * One step of the shared generator, whose seed is counters[0] of the root container. With
     * narrow false the result is 0 to 2^31 - 1, with narrow true it is 0 to 32767.
     */
    public static int nextRandom(boolean narrow) {
        int seed = cursor.counters[0];
        if (!narrow) {
            long next = seed * 0x343fdL + 0x269ec3L;
            cursor.counters[0] = (int) next;
            return ((int) (next >> 32)) & 0x7fffffff;
        }
        int next = seed * 0x343fd + 0x269ec3;
        cursor.counters[0] = next;
        return (next >> 16) & 0x7fff;
    }

    /** Scrolls the content area in slots[7] of a list just far enough to show item. */
    public static void setupNode(Actor item, boolean animate, Actor content) {
        short[] delta = new short[2];
        computeOffset(delta, item, false, content);
        if (delta[0] != 0 || delta[1] != 0) {
            content.flags[5] = (short) (content.flags[5] + delta[0]);
            content.flags[6] = (short) (content.flags[6] + delta[1]);
            updateBounds(content);
        }
    }

    /** An image node with an item waiting in slots[2] to be shown once it is attached. */
    public static boolean isQueued(Actor actor) {
        return (Actor) actor.slots[2] != null;
    }

    /**
     * Draws piece index of the frame palette in slots[3] at (x, y), repeated over w by h along
     * the axes asked for, and then resets the sprite.
     */
    public static void drawPart(Sprite sprite, int index, int x, int y, int w, int h, boolean repeatX,
            boolean repeatY, Actor actor) {
        ((Palette) actor.slots[3]).drawWithFlags(index, sprite, (short) x, (short) y, (short) w, (short) h,
                repeatX, repeatY);
        sprite.reset();
    }
}
