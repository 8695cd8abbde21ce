/*
 * Runs one timed sprint along a 55-slot track. update drives a state machine: wait for a start
 * key, two countdown steps, a running phase where speed is turned into distance, a finish pause
 * and a results screen. handleKeys turns key codes into start, speed changes, pause-menu
 * navigation or the end of the game. render draws parallax layers, the slot objects, a badge, the
 * timer and overlay text, all scrolled by the shared distance field. Once endGame sets finished,
 * update returns false; hasQuit and getRoundedElapsed then report how the run ended.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen {
    /**
     * Single-bit masks, 16 shifted left by the index. handleKeys compares entries 1 (32) and 2
     * (64) with incoming key codes.
     */
    private static final int[] DIGIT_KEYS = {16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};
    /**
     * Track position in slot units of 60 per slot, so slot n sits at n * 60. It only grows in
     * state 3, and every scrolling layer derives its offset from it.
     */
    private int distance = 0;
    private int prevDistance = 0;
    /**
     * 0 waits for the start key; 1 and 2 each last until stateTimer passes 1500; 3 is the run; 4
     * lasts until stateTimer passes 2000; 5 waits for any key to end the game.
     */
    private int state = 0;
    /**
     * Sum of Screen.frameTime since the last state change; each transition resets it to 0.
     */
    private int stateTimer = 0;
    /**
     * Per-slot object code: 12 plain, 2 hurdle icon, 10 obstacle, 11 finish tile.
     */
    private int[] trackSlots = new int[55];
    /**
     * Per-slot outcome for obstacle slots: 0 untouched, 1 cleared by a timed key press, 2 run into
     * (drawn with obstacleAlt).
     */
    private int[] slotState = new int[55];
    /**
     * Distance gained per 1000 units of frameTime; every decrease is followed by a floor of 30.
     */
    private int speed = 60;
    /**
     * Remainders below 1000 carried between frames, so fractional speed and distance changes are
     * not lost to integer division.
     */
    private int speedRemainder = 0;
    private int distRemainder = 0;
    /**
     * Advances only in state 3, so the countdown and finish pauses are not timed.
     */
    private int elapsedMs = 0;
    private AnimatedSprite groundBack;
    private AnimatedSprite groundFront;
    private AnimatedSprite road;
    private AnimatedSprite obstacleBlock;
    private AnimatedSprite obstacleAlt;
    private AnimatedSprite rankBadge;
    private AnimatedSprite hurdleIcon;
    private AnimatedSprite hillDecor;
    private AnimatedSprite cloudDecor;
    private AnimatedSprite skyLayer;
    private AnimatedSprite timerPanel;
    private AnimatedSprite treeLayer;
    private AnimatedSprite fenceLayer;
    private AnimatedSprite finishBanner;
    private AnimatedSprite[] crowdSprites = new AnimatedSprite[2];
    private AnimatedSprite flagSprite;
    private AnimatedSprite[] bannerSprites = new AnimatedSprite[2];
    private AnimatedSprite startLine;
    /**
     * paused freezes update and sends keys to the menus; inPauseMenu picks the second menu;
     * finished makes update return false; quit records whether the end came from the pause menu.
     */
    private boolean paused = false;
    private boolean inPauseMenu = false;
    private boolean finished = false;
    private boolean quit = false;
    private AnimatedSprite pauseBackdrop;
    private Bubble pauseMenu;
    private Bubble optionsMenu;
    private Bubble topHud;
    private Bubble bottomHud;

    public GameScreen() {
        Screen.resetTimer();
        groundBack = TrackAndFieldScreen.spriteFor((short)9);
        groundFront = TrackAndFieldScreen.spriteFor((short)11);
        road = TrackAndFieldScreen.spriteFor((short)12);
        obstacleBlock = TrackAndFieldScreen.spriteFor((short)15);
        rankBadge = TrackAndFieldScreen.spriteFor((short)16);
        hurdleIcon = TrackAndFieldScreen.spriteFor((short)17);
        obstacleAlt = TrackAndFieldScreen.spriteFor((short)19);
        hillDecor = TrackAndFieldScreen.spriteFor((short)47);
        cloudDecor = TrackAndFieldScreen.spriteFor((short)46);
        skyLayer = TrackAndFieldScreen.spriteFor((short)6);
        timerPanel = TrackAndFieldScreen.spriteFor((short)41);
        treeLayer = TrackAndFieldScreen.spriteFor((short)10);
        startLine = TrackAndFieldScreen.spriteFor((short)58);
        finishBanner = TrackAndFieldScreen.spriteFor((short)18);
        fenceLayer = TrackAndFieldScreen.spriteFor((short)14);
        crowdSprites[0] = TrackAndFieldScreen.spriteFor((short)53);
        crowdSprites[1] = TrackAndFieldScreen.spriteFor((short)54);
        flagSprite = TrackAndFieldScreen.spriteFor((short)55);
        bannerSprites[0] = TrackAndFieldScreen.spriteFor((short)56);
        bannerSprites[1] = TrackAndFieldScreen.spriteFor((short)57);
        // run counts plain slots. Each fifth slot becomes 10 and turns its predecessor into 2, so
        // every block of five reads 12,12,12,2,10 and obstacles sit at slots 4, 9, …, 54.
        int run = 0;
        for (int slot = 0; slot < trackSlots.length; slot++) {
            if (run < 4) {
                trackSlots[slot] = 12;
                run++;
            } else {
                trackSlots[slot] = 10;
                run = 0;
                trackSlots[slot - 1] = 2;
            }
            slotState[slot] = 0;
        }
        // Overwrites the final 2,10 pair so the track ends with a plain slot and the finish tile
        // at slot 54. That leaves ten obstacles, at slots 4 to 49.
        trackSlots[trackSlots.length - 2] = 12;
        trackSlots[trackSlots.length - 1] = 11;
        topHud = new Bubble();
        topHud.configureSoftKey(true, 121);
        bottomHud = new Bubble();
        bottomHud.configureSoftKey(false, -1);
        // The bottom bubble starts absent; pauseGame creates it on demand.
        bottomHud = null;
        pauseBackdrop = TrackAndFieldScreen.spriteFor((short)52);
        pauseMenu = TrackAndFieldScreen.buildMedalPanel(140);
        optionsMenu = TrackAndFieldScreen.buildHeader();
    }

    /**
     * Draw order sets layering, and drawCounter relies on road.y, which drawTrack sets. Overlay
     * text and the pause screen go over the scene, and the HUD bubbles go on top except in state
     * 5.
     */
    public void render(Graphics graphics) {
        drawBackground(graphics);
        drawTrack(graphics);
        drawCounter(graphics);
        drawTimer(graphics, false);
        // The frame follows TrackAndFieldScreen.currentLane(); the sprite is pinned to the right
        // edge, 12 pixels down.
        skyLayer.setFrame(TrackAndFieldScreen.currentLane());
        skyLayer.setPosition(Screen.screenWidth() - skyLayer.width, 12);
        skyLayer.draw(graphics);
        drawOverlay(graphics);
        if (paused) {
            drawPauseMenu(graphics);
        }
        if (state != 5 && topHud != null) {
            topHud.draw(graphics);
        }
        if (state != 5 && bottomHud != null) {
            bottomHud.draw(graphics);
        }
    }

    /**
     * Each layer starts at minus (scrolled amount modulo its repeat period) and repeats until past
     * the right edge, so tiles wrap seamlessly. Each layer scrolls at its own percentage of
     * distance: 53 and 60 for the two fence rows, 65 for flags, 70 for the front ground, crowds
     * and banners, then 85 and 112 for the two ground rows. Layers lower on screen therefore move
     * faster.
     */
    private void drawBackground(Graphics graphics) {
        int height = Screen.screenHeight();
        int width = Screen.screenWidth();
        for (int x = 0; x < width; x += treeLayer.width) {
            treeLayer.setPosition(x, 0);
            treeLayer.draw(graphics);
        }
        for (int x = -(distance * 53 / 100 % (fenceLayer.width * 5 / 2)); x < width; x += fenceLayer.width * 5 / 2) {
            fenceLayer.setPosition(x, height - groundBack.height * 2 - groundFront.height - fenceLayer.height);
            fenceLayer.draw(graphics);
        }
        for (int x = -(distance * 60 / 100 % (fenceLayer.width * 2)); x < width; x += fenceLayer.width * 2) {
            fenceLayer.setPosition(x, height - groundBack.height * 2 - groundFront.height - fenceLayer.height + 15);
            fenceLayer.draw(graphics);
        }
        // Flags repeat every two sprite widths. frame picks which of eight consecutive flag
        // positions is leftmost, so each flag keeps its frame while scrolling. For example, with
        // width 10 and distance 400, the scroll is 260; 260 % 160 = 100 and 100 / 20 = 5.
        int flagX = -(distance * 65 / 100 % (flagSprite.width * 2));
        int frame = distance * 65 / 100 % (16 * flagSprite.width) / (flagSprite.width * 2);
        while (flagX < width) {
            flagSprite.setFrame(frame);
            flagSprite.setPosition(flagX, height - groundBack.height * 2 - groundFront.height - flagSprite.height);
            flagSprite.draw(graphics);
            flagX += flagSprite.width * 2;
            frame++;
            if (frame >= 8) {
                frame = 0;
            }
        }
        for (int x = -(distance * 70 / 100 % groundFront.width); x < width; x += groundFront.width) {
            groundFront.setPosition(x, height - groundBack.height * 2 - groundFront.height);
            groundFront.draw(graphics);
        }
        for (int x = -(distance * 70 / 100 % (crowdSprites[0].width * 5)); x < width; x += crowdSprites[0].width * 5) {
            crowdSprites[0].setPosition(x, height - groundBack.height * 2 - groundFront.height + 15);
            crowdSprites[0].draw(graphics);
        }
        // Same speed and period as the first crowd row but shifted two widths left, so the two
        // crowd sprites interleave.
        for (int x = -(distance * 70 / 100 % (crowdSprites[0].width * 5)) - crowdSprites[0].width * 2; x < width; x += crowdSprites[0].width * 5) {
            crowdSprites[1].setPosition(x, height - groundBack.height * 2 - groundFront.height + 8);
            crowdSprites[1].draw(graphics);
        }
        for (int x = -(distance * 70 / 100 % (bannerSprites[0].width * 4)); x < width; x += bannerSprites[0].width * 4) {
            bannerSprites[0].setPosition(x, height - groundBack.height * 2 - bannerSprites[0].height - 1);
            bannerSprites[0].draw(graphics);
        }
        for (int x = -(distance * 70 / 100 % (bannerSprites[0].width * 4)) - bannerSprites[0].width * 2; x < width; x += bannerSprites[0].width * 4) {
            bannerSprites[1].setPosition(x, height - groundBack.height * 2 - bannerSprites[0].height - 1);
            bannerSprites[1].draw(graphics);
        }
        for (int x = -(distance * 85 / 100 % groundBack.width); x < width; x += groundBack.width) {
            groundBack.setFrame(0);
            groundBack.setPosition(x, height - groundBack.height * 2);
            groundBack.draw(graphics);
        }
        // The bottom ground row uses frame 1 and moves faster than the top row (112% against 85%).
        for (int x = -(distance * 112 / 100 % groundBack.width); x < width; x += groundBack.width) {
            groundBack.setFrame(1);
            groundBack.setPosition(x, height - groundBack.height);
            groundBack.draw(graphics);
        }
    }

    private void drawTrack(Graphics graphics) {
        int height = Screen.screenHeight();
        int width = Screen.screenWidth();
        // The road scrolls at full distance speed, and this loop leaves road.y set for everything
        // drawn after it.
        for (int x = -(distance % road.width); x < width; x += road.width) {
            road.setPosition(x, height - groundBack.height * 2 + (groundBack.height * 2 - road.height) / 2);
            road.draw(graphics);
        }
        // The banner stays centred at the runner's screen position; it is drawn again below if the
        // finish tile is drawn over it.
        finishBanner.setPosition((width - finishBanner.width) / 2, road.y + road.height / 2 - finishBanner.height / 2);
        finishBanner.draw(graphics);
        // Slot n is drawn at n * 60 - offset, which puts the current distance at mid-screen. For
        // example, with width 240 and distance 100, offset is -20, first is 0 and x starts at 20.
        int offset = distance - width / 2;
        int first = offset / 60;
        int last = (offset + width) / 60;
        if (last >= trackSlots.length) {
            last = trackSlots.length - 1;
        }
        // For a negative offset, Java truncates both / and % toward zero, so first and x still
        // agree: offset -90 gives first -1 at x 30.
        int x = -(offset % 60);
        for (int slot = first; x < width && slot <= last; slot++, x += 60) {
            // Slots before the track start are skipped, but the for-update still advances x so
            // later slots stay aligned.
            if (slot < 0) {
                continue;
            }
            if (trackSlots[slot] == 10) {
                if (slotState[slot] != 2) {
                    obstacleBlock.setPosition(x - obstacleBlock.width / 2, road.y + road.height - obstacleBlock.height);
                    obstacleBlock.draw(graphics);
                } else {
                    obstacleAlt.setPosition(x - obstacleBlock.width / 2, road.y + road.height - obstacleAlt.height);
                    obstacleAlt.draw(graphics);
                }
            } else if (trackSlots[slot] == 11) {
                road.setFrame(1);
                road.setPosition(x - road.width / 2, road.y);
                road.draw(graphics);
                road.setFrame(0);
                // Redraws the banner over the finish tile only when the two overlap horizontally.
                if (finishBanner.x + finishBanner.width > road.x) {
                    finishBanner.draw(graphics);
                }
            } else if (trackSlots[slot] == 2) {
                hurdleIcon.setFrame(trackSlots[slot]);
                hurdleIcon.setPosition(x - hurdleIcon.width / 2, road.y + (road.height - hurdleIcon.height) / 2);
                hurdleIcon.draw(graphics);
            }
        }
    }

    /**
     * Picks the badge frame beside the runner from how close it is to an obstacle, or otherwise
     * from the state.
     */
    private void drawCounter(Graphics graphics) {
        int period = 300;
        // Rounds distance to the nearest multiple of 300 and maps it to that block's obstacle
        // slot. For example, distance 260 gives (410 / 300) * 5 - 1 = 4 and offset 20.
        int segment = (distance + period / 2) / period * 5 - 1;
        int offset = distance - segment * 60;
        int frame;
        if (segment >= 0 && segment < trackSlots.length - 1 && Math.abs(offset) <= 37) {
            // Offsets from -37 to 37 map to frames 0 to 2. For example, offset 20 gives 57 * 3 /
            // 75 = 2.
            frame = (offset + 37) * 3 / 75;
            if (frame >= 3) {
                frame = 2;
            }
        } else if (state == 1 || state == 0) {
            frame = 9;
        } else if (state == 2) {
            frame = 10;
        } else if (state == 5 || state == 4) {
            frame = 11;
        } else {
            // During the run outside obstacle windows, frames 3 to 8 cycle every 130 distance
            // units; 129 / 21 + 3 = 9 is capped to 8.
            frame = distance % 130 / 21 + 3;
            if (frame >= 9) {
                frame = 8;
            }
        }
        rankBadge.setFrame(frame);
        rankBadge.setPosition((Screen.screenWidth() - rankBadge.width) / 2, road.y + road.height / 2 - rankBadge.height);
        rankBadge.draw(graphics);
    }

    /**
     * Writes the elapsed time into the text record at recordOffset(27) and draws it. It goes
     * either inside the top-right panel or centred on a band one ninth of the way down, when
     * fullScreen is set.
     */
    private void drawTimer(Graphics graphics, boolean fullScreen) {
        if (!fullScreen) {
            timerPanel.setPosition(Screen.screenWidth() - timerPanel.width, 0);
            timerPanel.draw(graphics);
        } else {
            // The band is a left cap (frame 0), repeated middle pieces (frame 1) and a right cap
            // (frame 2) over the full width.
            startLine.setFrame(0);
            startLine.setPosition(0, Screen.screenHeight() / 9 - startLine.height / 2);
            startLine.draw(graphics);
            startLine.setFrame(1);
            for (int x = startLine.width; x < Screen.screenWidth(); x += startLine.width) {
                startLine.setPosition(x, Screen.screenHeight() / 9 - startLine.height / 2);
                startLine.draw(graphics);
            }
            startLine.setFrame(2);
            startLine.setPosition(Screen.screenWidth() - startLine.width, Screen.screenHeight() / 9 - startLine.height / 2);
            startLine.draw(graphics);
        }
        // Only bytes 0, 2, 3 and 5 change; the other bytes of the record are kept. Minutes wrap
        // modulo 10. For example, elapsedMs 83456 gives the characters 1, 2, 3 and 4 (48 is ASCII
        // '0').
        int index = TrackAndFieldScreen.recordOffset(27);
        int minutes = elapsedMs / 60000 % 10;
        int seconds = elapsedMs % 60000 / 1000;
        int tenths = elapsedMs % 1000 / 100;
        Screen.data[index + 0] = (byte)(48 + minutes);
        Screen.data[index + 2] = (byte)(48 + seconds / 10);
        Screen.data[index + 3] = (byte)(48 + seconds % 10);
        Screen.data[index + 5] = (byte)(48 + tenths);
        int x;
        int y;
        if (fullScreen) {
            Text.setFont(0);
            int textWidth = Text.stringWidth(Screen.data, index);
            Text.fontHeight(0);
            x = (Screen.screenWidth() - textWidth) / 2;
            y = Screen.screenHeight() / 9 - Text.fontHeight(0) / 2;
        } else {
            int panelWidth = timerPanel.width;
            int panelHeight = timerPanel.height;
            int panelX = timerPanel.x;
            int panelY = timerPanel.y;
            Text.setFont(1);
            Text.stringWidth(Screen.data, index);
            int textHeight = Text.fontHeight(1);
            x = (panelWidth - 20) / 2 + panelX;
            y = (panelHeight - textHeight) / 2 + panelY;
        }
        Text.drawString(graphics, Screen.data, index, x, y, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Chooses up to two text records for the current state and draws each centred on a band. State
     * 3 shows its record only while stateTimer is below 1500, and states 4 and 5 also draw the
     * full-screen timer. Nothing is drawn while paused.
     */
    private void drawOverlay(Graphics graphics) {
        if (paused) {
            return;
        }
        int[] icons = {-1, -1};
        if (state == 0) {
            icons[0] = 124;
            // The second line appears only in state 0 and only for language 1 or 2.
            if (TrackAndFieldScreen.language == 1 || TrackAndFieldScreen.language == 2) {
                icons[1] = 125;
            }
        } else if (state == 1) {
            icons[0] = 126;
        } else if (state == 2) {
            icons[0] = 127;
        } else if (state == 3 && stateTimer < 1500) {
            icons[0] = 128;
        } else if (state == 4) {
            icons[0] = 129;
            drawTimer(graphics, true);
        } else if (state == 5) {
            icons[0] = 123;
            drawTimer(graphics, true);
        }
        for (int iconIndex = 0; iconIndex < 2; iconIndex++) {
            if (icons[iconIndex] == -1) {
                continue;
            }
            int y;
            if (iconIndex == 0) {
                // The first line sits just below the one-ninth band; the second sits one band
                // height lower.
                y = Screen.screenHeight() / 9 + startLine.height / 2 + 1;
            } else {
                y = Screen.screenHeight() / 9 + startLine.height * 3 / 2 + 2;
            }
            Text.setFont(0);
            int textWidth = Text.stringWidth(Screen.data, TrackAndFieldScreen.recordOffset(icons[iconIndex]));
            int textHeight = Text.fontHeight(0);
            startLine.setFrame(0);
            startLine.setPosition(0, y + textHeight / 2 - startLine.height / 2);
            startLine.draw(graphics);
            startLine.setFrame(1);
            for (int x = startLine.width; x < Screen.screenWidth(); x += startLine.width) {
                startLine.setPosition(x, y + textHeight / 2 - startLine.height / 2);
                startLine.draw(graphics);
            }
            startLine.setFrame(2);
            startLine.setPosition(Screen.screenWidth() - startLine.width, y + textHeight / 2 - startLine.height / 2);
            startLine.draw(graphics);
            Text.drawString(graphics, Screen.data, TrackAndFieldScreen.recordOffset(icons[iconIndex]), (Screen.screenWidth() - textWidth) / 2, y, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Tiles pauseBackdrop over the whole screen, then shows optionsMenu when inPauseMenu is set
     * and pauseMenu otherwise.
     */
    private void drawPauseMenu(Graphics graphics) {
        if (paused) {
            int height = Screen.screenHeight();
            int width = Screen.screenWidth();
            for (int x = 0; x < width; x += pauseBackdrop.width) {
                for (int y = 0; y < height; y += pauseBackdrop.height) {
                    pauseBackdrop.setPosition(x, y);
                    pauseBackdrop.draw(graphics);
                }
            }
            if (inPauseMenu) {
                optionsMenu.draw(graphics);
            } else {
                pauseMenu.draw(graphics);
            }
        }
    }

    /**
     * keys must hold a 0 after the last code, since the loop stops at the first 0.
     */
    public void handleKeys(int[] keys) {
        for (int i = 0; keys[i] != 0; i++) {
            // While paused, each key first goes to pauseMenu.consumeKey. 2097152 moves between
            // pauseMenu and the inner menu or, from the inner menu, ends the game with quit set;
            // any of the three other codes steps back out.
            if (paused) {
                pauseMenu.consumeKey(keys[i]);
                if (inPauseMenu) {
                    if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) {
                        inPauseMenu = false;
                        topHud.configureSoftKey(true, 51);
                        bottomHud.configureSoftKey(false, 69);
                    } else if (keys[i] == 2097152) {
                        endGame(true);
                    }
                } else if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) {
                    paused = false;
                    topHud.configureSoftKey(true, 121);
                    bottomHud.configureSoftKey(false, -1);
                    bottomHud = null;
                } else if (keys[i] == 2097152) {
                    inPauseMenu = true;
                    topHud.configureSoftKey(true, 54);
                    bottomHud.configureSoftKey(false, 53);
                }
                // Only the first key is handled while paused; the rest of the array is ignored.
                return;
            }
            // The same three codes pause outside state 5. The same key still runs the checks
            // below, and later keys take the paused branch.
            if ((keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) && state != 5) {
                pauseGame();
            }
            // 512, equal to DIGIT_KEYS[5], starts the countdown from state 0.
            if (state == 0 && keys[i] == 512) {
                state = 1;
                stateTimer = 0;
                TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundMenu);
            }
            if (state == 3) {
                if (keys[i] == DIGIT_KEYS[2]) {
                    int hit = 0;
                    // step 1..10 gives slots 4, 9, …, 49, exactly the obstacle slots. A press
                    // counts for an untouched obstacle lying 1 to 119 units ahead; it marks the
                    // obstacle as 1 and adds 6 speed.
                    for (int step = 1; step < 11; step++) {
                        int slot = step * 5 - 1;
                        int dist = slot * 60 - distance;
                        if (dist > 0 && dist < 120 && slotState[slot] == 0) {
                            speed += 6;
                            slotState[slot] = 1;
                            TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundTick);
                            hit = 1;
                        }
                    }
                    // A press that clears nothing costs 6 speed, down to the floor of 30.
                    if (hit == 0) {
                        speed -= 6;
                        if (speed < 30) {
                            speed = 30;
                        }
                    }
                }
                if (keys[i] == DIGIT_KEYS[1]) {
                    speed += 6;
                }
            }
            // In state 5 any non-zero key ends the game without quit.
            if (state == 5) {
                endGame(false);
            }
        }
    }

    /**
     * Returns false once finished. While paused, timers, state and distance stay frozen.
     */
    public boolean update() {
        if (paused) {
            return !finished;
        }
        stateTimer += Screen.frameTime;
        if (state == 1) {
            if (stateTimer > 1500) {
                state = 2;
                stateTimer = 0;
                TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundMenu);
            }
        } else if (state == 2) {
            if (stateTimer > 1500) {
                state = 3;
                stateTimer = 0;
                Sound.stop(TrackAndFieldScreen.soundMenu);
                TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundPop);
            }
        } else if (state == 3) {
            prevDistance = distance;
            // Fixed-point step: speed 60 and frameTime 70 give 4200, so distance gains 4 and 200
            // carries over.
            distance += (speed * Screen.frameTime + distRemainder) / 1000;
            distRemainder = (speed * Screen.frameTime + distRemainder) % 1000;
            // Speed decays 25 per 1000 frameTime units. Java's remainder keeps the sign, so with
            // frameTime 50 the carry goes -250, -500, and so on, until a whole unit is lost.
            speed += (-25 * Screen.frameTime + speedRemainder) / 1000;
            speedRemainder = (-25 * Screen.frameTime + speedRemainder) % 1000;
            if (speed < 30) {
                speed = 30;
            }
            elapsedMs += Screen.frameTime;
            // Past 3300, one slot beyond the finish tile at 3240, the run ends and the clock
            // stops.
            if (distance > 3300) {
                state = 4;
                stateTimer = 0;
            }
            // Rounds distance to the nearest slot. An untouched obstacle becomes 2 once distance
            // passes its position, costing 30 speed down to the floor of 30.
            int slot = (distance + 30) / 60;
            if (slot < trackSlots.length && trackSlots[slot] == 10 && slotState[slot] == 0 && distance > slot * 60) {
                slotState[slot] = 2;
                speed -= 30;
                if (speed < 30) {
                    speed = 30;
                }
            }
        } else if (state == 4 && stateTimer > 2000) {
            state = 5;
            stateTimer = 0;
        }
        return !finished;
    }

    /**
     * Sets finished so the next update returns false, and clears the soft keys of whichever
     * bubbles exist.
     */
    private void endGame(boolean quit) {
        finished = true;
        this.quit = quit;
        if (topHud != null) {
            topHud.configureSoftKey(true, -1);
        }
        if (bottomHud != null) {
            bottomHud.configureSoftKey(false, -1);
        }
    }

    public boolean hasQuit() {
        return quit;
    }

    /**
     * Truncates to a multiple of 100, for example 83456 to 83400.
     */
    public int getRoundedElapsed() {
        return elapsedMs / 100 * 100;
    }

    /**
     * Repeated calls while already paused change nothing.
     */
    public void pauseGame() {
        if (!paused) {
            paused = true;
            topHud.configureSoftKey(true, 51);
            // bottomHud is null after construction and after resuming, so it is rebuilt here.
            if (bottomHud == null) {
                bottomHud = new Bubble();
            }
            bottomHud.configureSoftKey(false, 69);
        }
    }
}
