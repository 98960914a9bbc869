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
     * when the canvas is no longer shown (another screen or a call took its place); when the
     * MIDlet is already ending, the host hides the canvas while it is still shown, and needs no
     * telling again.
     */
    public void destroyApp(boolean unconditional) {
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        if (this.canvas != null && !this.canvas.isShown()) {
            notifyDestroyed();
        }
    }
}
