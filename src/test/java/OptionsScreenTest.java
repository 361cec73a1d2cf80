import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The options screen from the menu's third entry, with keys through the canvas: its carousels set
 * the sound and the difficulty at once, its entries open the language and help screens, and each
 * screen goes back.
 */
public class OptionsScreenTest {

    private static Actor world() {
        return (Actor) GameLogic.getRootNode().slots[10];
    }

    @Test
    public void theOptionsSetTheSoundAndTheDifficultyAndOpenTheLanguageAndHelpScreens() throws Exception {
        Host.startToMenu();
        Host.press(-2);
        Host.press(-2);
        Host.press(-5);
        Host.waitScreen(13);
        final Actor sound = (Actor) world().slots[9];
        final Actor settings = (Actor) world().slots[2];
        assertEquals(1, sound.flagOne);
        // The sound carousel starts on "on"; left turns the sound off.
        Host.press(-3);
        assertTrue(Host.waitFor(() -> sound.flagOne == 0, 2000));
        // Down to the difficulty; right sets the next one.
        Host.press(-2);
        Host.press(-4);
        assertTrue(Host.waitFor(() -> settings.state == 1, 2000));
        // The language entry opens the language screen; its second language is chosen and the
        // options come back.
        Host.press(-2);
        Host.press(-5);
        Host.waitScreen(145);
        Host.press(-2);
        Host.press(-5);
        Host.waitScreen(13);
        assertEquals("the second language of the locale list", 17, GameLogic.getLocale());
        // The options come back on their first entry; the help entry opens the help screen and
        // the right soft key goes back.
        Host.press(-2);
        Host.press(-2);
        Host.press(-2);
        Host.press(-5);
        Host.waitScreen(77);
        Host.press(-7);
        Host.waitScreen(13);
        Host.press(-7);
        Host.waitScreen(44);
        assertEquals("the settings stay", 1, settings.state);
    }
}
