/*
 * Runs a timed target-shooting minigame: a target crosses the screen on a parabola while the
 * player steers a sprite around the upper half and fires, with two shots per crossing. update()
 * advances timers, scenery, player and target by Screen.frameTime, handleKeys() and setJoystick()
 * take input, and draw() renders the frame. The hit test in handleKeys reads the goal position
 * that drawTarget last set, so draw must run before keys are handled. state moves from 0 (intro,
 * waits for key 512) to 1 (play), to 2 once 25 rounds are done (held 2000 ms), then to 3, where
 * any key ends the game. update() returns false once end() has run, from that key or from quitting
 * through the pause menus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ArcGame {

    private boolean leftToRight;

    /**
     * Length in ms of one crossing of the target; arcPos runs from -trackLength/2 to
     * +trackLength/2, and nextRound shrinks it by 82 each round.
     */
    private int trackLength = 4000;
    /**
     * Ms since the last shot; the hint sprite shows while this is below 150, and the start value
     * of 10000 keeps it hidden until the first shot.
     */
    private int hintTimer = 10000;
    // -10000 means the target has not been hit in this round
    private int ballTimer = -10000;
    /**
     * Ms spent in the current state, reset on each state change; only the 2 to 3 switch reads it.
     */
    private int stateTimer = 0;
    /**
     * 0 intro, 1 playing, 2 finished and waiting, 3 showing the result.
     */
    private int state = 0;
    /**
     * Extra downward drop at the ends of the arc, 25 to 74 px, so the target is highest at the
     * centre.
     */
    private int arcHeight;
    private int arcPos;
    /**
     * Y of the top of the arc, 5 to 54 px.
     */
    private int baseY;

    /**
     * Movement flags set by setJoystick: index 0 up, 1 down, 2 left, 3 right.
     */
    private boolean[] keyPressed = {false, false, false, false};
    private int score = 0;
    /**
     * Counts rounds rather than only hits: a hit adds one at once, and a crossing that ends with
     * no hit adds one in advanceArc, so each round adds exactly one.
     */
    private int hits = 0;
    private int[] playerPos = {79, 43};
    /**
     * Leftover sub-pixel movement in thousandths of a pixel, carried between frames so slow speeds
     * still move.
     */
    private int[] playerRemainders = {0, 0};
    private int[][] pennantPos = {{-15, 10}, {60, 45}, {145, 30}};
    /**
     * Pennant speeds in px per second; each pennant wraps from its limit back to its start x.
     */
    private int[] pennantSpeeds = new int[]{10, 6, 12};
    private int[] pennantLimits = new int[]{200, 250, 233};
    private int[] pennantStarts = new int[]{-75, -100, -45};
    private int[] pennantRemainders = new int[3];
    /**
     * Shots left in the current round; nextRound puts it back to 2.
     */
    private int shotsLeft = 2;
    // offsets of the hint sprite for each of the five title frames
    private static final int[][] hopOffsets = {
            {-8, -2}, {1, -7}, {18, -8}, {30, -5}, {39, -2}
    };

    private AnimatedSprite fence;
    private AnimatedSprite title;
    private AnimatedSprite player;
    private AnimatedSprite goal;
    private AnimatedSprite goalSprite;
    private AnimatedSprite digits;
    private AnimatedSprite hint;
    private AnimatedSprite lifeIcons;
    private AnimatedSprite soundIcon;
    private AnimatedSprite banner;
    private AnimatedSprite groundTile;
    private AnimatedSprite bushes[] = new AnimatedSprite[2];
    private AnimatedSprite[] pennants = new AnimatedSprite[3];
    private AnimatedSprite wire;
    private AnimatedSprite subtitle;
    private boolean paused = false;
    private int frameCount = 0;
    private boolean menuOpen = false;
    private boolean ended = false;
    private boolean quit = false;
    private AnimatedSprite backdrop;
    private Bubble pauseMenu;
    private Bubble confirmMenu;
    private Bubble topBubble;
    private Bubble bottomBubble;

    public ArcGame() {
        // The constructor picks the first random arc and direction, shows only the top soft key,
        // and builds the pause and confirm panels ahead of time.
        Screen.resetTimer();
        fence = TrackAndFieldScreen.spriteFor((short) 9);
        banner = TrackAndFieldScreen.spriteFor((short) 23);
        subtitle = TrackAndFieldScreen.spriteFor((short) 66);
        groundTile = TrackAndFieldScreen.spriteFor((short) 10);
        bushes[0] = TrackAndFieldScreen.spriteFor((short) 14);
        bushes[1] = TrackAndFieldScreen.spriteFor((short) 13);
        title = TrackAndFieldScreen.spriteFor((short) 24);
        player = TrackAndFieldScreen.spriteFor((short) 25);
        goal = TrackAndFieldScreen.spriteFor((short) 26);
        hint = TrackAndFieldScreen.spriteFor((short) 49);
        goalSprite = TrackAndFieldScreen.spriteFor((short) 50);
        lifeIcons = TrackAndFieldScreen.spriteFor((short) 51);
        soundIcon = TrackAndFieldScreen.spriteFor((short) 6);
        wire = TrackAndFieldScreen.spriteFor((short) 58);
        digits = TrackAndFieldScreen.spriteFor((short) 40);
        pennants[0] = TrackAndFieldScreen.spriteFor((short) 27);
        pennants[1] = TrackAndFieldScreen.spriteFor((short) 28);
        pennants[2] = TrackAndFieldScreen.spriteFor((short) 29);
        arcHeight = Math.abs(Text.random.nextInt()) % 50 + 25;
        arcPos = -trackLength / 2;
        baseY = Math.abs(Text.random.nextInt()) % 50 + 5;
        leftToRight = Text.random.nextInt() >= 0;
        topBubble = new Bubble();
        topBubble.configureSoftKey(true, 121);
        bottomBubble = new Bubble();
        bottomBubble.configureSoftKey(false, -1);
        // Only the top bubble stays visible until pause() builds a new bottom one.
        bottomBubble = null;
        backdrop = TrackAndFieldScreen.spriteFor((short) 52);
        pauseMenu = TrackAndFieldScreen.buildMedalPanel(136);
        confirmMenu = TrackAndFieldScreen.buildHeader();
    }

    /**
     * Order sets layering: scenery, target and title first, then player, HUD and messages, with
     * the pause overlay and soft-key bubbles on top; bubbles are hidden in state 3.
     */
    public void draw(Graphics graphics) {
        drawScenery(graphics);
        drawTarget(graphics);
        drawTitle(graphics);
        if (state == 1) {
            player.setPosition(playerPos[0], playerPos[1]);
            player.draw(graphics);
        }
        drawLives(graphics);
        drawMessages(graphics);
        drawDigits(graphics);
        if (paused) {
            drawPause(graphics);
        }
        if (state != 3&&topBubble!=null) {
            topBubble.draw(graphics);
        }
        if (state != 3&&bottomBubble!=null) {
            bottomBubble.draw(graphics);
        }
    }

    /**
     * Ground tiles cover the top row, two rows of fence cover the bottom (frame 0 above frame 1),
     * and bushes sit on the fence top at fixed x with small per-bush drops.
     */
    private void drawScenery(Graphics graphics) {
        int h = Screen.screenHeight();
        int w = Screen.screenWidth();
        for (int x = 0; x < w; x += groundTile.width) {
            groundTile.setPosition(x, 0);
            groundTile.draw(graphics);
        }
        for (int i = 0; i < 3; i++) {
            pennants[i].setPosition(pennantPos[i][0], pennantPos[i][1]);
            pennants[i].draw(graphics);
        }
        for (int x = 0; x < w; x += fence.width) {
            fence.setFrame(0);
            fence.setPosition(x, h - fence.height * 2);
            fence.draw(graphics);
            fence.setFrame(1);
            fence.setPosition(x, h - fence.height);

            fence.draw(graphics);
        }
        int v = h - fence.height * 2;
        bushes[0].setPosition(-8, v - bushes[0].height + 3);
        bushes[0].draw(graphics);
        bushes[0].setPosition(54, v - bushes[0].height + 8);
        bushes[0].draw(graphics);
        bushes[0].setPosition(131, v - bushes[0].height + 1);
        bushes[0].draw(graphics);
        bushes[1].setPosition(-18, v - bushes[1].height + 5);
        bushes[1].draw(graphics);
        bushes[1].setPosition(30, v - bushes[1].height + 12);
        bushes[1].draw(graphics);
        bushes[1].setPosition(100, v - bushes[1].height + 0);
        bushes[1].draw(graphics);
        bushes[1].setPosition(125, v - bushes[1].height + 2);
        bushes[1].draw(graphics);
        banner.setPosition((w - banner.width) / 2, h - banner.height);
        banner.draw(graphics);
        // banner.y is read after its setPosition, so the subtitle sits right-aligned on top of the
        // banner.
        subtitle.setPosition(w - subtitle.width - 5, banner.y - subtitle.height);
        subtitle.draw(graphics);
        soundIcon.setFrame(TrackAndFieldScreen.currentLane());
        soundIcon.setPosition(w - soundIcon.width, h - soundIcon.height);
        soundIcon.draw(graphics);
    }

    private void drawTitle(Graphics graphics) {
        int h = Screen.screenHeight();
        int w = Screen.screenWidth();
        // Player centre in fifths of the screen width, 0 to 4, used as both the title frame and
        // the hint offset row; for example w 176 and centre 88 give 440 / 176 = 2.
        int phase = (playerPos[0] + player.width / 2) * 5 / w;
        int bx = (w - title.width) / 2;
        int by = h - title.height - 30;
        // The hint only flashes for about 150 ms after a shot.
        if (hintTimer < 150) {
            hint.setPosition(bx + hopOffsets[phase][0], by + hopOffsets[phase][1]);
            hint.draw(graphics);
        }
        title.setFrame(phase);
        title.setPosition(bx, by);
        title.draw(graphics);
    }

    private void drawTarget(Graphics graphics) {
        // Parabola: at the ends arcPos is plus or minus trackLength/2, so the first term is
        // arcHeight and y = baseY + arcHeight; at arcPos 0 it is baseY. With arcPos up to 2000 and
        // arcHeight up to 74 the product stays near 296 million, inside int range.
        int y = arcPos * arcPos * arcHeight / (trackLength * trackLength / 4) + baseY;
        int screenW = Screen.screenWidth();
        int goalW = goal.width;
        int targetX;
        if (leftToRight) {
            // Goes from -goalW at the start to screenW at the end, so the target enters and leaves
            // fully offscreen; for example screenW 176, goalW 16 and arcPos 0 give 192 * 2000 /
            // 4000 - 16 = 80.
            targetX = (screenW + goalW) * (arcPos + trackLength / 2) / trackLength - goalW;
        } else {
            // Mirror of the left-to-right path, measured from the right edge: screenW..-goalW.
            targetX = screenW - goalW - ((screenW + goalW) * (arcPos + trackLength / 2) / trackLength - goalW);
        }
        // After a hit, goalSprite steps through frames 0, 1 and 2 at 133 ms and 266 ms of
        // ballTimer instead of the plain goal; goal keeps its last position, which the hit test
        // needs.
        if (ballTimer != -10000) {
            if (ballTimer < 133) {
                goalSprite.setFrame(0);
            } else if (ballTimer < 266) {
                goalSprite.setFrame(1);
            }else{
                goalSprite.setFrame(2);
            }
            goalSprite.setPosition(targetX, y);
            goalSprite.draw(graphics);
        } else {
            goal.setPosition(targetX, y);
            goal.draw(graphics);
        }
    }

    /**
     * Shows score to the left of frame 10, which is centred on midX, and the round count to the
     * right; each uses one or two digit frames, which covers values up to 99.
     */
    private void drawDigits(Graphics graphics) {
        int state = this.state;
        if (state == 1 || state == 2 || state == 3) {
            int w = Screen.screenWidth();
            int midX = w / 2;
            int h = Screen.screenHeight();
            int y = h - digits.height - 3;
            int digitW = digits.width;
            if (score < 10) {
                digits.setFrame(score);
                // A single digit goes in the slot next to frame 10; with two digits the tens move
                // one slot further left.
                digits.setPosition(midX - digitW * 3 / 2, y);
                digits.draw(graphics);
            } else {
                digits.setFrame(score / 10);
                digits.setPosition(midX - digitW * 5 / 2, y);
                digits.draw(graphics);
                digits.setFrame(score % 10);
                digits.setPosition(midX - digitW * 3 / 2, y);
                digits.draw(graphics);
            }
            digits.setFrame(10);
            digits.setPosition(midX - digitW / 2, y);
            digits.draw(graphics);
            if (hits < 10) {
                digits.setFrame(hits);
                digits.setPosition(midX + digitW / 2, y);
                digits.draw(graphics);
            } else {
                digits.setFrame(hits / 10);
                digits.setPosition(midX + digitW / 2, y);
                digits.draw(graphics);
                digits.setFrame(hits % 10);
                digits.setPosition(midX + digitW * 3 / 2, y);
                digits.draw(graphics);
            }
        }
    }

    /**
     * Draws up to two centred text lines on a wire strip across the screen: 124, plus 125 for
     * languages 1 and 2, in the intro; 129 in state 2; and 123 in state 3. Nothing is drawn while
     * paused.
     */
    private void drawMessages(Graphics graphics) {
        if (paused) {
            return;
        }
        int[] messageIds = {-1, -1};
        int state = this.state;
        if (state == 0) {
            messageIds[0] = 124;
            if (TrackAndFieldScreen.language == 1 || TrackAndFieldScreen.language == 2) {
                messageIds[1] = 125;
            }
        } else if (state == 2) {
            messageIds[0] = 129;
        } else if (state == 3) {
            messageIds[0] = 123;
        }
        for (int i = 0; i < 2; i++) {
            if (messageIds[i] != -1) {
                int baseY;
                if (i == 0) {
                    // The first line sits one wire height plus a pixel above the quarter-height
                    // mark so the two lines do not overlap.
                    baseY = Screen.screenHeight() / 4 - wire.height - 1;
                } else {
                    baseY = Screen.screenHeight() / 4;
                }
                Text.setFont(0);
                int textWidth = Text.stringWidth(Screen.data, TrackAndFieldScreen.recordOffset(messageIds[i]));
                int lineHeight = Text.fontHeight(0);
                // Frame 0 caps the left edge, frame 1 repeats across, and frame 2 caps the right
                // edge; all are centred on the text line.
                wire.setFrame(0);
                wire.setPosition(0, baseY + lineHeight / 2 - wire.height / 2);
                wire.draw(graphics);
                wire.setFrame(1);
                for (int x = wire.width; x < Screen.screenWidth(); x += wire.width) {
                    wire.setPosition(x, baseY + lineHeight / 2 - wire.height / 2);
                    wire.draw(graphics);
                }
                wire.setFrame(2);
                wire.setPosition(Screen.screenWidth() - wire.width, baseY + lineHeight / 2 - wire.height / 2);
                wire.draw(graphics);
                // The anchor is TOP | LEFT, so centring comes from textWidth.
                Text.drawString(graphics, Screen.data, TrackAndFieldScreen.recordOffset(messageIds[i]), (Screen.screenWidth() - textWidth) / 2, baseY, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawLives(Graphics graphics) {
        if (state == 1) {
            int x = Screen.screenWidth() - lifeIcons.width;
            int y = 0;
            // One icon per remaining shot, stacked down the right edge with a 1 px gap.
            for (int i = 0; i < shotsLeft; i++) {
                lifeIcons.setPosition(x, y);
                lifeIcons.draw(graphics);
                y += lifeIcons.height + 1;
            }
        }
    }

    /**
     * Tiles the backdrop over the whole screen, then shows the quit confirmation if it is open,
     * otherwise the pause panel.
     */
    private void drawPause(Graphics graphics) {
        if (paused) {
            int h = Screen.screenHeight();
            int w = Screen.screenWidth();
            for (int x = 0; x < w; x += backdrop.width) {
                for (int y = 0; y < h; y += backdrop.height) {
                    backdrop.setPosition(x, y);
                    backdrop.draw(graphics);
                }
            }
            if (menuOpen) {
                confirmMenu.draw(graphics);
            } else {
                pauseMenu.draw(graphics);
            }
        }
    }

    /**
     * keyCodes is read up to its first 0, so the array must hold a 0 terminator. Keys 0x400000,
     * 0x1000000 and 0x800000 act as back or pause keys, and 0x200000 confirms.
     */
    public void handleKeys(int[] keyCodes) {
        for (int idx = 0; keyCodes[idx] != 0; idx++) {
            if (paused) {
                // While paused every key goes to the pause panel, and the early return below drops
                // the rest of the batch, so at most one key is handled per call in this mode.
                pauseMenu.consumeKey(keyCodes[idx]);
                if (menuOpen) {
                    if (keyCodes[idx] != 0x400000 && keyCodes[idx] != 0x1000000 && keyCodes[idx] != 0x800000) {
                        if (keyCodes[idx] == 0x200000) {
                            // Confirming in the quit dialog ends the game with hasQuit() true.
                            end(true);
                        }
                    } else {
                        // A back key closes the confirmation and restores the pause soft keys.
                        menuOpen = false;
                        topBubble.configureSoftKey(true, 51);
                        bottomBubble.configureSoftKey(false, 69);
                    }
                } else if (keyCodes[idx] != 0x400000 && keyCodes[idx] != 0x1000000 && keyCodes[idx] != 0x800000) {
                    if (keyCodes[idx] == 0x200000) {
                        menuOpen = true;
                        topBubble.configureSoftKey(true, 54);
                        bottomBubble.configureSoftKey(false, 53);
                    }
                } else {
                    // A back key on the pause panel resumes and removes the bottom bubble again.
                    paused = false;
                    topBubble.configureSoftKey(true, 121);
                    bottomBubble.configureSoftKey(false, -1);
                    bottomBubble = null;
                }
                return;
            }
            // Pausing does not stop this loop; the same key still reaches the checks below, and
            // later keys in the batch take the paused path.
            if ((keyCodes[idx] == 0x400000 || keyCodes[idx] == 0x1000000 || keyCodes[idx] == 0x800000) && state != 3) {
                pause();
            }
            if (state == 0 && keyCodes[idx] == 512) {
                state = 1;
                stateTimer = 0;
            } else if (state == 1) {
                if ((keyCodes[idx] == 0x10000 || keyCodes[idx] == 512) && shotsLeft > 0) {
                    // Set to -frameTime so the next update brings it to 0 and the hint shows for
                    // the next 150 ms.
                    hintTimer = -Screen.frameTime;
                    shotsLeft--;
                    int bx = player.x + player.width / 2;
                    int by = player.y + player.height / 2;
                    // The player's centre must lie within the goal rectangle widened by 5 px on
                    // each side, and only one hit counts per round; goal.x and goal.y come from
                    // the last drawTarget call.
                    if (bx >= goal.x - 5 && bx <= goal.x + goal.width + 5 && by >= goal.y - 5 && by <= goal.y + goal.height + 5 && ballTimer == -10000) {
                        score++;
                        // Starts the hit animation; the next update brings it to 0.
                        ballTimer = -Screen.frameTime;
                        hits++;
                        TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundFoul);
                    } else {
                        TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundClick);
                    }
                }
            } else if (state == 3) {
                // Any key in state 3 ends the game with its result.
                end(false);
            }
        }
    }

    /**
     * Flags are only refreshed in state 1; in other states they keep their last values.
     */
    public void setJoystick(int xDir, int yDir) {
        if (state == 1) {
            if (xDir == 1) {
                keyPressed[3] = true;
            } else {
                keyPressed[3] = false;
            }
            if (xDir == -1) {
                keyPressed[2] = true;
            } else {
                keyPressed[2] = false;
            }
            if (yDir == 1) {
                keyPressed[1] = true;
            } else {
                keyPressed[1] = false;
            }
            if (yDir == -1) {
                keyPressed[0] = true;
            } else {
                keyPressed[0] = false;
            }
        }
    }

    /**
     * Returns false once end() has run, which tells the caller to stop. While paused nothing
     * advances.
     */
    public boolean update() {
        if (paused) {
            return !ended;
        }
        frameCount++;
        // The first three calls only count frames; timers and motion start on the fourth.
        if (frameCount < 4) {
            return !ended;
        }
        stateTimer += Screen.frameTime;
        hintTimer += Screen.frameTime;
        if (ballTimer != -10000) {
            int prvtime = ballTimer;
            ballTimer += Screen.frameTime;
            // The check uses the value before adding, so the round ends on the first update after
            // ballTimer has passed 400 ms.
            if (prvtime > 400) {
                nextRound();
            }
        }
        for (int i = 0; i < 3; i++) {
            // Pixel step is (speed * ms + carry) / 1000, and the remainder carries over; for
            // example speed 10 at 50 ms moves 0 px with carry 500, and the next frame moves 1 px
            // with carry 0.
            pennantPos[i][0] += (pennantSpeeds[i] * Screen.frameTime + pennantRemainders[i]) / 1000;
            pennantRemainders[i] = (pennantSpeeds[i] * Screen.frameTime + pennantRemainders[i]) % 1000;
            if (pennantPos[i][0] >= pennantLimits[i]) {
                pennantPos[i][0] = pennantStarts[i];
            }
        }
        if (keyPressed[3]) {
            // Player moves 100 px/s; left and right share one remainder, as do up and down.
            playerPos[0] += (100 * Screen.frameTime + playerRemainders[0]) / 1000;
            playerRemainders[0] = (100 * Screen.frameTime + playerRemainders[0]) % 1000;
            if (playerPos[0] > Screen.screenWidth() - player.width) {
                playerPos[0] = Screen.screenWidth() - player.width;
            }
        }
        if (keyPressed[2]) {
            playerPos[0] -= (100 * Screen.frameTime + playerRemainders[0]) / 1000;
            playerRemainders[0] = (100 * Screen.frameTime + playerRemainders[0]) % 1000;
            if (playerPos[0] < 0) {
                playerPos[0] = 0;
            }
        }
        if (keyPressed[1]) {
            playerPos[1] += (100 * Screen.frameTime + playerRemainders[1]) / 1000;
            playerRemainders[1] = (100 * Screen.frameTime + playerRemainders[1]) % 1000;
            // Vertical movement is kept to the upper half of the screen.
            if (playerPos[1] > Screen.screenHeight() / 2 - player.height) {
                playerPos[1] = Screen.screenHeight() / 2 - player.height;
            }
        }
        if (keyPressed[0]) {
            playerPos[1] -= (100 * Screen.frameTime + playerRemainders[1]) / 1000;
            playerRemainders[1] = (100 * Screen.frameTime + playerRemainders[1]) % 1000;
            if (playerPos[1] < 0) {
                playerPos[1] = 0;
            }
        }
        advanceArc();
        if (state == 2 && stateTimer > 2000) {
            state = 3;
            stateTimer = 0;
        }
        return !ended;
    }

    /**
     * Each round is 82 ms shorter: 4000 for the first and 2032 for the 25th. The switch to state 2
     * comes once 25 rounds have been counted in hits.
     */
    private void nextRound() {
        trackLength -= 82;
        arcHeight = Math.abs(Text.random.nextInt()) % 50 + 25;
        arcPos = -trackLength / 2;
        baseY = Math.abs(Text.random.nextInt()) % 50 + 5;
        leftToRight = Text.random.nextInt() >= 0;
        if (hits >= 25) {
            state = 2;
            stateTimer = 0;
        }
        ballTimer = -10000;
        shotsLeft = 2;
    }

    /**
     * arcPos advances in ms, so a crossing lasts trackLength ms; the target stops moving outside
     * state 1.
     */
    private void advanceArc() {
        if (state == 1) {
            arcPos += Screen.frameTime;
            if (arcPos > trackLength / 2) {
                // A crossing with no hit still counts a round; after a hit it was already counted.
                if (ballTimer == -10000) {
                    hits++;
                }
                nextRound();
            }
        }
    }

    /**
     * quit is true when the player quit from the pause menu and false when the game ended from the
     * result screen; both soft keys are cleared.
     */
    private void end(boolean quit) {
        ended = true;
        this.quit = quit;
        if (topBubble != null) {
            topBubble.configureSoftKey(true, -1);
        }
        if (bottomBubble != null) {
            bottomBubble.configureSoftKey(false, -1);
        }
    }

    public boolean hasQuit() {
        return quit;
    }

    public int getScore() {
        return score;
    }

    /**
     * Does nothing if already paused; it rebuilds the bottom bubble that resuming drops, so the
     * menu key handlers can use it.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            topBubble.configureSoftKey(true, 51);
            if (bottomBubble == null) {
                bottomBubble = new Bubble();
            }
            bottomBubble.configureSoftKey(false, 69);
        }
    }
}
