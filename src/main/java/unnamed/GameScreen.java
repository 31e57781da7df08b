package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu, slot list and quantity dialog rendering and input for the game canvas. Nearly all state is
 * static, so every instance shares it.
 */
public final class GameScreen extends Canvas implements Runnable {

    private static int[] excludedIds = {20, 17, 19, 21, 34, 35, 32, 30, 31, 36, 22, 23, 24, 25, 26, 27, 15, 28};
    static Vector messages;
    static int currentPage;
    static int viewOffset;
    static int[] slotIndexes;
    static int mode;
    static Image[] iconImages2;
    static byte gameState;
    static byte menuState;
    static Graphics screenGraphics;
    boolean dirty;
    static boolean dirty2;
    private static Image cloudArrow;
    private static Image panelImage;
    private static boolean confirmed;
    private static Image badgeImage;
    private static byte categoryIndex;
    private static byte phase;
    private static int cursor;
    static Vector inventory;
    private static byte cost;
    private static boolean cacheReady;
    static PlayerStats[] units;
    private static Font menuFont;
    static int lastKey;
    private static int lastAction;
    static boolean active;
    static byte[][][] spriteFrames;
    private static Image barImage4;
    private static Image frameImage;
    private static Image headerImage2;
    private static int menuIndex;
    private static boolean confirmFlag;
    private static boolean scrollDone;
    private static int offsetA;
    private static int headerOffset;
    private static int blinkFrame;
    private static int blinkTick;
    private static boolean blinkReverse;
    private static Image slotsImage;
    private static Image edgeImage;
    private static Image slotImage;
    private static Image backgroundImage2;
    private static Image selectBackImages[];
    private static byte attackState;
    private static byte menuLevel;
    private static byte inputMode;
    private static int shakeOffset2;
    private static int arrowTick;
    private static boolean arrowReverse;
    private byte fireKey;
    private static int rowHeight;
    private static int cursor4;
    private static boolean busy2;
    private static byte dialogChoice;
    private static byte maxQuantity;
    private static boolean confirmPending3;
    private static boolean sellPending;
    private static int goldCost;
    private static boolean helpShown;
    private static byte quantity;
    private static byte maxSell;
    private static byte buyQuantity;
    private static byte maxBuy;
    private static boolean buyPending;
    private static int buyCost;
    private static boolean buyInsufficient;
    private static String[] dialogLines;
    private static int dialogState;
    public static int globalCounter;

    /**
     * x and y are ignored. Mode 0, or progress 0, shows a single line from spriteFrames[46].
     * Otherwise two lines are shown, 15 px apart.
     */
    private static void drawNoticeFrame(int x, int y) {
        drawRepeatedBar(screenGraphics, frameImage, 12, 124, 215);
        if (mode == 0) {
            drawTextLines(spriteFrames[46], screenGraphics, 120, 152, 215, 2, 0xff0000);
        } else {
            if (GameState.progress == 0) {
                drawTextLines(spriteFrames[46], screenGraphics, 120, 152, 215, 2, 0xff0000);
            } else {
                drawTextLines(spriteFrames[47], screenGraphics, 120, 152, 215, 2, 0xff0000);
                drawTextLines(spriteFrames[48], screenGraphics, 120, 152 + 15, 215, 2, 0xff0000);
            }
        }
    }

    private static void drawHeaderTop(int x, int y) {
        // Top half of headerImage2. It slides with offsetA while a menu confirm scroll runs.
        drawRegion(headerImage2, 0, 0, headerImage2.getWidth(), headerImage2.getHeight() / 2, 0, 47 + x + offsetA, 104 + y, 20);
    }

    private static void drawHeaderBottom(int x, int y) {
        // Bottom half of headerImage2. Its x comes from headerOffset, not from x.
        drawRegion(headerImage2, 0, headerImage2.getHeight() / 2, headerImage2.getWidth(), headerImage2.getHeight() / 2, 0, 103 + headerOffset, 125 + y, 20);
    }

