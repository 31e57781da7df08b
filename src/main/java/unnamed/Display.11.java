package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
    static Scene currentStage;
    static Vector messages;
    static int levelIndex;
    static int frameCounter3;
    static short[] scratch;
    static int[] slotIndexes;
    static Image[] iconImages2;
    static byte focusIndex;
    static Graphics screenGraphics;
    boolean active;
    static boolean fireHeld;
    private static byte categoryIndex;
    private static byte column;        // 行索引
    private static byte colIndex;        // 列索引
    private static byte pageIndex;       // 页索引
    private static int altIndex;
    private static int[][] buttonBoxes;
    private static byte gridCols2;
    private static byte gridRows2;
    private static byte[][] slotLayout;
    private static short selectedIndex;
    private static byte lastState;                    // 状态标识
    private static byte cursor;                   // 游标
    private static byte defaultLevel;
    private static boolean dirty3;
    static Vector inventory;
    private static byte cost;
    private static Vector itemList;    // 背包下标（字符串形式）
    private static Vector doneTasks;
    private static boolean cacheReady;
    static PlayerStats[] units;
    private static Image arrowIcon2;
    static Image[] numberImages;
    private static Image gemSlotImage;
    private static Image emptySlotIcon;
    private static Image[] arrowImages;
    private static Image backdropImage;
    private static Image cursorImage;
    static int lastKey;
    private static int lastAction;
    private static int shakeOffset2;
    private static int cursorX2;
    private static int cursorY;
    private static int cursor4;
    private static int[] subMenuXs;
    private static int[] subMenuYs;
    private static int[] altSubMenuXs;
    private static int[] altSubMenuYs;
    private static byte subMenuKind;

    /**
     * Draws the equipment page for unit categoryIndex: its slots, the 2x5 item grid, the detail
     * panel and the overlay for the current state. Returns the largest pageIndex the grid may
     * scroll to, and handleInput uses that value as its clamp.
     */
    private int drawUnitPage(Graphics graphics, boolean redraw) {
        int size = itemList.size();
        int selected;
        // Index into itemList of the highlighted cell. pageIndex counts scrolled rows, not whole
        // screens. With 5 columns, row 1, column 2 and pageIndex 3 give 5 + 2 + 15 = 22.
        selectedIndex = (short) (selected = column * gridCols2 + colIndex + pageIndex * gridCols2);
        PlayerStats stats = units[categoryIndex];
        int pages;
        // Counts rows beyond the visible ones, clamped at 0, plus one for a partial last row. With
        // 17 entries, 5 columns and 3 rows: 17 / 5 - 2 = 1, and 17 % 5 = 2 adds one, giving 2.
        if ((pages = size / gridCols2 - (gridRows2 - 1)) < 0) {
            pages = 0;
        }
        if (size > gridCols2 && size % gridCols2 != 0) {
            pages++;
        }
        if (redraw) {
            drawMenuBackground(screenGraphics, 0);
        }
        drawSpriteAt(graphics, categoryIndex, 142, 161);
        drawInfoPanel(graphics);
        byte savedCategory = categoryIndex;
        for (byte row = 0; row < slotLayout.length; row++) {
            int bg = 0;
            // Slots whose layout flag is 0 draw their frame with transform 2.
            if (slotLayout[row][0] == 0) {
                bg = 2;
            }
            drawImageRegion(gemSlotImage, 0, 0, gemSlotImage.getWidth(), gemSlotImage.getHeight(), bg, 82 + slotLayout[row][1], 82 + slotLayout[row][2] + 21, 20);
            // The slot cursor shows only while a slot is being chosen (state 1).
            if (lastState == 1 && cursor == row) {
                graphics.drawImage(cursorImage, 82 + slotLayout[cursor][1], 103 + slotLayout[cursor][2], 20);
            }
            int iconX = 44 + slotLayout[row][1] + 38;
            int iconY = 82 + slotLayout[row][2] + 21;
            byte slot = row;
            int y2 = iconY;
            int x2 = iconX;
            Graphics graphics1 = graphics;
            PlayerStats stats1 = stats;
            int drawn;
            if (stats.equipment[slot] != null) {
                stats1.equipment[slot].drawIcon(graphics1, x2, y2);
                drawn = 1;
            } else {
                drawn = 0;
            }
            // An empty slot shows a placeholder cut from an 11-pixel-tall strip, one frame per
            // slot row.
            if (drawn == 0) {
                drawImageRegion(emptySlotIcon, 12, 0 + row * 11, 12, 11, 0, 82 + slotLayout[row][1] + 4, 82 + slotLayout[row][2] + 26, 20);
            }
        }
        graphics.drawImage(backdropImage, 82, 76, 20);
        graphics.drawImage(arrowImages[categoryIndex], 96, 80, 20);
        graphics.drawImage(arrowIcon2, 168, 77, 20);
        short level = stats.level;
        drawNumber(numberImages[2], level, 170 + arrowIcon2.getWidth(), 76, 0, 0, graphics);
        drawFrame(screenGraphics, 85, 160, 115, 82);
        drawPanelFrameOn(screenGraphics, 39, 96, 108, 35);
        for (byte row = 0; row < 2; row++) {
            for (byte col = 0; col < 5; col++) {
                graphics.drawImage(gemSlotImage, 89 + col * 22, 165 + row * 22 - 3, 0);
            }
        }
        int extraPage;
        // Range passed to the scroll bar, in rows of 6 items. 12 items give 12 / 6 - 1 = 1, 9
        // items give 1 - 1 = 0, and 13 items give 2.
        if (size % 6 == 0) {
            extraPage = 1;
        } else {
            extraPage = 0;
        }
        if (size > 6 && size < 12) {
            extraPage = 1;
        }
        drawHealthBar(graphics, 193, 165, 40, size / 6 - extraPage, column + pageIndex, 2, 10);
        // The grid shape is set here, after the page count above was computed. That count and
        // handleInput therefore use these values from the next frame on. Only gridRows2 - 1 = 2
        // rows are drawn.
        gridRows2 = 3;
        gridCols2 = 5;
        for (byte row = 0; row < gridRows2 - 1; row++) {
            for (byte col = 0; col < gridCols2; col++) {
                int x5 = 57 + col * 22;
                int y5 = 165 + row * 22;
                int index;
                ItemStack stack = getStackAt(index = row * gridCols2 + col + pageIndex * gridCols2);
                // The grid cursor shows only while browsing items (state 2).
                if (selected == index && lastState == 2) {
                    graphics.drawImage(cursorImage, x5 + 32, y5 - 3, 20);
                }
                if (stack != null) {
                    stack.item.drawIcon(graphics, x5 + 33, y5 - 3);
                    // A stack of one shows no count.
                    if (stack.count > 1) {
                        Image image = numberImages[0];
                        drawNumber(image, stack.count, x5, y5, 0, 0, graphics);
                    }
                }
            }
        }
        ItemStack stack;
        // The detail panel appears only after choosing to change equipment (dirty3), and only when
        // the highlighted cell holds a stack.
        if (dirty3 && (stack = getStackAt(selected)) != null) {
            stack.item.drawIcon(graphics, 94, 203);
            stack.item.drawName(graphics, 119, 207, 120);
            updateFrameCounter();
            // When the slot is occupied, the candidate is shown compared with the item already
            // equipped there.
            if (stats.equipment[cursor] != null) {
                Drop drop = stats.equipment[cursor];
                stack.item.drawComparison(drop, stack, graphics, 97, 223, 100, ScrollLayout.computeBottom(1), 0, 20, 16777215);
            } else {
                stack.item.drawDetails(stack, graphics, 97, 223, 100, ScrollLayout.computeBottom(1), 0, 20, 16777215);
            }
        }
        drawBottomBar(2, 1, 32, 56);
        if (redraw) {
            // Overlays by state: 0 is unit choice, 1 is slot choice, 3 is the slot submenu. State
            // 2 needs nothing beyond the grid cursor.
            switch (lastState) {
                case 0:
                    // Arrows appear only when at least one other unit can be reached. Doubling
                    // shakeOffset2 makes the arrows bob.
                    if (redraw && (Keys.thirdUnitAvailable || Keys.secondUnitAvailable) && (categoryIndex != 0 || Keys.thirdUnitAvailable || Keys.secondUnitAvailable)) {
                        if (categoryIndex == 0 && (Keys.thirdUnitAvailable || Keys.secondUnitAvailable)) {
                            drawArrowImage(157 + (shakeOffset2 << 1), 112, (byte) 3);
                            tickAnimation(1);
                        } else if (categoryIndex == 1 && Keys.thirdUnitAvailable && Keys.secondUnitAvailable) {
                            drawArrowImage(157 + (shakeOffset2 << 1), 112, (byte) 3);
                            drawArrowImage(107 - (shakeOffset2 << 1), 112, (byte) 2);
                            tickAnimation(1);
                        } else if (categoryIndex == 1 && (Keys.thirdUnitAvailable || Keys.secondUnitAvailable)) {
                            drawArrowImage(85 - (shakeOffset2 << 1), 112, (byte) 2);
                            tickAnimation(1);
                        } else if (categoryIndex == 2) {
                            drawArrowImage(107 - (shakeOffset2 << 1), 112, (byte) 2);
                            tickAnimation(1);
                        }
                    }
                    break;
                // Stores where the submenu opens for the chosen slot, and state 3 draws the list
                // there.
                case 1:
                    cursorX2 = 44 + slotLayout[cursor][1] + 20;
                    cursorY = 127 + slotLayout[cursor][2];
                    break;
                // An occupied slot gets menu kind 1 and an empty slot gets kind 2. handleInput
                // reads subMenuKind to decide what each cursor4 value does.
                case 3:
                    if (units[categoryIndex].equipment[cursor] != null) {
                        subMenuKind = 1;
                        drawOptionList(graphics, cursorX2, cursorY, 40, subMenuXs, subMenuYs);
                    } else {
                        subMenuKind = 2;
                        drawOptionList(graphics, cursorX2, cursorY, 40, altSubMenuXs, altSubMenuYs);
                    }
                    break;
            }
        }
        return pages;
    }

    /**
     * pageCount must be the value drawUnitPage returned. Every path that leaves the switch with
     * break ends in state 1.
     */
    private void handleInput(int pageCount) {
        switch (lastState) {
            case 0:
                if (isKeyDown(260) | hitTestRegion(0, buttonBoxes)) {
                    // Unit stepping depends on which extra units are available. With both,
                    // categoryIndex moves by one within 0..units.length-1. With only one, it jumps
                    // between 0 and that unit's index (2 or 1).
                    if (Keys.thirdUnitAvailable && Keys.secondUnitAvailable) {
                        if (--categoryIndex < 0) {
                            categoryIndex = 0;
                            return;
                        }
                        return;
                    }
                    if (Keys.thirdUnitAvailable && !Keys.secondUnitAvailable) {
                        if (categoryIndex == 2) {
                            categoryIndex = 0;
                            return;
                        }
                        categoryIndex = 0;
                        return;
                    }
                    if (Keys.secondUnitAvailable && !Keys.thirdUnitAvailable) {
                        if (categoryIndex == 1) {
                            categoryIndex = 0;
                            return;
                        }
                        categoryIndex = 0;
                        return;
                    }
                    return;
                }
                if (isKeyDown(1032) | hitTestRegion(altIndex, buttonBoxes)) {
                    if (Keys.thirdUnitAvailable && Keys.secondUnitAvailable) {
                        if (++categoryIndex > units.length - 1) {
                            categoryIndex = (byte) (units.length - 1);
                        }
                    } else if (Keys.thirdUnitAvailable && !Keys.secondUnitAvailable) {
                        if (categoryIndex == 0) {
                            categoryIndex = 2;
                        } else {
                            categoryIndex = 2;
                        }
                    } else if (Keys.secondUnitAvailable && !Keys.thirdUnitAvailable) {
                        byte savedCategory = categoryIndex;
                        categoryIndex = 1;
                    }
                    // cost mirrors the chosen unit, and removeItem later passes it as the filter
                    // kind.
                    cost = categoryIndex;
                } else {
                    // Cancel in state 0 resets the selection and switches to state 25. Confirm
                    // loads the list for slot 0 and falls through to state 1.
                    if (!(isKeyDown(131072) | checkHit5())) {
                        int savedAction = lastAction;
                        if (isKeyDown(1114624) | checkHit4()) {
                            cursor = 0;
                            buildSubcategoryList((byte) 1, cursor);
                            break;
                        } else {
                            return;
                        }
                    } else {
                        categoryIndex = 0;
                        cost = 0;
                        cursor = 0;
                        buildSubcategoryList((byte) 1, cursor);
                        changeState(25);
                        return;
                    }
                }
                return;
            case 1:
                // The list is rebuilt before the clamp and again after it, so itemList always
                // matches the slot finally chosen. cursor stays within 0..defaultLevel-1.
                if (isKeyDown(260)) {
                    cursor--;
                    cursor4 = 0;
                    buildSubcategoryList((byte) 1, cursor);
                    if (cursor < 0) {
                        cursor = 0;
                        buildSubcategoryList((byte) 1, cursor);
                    }
                    return;
                }
                if (isKeyDown(1032)) {
                    cursor++;
                    cursor4 = 0;
                    buildSubcategoryList((byte) 1, cursor);
                    if (cursor > defaultLevel - 1) {
                        cursor = (byte) (defaultLevel - 1);
                        buildSubcategoryList((byte) 1, cursor);
                    }
                    return;
                }
                if (!(isKeyDown(131072) | checkHit5())) {
                    int savedAction = lastAction;
                    if (!(isKeyDown(1114624) | checkHit4())) {
                        int savedKey = lastKey;
                        return;
                    }
                    // Confirm opens the slot submenu with its cursor and the grid position reset.
                    cursor4 = 0;
                    lastState = 3;
                    pageIndex = 0;
                    colIndex = 0;
                    column = 0;
                    ScrollLayout.reset();
                } else {
                    lastState = 0;
                    cursor = 0;
                    buildSubcategoryList((byte) 1, cursor);
                }
                return;
            case 2:
                if (isKeyDown(260)) {
                    ScrollLayout.reset();
                    if (--colIndex < 0) {
                        colIndex = 0;
                    }
                    return;
                }
                if (isKeyDown(1032)) {
                    ScrollLayout.reset();
                    if (++colIndex > gridCols2 - 1) {
                        colIndex = (byte) (gridCols2 - 1);
                    }
                    return;
                }
                // Vertical moves keep column within 0..gridRows2-2. Passing the edge row scrolls
                // pageIndex instead, up to pageCount.
                if (isKeyDown(65)) {
                    ScrollLayout.reset();
                    if (--column < 0) {
                        column = 0;
                        if (--pageIndex < 0) {
                            pageIndex = 0;
                        }
                    }
                    return;
                }
                if (isKeyDown(4098)) {
                    ScrollLayout.reset();
                    if (++column > gridRows2 - 2) {
                        column = (byte) (gridRows2 - 2);
                        // Lists of 7 to 11 items never scroll, matching the scroll-bar range in
                        // drawUnitPage.
                        if (itemList.size() > 6 && itemList.size() < 12) {
                            return;
                        }
                        if (++pageIndex > pageCount) {
                            pageIndex = (byte) pageCount;
                        }
                    }
                    return;
                }
                if (!(isKeyDown(131072) | checkHit5())) {
                    int savedAction = lastAction;
                    if (isKeyDown(1114624) | checkHit4()) {
                        pageIndex = 0;
                        colIndex = 0;
                        column = 0;
                        ItemStack stack;
                        // Equips the highlighted stack into slot cursor. An empty cell only resets
                        // the grid position.
                        if ((stack = getStackAt(selectedIndex)) != null) {
                            // The item already in the slot is handed to evictUnitItem before the
                            // slot is overwritten.
                            evictUnitItem(cursor, units[categoryIndex]);
                            byte cursorCopy = cursor;
                            PlayerStats stats = units[categoryIndex];
                            ItemStack rec2 = stack;
                            PlayerStats stats2 = stats;
                            byte cursorBase = cursorCopy;
                            Drop drop = rec2.item;
                            byte slot = cursorBase;
                            PlayerStats stats3 = stats2;
                            if (stats2.equipment[slot] != null) {
                                stats3.equipment[slot] = null;
                            }
                            stats3.equipment[slot] = drop;
                            stats3.recomputeEquipment();
                            // Current HP and MP are saved and restored around recomputeStats, so
                            // equipping leaves them as they were.
                            int hpCopy = stats3.currentHp;
                            short mpCopy = stats3.currentMp;
                            stats3.recomputeStats((byte) 0);
                            stats3.currentHp = hpCopy;
                            stats3.currentMp = mpCopy;
                            rec2.count--;
                            // An emptied stack is removed from both inventory and itemList.
                            // Inventory indices after it shift, so the list is rebuilt below.
                            if (rec2.count <= 0) {
                                short selectedCopy = selectedIndex;
                                int parseInt = Integer.parseInt((String) itemList.elementAt(selectedCopy));
                                inventory.removeElementAt(parseInt);
                                itemList.removeElementAt(selectedCopy);
                            }
                            buildSubcategoryList((byte) 1, cursor);
                        }
                        // After equipping, control falls through to state 1.
                        dirty3 = false;
                        break;
                    } else {
                        return;
                    }
                } else {
                    dirty3 = false;
                    lastState = 1;
                    pageIndex = 0;
                    colIndex = 0;
                    column = 0;
                }
                return;
            // Submenu. Kind 1: 0 unequips, 1 opens the grid, 2 goes back. Kind 2: 0 opens the
            // grid, 1 goes back.
            case 3:
                Display display = this;
                switch (subMenuKind) {
                    case 1:
                        if (isKeyDown(65)) {
                            if (--cursor4 < 0) {
                                cursor4 = 0;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++cursor4 > subMenuXs.length - 1) {
                                cursor4 = (byte) (subMenuXs.length - 1);
                            }
                        } else if (isKeyDown(1114624) | checkHit4()) {
                            switch (cursor4) {
                                case 0:
                                    lastState = 1;
                                    evictUnitItem(cursor, units[categoryIndex]);
                                    buildSubcategoryList((byte) 1, cursor);
                                    break;
                                case 1:
                                    dirty3 = true;
                                    colIndex = 0;
                                    column = 0;
                                    lastState = 2;
                                    break;
                                case 2:
                                    cursor4 = 0;
                                    lastState = 1;
                                    break;
                            }
                        }
                        break;
                    case 2:
                        if (isKeyDown(65)) {
                            if (--cursor4 < 0) {
                                cursor4 = 0;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++cursor4 > altSubMenuXs.length - 1) {
                                cursor4 = (byte) (altSubMenuXs.length - 1);
                            }
                        } else if (isKeyDown(1114624) | checkHit4()) {
                            switch (cursor4) {
                                case 0:
                                    dirty3 = true;
                                    colIndex = 0;
                                    column = 0;
                                    lastState = 2;
                                    break;
                                case 1:
                                    cursor4 = 0;
                                    lastState = 1;
                                    break;
                            }
                        } else if (!(isKeyDown(131072) | checkHit5())) {
                            int savedAction = lastAction;
                        }
                        break;
                }
                // Cancel in the submenu falls through to state 1. Any other input stays in state
                // 3.
                if (!(isKeyDown(131072) | checkHit5())) {
                    int savedAction = lastAction;
                    return;
                }
                break;
            default:
                return;
        }
        lastState = 1;
    }

    /**
     * Reorders inventory by item type 0 to 10, keeping the relative order within each type. Stacks
     * of any other type do not survive the rebuild. Then fills itemList with inventory indices as
     * decimal strings: kind 0 takes types 0–3, kind 1 takes gear types, kind 2 takes types 5 and
     * 10. Because indices are stored, itemList goes stale whenever inventory changes.
     */
    private static void buildFilteredList(byte kind) {
        itemList.removeAllElements();
        int count = 0;
        Vector kept = new Vector();
        for (byte cat = 0; cat < 11; cat++) {
            for (short idx = 0; idx < inventory.size(); idx++) {
                ItemStack rec = (ItemStack) inventory.elementAt(idx);
                if (cat == rec.item.type) {
                    kept.addElement(rec);
                }
            }
        }
        inventory.removeAllElements();
        for (short idx = 0; idx < kept.size(); idx++) {
            inventory.addElement(kept.elementAt(idx));
        }
        kept.removeAllElements();
        for (short idx = 0; idx < inventory.size(); idx++) {
            ItemStack rec = (ItemStack) inventory.elementAt(idx);
            int match = 0;
            byte kind2 = rec.item.type;
            if (kind == 0) {
                if (kind2 == 0 || kind2 == 1 || kind2 == 2 || kind2 == 3) {
                    match = 1;
                }
            } else if (kind == 1) {
                if (Drop.isGearType(kind2)) {
                    match = 1;
                }
            } else if (kind == 2 && (kind2 == 5 || kind2 == 10)) {
                match = 1;
            }
            if (match != 0) {
                itemList.addElement(new StringBuffer().append(idx).toString());
            }
        }
    }

    /**
     * Works like buildFilteredList but fills doneTasks instead of itemList.
     */
    private static void buildFilteredListAlt(byte kind) {
        doneTasks.removeAllElements();
        int count = 0;
        Vector kept = new Vector();
        for (byte cat = 0; cat < 11; cat++) {
            for (short idx = 0; idx < inventory.size(); idx++) {
                ItemStack rec = (ItemStack) inventory.elementAt(idx);
                if (cat == rec.item.type) {
                    kept.addElement(rec);
                }
            }
        }
        inventory.removeAllElements();
        for (short idx = 0; idx < kept.size(); idx++) {
            inventory.addElement(kept.elementAt(idx));
        }
        kept.removeAllElements();
        for (short idx = 0; idx < inventory.size(); idx++) {
            ItemStack rec = (ItemStack) inventory.elementAt(idx);
            int match = 0;
            byte kind2 = rec.item.type;
            if (kind == 0) {
                if (kind2 == 0 || kind2 == 1 || kind2 == 2 || kind2 == 3) {
                    match = 1;
                }
            } else if (kind == 1) {
                if (Drop.isGearType(kind2)) {
                    match = 1;
                }
            } else if (kind == 2 && (kind2 == 5 || kind2 == 10)) {
                match = 1;
            }
            if (match != 0) {
                doneTasks.addElement(new StringBuffer().append(idx).toString());
            }
        }
    }

    /**
     * The result depends only on kind: types 0–3 give 0, gear types give 1, and 5 gives 2. A match
     * returns on the first loop pass. With an empty catalog only the gear check after the loop
     * applies, so 5 then gives -1.
     */
    static int categoryOf(byte kind) {
        for (short idx = 0; idx < Drop.catalog.length; idx++) {
            Drop drop;
            byte kind2 = (drop = Drop.catalog[idx]).type;
            if (kind == 0 || kind == 1 || kind == 2 || kind == 3) {
                return 0;
            }
            if (Drop.isGearType(kind)) {
                return 1;
            }
            if (kind == 5) {
                return 2;
            }
        }
        if (Drop.isGearType(kind)) {
            return 1;
        }
        return -1;
    }

    /**
     * Applies the same reordering as buildFilteredList, then lists only the gear stacks that fit
     * equipment slot sub. Slot 0 takes type 6, 1 takes type 7, 2 takes type 8, and 3 and 4 take
     * type 9. Any other sub lists nothing.
     */
    private static void buildSubcategoryList(byte kind, byte sub) {
        itemList.removeAllElements();
        int count = 0;
        Vector kept = new Vector();
        for (byte cat = 0; cat < 11; cat++) {
            for (short idx = 0; idx < inventory.size(); idx++) {
                ItemStack rec = (ItemStack) inventory.elementAt(idx);
                if (cat == rec.item.type) {
                    kept.addElement(rec);
                }
            }
        }
        inventory.removeAllElements();
        for (short idx = 0; idx < kept.size(); idx++) {
            inventory.addElement(kept.elementAt(idx));
        }
        kept.removeAllElements();
        for (short idx = 0; idx < inventory.size(); idx++) {
            ItemStack rec = (ItemStack) inventory.elementAt(idx);
            int match = 0;
            byte kind2;
            if (Drop.isGearType(kind2 = rec.item.type)) {
                switch (sub) {
                    case 0:
                        if (kind2 == 6) {
                            match = 1;
                        }
                        break;
                    case 1:
                        if (kind2 == 7) {
                            match = 1;
                        }
                        break;
                    case 2:
                        if (kind2 == 8) {
                            match = 1;
                        }
                        break;
                    case 3:
                    case 4:
                        if (kind2 == 9) {
                            match = 1;
                        }
                        break;
                }
            }
            if (match != 0) {
                itemList.addElement(new StringBuffer().append(idx).toString());
            }
        }
    }

    /**
     * Unlike the other builders, this itemList holds Drop.catalog indices. It must be read back
     * with getItemAt, not getStackAt. Kind 2 here accepts only type 5.
     */
    private static void buildCategoryList(byte kind) {
        itemList.removeAllElements();
        for (short idx = 0; idx < Drop.catalog.length; idx++) {
            Drop drop = Drop.catalog[idx];
            int match = 0;
            byte kind2 = drop.type;
            if (kind == 0) {
                if (kind2 == 0 || kind2 == 1 || kind2 == 2 || kind2 == 3) {
                    match = 1;
                }
            } else if (kind == 1) {
                if (Drop.isGearType(kind2)) {
                    match = 1;
                }
            } else if (kind == 2 && kind2 == 5) {
                match = 1;
            }
            if (match != 0) {
                itemList.addElement(new StringBuffer().append(idx).toString());
            }
        }
    }

    /**
     * Returns the first stack with the given id, or null.
     */
    static ItemStack findStackById(int id) {
        for (short idx = 0; idx < inventory.size(); idx++) {
            ItemStack rec = (ItemStack) inventory.elementAt(idx);
            if (rec.item.id == id) {
                return rec;
            }
        }
        return null;
    }

    // 背包最多120堆，可叠加物品单堆上限999
    static void addItem(Drop drop) {
        // Null is ignored. A full inventory (120 stacks) rejects even an item that would stack,
        // and it does so before onEvent fires.
        if (drop == null) {
            return;
        }
        short id = drop.id;
        byte kind = drop.type;
        if (inventory.size() >= 120) {
            return;
        }
        // onEvent fires before stacking, so it also fires when a stack already at 999 rejects the
        // item.
        if (currentStage != null) {
            currentStage.onEvent(drop);
        }
        for (short idx = 0; idx < inventory.size(); idx++) {
            ItemStack rec = (ItemStack) inventory.elementAt(idx);
            // Types 0–3, 5 and 10 merge into an existing stack with the same id. Every other type
            // always takes a new stack.
            if (rec.item.id == id && (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 5 || kind == 10)) {
                if (rec.count + 1 > 999) {
                    return;
                }
                rec.count = rec.count + 1;
                return;
            }
        }
        inventory.addElement(new ItemStack(drop, 1));
    }

    /**
     * Follows the same rules as addItem, plus a notice. Success shows the item's text bubble. A
     * stack already at 999 queues a SpeechBubble on messages instead. A full inventory shows
     * nothing.
     */
    static void addItemWithNotice(Drop drop) {
        if (drop == null) {
            return;
        }
        short id = drop.id;
        byte kind = drop.type;
        if (inventory.size() >= 120) {
            return;
        }
        if (currentStage != null) {
            currentStage.onEvent(drop);
        }
        for (short idx = 0; idx < inventory.size(); idx++) {
            ItemStack rec = (ItemStack) inventory.elementAt(idx);
            if (rec.item.id == id && (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 5 || kind == 10)) {
                if (rec.count + 1 > 999) {
                    String s2 = "<R已达到携带上限";
                    SpeechBubble bubble = new SpeechBubble(0, 73, drop, (byte) 0);
                    messages.addElement(bubble);
                } else {
                    rec.count = rec.count + 1;
                    SpeechBubble.addTextBubble(drop);
                }
                return;
            }
        }
        inventory.addElement(new ItemStack(drop, 1));
        SpeechBubble.addTextBubble(drop);
    }

    /**
     * Removes stacks with the drop's id whole, whatever their count. The list rebuild first
     * re-sorts inventory. An empty inventory returns without firing onEvent.
     */
    static void removeItem(Drop drop) {
        if (drop == null) {
            return;
        }
        buildFilteredList(cost);
        short id = drop.id;
        byte kind = drop.type;
        if (inventory.size() <= 0) {
            return;
        }
        for (short idx = 0; idx < inventory.size(); idx++) {
            ItemStack rec = (ItemStack) inventory.elementAt(idx);
            if (rec.item.id == id) {
                inventory.removeElementAt(idx);
            }
        }
        if (currentStage != null) {
            currentStage.onEvent(drop);
        }
    }

    private static void removeEquipment(Drop drop) {
        if (drop == null) {
            return;
        }
        short id = drop.id;
        byte kind = drop.type;
        if (inventory.size() <= 0) {
            return;
        }
        // cacheReady latches after the first removal, so at most one stack is removed while it
        // stays set. Later calls then remove nothing but still fire onEvent.
        if (!cacheReady) {
            for (short idx = 0; idx < inventory.size(); idx++) {
                ItemStack rec = (ItemStack) inventory.elementAt(idx);
                if (rec.item.id == id && !cacheReady) {
                    inventory.removeElementAt(idx);
                    cacheReady = true;
                    System.out.println("删除装备");
                }
            }
        }
        if (currentStage != null) {
            currentStage.onEvent(drop);
        }
    }

    /**
     * Maps an itemList position to its inventory stack, returning null past the end of either
     * list. The entries must come from the inventory-based builders.
     */
    private static ItemStack getStackAt(int index) {
        if (index > itemList.size() - 1) {
            return null;
        }
        int parseInt;
        if ((parseInt = Integer.parseInt((String) itemList.elementAt(index))) > inventory.size() - 1) {
            return null;
        }
        return (ItemStack) inventory.elementAt(parseInt);
    }

    /**
     * Counterpart of getStackAt for lists built by buildCategoryList, which resolve against
     * Drop.catalog.
     */
    static Drop getItemAt(int index) {
        if (index > itemList.size() - 1) {
            return null;
        }
        int parseInt;
        if ((parseInt = Integer.parseInt((String) itemList.elementAt(index))) > Drop.catalog.length - 1) {
            return null;
        }
        return Drop.catalog[parseInt];
    }
}
