/*
 * Checks, through the emulator, which Sound tracks are started or stopped as the title, a dialog
 * and the map are shown, with music on or off, and that a track which fails to load leaves its
 * player slot empty while the game goes on.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 20: the tracks each screen starts and stops. */
public class SoundTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    @Test
    public void titlePlaysTheMainTrackAndADialogReplacesItWithTrackOne() throws Exception {
        Phone.toTitle(2, true);
        assertTrue(Phone.playing(0));
        Phone.newGame();
        Phone.meet();
        // Two frames let the dialog's switch of tracks take effect before the players are read.
        Phone.frames(2);
        assertTrue(Phone.playing(1));
        assertFalse(Phone.playing(0));
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(3);
        assertTrue(Phone.playing(0));
        assertFalse(Phone.playing(1));
    }

    @Test
    public void withMusicOffNoTrackIsStarted() throws Exception {
        Phone.toDialog(false);
        Phone.frames(2);
        for (int track = 0; track < 6; track++) {
            assertFalse("track " + track, Phone.playing(track));
        }
    }

    @Test
    public void aTrackThatFailsToLoadLeavesTheGameRunningSilent() throws Exception {
        Phone.start();
        Phone.waitScreen(12);
        Sound sound = (Sound) Phone.get("sound");
        // Loading a missing file into track 0 must leave that player null rather than throw; the
        // key presses after it show the frame loop still answers.
        sound.load("/sound/missing.mid", true, true, 0);
        assertNull(Phone.players()[0]);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(20);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT1);
        Phone.waitScreen(2);
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num("cursor"));
        assertNull(Phone.players()[0]);
    }
}
