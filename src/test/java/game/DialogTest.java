/*
 * Drives the dating part of the game through Phone: each test moves to the map or into a dialog,
 * presses keys, waits for a screen number and reads game fields by name, such as dialogId,
 * clockTicks, girlScores and the selected girl's byte row. The helpers below set the selected
 * girl's score before a key press, so a reply tier can be forced, and read her affection back.
 * inPairs tells whether a reply id lies in a run of even-spaced ids. The last two tests write the
 * save first and then check that each ending removes it.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;

/** Jobs 15, 16 and 17: meetings, dialogs, gifts, dates and the two endings, with the reply rules. */
public class DialogTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    /**
     * Index into girlScores and girls for the girl the dialog is with.
     */
    private static int selected() throws Exception {
        return Phone.num("selectedGirl");
    }

    /**
     * Writes into the array Phone.get hands back, so the game sees the new score on the next reply
     * it picks.
     */
    private static void score(int score) throws Exception {
        ((int[]) Phone.get("girlScores"))[selected()] = score;
    }

    /**
     * Column 7 of a girl's row is the affection these tests check: 0 at the first meeting, raised
     * by liked gifts and dates.
     */
    private static int affection() throws Exception {
        return ((byte[][]) Phone.get("girls"))[selected()][7];
    }

    /**
     * True for first, first + 2, ... up to first + 2 × (count − 1); for example inPairs(id, 122,
     * 6) accepts 122 to 132 in steps of 2 and rejects 123 and 134.
     */
    private static boolean inPairs(int id, int first, int count) {
        return id >= first && id < first + 2 * count && (id - first) % 2 == 0;
    }

    @Test
    public void meetingPicksOneOfTwelveAndTheDialogAnswersByMoodUntilItGoesNeutral() throws Exception {
        Phone.toMap(false);
        Phone.enter(4);
        Phone.choose(0);
        Phone.waitScreen(11);
        assertEquals(0, Phone.num("_meetingIntro"));
        // Entering the meeting already spent one tick (18 to 19); choosing a girl spends another,
        // hence 20 below.
        assertEquals(19, Phone.num("clockTicks"));
        Phone.key(Phone.FIRE);
        assertEquals(1, Phone.num("_meetingIntro"));
        Phone.key(Phone.RIGHT);
        assertEquals(1, selected());
        // The girls wrap: from 1, one LEFT gives 0 and a second gives 11.
        Phone.keys(Phone.LEFT, 2);
        assertEquals(11, selected());
        Phone.key(Phone.FIRE);
        Phone.waitScreen(4);
        // At the starting score every greeting reply is one of the six ids 122 to 132.
        assertTrue(inPairs(Phone.num("dialogId"), 122, 6));
        assertEquals(20, Phone.num("clockTicks"));
        // The greeting is the first of eight answers.
        for (int i = 0; i < 7; i++) {
            Phone.key(Phone.FIRE);
            assertTrue(inPairs(Phone.num("dialogId"), 122, 6));
        }
        Phone.key(Phone.FIRE);
        // After the eighth answer the mood is spent and the reply is the neutral 142.
        assertEquals(142, Phone.num("dialogId"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(9);
        Phone.key(Phone.FIRE);
        assertEquals("an empty slot gives nothing", 9, Phone.num("screen"));
        assertEquals(0, affection());
        // SOFT2 backs out of the gift screen into the dialog, and again out to the place's menu.
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(4);
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(3);
        assertEquals(5, Phone.num("menuCategory"));
    }

    @Test
    public void giftsPleaseByWishAndScoreAndAColdReplyKeepsTheGift() throws Exception {
        Phone.toDialog(false);
        // Slots 0, 1 and 3 hold a gift and slot 2 is empty; column 6 at 0 makes gift 0 her wish.
        Phone.set("gifts", new byte[]{1, 1, 0, 1});
        ((byte[][]) Phone.get("girls"))[selected()][6] = 0;
        score(4000);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(9);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(4);
        assertEquals(196, Phone.num("dialogId"));
        // The wished gift adds 6 affection and moves column 6 to 7, so the next gift is no longer
        // the wish and adds only 2 (8 below).
        assertEquals(6, affection());
        assertEquals(7, ((byte[][]) Phone.get("girls"))[selected()][6]);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(9);
        // The empty slot after a liked gift still adds nothing.
        Phone.keys(Phone.RIGHT, 2);
        Phone.key(Phone.FIRE);
        assertEquals(9, Phone.num("screen"));
        assertEquals(6, affection());
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(4);
        assertEquals(198, Phone.num("dialogId"));
        assertEquals(8, affection());
        // At 1000 the gift gets the cold reply 138; affection stays at 8 and gifts[3] is still 1,
        // so a refused gift is not spent.
        score(1000);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(9);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(4);
        assertEquals(138, Phone.num("dialogId"));
        assertEquals(8, affection());
        assertEquals(1, ((byte[]) Phone.get("gifts"))[3]);
    }

    @Test(timeout = 30000)
    public void repliesFollowTheScoreTiers() throws Exception {
        Phone.toMap(false);
        Object girl = Byte.valueOf((byte) 0);
        // Each row is action, score, first id and count: the reply must fall in that run, so the
        // tier edges sit at 1500, 3500 and 5000, each bound belonging to the lower tier (1500
        // gives 122..., 1501 gives 134...).
        int[][] tiers = {{4, 1500, 122, 6}, {4, 1501, 134, 6}, {4, 3500, 134, 6}, {4, 3501, 146, 5},
            {4, 5000, 146, 5}, {4, 5001, 156, 5}, {0, 1500, 122, 6}, {0, 3500, 134, 6}};
        int[] scores = (int[]) Phone.get("girlScores");
        for (int[] t : tiers) {
            scores[0] = t[1];
            // Replies are drawn at random, so each row is tried 30 times.
            for (int i = 0; i < 30; i++) {
                int id = ((Short) Phone.call("pickResponse", girl, Byte.valueOf((byte) t[0]),
                        Byte.valueOf((byte) 0))).intValue();
                assertTrue(t[0] + "/" + t[1] + ": " + id, inPairs(id, t[2], t[3]));
            }
        }
        // Rows of action, score and the one reply id: asking out gives 138 up to 3500, 142 up to
        // 5000 and 200 above; declaring love gives 142 at 7499 and 201 from 7500.
        int[][] single = {{2, 3500, 138}, {2, 3501, 142}, {2, 5000, 142}, {2, 5001, 200}, {3, 7499, 142},
            {3, 7500, 201}, {1, 3500, 138}};
        for (int[] t : single) {
            scores[0] = t[1];
            assertEquals(t[0] + "/" + t[1], (short) t[2],
                    Phone.call("pickResponse", girl, Byte.valueOf((byte) t[0]), Byte.valueOf((byte) 0)));
        }
        // Above 3500 a chat is small talk, a wish or a trait hint; with no trait bits, never a hint.
        byte[] row = ((byte[][]) Phone.get("girls"))[0];
        scores[0] = 4000;
        row[5] = 0;
        boolean wish = false;
        for (int i = 0; i < 300; i++) {
            int id = ((Short) Phone.call("pickResponse", girl, Byte.valueOf((byte) 0), girl)).intValue();
            wish |= inPairs(id, 188, 4);
            // A wish reply is 188 + 2 × her wish in column 6, so with column 6 at 0 only 188 may
            // come.
            assertTrue("" + id, inPairs(id, 166, 8) || inPairs(id, 188, 4) && row[6] == (id - 188) / 2);
        }
        assertTrue(wish);
        // With column 5 at 4, the hint is always 186 and never 182 or 184; 300 draws make it near
        // certain that 186 shows at least once.
        row[5] = 4;
        boolean hint = false;
        for (int i = 0; i < 300; i++) {
            int id = ((Short) Phone.call("pickResponse", girl, Byte.valueOf((byte) 0), girl)).intValue();
            assertTrue("" + id, id != 182 && id != 184);
            hint |= id == 186;
        }
        assertTrue(hint);
    }

    @Test
    public void askingOutOpensTheActionScreenWhoseActionsAddAffectionAndCost() throws Exception {
        Phone.toDialog(false);
        Phone.setShort("money", 40);
        score(3000);
        Phone.keys(Phone.RIGHT, 2);
        Phone.key(Phone.FIRE);
        // At score 3000 asking out is turned down with 138; at 6000 it opens the date screen 10
        // with reply 200.
        assertEquals(138, Phone.num("dialogId"));
        score(6000);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(10);
        assertEquals(200, Phone.num("dialogId"));
        assertEquals(1, Phone.num("cursor"));
        int clock = Phone.num("clockTicks");
        // The first FIRE on the date screen clears the reply, leaving dialogId 0, and spends one
        // tick.
        Phone.key(Phone.FIRE);
        assertEquals(0, Phone.num("dialogId"));
        assertEquals(clock + 1, Phone.num("clockTicks"));
        // Cursor moves skip entry 4 in both directions: RIGHT three times from 1 gives 2, 3, 5 and
        // LEFT from 5 gives 3.
        Phone.keys(Phone.RIGHT, 3);
        assertEquals("entry 4 is skipped", 5, Phone.num("cursor"));
        Phone.key(Phone.LEFT);
        assertEquals(3, Phone.num("cursor"));
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(4);
        Phone.keys(Phone.RIGHT, 2);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(10);
        Phone.key(Phone.FIRE);
        Phone.keys(Phone.LEFT, 2);
        assertEquals("wraps from 1 to 7", 6, Phone.num("cursor"));
        int passion = Phone.num("statPassion");
        int energy = Phone.num("energy");
        int fun = Phone.num("statFun");
        int charm = Phone.num("statCharm");
        // Entry 6 adds 10 affection, costs 15 of the 40, takes 15 energy and lowers fun by 20 × (c
        // + b) and charm by 20 × (a + c), each floored at 0; with a = 8 and c = 5 charm drops by
        // 260. Passion does not change, and the result shows in popup 8 back on the map.
        Phone.key(Phone.FIRE);
        Phone.waitScreen(3);
        assertEquals(10, affection());
        assertEquals(25, Phone.num("money"));
        assertEquals(Math.max(0, energy - 15), Phone.num("energy"));
        assertEquals(passion, Phone.num("statPassion"));
        int a = Phone.num("pointsA");
        int b = Phone.num("pointsB");
        int c = Phone.num("pointsC");
        assertEquals(Math.max(0, fun - 20 * c - 20 * b), Phone.num("statFun"));
        assertEquals(Math.max(0, charm - 20 * a - 20 * c), Phone.num("statCharm"));
        assertEquals(8, Phone.num("popupType"));
        assertTrue((Boolean) Phone.get("popupActive"));
    }

    @Test
    public void declaringLoveAtAHighScoreEndsHappilyAndDeletesTheSave() throws Exception {
        Phone.toDialog(true);
        // The save is written first so that the ending can be seen to delete it.
        Phone.call("saveRecord");
        score(7499);
        Phone.keys(Phone.LEFT, 1);
        Phone.key(Phone.FIRE);
        assertEquals(142, Phone.num("dialogId"));
        score(7500);
        // From 7500 the declaration opens the ending screen 5 with reply 201; the first FIRE moves
        // to cursor 1, and two frames later track 2 plays.
        Phone.key(Phone.FIRE);
        Phone.waitScreen(5);
        assertEquals(201, Phone.num("dialogId"));
        assertEquals(0, Phone.num("cursor"));
        Phone.key(Phone.FIRE);
        assertEquals(1, Phone.num("cursor"));
        Phone.frames(2);
        assertTrue(Phone.playing(2));
        Phone.key(Phone.FIRE);
        Phone.waitScreen(2);
        assertEquals("credits", 3, Phone.num("subScreen"));
        assertNoSave();
    }

    @Test
    public void dayThirtyOneEndsTheGameSadlyAndDeletesTheSave() throws Exception {
        Phone.toMap(true);
        Phone.call("saveRecord");
        // A dayCount of 31 starts the sad ending by itself: screen 5 at cursor 10, dayCount reset
        // to 0 and track 3 playing.
        Phone.setByte("dayCount", 31);
        Phone.waitScreen(5);
        assertEquals(10, Phone.num("cursor"));
        assertEquals(0, Phone.num("dayCount"));
        Phone.frames(2);
        assertTrue(Phone.playing(3));
        Phone.key(Phone.FIRE);
        Phone.waitScreen(2);
        assertEquals(3, Phone.num("subScreen"));
        assertNoSave();
    }

    /**
     * Opening with create false throws RecordStoreNotFoundException when the store does not exist;
     * reaching fail means the save survived the ending.
     */
    private static void assertNoSave() throws Exception {
        try {
            RecordStore.openRecordStore("DatingValRecord", false);
            fail("the save is still there");
        } catch (RecordStoreNotFoundException ex) {
            // deleted
        }
    }
}