    private void drawFourItemMenu(int x, int y) {
        drawInfoPanel(screenGraphics);
        drawFrame(screenGraphics, 92, y + 52, 100, 120);
        drawBottomBar(2, 1, 32, y + 20);
        drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 0, 144, y + 157, 20);
        int m = 21;
        for (int i = 0; i < 4; i++) {
            drawRepeatedBar(screenGraphics, panelImage, 101, y + 64 + m * i, 93);
            int n = 90;
            if (i >= 2) {
                n = 100;
            }
            if (confirmFlag) {
                switch (menuIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (i == 2) {
                            // barImage4 is a strip of 6 equal rows. While confirming, only row 2
                            // of this menu slides by offsetA. Rows 2 and 3 are indented 10 px less
                            // than rows 0 and 1.
                            drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                    n + 32 + offsetA + 10, y + 64 + m * i, 17);
                        } else if (i >= 2) {
                            if (i == 3) {
                                // Row 3 takes strip 4, skipping strip 3.
                                drawRegion(barImage4, 0, (i + 1) * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                        n + 32 + 10, y + 64 + m * i, 17);
                            } else {
                                drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                        n + 32 + 10, y + 64 + m * i, 17);
                            }
                        } else {
                            drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                    n + 32 + 20, y + 64 + m * i, 17);
                        }
                        // Runs inside the row loop, so offsetA drops once per row: 4 per frame
                        // here. With offsetA 8, the slide ends on the second frame and
                        // onScrollFinished() fires once.
                        if (scrollDone && --offsetA <= 0) {
                            offsetA = 0;
                            confirmFlag = false;
                            scrollDone = false;
                            onScrollFinished();
                        }
                        break;
                    default:
                }
            } else if (i >= 2) {
                if (i == 3) {
                    drawRegion(barImage4, 0, (i + 1) * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                            n + 32 + 10, y + 64 + m * i, 17);
                } else {
                    drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                            n + 32 + 10, y + 64 + m * i, 17);
                }
            } else {
                drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                        n + 32 + 20, y + 64 + m * i, 17);
            }
        }
        if (confirmed) {
            screenGraphics.drawImage(cloudArrow, 58 + blinkFrame + 30, y + 65 + m * menuIndex, 20);
            // Advances on every second tick. blinkFrame wraps from 3 back to 0, so offsets 0..2
            // are the values drawn.
            if ((++blinkTick % 2) == 0) {
                blinkFrame += 1;
                if (blinkFrame > 2) {
                    blinkFrame = 0;
                }
            }
            if (blinkTick > 20) {
                blinkTick = 0;
            }
        }
    }

    private void drawFiveItemMenu(int x, int y) {
        drawInfoPanel(screenGraphics);
        drawBottomBar(2, 1, 32, y + 20);

        int i3 = 19;
        for (int i = 0; i < 5; i++) {
            drawRepeatedBar(screenGraphics, panelImage, 101, y + 57 + i3 * i, 93);
            int i1;
            i1 = 90;
            if (i >= 3) {
                i1 = 100;
            }
            if (confirmFlag) {
                switch (menuIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        // Five-row strip mapping: rows 0 and 1 use strips 0 and 1, row 2 uses
                        // strip 5, row 3 uses strip 2 and slides by offsetA, row 4 uses strip 4.
                        if (i == 3) {
                            drawRegion(barImage4, 0, (i - 1) * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                    i1 + 32 + offsetA + 10, y + 58 + i3 * i, 17);
                        } else if (i == 2) {
                            drawRegion(barImage4, 0, 5 * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                    i1 + 32 + 20, y + 58 + i3 * i, 17);
                        } else if (i < 2) {
                            drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                    i1 + 32 + 20, y + 58 + i3 * i, 17);
                        } else if (i > 2) {
                            if (i == 4) {
                                drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                        i1 + 32 + 10, y + 58 + i3 * i, 17);
                            } else {
                                drawRegion(barImage4, 0, (i - 1) * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                                        i1 + 32 + 10, y + 58 + i3 * i, 17);
                            }
                        }
                        // Also inside the row loop, so offsetA drops 5 per frame in the five-row
                        // menu.
                        if (scrollDone && --offsetA <= 0) {
                            offsetA = 0;
                            confirmFlag = false;
                            scrollDone = false;
                            onScrollFinished();
                        }
                        break;
                    default:
                }
            } else if (i == 2) {
                drawRegion(barImage4, 0, 5 * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                        i1 + 32 + 20, y + 58 + i3 * i, 17);
            } else if (i < 2) {
                drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                        i1 + 32 + 20, y + 58 + i3 * i, 17);
            } else if (i > 2) {
                if (i == 4) {
                    drawRegion(barImage4, 0, i * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                            i1 + 32 + 10, y + 58 + i3 * i, 17);
                } else {
                    drawRegion(barImage4, 0, (i - 1) * (barImage4.getHeight() / 6), barImage4.getWidth(), barImage4.getHeight() / 6, 0,
                            i1 + 32 + 10, y + 58 + i3 * i, 17);
                }
            }
        }
        if (confirmed) {
            screenGraphics.drawImage(cloudArrow, 58 + blinkFrame + 30, y + 60 + i3 * menuIndex, 20);
            if ((++blinkTick % 2) == 0) {
                // Ping-pong, not a wrap. blinkFrame steps up to 3, then back down to -1, so the
                // arrow x offset spans -1..3. The four-item menu instead wraps 0, 1, 2.
                if (!blinkReverse) {
                    blinkFrame += 1;
                    if (blinkFrame > 2) {
                        blinkReverse = true;
                    }
                } else {
                    blinkFrame -= 1;
                    if (blinkFrame < 0) {
                        blinkReverse = false;
                    }
                }
            }
            if (blinkTick > 20) {
                blinkTick = 0;
            }
        }
    }

    private void drawCurrentSlotHeader() {
        if (mode == 0) {
            // In mode 0, header 5 is drawn from sheet row 6, skipping row 5. Other modes use
            // attackState directly.
            if (attackState == 5) {
                drawSlotHeader(97, 58, attackState + 1);
                return;
            }
            drawSlotHeader(97, 58, attackState);
            return;
        }
        drawSlotHeader(97, 58, attackState);
    }

    private void drawSlotScreen(Graphics graphics) {
        drawRepeatedBar(graphics, backgroundImage2, 38, 212, 165);
        drawCurrentSlotHeader();
        drawSlotList(graphics, 57, 209, attackState);
        resetClip();
        if (!confirmed) {
            drawArrow(44 - shakeOffset2, 221, (byte) 2);
            drawArrow(186 + shakeOffset2, 221, (byte) 3);
            tickAnimation(2);
        }
    }

    private static void tickAnimation(int n) {
        // Treats 0 as 1 so the modulo below can never throw ArithmeticException.
        if (n == 0) {
            n = 1;
        }
        if ((++arrowTick % n) == 0) {
            // shakeOffset2 ping-pongs between -1 and 3. The two arrows in drawSlotScreen move
            // apart and together in mirror image.
            if (arrowReverse == false) {
                shakeOffset2++;
                if (shakeOffset2 > 2) {
                    arrowReverse = true;
                }
            } else {
                shakeOffset2--;
                if (shakeOffset2 < 0) {
                    arrowReverse = false;
                }
            }
        }
        if (arrowTick > 20) {
            arrowTick = 0;
        }
    }

    /**
     * Builds the selection frame from four corner images 27 px apart across and 15 px down. It
     * fills the 15 px gap between them with three colour bands, then draws row slotIdx of the
     * 7-row slotImage. The y passed in is returned unchanged.
     */
    private int drawCursorItem(Graphics g, int x, int y, int slotIdx) {
        int rx = x - 2;
        int ry = y - 3;
        g.drawImage(selectBackImages[0], rx, ry, 0);
        g.drawImage(selectBackImages[1], rx + 27, ry, 0);
        g.drawImage(selectBackImages[2], rx + 27, ry + 15, 0);
        g.drawImage(selectBackImages[3], rx, ry + 15, 0);
        g.setColor(525320);
        g.fillRect(rx + 13, ry, 15, 2);
        g.fillRect(rx + 13, ry + 26 + 2, 15, 2);
        g.setColor(36261);
        g.fillRect(rx + 13, ry + 2, 15, 2);
        g.fillRect(rx + 13, ry + 24 + 2, 15, 2);
        g.setColor(54974);
        g.fillRect(rx + 13, ry + 2 + 2, 15, 22);
        drawRegion(slotImage, 0, slotIdx * (slotImage.getHeight() / 7), slotImage.getWidth(), slotImage.getHeight() / 7, 0, x + 4, y + 3, 20);
        return y;
    }

    /**
     * Only n3 matters. The position is fixed at (97, 60) whatever n and n2 are, and 97 is always
     * returned.
     */
    private static int drawSlotHeader(int n, int n2, int n3) {
        drawRegion(slotsImage, 0, n3 * (slotsImage.getHeight() / 7), slotsImage.getWidth(), slotsImage.getHeight() / 7, 0, 97, 58 + 2, 20);
        return 97;
    }

    /**
     * Draws only when menuLevel is 1; otherwise it returns 0 and draws nothing. Positions come
     * from attackState, not from the caller's index. For idx == attackState, y stays 0.
     */
    private int drawSlotIcon(int baseY, int idx) {
        int y = 0;
        switch (menuLevel) {
            case 1:
                if (mode != 0) {
                    if (idx < attackState) {
                        y = baseY + (idx - inputMode) * fireKey;
                    } else if (idx > attackState) {
                        // Entries after the selected one stack below baseY. With fireKey 20 and
                        // attackState 2, idx 3 lands at baseY + 20 and idx 4 at baseY + 40.
                        y = baseY + idx * fireKey - fireKey * attackState;
                    }
                    int offset = (idx == 5) ? 1 : 0;
                    drawRegion(edgeImage, (idx + offset) * edgeImage.getWidth() / 7, 0, edgeImage.getWidth() / 7, edgeImage.getHeight(), 0, 46, y, 20);
                } else {
                    if (idx < attackState) {
                        y = baseY + (idx - inputMode) * fireKey;
                    } else if (idx > attackState) {
                        y = baseY + idx * fireKey - fireKey * attackState;
                    }
                    drawRegion(edgeImage, idx * edgeImage.getWidth() / 7, 0, edgeImage.getWidth() / 7, edgeImage.getHeight(), 0, 46, y, 20);
                }
                break;
            default:
        }
        return y;
    }

    private void drawSlotList(Graphics g, int x, int y, int selectedIdx) {
        // Every slot entry is clipped to this window. resetClip() at the end undoes it for the
        // caller.
        g.setClip(38 - 1, 94 + 1, 87 + 50, 96 + 2);
        switch (menuLevel) {
            case 0:
                // The cursor is drawn once to get the y from which later entries are laid out. It
                // is drawn again after the icons so it sits on top of them.
                int drewY = drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                for (int i = 0; i < 5; i++) {
                    if (i == selectedIdx) continue;
                    if (i < selectedIdx) {
                        drawSlotIcon(95, i);
                    } else if (i > selectedIdx) {
                        drawSlotIcon(drewY + 2, i);
                    }
                }
                drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                break;
            case 1:
                if (mode != 0) {
                    int drewY2;
                    // In non-zero mode, index 5 uses sheet row 6, skipping row 5. drawSlotIcon
                    // applies the same shift to its column.
                    if (selectedIdx == 5) {
                        drewY2 = drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx + 1);
                    } else {
                        drewY2 = drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                    }
                    for (int i = 0; i < 6; i++) {
                        if (i == selectedIdx) continue;
                        if (i < selectedIdx) {
                            drawSlotIcon(100, i);
                        } else if (i > selectedIdx) {
                            drawSlotIcon(drewY2 + 2, i);
                        }
                    }
                    if (selectedIdx == 5) {
                        drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx + 1);
                    } else {
                        drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                    }
                } else {
                    int drewY3 = drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                    // Mode 0 at menu level 1 walks 7 entries instead of 6.
                    for (int i = 0; i < 7; i++) {
                        if (i == selectedIdx) continue;
                        if (i < selectedIdx) {
                            drawSlotIcon(95, i);
                        } else if (i > selectedIdx) {
                            drawSlotIcon(drewY3 + 2, i);
                        }
                    }
                    if (selectedIdx == 5) {
                        drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx + 1);
                    } else {
                        drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                    }
                }
                break;
            default:
        }
        resetClip();
    }

    private static void drawOptionList(Graphics g, int x1, int y1, int mult, int[] defeatedFlags, int[] imgIds) {
        // The box height is imgIds.length * (rowHeight + 2). Rows advance by rowHeight alone, so
        // the box is 2 px taller per row than the rows it holds.
        drawBox(g, x1, y1, 40, imgIds.length * (rowHeight + 2));
        for (int i = 0; i < imgIds.length; i++) {
            int color;
            // The highlighted row is the one whose index equals defeatedFlags[cursor4], so cursor4
            // must be a valid index into that array. 16777215 is 0xFFFFFF, used for every other
            // row.
            if (i == defeatedFlags[cursor4]) {
                color = 8126447;
            } else {
                color = 16777215;
            }
            drawTextLines(spriteFrames[imgIds[i]], g, x1 + 5 + rowHeight, y1 + 5 + i * rowHeight, 50, 2, color);
        }
    }

    private void handleQuantityInput(byte previousGameMode2) {
        switch (previousGameMode2) {
            case 2:
                // Quantity stays within 1..maxBuy. The lower clamp lifts 0 or a negative value to
                // 1. The upper clamp uses >= and so also pulls any larger value back to maxBuy.
                if (isKeyDown(260)) {
                    buyQuantity--;
                    if (buyQuantity <= 0) {
                        buyQuantity = 1;
                    }
                } else if (isKeyDown(1032)) {
                    buyQuantity++;
                    if (buyQuantity >= maxBuy) {
                        buyQuantity = maxBuy;
                    }
                } else if (isKeyDown(1114624) | checkHit4()) {
                    if (buyQuantity == 0) {
                        return;
                    } else if (!buyPending) {
                        PlayerStats playerStats = units[0];
                        SaveRecord stack = getStackAt(cursor);
                        int count = stack.amount;
                        // Too few in the stack: the stack is left untouched and the pending and
                        // insufficient flags select the notice state. The next confirm or cancel
                        // clears both flags.
                        if (count < buyQuantity) {
                            buyPending = true;
                            buyInsufficient = true;
                        } else if (cost == 1) {
                            cacheReady = false;
                            removeEquipment(stack.entry);
                            buildFilteredList(cost);
                            buyPending = false;
                            confirmPending3 = false;
                            phase = 1;
                        } else if (stack.amount > buyQuantity) {
                            for (int i = 0; i < buyQuantity; i++) {
                                stack.amount--;
                            }
                            buyPending = true;
                            buyInsufficient = false;
                        } else {
                            removeItem(stack.entry);
                            buildFilteredList(cost);
                            buyPending = false;
                            confirmPending3 = false;
                            phase = 1;
                        }
                        playerStats.addBonusPoints(buyCost);
                    } else {
                        if (buyInsufficient) {
                            buyInsufficient = false;
                            confirmPending3 = false;
                        }
                        buyPending = false;
                        confirmPending3 = false;
                    }
                } else if (isKeyDown(131072) | checkHit5()) {
                    if (buyPending) {
                        if (buyInsufficient) {
                            buyInsufficient = false;
                            confirmPending3 = false;
                        }
                        buyPending = false;
                        confirmPending3 = false;
                    } else {
                        buyQuantity = 1;
                        confirmPending3 = false;
                    }
                }
                break;
            case 1:
                if (isKeyDown(260)) {
                    quantity--;
                    if (quantity <= 0) {
                        quantity = 1;
                    }
                } else if (isKeyDown(1032)) {
                    quantity++;
                    if (quantity > maxSell) {
                        quantity = maxSell;
                    }
                } else if (isKeyDown(1114624) | checkHit4()) {
                    if (quantity == 0) {
                        return;
                    } else if (!sellPending) {
                        PlayerStats playerStats = units[0];
                        int currentGold = playerStats.bonusPoints;
                        if (currentGold < goldCost) {
                            sellPending = true;
                            helpShown = true;
                        } else if (isLevelUnlocked(cost)) {
                            SpeechBubble.addIconAt(120, 160, 17);
                        } else {
                            Drop itemToSell = getItemAt(cursor);
                            short itemId = itemToSell.id;
                            byte itemType = itemToSell.type;
                            for (int i = 0; i < inventory.size(); i++) {
                                SaveRecord p2 = (SaveRecord) inventory.elementAt(i);
                                // Checks the stack cap before anything changes. If an existing
                                // stack of the same id has one of types 0, 1, 2, 3, 5 or 10 and
                                // would pass 999, the whole purchase is refused with icon 6. Other
                                // types are not capped here.
                                if (p2.entry.id == itemId
                                        && (itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3 || itemType == 5 || itemType == 10)
                                        && p2.amount + quantity > 999) {
                                    SpeechBubble.addIconAt(120, 160, 6);
                                    return;
                                }
                            }
                            if (isLevelUnlocked(cost)) {
                                SpeechBubble.addIconAt(120, 160, 17);
                            } else {
                                sellPending = true;
                                helpShown = false;
                                // Adds copies one at a time so the level check can stop the loop
                                // partway through. If the loop runs to the end, the full goldCost
                                // is charged once afterwards.
                                for (int i = 0; i < quantity; i++) {
                                    addItemWithNotice(itemToSell);
                                    if (isLevelUnlocked(cost)) {
                                        SpeechBubble.addIconAt(120, 160, 17);
                                        // Charges only for the first i copies, and divides before
                                        // multiplying. With goldCost 100, quantity 3 and a stop at
                                        // i = 2, the charge is 100 / 3 * 2 = 33 * 2 = 66.
                                        playerStats.addBonusPoints(-(goldCost / quantity * i));
                                        return;
                                    }
                                }
                                playerStats.addBonusPoints(-goldCost);
                            }
                        }
                    } else {
                        if (helpShown) {
                            helpShown = false;
                            confirmPending3 = false;
                        }
                        sellPending = false;
                        confirmPending3 = false;
                    }
                } else if (isKeyDown(131072) | checkHit5()) {
                    if (sellPending) {
                        if (helpShown) {
                            helpShown = false;
                            confirmPending3 = false;
                        }
                        sellPending = false;
                        confirmPending3 = false;
                    } else {
                        quantity = 1;
                        confirmPending3 = false;
                    }
                }
                break;
            case 0:
                if (isKeyDown(260)) {
                    dialogChoice--;
                    if (dialogChoice <= 0) {
                        dialogChoice = 1;
                    }
                } else if (isKeyDown(1032)) {
                    dialogChoice++;
                    if (dialogChoice > maxQuantity) {
                        dialogChoice = maxQuantity;
                    }
                } else if (isKeyDown(1114624) | checkHit4()) {
                    if (dialogChoice == 0) {
                        return;
                    } else {
                        SaveRecord stack = getStackAt(cursor);
                        boolean equipped = false;
                        Drop dr = stack.entry;
                        PlayerStats m = units[categoryIndex];
                        for (int i = 0; i < m.equipment.length; i++) {
                            // Equipment is matched by reference (==), not by id. An equipped entry
                            // is refused with icon 16 and the stack is not changed.
                            if (m.equipment[i] == dr) {
                                equipped = true;
                                break;
                            }
                        }
                        if (equipped) {
                            SpeechBubble.addIconAt(120, 160, 16);
                        } else if (stack.amount > dialogChoice) {
                            for (int i = 0; i < dialogChoice; i++) {
                                stack.amount--;
                            }
                            busy2 = false;
                            phase = 1;
                        } else if (stack.amount <= dialogChoice) {
                            removeItem(stack.entry);
                            buildFilteredList(cost);
                            busy2 = false;
                            phase = 1;
                        }
                    }
                } else if (isKeyDown(131072) | checkHit5()) {
                    dialogChoice = 1;
                    busy2 = false;
                }
                break;
        }
    }

    private static void drawBadge(int x, int y, int index) {
        // badgeImage holds 3 equal rows. Each badge index is placed 22 px further right.
        drawRegion(badgeImage, 0, index * (badgeImage.getHeight() / 3), badgeImage.getWidth(), badgeImage.getHeight() / 3, 0, 65 + x + index * 22, 43 + y, 20);
    }

    private void drawDialog() {
        switch (dialogState) {
            case 0:
                for (int i = 0; i < dialogLines.length; i++) {
                    if (i == 0) {
                        screenGraphics.setColor(0xff0000);
                    } else {
                        screenGraphics.setColor(0);
                    }
                    screenGraphics.drawString(dialogLines[i], 120, 76 + i * 30, 17);
                }
                screenGraphics.setColor(0xffffff);
                // Both labels sit font height plus 2 above y 264. Anchor 20 is TOP | LEFT.
                screenGraphics.drawString("确定", 37, 264 - menuFont.getHeight() - 2, 20);
                Graphics localGraphics = screenGraphics;
                String str = new String("返回");
                // measure the label's width, skipping two-character colour tags
                int n = 0;
                // Width of the right-hand label, used to right-align it at x 208 minus 5. Newlines
                // add nothing. A two-character tag ("<R", "<Y", "<B", "<G" or "<Z") is skipped
                // whole: the extra i++ plus the loop's own i++ step past both characters. A tag is
                // only recognised while i + 2 < length, so a tag in the final two characters is
                // measured as ordinary text.
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);
                    if (c != '\n') {
                        if (i + 2 < str.length()) {
                            String str1 = str.substring(i, i + 2);
                            if (str1.endsWith("<R")) {
                                i++;
                            } else if (str1.endsWith("<Y")) {
                                i++;
                            } else if (str1.endsWith("<B")) {
                                i++;
                            } else if (str1.endsWith("<G")) {
                                i++;
                            } else if (str1.endsWith("<Z")) {
                                i++;
                            } else {
                                n += screenGraphics.getFont().charWidth(c);
                            }
                        } else {
                            n += screenGraphics.getFont().charWidth(c);
                        }
                    }
                }
                localGraphics.drawString("返回", 208 - n - 5, 264 - menuFont.getHeight() - 2, 20);
                break;
            default:
                break;
        }
    }
}
