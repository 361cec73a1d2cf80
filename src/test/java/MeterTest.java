import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The frame-rate monitor the world builds: it shows the rate over the last five frames. */
public class MeterTest {

    private static void runFrame(int dt) {
        // The run loop ticks the root node's update list with the frame time.
        ((Actor) GameLogic.getRootNode().slots[6]).tick(0, dt);
    }

    private static String shown(Meter meter) {
        Actor label = (Actor) GameLogic.getObject(1, (Actor) meter.target.slots[0]);
        return DescriptorHost.text((Segment) label.slots[2]);
    }

    @Test
    public void benchShowsTheRateOverTheLastFiveFrames() {
        DescriptorHost.start();
        Actor world = (Actor) GameLogic.getRootNode().slots[10];
        Meter[] meters = (Meter[]) world.slots[12];
        Meter bench = meters[3];
        assertEquals(3, meters[2].mode);
        assertEquals(2, bench.mode);
        assertEquals(1, meters[4].mode);

        // The first screen asks for the monitors' packages, the run loop loads them, and the
        // screen stack hands the monitors to the root node.
        bench.refresh();
        DescriptorHost.load();
        assertTrue(CityLogic.isPowered(bench.target));
        bench.processState();

        // Code 8782 (code slot 7) switches the bench monitor on.
        GameLogic.applyOption(true, ((Slot[]) world.slots[10])[7]);
        assertEquals(">60", shown(bench));
        for (int i = 0; i < 5; i++) {
            runFrame(40);
        }
        assertEquals("25", shown(bench));
        // A slow frame replaces the oldest one: 40 * 4 + 140 = 300 ms for five frames.
        runFrame(140);
        assertEquals("16", shown(bench));
    }
}
