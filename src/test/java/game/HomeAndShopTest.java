/*
 * Drives the home profile popup and the gift shop through Phone key presses and checks game fields
 * by name, stopping the phone after each test. The profile test walks the popup from top to
 * bottom: stat sheet, gallery of the twelve girls, the music switch, closing, and saving back to
 * title screen 2. The shop test buys each of the four gifts at its price, then is refused one when
 * money falls short.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 13 and 14: the profile at home and the gift shop. */
public class HomeAndShopTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    @Test
    public void profileShowsStatsAndConquestsSwitchesMusicAndSavesBackToTheTitle() throws Exception {
        Phone.toMap(true);
        Phone.enter(0);
        Phone.key(Phone.SOFT2);
        // SOFT2 at home opens popup 1, the profile menu.
        assertEquals(1, Phone.num("popupType"));
        Phone.key(Phone.FIRE);
        assertEquals("stat sheet", 1, Phone.num("profileSection"));
        Phone.key(Phone.SOFT2);
        assertEquals(0, Phone.num("profileSection"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("gallery", 2, Phone.num("profileSection"));
        // In the gallery LEFT from girl 0 wraps to 11, and two RIGHTs come back round to 1.
        Phone.key(Phone.LEFT);
        assertEquals(11, Phone.num("selectedGirl"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        assertEquals(1, Phone.num("selectedGirl"));
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.num("profileSection"));
        Phone.keys(Phone.DOWN, 2);
        // The third row switches music: off stops track 0, and after the second FIRE turns it on,
        // the track plays again only once the popup is closed and two frames have passed.
        Phone.key(Phone.FIRE);
        assertFalse((Boolean) Phone.get("_useMusic"));
        assertFalse(Phone.playing(0));
        Phone.key(Phone.FIRE);
        assertTrue((Boolean) Phone.get("_useMusic"));
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertFalse("close", (Boolean) Phone.get("popupActive"));
        Phone.frames(2);
        assertTrue(Phone.playing(0));
        Phone.key(Phone.SOFT2);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(2);
        Phone.savedRecord();
    }

    @Test
    public void shopSellsFourGiftsAtTheirPricesAndRefusesWithoutTheMoney() throws Exception {
        Phone.toMap(false);
        Phone.setShort("money", 60);
        Phone.enter(5);
        Phone.choose(1);
        Phone.waitScreen(8);
        assertEquals(26, Phone.num("clockTicks"));
        // Gift prices by slot; money is tracked down from 60 to 5 as each gift is bought.
        int[] prices = {10, 15, 25, 5};
        int money = 60;
        for (int slot = 0; slot < 4; slot++) {
            if (slot > 0) {
                Phone.choose(1);
                Phone.waitScreen(8);
                Phone.keys(Phone.RIGHT, slot);
            }
            Phone.key(Phone.FIRE);
            Phone.waitScreen(3);
            money -= prices[slot];
            assertEquals(money, Phone.num("money"));
            assertEquals(1, ((byte[]) Phone.get("gifts"))[slot]);
            assertEquals(6, Phone.num("menuCategory"));
            // Every purchase spends time, so the clock is set back to 18 before the next visit.
            Phone.setShort("clockTicks", 18);
        }
        Phone.choose(1);
        Phone.waitScreen(8);
        // With 4 the cheapest gift, slot 3 at 5, is refused: still screen 8, with money and gift
        // count unchanged.
        Phone.setShort("money", 4);
        Phone.key(Phone.LEFT);
        assertEquals(3, Phone.num("cursor"));
        Phone.key(Phone.FIRE);
        assertEquals(8, Phone.num("screen"));
        assertEquals(4, Phone.num("money"));
        assertEquals(1, ((byte[]) Phone.get("gifts"))[3]);
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(3);
        assertEquals(6, Phone.num("menuCategory"));
    }
}
