/*
 * Walks the title screens with key presses and checks the fields they change: the music prompt and
 * skippable intro, the wrapping title cursor and its bob, the tutorial's phases, the music and
 * volume options, the help and credits pages, and quitting, which must end the frame loop, free
 * images, sound and text, and destroy the MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 3, 4, 5, 8, 9 and 10: the music prompt, the intro and the title menu's entries. */
public class TitleTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    @Test
    public void musicPromptSetsTheMusicAndAKeySkipsTheRunningIntro() throws Exception {
        Phone.start();
        Phone.waitScreen(12);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(20);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(14);
        assertFalse((Boolean) Phone.get("_useMusic"));
        int timer = Phone.num("animTimer");
        Phone.frames(5);
        // animTimer must rise over five frames, showing the intro runs before SOFT1 skips it.
        assertTrue(Phone.num("animTimer") > timer);
        Phone.key(Phone.SOFT1);
        Phone.waitScreen(2);
        assertEquals(0, Phone.num("animPhase"));
    }

    @Test
    public void titleMenuWrapsBothWaysAndTheChosenEntryBobs() throws Exception {
        Phone.toTitle(2, false);
        assertEquals(0, Phone.num("cursor"));
        Phone.key(Phone.UP);
        // UP from the first entry wraps to 6, so the menu has seven entries.
        assertEquals(6, Phone.num("cursor"));
        Phone.key(Phone.DOWN);
        assertEquals(0, Phone.num("cursor"));
        Phone.keys(Phone.DOWN, 3);
        assertEquals(3, Phone.num("cursor"));
        int low = 0;
        int high = 0;
        // About a second of samples at frame pace; low and high start at 0, so both signs must be
        // seen, each within 3 pixels.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            low = Math.min(low, Phone.num("animOffset"));
            high = Math.max(high, Phone.num("animOffset"));
        }
        assertTrue(low < 0 && high > 0 && low >= -3 && high <= 3);
    }

    @Test
    public void tutorialRunsItsFourPhasesBackToTheTitleAndAKeySkipsIt() throws Exception {
        Phone.toTitle(2, false);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(13);
        // Pushing the timer forward makes the loop advance the tutorial to phase 1 at once; phase
        // 3 with timer 700 then ends it on the title.
        Phone.set("animTimer", Integer.valueOf(318));
        Phone.waitFor("animPhase", Short.valueOf((short) 1));
        Phone.setShort("animPhase", 3);
        Phone.set("animTimer", Integer.valueOf(700));
        Phone.waitScreen(2);
        assertEquals(0, Phone.num("animPhase"));
        Phone.key(Phone.FIRE);
        Phone.waitScreen(13);
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(2);
    }

    @Test
    public void optionsSwitchTheMusicBoundTheVolumeAndReachTheLanguages() throws Exception {
        Phone.toTitle(2, true);
        Phone.keys(Phone.DOWN, 3);
        Phone.key(Phone.FIRE);
        assertEquals(1, Phone.num("subScreen"));
        Phone.key(Phone.DOWN);
        // Seven presses right stop at 100 and eleven left stop at 0; one press right then shows
        // steps of 10, and Sound's levels()[0] follows each change.
        Phone.keys(Phone.RIGHT, 7);
        assertEquals(100, Phone.num("volume"));
        assertEquals(100, levels()[0]);
        Phone.keys(Phone.LEFT, 11);
        assertEquals(0, Phone.num("volume"));
        assertEquals(0, levels()[0]);
        Phone.key(Phone.RIGHT);
        assertEquals(10, Phone.num("volume"));
        // FIRE on the volume entry switches music off and stops track 0; while it is off, RIGHT
        // leaves the volume at 10.
        Phone.key(Phone.FIRE);
        assertFalse((Boolean) Phone.get("_useMusic"));
        assertFalse(Phone.playing(0));
        Phone.key(Phone.RIGHT);
        assertEquals(10, Phone.num("volume"));
        Phone.key(Phone.FIRE);
        assertTrue((Boolean) Phone.get("_useMusic"));
        Phone.frames(2);
        assertTrue(Phone.playing(0));
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(12);
    }

    @Test
    public void helpShowsTwoPagesAndCreditsOne() throws Exception {
        Phone.toTitle(2, false);
        Phone.keys(Phone.DOWN, 4);
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.num("subScreen"));
        assertEquals(0, Phone.num("cursor"));
        Phone.key(Phone.FIRE);
        assertEquals(2, Phone.num("subScreen"));
        assertEquals(1, Phone.num("cursor"));
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.num("subScreen"));
        // Five steps down from here reach the entry that opens the single credits page, subScreen
        // 3.
        Phone.keys(Phone.DOWN, 5);
        Phone.key(Phone.FIRE);
        assertEquals(3, Phone.num("subScreen"));
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.num("subScreen"));
        assertEquals(2, Phone.num("screen"));
    }

    @Test
    public void quitEndsTheLoopFreesEverythingAndDestroysTheMidlet() throws Exception {
        Phone.toTitle(2, true);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // UP wraps to the last entry, quit; lastKey is used because the MIDlet may end before a
        // normal key release could be waited on.
        Phone.key(Phone.UP);
        Phone.lastKey(Phone.FIRE);
        Phone.waitEnded();
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(6, Phone.num("screen"));
        for (Image2 img : (Image2[]) Phone.get("_img")) {
            assertNull(img);
        }
        assertNull(Phone.get("sound"));
        assertNull(Phone.get("text"));
        // Clearing Phone.game keeps the after-test stop from writing screen into the ended game.
        Phone.game = null;
    }

    /**
     * Reads Sound's private levels array, whose first entry follows the options volume.
     */
    private static int[] levels() throws Exception {
        Field f = Sound.class.getDeclaredField("levels");
        f.setAccessible(true);
        return (int[]) f.get(Phone.get("sound"));
    }
}
