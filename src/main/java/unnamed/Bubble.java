package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Bubble {
    public int scrollOffset;

    public static void releaseAll() { }
    public static void dragAt(int x, int y) { }

    public void clear() { }
    public void clearAll() { }
    public void add(Bubble child) { }
    public void draw(Graphics g) { }
    public void configureText(int id, int font, int x, int y) { }
    public void configureData(byte[] bytes, int off, int font, int x, int y) { }
    public void configureImage(short spriteId, int frame, int x, int y) { }
    public void configureBox(int x, int y, int w, int h, int r, int g, int b) { }
    public void configureColor(int r, int g, int b) { }
    public void configureSoftKey(boolean back, int id) { }
    public void configureTextArea(int id, int font, int x, int y, int w, int h) { }
    public void configureWrappedText(int id, int font, int x, int y, int w, int h, boolean b) { }
    public void configureList(Vector cells, int a, int b, int rowHeight, int height, boolean c) { }
    public void configureTable(int x, int y, int w, int h, int rowHeight) { }
    public void addColumn(Vector cells, int x, boolean b) { }
    public void setSpacing(int n) { }
    public void configureInput(int font, byte[] bytes, int off, int max, int a, int b, int c, int x, int y) { }
    public int getValue() { return 0; }
    public void setSelection(int i) { }
    public boolean consumeKey(int key) { return false; }
    public int getY() { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public void setBounds(int left, int right) { }
    public void moveTo(int top, int bottom) { }
    public void setPosition(int x, int y) { }
    public int getScroll() { return 0; }
}
