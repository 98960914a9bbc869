package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's headless mode, presses the phone's keys
 * through GameScreen's own key handling and reads the game's state.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static final long TIMEOUT = 10000L;

    static GameScreen game;
    private static boolean started;

    private Phone() {
    }

    /** Starts the emulator once per test JVM, or the MIDlet again after ending a running one. */
    static GameScreen start() throws Exception {
        stop();
        GameScreen old = game;
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    "game.game_2"});
        } else {
            Method instance = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            ((org.microemu.app.Common) instance.invoke(null)).initMIDlet(true);
        }
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            Object m = MIDletBridge.getCurrentMIDlet();
            if (m instanceof game_2 && ((game_2) m).canvas != null && ((game_2) m).canvas != old
                    && Display.getDisplay((MIDlet) m).getCurrent() == ((game_2) m).canvas) {
                game = ((game_2) m).canvas;
                return game;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not show its canvas");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the game on a phone with no save, as the first time. */
    static GameScreen fresh() throws Exception {
        stop();
        if (!started) {
            return start();
        }
        try {
            RecordStore.deleteRecordStore("DatingValRecord");
        } catch (RecordStoreException ex) {
            // no save
        }
        return start();
    }

    /** The game's one saved record. */
    static byte[] savedRecord() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("DatingValRecord", false);
        org.junit.Assert.assertEquals(1, rs.getNumRecords());
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    /** Starts a fresh game and answers the language (cursor steps down) and music prompts. */
    static GameScreen toTitle(int language, boolean music) throws Exception {
        fresh();
        return answerPrompts(language, music);
    }

    /** From the loading screen of a started game, answers the language and music prompts. */
    static GameScreen answerPrompts(int language, boolean music) throws Exception {
        waitScreen(12);
        for (int i = 0; i < language; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitScreen(20);
        if (!music) {
            key(DOWN);
        }
        key(FIRE);
        waitScreen(14);
        key(SOFT1);
        waitScreen(2);
        return game;
    }

    /** A new game with the name AB, the first look and the points drawn by the Auto key. */
    static GameScreen toMap(boolean music) throws Exception {
        toTitle(2, music);
        return newGame();
    }

    /** From the title, a new game with the name AB, the first look and points drawn by Auto. */
    static GameScreen newGame() throws Exception {
        key(DOWN);
        key(FIRE);
        waitScreen(25);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(LEFT);
        key(LEFT);
        key(FIRE);
        waitScreen(26);
        key(SOFT1);
        waitScreen(7);
        key(SOFT2);
        key(SOFT1);
        waitScreen(3);
        return game;
    }

    /** From a new game's map to the dialog with the first character of the meeting spot. */
    static GameScreen toDialog(boolean music) throws Exception {
        toMap(music);
        return meet();
    }

    /** From the town map at an open hour, flirting at the meeting spot up to the dialog. */
    static GameScreen meet() throws Exception {
        key(RIGHT);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        waitScreen(11);
        key(FIRE);
        key(FIRE);
        waitScreen(4);
        return game;
    }

    /** On the town map, walks right to building b (0..7) and enters it. */
    static void enter(int b) throws Exception {
        keys(RIGHT, b);
        key(FIRE);
        waitFor("menuCategory", Byte.valueOf((byte) (b + 1)));
    }

    /** Inside a place, walks right to entry e and confirms it. */
    static void choose(int e) throws Exception {
        keys(RIGHT, e);
        key(FIRE);
    }

    static void setByte(String name, int value) throws Exception {
        set(name, Byte.valueOf((byte) value));
    }

    static void setShort(String name, int value) throws Exception {
        set(name, Short.valueOf((short) value));
    }

    /**
     * Ends the running game as its exit does, so that the next start makes a new one. The frame
     * loop of a game ended by hiding it may go on (a phone ends its thread); it is ended the same
     * way.
     */
    static void stop() throws Exception {
        if (game != null && loopRuns()) {
            setByte("screen", 6);
        }
        waitEnded();
    }

    /** Waits until the game's frame loop and the host's ending of the MIDlet are over. */
    static void waitEnded() throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (loopRuns() || MIDletBridge.getCurrentMIDlet() instanceof game_2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not end");
            }
            Thread.sleep(10);
        }
        Thread.sleep(100);
    }

    /**
     * Tells whether a frame loop runs. A loop left waiting on the display of a MIDlet that has
     * ended (hidden games leave theirs so) waits for good, and does not count.
     */
    private static boolean loopRuns() {
        boolean ended = !(MIDletBridge.getCurrentMIDlet() instanceof game_2);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().equals("game.GameScreen") && e.getMethodName().equals("run")
                        && !(ended && t.getKey().getState() == Thread.State.WAITING)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The players of the running game's Sound, by track. */
    static javax.microedition.media.Player[] players() throws Exception {
        Object sound = get("sound");
        Field f = Sound.class.getDeclaredField("players");
        f.setAccessible(true);
        return (javax.microedition.media.Player[]) f.get(sound);
    }

    static boolean playing(int track) throws Exception {
        javax.microedition.media.Player p = players()[track];
        return p != null && p.getState() == javax.microedition.media.Player.STARTED;
    }

    private static int slot(int code) {
        if (code < 0) {
            return new int[]{0, 2, 3, 4, 5, 18, 0, 1}[-code];
        }
        return code == 42 ? 16 : code == 35 ? 17 : code - 48 + 6;
    }

    /**
     * Presses a key and lets it go once a frame has read it (or a second passed). The key events
     * go through the display's event queue, as a phone's do, so that none lands inside a frame.
     */
    static void key(final int code) throws Exception {
        pressUntilRead(code);
        onEventThread(() -> game.keyReleased(code));
        frames(1);
    }

    /**
     * Presses the key that ends the MIDlet and lets it go as key does, but waits on nothing of the
     * display once a frame has read the key: the MIDlet may have ended by then.
     */
    static void lastKey(final int code) throws Exception {
        final GameScreen g = game;
        Display display = Display.getDisplay(g.midlet);
        pressUntilRead(code);
        display.callSerially(() -> g.keyReleased(code));
    }

    private static void pressUntilRead(final int code) throws Exception {
        byte[] keys = (byte[]) get("keyStates");
        onEventThread(() -> game.keyPressed(code));
        long end = System.currentTimeMillis() + 1000L;
        while (keys[slot(code)] == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    /** Waits for about n frames (a frame lasts 40 ms), then for the event queue. */
    static void frames(int n) throws Exception {
        Thread.sleep(45L * n);
        onEventThread(() -> { });
    }

    private static void onEventThread(Runnable r) throws Exception {
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(game.midlet).callSerially(() -> {
            r.run();
            synchronized (done) {
                ran[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + TIMEOUT;
            while (!ran[0]) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the event queue is stuck");
                }
                done.wait(100);
            }
        }
    }

    static void waitScreen(int screen) throws Exception {
        waitFor("screen", Byte.valueOf((byte) screen));
        frames(1);
    }

    /** Waits until a field of the game holds the value. */
    static void waitFor(String name, Object value) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!value.equals(get(name))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + get(name) + ", not " + value);
            }
            Thread.sleep(10);
        }
    }

    /** Presses a key n times. */
    static void keys(int code, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            key(code);
        }
    }

    static Object get(String name) throws Exception {
        return field(name).get(game);
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        field(name).set(game, value);
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
