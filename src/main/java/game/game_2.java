package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The first startApp creates the one GameScreen and makes it current; later calls
 * only show it again.
 */
public class game_2 extends MIDlet {

    /**
     * Language code chosen on the language screen, read by MultiOutPut.
     */
    static String sLang = "en";

    GameScreen canvas = null;
    private boolean destroyed = false;

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    /**
     * Ends the MIDlet. GameScreen calls it with false from run and hideNotify, which tells the
     * host once; the host's own call (true) only marks the MIDlet as ended.
     */
    public void destroyApp(boolean unconditional) {
        if (!unconditional && !this.destroyed) {
            notifyDestroyed();
        }
        this.destroyed = true;
    }
}
