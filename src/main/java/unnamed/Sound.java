package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * Music and sound effects by id. A Player is made when a sound is played and closed when it is
 * stopped. Sound starts muted: play() does nothing until unmute(), and mute() stops all.
 */
public class Sound {
    /** True while unmuted; the game checks it before each effect. */
    public static boolean enabled;

    /** Tempo instruction values of the ringtone format, in quarter notes per minute. */
    private static final short[] BPM = { 25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100, 112, 125,
            140, 160, 180, 200, 225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715, 800, 900 };

    /** Per id: a clip's resource name (String) or a ToneControl sequence (byte[]). */
    private static Object[] sources;
    private static Player[] players;
    private static int count;

    private static byte[] bits;
    private static int bitPos;

    /** Each new scene loads its sounds anew: the ids start at 0 again. */
    public static void preload(int channels) {
        stopAll();
        count = 0;
        sources = new Object[channels];
        players = new Player[channels];
    }

    /** A WAV clip resource. The other arguments are unused. */
    public static int loadClip(String name, int a, int b, boolean c) {
        sources[count] = name;
        return count++;
    }

    /**
     * A Nokia Smart Messaging ringtone (basic or temporary song) made into a tone sequence at
     * resolution 64, a whole note being 64. Tempo, scale and note instructions are kept; style,
     * volume and pattern loops are skipped; a tempo change applies to the whole tone. The other
     * arguments are unused.
     */
    public static int loadTone(byte[] tone, int a, int b, boolean c) {
        bits = tone;
        // Command count (8 bits), ringing-tone-programming (7), filler (1), sound (7), then the
        // song type (3): a basic song (1) has a title, its length in 4 bits.
        bitPos = 23;
        if (read(3) == 1) {
            int title = read(4);
            bitPos += title * 8;
        }
        ByteArrayOutputStream seq = new ByteArrayOutputStream();
        seq.write(ToneControl.VERSION);
        seq.write(1);
        seq.write(ToneControl.TEMPO);
        seq.write(0);
        seq.write(ToneControl.RESOLUTION);
        seq.write(64);
        int tempo = 63;
        int scale = 1;
        for (int p = read(8); p > 0; p--) {
            // Pattern header id, pattern id and loop value.
            bitPos += 9;
            for (int n = read(8); n > 0; n--) {
                int kind = read(3);
                if (kind == 1) {
                    int note = read(4);
                    int length = 64 >> read(3);
                    int dots = read(2);
                    // Scale 0 has its A at 440 Hz, MIDI note 69; note 1 is C, 12 is H.
                    seq.write(note == 0 ? ToneControl.SILENCE : 59 + 12 * scale + note);
                    seq.write(dots == 0 ? length : dots == 1 ? length * 3 / 2 : dots == 2 ? length * 7 / 4 : length * 2 / 3);
                } else if (kind == 2) {
                    scale = read(2);
                } else if (kind == 4) {
                    tempo = BPM[read(5)];
                } else {
                    bitPos += kind == 3 ? 2 : 4;
                }
            }
        }
        byte[] s = seq.toByteArray();
        s[3] = (byte) (tempo / 4);
        sources[count] = s;
        return count++;
    }

    private static int read(int n) {
        int v = 0;
        for (; n > 0; n--, bitPos++) {
            v = v << 1 | bits[bitPos >> 3] >> 7 - (bitPos & 7) & 1;
        }
        return v;
    }

    /**
     * Plays sound id, looped for loop 1 and once for 0, from the start. Nothing while muted or
     * while a looped sound already plays. Where no sound device exists the sound is left out.
     */
    public static void play(int id, int loop) {
        if (!enabled || loop != 0 && players[id] != null) {
            return;
        }
        stop(id);
        try {
            Player p;
            if (sources[id] instanceof String) {
                p = Manager.createPlayer(Sound.class.getResourceAsStream((String) sources[id]), "audio/x-wav");
                players[id] = p;
            } else {
                p = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
                players[id] = p;
                p.realize();
                ((ToneControl) p.getControl("ToneControl")).setSequence((byte[]) sources[id]);
            }
            if (loop != 0) {
                p.setLoopCount(-1);
            }
            p.start();
        } catch (Exception e) {
            stop(id);
        }
    }

    public static void stop(int id) {
        Player p = players[id];
        players[id] = null;
        if (p != null) {
            p.close();
        }
    }

    public static void stopAll() {
        for (int i = 0; i < count; i++) {
            stop(i);
        }
    }

    public static void mute() {
        enabled = false;
        stopAll();
    }

    public static void unmute() {
        enabled = true;
    }

    /** Stops everything for a new round. */
    public static void reset() {
        stopAll();
    }
}
