package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    }
}
