import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The language from the descriptor and the handset, the localized packages and the money format. */
public class LanguageTest {

    @After
    public void clearLocale() {
        System.clearProperty("microedition.locale");
    }

    private static short localeFor(String forced, String handset) {
        if (handset == null) {
            System.clearProperty("microedition.locale");
        } else {
            System.setProperty("microedition.locale", handset);
        }
        DescriptorHost host = DescriptorHost.start();
        if (forced != null) {
            host.jad.put("Force-Locale", forced);
        }
        CityLogic.fallbackId = 0;
        return GameLogic.getLocale();
    }

    @Test
    public void forcedLocaleThenHandsetThenAutoFallback() {
        assertEquals(17, localeFor("pl", "ru-RU"));
        assertEquals(20, localeFor(null, "ru_RU"));
        assertEquals(23, localeFor("auto-tr", "en-US"));
        assertEquals(2, localeFor("menu", "pl"));
        assertEquals(2, localeFor("xx", "de"));
        // The answer is kept until the cache is cleared.
        System.setProperty("microedition.locale", "cs");
        assertEquals(2, GameLogic.getLocale());
    }

    @Test
    public void localizedHandleLoadsThePackageOfTheLanguage() {
        DescriptorHost.start("Force-Locale", "pt-BR");
        // Item 1 of the localized list at package 239: five packages per item, pt is the third.
        Actor entry = CityLogic.findObject(GameLogic.mixBits(-2139651932, 1));
        assertEquals(239 + 5 + 2, ((Actor) entry.slots[0]).flagOne);
        assertEquals(165, entry.counters[0] & 0x7fff);
    }

    @Test
    public void moneyGroupsThousandsWithTheSeparatorOfTheLanguage() {
        DescriptorHost.start();
        // The chosen language is kept in the world's language setting.
        Actor language = (Actor) ((Actor) GameLogic.getRootNode().slots[10]).slots[8];
        language.state = 17;
        assertEquals("$1,002,003", DescriptorHost.text(CityLogic.formatMoney(1002003)));
        assertEquals("$999", DescriptorHost.text(CityLogic.formatMoney(999)));
        assertEquals("-$1,500", DescriptorHost.text(CityLogic.formatMoney(-1500)));
        // Languages 5 and 11 of the family's numbering group with '.'.
        language.state = 5;
        assertEquals("$1.002.003", DescriptorHost.text(CityLogic.formatMoney(1002003)));
    }
}
