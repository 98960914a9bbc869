package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects, one player per track number: 0 main, 1 dialog, 2 romance, 3 triste,
 * 4 buzzer, 5 fx. A track that cannot be loaded or played stays silent and the game goes on.
 */
class Sound {

    private static final byte TRACK_COUNT = 6;

    private GameScreen game;
    private Player[] players;

    public Sound(GameScreen game) {
        this.game = game;
        this.players = new Player[TRACK_COUNT];
    }

    /**
     * Loads track n from a resource. midi tells a MIDI file from a WAV file; loop makes the track
     * repeat until it is stopped (the main and dialog music).
     */
    public void load(String path, boolean midi, boolean loop, int n) {
        try {
            InputStream is = getClass().getResourceAsStream(path);
            Player p = Manager.createPlayer(is, midi ? "audio/midi" : "audio/x-wav");
            p.realize();
            p.prefetch();
            if (loop) {
                p.setLoopCount(-1);
            }
            this.players[n] = p;
        } catch (Exception ex) {
            this.players[n] = null;
        }
    }

    /**
     * Starts track n when music is on. fromStart rewinds it first, as the effects and the ending
     * songs need each time they play; the looping music goes on where it stopped.
     */
    public void startMusic(int n, boolean fromStart) {
        Player p = this.players[n];
        if (p == null || !this.game._useMusic) {
            return;
        }
        try {
            if (fromStart) {
                p.setMediaTime(0L);
            }
            p.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Stops track n if it plays; a track that does not play is left alone.
     */
    public void stopMusic(int n) {
        Player p = this.players[n];
        if (p == null || p.getState() != Player.STARTED) {
            return;
        }
        try {
            p.stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the level of track n from the game's 0..100 volume; lower values count as 0.
     */
    public void setVolume(int n, int level) {
        Player p = this.players[n];
        if (p == null) {
            return;
        }
        VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(level < 0 ? 0 : level);
        }
    }

    /**
     * Closes every player.
     */
    public void freeMusic() {
        for (byte k = 0; k < TRACK_COUNT; k = (byte) (k + 1)) {
            if (this.players[k] != null) {
                this.players[k].close();
                this.players[k] = null;
            }
        }
    }
}
