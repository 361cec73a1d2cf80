import javax.microedition.media.Player;

public final class GameLogic {

    public static byte getMarkerKind(Marker marker) {
        return marker.level;
    }

    public static short getOffsetX(Actor actor) {
        return actor.flags[0];
    }

    public static short getTopMargin(Actor actor) {
        return actor.flags[1];
    }

    /**
     * The container becomes the view's viewport in slot 7.
     */
    public static void attachView(Actor container, Actor view) {
        view.slots[7] = container;
    }

    /**
     * counters[2] of a progress record (type 78) starts at 0 and is raised once it is unlocked.
     */
    public static boolean isUnlocked(Actor progress) {
        return progress.counters[2] != 0;
    }

    public static boolean hasUpgrade(Actor actor) {
        byte phase = (byte) actor.flagOne;
        return phase == 1 || phase == 3 || phase == 4 || phase == 5;
    }

    /**
     * The registry entry for a key: the low 15 bits give its slot, and the entry must still hold
     * that key.
     */
    public static Actor getChildByIndex(int key, Actor registry) {
        Actor entry = ((Actor[]) registry.slots[1])[CityLogic.extractBits(key, 32767, 0)];
        if (entry != null && entry.counters[0] != key) {
            return null;
        }
        return entry;
    }

    /**
     * Moves the camera (16.16 position in rank and posY) towards the footprint of size tiles whose
     * bottom-right tile is (col, row), projected as the map painter does (4x - 2y, x + 4y) on a
     * 240 by 320 view. A raised lid lifts the aim by 34 pixels, and a direction stored by
     * setCellDirection moves it off the map edge. A jump puts the camera there at once. Otherwise
     * it moves halfway per call (into weight and span, with mode 1) when forced or when the
     * footprint comes within 4 pixels of the view's edge.
     */
    public static void positionWindow(int col, int row, int size, boolean jump, boolean force, boolean raised, Cell cam) {
        int leftCol = col - (size - 1);
        int belowRow = row + 1;
        int topRow = row - (size - 1);
        int rightCol = col + 1;
        int leftX = leftCol * 4 - belowRow * 2;
        int topY = leftCol + topRow * 4;
        int rightX = rightCol * 4 - topRow * 2;
        int bottomY = rightCol + belowRow * 4;
        int centerX = leftX + (rightX - leftX) / 2;
        int centerY = (raised ? -34 : 0) + topY + (bottomY - topY) / 2;
        if (cam.posX != 32768) {
            centerX += cam.posX == 0 ? -30 : 30;
        }
        if (cam.tag != 32768) {
            centerY += cam.tag == 1 ? -40 : 40;
        }
        int targetX = centerX - 120 << 16;
        int targetY = centerY - 160 << 16;
        if (jump) {
            cam.rank = targetX;
            cam.posY = targetY;
        }
        if (cam.rank == targetX && cam.posY == targetY) {
            cam.mode = 0;
            return;
        }
        if (force || rightX - (cam.rank >> 16) >= 236 || leftX - (cam.rank >> 16) <= 4
                || bottomY - (cam.posY >> 16) >= 316 || topY - (cam.posY >> 16) <= 4) {
            cam.weight = cam.rank + (targetX - cam.rank >> 1);
            cam.span = cam.posY + (targetY - cam.posY >> 1);
            cam.mode = 1;
        }
    }

    public static void prepareItem(Actor item) {
        CityLogic.flushBuffer(item);
    }

    /**
     * The first selected entry of the item, or null.
     */
    public static Actor findOutput(Actor item) {
        for (int i = 0; i < item.counters[1]; i++) {
            Actor entry = CityLogic.getChildAt(i, item);
            if (CityLogic.isSelected(entry)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Takes the pending job out of the holder before running it, so it runs once.
     */
    public static void processPending(Actor holder) {
        Actor job = (Actor) holder.slots[0];
        holder.slots[0] = null;
        job.processState();
    }

    public static void onTargetChanged(Actor actor) {
        CityLogic.invalidate(actor);
    }

    /**
     * With paused set, every started player of the sound cache and the music are stopped;
     * otherwise the music starts again unless sound is off. Any other actor than the audio
     * holder (type 82) stands for the canvas's.
     */
    public static void setRunning(boolean paused, Actor audio) {
        if (audio.type != 82) {
            setRunning(paused, CityLogic.getCanvas());
            return;
        }
        acquireLock();
        if (paused) {
            Actor[] cached = (Actor[]) ((Actor) audio.slots[0]).slots[0];
            for (int i = 0; i < 4; i++) {
                if (cached[i] != null && (Player) cached[i].slots[2] != null) {
                    try {
                        ((Player) cached[i].slots[2]).stop();
                    } catch (Throwable t) {
                    }
                }
            }
        }
        Actor sound = (Actor) ((Path[]) audio.slots[1])[0].actor.slots[0];
        if (sound != null && (Player) sound.slots[2] != null) {
            try {
                if (paused) {
                    ((Player) sound.slots[2]).stop();
                } else if (!CityLogic.isPowered2(audio)) {
                    ((Player) sound.slots[2]).start();
                }
            } catch (Throwable t) {
            }
        }
        CityLogic.decrementCounter();
    }

    /**
     * State 2 marks an entry that is done.
     */
    public static boolean isSelectable(Cell2 cell) {
        return cell.state == 2;
    }

    /**
     * Kind 0 units act on a map tile.
     */
    public static boolean isActiveUnit(Unit unit) {
        return unit.kind == 0;
    }

    public static boolean isPrimary(Unit unit) {
        return unit.enabled;
    }

    /**
     * The kinds in the node's byte buffer as a Segment of values, so matched kinds can be removed
     * one by one.
     */
    public static Segment collectBytes(Actor node) {
        int count = getLength(node);
        Segment kinds = new Segment(count, 32, 4);
        for (int i = 0; i < count; i++) {
            kinds.values[i] = ((byte[]) node.slots[0])[i];
        }
        kinds.count = count;
        return kinds;
    }
}
