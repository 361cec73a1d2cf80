/**
 * Turns a position into per-channel values from a keyframe envelope, blending linearly between two
 * keyframes when the envelope asks for it, and pushes the result to the sink only when it differs
 * from the last pushed copy. values is shared state: entries 0 to 3 hold the current result and
 * entries 8 to 11 the copy last pushed.
 */
public final class Interpolator extends Filter {
    public short[] envelope;

    public final void interpolate(int pos, int extra) {
        if (sink == null) {
            return;
        }
        short[] envelope = this.envelope;
        int[] values = this.values;
        int index = pos;
        short count = envelope[1];
        short period = envelope[5];
        int[] steps = Engine.scratch;
        // wrap the position into the envelope period
        if (period != 0) {
            int wrapped = pos % period;
            // Java's % keeps the sign of pos, so a negative remainder is shifted up by one period;
            // pos -7 with period 10 gives -7, then 3.
            if (wrapped < 0) {
                wrapped += period;
            }
            index = wrapped;
        }
        int seg = Engine.findSegment(index, envelope);
        Engine.loadKeyframe(seg, steps, 0, envelope);
        // Blending runs only when envelope[4] is 1; otherwise the first keyframe's values loaded
        // into Engine.scratch are used as they are.
        if (envelope[4] == 1) {
            Engine.loadKeyframe(seg + 1, steps, 4, envelope);
            int slot1 = Engine.keyframeSlot(seg, envelope);
            int slot2 = Engine.keyframeSlot(seg + 1, envelope);
            short startVal = envelope[7 + slot1];
            int end = envelope[7 + slot2];
            // A second keyframe slot below the first means the segment crosses the end of the
            // period, so end, and an index that already wrapped below it, are moved up by one
            // period.
            if (slot1 > slot2) {
                if (index < end) {
                    index += period;
                }
                end += period;
            }
            int span = end - startVal;
            if (span != 0) {
                int half = span >> 1;
                int absHalf = half;
                if (half < 0) {
                    absHalf = -half;
                }
                int bias = absHalf;
                // rounded linear blend between the two keyframes
                for (int ch = 0; ch < count; ch++) {
                    // Example: startVal 0, end 10, index 3, first value 0 and second 15 give a mix
                    // of 45 and a bias of 5, and (45 + 5) / 10 is 5; negative mixes add 1 - bias
                    // instead, because integer division truncates toward zero.
                    int mix = (end - index) * steps[ch] + (index - startVal) * steps[4 + ch];
                    int adjust;
                    if (mix < 0) {
                        adjust = -bias + 1;
                    } else {
                        adjust = bias;
                    }
                    steps[ch] = (mix + adjust) / span;
                }
            }
        }
        for (int j = 0; j < count; j++) {
            values[j] = steps[j];
        }
        if (sink == null) {
            return;
        }
        // syncState is called once with false before the first push; entries 8 to 11 are then
        // compared with 0 to 3 so that an unchanged result is not pushed again.
        if (registered == 0) {
            sink.syncState(sinkKey, false, this);
            registered = 1;
        }
        int changed;
        if (pushed != 0) {
            int n = 0;
            while (true) {
                if (n >= 4) {
                    changed = 0;
                    break;
                }
                if (this.values[8 + n] != this.values[n]) {
                    changed = 1;
                    break;
                }
                n++;
            }
        } else {
            changed = 1;
        }
        if (changed != 0) {
            sink.syncState(sinkKey, true, this);
            for (int n = 0; n < 4; n++) {
                this.values[8 + n] = this.values[0 + n];
            }
            pushed = 1;
        }
    }
}
