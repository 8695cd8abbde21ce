/*
 * Callbacks a scene provides: lifecycle (show, hide, reset, pause, activation, completion),
 * whole-scene and per-sprite painting, and pointer-drag and key input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScene {
    void onShow();
    void onHide();
    boolean isDone();
    void paint(Graphics graphics);
    void pointerDragged(int x, int y);
    void keyAction(int key, boolean pressed);
    void keysPressed(int[] keys);
    void reset();
    void pause();
    void setActive(boolean active);
    void paintSprite(Graphics graphics, AnimatedSprite sprite);
}
