package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
    static final int[] palette;
    static Vector bubbles;
    static FrameSet[] frameSets;
    static int frameCounter;
    static int mode;
    static int subMode;
    static short[] shortTable;
    static Image[] images;
    static byte stateFlag;
    static Image overlayImage;
    static Image backgroundImage;
    private static int selectedMenu;
    static int state;
    static Graphics screenGraphics;
    boolean active;
    static boolean enabled;
    static int footerIndex;
    private static Image menuBackground;
    private static Image footerImage;
    private static Image footerTextImage;
    private static Image barActiveImage;
    private static Image panelActiveImage;
    private static Image titleImage;
    private static Image barImage;
    private static Image panelImage;
    private static byte lineCount;
    private static byte scrollLines;
    private static byte tipTimer;
    private static byte tipIndex;
    private static byte menuSelection;
    private short[] altMenuStates;
    private short[] menuStates;
    private static byte backTarget;
    private static boolean menuConfirmed;
    private static short listOffset;
    private static short listCursor;
    private static byte category;
    private static Image labelStrip;
    private static Image starImage;
    private static Image emptyStarImage;
    private static Image statusImage;
    private static byte optionCursor;
    private static Image optionImage;
    private static byte itemIndex;
    private static byte pageIndex;
    private static byte listScroll;
    private static byte listRow;
    private static byte listColumn;
    private static byte listPage;
    private static int panelMode;
    private static int panelModeMain;
    private static int panelModeAlt;
    private static int lastRegion;
    private static int[][] menuRegions;
    private static int[][] optionRegions;
    private byte upgradeStep;
    private static boolean upgradeDone;
    private static byte subcategory;
    private static byte cardFilter;
    static Profile[] players;
    private static Image[] pointIcons;
    private static byte tileWidth;
    private static byte tileHeight;
    private static Image[] frameCorners;
    private static Image tileImage;
    private static Image categoryIcons;
    private static byte categoryIconWidth;
    private static byte categoryIconHeight;
    private static Image specialCategoryImage;
    private static Image badgeImage;
    private static Image altBadgeImage;
    private static Image rowImage;
    private static Image[] cardCorners;
    private static int pointerEvent;
    private static int pointerX;
    private static int pointerY;
    static byte[][][] pageTexts;
    static byte[][][] texts;
    static byte[][] rawText;
    private static Image buttonStrip;
    private static Image lockImage;
    private static int mainMenuTimer;
    private static boolean highlighted;
    private static byte menuCursor;
    private static byte menuLayout;
    private static byte menuScroll;
    private static int headerOffset;

    private static void drawPageText(Graphics graphics, int x, int y, int width, int height, int first) {
        // Scrolling moves the whole text up by 14 pixels per line. The same 14-pixel step
        // separates rows and also separates pages.
        int lineY = y - scrollLines * 14;
        for (byte page = 0; page < lineCount; page++) {
            if (page + 0 == 7 || page + 0 == 8) {
                // These pages are laid out glyph by glyph, centred in rows of fixed width
                byte[][] rows = pageTexts[page + 0];
                int textColor = 16777215;
                int spacing = 2;
                int areaWidth = 125;
                int rowY = lineY;
                int centerX = 116;
                Graphics target = graphics;
                byte[][] glyphs = rows;
                // Each glyph takes 6 pixels, so a 125-pixel area holds 125 / 6 = 20 glyphs per
                // row. For example, 45 glyphs give 2 full rows and a last row of 5.
                int perLine = areaWidth / 6;
                int fullLines = glyphs.length / perLine;
                int remainder = glyphs.length % perLine;
                int line = 0;
                // Full rows start at 116 - 62 = 54 and end at 54 + 20 * 6 = 174. The last partial
                // row is centred on its own, so 5 glyphs start at 116 - 15 = 101.
                int startX = centerX - (areaWidth >> 1);
                for (int row = 0; row < fullLines; row++) {
                    int glyphX = startX;
                    for (int column = 0; column < perLine; column++) {
                        drawGlyph(glyphs[column + line * perLine], target, glyphX, rowY, textColor);
                        glyphX += 6;
                    }
                    rowY += 14;
                    line++;
                }
                if (remainder != 0) {
                    int glyphX = centerX - (remainder * 6 >> 1);
                    for (int index = glyphs.length - remainder; index < glyphs.length; index++) {
                        drawGlyph(glyphs[index], target, glyphX, rowY, textColor);
                        glyphX += 6;
                    }
                }
                // The partial row is drawn at rowY without moving it down. The +14 after each page
                // then steps past it, and leaves one blank line when the glyph count divides
                // evenly into rows.
                lineY = rowY;
            } else if (page + 0 != 5 && page + 0 != 6) {
                lineY = drawTextRows(pageTexts[page + 0], graphics, 56, lineY, 125, 0, 16777215);
            } else {
                // Pages 5 and 6 are placed at x 121 with alignment argument 2. Every other page
                // uses x 56 with alignment 0.
                lineY = drawTextRows(pageTexts[page + 0], graphics, 121, lineY, 125, 2, 16777215);
            }
            lineY += 14;
        }
    }

    private static void resetTip() {
        tipIndex = 0;
        // The tip restarts from its first text with the timer at 16.
        tipTimer = 16;
    }

    private static void drawTip(Graphics graphics, int x, int y, int height, int width, int align, int color) {
        // Each tip text stays for two tipIndex steps: indexes 0 and 1 show text 168, and indexes 2
        // and 3 show text 169.
        drawTextRows(texts[168 + tipIndex / 2], graphics, x, y, width, 0, 16777215);
    }

    private void paintTitle() {
        screenGraphics.drawImage(menuBackground, 0, 0, 20);
        screenGraphics.drawImage(titleImage, 32, 13, 0);
        drawPanelFrame(screenGraphics, 2, -57, 142, 141);
        screenGraphics.drawImage(footerImage, 120, 225, 17);
        screenGraphics.drawImage(footerTextImage, 135, 245, 17);
        Graphics footerGraphics = screenGraphics;
        drawFooter(125, 240, footerIndex);
        for (int pass = 0; pass <= 0; pass++) {
            if (highlighted) {
                screenGraphics.drawImage(panelActiveImage, 73, 108, 0);
            } else {
                screenGraphics.drawImage(panelImage, 73, 108, 0);
            }
            if (highlighted) {
                drawRepeatedBar(screenGraphics, barActiveImage, 75, 88, 100);
            } else {
                drawRepeatedBar(screenGraphics, barImage, 75, 88, 100);
            }
            // buttonStrip holds six equal rows, and row 2 is drawn here.
            drawImagePart(buttonStrip, 0, 2 * (buttonStrip.getHeight() / 6), buttonStrip.getWidth(), buttonStrip.getHeight() / 6, 0, 122, 85, 17);
        }
        // With headerOffset at 0 the header top sits at y 18, and it moves up as the offset grows.
        drawHeaderTop(62, -12 - headerOffset + 30);
        if (highlighted) {
            // The animation advances only while the title is highlighted.
            tickAnimation(1);
        }
        Graphics headerGraphics = screenGraphics;
        drawHeaderBar(2, 1, 32, 14);
        drawDialogArrows(2, 0);
    }

    private void paintMenu(Graphics graphics) {
        panelMode = panelModeMain;
        menuLayout = 1;
        drawMenuBackground(screenGraphics, 0);
        drawInfoPanel(graphics);
        if (mode != 0) {
            // Each entry repaints its panel after resetting that panel's own position. Mode 0 also
            // clears pageIndex and itemIndex for entry 0, and any mode other than 0 also clears
            // upgradeStep for entry 3.
            switch (menuSelection) {
                case 0:
                    paintUnitPanel(graphics, false);
                    break;
                case 1:
                    {
                        cardFilter = 0;
                        buildFilteredList((byte) 0);
                        drawCardPanel(graphics, false, (byte) 0);
                        break;
                    }
                case 2:
                    {
                        pageIndex = 0;
                        buildSubcategoryList((byte) 1, subcategory);
                        drawItemPage(graphics, false);
                        break;
                    }
                case 3:
                    upgradeDone = false;
                    upgradeStep = 0;
                    paintUpgradeScreen(graphics, false);
                    break;
                case 4:
                    paintScreen(graphics, false, (byte) 0);
                    break;
                case 5:
                    mainMenuTimer = 0;
                    resetTip();
                    paintMainMenu();
                    break;
                default:
                    break;
            }
        } else {
            switch (menuSelection) {
                case 0:
                    pageIndex = 0;
                    itemIndex = 0;
                    paintUnitPanel(graphics, false);
                    break;
                case 1:
                    {
                        cardFilter = 0;
                        buildFilteredList((byte) 0);
                        drawCardPanel(graphics, false, (byte) 0);
                        break;
                    }
                case 2:
                    {
                        pageIndex = 0;
                        buildSubcategoryList((byte) 1, subcategory);
                        drawItemPage(graphics, false);
                        break;
                    }
                case 3:
                    upgradeDone = false;
                    paintUpgradeScreen(graphics, false);
                    break;
                case 4:
                    paintScreen(graphics, false, (byte) 0);
                    break;
                case 5:
                    mainMenuTimer = 0;
                    resetTip();
                    paintMainMenu();
                    break;
                default:
                    break;
            }
        }
        // The dialog is drawn and its input handled before the menu reads any keys in this frame.
        if (isEncountering(1) && mode == 1 && subMode == 0) {
            drawDialog(screenGraphics);
            handleInput();
        }
        int step = 1;
        if (mode != 0) {
            // The non-short-circuit | always evaluates both the key test and the touch hit test.
            if (isKeyDown(65) | hitTestRegion(0, menuRegions)) {
                menuCursor--;
                menuSelection--;
                if (menuCursor < 0) {
                    menuCursor = 0;
                    menuSelection = 0;
                }
                // Scroll follows the cursor with a lag, clamped to 0 to 3. Moving down from 0,
                // cursor 3, 4 and 5 give scroll 1, 2 and 3. Moving back up, cursor 4, 3 and 2 give
                // 2, 1 and 0.
                if (menuCursor < 5 && --menuScroll < 0) {
                    menuScroll = 0;
                }
            } else if (isKeyDown(4098) | hitTestRegion(lastRegion, menuRegions)) {
                menuCursor++;
                if (++menuSelection > 5) {
                    menuSelection = 5;
                    menuCursor = 5;
                }
                if (menuCursor > 2 && menuSelection < 6 && ++menuScroll > 3) {
                    menuScroll = 3;
                }
            }
        } else if (isKeyDown(65) | hitTestRegion(0, menuRegions)) {
            // Only mode 0 triggers the effect on each cursor move.
            Effects.trigger();
            menuCursor--;
            menuSelection--;
            if (menuCursor < 0) {
                menuCursor = 0;
                menuSelection = 0;
            }
            if (menuCursor < 5 && --menuScroll < 0) {
                menuScroll = 0;
            }
        } else if (isKeyDown(4098) | hitTestRegion(lastRegion, menuRegions)) {
            Effects.trigger();
            menuCursor++;
            menuSelection++;
            if (menuCursor > 5) {
                menuSelection = 5;
                menuCursor = 5;
            }
            if (menuCursor > 2 && ++menuScroll > 3) {
                menuScroll = 3;
            }
        }
        if (mode != 0) {
            Display self = this;
            if (isKeyDown(1114624) | isConfirmTouched()) {
                menuConfirmed = true;
                // Confirm looks up the next state by menuSelection, so both state tables need at
                // least six entries, one for each selection from 0 to 5.
                changeState(self.altMenuStates[menuSelection]);
            } else {
                // Back always goes to state 8, whatever the mode.
                if (isKeyDown(131072) | isBackTouched()) {
                    changeState(8);
                    return;
                }
                int event = pointerEvent;
            }
        } else {
            Display self = this;
            if (isKeyDown(1114624) | isConfirmTouched()) {
                menuConfirmed = true;
                changeState(self.menuStates[menuSelection]);
                return;
            }
            if (!(isKeyDown(131072) | isBackTouched())) {
                int event = pointerEvent;
                return;
            }
            changeState(8);
        }
    }

    private static short countInCategory(byte categoryId) {
        // The count starts from the list length and drops by one for each scene of another
        // category. An empty list gives 0.
        short count = (short) Scene.list.length;
        for (int index = 0; index < Scene.list.length; index++) {
            if (Scene.list[index].category != categoryId) {
                count--;
            }
        }
        return count;
    }

    private static byte countCleared(byte categoryId) {
        byte count = 0;
        for (int index = 0; index < Scene.list.length; index++) {
            // Only scenes in state 2 are counted. The result is a byte, so it wraps to a negative
            // value after 127 matches.
            if (Scene.list[index].category == categoryId && Scene.list[index].state == 2) {
                count++;
            }
        }
        return count;
    }

    // Index of the first scene of the given category in Scene.list
    private short categoryStart(byte categoryId) {
        if (categoryId <= 0) {
            categoryId = 0;
        }
        short start = 0;
        short firstCount = countInCategory((byte) 0);
        short secondCount = countInCategory((byte) 1);
        short thirdCount = countInCategory((byte) 2);
        switch (categoryId) {
            case 0:
                start = 0;
                break;
            case 1:
                start = (short) (firstCount + 0);
                break;
            case 2:
                start = (short) (firstCount + 0 + secondCount);
                break;
            case 3:
                start = (short) (firstCount + 0 + secondCount + thirdCount);
                break;
            default:
                break;
        }
        return start;
    }

    private void paintLevelList(Graphics graphics, boolean refresh) {
        // selectedMenu values 3 to 6 map to categories 0 to 3. The icon row drawn below is chosen
        // from selectedMenu directly.
        category = (byte) (selectedMenu - 3);
        Scene[] scenes = Scene.list;
        short count = countInCategory(category);
        drawMenuBackground(screenGraphics, 0);
        drawTopBar(screenGraphics, 42, 60, 50);
        if (state == 26) {
            if (selectedMenu == 4) {
                drawFramePart(screenGraphics, categoryIcons, 0, 2 * (categoryIconHeight / 4), categoryIconWidth, categoryIconHeight / 4, 0, 92, 69);
            } else if (selectedMenu == 6) {
                graphics.drawImage(specialCategoryImage, 100, 69, 0);
            } else if (selectedMenu == 5) {
                drawFramePart(screenGraphics, categoryIcons, 0, 3 * (categoryIconHeight / 4), categoryIconWidth, categoryIconHeight / 4, 0, 92, 69);
            } else {
                drawFramePart(screenGraphics, categoryIcons, 0, 1 * (categoryIconHeight / 4), categoryIconWidth, categoryIconHeight / 4, 0, 92, 69);
            }
        }
        drawHeaderBar(2, 1, 32, 56);
        int rowY = 100;
        for (byte row = 0; row < 4; row++) {
            Scene scene = null;
            if (listOffset + row < count) {
                scene = Scene.list[listOffset + row + categoryStart(category)];
            }
            if (row == listCursor) {
                rowY = drawLevelRow(scene, graphics, 43, rowY, true);
                // The cursor row must hold a scene, because its stars and state are read with no
                // null check. Rows past count stay null and are only drawn as empty bars.
                byte stars = scene.stars;
                byte sceneState = scene.state;
                byte starCount = stars;
                int maxStars = 5;
                int statusY = rowY - 20;
                int statusX = 43;
                Graphics target = graphics;
                int width = statusImage.getWidth();
                if (sceneState == 2) {
                    drawImagePart(statusImage, 0, 0, width, 11, 0, 55, statusY + 3, 20);
                    for (int star = 0; star < 5; star++) {
                        target.drawImage(emptyStarImage, 83 + star * emptyStarImage.getWidth(), statusY, 20);
                    }
                    for (int star = 0; star < starCount; star++) {
                        target.drawImage(starImage, 83 + star * starImage.getWidth(), statusY, 20);
                    }
                } else if (sceneState == 0) {
                    drawImagePart(statusImage, 0, 11, width, 11, 0, 55, statusY + 3, 20);
                } else if (sceneState == 3) {
                    drawImagePart(statusImage, 0, 22, width, 11, 0, 55, statusY + 3, 20);
                }
            } else {
                rowY = drawLevelRow(scene, graphics, 43, rowY, false);
            }
            rowY += 2;
        }
        // The arguments are the row span height, the last index count - 1, the absolute position
        // listOffset + listCursor, and 4 visible rows.
        drawHealthBar(graphics, 193, 100, rowY - 100, count - 1, listOffset + listCursor, 4, 20);
        int boxHeight = 40;
        int boxWidth = 162;
        int boxY = 203;
        int boxX = 39;
        Graphics target = graphics;
        int width = frameCorners[0].getWidth();
        int height = frameCorners[0].getHeight();
        target.drawImage(frameCorners[0], 39, 203, 0);
        target.drawImage(frameCorners[1], 201 - width, 203, 0);
        target.drawImage(frameCorners[2], 39, 243 - height, 0);
        target.drawImage(frameCorners[3], 201 - width, 243 - height, 0);
        target.setColor(13979408);
        target.fillRect(width + 39, 203, 162 - 2 * width, 2);
        target.fillRect(width + 39, 241, 162 - 2 * width, 2);
        target.fillRect(39, height + 203, 2, 40 - 2 * height);
        target.fillRect(199, height + 203, 2, 40 - 2 * height);
        // Tiles overlap by 2 pixels and are clipped to the interior between the 2-pixel borders,
        // which runs from y 205 for 36 pixels.
        for (int offsetX = 0; offsetX < 162 - 2 * width; offsetX += width - 2) {
            for (int offsetY = 0; offsetY <= 35; offsetY += height - 2) {
                target.setClip(width + 39, 205, 162 - 2 * width, 36);
                target.drawImage(tileImage, width + 39 + offsetX, offsetY + 205, 0);
            }
        }
        for (int offsetY = 0; offsetY <= 40 - 2 * height; offsetY += 15) {
            target.setClip(41, offsetY + 203 + height, width - 2, 40 - 2 * height);
            target.drawImage(tileImage, 41, offsetY + 203 + height, 0);
            target.setClip(201 - width, offsetY + 203 + height, width - 1, 40 - 2 * height);
            target.drawImage(tileImage, 201 - width, offsetY + 203 + height, 0);
        }
        Scene selected;
        if ((selected = Scene.list[listOffset + listCursor + categoryStart(category)]).state != 3) {
            selected.drawFrames(graphics, 47, 210, 153, Effects.frame(2), 1, 20, 16777215);
        }
        Scene next = null;
        // next only matters when moving down: a following scene in state 3 stops the cursor and
        // shows bubble 19.
        if (listOffset + listCursor + categoryStart((byte) (category - 1)) + 1 < categoryStart((byte) 3) + 2) {
            next = Scene.list[listOffset + listCursor + categoryStart(category) + 1];
        }
        int noBubble = 1;
        short bubbleIndex = 0;
        // The first bubble of kind 7 is drawn and takes over input for this frame. Key 1245696
        // removes it, and list navigation and confirm are skipped while one is present.
        while (bubbleIndex < bubbles.size()) {
            SpeechBubble bubble;
            if ((bubble = (SpeechBubble) bubbles.elementAt(bubbleIndex)).kind != 7) {
                bubbleIndex++;
                continue;
            }
            bubble.draw(screenGraphics);
            if (isKeyDown(1245696)) {
                bubbles.removeElementAt(bubbleIndex);
            }
            noBubble = 0;
            break;
        }
        if (noBubble == 0) {
            return;
        }
        if (!isKeyDown(65) && !isKeyHeld(65)) {
            if (!isKeyDown(4098) && !isKeyHeld(4098)) {
                if (isKeyDown(1114624) | isPointInRect(pointerX, pointerY, 39, 257, 24, 15)) {
                    Scene chosen;
                    // A scene in state 3 cannot be entered and shows bubble 12. A visible scene in
                    // state 2 shows bubble 13. Any other scene opens state 40.
                    if ((chosen = Scene.list[listOffset + listCursor + categoryStart(category)]).state == 3) {
                        SpeechBubble.show(120, 160, 12);
                        return;
                    }
                    if (chosen.state == 2 && chosen.isVisible()) {
                        SpeechBubble.show(120, 160, 13);
                        return;
                    }
                    Effects.trigger();
                    changeState(40);
                    return;
                }
                if (!(isKeyDown(131072) | isPointInRect(pointerX, pointerY, 176, 257, 24, 15))) {
                    int event = pointerEvent;
                    return;
                }
                listCursor = 0;
                listOffset = 0;
                changeState(8);
            } else {
                Effects.trigger();
                if (next != null && next.state == 3) {
                    SpeechBubble.show(120, 160, 19);
                    return;
                }
                if (++listCursor > 3) {
                    listCursor = 3;
                    // With the cursor pinned at row 3, the offset can reach count - 4. For
                    // example, 10 scenes let the offset go to 6, which shows scenes 6 to 9.
                    if (++listOffset > count - listCursor - 1) {
                        listOffset = (short) (count - listCursor - 1);
                        return;
                    }
                }
            }
        } else {
            Effects.trigger();
            if (--listCursor < 0) {
                listCursor = 0;
                if (--listOffset < 0) {
                    listOffset = 0;
                    return;
                }
            }
        }
    }

    static void drawStars(Graphics graphics, int x, int y, int width, int count) {
        // Five empty stars are drawn first, then count filled stars over them from the left.
        for (int star = 0; star < 5; star++) {
            graphics.drawImage(emptyStarImage, 100 + star * emptyStarImage.getWidth(), 183, 20);
        }
        for (int star = 0; star < count; star++) {
            graphics.drawImage(starImage, 100 + star * starImage.getWidth(), 183, 20);
        }
    }

    static void drawLabel(int x, int y, int index) {
        // labelStrip is cut into four equal rows, and index picks one of them.
        drawImagePart(labelStrip, 0, index * labelStrip.getHeight() / 4, labelStrip.getWidth(), labelStrip.getHeight() / 4, 0, x, y, 20);
    }

    private static int drawLevelRow(Scene scene, Graphics graphics, int x, int y, boolean selected) {
        int textWidth = 148;
        if (selected && scene != null) {
            Graphics screen = screenGraphics;
            int boxHeight = 36;
            int boxWidth = 148;
            int boxY = y;
            int boxX = 43;
            Graphics target = screen;
            screen.setColor(13532473);
            target.fillRect(boxX + 1, boxY + 1, 146, 34);
            int width = cardCorners[0].getWidth();
            int height = cardCorners[0].getHeight();
            // The anchors are TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT, so each corner
            // sits flush inside the 148x36 box.
            target.drawImage(cardCorners[0], boxX, boxY, 20);
            target.drawImage(cardCorners[1], boxX + 148, boxY, 24);
            target.drawImage(cardCorners[3], boxX, boxY + 36, 36);
            target.drawImage(cardCorners[2], boxX + 148, boxY + 36, 40);
            target.setColor(4793353);
            target.fillRect(boxX + width, boxY, 148 - 2 * width, 1);
            target.fillRect(boxX + width, boxY + 36 - 1, 148 - 2 * width, 1);
            target.fillRect(boxX, boxY + height, 1, 36 - 2 * height);
            target.fillRect(boxX + 148 - 1, boxY + height, 1, 36 - 2 * height);
            if (scene != null) {
                scene.drawBackground(graphics, 48, y + 3, 144);
                if (scene.isVisible()) {
                    graphics.setClip(142, y + 3, 40, 11);
                    graphics.drawImage(lockImage, 142, y + 3, 20);
                    resetClip();
                } else {
                    graphics.setClip(142, y + 4, 40, 11);
                    // Drawing the image at y - 7 under a clip that starts at y + 4 shows the strip
                    // from 11 pixels down the image. Drawing at y + 3 shows its top 11 pixels.
                    graphics.drawImage(lockImage, 142, y - 7, 20);
                    resetClip();
                }
            }
            // The selected row is a 36-pixel card, and other rows are 18 pixels. The caller adds a
            // 2-pixel gap after each row.
            return y + 18 + 18;
        }
        drawRepeatedBar(screenGraphics, rowImage, 43, y + 2, 158);
        if (scene != null) {
            if (scene.isVisible()) {
                // A visible scene narrows the text to 99 pixels, which leaves room for the lock
                // image at x 142.
                textWidth = 99;
                graphics.setClip(142, y + 3, 40, 11);
                graphics.drawImage(lockImage, 142, y + 3, 20);
                resetClip();
            } else {
                graphics.setClip(143, y + 4, 40, 11);
                graphics.drawImage(lockImage, 143, y - 7, 20);
                resetClip();
            }
            if (scene.state != 2) {
                if (scene.state == 0) {
                    scene.drawBackground(graphics, 48, y + 3, textWidth - 4);
                } else {
                    // A scene whose state is neither 0 nor 2 shows text 187 in 0x00FF00 instead of
                    // its own background.
                    drawTextRows(texts[187], graphics, 48, y + 3, 120, 0, 65280);
                }
            } else {
                scene.drawBackground(graphics, 45, y + 3, textWidth - 4);
            }
        }
        return y + 18;
    }

    private static void drawHeaderIcon(Graphics graphics, int x, int y, byte kind) {
        switch (kind) {
            case 0:
                graphics.drawImage(badgeImage, x, y - 3, 0);
                return;
            case 1:
                graphics.drawImage(altBadgeImage, x, y - 3, 0);
                return;
            case 2:
                // Kind 2 draws the top row of the category icons at a fixed x of 90. Kinds 0 and 1
                // are raised by 3 pixels.
                drawFramePart(screenGraphics, categoryIcons, 0, 0, categoryIconWidth, categoryIconHeight / 4, 0, 90, y);
                break;
            default:
                break;
        }
    }

    private void paintModeSelect(Graphics graphics) {
        Profile profile = players[0];
        drawMenuBackground(screenGraphics, 0);
        drawTopBar(screenGraphics, 42, 76, 50);
        drawHeaderIcon(graphics, 95, 88, (byte) 0);
        drawTitleTab(graphics, 82, 114, 70, 25, 3, cardFilter);
        drawBadge(27, 74, cardFilter);
        int panelY = 50;
        drawFrameBox(graphics, 48, 132, 145, 90);
        // The points bar sits at y 143 or 175 depending on which panel mode is current, and at 50
        // otherwise.
        if (panelMode == panelModeMain) {
            panelY = 143;
        } else if (panelMode == panelModeAlt) {
            panelY = 175;
        }
        drawRepeatedBar(graphics, barImage, 55, panelY + 56 - 5, 142);
        graphics.drawImage(pointIcons[0], 55, panelY + 56 - 6, 20);
        Image digits = pointIcons[1];
        Profile owner = profile;
        drawNumber(digits, profile.bonusPoints, 77, panelY + 56 - 4, 0, 0, graphics);
        short[] targets = {41, 42};
        int boxHeight = 30;
        int boxWidth = 64;
        int boxRight = 151;
        int boxX = 89;
        Graphics target = graphics;
        graphics.setColor(484820);
        target.drawRect(90, 152, 61, 27);
        int columns = 60 / tileWidth + 1;
        int rows = 26 / tileHeight + 1;
        byte baseWidth = tileWidth;
        int startColumn = 0;
        byte baseHeight = tileHeight;
        int startRow = 0;
        // Tiles are clipped at the right and bottom edges of the box
        for (byte row = 0; row < rows; row++) {
            for (byte column = 0; column < columns; column++) {
                int drawWidth = tileWidth;
                int drawHeight = tileHeight;
                if (91 + column * tileWidth + tileWidth <= 151 && 153 + row * tileHeight + tileHeight <= 179) {
                    target.drawImage(tileImage, 91 + column * tileWidth, 153 + row * tileHeight, 20);
                } else {
                    if (column * tileWidth + tileWidth > 60) {
                        drawWidth = tileWidth - (column * tileWidth + tileWidth - 60);
                    }
                    if (row * tileHeight + tileHeight > 26) {
                        drawHeight = tileHeight - (row * tileHeight + tileHeight - 26);
                    }
                    drawImagePart(tileImage, 0, 0, drawWidth, drawHeight, 0, 91 + column * tileWidth, 153 + row * tileHeight, 20);
                }
            }
        }
        for (byte option = 0; option < targets.length; option++) {
            // optionImage holds four equal rows. Rows 2 and 3 are the plain faces of options 0 and
            // 1, and the option under the cursor is drawn again on top using row 0 or 1.
            drawImagePart(optionImage, 0, optionImage.getHeight() / 2 + option * (optionImage.getHeight() / 4), optionImage.getWidth(), optionImage.getHeight() / 4, 0,
                    100 + option * 30, 160, 20);
        }
        drawImagePart(optionImage, 0, optionCursor * (optionImage.getHeight() / 4), optionImage.getWidth(), optionImage.getHeight() / 4, 0, 100 + optionCursor * 30, 160, 20);
        drawHeaderBar(2, 1, 32, 56);
        if (!(isKeyDown(131072) | isBackTouched())) {
            int event = pointerEvent;
            if (isKeyDown(260) | hitTestRegion(0, optionRegions)) {
                if (--optionCursor < 0) {
                    optionCursor = 0;
                    return;
                }
            } else if (isKeyDown(1032) | hitTestRegion(lastRegion, optionRegions)) {
                if (++optionCursor > targets.length - 1) {
                    optionCursor = (byte) (targets.length - 1);
                    return;
                }
            } else if (isKeyDown(1114624) | isConfirmTouched()) {
                cardFilter = 0;
                listPage = 0;
                if (optionCursor == 0) {
                    buildCategoryList(cardFilter);
                } else {
                    buildFilteredList(cardFilter);
                }
                listScroll = 0;
                listRow = 0;
                listColumn = 0;
                changeState(targets[optionCursor]);
            }
            return;
        }
        // Back leads to state 45 or state 8 depending on backTarget. Any other value keeps this
        // screen.
        switch (backTarget) {
            case 1:
                changeState(45);
                return;
            case 2:
                changeState(8);
                break;
            default:
                break;
        }
    }
}
