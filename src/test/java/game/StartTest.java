package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1: the MIDlet starts, loads every image and reaches the language screen. */
public class StartTest {

    @Test
    public void loadsEveryImageAndShowsTheLanguageScreen() throws Exception {
        Phone.start();
        Phone.waitScreen(12);
        Image2[] img = (Image2[]) Phone.get("_img");
        for (int k = 0; k < img.length; k++) {
            assertTrue("image slot " + k, img[k] != null && img[k].loaded);
        }
        assertEquals(0, Phone.num("cursor"));
        // A released sheet, even one given an alternate, draws every cell again once reloaded.
        Image2 sheet = new Image2("/gfx/arrows.png", 4, 5, true);
        int height = sheet.cellHeight;
        sheet.altImage = Image.createImage(sheet.imageWidth, sheet.imageHeight);
        sheet.release();
        sheet.drawFrame(Image.createImage(176, 208).getGraphics(), 0, 0, 19);
        assertTrue(sheet.loaded);
        assertEquals(height, sheet.cellHeight);
    }
}
