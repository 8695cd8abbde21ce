package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import fensaro.OlympicsOutdoor;

/**
 * Test helper: starts the MIDlet once per JVM in MicroEmulator without a display (176x208, the
 * record store in memory), presses the phone's keys on its Screen and reads the scene's state.
 */
public final class Game {
    /** MicroEmulator's key codes. */
    public static final int SELECT = -6, BACK = -7, CLEAR = -8, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static boolean started;
    static Common emulator;

    private Game() {
    }

    /** Starts the MIDlet the first time; later calls return the running one's screen. */
    public static synchronized Screen start() {
        if (!started) {
            started = true;
            final NoUiDisplayComponent display = new NoUiDisplayComponent();
            final J2SEInputMethod input = new J2SEInputMethod();
            EmulatorContext context = new EmulatorContext() {
                private final J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final J2SEFontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public InputStream getResourceAsStream(String name) {
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            emulator = new Common(context);
            emulator.initParams(new ArrayList<>(Arrays.asList("--resizableDevice", "176", "208", "--rms", "memory",
                    "--appclassloader", "system", OlympicsOutdoor.class.getName())),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            emulator.initMIDlet(true);
            waitFor("the screen", () -> OlympicsOutdoor.screen != null && scene() != null);
        } else if ((Boolean) get(Text.midlet, "destroyed")) {
            // The MIDlet ended (exit): the phone starts it again, a new Screen and thread.
            OlympicsOutdoor.screen = null;
            emulator.initMIDlet(true);
            waitFor("the relaunch", () -> OlympicsOutdoor.screen != null && scene() != null);
        }
        return OlympicsOutdoor.screen;
    }

    /** The running scene. */
    public static TrackAndFieldScreen scene() {
        return (TrackAndFieldScreen) get(OlympicsOutdoor.screen, "scene");
    }

    /** Presses and releases a key (a MicroEmulator key code, e.g. '5' or SELECT), then waits a frame. */
    public static void press(int keyCode) {
        Screen screen = start();
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        sleep(120);
    }

    public static void press(int... keyCodes) {
        for (int key : keyCodes) {
            press(key);
        }
    }

    /** Holds a key down for the given milliseconds. */
    public static void hold(int keyCode, int millis) {
        Screen screen = start();
        screen.keyPressed(keyCode);
        sleep(millis);
        screen.keyReleased(keyCode);
    }

    /** The scene's menu screen id (smode). */
    public static int smode() {
        return ((Short) get(scene(), "smode")).intValue();
    }

    public static void waitForSmode(int smode) {
        waitFor("smode " + smode + " (now " + smode() + ")", () -> smode() == smode);
    }

    /** Polls the condition every 20 ms for up to 20 s; fails with the message if it never holds. */
    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not ready yet
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public interface Condition {
        boolean holds();
    }

    /** Reads a field, private ones too, of the object (or of the class, for a Class). */
    public static Object get(Object target, String name) {
        try {
            Field field = field(target, name);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of entry id in the chosen language, as the game reads it from menu.bin. */
    public static String text(int id) {
        return string(TrackAndFieldScreen.recordOffset(id));
    }

    /**
     * Restarts the game as a new start of the MIDlet does: the statics a fresh process has, muted
     * sound and a new scene (initGame; the store is read on the title), without the store if asked.
     */
    public static void restart(boolean clearStore) {
        Screen screen = start();
        if (clearStore) {
            try {
                RecordStore.deleteRecordStore("TrackAndField");
            } catch (Exception e) {
                // none yet
            }
        }
        screen.setPaused(true, true);
        sleep(100);
        TrackAndFieldScreen.soundOn = true;
        set(TrackAndFieldScreen.class, "championship", false);
        set(TrackAndFieldScreen.class, "phase", 0);
        set(TrackAndFieldScreen.class, "currentIndex", 0);
        Sound.mute();
        screen.setScene(new TrackAndFieldScreen());
        screen.setPaused(false, true);
    }

    /** Restarts, skips splash and title with select and chooses language lang: the main menu. */
    public static void menu(boolean clearStore, int lang) {
        restart(clearStore);
        waitForSmode(0);
        press(SELECT);
        waitForSmode(1);
        press(SELECT);
        waitForSmode(3);
        while (list().getValue() != lang) {
            press(DOWN);
        }
        press(SELECT);
        waitForSmode(4);
    }

    /** Without a save, in language lang: practice (or championship) for one player "A" in lane 0. */
    public static void setup(boolean championship, int lang) {
        menu(true, lang);
        press(championship ? new int[] { DOWN, SELECT } : new int[] { SELECT });
        waitForSmode(7);
        Screen.data[TrackAndFieldScreen.recordOffset(13)] = 0;
        press(SELECT, '2', SELECT, SELECT);
        waitForSmode(championship ? 11 : 10);
        waitFor("the save", () -> field("pendingTransition") == 0);
    }

    static final String[] EVENTS = { "hurdlesScreen", "skeetScreen", "crossCountryScreen", "javelinScreen" };

    /** From the event list (practice) or the instructions: the start screen of event e. */
    public static void ready(int e) {
        if (smode() == 10) {
            while (list().getValue() != e) {
                press(DOWN);
            }
            press(SELECT);
        }
        waitFor("the instructions", () -> smode() == 11 || smode() == 12);
        if (smode() == 11) {
            press(SELECT);
        }
        waitForSmode(12);
    }

    /** Starts event e from the event list, instructions or start screen; returns its screen. */
    public static Object play(int e) {
        ready(e);
        press(SELECT);
        waitFor("event " + e, () -> get(scene(), EVENTS[e]) != null);
        return get(scene(), EVENTS[e]);
    }

    /**
     * Ends the running event with a result: sets the fields a player reaches at its end (time,
     * hits or best throw, and the state waiting for any key), then presses a key.
     */
    public static void finish(int e, int result) {
        Object event = get(scene(), EVENTS[e]);
        set(event, new String[] { "elapsedMs", "score", "elapsedTime", "bestHeight" }[e], e == 3 ? result * 28 : result);
        set(event, "state", e == 1 ? 3 : e == 3 ? 7 : 5);
        press('0');
        waitFor("the results", () -> get(scene(), EVENTS[e]) == null && (Integer) get(scene(), "pendingTransition") == 0);
    }

    public static Bubble list() {
        return (Bubble) get(scene(), "list");
    }

    public static int field(String name) {
        return (Integer) get(scene(), name);
    }

    /** The saved record of the store "TrackAndField" (null if none). */
    public static byte[] stored() {
        try {
            RecordStore rs = RecordStore.openRecordStore("TrackAndField", false);
            byte[] r = rs.getRecord(1);
            rs.closeRecordStore();
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    /** The little-endian int saved at off. */
    public static int stored(int off) {
        byte[] r = stored();
        return r[off] & 0xff | (r[off + 1] & 0xff) << 8 | (r[off + 2] & 0xff) << 16 | r[off + 3] << 24;
    }

    /** Whether the menu window shows text id (in the chosen language). */
    public static boolean shows(int id) {
        return shows(get(scene(), "mwindow"), TrackAndFieldScreen.recordOffset(id));
    }

    /**
     * Whether o (a Bubble and what it holds) shows what: the text at an offset (Integer) or the
     * image of a sprite id (Short).
     */
    public static boolean shows(Object o, Object what) {
        if (o instanceof Vector) {
            for (Object e : (Vector<?>) o) {
                if (shows(e, what)) {
                    return true;
                }
            }
        } else if (o instanceof Bubble) {
            Object sprite = get(o, "sprite");
            return (what instanceof Short ? sprite != null && ((Image[]) get(sprite, "images"))[0]
                    == ((Image[]) get(TrackAndFieldScreen.class, "images"))[(Short) what] : get(o, "off").equals(what))
                    || shows(get(o, "items"), what);
        }
        return false;
    }

    /** The text at offset off of Screen.data. */
    public static String string(int off) {
        StringBuilder text = new StringBuilder();
        for (int i = off; Screen.data[i] != 0; i++) {
            text.append((char) Screen.data[i]);
        }
        return text.toString();
    }
}
