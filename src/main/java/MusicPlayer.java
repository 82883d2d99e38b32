/*
 * Plays MIDI music through the MIDP media Manager, with the player and its settings held in static
 * fields shared by play and stop. play closes any earlier player, loads /mid/ plus the track field
 * plus .mid, realizes, prefetches, sets the loop count and volume, then starts; stop closes the
 * player.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public static byte mode = 0;
    private static Player player;
    static int state = 0;
    static int track = -1;
    static int loops = -1;
    static int volume = 60;

    /**
     * Returns at once while state is 1. After a load track is 0, so later calls reload only when
     * GameScreen.musicChanged is set, and that flag is cleared after start.
     */
    public static void play(int trackId, int loopCount) {
        if (state == 1) {
            return;
        }
        if (GameScreen.musicChanged || track != 0) {
            // -1 means no player exists yet, so close is skipped.
            if (track != -1) {
                try {
                    player.close();
                } catch (Exception e) {
                }
            }
            track = 0;
            loops = loopCount;
            InputStream resourceAsStream = "".getClass().getResourceAsStream(new StringBuffer().append("/mid/").append(track).append(".mid").toString());
            try {
                player = Manager.createPlayer(resourceAsStream, "audio/midi");
                player.realize();
                player.prefetch();
                player.setLoopCount(loops);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                // Fixed at 50 and clamped to the 0-100 range that VolumeControl accepts.
                volume = 50;
                volume = Math.max(0, volume);
                volume = Math.min(100, volume);
                if (track != -1) {
                    VolumeControl volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
                    volumeControl.setLevel(volume);
                }
                player.start();
                if (GameScreen.musicChanged) {
                    GameScreen.musicChanged = false;
                }
            } catch (Exception e3) {
            }
        }
    }

    public static void stop() {
        if (track == -1) {
            return;
        }
        try {
            player.close();
        } catch (Exception e) {
        }
    }
}
