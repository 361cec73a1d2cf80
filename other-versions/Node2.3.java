/*
 * Node2 is a general-purpose node whose contents live in positional arrays: `counters` for ints
 * and `slots` for objects of mixed types. The constructor picks a kind from its second argument
 * and has `Engine.init` lay the node out. It then fills the slots that kind needs. `recycle`
 * branches on `state` and tears the node down in the reverse direction. Depending on the branch,
 * it clears slots, recycles child nodes, frees nodes through `Engine.free`, and hands the rest to
 * an `Engine` or `Resources` release routine. The slot positions and their types differ per
 * branch, so a change to one kind's layout must be matched in both methods.
 */
import java.util.Vector;

public class Node2 {

    /**
     * Integer values indexed by position, with meaning per kind. Kinds 23 and 121 store the
     * constructor's first argument at index 0. Kind 129 starts indices 1 to 4 at -1 and stores a
     * lookup result at index 5. The `recycle` branches for states 50, 63, 99 and 170 read or reset
     * entries here.
     */
    public int[] counters;

    /**
     * Written only by `recycle` state 30, which resets it to 0 on both of that branch's paths.
     */
    public short mode;
    public short[] shortValues;
    /**
     * Holds objects of different types per kind. Each use casts an entry to the type that the
     * node's kind placed there, so a wrong cast shows up as a `ClassCastException` at that use.
     */
    public Object[] slots;
    /**
     * Chooses which teardown branch `recycle` runs. Any value without its own case falls to the
     * default branch.
     */
    public short state;

    // Creates a node of kind i1; the meaning of i depends on the kind.
    public Node2(int i, int i1)
    {
        // The second argument selects the kind. Every value not named below ends up at the
        // kind-151 setup after the switch.
        switch(i1)
        {
        case 23:
            Engine.init((short)23, 3, 0, 1, this);
            slots[1] = null;
            // Keeps the requested count, so for i = 5 `counters[0]` holds 5.
            counters[0] = i;
            // The array length comes from `Engine.sizeOf` applied to the configuration `Engine`
            // reports for this node after `init`. All entries start null, and `recycle` state 23
            // clears each of them again.
            DataBlock[] las = new DataBlock[Engine.sizeOf(Engine.configOf(this))];
            slots[1] = las;
            return;
        case 121:
            Engine.init((short)121, 1, 0, 2, this);
            slots[0] = null;
            // For i = 64 this records 64 and the next line allocates a 64-byte buffer. A negative
            // i makes the allocation throw `NegativeArraySizeException`.
            counters[0] = i;
            slots[0] = new byte[i];
            return;
        case 129:
            Engine.init((short)129, 5, 0, 6, this);
            slots[4] = null;
            // Fixed-size buffers. `recycle` state 129 zero-fills this short array in place instead
            // of dropping it.
            slots[4] = new short[14523];
            slots[2] = new int[454];
            slots[3] = new int[454];
            // The new `Frame` gets a reference back to this node, built after the arrays above
            // exist.
            Frame ls = new Frame(this, 1);
            slots[0] = ls;
            // Indices 1 to 4 start at -1, while index 0 keeps whatever `Engine.init` left there.
            counters[1] = -1;
            counters[2] = -1;
            counters[3] = -1;
            counters[4] = -1;
            // `ai` is the same array as `counters`, so the write two lines below lands in
            // `counters[5]`.
            int ai[] = counters;
            // The key passed to the lookup is the constructor's first argument.
            int i2 = Engine.lookup(2162754, i);
            ai[5] = i2;
            return;
        case 81:
        case 24:
        case 96:
        case 100:
        case 19:
        case 146:
            // All six requested kinds are laid out as kind 81 with the same sizes. Only the first
            // argument passed to `setupScene` differs between them.
            Engine.init((short)81, 15, 8, 8, this);
            Engine.setupScene(i, this);
            return;
        }
        // Runs only when no case returned early, so every kind without a case gets the kind-151
        // layout and default resource setup.
        Engine.init((short)151, 9, 7, 2, this);
        Resources.setupDefault(i, this);
    }

