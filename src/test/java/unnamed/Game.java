package unnamed;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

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
            Common emulator = new Common(context);
            emulator.initParams(new ArrayList<>(Arrays.asList("--resizableDevice", "176", "208", "--rms", "memory",
                    "--appclassloader", "system", OlympicsOutdoor.class.getName())),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            emulator.initMIDlet(true);
            waitFor("the screen", () -> OlympicsOutdoor.screen != null && scene() != null);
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
        int offset = TrackAndFieldScreen.recordOffset(id);
        StringBuilder text = new StringBuilder();
        for (int i = offset; Screen.data[i] != 0; i++) {
            text.append((char) Screen.data[i]);
        }
        return text.toString();
    }
}
