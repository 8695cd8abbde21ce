/*
 * Draws one frame of a sprite sheet made of one or more images, clipped to the sprite's rectangle.
 * setImages records each image's width and a running count of the width-by-height cells it holds.
 * draw picks the frame in one of two ways. When the sprite has a record in Screen.getSpriteData(),
 * it reads the frame's source rectangle from that record. Otherwise it finds the image by walking
 * the running counts. An optional table of (duration, frame) pairs can pick the frame, and advance
 * steps through that table. All instances share the static clip buffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends SpriteBase {

    /**
     * Time accumulated in the current table entry; advance compares it with that entry's duration.
     */
    private int elapsed;
    /**
     * Even offset into frameTable; each entry is a (duration, frame) pair, so it moves in steps of
     * 2.
     */
    private int tableIndex;
    private int[] frameTable;
    /**
     * One buffer for every instance, so each save into it is restored within the same draw call.
     */
    protected static int[] clipState = new int[4];
    private int flags;  // Bit 1:Looping flag 7:Animation
    /**
     * Two ints per image: [2i] is the image width, [2i+1] is the cumulative frame count through
     * image i, or -1 when cells are not counted.
     */
    protected int[] frameBounds;
    protected int frameCount;
    protected int frame; // current animation frame
    /**
     * Start of this sprite's record in Screen.getSpriteData(), or -1 when it has none and frames
     * are plain tiles; byte +2 gives the number of 7-byte entries, +3 the frame count, +4 flag
     * bits, and tables follow from +5.
     */
    protected int dataIndex;
    protected Image[] images;
    protected GameScene renderer;

    /**
     * A single image with no record, so its frames are the image's tiled cells.
     */
    public AnimatedSprite(Image image, int x, int y) {        
        super(x, y);
        setFrames(new Image[]{image}, -1, false);
    }
    
    /**
     * Images are installed only when non-null and not animated; flags is reset to 1 either way,
     * which clears the looping (0x02) and auto-advance (0x80) bits.
     */
    private void setFrames(Image[] images, int offset, boolean animated) {
        dataIndex = offset;

        if (images != null && !animated) {
            setImages(images);
        }
        flags = 1;
    }    

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void resetAnimation() {
        elapsed = 0;
        tableIndex = 0;
    }

    /**
     * The duration check runs before time is added, so the switch to the next pair happens on the
     * call after time reaches the duration. On the last pair it restarts only when looping is set.
     * Otherwise it stays put and stops accumulating. Example: table {100,0,100,1} with 100
     * accumulated moves to index 2, then adds the new time.
     */
    public void advance(int elapsed) {
        int duration = frameTable[tableIndex];

        if (this.elapsed >= duration) {
            if (frameTable.length - tableIndex == 2) {
                if ((flags & 0x02) != 0) {
                    resetAnimation();
                }
                return;
            }
            tableIndex += 2;
        }

        this.elapsed += elapsed;
    }

    /**
     * Example with 16x16 cells: a 64x32 image holds 4x2 = 8 cells and a following 32x16 image 2
     * more, giving {64, 8, 32, 10}.
     */
    public void setImages(Image[] images) {
        int count = images.length;
        frameBounds = new int[2 * count];

        boolean bTiled = true;
        boolean bMatched = false;
        if (dataIndex != -1) {
            byte flags = Screen.getSpriteData()[dataIndex + 4];
            bTiled = (flags & 0x01) != 0;
            bMatched = (flags & 0x04) != 0;
        }
        
        frameCount = 0;
        for (int i = 0; i < count; i++) {
            Image image = images[i];
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            
            // Integer division drops partial cells at the right and bottom edges.
            if (bTiled && !bMatched) {
                int framesX = imageWidth / width;
                int framesY = imageHeight / height;
                
                frameCount += framesX * framesY;
                frameBounds[2 * i + 1] = frameCount;
            } else {
                frameBounds[2 * i + 1] = -1;
            }
            
            frameBounds[2 * i + 0] = imageWidth;
        }
        
        // Cells were not counted in this case, so the record's own frame count is used.
        if (bMatched) {
            frameCount = Screen.getSpriteData()[dataIndex + 3];
        }
        
        this.images = images;
    }

    public final void draw(Graphics graphics) {
        if (!visible) {
            return;
        }
        // The negated translation is the top-left of the visible area in sprite coordinates; the
        // sprite is skipped only when it lies wholly outside a screen-sized window there.
        int clipTranslateX = -graphics.getTranslateX();
        int clipTranslateY = -graphics.getTranslateY();
        int screenWidth = Screen.screenWidth();
        int screenHeight = Screen.screenHeight();
        if (x + width < clipTranslateX || y + height < clipTranslateY || x >= clipTranslateX + screenWidth || y >= clipTranslateY + screenHeight) {
            return;
        }
        if (images == null) {
            renderer.paintSprite(graphics, this);
            Text.restoreClip(graphics, clipState);
            return;
        }

        // The frame comes from the current pair before advancing, so a newly reached pair shows on
        // the next draw.
        if (frameTable != null) {
            frame = frameTable[tableIndex + 1];
            if ((flags & 0x80) != 0) {
                advance(Screen.frameTime);
            }
        }

        int frameIndex = frame;
        int imageIndex = 0;
        boolean bTiled = true;
        if (dataIndex != -1) {
            byte[] data = Screen.getSpriteData();
            int cellWidth = data[dataIndex + 2];
            bTiled = (data[dataIndex + 4] & 1) != 0;
            
            if (bTiled) {
                imageIndex = 0;
                // Tiled frames are remapped through a 2-byte-per-frame table at +5.
                frameIndex = data[dataIndex + 5 + 2 * frameIndex];
            } else {
                // Untiled frames are mapped through a 2-byte table placed after the 7-byte
                // entries; the chosen entry's first byte is the image index.
                int cellIndex = 7 * cellWidth;
                frameIndex = data[dataIndex + 5 + cellIndex + 2 * frameIndex];
                imageIndex = data[dataIndex + 5 + 7 * frameIndex];
            }
            
        } else {
            // Example with bounds {64, 8, 32, 10} and frame 9: 9 >= 8 moves to image 1, 9 < 10
            // stops, and the local frame is 9 - 8 = 1.
            imageIndex = 0;
            int prevFrameCount = 0;
            while (frameIndex >= frameBounds[2 * imageIndex + 1]) {
                prevFrameCount = frameBounds[2 * imageIndex + 1];
                imageIndex++;
            }
            frameIndex -= prevFrameCount;
        }

        Text.saveClip(graphics, clipState);
        Text.setClip(graphics, x, y, width, height);
        
        int imageWidth = frameBounds[2 * imageIndex];

        int srcX, srcY, srcWidth, srcHeight, destOffsetX, destOffsetY;
        if (bTiled) {
            // Cells are read row by row; with width 16, image width 64 and frame 5, srcX is 80 %
            // 64 = 16 and srcY is (80 / 64) * 16 = 16.
            srcX = (frameIndex * width) % imageWidth;
            srcY = ((frameIndex * width) / imageWidth) * height;
            srcWidth = width;
            srcHeight = height;
            destOffsetX = destOffsetY = 0;
        } else {            
            byte[] data = Screen.getSpriteData();
            
            // Each 7-byte entry holds the image index, then source x, y, width and height, then
            // destination offsets x and y, each read as an unsigned byte.
            int offset = dataIndex + 5 + 7 * frameIndex;
            
            srcX = 0xFF & data[offset + 1];
            srcY = 0xFF & data[offset + 2];
            srcWidth = 0xFF & data[offset + 3];
            srcHeight = 0xFF & data[offset + 4];
            destOffsetX = 0xFF & data[offset + 5];
            destOffsetY = 0xFF & data[offset + 6];
        }

        Text.setClip(graphics, x + destOffsetX, y + destOffsetY, srcWidth, srcHeight);
        Text.setClip(graphics, clipTranslateX, clipTranslateY, screenWidth, screenHeight);
        // Shifting the whole image by the source position puts the chosen cell at the destination,
        // and the clip decides which pixels show.
        graphics.drawImage(images[imageIndex], x - srcX + destOffsetX, y - srcY + destOffsetY, Graphics.LEFT | Graphics.TOP);        
        Text.restoreClip(graphics, clipState);
    }
}
