package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Texts, records and bitmap fonts held in one byte array (menu.bin). The array starts with one
 * unsigned short per entry, big-endian: the entry's offset from the table's start. A font table is
 * glyph height, first character, glyph count, gap after each glyph, then one width per glyph; the
 * glyphs lie side by side in the font image in that order.
 */
public class Text {
    public static Random random = new Random();

    /** The running MIDlet: Screen ends it when the game is over. */
    public static MIDlet midlet;

    private static Image[] images = new Image[3];
    private static byte[][] tables = new byte[3][];
    private static int[] offsets = new int[3];
    /** Per font, the x of each glyph in the image; one more entry than glyphs. */
    private static int[][] glyphX = new int[3][];
    private static int font;

    public static void init(MIDlet midlet) { Text.midlet = midlet; }

    /** Reads the resource into data from index 0. The flag is not used. */
    public static void load(String name, byte[] data, boolean b) {
        try {
            InputStream in = Text.class.getResourceAsStream(name);
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) {
                off += n;
            }
            in.close();
        } catch (IOException e) {
        }
    }

    public static int findOffset(byte[] data, int start, int n) {
        return start + (readShort(data, start + 2 * n) & 0xffff);
    }

    public static short readShort(byte[] data, int off) {
        return (short) (data[off] << 8 | data[off + 1] & 0xff);
    }

    public static void writeShort(byte[] data, int off, short v) {
        data[off] = (byte) (v >> 8);
        data[off + 1] = (byte) v;
    }

    public static byte readByte(byte[] data, int off) {
        return data[off];
    }

    public static void setImage(Image image, byte[] table, int offset, int font) {
        int n = table[offset + 2] & 0xff;
        int[] x = new int[n + 1];
        for (int i = 0; i < n; i++) {
            x[i + 1] = x[i] + (table[offset + 4 + i] & 0xff);
        }
        images[font] = image;
        tables[font] = table;
        offsets[font] = offset;
        glyphX[font] = x;
    }

    public static void setFont(int font) {
        Text.font = font;
    }

    public static int fontHeight(int font) {
        return tables[font][offsets[font]];
    }

    /** The width of the widest line; byte 10 breaks a line. */
    public static int stringWidth(byte[] data, int off) {
        int max = 0;
        while (data[off] != 0) {
            max = Math.max(max, lineWidth(data, off));
            while (data[off] != 0 && data[off++] != 10) {
            }
        }
        return max;
    }

    /**
     * Draws each line aligned to x by the anchor's LEFT, HCENTER or RIGHT, the block of lines to y
     * by TOP, VCENTER or BOTTOM (BASELINE as BOTTOM). A space is an advance with nothing drawn.
     */
    public static void drawString(Graphics g, byte[] data, int off, int x, int y, int unused, int anchor) {
        byte[] t = tables[font];
        int o = offsets[font];
        int h = t[o];
        int[] gx = glyphX[font];
        if ((anchor & (Graphics.VCENTER | Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            int lines = 1;
            for (int i = off; data[i] != 0; i++) {
                if (data[i] == 10) {
                    lines++;
                }
            }
            y -= (anchor & Graphics.VCENTER) != 0 ? lines * h / 2 : lines * h;
        }
        for (int c = 10; c != 0; y += h) {
            int lx = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lx -= lineWidth(data, off) / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                lx -= lineWidth(data, off);
            }
            while ((c = data[off++]) != 0 && c != 10) {
                int i = (c & 0xff) - (t[o + 1] & 0xff);
                if (i >= 0 && i < gx.length - 1) {
                    int w = gx[i + 1] - gx[i];
                    if (c != ' ' && w > 0) {
                        g.drawRegion(images[font], gx[i], 0, w, h, Sprite.TRANS_NONE, lx, y, Graphics.LEFT | Graphics.TOP);
                    }
                    lx += w + t[o + 3];
                }
            }
        }
    }

    private static int lineWidth(byte[] data, int off) {
        byte[] t = tables[font];
        int o = offsets[font];
        int[] gx = glyphX[font];
        int w = 0;
        for (int c; (c = data[off++]) != 0 && c != 10;) {
            int i = (c & 0xff) - (t[o + 1] & 0xff);
            if (i >= 0 && i < gx.length - 1) {
                w += gx[i + 1] - gx[i] + t[o + 3];
            }
        }
        return w;
    }

    public static void saveClip(Graphics g, int[] clip) {
        clip[0] = g.getClipX();
        clip[1] = g.getClipY();
        clip[2] = g.getClipWidth();
        clip[3] = g.getClipHeight();
    }

    public static void restoreClip(Graphics g, int[] clip) {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /** Narrows the current clip to the rectangle, as Graphics.clipRect. */
    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }
}
