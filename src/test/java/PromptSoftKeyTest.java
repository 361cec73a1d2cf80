import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The right soft key of the yes/no prompts with keys through the canvas: on the first prompt it
 * runs -44, which ends the MIDlet as its exit does; a prompt of kind 28 (the more-games buy
 * prompt) reads the package as the data has it, so its right soft key runs nothing and the prompt
 * still takes its answer.
 */
public class PromptSoftKeyTest {

    @Test
    public void theFirstPromptsRightSoftKeyEndsTheProgramAndABuyPromptsKeepsItAnswering() throws Exception {
        Host.start();
        assertTrue(Host.waitFor(() -> CityLogic.cursor.slots[0] != null && Host.shows(184), 10000));
        Host.press(-7);
        assertTrue(Host.waitFor(() -> CityLogic.mainGame.quit, 5000));

        Host.startToMenu();
        for (int i = 0; i < 3; i++) {
            Host.press(-2);
        }
        Host.press(-5);
        Host.waitScreen(107);
        Host.press(-5);
        Host.waitScreen(28);
        Host.press(-7);
        Thread.sleep(300);
        assertFalse(CityLogic.mainGame.quit);
        assertFalse(CityLogic.mainGame.paused);
        // Right and fire answer no: the list comes back.
        Host.press(-4);
        Host.press(-5);
        Host.waitScreen(107);
    }
}
