/*
 * Drives a real game through the emulator to check the one-record save: Continue with no record
 * only shows a timed message, hiding the canvas writes the record and frees the game, the next
 * start and Continue read the record back, and saveRecord and loadRecord, called by reflection,
 * round-trip values near the edges. Fields are set directly before each save so the stored bytes
 * can be checked at fixed offsets.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 7 and 19: the save in the record store, Continue, and saving when the game is hidden. */
public class SaveTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    @Test
    public void continueWithoutASaveShowsTheMessageAndStaysOnTheTitle() throws Exception {
        // fresh deletes the record store, so Continue, two steps down the title menu, has nothing
        // to read.
        Phone.toTitle(2, false);
        Phone.keys(Phone.DOWN, 2);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.num("popupTimer") > 20);
        assertEquals(2, Phone.num("screen"));
        // Waiting for the timer to reach zero shows the message runs out on its own while the
        // screen stays on the title.
        Phone.waitFor("popupTimer", Byte.valueOf((byte) 0));
    }

    @Test
    public void hidingTheGameSavesFreesAndEndsItAndTheNextStartAndContinueReadItBack() throws Exception {
        Phone.toMap(true);
        Phone.setShort("money", 321);
        Phone.setByte("dayCount", 4);
        int pointsA = Phone.num("pointsA");
        byte[][] girls = (byte[][]) Phone.get("girls");
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // Showing another Displayable hides the game's canvas; the loop below waits, up to the
        // timeout, for the emulator to replace the current MIDlet.
        Display.getDisplay(Phone.game.midlet).setCurrent(new Form("call"));
        long end = System.currentTimeMillis() + Phone.TIMEOUT;
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(Phone.get("sound"));
        assertNull(Phone.get("text"));
        assertNull(((Image2[]) Phone.get("_img"))[10]);
        byte[] data = Phone.savedRecord();
        assertEquals(150, data.length);
        assertEquals(pointsA, data[0]);
        // Money is stored as two base-128 bytes: 321 = 2 * 128 + 65, so data[16] is 2 and data[17]
        // is 65.
        assertEquals(321, data[16] * 128 + data[17]);
        assertEquals(4, data[20]);
        assertEquals(girls[3][4], data[29 + 3 * 9]);
        assertEquals(0, data[140]);
        assertEquals(1, data[141]);
        assertEquals(-1, data[142]);
        // Byte 134 holds the music setting, which the round-trip test shows is 0 when music is
        // off; music was switched on for this game.
        assertEquals(4, data[134]);

        // The next start reads the save back before the title.
        Phone.start();
        assertEquals(pointsA, Phone.num("pointsA"));
        assertEquals(321, Phone.num("money"));
        assertEquals("AB", Phone.get("_name"));
        Phone.answerPrompts(0, false);
        // Zeroing money first means the 321 seen after Continue can only come from the record.
        Phone.setShort("money", 0);
        Phone.keys(Phone.DOWN, 2);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(3);
        assertEquals(321, Phone.num("money"));
        assertEquals(4, Phone.num("dayCount"));
        assertEquals(girls[3][4], ((byte[][]) Phone.get("girls"))[3][4]);
        // Continue keeps the music choice of this start, not the saved one.
        assertFalse((Boolean) Phone.get("_useMusic"));
    }

    @Test
    public void saveRecordRoundTripsStatsNameAndTheMusicByte() throws Exception {
        Phone.toMap(true);
        // 16300 stays below 128 * 128 = 16384, so it still fits two base-128 bytes as 127 * 128 +
        // 44.
        Phone.setShort("statCharm", 10000);
        Phone.setShort("statFun", 127);
        Phone.setShort("money", 16300);
        Phone.setByte("energy", 40);
        Phone.setShort("clockTicks", 47);
        Phone.set("_name", "ZOE");
        Phone.set("volume", Integer.valueOf(70));
        Phone.call("saveRecord");
        Phone.setShort("statCharm", 0);
        Phone.setShort("statFun", 0);
        Phone.setShort("money", 0);
        Phone.setByte("energy", 0);
        Phone.setShort("clockTicks", 0);
        Phone.set("volume", Integer.valueOf(10));
        Phone.set("_name", "");
        assertTrue((Boolean) Phone.call("loadRecord"));
        assertEquals(10000, Phone.num("statCharm"));
        assertEquals(127, Phone.num("statFun"));
        assertEquals(16300, Phone.num("money"));
        assertEquals(40, Phone.num("energy"));
        assertEquals(47, Phone.num("clockTicks"));
        assertEquals("ZOE", Phone.get("_name"));
        assertEquals(70, Phone.num("volume"));
        assertTrue((Boolean) Phone.get("_useMusic"));

        // Music off is written as 0: it reads back off and leaves the volume as it is.
        Phone.set("_useMusic", Boolean.FALSE);
        Phone.call("saveRecord");
        assertEquals(0, Phone.savedRecord()[134]);
        // Music on and volume 30 are set after the save, so the load must turn music off while
        // leaving the volume as it is.
        Phone.set("_useMusic", Boolean.TRUE);
        Phone.set("volume", Integer.valueOf(30));
        assertTrue((Boolean) Phone.call("loadRecord"));
        assertFalse((Boolean) Phone.get("_useMusic"));
        assertEquals(30, Phone.num("volume"));
    }
}
