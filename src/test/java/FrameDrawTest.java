import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frame loop's drawing: areas marked dirty through the program's own calls are merged by
 * the canvas and repainted each under its own clip, and nothing else is drawn.
 */
public class FrameDrawTest {

    /** Records what the layer draws: fills with their colour, and every clip it sets. */
    static final class Recorder extends Graphics {
        final List<int[]> fills = new ArrayList<int[]>();
        final List<int[]> clips = new ArrayList<int[]>();
        int color;

        public void setColor(int r, int g, int b) {
            color = r << 16 | g << 8 | b;
        }

        public void setClip(int x, int y, int w, int h) {
            clips.add(new int[] {x, y, w, h});
        }

        public void fillRect(int x, int y, int w, int h) {
            fills.add(new int[] {x, y, w, h, color});
        }

        /** The fills of one colour, as x, y, w, h. */
        List<int[]> fillsOf(int c) {
            List<int[]> list = new ArrayList<int[]>();
            for (int[] f : fills) {
                if (f[4] == c) {
                    list.add(new int[] {f[0], f[1], f[2], f[3]});
                }
            }
            return list;
        }
    }

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        assertTrue("first paint", Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return CityLogic.config.visible;
            }
        }, 20000));
        synchronized (CityLogic.lock) {
            // A full-screen colour box over the screens shows where the canvas repaints.
            CityLogic.setParent(GameLogic.getRootNode(), box(0, 0, 240, 320, 1));
        }
    }

    static Actor box(int x, int y, int w, int h, int color) {
        Actor box = new Actor(54);
        box.flags[0] = (short) x;
        box.flags[1] = (short) y;
        box.flags[2] = (short) w;
        box.state = (short) h;
        ((short[]) box.slots[2])[2] = (short) color;
        return box;
    }

    static Recorder paint() {
        Recorder g = new Recorder();
        CityLogic.renderer.paint(g);
        return g;
    }

    @Test
    public void overlappingAreasMergeAndOnlyDirtyAreasAreRepainted() {
        synchronized (CityLogic.lock) {
            paint();
            Actor a = box(20, 40, 60, 30, 2);
            Actor b = box(50, 40, 60, 30, 2);
            Actor c = box(10, 250, 20, 20, 3);
            Actor d = box(200, 10, 20, 20, 3);
            Actor root = GameLogic.getRootNode();
            CityLogic.setParent(root, a);
            CityLogic.setParent(root, b);
            CityLogic.setParent(root, c);
            CityLogic.setParent(root, d);
            assertEquals(3, CityLogic.config.phase);

            Recorder g = paint();
            List<int[]> repainted = g.fillsOf(1);
            assertEquals(3, repainted.size());
            assertArrayEquals(new int[] {20, 40, 90, 30}, repainted.get(0));
            assertArrayEquals(new int[] {10, 250, 20, 20}, repainted.get(1));
            assertArrayEquals(new int[] {200, 10, 20, 20}, repainted.get(2));
            for (int[] clip : g.clips) {
                assertTrue(inside(clip, repainted));
            }
            assertEquals(4, g.fillsOf(2).size() + g.fillsOf(3).size());
            assertEquals(0, CityLogic.config.phase);

            // Nothing marked, nothing drawn.
            assertEquals(0, paint().fills.size());
        }
    }

    @Test
    public void canvasMergesWhatGrewTogetherAndAFourthAreaForcesTheCheapestPair() {
        synchronized (CityLogic.lock) {
            Actor root = GameLogic.getRootNode();
            paint();
            // The bridge grows the first area until it meets the second: the canvas joins them.
            CityLogic.setParent(root, box(0, 100, 50, 10, 2));
            CityLogic.setParent(root, box(100, 100, 50, 10, 2));
            CityLogic.setParent(root, box(40, 100, 70, 10, 2));
            assertEquals(2, CityLogic.config.phase);
            List<int[]> repainted = paint().fillsOf(1);
            assertEquals(1, repainted.size());
            assertArrayEquals(new int[] {0, 100, 150, 10}, repainted.get(0));

            // Four areas far apart: the two closest share one rectangle.
            CityLogic.setParent(root, box(0, 0, 10, 10, 2));
            CityLogic.setParent(root, box(100, 0, 10, 10, 2));
            CityLogic.setParent(root, box(0, 300, 10, 10, 2));
            CityLogic.setParent(root, box(230, 300, 10, 10, 2));
            repainted = paint().fillsOf(1);
            assertEquals(3, repainted.size());
            assertArrayEquals(new int[] {0, 0, 110, 10}, repainted.get(0));
            assertArrayEquals(new int[] {230, 300, 10, 10}, repainted.get(1));
            assertArrayEquals(new int[] {0, 300, 10, 10}, repainted.get(2));
        }
    }

    @Test
    public void aClippingContainerKeepsItsScrolledChildInsideItsArea() {
        synchronized (CityLogic.lock) {
            Actor panel = new Actor(37);
            panel.flags[0] = 100;
            panel.flags[1] = 100;
            panel.flags[2] = 50;
            panel.state = 50;
            panel.flags[3] = 1;
            panel.flags[5] = 10;
            CityLogic.setParent(GameLogic.getRootNode(), panel);
            paint();

            // At 0,0 in the panel scrolled by 10 the child starts at 90: only 100..120 shows.
            Actor child = box(0, 0, 30, 30, 4);
            CityLogic.setParent(panel, child);
            List<int[]> repainted = paint().fillsOf(1);
            assertEquals(1, repainted.size());
            assertArrayEquals(new int[] {100, 100, 20, 30}, repainted.get(0));

            // Drawn with the whole screen dirty, the child still stays inside the panel.
            CityLogic.invalidate(GameLogic.getRootNode());
            List<int[]> drawn = paint().fillsOf(4);
            assertEquals(1, drawn.size());
            assertArrayEquals(new int[] {100, 100, 20, 30}, drawn.get(0));
        }
    }

    @Test
    public void aScreenThatDoesNotChangeIsNotRepainted() throws Exception {
        // Each paint hands the layer the canvas's Graphics, so a layer still holding ours has
        // not been painted since.
        final Graphics mark = new Recorder();
        boolean idle = false;
        for (int i = 0; i < 30 && !idle; i++) {
            synchronized (CityLogic.lock) {
                CityLogic.config.graphics = mark;
            }
            Thread.sleep(300);
            synchronized (CityLogic.lock) {
                idle = CityLogic.config.graphics == mark;
            }
        }
        assertTrue(idle);
    }

    static boolean inside(int[] r, List<int[]> areas) {
        for (int[] a : areas) {
            if (r[0] >= a[0] && r[1] >= a[1] && r[0] + r[2] <= a[0] + a[2] && r[1] + r[3] <= a[1] + a[3]) {
                return true;
            }
        }
        return false;
    }
}
