/*
 * Runs a game on a MIDP GameCanvas in which the player spends about a month of in-game days on a
 * town map, raising six stats and the affection of twelve generated characters. The constructor
 * starts a thread that repaints each frame, and paint dispatches on the screen field to an update
 * method and a draw method. The update method reads the keyStates flags set by keyPressed and
 * keyReleased, and the draw method renders the shared state it leaves behind. Screens lead from
 * asset loading, language and music choice, intros and the title menu through profile creation to
 * the map, places, dialogs, gifts, shop and endings. The whole game state fits one 150-byte record
 * that saveRecord writes and loadRecord reads back.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

class GameScreen extends GameCanvas implements Runnable {

    public static final boolean MUSIC_OFF = false;
    public static final boolean MUSIC_ON = true;
    /**
     * Score thresholds that pickResponse compares with girlScores to choose a reply's mood. Tiers
     * 1 to 3 are tested with <=, so a score of exactly 1500 still counts as the lowest tier. Tier
     * 4 is tested with <, so 7500 already passes it.
     */
    private static final short SCORE_TIER1 = 1500;
    private static final short SCORE_TIER2 = 3500;
    private static final short SCORE_TIER3 = 5000;
    private static final short SCORE_TIER4 = 7500;
    /**
     * Byte length of the saved record. It holds 25 header bytes, 12 rows of 9 character bytes
     * ending at index 132, then the selected row, sound, gender and avatar at 133..139, and 10
     * name bytes at 140..149.
     */
    private static final int SAVE_RECORD_SIZE = 150;
    /**
     * keyPressed writes PRESSED and keyReleased writes RELEASED. Update methods act on PRESSED and
     * then store IDLE or RELEASED, so a held key acts once until it is pressed again. Screens 20,
     * 25 and 26 test for a value above zero, which is the same PRESSED state.
     */
    private static final byte KEY_FLAG_RELEASED = -1;
    private static final byte KEY_FLAG_PRESSED = 1;
    private static final byte KEY_FLAG_IDLE = 0;
    /**
     * Slots in keyStates, one per key code that keyPressed recognises. KEY_OK is the highest slot,
     * which is why keyStates has 19 entries.
     */
    static final byte KEY_SOFT1 = 0;
    static final byte KEY_SOFT2 = 1;
    static final byte KEY_UP = 2;
    static final byte KEY_DOWN = 3;
    static final byte KEY_LEFT = 4;
    static final byte KEY_RIGHT = 5;
    static final byte KEY_NUM0 = 6;
    static final byte KEY_NUM1 = 7;
    static final byte KEY_NUM2 = 8;
    static final byte KEY_NUM3 = 9;
    static final byte KEY_NUM4 = 10;
    static final byte KEY_NUM5 = 11;
    static final byte KEY_NUM6 = 12;
    static final byte KEY_NUM7 = 13;
    static final byte KEY_NUM8 = 14;
    static final byte KEY_NUM9 = 15;
    static final byte KEY_STAR = 16;
    static final byte KEY_POUND = 17;
    static final byte KEY_OK = 18;

    // number of entries (the last one being "leave") for the map and each place
    private static final byte[] choiceCounts = new byte[]{8, 4, 3, 3, 3, 3, 3, 4, 4};

    /**
     * Step added to animOffset by the bobbing-text effects. It flips sign once the offset's
     * absolute value passes 2, so the offset swings between -3 and 3: for example 0, 1, 2, 3, then
     * 2, 1, 0, -1, -2, -3.
     */
    private byte animDir;
    /**
     * Sprite and background slots filled one group per frame on loading screen 1. The indices are
     * fixed: for example 19 holds the arrows, 20 the buildings, 22 the action icons and 25 the
     * hearts. releaseResources empties all 36.
     */
    public Image2[] _img;
    /**
     * Created at loading step 2, before steps 3 to 8 load one file each into its slots 0 to 5.
     * Anything that plays sound must therefore run after loading has finished.
     */
    private Sound sound = null;
    /**
     * Twelve rows of nine bytes, created by initPlayerData for a new game or by loadRecord. It
     * stays null until then, and saveRecord checks that before writing anything.
     */
    private byte[][] girls;
    /**
     * Per-row attraction score that recalcScores rebuilds from the six stats, the row's trait bits
     * and its affection. pickResponse compares it with the SCORE_TIER constants.
     */
    private int[] girlScores;
    /**
     * 0 while screen 11 shows the meeting instructions, 1 once the player is picking whom to talk
     * to. applyAction sets it back to 0 on every visit.
     */
    byte _meetingIntro;
    /**
     * Points still to spread over the three pools on screen 7. It starts at 20, and confirming a
     * profile requires it to be 0.
     */
    private byte pointsLeft;
    /**
     * Overlay that drawPopup paints over the map. 0 none, 1 profile, 2 closed at this hour, 3
     * schedule, 4 not enough money, 8 stat changes, 16 refused because of the late hour or no
     * energy.
     */
    private byte popupType;
    /**
     * While true, updateMap serves only the popup and ignores map navigation. drawPopup also
     * leaves popupTimer alone, so the overlay stays up until a key clears this flag.
     */
    private boolean popupActive;
    /**
     * Overlay countdown. drawPopup decrements it once popupActive is false and clears popupType at
     * 0. On the title screen updateTitle decrements it every frame, so the value 30 set after a
     * failed load shows the message for 30 frames.
     */
    private byte popupTimer;
    /**
     * Page of the profile popup: 0 the menu, 1 the stats card, 2 the list of characters with their
     * hearts.
     */
    private byte profileSection;
    /**
     * Arrow position in the profile menu, 0..4 with wrapping. updateMap maps each entry to its
     * effect.
     */
    private byte profileMenuIndex;
    /**
     * Replies given in the current conversation. At 0, updateDialog first picks a greeting. Once
     * it passes 8, every reply is text 142. It is reset whenever the conversation ends.
     */
    private byte responseCount;
    /**
     * Text id of the current reply. Replies take two lines, printed as dialogId and dialogId + 1.
     * Ids 200 and 201 are one-line replies that also send the player to the action screen and to
     * the ending.
     */
    private short dialogId;
    /**
     * Row of girls the player is dealing with. Meetings, gifts, affection changes, endings and the
     * conquest page all read it, and it is saved with the game.
     */
    private byte selectedGirl;
    /**
     * How many of each of the four gift kinds the player owns. They are bought in the shop and
     * spent on screen 9, and the index matches the gift icon frame.
     */
    private byte[] gifts;
    /**
     * The six stats, kept within 0..10000 by clampStats. Gauges show them as value / 100 percent.
     */
    private short statHumour;
    private short statTenderness;
    private short statFun;
    private short statSincerity;
    private short statPassion;
    /**
     * Points given to each pool on screen 7, each 0..10. They set the starting stats and weight
     * almost every stat change in applyAction and updateActionMenu.
     */
    private byte pointsA;
    private byte pointsB;
    private byte pointsC;
    /**
     * Money, kept within 0..16300 by clampStats. 16300 / 128 is 127, so the high byte written by
     * saveRecord still fits a signed byte.
     */
    private short money;
    /**
     * Half-hour ticks since midnight, so 18 is 09:00 and 46 is 23:00. Actions add ticks, and
     * drawClock folds any value of 48 or more into the next day.
     */
    private short clockTicks;
    /**
     * Days played since the start. paint switches to the ending on screen 5 when it reaches 31.
     */
    private byte dayCount;
    int _frameCount;
    game_2 midlet;
    private boolean painting;
    /**
     * 0 on the town map; otherwise the place entered, 1..8, which is the building index plus one.
     * Action ids are menuCategory * 10 + cursor.
     */
    private byte menuCategory;
    /**
     * Page of the title screen: 0 the main list, 1 options, 2 help, 3 credits.
     */
    private byte subScreen;
    /**
     * Shared selection index whose meaning depends on the screen; screens reset it whenever they
     * switch. Loading screen 1 reuses it as its step counter, and the ending uses 0, 1, 10 and 11
     * as stages.
     */
    private byte cursor;
    /**
     * Whether a background track is running. When music is on and this is false, update methods
     * restart track 0 or 1. Code that plays an effect or stops a track sets it false so the track
     * resumes later.
     */
    private boolean musicPlaying;
    /**
     * Start time of the current frame, set by run. paint sleeps until 40 ms have passed since it.
     */
    private long frameStart;
    /**
     * Time of the last free half-hour tick in updateMap. It is set when a game starts or is
     * loaded, so the first tick comes three minutes later.
     */
    private long lastBonusMillis;
    /**
     * Music volume 0..100 in steps of 10. It is saved as volume / 10.
     */
    private int volume;
    /**
     * The player's music choice. When false, update methods do not start background tracks.
     */
    public boolean _useMusic;
    /**
     * Frame counter for cutscenes, raised once per frame by updateCutsceneTimer. The draw methods
     * pick their stage contents from 80-frame windows of it.
     */
    private int animTimer;
    /**
     * Shared pixel offset. It drives the vertical bobbing of highlighted menu text and the slide
     * and curtain positions inside drawCutsceneFrame.
     */
    private int animOffset;
    /**
     * Stage of the running cutscene. The draw methods advance it and reset animTimer when a
     * stage's timeline runs out.
     */
    private short animPhase;
    /**
     * Frames of the player's avatar, rolled at random on screens 25 and 26 and saved at bytes
     * 136..139.
     */
    int cloth;
    int head;
    int eyes;
    int hair;
    String _name;
    /**
     * 0 draws the avatar from the girl_ sheets and 1 from the boy_ sheets. It is copied from the
     * cursor on screen 26.
     */
    int gender;
    /**
     * Sound slot used as the background track: 0 for the main track, 1 for the dialog track.
     * Callers stop this slot before starting another one.
     */
    private byte musicTrack;
    /**
     * Seeded from the clock in initGame and used only through randomize. releaseResources drops
     * it.
     */
    private Random rng;
    private byte[] keyStates = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Snapshot of each value taken before an action changes it, so the stat-change popup can show
     * old and new values side by side.
     */
    private short prevCharm;
    private short prevHumour;
    private short prevFun;
    private short prevTenderness;
    private short prevSincerity;
    private short prevPassion;
    private short prevEnergy;
    private short prevMoney;
    private short prevAffection;
    /**
     * Screen that paint dispatches on. The values in use are 0..14, 20, 25 and 26, and 6 ends the
     * run loop.
     */
    private byte screen;
    /**
     * Energy, kept within 0..40 by clampStats. checkChoice refuses most actions once it is 0 or
     * below.
     */
    private byte energy;
    private short statCharm;
    /**
     * Localised text source, created in updateLanguage once a language is confirmed. All text
     * drawing depends on it, so screens 0, 1 and 12 draw images only.
     */
    private MultiOutPut text = null;

    /**
     * Names for generated rows. girls[row][4] indexes the first 18 for group 0; group 1 adds 18 to
     * that index.
     */
    private static final String[] girlNames = {
        "Anne Sophie", "Catherine",
        "Priscilla", "Alyx",
        "Angelina", "Flora",
        "Carla", "Gabrielle",
        "Maria", "Nina",
        "Stella", "Tatiana",
        "Sandy", "Elodie",
        "Ruby", "Rachel",
        "Luna", "Mathilda",
        "Michael", "Fred",
        "Jean", "Xavier",
        "Michal", "Wilhelm",
        "Anton", "Giovanni",
        "David", "Julian",
        "Hien Thuan", "Roberto",
        "Tommy", "Paul",
        "Stefan", "Charles",
        "Vicenzo", "Alan"};

    /**
     * Sets every field and switches to full screen. initGame then prepares the image slots, the
     * random source and any saved game. The frame thread starts last, so the first frame sees a
     * complete state.
     */
    public GameScreen(game_2 midlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        this._name = "";
        this._useMusic = true;
        this.musicPlaying = false;
        this.volume = 40;
        this.musicTrack = 0;
        this.frameStart = 0L;
        this.animPhase = 0;
        this.animTimer = 0;
        this.lastBonusMillis = 0L;
        this.painting = false;
        this.rng = null;
        this.popupActive = false;
        this.popupType = 0;
        this.popupTimer = 0;
        this.profileSection = 0;
        this.profileMenuIndex = 0;
        this.animOffset = 0;
        this.animDir = 1;
        this.responseCount = 0;
        this.dialogId = 0;
        this.selectedGirl = 0;
        this.gifts = new byte[]{0,
                0,
                0,
                0};
        this.screen = 0;
        this.subScreen = 0;
        this.menuCategory = 0;
        this.cursor = 0;
        this.pointsA = 0;
        this.pointsB = 0;
        this.pointsC = 0;
        this.pointsLeft = 20;
        this.statCharm = 0;
        this.statHumour = 0;
        this.statTenderness = 0;
        this.statFun = 0;
        this.statSincerity = 0;
        this.statPassion = 0;
        this.prevCharm = 0;
        this.prevHumour = 0;
        this.prevFun = 0;
        this.prevTenderness = 0;
        this.prevPassion = 0;
        this.prevSincerity = 0;
        this.prevEnergy = 0;
        this.prevMoney = 0;
        this.prevAffection = 0;
        this.energy = 0;
        this.money = 0;
        this.girls = null;
        this.girlScores = null;
        this.clockTicks = 0;
        this.dayCount = 0;
        setFullScreenMode(true);
        this.midlet = midlet;
        initGame();
        new Thread(this).start();
    }

    public int abs(int k) {
        if (k < 0) {
            return -k;
        }

        return k;
    }

    /**
     * Decides whether the highlighted entry of the current place may run. For the leave entry it
     * resets to the map and returns true. Otherwise it sets a popup and returns true with sound
     * slot 5 when the action is allowed, or false with slot 4 when refused. Later checks overwrite
     * popupType, so an energy or late-hour refusal wins over closed hours, which wins over money.
     */
    private boolean checkChoice() {
        byte p = (byte) (this.menuCategory * 10 + this.cursor);
        this.popupType = 0;
        // Leave is the last entry of each place; for place 6, with 3 entries, it is id 62. The
        // caller then runs applyAction with id 0, which matches no case and changes nothing.
        if (p == (byte) (this.menuCategory * 10 + choiceCounts[this.menuCategory] - 1)) {
            this.cursor = 0;
            this.menuCategory = 0;
            return true;
        }
        this.popupActive = true;
        if (!canAfford(p)) {
            this.popupType = 4;
        }
        if (!isTimeAllowed(p)) {
            this.popupType = 2;
        }
        // From tick 46 (23:00) only action 10 may run.
        if (this.clockTicks >= 46 && p != 10) {
            this.popupType = 16;
        }
        // With no energy left only actions 10, 11, 81 and 40 may run; each of them adds energy in
        // applyAction.
        if (this.energy <= 0 && p != 10 && p != 11 && p != 81 && p != 40) {
            this.popupType = 16;
        }
        if (this.popupType == 0) {
            // The meeting and the shop open their own screens in applyAction, so they get no stat
            // popup and release popupActive here.
            if (p == 50 || p == 61) {
                this.popupActive = false;
                return true;
            }
            // Stat-change overlay. popupActive stays true, so it waits for a key.
            this.popupType = 8;
            this.popupTimer = 1;
            // The effect plays at the music volume minus 8, whatever _useMusic says. Setting
            // musicPlaying false lets updateMap restart the main track once the popup is gone.
            this.sound.stopMusic(this.musicTrack);
            this.sound.setVolume(5, this.volume - 8);
            this.sound.startMusic(5, true);
            this.musicPlaying = false;
            return true;
        }
        // Refusal: slot 4, loaded from buzzer.wav, plays and the popup showing the reason stays
        // until a key.
        this.sound.stopMusic(this.musicTrack);
        this.sound.setVolume(4, this.volume - 4);
        this.sound.startMusic(4, true);
        this.musicPlaying = false;
        this.popupTimer = 1;
        return false;
    }

    /**
     * Checks the six rows starting at k for two rows with the same head, hair and eyes, or with
     * the same name index. On the first clash it re-rolls row j and returns false. The caller
     * repeats until a full pass finds no clash, since a re-rolled row can clash again.
     */
    private boolean dedupeRows(int k) {
        for (int i = k; i < k + 6; i++) {
            byte rowHead = this.girls[i][1];
            byte rowHair = this.girls[i][2];
            byte rowEyes = this.girls[i][3];
            byte rowName = this.girls[i][4];
            for (int j = k; j < k + 6; j++) {
                if (j != i) {
                    if (rowHead == this.girls[j][1]
                            && rowHair == this.girls[j][2]
                            && rowEyes == this.girls[j][3]) {
                        this.girls[j][1] = (byte) randomize(3);
                        this.girls[j][2] = (byte) randomize(5);
                        this.girls[j][3] = (byte) randomize(3);
                        return false;
                    }
                    if (rowName == this.girls[j][4]) {
                        this.girls[j][4] = (byte) randomize(18);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Brings every value back into range after a change and then rebuilds all scores. Callers must
     * therefore finish changing stats before calling it.
     */
    private void clampStats() {
        if (this.statCharm < 0) {
            this.statCharm = 0;
        }
        if (this.statHumour < 0) {
            this.statHumour = 0;
        }
        if (this.statTenderness < 0) {
            this.statTenderness = 0;
        }
        if (this.statFun < 0) {
            this.statFun = 0;
        }
        if (this.statSincerity < 0) {
            this.statSincerity = 0;
        }
        if (this.statPassion < 0) {
            this.statPassion = 0;
        }
        if (this.energy < 0) {
            this.energy = 0;
        }
        if (this.money < 0) {
            this.money = 0;
        }
        if (this.statCharm > 10000) {
            this.statCharm = 10000;
        }
        if (this.statHumour > 10000) {
            this.statHumour = 10000;
        }
        if (this.statTenderness > 10000) {
            this.statTenderness = 10000;
        }
        if (this.statFun > 10000) {
            this.statFun = 10000;
        }
        if (this.statSincerity > 10000) {
            this.statSincerity = 10000;
        }
        if (this.statPassion > 10000) {
            this.statPassion = 10000;
        }
        if (this.money > 16300) {
            this.money = 16300;
        }
        if (this.energy > 40) {
            this.energy = 40;
        }
        // A byte affection above 127 wraps negative, and both out-of-range cases become 125 here.
        // recalcScores, which runs next, then cuts it to 110. For example 120 + 10 wraps to -126,
        // becomes 125, and ends at 110.
        if (this.girls[this.selectedGirl][7] > 125 || this.girls[this.selectedGirl][7] < 0) {
            this.girls[this.selectedGirl][7] = 125;
        }
        // Needs girls and girlScores to exist, so it cannot run before a game is created or
        // loaded.
        recalcScores();
    }

    /**
     * Creates the 12 characters as rows of 9 bytes. Column 0 is the group: rows 0-5 use the girl_
     * sprites and the first 18 names, rows 6-11 the boy_ sprites and the last 18. Columns 1, 2, 3
     * and 8 are the head, hair, eyes and clothes frames, 4 the name index, 5 the trait bits, 6 the
     * wished gift and 7 the affection. The point pools must already be set, since pickTraitBits
     * reads them.
     */
    private void initPlayerData() {
        // Picks one of four fixed looks per game. Value 0 writes row 0 below, and values 1..3
        // write row 6.
        byte seed = (byte) randomize(4);
        this.girls = new byte[12][9];

        for (byte p = 0; p < 12; p++) {
            this.girls[p][0] = (byte) (p / 6);
            this.girls[p][1] = (byte) randomize(3);
            this.girls[p][2] = (byte) randomize(5);
            this.girls[p][3] = (byte) randomize(3);
            this.girls[p][4] = (byte) randomize(18);
            this.girls[p][8] = (byte) randomize(3);
            // pickTraitBits reads the point pools, which updateCreateProfile has set by the time
            // this runs.
            this.girls[p][5] = pickTraitBits(p);
            // Starting wished gift, 0..3, matching the gift slots. pickResponse may replace it
            // later.
            this.girls[p][6] = (byte) randomize(4);
            this.girls[p][7] = 0;
        }

        // The fixed look is written before deduplication, so dedupeRows may still re-roll the
        // forced row like any other.
        if (seed == 0) {
            this.girls[0][1] = 2;
            this.girls[0][2] = 2;
            this.girls[0][3] = 0;
            this.girls[0][4] = 0;
            this.girls[0][8] = 0;
        }
        if (seed == 1) {
            this.girls[6][1] = 0;
            this.girls[6][2] = 2;
            this.girls[6][3] = 1;
            this.girls[6][4] = 2;
            this.girls[6][8] = 0;
        }
        if (seed == 2) {
            this.girls[6][1] = 2;
            this.girls[6][2] = 4;
            this.girls[6][3] = 0;
            this.girls[6][4] = 1;
            this.girls[6][8] = 2;
        }
        if (seed == 3) {
            this.girls[6][1] = 2;
            this.girls[6][2] = 5;
            this.girls[6][3] = 1;
            this.girls[6][4] = 0;
            this.girls[6][8] = 1;
        }

        // These empty loops repeat until a pass of dedupeRows reports no clash in its half.
        while (!dedupeRows(0)) {
        }

        while (!dedupeRows(6)) {
        }

        // Scores are allocated here but stay 0 until the next clampStats. Money and energy get
        // their starting values last.
        this.girlScores = new int[12];
        this.money = 50;
        this.energy = 20;
    }

    /**
     * Returns the row's trait bits for recalcScores. Value 4 raises the weight of charm and
     * humour, 2 that of tenderness and fun, and 1 that of sincerity and passion. Rows other than 5
     * and 11 get a random 0..7. The chosen 3 has no weight on charm and humour, 5 none on
     * tenderness and fun, and 6 none on sincerity and passion.
     */
    private byte pickTraitBits(byte p) {
        int bits = 0;
        if (p % 6 != 5) {
            return (byte) randomize(8);
        }
        // the last character of each row favours the player's weakest point pool
        if (this.pointsA <= this.pointsB) {
            if (this.pointsA <= this.pointsC) {
                bits = 3;
            }
        }
        // Ties go to the earlier test. Pools 5, 5, 10 give 3 because A is tested first, while 7,
        // 7, 6 pass neither test and give 6.
        if (bits == 0) {
            if (this.pointsB <= this.pointsA) {
                if (this.pointsB <= this.pointsC) {
                    bits = 5;
                }
            }
        }
        if (bits == 0) {
            bits = 6;
        }
        return (byte) bits;
    }

    /**
     * Removes the whole record store, so the next loadRecord finds no saved game. An exception
     * such as a missing store is ignored.
     */
    private void deleteSaveRecord() {
        try {
            RecordStore.deleteRecordStore("DatingValRecord");
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the marker for the highlighted entry of the current place. positions is indexed by
     * place minus one and cursor, and each entry holds x, y and an arrow frame. The 0, 0, 0
     * entries fill the fourth slot of places with only three entries and are never read.
     */
    private void drawSelectionMarker(Graphics g) {
        short[][][] positions = new short[][][]{{{87, 57, 6},
                {30, 124, 0},
                {56, 164, 7},
                {136, 173, 6}},
                {{133, 115, 2},
                        {69,
                                166, 4},
                        {89, 38, 3},
                        {0, 0, 0}},
                {{134, 20, 7},
                        {53,
                                112, 7},
                        {88, 170, 2},
                        {0, 0, 0}},
                {{46, 111, 7},
                        {144,
                                70, 2},
                        {97, 181, 6},
                        {0, 0, 0}},
                {{110, 133, 0},
                        {8,
                                101, 3},
                        {105, 176, 6},
                        {0, 0, 0}},
                {{123, 85, 2},
                        {54,
                                20, 5},
                        {133, 180, 6},
                        {0, 0, 0}},
                {{144, 34, 1},
                        {46,
                                34, 1},
                        {94, 34, 1},
                        {100, 179, 7}},
                {{39, 151, 0},
                        {21,
                                112, 4},
                        {52, 67, 3},
                        {86, 177, 6}}};
        if (this.menuCategory > 0) {
            // Open entries blink: _frameCount % 10 / 5 is 0 for five frames and 1 for the next
            // five, switching between frame f and f+8. Closed entries keep frame f.
            if (isTimeAllowed((byte) (this.menuCategory * 10 + this.cursor))) {
                this._img[19].drawFrame(g,
                        positions[this.menuCategory - 1][this.cursor][0],
                        positions[this.menuCategory - 1][this.cursor][1],
                        positions[this.menuCategory - 1][this.cursor][2]
                                + 8 * (this._frameCount % 10 / 5));
            } else {
                this._img[19].drawFrame(g,
                        positions[this.menuCategory - 1][this.cursor][0],
                        positions[this.menuCategory - 1][this.cursor][1],
                        positions[this.menuCategory - 1][this.cursor][2]);
            }
        }
    }

    /**
     * Draws a white box with a black frame and prints text id label inside it. Callers size boxes
     * as length * 5 plus a margin, which assumes 5 px per character. The clip is left set to the
     * box, so later drawing must set its own clip.
     */
    private void drawLabelBox(Graphics g,
                              int x,
                              int y,
                              int width,
                              int height,
                              int label) {
        g.setClip(x - 1, y - 1, width + 2, height + 2);
        g.setColor(16777215);
        g.fillRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(0);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        this.text.print(g, x + 2, y + 2, label);
    }

    /**
     * Shop screen. cursor 0..3 highlights the gift slots priced 10, 15, 25 and 5, the same prices
     * updateShop charges.
     */
    private void drawShop(Graphics g) {
        this._img[16].draw(g, 0, 0);
        // Solid white panel behind the four gift icons and their prices.
        fillGauge(g, 30, 80, 120, 40, 16777215, 100);

        for (byte k = 0; k < 4; k++) {
            if (this.cursor == k) {
                // Highlighted gifts use frames 0..3 and dimmed ones 8..11 of the same sheet.
                this._img[22].drawFrame(g, 32 + 20 * k, 82, k);
            } else {
                this._img[22].drawFrame(g, 32 + 20 * k, 82, 8 + k);
            }
        }

        this.text.print(g, 37, 104, "10");
        this.text.print(g, 57, 104, "15");
        this.text.print(g, 77, 104, "25");
        this.text.print(g, 97, 104, "5");

        // Text 207 labels the amount of money printed below it.
        this.text.print(g, 116, 87, 207);
        this.text.print(g, 126, 104, "" + this.money);
        drawLabelBox(g,
                0,
                191,
                this.text.sTrad[2].length() * 5 + 3,
                12,
                2);
        drawLabelBox(g,
                176 - this.text.sTrad[5].length() * 5 - 5,
                191,
                this.text.sTrad[5].length() * 5 + 3,
                12,
                5);
    }

    /**
     * Shows the selected row with up to five hearts, one per 20 affection; affection 45, for
     * example, fills 2 hearts. The arrows at both sides show that left and right browse the rows
     * in updateMap.
     */
    void drawConquest(Graphics g) {
        g.setClip(0, 0, 176, 208);
        this._img[35].draw(g, 7, 21, Graphics.TOP | Graphics.LEFT);
        drawCharacter(g, 55, 55, this.selectedGirl);
        this._img[19].drawFrame(g, 10, 95, 0);
        this._img[19].drawFrame(g, 141, 95, 3);
        int k = this.girls[this.selectedGirl][7] / 20;
        if (k > 5) {
            k = 5;
        }

        byte j = 0;

        for (; j < 5; j++) {
            if (j < k) {
                this._img[25].drawFrame(g, 35 + 21 * j, 35, 0);
            } else {
                this._img[25].drawFrame(g, 35 + 21 * j, 35, 1);
            }
        }
    }

    /**
     * Turns dayCount into a day of the month starting at 15 with label 204. Past the 31st it
     * counts again from 1 with label 205.
     */
    private void drawDayCounter(Graphics g, int x, int y) {
        byte d;
        int firstDay = 15;
        int icon = 1;
        // For example, dayCount 16 shows 31 and dayCount 17 shows 1. dayCount 31 would show 15,
        // but paint ends the game there.
        if (this.dayCount <= 31 - firstDay) {
            d = (byte) (firstDay + this.dayCount);
        } else {
            d = (byte) (this.dayCount - 31 + firstDay);
            icon = 2;
        }

        g.setClip(x, y, 65, 14);
        g.setColor(16777215);
        g.fillRect(x, y, 63, 12);
        g.setColor(0);
        g.drawRect(x, y, 63, 12);
        this.text.print(g, x + 2, y + 2, "" + d);
        if (icon == 1) {
            this.text.print(g, x + 17, y + 2, 204);
        }

        if (icon == 2) {
            this.text.print(g, x + 17, y + 2, 205);
        }

    }

    /**
     * Screen 10. With dialogId 200 the reply stays in the bubble until confirmed. After that the
     * map returns with the building for cursor 1..7 highlighted, its name centred at the bottom,
     * plus the soft-key labels, day and clock.
     */
    private void drawActionScreen(Graphics g) {
        int base = 38;
        int width;

        // Top-left corners of the eight building frames on the map, indexed like the frames.
        // drawMenuScreen keeps its own table.
        byte[][] actionPos = new byte[][]{{-5, -15},
                {45, -13},
                {102, 10},
                {-7, 28},
                {53, 41},
                {7, 79},
                {51, 120},
                {104, 82}};
        if (this.dialogId == 200) {
            this._img[21].draw(g, 0, 0);
            g.setColor(16777215);
            g.fillRect(5, 10, 166, 37);
            g.setColor(0);
            g.drawLine(5, 10, 171, 10);
            g.drawLine(5, 10, 5, 47);
            g.drawLine(171, 10, 171, 47);
            g.drawLine(5, 47, 123, 47);
            g.drawLine(171, 47, 128, 47);
            g.setColor(16777215);
            g.drawLine(123, 47, 100, 70);
            g.drawLine(124, 47, 100, 70);
            g.drawLine(125, 47, 100, 70);
            g.drawLine(126, 47, 100, 70);
            g.drawLine(127, 47, 100, 70);
            g.drawLine(128, 47, 100, 70);
            g.setColor(0);
            g.drawLine(123, 47, 100, 70);
            g.drawLine(128, 47, 100, 70);
            drawLabelBox(g,
                    0,
                    191,
                    this.text.sTrad[2].length() * 5 + 3,
                    12,
                    2);
            drawCharacter(g, 10, 55, this.selectedGirl);
            this.text.print(g, 10, 22, this.dialogId);
        } else {
            this._img[10].draw(g, 0, 0);
            this._img[20].drawFrame(g,
                    actionPos[this.cursor][0],
                    actionPos[this.cursor][1],
                    this.cursor);
            width = this.text.sTrad[base + this.cursor].length() * 5 + 2;
            if (this.cursor == 1 || this.cursor == 7) {
                width -= 2;
            }

            drawLabelBox(g,
                    (176 - width) / 2,
                    191,
                    width,
                    12,
                    base + this.cursor);
            drawLabelBox(g,
                    1,
                    191,
                    this.text.sTrad[2].length() * 5 + 3,
                    12,
                    2);
            drawLabelBox(g,
                    176 - this.text.sTrad[5].length() * 5 - 5,
                    191,
                    this.text.sTrad[5].length() * 5 + 3,
                    12,
                    3);
            drawDayCounter(g, 119, 0);
            drawClock(g, 0, 0);
        }
    }

    /**
     * Dialog screen. itemSelection true shows the gift icons with counts (screen 9); false shows
     * the four dialog choices with the label of the selected one (screen 4).
     */
    private void drawDialogScreen(Graphics g, boolean itemSelection) {
        this._img[21].draw(g, 0, 0);
        // Speech bubble: a white box spanning 5..171 by 10..47 whose bottom edge breaks between x
        // 123 and 128 where the tail leaves. Six white lines fill the tail and two black ones
        // outline it down to its point at 100, 70. drawActionScreen, drawEnding and drawCutscene
        // repeat the same shape.
        g.setColor(16777215);
        g.fillRect(5, 10, 166, 37);
        g.setColor(0);
        g.drawLine(5, 10, 171, 10);
        g.drawLine(5, 10, 5, 47);
        g.drawLine(171, 10, 171, 47);
        g.drawLine(5, 47, 123, 47);
        g.drawLine(171, 47, 128, 47);
        g.setColor(16777215);
        g.drawLine(123, 47, 100, 70);
        g.drawLine(124, 47, 100, 70);
        g.drawLine(125, 47, 100, 70);
        g.drawLine(126, 47, 100, 70);
        g.drawLine(127, 47, 100, 70);
        g.drawLine(128, 47, 100, 70);
        g.setColor(0);
        g.drawLine(123, 47, 100, 70);
        g.drawLine(128, 47, 100, 70);
        drawLabelBox(g,
                0,
                191,
                this.text.sTrad[2].length() * 5 + 3,
                12,
                2);
        drawLabelBox(g,
                176 - this.text.sTrad[5].length() * 5 - 5,
                191,
                this.text.sTrad[5].length() * 5 + 3,
                12,
                5);
        if (itemSelection) {
            // The counts sit under the icons, 20 px apart like the icons themselves.
            fillGauge(g, 81, 120, 80, 11, 16777215, 100);

            for (byte j = 0; j < 4; j++) {
                this.text.print(g, 87 + 20 * j, 121, "" + this.gifts[j]);
            }

            for (byte j = 0; j < 4; j++) {
                if (this.cursor == j) {
                    this._img[22].drawFrame(g, 81 + 20 * j, 100, j);
                } else {
                    this._img[22].drawFrame(g, 81 + 20 * j, 100, 8 + j);
                }
            }
        } else {
            for (byte j = 0; j < 4; j++) {
                if (this.cursor == j) {
                    // Choice icons use frames 4..7 when highlighted and 12..15 when dimmed. The
                    // label shown is text 118 + cursor, the highlighted choice.
                    this._img[22].drawFrame(g, 81 + 20 * j, 100, 4 + j);
                } else {
                    this._img[22].drawFrame(g, 81 + 20 * j, 100, 12 + j);
                }

                drawLabelBox(g,
                        82,
                        87,
                        this.text.sTrad[118 + this.cursor].length() * 5 + 4,
                        12,
                        118 + this.cursor);
            }
        }

        drawCharacter(g, 10, 55, this.selectedGirl);
        this.text.print(g, 10, 17, this.dialogId);
        // 200 and 201 are one-line replies; every other reply has its second line at id + 1.
        if (this.dialogId != 200 && this.dialogId != 201) {
            this.text.print(g, 10, 32, this.dialogId + 1);
        }
    }

    /**
     * cursor selects the stage: 0 the last reply in the bubble, 1 the ending that follows reply
     * 201 with track 2, and 10 the ending after day 31 with track 3. updateEnding moves 0 to 1 and
     * 10 to 11 on confirm, and leaves the screen at 2 or 11.
     */
    private void drawEnding(Graphics g) {
        if (this.cursor == 0) {
            this._img[21].draw(g, 0, 0);
            g.setColor(16777215);
            g.fillRect(5, 10, 166, 37);
            g.setColor(0);
            g.drawLine(5, 10, 171, 10);
            g.drawLine(5, 10, 5, 47);
            g.drawLine(171, 10, 171, 47);
            g.drawLine(5, 47, 123, 47);
            g.drawLine(171, 47, 128, 47);
            g.setColor(16777215);
            g.drawLine(123, 47, 100, 70);
            g.drawLine(124, 47, 100, 70);
            g.drawLine(125, 47, 100, 70);
            g.drawLine(126, 47, 100, 70);
            g.drawLine(127, 47, 100, 70);
            g.drawLine(128, 47, 100, 70);
            g.setColor(0);
            g.drawLine(123, 47, 100, 70);
            g.drawLine(128, 47, 100, 70);
            drawCharacter(g, 10, 55, this.selectedGirl);
            this.text.print(g, 10, 22, this.dialogId);
        }

        if (this.cursor == 1) {
            this._img[24].draw(g, 0, 0);
            fillGauge(g, 20, 20, 140, 160, 16777215, 100);
            this.text.print(g, 0, 25, 202, 2);
            this.text.print(g, 0, 37, 203, 2);
            this.text.print(g, 0, 170, 215, 2);
            drawCharacter(g, 30, 50, this.selectedGirl);
            // musicPlaying keeps the ending track from being restarted every frame.
            if (this._useMusic && !this.musicPlaying) {
                this.musicPlaying = true;
                this.sound.stopMusic(this.musicTrack);
                this.sound.setVolume(2, this.volume);
                this.sound.startMusic(2, true);
            }
        }

        if (this.cursor == 10) {
            this._img[24].draw(g, 0, 0);
            fillGauge(g, 20, 20, 140, 150, 16777215, 100);
            this.text.print(g, 0, 69, 211, 2);
            this.text.print(g, 0, 84, 212, 2);
            this.text.print(g, 0, 99, 213, 2);
            this.text.print(g, 0, 114, 214, 2);
            this.text.print(g, 0, 150, 215, 2);
            if (this._useMusic && !this.musicPlaying) {
                this.musicPlaying = true;
                this.sound.stopMusic(this.musicTrack);
                this.sound.setVolume(3, this.volume);
                this.sound.startMusic(3, true);
            }
        }

    }

    /**
     * Fills percent of the width in color and frames the full box. 100 gives a solid panel, which
     * is how most callers use it, and lower values draw a bar: width 100 at 42 percent fills 42
     * px. A negative percent gives a negative width and nothing is filled, as on the first loading
     * frame.
     */
    private void fillGauge(Graphics g,
                           int x,
                           int y,
                           int w,
                           int h,
                           int color,
                           int percent) {
        g.setClip(x - 1, y - 1, w + 2, h + 2);
        g.setColor(color);
        g.fillRect(x, y, w * percent / 100, h);
        g.setColor(0);
        g.drawRect(x, y, w, h);
    }

    /**
     * Screen 3. On the map it draws the highlighted building and its name. Inside a place it draws
     * the place background, its extra sprite, the selection marker and the entry label. Soft-key
     * labels, day, clock and any popup are drawn last so they sit on top.
     */
    private void drawMenuScreen(Graphics g) {
        int base = 38;
        int labelBase = 46;
        int width;

        byte[][] actionPos = new byte[][]{{-5, -16},
                {45, -13},
                {102, 10},
                {-7, 28},
                {52, 41},
                {7, 79},
                {51, 120},
                {104, 82}};

        // Label ids for entries 0..2 of places 1..8. A 0 marks a slot that is the leave entry,
        // which shows text 277 instead. Place 1 entry 2 also holds 0 and is drawn with text 266.
        short[][] labels = new short[][]{{(short) labelBase,
                (short) (labelBase + 1), 0},
                {(short) (labelBase + 2), (short) (labelBase + 3), 0},
                {(short) (labelBase + 4), (short) (labelBase + 5), 0},
                {(short) (labelBase + 1), (short) (labelBase + 8), 0},
                {(short) (labelBase + 6), (short) (labelBase + 7), 0},
                {(short) (labelBase + 8), (short) (labelBase + 9), 0},
                {(short) (labelBase + 10), (short) (labelBase + 11), (short) (labelBase + 12)},
                {(short) (labelBase + 8), (short) (labelBase + 1), (short) (labelBase + 13)}};
        // On the map the building highlight and its centred name follow the cursor.
        if (this.menuCategory == 0) {
            this._img[10].draw(g, 0, 0);
            this._img[20].drawFrame(g,
                    actionPos[this.cursor][0],
                    actionPos[this.cursor][1],
                    this.cursor);
            width = this.text.sTrad[base + this.cursor].length() * 5 + 4;
            drawLabelBox(g,
                    (176 - width) / 2,
                    191,
                    width,
                    12,
                    base + this.cursor);
        } else {
            // Place backgrounds are _img[11]..[18], one per place; places 2, 3, 4, 6, 7 and 8 add
            // a sprite on top.
            this._img[10 + this.menuCategory].draw(g, 0, 0);
            if (this.menuCategory == 2) {
                this._img[29].draw(g, 26, 46);
            } else {
                if (this.menuCategory == 3) {
                    this._img[30].draw(g, 0, 0);
                } else {
                    if (this.menuCategory == 4) {
                        this._img[31].draw(g, 22, 35);
                    } else {
                        if (this.menuCategory == 6) {
                            this._img[32].draw(g, 0, 0);
                        } else {
                            if (this.menuCategory == 7) {
                                this._img[33].draw(g, 115, 72);
                            } else {
                                if (this.menuCategory == 8) {
                                    this._img[34].draw(g, 110, 60);
                                }
                            }
                        }
                    }

                }

            }

            drawSelectionMarker(g);
            // The leave entry always shows text 277.
            if (this.cursor == choiceCounts[this.menuCategory] - 1) {
                width = this.text.sTrad[5].length() * 5 + 3;
                drawLabelBox(g,
                        (176 - width) / 2,
                        191,
                        width,
                        12,
                        277);
            } else {
                if (this.menuCategory == 1 && this.cursor == 2) {
                    width = this.text.sTrad[266].length() * 5 + 2;
                    drawLabelBox(g,
                            (176 - width) / 2,
                            191,
                            width,
                            12,
                            266);
                } else {
                    width = this.text.sTrad[labels[this.menuCategory - 1][this.cursor]].length() * 5
                            + 2;
                    drawLabelBox(g,
                            (176 - width) / 2,
                            191,
                            width,
                            12,
                            labels[this.menuCategory - 1][this.cursor]);
                }
            }
        }

        drawLabelBox(g,
                1,
                191,
                this.text.sTrad[2].length() * 5 + 3,
                12,
                2);
        // The right soft key shows label 4 at place 1, where cancel opens the profile, and label 3
        // elsewhere, where cancel opens the schedule.
        if (this.menuCategory == 1) {
            drawLabelBox(g,
                    176 - this.text.sTrad[4].length() * 5 - 5,
                    191,
                    this.text.sTrad[4].length() * 5 + 3,
                    12,
                    4);
        } else {
            drawLabelBox(g,
                    176 - this.text.sTrad[3].length() * 5 - 5,
                    191,
                    this.text.sTrad[3].length() * 5 + 3,
                    12,
                    3);
        }

        drawDayCounter(g, 111, 0);
        drawClock(g, 1, 0);
        drawPopup(g);
    }

    /**
     * Profile popup. Section 0 shows the player's centred name, the avatar and a five-entry menu
     * with the arrow at profileMenuIndex. Section 1 shows the stats card, and section 2 the
     * conquest page.
     */
    private void drawProfileScreen(Graphics g) {
        g.setClip(0, 0, 176, 208);
        this._img[35].draw(g, 7, 21, Graphics.TOP | Graphics.LEFT);
        if (this.profileSection == 0) {
            // Centres the name at 5 px per letter; a 6-letter name starts at 88 - 15 = 73.
            this.text.print(g, 88 - this._name.length() * 5 / 2, 25,
                    this._name);
            int x = 55;
            int y = 35;
            if (this.gender == 0) {
                this._img[2].drawFrame(g, x + 2, y + 56, this.cloth);
                this._img[3].drawFrame(g, x + 8, y + 17, this.head);
                this._img[4].drawFrame(g, x + 10, y + 28, this.eyes);
                this._img[5].drawFrame(g, x, y, this.hair);
            } else {
                this._img[6].drawFrame(g, x - 3, y + 54, this.cloth);
                this._img[7].drawFrame(g, x + 8, y + 16, this.head);
                this._img[8].drawFrame(g, x + 11, y + 36, this.eyes);
                // Hair value 5 on the boy sheets draws no hair layer.
                if (this.hair != 5) {
                    this._img[9].drawFrame(g, x, y + 10, this.hair);
                }
            }

            drawLabelBox(g,
                    1,
                    191,
                    this.text.sTrad[2].length() * 5 + 3,
                    12,
                    2);
            this.text.print(g, 60, 130, 263);
            this.text.print(g, 60, 140, 264);
            this.text.print(g, 60, 150, 5);
            this.text.print(g, 60, 160, 217);
            if (this._useMusic) {
                this.text.print(g,
                        66 + this.text.getStrTradLength(217) * 5,
                        160,
                        0);
            } else {
                this.text.print(g,
                        66 + this.text.getStrTradLength(217) * 5,
                        160,
                        1);
            }

            this.text.print(g, 60, 170, 11);
            this._img[19].drawFrame(g, 30, 120 + 10 * this.profileMenuIndex,
                    3);
        } else {
            if (this.profileSection == 1) {
                g.setColor(16777215);
                g.fillRect(3, 41, 170, 125);
                g.setColor(13119286);
                g.drawRect(3, 41, 170, 125);
                g.drawRect(5, 43, 166, 121);
                g.setColor(16697594);
                g.drawRect(4, 42, 168, 123);

                this._img[26].draw(g, 111, 139);

                for (byte j = 0; j < 6; j++) {
                    this.text.print(g, 10, 10 * j + 48, 32 + j);
                }

                this.text.print(g, 10, 108, 206);

                // Stats of 0..10000 divided by 100 give the percent; 4250, for example, fills 42
                // of the 100 px.
                fillGauge(g, 65, 50, 100, 5, 15009038, this.statCharm / 100);
                fillGauge(g, 65, 60, 100, 5, 15009038, this.statHumour / 100);
                fillGauge(g, 65, 70, 100, 5, 15009038,
                        this.statTenderness / 100);
                fillGauge(g, 65, 80, 100, 5, 15009038, this.statFun / 100);
                fillGauge(g, 65, 90, 100, 5, 15009038, this.statPassion / 100);
                fillGauge(g, 65, 100, 100, 5, 15009038,
                        this.statSincerity / 100);
                // The integer division runs first: energy 23 gives 23 / 4 = 5, times 10 = 50
                // percent, while energy 40 gives 100.
                fillGauge(g, 65, 110, 100, 5, 15009038, this.energy / 4 * 10);

                this.text.print(g, 120, 128, 207);
                this.text.print(g, 138, 143, "" + this.money);
                for (byte j = 0; j < 4; j++) {
                    this._img[22].drawFrame(g, 15 + 20 * j, 128, j);
                }

                this.text.print(g, 23, 150, "" + this.gifts[0]);
                this.text.print(g, 43, 150, "" + this.gifts[1]);
                this.text.print(g, 63, 150, "" + this.gifts[2]);
                this.text.print(g, 83, 150, "" + this.gifts[3]);
            } else if (this.profileSection == 2) {
                drawConquest(g);
            }

        }
    }

    /**
     * Schedule popup. On the map it prints the building's two description lines, texts 60 + 2 *
     * cursor and the next one. In a place it prints the entry's description from hours and, except
     * at place 1 and on the leave entry, the opening hours.
     */
    private void drawScheduleBox(Graphics g) {
        short buildingText = 60;

        // Text ids for entries 0..2 of each place, with 77 for leave. When the second id is two
        // above the first, every entry has a two-line text at id and id + 1.
        short[][] hours = new short[][]{{92, 93, 77},
                {94, 96, 77},
                {98, 100, 77},
                {93, 67, 77},
                {102, 104, 77},
                {106, 107, 77},
                {108, 110, 112},
                {114, 115, 116}};
        if (this.menuCategory == 0) {
            fillGauge(g, 10, 69, 156, 30, 16777215, 100);
            this.text.print(g, 0, 74, buildingText + this.cursor * 2, 2);
            this.text.print(g, 0, 84, buildingText + this.cursor * 2 + 1, 2);
        } else {
            int span = hours[this.menuCategory - 1][1]
                    - hours[this.menuCategory - 1][0];
            fillGauge(g, 10, 69, 156, 60, 16777215, 100);

            // Place 2 holds 94 and 96, a span of 2, so entry 0 prints 94 and 95. Place 1 holds 92
            // and 93, so each of its entries prints a single id.
            if (span == 2) {
                if (this.cursor == choiceCounts[this.menuCategory] - 1) {
                    this.text.print(g, 0, -18, 77, 2 | 0x1);
                } else {
                    this.text.print(g,
                            0,
                            74,
                            hours[this.menuCategory - 1][this.cursor],
                            2);
                    this.text.print(g, 0, 84,
                            hours[this.menuCategory - 1][this.cursor] + 1, 2);
                }
            } else if (this.cursor == choiceCounts[this.menuCategory] - 1) {
                this.text.print(g, 0, -18, 77, 2 | 0x1);
            } else {
                this.text.print(g, 0, -18,
                        hours[this.menuCategory - 1][this.cursor], 2 | 0x1);
            }

            if (this.menuCategory != 1 && this.cursor
                    != choiceCounts[this.menuCategory] - 1) {
                // Text 76 heads the opening hours, which are fixed strings per place and, at
                // places 6 and 8, per entry.
                this.text.print(g, 0, 99, 76, 2);
                switch (this.menuCategory) {
                    case 2:
                        this.text.print(g, 70, 109, "9h  22h");
                        break;
                    case 3:
                        this.text.print(g, 70, 109, "9h  20h30");
                        break;
                    case 4:
                        this.text.print(g, 50, 109, "12h  16h30");
                        this.text.print(g, 88, 109, "#");
                        this.text.print(g, 100, 109, "19h30  23h");
                        break;
                    case 5:
                        this.text.print(g, 50, 109, "9h  12h");
                        this.text.print(g, 88, 109, "#");
                        this.text.print(g, 100, 109, "14h  19h30");
                        break;
                    case 6:
                        if (this.cursor == 0) {
                            this.text.print(g, 70, 109, "9h  21h");
                        } else {
                            this.text.print(g, 70, 109, "9h  22h");
                        }

                        break;
                    case 7:
                        this.text.print(g, 70, 109, "15h  0h");
                        break;
                    case 8:
                        if (this.cursor == 1) {
                            this.text.print(g, 100, 109, "13h  22h");
                        } else {
                            this.text.print(g, 100, 109, "10h30  22h");
                        }

                }

            }
        }
    }

    /**
     * Screen 12, drawn with images only, since on first start text is created only when a language
     * is confirmed. Each cursor position shows a fixed avatar.
     */
    private void drawLanguageSelect(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        switch (this.cursor) {
            case 0:
                this._img[2].drawFrame(g, 82, 106, 2);
                this._img[3].drawFrame(g, 88, 67, 2);
                this._img[4].drawFrame(g, 90, 78, 0);
                this._img[5].drawFrame(g, 80, 51, 3);
                break;
            case 1:
                this._img[6].drawFrame(g, 77, 104, 2);
                this._img[7].drawFrame(g, 88, 66, 2);
                this._img[8].drawFrame(g, 91, 86, 0);
                this._img[9].drawFrame(g, 80, 60, 0);
                break;
            case 2:
                this._img[2].drawFrame(g, 82, 106, 1);
                this._img[3].drawFrame(g, 88, 67, 2);
                this._img[4].drawFrame(g, 90, 78, 1);
                this._img[5].drawFrame(g, 80, 51, 1);
                break;
            case 3:
                this._img[6].drawFrame(g, 77, 104, 1);
                this._img[7].drawFrame(g, 88, 66, 1);
                this._img[8].drawFrame(g, 91, 86, 1);
                this._img[9].drawFrame(g, 80, 60, 1);
                break;
            case 4:
                this._img[2].drawFrame(g, 82, 106, 0);
                this._img[3].drawFrame(g, 88, 67, 1);
                this._img[4].drawFrame(g, 90, 78, 2);
                this._img[5].drawFrame(g, 80, 51, 2);
                break;
            case 5:
                this._img[6].drawFrame(g, 77, 104, 0);
                this._img[7].drawFrame(g, 88, 66, 2);
                this._img[8].drawFrame(g, 91, 86, 0);
                this._img[9].drawFrame(g, 80, 60, 4);
        }

        // Unselected flags use the odd frames 1..11, and the selected flag is drawn again on top
        // with frame 2 * cursor.
        for (byte j = 0; j < 6; j++) {
            this._img[23].drawFrame(g, 25, 20 + 25 * j, j * 2 + 1);
        }

        this._img[23].drawFrame(g, 25, 20 + 25 * this.cursor, this.cursor * 2);
    }

    /**
     * Screen 2, drawing the page in subScreen. updateTitle has already handled the input in the
     * same frame.
     */
    private void drawMainMenu(Graphics g) {
        int firstItem = 6;

        this._img[1].draw(g, 0, 0);

        drawLabelBox(g,
                1,
                191,
                this.text.sTrad[2].length() * 5 + 3,
                12,
                2);

        switch (this.subScreen) {
            case 0:
                g.setClip(0, 0, 176, 208);
                if (this.cursor == 0) {
                    // Entry 0 is text 220 and entries 1..6 are texts 6..11. Only the highlighted
                    // entry bobs, because animOffset changes only where that entry is drawn.
                    this.text.print(g, 0, 57 + this.animOffset, 220, 2);
                    this.animOffset += this.animDir;
                    if (abs(this.animOffset) > 2) {
                        this.animDir = (byte) -this.animDir;
                    }
                } else {
                    this.text.print(g, 0, 57, 220, 2);
                }

                for (byte j = 0; j < 6; j++) {
                    if (this.cursor == j + 1) {
                        this.text.print(g, 0, 77 + 20 * j + this.animOffset,
                                firstItem + j, 2);
                        this.animOffset += this.animDir;
                        if (abs(this.animOffset) > 2) {
                            this.animDir = (byte) -this.animDir;
                        }
                    } else {
                        this.text.print(g, 0, 77 + 20 * j, firstItem + j, 2);
                    }
                }

                // Shown while popupTimer counts down from 30 after a failed load.
                if (this.popupTimer > 0) {
                    drawLabelBox(g,
                            (176 - this.text.getStrTradLength(216) * 5) / 2,
                            104,
                            (this.text.getStrTradLength(216) + 1) * 5,
                            15,
                            216);
                }

                break;
            case 1:
                g.setClip(0, 0, 176, 208);
                this.text.print(g, 0, 80, 218, 2);
                this.text.print(g, 58, 100, 217);
                if (this._useMusic) {
                    this.text.print(g,
                            66 + this.text.getStrTradLength(217) * 5,
                            100, 0);
                } else {
                    this.text.print(g,
                            66 + this.text.getStrTradLength(217) * 5,
                            100, 1);
                }

                // Ten bars with volume / 10 of them filled, greyed out when music is off.
                drawVolumeBars(g, this.volume, this._useMusic);

                drawLabelBox(g,
                        176 - this.text.getStrTradLength(5) * 5 - 5,
                        191,
                        this.text.getStrTradLength(5) * 5 + 3,
                        12,
                        5);

                // The arrow sits at y 75 for the language entry and at y 95 for the music entry.
                this._img[19].drawFrame(g, 30, 75 + 20 * this.cursor, 3);

                break;
            case 2:
                // Help has two pages: cursor 0 prints texts 18..22, and cursor 1 prints texts
                // 23..28.
                if (this.cursor == 0) {
                    for (byte j = 0; j < 5; j++) {
                        this.text.print(g, 0, 50 + 15 * j, 18 + j, 2);
                    }

                    break;
                }

                for (byte j = 0; j < 6; j++) {
                    this.text.print(g, 0, 50 + 15 * j, 23 + j, 2);
                }

                break;
            case 3:
                // Three headings, each with a following line, from texts 12..17, 60 px apart, with
                // fixed names under the first two.
                for (byte j = 0; j < 3; j++) {
                    this.text.print(g, 0, 40 + 60 * j, 12 + j * 2, 2);
                    this.text.print(g, 0, 60 + 60 * j, 13 + j * 2, 2);
                }

                this.text.print(g, 45, 75, "Lucien Marchal");
                this.text.print(g, 60, 135, "Henri Dufresne");
        }

    }

    /**
     * Screen 11 with _meetingIntro 1. It shows the candidate row with browse arrows and hearts,
     * one per 20 affection capped at 5, so 110 gives 5.
     */
    private void drawIntroDialog(Graphics g) {
        this._img[21].draw(g, 0, 0);

        drawCharacter(g, 50, 60, this.selectedGirl);

        this._img[19].drawFrame(g, 0, 104, 0);
        this._img[19].drawFrame(g, 161, 104, 3);
        int k = this.girls[this.selectedGirl][7] / 20;
        if (k > 5) {
            k = 5;
        }

        for (byte j = 0; j < 5; j++) {
            if (j < k) {
                this._img[25].drawFrame(g, 43 + 16 * j, 40, 0);
            } else {
                this._img[25].drawFrame(g, 43 + 16 * j, 40, 1);
            }
        }

        drawLabelBox(g,
                0,
                191,
                this.text.sTrad[2].length() * 5 + 3,
                12,
                2);
        drawLabelBox(g,
                176 - this.text.sTrad[5].length() * 5 - 5,
                191,
                this.text.sTrad[5].length() * 5 + 3,
                12,
                5);
    }

    /**
     * Layers the clothes, head, eyes and hair of row k from its group's sprite sheets, then draws
     * the name on a white box sized at 5 px per letter. The character is clipped to an 85 by 120
     * area at x, y.
     */
    private void drawCharacter(Graphics g, int x, int y, byte k) {
        g.setClip(x, y, 85, 120);
        if (this.girls[k][0] == 0) {
            this._img[2].drawFrame(g, x + 2, y + 56, this.girls[k][8]);
            this._img[3].drawFrame(g, x + 8, y + 17, this.girls[k][1]);
            this._img[4].drawFrame(g, x + 10, y + 28, this.girls[k][3]);
            this._img[5].drawFrame(g, x, y, this.girls[k][2]);
            fillGauge(g, x + 10, y + 98,
                    girlNames[this.girls[k][4]].length() * 5 + 3, 13,
                    16777215, 100);
            this.text.print(g, x + 12, y + 100, girlNames[this.girls[k][4]]);
        } else {
            this._img[6].drawFrame(g, x - 3, y + 54, this.girls[k][8]);
            this._img[7].drawFrame(g, x + 8, y + 16, this.girls[k][1]);
            this._img[8].drawFrame(g, x + 11, y + 36, this.girls[k][3]);
            if (this.girls[k][2] != 5) {
                this._img[9].drawFrame(g, x, y + 10, this.girls[k][2]);
            }

            fillGauge(g, x + 10, y + 93,
                    girlNames[18 + this.girls[k][4]].length() * 5 + 3, 13,
                    16777215, 100);
            this.text.print(g, x + 12, y + 95, girlNames[18
                    + this.girls[k][4]]);
        }

    }

    /**
     * Screen 14 intro. Stage 0 has five 80-frame windows and one 40-frame window on animTimer: the
     * intro picture slides between black bands at top and bottom, then the bands close and reopen.
     * Stage 1 holds the picture with a blinking soft-key label.
     */
    private void drawCutsceneFrame(Graphics g) {
        g.setClip(0, 0, 176, 208);
        switch (this.animPhase) {
            case 0:
                if (this.animTimer < 80) {
                    g.setColor(16777215);
                    g.fillRect(0, 65, 176, 70);
                    // The offset grows by 1 every second frame, so by frame 80 the picture has
                    // moved from x 140 to x 100, next to the x 101 that the following window uses.
                    this._img[28].draw(g, 140 - this.animOffset, 25);
                    if (this.animTimer % 2 == 0) {
                        this.animOffset += 1;
                    }

                    g.setColor(0);
                    g.fillRect(0, 0, 176, 65);
                    g.fillRect(0, 135, 176, 95);
                } else if (this.animTimer < 160) {
                    this.animOffset = 0;
                    g.setColor(16777215);
                    g.fillRect(0, 65, 176, 70);

                    this._img[27].draw(g, 20, 80);
                    g.fillRect(90, 65, 12, 70);
                    this._img[28].draw(g, 101, 25);

                    g.setColor(0);
                    g.fillRect(0, 0, 176, 65);
                    g.fillRect(0, 135, 176, 95);
                } else if (this.animTimer < 240) {
                    g.setColor(16777215);
                    g.fillRect(0, 65, 176, 70);
                    // Same slide, from x -130 to x -90, where the following window holds the
                    // picture still.
                    this._img[28].draw(g, -130 + this.animOffset, 25);
                    if (this.animTimer % 2 == 0) {
                        this.animOffset += 1;
                    }

                    g.setColor(0);
                    g.fillRect(0, 0, 176, 65);
                    g.fillRect(0, 135, 176, 95);
                } else if (this.animTimer < 320) {
                    this.animOffset = 0;

                    g.setColor(16777215);
                    g.fillRect(80, 65, 100, 70);

                    this._img[27].draw(g, 10, 80);
                    this._img[28].draw(g, -90, 25);

                    g.setColor(0);
                    g.fillRect(0, 0, 176, 65);
                    g.fillRect(0, 135, 176, 95);
                } else if (this.animTimer < 360) {
                    g.setColor(16777215);
                    g.fillRect(80, 65, 100, 70);

                    this._img[27].draw(g, 10, 80);
                    this._img[28].draw(g, -90, 25);

                    g.setColor(0);
                    // The bands grow by one pixel a frame, 40 px each over this 40-frame window.
                    g.fillRect(0, 0, 176, 65 + this.animOffset);
                    g.fillRect(0, 135 - this.animOffset, 176,
                            95 + this.animOffset);
                    this.animOffset += 1;
                } else if (this.animTimer < 440) {
                    g.setColor(0);
                    if (this.animTimer == 360) {
                        // Starting at 110, the two bands cover the whole 220 px height and shrink
                        // by 2 px a frame. Once the offset goes negative the fills draw nothing.
                        this.animOffset = 110;
                    }

                    this._img[28].draw(g, 0, 0);

                    g.fillRect(0, 0, 176, this.animOffset);
                    g.fillRect(0, 220 - this.animOffset, 176, this.animOffset);
                    this.animOffset -= 2;
                } else {
                    this.animTimer = 0;
                    this.animPhase += 1;
                }

                break;
            case 1:
                this._img[28].draw(g, 0, 0);
        }

        // In stage 1 the label blinks 10 frames on and 10 off.
        if (this.animPhase == 0
                || this.animPhase == 1 && this.animTimer % 20 < 10) {
            drawLabelBox(g,
                    1,
                    191,
                    this.text.sTrad[2].length() * 5 + 3,
                    12,
                    2);
        }

        // Keeps animTimer small while stage 1 waits for a key; the blink only needs animTimer %
        // 20.
        if (this.animTimer > 3000) {
            this.animTimer = 0;
        }

    }

    /**
     * Screen 7. The top bar shows the points left at 5 percent per point, so 20 fills it, and each
     * pool bar shows 10 percent per point. The left soft-key label appears only when confirming is
     * allowed. With every point spent but a pool still empty, texts 209 and 210 show instead.
     */
    private void drawPointsScreen(Graphics g) {
        this._img[1].draw(g, 0, 0);

        this.text.print(g, 0, 5, 208, 2 | 0x10);

        this.text.print(g, 15, 60, 29);
        this.text.print(g, 15, 100, 30);
        this.text.print(g, 15, 140, 31);

        fillGauge(g, 37, 20, 100, 15, 52000, this.pointsLeft * 5);

        fillGauge(g, 37, 75, 100, 15, 203, this.pointsA * 10);
        fillGauge(g, 37, 115, 100, 15, 203, this.pointsB * 10);
        fillGauge(g, 37, 155, 100, 15, 203, this.pointsC * 10);

        // The arrow sits at y 67, 107 or 147 for pools A, B and C.
        this._img[19].drawFrame(g, 10, this.cursor * 40 + 67, 5);
        if (this.pointsLeft == 0 && this.pointsC > 0 && this.pointsA > 0
                && this.pointsB > 0) {
            drawLabelBox(g,
                    0,
                    191,
                    this.text.sTrad[2].length() * 5 + 3,
                    12,
                    2);
        } else if (this.pointsLeft == 0) {
            drawLabelBox(g,
                    0,
                    178,
                    this.text.sTrad[209].length() * 5 + 3,
                    12,
                    209);
            drawLabelBox(g,
                    0,
                    191,
                    this.text.sTrad[210].length() * 5 + 3,
                    12,
                    210);
        }

        // Label for the right soft key, which distributes the points at random in
        // updateCreateProfile.
        fillGauge(g, 149, 189, 26, 14, 16777215, 100);
        this.text.print(g, 151, 192, "Auto.");
    }

    /**
     * Draws the overlay chosen by popupType, then advances popupTimer. The timer only counts down
     * once popupActive is cleared, and at 0 popupType is cleared. So an overlay is drawn one last
     * time in the frame where a key releases it.
     */
    private void drawPopup(Graphics g) {
        switch (this.popupType) {
            case 0:
                return;
            case 1:
                drawProfileScreen(g);
                break;
            case 2:
                drawLabelBox(g,
                        (176 - this.text.sTrad[89].length() * 5) / 2,
                        101,
                        this.text.sTrad[89].length() * 5,
                        12,
                        89);
                break;
            case 3:
                drawScheduleBox(g);
                break;
            case 4:
                drawLabelBox(g,
                        (176 - this.text.sTrad[91].length() * 5) / 2,
                        101,
                        this.text.sTrad[91].length() * 5,
                        12,
                        91);
                break;
            case 8:
                if (this.popupTimer == 1) {
                    drawStatChanges(g,
                            this.prevCharm,
                            this.prevHumour,
                            this.prevFun,
                            this.prevTenderness,
                            this.prevPassion,
                            this.prevSincerity,
                            this.prevEnergy,
                            this.prevMoney,
                            this.prevAffection);
                }
                break;
            case 16:
                drawLabelBox(g,
                        (176 - this.text.sTrad[90].length() * 5) / 2,
                        101,
                        this.text.sTrad[90].length() * 5,
                        12,
                        90);
        }

        if (this.popupTimer > 0) {
            if (!this.popupActive) {
                this.popupTimer -= 1;
            }

            if (this.popupTimer == 0) {
                this.popupType = 0;
            }
        }

    }

    /**
     * Lists each value that changed as old and new, with stats divided by 100 and money and
     * affection shown raw. One arrow frame marks a rise or no change, another a fall. Energy is
     * listed in every case, which is why the line count starts at 1.
     */
    private void drawStatChanges(Graphics g,
                                 short oldCharm,
                                 short oldHumour,
                                 short oldFun,
                                 short oldTenderness,
                                 short oldPassion,
                                 short oldSincerity,
                                 short oldEnergy,
                                 short oldMoney,
                                 short oldAffection) {
        int x = 20;
        int y = 45;

        // For example, an action that changes charm and money lists three lines, so the box is 70
        // px high.
        byte lines = 1;
        if (oldCharm != this.statCharm) {
            lines += 1;
        }
        if (oldHumour != this.statHumour) {
            lines += 1;
        }
        if (oldFun != this.statFun) {
            lines += 1;
        }
        if (oldTenderness != this.statTenderness) {
            lines += 1;
        }
        if (oldPassion != this.statPassion) {
            lines += 1;
        }
        if (oldSincerity != this.statSincerity) {
            lines += 1;
        }
        if (oldMoney != this.money) {
            lines += 1;
        }
        if (oldAffection != this.girls[this.selectedGirl][7]) {
            lines += 1;
        }

        // The box grows by 20 px per listed line, which is why lines is counted before anything
        // is drawn.
        fillGauge(g, x, 35, 110, 20 * lines + 10, 16777215, 100);
        if (oldCharm != this.statCharm) {
            // Each line shows the label, the old value after a colon at x + 45, the arrow at x +
            // 60 and the new value at x + 90. Stats show in hundreds, so 4250 reads 42.
            this.text.print(g, x + 5, y, 32);
            this.text.print(g, x + 45, y, ":" + oldCharm / 100);
            this.text.print(g, x + 90, y, "" + this.statCharm / 100);
            if (this.statCharm >= oldCharm) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }

        if (oldHumour != this.statHumour) {
            this.text.print(g, x + 5, y, 33);
            this.text.print(g, x + 45, y, ":" + oldHumour / 100);
            this.text.print(g, x + 90, y, "" + this.statHumour / 100);
            if (this.statHumour >= oldHumour) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }

        if (oldFun != this.statFun) {
            this.text.print(g, x + 5, y, 35);
            this.text.print(g, x + 45, y, ":" + oldFun / 100);
            this.text.print(g, x + 90, y, "" + this.statFun / 100);
            if (this.statFun >= oldFun) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }

        if (oldTenderness != this.statTenderness) {
            this.text.print(g, x + 5, y, 34);
            this.text.print(g, x + 45, y, ":" + oldTenderness / 100);
            this.text.print(g, x + 90, y, "" + this.statTenderness / 100);
            if (this.statTenderness >= oldTenderness) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }

        if (oldPassion != this.statPassion) {
            this.text.print(g, x + 5, y, 36);
            this.text.print(g, x + 45, y, ":" + oldPassion / 100);
            this.text.print(g, x + 90, y, "" + this.statPassion / 100);
            if (this.statPassion >= oldPassion) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }

        if (oldSincerity != this.statSincerity) {
            this.text.print(g, x + 5, y, 37);
            this.text.print(g, x + 45, y, ":" + oldSincerity / 100);
            this.text.print(g, x + 90, y, "" + this.statSincerity / 100);
            if (this.statSincerity >= oldSincerity) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }
        if (oldMoney != this.money) {
            this.text.print(g, x + 5, y, 207);
            this.text.print(g, x + 45, y, ":" + oldMoney);
            this.text.print(g, x + 90, y, "" + this.money);
            if (this.money >= oldMoney) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }

        if (oldAffection != this.girls[this.selectedGirl][7]) {
            // Affection uses the heart icon as its label and shows raw values, e.g. 40 to 50 after
            // one action.
            this._img[25].drawFrame(g, x + 14, y - 3, 0);
            this.text.print(g, x + 45, y, ":" + oldAffection);
            this.text.print(g, x + 90, y, ""
                    + this.girls[this.selectedGirl][7]);
            if (this.girls[this.selectedGirl][7] >= oldAffection) {
                this._img[19].drawFrame(g, x + 60, y - 10, 16);
            } else {
                this._img[19].drawFrame(g, x + 60, y - 10, 6);
            }

            y += 20;
        }

        // Energy closes the list whether it changed or not.
        this.text.print(g, x + 5, y, 206);
        this.text.print(g, x + 45, y, ":" + oldEnergy);
        this.text.print(g, x + 90, y, "" + this.energy);
        if (this.energy >= oldEnergy) {
            this._img[19].drawFrame(g, x + 60, y - 10, 16);
        } else {
            this._img[19].drawFrame(g, x + 60, y - 10, 6);
        }

    }

    /**
     * Also moves the clock into the next day, so the day rolls over whenever the clock is drawn,
     * not when ticks are added. Tick 37 shows 18:30; tick 53 becomes 5 (02:30) and the day count
     * rises by one.
     */
    private void drawClock(Graphics g, int x, int y) {
        // one tick is half an hour, 48 ticks make a day
        if (this.clockTicks >= 48) {
            this.clockTicks -= 48;
            this.dayCount += 1;
        }
        int h = this.clockTicks / 2;
        int m = this.clockTicks % 2 == 0 ? 0 : 30;
        g.setColor(16777215);

        g.setClip(0, 0, 176, 208);

        g.fillRect(x, y, 26, 13);
        if (h < 10) {
            this.text.print(g, x + 1, y + 1, "0");
            this.text.printValue(g, x + 6, y + 1, h);
        } else {
            this.text.printValue(g, x + 1, y + 1, h);
        }

        this.text.print(g, x + 11, y + 1, ":");
        if (m == 0) {
            this.text.print(g, x + 14, y + 1, "0");
            this.text.print(g, x + 19, y + 1, "0");
        } else {
            if (m == 30) {
                this.text.print(g, x + 14, y + 1, "3");
                this.text.print(g, x + 19, y + 1, "0");
            }

        }

    }

    /**
     * Screen 13 demonstration, four stages of 80-frame windows on animTimer. Stage 0 shows text
     * pages over the map. Stages 1 and 2 show a sample visit and dialog, then a profile card.
     * Stage 3 shows a place with a sample stat panel. At frame 720 of stage 3 it returns to the
     * title.
     */
    private void drawCutscene(Graphics g) {
        switch (this.animPhase) {
            case 0:
                if (this.animTimer < 80) {
                    this._img[10].draw(g, 0, 0);
                    drawLabelBox(g,
                            1,
                            191,
                            this.text.sTrad[2].length() * 5 + 3,
                            12,
                            2);
                    fillGauge(g, 5, 80, 166, 40, 16777215, 100);
                    this.text.print(g, 0, 85, 221, 2);
                    this.text.print(g, 0, 100, 222, 2);
                } else {
                    if (this.animTimer < 160) {
                        this._img[10].draw(g, 0, 0);
                        drawLabelBox(g,
                                1,
                                191,
                                this.text.sTrad[2].length() * 5 + 3,
                                12,
                                2);
                        fillGauge(g, 5, 80, 166, 40, 16777215, 100);
                        this.text.print(g, 0, 85, 223, 2);
                        this.text.print(g, 0, 100, 224, 2);
                    } else {
                        if (this.animTimer < 240) {
                            this._img[10].draw(g, 0, 0);
                            drawLabelBox(g,
                                    1,
                                    191,
                                    this.text.sTrad[2].length() * 5 + 3,
                                    12,
                                    2);
                            fillGauge(g, 5, 80, 166, 40, 16777215, 100);
                            this.text.print(g, 0, 82, 225, 2);
                            this.text.print(g, 0, 95, 226, 2);
                            this.text.print(g, 0, 108, 227, 2);
                        } else {
                            if (this.animTimer < 320) {
                                this._img[10].draw(g, 0, 0);
                                drawLabelBox(g,
                                        1,
                                        191,
                                        this.text.sTrad[2].length() * 5 + 3,
                                        12,
                                        2);
                                fillGauge(g, 5, 80, 166, 53, 16777215, 100);
                                this.text.print(g, 0, 82, 228, 2);
                                this.text.print(g, 0, 95, 229, 2);
                                this.text.print(g, 0, 108, 230, 2);
                                this.text.print(g, 0, 121, 231, 2);
                            } else {
                                // Each stage ends by moving to the next and restarting animTimer
                                // at 0.
                                this.animPhase += 1;
                                this.animTimer = 0;
                            }
                        }
                    }
                }
                break;
            case 1:
                if (this.animTimer < 80) {
                    this._img[10].draw(g, 0, 0);
                    if (this.animTimer % 10 < 5) {
                        this._img[20].drawFrame(g, 52, 41, 4);
                    }
                } else {
                    if (this.animTimer < 160) {
                        this._img[15].draw(g, 0, 0);
                        drawLabelBox(g,
                                1,
                                191,
                                this.text.sTrad[2].length() * 5 + 3,
                                12,
                                2);
                        drawLabelBox(g,
                                176 - this.text.sTrad[3].length() * 5 - 5,
                                191,
                                this.text.sTrad[3].length() * 5 + 3,
                                12,
                                3);
                        drawDayCounter(g, 111, 0);
                        drawClock(g, 1, 0);
                        if (this.animTimer % 10 < 5) {
                            this._img[19].drawFrame(g, 120, 135, 4);
                        }

                    } else {
                        if (this.animTimer < 240) {
                            this._img[21].draw(g, 0, 0);
                            g.setColor(16777215);
                            g.fillRect(5, 10, 166, 37);
                            g.setColor(0);
                            g.drawLine(5, 10, 171, 10);
                            g.drawLine(5, 10, 5, 47);
                            g.drawLine(171, 10, 171, 47);
                            g.drawLine(5, 47, 123, 47);
                            g.drawLine(171, 47, 128, 47);
                            g.setColor(16777215);
                            g.drawLine(123, 47, 100, 70);
                            g.drawLine(124, 47, 100, 70);
                            g.drawLine(125, 47, 100, 70);
                            g.drawLine(126, 47, 100, 70);
                            g.drawLine(127, 47, 100, 70);
                            g.drawLine(128, 47, 100, 70);
                            g.setColor(0);
                            g.drawLine(123, 47, 100, 70);
                            g.drawLine(128, 47, 100, 70);

                            for (byte i = 0; i < 4; i++) {
                                this._img[22].drawFrame(g, 81 + 20 * i, 100,
                                        4 + i);
                            }

                            // The sample character uses fixed frames and name 1, not a generated
                            // row.
                            this._img[2].drawFrame(g, 12, 111, 0);
                            this._img[3].drawFrame(g, 18, 72, 2);
                            this._img[4].drawFrame(g, 20, 83, 0);
                            this._img[5].drawFrame(g, 10, 55, 1);

                            fillGauge(g, 20, 153,
                                    girlNames[1].length() * 5 + 3, 13,
                                    16777215, 100);
                            this.text.print(g, 22, 155, girlNames[1]);

                            this.text.print(g, 10, 17, 122);
                            this.text.print(g, 10, 27, 123);
                        } else {
                            if (this.animTimer < 320) {
                                this._img[21].draw(g, 0, 0);

                                for (byte i = 0; i < 4; i++) {
                                    this._img[22].drawFrame(g, 81 + 20 * i, 100,
                                            4 + i);
                                }

                                this._img[2].drawFrame(g, 12, 111, 0);
                                this._img[3].drawFrame(g, 18, 72, 2);
                                this._img[4].drawFrame(g, 20, 83, 0);
                                this._img[5].drawFrame(g, 10, 55, 1);

                                fillGauge(g, 5, 80, 166, 40, 16777215, 100);

                                fillGauge(g, 20, 153,
                                        girlNames[1].length() * 5 + 3, 13,
                                        16777215, 100);
                                this.text.print(g, 22, 155, girlNames[1]);

                                this.text.print(g, 0, 82, 232, 2);
                                this.text.print(g, 0, 95, 233, 2);
                                this.text.print(g, 0, 108, 234, 2);
                            } else {
                                if (this.animTimer < 400) {
                                    this._img[21].draw(g, 0, 0);

                                    for (byte i = 0; i < 4; i++) {
                                        this._img[22].drawFrame(g, 81 + 20 * i, 100, 4 + i);
                                    }
                                    this._img[2].drawFrame(g, 12, 111, 0);
                                    this._img[3].drawFrame(g, 18, 72, 2);
                                    this._img[4].drawFrame(g, 20, 83, 0);
                                    this._img[5].drawFrame(g, 10, 55, 1);

                                    fillGauge(g, 5, 80, 166, 30, 16777215, 100);
                                    fillGauge(g, 20, 153,
                                            girlNames[1].length() * 5 + 3,
                                            13, 16777215, 100);
                                    this.text.print(g, 22, 155,
                                            girlNames[1]);
                                    this.text.print(g, 0, 85, 235, 2);
                                    this.text.print(g, 0, 98, 236, 2);
                                } else {
                                    this.animPhase += 1;
                                    this.animTimer = 0;
                                }
                            }
                        }
                    }
                }

                break;
            case 2:
                if (this.animTimer < 80) {
                    this._img[10].draw(g, 0, 0);
                    if (this.animTimer % 10 < 5) {
                        this._img[20].drawFrame(g, -5, -16, 0);
                    }
                } else {
                    if (this.animTimer < 160) {
                        this._img[11].draw(g, 0, 0);
                        drawLabelBox(g,
                                1,
                                191,
                                this.text.sTrad[2].length() * 5 + 3,
                                12,
                                2);
                        drawLabelBox(g,
                                176 - this.text.sTrad[4].length() * 5 - 5,
                                191,
                                this.text.sTrad[4].length() * 5 + 3,
                                12,
                                4);
                        drawDayCounter(g, 111, 0);
                        drawClock(g, 1, 0);
                        if (this.animTimer % 10 < 5) {
                            this._img[19].drawFrame(g, 160, 170, 6);
                        }

                    } else {
                        if (this.animTimer < 400) {
                            g.setClip(0, 0, 176, 208);
                            this._img[1].draw(g, 0, 0);
                            g.setColor(16777215);
                            g.fillRect(3, 41, 170, 125);
                            g.setColor(13119286);
                            g.drawRect(3, 41, 170, 125);
                            g.drawRect(5, 43, 166, 121);
                            g.setColor(16697594);
                            g.drawRect(4, 42, 168, 123);

                            this._img[26].draw(g, 111, 139);

                            for (byte i = 0; i < 6; i++) {
                                this.text.print(g, 10, 10 * i + 48,
                                        32 + i);
                            }

                            this.text.print(g, 10, 108, 206);

                            // This sample profile card reads the player's real stats, energy,
                            // money and gifts.
                            fillGauge(g, 65, 50, 100, 5, 15009038,
                                    this.statCharm / 100);
                            fillGauge(g, 65, 60, 100, 5, 15009038,
                                    this.statHumour / 100);
                            fillGauge(g, 65, 70, 100, 5, 15009038,
                                    this.statTenderness / 100);
                            fillGauge(g, 65, 80, 100, 5, 15009038,
                                    this.statFun / 100);
                            fillGauge(g, 65, 90, 100, 5, 15009038,
                                    this.statPassion / 100);
                            fillGauge(g, 65, 100, 100, 5, 15009038,
                                    this.statSincerity / 100);
                            fillGauge(g, 65, 110, 100, 5, 15009038,
                                    this.energy / 4 * 10);

                            this.text.print(g, 120, 128, 207);
                            this.text.print(g, 138, 143, "" + this.money);
                            for (byte i = 0; i < 4; i++) {
                                this._img[22].drawFrame(g, 15 + 20 * i, 128, i);
                            }

                            this.text.print(g, 23, 150, "" + this.gifts[0]);
                            this.text.print(g, 43, 150, "" + this.gifts[1]);
                            this.text.print(g, 63, 150, "" + this.gifts[2]);
                            this.text.print(g, 83, 150, "" + this.gifts[3]);

                            this.text.print(g, 60, 170, 5);
                            this.text.print(g, 60, 180, 217);
                            this.text.print(g, 60, 190, 11);

                            drawLabelBox(g,
                                    1,
                                    191,
                                    this.text.sTrad[2].length() * 5 + 3,
                                    12,
                                    2);
                            fillGauge(g, 5, 80, 166, 40, 16777215, 100);
                            if (this.animTimer < 240) {
                                this.text.print(g, 0, 82, 237, 2);
                                this.text.print(g, 0, 95, 238, 2);
                                this.text.print(g, 0, 108, 239, 2);
                            } else if (this.animTimer < 320) {
                                this.text.print(g, 0, 82, 240, 2);
                                this.text.print(g, 0, 95, 241, 2);
                                this.text.print(g, 0, 108, 242, 2);
                            } else if (this.animTimer < 400) {
                                this.text.print(g, 0, 85, 243, 2);
                                this.text.print(g, 0, 100, 244, 2);
                            }
                        } else {
                            this.animPhase += 1;
                            this.animTimer = 0;
                        }
                    }
                }

                break;
            case 3:
                if (this.animTimer < 80) {
                    this._img[10].draw(g, 0, 0);
                    if (this.animTimer % 10 < 5) {
                        this._img[20].drawFrame(g, 45, -13, 1);
                    }
                } else {
                    if (this.animTimer < 160) {
                        this._img[12].draw(g, 0, 0);
                        drawLabelBox(g,
                                1,
                                191,
                                this.text.sTrad[2].length() * 5 + 3,
                                12,
                                2);
                        drawLabelBox(g,
                                176 - this.text.sTrad[3].length() * 5 - 5,
                                191,
                                this.text.sTrad[3].length() * 5 + 3,
                                12,
                                3);
                        drawDayCounter(g, 111, 0);
                        drawClock(g, 1, 0);
                        if (this.animTimer % 10 < 5) {
                            this._img[19].drawFrame(g, 115, 150, 2);
                        }

                    } else {
                        if (this.animTimer < 240) {
                            this._img[12].draw(g, 0, 0);
                            drawLabelBox(g,
                                    1,
                                    191,
                                    this.text.sTrad[2].length() * 5 + 3,
                                    12,
                                    2);
                            drawLabelBox(g,
                                    176 - this.text.sTrad[3].length() * 5 - 5,
                                    191,
                                    this.text.sTrad[3].length() * 5 + 3,
                                    12,
                                    3);
                            drawDayCounter(g, 111, 0);
                            drawClock(g, 1, 0);
                            fillGauge(g, 5, 80, 166, 40, 16777215, 100);
                            this.text.print(g, 0, 95, 245, 2);
                        } else {
                            if (this.animTimer < 320) {
                                this._img[12].draw(g, 0, 0);
                                drawLabelBox(g,
                                        1,
                                        191,
                                        this.text.sTrad[2].length() * 5 + 3,
                                        12,
                                        2);
                                drawLabelBox(g,
                                        176 - this.text.sTrad[3].length() * 5 - 5,
                                        191,
                                        this.text.sTrad[3].length() * 5 + 3,
                                        12,
                                        3);
                                drawDayCounter(g, 111, 0);
                                drawClock(g, 1, 0);
                                fillGauge(g, 5, 75, 166, 57, 16777215, 100);
                                this.text.print(g, 0, 78, 246, 2);
                                this.text.print(g, 0, 90, 247, 2);
                                this.text.print(g, 0, 102, 248, 2);
                                this.text.print(g, 0, 114, 249, 2);
                                if (this.animTimer % 10 < 5) {
                                    this._img[19].drawFrame(g, 158, 170, 4);
                                }

                            } else {
                                if (this.animTimer < 400) {
                                    this._img[12].draw(g, 0, 0);
                                    drawLabelBox(g,
                                            1,
                                            191,
                                            this.text.sTrad[2].length() * 5 + 3,
                                            12,
                                            2);
                                    drawLabelBox(g,
                                            176 - this.text.sTrad[3].length() * 5 - 5,
                                            191,
                                            this.text.sTrad[3].length() * 5 + 3,
                                            12,
                                            3);
                                    drawDayCounter(g, 111, 0);
                                    drawClock(g, 1, 0);
                                    fillGauge(g, 5, 75, 166, 40, 16777215, 100);
                                    this.text.print(g, 0, 78, 250, 2);
                                    this.text.print(g, 0, 90, 251, 2);
                                } else {
                                    if (this.animTimer < 480) {
                                        this._img[12].draw(g, 0, 0);
                                        drawLabelBox(g,
                                                1,
                                                191,
                                                this.text.sTrad[2].length() * 5 + 3,
                                                12,
                                                2);
                                        drawLabelBox(g,
                                                176 - this.text.sTrad[3].length() * 5 - 5,
                                                191,
                                                this.text.sTrad[3].length() * 5 + 3,
                                                12,
                                                3);
                                        drawDayCounter(g, 111, 0);
                                        drawClock(g, 1, 0);
                                        fillGauge(g, 10, 40, 110, 65, 16777215,
                                                100);

                                        // Fixed numbers show how a stat panel reads: arrow frame 6
                                        // marks a fall and frame 16 a rise.
                                        this.text.print(g, 15, 45, 32);
                                        this.text.print(g, 55, 45, ":60");
                                        this.text.print(g, 100, 45, "57");
                                        this._img[19].drawFrame(g, 80, 45, 6);

                                        this.text.print(g, 15, 65, 33);
                                        this.text.print(g, 55, 65, ":41");
                                        this.text.print(g, 100, 65, "49");
                                        this._img[19].drawFrame(g, 80, 65, 16);

                                        this.text.print(g, 15, 85, 35);
                                        this.text.print(g, 55, 85, ":27");
                                        this.text.print(g, 100, 85, "29");
                                        this._img[19].drawFrame(g, 80, 85, 16);
                                    } else {
                                        if (this.animTimer < 560) {
                                            this._img[12].draw(g, 0, 0);
                                            drawLabelBox(g,
                                                    1,
                                                    191,
                                                    this.text.sTrad[2].length() * 5 + 3,
                                                    12,
                                                    2);
                                            drawLabelBox(g,
                                                    176 - this.text.sTrad[3].length() * 5 - 5,
                                                    191,
                                                    this.text.sTrad[3].length() * 5 + 3,
                                                    12,
                                                    3);
                                            drawDayCounter(g, 111, 0);
                                            drawClock(g, 1, 0);
                                            fillGauge(g, 5, 75, 166, 40,
                                                    16777215, 100);

                                            this.text.print(g, 0, 78, 252, 2);
                                            this.text.print(g, 0, 90, 253, 2);
                                        } else {
                                            if (this.animTimer < 640) {
                                                this._img[12].draw(g, 0, 0);
                                                drawLabelBox(g,
                                                        1,
                                                        191,
                                                        this.text.sTrad[2].length() * 5 + 3,
                                                        12,
                                                        2);
                                                drawLabelBox(g,
                                                        176 - this.text.sTrad[3].length() * 5 - 5,
                                                        191,
                                                        this.text.sTrad[3].length() * 5 + 3,
                                                        12,
                                                        3);
                                                drawDayCounter(g, 111, 0);
                                                drawClock(g, 1, 0);
                                                fillGauge(g, 5, 75, 166, 57,
                                                        16777215, 100);

                                                this.text.print(g, 0, 78, 254,
                                                        2);
                                                this.text.print(g, 0, 90, 255,
                                                        2);
                                                this.text.print(g, 0, 102, 256,
                                                        2);
                                                this.text.print(g, 0, 114, 257,
                                                        2);
                                            } else {
                                                if (this.animTimer < 720) {
                                                    this._img[10].draw(g, 0, 0);
                                                    fillGauge(g, 5, 80, 166, 25,
                                                            16777215, 100);

                                                    this.text.print(g, 0, 87,
                                                            258, 2);
                                                } else {
                                                    // After the last window the title screen takes over
                                                    // with the cutscene state reset.
                                                    this.cursor = 0;
                                                    this.screen = 2;
                                                    this.subScreen = 0;
                                                    this.animTimer = 0;
                                                    this.animPhase = 0;
                                                }

                                            }

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

        }

    }

    /**
     * Ten rising bars whose bottoms all sit at y 150; bar i starts at x 50 + 7i and y 145 - 3i
     * with height 5 + 3i. With music on, the first volume / 10 bars are filled, e.g. 4 at volume
     * 40, and arrows show that left and right change it. With music off, all bars are grey.
     */
    private void drawVolumeBars(Graphics g, int volume, boolean bActive) {
        int fillColor = 13500427;
        g.setClip(0, 0, 176, 208);
        if (!bActive) {
            for (int i = 0; i < 10; i++) {
                g.setColor(9342606);
                g.fillRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
                g.setColor(0);
                g.drawRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
            }
        } else {
            int i;
            for (i = 0; i < volume / 10; i++) {
                g.setColor(fillColor);
                g.fillRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
                g.setColor(0);
                g.drawRect(50 + 7 * i, 145 - 3 * i, 5, 5 + 3 * i);
            }

            g.setColor(0);
            for (int j = i; j < 10; j++) {
                g.drawRect(50 + 7 * j, 145 - 3 * j, 5, 5 + 3 * j);
            }

            this._img[19].drawFrame(g, 32, 130, 0);
            this._img[19].drawFrame(g, 121, 130, 3);
        }

    }

    /**
     * Drops every image, stops and frees the current sound, and drops text and rng so their memory
     * can be reclaimed. Drawing and randomize cannot run afterwards, so only hideNotify and the
     * end of run call it.
     */
    private boolean releaseResources() {
        for (byte k = 0; k < 36; k++) {
            if (this._img[k] != null) {
                this._img[k] = null;
            }
        }

        if (this.sound != null) {
            this.sound.stopMusic(this.musicTrack);
            this.sound.freeMusic();
            this.sound = null;
        }

        this.text = null;
        this.rng = null;

        System.gc();
        return true;
    }

    /**
     * Chooses the text id of a reply from row girl. Category 4 is the greeting, 0 the chat choice,
     * 1 a gift of kind gift, and 2 and 3 the other choices. Higher scores unlock warmer texts and
     * ids 200 and 201, which updateDialog turns into the action screen and the ending. Any other
     * category returns 1.
     */
    private short pickResponse(byte girl, byte category, byte gift) {
        int base = 122;
        short loveReply = (short) (base + 74);
        short thanksReply = (short) (base + 76);
        short neutralReply = (short) (base + 20);
        short coldReply = (short) (base + 16);
        // Every reply takes two consecutive text ids, so variants are 2 apart; moodGood with 6
        // variants yields 134, 136 and so on up to 144.
        int step = 2;

        // first text id and number of variants for each mood
        short[] moodLow = new short[]{122, 6};
        short[] moodGood = new short[]{134, 6};
        short[] moodHigh = new short[]{146, 5};
        short[] moodVeryHigh = new short[]{156, 5};
        short[] moodChat = new short[]{166, 8};

        // Drawn up front, but used only when a chat turns into a stated wish.
        byte wish = (byte) randomize(4);

        // Chat choice: low and middle scores get mood texts, and above tier 2 the reply can also
        // reveal a wish or a trait.
        if (category == 0) {
            if (this.girlScores[girl] <= SCORE_TIER1) {
                return (short) (moodLow[0] + randomize(moodLow[1]) * step);
            }
            if (this.girlScores[girl] <= SCORE_TIER2) {
                return (short) (moodGood[0] + randomize(moodGood[1]) * step);
            }
            // Above tier 2, a chat gives ordinary talk five times in six. Otherwise the row either
            // states a wish or hints at a trait, with even odds; a row with no trait bits has no
            // hint to give and states a wish.
            if (randomize(6) != 3) {
                return (short) (moodChat[0] + randomize(moodChat[1]) * step);
            }
            if (randomize(2) == 0 || this.girls[girl][5] == 0) {
                this.girls[girl][6] = wish;
                // Wish texts are 188 + 2 * wish, i.e. 188..194. The row's wished gift becomes this
                // kind, so a later gift of that kind gets the warm reply.
                return (short) (188 + 2 * wish);
            }
            byte trait = (byte) randomize(3);
            // Keeps drawing 0..2 until it lands on a bit set in column 5. A zero column was sent
            // to the wish branch above, and generated values 1..7 always have one of these three
            // bits.
            for (byte mask = (byte) (1 << trait); (mask & this.girls[girl][5]) == 0; mask = (byte) (1 << trait)) {
                trait = (byte) randomize(3);
            }
            // Trait hints are texts 182, 184 and 186, one per bit.
            return (short) (182 + 2 * trait);
        }

        // Greeting: one of four mood ranges, covering ids 122 up to 164.
        if (category == 4) {
            if (this.girlScores[girl] <= SCORE_TIER1) {
                return (short) (moodLow[0] + randomize(moodLow[1]) * step);
            }
            if (this.girlScores[girl] <= SCORE_TIER2) {
                return (short) (moodGood[0] + randomize(moodGood[1]) * step);
            }
            if (this.girlScores[girl] <= SCORE_TIER3) {
                return (short) (moodHigh[0] + randomize(moodHigh[1]) * step);
            }
            return (short) (moodVeryHigh[0] + randomize(moodVeryHigh[1]) * step);
        }

        // Gift: a gift is welcome only above tier 2; otherwise the reply is text 138, and
        // updateDialog keeps the gift.
        if (category == 1) {
            if (this.girlScores[girl] <= SCORE_TIER2) {
                return coldReply;
            }
            if (gift == this.girls[girl][6]) {
                // 7 matches no gift index 0..3, so the warm reply goes only to the first gift of
                // the wished kind until a new wish is stated.
                this.girls[girl][6] = 7;
                return loveReply;
            }
            return thanksReply;
        }

        // Choice 2: above tier 3 the reply is 200, which opens the action screen.
        if (category == 2) {
            if (this.girlScores[girl] <= SCORE_TIER2) {
                return coldReply;
            }
            if (this.girlScores[girl] <= SCORE_TIER3) {
                return neutralReply;
            }
            return (short) (base + 78);
        }
        // Choice 3: only a score of 7500 or more gives 201 and the ending.
        if (category == 3) {
            if (this.girlScores[girl] < SCORE_TIER4) {
                return neutralReply;
            }
            return (short) (base + 79);
        }

        return 1;
    }

    /**
     * The platform calls this when the canvas is hidden. The game saves, frees its resources and
     * asks the MIDlet to shut down, so leaving the screen ends the session.
     */
    protected void hideNotify() {
        saveRecord();
        releaseResources();
        System.gc();
        this.midlet.destroyApp(false);
    }

    /**
     * Resets the screen state, allocates the 36 image slots, seeds rng and tries to restore a
     * saved game; without one, the point pools start at 0. The images themselves load later,
     * during screen 1.
     */
    private void initGame() {
        this.screen = 0;
        this.menuCategory = 0;
        this.subScreen = 0;
        this._img = new Image2[36];
        this.rng = new Random(System.currentTimeMillis());
        if (!loadRecord()) {
            this.pointsC = 0;
            this.pointsB = 0;
            this.pointsA = 0;
        }

        System.gc();
    }

    /**
     * Money check that checkChoice runs before an action. It needs strictly more than the listed
     * amount: action 40 needs at least 11, so money 10 is refused. Ids not listed, such as
     * sleeping, always pass.
     */
    private boolean canAfford(byte actionId) {
        switch (actionId) {
            case 20:
            case 31:
            case 81:
                return this.money > 5;
            case 21:
            case 30:
            case 70:
            case 82:
                return this.money > 7;
            case 40:
            case 71:
            case 72:
                return this.money > 10;
            default:
                return true;
        }
    }

    /**
     * Ids without a case, such as leave entries, fall through as open.
     */
    private boolean isTimeAllowed(byte actionId) {
        // opening hours in half-hour clock ticks
        switch (actionId) {
            // Actions at place 1 are never closed.
            case 10:
            case 11:
            case 12:
                return true;
            case 20:
                return this.clockTicks >= 18 && this.clockTicks < 44;
            case 21:
                return this.clockTicks >= 18 && this.clockTicks < 44;
            case 30:
            case 31:
                return this.clockTicks >= 18 && this.clockTicks < 41;
            case 40:
            case 41:
                // Two windows, from tick 24 (12:00) up to 32 and from 39 (19:30) up to 46. Tick 33
                // is refused; tick 39 is allowed.
                return this.clockTicks >= 24 && this.clockTicks < 32
                        || this.clockTicks >= 39 && this.clockTicks < 46;
            case 50:
            case 51:
                return this.clockTicks >= 18 && this.clockTicks < 24
                        || this.clockTicks >= 28 && this.clockTicks < 39;
            case 60:
                return this.clockTicks >= 18 && this.clockTicks < 44;
            case 61:
                return this.clockTicks >= 18 && this.clockTicks < 42;
            case 70:
            case 71:
            case 72:
                // Open from 15:00 (tick 30) to the end of the day.
                return this.clockTicks >= 30 && this.clockTicks < 48;
            case 80:
            case 82:
                return this.clockTicks >= 23 && this.clockTicks < 41;
            case 81:
                return this.clockTicks >= 26 && this.clockTicks < 41;
        }
        return true;
    }

    /**
     * Maps a device key code to its keyStates slot and marks it PRESSED. The negative codes are
     * the arrows, centre and soft keys as the device reports them, 48..57 are the digit keys, 42
     * is star and 35 is pound. Other codes are ignored.
     */
    protected void keyPressed(int k) {
        switch (k) {
            case -1:
                this.keyStates[KEY_UP] = KEY_FLAG_PRESSED;

                break;
            case -2:
                this.keyStates[KEY_DOWN] = KEY_FLAG_PRESSED;

                break;
            case -3:
                this.keyStates[KEY_LEFT] = KEY_FLAG_PRESSED;

                break;
            case -4:
                this.keyStates[KEY_RIGHT] = KEY_FLAG_PRESSED;

                break;
            case -6:
                this.keyStates[KEY_SOFT1] = KEY_FLAG_PRESSED;

                break;
            case -7:
                this.keyStates[KEY_SOFT2] = KEY_FLAG_PRESSED;

                break;
            case -5:
                this.keyStates[KEY_OK] = KEY_FLAG_PRESSED;

                break;
            case 48:
                this.keyStates[KEY_NUM0] = KEY_FLAG_PRESSED;

                break;
            case 49:
                this.keyStates[KEY_NUM1] = KEY_FLAG_PRESSED;

                break;
            case 50:
                this.keyStates[KEY_NUM2] = KEY_FLAG_PRESSED;

                break;
            case 51:
                this.keyStates[KEY_NUM3] = KEY_FLAG_PRESSED;

                break;
            case 52:
                this.keyStates[KEY_NUM4] = KEY_FLAG_PRESSED;

                break;
            case 53:
                this.keyStates[KEY_NUM5] = KEY_FLAG_PRESSED;

                break;
            case 54:
                this.keyStates[KEY_NUM6] = KEY_FLAG_PRESSED;

                break;
            case 55:
                this.keyStates[KEY_NUM7] = KEY_FLAG_PRESSED;

                break;
            case 56:
                this.keyStates[KEY_NUM8] = KEY_FLAG_PRESSED;

                break;
            case 57:
                this.keyStates[KEY_NUM9] = KEY_FLAG_PRESSED;

                break;
            case 42:
                this.keyStates[KEY_STAR] = KEY_FLAG_PRESSED;

                break;
            case 35:
                this.keyStates[KEY_POUND] = KEY_FLAG_PRESSED;
        }

    }

    /**
     * Mirror of keyPressed that writes RELEASED, which the update methods treat as not pressed.
     */
    protected void keyReleased(int k) {
        switch (k) {
            case -1:
                this.keyStates[KEY_UP] = KEY_FLAG_RELEASED;

                break;
            case -2:
                this.keyStates[KEY_DOWN] = KEY_FLAG_RELEASED;

                break;
            case -3:
                this.keyStates[KEY_LEFT] = KEY_FLAG_RELEASED;

                break;
            case -4:
                this.keyStates[KEY_RIGHT] = KEY_FLAG_RELEASED;

                break;
            case -6:
                this.keyStates[KEY_SOFT1] = KEY_FLAG_RELEASED;

                break;
            case -7:
                this.keyStates[KEY_SOFT2] = KEY_FLAG_RELEASED;

                break;
            case -5:
                this.keyStates[KEY_OK] = KEY_FLAG_RELEASED;

                break;
            case 48:
                this.keyStates[KEY_NUM0] = KEY_FLAG_RELEASED;

                break;
            case 49:
                this.keyStates[KEY_NUM1] = KEY_FLAG_RELEASED;

                break;
            case 50:
                this.keyStates[KEY_NUM2] = KEY_FLAG_RELEASED;

                break;
            case 51:
                this.keyStates[KEY_NUM3] = KEY_FLAG_RELEASED;

                break;
            case 52:
                this.keyStates[KEY_NUM4] = KEY_FLAG_RELEASED;

                break;
            case 53:
                this.keyStates[KEY_NUM5] = KEY_FLAG_RELEASED;

                break;
            case 54:
                this.keyStates[KEY_NUM6] = KEY_FLAG_RELEASED;

                break;
            case 55:
                this.keyStates[KEY_NUM7] = KEY_FLAG_RELEASED;

                break;
            case 56:
                this.keyStates[KEY_NUM8] = KEY_FLAG_RELEASED;

                break;
            case 57:
                this.keyStates[KEY_NUM9] = KEY_FLAG_RELEASED;

                break;
            case 42:
                this.keyStates[KEY_STAR] = KEY_FLAG_RELEASED;

                break;
            case 35:
                this.keyStates[KEY_POUND] = KEY_FLAG_RELEASED;
        }

    }

    /**
     * Reads record 1 into the game state using the layout saveRecord writes, then rebuilds the
     * scores. It returns false when the store is missing or unreadable and also when it holds no
     * record, so callers can treat false as no saved game.
     */
    private boolean loadRecord() {
        RecordStore rs;

        byte[] data = new byte[SAVE_RECORD_SIZE];
        boolean profileApplied = false;

        int i;
        try {
            rs = RecordStore.openRecordStore("DatingValRecord", false);
            if (rs.getNumRecords() > 0) {
                rs.getRecord(1, data, 0);
                this.pointsA = data[0];
                this.pointsB = data[1];
                this.pointsC = data[2];
                // stats are stored as two 7-bit halves
                this.statCharm = (short) (data[3] * 128);
                // For example, bytes 12 and 54 give 12 * 128 + 54 = 1590.
                this.statCharm += data[4];
                this.statHumour = (short) (data[5] * 128);
                this.statHumour += data[6];
                this.statTenderness = (short) (data[7] * 128);
                this.statTenderness += data[8];
                this.statFun = (short) (data[9] * 128);
                this.statFun += data[10];
                this.statSincerity = (short) (data[11] * 128);
                this.statSincerity += data[12];
                this.statPassion = (short) (data[13] * 128);
                this.statPassion += data[14];
                this.energy = data[15];
                this.money = (short) (data[16] * 128);
                this.money += data[17];
                this.clockTicks = data[18];
                // Byte 19 is written as 0 and never read.
                this.dayCount = data[20];

                for (i = 0; i < 4; i++) {
                    this.gifts[i] = data[21 + i];
                }

                this.girls = new byte[12][9];
                for (i = 0; i < 12; i++) {
                    this.girls[i][0] = data[25 + i * 9];
                    this.girls[i][1] = data[26 + i * 9];
                    this.girls[i][2] = data[27 + i * 9];
                    this.girls[i][3] = data[28 + i * 9];
                    this.girls[i][4] = data[29 + i * 9];
                    this.girls[i][5] = data[30 + i * 9];
                    this.girls[i][6] = data[31 + i * 9];
                    this.girls[i][7] = data[32 + i * 9];
                    this.girls[i][8] = data[33 + i * 9];
                }
                this.selectedGirl = data[133];
                // Byte 134 doubles as the music flag: 0 turns music off and keeps the current
                // volume, and any other value is the volume in tens.
                this._useMusic = data[134] != 0;
                if (this._useMusic) {
                    this.volume = data[134] * 10;
                }

                this.gender = data[135];
                this.cloth = data[136];
                this.head = data[137];
                this.eyes = data[138];
                this.hair = data[139];
                if (this._name == "") {
                    for (i = 0; i < 10; i++) {
                        if (data[140 + i] != -1) {
                            // Each name byte is the letter's offset from 'A', and -1 marks unused
                            // slots.
                            this._name += (char) (data[140 + i] + 'A');
                        }
                    }
                }

                this.girlScores = new int[12];

                recalcScores();

                profileApplied = true;
            }

            rs.closeRecordStore();
        } catch (Exception ex) {
            return false;
        }

        System.gc();

        return profileApplied;
    }

    /**
     * Runs one frame. The painting flag drops a call made while a frame is still in progress. The
     * day-31 check runs first, then the screen's update and draw, and finally a sleep that
     * stretches the frame to 40 ms from frameStart.
     */
    public void paint(Graphics g) {
        if (this.painting) {
            return;
        }
        this.painting = true;

        // Day 31 ends the game from any screen, and cursor 10 selects drawEnding's day-31 stage.
        // dayCount goes back to 0 so the check does not fire again.
        if (this.dayCount >= 31) {
            this.cursor = 10;
            this.screen = 5;
            this.musicPlaying = false;
            this.sound.stopMusic(this.musicTrack);
            this.dayCount = 0;
        }
        switch (this.screen) {
            case 0:
                g.setClip(0, 0, 176, 208);
                g.setColor(-1);
                g.fillRect(0, 0, 176, 208);
                // Starts screen 1's step counter at -1. The first screen-1 frame only draws the
                // empty bar and then moves the counter to 0.
                this.cursor = -1;
                if (this._img[0] == null) {
                    this._img[0] = new Image2("/gfx/mediaplazza.png", 1, 1,
                            true);
                }

                this.screen = 1;
                break;
            case 1:
                // Centres the splash image; the bar below fills 10 percent per finished step.
                this._img[0].draw(g,
                        176 - this._img[0].imageWidth >> 1,
                        208 - this._img[0].imageHeight >> 1);
                fillGauge(g, 0, 197, 175, 10, 12848925, 10 * this.cursor);
                // Loads one group of assets per frame, so the bar can redraw between loads. The
                // sound object is created at step 2, and steps 3 to 8 each load one file into
                // slots 0 to 5 in order.
                switch (this.cursor) {
                    case 0:
                        this._img[20] = new Image2("/gfx/buildings.png", 4, 2,
                                true);
                        break;
                    case 1:
                        this._img[27] = new Image2("/gfx/logo_dv.png", 1, 1,
                                true);
                        this._img[28] = new Image2("/gfx/introscreen.png", 1,
                                1, true);
                        this._img[10] = new Image2("/gfx/map.png", 1, 1, true);
                        this._img[19] = new Image2("/gfx/arrows.png", 4, 5,
                                true);
                        this._img[35] = new Image2("/gfx/encard-menu16.png", 1,
                                1, true);
                        break;
                    case 2:

                        this._img[13] = new Image2("/gfx/BG_C.png", 1, 1, true);
                        this._img[18] = new Image2("/gfx/BG_D.png", 1, 1, true);
                        this._img[30] = new Image2("/gfx/Sprite_C.png", 1, 1,
                                true);
                        this._img[34] = new Image2("/gfx/Sprite_D.png", 1, 1,
                                true);

                        this.sound = new Sound(this);

                        break;
                    case 3:

                        this._img[16] = new Image2("/gfx/BG_E.png", 1, 1, true);
                        this._img[14] = new Image2("/gfx/BG_F.png", 1, 1, true);
                        this._img[31] = new Image2("/gfx/Sprite_F.png", 1, 1,
                                true);
                        this._img[32] = new Image2("/gfx/Sprite_E.png", 1, 1,
                                true);
                        this.sound.load("/sound/main.mid", true, true, 0);

                        break;
                    case 4:

                        this._img[11] = new Image2("/gfx/BG_G.png", 1, 1, true);
                        this._img[15] = new Image2("/gfx/BG_H.png", 1, 1, true);
                        this.sound.load("/sound/dialog.mid", true, true, 1);
                        break;
                    case 5:
                        this._img[1] = new Image2("/gfx/menuscreen.png", 1, 1, true);
                        this._img[2] = new Image2("/gfx/girl_clothes.png", 3, 1, true);
                        this._img[3] = new Image2("/gfx/girl_heads.png", 3, 1, true);
                        this.sound.load("/sound/romance.mid", true, false, 2);
                        break;
                    case 6:
                        this._img[4] = new Image2("/gfx/girl_eyes.png", 3, 1, true);
                        this._img[5] = new Image2("/gfx/girl_hairs.png", 5, 1, true);
                        this._img[6] = new Image2("/gfx/boy_clothes.png", 3, 1, true);
                        this.sound.load("/sound/triste.mid", true, false, 3);
                        break;
                    case 7:
                        this._img[7] = new Image2("/gfx/boy_heads.png", 3, 1, true);
                        this._img[8] = new Image2("/gfx/boy_eyes.png", 3, 1, true);
                        this._img[9] = new Image2("/gfx/boy_hairs.png", 5, 1, true);
                        this.sound.load("/sound/buzzer.wav", false, false, 4);
                        break;
                    case 8:
                        this._img[22] = new Image2("/gfx/actionicons.png", 8, 2, true);
                        this._img[21] = new Image2("/gfx/dialogBG.png", 1, 1, true);
                        this._img[23] = new Image2("/gfx/flags.png", 2, 6, true);
                        this.sound.load("/sound/fx.wav", false, false, 5);
                        break;
                    case 9:
                        this._img[24] = new Image2("/gfx/dialogBG.png", 1, 1,
                                true);
                        this._img[25] = new Image2("/gfx/heart.png", 2, 1, true);
                        this._img[26] = new Image2("/gfx/billet.png", 1, 1,
                                true);
                        break;
                    case 10:
                        this._img[12] = new Image2("/gfx/BG_A.png", 1, 1, true);
                        this._img[17] = new Image2("/gfx/BG_B.png", 1, 1, true);
                        this._img[33] = new Image2("/gfx/Sprite_B.png", 1, 1, true);
                        this._img[29] = new Image2("/gfx/Sprite_A.png", 1, 1, true);

                        // After the last group, -1 plus the increment below leaves cursor 0 for
                        // the language screen.
                        this.cursor = -1;
                        this.screen = 12;
                        break;
                }

                this.cursor += 1;

                break;
            case 2:
                updateTitle();
                drawMainMenu(g);

                break;
            case 3:
                updateMap();

                drawMenuScreen(g);
                break;
            case 4:
                updateDialog(g, false);
                drawDialogScreen(g, false);
                break;
            case 5:
                updateEnding();
                drawEnding(g);
                break;
            case 7:
                updateCreateProfile();
                drawPointsScreen(g);
                break;
            case 8:
                updateShop();
                drawShop(g);
                break;
            case 9:
                updateDialog(g, true);
                drawDialogScreen(g, true);
                break;
            case 10:
                updateActionMenu();
                drawActionScreen(g);
                break;
            case 11:
                updateMeetingIntro();
                // With _meetingIntro 0 the nine instruction lines, texts 268..276, are drawn on a
                // white panel.
                if (this._meetingIntro == 1) {
                    drawIntroDialog(g);
                } else {
                    if (this._meetingIntro == 0) {
                        g.setClip(0, 0, 176, 208);
                        g.setColor(-1);
                        g.fillRect(20, 50, 136, 108);

                        for (byte k = 0; k < 9; k++) {
                            this.text.print(g, 0, 60 + 10 * k,
                                    268 + k, 2);
                        }
                    }
                }
                break;

            case 12:
                updateLanguage();
                drawLanguageSelect(g);
                break;
            case 13:
                updateCutsceneTimer();
                drawCutscene(g);

                break;
            case 14:
                updateCutsceneTimer();
                drawCutsceneFrame(g);
                break;
            // Screen 20 asks whether to play music and handles its own input. Confirm stores the
            // choice and starts the intro on screen 14.
            case 20: {
                g.setClip(0, 0, 176, 208);
                g.setColor(-1);
                g.fillRect(30, 140, 116, 60);

                this.text.print(g, 0, 150, 259, 2);

                for (byte k = 0; k < 2; k++) {
                    if (this.cursor == k) {
                        this.text.print(g, 0, 170 + 15 * k + this.animOffset,
                                k, 2);
                        this.animOffset += this.animDir;
                        if (abs(this.animOffset) > 2) {
                            this.animDir = (byte) -this.animDir;
                        }

                    } else {
                        this.text.print(g, 0, 170 + 15 * k, k, 2);
                    }

                }

                // There are only two answers, so either direction toggles between 0 and 1.
                if (this.keyStates[KEY_UP] > 0 || this.keyStates[KEY_NUM2] > 0
                        || this.keyStates[KEY_DOWN] > 0
                        || this.keyStates[KEY_NUM8] > 0) {
                    clearKeys();
                    this.cursor = (byte) (1 - this.cursor);
                }
                if (this.keyStates[KEY_OK] > 0 || this.keyStates[KEY_NUM5] > 0
                        || this.keyStates[KEY_SOFT1] > 0) {
                    this.keyStates[KEY_SOFT1] = 0;
                    this.keyStates[KEY_NUM5] = 0;
                    this.keyStates[KEY_OK] = 0;
                    if (this.cursor == 0) {
                        this._useMusic = true;
                        this.musicTrack = 0;
                    } else {
                        this._useMusic = false;
                    }
                    this.screen = 14;
                    this.cursor = 0;
                }
                break;
            }
            // Screen 25, name entry: the 26 letters in a grid of 7 columns, with delete at cursor
            // 26 (the = sign in column 5 of the last row) and End at 27. Letters are appended up
            // to 10, the length saveRecord keeps. End rolls a random avatar and opens screen 26;
            // the right soft key returns to the title.
            case 25: {
                this._img[1].draw(g, 0, 0);
                drawLabelBox(g,
                        176 - this.text.sTrad[5].length() * 5 - 4,
                        191,
                        this.text.sTrad[5].length() * 5 + 3,
                        12,
                        5);

                this.text.print(g, 0, 90, 265, 2);
                int letter = 'A';
                for (byte k = 0; k < 26; k++) {
                    int col = k % 7;
                    int row = k / 7;
                    this.text.printChar(g, 10 + 20 * col, 110 + 16 * row,
                            (char) letter);
                    letter++;
                }
                this.text.print(g, 111, 158, "=");
                this.text.print(g, 130, 158, "End");
                if (this.keyStates[KEY_UP] > 0 || this.keyStates[KEY_NUM2] > 0) {
                    clearKeys();
                    // Leaving the grid wraps through the modulo below: up from cursor 3 gives -4,
                    // which becomes 27 (End), and down from 24 gives 31, which becomes 3.
                    this.cursor -= 7;
                } else if (this.keyStates[KEY_DOWN] > 0
                        || this.keyStates[KEY_NUM8] > 0) {
                    clearKeys();
                    this.cursor += 7;
                } else if (this.keyStates[KEY_LEFT] > 0
                        || this.keyStates[KEY_NUM4] > 0) {
                    clearKeys();
                    this.cursor -= 1;
                } else {
                    if (this.keyStates[KEY_RIGHT] > 0
                            || this.keyStates[KEY_NUM6] > 0) {
                        clearKeys();
                        this.cursor += 1;
                    }
                }
                // 26 letters, then "delete" (26) and "End" (27)
                this.cursor %= 28;
                if (this.cursor < 0) {
                    this.cursor = 27;
                }
                int i = this.cursor % 7;
                int j = this.cursor / 7;
                // The highlight blinks 3 frames on and 3 off, driven by _frameCount from run.
                if (this._frameCount % 6 < 3) {
                    g.setClip(0, 0, 176, 208);
                    g.setColor(-65536);
                    if (this.cursor < 27) {
                        g.drawRect(8 + 20 * i, 108 + 16 * j, 12, 12);
                    } else {
                        g.drawRect(128, 156, 24, 12);
                    }

                }
                if (this._name != null) {
                    this.text.print(g, 70, 178, this._name);
                }
                if (this.keyStates[KEY_OK] > 0 || this.keyStates[KEY_NUM5] > 0
                        || this.keyStates[KEY_SOFT1] > 0) {
                    this.keyStates[KEY_SOFT1] = 0;
                    this.keyStates[KEY_OK] = 0;
                    this.keyStates[KEY_NUM5] = 0;
                    if (this.cursor == 27) {
                        this.cursor = 0;
                        this.screen = 26;
                        this.head = (byte) randomize(3);
                        this.hair = (byte) randomize(5);
                        this.eyes = (byte) randomize(3);
                        this.cloth = (byte) randomize(3);
                    } else if (this.cursor == 26) {
                        if (this._name.length() > 0) {
                            this._name = this._name.substring(0,
                                    this._name.length() - 1);
                        }

                    } else {
                        if (this._name.length() < 10) {
                            // i + j * 7 equals cursor, so cursor 0 adds 'A' and cursor 25 adds
                            // 'Z'.
                            this._name += (char) (i + j * 7 + 'A');
                        }
                    }
                } else {
                    if (this.keyStates[KEY_SOFT2] > 0) {
                        this.keyStates[KEY_SOFT2] = 0;
                        this.cursor = 0;
                        this.screen = 2;
                    }
                }
                break;
            }
            // Screen 26: cursor 0 shows a girl_ avatar and 1 a boy_ avatar, and switching or
            // confirming re-rolls all four frames. The left soft key accepts, copying cursor into
            // gender and clearing the pools with 20 points to spend on screen 7. The right soft
            // key returns to name entry with an empty name.
            case 26: {
                this._img[1].draw(g, 0, 0);
                for (byte k = 0; k < 2; k++) {
                    if (this.cursor == k) {
                        this.text.print(g, 0, 40 + 20 * k + this.animOffset,
                                260 + k, 2);
                        this.animOffset += this.animDir;
                        if (abs(this.animOffset) > 2) {
                            this.animDir = (byte) -this.animDir;
                        }

                    } else {
                        this.text.print(g, 0, 40 + 20 * k,
                                260 + k, 2);
                    }

                }
                if (this.keyStates[KEY_UP] > 0 || this.keyStates[KEY_NUM2] > 0
                        || this.keyStates[KEY_DOWN] > 0
                        || this.keyStates[KEY_NUM8] > 0) {
                    clearKeys();
                    this.cursor = (byte) (1 - this.cursor);
                    this.head = (byte) randomize(3);
                    this.hair = (byte) randomize(5);
                    this.eyes = (byte) randomize(3);
                    this.cloth = (byte) randomize(3);
                } else {
                    if (this.keyStates[KEY_NUM5] > 0
                            || this.keyStates[KEY_OK] > 0) {
                        this.keyStates[KEY_OK] = 0;
                        this.keyStates[KEY_NUM5] = 0;
                        this.head = (byte) randomize(3);
                        this.hair = (byte) randomize(5);
                        this.eyes = (byte) randomize(3);
                        this.cloth = (byte) randomize(3);
                    }
                }
                int x = 60;
                int y = 80;
                if (this.cursor == 0) {
                    this._img[2].drawFrame(g, x + 2, y + 56, this.cloth);
                    this._img[3].drawFrame(g, x + 8, y + 17, this.head);
                    this._img[4].drawFrame(g, x + 10, y + 28, this.eyes);
                    this._img[5].drawFrame(g, x, y, this.hair);
                } else {
                    this._img[6].drawFrame(g, x - 3, y + 54, this.cloth);
                    this._img[7].drawFrame(g, x + 8, y + 16, this.head);
                    this._img[8].drawFrame(g, x + 11, y + 36, this.eyes);
                    if (this.hair != 5) {
                        this._img[9].drawFrame(g, x, y + 10, this.hair);
                    }
                }
                drawLabelBox(g,
                        0,
                        191,
                        this.text.sTrad[2].length() * 5 + 3,
                        12,
                        2);

                drawLabelBox(g,
                        176 - this.text.sTrad[5].length() * 5 - 4,
                        191,
                        this.text.sTrad[5].length() * 5 + 3,
                        12,
                        5);

                drawLabelBox(g,
                        88 - this.text.sTrad[262].length() * 5 / 2 - 4,
                        191,
                        this.text.sTrad[262].length() * 5 + 3,
                        12,
                        262);

                if (this.keyStates[KEY_SOFT1] > 0) {
                    this.keyStates[KEY_SOFT1] = 0;
                    this.screen = 7;
                    this.gender = this.cursor;
                    this.cursor = 0;
                    this.pointsC = 0;
                    this.pointsB = 0;
                    this.pointsA = 0;
                    this.pointsLeft = 20;
                } else {
                    if (this.keyStates[KEY_SOFT2] > 0) {
                        this.keyStates[KEY_SOFT2] = 0;
                        this.cursor = 0;
                        this._name = "";
                        this.screen = 25;
                    }
                }
                break;
            }
        }

        // If the frame's work ends early the thread sleeps the rest of the 40 ms; 15 ms of work,
        // for example, sleeps 25.
        if (System.currentTimeMillis() - this.frameStart < 40L) {
            try {
                Thread.sleep(40L - (System.currentTimeMillis() - this.frameStart));
            } catch (Exception ex) {
            }
        }

        this.painting = false;
    }

    /**
     * Carries out action id place * 10 + entry once checkChoice has allowed it. It stores the prev
     * values for the stat popup, then changes stats, energy, money and clock. Most changes are a
     * constant plus pool-weighted terms, so larger pools soften penalties and raise gains. Ids 50
     * and 61 switch screens and return early, and unknown ids, including 0 after leaving a place,
     * change nothing.
     */
    private void applyAction(byte actionId) {
        this.prevCharm = this.statCharm;
        this.prevHumour = this.statHumour;
        this.prevFun = this.statFun;
        this.prevTenderness = this.statTenderness;
        this.prevPassion = this.statPassion;
        this.prevSincerity = this.statSincerity;
        this.prevEnergy = this.energy;
        this.prevMoney = this.money;
        this.prevAffection = this.girls[this.selectedGirl][7];
        switch (actionId) {
            case 10:
                // Sleep: between ticks 15 and 35 it is a rest of 3 ticks with 5 energy. Otherwise
                // it moves to 09:00 of the next day with 20 energy, capped at 40 by clampStats; at
                // tick 46, for example, the day count rises and the clock becomes 18.
                if (this.clockTicks >= 15 && this.clockTicks < 36) {
                    this.clockTicks += 3;
                    this.energy += 5;
                } else {
                    this.dayCount += 1;
                    this.energy += 20;
                    this.clockTicks = 18;
                }
                break;
            case 11:
                // The pool terms are computed as int and narrowed back to short by the compound
                // assignment. This stays in range because the stats stay within 0..10000.
                this.statPassion += -300 + (20 * this.pointsC + 10 * this.pointsA) * 3
                        / 2;
                this.energy += 15;
                this.clockTicks += 2;
                break;
            case 12:
                this.statFun += 500;
                this.energy -= 5;
                this.clockTicks += 3;
                break;
            case 20:
                // Worked example with pools A 8, B 5, C 7: charm gains (320 + 210) * 3 / 2 = 795,
                // tenderness changes by -550 + 290 = -260, and energy by (-130 + 16) / 10 = -11,
                // since the division truncates toward zero.
                this.statCharm += (40 * this.pointsA + 30 * this.pointsC) * 3 / 2;
                this.statTenderness += -550 + (30 * this.pointsB + 20 * this.pointsC)
                        * 2 / 2;
                this.energy += (-130 + 2 * this.pointsA) / 10;
                this.money -= 5;
                this.clockTicks += 5;
                break;
            case 21:
                this.statHumour += (40 * this.pointsA + 20 * this.pointsB) * 3 / 2;
                this.statSincerity += (30 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.statFun += -300 + (20 * this.pointsA + 10 * this.pointsC) * 3 / 2;
                this.energy -= 8;
                this.money -= 7;
                this.clockTicks += 4;
                break;
            case 30:
                this.statFun += (50 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.statTenderness += (30 * this.pointsB + 10 * this.pointsC) * 3 / 2;
                this.statPassion += -300 + (20 * this.pointsC + 10 * this.pointsA) * 3
                        / 2;
                this.statSincerity += -250 + (10 * this.pointsA + 10 * this.pointsB)
                        * 3 / 2;
                this.energy -= 7;
                this.clockTicks += 5;
                break;
            case 31:
                this.statTenderness += (80 * this.pointsB + 20 * this.pointsC) * 3
                        / 2;
                this.statSincerity += (40 * this.pointsB + 20 * this.pointsA) * 3 / 2;
                this.statHumour += -300 + (20 * this.pointsA + 10 * this.pointsB) * 3
                        / 2;
                this.statFun += -400 + (20 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.energy += (-80 + 3 * this.pointsB) / 10;
                this.money -= 5;
                this.clockTicks += 6;
                break;
            case 40:
                this.statCharm += -500 + (30 * this.pointsA + 20 * this.pointsC) * 3
                        / 2;
                // Energy always rises here, by at least 220 / 10 = 22 with empty pools, in line
                // with checkChoice letting action 40 run at zero energy.
                this.energy += (220 + 3 * this.pointsA + 2 * this.pointsC) / 10;
                this.money -= 10;
                this.clockTicks += 2;
                break;
            case 41:
                this.statCharm += -700 + (40 * this.pointsA + 30 * this.pointsC) * 3
                        / 2;
                this.statPassion += (30 * this.pointsC + 10 * this.pointsA) * 3 / 2;
                this.energy += (-120 + 4 * this.pointsC) / 10;
                this.money += 20;
                this.clockTicks += 8;
                break;
            case 50:
                // Meeting: opens screen 11 at the instructions and costs one tick. No stat
                // changes, so nothing needs clamping.
                this.screen = 11;
                this.cursor = 0;
                this.clockTicks += 1;
                this._meetingIntro = 0;
                return;
            case 51:
                this.statTenderness += (40 * this.pointsB + 30 * this.pointsC) * 3
                        / 2;
                this.statPassion += (40 * this.pointsC + 20 * this.pointsA) * 3 / 2;
                this.statCharm += -300 + (20 * this.pointsA + 10 * this.pointsC) * 3
                        / 2;
                this.energy -= 9;
                this.clockTicks += 4;
                break;
            case 60:
                this.money += 35;
                this.energy -= 9;
                this.statSincerity += -400 + 20 * this.pointsA + 20 * this.pointsB;
                this.statTenderness += (20 * this.pointsB + 10 * this.pointsC) * 3
                        / 2;
                this.statPassion += (30 * this.pointsC + 10 * this.pointsA) * 3 / 2;
                this.clockTicks += 8;
                break;
            case 61:
                // Shop: opens screen 8, and the two additions together move the clock 8 ticks,
                // four hours.
                this.screen = 8;
                this.clockTicks += 4;
                this.cursor = 0;
                this.clockTicks += 4;
                return;
            case 70:
                this.statFun += (60 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.statHumour += (30 * this.pointsA + 20 * this.pointsB) * 3 / 2;
                this.statPassion += (10 * this.pointsC + 10 * this.pointsA) * 3 / 2;
                this.statCharm += -300 + (20 * this.pointsA + 10 * this.pointsC) * 3
                        / 2;
                this.statSincerity += -200 + (15 * this.pointsB + 10 * this.pointsA)
                        * 3 / 2;
                this.energy -= 7;
                this.money -= 10;
                this.clockTicks += 5;
                break;
            case 71:
                this.statCharm += (30 * this.pointsA + 20 * this.pointsC) * 3 / 2;
                this.statFun += (40 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.statTenderness += -300 + (20 * this.pointsB + 10 * this.pointsC)
                        * 3 / 2;
                this.energy -= 8;
                this.money -= 10;
                this.clockTicks += 5;
                break;
            case 72:
                this.statSincerity += (40 * this.pointsB + 30 * this.pointsA) * 3 / 2;
                this.statHumour += (30 * this.pointsA + 20 * this.pointsB) * 3 / 2;
                this.statTenderness += (30 * this.pointsB + 10 * this.pointsC) * 3
                        / 2;
                this.statPassion += -300 + (20 * this.pointsC + 10 * this.pointsA) * 3
                        / 2;
                this.energy += (-90 + 2 * this.pointsB) / 10;
                this.money -= 10;
                this.clockTicks += 5;
                break;
            case 80:
                this.statFun += (30 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.statPassion += (20 * this.pointsC + 10 * this.pointsA) * 3 / 2;
                this.statHumour += -200 + (10 * this.pointsA + 10 * this.pointsB) * 3
                        / 2;
                this.statSincerity += -400 + (30 * this.pointsB + 10 * this.pointsA)
                        * 3 / 2;
                this.energy += (-130 + 4 * this.pointsA) / 10;
                this.money += 30;
                this.clockTicks += 8;
                break;
            case 81:
                // With A at most 10 this stays positive, from 26 down to 6 energy.
                this.energy += (260 - 20 * this.pointsA) / 10;
                this.statFun += (50 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.statSincerity += -300 + (15 * this.pointsB + 10 * this.pointsA)
                        * 3 / 2;
                this.statHumour += -200 + (10 * this.pointsA + 10 * this.pointsB) * 3
                        / 2;
                this.money -= 5;
                this.clockTicks += 2;
                break;
            case 82:
                this.statPassion += (50 * this.pointsC + 20 * this.pointsA) * 3 / 2;
                this.statFun += (30 * this.pointsC + 20 * this.pointsB) * 3 / 2;
                this.statHumour += -400 + (20 * this.pointsA + 20 * this.pointsB) * 3
                        / 2;
                this.statSincerity += -200 + (10 * this.pointsB + 10 * this.pointsA)
                        * 3 / 2;
                this.energy += (-70 + 2 * this.pointsA + 1 * this.pointsC) / 10;
                this.money -= 7;
                this.clockTicks += 8;
                break;
            default:
                return;
        }

        // Every action that gets here has its values put back in range and the scores rebuilt
        // before the popup compares old and new.
        clampStats();
    }

    /**
     * Returns a value in 0..range-1 from rng; randomize(3), for example, picks sprite frame 0, 1
     * or 2. It relies on rng, so it works between initGame and releaseResources.
     */
    public int randomize(int range) {
        return abs(this.rng.nextInt()) % range;
    }

    /**
     * Marks the eight direction keys, the arrows and 2, 4, 6, 8, as released so a move acts once.
     * Callers reset the confirm and soft keys themselves.
     */
    private void clearKeys() {
        this.keyStates[KEY_UP] = KEY_FLAG_RELEASED;

        this.keyStates[KEY_DOWN] = KEY_FLAG_RELEASED;
        this.keyStates[KEY_LEFT] = KEY_FLAG_RELEASED;

        this.keyStates[KEY_RIGHT] = KEY_FLAG_RELEASED;

        this.keyStates[KEY_NUM2] = KEY_FLAG_RELEASED;

        this.keyStates[KEY_NUM8] = KEY_FLAG_RELEASED;

        this.keyStates[KEY_NUM4] = KEY_FLAG_RELEASED;

        this.keyStates[KEY_NUM6] = KEY_FLAG_RELEASED;
    }

    /**
     * Frame loop. serviceRepaints blocks until paint has run, so each pass is one full frame
     * before frameStart is reset. _frameCount counts frames and drives the blinking. Screen 6 ends
     * the loop, releases everything and closes the MIDlet.
     */
    public void run() {
        for (; this.screen != 6; this._frameCount += 1) {
            this.frameStart = System.currentTimeMillis();

            repaint();
            serviceRepaints();
        }

        // Resources are released once the loop has ended, and then the MIDlet is told to close.
        releaseResources();
        System.gc();

        this.midlet.notifyDestroyed();
        this.midlet.destroyApp(false);
    }

    /**
     * Writes the game to a 150-byte record. Pools go at 0..2, then stats and money as high and low
     * parts of 128, energy, clock and day, gifts at 21..24, the twelve rows at 25..132, the
     * selected row, sound, gender, avatar and name. Exceptions are printed, and the method returns
     * true in every case.
     */
    private boolean saveRecord() {
        byte[] data = new byte[SAVE_RECORD_SIZE];
        RecordStore rs;
        int i;
        try {
            // girls and girlScores stay null until a game is started or loaded, and returning here
            // leaves any earlier save as it was.
            if (this.girls == null || this.girlScores == null) {
                return true;
            }

            rs = RecordStore.openRecordStore("DatingValRecord", true);
            data[0] = this.pointsA;
            data[1] = this.pointsB;
            data[2] = this.pointsC;
            // Charm 1590, for example, is stored as 12 and 54; the cap of 10000 gives a high byte
            // of 78, well within a signed byte.
            data[3] = (byte) (this.statCharm / 128);
            data[4] = (byte) (this.statCharm % 128);
            data[5] = (byte) (this.statHumour / 128);
            data[6] = (byte) (this.statHumour % 128);
            data[7] = (byte) (this.statTenderness / 128);
            data[8] = (byte) (this.statTenderness % 128);
            data[9] = (byte) (this.statFun / 128);
            data[10] = (byte) (this.statFun % 128);
            data[11] = (byte) (this.statSincerity / 128);
            data[12] = (byte) (this.statSincerity % 128);
            data[13] = (byte) (this.statPassion / 128);
            data[14] = (byte) (this.statPassion % 128);
            data[15] = this.energy;
            data[16] = (byte) (this.money / 128);
            data[17] = (byte) (this.money % 128);
            data[18] = (byte) this.clockTicks;
            data[19] = 0;
            data[20] = this.dayCount;
            for (i = 0; i < 4; i++) {
                data[21 + i] = this.gifts[i];
            }

            for (i = 0; i < 12; i++) {
                data[25 + i * 9] = this.girls[i][0];
                data[26 + i * 9] = this.girls[i][1];
                data[27 + i * 9] = this.girls[i][2];
                data[28 + i * 9] = this.girls[i][3];
                data[29 + i * 9] = this.girls[i][4];
                data[30 + i * 9] = this.girls[i][5];
                data[31 + i * 9] = this.girls[i][6];
                data[32 + i * 9] = this.girls[i][7];
                data[33 + i * 9] = this.girls[i][8];
            }
            data[133] = this.selectedGirl;
            // 0 means music off; otherwise volume / 10 is stored, which loadRecord multiplies
            // back.
            data[134] = !this._useMusic ? (byte) 0 : (byte) (this.volume
                    / 10);
            data[135] = (byte) this.gender;
            data[136] = (byte) this.cloth;
            data[137] = (byte) this.head;
            data[138] = (byte) this.eyes;
            data[139] = (byte) this.hair;
            for (i = 0; i < 10; i++) {
                if (this._name.length() > i) {
                    // Letters are stored as offsets from 'A', and empty slots as -1.
                    data[140 + i] = (byte) (this._name.charAt(i) - 'A');
                } else {
                    data[140 + i] = -1;
                }
            }

            // With exactly one record present it is overwritten; otherwise a record is added. In a
            // new store that first record gets id 1, the one loadRecord reads.
            if (rs.getNumRecords() == 1) {
                rs.setRecord(1, data, 0, SAVE_RECORD_SIZE);
            } else {
                rs.addRecord(data, 0, SAVE_RECORD_SIZE);
            }

            rs.closeRecordStore();
        } catch (Exception ex) {
            System.err.println("Exception caught while saving record");
            ex.printStackTrace();
        }

        System.gc();

        return true;
    }

    /**
     * Screen 8. Left and right pick one of the four gifts, wrapping. Confirm buys the highlighted
     * gift when money covers its price of 10, 15, 25 or 5, then leaves the same way cancel does:
     * back to place 6 at its first entry.
     */
    private void updateShop() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);

        boolean cancelPressed = this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED;

        boolean leftPressed = (this.keyStates[KEY_LEFT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM4] == KEY_FLAG_PRESSED);

        boolean rightPressed = (this.keyStates[KEY_RIGHT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM6] == KEY_FLAG_PRESSED);

        if (leftPressed) {
            this.cursor -= 1;
            if (this.cursor < 0) {
                this.cursor = 3;
            }

        }
        if (rightPressed) {
            this.cursor += 1;
            if (this.cursor > 3) {
                this.cursor = 0;
            }

        }
        if (confirmPressed) {
            switch (this.cursor) {
                case 0:
                    if (this.money < 10) {
                        return;
                    }
                    this.money -= 10;
                    this.gifts[0] += 1;
                    break;
                case 1:
                    if (this.money < 15) {
                        return;
                    }
                    this.money -= 15;
                    this.gifts[1] += 1;
                    break;
                case 2:
                    if (this.money < 25) {
                        return;
                    }
                    this.money -= 25;
                    this.gifts[2] += 1;
                    break;
                case 3:
                    if (this.money < 5) {
                        return;
                    }
                    this.money -= 5;
                    this.gifts[3] += 1;
            }

            // A purchase also leaves the shop, so each visit buys one gift.
            cancelPressed = true;
        }
        if (cancelPressed) {
            this.screen = 3;
            this.menuCategory = 6;
            this.cursor = 0;
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Scores each row: the pairs charm + humour, tenderness + fun and sincerity + passion are each
     * weighted 10 plus their trait bit (4, 2 or 1) and divided by 70, then 20 per affection point
     * is added. Trait bits 3, stats 2000, 1000, 1500, 500, 1000, 400 and affection 30 give 428 +
     * 342 + 220 + 600 = 1590, just above SCORE_TIER1.
     */
    private void recalcScores() {
        for (byte k = 0; k < 12; k++) {
            this.girlScores[k] = ((10 + (this.girls[k][5] & 0x4)) * (this.statCharm + this.statHumour) / 70);
            this.girlScores[k] += (10 + (this.girls[k][5] & 0x2))
                    * (this.statTenderness + this.statFun) / 70;
            this.girlScores[k] += (10 + (this.girls[k][5] & 0x1)) * (this.statSincerity + this.statPassion) / 70;

            // Affection above 110 is cut here for every row, so it adds at most 2200 to a score.
            if (this.girls[k][7] > 110) {
                this.girls[k][7] = 110;
            }
            this.girlScores[k] += this.girls[k][7] * 20;
        }
    }

    /**
     * Screen 10. While reply 200 is up, confirm only dismisses it. Afterwards left and right
     * choose among entries 1..3 and 5..7. Confirm adds 10 affection, lowers two stats by
     * pool-weighted amounts, takes 15 energy and 15 money, and returns to the map with the
     * stat-change popup.
     */
    private void updateActionMenu() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);
        boolean cancelPressed = this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED;

        boolean leftPressed = (this.keyStates[KEY_LEFT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM4] == KEY_FLAG_PRESSED);

        boolean rightPressed = (this.keyStates[KEY_RIGHT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM6] == KEY_FLAG_PRESSED);

        // entries 0 and 4 are not selectable here
        if (leftPressed) {
            this.cursor -= 1;
            if (this.cursor < 1) {
                this.cursor = 7;
            }

            if (this.cursor == 4) {
                this.cursor = 3;
            }
        }
        if (rightPressed) {
            this.cursor += 1;
            if (this.cursor > 7) {
                this.cursor = 1;
            }

            if (this.cursor == 4) {
                this.cursor = 5;
            }
        }
        if (confirmPressed) {
            // Confirm with the reply still shown only clears it and costs one tick; the next
            // confirm picks an action.
            if (this.dialogId == 200) {
                this.dialogId = 0;
                this.clockTicks += 1;
                this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
                this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
                clearKeys();
                return;
            }
            // The same snapshot applyAction takes, needed because this path changes stats without
            // going through applyAction.
            this.prevCharm = this.statCharm;
            this.prevHumour = this.statHumour;
            this.prevFun = this.statFun;
            this.prevTenderness = this.statTenderness;
            this.prevPassion = this.statPassion;
            this.prevSincerity = this.statSincerity;
            this.prevEnergy = this.energy;
            this.prevMoney = this.money;
            this.prevAffection = this.girls[this.selectedGirl][7];
            switch (this.cursor) {
                case 1:
                    this.girls[this.selectedGirl][7] += 10;
                    // With pools A 8, B 5, C 7, charm drops by 160 + 140 = 300 and humour by 160 +
                    // 100 = 260; clampStats then keeps both at 0 or above.
                    this.statCharm -= 20 * this.pointsA + 20 * this.pointsC;
                    this.statHumour -= 20 * this.pointsA + 20 * this.pointsB;
                    break;
                case 2:
                    this.girls[this.selectedGirl][7] += 10;
                    this.statTenderness -= 20 * this.pointsB + 20 * this.pointsC;
                    this.statFun -= 20 * this.pointsC + 20 * this.pointsB;
                    break;
                case 3:
                    this.girls[this.selectedGirl][7] += 10;
                    this.statHumour -= 20 * this.pointsA + 20 * this.pointsB;
                    this.statSincerity -= 20 * this.pointsB + 20 * this.pointsA;
                    break;
                case 5:
                    this.girls[this.selectedGirl][7] += 10;
                    this.statPassion -= 20 * this.pointsC + 20 * this.pointsA;
                    this.statSincerity -= 20 * this.pointsB + 20 * this.pointsA;
                    break;
                case 6:
                    this.girls[this.selectedGirl][7] += 10;
                    this.statFun -= 20 * this.pointsC + 20 * this.pointsB;
                    this.statCharm -= 20 * this.pointsA + 20 * this.pointsC;
                    break;
                case 7:
                    this.girls[this.selectedGirl][7] += 10;
                    this.statPassion -= 20 * this.pointsC + 20 * this.pointsA;
                    this.statTenderness -= 20 * this.pointsB + 20 * this.pointsC;
            }

            // Every entry costs the same; clampStats floors energy and money at 0, so money 10
            // ends at 0.
            this.energy -= 15;
            this.money -= 15;

            clampStats();

            this.screen = 3;
            this.cursor = 0;
            this.popupActive = true;
            this.popupTimer = 1;
            this.popupType = 8;
            // Stopping the dialog track and marking music as stopped makes updateMap restart track
            // 0.
            if (this._useMusic) {
                this.sound.stopMusic(this.musicTrack);
                this.musicPlaying = false;
                this.musicTrack = 0;
            }
        }
        // Cancel returns to the dialog choices at no cost.
        if (cancelPressed) {
            this.screen = 4;
            this.cursor = 0;
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Screens 4 and 9. It switches the background to track 1 and greets once per conversation. On
     * confirm it gives the highlighted gift on screen 9, opens gift selection for choice 1, or
     * asks pickResponse to answer choices 0, 2 and 3. Replies 200 and 201 leave for the action
     * screen and the ending.
     */
    private void updateDialog(Graphics g, boolean itemSelection) {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);
        boolean cancelPressed = this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED;
        boolean leftPressed = (this.keyStates[KEY_LEFT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM4] == KEY_FLAG_PRESSED);
        boolean rightPressed = (this.keyStates[KEY_RIGHT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM6] == KEY_FLAG_PRESSED);

        boolean downPressed = (this.keyStates[KEY_NUM8] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_DOWN] == KEY_FLAG_PRESSED);

        boolean upPressed = (this.keyStates[KEY_NUM2] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_UP] == KEY_FLAG_PRESSED);
        // Runs once when the conversation starts; with musicTrack at 1 it does not repeat.
        if (this._useMusic && this.musicTrack != 1) {
            this.sound.stopMusic(this.musicTrack);
            this.musicTrack = 1;
            this.sound.setVolume(this.musicTrack, this.volume);
            this.sound.startMusic(this.musicTrack, false);
            this.musicPlaying = true;
        }

        // The greeting uses category 4 and costs one tick, and responseCount 1 marks it done.
        if (this.responseCount == 0) {
            this.responseCount += 1;
            this.dialogId = pickResponse(this.selectedGirl, (byte) 4, (byte) 0);
            this.clockTicks += 1;
        }
        if (leftPressed || upPressed) {
            this.cursor -= 1;
            if (this.cursor < 0) {
                this.cursor = 3;
            }

        }
        if (rightPressed || downPressed) {
            this.cursor += 1;
            if (this.cursor > 3) {
                this.cursor = 0;
            }

        }
        if (confirmPressed) {
            if (itemSelection) {
                if (this.gifts[this.cursor] > 0) {
                    this.screen = 4;
                    this.dialogId = pickResponse(this.selectedGirl, (byte) 1,
                            this.cursor);
                    // Text 138 is the refusal, and the gift is kept.
                    if (this.dialogId != 138) {
                        this.gifts[this.cursor] -= 1;
                    }

                    this.cursor = 0;
                    // The wished gift's reply adds 6 affection and any other accepted gift adds 2.
                    // girlScores is not rebuilt here, so the change counts from the next
                    // clampStats.
                    if (this.dialogId == 196) {
                        this.girls[this.selectedGirl][7] += 6;
                    }

                    if (this.dialogId == 198) {
                        this.girls[this.selectedGirl][7] += 2;
                    }
                }

            } else if (this.cursor == 1) {
                this.screen = 9;
                this.cursor = 0;
            } else {
                this.responseCount += 1;

                // The greeting counts as 1, so from the eighth choice on the reply is always 142.
                if (this.responseCount > 8) {
                    this.dialogId = 142;
                } else {
                    this.dialogId = pickResponse(this.selectedGirl,
                            this.cursor, (byte) 0);
                }

                // 201 leads to the ending; screen 5 starts at cursor 0, the reply stage of
                // drawEnding.
                if (this.dialogId == 201) {
                    this.screen = 5;
                    this.musicPlaying = false;
                    this.sound.stopMusic(this.musicTrack);
                    this.cursor = 0;
                    this.responseCount = 0;
                }
                if (this.dialogId == 200) {
                    this.screen = 10;
                    this.cursor = 1;
                    this.responseCount = 0;
                }
            }

        }
        // Cancel on screen 4 ends the conversation and goes back to place 5 with track 0. On
        // screen 9 it only returns to the choices.
        if (cancelPressed) {
            if (!itemSelection) {
                this.menuCategory = 5;
                this.screen = 3;
                this.responseCount = 0;
                this.dialogId = 0;
                if (this._useMusic) {
                    this.sound.stopMusic(this.musicTrack);
                    this.musicTrack = 0;
                    this.sound.setVolume(this.musicTrack, this.volume);
                    this.sound.startMusic(this.musicTrack, false);
                }
            } else {
                this.screen = 4;
            }
            this.cursor = 0;
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Confirm steps cursor through the ending stages. Reaching 2 or 11 deletes the save and opens
     * the title on the credits page, so a finished game cannot be continued.
     */
    private void updateEnding() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);

        if (confirmPressed) {
            this.cursor += 1;
            // 2 follows the stages 0 and 1 reached through reply 201, and 11 follows the day-31
            // stage 10.
            if (this.cursor == 2 || this.cursor == 11) {
                deleteSaveRecord();
                this.screen = 2;
                this.cursor = 0;
                this.menuCategory = 0;
                this.musicPlaying = false;
                this.subScreen = 3;
            }
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Input for the title page in subScreen: the cursor wraps over 7 entries on the main list and
     * 2 on options. Confirm acts on the entry, and cancel returns to the main list.
     */
    private void updateTitle() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);

        boolean cancelPressed = this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED;

        boolean upPressed = (this.keyStates[KEY_NUM2] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_UP] == KEY_FLAG_PRESSED);

        boolean leftPressed = (this.keyStates[KEY_LEFT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM4] == KEY_FLAG_PRESSED);

        boolean rightPressed = (this.keyStates[KEY_RIGHT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM6] == KEY_FLAG_PRESSED);

        boolean downPressed = (this.keyStates[KEY_NUM8] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_DOWN] == KEY_FLAG_PRESSED);

        if (this._useMusic && !this.musicPlaying) {
            this.sound.stopMusic(this.musicTrack);
            this.musicTrack = 0;
            this.sound.setVolume(this.musicTrack, this.volume);
            this.sound.startMusic(this.musicTrack, false);
            this.musicPlaying = true;
        }
        // Counts the failed-load message down every frame, never below 0.
        if (--this.popupTimer < 0) {
            this.popupTimer = 0;
        }
        if (upPressed) {
            if (this.subScreen == 0 && --this.cursor < 0) {
                this.cursor = 6;
            }
            if (this.subScreen == 1 && --this.cursor < 0) {
                this.cursor = 1;
            }
        }
        if (downPressed) {
            if (this.subScreen == 0 && ++this.cursor > 6) {
                this.cursor = 0;
            }
            if (this.subScreen == 1 && ++this.cursor > 1) {
                this.cursor = 0;
            }
        }
        // Volume changes only on the options page with music on, in steps of 10 within 0..100, and
        // applies to the running track at once.
        if (this.subScreen == 1 && this._useMusic) {
            if (leftPressed && (this.volume -= 10) < 0) {
                this.volume = 0;
            }
            if (rightPressed && (this.volume += 10) > 100) {
                this.volume = 100;
            }
            if (leftPressed || rightPressed) {
                this.sound.setVolume(this.musicTrack, this.volume);
            }
        }
        if (confirmPressed) {
            switch (this.subScreen) {
                case 0:
                    switch (this.cursor) {
                        // Main list: 0 the cutscene on screen 13, 1 a new game starting at name
                        // entry, 2 the saved game, 3 options, 4 help, 5 credits, 6 quit (screen 6
                        // ends run).
                        case 0:
                            this.screen = 13;
                            this.cursor = 0;
                            break;
                        case 1:
                            this.screen = 25;
                            this._name = "";
                            this.cursor = 0;
                            this.subScreen = 0;
                            break;
                        case 2: {
                            // The music choice already made on screen 20 wins over the saved flag.
                            boolean musicWasOn = this._useMusic;
                            if (!loadRecord()) {
                                this.popupTimer = 30;
                                break;
                            }
                            this._useMusic = musicWasOn;
                            this.screen = 3;
                            this.menuCategory = 0;
                            this.cursor = 0;
                            this.popupActive = false;
                            // Restarts the free half-hour timer from the moment play resumes.
                            this.lastBonusMillis = System.currentTimeMillis();
                            break;
                        }
                        case 3:
                            this.subScreen = 1;
                            this.cursor = 0;
                            break;
                        case 4:
                            this.subScreen = 2;
                            this.cursor = 0;
                            break;
                        case 5:
                            this.subScreen = 3;
                            break;
                        case 6:
                            this.screen = 6;
                            break;
                    }
                    break;
                case 1:
                    // Options: entry 0 reopens the language choice and entry 1 toggles music;
                    // turning music off stops the track at once.
                    if (this.cursor == 0) {
                        this.screen = 12;
                        this.cursor = 0;
                    } else {
                        this._useMusic = !this._useMusic;
                    }
                    if (!this._useMusic) {
                        this.sound.stopMusic(this.musicTrack);
                        this.musicPlaying = false;
                    }
                    break;
                case 2:
                    // Help: confirm on page 0 turns to page 1, and on page 1 goes back.
                    if (this.cursor == 0) {
                        this.cursor += 1;
                        break;
                    }
                    this.subScreen = 0;
                    this.cursor = 0;
                    break;
                case 3:
                    this.subScreen = 0;
                    this.cursor = 0;
                    break;
            }
        }
        if (cancelPressed) {
            this.subScreen = 0;
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Screen 3 input. While a popup is active it serves only the popup and returns. Otherwise it
     * keeps track 0 playing and moves the cursor over the map or the current place. Confirm runs
     * checkChoice and applyAction, and cancel opens the profile at place 1 or the schedule
     * elsewhere, including the map.
     */
    private void updateMap() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);

        boolean cancelPressed = this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED;
        boolean leftPressed = (this.keyStates[KEY_LEFT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM4] == KEY_FLAG_PRESSED);

        boolean rightPressed = (this.keyStates[KEY_RIGHT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM6] == KEY_FLAG_PRESSED);

        boolean upPressed = (this.keyStates[KEY_UP] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM2] == KEY_FLAG_PRESSED);

        boolean downPressed = (this.keyStates[KEY_DOWN] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM8] == KEY_FLAG_PRESSED);

        // the clock advances half an hour every three minutes of play
        if (System.currentTimeMillis() > this.lastBonusMillis + 180000L) {
            this.clockTicks += 1;
            this.lastBonusMillis = System.currentTimeMillis();
        }
        // A popup takes all input for this frame, and the rest of updateMap is skipped.
        if (this.popupActive) {
            // Profile menu: 0 stats card, 1 conquest page starting at row 0, 2 close, 3 music
            // toggle, 4 save and return to the title.
            if (this.popupType == 1) {
                if (this.profileSection == 0) {
                    if (confirmPressed) {
                        if (this.profileMenuIndex == 4) {
                            saveRecord();
                            // popupActive stays set here; loading a game or starting a new one
                            // clears it.
                            this.screen = 2;
                            this.subScreen = 0;
                            this.cursor = 0;
                            this.selectedGirl = 0;
                            this.popupType = 0;
                            this.popupTimer = 0;
                        } else if (this.profileMenuIndex == 2) {
                            this.popupActive = false;
                            this.cursor = 0;
                        } else if (this.profileMenuIndex == 3) {
                            this._useMusic = !this._useMusic;
                        } else if (this.profileMenuIndex <= 1) {
                            this.profileSection = (byte) (this.profileMenuIndex + 1);
                            this.selectedGirl = 0;
                        }
                    } else if (cancelPressed) {
                        this.popupActive = false;
                        this.cursor = 0;
                    }
                    if (!this._useMusic) {
                        this.sound.stopMusic(this.musicTrack);
                        this.musicPlaying = false;
                    }
                    if (upPressed) {
                        this.profileMenuIndex -= 1;
                        if (this.profileMenuIndex < 0) {
                            this.profileMenuIndex = 4;
                        }

                    }
                    if (downPressed) {
                        this.profileMenuIndex += 1;
                        if (this.profileMenuIndex > 4) {
                            this.profileMenuIndex = 0;
                        }

                    }
                } else if (this.profileSection == 1) {
                    if (confirmPressed || cancelPressed) {
                        this.profileSection = 0;
                    }
                } else if (this.profileSection == 2) {
                    // The conquest page browses all 12 rows with wrapping, and the row chosen here
                    // stays selected after the page closes.
                    if (this.keyStates[KEY_LEFT] > 0
                            || this.keyStates[KEY_UP] > 0
                            || this.keyStates[KEY_NUM4] > 0
                            || this.keyStates[KEY_NUM2] > 0) {
                        this.selectedGirl -= 1;
                        if (this.selectedGirl < 0) {
                            this.selectedGirl = 11;
                        }
                    } else if (this.keyStates[KEY_RIGHT] > 0
                            || this.keyStates[KEY_DOWN] > 0
                            || this.keyStates[KEY_NUM8] > 0
                            || this.keyStates[KEY_NUM6] > 0) {
                        this.selectedGirl += 1;
                        if (this.selectedGirl > 11) {
                            this.selectedGirl = 0;
                        }
                    }
                    if (confirmPressed || cancelPressed) {
                        this.profileSection = 0;
                    }
                }
            } else if (cancelPressed || confirmPressed || leftPressed
                    || upPressed || rightPressed || downPressed) {
                this.popupActive = false;
            }
            this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
            this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
            clearKeys();
            return;
        }
        if (this._useMusic && !this.musicPlaying) {
            this.sound.stopMusic(this.musicTrack);
            this.musicTrack = 0;
            this.sound.setVolume(this.musicTrack, this.volume);
            this.sound.startMusic(this.musicTrack, false);
            this.musicPlaying = true;
        }
        if (this.menuCategory == 0) {
            // vertical moves between the buildings laid out on the map
            if (downPressed) {
                if (this.cursor == 0 || this.cursor == 1) {
                    this.cursor += 3;
                } else {
                    if (this.cursor == 2) {
                        this.cursor = 7;
                    } else {
                        if (this.cursor == 3 || this.cursor == 4) {
                            this.cursor += 2;
                        } else {
                            if (this.cursor == 5 || this.cursor == 6
                                    || this.cursor == 7) {
                                this.cursor -= 5;
                            }
                        }
                    }
                }
            }
            // Up undoes each down move on the map; buildings 2 and 7 simply swap in either
            // direction.
            if (upPressed) {
                if (this.cursor == 3 || this.cursor == 4) {
                    this.cursor -= 3;
                } else {
                    if (this.cursor == 7) {
                        this.cursor = 2;
                    } else {
                        if (this.cursor == 5 || this.cursor == 6) {
                            this.cursor -= 2;
                        } else {
                            if (this.cursor == 0 || this.cursor == 1
                                    || this.cursor == 2) {
                                this.cursor += 5;
                            }
                        }
                    }
                }
            }
        } else if (downPressed) {
            // Inside a place, down jumps straight to the leave entry.
            this.cursor = (byte) (choiceCounts[this.menuCategory] - 1);
        }

        // Left and right wrap over the entries of the map or the current place, e.g. 8 on the map
        // and 3 at place 2.
        if (leftPressed) {
            this.cursor -= 1;
            if (this.cursor < 0) {
                this.cursor = (byte) (choiceCounts[this.menuCategory] - 1);
            }

        }
        if (rightPressed) {
            this.cursor += 1;
            if (this.cursor > choiceCounts[this.menuCategory] - 1) {
                this.cursor = 0;
            }

        }
        if (confirmPressed) {
            switch (this.menuCategory) {
                case 0:
                    switch (this.cursor) {
                        case 0:
                            this.menuCategory = 1;
                            break;
                        case 1:
                            this.menuCategory = 2;
                            break;
                        case 2:
                            this.menuCategory = 3;
                            break;
                        case 3:
                            this.menuCategory = 4;
                            break;
                        case 4:
                            this.menuCategory = 5;
                            break;
                        case 5:
                            this.menuCategory = 6;
                            break;
                        case 6:
                            this.menuCategory = 7;
                            break;
                        case 7:
                            this.menuCategory = 8;
                    }

                    this.cursor = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // The action id combines place and entry: place 8 entry 1, for example, gives
                    // 81.
                    if (checkChoice()) {
                        applyAction((byte) (this.menuCategory * 10 + this.cursor));
                    }

                    break;
                default:
                    System.err.println("where are you ?");
            }

        }
        // Cancel never closes a place; it opens an overlay that the next key dismisses.
        if (cancelPressed) {
            this.popupActive = true;
            if (this.menuCategory == 1) {
                this.cursor = 0;
                this.popupType = 1;
                this.popupTimer = 1;
                this.profileSection = 0;
                this.profileMenuIndex = 0;
            } else {
                this.popupType = 3;
                this.popupTimer = 1;
            }

        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Screen 12. Up and down choose one of six language codes. Confirm stores the code in
     * game_2.sLang, then builds text from the translation file and opens the music question on
     * screen 20.
     */
    private void updateLanguage() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);

        boolean downPressed = (this.keyStates[KEY_NUM8] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_DOWN] == KEY_FLAG_PRESSED);

        boolean upPressed = (this.keyStates[KEY_NUM2] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_UP] == KEY_FLAG_PRESSED);

        String[] lang = new String[]{"fr", "de",
                "en", "es", "it", "pt"};
        if (upPressed) {
            this.cursor -= 1;
            if (this.cursor < 0) {
                this.cursor = 5;
            }

        }
        if (downPressed) {
            this.cursor += 1;
            if (this.cursor > 5) {
                this.cursor = 0;
            }

        }
        if (confirmPressed) {
            game_2.sLang = lang[this.cursor];
            this.text = new MultiOutPut(176, 208, 1, 0, "/level/trad.txt");
            System.gc();
            this.screen = 20;
            this.cursor = 0;
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Screen 11. With _meetingIntro 0 the instructions stay until confirm or cancel. With 1, left
     * and right pick one of the 12 rows, wrapping, and confirm starts the dialog on screen 4.
     */
    private void updateMeetingIntro() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);
        boolean cancelPressed = this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED;
        boolean leftPressed = (this.keyStates[KEY_LEFT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM4] == KEY_FLAG_PRESSED);
        boolean rightPressed = (this.keyStates[KEY_RIGHT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM6] == KEY_FLAG_PRESSED);

        if (this._meetingIntro == 1) {
            if (leftPressed && --this.selectedGirl < 0) {
                this.selectedGirl = 11;
            }
            if (rightPressed && ++this.selectedGirl > 11) {
                this.selectedGirl = 0;
            }
            if (confirmPressed) {
                this.screen = 4;
                this.cursor = 0;
            }
            if (cancelPressed) {
                this.screen = 3;
                this.cursor = 0;
            }
        } else if (confirmPressed || cancelPressed) {
            // Either key turns the instructions into the row picker, which starts at the row
            // selected last.
            this._meetingIntro = 1;
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Screen 7. Up and down pick a pool; left takes a point back and right spends one while any
     * remain, with each pool kept within 0..10. Confirm needs all 20 points spent and every pool
     * above 0; it then sets the starting stats, builds the characters and opens the map. Cancel
     * distributes the points at random.
     */
    private void updateCreateProfile() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED);
        boolean cancelPressed = this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED;
        boolean leftPressed = (this.keyStates[KEY_LEFT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM4] == KEY_FLAG_PRESSED);
        boolean rightPressed = (this.keyStates[KEY_RIGHT] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM6] == KEY_FLAG_PRESSED);
        boolean upPressed = (this.keyStates[KEY_UP] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM2] == KEY_FLAG_PRESSED);
        boolean downPressed = (this.keyStates[KEY_DOWN] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM8] == KEY_FLAG_PRESSED);

        // The pool selection wraps, so up from A reaches C.
        if (upPressed && --this.cursor < 0) {
            this.cursor = 2;
        }
        if (downPressed && ++this.cursor > 2) {
            this.cursor = 0;
        }
        if (leftPressed) {
            switch (this.cursor) {
                case 0:
                    if (--this.pointsA < 0) {
                        this.pointsA = 0;
                        break;
                    }
                    this.pointsLeft++;
                    break;
                case 1:
                    if (--this.pointsB < 0) {
                        this.pointsB = 0;
                        break;
                    }
                    this.pointsLeft++;
                    break;
                case 2:
                    if (--this.pointsC < 0) {
                        this.pointsC = 0;
                        break;
                    }
                    this.pointsLeft++;
                    break;
            }
        }
        // Right is ignored once all 20 points are spent, and a pool already at 10 keeps its
        // points.
        if (rightPressed && this.pointsLeft > 0) {
            switch (this.cursor) {
                case 0:
                    if (++this.pointsA > 10) {
                        this.pointsA = 10;
                        break;
                    }
                    this.pointsLeft--;
                    break;
                case 1:
                    if (++this.pointsB > 10) {
                        this.pointsB = 10;
                        break;
                    }
                    this.pointsLeft--;
                    break;
                case 2:
                    if (++this.pointsC > 10) {
                        this.pointsC = 10;
                        break;
                    }
                    this.pointsLeft--;
                    break;
            }
        }
        // All three pools must be above 0. With pools 10, 10, 0 the screen shows texts 209 and 210
        // instead.
        if (confirmPressed && this.pointsLeft == 0 && this.pointsC > 0
                && this.pointsA > 0 && this.pointsB > 0) {
            // Each pool seeds two stats as (points - 1) * 200 and (points - 3) * 200, floored at
            // 0. A 8 gives charm 1400 and humour 1000; A 2 gives charm 200 and humour 0.
            this.statCharm = (short) ((this.pointsA - 1) * 200);
            this.statHumour = (short) ((this.pointsA - 3) * 200);
            this.statTenderness = (short) ((this.pointsB - 1) * 200);
            this.statFun = (short) ((this.pointsC - 3) * 200);
            this.statSincerity = (short) ((this.pointsB - 3) * 200);
            this.statPassion = (short) ((this.pointsC - 1) * 200);
            if (this.statCharm < 0) {
                this.statCharm = 0;
            }
            if (this.statHumour < 0) {
                this.statHumour = 0;
            }
            if (this.statTenderness < 0) {
                this.statTenderness = 0;
            }
            if (this.statFun < 0) {
                this.statFun = 0;
            }
            if (this.statSincerity < 0) {
                this.statSincerity = 0;
            }
            if (this.statPassion < 0) {
                this.statPassion = 0;
            }
            // initPlayerData reads the pools just set and then gives money and energy their
            // starting values.
            initPlayerData();
            this.screen = 3;
            this.popupActive = false;
            this.menuCategory = 0;
            this.cursor = 0;
            // Starts the clock bonus timer, and the new game begins at tick 18 (09:00) of day 0
            // (15 January) with no gifts and row 0 selected, whatever a loaded save or an ending
            // left.
            this.lastBonusMillis = System.currentTimeMillis();
            this.clockTicks = 18;
            this.dayCount = 0;
            this.gifts = new byte[4];
            this.selectedGirl = 0;
        }
        if (cancelPressed) {
            // automatic distribution of the 20 points
            do {
                // A and B each fall in 1..9 with a sum of at least 10, so C = 20 - A - B lands in
                // 2..10; A 4 and B 7, for example, leave C 9.
                this.pointsA = (byte) (randomize(9) + 1);
                this.pointsB = (byte) (randomize(9) + 1);
            } while (this.pointsA + this.pointsB < 10);
            this.pointsC = (byte) (20 - this.pointsA - this.pointsB);
            this.pointsLeft = 0;
        }
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }

    /**
     * Shared by screens 13 and 14. It starts track 0 when music is on and musicPlaying is false,
     * lets any confirm or soft key skip to the title with the cutscene state reset, and advances
     * animTimer once per frame.
     */
    private void updateCutsceneTimer() {
        boolean confirmPressed = (this.keyStates[KEY_OK] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT1] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_NUM5] == KEY_FLAG_PRESSED
                || this.keyStates[KEY_SOFT2] == KEY_FLAG_PRESSED);
        if (this._useMusic && !this.musicPlaying) {
            this.sound.stopMusic(this.musicTrack);
            this.musicTrack = 0;
            this.sound.setVolume(this.musicTrack, this.volume);
            this.sound.startMusic(this.musicTrack, false);
            this.musicPlaying = true;
        }

        if (confirmPressed) {
            this.screen = 2;
            this.subScreen = 0;
            this.cursor = 0;
            this.animTimer = 0;
            this.animPhase = 0;
            this.animOffset = 0;
        }
        this.animTimer += 1;
        this.keyStates[KEY_SOFT1] = this.keyStates[KEY_NUM5] = this.keyStates[KEY_OK] = KEY_FLAG_IDLE;
        this.keyStates[KEY_SOFT2] = KEY_FLAG_IDLE;
        clearKeys();
    }
}
