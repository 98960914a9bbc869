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
     * Ends the MIDlet. GameScreen calls it from run and hideNotify, and the host calls it too
     * (hiding the canvas on the way), so the host is told only once.
     */
    public void destroyApp(boolean unconditional) {
        if (!this.destroyed) {
            this.destroyed = true;
            notifyDestroyed();
        }
    }
}
