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
     * Ends the MIDlet, once. GameScreen calls it from run and hideNotify. The host is told only
     * when another screen has taken the canvas's place; when the host itself ends the MIDlet, it
     * hides the canvas while it is still current, and needs no telling.
     */
    public void destroyApp(boolean unconditional) {
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        if (Display.getDisplay(this).getCurrent() != this.canvas) {
            notifyDestroyed();
        }
    }
}
