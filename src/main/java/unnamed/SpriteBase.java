/*
 * Holds a sprite's position, size and visibility flag as public fields; a new one starts visible.
 */
package unnamed;

public class SpriteBase {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;

    public SpriteBase(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Only stores the coordinates; width and height stay as the constructor set them.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
