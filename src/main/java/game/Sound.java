package game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects, one player per track number: 0 main, 1 dialog, 2 romance, 3 triste,
 * 4 buzzer, 5 fx. A track that cannot be loaded or played stays silent and the game goes on. A
 * player that has closed, as some do at the end of their media, is made again when it is next
 * started.
 */
class Sound {

    private static final byte TRACK_COUNT = 6;

    private GameScreen game;
    private Player[] players;
    private String[] paths;
    private boolean[] midiTracks;
    private boolean[] loopTracks;
    private int[] levels;

    public Sound(GameScreen game) {
        this.game = game;
        this.players = new Player[TRACK_COUNT];
        this.paths = new String[TRACK_COUNT];
        this.midiTracks = new boolean[TRACK_COUNT];
        this.loopTracks = new boolean[TRACK_COUNT];
        this.levels = new int[]{100, 100, 100, 100, 100, 100};
    }

    /**
     * Loads track n from a resource. midi tells a MIDI file from a WAV file; loop makes the track
     * repeat until it is stopped (the main and dialog music).
     */
    public void load(String path, boolean midi, boolean loop, int n) {
        this.paths[n] = path;
        this.midiTracks[n] = midi;
        this.loopTracks[n] = loop;
        open(n);
    }

    private void open(int n) {
        try {
            InputStream is = getClass().getResourceAsStream(this.paths[n]);
            Player p = Manager.createPlayer(is, this.midiTracks[n] ? "audio/midi" : "audio/x-wav");
            p.realize();
            p.prefetch();
            if (this.loopTracks[n]) {
                p.setLoopCount(-1);
            }
            this.players[n] = p;
            applyVolume(n);
        } catch (Exception ex) {
            this.players[n] = null;
        }
    }

    /**
     * Starts track n when music is on. fromStart rewinds it first, as the effects and the ending
     * songs need each time they play; the looping music goes on where it stopped.
     */
    public void startMusic(int n, boolean fromStart) {
        if (!this.game._useMusic || this.paths[n] == null) {
            return;
        }
        if (this.players[n] == null || this.players[n].getState() == Player.CLOSED) {
            open(n);
        }
        Player p = this.players[n];
        if (p == null) {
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
     * Sets the level of track n from the game's 0..100 volume; lower values count as 0. The level
     * is kept for a player made again.
     */
    public void setVolume(int n, int level) {
        this.levels[n] = level < 0 ? 0 : level;
        applyVolume(n);
    }

    private void applyVolume(int n) {
        if (this.players[n] == null) {
            return;
        }
        VolumeControl vc = (VolumeControl) this.players[n].getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(this.levels[n]);
        }
    }

    /**
     * Closes every player.
     */
    public void freeMusic() {
        for (byte k = 0; k < TRACK_COUNT; k++) {
            if (this.players[k] != null) {
                this.players[k].close();
                this.players[k] = null;
            }
        }
    }
}
