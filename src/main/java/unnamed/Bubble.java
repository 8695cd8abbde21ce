package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An element of the menus and of the events' pause panels. A new Bubble is a window: add() gives
 * it children and draw() draws them in order. One configure call makes it one element instead.
 * An x or y of -1 centres the element between its bounds (setBounds, moveTo; the screen at
 * first). Lists, tables and wrapped texts taller than their box scroll with up and down (codes 1
 * and 2) and with a held direction.
 */
public class Bubble {
    private static final int TEXT = 1, IMAGE = 2, BOX = 3, SOFT_KEY = 4, AREA = 5, LIST = 6, TABLE = 7, INPUT = 8;
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    /** Multi-tap letters of keypad keys 0 to 9. */
    private static final String[] TAPS = { " 0", ".-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

    /** The direction held in the menus (-1 up, 1 down) and the clock when it began. */
    private static int heldY;
    private static long heldSince;

    /** Pixels a list, table or wrapped text is scrolled by. */
    public int scrollOffset;

    /** 0 for a window, else one of the kinds above. */
    private int kind;
    private int x, y, w, h;
    private int left, right = Screen.screenWidth(), top, bottom = Screen.screenHeight();
    private byte[] data;
    private int off = -1;
    private int font;
    private int color;
    private AnimatedSprite sprite;
    private int frame;
    /** Soft key: a back key's label. Wrapped text: centred lines. List: wraps round. */
    private boolean flag;
    /** Children, list cells, table columns (Vectors of cells) or text lines ({start, end}). */
    private Vector items = new Vector();
    private int[] colX;
    private boolean[] colCentred;
    /** A table's columns reach from minX to maxX around its x. */
    private int minX, maxX;
    private int rowHeight, spacing, selection;
    private int max, pad, lastKey;
    private long lastTime;

    /** Forgets the held direction; called before an event starts. */
    public static void releaseAll() {
        heldY = 0;
    }

    /** The direction held in the menus, each -1, 0 or 1 (y down); called every frame. */
    public static void dragAt(int x, int y) {
        if (y != heldY) {
            heldY = y;
            heldSince = Screen.clock;
        }
    }

    public void clear() {
        items.removeAllElements();
    }

    /**
     * Called every frame on the menu window: a direction held longer than 300 ms scrolls its
     * tables and wrapped texts, 100 pixels a second.
     */
    public void clearAll() {
        for (int i = kind == 0 ? items.size() - 1 : -1; i >= 0; i--) {
            ((Bubble) items.elementAt(i)).clearAll();
        }
        if ((kind == AREA || kind == TABLE) && heldY != 0 && Screen.clock - heldSince > 300) {
            scroll(heldY * Screen.frameTime / 10);
        }
    }

    public void add(Bubble child) {
        items.addElement(child);
    }

    public void configureText(int id, int font, int x, int y) {
        configureData(Screen.data, TrackAndFieldScreen.recordOffset(id), font, x, y);
    }

    /** The 0-ended text at off, read when drawn; its width is measured now. */
    public void configureData(byte[] bytes, int off, int font, int x, int y) {
        kind = TEXT;
        set(bytes, off, font, x, y);
        w = Text.stringWidth(bytes, off);
    }

    public void configureImage(short spriteId, int frame, int x, int y) {
        kind = IMAGE;
        sprite = TrackAndFieldScreen.spriteFor(spriteId);
        this.frame = frame;
        this.x = x;
        this.y = y;
        w = sprite.width;
        h = sprite.height;
    }

    public void configureBox(int x, int y, int w, int h, int r, int g, int b) {
        kind = BOX;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        color = r << 16 | g << 8 | b;
    }

    /** Fills the whole screen. */
    public void configureColor(int r, int g, int b) {
        configureBox(0, 0, Screen.screenWidth(), Screen.screenHeight(), r, g, b);
    }

    /**
     * Text id in the bottom corner of its key: a back key's label (back true) in the right one,
     * the select key's in the left one. -1 shows none. Keys pass on to the caller.
     */
    public void configureSoftKey(boolean back, int id) {
        kind = SOFT_KEY;
        flag = back;
        set(Screen.data, id < 0 ? -1 : TrackAndFieldScreen.recordOffset(id), 0, 0, 0);
        w = id < 0 ? 0 : Text.stringWidth(data, off);
    }

    /** Text id broken into left-aligned lines that fit w, in a box h high. */
    public void configureTextArea(int id, int font, int x, int y, int w, int h) {
        configureWrappedText(id, font, x, y, w, h, false);
    }

    /**
     * Text id broken into lines that fit w (byte 10 breaks a line too), centred in w when centred
     * is set. The box is h high; a longer text scrolls.
     */
    public void configureWrappedText(int id, int font, int x, int y, int w, int h, boolean centred) {
        kind = AREA;
        set(Screen.data, TrackAndFieldScreen.recordOffset(id), font, x, y);
        this.w = w;
        this.h = h;
        flag = centred;
        for (int s = off, brk = -1;; s = brk + 1, brk = -1) {
            // A word that would overflow the line breaks it at the space before it.
            for (int i = s;; i++) {
                byte c = data[i];
                if (c == 0 || c == 10 || c == ' ') {
                    if (brk >= 0 && width(s, i) > w) {
                        break;
                    }
                    brk = i;
                    if (c != ' ') {
                        break;
                    }
                }
            }
            items.addElement(new int[] { s, brk });
            if (data[brk] == 0) {
                break;
            }
        }
    }

    /**
     * A column of cells, rowHeight apart and centred in the widest cell's width, in a box at most
     * height high; the chosen row is highlighted and kept in view. wraps lets up on the first row
     * go to the last and down on the last to the first.
     */
    public void configureList(Vector cells, int x, int y, int rowHeight, int height, boolean wraps) {
        kind = LIST;
        items = cells;
        this.x = x;
        this.y = y;
        this.rowHeight = rowHeight;
        h = height;
        flag = wraps;
        for (int i = 0; i < cells.size(); i++) {
            w = Math.max(w, ((Bubble) cells.elementAt(i)).w);
        }
        layout();
    }

    /**
     * Rows rowHeight high in a box at most h high. x is the line the columns are placed from; the
     * width is that of the columns, so w is not used.
     */
    public void configureTable(int x, int y, int w, int h, int rowHeight) {
        kind = TABLE;
        colX = new int[8];
        colCentred = new boolean[8];
        this.x = x;
        this.y = y;
        this.h = h;
        this.rowHeight = rowHeight;
    }

    /** A table's column at x from the table's x, its cells centred on it or starting at it. */
    public void addColumn(Vector cells, int x, boolean centred) {
        colX[items.size()] = x;
        colCentred[items.size()] = centred;
        items.addElement(cells);
        for (int i = 0; i < cells.size(); i++) {
            int cw = ((Bubble) cells.elementAt(i)).w;
            int cx = centred ? x - cw / 2 : x;
            minX = Math.min(minX, cx);
            maxX = Math.max(maxX, cx + cw);
        }
        w = maxX - minX;
        layout();
    }

    /** A list's rows move n pixels right; a table's first row starts n pixels lower. */
    public void setSpacing(int n) {
        spacing = n;
        layout();
    }

    /**
     * Types a name into bytes at off in place, 0-ended, at most max characters: keypad keys 2 to 9
     * give their letters, pressed again within a second the next one (a word's first letter in
     * capitals), 0 a space, 1 a stop or dash; the clear key (0x800000) deletes. Drawn in a field
     * width pixels wide with pad pixels round the text; unused is not used.
     */
    public void configureInput(int font, byte[] bytes, int off, int max, int width, int pad, int unused, int x, int y) {
        kind = INPUT;
        set(bytes, off, font, x, y);
        this.max = max;
        this.pad = pad;
        w = width;
        h += 2 * pad;
    }

    public int getValue() {
        return selection;
    }

    public void setSelection(int i) {
        selection = i;
        int row = i * rowHeight;
        scrollOffset = Math.max(row + rowHeight - getHeight(), Math.min(scrollOffset, row));
    }

    /** A list moves its choice, a taller table or text scrolls, a name field types. */
    public boolean consumeKey(int key) {
        int d = key == 1 ? -1 : key == 2 ? 1 : 0;
        if (kind == 0) {
            // The last added child, a list or name field on every menu screen, goes first.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (((Bubble) items.elementAt(i)).consumeKey(key)) {
                    return true;
                }
            }
        } else if (kind == LIST && d != 0) {
            int n = items.size();
            setSelection(flag ? (selection + d + n) % n : Math.max(0, Math.min(n - 1, selection + d)));
            return true;
        } else if (kind == AREA || kind == TABLE) {
            return d != 0 && scroll(d * (kind == AREA ? Text.fontHeight(font) : rowHeight));
        } else if (kind == INPUT) {
            return type(key);
        }
        return false;
    }

    public int getY() {
        return y == -1 ? top + (bottom - top - getHeight()) / 2 : y;
    }

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return kind == LIST || kind == TABLE ? Math.min(contentHeight(), h) : h;
    }

    /** Centres the element between left and right. */
    public void setBounds(int left, int right) {
        this.left = left;
        this.right = right;
        x = -1;
        layout();
    }

    /** Centres the element between top and bottom. */
    public void moveTo(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
        y = -1;
        layout();
    }

    /** x or y -1 centres between the bounds; a table's x is the line its columns start from. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        layout();
    }

    /** The screen y of a list's first row. */
    public int getScroll() {
        return getY() - scrollOffset;
    }

    public void draw(Graphics g) {
        int l = getX(), t = getY();
        if (kind == 0) {
            // Soft-key labels go over the rest, full-screen images too.
            for (int i = 0; i < 2 * items.size(); i++) {
                Bubble child = (Bubble) items.elementAt(i % items.size());
                if (child.kind == SOFT_KEY == i >= items.size()) {
                    child.draw(g);
                }
            }
        } else if (kind == TEXT) {
            Text.setFont(font);
            Text.drawString(g, data, off, l, t, 0, TOP_LEFT);
        } else if (kind == IMAGE) {
            sprite.setFrame(frame);
            sprite.setPosition(l, t);
            sprite.draw(g);
        } else if (kind == BOX) {
            fill(g, color, l, t, w, h);
        } else if (kind == SOFT_KEY) {
            if (off >= 0) {
                Text.setFont(0);
                Text.drawString(g, data, off, flag ? Screen.screenWidth() - w - 2 : 2, Screen.screenHeight() - h - 1, 0, TOP_LEFT);
            }
        } else if (kind == INPUT) {
            fill(g, 0x991100, l, t, w, h);
            Text.setFont(font);
            Text.drawString(g, data, off, l + pad, t + pad, 0, TOP_LEFT);
            if (Screen.clock / 400 % 2 == 0) {
                fill(g, 0xffffff, l + pad + Text.stringWidth(data, off), t + pad, 1, h - 2 * pad);
            }
        } else {
            int[] clip = new int[4];
            Text.saveClip(g, clip);
            Text.setClip(g, 0, t, Screen.screenWidth(), getHeight());
            g.translate(0, -scrollOffset);
            if (kind == AREA) {
                Text.setFont(font);
                for (int i = 0; i < items.size(); i++) {
                    int[] line = (int[]) items.elementAt(i);
                    byte end = data[line[1]];
                    data[line[1]] = 0;
                    int lx = flag ? l + (w - Text.stringWidth(data, line[0])) / 2 : l;
                    Text.drawString(g, data, line[0], lx, t + i * Text.fontHeight(font), 0, TOP_LEFT);
                    data[line[1]] = end;
                }
            } else if (kind == LIST) {
                fill(g, 0xaf2b02, l + spacing - 3, t + selection * rowHeight, w + 6, rowHeight);
                drawCells(g, items);
            } else {
                for (int i = 0; i < items.size(); i++) {
                    drawCells(g, (Vector) items.elementAt(i));
                }
            }
            g.translate(0, scrollOffset);
            Text.restoreClip(g, clip);
        }
    }

    private void set(byte[] bytes, int off, int font, int x, int y) {
        data = bytes;
        this.off = off;
        this.font = font;
        this.x = x;
        this.y = y;
        Text.setFont(font);
        h = Text.fontHeight(font);
    }

    /** The left edge: a table's columns may reach left of its x. */
    private int getX() {
        return x == -1 ? left + (right - left - w) / 2 : kind == TABLE ? x + minX : x;
    }

    /** Puts the element's left edge at x, its top at y. */
    private void place(int x, int y) {
        setPosition(kind == TABLE ? x - minX : x, y);
    }

    /** Places a list's or table's cells for the element's position, unscrolled. */
    private void layout() {
        int l = getX(), t = getY();
        for (int c = kind == LIST ? 0 : kind == TABLE ? items.size() - 1 : -1; c >= 0; c--) {
            Vector cells = kind == LIST ? items : (Vector) items.elementAt(c);
            for (int i = 0; i < cells.size(); i++) {
                Bubble cell = (Bubble) cells.elementAt(i);
                int cy = t + i * rowHeight + (rowHeight - cell.getHeight()) / 2;
                if (kind == LIST) {
                    cell.place(l + spacing + (w - cell.w) / 2, cy);
                } else {
                    cell.place(l - minX + colX[c] - (colCentred[c] ? cell.w / 2 : 0), cy + spacing);
                }
            }
        }
    }

    private int contentHeight() {
        int rows = items.size();
        if (kind == TABLE) {
            rows = 0;
            for (int i = 0; i < items.size(); i++) {
                rows = Math.max(rows, ((Vector) items.elementAt(i)).size());
            }
        }
        return kind == AREA ? rows * Text.fontHeight(font) : kind == TABLE ? spacing + rows * rowHeight : rows * rowHeight;
    }

    /** Scrolls by d pixels within the content; false when it all fits the box. */
    private boolean scroll(int d) {
        int room = contentHeight() - getHeight();
        if (room <= 0) {
            return false;
        }
        scrollOffset = Math.max(0, Math.min(room, scrollOffset + d));
        return true;
    }

    /** The width of the text from s to e. */
    private int width(int s, int e) {
        byte c = data[e];
        data[e] = 0;
        int n = Text.stringWidth(data, s);
        data[e] = c;
        return n;
    }

    private boolean type(int key) {
        int len = 0;
        while (data[off + len] != 0) {
            len++;
        }
        if (key == 0x800000 && len > 0) {
            data[off + len - 1] = 0;
            lastKey = 0;
            return true;
        }
        for (int d = 0; d < 10; d++) {
            if (key == 16 << d) {
                String s = TAPS[d];
                if (key == lastKey && Screen.clock - lastTime < 1000) {
                    len--;
                    put(len, s.charAt((s.indexOf(Character.toLowerCase((char) data[off + len])) + 1) % s.length()));
                } else if (len < max) {
                    put(len, s.charAt(0));
                    data[off + len + 1] = 0;
                } else {
                    key = 0;
                }
                lastKey = key;
                lastTime = Screen.clock;
                return true;
            }
        }
        return false;
    }

    private void put(int i, char c) {
        data[off + i] = (byte) (i == 0 || data[off + i - 1] == ' ' ? Character.toUpperCase(c) : c);
    }

    private static void drawCells(Graphics g, Vector cells) {
        for (int i = 0; i < cells.size(); i++) {
            ((Bubble) cells.elementAt(i)).draw(g);
        }
    }

    private static void fill(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
}
