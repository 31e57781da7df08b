package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
    static final int[] colorTable;
    static Scene currentStage;
    static Vector messages;
    static Entity[] entities;
    static int tickCount;
    static int stageValue;
    static int mode;
    static int subState;
    static ScoreSubmitter hero;
    private static byte scrollStep;
    private static Image background2;
    private static Image interfaceBack;
    static Image[] iconImages;
    static Image logoImage;
    static Image[] iconImages2;
    private static Image[] lianjiImages;
    private static short[][] pointTable;
    private static short[][] spawnPoints;
    private static Image barRedImage;
    private static byte barCapWidth;
    private static byte barHeight;
    private static Image barGreenImage;
    private static Image barBlueImage;
    private static byte bossHpWidth;
    private static byte bossHpHeight;
    private static Image barGoldImage;
    static Image[] bonusIcons;
    private static Image flashImage;
    private static short flashFrameWidth;
    private static short flashFrameHeight;
    private static Sprite cloudBar;
    private static Image cloudImage;
    static boolean loaded;
    private int playerState;
    private static int actionType;
    private static byte animTick2;
    private static boolean confirmPending;
    private static int coinCount;
    private static byte barState;
    private static byte barFrame;
    private static boolean attacking;
    private static byte flashStep;
    private static byte animFrame2;
    private static byte cursorPos;
    private static int barOffset;
    static int screenId;
    static Graphics screenGraphics;
    private static boolean musicOn2;
    private static byte musicCounter;
    private static Image arrowImage3;
    private static byte choice;
    static final byte[] iconIds;
    static short[] rankBuffer;
    private static short loadedCount;
    static Unit[] units;
    private static int currentScore;
    private static Image addIconImage;
    private static Image arrowIcon2;
    static Image[] numberImages;
    private static Image gaugeImageB;
    private static Image[] arrowImages;
    private static Image backdropImage;
    private static Image backdrop;
    private static Image effectImageC;
    private static Image mapTitleNameImage;
    private static byte barWidth;
    private static byte barHeight3;
    private static Image alertImage;
    private static Image badgeImage2;
    private static Image badgeImage1;
    private static int pointerX;
    private static int pointerY;
    private static int[][] hitZones;
    static boolean cinematic;
    static byte[][][] spriteFrames;
    private static Image moveImageA;
    private static Image menuItemImage;
    private static Image menuItemSelectedImage;
    private static Sprite rankSprite;
    private int[][] menuPositions;
    private static byte resourceA;
    private static byte resourceB;
    private static byte resourceC;
    private static byte resourceD;
    private static int[][] resourceOffsets;
    private static Image borderImage;
    private static Image edgeImage;
    private static int shakeOffset2;

    /**
     * Draws one frame. Nothing is drawn during a cinematic. Mode 0 draws the menu screen, handles
     * its input and returns early; any other mode draws the in-game HUD.
     */
    private void drawMainFrame() {
        if(Display.cinematic) {
            return;
        }
        if(Display.mode == 0) {
            screenGraphics.drawImage(Display.moveImageA, 0, 0, 20);
            screenGraphics.drawImage(Display.interfaceBack, 0, 375, 36);
            drawRegion(screenGraphics, Display.interfaceBack, 0, 0, Display.interfaceBack.getWidth(), Display.interfaceBack.getHeight(), 2, 120, 320 - Display.interfaceBack.getHeight() + 55);
            for(int i = 0; i <= 240; i += Display.scrollStep) {
                screenGraphics.drawImage(Display.background2, i + 0, 320 - Display.interfaceBack.getHeight() - Display.background2.getHeight() + 56 + 5, 0);
            }
            Display.drawPanelFrameOn(screenGraphics, -5, 170, 147, 32);
            Display.drawArrow(screenGraphics, 40, 270, 48);
            // menu entries; the last one is shifted up and left
            for(int i = 0; i < this.menuPositions.length; ++i) {
                int last = 0;
                if(i == this.menuPositions.length - 1) {
                    last = 1;
                }
                if(i == Display.actionType) {
                    Display.drawSprite(Display.menuItemSelectedImage, 0, 0, Display.menuItemSelectedImage.getWidth(), Display.menuItemSelectedImage.getHeight(), 0, this.menuPositions[i][0] + 25 - last * 20, this.menuPositions[i][1] - 10 + 67 - last * 10, 17);
                } else {
                    Display.drawSprite(Display.menuItemImage, 0, 0, Display.menuItemImage.getWidth(), Display.menuItemImage.getHeight(), 0, this.menuPositions[i][0] + 25 - last * 20, this.menuPositions[i][1] - 10 + 67 - last * 10, 17);
                }
            }
            // rank badge from the collected unit totals
            boolean showRank = true;
            Display.resourceA = countUnitsOfType((byte)0);
            Display.resourceB = countUnitsOfType((byte)1);
            Display.resourceC = countUnitsOfType((byte)2);
            Display.resourceD = countUnitsOfType((byte)3);
            // The sum is cast to byte, so totals above 127 wrap negative. Each later test
            // overrides the earlier one, so rankThreshold must ascend for rank to be the highest
            // threshold reached.
            byte total = (byte)(Display.resourceA + Display.resourceB + Display.resourceC + Display.resourceD);
            int rank = 0;
            if(total < this.rankThreshold(0)) {
                rank = 0;
            }
            if(total >= this.rankThreshold(0)) {
                rank = 1;
            }
            if(total >= this.rankThreshold(1)) {
                rank = 2;
            }
            if(total >= this.rankThreshold(2)) {
                rank = 3;
            }
            // At exactly rankThreshold(3), no badge is drawn.
            if(total == this.rankThreshold(3)) {
                showRank = false;
            }
            if(showRank) {
                Display.rankSprite.draw(screenGraphics, Display.resourceOffsets[rank][0], Display.resourceOffsets[rank][1]);
            }
            switch(Display.actionType) {
                case 0: {
                    screenGraphics.drawImage(Display.badgeImage2, 120, 278, 17);
                    break;
                }
                case 1: {
                    screenGraphics.drawImage(Display.badgeImage1, 120, 277, 17);
                    break;
                }
                case 2: {
                    Display.drawRegion(screenGraphics, Display.mapTitleNameImage, 0, 0, Display.barWidth, Display.barHeight3 / 4, 0, 90, 278);
                    break;
                }
                case 3: {
                    Display.drawRegion(screenGraphics, Display.mapTitleNameImage, 0, (Display.barHeight3 / 4) * 1, Display.barWidth, Display.barHeight3 / 4, 0, 90, 278);
                    break;
                }
                case 4: {
                    Display.drawRegion(screenGraphics, Display.mapTitleNameImage, 0, (Display.barHeight3 / 4) * 2, Display.barWidth, Display.barHeight3 / 4, 0, 90, 278);
                    break;
                }
                case 5: {
                    Display.drawRegion(screenGraphics, Display.mapTitleNameImage, 0, (Display.barHeight3 / 4) * 3, Display.barWidth, Display.barHeight3 / 4, 0, 90, 278);
                    break;
                }
                case 6: {
                    screenGraphics.drawImage(Display.alertImage, 120, 279, 17);
                    break;
                }
            }
            Display.drawSprite(Display.arrowImage3, Display.arrowImage3.getWidth() / 2, 0, Display.arrowImage3.getWidth() / 2 + 1, Display.arrowImage3.getHeight(), 0, 215, 302, 20);
            Display.drawSprite(Display.arrowImage3, 0, 0, Display.arrowImage3.getWidth() / 2, Display.arrowImage3.getHeight(), 0, 7, 302, 20);
            if(Display.screenId == 8) {
                Display.tickAnimation(1);
            }
            Display.drawArrowImage(70 - shakeOffset2, 285, (byte)2);
            Display.drawArrowImage(155 + shakeOffset2, 285, (byte)3);
            // scrolling ticker text
            int frameWidth = Display.spriteFrames[Display.actionType + 176].length * 12;
            Display.drawTiledImage(screenGraphics, Display.backdrop, 0, 0, 240, 18);
            Display.drawFrameSequence(Display.spriteFrames[Display.actionType + 176], screenGraphics, 240 + this.playerState, 3, frameWidth, 0, 65535);
            // The ticker moves 2 pixels left per frame and restarts at the right edge once its end
            // passes x 0. Menu moves reset it to 0, so new text starts from the right.
            this.playerState -= 2;
            if(240 + this.playerState + frameWidth < 0) {
                this.playerState = 0;
            }
            // While confirming, input is skipped. The item image blinks, shown when coinCount % 10
            // is 0 to 4. On the 21st tick the count resets and the state changes to 50.
            if(Display.confirmPending && Scene.layers[0].state == 2) {
                ++Display.coinCount;
                Display.actionType = 3;
                if(Display.coinCount % 10 < 5) {
                    screenGraphics.drawImage(Display.menuItemImage, 106, 177, 20);
                }
                if(Display.coinCount > 20) {
                    Display.coinCount = 0;
                    Keys.setState((byte)1);
                    changeState(50);
                }
                return;
            }
            if(hasStateFlag(1)) {
                drawDialog(screenGraphics);
            } else if(Display.screenId == 8) {
                // Up/left and down/right step through the items, wrapping at both ends.
                if(isKeyDown(260) || isKeyDown(65)) {
                    this.playerState = 0;
                    if(--Display.actionType < 0) {
                        Display.actionType = this.menuPositions.length - 1;
                    }
                } else if(isKeyDown(1032) || isKeyDown(4098)) {
                    this.playerState = 0;
                    if(++Display.actionType > this.menuPositions.length - 1) {
                        Display.actionType = 0;
                    }
                } else if(isKeyDown(1114624)) {
                    switch(Display.actionType) {
                        case 0: {
                            Display.choice = 2;
                            changeState(27);
                            break;
                        }
                        case 1: {
                            changeState(29);
                            break;
                        }
                        case 2: {
                            if(Keys.progress < 25) {
                                SpeechBubble.addSmallIcon();
                                break;
                            }
                            changeState(28);
                            Display.choice = 1;
                            break;
                        }
                        case 3: {
                            Display.loadedCount = 0;
                            ScrollLayout.reset();
                            changeState(26);
                            break;
                        }
                        case 4: {
                            if(countUnitsOfType((byte)0) != unitGoalOfType((byte)0)) {
                                SpeechBubble.addSmallIconAlt();
                                return;
                            }
                            Display.loadedCount = 0;
                            ScrollLayout.reset();
                            changeState(26);
                            break;
                        }
                        case 5: {
                            if(countUnitsOfType((byte)1) != unitGoalOfType((byte)1)) {
                                SpeechBubble.addSmallIconAlt();
                                return;
                            }
                            Display.loadedCount = 0;
                            ScrollLayout.reset();
                            changeState(26);
                            break;
                        }
                        case 6: {
                            if(countUnitsOfType((byte)2) != unitGoalOfType((byte)2)) {
                                SpeechBubble.addSmallIconAlt();
                                return;
                            }
                            Display.loadedCount = 0;
                            ScrollLayout.reset();
                            changeState(26);
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    isKeyDown(65536);
                    isKeyDown(16);
                }
                // A tap on an unselected zone only selects it; a tap on the selected zone
                // activates it. Only zones 0 to 3 are checked.
                if(isInside(Display.pointerX, Display.pointerY, Display.hitZones[0][0], Display.hitZones[0][1], Display.hitZones[0][2], Display.hitZones[0][3])) {
                    if(Display.actionType != 0) {
                        Display.actionType = 0;
                    } else {
                        switch(Display.actionType) {
                            case 0: {
                                Display.choice = 2;
                                changeState(27);
                                break;
                            }
                            case 1: {
                                changeState(29);
                                break;
                            }
                            case 2: {
                                if(Keys.progress < 25) {
                                    SpeechBubble.addSmallIcon();
                                    break;
                                }
                                changeState(28);
                                Display.choice = 1;
                                break;
                            }
                            case 3: {
                                Display.loadedCount = 0;
                                ScrollLayout.reset();
                                changeState(26);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } else if(isInside(Display.pointerX, Display.pointerY, Display.hitZones[1][0], Display.hitZones[1][1], Display.hitZones[1][2], Display.hitZones[1][3])) {
                    if(Display.actionType != 1) {
                        Display.actionType = 1;
                    } else {
                        switch(Display.actionType) {
                            case 0: {
                                Display.choice = 2;
                                changeState(27);
                                break;
                            }
                            case 1: {
                                changeState(29);
                                break;
                            }
                            case 2: {
                                changeState(28);
                                Display.choice = 1;
                                break;
                            }
                            case 3: {
                                Display.loadedCount = 0;
                                ScrollLayout.reset();
                                changeState(26);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } else if(isInside(Display.pointerX, Display.pointerY, Display.hitZones[2][0], Display.hitZones[2][1], Display.hitZones[2][2], Display.hitZones[2][3])) {
                    if(Display.actionType != 2) {
                        Display.actionType = 2;
                    } else {
                        switch(Display.actionType) {
                            case 0: {
                                Display.choice = 2;
                                changeState(27);
                                break;
                            }
                            case 1: {
                                changeState(29);
                                break;
                            }
                            case 2: {
                                changeState(28);
                                Display.choice = 1;
                                break;
                            }
                            case 3: {
                                Display.loadedCount = 0;
                                ScrollLayout.reset();
                                changeState(26);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } else if(isInside(Display.pointerX, Display.pointerY, Display.hitZones[3][0], Display.hitZones[3][1], Display.hitZones[3][2], Display.hitZones[3][3])) {
                    if(Display.actionType != 3) {
                        Display.actionType = 3;
                    } else {
                        switch(Display.actionType) {
                            case 0: {
                                Display.choice = 2;
                                changeState(27);
                                break;
                            }
                            case 1: {
                                changeState(29);
                                break;
                            }
                            case 2: {
                                changeState(28);
                                Display.choice = 1;
                                break;
                            }
                            case 3: {
                                Display.loadedCount = 0;
                                ScrollLayout.reset();
                                changeState(26);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // Incremented once per frame while screen 8 takes input, that is, whenever no
                // dialog is up.
                ++Display.currentScore;
            }
            // Only the first bubble of kind 10 is ticked each frame. If it finishes, it is removed
            // and the method returns at once.
            for(short i = 0; i < Display.messages.size(); ++i) {
                SpeechBubble bubble;
                if((bubble = (SpeechBubble)Display.messages.elementAt(i)).kind != 10) {
                    continue;
                }
                bubble.tick(screenGraphics);
                if(bubble.isFinished()) {
                    Display.messages.removeElementAt(i);
                    return;
                }
                break;
            }
            return;
        }
        advanceFrame();
        // loaded is true while the HUD is being drawn and goes false after Layout.draw.
        Display.loaded = true;
        if(Actor.bossDead) {
            Display.drawTiledImage(screenGraphics, Display.backdrop, 0, 0, 240, 320);
        }
        // animTick2 is a byte. Resetting it when it wraps keeps animTick2 % 10 non-negative for
        // the blinking below.
        if(++Display.animTick2 < 0) {
            Display.animTick2 = 0;
        }
        screenGraphics.drawImage(Display.interfaceBack, 0, 320, 36);
        Display.drawRegion(screenGraphics, Display.interfaceBack, 0, 0, Display.interfaceBack.getWidth(), Display.interfaceBack.getHeight(), 2, 120, 320 - Display.interfaceBack.getHeight());
        for(int i = 0; i <= 240; i += Display.scrollStep) {
            screenGraphics.drawImage(Display.background2, i + 0, 320 - Display.interfaceBack.getHeight() - Display.background2.getHeight() + 6, 0);
        }
        screenGraphics.drawImage(Display.backdropImage, 0, 320 - Display.interfaceBack.getHeight() - Display.backdropImage.getHeight() + 9, 0);
        screenGraphics.drawImage(Display.cloudImage, 10, 245, 20);
        // On each side the edge image shows through a clip one seventh of its width wide. The
        // second clip stays in force after these draws until something sets another.
        screenGraphics.setClip(3, 320 - Display.edgeImage.getHeight(), Display.edgeImage.getWidth() / 7, Display.edgeImage.getHeight());
        screenGraphics.drawImage(Display.edgeImage, 3, 320, 36);
        screenGraphics.setClip(240 - Display.edgeImage.getWidth() / 7, 320 - Display.edgeImage.getHeight(), Display.edgeImage.getWidth() / 7, Display.edgeImage.getHeight());
        screenGraphics.drawImage(Display.edgeImage, 215, 320, 36);
        advanceFrame();
        screenGraphics.drawImage(Display.arrowIcon2, 70, 248, 20);
        Display.drawNumber(Display.numberImages[2], Display.units[0].level, 0 + Display.spawnPoints[0][0], 0 + Display.spawnPoints[0][1] - 23, 0, 0, screenGraphics);
        // The experience bar follows the first unit present, in the order hero, left ally, right
        // ally. If there is none, it is skipped.
        if(Actor.hero != null) {
            Display.units[0].drawExpBar(screenGraphics, 37, 309);
        } else if(Actor.leftAlly != null) {
            Display.units[1].drawExpBar(screenGraphics, 37, 309);
        } else if(Actor.rightAlly != null) {
            Display.units[2].drawExpBar(screenGraphics, 37, 309);
        }
        screenGraphics.setColor(16711680);
        Display.units[0].drawBars(screenGraphics, 0 + Display.spawnPoints[0][0] + 1, 0 + Display.spawnPoints[0][1] + 1 - 4);
        Display.drawRowBottom(screenGraphics, 0, 45, 308);
        // The add icon blinks while the unit has free points, shown when animTick2 % 10 is 5 to 9.
        if(Display.units[0].freePoints > 0 && Display.animTick2 % 10 > 4) {
            screenGraphics.drawImage(Display.addIconImage, 10, 250, 20);
        }
        screenGraphics.drawImage(Display.arrowImages[0], 0 + Display.backdropImage.getWidth() / 2, 320 - Display.interfaceBack.getHeight() + 5, 33);
        Graphics graphics = screenGraphics;
        // item slots: three on the upper row, the rest below
        for(byte i = 0; i < Display.iconIds.length; ++i) {
            if(i > 2) {
                graphics.drawImage(Display.gaugeImageB, 141 + i * 22, 293 + Display.gaugeImageB.getHeight() - 23, 40);
            } else {
                graphics.drawImage(Display.gaugeImageB, 185 + i * 22, 268, 40);
            }
            if(Display.rankBuffer[(i << 1) + 1] != 0) {
                int id = Display.rankBuffer[(i << 1) + 1] - 1;
                if(Display.rankBuffer[i << 1] == 1) {
                    SaveRecord stack;
                    // A stack that can no longer be found empties the slot, so it is not looked up
                    // again.
                    if((stack = Display.findStackById(id)) == null) {
                        Display.rankBuffer[i << 1] = 0;
                        Display.rankBuffer[(i << 1) + 1] = 0;
                    } else if(i > 2) {
                        stack.entry.draw(graphics, 67 + i * 22, 271);
                        if(stack.amount > 1) {
                            Display.drawNumber(Display.numberImages[0], stack.amount, 172 + i * 22, 271, 0, 1, graphics);
                        }
                    } else {
                        stack.entry.draw(graphics, 166 + i * 22, 248);
                        if(stack.amount > 1) {
                            Display.drawNumber(Display.numberImages[0], stack.amount, 172 + i * 22, 250, 0, 1, graphics);
                        }
                    }
                } else if(i > 2) {
                    // Other slot types take an 18x18 cell from effectImageC, at row id.
                    Display.drawSprite(Display.effectImageC, 0, 0 + id * 18, 18, 18, 0, 122 + i * 22, 271, 0);
                } else {
                    Display.drawSprite(Display.effectImageC, 0, 0 + id * 18, 18, 18, 0, 166 + i * 22, 249, 0);
                }
            }
            if(i > 2) {
                Display.drawNumber(Display.numberImages[3], Display.iconIds[i], 135 + i * 22, 293 - Display.gaugeImageB.getHeight() + 9, 0, 0, graphics);
            } else {
                Display.drawNumber(Display.numberImages[3], Display.iconIds[i], 179 + i * 22, 293 - Display.gaugeImageB.getHeight() - 13, 0, 0, graphics);
            }
        }
        if(!Actor.bossDead) {
            Display.drawSprite(Display.borderImage, 0, Display.borderImage.getHeight() / 2, Display.borderImage.getWidth(), Display.borderImage.getHeight() / 2, 0, 240 - Display.borderImage.getWidth() - 15, 320 - Display.borderImage.getHeight() / 2 - 2, 20);
        }
        if(Display.currentStage != null && !Actor.bossDead) {
            Display.currentStage.drawScreen(screenGraphics, false);
        }
        comboBlock:
        {
            // The combo bar shows only for a count above 1. Falling back resets state 0, so the
            // next combo replays the intro.
            if(Actor.comboCount > 1) {
                switch(Display.barState) {
                    case 0: {
                        Display.cloudBar.setTarget(0, false);
                        Display.cloudBar.draw(screenGraphics, 170, 70);
                        if(Display.cloudBar.done) {
                            Display.cloudBar.setTarget(2, false);
                            Display.barState = 1;
                            Display.barFrame = 0;
                            // These equal 240 and 70 shifted left by 8, the same point the bar is
                            // drawn at below.
                            Display.cloudBar.offsetX = 61440;
                            Display.cloudBar.offsetY = 17920;
                        }
                        // Leaving the labelled block skips the number while the intro plays.
                        break comboBlock;
                    }
                    case 1: {
                        if(Display.cloudBar.done) {
                            Display.cloudBar.setTarget(Display.cloudBar.frameCount - 1, false);
                            Display.barState = 2;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if(Display.cloudBar.frameCount != 0) {
                    // The number is placed at point 0 of the current bar frame, nudged down 7
                    // pixels for strip 0 or 3 for strip 1. It is drawn before the bar, so the bar
                    // lands on top.
                    Display.cloudBar.getPoint(0, Sprite.scratch);
                    int x = Sprite.scratch[0];
                    int y = Sprite.scratch[1];
                    if(Display.barFrame == 0) {
                        x += 5;
                        y += 7;
                    } else {
                        x += 5;
                        y += 3;
                    }
                    // Right-aligned with spacing -11, so each glyph overlaps the next by 11
                    // pixels.
                    Display.drawNumber(Display.lianjiImages[Display.barFrame], Actor.comboCount, x, y, -11, 1, screenGraphics);
                    Display.cloudBar.draw(screenGraphics, 240, 70);
                }
            } else {
                Display.barState = 0;
            }
        }
        // Screen 10 suppresses the dialog even when flag 1 is set.
        if(Display.hasStateFlag(1) && Display.screenId != 10) {
            drawDialog(screenGraphics);
        }
        if(Actor.bossDead) {
            screenGraphics.drawImage(Display.bonusIcons[2], 120, 160, 3);
        }
        Layout.draw(screenGraphics);
        Display.loaded = false;
        if(Display.attacking) {
            boolean drawFlash = true;
            // cursorPos counts 1, 2, then wraps to 0 on the third tick. That tick draws nothing
            // and advances flashStep. So strip cells 1 and 2 are shown, and a count of 2 lasts six
            // ticks.
            if(++Display.cursorPos > 2) {
                Display.cursorPos = 0;
                if(++Display.flashStep >= Display.animFrame2) {
                    Display.attacking = false;
                }
                drawFlash = false;
            }
            if(drawFlash) {
                advanceFrame();
                // The same cell is drawn at all four screen corners with transforms 0, 2, 1 and 3.
                // Anchors 20, 24, 36 and 40 equal Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and
                // BOTTOM|RIGHT.
                Display.drawSprite(Display.flashImage, 0 + Display.cursorPos * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 0, 0, 0, 20);
                Display.drawSprite(Display.flashImage, 0 + Display.cursorPos * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 2, 240, 0, 24);
                Display.drawSprite(Display.flashImage, 0 + Display.cursorPos * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 1, 0, 320, 36);
                Display.drawSprite(Display.flashImage, 0 + Display.cursorPos * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 3, 240, 320, 40);
            }
        }
        // Once musicCounter passes 30, it restarts at 0 and musicOn2 is cleared.
        if(Display.musicCounter > 30) {
            Display.musicCounter = 0;
            Display.musicOn2 = false;
        }
    }

    /**
     * Camera is turned off on every call. The HUD is hidden only in mode 1 with subState 0 or 1.
     * showHudExtra is set here but never cleared here.
     */
    private static void updateSoundFlags() {
        Camera.enabled = false;
        if(Display.mode == 1 && Display.subState < 2) {
            Keys.showHud = false;
        } else {
            Keys.showHud = true;
        }
        if(Display.mode == 1 && Display.subState == 14) {
            Keys.showHudExtra = true;
        }
    }

    /**
     * Retargets the combo bar for the current count: below 10 gives frame 2, below 20 frame 4,
     * below 30 frame 6, otherwise frame 8. barFrame picks the digit strip: 0 below 20, 1 from 20
     * up. State 0 is left alone so the intro animation is not cut short. Setting state 1 makes
     * drawMainFrame wait for the new animation, then hold its last frame.
     */
    static void updateBarState() {
        if(Display.barState == 2 || Display.barState == 1) {
            if(Actor.comboCount < 10) {
                Display.cloudBar.setTarget(2, false);
                Display.barFrame = 0;
            } else if(Actor.comboCount < 20) {
                Display.cloudBar.setTarget(4, false);
                Display.barFrame = 0;
            } else if(Actor.comboCount < 30) {
                Display.cloudBar.setTarget(6, false);
                Display.barFrame = 1;
            } else {
                Display.cloudBar.setTarget(8, false);
                Display.barFrame = 1;
            }
            Display.barState = 1;
        }
    }

    /**
     * Ignored while a flash is running, so a second call can neither restart nor lengthen it.
     * count is the number of three-tick cycles to show.
     */
    static void startFlash(byte count) {
        if(!Display.attacking) {
            Display.cursorPos = 0;
            Display.flashStep = 0;
            Display.animFrame2 = count;
            Display.attacking = true;
        }
    }

    /**
     * Draws a bar of the given pixel width from a cap image plus filled rows. Types 0 and 1 use
     * barCapWidth and barHeight; types 2 and 3 use bossHpWidth and bossHpHeight. Any other type
     * draws nothing.
     */
    static void drawBar(Graphics graphics, int x, int y, int width, byte type) {
        switch(type) {
            case 0: {
                // The whole image is drawn first to form the left cap. Then the cap is drawn again
                // at the right end with transform 2, the value of Sprite.TRANS_MIRROR. The fills
                // then overwrite everything between, so the image must come first or it would
                // cover the fill. Example: cap 4, width 30 gives a middle from x+4 to x+25, 22
                // pixels.
                if(width > Display.barCapWidth) {
                    graphics.drawImage(Display.barGreenImage, x, y, 20);
                    Display.drawSprite(Display.barGreenImage, 0, 0, Display.barCapWidth, Display.barHeight, 2, x + width - Display.barCapWidth, y, 20);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.barCapWidth, y, width - (Display.barCapWidth << 1), Display.barHeight);
                    graphics.setColor(5909512);
                    // Each later fill is inset one more pixel at top and bottom, leaving the
                    // darker first row as an outline.
                    graphics.fillRect(x + Display.barCapWidth, y + 1, width - (Display.barCapWidth << 1), Display.barHeight - 2);
                } else {
                    // When the bar is no wider than one cap, only the first width pixels of the
                    // image show, with no right cap.
                    Display.drawSprite(Display.barGreenImage, 0, 0, width, Display.barHeight, 0, x, y, 20);
                }
                 return;
            }

            case 1: {
                if(width > Display.barCapWidth) {
                    graphics.drawImage(Display.barRedImage, x, y, 20);
                    Display.drawSprite(Display.barRedImage, 0, 0, Display.barCapWidth, Display.barHeight, 2, x + width - Display.barCapWidth, y, 20);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.barCapWidth, y, width - (Display.barCapWidth << 1), Display.barHeight);
                    graphics.setColor(16735611);
                    graphics.fillRect(x + Display.barCapWidth, y + 1, width - (Display.barCapWidth << 1), Display.barHeight - 2);
                    graphics.setColor(14550040);
                    graphics.fillRect(x + Display.barCapWidth, y + 2, width - (Display.barCapWidth << 1), Display.barHeight - 4);
                } else {
                    Display.drawSprite(Display.barRedImage, 0, 0, width, Display.barHeight, 0, x, y, 20);
                }
                 return;
            }

            case 2: {
                if(width > Display.bossHpWidth) {
                    graphics.drawImage(Display.barGoldImage, x, y, 20);
                    Display.drawSprite(Display.barGoldImage, 0, 0, Display.bossHpWidth, Display.bossHpHeight, 2, x + width - Display.bossHpWidth, y, 20);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.bossHpWidth, y, width - (Display.bossHpWidth << 1), Display.bossHpHeight);
                    graphics.setColor(16764779);
                    graphics.fillRect(x + Display.bossHpWidth, y + 1, width - (Display.bossHpWidth << 1), Display.bossHpHeight - 2);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.bossHpWidth, y + 2, width - (Display.bossHpWidth << 1), Display.bossHpHeight - 4);
                } else {
                    Display.drawSprite(Display.barGoldImage, 0, 0, width, Display.bossHpHeight, 0, x, y, 20);
                }
                 return;
            }

            case 3: {
                if(width > Display.bossHpWidth) {
                    graphics.drawImage(Display.barBlueImage, x, y, 20);
                    Display.drawSprite(Display.barBlueImage, 0, 0, Display.bossHpWidth, Display.bossHpHeight, 2, x + width - Display.bossHpWidth, y, 20);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.bossHpWidth, y, width - (Display.bossHpWidth << 1), Display.bossHpHeight);
                    graphics.setColor(16764779);
                    graphics.fillRect(x + Display.bossHpWidth, y + 1, width - (Display.bossHpWidth << 1), Display.bossHpHeight - 2);
                    graphics.setColor(15689083);
                    graphics.fillRect(x + Display.bossHpWidth, y + 2, width - (Display.bossHpWidth << 1), Display.bossHpHeight - 4);
                    graphics.setColor(14550057);
                    // These two rows sit at fixed offsets 3 and 12, so they stay inside the bar
                    // only when bossHpHeight is at least 14.
                    graphics.fillRect(x + Display.bossHpWidth, y + 3, width - (Display.bossHpWidth << 1), 9);
                    graphics.setColor(12387352);
                    graphics.fillRect(x + Display.bossHpWidth, y + 12, width - (Display.bossHpWidth << 1), 2);
                } else {
                    Display.drawSprite(Display.barBlueImage, 0, 0, width, Display.bossHpHeight, 0, x, y, 20);
                }
                 return;
            }
        }
    }

    /**
     * Draws the value using a horizontal strip of ten equal glyph cells, where digit d is taken
     * from cell d. Each glyph is drawn through a one-cell clip, with the strip shifted left by d
     * cells. On return, barOffset holds the x where the next glyph would go. The clip is reset to
     * the full 240x320 screen, so any clip set before the call is lost.
     */
    static void drawNumber(Image image, int value, int x, int y, int spacing, int align, Graphics graphics) {
        /* compute glyph width and height */
        int digitW = image.getWidth() / 10;  /* 10 glyphs: 0-9 */
        int height = image.getHeight();
        /* convert the number to a string so we can walk each digit */
        String text = Integer.toString(value);
        int x2 = x, y2 = y;
        // An align other than 0, 1 or 2 draws nothing, but still sets barOffset to x and resets
        // the clip.
        if(align == 0) {
            /* left aligned: start at x, step right */
            for(int i = 0; i < text.length(); ++i) {
                int digit = text.charAt(i) - 48;
                int clipX = x2;
                graphics.setClip(clipX, y2, digitW, height);
                int ssx = -digit * digitW;
                graphics.drawImage(image, clipX + ssx, y2, 0);
                // After the loop, barOffset is x + n*(digitW+spacing), which is one spacing past
                // the last glyph.
                x2 += digitW + spacing;
            }
        } else if(align == 1) {
            /* right aligned: start at x, step left */
            for(int i = text.length() - 1; i >= 0; --i) {
                int clipX = x2 - digitW;
                int digit = text.charAt(i) - '0';
                graphics.setClip(clipX, y2, digitW, height);
                int ssx = -digit * digitW;
                graphics.drawImage(image, clipX + ssx, y2, 0);
                x2 = clipX - spacing;
            }
        } else if(align == 2) {
            /* center aligned: shift x left by half the string width */
            x2 -= text.length() * digitW / 2;
            for(int i = 0; i < text.length(); ++i) {
                int digit = text.charAt(i) - 48;
                int clipX = x2;
                graphics.setClip(clipX, y2, digitW, height);
                int ssx = -digit * digitW;
                graphics.drawImage(image, clipX + ssx, y2, 0);
                x2 += digitW + spacing;
            }
        }
        Display.barOffset = x2;
        graphics.setClip(0, 0, 240, 320);
    }
}
