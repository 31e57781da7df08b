package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
    static final int[] colorTable;
    static Scene currentStage;
    static Vector messages;
    static boolean paused2;
    static TextRenderer[] tiles;
    static short[] mapData;
    static Actor[] actors;
    static short[] actorIndex;
    static int actorCount;
    static int levelIndex;
    private static boolean gameStarted;
    static int viewX;
    static int viewY;
    static short[] scratch;
    static int mode;
    static short[] delays;
    private static GameScene currentScene;
    static ScoreSubmitter hero;
    static boolean exitRequested;
    private static long frameStart;
    private static long lastHideTime;
    private static byte scrollStep;
    private static Image background2;
    private static Image interfaceBack;
    static Image[] buttonImages;
    static Image[] iconImages;
    static Image logoImage;
    static Image[] iconImages2;
    static byte borderLeft;
    static byte borderTop;
    static byte borderRight;
    static byte borderBottom;
    static byte animFrame;
    static Image bgImage;
    static Image background;
    static Image num2Image;
    private static Image[] lianjiImages;
    static Image bannerImage;
    static byte moveStepX;
    static byte focusIndex;
    static Image arrowImage;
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
    private static Camera cloudBar;
    static Image[] levelIcons;
    private static Image cloudImage;
    private static int loadProgress;
    static int screenId;
    private static int animTick3;
    private static byte prevState;
    boolean until;
    private static int introIndex;
    private static Actor cachedSprite;
    private boolean enabled;
    private static byte keyDelay;
    private static byte keyDelay2;
    private static byte phase2;
    private static byte choice;
    private static boolean confirmed;
    private static short cursorX;
    private static short cursorSlot;
    private static byte animFrame3;
    private static Camera[] barSprites;
    private static Camera[] iconSprites;
    private static byte colIndex;
    private static byte pageIndex;
    private static byte scrollOffset;
    private static byte column;
    private static byte pendingAction;
    static Camera camera;
    private static byte phase;
    static PlayerStats[] units;
    private static String[] scriptArgs;
    static boolean dirty2;
    private static short[][] statTable;
    static byte[][][] fontData;
    private static Image[] hpSet;
    private static Image[] groundImages;
    private static boolean confirmFlag;
    private static byte attackState;
    private static byte inputMode;

    public final void run() {
        while (!exitRequested) {
            if (!GameScene.suspended) {
                currentScene.tick();
            } else {
                // While suspended no tick runs, so the frame clock restarts at the current time
                // and each idle loop waits the full 80 ms.
                frameStart = System.currentTimeMillis();
            }
            Runtime.getRuntime();
            repaint();
            serviceRepaints();
            // wait for the rest of the 80 ms frame, unless the clock went backwards
            do {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                }
            } while (System.currentTimeMillis() < frameStart + 80L && System.currentTimeMillis() >= frameStart);
        }
        // The loop ends only when exitRequested is set, and the MIDlet is then destroyed
        // unconditionally.
        Main.app.destroyApp(true);
    }

    protected final void hideNotify() {
        suspendAll();
        until = true;
        long now = System.currentTimeMillis();
        // Hides within 2 s of the last handled one still suspend, but skip the pause and state
        // change; lastHideTime only moves when a hide is handled.
        if (now - lastHideTime > 2000L) {
            if (screenId == 8) {
                // On screen 8, if paused2 and gameStarted are both set, or state flag 1 is set,
                // the game is only paused; otherwise it also switches to state 9 with its fields
                // reset.
                if ((paused2 && gameStarted) || hasStateFlag(1)) {
                    pauseGame();
                } else {
                    // confirmFlag is cleared around changeState(9) and then restored, so its
                    // earlier value survives the switch.
                    boolean savedConfirmFlag = confirmFlag;
                    pauseGame();
                    confirmFlag = false;
                    changeState(9);
                    phase2 = 0;
                    attackState = (byte) 0;
                    inputMode = (byte) 0;
                    confirmed = false;
                    // The choice starts at entry 1 rather than 0.
                    choice = (byte) 1;
                    confirmFlag = savedConfirmFlag;
                }
            } else {
                pauseGame();
            }
            lastHideTime = now;
        }
    }

    protected final void showNotify() {
    }

    /**
     * Resets pendingAction, animTick3 and loadProgress on every change, and remembers the old
     * screen in prevState.
     */
    static void changeState(int state) {
        pendingAction = (byte) 0;
        prevState = (byte) screenId;
        screenId = state;
        animTick3 = 0;
        loadProgress = 0;
        // screenId already holds the new state here, so both the per-state setup and updateLayout
        // see it.
        switch (screenId) {
            case 4: {
                keyDelay2 = 0;
                keyDelay = 9;
                break;
            }
            default: {
                break;
            }
            case 26: {
                cursorSlot = (short) 0;
                cursorX = (short) 0;
                Scene.refreshStates();
                break;
            }
            case 12: {
                resetAnimation();
                break;
            }
            case 27: {
                animFrame3 = (byte) 0;
                break;
            }
            case 50: {
                introIndex = 0;
                break;
            }
        }
        updateLayout();
        System.gc();
    }

    /**
     * The menu fields are reset and the list is built before changeState(25), so the new state
     * starts with an initialised list.
     */
    private static void openMenu() {
        initMenus();
        phase = (byte) 0;
        column = (byte) 0;
        buildFilteredList(phase);
        colIndex = (byte) 0;
        pageIndex = (byte) 0;
        scrollOffset = (byte) 0;
        choice = (byte) 0;
        changeState(25);
    }

    static void runEvent(int index) {
        // The script argument must be a decimal event number; anything else throws
        // NumberFormatException.
        int eventId = Integer.parseInt(scriptArgs[index]);
        Story.eventRunning = true;
        GameEvent event = Story.events[eventId];
        switch (event.type) {
            case 0: {
                // With no matching actor the bubble gets x = -1, y = -1 and no flip.
                int x = -1;
                short y = -1;
                int actorKind = GameEvent.findActor(event.actorId);
                boolean flip = false;
                if (actorKind != -1) {
                    int next;
                    // Walks the actor chain from actorCount through actorIndex until a negative
                    // link; if several actors match, the last one visited sets the position.
                    for (int i = actorCount; i >= 0; i = next) {
                        next = actorIndex[i];
                        Actor actor = actors[i];
                        if (actor.kind == actorKind) {
                            actor.fillBuffer(0, Actor.boundsBuf);
                            // Positions are fixed point with 8 fractional bits; posX 0x1280 gives
                            // x = 18.
                            x = actor.posX >> 8;
                            y = Actor.boundsBuf[1];
                            flip = actor.flipX;
                        }
                    }
                }
                byte[][] lines = event.lines;
                byte temp2 = event.width;
                byte temp3 = event.col;
                boolean temp4 = flip;
                short temp5 = y;
                int temp6 = x;
                byte temp7 = temp3;
                SpeechBubble bubble = new SpeechBubble(lines, temp2, temp6, temp5, temp4);
                messages.addElement(bubble);
                changeState(10);
                break;
            }
            case 1: {
                boolean advance = true;
                // Scene 10 is the final stage; slot 2 is rebuilt with the class of unit 0 and
                // skill row 22.
                if (currentStage == Scene.scenes[10]) {
                    Story.endingReached = true;
                    short classId = units[0].classId;
                    units[2] = null;
                    units[2] = new PlayerStats(classId);
                    units[2].setSkills(statTable[22]);
                    currentStage.state = 2;
                    currentStage.computeRating();
                    currentStage.updateState();
                    recordSlot(0);
                    hero.setScore(currentStage.score);
                    hero.setState((byte) 1);
                    hero.setBusy(true);
                } else if (event.col == 0 && event.width - 1 == 0 && Actor.cleared) {
                    advance = false;
                    currentStage.state = 2;
                    currentStage.updateState();
                    if (Story.hasFlag((byte) 1)) {
                        Story.setFlag((byte) 10);
                    }
                    Scene.refreshStates();
                    enterStage(0, 0);
                    changeState(7);
                    currentStage.computeRating();
                    recordSlot(0);
                    hero.setScore(currentStage.score);
                    hero.setState((byte) 1);
                    hero.setBusy(true);
                }
                if (advance) {
                    currentStage.levelIndex++;
                    if (event.getTarget() != -1) {
                        currentStage = Scene.findScene(event.getTarget());
                        Scene.enterScene(currentStage);
                    }
                    if (Scene.conditionMet) {
                        currentStage.state = 2;
                        currentStage.updateState();
                        currentStage.computeRating();
                        hero.setScore(currentStage.score);
                        hero.setState((byte) 1);
                        hero.setBusy(true);
                        recordSlot(0);
                        System.out.println("yyyyyyyyyyyy");
                    }
                    // The entry index is width - 1, so event widths count from 1.
                    enterStage(event.col, event.width - 1);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void releaseResources() {
        clearScene(true);
        background2 = null;
        interfaceBack = null;
        int i = 0;
        // Three HP and Exp images, but only two MP images.
        while (i < 3) {
            buttonImages[i] = null;
            iconImages2[i] = null;
            if (i < 2) {
                iconImages[i] = null;
            }
            ++i;
        }
        logoImage = null;
        bgImage = null;
        background = null;
        num2Image = null;
        bannerImage = null;
        arrowImage = null;
        barRedImage = null;
        barGreenImage = null;
        barBlueImage = null;
        barGoldImage = null;
        // Each array is emptied before its reference is dropped.
        clearArray(bonusIcons);
        bonusIcons = null;
        flashImage = null;
        clearArray(barSprites);
        barSprites = null;
        clearArray(iconSprites);
        iconSprites = null;
        camera = null;
        cachedSprite = null;
        cloudImage = null;
        fontData = null;
        clearArray(hpSet);
        clearArray(groundImages);
        hpSet = null;
        groundImages = null;
    }

    private static void loadHudImages() {
        if (mode == 0) {
            return;
        }
        // Only the tip back, interface back and bar images are cached; the images after logoImage
        // are reloaded on every call.
        if (background2 == null) {
            background2 = loadImage("/tip_back.img");
        }
        // Sizes are kept as bytes, so these images must stay within 127 pixels on that side.
        scrollStep = (byte) background2.getWidth();
        background2.getHeight();
        if (interfaceBack == null) {
            interfaceBack = loadImage("/Interface_back.img");
        }
        int i = 0;
        while (i < 3) {
            if (buttonImages[i] == null) {
                buttonImages[i] = loadImage(new StringBuffer("/Play_HP").append(i + 1).append(".img").toString());
            }
            if (iconImages2[i] == null) {
                iconImages2[i] = loadImage(new StringBuffer("/Play_Exp").append(i + 1).append(".img").toString());
            }
            if (i < 2 && iconImages[i] == null) {
                iconImages[i] = loadImage(new StringBuffer("/Play_MP").append(i + 1).append(".img").toString());
            }
            ++i;
        }
        buttonImages[1].getWidth();
        buttonImages[1].getHeight();
        borderLeft = (byte) iconImages[0].getWidth();
        borderTop = (byte) iconImages[0].getHeight();
        iconImages2[1].getWidth();
        borderRight = (byte) iconImages2[1].getHeight();
        if (logoImage == null) {
            logoImage = loadImage("/Play_HPMPSTR.img");
        }
        borderBottom = (byte) logoImage.getHeight();
        animFrame = (byte) logoImage.getHeight();
        bgImage = loadImage("/Num_3.img");
        background = loadImage("/Num_4.img");
        num2Image = loadImage("/Num_2.img");
        bannerImage = loadImage("/Shadow.img");
        moveStepX = (byte) bannerImage.getWidth();
        focusIndex = (byte) bannerImage.getHeight();
        arrowImage = loadImage("/Miss.img");
        barRedImage = loadImage("/Monset_Hp.img");
        barCapWidth = (byte) barRedImage.getWidth();
        barHeight = (byte) barRedImage.getHeight();
        barGreenImage = loadImage("/Monset_Hp_Back.img");
        barBlueImage = loadImage("/boss_HP.img");
        bossHpWidth = (byte) barBlueImage.getWidth();
        bossHpHeight = (byte) barBlueImage.getHeight();
        barGoldImage = loadImage("/boss_HP_Back.img");
        bonusIcons = new Image[3];
        int j = 0;
        while (j < bonusIcons.length) {
            bonusIcons[j] = loadImage(new StringBuffer("/TaskOver_").append(j + 1).append(".img").toString());
            ++j;
        }
        flashImage = loadImage("/biaoxue.img");
        // the flash image holds three frames side by side
        flashFrameWidth = (short) (flashImage.getWidth() / 3);
        flashFrameHeight = (short) flashImage.getHeight();
        lianjiImages = new Image[2];
        lianjiImages[0] = loadImage("/Lianji_small.img");
        lianjiImages[1] = loadImage("/Lianji_big.img");
        levelIcons = new Image[3];
        int k = 0;
        while (k < levelIcons.length) {
            // These files are numbered from 0, unlike the HP, MP, Exp and TaskOver images, which
            // start at 1.
            levelIcons[k] = loadImage(new StringBuffer("/Msg_B_").append(k).append(".img").toString());
            ++k;
        }
    }

    private static void loadCloud() {
        // initMenus runs even when mode is 0; only the cloud setup is skipped.
        initMenus();
        if (mode == 0) {
            return;
        }
        // cloudBar is recreated on every call, while cloudImage is loaded only once.
        cloudBar = new Camera(36, 9, false);
        if (cloudImage == null) {
            cloudImage = loadImage("/interfaceCloud.img");
        }
    }
}
