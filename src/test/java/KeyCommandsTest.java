import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Commands that open screens: the start command stacks the first screens, -53 goes back to the menu alone. */
public class KeyCommandsTest {

    @Test
    public void startCommandStacksTheFirstScreensAndMenuCommandLeavesTheMenuAlone() {
        DescriptorHost.start();
        Context context = (Context) ((Actor) GameLogic.getRootNode().slots[10]).slots[11];
        Actor stack = context.secondary;

        assertTrue(CityLogic.runCommand(-55, context));
        // The prompt on top, then the two splash screens, then the menu.
        int[] kinds = {184, 137, 108, 44};
        Actor screen = GameLogic.getNextChild(stack);
        for (int kind : kinds) {
            assertEquals(kind, screen.type);
            screen = (Actor) screen.slots[0];
        }
        assertEquals(4, stack.counters[0]);
        assertSame(GameLogic.getNextChild(stack), context.primary.slots[1]);

        assertTrue(CityLogic.runCommand(-53, context));
        Actor menu = GameLogic.getNextChild(stack);
        assertEquals(44, menu.type);
        assertEquals(1, stack.counters[0]);
        assertSame(menu, context.primary.slots[2]);
    }
}
