package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Part 6 of 19 of one long class. The other parts hold its other members, so a member that looks
// unassigned, unused or undeclared here may be assigned, used or declared there.
// This part holds the main paint loop and the two number-drawing helpers.
public final class Display extends Canvas implements Runnable {
    private static int[] KEY_BITS = {20, 17, 19, 21, 34, 35, 32, 30, 31, 36, 22, 23, 24, 25, 26, 27, 15, 28};
    static final int[] colorTable;
    static final int[] bonusIds;
    static Script currentStage;
    static Vector messages;
    static boolean paused2;
    static TextRenderer[] tiles;
    static short[] mapData;
    private static boolean gameStarted;
    static int frameCounter3;
    static short[] scratch;
    static short cursorY;
    static short cursorX4;
    static boolean dialogOpen;
    static int subState;
    static int mode;
    static short[] delays;
    private static MenuScreen currentScene;
    static Dialog hero;
    static boolean exitRequested;
    private static long lastHideTime;
    static Image[] iconImages;
    static Image logoImage;
    static Image[] iconImages2;
    static byte borderTop;
    static byte borderRight;
    static byte borderBottom;
    static Image bgImage;
    static Image borderLeftImage;
    static Image bannerImage;
    static byte focusIndex;
    static Image arrowImage;
    private static int actionType;
    private static boolean confirmPending;
    private static int barOffset;
    private static int loadProgress;
    static int screenId;
    private static int animTick3;
    private static byte prevState;
    static Graphics screenGraphics;
    static int cameraX;
    private int lastScreenState;
    boolean dirty;
    private static boolean bossDefeated;
    static boolean fireHeld;
    private static int introIndex;
    private Image[] actorImages;
    private static int[] keyCodes;
    static int actionCount;
    private boolean gameOver;
    private static boolean animating;
    private static int frameIndex;
    private static int currentFrame;
    private static int animIndex;
    private static int[][] animFrames;
    private static Image anyKeyImage;
    private static Image backgroundImage;
    private static Image backImageE;
    private static Image backImageF;
    private static Image backImageG;
    private static Image armorImage;
    private static Image bagImage;
    private static Image panelImage;
    private int difficulty;
    private int bottomOption;
    private boolean confirmPending2;
    private boolean exitFlag;
    private static byte keyDelay;
    private static byte keyDelay2;
    private static byte animCounter;
    private static byte animPhase;
    private static byte phase2;
    private static byte choice;
    private static boolean confirmed;
    private static short cursorX;
    private static short cursorSlot;
    private static byte cursorStep2;
    static Image coinImage;
    private static byte categoryIndex;
    private static int currentView;
    private static int layoutModeA;
    private static int layoutModeB;
    static short[] rankBuffer;
    static Vector inventory;
    static PlayerState camera;
    private static short loadedCount;
    static Chain[] units;
    private static short[] slotIds;
    private static int[] slotValues;
    private static byte[] cardTypes;
    private static byte[] cardLevels;
    private static byte[] cardStates;
    private static byte[] cardFlags;
    private static boolean introDone;
    private static boolean pendingSave;
    private static Image arrowIcon;
    static Image[] numberImages;
    private static Image arrowImage4;
    private static Image backdrop;
    private static Image mapTitleNameImage;
    private static byte barWidth;
    private static byte barHeight3;
    private static Image alertImage;
    private static Image badgeImage2;
    private static Image badgeImage1;
    private static Font menuFont;
    private static int keysPressed;
    private static int keysHeld;
    private static int keysReleased;
    private static int pendingKey;
    private static int holdFrames;
    private static int keyBits;
    private static int keyMaskD;
    private static int[] keyQueue;
    private static int queueHead;
    private static int queueHead2;
    private static int lastSelection;
    static int lastKey;
    private static int lastAction;
    private static int pointerX;
    private static int pointerY;
    private static int[][] enemyBoxes;
    static boolean dirty2;
    static boolean musicOn;
    static byte[][][] spriteFrames;
    static int[] counts;
    static byte[][] mapTiles;
    static int frameCounter;
    private static Image barImage4;
    private static Image scrollImage;
    private static boolean confirmFlag;
    static boolean hasThirdOption;
    private static int menuState;
    private static int selectedItem;
    private static int itemMode;
    private static byte attackState;
    private static byte inputMode;
    private static int shakeOffset2;
    private static boolean hasSelection;
    private static boolean busy2;

    static void drawNumber2(final Image image, final int value, int x, final int y,
                                   final int spacing, final int spare, final Graphics graphics) {
        // The image holds ten digit glyphs of equal width side by side, 0 first. Example: width 80
        // gives 8-pixel glyphs, and digit 3 is taken from x 24.
        final int digitWidth = image.getWidth() / 10;
        final int height = image.getHeight();
        final String text = Integer.toString(value);
        for (int i = 0; i < text.length(); ++i) {
            graphics.drawRegion(image, ((text.charAt(i) - '0') * digitWidth), 0, digitWidth, height, 0, x, y, 0);
            x += digitWidth + spacing;
        }
        // barOffset ends one spacing past the last glyph. Example: 3 digits 8 wide with spacing 1
        // starting at x 10 leave barOffset at 37.
        barOffset = x;
    }

    static int drawPair(Image image, int first, int second, int x, int y, int h, int spare, Graphics graphics, int offsetY) {
        int result = 0;
        // barOffset is read right after drawNumber, so the arrow's position depends on where that
        // call leaves it. The arrow is drawn one pixel further on, anchored top-left (20), and
        // moved down by offsetY.
        drawNumber(image, first, x, y, h, 0, graphics);
        barOffset++;
        graphics.drawImage(arrowIcon, barOffset, y + offsetY, 20);
        drawNumber(image, second, barOffset + arrowIcon.getWidth() + 1, y, h, 0, graphics);
        // Returns barOffset as left by drawing the second number.
        result = barOffset;
        return result;
    }

