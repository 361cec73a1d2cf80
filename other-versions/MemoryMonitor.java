/*
 * A monitor node of type 51 with one attached child of type 105. The constructor mode picks a
 * lifetime value, and advance2 passes that value to Engine.loadNode to obtain target. Once target
 * is ready, setEnabled toggles the child's visibility and, when enabling, calls updateQuality.
 * That method writes a limit as a DataBlock into child 1 of the target's first slot. Mode 2
 * measures free heap once. Mode 3 derives the limit from a five-sample running total fed through
 * update.
 */
import java.util.Vector;

public final class MemoryMonitor extends Node2 {
    public byte mode3;
    public Node2 child;
    public int lifetime;
    public Node2 target;
    public boolean paused;
    public int[] samples;
    public int sampleIndex;
    public int limit;

    /**
     * Every branch first sets lifetime to 224. Only mode 1 keeps that value. Mode 3 and any other
     * value fall to default, which is the only branch that allocates the five-entry sample buffer.
     */
    public MemoryMonitor(int p) {
        super(51);
        this.mode3 = (byte)p;
        switch (p) {
            case 0 :
                this.lifetime = 224;
                this.child = new Node2(105);
                Actions.attachChild(this, this.child);
                this.lifetime = 5275809;
                break;
            case 1:
                this.lifetime = 224;
                this.child = new Node2(105);
                Actions.attachChild(this, this.child);
                break;
            case 2:
                this.lifetime = 224;
                this.child = new Node2(105);
                Actions.attachChild(this, this.child);
                this.limit = -2;
                this.lifetime = 5341347;
                break;
            default:
                this.lifetime = 224;
                this.child = new Node2(105);
                Actions.attachChild(this, this.child);
                this.samples = null;
                this.limit = -1;
                this.lifetime = 5308578;
                this.samples = new int[5];
                break;
        }
    }

    /**
     * Returns null when target is absent or not ready, and each caller checks for that.
     */
    public final Node2 getParent() {
        return (this.target != null && Actions.isReady(this.target))
                ? (Node2)Engine.childAt(0, (Node2)this.target.slots[0])
                : null;
    }

    public final void setEnabled(boolean flag) {
        // The flag is stored even without a parent, so advance can reapply it later.
        this.paused = flag;
        Node2 parent = this.getParent();
        if (parent != null) {
            Engine.setActive(flag, parent);
            if (flag) {
                this.updateQuality();
                parent = this.getParent();
                if (parent != null) {
                    Node2 scene = (Node2) Engine.getScene();
                    Node2 primary = (Node2) scene.slots[2];
                    Node2 secondary = (Node2) scene.slots[3];
                    // The parent is attached and linked to the scene only when scene slots 2 and 3
                    // hold different nodes.
                    if (primary != secondary) {
                        Engine.attachTo(parent, scene);
                        Actions.linkNodes(parent, scene);
                    }
                }
                Engine.showNode(this.child);
            } else {
                Actions.hideNode(this.child);
            }
        }
    }

    public final void updateQuality() {
        switch (this.mode3) {
            case 3: {
                // Resetting limit to -1 forces update to build a new value: 5000/total is never
                // negative, and the fallback 60 also differs from -1.
                this.limit = -1;
                this.update(0, 0);
                break;
            }
            case 2: {
                // measure free heap by allocating ever smaller blocks until none fits
                System.gc();
                int sum = 0;
                boolean done = false;
                Vector vec = new Vector(1000, 1000);
                // Allocation starts with 1 MiB blocks and halves the block size after each
                // failure. It stops once a block of 1024 bytes or less fails, so sum approximates
                // the free heap in bytes.
                int step = 1048576;
                while (!done) {
                    try {
                        vec.addElement(new byte[step]);
                        sum += step;
                    } catch (OutOfMemoryError oom) {
                        if (step <= 1024) {
                            done = true;
                            // Dropping the vector before gc lets the test blocks be reclaimed.
                            vec = null;
                            System.gc();
                        } else {
                            step /= 2;
                        }
                    }
                }
                this.limit = sum;
                // setEnabled calls this only after getParent returned non-null, so target is set
                // on that path.
                Node2 parent = (Node2) Engine.childAt(1, (Node2) this.target.slots[0]);
                DataBlock data = new DataBlock(this.limit, 3);
                Engine.setData(data, parent);
                break;
            }
        }
    }

    public final void update(int arg1, int arg2) {
        switch (this.mode3) {
            case 2:
                break;
            case 3:
                // A ring buffer of five samples that wraps sampleIndex back to 0.
                this.samples[this.sampleIndex++] = arg2;
                if (this.sampleIndex == 5) {
                    this.sampleIndex = 0;
                }
                int total = 0;
                for (int i = 0; i < 5; i++) {
                    total += this.samples[i];
                }
                DataBlock newValue = null;
                if (total > 16) {
                    // The shifts cancel out, giving roughly 5000/total. For example, total 100
                    // gives 1280000/1600 = 800, and 800 >> 4 = 50.
                    int s = (int)((80000L << 4) / (total << 4)) >> 4;
                    // A new block is built only when the limit changes, so repeated equal values
                    // skip setData.
                    if (s != this.limit) {
                        this.limit = s;
                        newValue = new DataBlock(s, 3);
                    }
                } else if (this.limit != 60) {
                    this.limit = 60;
                    newValue = Actions.createData(">");
                    Actions.appendData(new DataBlock(60, 3), newValue);
                }
                if (newValue != null) {
                    Node2 parent = (Node2) Engine.childAt(1, (Node2) this.target.slots[0]);
                    Engine.setData(newValue, parent);
                }
                break;
            default:
                super.update(arg1, arg2);
        }
    }

    public final void advance2() {
        if (this.target == null) {
            // Loads target once. It stays set until release2 clears it.
            this.target = Engine.loadNode(this.lifetime);
        }
    }

    public final void advance() {
        Node2 parent = this.getParent();
        // Applies the scene as owner of the current parent, which may be null, and then reapplies
        // the stored enabled state.
        Engine.setOwner(Engine.getScene(), parent);
        this.setEnabled(this.paused);
    }

    public final void release2() {
        Actions.hideNode(this.child);
        if (this.target != null) {
            if (Actions.isReady(this.target)) {
                // The owner is cleared only when target was ready. Target is then released and
                // nulled so that advance2 loads it again.
                Engine.setOwner(null, this.getParent());
            }
            Actions.releaseNode(this.target);
            this.target = null;
        }
    }
}
