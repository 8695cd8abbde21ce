package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Screen extends Canvas implements Runnable {
    public static byte[] data;
    public static int frameTime;
    public static long clock;

    public static int screenWidth() { return 176; }
    public static int screenHeight() { return 208; }
    public static void resetTimer() { }
    public static void resetInput() { }
    public static void allocate(int size) { data = new byte[size]; }
    public static byte[] loadData(int index) { return data; }
    public static byte[] getSpriteData() { return null; }

    public void setScene(GameScene scene) { }
    public void setPaused(boolean paused, boolean sound) { }
    public void run() { }
    protected void paint(Graphics g) { }
}
