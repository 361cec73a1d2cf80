/*
 * A full-screen canvas. Key presses and releases go to Actions.postEvent with 0 and 1 as the
 * action. Hiding pauses the midlet and showing restarts it. Each paint, done under Actions.lock,
 * merges the layer's dirty rectangles, renders the scene once per rectangle clipped to the layer,
 * and then empties the rectangle list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

    /**
     * Set on the first paint so the camera values are read from screen.rects only once and cached
     * afterwards.
     */
    public boolean initialized;
    public Renderer renderer;
    public short cameraX;
    public short cameraY;
    public short cameraWidth;
    public short cameraHeight;
    public int frameCount;

    public GameCanvas() {
        setFullScreenMode(true);
        this.renderer = (Renderer)Actions.screen;
    }

    public final void hideNotify() {
        Engine.pause(Actions.midlet);
        Actions.midlet.started = true;
    }

    public final void showNotify() {
        Actions.midlet.startApp();
        Engine.invalidate((Node2)Actions.root.slots[0]);
    }

    public final void sizeChanged(int width, int height) { }

    public final void keyPressed(int key) {
        Actions.postEvent(key, 0, Actions.midlet);
    }

    public final void keyReleased(int key) {
        Actions.postEvent(key, 1, Actions.midlet);
    }

    public final void paint(Graphics graphics) {
        synchronized (Actions.lock) {
            if (!this.initialized) {
                // The array holds x, width, y and height in that order, so index 1 is the width,
                // not y.
                short[] dims = Actions.screen.rects;
                this.cameraX = dims[0];
                this.cameraWidth = dims[1];
                this.cameraY = dims[2];
                this.cameraHeight = dims[3];
                this.initialized = true;
            }

            Engine.setViewport(this.cameraX, this.cameraWidth, this.cameraY, this.cameraHeight, this.renderer);
            this.renderer.graphics = graphics;

            Layer layer = Actions.screen;
            // When nothing is marked dirty, the whole layer bounds become the only rectangle, so
            // every paint draws at least one area.
            if (!layer.dirty) {
                layer.count = 0;
                Actions.addDirtyRect((short) 0, (short) 0, (short) layer.bounds[0], (short) layer.bounds[1], layer);
            }

            short[] bx = layer.xs;
            short[] by = layer.ys;
            short[] bw = layer.widths;
            short[] bh = layer.heights;
            int[] bArea = layer.pixels;

            // merge rectangles whose union wastes no more than the allowed area
            for (int i = 0; i < layer.count - 1; i++) {
                short ax = bx[i];
                short ay = by[i];
                short aw = bw[i];
                short ah = bh[i];

                for (int j = i + 1; j < layer.count; j++) {
                    short bxj = bx[j];
                    short byj = by[j];
                    short bwj = bw[j];
                    short bhj = bh[j];

                    short unionX = bxj < ax ? bxj : ax;
                    short unionY = byj < ay ? byj : ay;
                    short unionW = (short) (((short) (ax + aw) > (short) (bxj + bwj) ? (short) (ax + aw) : (short) (bxj + bwj)) - unionX);
                    short unionH = (short) (((short) (ay + ah) > (short) (byj + bhj) ? (short) (ay + ah) : (short) (byj + bhj)) - unionY);
                    int unionArea = unionW * unionH;

                    // Two rectangles merge when their bounding box exceeds their stored areas by
                    // at most capacity. For example, (0,0,10,10) and (10,0,10,10) have areas 100
                    // each and a union of 20x10 = 200, which wastes 0, so they merge.
                    if (unionArea - (layer.pixels[i] + layer.pixels[j]) <= layer.capacity) {
                        bx[i] = unionX;
                        by[i] = unionY;
                        bw[i] = unionW;
                        bh[i] = unionH;
                        bArea[i] = unionArea;

                        // Removes entry j by shifting every later entry down one place, which
                        // keeps the list compact for count.
                        for (int k = j + 1; k < layer.count; k++) {
                            bx[k - 1] = bx[k];
                            by[k - 1] = by[k];
                            bw[k - 1] = bw[k];
                            bh[k - 1] = bh[k];
                            bArea[k - 1] = bArea[k];
                        }

                        // Reloads the cached values of the grown rectangle so that later
                        // candidates are compared against the merged box.
                        ax = bx[i];
                        ay = by[i];
                        aw = bw[i];
                        ah = bh[i];

                        layer.count--;
                        // Index j now holds the former next entry, so it must be checked again.
                        j--;
                    }
                }
            }

            // The depth field is the cursor over the merged rectangles. The clip fields are saved
            // here so each pass can restore them.
            layer.depth = 0;
            short cx = layer.width;
            short cy = layer.clipH;
            short cw = layer.originY;
            short ch = layer.clipW;
            while (true) {
                boolean processed;
                if (layer.depth >= layer.count) {
                    processed = false;
                } else {
                    int idx = layer.depth;
                    short bx2 = layer.xs[idx];
                    short by2 = layer.ys[idx];
                    int br = layer.xs[idx] + layer.widths[idx];
                    int bb = layer.ys[idx] + layer.heights[idx];
                    int clipR = layer.width + layer.originY;
                    int clipB = layer.clipH + layer.clipW;
                    // Intersects the rectangle with the clip by taking the larger left and top
                    // edges and the smaller right and bottom edges. For example, rectangle 0..50
                    // against clip 10..100 gives x 10 and width 40.
                    if (bx2 > layer.width) layer.width = bx2;
                    if (by2 > layer.clipH) layer.clipH = by2;
                    if (br < clipR) clipR = br;
                    if (bb < clipB) clipB = bb;
                    layer.originY = (short) (clipR - layer.width);
                    layer.clipW = (short) (clipB - layer.clipH);
                    layer.depth++;
                    processed = true;
                }
                if (!processed) {
                    break;
                }
                // An empty intersection skips rendering, but the clip is still restored before the
                // next rectangle.
                if (layer.originY <= 0 || layer.clipW <= 0) {
                    Engine.restoreClip(cx, cy, cw, ch, layer);
                } else {
                    Engine.render(layer, Engine.getScene());
                    Engine.restoreClip(cx, cy, cw, ch, layer);
                }
            }
            layer.depth = -1;
            layer.count = 0;
        }

        // A pending ready flag triggers one more invalidate and sets needsRepaint. Clearing ready
        // ensures this happens only once per signal.
        Actions.needsRepaint = false;
        if (Actions.midlet.ready) {
            Actions.needsRepaint = true;
            Engine.invalidate((Node2)Actions.root.slots[0]);
            Actions.midlet.ready = false;
        }
    }
}
