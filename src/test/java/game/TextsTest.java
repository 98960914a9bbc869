/*
 * Checks the text table MultiOutPut reads from /level/trad.txt for the language in game_2.sLang:
 * the language screen switches the loaded table, each of the six language blocks has every id the
 * game prints, and print places its ink according to its centring flags, found by scanning an
 * offscreen image.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Job 2 and the text output: languages, the text table and the centring flags. */
public class TextsTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    @Test
    public void eachLanguageOfTheLanguageScreenLoadsItsOwnTexts() throws Exception {
        // Zero steps down picks the first flag, which loads French.
        Phone.toTitle(0, true);
        String[] french = ((MultiOutPut) Phone.get("text")).sTrad;
        assertEquals("fr", game_2.sLang);
        assertEquals("Nouvelle partie", french[6]);
        // Options, then Language, then the fourth flag (es).
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        // Three steps down the title is the options entry; the first FIRE opens it and the second,
        // on its first entry, returns to the language screen.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(12);
        for (int i = 0; i < 3; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        Phone.waitScreen(20);
        String[] spanish = ((MultiOutPut) Phone.get("text")).sTrad;
        assertEquals("es", game_2.sLang);
        assertEquals("Nueva partida", spanish[6]);
        assertEquals("¿Poner música?", spanish[259]);
        // french is the table read before the switch, so this only passes if the Spanish load did
        // not write into it.
        assertFalse(french[259].equals(spanish[259]));
    }

    @Test
    public void everyLanguageHoldsEveryIdTheGamePrints() throws Exception {
        Phone.start();
        Phone.waitScreen(12);
        String[] codes = {"fr", "de", "en", "es", "it", "pt"};
        String[] previous = null;
        for (int k = 0; k < codes.length; k++) {
            game_2.sLang = codes[k];
            // Setting sLang and building a new MultiOutPut reads one language's block without
            // going through the language screen.
            String[] texts = new MultiOutPut(176, 208, 1, 0, "/level/trad.txt").sTrad;
            assertEquals(codes[k], 278, texts.length);
            for (int id = 0; id <= 77; id++) {
                assertTrue(codes[k] + " " + id, texts[id].length() > 0);
            }
            assertTrue(codes[k], texts[277].length() <= texts[5].length());
            assertTrue(codes[k], texts[3].length() <= texts[5].length());
            if (previous != null) {
                // Entry 9 must differ between neighbouring codes, so no two of them read the same
                // block.
                assertFalse(codes[k], previous[9].equals(texts[9]));
            }
            previous = texts;
        }
    }

    @Test
    public void flagsCentreAcrossAndDownTheScreenAroundTheOffsets() throws Exception {
        Phone.start();
        Phone.waitScreen(12);
        game_2.sLang = "en";
        MultiOutPut text = new MultiOutPut(176, 208, 1, 0, "/level/trad.txt");
        // As drawScheduleBox prints the leave entry's info in its box at 69..129.
        int[] box = inkBox(text, 0, -18, 77, 2 | 0x1);
        // Flag 1 with y = -18 puts the middle near 208 / 2 - 18 = 86, so the ink must lie between
        // 69 and 99; flag 2 must leave equal margins left and right, within 6 pixels.
        assertEquals(176 - box[2], box[0], 6);
        assertTrue(box[1] > 69 && box[3] < 99);
        // Flag 2 alone: x moves the centred text; y stays the top.
        int[] moved = inkBox(text, 20, 74, 77, 2);
        assertEquals(box[0] + 20, moved[0]);
        assertTrue(moved[1] >= 74 && moved[1] < 78);
        // No flag: x and y are the top left.
        int[] plain = inkBox(text, 10, 40, 77, 0x10);
        assertTrue(plain[0] >= 10 && plain[0] < 14 && plain[1] >= 40 && plain[1] < 44);
    }

    /** Left, top, right and bottom of the ink a print leaves on a white screen. */
    private static int[] inkBox(MultiOutPut text, int x, int y, int id, int flags) {
        Image img = Image.createImage(176, 208);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 208);
        // Print draws outside this one-pixel clip only if it sets its own clip, so the boxes below
        // also check that.
        g.setClip(0, 0, 1, 1);
        text.print(g, x, y, id, flags);
        int[] rgb = new int[176 * 208];
        img.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        int[] box = {176, 208, -1, -1};
        for (int i = 0; i < rgb.length; i++) {
            // A pixel whose blue channel is below 128 counts as ink on the white fill; if none is
            // found, right and bottom stay -1.
            if ((rgb[i] & 0xFF) < 128) {
                box[0] = Math.min(box[0], i % 176);
                box[1] = Math.min(box[1], i / 176);
                box[2] = Math.max(box[2], i % 176);
                box[3] = Math.max(box[3], i / 176);
            }
        }
        return box;
    }
}
