/*
 * Runs a timed sprint minigame in which pressing the digit shown on a sign moves the runner. Every
 * fourth correct press adds speed, while a wrong press costs speed. handleKeys turns key values
 * into state changes, pause-menu moves and speed. update advances the state timer, scroll
 * distance, speed decay and race clock. paint draws parallax layers, the runner, the sign, the
 * timer, the messages and the pause overlay from those fields. Once update returns false, hasQuit
 * tells a quit from the pause menu apart from a finished race, and getRoundedElapsed gives the
 * race time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen2 {
    /**
     * Indexed by the target digit 1 to 6, so entry 0 and entries 7 to 9 are never matched; the
     * start key 512 equals entry 5.
     */
    private static final int[] DIGIT_KEYS = new int[]{16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};

    /**
     * Distance run; background layers scroll at fractions of it, and the race ends past 7000.
     */
    private int scrollX = 0;
    private int state = 0;      // 0 waiting to start, 1 ready, 2 set, 3 racing, 4 finished, 5 result
    private int stateTimer = 0;
    /**
     * Distance added per 1000 units of Screen.frameTime.
     */
    private int speed = 0;          // 速度
    /**
     * Always 1 to 6, and never the same value twice in a row.
     */
    private int targetItem;
    /**
     * Frame 0 to 2 of the heart animation, stepped when more than 100 time units have passed.
     */
    private int frameIndex = 0;
    private int frameTimer = 0;
    /**
     * Cycles 0 to 3 on correct presses; each wrap to 0 adds speed.
     */
    private int pose = 3;
    /**
     * Grows only while racing; reaching 540000 also ends the race.
     */
    private int elapsedTime = 0;
    /**
     * Carries the part of each division by 1000 that would otherwise be lost, so small per-frame
     * products still add up.
     */
    private int scrollRemainder = 0;
    private int speedRemainder = 0;
    private AnimatedSprite groundLayer;
    private AnimatedSprite roadLayer;
    private AnimatedSprite grassLayer;
    private AnimatedSprite player;
    private AnimatedSprite counter;
    private AnimatedSprite signBoard;
    private AnimatedSprite backgroundHill;
    private AnimatedSprite topBar;
    private AnimatedSprite tile;
    private AnimatedSprite bush;
    private AnimatedSprite[] flowers = new AnimatedSprite[2];
    private AnimatedSprite spinner;
    private AnimatedSprite[] fenceArray = new AnimatedSprite[2];
    private AnimatedSprite heart;
    private AnimatedSprite separator;
    private AnimatedSprite menuIcon;
    /**
     * While set, update freezes the race and keys drive the pause menu.
     */
    private boolean overlayActive = false;
    private boolean finished = false;
    private boolean quit = false;
    /**
     * The pause menu's second page, where one key value finishes with quit.
     */
    private boolean secondPage = false;
    private AnimatedSprite pauseBackground;
    private Bubble messageA;
    private Bubble messageB;
    private Bubble pauseMenuA;
    private Bubble pauseMenuB;

    public GameScreen2() {
        Screen.resetTimer();
        // nextInt() % 6 lies in -5..5, its absolute value in 0..5, so the target is 1 to 6.
        targetItem = Math.abs(Text.random.nextInt() % 6) + 1;

        groundLayer = TrackAndFieldScreen.spriteFor((short) 9); // 大地
        roadLayer = TrackAndFieldScreen.spriteFor((short) 11);  // 道
        grassLayer = TrackAndFieldScreen.spriteFor((short) 20); // 绿
        player = TrackAndFieldScreen.spriteFor((short) 21); // 人
        counter = TrackAndFieldScreen.spriteFor((short) 17);
        signBoard = TrackAndFieldScreen.spriteFor((short) 22);  // 键牌
        backgroundHill = TrackAndFieldScreen.spriteFor((short) 36); // 群山
        topBar = TrackAndFieldScreen.spriteFor((short) 6);  // 上显示
        menuIcon = TrackAndFieldScreen.spriteFor((short) 41);
        tile = TrackAndFieldScreen.spriteFor((short) 10);   //背景草
        separator = TrackAndFieldScreen.spriteFor((short) 58);  // 划线
        bush = TrackAndFieldScreen.spriteFor((short) 14);   // 灌
        heart = TrackAndFieldScreen.spriteFor((short) 37);  // 心

        flowers[0] = TrackAndFieldScreen.spriteFor((short) 53); // 花1
        flowers[1] = TrackAndFieldScreen.spriteFor((short) 54); // 花2

        spinner = TrackAndFieldScreen.spriteFor((short) 55);    // 风车

        fenceArray[0] = TrackAndFieldScreen.spriteFor((short) 56);  // 柵A
        fenceArray[1] = TrackAndFieldScreen.spriteFor((short) 57);  // 柵B

        messageA = new Bubble();
        messageA.configureSoftKey(true, 121);
        messageB = new Bubble();
        messageB.configureSoftKey(false, -1);
        // messageB stays null while running, until pause creates it again.
        messageB = null;

        pauseBackground = TrackAndFieldScreen.spriteFor((short) 52);
        pauseMenuA = TrackAndFieldScreen.buildMedalPanel(138);
        pauseMenuB = TrackAndFieldScreen.buildHeader();
    }

    public void paint(Graphics graphics) {
        drawBackground(graphics);
        // The same hill sprite is drawn at two heights, once behind the runner and once in front,
        // each at the start and 7000 further on at full scroll speed.
        backgroundHill.setPosition(-scrollX + (Screen.screenWidth() - backgroundHill.width) / 2, Screen.screenHeight() - grassLayer.height + backgroundHill.height);
        backgroundHill.draw(graphics);
        backgroundHill.setPosition(7000 - scrollX + (Screen.screenWidth() - backgroundHill.width) / 2, Screen.screenHeight() - grassLayer.height + backgroundHill.height);
        backgroundHill.draw(graphics);
        drawPlayer(graphics);
        backgroundHill.setPosition(-scrollX + (Screen.screenWidth() - backgroundHill.width) / 2, Screen.screenHeight() - backgroundHill.height);
        backgroundHill.draw(graphics);
        backgroundHill.setPosition(7000 - scrollX + (Screen.screenWidth() - backgroundHill.width) / 2, Screen.screenHeight() - backgroundHill.height);
        backgroundHill.draw(graphics);
        drawSign(graphics);
        drawScore(graphics, false);
        topBar.setFrame(TrackAndFieldScreen.currentLane());
        topBar.setPosition(Screen.screenWidth() - topBar.width, 12);
        topBar.draw(graphics);
        drawMessage(graphics);
        if (overlayActive) {
            drawPauseOverlay(graphics);
        }
        if (overlayActive) {
            drawPauseOverlay(graphics);
        } else if (state != 5) {
            messageA.draw(graphics);
        }
        if (state != 5 && messageA != null) {
            messageA.draw(graphics);
        }
        if (state != 5 && messageB != null) {
            messageB.draw(graphics);
        }
    }

    /**
     * Each layer starts at -(scrollX * p / 100) mod spacing, so its first copy begins at or left
     * of 0 and copies repeat until the screen width. Smaller p scrolls slower and looks further
     * away. Example: scrollX 1000 with a 20-pixel bush gives 530 % 50 = 30, so bushes start at
     * -30.
     */
    private void drawBackground(Graphics graphics) {
        int height = Screen.screenHeight();
        int width = Screen.screenWidth();
        int x;

        for (x = 0; x < width; x += tile.width) {
            tile.setPosition(x, 0);
            tile.draw(graphics);
        }

        x = -((scrollX * 53 / 100) % (bush.width * 5 / 2));
        for (int pos = x; pos < width; pos += bush.width * 5 / 2) {
            bush.setPosition(pos, (height - (groundLayer.height * 2)) - roadLayer.height - bush.height);
            bush.draw(graphics);
        }

        x = -((scrollX * 60 / 100) % (bush.width * 2));
        for (int pos = x; pos < width; pos += bush.width * 2) {
            bush.setPosition(pos, ((height - (groundLayer.height * 2)) - roadLayer.height - bush.height) + 15);
            bush.draw(graphics);
        }

        x = -((scrollX * 65 / 100) % (spinner.width * 2));
        // The first windmill's frame moves on once per spacing scrolled and wraps after 8
        // spacings; each following windmill is one frame ahead, so the blades turn as the road
        // moves.
        int spinnerFrame = ((scrollX * 65 / 100) % (spinner.width * 16)) / (spinner.width * 2);
        for (int pos = x; pos < width; pos += spinner.width * 2) {
            spinner.setFrame(spinnerFrame);
            spinner.setPosition(pos, (height - (groundLayer.height * 2)) - roadLayer.height - spinner.height);
            spinner.draw(graphics);
            spinnerFrame++;
            if (spinnerFrame >= 8) {
                spinnerFrame = 0;
            }
        }

        for (x = -((scrollX * 70 / 100) % roadLayer.width); x < width; x += roadLayer.width) {
            roadLayer.setPosition(x, height - (groundLayer.height * 2) - roadLayer.height);
            roadLayer.draw(graphics);
        }

        for (x = -((scrollX * 70 / 100) % (flowers[0].width * 5)); x < width; x += flowers[0].width * 5) {
            flowers[0].setPosition(x, ((height - (groundLayer.height * 2)) - roadLayer.height) + 15);
            flowers[0].draw(graphics);
        }

        // Java's remainder of a negative value lies in (-spacing, 0], and subtracting two widths
        // sets the second flower halfway between copies of the first.
        for (x = ((-((scrollX * 70) / 100)) % (flowers[0].width * 5)) - flowers[0].width * 2; x < width; x += flowers[0].width * 5) {
            flowers[1].setPosition(x, ((height - (groundLayer.height * 2)) - roadLayer.height) + 8);
            flowers[1].draw(graphics);
        }

        for (x = -((scrollX * 70 / 100) % (fenceArray[0].width * 4)); x < width; x += fenceArray[0].width * 4) {
            fenceArray[0].setPosition(x, ((height - (groundLayer.height * 2)) - fenceArray[0].height) - 1);
            fenceArray[0].draw(graphics);
        }

        for (x = ((-((scrollX * 70) / 100)) % (fenceArray[0].width * 4)) - fenceArray[0].width * 2; x < width; x += fenceArray[0].width * 4) {
            fenceArray[1].setPosition(x, ((height - (groundLayer.height * 2)) - fenceArray[0].height) - 1);
            fenceArray[1].draw(graphics);
        }

        for (x = -((scrollX * 85 / 100) % groundLayer.width); x < width; x += groundLayer.width) {
            groundLayer.setFrame(0);
            groundLayer.setPosition(x, height - (groundLayer.height * 2));
            groundLayer.draw(graphics);
        }

        // The nearest layer moves exactly with scrollX.
        for (x = -((scrollX * 100 / 100) % grassLayer.width); x < width; x += grassLayer.width) {
            grassLayer.setPosition(x, height - grassLayer.height);
            grassLayer.draw(graphics);
        }
    }

    private void drawPlayer(Graphics graphics) {
        int pose = this.pose;
        // Poses above 3 share frame 3.
        if (pose >= 4) {
            pose = 3;
        }
        player.setFrame(pose);
        player.setPosition((Screen.screenWidth() - player.width) / 2, grassLayer.y + ((grassLayer.height - player.height) / 2));
        player.draw(graphics);
        // Hearts are drawn under the runner only while moving, placed by the pose, plus one more
        // behind.
        if (pose == 0 && speed > 0) {
            heart.setFrame(frameIndex);
            heart.setPosition(player.x, player.y + player.height - (heart.height / 2));
            heart.draw(graphics);
            heart.setPosition(player.x + heart.width, player.y + player.height - (heart.height / 2));
            heart.draw(graphics);
        } else if (pose == 3 && speed > 0) {
            heart.setFrame(frameIndex);
            heart.setPosition((player.x + player.width) - (heart.width * 2), player.y + player.height - (heart.height / 2));
            heart.draw(graphics);
            heart.setPosition((player.x + player.width) - heart.width, player.y + player.height - (heart.height / 2));
            heart.draw(graphics);
        }
        if (speed > 0) {
            heart.setFrame(frameIndex);
            heart.setPosition(player.x - 7, player.y + player.height - 22);
            heart.draw(graphics);
        }
    }

    private void drawSign(Graphics graphics) {
        // Shown only while racing, with the counter's frame set to the digit to press.
        if (state == 3) {
            signBoard.setPosition(player.x + 33, (player.y - signBoard.height) + 12);
            signBoard.draw(graphics);
            counter.setFrame(targetItem);
            counter.setPosition(signBoard.x + (signBoard.width - counter.width) / 2, signBoard.y + ((signBoard.height - counter.height) / 2) - 2);
            counter.draw(graphics);
        }
    }

    private void drawScore(Graphics graphics, boolean banner) {
        if (!banner) {
            menuIcon.setPosition(Screen.screenWidth() - menuIcon.width, 0);
            menuIcon.draw(graphics);
        } else {
            separator.setFrame(0);
            separator.setPosition(0, (Screen.screenHeight() / 9) - (separator.height / 2));
            separator.draw(graphics);
            separator.setFrame(1);
            for (int pos = separator.width; pos < Screen.screenWidth(); pos += separator.width) {
                separator.setPosition(pos, (Screen.screenHeight() / 9) - (separator.height / 2));
                separator.draw(graphics);
            }
            separator.setFrame(2);
            separator.setPosition(Screen.screenWidth() - separator.width, (Screen.screenHeight() / 9) - (separator.height / 2));
            separator.draw(graphics);
        }
        // Writes the time as ASCII digits into the record at offsets 0, 2, 3 and 5, leaving 1 and
        // 4 as they are. Example: 83450 gives minutes 1, seconds 23 and tenths 4. Minutes are
        // taken modulo 10.
        int recordOffset = TrackAndFieldScreen.recordOffset(27);
        int minutes = (elapsedTime / 60000) % 10;     // 一分
        int seconds = (elapsedTime % 60000) / 1000;
        int tenths = (elapsedTime % 1000) / 100;
        Screen.data[recordOffset + 0] = (byte) (minutes + 48);
        Screen.data[recordOffset + 2] = (byte) ((seconds / 10) + 48);
        Screen.data[recordOffset + 3] = (byte) ((seconds % 10) + 48);
        Screen.data[recordOffset + 5] = (byte) (tenths + 48);

        int width;
        int height;

        // The banner form is centred on the separator strip at a ninth of the screen height; the
        // other form sits over the menu icon at the top right.
        if (banner) {
            Text.setFont(0);
            int textWidth = Text.stringWidth(Screen.data, recordOffset);
            width = Text.fontHeight(0);
            width = (Screen.screenWidth() - textWidth) / 2;
            height = (Screen.screenHeight() / 9) - (Text.fontHeight(0) / 2);
        } else {
            width = menuIcon.width;
            height = menuIcon.height;
            int pos = menuIcon.x;
            int pos2 = menuIcon.y;
            Text.setFont(1);
            Text.stringWidth(Screen.data, recordOffset);
            int height2 = Text.fontHeight(1);
            // The text starts at the icon's left plus half of (icon width - 20), vertically
            // centred by the font height.
            width = ((width - 20) / 2) + pos;
            height = ((height - height2) / 2) + pos2;
        }
        Text.drawString(graphics, Screen.data, recordOffset, width, height, 0, Graphics.LEFT | Graphics.TOP);
    }

    private void drawMessage(Graphics graphics) {
        if (overlayActive) {
            return;
        }

        // -1 marks an empty slot. The second line is used only before the start and only for
        // language 1 or 2.
        int[] messageList = new int[]{-1, -1};
        // Racing shows message 128 only during its first 1000 time units; the finished and result
        // states also draw the timer banner.
        if (state == 0) {
            messageList[0] = 124;
            if (TrackAndFieldScreen.language == 1 || TrackAndFieldScreen.language == 2) {
                messageList[1] = 125;
            }
        } else if (state == 1) {
            messageList[0] = 126;
        } else if (state == 2) {
            messageList[0] = 127;
        } else if (state == 3 && stateTimer < 1000) {
            messageList[0] = 128;
        } else if (state == 4) {
            messageList[0] = 129;
            drawScore(graphics, true);
        } else if (state == 5) {
            messageList[0] = 123;
            drawScore(graphics, true);
        }

        // Each line gets a separator strip centred on its text; the first line is raised by the
        // separator height plus 1 above the screen middle.
        for (int l = 0; l < 2; l++) {
            if (messageList[l] != -1) {
                int height;
                if (l == 0) {
                    height = (Screen.screenHeight() / 2) - separator.height - 1;
                } else {
                    height = Screen.screenHeight() / 2;
                }
                Text.setFont(0);
                int pos = Text.stringWidth(Screen.data, TrackAndFieldScreen.recordOffset(messageList[l]));
                int y = height + (Text.fontHeight(0) / 2) - (separator.height / 2);
                separator.setFrame(0);
                separator.setPosition(0, y);
                separator.draw(graphics);
                separator.setFrame(1);
                for (int pos2 = separator.width; pos2 < Screen.screenWidth(); pos2 += separator.width) {
                    separator.setPosition(pos2, y);
                    separator.draw(graphics);
                }
                separator.setFrame(2);
                separator.setPosition(Screen.screenWidth() - separator.width, y);
                separator.draw(graphics);
                Text.drawString(graphics, Screen.data, TrackAndFieldScreen.recordOffset(messageList[l]), (Screen.screenWidth() - pos) / 2, height, 0, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Tiles the background over the screen, then draws the current menu page.
     */
    private void drawPauseOverlay(Graphics graphics) {
        if (overlayActive) {
            int height = Screen.screenHeight();
            int width = Screen.screenWidth();
            for (int x = 0; x < width; x += pauseBackground.width) {
                for (int y = 0; y < height; y += pauseBackground.height) {
                    pauseBackground.setPosition(x, y);
                    pauseBackground.draw(graphics);
                }
            }
            if (secondPage) {
                pauseMenuB.draw(graphics);
            } else {
                pauseMenuA.draw(graphics);
            }
        }
    }

    public void handleKeys(int[] keys) {
        // Keys are read up to the first 0 entry.
        for (int i = 0; keys[i] != 0; i++) {
            // In the pause menu, the first key is handled and the rest of the array is dropped. On
            // the first page, the three pause key values close the menu and 2097152 turns to the
            // second page. On the second page, those three go back and 2097152 finishes with quit.
            if (overlayActive) {
                pauseMenuA.consumeKey(keys[i]);
                if (secondPage) {
                    if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) {
                        secondPage = false;
                        messageA.configureSoftKey(true, 51);
                        messageB.configureSoftKey(false, 69);
                    } else if (keys[i] == 2097152) {
                        finish(true);
                    }
                } else if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) {
                    overlayActive = false;
                    messageA.configureSoftKey(true, 121);
                    messageB.configureSoftKey(false, -1);
                    messageB = null;
                } else if (keys[i] == 2097152) {
                    secondPage = true;
                    messageA.configureSoftKey(true, 54);
                    messageB.configureSoftKey(false, 53);
                }
                return;
            }
            // A pause key pressed while racing also reaches the wrong-key branch below.
            if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) {
                if (state != 5) {
                    pause();
                }
            }

            if (state == 0 && keys[i] == 512) {
                state = 1;
                stateTimer = 0;
                TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundMenu);
            }

            // In the result state any key ends the screen with its result.
            if (state == 5) {
                finish(false);
            }

            // Every fourth correct press wraps the pose to 0 and adds 70 speed; the new target is
            // redrawn until it differs.
            if (keys[i] == DIGIT_KEYS[targetItem]) {
                if (state == 3) {
                    pose++;
                    if (pose >= 4) {
                        pose = 0;
                    }
                    if (pose == 0) {
                        speed += 70;
                    }
                    int item = targetItem;
                    do {
                        targetItem = Math.abs(Text.random.nextInt() % 6) + 1;
                    } while (item == targetItem);
                }
            } else if (state == 3) {
                speed -= 10;
                if (speed < 0) {
                    speed = 0;
                }
            }
        }
    }

    /**
     * States 1 and 2 each last just over 1000 units, state 4 lasts 2000, and state 0 waits for the
     * start key. Returns false once finish has run.
     */
    public boolean update() {
        if (overlayActive) {
            return !finished;
        }

        stateTimer += Screen.frameTime;

        if (state == 1 && stateTimer > 1000) {
            state = 2;
            stateTimer = 0;
            TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundMenu);
        } else if (state == 2 && stateTimer > 1000) {
            state = 3;
            stateTimer = 0;
            Sound.stop(TrackAndFieldScreen.soundMenu);
            TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundPop);
        } else if (state == 4 && stateTimer > 2000) {
            state = 5;
            stateTimer = 0;
        }

        if (state == 3 || state == 4 || state == 5) {
            scrollX += (speed * Screen.frameTime + scrollRemainder) / 1000;
            scrollRemainder = (speed * Screen.frameTime + scrollRemainder) % 1000;
            if (state == 3) {
                // Braking grows with speed. Example: speed 200 with frameTime 50 gives
                // deceleration (250 * -23) / 250 = -23, then -1150 / 1000 = -1 and a remainder of
                // -150 carried to the next frame.
                int deceleration = ((speed + 50) * -23) / 250;
                speed += ((Screen.frameTime * deceleration) + speedRemainder) / 1000;
                speedRemainder = ((Screen.frameTime * deceleration) + speedRemainder) % 1000;
            } else if (state == 5 || state == 4) {
                speed += (((-350) * Screen.frameTime) + speedRemainder) / 1000;
                speedRemainder = (((-350) * Screen.frameTime) + speedRemainder) % 1000;
            }
            if (speed < 0) {
                speed = 0;
            }
            // The end check runs before the clock is advanced, so the frame that ends the race
            // adds no time.
            if (state == 3 && (scrollX > 7000 || elapsedTime >= 540000)) {
                state = 4;
                stateTimer = 0;
            }
            if (state == 3) {
                elapsedTime += Screen.frameTime;
            }
        }
        frameTimer += Screen.frameTime;
        if (frameTimer > 100) {
            frameTimer = 0;
            frameIndex++;
            if (frameIndex >= 3) {
                frameIndex = 0;
            }
        }
        return !finished;
    }

    /**
     * The next update returns false; quit is true from the pause menu and false from the result
     * screen.
     */
    private void finish(boolean quit) {
        finished = true;
        this.quit = quit;
        if (messageA != null) {
            messageA.configureSoftKey(true, -1);
        }
        if (messageB != null) {
            messageB.configureSoftKey(false, -1);
        }
    }

    public boolean hasQuit() {
        return quit;
    }

    public int getRoundedElapsed() {
        // Rounds down to a multiple of 100, for example 83456 to 83400.
        return elapsedTime / 100 * 100;
    }

    /**
     * Does nothing when already paused; creates messageB when it is null.
     */
    public void pause() {
        if (!overlayActive) {
            overlayActive = true;
            messageA.configureSoftKey(true, 51);
            if (messageB == null) {
                messageB = new Bubble();
            }
            messageB.configureSoftKey(false, 69);
        }
    }
}
