/*
 * Checks the town map, the entries inside the places and the rules behind them: price, opening
 * hours, energy, stat ranges and the clock. Some tests press keys on the map; others call the
 * game's rule methods by name through Phone.call with boxed bytes and compare the result at edge
 * values. The clock test puts Recorder in place of the game's text output, so the digits of the
 * clock and day counter are checked as printed text instead of pixels.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Jobs 11, 12 and 18: the town map, the places' entries and the clock, with their rules. */
public class MapTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    @Test
    public void mapMovesBetweenTheEightBuildingsShowsInfoAndEntersAPlace() throws Exception {
        Phone.toMap(false);
        // Each pair is a building and where DOWN goes from it; UP must lead back, so the down and
        // up moves undo each other for all eight buildings.
        int[][] downs = {{0, 3}, {1, 4}, {2, 7}, {3, 5}, {4, 6}, {5, 0}, {6, 1}, {7, 2}};
        for (int[] move : downs) {
            Phone.setByte("cursor", move[0]);
            Phone.key(Phone.DOWN);
            assertEquals(move[1], Phone.num("cursor"));
            Phone.key(Phone.UP);
            assertEquals(move[0], Phone.num("cursor"));
        }
        Phone.setByte("cursor", 0);
        Phone.key(Phone.LEFT);
        assertEquals(7, Phone.num("cursor"));
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.num("cursor"));
        // SOFT2 opens info popup 3; the next key only closes it, leaving the cursor where it was,
        // and the popup type is 0 two frames later.
        Phone.key(Phone.SOFT2);
        assertEquals(3, Phone.num("popupType"));
        assertTrue((Boolean) Phone.get("popupActive"));
        Phone.key(Phone.LEFT);
        assertEquals("a key only closes the box", 0, Phone.num("cursor"));
        Phone.frames(2);
        assertEquals(0, Phone.num("popupType"));
        Phone.enter(3);
        assertEquals(0, Phone.num("cursor"));
        // In place 3, DOWN from entry 0 jumps straight to 2, the leave entry, which returns to the
        // map.
        Phone.key(Phone.DOWN);
        assertEquals("down jumps to leave", 2, Phone.num("cursor"));
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.num("menuCategory"));
    }

    @Test
    public void anAcceptedActionChangesStatsMoneyEnergyAndClockAndShowsThem() throws Exception {
        Phone.toMap(false);
        Phone.enter(1);
        int charm = Phone.num("statCharm");
        int a = Phone.num("pointsA");
        int c = Phone.num("pointsC");
        // Entry 0 of place 1 raises charm by (40a + 30c) × 3/2, for example a = 8 and c = 5 gives
        // 470 × 3/2 = 705, and keeps the old value in prevCharm for result popup 8. It costs 5 of
        // the 50, moves the clock to 23 and sets energy to 20 + (−130 + 2a)/10; with a = 8 that is
        // 20 + (−114/10) = 20 − 11 = 9, as Java division truncates toward zero.
        Phone.choose(0);
        assertEquals(8, Phone.num("popupType"));
        assertEquals(charm + (40 * a + 30 * c) * 3 / 2, Phone.num("statCharm"));
        assertEquals(charm, Phone.num("prevCharm"));
        assertEquals(45, Phone.num("money"));
        assertEquals(20 + (-130 + 2 * a) / 10, Phone.num("energy"));
        assertEquals(23, Phone.num("clockTicks"));
        Phone.key(Phone.FIRE);
        Phone.frames(2);
        assertEquals(0, Phone.num("popupType"));
        Phone.key(Phone.SOFT2);
        assertEquals("the entry's hours", 3, Phone.num("popupType"));
    }

    @Test
    public void refusalsForClosedPriceLateAndTiredLeaveEverythingAsItWas() throws Exception {
        Phone.toMap(false);
        Phone.enter(1);
        // Each refusal is checked alone: closed at tick 10 (popup 2), no money at 5 (popup 4) and
        // tired at energy 0 (popup 16), each leaving money and the clock untouched.
        Phone.setShort("clockTicks", 10);
        Phone.key(Phone.FIRE);
        assertEquals("closed", 2, Phone.num("popupType"));
        assertEquals(50, Phone.num("money"));
        Phone.key(Phone.FIRE);
        Phone.setShort("clockTicks", 20);
        Phone.setShort("money", 5);
        Phone.key(Phone.FIRE);
        assertEquals("no money", 4, Phone.num("popupType"));
        assertEquals(20, Phone.num("clockTicks"));
        Phone.key(Phone.FIRE);
        Phone.setShort("money", 50);
        Phone.setByte("energy", 0);
        Phone.key(Phone.FIRE);
        assertEquals("tired", 16, Phone.num("popupType"));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        // At home: from 23:00 only sleeping passes; with no energy eating passes too.
        Phone.enter(0);
        // At 46 ticks with energy left, entry 1 at home is refused as too late; at 30 ticks with
        // no energy it passes and gives 15 energy.
        Phone.setShort("clockTicks", 46);
        Phone.setByte("energy", 10);
        Phone.choose(1);
        assertEquals("too late", 16, Phone.num("popupType"));
        Phone.key(Phone.FIRE);
        Phone.setShort("clockTicks", 30);
        Phone.setByte("energy", 0);
        Phone.key(Phone.FIRE);
        assertEquals(8, Phone.num("popupType"));
        assertEquals(15, Phone.num("energy"));
        Phone.key(Phone.FIRE);
        Phone.setByte("energy", 0);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertEquals("tired", 16, Phone.num("popupType"));
        Phone.key(Phone.FIRE);
        // Sleeping at 46 ticks starts the next day: dayCount 1, clock back to 18 and energy
        // refilled to 20.
        Phone.setShort("clockTicks", 46);
        Phone.keys(Phone.RIGHT, 2);
        Phone.key(Phone.FIRE);
        assertEquals(8, Phone.num("popupType"));
        assertEquals(1, Phone.num("dayCount"));
        assertEquals(18, Phone.num("clockTicks"));
        assertEquals(20, Phone.num("energy"));
    }

    @Test
    public void canAffordWantsMoreThanThePrice() throws Exception {
        Phone.toMap(false);
        // Each row is an action and its price: money equal to the price is refused and one more is
        // enough; for example action 20 at price 5 fails with 5 and passes with 6.
        int[][] bounds = {{20, 5}, {31, 5}, {81, 5}, {21, 7}, {30, 7}, {70, 7}, {82, 7}, {40, 10}, {71, 10},
            {72, 10}};
        for (int[] b : bounds) {
            Phone.setShort("money", b[1]);
            assertFalse("" + b[0], (Boolean) Phone.call("canAfford", Byte.valueOf((byte) b[0])));
            Phone.setShort("money", b[1] + 1);
            assertTrue("" + b[0], (Boolean) Phone.call("canAfford", Byte.valueOf((byte) b[0])));
        }
        // Action 60 passes with no money at all.
        Phone.setShort("money", 0);
        assertTrue((Boolean) Phone.call("canAfford", Byte.valueOf((byte) 60)));
    }

    @Test
    public void openingHoursAreHalfOpenTickRangesInOneOrTwoPeriods() throws Exception {
        Phone.toMap(false);
        // action 20: 18..44; action 40: 24..32 and 39..46; action 50: 18..24 and 28..39
        int[][] edges = {{20, 17, 0}, {20, 18, 1}, {20, 43, 1}, {20, 44, 0},
            {40, 23, 0}, {40, 24, 1}, {40, 31, 1}, {40, 32, 0}, {40, 38, 0}, {40, 39, 1}, {40, 45, 1},
            {40, 46, 0}, {50, 23, 1}, {50, 24, 0}, {50, 28, 1}, {50, 39, 0}, {72, 47, 1}, {13, 3, 1}};
        // Each row is action, tick and whether it is allowed: a period's start tick is inside and
        // its end tick is outside, for example action 20 allows 18 and 43 but not 44.
        for (int[] e : edges) {
            Phone.setShort("clockTicks", e[1]);
            assertEquals(e[0] + " at " + e[1], e[2] == 1,
                    Phone.call("isTimeAllowed", Byte.valueOf((byte) e[0])));
        }
    }

    @Test
    public void clampStatsKeepsEveryValueInItsRange() throws Exception {
        Phone.toMap(false);
        Phone.setShort("statCharm", -5);
        Phone.setShort("statPassion", 12000);
        Phone.setShort("money", -1);
        Phone.setByte("energy", 41);
        // Row 5 is not the selected girl, yet its column 7 is clamped to 110 too, so the clamp
        // covers every row.
        Phone.setByte("selectedGirl", 2);
        byte[][] girls = (byte[][]) Phone.get("girls");
        girls[2][7] = (byte) 130;
        girls[5][7] = 111;
        Phone.call("clampStats");
        assertEquals(0, Phone.num("statCharm"));
        assertEquals(10000, Phone.num("statPassion"));
        assertEquals(0, Phone.num("money"));
        assertEquals(40, Phone.num("energy"));
        assertEquals(110, girls[2][7]);
        assertEquals(110, girls[5][7]);
        Phone.setShort("money", 17000);
        Phone.setByte("energy", -3);
        Phone.call("clampStats");
        // Money is capped at 16300 and energy floored at 0 on the second call.
        assertEquals(16300, Phone.num("money"));
        assertEquals(0, Phone.num("energy"));
    }

    @Test
    public void clockAddsHalfAnHourEveryThreeMinutesAndRollsTheDayAndMonth() throws Exception {
        Phone.toMap(false);
        // Setting the last bonus just over three minutes back, 180001 ms, makes the next frames
        // add exactly one tick, 18 to 19.
        Phone.set("lastBonusMillis", Long.valueOf(System.currentTimeMillis() - 180001L));
        Phone.frames(2);
        assertEquals(19, Phone.num("clockTicks"));
        Phone.setShort("clockTicks", 45);
        Phone.enter(0);
        // An accepted action at 45 ticks carries the clock past the day's 48 ticks, so it wraps to
        // 0 and the day count goes to 1.
        Phone.choose(2);
        Phone.key(Phone.FIRE);
        Phone.frames(2);
        assertEquals(0, Phone.num("clockTicks"));
        assertEquals(1, Phone.num("dayCount"));

        Recorder text = new Recorder();
        Phone.set("text", text);
        Graphics g = Image.createImage(176, 208).getGraphics();
        // drawClock takes 52 ticks back into the day before printing: 52 − 48 = 4, the day count
        // goes up by one, and 4 half hours print as the digits of 02:00.
        Phone.setShort("clockTicks", 52);
        Phone.call("drawClock", g, Integer.valueOf(0), Integer.valueOf(0));
        assertEquals(4, Phone.num("clockTicks"));
        assertEquals(2, Phone.num("dayCount"));
        assertEquals("[0, 2, :, 0, 0]", text.printed.toString());
        // The counter prints 15 + dayCount as a day of the month with text 204, rolling to text
        // 205 after the 31st: 16 gives 31, 17 gives 1, 30 gives 45 − 31 = 14.
        Object[][] days = {{16, "[31, 204]"}, {17, "[1, 205]"}, {30, "[14, 205]"}};
        for (Object[] d : days) {
            text.printed.removeAllElements();
            Phone.setByte("dayCount", (Integer) d[0]);
            Phone.call("drawDayCounter", g, Integer.valueOf(0), Integer.valueOf(0));
            assertEquals(d[1], text.printed.toString());
        }
    }

    /** Keeps what the game prints, by text or id, and draws nothing. */
    static final class Recorder extends MultiOutPut {
        final Vector printed = new Vector();

        Recorder() {
            // The superclass constructor still reads the text table; 176 × 208 matches the image
            // the test draws on.
            super(176, 208, 1, 0, "/level/trad.txt");
        }

        /**
         * Only these three public forms are overridden; printChar and the print that takes flags
         * still draw through MultiOutPut.
         */
        public void print(Graphics g, int x, int y, int id) {
            this.printed.addElement(String.valueOf(id));
        }

        public void print(Graphics g, int x, int y, String s) {
            this.printed.addElement(s);
        }

        public void printValue(Graphics g, int x, int y, int value) {
            this.printed.addElement(String.valueOf(value));
        }
    }
}
