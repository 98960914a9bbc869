package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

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

    /** Starts the emulator once per test JVM, or the MIDlet again after it ended. */
    static GameScreen start() throws Exception {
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

    /** Starts the game and answers the language (cursor steps down) and music prompts. */
    static GameScreen toTitle(int language, boolean music) throws Exception {
        start();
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

    private static int slot(int code) {
        if (code < 0) {
            return new int[]{0, 2, 3, 4, 5, 18, 0, 1}[-code];
        }
        return code == 42 ? 16 : code == 35 ? 17 : code - 48 + 6;
    }

    /** Presses a key, waits until a frame has read it (or a second passed), then lets it go. */
    static void key(int code) throws Exception {
        byte[] keys = (byte[]) get("keyStates");
        game.keyPressed(code);
        long end = System.currentTimeMillis() + 1000L;
        while (keys[slot(code)] == 1 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        game.keyReleased(code);
        frames(1);
    }

    /** Waits until n frames have been drawn. */
    static void frames(int n) throws Exception {
        long t = ((Long) get("frameStart")).longValue();
        for (int i = 0; i < n; i++) {
            long end = System.currentTimeMillis() + TIMEOUT;
            while (((Long) get("frameStart")).longValue() == t) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no frame drawn");
                }
                Thread.sleep(5);
            }
            t = ((Long) get("frameStart")).longValue();
        }
    }

    static void waitScreen(int screen) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (((Number) get("screen")).intValue() != screen) {
            if (System.currentTimeMillis() > end) {
                StringBuilder sb = new StringBuilder();
                for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    sb.append(e.getKey().getName()).append('\n');
                    for (StackTraceElement el : e.getValue()) sb.append("  ").append(el).append('\n');
                }
                System.out.println(sb);
                throw new AssertionError("screen " + screen + " not reached, still " + get("screen"));
            }
            Thread.sleep(10);
        }
        frames(1);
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
