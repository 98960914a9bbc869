/*
 * Covers starting a new game: the name grid on screen 25, the look screen 26, the points screen 7
 * and the values a new game sets. toNameGrid goes from the title to the grid, and toPoints goes on
 * with a one-letter name through the look screen to the points screen. Tests then press keys and
 * read game fields by name through Phone. One test saves, starts the phone again and checks that a
 * new game clears what the save brought back.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Job 6, a new game, and the rules of its name grid and points screen. */
public class NewGameTest {

    @After
    public void end() throws Exception {
        Phone.stop();
    }

    private static void toNameGrid() throws Exception {
        Phone.toTitle(2, false);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(25);
    }

    private static void toPoints() throws Exception {
        toNameGrid();
        // LEFT from cell 0 wraps to 27, whose FIRE ends the name and opens the look screen.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(26);
        Phone.key(Phone.SOFT1);
        Phone.waitScreen(7);
    }

    @Test
    public void newGameStartsOnTheMapWithTheChosenNameLookAndPoints() throws Exception {
        toNameGrid();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        // From 1, three LEFTs reach cell 26, whose FIRE erases the last letter; "AB" becomes "A".
        Phone.keys(Phone.LEFT, 3);
        Phone.key(Phone.FIRE);
        assertEquals("A", Phone.get("_name"));
        Phone.keys(Phone.RIGHT, 4);
        Phone.key(Phone.FIRE);
        assertEquals("AC", Phone.get("_name"));
        // Three LEFTs from C reach 27, ending the name at "AC".
        Phone.keys(Phone.LEFT, 3);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(26);
        // Up and down switch between the two sprite sets; Back returns to the name grid.
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num("cursor"));
        Phone.key(Phone.SOFT1);
        Phone.waitScreen(7);
        assertEquals(1, Phone.num("gender"));
        // RIGHT adds points to the pool under the cursor and DOWN moves to the next pool, giving
        // 8, 7 and 5; SOFT1 then starts the game on the map.
        Phone.keys(Phone.RIGHT, 8);
        Phone.key(Phone.DOWN);
        Phone.keys(Phone.RIGHT, 7);
        Phone.key(Phone.DOWN);
        Phone.keys(Phone.RIGHT, 5);
        Phone.key(Phone.SOFT1);
        Phone.waitScreen(3);
        assertEquals("AC", Phone.get("_name"));
        assertEquals(8, Phone.num("pointsA"));
        assertEquals(7, Phone.num("pointsB"));
        assertEquals(5, Phone.num("pointsC"));
        // Stats, clock 18, money 50 and energy 20 are the values this name, look and points give.
        assertEquals(1400, Phone.num("statCharm"));
        assertEquals(1000, Phone.num("statHumour"));
        assertEquals(1200, Phone.num("statTenderness"));
        assertEquals(800, Phone.num("statSincerity"));
        assertEquals(800, Phone.num("statPassion"));
        assertEquals(400, Phone.num("statFun"));
        assertEquals(18, Phone.num("clockTicks"));
        assertEquals(50, Phone.num("money"));
        assertEquals(20, Phone.num("energy"));
        assertEquals(12, ((byte[][]) Phone.get("girls")).length);
        assertEquals(0, Phone.num("menuCategory"));
    }

    @Test
    public void newGameAfterALoadedSaveStartsOnTheFifteenthOfJanuaryWithNoGiftsAndTheFirstRowSelected() throws Exception {
        Phone.toMap(false);
        Phone.setByte("dayCount", 3);
        Phone.set("gifts", new byte[]{1, 0, 2, 1});
        Phone.setByte("selectedGirl", 5);
        Phone.call("saveRecord");
        // The next start reads the save back before the title.
        Phone.start();
        // The game loaded the save on start, so day 3 and girl 5 are back before the new game
        // resets them.
        Phone.answerPrompts(2, false);
        assertEquals(3, Phone.num("dayCount"));
        assertEquals(5, Phone.num("selectedGirl"));
        Phone.newGame();
        assertEquals(0, Phone.num("dayCount"));
        assertArrayEquals(new byte[4], (byte[]) Phone.get("gifts"));
        assertEquals(0, Phone.num("selectedGirl"));
        assertEquals(18, Phone.num("clockTicks"));
    }

    @Test
    public void backOnTheNameGridAndTheLookScreenGoesBack() throws Exception {
        toNameGrid();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitScreen(26);
        int head = Phone.num("head");
        int hair = Phone.num("hair");
        int eyes = Phone.num("eyes");
        int cloth = Phone.num("cloth");
        boolean changed = false;
        // A reroll can repeat the same look, so up to ten FIREs are tried before a change must be
        // seen.
        for (int i = 0; i < 10 && !changed; i++) {
            Phone.key(Phone.FIRE);
            changed = head != Phone.num("head") || hair != Phone.num("hair")
                    || eyes != Phone.num("eyes") || cloth != Phone.num("cloth");
        }
        assertTrue("OK rerolls the look", changed);
        // Back from the look screen clears the name, and Back from the empty grid returns to the
        // title.
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(25);
        assertEquals("", Phone.get("_name"));
        Phone.key(Phone.SOFT2);
        Phone.waitScreen(2);
    }

    @Test
    public void nameGridWrapsOntoEndAndHoldsTenLetters() throws Exception {
        toNameGrid();
        Phone.key(Phone.LEFT);
        assertEquals(27, Phone.num("cursor"));
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.num("cursor"));
        Phone.keys(Phone.RIGHT, 2);
        // UP and DOWN wrap between top and bottom rows: 2 goes up to 27 and 22 goes down to 1.
        Phone.key(Phone.UP);
        assertEquals(27, Phone.num("cursor"));
        Phone.setByte("cursor", 22);
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num("cursor"));
        Phone.key(Phone.LEFT);
        Phone.setByte("cursor", 26);
        Phone.key(Phone.FIRE);
        assertEquals("", Phone.get("_name"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.RIGHT);
        // Twelve presses stop at ten letters.
        Phone.keys(Phone.FIRE, 12);
        assertEquals("AAAAAAAAAA", Phone.get("_name"));
    }

    @Test
    public void poolsStayWithinZeroAndTenWithoutMovingPointsPastTheBounds() throws Exception {
        toPoints();
        // Pools stop at 0 going down and at 10 going up; a RIGHT with no points left, as on pool B
        // here, changes nothing.
        Phone.key(Phone.LEFT);
        assertEquals(0, Phone.num("pointsA"));
        assertEquals(20, Phone.num("pointsLeft"));
        Phone.keys(Phone.RIGHT, 12);
        assertEquals(10, Phone.num("pointsA"));
        assertEquals(10, Phone.num("pointsLeft"));
        Phone.key(Phone.UP);
        // UP from pool 0 wraps to pool 2.
        assertEquals(2, Phone.num("cursor"));
        Phone.keys(Phone.RIGHT, 10);
        Phone.key(Phone.UP);
        Phone.key(Phone.RIGHT);
        assertEquals(0, Phone.num("pointsB"));
        assertEquals(0, Phone.num("pointsLeft"));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        assertEquals(9, Phone.num("pointsC"));
        assertEquals(1, Phone.num("pointsLeft"));
    }

    @Test
    public void confirmWantsEveryPointSpentAndEveryPoolAboveZero() throws Exception {
        toPoints();
        Phone.keys(Phone.RIGHT, 10);
        Phone.key(Phone.DOWN);
        Phone.keys(Phone.RIGHT, 10);
        // Confirm is refused while a pool is 0, and again below while one point is unspent.
        Phone.key(Phone.SOFT1);
        assertEquals("a pool at 0", 7, Phone.num("screen"));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.SOFT1);
        assertEquals("a point left", 7, Phone.num("screen"));
        // Each SOFT2 deals a random split that spends all 20 points and leaves every pool from 1
        // to 10, so the confirm after the loop goes through.
        for (int i = 0; i < 5; i++) {
            Phone.key(Phone.SOFT2);
            int a = Phone.num("pointsA");
            int b = Phone.num("pointsB");
            int c = Phone.num("pointsC");
            assertEquals(0, Phone.num("pointsLeft"));
            assertEquals(20, a + b + c);
            assertTrue(a > 0 && b > 0 && c > 0 && a <= 10 && b <= 10 && c <= 10);
        }
        Phone.key(Phone.SOFT1);
        Phone.waitScreen(3);
        assertNotNull(Phone.get("girls"));
    }
}
