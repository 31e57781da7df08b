/*
 * Stage records are read by loadScenes from a binary resource into the static scenes array; each
 * keeps name and ticker glyph rows, a scene type, four target/requirement values in
 * levelRoundTarg, rewards and 1-based level numbers. One scene is in play at a time, so the run
 * state (gameWon, timer, kill counters, ticker scroll) is static and reset by enterScene. Progress
 * arrives through handleAttack, onEvent, onCollect or markMatched, chosen by scene type, and may
 * set gameWon, which updateState turns into nav 2. drawScreen draws the scrolling HUD or, after a
 * win, the result panel; triggerScene pays the rewards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene {
    /**
     * Filled by loadScenes; findScene and refreshStates index it directly, so it must be loaded
     * before either is called.
     */
    static Scene[] scenes;
    /**
     * Counts drawScreen calls made while timerRunning is set; divided by 12 it becomes the time
     * shown on the result panel and used by computeRating.
     */
    private static int timerTicks = 0;
    /**
     * killTotal, bestCombo and empoweredKills are all reset to 0 by enterScene; killTotal is shown
     * on the result panel and rated by computeRating.
     */
    static int killTotal = 0;
    static int bestCombo = 0;
    static int empoweredKills = 0;
    private static boolean timerRunning = false;
    /**
     * Maps a type-0 target index to a slot in Display.fontData for the HUD icon. Target indexes
     * are also looked up in targetKinds, which has one entry fewer, so valid type-0 targets are 0 to
     * 14.
     */
    private static int[] spriteOffsets = {138, 139, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153};
    private static int[] targetKinds = {5, 6, 3, 14, 7, 0, 4, 8, 1, 2, 11, 13, 9, 10, 12};
    static Image[] monsterPortraits;
    /**
     * Starts empty, so until it is replaced indexOfFace returns -1 and loadFaces allocates a
     * zero-length portrait array.
     */
    private static int[] unlockedMonsterIds = new int[0];
    short sceneId;
    private byte[][] nameGlyphs;
    private byte[][] tickerGlyphs;
    private byte sceneType;
    private byte showLevelCount;
    private short enemyLevelBase;
    private byte stageNumber;
    private short parentSceneId;
    /**
     * Four shorts read as two pairs for types 0 to 2: even index is the target (negative means the
     * pair is unused), odd index the required count. Type 3 treats every entry as one kind to
     * match, with -1 for an empty entry.
     */
    private short[] levelRoundTarg = null;
    private int coinReward;
    private String dropIds;
    private short[] specifiedLevels;
    short levelIndex;
    private int rewardExp;
    /**
     * Set to 2 by updateState after a win; refreshStates uses 3 while the parent scene is not at 2
     * and drops it back to 0 once it is.
     */
    byte nav;
    /**
     * Per-run progress counters sized by enterScene: one per pair (2) for most types, one per
     * entry (4) for type 3.
     */
    private short[] currLevelRound;
    static boolean gameWon;
    byte levelStars = 0;
    int levelPoints = 0;
    /**
     * Stage number and 1-based level number used by selectCursor.
     */
    private byte[] defaultLevel = new byte[2];
    /**
     * Stays null when the stored stage byte is -1; otherwise showLevel prefers it over
     * specifiedLevels.
     */
    private byte[] extraSpecifiedLevel;
    /** Area of the stage list the scene belongs to, 0..3 (town signposts 3..6). */
    byte category;
    // pixel width of the name text (12 px per character)
    private int nameWidth;
    /**
     * Total width of the HUD ticker; tickerOffset wraps back to 0 once it reaches 240 plus this width.
     */
    private static int tickerWidth;
    private static int tickerOffset = 0;
    /**
     * Set to 60 by enterScene and cleared only by a won drawScreen with redraw, which canFinish
     * waits for.
     */
    private static short resultWait = 0;
    /**
     * Written by drawNumber so drawScreen can chain the hour, minute and second fields.
     */
    static int numberEndX;

    /**
     * Linear search returning the first scene with a matching id, or null when none matches.
     */
    static Scene findScene(int id) {
        for (short i = 0; i < scenes.length; i++) {
            if (scenes[i].sceneId == id) {
                return scenes[i];
            }
        }
        return null;
    }

    /**
     * A scene with a non-negative parentSceneId depends on the scene with that id, which must
     * exist. While the parent is not completed (nav 2) the child is forced to 3. Once the parent
     * is completed, a child still at 3 drops to 0 and any other state is kept. Scenes with a
     * negative parentSceneId are left untouched.
     */
    static void refreshStates() {
        for (short i = 0; i < scenes.length; i++) {
            short parentId;
            if ((parentId = scenes[i].parentSceneId) >= 0) {
                Scene s = findScene(parentId);
                if (s.nav == 2) {
                    if (scenes[i].nav == 3) {
                        scenes[i].nav = 0;
                    }
                } else {
                    scenes[i].nav = 3;
                }
            }
        }
    }

    /**
     * Returns the position of fid in unlockedMonsterIds, or -1 when it is absent.
     */
    static int indexOfFace(int fid) {
        for (byte i = 0; i < unlockedMonsterIds.length; i++) {
            if (fid == unlockedMonsterIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The array is sized only once; later calls only fill slots that are still null, so each
     * portrait loads once. Image file numbers are 1-based, so slot 0 loads MonsetFace_1.
     */
    static void loadFaces() {
        if (monsterPortraits == null) {
            monsterPortraits = new Image[unlockedMonsterIds.length];
        }
        for (byte i = 0; i < monsterPortraits.length; i++) {
            if (monsterPortraits[i] == null) {
                monsterPortraits[i] = Display.loadImage(new StringBuffer("/MonsetFace_").append(i + 1).append(".img").toString());
            }
        }
    }

    /**
     * Returns the 1-based position of id in targetKinds, or -1; for example id 3 sits at index 2
     * and gives 3. onCollect compares this with a requirement value.
     */
    static short typeIndex(int id) {
        for (byte i = 0; i < targetKinds.length; i++) {
            if (targetKinds[i] == id) {
                return (short) (i + 1);
            }
        }
        return -1;
    }

    /**
     * Resource layout is an unsigned short count, then for each record an unsigned short that is
     * skipped followed by the record itself. On an exception the stack trace is printed and slots
     * after the failing record stay null.
     */
    static void loadScenes(String name) {
        try {
            // name.getClass() is String.class, so the path is resolved from the resource root when
            // it starts with a slash.
            DataInputStream in = new DataInputStream(name.getClass().getResourceAsStream(name));
            scenes = new Scene[in.readUnsignedShort()];
            for (int i = 0; i < scenes.length; i++) {
                in.readUnsignedShort();
                scenes[i] = new Scene(in);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields must be read in exactly this order; the byte at 174 and the int at 176 are read only
     * to move past them. On an IOException the fields not yet read keep their defaults.
     */
    private Scene(DataInputStream in) {
        try {
            sceneId = in.readShort();
            // Each glyph row is a fixed 18-byte block; the preceding byte gives the row count.
            nameGlyphs = new byte[in.readByte()][18];
            for (int i = 0; i < nameGlyphs.length; i++) {
                in.read(nameGlyphs[i], 0, 18);
            }
            tickerGlyphs = new byte[in.readByte()][18];
            for (int i = 0; i < tickerGlyphs.length; i++) {
                in.read(tickerGlyphs[i], 0, 18);
            }
            sceneType = in.readByte();
            showLevelCount = in.readByte();
            in.readByte();
            enemyLevelBase = in.readShort();
            in.readInt();
            stageNumber = in.readByte();
            parentSceneId = in.readShort();
            levelRoundTarg = new short[4];
            for (byte i = 0; i < levelRoundTarg.length; i++) {
                levelRoundTarg[i] = in.readShort();
            }
            coinReward = in.readInt();
            dropIds = in.readUTF();
            // The UTF string is parsed into 1-based level numbers; showLevel, prevLevel and
            // nextLevel subtract 1 before entering a stage.
            specifiedLevels = MathUtil.parseShorts(in.readUTF());
            rewardExp = in.readInt();
            defaultLevel[0] = in.readByte();
            defaultLevel[1] = in.readByte();
            extraSpecifiedLevel = null;
            final byte extraStage = in.readByte();
            final byte extraLevel = in.readByte();
            // A stored stage of -1 means no extra level, leaving extraSpecifiedLevel null.
            if (extraStage != -1) {
                extraSpecifiedLevel = new byte[2];
                extraSpecifiedLevel[0] = extraStage;
                extraSpecifiedLevel[1] = extraLevel;
            }
            category = in.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
        nav = 0;
        // For example, 5 rows give 60, which drawSceneName compares against its width limit.
        nameWidth = nameGlyphs.length * 12;
    }

    /**
     * True only when the stored showLevelCount byte is 0.
     */
    final boolean isVisible() {
        if (showLevelCount == 0) {
            return true;
        }
        return false;
    }

    final byte[][] getNameGlyphs() {
        return nameGlyphs;
    }

    /**
     * Only ever raises nav to 2 on a win; it never lowers it, so calling it after a non-winning
     * update changes nothing.
     */
    final void updateState() {
        if (gameWon) {
            nav = 2;
        }
    }

    /**
     * Resets all static run state for scene f and sizes its counters: 4 shorts give 2 counters, or
     * 4 for type 3. Must run before any progress method, since those index currLevelRound.
     */
    static void enterScene(Scene f) {
        int counterCount = f.levelRoundTarg.length >> 1;
        switch (f.sceneType) {
            case 3:
                counterCount = f.levelRoundTarg.length;
                break;
        }
        f.currLevelRound = new short[counterCount];
        for (byte i = 0; i < f.currLevelRound.length; i++) {
            f.currLevelRound[i] = 0;
        }
        resultWait = 60;
        gameWon = false;
        timerRunning = true;
        timerTicks = 0;
        killTotal = 0;
        bestCombo = 0;
        empoweredKills = 0;
        f.levelIndex = 0;
        // tickerWidth first holds only the text width and is replaced at the end by text plus
        // counter widths.
        int tickerTextWidth = tickerWidth = f.tickerGlyphs.length * 12;
        int drawX = 0;
        switch (f.sceneType) {
            case 0:
                // For type 0 each used pair adds its name width plus 3, then drawPair at y -20
                // returns the end x of the value, plus 10. For example a target name of 4 rows
                // adds 51 before the value.
                for (byte i = 0; i < f.levelRoundTarg.length; i = (byte) (i + 2)) {
                    final short targetId = f.levelRoundTarg[i];
                    if (targetId >= 0) {
                        drawX += (Display.fontData[spriteOffsets[targetId]]).length * 12 + 3;
                        drawX = Display.drawPair(Display.numberImages[0], f.currLevelRound[(byte) (i / 2)], f.levelRoundTarg[(byte) (i + 1)], drawX, -20, -1, 0, Display.screenGraphics, 0);
                        drawX += 10;
                    }
                }
                break;
            case 1:
                for (byte i = 0; i < f.levelRoundTarg.length; i = (byte) (i + 2)) {
                    final short targetId = f.levelRoundTarg[i];
                    if (targetId >= 0) {
                        drawX += (Drop.byId(targetId)).name.length * 12 + 3;
                        drawX = Display.drawPair(Display.numberImages[0], f.currLevelRound[(byte) (i / 2)], f.levelRoundTarg[(byte) (i + 1)], drawX, -20, -1, 0, Display.screenGraphics, 0);
                        drawX += 10;
                    }
                }
                break;
            case 2:
                break;
        }
        tickerWidth = tickerTextWidth + drawX;
        // drawHud places the ticker at 240 minus tickerOffset, so it starts at 360, past the right
        // edge, and moves in 5 px per drawHud call; after 24 calls it is at 240.
        tickerOffset = -120;
        // Outside the tutorial phase, starting a scene writes the auto-save (slot 0).
        if (!Keys.isPhase((byte) 0)) {
            Display.recordSlot(0);
        }
        // Unit 0 starts every scene with full HP and MP.
        Display.units[0].currentHp = Display.units[0].maxHp;
        Display.units[0].currentMp = Display.units[0].maxMp;
        // Scene 100 turns the left key off; triggerScene for the same scene turns it back on.
        if (f.sceneId == 100) {
            Keys.leftEnabled = false;
        }
    }

    /**
     * Level numbers are 1-based, so a specified level of 0 gives -1 and no stage is entered.
     */
    static void showLevel(Scene f) {
        if (f.extraSpecifiedLevel != null) {
            Display.enterStage(f.extraSpecifiedLevel[0], f.extraSpecifiedLevel[1] - 1);
        } else {
            final int specifiedLevelIdx = f.specifiedLevels[f.levelIndex] - 1;
            if (specifiedLevelIdx >= 0) {
                Display.enterStage(f.stageNumber, specifiedLevelIdx);
            }
        }
    }

    /**
     * At the first level the index is clamped back to 0 and no stage is entered.
     */
    final void prevLevel() {
        levelIndex--;
        if (levelIndex < 0) {
            levelIndex = 0;
        } else {
            Display.enterStage(stageNumber, specifiedLevels[levelIndex] - 1);
        }
    }

    /**
     * At the last level the index is clamped and no stage is entered; the two prints then run
     * either way.
     */
    final void nextLevel() {
        levelIndex++;
        if (levelIndex > specifiedLevels.length - 1) {
            levelIndex = (short) (specifiedLevels.length - 1);
        } else {
            Display.enterStage(stageNumber, specifiedLevels[levelIndex] - 1);
        }
        System.out.println(new StringBuffer("OOOOO:").append(stageNumber).append("wwww:").append(specifiedLevels[levelIndex] - 1).toString());
        System.out.println(new StringBuffer("m_ScenesLevelID_Count:").append(levelIndex).toString());
    }

    /**
     * With three levels: index 0 returns 1, index 1 returns 0, index 2 returns 2. No levels, or
     * one level at index 0, returns 3; a won scene returns 1 before any of these checks.
     */
    final byte navStatus() {
        if (gameWon) {
            return 1;
        }
        if (specifiedLevels == null || specifiedLevels.length <= 0 || levelIndex == 0 && specifiedLevels.length == 1) {
            return 3;
        }
        if (levelIndex == 0) {
            return 1;
        }
        if (levelIndex == specifiedLevels.length - 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Only type 0 scenes count kills. The first loop checks whether mon's kind matches any used
     * target through targetKinds, so non-target kills and a null f change nothing.
     */
    static void handleAttack(Scene f, Actor mon) {
        int killedKind = mon.kind;
        boolean isTarget = false;
        if (f != null && f.sceneType == 0) {
            for (byte i = 0; i < f.levelRoundTarg.length; i = (byte) (i + 2)) {
                if (f.levelRoundTarg[i] >= 0 && killedKind == targetKinds[f.levelRoundTarg[i]]) {
                    isTarget = true;
                    break;
                }
            }
        }
        if (isTarget) {
            switch (f.sceneType) {
                case 0:
                    boolean win = true;
                    // Every pair whose target matches gets one more kill, then counters are
                    // clamped to the required count. A pair with a negative requirement never
                    // blocks the win, while a pair with a negative target but a positive
                    // requirement can never be met. For example, targets {2, 5, -1, -1} need five
                    // kills of kind targetKinds[2], which is 3.
                    for (byte i = 0; i < f.levelRoundTarg.length; i = (byte) (i + 2)) {
                        if (f.levelRoundTarg[i] >= 0 && mon.kind == targetKinds[f.levelRoundTarg[i]]) {
                            ++f.currLevelRound[(byte) (i / 2)];
                        }
                        if (f.levelRoundTarg[(byte) (i + 1)] >= 0) {
                            if (f.currLevelRound[(byte) (i / 2)] < f.levelRoundTarg[(byte) (i + 1)]) {
                                win = false;
                            } else {
                                f.currLevelRound[(byte) (i / 2)] = f.levelRoundTarg[(byte) (i + 1)];
                            }
                        }
                    }
                    gameWon = win;
                    f.updateState();
                    break;
            }
        }
    }

    /**
     * Type 1 counterpart of handleAttack: the drop id is compared with the target directly,
     * without targetKinds.
     */
    final void onEvent(Drop s) {
        // Only type 1 takes drop events; for example the pair {7, 3} needs three drops with id 7,
        // and a fourth leaves the counter clamped at 3.
        switch (sceneType) {
            case 0:
                break;
            case 1:
                boolean win = true;
                for (byte i = 0; i < levelRoundTarg.length; i = (byte) (i + 2)) {
                    if (levelRoundTarg[i] >= 0 && s.id == levelRoundTarg[i]) {
                        ++currLevelRound[(byte) (i / 2)];
                    }
                    if (levelRoundTarg[(byte) (i + 1)] >= 0) {
                        if (currLevelRound[(byte) (i / 2)] < levelRoundTarg[(byte) (i + 1)]) {
                            win = false;
                        } else {
                            currLevelRound[(byte) (i / 2)] = levelRoundTarg[(byte) (i + 1)];
                        }
                    }
                }
                gameWon = win;
                updateState();
                break;
            case 2:
            case 3:
                break;
        }
    }

    /**
     * Ticker text is drawn at a fixed x of 110 and width 92. The first drop's name always comes
     * from the first parsed id and the second from the second id; once any id has no drop, the
     * plain block is drawn instead, without names.
     */
    final void drawTickerWithDrops(Graphics g, int textLeft, int textTop, int fitWidth, int viewHeight, int textMode, int textAnchor, int textRgb) {
        byte[][] firstDropName = null;
        byte[][] secondDropName = null;
        boolean unknownDrop = false;
        Drop tmpd = null;
        if (dropIds != null && !dropIds.equals("")) {
            short[] parsedDropIds = MathUtil.parseShorts(dropIds);
            if (parsedDropIds != null) {
                for (short i = 0; i < parsedDropIds.length; i++) {
                    tmpd = Drop.byId(parsedDropIds[i]);
                    if (tmpd == null) {
                        unknownDrop = true;
                    } else if (!unknownDrop) {
                        firstDropName = Drop.byId(parsedDropIds[0]).getNameLines();
                        if (i == 1) {
                            secondDropName = Drop.byId(parsedDropIds[1]).getNameLines();
                        }
                    }
                }
            }
        }
        if (!unknownDrop) {
            if (tickerGlyphs != null) {
                ScrollLayout.drawTriple(g, firstDropName, secondDropName, tickerGlyphs, 110, textTop, 92, viewHeight, 1, 16777215);
            }
        } else if (tickerGlyphs != null) {
            ScrollLayout.drawBlock(g, tickerGlyphs, 110, textTop, 92, viewHeight, 1, 16777215);
        }
    }

    /**
     * nameWidth is nameGlyphs.length times 12, fixed when the record is read.
     */
    final void drawSceneName(Graphics g, int textLeft, int textTop, int fitWidth) {
        // Draws only when the text fits; for example, 10 rows need a fitWidth of at least 120.
        if (nameWidth <= fitWidth) {
            FrameSet.render(g, 16777215, nameGlyphs, textLeft, textTop, fitWidth);
        }
    }

    /**
     * Position and width are fixed at x 47, y 210, width 153; only viewHeight is taken from the
     * caller.
     */
    final void drawTickerBlock(Graphics g, int textLeft, int textTop, int fitWidth, int viewHeight, int textMode, int textAnchor, int textRgb) {
        if (tickerGlyphs != null) {
            ScrollLayout.drawBlock(g, tickerGlyphs, 47, 210, 153, viewHeight, 1, 16777215);
        }
    }

    /**
     * drawExpReward below does the same for rewardExp.
     */
    final void drawCoinReward(Graphics g, Image digitStrip, int drawLeft, int drawTop, int offset) {
        Display.drawNumber(digitStrip, coinReward, drawLeft, drawTop, 1, 0, g);
    }

    final void drawExpReward(Graphics g, Image digitStrip, int drawLeft, int drawTop, int offset) {
        Display.drawNumber(digitStrip, rewardExp, drawLeft, drawTop, 1, 0, g);
    }

    /**
     * Drawing stops at the first unknown drop id. Items are 21 px apart, so the third sits at
     * drawLeft + 42.
     */
    final void drawLevelItems(Graphics g, int drawLeft, int drawTop) {
        if (dropIds == null || dropIds.equals("")) {
            return;
        }
        short[] parsedDropIds = MathUtil.parseShorts(dropIds);
        if (parsedDropIds == null) {
            return;
        }
        // The first drop icon is at drawLeft, the second at drawLeft + 21.
        for (short i = 0; i < parsedDropIds.length; i++) {
            if (Drop.byId(parsedDropIds[i]) == null) {
                return;
            }
            Drop.byId(parsedDropIds[i]).drawIcon(g, drawLeft + (i * 21), drawTop);
        }
    }

    /**
     * Type 2 counts pairs whose target equals Display.currentEntry + 1 and whose requirement
     * equals typeIndex of the actor's kind; two such pairs win. For example {3, 3, 3, 3} with
     * currentEntry 2 and kind 3 (typeIndex 3) counts 2.
     */
    final void onCollect(Actor u) {
        switch (sceneType) {
            case 2:
                int count = 0;
                for (byte i = 0; i < levelRoundTarg.length; i = (byte) (i + 2)) {
                    if (levelRoundTarg[i] >= 0 && levelRoundTarg[i] == Display.currentEntry + 1 && typeIndex(u.kind) == levelRoundTarg[(byte) (i + 1)]) {
                        count++;
                    }
                }
                if (count >= 2) {
                    gameWon = true;
                }
                updateState();
                break;
            case 3:
                break;
        }
    }

    /**
     * Type 3: every entry other than -1 must be matched once. Each call marks all entries equal to
     * kind, so a kind listed twice is done by one call. For example {4, 7, -1, -1} needs
     * markMatched(4) and markMatched(7).
     */
    final void markMatched(int kind) {
        switch (sceneType) {
            case 3:
                int count = 0;
                for (byte i = 0; i < levelRoundTarg.length; i++) {
                    if (levelRoundTarg[i] != -1) {
                        count++;
                        if (levelRoundTarg[i] == kind) {
                            currLevelRound[i] = 1;
                        }
                    }
                }
                int matched = 0;
                for (byte i = 0; i < currLevelRound.length; i++) {
                    if (currLevelRound[i] == 1) {
                        matched++;
                    }
                }
                if (matched == count) {
                    gameWon = true;
                }
                updateState();
                break;
        }
    }

    /**
     * Only target positions are compared, never requirement values.
     */
    final boolean hasTrigger(Drop s) {
        for (byte i = 0; i < levelRoundTarg.length; i = (byte) (i + 2)) {
            if (levelRoundTarg[i] == s.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first pair whose target is the drop decides: the drop is spawned only while that pair's
     * counter is below its requirement. currLevelRound must already be set up by enterScene.
     */
    final boolean tryTrigger(Actor u, Drop s) {
        for (byte i = 0; i < levelRoundTarg.length; i = (byte) (i + 2)) {
            if (levelRoundTarg[i] == s.id) {
                if (currLevelRound[(byte) (i / 2)] < levelRoundTarg[(byte) (i + 1)]) {
                    Actor.spawnDrop(u, s);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    static boolean isConditionMet() {
        return gameWon;
    }

    final short getEnemyLevelBase() {
        return enemyLevelBase;
    }

    /**
     * Rewards go to the hero's stats when a hero exists, otherwise to unit 0. Coin and experience
     * are added only when positive, and every parsed drop id is passed to Display.addItem.
     */
    final void triggerScene() {
        PlayerStats cur = null;
        if (Actor.hero != null) {
            cur = Actor.hero.stats;
        } else {
            cur = Display.units[0];
        }
        if (cur != null) {
            if (coinReward > 0) {
                cur.addCoins(coinReward);
            }
            if (dropIds != null && !dropIds.equals("")) {
                short[] parsedDropIds = MathUtil.parseShorts(dropIds);
                for (short i = 0; i < parsedDropIds.length; i++) {
                    Display.addItem(Drop.byId(parsedDropIds[i]));
                }
            }
            if (rewardExp > 0) {
                cur.gainExp(rewardExp);
            }
        }
        System.out.println(new StringBuffer(" m_Id: ").append(sceneId).toString());
        // Scene 11 and scene 1 each create a fresh ally at unit 0's level, with skills and item
        // from property and drop 22 and 21, and enable the right and left keys respectively.
        if (sceneId == 11) {
            Keys.rightEnabled = true;
            short allyLevel = Display.units[0].level;
            Display.units[2] = null;
            Display.units[2] = new PlayerStats(allyLevel);
            Display.units[2].setSkills(Display.getProperty(22));
            Drop pDrop = Drop.byId(22);
            Display.units[2].applyItem(pDrop);
        } else if (sceneId == 1) {
            Keys.leftEnabled = true;
            short allyLevel = Display.units[0].level;
            Display.units[1] = null;
            Display.units[1] = new PlayerStats(allyLevel);
            Display.units[1].setSkills(Display.getProperty(21));
            Drop pDrop = Drop.byId(21);
            Display.units[1].applyItem(pDrop);
        } else if (sceneId == 100) {
            Keys.leftEnabled = true;
        } else if (sceneId == 2) {
            // Scenes 2, 3 and 4 advance the tutorial phase only from its expected phase, so a
            // replay does not move it.
            if (Keys.isPhase((byte) 1)) {
                Keys.setPhase((byte) 10);
            }
        } else if (sceneId == 3) {
            if (Keys.isPhase((byte) 15)) {
                Keys.setPhase((byte) 20);
            }
        } else if (sceneId == 4) {
            if (Keys.isPhase((byte) 25)) {
                Keys.setPhase((byte) 30);
            }
        }
    }

    /**
     * The stored level is 1-based, so a stored 1 enters level index 0.
     */
    final void selectCursor() {
        Display.enterStage(defaultLevel[0], defaultLevel[1] - 1);
    }

    /**
     * Also needs resultWait at 0, which happens only after the won screen has been drawn once
     * with redraw set.
     */
    static boolean canFinish() {
        if (Display.currentStage != null && gameWon && resultWait <= 0) {
            return true;
        }
        return false;
    }

    /**
     * When won, a call without redraw draws only the bonus icon; with redraw it draws the full
     * result panel, clears resultWait and stops the timer. Otherwise each call counts one timer
     * tick and draws the HUD.
     */
    final void drawScreen(Graphics g, boolean redraw) {
        if (gameWon) {
            if (!redraw) {
                g.drawImage(Display.bonusIcons[0], 120, 76, 17);
                return;
            }
            Display.drawTiledImage(Display.screenGraphics, Display.background, 0, 0, 240, 320);
            resultWait = 0;
            Display.drawWindow(Display.screenGraphics, 32, 66, 176, 160);
            Display.drawFrame(Display.screenGraphics, 48, 97, 147, 118);
            Display.drawTopBar(Display.screenGraphics, 22, 66, 90);
            g.drawImage(Display.bonusIcons[0], 120, 63, 17);
            Display.drawPanel(g, 54, 147, 56, 11, 2);
            Display.drawPanel(g, 54, 163, 56, 11, 2);
            Display.drawPanel(g, 58, 181, 18, 18, 2);
            Display.drawPanel(g, 79, 181, 18, 18, 2);
            Display.drawLabel(53, 108, 0);
            Display.drawLabel(54, 130, 1);
            g.drawImage(Display.cursorImage, 75, 134, 20);
            Display.drawLabel(54, 145, 2);
            g.drawImage(Display.cursorImage, 75, 149, 20);
            Display.drawLabel(54, 162, 3);
            Display.drawRegion(Display.bonusIcons[1], 0, 0, Display.bonusIcons[1].getWidth(), 14, 0, 122, 107, 20);
            // For example h_time 3725 shows 01:02:05: 3725 / 3600 is 1, (3725 / 60) % 60 is 2,
            // 3725 % 60 is 5, and values under 10 get a leading 0.
            int h_time = timerTicks / 12;
            drawNumber(Display.numberImages[2], new StringBuffer().append("").append(h_time / 60 / 60 > 9 ? new StringBuffer().append(h_time / 60 / 60).append("").toString() : new StringBuffer().append("0").append(h_time / 60 / 60).append("").toString()).toString(), 120, 125, 0, 0, g);
            // numberEndX holds the end x of the previous drawNumber, so each separator and field
            // chains on from it.
            g.drawImage(Display.backImage, numberEndX + 1, 126, 20);
            numberEndX += 5;
            drawNumber(Display.numberImages[2], new StringBuffer().append("").append((h_time / 60) % 60 > 9 ? new StringBuffer().append((h_time / 60) % 60).append("").toString() : new StringBuffer().append("0").append((h_time / 60) % 60).append("").toString()).toString(), numberEndX, 125, 0, 0, g);
            g.drawImage(Display.backImage, numberEndX + 1, 126, 20);
            numberEndX += 5;
            drawNumber(Display.numberImages[2], new StringBuffer().append("").append(h_time % 60 > 9 ? new StringBuffer().append(h_time % 60).append("").toString() : new StringBuffer().append("0").append(h_time % 60).append("").toString()).toString(), numberEndX, 125, 0, 0, g);
            Display.drawRegion(Display.bonusIcons[1], 0, 14, Display.bonusIcons[1].getWidth(), 14, 0, 122, 137, 20);
            Display.drawNumber(Display.numberImages[2], killTotal, 146, 155, 0, 2, g);
            Display.drawRegion(Display.bonusIcons[1], 0, 28, Display.bonusIcons[1].getWidth(), 14, 0, 122, 167, 20);
            Display.drawStars(g, 100, 183, 5, levelStars);
            drawCoinReward(g, Display.numberImages[0], 80, 133, 0);
            drawExpReward(g, Display.numberImages[0], 80, 148, 0);
            drawLevelItems(g, 58, 180);
            timerRunning = false;
            return;
        }
        if (timerRunning) {
            timerTicks++;
        }
        drawHud(g, 0, 240);
    }

    /**
     * Time points replace h_time by band and are added twice with the kill points. For example
     * h_time 100 gives 1500 and 12 kills give 500, so 3500 points and 4 stars. An h_time of 60 or
     * less is used as it stands.
     */
    final void computeRating() {
        int h_time = timerTicks / 12;
        int killCount = killTotal;
        int killPoints = 0;
        if (killCount > 15) {
            killPoints = 1000;
        } else if (killCount > 10) {
            killPoints = 500;
        } else {
            killPoints = 300;
        }
        if (h_time > 180) {
            h_time = 200;
        } else if (h_time > 150) {
            h_time = 500;
        } else if (h_time > 120) {
            h_time = 1000;
        } else if (h_time > 90) {
            h_time = 1500;
        } else if (h_time > 60) {
            h_time = 2000;
        }
        int totalPoints = h_time + killPoints + h_time;
        levelPoints = totalPoints;
        if (totalPoints > 4000) {
            levelStars = 5;
        } else if (totalPoints > 3000) {
            levelStars = 4;
        } else if (totalPoints > 2000) {
            levelStars = 3;
        } else if (totalPoints > 1000) {
            levelStars = 2;
        } else {
            levelStars = 1;
        }
    }

    /**
     * img is a strip of ten equal glyphs for '0' to '9'. Each character is clipped to one cell and
     * the strip is shifted left by digit times cell width; for example, a 70 px strip gives 7 px
     * cells and '3' draws at x - 21. Only digit characters are expected. Afterwards the clip is
     * reset to the full 240 by 320 screen and the end x is stored in numberEndX.
     */
    static void drawNumber(Image img, String str, int drawLeft, int drawTop, int unusedSpacing, int unusedAlign, Graphics g) {
        int cellHeight = 0;
        int cellWidth = 0;
        cellWidth = img.getWidth() / 10;
        cellHeight = img.getHeight();
        for (int j = 0; j < str.length(); j++) {
            int digitIndex = str.charAt(j) - 48;
            g.setClip(drawLeft, drawTop, cellWidth, cellHeight);
            g.drawImage(img, drawLeft - (digitIndex * cellWidth), drawTop, 0);
            drawLeft += cellWidth;
        }
        numberEndX = drawLeft;
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws an 18 px strip, the ticker text starting at 240 minus tickerOffset, then the progress
     * counters, and finally moves the ticker.
     */
    private void drawHud(Graphics g, int hudTop, int hudWidth) {
        int initX = 10;
        Display.drawTiledImage(g, Display.background, 0, 0, 240, 18);
        Display.drawGlyphs(tickerGlyphs, g, (240 - tickerOffset), 3, tickerWidth, 0, 16777215);
        initX += tickerGlyphs.length * 12;
        initX += 240 - tickerOffset;
        // monster counters are placed from this fixed start, not from the previous entry
        final int baseX = initX;
        switch (sceneType) {
            case 0:
                g.setColor(16776960);
                // Type 0 values are placed at baseX plus name width plus 3 plus i times 45, so the
                // second pair (i 2) sits 90 px further right, whatever the first pair drew.
                for (byte i = 0; i < levelRoundTarg.length; i = (byte) (i + 2)) {
                    if (levelRoundTarg[i] >= 0) {
                        Display.drawGlyphs(Display.fontData[spriteOffsets[levelRoundTarg[i]]], g, initX, 1, 100, 0, 16711680);
                        int valueX = baseX + (Display.fontData[spriteOffsets[levelRoundTarg[i]]]).length * 12 + 3;
                        initX = Display.drawPair(Display.numberImages[0], currLevelRound[(byte) (i / 2)], levelRoundTarg[(byte) (i + 1)], valueX + (i * 45), 4, -1, 0, g, 0);
                        initX += 10;
                    }
                }
                break;
            case 1:
                g.setColor(16776960);
                // Type 1 counters chain instead: each name and value starts where the previous one
                // ended, 10 px apart.
                for (byte i = 0; i < levelRoundTarg.length; i = (byte) (i + 2)) {
                    if (levelRoundTarg[i] >= 0) {
                        Drop t = Drop.byId(levelRoundTarg[i]);
                        Display.drawGlyphs(t.name, g, initX, 1, 100, 0, 16711680);
                        initX += t.name.length * 12 + 3;
                        initX = Display.drawPair(Display.numberImages[0], currLevelRound[(byte) (i / 2)], levelRoundTarg[(byte) (i + 1)], initX, 4, -1, 0, g, 0);
                        initX += 10;
                    }
                }
                break;
            case 2:
                g.setColor(16776960);
                break;
            case 3:
                break;
        }
        // Moves 5 px per frame and wraps to 0 once the whole ticker has scrolled past the left
        // edge.
        tickerOffset = tickerOffset + 5;
        if (tickerOffset >= 240 + tickerWidth) {
            tickerOffset = 0;
        }
    }
}