    protected final void paint(final Graphics g) {
        try {
            g.setFont(menuFont);
            if (screenGraphics == null) {
                screenGraphics = g;
            }
            int active;
            // keyQueue is a ring of 6 key snapshots. When the read index has caught up with the
            // write index, the live keyBits is used. Otherwise one queued snapshot is consumed per
            // frame, so a press and release that both happen between two frames is still seen for
            // one frame.
            if (queueHead == queueHead2) {
                active = keyBits;
            } else {
                active = keyQueue[queueHead2];
                queueHead2 = (queueHead2 + 1) % 6;
            }
            // keysHeld gets only the bits that went down since the previous frame; keysPressed
            // keeps the full current state. If both were assigned in the other order, every edge
            // would read as zero.
            keysHeld = active & ~keysPressed;
            keysPressed = active;
            // holdFrames counts frames since the last new press. It drives both the double-press
            // window and the hold detection below.
            ++holdFrames;
            if (keysHeld != 0) {
                // A second press of the same mask within 3 frames of the first is reported once in
                // keysReleased, and pendingKey is cleared so a third press starts a new pair.
                // Example: press on frame 0 (holdFrames reset to 0), release on frame 1, press on
                // frame 2 (holdFrames 2 < 4) sets keysReleased.
                if (pendingKey != 0 && holdFrames < 4 && pendingKey == keysHeld) {
                    keysReleased = keysHeld;
                    pendingKey = 0;
                } else {
                    holdFrames = 0;
                    keysReleased = 0;
                    pendingKey = keysHeld;
                }
            } else if (keysPressed != 0) {
                if (holdFrames > 1) {
                    keyMaskD = keysPressed;
                } else {
                    keyMaskD = 0;
                }
            } else if (keysReleased != 0) {
                keysReleased = 0;
            } else if (keyMaskD != 0) {
                keyMaskD = 0;
            }
            // While dirty is set, normal screens are suspended and a full-screen prompt is drawn
            // on the fixed 240x320 area. -1 as a colour keeps only the low 24 bits, which gives
            // white.
            if (this.dirty) {
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 0, 240, 320);
                screenGraphics.setColor(-1);
                screenGraphics.drawString("\u6309\u786e\u5b9a\u952e\u7ee7\u7eed", 120, 148, 17);
                if (isKeyDown(1049088)) {
                    this.dirty = false;
                    resetCursor();
                    lastHideTime = System.currentTimeMillis();
                }
                if (isKeyDown(65536)) {
                    this.keyReleased(-6);
                } else if (isKeyDown(131072)) {
                    this.keyReleased(-7);
                }
                // Input is discarded before returning, so the key that dismissed the prompt does
                // not also act on the screen that resumes next frame. This return also skips the
                // end-of-frame key forwarding, which is why the same forwarding is repeated just
                // above.
                resetKeyState();
                return;
            }
            // The scene update runs before every screen, including while hero is busy.
            currentScene.update();
            // While hero is busy it owns the whole frame. The return skips the screen switch, the
            // animTick3 increment and the soft-key forwarding after the catch.
            if (hero.isBusy()) {
                hero.paint();
                return;
            }
            // Logs the screen id only when it changes, not every frame.
            if (this.lastScreenState != screenId) {
                System.out.println(new StringBuffer("Staues=").append(screenId).toString());
                this.lastScreenState = screenId;
            }
            switch (screenId) {
                case 0: {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    System.out.println(new StringBuffer("fffisTaskListKai:false").toString());
                    changeState(20);
                    break;
                }
                case 1: {
                    final Graphics gfx2 = screenGraphics;
                    // frameIndex is incremented before it is read, so index 0 of a sequence is
                    // never read here. Playback stops on index length-1, so each animFrames row
                    // needs at least two entries.
                    if (animating) {
                        ++frameIndex;
                        currentFrame = animFrames[animIndex][frameIndex];
                        if (frameIndex >= animFrames[animIndex].length - 1) {
                            animating = false;
                        }
                    }
                    gfx2.drawImage(backgroundImage, 0, 0, 20);
                    gfx2.drawImage(backImageF, (135 - (getMenuCursor() << 1)), 255, 17);
                    screenGraphics.drawImage(backImageG, (120 - (getMenuCursor() << 1)), 20, 17);
                    // Blinks the prompt at 10 frames on, 10 frames off.
                    if (Math.abs(++animTick3) % 20 < 10 && isRunning()) {
                        gfx2.drawImage(anyKeyImage, 120, 260, 17);
                    }
                    final boolean b25 = keysHeld != 0;
                    if (b25 && isRunning()) {
                        changeState(5);
                        break;
                    }
                    break;
                }
                // keyDelay2 is a scroll position clamped to 0..keyDelay+6. For example, keyDelay 3
                // allows 0..9. At 0 only the lower arrow is drawn, at the maximum only the upper
                // one, and in between both are drawn.
                case 4: {
                    screenGraphics.drawImage(backgroundImage, 0, 0, 20);
                    screenGraphics.drawImage(bagImage, 32, 13, 0);
                    drawPanelFrame(screenGraphics, 2, -57, 142, 141);
                    screenGraphics.drawImage(backImageE, 120, 225, 17);
                    screenGraphics.drawImage(backImageF, 135, 245, 17);
                    drawMenuMarker(125, 240, actionCount);
                    drawFrame(screenGraphics, 51, 49, 138, 137);
                    drawRepeatedBar(screenGraphics, panelImage, 87, 58, 80);
                    drawScrollingImage(screenGraphics, scrollImage, 0, scrollImage.getHeight() / 3 << 1, scrollImage.getWidth(), scrollImage.getHeight() / 3, 0, 96, 55);
                    // This clip limits the inventory list to its 122x100 window. It stays in
                    // effect for everything drawn after it in this frame.
                    screenGraphics.setClip(53, 78, 122, 100);
                    drawInventory(screenGraphics, 56, 81, 125, 0, 16777215);
                    updateFrame();
                    if (keyDelay2 == 0) {
                        drawArrowImage(173, 168 + shakeOffset2, (byte) 1);
                    } else if (keyDelay2 == (byte) (keyDelay - 1 + 7)) {
                        drawArrowImage(173, 58 - shakeOffset2, (byte) 0);
                    } else {
                        drawArrowImage(173, 168 + shakeOffset2, (byte) 1);
                        drawArrowImage(173, 58 - shakeOffset2, (byte) 0);
                    }
                    tickAnimation(1);
                    drawHeaderBar(-1, 1, 32, 14);
                    drawHealthBar(screenGraphics, 177, 68, 100, 15, keyDelay2, 3, 20);
                    drawDialogArrows(2, this.bottomOption);
                    final boolean b30 = isKeyDown(131072) || checkBackKey();
                    if (b30) {
                        changeState(5);
                        break;
                    }
                    // Each key mask has a matching touch zone of the same size. The zone at y 144
                    // moves back, the one at y 270 moves forward.
                    final boolean b32 = isKeyDown(65) || isPointInRect(pointerX, pointerY, 107, 144, 29, 8);
                    if (b32) {
                        if (--keyDelay2 < 0) {
                            keyDelay2 = 0;
                        }
                        break;
                    } else {
                        final boolean b31 = isKeyDown(4098) || isPointInRect(pointerX, pointerY, 107, 270, 29, 8);
                        if (b31 && ++keyDelay2 >= keyDelay + 7 - 1) {
                            keyDelay2 = (byte) (keyDelay - 1 + 7);
                        }
                        break;
                    }
                }
                // actionCount selects one of 9 entries, 0..8, and wraps at both ends.
                case 5: {
                    screenGraphics.drawImage(backgroundImage, 0, 0, 20);
                    screenGraphics.drawImage(backImageE, 120, 225, 17);
                    screenGraphics.drawImage(backImageF, 135, 245, 17);
                    screenGraphics.drawImage(backImageG, 120, 20, 17);
                    drawMenuMarker(125, 240, actionCount);
                    drawArrowImage(60 - shakeOffset2 - 20, 255, (byte) 2);
                    drawArrowImage(180 + shakeOffset2 + 20, 255, (byte) 3);
                    tickAnimation(2);
                    // gameOver acts as a modal overlay on this menu. While it is set, the left and
                    // right moves are ignored, confirm calls confirmChoice, and the back mask only
                    // clears the flag.
                    if (this.gameOver) {
                        drawWindow(screenGraphics, 0, 135, 240, 50);
                        drawTextBlock(spriteFrames[45], screenGraphics, 120, 152, 240, 2, 16711680);
                        drawDialogArrows(2, 0);
                    } else {
                        drawDialogArrows(2, this.difficulty);
                    }
                    final boolean b57 = isKeyDown(260);
                    if (b57) {
                        if (!this.gameOver && --actionCount < 0) {
                            actionCount = 8;
                        }
                        break;
                    }
                    final boolean b58 = isKeyDown(1032);
                    if (b58) {
                        if (!this.gameOver && ++actionCount > 8) {
                            actionCount = 0;
                        }
                        break;
                    }
                    final boolean b59 = isKeyDown(1114624);
                    if (b59) {
                        if (this.gameOver) {
                            confirmChoice();
                            break;
                        }
                        // The special entries are tested before the generic keyCodes lookup, and
                        // their order matters. Entry 0 starts a fresh run: the intro index is
                        // reset, the stage is dropped and units and caches are rebuilt. Entries 2
                        // and 3 hand the frame to hero. The entry at keyCodes.length-1 only raises
                        // the overlay.
                        if (!this.gameOver) {
                            if (actionCount == 0) {
                                introIndex = 0;
                                changeState(49);
                                currentStage = null;
                                initUnits();
                                clearCaches();
                                break;
                            }
                            if (actionCount == 4) {
                                currentScene.handleKey(-6);
                                currentScene.setTransition(true);
                                break;
                            }
                            if (actionCount == 2) {
                                hero.setState((byte) 3);
                                hero.setBusy(true);
                                break;
                            }
                            if (actionCount == 3) {
                                hero.setState((byte) 4);
                                hero.setBusy(true);
                                break;
                            }
                            if (actionCount == keyCodes.length - 1) {
                                this.gameOver = true;
                                break;
                            }
                            // selectedItem is reset so the target screen always opens on its first
                            // item.
                            if (actionCount == 5) {
                                selectedItem = 0;
                                changeState(keyCodes[actionCount]);
                                break;
                            }
                            // Any remaining entry uses keyCodes as a table of target screen ids,
                            // so keyCodes needs at least 9 entries.
                            changeState(keyCodes[actionCount]);
                        }
                        break;
                    }
                    if (isKeyDown(131072) && this.gameOver) {
                        this.gameOver = false;
                    }
                    break;
                }
                case 7: {
                    drawLoading(screenGraphics);
                    updateLoad();
                    // Only the first message of kind 10 is drawn each frame. It is removed once it
                    // reports finished, and the loop stops there, so the removal cannot skip an
                    // element.
                    for (short e = 0; e < messages.size(); ++e) {
                        final Actor actor;
                        if ((actor = (Actor) messages.elementAt(e)).kind == 10) {
                            actor.draw(screenGraphics);
                            if (actor.isFinished()) {
                                messages.removeElementAt(e);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    // fireHeld is cleared before handleInput and again right after, so a value set
                    // during input handling is visible only within this frame's call.
                    fireHeld = false;
                    if (hasStateFlag(1)) {
                        handleInput();
                    }
                    if (fireHeld) {
                        fireHeld = false;
                    }
                    updateSlots();
                    drawBackdrop(g);
                    // Viewport.dying suppresses the main frame for exactly one frame and then
                    // clears itself.
                    if (Viewport.dying) {
                        Viewport.dying = false;
                    } else {
                        drawMainFrame();
                    }
                    // The stage trigger check runs when comboCount is 5 after the intro, or once
                    // for scene 1 in mode 1. In the second case pendingSave is consumed so it
                    // cannot fire again.
                    if (Script.comboCount == 5 && introDone) {
                        checkStageTriggers();
                    } else if (currentStage == Script.scenes[1] && mode == 1 && pendingSave && !Viewport.soundPlayed) {
                        checkStageTriggers();
                        pendingSave = false;
                    }
                    updateFrame();
                    refreshStates();
                    short e = 0;
                    // As in the other message loops, only the first kind-11 message is handled per
                    // frame.
                    while (e < messages.size()) {
                        final Actor actor;
                        if ((actor = (Actor) messages.elementAt(e)).kind != 11) {
                            ++e;
                            continue;
                        }
                        actor.draw(screenGraphics);
                        if (actor.isFinished()) {
                            messages.removeElementAt(e);
                        }
                        break;
                    }
                    hasSelection = false;
                    busy2 = false;
                    // Input is thrown away while paused during play or while the boss-dead or
                    // input-lock flags are set, so no key queued in those frames acts later.
                    if ((paused2 && gameStarted) || Viewport.bossDead || Viewport.inputLocked) {
                        resetKeyState();
                        break;
                    }
                    if (subState == 0) {
                        final boolean backPressed = isKeyDown(131072);
                        boolean touched;
                        if (isPointInRect(pointerX, pointerY, enemyBoxes[7][0], enemyBoxes[7][1], enemyBoxes[7][2], enemyBoxes[7][3])) {
                            // Moving the pointer to -3,-3 puts it outside every touch box, so one
                            // tap cannot trigger again on the next frame.
                            pointerY = -3;
                            pointerX = -3;
                            touched = true;
                        } else {
                            touched = false;
                        }
                        // The non-short-circuit | makes sure the touch test above always runs.
                        // That test also consumes the pointer.
                        if (backPressed | touched) {
                            openPauseMenu();
                            menuState = -1;
                            phase2 = 0;
                            attackState = 0;
                            inputMode = 0;
                            confirmed = false;
                            choice = 0;
                            break;
                        }
                        if (isKeyDown(65536) | checkMenuTouch()) {
                            switch (actionType) {
                                case 0: {
                                    choice = 2;
                                    changeState(27);
                                    break;
                                }
                                case 1: {
                                    changeState(29);
                                    break;
                                }
                                case 2: {
                                    // Below a count of 25 this choice only adds a small icon and
                                    // stays on the play screen. Screen 28 opens only from 25 on.
                                    if (Counter.count < 25) {
                                        Actor.addSmallIcon();
                                        break;
                                    }
                                    changeState(28);
                                    choice = 1;
                                    break;
                                }
                                case 3: {
                                    loadedCount = 0;
                                    Effects.reset();
                                    changeState(26);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // Outside subState 0, cancel returns to screen 9 with the same menu fields
                    // reset as the pause path, but with choice 1.
                    final boolean b61 = isKeyDown(131072) | checkCancelTouch();
                    if (b61) {
                        changeState(9);
                        menuState = -1;
                        phase2 = 0;
                        attackState = 0;
                        inputMode = 0;
                        confirmed = false;
                        choice = 1;
                        break;
                    }
                    isKeyDown(65536);
                    if (isPointInRect(pointerX, pointerY, enemyBoxes[2][0], enemyBoxes[2][1], enemyBoxes[2][2], enemyBoxes[2][3])) {
                        pointerY = -3;
                        pointerX = -3;
                    }
                    break;
                }
                case 9: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    processMenuInput(screenGraphics);
                    break;
                }
                case 10: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    refreshStates();
                    // Dialogue messages, kind 8, advance one page per confirm. After the last
                    // entry of Actor.pages the previous screen is restored and the message is
                    // removed.
                    for (short e = 0; e < messages.size(); ++e) {
                        final Actor actor;
                        if ((actor = (Actor) messages.elementAt(e)).kind == 8) {
                            actor.draw(screenGraphics);
                            final boolean b42 = isKeyDown(1049088);
                            if (b42) {
                                // bossDefeated is set only on the first page advance in subState 1
                                // with mode 5, and only once.
                                if (subState == 1 && mode == 5 && actor.pageIndex == 0 && !bossDefeated) {
                                    bossDefeated = true;
                                }
                                ++actor.pageIndex;
                                if (actor.pageIndex > Actor.pages.length - 1) {
                                    Viewport.soundPlayed = false;
                                    changeState((int) prevState);
                                    messages.removeElementAt(e);
                                    messages.size();
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 11: {
                    drawTitleScreen();
                    final boolean b39 = isKeyDown(131072) || checkBackKey();
                    if (b39) {
                        changeState(5);
                        break;
                    }
                    final boolean b40 = isKeyDown(1114624) || checkPointerHit();
                    if (b40) {
                        if (!confirmFlag) {
                            confirmFlag = true;
                            resetCursor();
                            break;
                        }
                        confirmFlag = false;
                        resetCursor();
                        break;
                    } else {
                        break;
                    }
                }
                // animPhase moves in steps of 2 and is shown as page animPhase/2+1 of
                // animCounter/2. Example: animCounter 10 clamps animPhase to 0..9, so pages 1..5
                // are shown.
                case 12: {
                    screenGraphics.drawImage(backgroundImage, 0, 0, 20);
                    screenGraphics.drawImage(bagImage, 32, 13, 0);
                    drawPanelFrame(screenGraphics, 2, -57, 142, 141);
                    screenGraphics.drawImage(backImageE, 120, 225, 17);
                    screenGraphics.drawImage(backImageF, 135, 245, 17);
                    drawMenuMarker(125, 240, actionCount);
                    drawFrame(screenGraphics, 51, 49, 138, 137);
                    drawRepeatedBar(screenGraphics, panelImage, 87, 58, 80);
                    drawScrollingImage(screenGraphics, barImage4, 0, 0, barImage4.getWidth(), barImage4.getHeight() / 6, 0, 95, 54);
                    drawShadowBox(screenGraphics, 55, 78, -1, 120, 0, 16777215);
                    drawPair(arrowImage4, animPhase / 2 + 1, animCounter / 2, 106, 178, 0, 0, screenGraphics, 1);
                    drawHeaderBar(-1, 1, 32, 14);
                    drawHealthBar(screenGraphics, 177, 68, 100, 7, animPhase / 2, 3, 20);
                    final byte b44 = (byte) (animPhase / 2);
                    if (b44 == 0) {
                        drawArrowImage(173, 173 - shakeOffset2, (byte) 1);
                    } else if (b44 == (byte) (animCounter / 2 - 1)) {
                        drawArrowImage(173, 58 + shakeOffset2, (byte) 0);
                    } else {
                        drawArrowImage(173, 58 + shakeOffset2, (byte) 0);
                        drawArrowImage(173, 173 - shakeOffset2, (byte) 1);
                    }
                    tickAnimation(0);
                    drawDialogArrows(2, this.bottomOption);
                    final boolean b47 = isKeyDown(131072) || checkBackKey();
                    if (b47) {
                        changeState(5);
                        break;
                    }
                    if (isKeyDown(65)) {
                        if ((animPhase -= 2) < 0) {
                            animPhase = 0;
                        }
                        break;
                    }
                    if (isKeyDown(4098) && (animPhase += 2) >= animCounter - 1) {
                        animPhase = (byte) (animCounter - 1);
                    }
                    break;
                }
                // Holds this screen until animTick3 passes 40 and then moves to screen 0, which
                // forwards to 20. This relies on animTick3 being small when the screen starts.
                case 18: {
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setColor(0);
                    screenGraphics.drawString("\u79fb\u52a8LOGO", 120, 160, 17);
                    if (animTick3 > 40) {
                        changeState(0);
                        break;
                    }
                    break;
                }
                // The loading screen spreads its work over 100 frames, one step per frame. Step 0
                // frees the previous images, step 10 loads the menu font, and every other step
                // number is handed to the two loaders, which choose what belongs to that step.
                case 19: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    if (loadProgress == 0) {
                        // actorImages is set to null here, and screen 20 dereferences it. So
                        // screen 20 must not be shown again after this step has run.
                        clearArray(this.actorImages);
                        this.actorImages = null;
                        releaseImages();
                        loadLoadingImage();
                    } else if (loadProgress == 10) {
                        loadFontData("/menufont.bin");
                    } else {
                        loadImagesForState(loadProgress);
                        loadImagesForScene(loadProgress);
                    }
                    drawLoading(screenGraphics);
                    // After step 99 the title animation restarts from sequence 0, frame 0, before
                    // the title screen is entered.
                    if (++loadProgress >= 100) {
                        animIndex = 0;
                        animating = false;
                        frameIndex = 0;
                        currentFrame = 0;
                        animating = true;
                        changeState(1);
                        break;
                    }
                    break;
                }
                // actorImages must hold at least three loaded images here. The third one is drawn
                // as two halves, top and bottom, each half its full height >> 1.
                case 20: {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    final Graphics gfx14 = screenGraphics;
                    final Display gg2 = this;
                    gfx14.setColor(7827612);
                    gfx14.fillRect(0, 0, 240, 320);
                    gfx14.setColor(4276320);
                    gfx14.fillRect(0, 29, 240, 262);
                    gfx14.setColor(0);
                    gfx14.drawRect(0, 0, 239, 319);
                    gfx14.drawImage(gg2.actorImages[0], 120, 134, 17);
                    gfx14.drawImage(gg2.actorImages[1], 120, 134 + (gg2.actorImages[0].getHeight() + 6), 17);
                    final int width = gg2.actorImages[2].getWidth();
                    final int n25 = gg2.actorImages[2].getHeight() >> 1;
                    drawImageSlice(gg2.actorImages[2], 0, 0, width, n25, 0, 1, 319, 36);
                    drawImageSlice(gg2.actorImages[2], 0, n25, width, n25, 0, 239, 319, 40);
                    // Both soft keys lead to the loading screen. confirmFlag records which of them
                    // was used: true for the first, false for the second.
                    if (isKeyDown(65536)) {
                        this.clearSlots();
                        actionCount = 0;
                        changeState(19);
                        confirmFlag = true;
                        break;
                    }
                    if (!isKeyDown(131072)) {
                        break;
                    }
                    this.clearSlots();
                    confirmFlag = false;
                    actionCount = 0;
                    changeState(19);
                    break;
                }
                case 23: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setColor(16777215);
                    screenGraphics.drawString(new StringBuffer().append(loadProgress).toString(), 0, 0, 0);
                    drawLoading(screenGraphics);
                    updateLoadScreen();
                    break;
                }
                case 24: {
                    paintMain(screenGraphics);
                    break;
                }
                case 25: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    confirmed = false;
                    processMenuInput(screenGraphics);
                    break;
                }
                case 26: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawUnitList(screenGraphics, true);
                    break;
                }
                case 27: {
                    currentView = layoutModeB;
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawSelectionScreen(screenGraphics);
                    break;
                }
                case 28: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final Graphics gfx14 = screenGraphics;
                    drawMenuBackground(screenGraphics, 0);
                    drawTopBar(screenGraphics, 42, 66, 50);
                    drawArrow(gfx14, 125, 74, (byte) 2);
                    this.paintScreen(gfx14, true, (byte) 1);
                    boolean b40 = true;
                    short e = 0;
                    // Only the first message of kind 7 is drawn. While one exists, b40 stays false
                    // and the screen's own input handling is skipped, so the message takes the
                    // keys until it is dismissed.
                    while (e < messages.size()) {
                        final Actor actor;
                        if ((actor = (Actor) messages.elementAt(e)).kind != 7) {
                            ++e;
                        } else {
                            actor.draw(screenGraphics);
                            if (isKeyDown(1245696)) {
                                messages.removeElementAt(e);
                            }
                            b40 = false;
                            break;
                        }
                    }
                    if (hasStateFlag(1)) {
                        drawHeader(screenGraphics);
                        handleInput();
                    }
                    if (b40) {
                        updateState((byte) 1);
                        break;
                    }
                    break;
                }
                case 29: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawListPage(screenGraphics);
                    boolean b40 = true;
                    short e = 0;
                    while (e < messages.size()) {
                        final Actor actor;
                        if ((actor = (Actor) messages.elementAt(e)).kind != 7) {
                            ++e;
                        } else {
                            actor.draw(screenGraphics);
                            if (isKeyDown(1245696)) {
                                messages.removeElementAt(e);
                            }
                            b40 = false;
                            break;
                        }
                    }
                    if (b40) {
                        handleKeys();
                        break;
                    }
                    break;
                }
                case 30: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintUnitPanel(screenGraphics, true);
                    break;
                }
                case 31: {
                    currentView = layoutModeA;
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final int drawCardPanel = drawCardPanel(screenGraphics, true, (byte) 0);
                    boolean b40 = true;
                    short e = 0;
                    while (e < messages.size()) {
                        final Actor actor;
                        if ((actor = (Actor) messages.elementAt(e)).kind != 7) {
                            ++e;
                        } else {
                            actor.draw(screenGraphics);
                            if (isKeyDown(1245696)) {
                                messages.removeElementAt(e);
                            }
                            b40 = false;
                            break;
                        }
                    }
                    if (b40) {
                        handleCardInput(drawCardPanel);
                        break;
                    }
                    break;
                }
                case 32: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintScreen(screenGraphics, true, (byte) 0);
                    updateState((byte) 0);
                    break;
                }
                // animTick3 wraps at 200 here on top of the end-of-frame increment, so it advances
                // two per frame on this screen.
                case 37: {
                    screenGraphics.setColor(16777215);
                    final Graphics gfx14 = screenGraphics;
                    screenGraphics.drawImage(backgroundImage, 0, 0, 20);
                    screenGraphics.drawImage(bagImage, 32, 13, 0);
                    screenGraphics.drawImage(backImageE, 120, 225, 17);
                    screenGraphics.drawImage(backImageF, 135, 245, 17);
                    drawMenuMarker(125, 240, actionCount);
                    this.drawMainMenu(screenGraphics);
                    if (++animTick3 > 200) {
                        animTick3 = 0;
                    }
                    if (Math.abs(animTick3) % 20 < 10) {
                        screenGraphics.drawImage(armorImage, 120, 298, 17);
                    }
                    drawDialogArrows(2, 0);
                    // exitFlag shows an overlay for the selected slot. Confirming it clears every
                    // per-slot array at selectedItem before the two Network calls; the request
                    // uses the slot index plus 2.
                    if (this.exitFlag) {
                        drawWindow(gfx14, 0, 135, 240, 50);
                        drawTextBlock(spriteFrames[134], gfx14, 120, 152, 240, 2, 16711680);
                    }
                    final boolean b44 = isKeyDown(1114624) || checkPointerHit();
                    if (b44) {
                        if (this.exitFlag) {
                            this.exitFlag = false;
                            final int slot = selectedItem;
                            slotIds[slot] = -1;
                            slotValues[slot] = 0;
                            cardTypes[slot] = 0;
                            cardLevels[slot] = 0;
                            cardStates[slot] = 0;
                            cardFlags[slot] = 0;
                            final int n10 = selectedItem + 2;
                            Network.send(1);
                            Network.request(n10);
                            break;
                        }
                        // Confirm on a slot that isUsed loads it. On an empty slot, confirm only
                        // toggles confirmPending2.
                        if (isSlotUsed(selectedItem)) {
                            loadSlot(selectedItem);
                            confirmPending = false;
                            clearCaches();
                            break;
                        }
                        if (!this.confirmPending2) {
                            this.confirmPending2 = true;
                            break;
                        }
                        this.confirmPending2 = false;
                        break;
                    }
                    final boolean b45 = isKeyDown(131072) || checkBackKey();
                    if (b45) {
                        if (this.exitFlag) {
                            this.exitFlag = false;
                            break;
                        }
                        if (!this.confirmPending2) {
                            changeState(5);
                            break;
                        }
                        this.confirmPending2 = false;
                        break;
                    }
                    if (isKeyDown(65)) {
                        if (itemMode == 1) {
                            --selectedItem;
                            itemMode = 0;
                            break;
                        }
                        if (--selectedItem < 0) {
                            selectedItem = 0;
                        }
                        break;
                    }
                    if (isKeyDown(4098)) {
                        if (itemMode == 1) {
                            itemMode = 1;
                            break;
                        }
                        if (++selectedItem > 1) {
                            selectedItem = 2;
                            if (++itemMode == 2) {
                                itemMode = 2;
                            }
                        }
                        break;
                    }
                    // The third action applies to slots other than 0. A used slot raises the
                    // exitFlag overlay, and an empty one toggles confirmPending2.
                    final boolean b37 = isKeyDown(16) || isPointInRect(pointerX, pointerY, 87, 287, 65, 19);
                    if (!b37) {
                        break;
                    }
                    if (selectedItem != 0) {
                        if (isSlotUsed(selectedItem)) {
                            this.exitFlag = true;
                            break;
                        }
                        if (!this.confirmPending2) {
                            this.confirmPending2 = true;
                            break;
                        }
                        this.confirmPending2 = false;
                    }
                    break;
                }
                case 38: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintUpgradeScreen(screenGraphics, true);
                    break;
                }
                case 39: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final int drawItemPage = drawItemPage(screenGraphics, true);
                    handleItemInput(drawItemPage);
                    updateFrame();
                    break;
                }
                case 40: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final Graphics gfx14 = screenGraphics;
                    // The scene index is cursorX + cursorSlot + unitOffset(cursorStep2). The same
                    // sum is used on screen 50, so both screens resolve the same scene.
                    final Script scene = Script.scenes[cursorX + cursorSlot + this.unitOffset(cursorStep2)];
                    this.unitOffset(cursorStep2);
                    drawMenuBackground(screenGraphics, 0);
                    if (screenId == 40) {
                        drawTopBar(gfx14, 40, 75, 50);
                        switch (actionType) {
                            case 0: {
                                screenGraphics.drawImage(badgeImage2, 120, 82, 17);
                                break;
                            }
                            case 1: {
                                screenGraphics.drawImage(badgeImage1, 120, 81, 17);
                                break;
                            }
                            case 2: {
                                // actionType 2..5 picks one of four equal-height rows of
                                // mapTitleNameImage. Row n starts at n*(barHeight3/4); for
                                // example, barHeight3 80 gives 20-pixel rows, and row 3 starts at
                                // y 60.
                                drawScrollingImage(screenGraphics, mapTitleNameImage, 0, 0, barWidth, barHeight3 / 4, 0, 90, 82);
                                break;
                            }
                            case 3: {
                                drawScrollingImage(screenGraphics, mapTitleNameImage, 0, 1 * (barHeight3 / 4), barWidth, barHeight3 / 4, 0, 90, 82);
                                break;
                            }
                            case 4: {
                                drawScrollingImage(screenGraphics, mapTitleNameImage, 0, 2 * (barHeight3 / 4), barWidth, barHeight3 / 4, 0, 90, 82);
                                break;
                            }
                            case 5: {
                                drawScrollingImage(screenGraphics, mapTitleNameImage, 0, 3 * (barHeight3 / 4), barWidth, barHeight3 / 4, 0, 90, 82);
                                break;
                            }
                            case 6: {
                                screenGraphics.drawImage(alertImage, 120, 83, 17);
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (subState == 0) {
                        this.drawInfoPanel(gfx14);
                    }
                    Effects.select(scene.getFrames());
                    int offset;
                    // The offset is 0 while screenId is still 40. Otherwise the panel block below
                    // moves up 30 pixels. Example: offset 0 gives top 61, so the first panel row
                    // is at 61+56+9 = 126.
                    if (screenId == 40) {
                        offset = 0;
                    } else {
                        offset = -30;
                    }
                    final int top = offset + 61;
                    drawPanelFrameOn(screenGraphics, -11, top + 56 - 110, 162, 123);
                    drawPanel(gfx14, 41, top + 56 + 9, 62, 10, 1);
                    drawPanel(gfx14, 44, top + 56 + 29, 56, 11, 1);
                    drawPanel(gfx14, 44, top + 56 + 29 + 16, 56, 11, 1);
                    drawPanel(gfx14, 44, top + 56 + 29 + 32, 56, 11, 1);
                    final int slotTop = offset + 140;
                    drawPanel(gfx14, 53, slotTop + 56, 18, 18, 1);
                    drawPanel(gfx14, 74, slotTop + 56, 18, 18, 1);
                    drawPanelFrame(gfx14, 55, offset + 64 + 56 - 105, 96, 117);
                    drawSlice(53, offset + 67 + 56, 0);
                    final int rowTop = offset + 89;
                    drawSlice(49, rowTop + 56, 1);
                    gfx14.drawImage(coinImage, 70, rowTop + 56 + 4, 20);
                    drawSlice(49, rowTop + 56 + 15, 2);
                    gfx14.drawImage(coinImage, 70, rowTop + 56 + 19, 20);
                    drawSlice(49, rowTop + 56 + 15 + 15, 3);
                    final int iconTop = offset + 92;
                    scene.drawNormalIcon(gfx14, numberImages[0], 75, iconTop + 56, 0);
                    scene.drawActiveIcon(gfx14, numberImages[0], 75, iconTop + 56 + 15, 0);
                    scene.drawLevelItems(gfx14, 53, offset + 195);
                    scene.drawPortraits(gfx14, 110, offset + 128, 92, Effects.select(7), 1, 20, 16777215);
                    if (subState == 0) {
                        drawHeaderBar(2, 1, 32, 56);
                    }
                    if (subState == 0) {
                        // Confirm makes the resolved scene the current stage and enters it. Back
                        // resets Effects and returns to the unit list on screen 26.
                        final boolean b40 = isKeyDown(1114624) | checkConfirmTouch();
                        if (!b40) {
                            final boolean b41 = isKeyDown(131072) | checkCloseTouch();
                            if (b41) {
                                Effects.reset();
                                changeState(26);
                            }
                            break;
                        }
                        Viewport.unusedFlag = false;
                        musicOn = false;
                        currentStage = scene;
                        Script.enterScene(scene);
                        Script.showLevel(currentStage);
                        Viewport.mode = 0;
                        break;
                    }
                    final boolean b41 = isKeyDown(131072) | checkCloseTouch();
                    if (b41) {
                        confirmed = false;
                        changeState(9);
                    }
                    break;
                }
                case 41:
                case 42: {
                    currentView = layoutModeB;
                    confirmed = true;
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawSelectionDetail(screenGraphics);
                    break;
                }
                case 43: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintMainMenu();
                    if (subState == 0) {
                        updateOptions();
                        break;
                    }
                    updateMainMenu();
                    break;
                }
                case 44: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawUnitList(screenGraphics, true);
                    drawStatusPanel(g);
                    break;
                }
                case 45: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawSelectionScreen(g);
                    if (isKeyDown(131072)) {
                        changeState(8);
                        break;
                    }
                    break;
                }
                case 46: {
                    Viewport.clearFlags();
                    this.drawBackdrop(g);
                    this.drawMainFrame();
                    if (currentStage != null) {
                        screenGraphics.setClip(0, 0, 240, 320);
                        currentStage.drawScreen(screenGraphics, true);
                    }
                    if (!isKeyDown(1049092)) {
                        break;
                    }
                    resetKeyState();
                    // enterStage(0) has to assign currentStage again, since it is set to null just
                    // before and dereferenced just after. Otherwise the exception ends this frame
                    // in the catch below.
                    if (currentStage != null) {
                        currentStage.triggerScene();
                        currentStage.selectCursor();
                        currentStage.updateState();
                        hero.setScore(currentStage.score);
                        hero.setState((byte) 1);
                        hero.setBusy(true);
                        currentStage = null;
                        enterStage(0);
                        currentStage.computeRating();
                    }
                    break;
                }
                case 48: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    updateFrame();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    this.drawConfirmButtons();
                    break;
                }
                case 49: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setClip(0, 60, 240, 200);
                    // Intro pages are drawn from index 260+introIndex inside a 240x200 clip that
                    // starts 60 pixels down.
                    updateScreen(260 + introIndex);
                    updateFrame();
                    if (isKeyDown(1049088)) {
                        beginPlay();
                    }
                    break;
                }
                case 50: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setClip(0, 60, 240, 200);
                    updateScreen(260 + introIndex);
                    updateFrame();
                    if (isKeyDown(1049088)) {
                        // While confirmPending is set and scene 0 is in state 2, confirm goes
                        // straight to scene 1 and sets cursorX to 1. The flag is cleared so this
                        // happens only once.
                        if (confirmPending && Script.scenes[0].state == 2) {
                            final Script firstScene = Script.scenes[1];
                            currentStage = firstScene;
                            Script.enterScene(firstScene);
                            Script.showLevel(currentStage);
                            Viewport.mode = 0;
                            cursorX = 1;
                            confirmPending = false;
                            break;
                        }
                        final Script scene = Script.scenes[cursorX + cursorSlot + this.unitOffset(cursorStep2)];
                        this.unitOffset(cursorStep2);
                        currentStage = scene;
                        Script.enterScene(scene);
                        Script.showLevel(currentStage);
                        Viewport.mode = 0;
                    }
                    break;
                }
                case 134: {
                    currentScene.draw(screenGraphics);
                    if (isKeyDown(131072)) {
                        confirmChoice();
                        break;
                    }
                    if (isKeyDown(65536)) {
                        currentScene.handleKey(-6);
                        currentScene.setTransition(true);
                    }
                    break;
                }
                case 136: {
                    currentScene.paint(screenGraphics);
                    if (MenuScreen.getState() == 1) {
                        if (isKeyDown(65536)) {
                            confirmFlag = true;
                            currentScene.pressKey(-6);
                            break;
                        }
                        if (isKeyDown(131072)) {
                            confirmFlag = false;
                            currentScene.pressKey(-7);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // animTick3 advances once per frame that reaches the end of the switch. Frames ended
            // by an early return or an exception do not count, so timers such as the logo's
            // 40-frame wait measure completed frames only.
            ++animTick3;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Each frame that reaches here passes the two soft-key masks on as key codes -6 and -7.
        // These are the same codes the scene handlers receive elsewhere, and the first mask wins
        // if both are down.
        if (isKeyDown(65536)) {
            this.keyReleased(-6);
        } else if (isKeyDown(131072)) {
            this.keyReleased(-7);
        }
    }
}
