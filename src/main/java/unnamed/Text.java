package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Text {
    public static Random random = new Random();

    public static void init(MIDlet midlet) { }
    public static void load(String name, byte[] data, boolean b) { }
    public static int findOffset(byte[] data, int start, int n) { return 0; }
    public static short readShort(byte[] data, int off) { return 0; }
    public static void writeShort(byte[] data, int off, short v) { }
    public static byte readByte(byte[] data, int off) { return 0; }
    public static void setImage(Image image, byte[] table, int offset, int font) { }
    public static void setFont(int font) { }
    public static int fontHeight(int font) { return 0; }
    public static int stringWidth(byte[] data, int off) { return 0; }
    public static void drawString(Graphics g, byte[] data, int off, int x, int y, int unused, int anchor) { }
    public static void saveClip(Graphics g, int[] clip) { }
    public static void restoreClip(Graphics g, int[] clip) { }
    public static void setClip(Graphics g, int x, int y, int w, int h) { }
}
