package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and frame loop. Each frame it hands the scene the keys pressed since the
 * last frame (bit codes, the array ended by a 0 entry), the held direction, then runs isDone and
 * paints. A false isDone ends the MIDlet.
 */
public class Screen extends Canvas implements Runnable {
    /** Milliseconds a frame aims to take. */
    private static final int FRAME_MILLIS = 40;

    public static byte[] data;
    /** Milliseconds the last frame took. */
    public static int frameTime;
    /** Milliseconds of running time, paused time left out. */
    public static long clock;

    private static int width;
    private static int height;
    private static long lastTick;
    private static int[] pendingKeys = new int[16];
    private static int pendingCount;
    /** Held directions: up, down, left, right. */
    private static boolean[] held = new boolean[4];

    private GameScene scene;
    private boolean paused;

    public Screen() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    public static int screenWidth() {
        return width;
    }

    public static int screenHeight() {
        return height;
    }

    /** Starts the frame time anew, so time spent loading does not count as one long frame. */
    public static void resetTimer() {
        lastTick = System.currentTimeMillis();
    }

    /** Drops the keys pressed and held so far. */
    public static synchronized void resetInput() {
        pendingCount = 0;
        for (int i = 0; i < 4; i++) {
            held[i] = false;
        }
    }

    public static void allocate(int size) {
        data = new byte[size];
    }

    public static byte[] loadData(int index) {
        return data;
    }

    /** No sprite records exist: AnimatedSprite reads them only for a dataIndex other than -1. */
    public static byte[] getSpriteData() {
        return null;
    }

    public void setScene(GameScene scene) {
        this.scene = scene;
    }

    /** Stops or resumes the frame loop; with resetTime the paused time is not counted. */
    public synchronized void setPaused(boolean paused, boolean resetTime) {
        this.paused = paused;
        if (resetTime) {
            resetTimer();
        }
        notifyAll();
    }

    public void run() {
        resetTimer();
        while (true) {
            synchronized (this) {
                while (paused) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            long now = System.currentTimeMillis();
            frameTime = (int) (now - lastTick);
            lastTick = now;
            clock += frameTime;

            int[] keys;
            int dx, dy;
            synchronized (Screen.class) {
                keys = new int[pendingCount + 1];
                System.arraycopy(pendingKeys, 0, keys, 0, pendingCount);
                pendingCount = 0;
                dx = (held[3] ? 1 : 0) - (held[2] ? 1 : 0);
                dy = (held[1] ? 1 : 0) - (held[0] ? 1 : 0);
            }
            scene.keysPressed(keys);
            scene.pointerDragged(dx, dy);
            if (!scene.isDone()) {
                Text.midlet.notifyDestroyed();
                return;
            }
            repaint();
            serviceRepaints();

            long left = FRAME_MILLIS - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        scene.paint(g);
    }

    protected void showNotify() {
        scene.reset();
    }

    protected void hideNotify() {
        scene.pause();
    }

    protected void keyPressed(int keyCode) {
        int code = keyCode(keyCode);
        synchronized (Screen.class) {
            if (code != 0 && pendingCount < pendingKeys.length) {
                pendingKeys[pendingCount++] = code;
            }
        }
        hold(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        hold(keyCode, false);
    }

    /**
     * The bit code of a key: 16 << d for keypad digit d, 16384 for '*', 32768 for '#', 1 and 2
     * for up and down, 65536 for fire, 0x200000 for the select soft key, 0x400000 for the back
     * soft key, 0x800000 for clear, 0x1000000 for any other special (negative) key.
     */
    private int keyCode(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 16 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
        case KEY_STAR:
            return 16384;
        case KEY_POUND:
            return 32768;
        case -6:
            return 0x200000;
        case -7:
            return 0x400000;
        case -8:
            return 0x800000;
        }
        switch (gameAction(keyCode)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case FIRE:
            return 65536;
        case LEFT:
        case RIGHT:
            return 0;
        }
        return keyCode < 0 ? 0x1000000 : 0;
    }

    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Arrows and keypad 2, 4, 6 and 8 give the held direction. */
    private void hold(int keyCode, boolean down) {
        int action = keyCode < 0 ? gameAction(keyCode) : 0;
        int direction = -1;
        if (keyCode == KEY_NUM2 || action == UP) {
            direction = 0;
        } else if (keyCode == KEY_NUM8 || action == DOWN) {
            direction = 1;
        } else if (keyCode == KEY_NUM4 || action == LEFT) {
            direction = 2;
        } else if (keyCode == KEY_NUM6 || action == RIGHT) {
            direction = 3;
        }
        if (direction >= 0) {
            synchronized (Screen.class) {
                held[direction] = down;
            }
        }
    }
}