    // Releases what this node holds, depending on its state.
    public void recycle()
    {
        switch(state)
        {
        // States without a case of their own are destroyed through `Resources`. `slots[3]` is
        // cleared only afterwards, so the destroy call can still see it.
        default:
            Resources.destroy(null, this);
            slots[3] = null;
            return;
        case 177:
            // The child is freed only when present, but both slots are cleared either way.
            if(slots[0] != null)
                Engine.free((Node2)slots[0]);
            slots[1] = null;
            slots[0] = null;
            return;
        case 2:
            Engine.releaseView(this);
            return;
        // States 12 and 60 hold nothing to release here and return at once.
        case 12:
            return;
        case 88:
            // The child is recycled before its reference is dropped, so its own teardown runs
            // while it is still reachable. `slots[2]`, however, goes to `Engine.free` without a
            // null check.
            if(slots[1] != null)
            {
                ((Node2)slots[1]).recycle();
                slots[1] = null;
            }
            slots[0] = null;
            Engine.free((Node2)slots[2]);
            slots[2] = null;
            return;
        // Child nodes in slots 1, 6 and 5 get teardown calls. The other slots are only cleared.
        // Slots 6 and 5 are freed only when set.
        case 1:
            if((Node2)slots[1] != null)
            {
                ((Node2)slots[1]).recycle();
                slots[1] = null;
            }
            slots[0] = null;
            slots[4] = null;
            slots[8] = null;
            slots[7] = null;
            slots[2] = null;
            slots[3] = null;
            if((Node2)slots[6] != null)
            {
                Engine.free((Node2)slots[6]);
                slots[6] = null;
            }
            if((Node2)slots[5] != null)
            {
                Engine.free((Node2)slots[5]);
                slots[5] = null;
            }
            return;
        // Both attachments follow one pattern: a non-zero `refCount` sends the attachment straight
        // to `releaseAttachment`. A zero count first drops its data and frees its holder before
        // the same release call. Example: `refCount` 2 on the first attachment and 0 on the second
        // releases the first untouched and empties the second before releasing it.
        case 8:
            Attachment attachment = (Attachment)slots[1];
            if(attachment.refCount != 0)
            {
                Resources.releaseAttachment(attachment);
            }
            else
            {
                attachment.data = null;
                if(attachment.holder != null)
                {
                    Engine.free(attachment.holder);
                    attachment.holder = null;
                }
                Resources.releaseAttachment(attachment);
            }
            Attachment attachment1 = (Attachment)slots[2];
            if(attachment1.refCount != 0)
            {
                Resources.releaseAttachment(attachment1);
                // This early return skips the zero-count cleanup of the second attachment,
                // matching the first attachment's non-zero path.
                return;
            }
            attachment1.data = null;
            if(attachment1.holder != null)
            {
                Engine.free(attachment1.holder);
                attachment1.holder = null;
            }
            Resources.releaseAttachment(attachment1);
            return;
        case 9:
            int i;
            // i is taken before anything below changes the arrays. It records whether `slots[3]`
            // has an entry at index 1 and later decides whether `slots[3]` entries are detached at
            // all.
            if(((Node2[])slots[3])[1] != null)
                i = 1;
            else
                i = 0;
            // Entry 1 of each array, when present, gets `counters[2]` set to 0 and an `update(0,
            // 0)` call before detaching begins.
            if(((Node2[])slots[4])[1] != null)
            {
                ((Node2[])slots[4])[1].counters[2] = 0;
                ((Node2[])slots[4])[1].update(0, 0);
            }
            if(i != 0)
            {
                ((Node2[])slots[3])[1].counters[2] = 0;
                ((Node2[])slots[3])[1].update(0, 0);
            }
            // Two rounds clear entries 0 and 1 of slots 1 and 0. A `slots[3]` entry is detached
            // only in a round where the `slots[4]` entry is non-null and i is set.
            for(int j = 0; j < 2; j++)
            {
                ((Node2[])slots[1])[j] = null;
                ((Node2[])slots[0])[j] = null;
                if(((Node2[])slots[4])[j] != null)
                {
                    Engine.detach(((Node2[])slots[4])[j]);
                    ((Node2[])slots[4])[j] = null;
                    if(i != 0)
                    {
                        Engine.detach(((Node2[])slots[3])[j]);
                        ((Node2[])slots[3])[j] = null;
                    }
                }
            }

            slots[6] = null;
            if((Node2)slots[2] != null)
            {
                Engine.free((Node2)slots[2]);
                slots[2] = null;
            }
            return;
        case 10:
            Node2 ll = (Node2)slots[3];
            // Only the first five entries of the referenced node's `slots[1]` and the first four
            // of its `slots[2]` are cleared, so those arrays must be at least that long.
            for(int k = 0; k < 5; k++)
                ((DataBlock [])ll.slots[1])[k] = null;

            ll.slots[0] = null;
            for(int l = 0; l < 4; l++)
                ((DataBlock [])ll.slots[2])[l] = null;

            Engine.free((Node2)slots[5]);
            slots[5] = null;
            return;
        // Unregisters from `Engine` before handing the list back to `Resources`.
        case 19:
            Engine.unregister(this);
            Resources.releaseList(this);
            return;
        case 22:
            Node2 ll1 = Resources.activeScreen();
            int i1;
            // i1 is 1 only when the active screen has a `slots[7]` node and it is the same object
            // as the owner of the current node.
            if((Node2)ll1.slots[7] != null && (Node2)ll1.slots[7] == Engine.ownerOf(Engine.current()))
                i1 = 1;
            else
                i1 = 0;
            // The owner of this node is recycled only when it is not the active screen's
            // `slots[7]` node, as tested above.
            if(i1 == 0)
                Engine.ownerOf(this).recycle();
            return;
        case 23:
            // Clears every entry of the array the constructor built for kind 23, whatever its
            // length.
            for(int j1 = 0; j1 < ((DataBlock [])slots[1]).length; j1++)
                ((DataBlock [])slots[1])[j1] = null;

            if((Node2)slots[2] != null)
            {
                Engine.free((Node2)slots[2]);
                slots[2] = null;
            }
            slots[0] = null;
            return;
        case 24:
            Resources.releaseList(this);
            return;
        case 27:
            if((Node2)slots[1] != null)
            {
                Node2 ll2 = (Node2)slots[1];
                // The view in the child's `slots[6]` is detached before being unlinked from that
                // child, and this only happens when `slots[1]` is set.
                Engine.detach((Node2)ll2.slots[6]);
                Engine.unlink(ll2, (Node2)ll2.slots[6]);
            }
            Engine.releaseView(this);
            return;
        case 30:
            // A queued node is removed from the root's queue. `removeElement` drops only the first
            // matching element. On this path `slots[3]` is kept, and `mode` returns to 0 on both
            // paths.
            if(Resources.isQueued(this))
            {
                ((Vector)Engine.root.slots[4]).removeElement(this);
                mode = 0;
                return;
            }
            slots[3] = null;
            mode = 0;
            return;
        case 34:
            // Three positions pair a child recycled from `slots[0]` with a node destroyed from
            // `slots[2]`. Each is cleared only if present.
            for(int k1 = 0; k1 < 3; k1++)
            {
                Node2 ll3 = ((Node2[])slots[0])[k1];
                if(ll3 != null)
                {
                    ll3.recycle();
                    ((Node2[])slots[0])[k1] = null;
                }
                Node2 ll4 = ((Node2[])slots[2])[k1];
                if(ll4 != null)
                {
                    Resources.destroy(null, ll4);
                    ((Node2[])slots[2])[k1] = null;
                }
            }

            return;
        case 36:
            // The `slots[10]` entries are cleared and the group released before `releasePanel`
            // runs last.
            for(int i2 = 0; i2 < ((Node2[])slots[10]).length; i2++)
                ((Node2[])slots[10])[i2] = null;

            slots[9] = null;
            if((Node2)slots[11] != null)
            {
                Resources.releaseGroup((Node2)slots[11]);
                slots[11] = null;
            }
            Resources.releasePanel(this);
            return;
        // These four states drop `slots[8]` before releasing the dialog, while state 55 releases
        // it directly.
        case 40:
        case 46:
        case 107:
        case 115:
            slots[8] = null;
            Resources.releaseDialog(this);
            return;
        case 55:
            Resources.releaseDialog(this);
            return;
        case 41:
            // Each `Layer` entry is cleared in turn. `slots[2]` is freed only when present but is
            // cleared in every case.
            for(int l1 = 0; l1 < ((Layer[])slots[1]).length; l1++)
                ((Layer[])slots[1])[l1] = null;

            if((Node2)slots[2] != null)
                Engine.free((Node2)slots[2]);
            slots[2] = null;
            slots[3] = null;
            slots[0] = null;
            return;
        // States 42, 66, 102, 128, 59 and 139 all end in `releaseWindow` with no other work.
        case 42:
        case 66:
        case 102:
        case 128:
            Resources.releaseWindow(this);
            return;
        // Delegates entirely to the child in `slots[5]`, which must be non-null.
        case 49:
            ((Node2)slots[5]).recycle();
            return;
        case 50:
            slots[8] = null;
            slots[15] = null;
            // `counters[7]` goes back to -1 before the child loops run.
            counters[7] = -1;
            // Only the first five `slots[12]` children are recycled, each with its matching
            // `slots[18]` entry. The loop below then clears the whole of `slots[18]`.
            for(int j2 = 0; j2 < 5; j2++)
                if(((Node2[])slots[12])[j2] != null)
                {
                    ((Node2[])slots[12])[j2].recycle();
                    ((Node2[])slots[12])[j2] = null;
                    ((Node2[])slots[18])[j2] = null;
                }

            for(int k2 = 0; k2 < ((Node2[])slots[18]).length; k2++)
                ((Node2[])slots[18])[k2] = null;

            for(int l2 = 0; l2 < ((Node2[])slots[17]).length; l2++)
                ((Node2[])slots[17])[l2] = null;

            Engine.releaseView(this);
            return;
        case 52:
            // `slots[2]` is destroyed only when set. `slots[0]` is freed last.
            if((Node2)slots[2] != null)
                Resources.destroy(null, (Node2)slots[2]);
            slots[2] = null;
            slots[1] = null;
            if((Node2)slots[0] != null)
            {
                Engine.free((Node2)slots[0]);
                slots[0] = null;
            }
            return;
        case 58:
        case 122:
        case 165:
        case 168:
            Engine.releaseView(this);
            return;
        case 59:
        case 139:
            Resources.releaseWindow(this);
            return;
        case 60:
            return;
        case 63:
            // The node checked here is found through the current state's `slots[5]`, not through
            // this node.
            Node2 ll5 = (Node2)Engine.stateOf(Engine.current()).slots[5];
            if(ll5 != null)
            {
                // `counters[3]` bounds the walk, so it must not exceed the length of the
                // `Settings` array. Example: a count of 2 releases the owners of entries 0 and 1
                // only.
                for(int i3 = 0; i3 < ll5.counters[3]; i3++)
                    Resources.releaseOwner(((Settings[])ll5.slots[0])[i3].owner);

            }
            slots[1] = null;
            if((Node2)slots[0] != null)
            {
                Engine.free((Node2)slots[0]);
                slots[0] = null;
            }
            return;
        // States 76, 77 and 101 clear their own slots before `releasePanel`.
        case 76:
            slots[10] = null;
            Resources.releasePanel(this);
            return;
        case 77:
            slots[13] = null;
            slots[10] = null;
            Resources.releasePanel(this);
            return;
        case 79:
            slots[3] = null;
            slots[0] = null;
            slots[1] = null;
            slots[2] = null;
            slots[4] = null;
            // `slots[5]` is freed only when set. The five slots above it are cleared without any
            // release call.
            if((Node2)slots[5] != null)
            {
                Engine.free((Node2)slots[5]);
                slots[5] = null;
            }
            return;
        case 81:
            Resources.releaseScene(this);
            return;
        case 82:
            slots[0] = null;
            if((Node2)slots[2] != null)
            {
                Engine.free((Node2)slots[2]);
                slots[2] = null;
            }
            return;
        case 91:
            // Ten positions pair a `slots[7]` child with a `slots[15]` entry. Both are cleared
            // only when the `slots[7]` child exists and has been recycled.
            for(int j3 = 0; j3 < 10; j3++)
                if(((Node2[])slots[7])[j3] != null)
                {
                    ((Node2[])slots[7])[j3].recycle();
                    ((Node2[])slots[7])[j3] = null;
                    ((Node2[])slots[15])[j3] = null;
                }

            if((Node2)slots[6] != null)
            {
                ((Node2)slots[6]).recycle();
                slots[6] = null;
                slots[6] = null;
            }
            slots[5] = null;
            for(int k3 = 0; k3 < ((Node2[])slots[8]).length; k3++)
                ((Node2[])slots[8])[k3] = null;

            slots[9] = null;
            slots[11] = null;
            slots[12] = null;
            // `slots[10]` is freed only when present.
            if((Node2)slots[10] != null)
            {
                Engine.free((Node2)slots[10]);
                slots[10] = null;
            }
            slots[14] = null;
            return;
        case 93:
            // The node in `slots[13]` is destroyed and the one in `slots[11]` freed, each only
            // when set, before `releaseDialog` closes the branch.
            if((Node2)slots[13] != null)
            {
                Resources.destroy(null, (Node2)slots[13]);
                slots[13] = null;
            }
            slots[14] = null;
            if((Node2)slots[11] != null)
            {
                Engine.free((Node2)slots[11]);
                slots[11] = null;
            }
            slots[15] = null;
            slots[8] = null;
            Resources.releaseDialog(this);
            return;
        case 96:
            // The node in `slots[16]` is passed to `Resources.replace` with null before its slot
            // is cleared.
            Resources.replace((Node2)null, (Node2)slots[16]);
            slots[19] = null;
            slots[22] = null;
            slots[24] = null;
            slots[16] = null;
            slots[15] = null;
            slots[21] = null;
            // `slots[18]` is freed without a null check.
            Engine.free((Node2)slots[18]);
            slots[18] = null;
            Resources.releaseScene(this);
            return;
        // Both children must be non-null here.
        case 97:
            ((Node2)slots[0]).recycle();
            ((Node2)slots[1]).recycle();
            slots[2] = null;
            return;
        case 98:
            // The node detaches itself and clears its effects before its slots are emptied.
            Engine.detach(this);
            Engine.clearEffects(this);
            slots[8] = null;
            slots[17] = null;
            slots[16] = null;
            if((Node2)slots[9] != null)
            {
                Engine.detach((Node2)slots[9]);
                slots[9] = null;
            }
            // `slots[14]` is freed without a null check.
            Engine.free((Node2)slots[14]);
            slots[14] = null;
            if((Node2)slots[19] != null)
            {
                Resources.releaseGroup((Node2)slots[19]);
                slots[19] = null;
            }
            slots[21] = null;
            slots[22] = null;
            ((Node2)slots[5]).recycle();
            return;
        case 99:
            // `counters[2]` bounds the walk over `slots[14]`, paired with `slots[19]`. A count of
            // 0 skips the walk.
            for(int l3 = 0; l3 < counters[2]; l3++)
                if(((Node2[])slots[14])[l3] != null)
                {
                    ((Node2[])slots[14])[l3].recycle();
                    ((Node2[])slots[14])[l3] = null;
                    ((Node2[])slots[19])[l3] = null;
                }

            slots[15] = null;
            slots[16] = null;
            slots[13] = null;
            slots[10] = null;
            Resources.releasePanel(this);
            return;
        case 100:
            // `slots[27]` is unbound first, and the first 24 `slots[17]` children are recycled
            // before the index loops clear them.
            Engine.bind(null, (Node2)slots[27]);
            for(int i4 = 0; i4 < 24; i4++)
                if(((Node2[])slots[17])[i4] != null)
                {
                    ((Node2[])slots[17])[i4].recycle();
                    ((Node2[])slots[17])[i4] = null;
                }

            for(int j4 = 0; j4 < 7; j4++)
                ((DataBlock [])slots[24])[j4] = null;

            // For each k4 from 0 to 3, three entries per k4 are cleared in slots 33 and 20, then
            // two per entry in slots 32 and 17. Two more are cleared in slots 19, 29 and 18, and
            // one in slot 28.
            for(int k4 = 0; k4 < 4; k4++)
            {
                int l4 = k4 * 3;
                for(int j5 = 0; j5 < 3; j5++)
                {
                    // Worked example: k4 = 2 and j5 = 1 give i6 = 2 * 3 + 1 = 7.
                    int i6 = l4 + j5;
                    ((Node2[])slots[33])[i6] = null;
                    ((Node2[])slots[20])[i6] = null;
                    // With i6 = 7, k6 is 14, so entries 14 and 15 of slots 32 and 17 are cleared.
                    // Over all rounds this covers indices 0 to 23.
                    int k6 = i6 * 2;
                    for(int i7 = 0; i7 < 2; i7++)
                    {
                        ((Node2[])slots[32])[k6 + i7] = null;
                        ((Node2[])slots[17])[k6 + i7] = null;
                    }

                }

                // For k4 = 2 this clears indices 4 and 5. Over all rounds slots 19, 29 and 18 are
                // cleared at indices 0 to 7.
                int k5 = k4 * 2;
                for(int j6 = 0; j6 < 2; j6++)
                    ((Node2[])slots[19])[k5 + j6] = null;

                int l5 = k4 * 2;
                for(int k6 = 0; k6 < 2; k6++)
                {
                    ((Node2[])slots[29])[l5 + k6] = null;
                    ((Node2[])slots[18])[l5 + k6] = null;
                }

                ((Node2[])slots[28])[k4] = null;
            }

            slots[23] = null;
            slots[26] = null;
            slots[31] = null;
            slots[22] = null;
            slots[21] = null;
            slots[30] = null;
            slots[16] = null;
            // `slots[25]` is freed without a null check, before `releaseScene` runs last.
            Engine.free((Node2)slots[25]);
            slots[25] = null;
            Resources.releaseScene(this);
            return;
        case 101:
            slots[9] = null;
            slots[10] = null;
            Resources.releasePanel(this);
            return;
        case 134:
            Node2 ll6 = (Node2)slots[0];
            // The referenced node is unbound before its own `slots[6]` is cleared.
            Engine.bind(null, ll6);
            ll6.slots[6] = null;
            slots[1] = null;
            return;
        case 138:
            slots[2] = null;
            // The first 4 children of `slots[8]` and the first 300 of `slots[7]` are recycled.
            // Those arrays must be at least that long.
            for(int m = 0; m < 4; m++)
                if(((Node2[])slots[8])[m] != null)
                    ((Node2[])slots[8])[m].recycle();

            for(int m = 0; m < 300; m++)
                if(((Node2[])slots[7])[m] != null)
                    ((Node2[])slots[7])[m].recycle();

            if((Node2)slots[3] != null)
            {
                Engine.free((Node2)slots[3]);
                slots[3] = null;
            }
            slots[0] = null;
            for(int m = 0; m < ((Cell[])slots[1]).length; m++)
                ((Cell[])slots[1])[m] = null;

            if((Node2)slots[6] != null)
            {
                // The capacity is read once, before the walk starts.
                int capacity = Engine.capacityOf((Node2)slots[6]);
                // Walks the linked entries reached through `slots[6]`. Each key's hash is mapped
                // to a position in `slots[5]`, and the child at that position is cleared and
                // freed.
                for(ListEntry entry = (ListEntry)((Node2)((Node2)slots[6]).slots[7]).slots[0]; entry != null; entry = entry.next)
                {
                    int index = Resources.indexOf(capacity, Resources.hashOf(entry.key));
                    Node2 child = ((Node2[])slots[5])[index];
                    ((Node2[])slots[5])[index] = null;
                    Engine.free(child);
                }
            }
            slots[10] = null;
            if((Node2)slots[4] != null)
            {
                Engine.free((Node2)slots[4]);
                slots[4] = null;
            }
            slots[6] = null;
            return;
        case 140:
            // Items are released before the node itself is destroyed, and `slots[3]` is cleared
            // last.
            Resources.releaseItems(this);
            Resources.destroy(null, this);
            slots[3] = null;
            return;
        case 142:
            slots[10] = null;
            slots[5] = null;
            slots[6] = null;
            slots[12] = null;
            // The `slots[11]` group is released and the `slots[13]` node destroyed, each only when
            // present.
            if((Node2)slots[11] != null)
            {
                Resources.releaseGroup((Node2)slots[11]);
                slots[11] = null;
            }
            if((Node2)slots[13] != null)
            {
                Resources.destroy(null, (Node2)slots[13]);
                slots[13] = null;
            }
            for(int l6 = 0; l6 < ((DataBlock [])slots[7]).length; l6++)
                ((DataBlock [])slots[7])[l6] = null;

            if((Node2)slots[8] != null)
            {
                Engine.free((Node2)slots[8]);
                slots[8] = null;
            }
            return;
        case 146:
            slots[24] = null;
            if((Node2)slots[25] != null)
            {
                ((Node2)slots[25]).recycle();
                slots[25] = null;
            }
            slots[27] = null;
            slots[28] = null;
            slots[26] = null;
            Resources.releaseList(this);
            return;
        case 151:
            Resources.releasePanel(this);
            return;
        case 154:
            // Slots 24, 26 and 25 each go to `Resources.dispose` with true, and only when set.
            if((Node2)slots[24] != null)
            {
                Resources.dispose(true, (Node2)slots[24]);
                slots[24] = null;
            }
            if((Node2)slots[26] != null)
            {
                Resources.dispose(true, (Node2)slots[26]);
                slots[26] = null;
            }
            if((Node2)slots[25] != null)
            {
                Resources.dispose(true, (Node2)slots[25]);
                slots[25] = null;
            }
            slots[21] = null;
            // Every entry of the `DataBlock` arrays in slots 15 and 14 is cleared, whatever their
            // lengths.
            for(int i5 = 0; i5 < ((DataBlock [])slots[15]).length; i5++)
                ((DataBlock [])slots[15])[i5] = null;

            for(int j5 = 0; j5 < ((DataBlock [])slots[14]).length; j5++)
                ((DataBlock [])slots[14])[j5] = null;

            slots[13] = null;
            slots[31] = null;
            slots[27] = null;
            slots[12] = null;
            slots[20] = null;
            slots[22] = null;
            slots[18] = null;
            slots[28] = null;
            Engine.releaseView(this);
            return;
        case 161:
        case 173:
            slots[12] = null;
            Engine.releaseView(this);
            return;
        case 167:
            // `slots[29]` is unbound, and slots 10 and 11 are passed to `replace` with null,
            // before each slot is cleared.
            Engine.bind(null, (Node2)slots[29]);
            slots[29] = null;
            Resources.replace((Node2)null, (Node2)slots[10]);
            slots[10] = null;
            Resources.replace((Node2)null, (Node2)slots[11]);
            slots[11] = null;
            slots[33] = null;
            slots[35] = null;
            slots[28] = null;
            slots[18] = null;
            slots[34] = null;
            slots[37] = null;
            slots[27] = null;
            slots[14] = null;
            // Only the first four `slots[12]` children are recycled and cleared.
            for(int k5 = 0; k5 < 4; k5++)
                if(((Node2[])slots[12])[k5] != null)
                {
                    ((Node2[])slots[12])[k5].recycle();
                    ((Node2[])slots[12])[k5] = null;
                }

            for(int l5 = 0; l5 < ((Node2[])slots[38]).length; l5++)
                ((Node2[])slots[38])[l5] = null;

            for(int i6 = 0; i6 < ((Node2[])slots[17]).length; i6++)
                ((Node2[])slots[17])[i6] = null;

            for(int j6 = 0; j6 < ((Node2[])slots[16]).length; j6++)
                ((Node2[])slots[16])[j6] = null;

            for(int k6 = 0; k6 < ((Node2[])slots[30]).length; k6++)
                ((Node2[])slots[30])[k6] = null;

            slots[19] = null;
            slots[20] = null;
            if((Node2)slots[31] != null)
            {
                Resources.releaseGroup((Node2)slots[31]);
                slots[31] = null;
            }
            slots[39] = null;
            slots[32] = null;
            if((Node2)slots[13] != null)
            {
                // The node's `slots[3]` is cleared before it is handed to `releaseSlot` along with
                // its `counters[0]`.
                Node2 ll7 = (Node2)slots[13];
                ll7.slots[3] = null;
                Resources.releaseSlot(ll7.counters[0], ll7);
                slots[13] = null;
            }
            slots[15] = null;
            slots[36] = null;
            Engine.free((Node2)slots[23]);
            slots[23] = null;
            Engine.free((Node2)slots[22]);
            slots[22] = null;
            Resources.releasePanel(this);
            return;
        case 170:
            if((Node2[])slots[11] != null)
            {
                // `counters[7]` bounds the clearing and must not exceed the array length. It is
                // reset to 0 afterwards, and `slots[11]` is dropped even when the array was null.
                for(int l6 = 0; l6 < counters[7]; l6++)
                    ((Node2[])slots[11])[l6] = null;

            }
            slots[11] = null;
            counters[7] = 0;
            Engine.releaseView(this);
            return;
        // The `slots[13]` child is recycled before it is destroyed. The `slots[14]` child then
        // gets a `stepChildren` call.
        case 182:
            ((Node2)slots[13]).recycle();
            Resources.destroy(null, (Node2)slots[13]);
            ((Node2)slots[14]).stepChildren();
            for(int i7 = 0; i7 < ((DataBlock [])slots[10]).length; i7++)
                ((DataBlock [])slots[10])[i7] = null;

            Engine.free((Node2)slots[12]);
            slots[12] = null;
            slots[9] = null;
            Resources.releaseWindow(this);
            return;
        case 119:
            ((Node2)slots[5]).recycle();
            // The node detaches itself between recycling `slots[5]` and the other children. Slots
            // 8, 6 and 12 must be non-null, and so must the `Context` in `slots[9]`, whose
            // `handler` is cleared.
            Engine.detach(this);
            ((Node2)slots[8]).recycle();
            ((Node2)slots[6]).recycle();
            ((Node2)slots[12]).recycle();
            slots[13] = null;
            slots[11] = null;
            ((Context)slots[9]).handler = null;
            slots[7] = null;
            if((Node2)slots[10] != null)
            {
                Engine.free((Node2)slots[10]);
                slots[10] = null;
            }
            return;
        case 127:
            slots[0] = null;
            if((Node2)slots[2] != null)
            {
                Engine.free((Node2)slots[2]);
                slots[2] = null;
            }
            return;
        case 129:
            // Zero-fills the short buffer from the constructor in place, keeping the array and its
            // length.
            for(int i7 = 0; i7 < ((short[])slots[4]).length; i7++)
                ((short[])slots[4])[i7] = 0;

            if((Node2)slots[1] != null)
            {
                Engine.free((Node2)slots[1]);
                slots[1] = null;
            }
            return;
        case 123:
            if((Node2)slots[10] != null)
            {
                // Focus is dropped only when the `slots[10]` node is active and the `slots[9]`
                // node is visible, and this happens before that node is detached, recycled and
                // destroyed.
                if(Engine.isActive((Node2)slots[10]) && Engine.isVisible((Node2)slots[9]))
                    Engine.setFocus(false, this);
                Engine.detach((Node2)slots[10]);
                ((Node2)slots[10]).recycle();
                Resources.destroy(null, (Node2)slots[10]);
            }
            // Listeners, timers and handlers are removed before the pending `Task` in `slots[14]`
            // is cancelled and the children cleared.
            Engine.removeListeners(this);
            Engine.removeTimers(this);
            Resources.releaseHandlers(this);
            ((Node2)slots[17]).stepChildren();
            if((Task)slots[14] != null)
            {
                Resources.cancel((Task)slots[14], this);
                slots[14] = null;
            }
            Engine.clearChildren(this);
            ((Node2)slots[8]).stepChildren();
            slots[18] = null;
            // The node reset below is reached through the session's `slots[10]`, then its
            // `slots[9]`.
            Node2 ll8 = (Node2)((Node2)Resources.session().slots[10]).slots[9];
            // Only when `slots[16]` is set are the session node's selection and scroll reset and
            // its assignment cleared, before `slots[16]` is freed. `releaseWindow` runs in either
            // case.
            if((Node2)slots[16] != null)
            {
                Resources.resetSelection(ll8);
                Resources.resetScroll(ll8);
                Engine.assign(null, ll8);
                Engine.free((Node2)slots[16]);
            }
            Resources.releaseWindow(this);
            return;
        }
    }
}
