package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display
        extends Canvas   
        implements Runnable {
    static Vector messages;
    static int levelIndex;
    static int frameCounter3;
    static int[] slotIndexes;
    static Image[] iconImages2;
    static int screenId;
    static Graphics screenGraphics;
    boolean dirty;
    static boolean fireHeld;
    private static Image panelImage;
    private static byte choice;
    private static boolean confirmed;
    private static byte animFrame3;
    private static byte column;
    private static byte colIndex;
    private static byte pageIndex;
    private static byte phase;
    private static int cursorIndex;
    private static int currentView;
    private static int layoutModeA;
    private static int layoutModeB;
    private static byte blinkOffset;
    private static byte blinkTimer;
    private static boolean blinkReversed;
    private static int gridCols;
    private static int gridRows;
    private static int gridPadding;
    private static int altIndex;
    private static int[][] hitRegions;
    static final byte[] iconIds;
    private static byte cursorPos2;
    private static byte gridCols2;
    private static byte gridRows2;
    private static byte cost;
    private static Vector itemList;
    private static Vector doneTasks;
    private static boolean cacheReady;
    static Actor[] units;
    static Image[] numberImages;
    private static Image[] buttonImages4;
    private static byte colOffset;
    private static byte tileWidth;
    private static byte tileHeight;
    private static Image barImage2;
    private static Image cursorImage;
    static int lastAction;
    private static int lastKey;
    private static int pointerX;
    private static int pointerY;
    static byte[][][] texts;
    private static Image arrowImage;
    private static Image blueArrow2Image;
    private static Image gaugeImage;
    private static int shakeOffset2;
    private static int cursorX2;
    private static int cursorY;
    private static int cursor4;
    private static int[]
            tab0XOffsets, tab0YOffsets,
            tab1XOffsets, tab1YOffsets,
            tab2XOffsets, tab2YOffsets,
            subTab0XOffsets, subTab0YOffsets, 
            subTab1XOffsets, subTab1YOffsets, 
            subTab2XOffsets, subTab2YOffsets,
            detailTab0XOffsets, detailTab0YOffsets, 
            detailTab1XOffsets, detailTab1YOffsets,
            detailTab2XOffsets, detailTab2YOffsets;
    private static byte lastTab;
    private static boolean hasSelection;
    private static boolean busy2;
    private static byte dialogChoice;
    private static byte lastSubTab;
    private static boolean isWorking;
    private static boolean confirmPending3;
    private static boolean sellPending;
    private static int goldCost;
    private static boolean helpShown;
    private static byte quantity;
    private static byte buyQuantity;
    private static byte maxBuy;
    private static boolean buyPending;
    private static int buyCost;
    private static boolean buyInsufficient;

    /**
     * Draws the item grid for the current layout, the gold bar, the selected entry's details and
     * whichever dialog the flags select. It returns the number of rows the grid can scroll,
     * clamped at 0. Layout A uses a 5x3 grid and any other layout uses 6x2, so every slot index
     * below depends on gridCols2 being set first.
     */
    private int drawCardPanel(Graphics graphics, boolean redraw, byte mode) {
        if (currentView == layoutModeA) {
            gridCols2 = 5;
            gridRows2 = 3;
        } else {
            gridCols2 = 6;
            gridRows2 = 2;
        }
        int size = itemList.size(), scrollRows;
        // The row within the view plus the page scroll, both counted in whole rows. For example,
        // layout A with column 1, colIndex 2 and pageIndex 3 gives 1*5 + 2 + 3*5 = 22.
        cursorIndex = column * gridCols2 + colIndex + pageIndex * gridCols2;

        if (screenId == 31) {
            // Full rows minus visible rows, plus 2, then plus one more for a trailing partial row.
            // For example, 17 entries at 5x3 give 17/5 - 3 + 2 = 2, and 17 % 5 = 2 adds one, so
            // the result is 3. With 5 or fewer entries the partial-row step is skipped.
            scrollRows = size / gridCols2 - gridRows2 + 2;
            if (scrollRows < 0) {
                scrollRows = 0;
            }
            if (size > gridCols2 && size % gridCols2 != 0) {
                scrollRows++;
            }
            // On screen 31 the result is also capped per tab, with cost 0, 1 and 2 using gridCols,
            // gridRows and gridPadding.
            if (cost == 0) {
                if (scrollRows >= gridCols) {
                    scrollRows = gridCols;
                }
            } else if (cost == 1) {
                if (scrollRows >= gridRows) {
                    scrollRows = gridRows;
                }
            } else if (scrollRows >= gridPadding) {
                scrollRows = gridPadding;
            }
        } else {
            scrollRows = size / gridCols2 - gridRows2 + 2;
            if (scrollRows < 0) {
                scrollRows = 0;
            }
            if (size > gridCols2 && size % gridCols2 != 0) {
                scrollRows++;
            }
        }
        // The gold shown in the bottom bar is always units[0]'s.
        Actor hero = units[0];
        if (redraw) {
            drawMenuBackground(screenGraphics, 0);
        }
        if (screenId == 31) {
            drawInfoPanel(graphics);
        }

        tickAnimation();
        int baseX = 16, baseY = 50;

        // draw title tab + badge
        if (currentView == layoutModeA) {
            drawInfoPanel(graphics);
            drawTitleTab(graphics, 102, 77, 70, 25, 3, cost);
            drawBadge(47, 37, cost);
            baseX = 12;
            baseY = 50;
            tickAnimation();
            drawFrameBox(graphics, 81, 94, 120, 130);
            drawBottomBar(2, 1, 32, 56);
            drawPanelFrameOn(graphics, 37, 55, 108, 55);
            drawGridBackground(graphics, 27, 50, column + pageIndex, scrollRows + gridRows2 - 1);
        } else if (currentView == layoutModeB) {
            drawHeaderBar(graphics, 42, 76, 50);
            drawTitleTab(graphics, 82, 114, 70, 25, 3, cost);
            drawBadge(27, 74, cost);
            tickAnimation();
            drawFrameBox(graphics, 48, 132, 145, 91);
            drawBottomBar(2, 1, 32, 56);
            drawPanelFrameOn(graphics, 5, 73, 130, 35);
            drawGridBackground(graphics, 27, 50, column + pageIndex, scrollRows + gridRows2 - 1);
        }

        // grid origin for the current layout
        if (currentView == layoutModeA) {
            baseX = 83;
            baseY = 49;
        } else if (currentView == layoutModeB) {
            baseX = 24;
            baseY = 85;
        }
        // draw cards
        for (byte row = 0; row < gridRows2; row++) {
            for (byte col = 0; col < gridCols2; col++) {
                int xOff = baseX + 32 + col * 22;
                int yOff = baseY + 53 + row * 22;
                int slot = row * gridCols2 + col + pageIndex * gridCols2;
                // cursor on the selected slot
                if (phase == 1 && cursorIndex == slot) {
                    if (currentView == layoutModeA) {
                        // An anchor of 20 is Graphics.TOP | Graphics.LEFT.
                        graphics.drawImage(cursorImage, xOff - 28, yOff - 3, 20);
                        cursorX2 = xOff;
                        cursorY = yOff;
                    } else {
                        graphics.drawImage(cursorImage, xOff - 1, yOff, 20);
                        cursorX2 = xOff;
                        cursorY = yOff + 1;
                    }
                }
                // In mode 1 with animFrame3 at 0, the grid shows drops. Otherwise it shows item
                // stacks, drawn 27 px left and 3 px up when mode is not 1. A count is only drawn
                // for stacks of more than one.
                if (mode != 1) {
                    ItemStack entry;
                    if ((entry = getEntryAt(slot)) != null) {
                        entry.item.drawIcon(graphics, xOff - 27, yOff - 3);
                        if (entry.count > 1) {
                            drawNumber(numberImages[0], entry.count, xOff - 27, yOff - 3, 0, 0, graphics);
                        }
                    }
                } else if (animFrame3 == 0) {
                    Drop drop;
                    if ((drop = getDropAt(slot)) != null) {
                        drop.drawIcon(graphics, xOff, yOff);
                    }
                } else {
                    ItemStack entry;
                    if ((entry = getEntryAt(slot)) != null) {
                        entry.item.drawIcon(graphics, xOff, yOff);
                        if (entry.count > 1) {
                            drawNumber(numberImages[0], entry.count, xOff, yOff, 0, 0, graphics);
                        }
                    }
                }
            }

        }
        if (currentView == layoutModeA) {
            drawRepeatedBar(graphics, panelImage, 82, 227, 130);
            graphics.drawImage(buttonImages4[0], 80, 225, 20);
            drawNumber(buttonImages4[1], hero.gold, 98, 227, 0, 0, graphics);
        } else if (currentView == layoutModeB) {
            drawRepeatedBar(graphics, panelImage, 55, 226, 142);
            graphics.drawImage(buttonImages4[0], 55, 225, 20);
            drawNumber(buttonImages4[1], hero.gold, 77, 227, 0, 0, graphics);
        }
        // details of the selected entry
        if (redraw && !confirmPending3) {
            ItemStack entry;
            if (hasSelection && (entry = getEntryAt(cursorIndex)) != null) {
                entry.item.drawIcon(graphics, 93, 166);
                entry.item.drawName(graphics, 113, 171, Effects.charWidth * 10);

                tickAnimation();
                entry.item.drawDescription(entry, graphics, 93, 186, 100, Effects.font(2), 0, 20, 0xffffff);
            }
            if (isWorking) {
                if (animFrame3 == 0) {
                    Drop drop;
                    if ((drop = getDropAt(cursorIndex)) != null) {
                        drop.drawIcon(graphics, 61, 182);
                        drop.drawName(graphics, 83, 187, Effects.charWidth * 10);

                        tickAnimation();
                        drop.drawDescription(drop, graphics, 61, 201, 120, Effects.font(1), 0, 20, 0xffffff);
                    }
                } else {
                    ItemStack entry2;
                    if ((entry2 = getEntryAt(cursorIndex)) != null) {
                        entry2.item.drawIcon(graphics, 61, 181);
                        entry2.item.drawName(graphics, 83, 186, Effects.charWidth * 10);

                        tickAnimation();
                        entry2.item.drawDescription(entry2, graphics, 63, 201, 110, Effects.font(1), 0, 20, 0xffffff);
                    }
                }
            }
        }

        if (phase == 3) {
            drawWindow(screenGraphics, 0, 135, 240, 50);
            drawSlotRow(graphics, 88, 149, (byte) 0, 2);
        }

        // In phase 0, tab 0 offers only a right arrow, tab 1 both arrows and tab 2 only a left
        // arrow. shakeOffset2 is added on the right and subtracted on the left so the two arrows
        // move apart symmetrically.
        if (redraw) {
            switch (phase) {
                case 0:
                    if (screenId != 41 && screenId != 42) {
                        if (cost == 0) {
                            drawArrowImage(177 + shakeOffset2, 80, (byte) 3); // right arrow
                        } else {
                            if (cost == 1) {
                                drawArrowImage(177 + shakeOffset2, 80, (byte) 3); // right arrow
                            }
                            drawArrowImage(95 - shakeOffset2, 80, (byte) 2); // left arrow
                        }
                    } else if (cost == 0) {
                        drawArrowImage(157 + shakeOffset2, 117, (byte) 3); // right arrow
                    } else if (cost == 1) {
                        drawArrowImage(157 + shakeOffset2, 117, (byte) 3); // right arrow
                        drawArrowImage(75 - shakeOffset2, 117, (byte) 2); // left arrow
                    } else {
                        drawArrowImage(75 - shakeOffset2, 117, (byte) 2); // left arrow
                    }

                    updateArrowOffset(1);
                    break;

                case 2: {
                    if (mode != 1) {
                        ItemStack entry;
                        if ((entry = getEntryAt(cursorIndex)) != null) {
                            // The option set drawn here is recorded in lastTab, and handleKeyInput
                            // uses lastTab to bound cursor4 by the length of the matching offset
                            // array. The two must stay in step.
                            lastTab = cost;
                            switch (cost) {
                                case 0: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, tab0XOffsets, tab0YOffsets);
                                    break;
                                }
                                case 1: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, tab1XOffsets, tab1YOffsets);
                                    break;
                                }
                                case 2: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, tab2XOffsets, tab2YOffsets);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else if (animFrame3 == 0) {
                        Drop drop;
                        if ((drop = getDropAt(cursorIndex)) != null) {
                            lastSubTab = cost;
                            switch (cost) {
                                case 0: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, subTab0XOffsets, subTab0YOffsets);
                                    break;
                                }
                                case 1: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, subTab1XOffsets, subTab1YOffsets);
                                    break;
                                }
                                case 2: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, subTab2XOffsets, subTab2YOffsets);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else {
                        ItemStack entry;
                        if ((entry = getEntryAt(cursorIndex)) != null) {
                            lastSubTab = cost;
                            switch (cost) {
                                case 0: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, detailTab0XOffsets, detailTab0YOffsets);

                                    break;
                                }
                                case 1: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, detailTab1XOffsets, detailTab1YOffsets);

                                    break;
                                }
                                case 2: {
                                    drawOptionList(graphics, cursorX2, cursorY, 40, detailTab2XOffsets, detailTab2YOffsets);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                break; }

                case 3:
                    for (byte index = 0; index < iconIds.length; index++) {
                    }
                    // The arrow steps right by colOffset + 1 pixels per slot of cursorPos2.
                    drawBlinkingImage(graphics, blueArrow2Image, 94 + cursorPos2 * (colOffset + 1) - 5, 156, 30);
                    break;

                default:
                    break;
            }
        }

        if (mode != 1) {
            ItemStack entry;
            if (busy2 && (entry = getEntryAt(cursorIndex)) != null) {
                drawWindow(graphics, 58, 115, 123, 86);
                drawTextBlock(texts[121], graphics, 120, 143, 100, 2, 0xffffff);
                drawNumber(numberImages[1], dialogChoice, 120, 163, 1, 2, graphics);
                drawBlinkingImage(graphics, arrowImage, 103, 165, 30);
            }
        } else if (animFrame3 == 0) {
            if (confirmPending3 && !sellPending) {
                Drop drop;
                if ((drop = getDropAt(cursorIndex)) != null) {
                    drawWindow(graphics, 12, 115, 215, 105);
                    drawWindow(graphics, 12, 222, 101, 24);
                    drawWindow(graphics, 125, 222, 101, 24);
                    // The clip limits the name to ten character widths and 18 px of height.
                    graphics.setClip(37, 123, Effects.charWidth * 10, 18);
                    drop.drawName(graphics, 37, 123, Effects.charWidth * 10);

                    tickAnimation();
                    drop.drawDescription(drop, graphics, 14, 143, 210, Effects.font(4), 0, 20, 0xffffff);
                    graphics.drawImage(buttonImages4[0], 127, 228, 20);
                    drop.drawIcon(graphics, 15, 120);
                    drawImageRegion(gaugeImage, 0, 0, gaugeImage.getWidth(), gaugeImage.getHeight() / 2, 0, 14, 227, 20);
                    drawNumber(numberImages[2], quantity, 72, 229, 1, 2, graphics);
                    // The sell total is the quantity times the drop's price. For example, 3 at 40
                    // gives 120.
                    goldCost = quantity * drop.price();
                    drawNumber(numberImages[2], goldCost, 215, 229, 0, 1, graphics);
                    drawBlinkingImage(graphics, arrowImage, 50, 228, 40);
                }
            } else if (helpShown) {
                drawWindow(graphics, 12, 115, 215, 105);
                drawTextBlock(texts[116], graphics, 120, 158, 240, 2, 0xff0000);
            }
            if (sellPending && !helpShown) {
                getDropAt(cursorIndex);
                drawWindow(graphics, 12, 115, 215, 105);
                drawTextBlock(texts[117], graphics, 120, 133, 240, 2, 0xff0000);
            }
        } else {
            if (confirmPending3 && !buyPending) {
                ItemStack buyEntry;
                if ((buyEntry = getEntryAt(cursorIndex)) != null) {
                    drawWindow(graphics, 12, 115, 215, 105);
                    drawWindow(graphics, 12, 222, 101, 24);
                    drawWindow(graphics, 125, 222, 101, 24);
                    graphics.setClip(37, 123, Effects.charWidth * 10, 18);
                    buyEntry.item.drawName(graphics, 37, 123, Effects.charWidth * 10);

                    tickAnimation();
                    buyEntry.item.drawDescription(buyEntry, graphics, 14, 143, 210, Effects.font(4), 0, 20, 0xffffff);

                    graphics.drawImage(buttonImages4[0], 127, 228, 20);
                    buyEntry.item.drawIcon(graphics, 15, 120);
                    drawImageRegion(gaugeImage, 0, 0, gaugeImage.getWidth(), gaugeImage.getHeight() / 2, 0, 14, 227, 20);

                    // maxBuy is a byte, so the stack count is narrowed to byte range here.
                    maxBuy = (byte) buyEntry.count;
                    drawNumber(numberImages[2], buyQuantity, 72, 229, 1, 2, graphics);
                    // The unit price is price / 10 in integer division, so the remainder is
                    // dropped. A price of 45 gives 4 each, and 3 units give 12.
                    buyCost = buyQuantity * (buyEntry.item.price() / 10);
                    drawNumber(numberImages[2], buyCost, 215, 229, 0, 1, graphics);
                    if (cost != 1) {
                        drawBlinkingImage(graphics, arrowImage, 50, 228, 40);
                    }
                }
            } else if (buyInsufficient) {
                drawWindow(graphics, 12, 115, 215, 105);
                drawTextBlock(texts[118], graphics, 120, 158, 240, 2, 0xff0000);
            }
            if (buyPending && !buyInsufficient) {
                getDropAt(cursorIndex);
                drawWindow(graphics, 12, 115, 215, 105);
                drawTextBlock(texts[119], graphics, 120, 158, 240, 2, 0xff0000);
            }
        }
        return scrollRows;
    }

    /**
     * Draws two copies of the image that move apart and back together. The first copy is drawn
     * with transform 2 at x - blinkOffset, and the second is drawn plain at x + gap + blinkOffset.
     */
    private static void drawBlinkingImage(Graphics graphics, Image image, int x, int y, int gap) {
        drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x - blinkOffset, y, 20);
        graphics.drawImage(image, x + gap + blinkOffset, y, 20);

        tickAnimation();
        blinkTimer++;
        // Any value % 1 is 0, so blinkOffset steps on every call.
        if (blinkTimer % 1 == 0) {
            if (!blinkReversed) {
                blinkOffset++;
                // blinkOffset rises until it passes 3 and then falls until it drops below 0, so it
                // ranges from -1 to 4.
                if (blinkOffset > 3) {
                    blinkReversed = true;
                }
            } else {
                blinkOffset--;
                if (blinkOffset < 0) {
                    blinkReversed = false;
                }
            }
        }
        // The timer is reset after 20 so the byte never overflows.
        if (blinkTimer > 20) {
            blinkTimer = 0;
        }
    }

    /**
     * Rebuilds the filtered list for the given tab through buildFilteredListAlt, then compares
     * doneTasks.size() with (n + 4) * 6 - 6. That is 30 when n is 2. Callers in handleKeyInput
     * ignore the result and call this only for the rebuild. Any tab outside 0 to 2 returns false
     * without rebuilding.
     */
    static boolean isLevelUnlocked(int tab) {
        boolean isAvailable2;
        isAvailable2 = false;
        switch (tab) {
            case 0: {
                buildFilteredListAlt((byte) 0);
                if (doneTasks.size() >= (gridCols + 4) * 6 - 6) {
                    isAvailable2 = true;
                }
                break;
            }
            case 1: {
                buildFilteredListAlt((byte) 1);
                if (doneTasks.size() >= (gridRows + 4) * 6 - 6) {
                    isAvailable2 = true;
                }
                break;
            }
            case 2: {
                buildFilteredListAlt((byte) 2);
                if (doneTasks.size() >= (gridPadding + 4) * 6 - 6) {
                    isAvailable2 = true;
                }
                break;
            }
            default:
                break;
        }
        return isAvailable2;
    }

    /**
     * The region row holds four values that are passed to isPointInRect in order.
     */
    private static boolean hitTestRegion(int index, int regions[][]) {
        if (isPointInRect(pointerX, pointerY, regions[index][0], regions[index][1], regions[index][2], regions[index][3])) {
            // On a hit, the pointer is moved to -3,-3 so the same tap cannot match a later region
            // test in this or a following pass.
            pointerY = -3;
            pointerX = -3;
            return true;
        }
        return false;
    }

    // phase 0: tab bar, 1: grid, 2: options of the selected entry, 3: slot picker
    private void handleKeyInput(int maxPage) {
        switch (phase) {
            case 0: {
                if (isKeyDown(260) | hitTestRegion(0, hitRegions)) {
                    // When the first tab is already showing, the tab and page stay as they are. A
                    // real tab change resets pageIndex, because a scroll position from another
                    // tab's list would point at the wrong rows.
                    if (--cost < 0) {
                        cost = 0;
                        break;
                    }
                    pageIndex = 0;
                    isLevelUnlocked(cost);
                    break;
                }

                if (isKeyDown(1032) | hitTestRegion(altIndex, hitRegions)) {
                    if (++cost > 2) {
                        cost = 2;
                        break;
                    }
                    pageIndex = 0;
                    isLevelUnlocked(cost);
                    break;
                }

                // Entering the grid always starts at the top-left slot of page 0.
                if (isKeyDown(1114624) | checkHit4()) {
                    phase = 1;
                    column = 0;
                    colIndex = 0;
                    pageIndex = 0;
                    hasSelection = true;
                    break;
                }

                if (isKeyDown(131072) | checkHit5()) {
                    switch (choice) {
                        case 0: {
                            changeState(25);
                            break;
                        }

                        case 1: {
                            confirmed = false;
                            changeState(9);
                            break;
                        }

                        default:
                            break;
                    }
                }
                break;
            }

            case 1: {
                if (isKeyDown(260)) {
                    Effects.playSound();
                    // Horizontal movement clamps at the row ends and does not wrap.
                    if (--colIndex < 0) {
                        colIndex = 0;
                        break;
                    }
                } else if (isKeyDown(1032)) {
                    Effects.playSound();
                    if (++colIndex > gridCols2 - 1) {
                        colIndex = (byte) (gridCols2 - 1);
                        break;
                    }
                } else if (isKeyDown(65)) {
                    Effects.playSound();
                    // Moving up past the first visible row scrolls back a page. At page 0 it
                    // leaves the grid for the tab bar.
                    if (--column < 0) {
                        column = 0;
                        if (--pageIndex < 0) {
                            pageIndex = 0;
                            phase = 0;
                        }
                    }
                } else if (isKeyDown(4098)) {
                    Effects.playSound();
                    // Moving down past the last visible row scrolls forward, with pageIndex capped
                    // at maxPage.
                    if (++column > gridRows2 - 1) {
                        column = (byte) (gridRows2 - 1);
                        if (++pageIndex > maxPage) {
                            pageIndex = (byte) maxPage;
                        }
                    }
                } else if (isKeyDown(1114624) | checkHit4()) {
                    // The option list opens only when the cursor is on a filled slot, and always
                    // starts at its first option.
                    if (cursorIndex < itemList.size()) {
                        cursor4 = 0;
                        phase = 2;
                    }
                } else if (isKeyDown(131072) | checkHit5()) {
                    // Leaving the grid clears the selection and the scroll position.
                    column = 0;
                    colIndex = 0;
                    pageIndex = 0;
                    phase = 0;
                    hasSelection = false;
                }
                break;
            }

            case 2: {
                // While the count dialog is open, input goes to handleInput and the back check
                // below is skipped.
                if (busy2) {
                    handleInput((byte) 0);
                    return;
                }

                switch (lastTab) {
                    case 0: {
                        if (isKeyDown(65)) {
                            // The option cursor wraps at both ends. The option count is the length
                            // of the matching Y offset array.
                            if (--cursor4 < 0) {
                                cursor4 = tab0YOffsets.length - 1;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++cursor4 > tab0YOffsets.length - 1) {
                                cursor4 = 0;
                            }
                        } else if (isKeyDown(1114624) | checkHit4()) {
                            Effects.playSound();
                            switch (cursor4) {
                                // use the entry
                                case 0: {
                                    ItemStack entry = getEntryAt(cursorIndex);
                                    byte used = -1;
                                    // Kinds 0, 1 and 3 consume the item only when their tick
                                    // returns 1. Kind 2 only shows a popup, and any other kind
                                    // does nothing, so used stays at -1 and nothing is consumed.
                                    if (entry.item.kind == 0) {
                                        used = tickAttackEffect(entry);
                                    } else if (entry.item.kind == 1) {
                                        used = tickMoveEffect(entry);
                                    } else if (entry.item.kind == 3) {
                                        used = tickHealEffect(entry);
                                    } else if (entry.item.kind == 2) {
                                        Popup.show(120, 160, 7);
                                    }
                                    if (used == 1) {
                                        consumeItem(entry.item);
                                    }
                                    phase = 1;
                                    // The list for the current tab is rebuilt after a use, because
                                    // the entry may have been consumed.
                                    isLevelUnlocked(cost);
                                    break;
                                }
                                case 1: {
                                    cursorPos2 = 0;
                                    phase = 3;
                                    break;
                                }
                                case 2: {
                                    busy2 = true;
                                    dialogChoice = 1;
                                    break;
                                }
                                // cancel
                                case 3: {
                                    phase = 1;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }

                        break;
                    }

                    case 1: {
                        if (isKeyDown(65)) {
                            if (--cursor4 < 0) {
                                cursor4 = tab1YOffsets.length - 1;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++cursor4 > tab1YOffsets.length - 1) {
                                cursor4 = 0;
                            }
                        } else if (isKeyDown(1114624) | checkHit4()) {
                            Effects.playSound();
                            switch (cursor4) {
                                // yes
                                case 0: {
                                    ItemStack entry = getEntryAt(cursorIndex);
                                    // cacheReady is cleared before the item is removed, and the
                                    // list is rebuilt afterwards so the grid no longer shows the
                                    // entry.
                                    cacheReady = false;
                                    removeItem(entry.item);
                                    isLevelUnlocked(cost);
                                    phase = 1;
                                    break;
                                }
                                // no
                                case 1: {
                                    phase = 1;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }

                    case 2: {
                        if (isKeyDown(65)) {
                            if (--cursor4 < 0) {
                                cursor4 = tab2YOffsets.length - 1;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++cursor4 > tab2YOffsets.length - 1) {
                                cursor4 = 0;
                            }
                        } else if (isKeyDown(1114624) | checkHit4()) {
                            Effects.playSound();
                            switch (cursor4) {
                                case 0: {
                                    busy2 = true;
                                    dialogChoice = 1;
                                    break;
                                }
                                // cancel
                                case 1: {
                                    phase = 1;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
                if (isKeyDown(131072)) {
                    phase = 1;
                }
                break;
            }

            case 3: {
                if (isKeyDown(260)) {
                    // The slot cursor wraps within 0 to iconIds.length - 4. With 8 ids, that is 0
                    // to 4.
                    if (--cursorPos2 < 0) {
                        cursorPos2 = (byte) (iconIds.length - 1 - 3);
                        break;
                    }
                } else if (isKeyDown(1032)) {
                    if (++cursorPos2 > iconIds.length - 1 - 3) {
                        cursorPos2 = 0;
                        break;
                    }
                } else if (isKeyDown(1114624) | checkHit4()) {
                    ItemStack entry = getEntryAt(cursorIndex);
                    // The slot receives the item id plus 1.
                    placeSlotItem(cursorPos2, (byte) 1, (short) (entry.item.id + 1));
                    phase = 1;
                } else if (isKeyDown(131072) | checkHit5()) {
                    phase = 1;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Draws the left half of barImage2 unless leftEnd is -1, and always draws the right half. The
     * right half is anchored by its right edge (Graphics.TOP | Graphics.RIGHT, 24) at x + 166. It
     * is taken one pixel wider so an odd width keeps the last column. For example, width 31 gives
     * a left half of columns 0 to 14 and a right half of columns 15 to 30.
     */
    private static void drawBannerEnds(int leftEnd, int style, int x, int y) {
        if (leftEnd != -1) {
            drawImageRegion(barImage2, 0, 0, barImage2.getWidth() / 2, barImage2.getHeight(), 0, x + 7 + 2, y + 190, 20);
        }
        drawImageRegion(barImage2, 0 + barImage2.getWidth() / 2, 0, barImage2.getWidth() / 2 + 1, barImage2.getHeight(), 0, x + 7 + 162 - 3, y + 190, 24);
    }

    /**
     * Tiles the image from 0,0 across a fixed width of 240 and down to height. One extra column
     * and row are always added to cover the remainder. For example, tileWidth 32 gives 8 columns
     * spanning 256 px.
     */
    static void drawTiledImage(Graphics graphics, Image image, int x, int y, int width, int height) {
        int columns = 240 / tileWidth + 1;
        int rows = height / tileHeight + 1;
        for (byte row = 0; row < rows; row++) {
            for (byte col = 0; col < columns; col++) {
                int clipWidth = tileWidth;
                int clipHeight = tileHeight;
                if (col * tileWidth + tileWidth <= 240 && row * tileHeight + tileHeight <= height) {
                    graphics.drawImage(image, col * tileWidth, row * tileHeight, 20);
                } else {
                    // partial tile at the right or bottom edge
                    if (col * tileWidth + tileWidth > 240) {
                        // The clip is cut back to what fits inside 240. With tileWidth 32, the
                        // last column starts at 224 and is clipped to 16. When 240 divides evenly,
                        // the extra column starts at 240 and gets a clip width of 0.
                        clipWidth = tileWidth - (col * tileWidth + tileWidth - 240);
                    }
                    if (row * tileHeight + tileHeight > height) {
                        clipHeight = tileHeight - (row * tileHeight + tileHeight - height);
                    }
                    drawImageRegion(image, 0, 0, clipWidth, clipHeight, 0, col * tileWidth, row * tileHeight, 20);
                }
            }

        }

    }
}
