package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
/**
 * Every field is static, so all Display instances share one set of screen, menu and shop state.
 * That state keeps its values for as long as the class stays loaded.
 */
public final class Display extends Canvas implements Runnable {
	private static int[] shopItemIds;
	static final int[] colorTable;
	static final int[] bonusIds;
	private static int[] pendingIds;
	private static int[] pendingCodes;
	static boolean paused;
	private static int[] listedIds;
	static Scene currentStage;
	static Vector messages;
	private static int blinkFrame;
	static short[] scratch;
	private static boolean cameraLocked;
	private static int lastKey2;
	private static boolean loading;
	static int frameCount;
	private static int shakeOffset;
	private static byte backgroundStage;
	private static GameScene currentScene;
	static ScoreSubmitter hero;
	private static long lastHideTime;
	private static Image tipStripImage;
	static Image[] playHpImages;
	static Image[] iconImages;
	static Image[] playExpImages;
	private static short[][] spawnPoints;
	private static short[][] exitPoints;
	private static Image cloudImage;
	private static int key;
	private static int actionType;
	private static boolean dialogOpen2;
	private static byte barState;
	private static byte barFrame;
	private static boolean flashing;
	private static byte flashStep;
	private static byte flashCycles;
	private static byte flashCell;
	private static int loadProgress;
	private static int screenFrames;
	static int cameraX;
	private static boolean bossDefeated;
	static boolean fireHeld;
	private static int introIndex;
	private static boolean musicOn2;
	private static byte bonusLevel;
	private static int[] keyCodes;
	static int actionCount;
	private static boolean animating;
	private static int frameIndex;
	private static int currentFrame;
	private static int animIndex;
	private static int[][] animFrames;
	private static Image backImageA;
	private static Image backImageB;
	private static Image anyKeyImage;
	static Image backgroundImage;
	private static Image backImageE;
	private static Image backImageF;
	private static Image backImageG;
	private static Image cloudArrow;
	private static Image gemImage;
	private static Image backImageH;
	private static Image mainBoxImage;
	private static Image armorImage;
	static Image upDownArrows;
	private static Image autoMemoryImage;
	private static Image autoTopTipsImage;
	private static Image menuInfoBoxImage;
	private static Image sceneSoftKeyLabels;
	private static Image mainBoxBorderImage;
	private static Image heartImage;
	private static Image bagImage;
	private static Image menuTopBackImage;
	private static Image highlightImage;
	private static Image panelImage;
	private static Image flagImage;
	private static Image[] imageFrames;
	private static Image[] iconFrames;
	private static Image[] digitFrames;
	private static Image leftRightArrows;
	private static Image knobImage;
	private static short cursorStep;
	private static int cloudCount;
	private static boolean cloudsInitialized;
	private static int[] cloudX;
	private static int[] cloudY;
	private static int[] cloudSpeed;
	private static byte[] cloudDirection;
	private static boolean cloudsMoving;
	static byte[][] tileTable;
	private static byte resultCode;
	private static int rowIndex;
	private static Actor cachedSprite;
	private static byte blinkTimer2;
	private static byte phase2;
	private static byte choice;
	private static boolean confirmed;
	private static short cursorX;
	private static short cursorSlot;
	private static byte stageArea;
	private static Image bannerImage3;
	static Image coinImage;
	static Image barFill;
	private static Image barTick;
	private static Image barBorder;
	private static byte shopMode;
	private static Image barImage;
	private static Image badgeImage;
	private static Image buyOrSellImage;
	private static byte exitState;
	private static byte categoryIndex;
	private static int bobOffset;
	private static int bobTimer;
	private static boolean bobDown;
	private static byte column;
	private static byte colIndex;
	private static byte pageIndex;
	private static byte phase;
	static int cursorIndex;
	private static int currentView;
	private static int layoutModeA;
	private static int layoutModeB;
	private static byte blinkOffset;
	private static byte blinkTimer;
	private static boolean blinkReversed;
	private static int gridCols;
	private static int gridRows;
	private static int gridPadding;
	private static int focusIndex2;
	private static int altIndex;
	private static int[][] hitBoxes;
	private static int[][] hitRegions;
	private static int[][] buttonBoxes;
	private static int[][] arrowBoxes;
	private static int[][] commandMapUp;
	private static int[][] commandMapDown;
	static final byte[] iconIds;
	private static byte shortcutSlot;
	static short[] rankBuffer;
	private static byte itemGridCols;
	private static byte itemGridRows;
	private static byte nameState;
	private static byte menuSelect;
	private static byte hintState;
	private static int[] labelIds;
	private static int[] valueIds;
	private static int[][] bannerIds;
	private static int[][] iconIds2;
	private static int[][] frameIds;
	private static int[] buttonIds;
	private static byte[][] buttonOffsets;
	private static boolean busy;
	private static byte pendingAction;
	private static int[] purchaseIndices;
	private static byte[][] slotLayout;
	private static byte lastState;
	private static byte cursor;
	private static byte defaultLevel;
	private static boolean equipChanging;
	static Vector inventory;
	private static short loadedCount;
	private static byte itemTab;
	private static Vector itemList;
	private static Vector doneTasks;
	private static boolean cacheReady;
	private static short[] slotIds;
	private static int[] slotValues;
	private static byte[] cardTypes;
	private static byte[] cardLevels;
	private static byte[] cardStates;
	private static byte[] cardFlags;
	private static int currentScore;
	private static boolean introDone;
	private static boolean pendingSave;
	private static Image cardBack;
	private static Image numRmsImage;
	private static Image gemSlotImage;
	private static Image gaugeImageB;
	private static Image wqJiangjiStrImage;
	private static Image flameImage;
	private static Image sthNameImage;
	private static short[][] wqJiangjiStrRects;
	private static short[][] menuStrCells;
	private static Image backdrop;
	static Image cursorImage;
	private static Image alertImage;
	private static Image shopSignImage;
	private static Image lotterySignImage;
	private static Image[] menuSmallBackImages;
	private static Image taskItemBackImage;
	private static Image headerImage;
	private static Image[] cardCorners;
	private static Image[] menuSmallBack2Images;
	private static Image[] menuSmallBack3Images;
	private static Font menuFont;
	private static boolean fontLoaded;
	private static int[] keyQueue;
	private static int lastSelection;
	static int lastKey;
	static int menuPage;
	static int lastAction;
	private static int[][] hitZones;
	private static int[][] softKeyBoxes;
	static boolean dirty2;
	static boolean rightActive;
	static boolean musicOn;
	static boolean cinematic;
	private static Player music;

    /**
     * This array is not final, so the reference can be replaced while running, and its elements
     * are writable too. It holds 18 distinct values in no sorted order (20 comes before 17, and 15
     * sits near the end). A membership test has to scan every entry; a binary search over it would
     * give wrong answers.
     */
    private static int[] excludedIds = {20, 17, 19, 21, 34, 35, 32, 30, 31, 36, 22, 23, 24, 25, 26, 27, 15, 28};
      /**
       * Static fields without an initializer start at the language defaults: 0, false or null.
       * This array stays null until it is assigned, so indexing it or reading its length before
       * then throws NullPointerException.
       */
      private static int[] includedIds;
      private static int loadStep;
      static boolean paused2;
      private static String[] gliNames;
      /**
       * Byte fields like this one hold -128..127. Incrementing past 127 wraps to -128 with no
       * error, so counters and frame indexes kept in bytes must stay below that bound.
       */
      static byte animMode;
      /**
       * This array is public, static and not final, so any class can replace the array or its
       * elements. A change made elsewhere shows up in every reader.
       */
      public static Image[] stageImages;
      static FrameSet[] tiles;
      static byte[] collisionData;
      static int[] spriteOffsets;
      /**
       * Entries are signed 16-bit values (-32768..32767). A value of 40000 stored here reads back
       * as -25536 unless it is masked with 0xFFFF when read.
       */
      static short[] mapData;
      private static int blockCount;
      static Actor[] actors;
      static short[] actorIndex;
      private static short[] prevActorIndex;
      static int actorCount;
      private static int freeActorHead;
      private static short[] drawOrderNext;
      private static int drawCursor;
      private static int[] actorIds;
      private static int activeActorCount;
      private static int groupCount;
      private static short[] effectIds;
      private static byte[] effectTypes;
      /**
       * A short[][] is an array of independent rows that may differ in length or be null. Code
       * must check each row's own length rather than assume a rectangle.
       */
      private static short[][] effectParts;
      /**
       * This is a three-level jagged array. Each inner level can have its own length, so bounds
       * must be checked at every level separately.
       */
      static byte[][][] effectData;
      static int levelIndex;
      static int sceneTick;
      static int pendingTicks;
      static int remainingTicks;
      private static Player player;
      private static boolean gameStarted;
      private static int focusXOverride;
      private static int focusYOverride;
      private static int focusXFlag;
      private static int focusYFlag;
      static int cursorX3;
      static int frameCounter3;
      private static int cameraCenterX;
      private static int bonusEnd;
      private static int actorSlotCount;
      static int[] slotIndexes;
      static short[] delays;
      private static int frameCounter2;
      static boolean exitRequested;
      private static long frameStart;
      private static byte scrollStep;
      private static Image interfaceBack;
      static Image logoImage;
      static byte borderLeft;
      static byte borderTop;
      static byte borderRight;
      static byte borderBottom;
      static byte animFrame;
      static Image bgImage;
      static Image background;
      static Image shadowImage;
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
      static boolean loaded;
      /**
       * Instance fields, unlike the static ones around them, start again at 0, false or null in
       * each new MainCanvas. Values kept here do not carry over to another instance.
       */
      private int playerState;
      private static byte addIconBlink;
      private static boolean confirmPending;
      private static int coinCount;
      private static int barOffset;
      static int screenId;
      private static byte prevState;
      static Graphics screenGraphics;
      private int lastScreenState;
      boolean dirty;
      private Image[] actorImages;
      private boolean gameOver;
      private static Image[] frameImages;
      private static byte frameCornerW;
      private static byte frameCornerH;
      private static byte smallMemoryWidth;
      private static byte smallMemoryHeight;
      private int difficulty;
      private int bottomOption;
      private int level;
      private static boolean noSaveShown;
      private boolean exitFlag;
      private static byte aboutPages;
      private static byte aboutScroll;
      private static byte animCounter;
      private static byte animPhase;
      private short[] attackTargets;
      private short[] keyCodesB;
      private static Image barCapImage;
      private static Camera[] barSprites;
      static Camera[] iconSprites;
      private int[] itemIds;
      private byte upgradeUnit;
      private static short selectedIndex;
      static Camera camera;
      static PlayerStats[] units;
      private static int stateFlags;
      private static int goalTotal;
      private static Image[] menuSmallImages;
      private static Image probarImage;
      private static Image shopImageB;
      private static Image[] infoBarImages;
      private static Image arrowIcon;
      private static Image emptyIcon;
      private static Image addIconImage;
      private static Image levelLabelImage;
      static Image[] numberImages;
      private static Image[] menuBack3Images;
      private static Image[] menuBack4Images;
      private static byte menuBack4Width;
      private static byte menuBack4Height;
      private static Image[] moneyImages;
      private static Image gaugeImageA;
      private static byte colOffset;
      private static Image gaugeImageC;
      private static Image gaugeImageD;
      static Image propsTipBackImage;
      private static byte tileWidth;
      private static byte tileHeight;
      private static Image hudImageA;
      private static Image hudImageB;
      private static Image hudImageF;
      static Image backImage;
      private static Image emptySlotIcon;
      private static Image[] arrowImages;
      private static Image backdropImage;
      private static Image[] weaponNames1;
      private static Image[] weaponNames2;
      private static Image[] weaponNames3;
      private static Image menuStrImage;
      private static Image[] skillBoxImages;
      private static Image[] tipFrameImages;
      private static Image[] cornerImages;
      private static byte frameTileW;
      private static byte frameTileH;
      private static Image softKeyLabels;
      private static Image[] barImages;
      private static byte barInset;
      private static byte barHeight2;
      private static Image effectImageC;
      private static Image mapTitleNameImage;
      private static byte barWidth;
      private static byte mapTitleHeight;
      private static byte menuSmallBack2Width;
      private static byte menuSmallBack2Height;
      private static int keysPressed;
      private static int keysHeld;
      private static int keysReleased;
      private static int pendingKey;
      private static int holdFrames;
      private static int keyBits;
      private static int keyMaskD;
      private static int keyQueueWrite;
      private static int keyQueueRead;
      private static int pointerX;
      private static int pointerY;
      private static int resourceCount;
      private static byte[] resourceTable;
      private static int resourceEntries;
      private static String[] scriptArgs;
      private static byte[] packedFlags;
      private static Image loadingImage;
      private static int pendingStageId;
      private static int pendingSubId;
      /**
       * Both tables are jagged three-level byte arrays. Every level may have its own length, and
       * every entry is limited to -128..127.
       */
      static byte[][][] fontData;
      static byte[][][] spriteFrames;
      /**
       * DataInputStream reads multi-byte values such as readShort and readInt in big-endian order.
       * At end of stream, its readFully and readXxx methods throw EOFException instead of
       * returning a partial value.
       */
      private static DataInputStream dataStream;
      private static Image moveImageA;
      private static Image menuItemImage;
      private static Image menuItemSelectedImage;
      private static Camera healthMeter;
      private int[][] menuPositions;
      private static byte resourceA;
      private static byte resourceB;
      private static byte resourceC;
      private static byte resourceD;
      private static int[][] resourceOffsets;
      private static String[][] labelTable;
      static int[] mapWidthTiles;
      static int[] counts;
      static byte[][] mapTiles;
      private static int[] mapPixelWidth;
      private static int[] mapPixelHeight;
      static int frameCounter;
      private static Image[] hpSet;
      private static Image[] groundImages;
      private static String[][] hintTexts;
      private static String[][] menuTexts;
      private static Image buttonImageA;
      private static Image buttonImageB;
      private static Image buttonImageC;
      private static Image trailImage;
      private static Image trailShadowImage;
      private static Image buttonImageD;
      private static Image buttonImageE;
      private static Random random;
      private static int wheelCell;
      static boolean wheelStopped;
      private boolean scrolling;
      private static int wheelState;
      private static int rowCount;
      static int tick;
      private static int frameTick;
      private static int stepCount;
      private static int stepLength;
      private static int nextStep;
      private static int stepTarget;
      private static int scrollOffset;
      private static int prevIndex;
      private static int prevPrevIndex;
      private static int[] wheelItemIds;
      private static int[][] positions;
      private static Image slotArrowImage;
      private static Image blueArrow2Image;
      private static Image systemStr01Image;
      private static Image scrollImage;
      static Image frameImage;
      private static Image saveArrowImage;
      private static Image musicShakeImage;
      private static Image borderImage;
      private static Image gaugeImage;
      private static Image heartImage2;
      private static int menuIndex;
      private boolean confirming;
      private static boolean confirmFlag;
      private static boolean scrollDone;
      static boolean hasThirdOption;
      private static boolean optionsReady;
      private static int menuState;
      private static int blinkStep;
      private static int blinkTimer3;
      private static boolean blinkDirection;
      private static int selectedItem;
      private static int itemMode;
      private static int offsetA;
      private static int headerOffset;
      private static int blinkTick;
      private static boolean blinkReverse;
      private static Image slotsImage;
      private static Image edgeImage;
      private static Image slotImage;
      private static Image backgroundImage2;
      private static Image menuSoftKeyLabels;
      private static Image[] selectBackImages;
      private int selectedItem2;
      private int selectedSlot;
      private static byte attackState;
      private static byte menuLevel;
      private static byte inputMode;
      private static int arrowBob;
      private static int arrowTick;
      private static boolean arrowReverse;
      private byte fireKey;
      static int animTick;
      private static int rowHeight;
      private static int optionCursorX;
      private static int cursorY;
      private static int optionRow;
      private static int[] tab0XOffsets;
      private static int[] tab0YOffsets;
      private static int[] tab1XOffsets;
      private static int[] tab1YOffsets;
      private static int[] tab2XOffsets;
      private static int[] tab2YOffsets;
      private static int[] subTab0XOffsets;
      private static int[] subTab0YOffsets;
      private static int[] subTab1XOffsets;
      private static int[] subTab1YOffsets;
      private static int[] subTab2XOffsets;
      private static int[] subTab2YOffsets;
      private static int[] detailTab0XOffsets;
      private static int[] detailTab0YOffsets;
      private static int[] detailTab1XOffsets;
      private static int[] detailTab1YOffsets;
      private static int[] detailTab2XOffsets;
      private static int[] detailTab2YOffsets;
      private static int[] menuItemsMain;
      private static int[] slotColsA;
      private static int[] menuItemsAlt;
      private static int[] menuItemsExtra;
      private static int[] menuItemsShop;
      private static int[] menuYsA;
      private static int[] menuItemsBuy;
      private static int[] menuYsB;
      private static int[] subMenuXs;
      private static int[] subMenuYs;
      private static int[] altSubMenuXs;
      private static int[] altSubMenuYs;
      private static byte pendingAction2;
      private static boolean confirming2;
      private static byte lastTab;
      private static boolean hasSelection;
      private static boolean amountDialogOpen;
      private static short dialogChoice;
      private static short maxQuantity;
      private static byte lastSubTab;
      private static boolean inMenu;
      private static boolean quantityPromptOpen;
      private static boolean sellPending;
      private static int goldCost;
      private static boolean helpShown;
      private static byte quantity;
      private static byte maxSell;
      private static short buyQuantity;
      private static short maxBuy;
      private static boolean buyPending;
      private static int buyCost;
      private static boolean buyInsufficient;
      private static byte subMenuKind;
      private static String[] dialogLines;
      private int tick2;
      private static int dialogState;
    static int viewX;
    static int viewY;
    static Image num2Image;
    boolean until;
    static boolean enabled;
    static Actor[] entities;
    static int tickCount;
    static int stageValue;
    private static short[][] pointTable;
    private static byte musicCounter;
    private static Camera rankSprite;
    private static int[] KEY_BITS = {20, 17, 19, 21, 34, 35, 32, 30, 31, 36, 22, 23, 24, 25, 26, 27, 15, 28};
    static Image borderLeftImage;
    static Image roundImage;
    private static Image titleBackImage;
    static FrameSet[] frameSets;
    static short[] shortTable;
    public static Image[] images;
    static boolean stateFlag;
    static Image overlayImage;
    static int state;
    static boolean active;
    private static Image barActiveImage;
    private static Image panelActiveImage;
    private static Image titleImage;
    private static byte menuSelection;
    private short[] altMenuStates;
    private short[] menuStates;
    private static Image labelStrip;
    private static byte optionCursor;
    private static Image optionImage;
    private static byte itemIndex;
    private static byte listScroll;
    private static byte listRow;
    private static byte listColumn;
    private static byte listPage;
    private byte upgradeStep;
    private static boolean upgradeDone;
    static byte[][][] texts;
    static byte[][] rawText;
    private static int mainMenuTimer;
    private static boolean highlighted;
    static byte menuCursor;
    private static byte menuLayout;
    private static byte menuScroll;
	static int unitCount;
    private static boolean isWorking;
    static int gameMode;
    private static Image keyImage;
    private static Image hpBar;
    private static Image mpBar;
    private static Image xpBar;
    private static Image selectBoxImage;
    private static Image selectMemoryImage;
    private static Image taskTitleImage;
    private static Image titleShopImage;
    private static Image titleTigerImage;
	private static int[] fullStages;
	private static int loadCounter;
	static byte[] spriteData;
	static short[] spriteBounds;
	private static int animGroupCount;
	private static short[] animGroupIds;
	private static byte[] animCounts;
	private static short[][] animIds;
	static byte[][][] spriteFrameData;
	static Actor focusActor;
	private static boolean inTown;
	private static int spriteCount;
	static int[] spriteIds;
	static short spawnX;
	static short spawnY;
	static boolean spawnFlip;
	static int currentStageId;
	static int currentEntry;
	static short[] spriteStates;
	boolean running;
	static boolean repaintNeeded;
	static int pressedKeys;
	private static Image menuBackImage;
	private static Image menuFrameImage;
	private static Image menuCursorImage;
	private static Image menuTextImage;
	private static Image splashImage;
	private static Image startImage;
	static Image dialogImage;
	private static Image bottomImage;
	private static Actor titleActor;
	static Image plusImage;
	private static Image colorStarImage;
	private static Image grayStarImage;
	private static Image taskDoneImage;
	private static Image moneyBackImage;
	private static Image shopTitleImage;
	private static Image buySellImage;
	static short[] itemCounts;
	static Camera stageMap;
	static PlayerStats[] playerStats;
	private static Image[] smallNumImages;
	private static Image hpBarImage;
	private static Image mpBarImage;
	private static Image[] faceImages;
	private static Image expBarImage;
	private static Image skillBackImage;
	private static Image skillIconImage;
	private static Image skillFrameImage;
	static Image[] effectImages;
	private static Image[] itemImages;
	private static Image[] equipImages;
	private static Image statusBackImage;
	private static Image equipBackImage;
	private static Image itemBackImage;
	private static Image itemFrameImage;
	static Image numberImage;
	private static Image shopBackImage;
	private static Image shopFrameImage;
	private static Image shopCursorImage;
	private static Image priceImage;
	private static Image countImage;
	private static Image shopIconImage;
	private static Image taskBackImage;
	private static Image taskFrameImage;
	private static Image mapBackImage;
	private static Image[] cursorImages;
	private static Image saveBackImage;
	private static Image saveFrameImage;
	private static Image helpImage;
	private static Image helpBackImage;
	private static Image optionBackImage;
	private static Image optionIconImage;
	static int cameraY;
	private static String[] strings;
	private static byte[] loadingSteps;
	private static int[] extraFullStages;
	static boolean leftAllyGone;
	static boolean rightAllyGone;
	static boolean autoSaved;
	static boolean stageChanging;
	private static int nextStageId;
	private static int nextEntryId;
	private static short[][] properties;
	static byte[][][] loadingFontData;
	private static Image moveTitleImage;
	private static Image moveIconImage;
	private static Image moveArrowImage;
	private static Image battleBackImage;
	private static Image battleFrameImage;
	private static Image battleIconImage;
	private static Image moveBoxImage;
	private static Image moveBoxShadowImage;
	private static Image resultImage;
	private static Image resultBackImage;
	private static Image blueArrowImage;
	private static Image blueArrowImage2;
	private static Image systemStrImage2;
	private static Image systemStrImage3;
	private static Image mainTaskImage;
	private static Image themeNameImage;
	private static Image themeIconImage;
	private static Image systemMenuImage;
	private static Image themeBarImage;
	private static Image themeBackImage;
	/**
	 * This field is public, static and not final, so any class can read or write it. Its value
	 * is shared by every instance.
	 */
	public static int expScale;
    private static int[] baseImageIds;
    static boolean eventMode;
    private static String[] imagePaths;
    static byte[] sharedData;
    private static short[] mapShorts;
    private static byte[] mapBytes;
    private static short[][] mapShortTable;
    static byte[][][] mapLayers;
    static int cursorRow;
    static int cursorColumn;
    static Actor currentActor;
    private static boolean actionPending;
    static short[] counters;
    static int[] stageValues;
    static short[] stageShorts;
    private static boolean stageReady;
    static Scene scene;
    private static byte tipWidth;
    private static Image tipBackground;
    private static Image interfaceBackground;
    static Image[] spareImages;
    static Image[] auxImages;
    static Image auxImage;
    private static Camera stageAnimator;
    private static Image bufferImage;
    private static boolean musicAvailable;
    private static byte[] subStageCounts;
    private static int stageIndex;
    static boolean modeFlag;
    static boolean viewFlag;
    static boolean inputFlag;
    static byte[][][] textGlyphs;
    static byte[][][] dialogGlyphs;
    private static int currentTrack;
    private static String[] trackNames;
    private static int volume;
    private static Image mapBackground;
    private static Image mapPoint;
    private static Image mapPointRed;
    private static Camera mapAnimator;
    private static String[][] textTable;
    static int[] mapWidths;
    static int[] mapHeights;
    private static int[] mapPixelWidths;
    private static int[] mapPixelHeights;
    private static Image[] tileImages;
    private static Image[] decorImages;
    private static String[][] tileImageNames;
    private static String[][] decorImageNames;
    private static int[] weights;
    private static int weightTotal;
    private int[] weightedTable;
    private static int weightedCount;

    static int stateValue;

    boolean activeFlag;

    // Touch input that Actor reads (and drops) along with its touch areas; no touch input reaches
    // it in this build, so it stays 0.
    static int pendingInput;

    private static int pointerState;

    static boolean optionFlag;

    static byte[][][] signTexts;


    static byte[][] byteTable;

    static int indexValue;

    private static int rowChoiceCount;
    /**
     * Candidate landing cells. Only the first rowChoiceCount entries are drawn from.
     */
    private int[] rowChoices;
    static int currentPage;
    static int viewOffset;
    static byte gameState;

	// Starting values of the screen, menu, item and resource state
	static {
		// Not in ascending order: 8 precedes 7, and 3, 5 and 6 are absent. An id therefore cannot
		// serve as an index into this array.
		shopItemIds = new int[] { 0, 1, 2, 4, 8, 7, 9, 10, 11, 12, 13, 14, 15 };
		colorTable = new int[] { 5, 6, 3 };
		bonusIds = new int[] { 16 };
		baseImageIds = new int[] { 0, 1, 5, 6, 2 };
		// Empty arrays rather than null, so a loop over them runs zero times and needs no null
		// check.
		pendingIds = new int[0];
		pendingCodes = new int[0];
		paused = false;
		listedIds = new int[] { 30 };
		// prepareStage reads the same list under this name.
		fullStages = listedIds;
		currentStage = null;
		messages = new Vector();
		loadCounter = 0;
		scratch = new short[4];
		// The stage loader clears the same four counters under this name.
		counters = scratch;
		cameraLocked = false;
		spawnX = -1;
		spawnY = -1;
		spawnFlip = false;
		lastKey2 = -1;
		loading = false;
		frameCount = 0;
		shakeOffset = 4;
		backgroundStage = 0;
		currentScene = null;
		hero = null;
		lastHideTime = 0L;
		tipStripImage = null;
		playHpImages = new Image[3];
		iconImages = new Image[2];
		playExpImages = new Image[3];
		// All three rows hold the same point, so any row 0 to 2 gives (55, 303). exitPoints
		// likewise gives (87, 270) for every row.
		spawnPoints = new short[][] { { 55, 303 }, { 55, 303 }, { 55, 303 } };
		exitPoints = new short[][] { { 87, 270 }, { 87, 270 }, { 87, 270 } };
		cloudImage = null;
		key = 0;
		actionType = 0;
		dialogOpen2 = false;
		barState = 0;
		barFrame = 0;
		flashing = false;
		flashStep = 0;
		flashCycles = 0;
		flashCell = 0;
		loadProgress = 0;
		screenFrames = 0;
		cameraX = 0;
		bossDefeated = false;
		fireHeld = false;
		introIndex = 0;
		musicOn2 = false;
		bonusLevel = 0;
		keyCodes = new int[] { -10, 37, -10, -10, -10, 11, 12, 4, 5 };
		actionCount = 0;
		animating = false;
		frameIndex = 0;
		currentFrame = 0;
		animIndex = 0;
		// Rows differ in length (16, 10, 0 and 0), so an index into a row must be bounded by that
		// row's own length. Rows 2 and 3 hold no frames at all. Both filled rows end at 0.
		animFrames = new int[][] {
			{ -90, -80, -70, -60, -50, -40, -30, -20, 10, 5, 0, 5, 2, 5, 2, 0 },
			{ -90, -60, -30, 10, 0, 5, 2, 5, 2, 0 },
			new int[0],
			new int[0]
		};
		backImageA = null;
		backImageB = null;
		anyKeyImage = null;
		backgroundImage = null;
		backImageE = null;
		backImageF = null;
		backImageG = null;
		cloudArrow = null;
		gemImage = null;
		backImageH = null;
		mainBoxImage = null;
		armorImage = null;
		upDownArrows = null;
		autoMemoryImage = null;
		autoTopTipsImage = null;
		menuInfoBoxImage = null;
		sceneSoftKeyLabels = null;
		mainBoxBorderImage = null;
		heartImage = null;
		bagImage = null;
		menuTopBackImage = null;
		highlightImage = null;
		panelImage = null;
		flagImage = null;
		imageFrames = null;
		iconFrames = null;
		digitFrames = null;
		leftRightArrows = null;
		knobImage = null;
		short[] shortKeyCodes = { 47, 11, 12, 4, 5 };
		cursorStep = 10;
		cloudCount = 10;
		cloudsInitialized = false;
		// These four lengths come from cloudCount, so its assignment must stay above them. Static
		// fields start at 0, so setting cloudCount after this point would leave every cloud array
		// empty.
		cloudX = new int[cloudCount];
		cloudY = new int[cloudCount];
		int cloudCountCopy = cloudCount;
		cloudSpeed = new int[cloudCount];
		cloudDirection = new byte[cloudCount];
		cloudsMoving = true;
		// Positions 2k and 2k+1 of each row hold the same value. So row 0 at index 5 gives 3, and
		// row 1 at index 5 gives 2.
		tileTable = new byte[][] { { 0, 0, 1, 1, 3, 3, 4, 4 }, { 0, 0, 1, 1, 2, 2, 3, 3 } };
		resultCode = 0;
		rowIndex = 0;
		cachedSprite = null;
		int[] shakeSteps = { 30, 20, 10, 0, -5, -2, 0 };
		blinkTimer2 = 0;
		phase2 = 0;
		choice = 0;
		confirmed = false;
		cursorX = 0;
		cursorSlot = 0;
		stageArea = 0;
		bannerImage3 = null;
		coinImage = null;
		barFill = null;
		barTick = null;
		barBorder = null;
		shopMode = 0;
		barImage = null;
		badgeImage = null;
		buyOrSellImage = null;
		exitState = 0;
		categoryIndex = 0;
		bobOffset = 0;
		bobTimer = 0;
		bobDown = false;
		column = 0;
		colIndex = 0;
		pageIndex = 0;
		phase = 0;
		cursorIndex = 0;
		currentView = 0;
		layoutModeA = 1;
		layoutModeB = 2;
		blinkOffset = 0;
		blinkTimer = 0;
		blinkReversed = false;
		gridCols = 5;
		gridRows = 10;
		gridPadding = 5;
		focusIndex2 = 0;
		altIndex = 1;
		hitBoxes = new int[][] { { 42, 115, 25, 27 }, { 105, 115, 25, 27 } };
		hitRegions = new int[][] { { 61, 96, 25, 17 }, { 156, 96, 25, 17 } };
		buttonBoxes = new int[][] { { 67, 99, 25, 20 }, { 160, 99, 25, 20 } };
		arrowBoxes = new int[][] { { 39, 109, 21, 25 }, { 111, 109, 21, 25 } };
		commandMapUp = new int[][] { { 26, 64, 17, 25 }, { 200, 64, 17, 25 } };
		commandMapDown = new int[][] { { 92, 154, 27, 25 }, { 122, 154, 27, 25 } };
		int[][] slotRects = { { 95, 258, 20, 20 }, { 124, 258, 20, 20 }, { 152, 258, 20, 20 }, { 182, 258, 20, 20 },
				{ 212, 258, 20, 20 } };
		short[][] slotCoords = { { 4, 238 }, { 32, 238 }, { 190, 238 }, { 220, 239 }, { 220, 218 } };
		iconIds = new byte[] { 1, 3, 7, 9, 0 };
		shortcutSlot = 0;
		// Sized from iconIds, so iconIds must be assigned first. Its 5 entries shifted left by 1
		// give 10 shorts, twice the icon count.
		rankBuffer = new short[iconIds.length << 1];
		itemGridCols = 5;
		itemGridRows = 3;
		nameState = 0;
		menuSelect = 0;
		hintState = 0;
		labelIds = new int[] { 54, 55, 56 };
		valueIds = new int[] { 57, 58, 59 };
		// These three 3×5 id grids continue the run begun by labelIds (54), valueIds and buttonIds
		// (ending at 68) with no gap. bannerIds[r][c] is 69 + 5r + c, iconIds2[r][c] is 84 + 5r +
		// c, and frameIds[r][c] is 99 + 5r + c. Their 3×5 shape matches itemGridRows and itemGridCols.
		bannerIds = new int[][] { { 69, 70, 71, 72, 73 }, { 74, 75, 76, 77, 78 }, { 79, 80, 81, 82, 83 } };
		iconIds2 = new int[][] { { 84, 85, 86, 87, 88 }, { 89, 90, 91, 92, 93 }, { 94, 95, 96, 97, 98 } };
		frameIds = new int[][] { { 99, 100, 101, 102, 103 }, { 104, 105, 106, 107, 108 }, { 109, 110, 111, 112, 113 } };
		buttonIds = new int[] { 60, 61, 62, 63, 64, 65, 66, 67, 68 };
		// Four offsets that cover a 2×2 grid on a step of 24: (0,0), (24,0), (0,24) and (24,24).
		buttonOffsets = new byte[][] { { 0, 0 }, { 24, 0 }, { 0, 24 }, { 24, 24 } };
		busy = false;
		pendingAction = 0;
		purchaseIndices = new int[] { 2, 3, 4, 5 };
		// Byte tables such as this one, tileTable, buttonOffsets, subStageCounts, loadingSteps and
		// iconIds only hold -128 to 127. A larger value here needs a wider element type. Negative
		// entries such as -15 are stored as written.
		slotLayout = new byte[][] { { 0, 90, -15 }, { 1, 5, 12 }, { 0, 90, 11 }, { 1, 5, 36 }, { 0, 90, 36 } };
		lastState = 0;
		cursor = 0;
		defaultLevel = 5;
		equipChanging = false;
		// These Vectors are created empty here, as messages is above, so readers see size 0 rather
		// than null.
		inventory = new Vector();
		loadedCount = 0;
		itemTab = 0;
		itemList = new Vector();
		doneTasks = new Vector();
		cacheReady = false;
		// All six slot and card arrays below have length 3, so only indexes 0 to 2 are valid in
		// each.
		slotIds = new short[3];
		slotValues = new int[3];
		cardTypes = new byte[3];
		cardLevels = new byte[3];
		cardStates = new byte[3];
		cardFlags = new byte[3];
		currentScore = 0;
		introDone = false;
		pendingSave = false;
		cardBack = null;
		numRmsImage = null;
		gemSlotImage = null;
		gaugeImageB = null;
		wqJiangjiStrImage = null;
		flameImage = null;
		sthNameImage = null;
		// In every row after the first, the second value equals the second plus fourth values of
		// the row before: 0 + 13 = 13, 39 + 13 = 52 and 52 + 11 = 63. A row appended after the
		// last would therefore start its second value at 63 + 14 = 77.
		wqJiangjiStrRects = new short[][] { { 0, 0, 48, 13 }, { 0, 13, 25, 13 }, { 0, 26, 25, 13 }, { 0, 39, 25, 13 },
				{ 0, 52, 38, 11 }, { 0, 63, 16, 14 } };
		menuStrCells = new short[][] { { 0, 0, 41 }, { 0, 11, 21 }, { 0, 44, 21 }, { 21, 11, 21 }, { 21, 22, 21 },
				{ 21, 33, 21 }, { 21, 44, 21 }, { 21, 55, 21 }, { 21, 66, 21 } };
		backdrop = null;
		cursorImage = null;
		byte[][] tabRects = { { 0, 0, 22, 11 }, { 0, 11, 22, 11 }, { 0, 22, 22, 11 }, { 0, 33, 22, 11 },
				{ 0, 44, 22, 11 } };
		alertImage = null;
		shopSignImage = null;
		lotterySignImage = null;
		menuSmallBackImages = null;
		taskItemBackImage = null;
		headerImage = null;
		cardCorners = null;
		menuSmallBack2Images = null;
		menuSmallBack3Images = null;
		// Font.getFont returns the closest font the device offers, so text widths and heights
		// drawn with menuFont vary between handsets.
		menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fontLoaded = true;
		String[] dialogTexts = { "连接中，请稍后", "连接成功", "连接失败", "输入信息有误", "确定退出游戏？", " 是否开启声音？",
				"返回主菜单？" };
		keyQueue = new int[6];
		lastSelection = 3;
		lastKey = 4;
		int[][] touchKeyRects = { { 440, 89, 112, 80 }, { 440, 170, 112, 80 }, { 440, 250, 112, 80 },
				{ 550, 89, 112, 80 }, { 550, 170, 112, 80 }, { 550, 250, 112, 80 } };
		menuPage = 0;
		lastAction = 1;
		int[][] touchAreasA = { { 0, 0, 50, 58 }, { 0, 58, 38, 98 } };
		int[][] touchAreasB = { { 150, 0, 50, 60 }, { 150, 60, 40, 99 } };
		int[][] touchAreasC = { { 60, 0, 82, 211 }, { 50, 40, 100, 130 }, { 40, 60, 120, 90 } };
		int[][] touchAreasD = { { 60, 210, 80, 150 }, { 40, 290, 120, 70 }, { 2, 314, 193, 47 } };
		int[][] touchAreasE = { { 0, 170, 60, 100 }, { 0, 247, 40, 53 } };
		int[][] touchAreasF = { { 140, 170, 60, 100 }, { 168, 275, 32, 37 } };
		int[][] touchAreasG = { { 200, 260, 100, 100 }, { 340, 260, 100, 100 } };
		int[][] arrowRects = { { 78, 86, 48, 32 }, { 78, 245, 48, 32 }, { 21, 157, 32, 48 }, { 158, 157, 32, 48 } };
		// Entries with a fifth value from 48 to 57 equal Canvas.KEY_NUM0 to KEY_NUM9. Here that is
		// 49, 51, 53, 55, 57 and 48, and their first four values repeat the rows of touchKeyRects.
		int[][] touchRegions = {
			{ 60, 0, 82, 211, -1 },
			{ 50, 40, 100, 130, -1 },
			{ 40, 60, 120, 90, -1 },
			{ 60, 210, 80, 150, -2 },
			{ 40, 290, 120, 70, -2 },
			{ 2, 314, 193, 47, -2 },
			{ 0, 170, 60, 100, -3 },
			{ 0, 247, 40, 53, -3 },
			{ 140, 170, 60, 100, -4 },
			{ 168, 275, 32, 37, -4 },
			{ 200, 260, 100, 100, -6 },
			{ 340, 260, 100, 100, -7 },
			{ 440, 250, 112, 80, 49 },
			{ 550, 250, 112, 80, 51 },
			{ 550, 170, 112, 80, 53 },
			{ 440, 89, 112, 80, 55 },
			{ 440, 170, 112, 80, 57 },
			{ 550, 89, 112, 80, 48 }
		};
		hitZones = new int[][] { { 41, 107, 28, 48 }, { 77, 109, 36, 41 }, { 119, 82, 53, 40 }, { 183, 197, 36, 38 } };
		// Nine rows, matching the nine entries of subStageCounts and nine rows of menuStrCells. The
		// last row is empty, so reading any field of row 8 throws ArrayIndexOutOfBoundsException.
		// The filled rows come in pairs that share their second and fourth values, such as 290 and
		// 33.
		softKeyBoxes = new int[][] {
			{ 0, 290, 54, 33 },
			{ 185, 290, 54, 33 },
			{ 2, 304, 55, 14 },
			{ 183, 304, 55, 14 },
			{ 38, 242, 27, 16 },
			{ 174, 242, 26, 16 },
			{ 3, 284, 55, 32 },
			{ 180, 284, 55, 32 },
			new int[0]
		};
		subStageCounts = new byte[] { 1, 14, 6, 9, 8, 8, 8, 8, 8 };
		loadingSteps = new byte[] { 16, 10, 5, 0 };
		extraFullStages = new int[] { 21, 34, 35, 30, 32, 31, 22, 23, 24, 25, 26, 27, 15, 28 };
		dirty2 = false;
		rightActive = false;
		musicOn = false;
		cinematic = false;
		currentTrack = -1;
		music = null;
		// Nine paths, and index 8 repeats the path at index 4.
		trackNames = new String[] { "/op", "/game_menu", "/g", "/m", "/lv1", "/lv2", "/lv3", "/lv4", "/lv1" };
		volume = 2;
		moveImageA = null;
		menuItemImage = null;
		menuItemSelectedImage = null;
		healthMeter = null;
		resourceA = 0;
		resourceB = 0;
		resourceC = 0;
		resourceD = 0;
		// Four rows, as many as the fields resourceA to resourceD.
		resourceOffsets = new int[][] { { 113, 160 }, { 200, 210 }, { 40, 210 }, { 117, 240 } };
		String[] bgNames = { "/background1_1", "/background1_2", "/background2_1", "/background2_2", "/wuli_32x32" };
		frameCounter = 0;
		// Fourteen rows, indexed 0 to 13, and row 0 is empty, so it yields no layers.
		// decorImageNames mirrors this table row for row, with the same row count, lengths and
		// numbers, so the two change together.
		tileImageNames = new String[][] {
			new String[0],
			{ "map_back_1.img", "map_back_4.img" },
			{ "map_back_3.img", "map_back_4.img" },
			{ "map_back_1.img", "map_back_4.img" },
			{ "map_back_2.img", "map_back_3.img" },
			{ "map_back_1.img" },
			{ "map_back_4.img" },
			{ "map_back_3.img" },
			{ "map_back_2.img" },
			{ "map_back_3.img" },
			{ "map_back_1.img" },
			{ "map_back_2.img" },
			{ "map_back_4.img" },
			{ "map_back_1.img" }
		};
		decorImageNames = new String[][] {
			new String[0],
			{ "map_Front_1.img", "map_Front_4.img" },
			{ "map_Front_3.img", "map_Front_4.img" },
			{ "map_Front_1.img", "map_Front_4.img" },
			{ "map_Front_2.img", "map_Front_3.img" },
			{ "map_Front_1.img" },
			{ "map_Front_4.img" },
			{ "map_Front_3.img" },
			{ "map_Front_2.img" },
			{ "map_Front_3.img" },
			{ "map_Front_1.img" },
			{ "map_Front_2.img" },
			{ "map_Front_4.img" },
			{ "map_Front_1.img" }
		};
		buttonImageA = null;
		buttonImageB = null;
		buttonImageC = null;
		trailImage = null;
		trailShadowImage = null;
		buttonImageD = null;
		buttonImageE = null;
		weights = new int[] { 11, 10, 7, 7, 5, 15, 11, 10, 7, 6, 5, 3, 2, 1 };
		weightTotal = 0;
		weightedCount = 0;
		// One Random, created once here, serves the whole class.
		random = new Random();
		wheelCell = 0;
		wheelState = 0;
		rowCount = 0;
		tick = 0;
		frameTick = 0;
		stepCount = 1;
		stepLength = 14;
		nextStep = 1;
		stepTarget = 1;
		scrollOffset = 0;
		prevIndex = 0;
		prevPrevIndex = 0;
		wheelItemIds = new int[] { 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
		// The 14 points trace the border of a 100 by 69 box clockwise from the top-left. x steps
		// by 25 along the top and bottom, and y steps by 23 down the sides. weights, wheelItemIds
		// and extraFullStages also have 14 entries, and stepLength starts at 14.
		positions = new int[][] {
			{ 0, 0 },
			{ 25, 0 },
			{ 50, 0 },
			{ 75, 0 },
			{ 100, 0 },
			{ 100, 23 },
			{ 100, 46 },
			{ 100, 69 },
			{ 75, 69 },
			{ 50, 69 },
			{ 25, 69 },
			{ 0, 69 },
			{ 0, 46 },
			{ 0, 23 }
		};
		slotArrowImage = null;
		blueArrow2Image = null;
		systemStr01Image = null;
		scrollImage = null;
		frameImage = null;
		saveArrowImage = null;
		musicShakeImage = null;
		borderImage = null;
		gaugeImage = null;
		heartImage2 = null;
		menuIndex = 0;
		confirmFlag = false;
		scrollDone = false;
		hasThirdOption = false;
		optionsReady = false;
		// -1 lies below every array index. menuState, dialogState and currentTrack must be tested
		// before any use as an index, because indexing with -1 throws.
		menuState = -1;
		int[][] listRowsShort = { { 77, 116, 90, 17 }, { 77, 138, 90, 17 }, { 77, 160, 90, 17 }, { 77, 182, 90, 17 },
				{ 77, 204, 90, 17 } };
		int[][] listRowsLong = { { 77, 106, 90, 17 }, { 77, 128, 90, 17 }, { 77, 150, 90, 17 }, { 77, 172, 90, 17 },
				{ 77, 194, 90, 17 }, { 77, 216, 90, 17 } };
		blinkStep = 0;
		blinkTimer3 = 0;
		blinkDirection = false;
		selectedItem = 0;
		itemMode = 0;
		offsetA = 0;
		headerOffset = 0;
		blinkFrame = 0;
		blinkTick = 0;
		blinkReverse = false;
		slotsImage = null;
		edgeImage = null;
		slotImage = null;
		backgroundImage2 = null;
		menuSoftKeyLabels = null;
		selectBackImages = new Image[4];
		int[] tabIndicesA = { 0, 1, 2, 3, 4, 5, 6 };
		int[] tabIndicesB = { 0, 1, 2, 3, 4, 5, 6 };
		attackState = 0;
		menuLevel = 0;
		inputMode = 0;
		arrowBob = 0;
		arrowTick = 0;
		arrowReverse = false;
		animTick = 0;
		rowHeight = 16;
		optionCursorX = 0;
		cursorY = 0;
		optionRow = 0;
		// Each XOffsets array lists 0 to n-1 and matches its YOffsets partner in length. Every
		// YOffsets list in this group ends with 126.
		tab0XOffsets = new int[] { 0, 1, 2, 3 };
		tab0YOffsets = new int[] { 123, 124, 125, 126 };
		tab1XOffsets = new int[] { 0, 1 };
		tab1YOffsets = new int[] { 125, 126 };
		tab2XOffsets = new int[] { 0, 1 };
		tab2YOffsets = new int[] { 125, 126 };
		subTab0XOffsets = new int[] { 0, 1 };
		subTab0YOffsets = new int[] { 127, 126 };
		subTab1XOffsets = new int[] { 0, 1 };
		subTab1YOffsets = new int[] { 127, 126 };
		subTab2XOffsets = new int[] { 0, 1 };
		subTab2YOffsets = new int[] { 127, 126 };
		detailTab0XOffsets = new int[] { 0, 1 };
		detailTab0YOffsets = new int[] { 128, 126 };
		detailTab1XOffsets = new int[] { 0, 1 };
		detailTab1YOffsets = new int[] { 128, 126 };
		detailTab2XOffsets = new int[] { 0, 1 };
		detailTab2YOffsets = new int[] { 128, 126 };
		menuItemsMain = new int[] { 0, 1, 2 };
		slotColsA = new int[] { 122, 126 };
		menuItemsAlt = new int[] { 0, 1 };
		menuItemsExtra = new int[] { 122, 126 };
		menuItemsShop = new int[] { 0, 1 };
		menuYsA = new int[] { 129, 126 };
		menuItemsBuy = new int[] { 0, 1 };
		menuYsB = new int[] { 129, 126 };
		subMenuXs = new int[] { 0, 1, 2 };
		subMenuYs = new int[] { 130, 131, 126 };
		altSubMenuXs = new int[] { 0, 1 };
		altSubMenuYs = new int[] { 132, 126 };
		int[] subKindIndices = { 0, 1, 2 };
		int[] subKindIds = { 122, 127, 126 };
		pendingAction2 = 0;
		confirming2 = false;
		lastTab = 0;
		hasSelection = false;
		amountDialogOpen = false;
		dialogChoice = 1;
		maxQuantity = 10;
		lastSubTab = 0;
		inMenu = false;
		quantityPromptOpen = false;
		sellPending = false;
		goldCost = 0;
		helpShown = false;
		quantity = 1;
		maxSell = 99;
		buyQuantity = 1;
		maxBuy = 0;
		buyPending = false;
		buyCost = 1;
		buyInsufficient = false;
		subMenuKind = 0;
		String[] categoryNames = { "药", "装", "材" };
		dialogLines = new String[] { "购买金钱", "双倍经验", "人物升级" };
		dialogState = -1;
		expScale = 170;
	}

    // The one game canvas. The arena's host and the score hand-off exist before the run loop
    // starts; the frame sets, the property table and the sound prompt's images load once, then the
    // logo shows.
    Display() {
        currentScene = new GameScene();
        hero = new ScoreSubmitter();
        loadResources();
        loadProperties();
        Scene.loadScenes("/sceneList.bin");
        // the story events (Keys.events) that cutscene keys run; no line names their file
        GameEvent.loadEvents("/eventList.bin");
        // the level-up table (PlayerStats.entries, indexed by level + 1); no line names its file
        PlayerStats.loadTable("/levelList.bin");
        loadSoundImages();
        // the game menu's entries, in the order processMenuInput previews them: stats (30), bag
        // (31), equipment (39), level-up (38), skills (32, the menu's view) and system (43)
        menuStates = new short[] {30, 31, 39, 38, 32, 43};
        altMenuStates = menuStates;
        // the skills screen's red names: the first three of the text run 54..113 (labelIds)
        itemIds = labelIds;
        // the tracks ship with the game (trackNames, .mid)
        musicAvailable = true;
        // the town's seven map points (drawMainFrame); where they stand isn't in the code
        menuPositions = new int[7][2];
        // the lottery wheel's landing cells, each as often as its weight; it starts stopped (handleKeys)
        initWeightTable();
        fillWeightTable();
        rowChoices = weightedTable;
        rowChoiceCount = weightTotal;
        wheelStopped = true;
        changeState(18);
    }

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
        stopMusic();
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
     * Resets pendingAction, screenFrames and loadProgress on every change, and remembers the old
     * screen in prevState.
     */
    static void changeState(int state) {
        pendingAction = (byte) 0;
        prevState = (byte) screenId;
        screenId = state;
        screenFrames = 0;
        loadProgress = 0;
        // screenId already holds the new state here, so both the per-state setup and updateLayout
        // see it.
        switch (screenId) {
            case 4: {
                aboutScroll = 0;
                aboutPages = 9;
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
                shopMode = (byte) 0;
                break;
            }
            case 50: {
                introIndex = 0;
                break;
            }
        }
        updateMusic();
        System.gc();
    }

    /**
     * The menu fields are reset and the list is built before changeState(25), so the new state
     * starts with an initialised list.
     */
    private static void openPauseMenu() {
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
        // The script argument, a string of /s.bin, must be a decimal event number; anything else
        // throws NumberFormatException.
        int eventId = Integer.parseInt(strings[index]);
        Keys.eventRunning = true;
        GameEvent event = Keys.events[eventId];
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
                            actor.getBounds(0, Actor.boundsBuf);
                            // Positions are fixed point with 8 fractional bits; posX 0x1280 gives
                            // x = 18.
                            x = actor.posX >> 8;
                            y = Actor.boundsBuf[1];
                            flip = actor.flipX;
                        }
                    }
                }
                byte[][] lines = event.lines;
                SpeechBubble bubble = new SpeechBubble(lines, event.width, x, y, flip);
                messages.addElement(bubble);
                changeState(10);
                break;
            }
            case 1: {
                boolean advance = true;
                // Scene 10 is the final stage; slot 2 is rebuilt with the class of unit 0 and
                // skill row 22.
                if (currentStage == Scene.scenes[10]) {
                    Keys.endingReached = true;
                    short classId = units[0].level;
                    units[2] = null;
                    units[2] = new PlayerStats(classId);
                    units[2].setSkills(properties[22]);
                    currentStage.nav = 2;
                    currentStage.computeRating();
                    currentStage.updateState();
                    recordSlot(0);
                    hero.setScore(currentStage.levelPoints);
                    hero.setState((byte) 1);
                    hero.setBusy(true);
                } else if (event.col == 0 && event.width - 1 == 0 && Actor.cleared) {
                    advance = false;
                    currentStage.nav = 2;
                    currentStage.updateState();
                    if (Keys.isPhase((byte) 1)) {
                        Keys.setPhase((byte) 10);
                    }
                    Scene.refreshStates();
                    enterStage(0, 0);
                    changeState(7);
                    currentStage.computeRating();
                    recordSlot(0);
                    hero.setScore(currentStage.levelPoints);
                    hero.setState((byte) 1);
                    hero.setBusy(true);
                }
                if (advance) {
                    currentStage.levelIndex++;
                    if (event.getTarget() != -1) {
                        currentStage = Scene.findScene(event.getTarget());
                        Scene.enterScene(currentStage);
                    }
                    if (Scene.gameWon) {
                        currentStage.nav = 2;
                        currentStage.updateState();
                        currentStage.computeRating();
                        hero.setScore(currentStage.levelPoints);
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

    private void unloadStage() {
        createActors(true);
        tipStripImage = null;
        interfaceBack = null;
        int i = 0;
        // Three HP and Exp images, but only two MP images.
        while (i < 3) {
            playHpImages[i] = null;
            playExpImages[i] = null;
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

    private static void loadBattleImages() {
        if (currentStageId == 0) {
            return;
        }
        // Only the tip back, interface back and bar images are cached; the images after logoImage
        // are reloaded on every call.
        if (tipStripImage == null) {
            tipStripImage = loadImage("/tip_back.img");
        }
        // Sizes are kept as bytes, so these images must stay within 127 pixels on that side.
        scrollStep = (byte) tipStripImage.getWidth();
        tipStripImage.getHeight();
        if (interfaceBack == null) {
            interfaceBack = loadImage("/Interface_back.img");
        }
        int i = 0;
        while (i < 3) {
            if (playHpImages[i] == null) {
                playHpImages[i] = loadImage(new StringBuffer("/Play_HP").append(i + 1).append(".img").toString());
            }
            if (playExpImages[i] == null) {
                playExpImages[i] = loadImage(new StringBuffer("/Play_Exp").append(i + 1).append(".img").toString());
            }
            if (i < 2 && iconImages[i] == null) {
                iconImages[i] = loadImage(new StringBuffer("/Play_MP").append(i + 1).append(".img").toString());
            }
            ++i;
        }
        playHpImages[1].getWidth();
        playHpImages[1].getHeight();
        borderLeft = (byte) iconImages[0].getWidth();
        borderTop = (byte) iconImages[0].getHeight();
        playExpImages[1].getWidth();
        borderRight = (byte) playExpImages[1].getHeight();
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

    private static void loadEffects() {
        // initMenus runs even when currentStageId is 0; only the cloud setup is skipped.
        initMenus();
        if (currentStageId == 0) {
            return;
        }
        // cloudBar is recreated on every call, while cloudImage is loaded only once.
        cloudBar = new Camera(36, 9, false);
        if (cloudImage == null) {
            cloudImage = loadImage("/interfaceCloud.img");
        }
    }

    /**
     * Draws one frame. Nothing is drawn during a cinematic. Stage 0 draws the menu screen, handles
     * its input and returns early; any other stage draws the in-game HUD.
     */
    private void drawMainFrame() {
        if(Display.cinematic) {
            return;
        }
        if(Display.currentStageId == 0) {
            screenGraphics.drawImage(Display.moveImageA, 0, 0, 20);
            screenGraphics.drawImage(Display.interfaceBack, 0, 375, 36);
            drawTransformed(screenGraphics, Display.interfaceBack, 0, 0, Display.interfaceBack.getWidth(), Display.interfaceBack.getHeight(), 2, 120, 320 - Display.interfaceBack.getHeight() + 55);
            for(int i = 0; i <= 240; i += Display.scrollStep) {
                screenGraphics.drawImage(Display.tipStripImage, i + 0, 320 - Display.interfaceBack.getHeight() - Display.tipStripImage.getHeight() + 56 + 5, 0);
            }
            Display.drawPanelFrameOn(screenGraphics, -5, 170, 147, 32);
            Display.drawTopBar(screenGraphics, 40, 270, 48);
            // menu entries; the last one is shifted up and left
            for(int i = 0; i < this.menuPositions.length; ++i) {
                int last = 0;
                if(i == this.menuPositions.length - 1) {
                    last = 1;
                }
                if(i == Display.actionType) {
                    Display.drawRegion(Display.menuItemSelectedImage, 0, 0, Display.menuItemSelectedImage.getWidth(), Display.menuItemSelectedImage.getHeight(), 0, this.menuPositions[i][0] + 25 - last * 20, this.menuPositions[i][1] - 10 + 67 - last * 10, 17);
                } else {
                    Display.drawRegion(Display.menuItemImage, 0, 0, Display.menuItemImage.getWidth(), Display.menuItemImage.getHeight(), 0, this.menuPositions[i][0] + 25 - last * 20, this.menuPositions[i][1] - 10 + 67 - last * 10, 17);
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
                    screenGraphics.drawImage(Display.shopSignImage, 120, 278, 17);
                    break;
                }
                case 1: {
                    screenGraphics.drawImage(Display.lotterySignImage, 120, 277, 17);
                    break;
                }
                case 2: {
                    Display.drawTransformed(screenGraphics, Display.mapTitleNameImage, 0, 0, Display.barWidth, Display.mapTitleHeight / 4, 0, 90, 278);
                    break;
                }
                case 3: {
                    Display.drawTransformed(screenGraphics, Display.mapTitleNameImage, 0, (Display.mapTitleHeight / 4) * 1, Display.barWidth, Display.mapTitleHeight / 4, 0, 90, 278);
                    break;
                }
                case 4: {
                    Display.drawTransformed(screenGraphics, Display.mapTitleNameImage, 0, (Display.mapTitleHeight / 4) * 2, Display.barWidth, Display.mapTitleHeight / 4, 0, 90, 278);
                    break;
                }
                case 5: {
                    Display.drawTransformed(screenGraphics, Display.mapTitleNameImage, 0, (Display.mapTitleHeight / 4) * 3, Display.barWidth, Display.mapTitleHeight / 4, 0, 90, 278);
                    break;
                }
                case 6: {
                    screenGraphics.drawImage(Display.alertImage, 120, 279, 17);
                    break;
                }
            }
            Display.drawRegion(Display.sceneSoftKeyLabels, Display.sceneSoftKeyLabels.getWidth() / 2, 0, Display.sceneSoftKeyLabels.getWidth() / 2 + 1, Display.sceneSoftKeyLabels.getHeight(), 0, 215, 302, 20);
            Display.drawRegion(Display.sceneSoftKeyLabels, 0, 0, Display.sceneSoftKeyLabels.getWidth() / 2, Display.sceneSoftKeyLabels.getHeight(), 0, 7, 302, 20);
            if(Display.screenId == 8) {
                Display.tickAnimation(1);
            }
            Display.drawArrowImage(70 - arrowBob, 285, (byte)2);
            Display.drawArrowImage(155 + arrowBob, 285, (byte)3);
            // scrolling ticker text
            int frameWidth = Display.spriteFrames[Display.actionType + 176].length * 12;
            Display.drawTiledImage(screenGraphics, Display.backdrop, 0, 0, 240, 18);
            Display.drawGlyphs(Display.spriteFrames[Display.actionType + 176], screenGraphics, 240 + this.playerState, 3, frameWidth, 0, 65535);
            // The ticker moves 2 pixels left per frame and restarts at the right edge once its end
            // passes x 0. Menu moves reset it to 0, so new text starts from the right.
            this.playerState -= 2;
            if(240 + this.playerState + frameWidth < 0) {
                this.playerState = 0;
            }
            // While confirming, input is skipped. The item image blinks, shown when coinCount % 10
            // is 0 to 4. On the 21st tick the count resets and the state changes to 50.
            if(Display.confirmPending && Scene.scenes[0].nav == 2) {
                ++Display.coinCount;
                Display.actionType = 3;
                if(Display.coinCount % 10 < 5) {
                    screenGraphics.drawImage(Display.menuItemImage, 106, 177, 20);
                }
                if(Display.coinCount > 20) {
                    Display.coinCount = 0;
                    Keys.setPhase((byte)1);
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
                            if(Keys.storyPhase < 25) {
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
                            if(countUnitsOfType((byte)0) != countInCategory((byte)0)) {
                                SpeechBubble.addSmallIconAlt();
                                return;
                            }
                            Display.loadedCount = 0;
                            ScrollLayout.reset();
                            changeState(26);
                            break;
                        }
                        case 5: {
                            if(countUnitsOfType((byte)1) != countInCategory((byte)1)) {
                                SpeechBubble.addSmallIconAlt();
                                return;
                            }
                            Display.loadedCount = 0;
                            ScrollLayout.reset();
                            changeState(26);
                            break;
                        }
                        case 6: {
                            if(countUnitsOfType((byte)2) != countInCategory((byte)2)) {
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
                if(isPointInRect(Display.pointerX, Display.pointerY, Display.hitZones[0][0], Display.hitZones[0][1], Display.hitZones[0][2], Display.hitZones[0][3])) {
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
                                if(Keys.storyPhase < 25) {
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
                } else if(isPointInRect(Display.pointerX, Display.pointerY, Display.hitZones[1][0], Display.hitZones[1][1], Display.hitZones[1][2], Display.hitZones[1][3])) {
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
                } else if(isPointInRect(Display.pointerX, Display.pointerY, Display.hitZones[2][0], Display.hitZones[2][1], Display.hitZones[2][2], Display.hitZones[2][3])) {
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
                                if(Keys.storyPhase < 25) {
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
                } else if(isPointInRect(Display.pointerX, Display.pointerY, Display.hitZones[3][0], Display.hitZones[3][1], Display.hitZones[3][2], Display.hitZones[3][3])) {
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
                bubble.draw(screenGraphics);
                if(bubble.isFinished()) {
                    Display.messages.removeElementAt(i);
                    return;
                }
                break;
            }
            return;
        }
        resetClip();
        // loaded is true while the HUD is being drawn and goes false after Layout.draw.
        Display.loaded = true;
        if(Actor.bossDead) {
            Display.drawTiledImage(screenGraphics, Display.backdrop, 0, 0, 240, 320);
        }
        // addIconBlink is a byte. Resetting it when it wraps keeps addIconBlink % 10 non-negative for
        // the blinking below.
        if(++Display.addIconBlink < 0) {
            Display.addIconBlink = 0;
        }
        screenGraphics.drawImage(Display.interfaceBack, 0, 320, 36);
        Display.drawTransformed(screenGraphics, Display.interfaceBack, 0, 0, Display.interfaceBack.getWidth(), Display.interfaceBack.getHeight(), 2, 120, 320 - Display.interfaceBack.getHeight());
        for(int i = 0; i <= 240; i += Display.scrollStep) {
            screenGraphics.drawImage(Display.tipStripImage, i + 0, 320 - Display.interfaceBack.getHeight() - Display.tipStripImage.getHeight() + 6, 0);
        }
        screenGraphics.drawImage(Display.backdropImage, 0, 320 - Display.interfaceBack.getHeight() - Display.backdropImage.getHeight() + 9, 0);
        screenGraphics.drawImage(Display.cloudImage, 10, 245, 20);
        // On each side the edge image shows through a clip one seventh of its width wide. The
        // second clip stays in force after these draws until something sets another.
        screenGraphics.setClip(3, 320 - Display.edgeImage.getHeight(), Display.edgeImage.getWidth() / 7, Display.edgeImage.getHeight());
        screenGraphics.drawImage(Display.edgeImage, 3, 320, 36);
        screenGraphics.setClip(240 - Display.edgeImage.getWidth() / 7, 320 - Display.edgeImage.getHeight(), Display.edgeImage.getWidth() / 7, Display.edgeImage.getHeight());
        screenGraphics.drawImage(Display.edgeImage, 215, 320, 36);
        resetClip();
        screenGraphics.drawImage(Display.levelLabelImage, 70, 248, 20);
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
        Display.drawSpriteAt(screenGraphics, 0, 45, 308);
        // The add icon blinks while the unit has free points, shown when addIconBlink % 10 is 5 to 9.
        if(Display.units[0].freePoints > 0 && Display.addIconBlink % 10 > 4) {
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
                        stack.entry.drawIcon(graphics, 122 + i * 22, 271);
                        if(stack.amount > 1) {
                            Display.drawNumber(Display.numberImages[0], stack.amount, 128 + i * 22, 271, 0, 1, graphics);
                        }
                    } else {
                        stack.entry.drawIcon(graphics, 166 + i * 22, 248);
                        if(stack.amount > 1) {
                            Display.drawNumber(Display.numberImages[0], stack.amount, 172 + i * 22, 250, 0, 1, graphics);
                        }
                    }
                } else if(i > 2) {
                    // Other slot types take an 18x18 cell from effectImageC, at row id.
                    Display.drawRegion(Display.effectImageC, 0, 0 + id * 18, 18, 18, 0, 122 + i * 22, 271, 0);
                } else {
                    Display.drawRegion(Display.effectImageC, 0, 0 + id * 18, 18, 18, 0, 166 + i * 22, 249, 0);
                }
            }
            if(i > 2) {
                Display.drawNumber(Display.numberImages[3], Display.iconIds[i], 135 + i * 22, 293 - Display.gaugeImageB.getHeight() + 9, 0, 0, graphics);
            } else {
                Display.drawNumber(Display.numberImages[3], Display.iconIds[i], 179 + i * 22, 293 - Display.gaugeImageB.getHeight() - 13, 0, 0, graphics);
            }
        }
        if(!Actor.bossDead) {
            Display.drawRegion(Display.borderImage, 0, Display.borderImage.getHeight() / 2, Display.borderImage.getWidth(), Display.borderImage.getHeight() / 2, 0, 240 - Display.borderImage.getWidth() - 15, 320 - Display.borderImage.getHeight() / 2 - 2, 20);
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
                    Display.cloudBar.getPoint(0, Camera.scratch);
                    int x = Camera.scratch[0];
                    int y = Camera.scratch[1];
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
        if(Display.flashing) {
            boolean drawFlash = true;
            // flashCell counts 1, 2, then wraps to 0 on the third tick. That tick draws nothing
            // and advances flashStep. So strip cells 1 and 2 are shown, and a count of 2 lasts six
            // ticks.
            if(++Display.flashCell > 2) {
                Display.flashCell = 0;
                if(++Display.flashStep >= Display.flashCycles) {
                    Display.flashing = false;
                }
                drawFlash = false;
            }
            if(drawFlash) {
                resetClip();
                // The same cell is drawn at all four screen corners with transforms 0, 2, 1 and 3.
                // Anchors 20, 24, 36 and 40 equal Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and
                // BOTTOM|RIGHT.
                Display.drawRegion(Display.flashImage, 0 + Display.flashCell * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 0, 0, 0, 20);
                Display.drawRegion(Display.flashImage, 0 + Display.flashCell * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 2, 240, 0, 24);
                Display.drawRegion(Display.flashImage, 0 + Display.flashCell * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 1, 0, 320, 36);
                Display.drawRegion(Display.flashImage, 0 + Display.flashCell * Display.flashFrameWidth, 0, Display.flashFrameWidth, Display.flashFrameHeight, 3, 240, 320, 40);
            }
        }
        // Once musicCounter passes 30, it restarts at 0 and musicOn2 is cleared.
        if(Display.musicCounter > 30) {
            Display.musicCounter = 0;
            Display.musicOn2 = false;
        }
    }

    /**
     * Camera is turned off on every call. The HUD is hidden only in stage 1, entry 0 or 1.
     * showHudExtra is set here but never cleared here.
     */
    private static void resetCamera() {
        Camera.enabled = false;
        if(Display.currentStageId == 1 && Display.currentEntry < 2) {
            Keys.showHud = false;
        } else {
            Keys.showHud = true;
        }
        if(Display.currentStageId == 1 && Display.currentEntry == 14) {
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
        if(!Display.flashing) {
            Display.flashCell = 0;
            Display.flashStep = 0;
            Display.flashCycles = count;
            Display.flashing = true;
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
                // at the right end with transform 2, the value of Camera.TRANS_MIRROR. The fills
                // then overwrite everything between, so the image must come first or it would
                // cover the fill. Example: cap 4, width 30 gives a middle from x+4 to x+25, 22
                // pixels.
                if(width > Display.barCapWidth) {
                    graphics.drawImage(Display.barGreenImage, x, y, 20);
                    Display.drawRegion(Display.barGreenImage, 0, 0, Display.barCapWidth, Display.barHeight, 2, x + width - Display.barCapWidth, y, 20);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.barCapWidth, y, width - (Display.barCapWidth << 1), Display.barHeight);
                    graphics.setColor(5909512);
                    // Each later fill is inset one more pixel at top and bottom, leaving the
                    // darker first row as an outline.
                    graphics.fillRect(x + Display.barCapWidth, y + 1, width - (Display.barCapWidth << 1), Display.barHeight - 2);
                } else {
                    // When the bar is no wider than one cap, only the first width pixels of the
                    // image show, with no right cap.
                    Display.drawRegion(Display.barGreenImage, 0, 0, width, Display.barHeight, 0, x, y, 20);
                }
                 return;
            }

            case 1: {
                if(width > Display.barCapWidth) {
                    graphics.drawImage(Display.barRedImage, x, y, 20);
                    Display.drawRegion(Display.barRedImage, 0, 0, Display.barCapWidth, Display.barHeight, 2, x + width - Display.barCapWidth, y, 20);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.barCapWidth, y, width - (Display.barCapWidth << 1), Display.barHeight);
                    graphics.setColor(16735611);
                    graphics.fillRect(x + Display.barCapWidth, y + 1, width - (Display.barCapWidth << 1), Display.barHeight - 2);
                    graphics.setColor(14550040);
                    graphics.fillRect(x + Display.barCapWidth, y + 2, width - (Display.barCapWidth << 1), Display.barHeight - 4);
                } else {
                    Display.drawRegion(Display.barRedImage, 0, 0, width, Display.barHeight, 0, x, y, 20);
                }
                 return;
            }

            case 2: {
                if(width > Display.bossHpWidth) {
                    graphics.drawImage(Display.barGoldImage, x, y, 20);
                    Display.drawRegion(Display.barGoldImage, 0, 0, Display.bossHpWidth, Display.bossHpHeight, 2, x + width - Display.bossHpWidth, y, 20);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.bossHpWidth, y, width - (Display.bossHpWidth << 1), Display.bossHpHeight);
                    graphics.setColor(16764779);
                    graphics.fillRect(x + Display.bossHpWidth, y + 1, width - (Display.bossHpWidth << 1), Display.bossHpHeight - 2);
                    graphics.setColor(525320);
                    graphics.fillRect(x + Display.bossHpWidth, y + 2, width - (Display.bossHpWidth << 1), Display.bossHpHeight - 4);
                } else {
                    Display.drawRegion(Display.barGoldImage, 0, 0, width, Display.bossHpHeight, 0, x, y, 20);
                }
                 return;
            }

            case 3: {
                if(width > Display.bossHpWidth) {
                    graphics.drawImage(Display.barBlueImage, x, y, 20);
                    Display.drawRegion(Display.barBlueImage, 0, 0, Display.bossHpWidth, Display.bossHpHeight, 2, x + width - Display.bossHpWidth, y, 20);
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
                    Display.drawRegion(Display.barBlueImage, 0, 0, width, Display.bossHpHeight, 0, x, y, 20);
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

    // This part holds the main paint loop and the two number-drawing helpers.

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
            if (keyQueueWrite == keyQueueRead) {
                active = keyBits;
            } else {
                active = keyQueue[keyQueueRead];
                keyQueueRead = (keyQueueRead + 1) % 6;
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
                    updateMusic();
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
            // screenFrames increment and the soft-key forwarding after the catch.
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
                    final Graphics screenGfx = screenGraphics;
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
                    screenGfx.drawImage(backgroundImage, 0, 0, 20);
                    screenGfx.drawImage(backImageF, (135 - (getMenuCursor() << 1)), 255, 17);
                    screenGraphics.drawImage(backImageG, (120 - (getMenuCursor() << 1)), 20, 17);
                    // Blinks the prompt at 10 frames on, 10 frames off.
                    if (Math.abs(++screenFrames) % 20 < 10 && isRunning()) {
                        screenGfx.drawImage(anyKeyImage, 120, 260, 17);
                    }
                    final boolean anyKeyHeld = keysHeld != 0;
                    if (anyKeyHeld && isRunning()) {
                        changeState(5);
                        break;
                    }
                    break;
                }
                // aboutScroll is a scroll position clamped to 0..aboutPages+6. For example, aboutPages 3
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
                    drawTransformed(screenGraphics, scrollImage, 0, scrollImage.getHeight() / 3 << 1, scrollImage.getWidth(), scrollImage.getHeight() / 3, 0, 96, 55);
                    // This clip limits the inventory list to its 122x100 window. It stays in
                    // effect for everything drawn after it in this frame.
                    screenGraphics.setClip(53, 78, 122, 100);
                    drawInventory(screenGraphics, 56, 81, 125, 0, 16777215);
                    resetClip();
                    if (aboutScroll == 0) {
                        drawArrowImage(173, 168 + arrowBob, (byte) 1);
                    } else if (aboutScroll == (byte) (aboutPages - 1 + 7)) {
                        drawArrowImage(173, 58 - arrowBob, (byte) 0);
                    } else {
                        drawArrowImage(173, 168 + arrowBob, (byte) 1);
                        drawArrowImage(173, 58 - arrowBob, (byte) 0);
                    }
                    tickAnimation(1);
                    drawBottomBar(-1, 1, 32, 14);
                    drawHealthBar(screenGraphics, 177, 68, 100, 15, aboutScroll, 3, 20);
                    drawDialogArrows(2, this.bottomOption);
                    final boolean backKeyPressed = isKeyDown(131072) || checkBackKey();
                    if (backKeyPressed) {
                        changeState(5);
                        break;
                    }
                    // Each key mask has a matching touch zone of the same size. The zone at y 144
                    // moves back, the one at y 270 moves forward.
                    final boolean upPressed = isKeyDown(65) || isPointInRect(pointerX, pointerY, 107, 144, 29, 8);
                    if (upPressed) {
                        if (--aboutScroll < 0) {
                            aboutScroll = 0;
                        }
                        break;
                    } else {
                        final boolean downPressed = isKeyDown(4098) || isPointInRect(pointerX, pointerY, 107, 270, 29, 8);
                        if (downPressed && ++aboutScroll >= aboutPages + 7 - 1) {
                            aboutScroll = (byte) (aboutPages - 1 + 7);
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
                    drawArrowImage(60 - arrowBob - 20, 255, (byte) 2);
                    drawArrowImage(180 + arrowBob + 20, 255, (byte) 3);
                    tickAnimation(2);
                    // gameOver acts as a modal overlay on this menu. While it is set, the left and
                    // right moves are ignored, confirm calls confirmChoice, and the back mask only
                    // clears the flag.
                    if (this.gameOver) {
                        drawWindow(screenGraphics, 0, 135, 240, 50);
                        drawGlyphs(spriteFrames[45], screenGraphics, 120, 152, 240, 2, 16711680);
                        drawDialogArrows(2, 0);
                    } else {
                        drawDialogArrows(2, this.difficulty);
                    }
                    final boolean leftPressed = isKeyDown(260);
                    if (leftPressed) {
                        if (!this.gameOver && --actionCount < 0) {
                            actionCount = 8;
                        }
                        break;
                    }
                    final boolean rightPressed = isKeyDown(1032);
                    if (rightPressed) {
                        if (!this.gameOver && ++actionCount > 8) {
                            actionCount = 0;
                        }
                        break;
                    }
                    final boolean confirmPressed = isKeyDown(1114624);
                    if (confirmPressed) {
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
                                // a new game starts from phase 0 and the scene table as its file gives it
                                Keys.storyPhase = 0;
                                Scene.loadScenes("/sceneList.bin");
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
                        final SpeechBubble actor;
                        if ((actor = (SpeechBubble) messages.elementAt(e)).kind == 10) {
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
                    // Actor.dying suppresses the main frame while the death sequence runs;
                    // Actor.tickDeath clears it when the sequence ends.
                    if (Actor.dying) {
                    } else {
                        drawMainFrame();
                    }
                    // The stage trigger check runs when comboCount is 5 after the intro, or once
                    // for scene 1 in stage 1. In the second case pendingSave is consumed so it
                    // cannot fire again.
                    if (Scene.killTotal == 5 && introDone) {
                        checkStageTriggers();
                    } else if (currentStage == Scene.scenes[1] && currentStageId == 1 && pendingSave && !Actor.soundPlayed) {
                        checkStageTriggers();
                        pendingSave = false;
                    }
                    resetClip();
                    refreshStates();
                    short e = 0;
                    // As in the other message loops, only the first kind-11 message is handled per
                    // frame.
                    while (e < messages.size()) {
                        final SpeechBubble actor;
                        if ((actor = (SpeechBubble) messages.elementAt(e)).kind != 11) {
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
                    amountDialogOpen = false;
                    // Input is thrown away while paused during play or while the boss-dead or
                    // input-lock flags are set, so no key queued in those frames acts later.
                    if ((paused2 && gameStarted) || Actor.bossDead || Actor.lockedAi) {
                        resetKeyState();
                        break;
                    }
                    if (currentEntry == 0) {
                        final boolean backPressed = isKeyDown(131072);
                        boolean touched;
                        if (isPointInRect(pointerX, pointerY, softKeyBoxes[7][0], softKeyBoxes[7][1], softKeyBoxes[7][2], softKeyBoxes[7][3])) {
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
                        if (isKeyDown(65536) | lowLeftKeyTouched()) {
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
                                    if (Keys.storyPhase < 25) {
                                        SpeechBubble.addSmallIcon();
                                        break;
                                    }
                                    changeState(28);
                                    choice = 1;
                                    break;
                                }
                                case 3: {
                                    loadedCount = 0;
                                    ScrollLayout.reset();
                                    changeState(26);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    // Outside currentEntry 0, cancel returns to screen 9 with the same menu fields
                    // reset as the pause path, but with choice 1.
                    final boolean backKeyPressed = isKeyDown(131072) | barRightKeyTouched();
                    if (backKeyPressed) {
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
                    if (isPointInRect(pointerX, pointerY, softKeyBoxes[2][0], softKeyBoxes[2][1], softKeyBoxes[2][2], softKeyBoxes[2][3])) {
                        pointerY = -3;
                        pointerX = -3;
                    }
                    break;
                }
                case 9: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    processMenuInput(screenGraphics);
                    break;
                }
                case 10: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    refreshStates();
                    // Dialogue messages, kind 8, advance one page per confirm. After the last
                    // entry of SpeechBubble.pages the previous screen is restored and the message is
                    // removed.
                    for (short e = 0; e < messages.size(); ++e) {
                        final SpeechBubble actor;
                        if ((actor = (SpeechBubble) messages.elementAt(e)).kind == 8) {
                            actor.draw(screenGraphics);
                            final boolean nextPagePressed = isKeyDown(1049088);
                            if (nextPagePressed) {
                                // bossDefeated is set only on the first page advance in entry 1
                                // of stage 5, and only once.
                                if (currentEntry == 1 && currentStageId == 5 && actor.pageIndex == 0 && !bossDefeated) {
                                    bossDefeated = true;
                                }
                                ++actor.pageIndex;
                                if (actor.pageIndex > SpeechBubble.pages.length - 1) {
                                    Actor.soundPlayed = false;
                                    changeState(prevState);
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
                    paintTitle();
                    final boolean backKeyPressed = isKeyDown(131072) || checkBackKey();
                    if (backKeyPressed) {
                        changeState(5);
                        break;
                    }
                    final boolean confirmPressed = isKeyDown(1114624) || checkPointerHit();
                    if (confirmPressed) {
                        if (!confirmFlag) {
                            confirmFlag = true;
                            updateMusic();
                            break;
                        }
                        confirmFlag = false;
                        updateMusic();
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
                    drawTransformed(screenGraphics, systemStr01Image, 0, 0, systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0, 95, 54);
                    drawShadowBox(screenGraphics, 55, 78, -1, 120, 0, 16777215);
                    drawPair(numRmsImage, animPhase / 2 + 1, animCounter / 2, 106, 178, 0, 0, screenGraphics, 1);
                    drawBottomBar(-1, 1, 32, 14);
                    drawHealthBar(screenGraphics, 177, 68, 100, 7, animPhase / 2, 3, 20);
                    final byte shownPage = (byte) (animPhase / 2);
                    if (shownPage == 0) {
                        drawArrowImage(173, 173 - arrowBob, (byte) 1);
                    } else if (shownPage == (byte) (animCounter / 2 - 1)) {
                        drawArrowImage(173, 58 + arrowBob, (byte) 0);
                    } else {
                        drawArrowImage(173, 58 + arrowBob, (byte) 0);
                        drawArrowImage(173, 173 - arrowBob, (byte) 1);
                    }
                    tickAnimation(0);
                    drawDialogArrows(2, this.bottomOption);
                    final boolean backKeyPressed = isKeyDown(131072) || checkBackKey();
                    if (backKeyPressed) {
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
                // Holds this screen until screenFrames passes 40 and then moves to screen 0, which
                // forwards to 20. This relies on screenFrames being small when the screen starts.
                case 18: {
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setColor(0);
                    screenGraphics.drawString("\u79fb\u52a8LOGO", 120, 160, 17);
                    if (screenFrames > 40) {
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
                        releaseAll();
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
                    final Graphics screenGfx = screenGraphics;
                    screenGfx.setColor(7827612);
                    screenGfx.fillRect(0, 0, 240, 320);
                    screenGfx.setColor(4276320);
                    screenGfx.fillRect(0, 29, 240, 262);
                    screenGfx.setColor(0);
                    screenGfx.drawRect(0, 0, 239, 319);
                    screenGfx.drawImage(this.actorImages[0], 120, 134, 17);
                    screenGfx.drawImage(this.actorImages[1], 120, 134 + (this.actorImages[0].getHeight() + 6), 17);
                    final int width = this.actorImages[2].getWidth();
                    final int soundHalfHeight = this.actorImages[2].getHeight() >> 1;
                    drawRegion(this.actorImages[2], 0, 0, width, soundHalfHeight, 0, 1, 319, 36);
                    drawRegion(this.actorImages[2], 0, soundHalfHeight, width, soundHalfHeight, 0, 239, 319, 40);
                    // Both soft keys lead to the loading screen. confirmFlag records which of them
                    // was used: true for the first, false for the second.
                    if (isKeyDown(65536)) {
                        this.clearSlots();
                        // what an earlier run saved, when the store exists
                        SaveStore.load(1);
                        actionCount = 0;
                        changeState(19);
                        confirmFlag = true;
                        break;
                    }
                    if (!isKeyDown(131072)) {
                        break;
                    }
                    this.clearSlots();
                    SaveStore.load(1);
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
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    confirmed = false;
                    processMenuInput(screenGraphics);
                    break;
                }
                case 26: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawUnitList(screenGraphics, true);
                    break;
                }
                case 27: {
                    currentView = layoutModeB;
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawSelectionScreen(screenGraphics);
                    break;
                }
                case 28: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final Graphics screenGfx = screenGraphics;
                    drawMenuBackground(screenGraphics, 0);
                    drawTopBar(screenGraphics, 42, 66, 50);
                    drawHeaderIcon(screenGfx, 125, 74, (byte) 2);
                    this.paintScreen(screenGfx, true, (byte) 1);
                    boolean noModalMessage = true;
                    short e = 0;
                    // Only the first message of kind 7 is drawn. While one exists, noModalMessage stays false
                    // and the screen's own input handling is skipped, so the message takes the
                    // keys until it is dismissed.
                    while (e < messages.size()) {
                        final SpeechBubble actor;
                        if ((actor = (SpeechBubble) messages.elementAt(e)).kind != 7) {
                            ++e;
                        } else {
                            actor.draw(screenGraphics);
                            if (isKeyDown(1245696)) {
                                messages.removeElementAt(e);
                            }
                            noModalMessage = false;
                            break;
                        }
                    }
                    if (hasStateFlag(1)) {
                        drawDialog(screenGraphics);
                        handleInput();
                    }
                    if (noModalMessage) {
                        updateState((byte) 1);
                        break;
                    }
                    break;
                }
                case 29: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    drawListPage(screenGraphics);
                    boolean noModalMessage = true;
                    short e = 0;
                    while (e < messages.size()) {
                        final SpeechBubble actor;
                        if ((actor = (SpeechBubble) messages.elementAt(e)).kind != 7) {
                            ++e;
                        } else {
                            actor.draw(screenGraphics);
                            if (isKeyDown(1245696)) {
                                messages.removeElementAt(e);
                            }
                            noModalMessage = false;
                            break;
                        }
                    }
                    if (noModalMessage) {
                        handleKeys();
                        break;
                    }
                    break;
                }
                case 30: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintUnitPanel(screenGraphics, true);
                    break;
                }
                case 31: {
                    currentView = layoutModeA;
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final int maxCardPage = drawCardPanel(screenGraphics, true, (byte) 0);
                    boolean noModalMessage = true;
                    short e = 0;
                    while (e < messages.size()) {
                        final SpeechBubble actor;
                        if ((actor = (SpeechBubble) messages.elementAt(e)).kind != 7) {
                            ++e;
                        } else {
                            actor.draw(screenGraphics);
                            if (isKeyDown(1245696)) {
                                messages.removeElementAt(e);
                            }
                            noModalMessage = false;
                            break;
                        }
                    }
                    if (noModalMessage) {
                        handleCardInput(maxCardPage);
                        break;
                    }
                    break;
                }
                case 32: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintScreen(screenGraphics, true, (byte) 0);
                    updateState((byte) 0);
                    break;
                }
                // screenFrames wraps at 200 here on top of the end-of-frame increment, so it advances
                // two per frame on this screen.
                case 37: {
                    screenGraphics.setColor(16777215);
                    final Graphics screenGfx = screenGraphics;
                    screenGraphics.drawImage(backgroundImage, 0, 0, 20);
                    screenGraphics.drawImage(bagImage, 32, 13, 0);
                    screenGraphics.drawImage(backImageE, 120, 225, 17);
                    screenGraphics.drawImage(backImageF, 135, 245, 17);
                    drawMenuMarker(125, 240, actionCount);
                    this.drawMainMenu(screenGraphics);
                    if (++screenFrames > 200) {
                        screenFrames = 0;
                    }
                    if (Math.abs(screenFrames) % 20 < 10) {
                        screenGraphics.drawImage(armorImage, 120, 298, 17);
                    }
                    drawDialogArrows(2, 0);
                    // exitFlag shows an overlay for the selected slot. Confirming it clears every
                    // per-slot array at selectedItem before the two SaveStore calls; the request
                    // uses the slot index plus 2.
                    if (this.exitFlag) {
                        drawWindow(screenGfx, 0, 135, 240, 50);
                        drawGlyphs(spriteFrames[134], screenGfx, 120, 152, 240, 2, 16711680);
                    }
                    final boolean confirmPressed = isKeyDown(1114624) || checkPointerHit();
                    if (confirmPressed) {
                        if (this.exitFlag) {
                            this.exitFlag = false;
                            final int slot = selectedItem;
                            slotIds[slot] = -1;
                            slotValues[slot] = 0;
                            cardTypes[slot] = 0;
                            cardLevels[slot] = 0;
                            cardStates[slot] = 0;
                            cardFlags[slot] = 0;
                            final int recordNo = selectedItem + 2;
                            SaveStore.save(1);
                            SaveStore.clearRecord(recordNo);
                            break;
                        }
                        // Confirm on a slot that isUsed loads it. On an empty slot, confirm only
                        // toggles noSaveShown.
                        if (isSlotUsed(selectedItem)) {
                            // the save is read into fresh units, as a new game makes them
                            initUnits();
                            loadSlot(selectedItem);
                            clearCaches();
                            break;
                        }
                        if (!this.noSaveShown) {
                            this.noSaveShown = true;
                            break;
                        }
                        this.noSaveShown = false;
                        break;
                    }
                    final boolean backKeyPressed = isKeyDown(131072) || checkBackKey();
                    if (backKeyPressed) {
                        if (this.exitFlag) {
                            this.exitFlag = false;
                            break;
                        }
                        if (!this.noSaveShown) {
                            changeState(5);
                            break;
                        }
                        this.noSaveShown = false;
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
                    // exitFlag overlay, and an empty one toggles noSaveShown.
                    final boolean erasePressed = isKeyDown(16) || isPointInRect(pointerX, pointerY, 87, 287, 65, 19);
                    if (!erasePressed) {
                        break;
                    }
                    if (selectedItem != 0) {
                        if (isSlotUsed(selectedItem)) {
                            this.exitFlag = true;
                            break;
                        }
                        if (!this.noSaveShown) {
                            this.noSaveShown = true;
                            break;
                        }
                        this.noSaveShown = false;
                    }
                    break;
                }
                case 38: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintUpgradeScreen(screenGraphics, true);
                    break;
                }
                case 39: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final int maxItemPage = drawItemPage(screenGraphics, true);
                    handleInput(maxItemPage);
                    resetClip();
                    break;
                }
                case 40: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    final Graphics screenGfx = screenGraphics;
                    // The scene index is cursorX + cursorSlot + categoryStart(stageArea). The same
                    // sum is used on screen 50, so both screens resolve the same scene.
                    final Scene scene = Scene.scenes[cursorX + cursorSlot + this.categoryStart(stageArea)];
                    this.categoryStart(stageArea);
                    drawMenuBackground(screenGraphics, 0);
                    if (screenId == 40) {
                        drawTopBar(screenGfx, 40, 75, 50);
                        switch (actionType) {
                            case 0: {
                                screenGraphics.drawImage(shopSignImage, 120, 82, 17);
                                break;
                            }
                            case 1: {
                                screenGraphics.drawImage(lotterySignImage, 120, 81, 17);
                                break;
                            }
                            case 2: {
                                // actionType 2..5 picks one of four equal-height rows of
                                // mapTitleNameImage. Row n starts at n*(mapTitleHeight/4); for
                                // example, mapTitleHeight 80 gives 20-pixel rows, and row 3 starts at
                                // y 60.
                                drawTransformed(screenGraphics, mapTitleNameImage, 0, 0, barWidth, mapTitleHeight / 4, 0, 90, 82);
                                break;
                            }
                            case 3: {
                                drawTransformed(screenGraphics, mapTitleNameImage, 0, 1 * (mapTitleHeight / 4), barWidth, mapTitleHeight / 4, 0, 90, 82);
                                break;
                            }
                            case 4: {
                                drawTransformed(screenGraphics, mapTitleNameImage, 0, 2 * (mapTitleHeight / 4), barWidth, mapTitleHeight / 4, 0, 90, 82);
                                break;
                            }
                            case 5: {
                                drawTransformed(screenGraphics, mapTitleNameImage, 0, 3 * (mapTitleHeight / 4), barWidth, mapTitleHeight / 4, 0, 90, 82);
                                break;
                            }
                            case 6: {
                                screenGraphics.drawImage(alertImage, 120, 83, 17);
                                break;
                            }
                            default:
                                break;
                        }
                    } else if (currentEntry == 0) {
                        this.drawInfoPanel(screenGfx);
                    }
                    ScrollLayout.measureContent(scene.getNameGlyphs());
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
                    drawPanel(screenGfx, 41, top + 56 + 9, 62, 10, 1);
                    drawPanel(screenGfx, 44, top + 56 + 29, 56, 11, 1);
                    drawPanel(screenGfx, 44, top + 56 + 29 + 16, 56, 11, 1);
                    drawPanel(screenGfx, 44, top + 56 + 29 + 32, 56, 11, 1);
                    final int slotTop = offset + 140;
                    drawPanel(screenGfx, 53, slotTop + 56, 18, 18, 1);
                    drawPanel(screenGfx, 74, slotTop + 56, 18, 18, 1);
                    drawPanelFrame(screenGfx, 55, offset + 64 + 56 - 105, 96, 117);
                    drawLabel(53, offset + 67 + 56, 0);
                    final int rowTop = offset + 89;
                    drawLabel(49, rowTop + 56, 1);
                    screenGfx.drawImage(coinImage, 70, rowTop + 56 + 4, 20);
                    drawLabel(49, rowTop + 56 + 15, 2);
                    screenGfx.drawImage(coinImage, 70, rowTop + 56 + 19, 20);
                    drawLabel(49, rowTop + 56 + 15 + 15, 3);
                    final int iconTop = offset + 92;
                    scene.drawCoinReward(screenGfx, numberImages[0], 75, iconTop + 56, 0);
                    scene.drawExpReward(screenGfx, numberImages[0], 75, iconTop + 56 + 15, 0);
                    scene.drawLevelItems(screenGfx, 53, offset + 195);
                    scene.drawTickerWithDrops(screenGfx, 110, offset + 128, 92, ScrollLayout.computeBottom(7), 1, 20, 16777215);
                    if (currentEntry == 0) {
                        drawBottomBar(2, 1, 32, 56);
                    }
                    if (currentEntry == 0) {
                        // Confirm makes the resolved scene the current stage and enters it. Back
                        // resets ScrollLayout and returns to the unit list on screen 26.
                        final boolean confirmPressed = isKeyDown(1114624) | menuLeftKeyTouched();
                        if (!confirmPressed) {
                            final boolean backKeyPressed = isKeyDown(131072) | menuRightKeyTouched();
                            if (backKeyPressed) {
                                ScrollLayout.reset();
                                changeState(26);
                            }
                            break;
                        }
                        Actor.cleared = false;
                        musicOn = false;
                        currentStage = scene;
                        Scene.enterScene(scene);
                        Scene.showLevel(currentStage);
                        Actor.mode = 0;
                        break;
                    }
                    final boolean backKeyPressed = isKeyDown(131072) | menuRightKeyTouched();
                    if (backKeyPressed) {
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
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintMain(screenGraphics);
                    break;
                }
                case 43: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    paintMainMenu();
                    if (currentEntry == 0) {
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
                    drawSlotScreen(g);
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
                    Actor.resetDying();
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
                    // selectCursor leaves for the scene's default level; scene 0 is entered again
                    // (currentStage is set to null just before and dereferenced just after), and
                    // entering it writes the autosave (slot 0) outside the tutorial phase.
                    if (currentStage != null) {
                        currentStage.triggerScene();
                        currentStage.selectCursor();
                        currentStage.updateState();
                        hero.setScore(currentStage.levelPoints);
                        hero.setState((byte) 1);
                        hero.setBusy(true);
                        currentStage = null;
                        Scene.enterScene(currentStage = Scene.scenes[0]);
                        currentStage.computeRating();
                    }
                    break;
                }
                case 48: {
                    tickMoveEffectFrame();
                    drawBackdrop(g);
                    drawMainFrame();
                    resetClip();
                    drawTiledImage(screenGraphics, backdrop, 0, 0, 240, 320);
                    this.drawDialog();
                    break;
                }
                case 49: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setClip(0, 60, 240, 200);
                    // Intro pages are drawn from index 260+introIndex inside a 240x200 clip that
                    // starts 60 pixels down.
                    updateScreen(260 + introIndex);
                    resetClip();
                    if (isKeyDown(1049088)) {
                        initStage();
                    }
                    break;
                }
                case 50: {
                    screenGraphics.setColor(0);
                    screenGraphics.fillRect(0, 0, 240, 320);
                    screenGraphics.setClip(0, 60, 240, 200);
                    updateScreen(260 + introIndex);
                    resetClip();
                    if (isKeyDown(1049088)) {
                        // While confirmPending is set and scene 0 is in state 2, confirm goes
                        // straight to scene 1 and sets cursorX to 1. The flag is cleared so this
                        // happens only once.
                        if (confirmPending && Scene.scenes[0].nav == 2) {
                            final Scene firstScene = Scene.scenes[1];
                            currentStage = firstScene;
                            Scene.enterScene(firstScene);
                            Scene.showLevel(currentStage);
                            Actor.mode = 0;
                            cursorX = 1;
                            confirmPending = false;
                            break;
                        }
                        final Scene scene = Scene.scenes[cursorX + cursorSlot + this.categoryStart(stageArea)];
                        this.categoryStart(stageArea);
                        currentStage = scene;
                        Scene.enterScene(scene);
                        Scene.showLevel(currentStage);
                        Actor.mode = 0;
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
                    if (GameScene.getState() == 1) {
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
            // screenFrames advances once per frame that reaches the end of the switch. Frames ended
            // by an early return or an exception do not count, so timers such as the logo's
            // 40-frame wait measure completed frames only.
            ++screenFrames;
        } catch (Exception paintError) {
            paintError.printStackTrace();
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
    
    /**
     * Setting the flag again has no effect, so repeated calls are harmless.
     */
    private static void markFireHeld() {
        if (!Display.fireHeld) {
            Display.fireHeld = true;
        }
    }
    
    /**
     * Per-frame step for transition screens 49 and 50; other screen ids do nothing. Each call
     * draws frames at y = introY and lowers introIndex by 2. Screen 49 resets the round once
     * drawSpriteFrames returns 50 or less. Screen 50 tests introY itself and then enters a scene.
     */
    private void updateScreen(final int introY) {
        switch (Display.screenId) {
            case 49: {
                final int lastLineY = drawTitleGlyphs(Display.spriteFrames[183], Display.screenGraphics, 120, introY, 160, 2, 16762702, 20);
                Display.introIndex -= 2;
                if (lastLineY <= 50) {
                    initStage();
                    break;
                }
                break;
            }
            case 50: {
                drawTitleGlyphs(Display.spriteFrames[184], Display.screenGraphics, 120, introY, 160, 2, 16762702, 20);
                Display.introIndex -= 2;
                if (introY <= 50) {
                    int cursorOffset = 0;
                    // When confirmPending is set and scene 0 has state 2, scene 1 is entered
                    // directly and cursorX is reset to 1. The flag is cleared, so this path is not
                    // taken again until it is set anew.
                    if (Display.confirmPending && Scene.scenes[0].nav == 2) {
                        cursorOffset = 1;
                        Display.currentStage = Scene.scenes[cursorOffset];
                        Scene.enterScene(Display.currentStage);
                        Scene.showLevel(Display.currentStage);
                        Actor.mode = 0;
                        Display.cursorX = 1;
                        Display.confirmPending = false;
                        break;
                    }
                    // The scene index is cursorX + cursorSlot + cursorOffset(stageArea), and it
                    // has to fall inside Scene.scenes.
                    cursorOffset = Display.cursorX + Display.cursorSlot + categoryStart(Display.stageArea);
                    categoryStart(Display.stageArea);
                    Display.currentStage = Scene.scenes[cursorOffset];
                    Scene.enterScene(Display.currentStage);
                    Scene.showLevel(Display.currentStage);
                    Actor.mode = 0;
                    break;
                }
                break;
            }
        }
    }
    
	private void loadSoundImages() {
        this.actorImages = new Image[3];
        for (byte b = 0; b < this.actorImages.length; ++b) {
            // File names are 1-based: index 0 loads /isSound_1.img and index 2 loads
            // /isSound_3.img.
            this.actorImages[b] = loadImage(new StringBuffer().append("/isSound_").append(b + 1).append(".img").toString());
        }
    }
	
    /**
     * After this actorImages is null, so loadSoundImages has to run again before these images are
     * drawn.
     */
    private void releaseSoundImages() {
        clearArray(this.actorImages);
        this.actorImages = null;
    }
    
    /**
     * markerEntry picks a strip. Values 2 and 3 take the second and third of backImageA's three strips, and
     * 4 takes the first. A value of 1 or less takes strip markerEntry of backImageB's eight strips, and 5
     * or more takes strip markerEntry - 3 (5 shows strip 2). Strip heights truncate, so the image heights
     * should divide by 3 and 8.
     */
    private static void drawMenuMarker(final int markerX, final int markerY, final int markerEntry) {
        if (markerEntry > 1 && markerEntry < 5) {
            if (markerEntry == 4) {
                drawRegion(Display.backImageA, 0, 0 + (markerEntry - 4) * (Display.backImageA.getHeight() / 3), Display.backImageA.getWidth(), Display.backImageA.getHeight() / 3, 0, 125, 240, 17);
            }
            else {
                drawRegion(Display.backImageA, 0, 0 + (markerEntry - 1) * (Display.backImageA.getHeight() / 3), Display.backImageA.getWidth(), Display.backImageA.getHeight() / 3, 0, 125, 240, 17);
            }
        }
        else if (markerEntry <= 1) {
            drawRegion(Display.backImageB, 0, 0 + markerEntry * (Display.backImageB.getHeight() / 8), Display.backImageB.getWidth(), Display.backImageB.getHeight() / 8, 0, 125, 240, 17);
        }
        else {
            drawRegion(Display.backImageB, 0, 0 + (markerEntry - 3) * (Display.backImageB.getHeight() / 8), Display.backImageB.getWidth(), Display.backImageB.getHeight() / 8, 0, 125, 240, 17);
        }
    }
    
    private static int getMenuCursor() {
        return Display.currentFrame;
    }
    
    /**
     * Returns true only while animating is false.
     */
    private static boolean isRunning() {
        boolean notAnimating = false;
        if (Display.animating) {
            notAnimating = false;
        }
        else {
            notAnimating = true;
        }
        return notAnimating;
    }
    
    /**
     * Only states 35, 40 and 45 load anything. In state 35 the images behind null checks are
     * loaded once and kept across calls, while the rest are loaded again each time.
     */
    private static void loadImagesForState(final int stateToLoad) {
        switch (stateToLoad) {
            case 35: {
                Display.leftRightArrows = loadImage("/LRarrow.img");
                Display.knobImage = loadImage("/UDarrow.img");
                Display.backImageA = loadImage("/g/gcksdk.png");
                Display.backImageB = loadImage("/MainTitleStr.img");
                Display.anyKeyImage = loadImage("/AnyKeyStart.img");
                Display.backgroundImage = loadImage("/MainMenuBack.img");
                Display.backImageE = loadImage("/MainMenuBack1.img");
                Display.backImageF = loadImage("/MainMenuBack2.img");
                Display.backImageG = loadImage("/largeLogo.img");
                Display.cloudArrow = loadImage("/cloudArrow.img");
                if (Display.bagImage == null) {
                    Display.bagImage = loadImage("/menuBackUD.img");
                }
                if (Display.backImageH == null) {
                    Display.backImageH = loadImage("/isOKNOimg.img");
                }
                Display.menuTopBackImage = loadImage("/menuTopBack.img");
                Display.titleImage = loadImage("/optionTipstr.img");
                if (Display.softKeyLabels == null) {
                    Display.softKeyLabels = loadImage("/BottomStr.img");
                }
                if (Display.propsTipBackImage == null) {
                    Display.propsTipBackImage = loadImage("/PropsTipBack.img");
                }
                // Width and height are stored as bytes, so they are only exact for an image up to
                // 127 pixels in each direction.
                Display.tileWidth = (byte)Display.propsTipBackImage.getWidth();
                Display.tileHeight = (byte)Display.propsTipBackImage.getHeight();
                if (Display.levelLabelImage == null) {
                    Display.levelLabelImage = loadImage("/Lv.img");
                }
                Display.barImage = loadImage("/selectCloud.img");
                break;
            }
            case 40: {
                // State 40 always reloads backImageH, replacing any copy state 35 kept.
                Display.backImageH = loadImage("/isOKNOimg.img");
                Display.armorImage = loadImage("/zeroStrImg.img");
                Display.upDownArrows = loadImage("/pointupdown.img");
                break;
            }
            case 45: {
                Display.iconFrames = new Image[4];
                Display.digitFrames = new Image[4];
                for (int i = 0; i < Display.iconFrames.length; ++i) {
                    Display.iconFrames[i] = null;
                    Display.digitFrames[i] = null;
                }
                for (int j = 0; j < Display.iconFrames.length; ++j) {
                    if (Display.iconFrames[j] == null) {
                        // Files run from /PlayStatus_0_0.img to /PlayStatus_0_3.img for iconFrames
                        // and from /PlayStatus_1_0.img to /PlayStatus_1_3.img for digitFrames. The
                        // arrays were just nulled, so both checks pass.
                        Display.iconFrames[j] = loadImage(new StringBuffer().append("/PlayStatus_0_").append(j).append(".img").toString());
                    }
                    if (Display.digitFrames[j] == null) {
                        Display.digitFrames[j] = loadImage(new StringBuffer().append("/PlayStatus_1_").append(j).append(".img").toString());
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Values 2 and 3 draw the left and right halves of leftRightArrows, and 0 and 1 the top and bottom
     * halves of knobImage. Other values draw nothing. Both images are loaded only in state 35.
     */
    private static void drawArrowImage(final int arrowX, final int arrowY, final byte arrowPart) {
        switch (arrowPart) {
            case 2: {
                drawRegion(Display.leftRightArrows, 0, 0, Display.leftRightArrows.getWidth() / 2, Display.leftRightArrows.getHeight(), 0, arrowX, arrowY, 20);
                break;
            }
            case 3: {
                drawRegion(Display.leftRightArrows, Display.leftRightArrows.getWidth() / 2, 0, Display.leftRightArrows.getWidth() / 2, Display.leftRightArrows.getHeight(), 0, arrowX, arrowY, 20);
                break;
            }
            case 0: {
                drawRegion(Display.knobImage, 0, 0, Display.knobImage.getWidth(), Display.knobImage.getHeight() / 2, 0, arrowX, arrowY, 20);
                break;
            }
            case 1: {
                drawRegion(Display.knobImage, 0, Display.knobImage.getHeight() / 2, Display.knobImage.getWidth(), Display.knobImage.getHeight() / 2, 0, arrowX, arrowY, 20);
                break;
            }
        }
    }
    
    /**
     * shownHalves picks the halves of backImageH: 2 draws the top half at the left edge, 1 the bottom half
     * at the right edge, and 0 both. A y of 320 minus half the height sits the half on the bottom
     * of a 320-pixel screen, so a 40-pixel-high image is drawn at y 300.
     */
    private static void drawDialogArrows(final int unusedArg, final int shownHalves) {
        switch (shownHalves) {
            case 2: {
                drawRegion(Display.backImageH, 0, 0, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                break;
            }
            case 0: {
                drawRegion(Display.backImageH, 0, 0, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                drawRegion(Display.backImageH, 0, Display.backImageH.getHeight() / 2, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 240 - Display.backImageH.getWidth() - 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                break;
            }
            case 1: {
                drawRegion(Display.backImageH, 0, Display.backImageH.getHeight() / 2, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 240 - Display.backImageH.getWidth() - 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                break;
            }
        }
    }
    
    /**
     * Corner size comes from iconFrames[0], so all four corners are expected to match. Everything
     * is offset by (47, 104); a 2-pixel border runs between the corners and the fill covers the
     * rest.
     */
    private static void drawPanelFrame(final Graphics graphics, final int n, final int boxTop, final int boxW, final int boxH) {
        final int width = Display.iconFrames[0].getWidth();
        final int height = Display.iconFrames[0].getHeight();
        graphics.drawImage(Display.iconFrames[0], n + 47, boxTop + 104, 0);
        graphics.drawImage(Display.iconFrames[1], n + boxW - width + 47, boxTop + 104, 0);
        graphics.drawImage(Display.iconFrames[2], n + 47, boxTop - height + boxH + 104, 0);
        graphics.drawImage(Display.iconFrames[3], n - width + boxW + 47, boxTop - height + boxH + 104, 0);
        graphics.setColor(4793353);
        graphics.fillRect(n + 47 + width, boxTop + 104, boxW - 2 * width, 2);
        graphics.fillRect(n + 47 + width, boxTop + 104 + boxH - 2, boxW - 2 * width, 2);
        graphics.fillRect(n + 47, boxTop + 104 + height, 2, boxH - 2 * height);
        graphics.fillRect(n + 47 + boxW - 2, boxTop + 104 + height, 2, boxH - 2 * height);
        graphics.setColor(13532473);
        graphics.fillRect(n + 47 + width, boxTop + 106, boxW - 2 * width, boxH - 4);
        graphics.fillRect(n + 49, boxTop + 104 + height, boxW - 4, boxH - 2 * height);
    }
    
    /**
     * Same layout as drawPanelFrame, using digitFrames, a 1-pixel border and offset (50, 109). The
     * clip is set to the box so nothing drawn here spills outside it, and resetHud runs last.
     */
    private static void drawPanelFrameOn(final Graphics graphics, final int n, final int boxTop, final int boxW, final int boxH) {
        graphics.setClip(n + 50, boxTop + 109, boxW, boxH);
        final int width = Display.digitFrames[0].getWidth();
        final int height = Display.digitFrames[0].getHeight();
        graphics.drawImage(Display.digitFrames[0], n + 50, boxTop + 109, 0);
        graphics.drawImage(Display.digitFrames[1], n + 50 + boxW - width, boxTop + 109, 0);
        graphics.drawImage(Display.digitFrames[2], n + 50, boxTop + 109 + boxH - height, 0);
        graphics.drawImage(Display.digitFrames[3], n + 50 + boxW - width, boxTop + 109 + boxH - height, 0);
        graphics.setColor(0);
        graphics.fillRect(n + 50 + width, boxTop + 109, boxW - 2 * width, 1);
        graphics.fillRect(n + 50 + width, boxTop + 109 + boxH - 1, boxW - 2 * width, 1);
        graphics.fillRect(n + 50, boxTop + 109 + height, 1, boxH - 2 * height);
        graphics.fillRect(n + 50 + boxW - 1, boxTop + 109 + height, 1, boxH - 2 * height);
        graphics.setColor(4858888);
        graphics.fillRect(n + 50 + width, boxTop + 110, boxW - 2 * width, boxH - 2);
        graphics.fillRect(n + 51, boxTop + 109 + height, boxW - 2, boxH - 2 * height);
        resetClip();
    }
    
    /**
     * The top-half arrow (0) sits at y 81 - arrowBob and the bottom-half arrow (1) at 196 +
     * arrowBob, so a growing arrowBob pushes them apart. attackState 0 shows only arrow 1,
     * and the top state (5 in stage 0, otherwise 6) shows only arrow 0. While confirmed is
     * set, no arrows are drawn and tickAnimation is not called.
     */
    private void drawInfoPanel(final Graphics graphics) {
        final int width = Display.backgroundImage2.getWidth();
        final int height = Display.backgroundImage2.getHeight();
        graphics.drawImage(Display.menuInfoBoxImage, 39, 76, 20);
        drawRegion(Display.backgroundImage2, 0, 0, width, height, 4, 160 - width - 40, 166, 20);
        drawRegion(Display.backgroundImage2, 0, 0, width, height, 5, 135 - width - 40, 166, 20);
        drawSlotList(graphics, 57, 209, Display.attackState);
        if (!Display.confirmed) {
            if (Display.currentStageId == 0) {
                if (Display.attackState == 0) {
                    drawArrowImage(52, 206 + Display.arrowBob - 10, (byte)1);
                }
                else if (Display.attackState == 5) {
                    drawArrowImage(52, 206 - Display.arrowBob - 125, (byte)0);
                }
                else {
                    drawArrowImage(52, 206 - Display.arrowBob - 125, (byte)0);
                    drawArrowImage(52, 206 + Display.arrowBob - 10, (byte)1);
                }
            }
            else if (Display.attackState == 0) {
                drawArrowImage(52, 206 + Display.arrowBob - 10, (byte)1);
            }
            else if (Display.attackState == 6) {
                drawArrowImage(52, 206 - Display.arrowBob - 125, (byte)0);
            }
            else {
                drawArrowImage(52, 206 - Display.arrowBob - 125, (byte)0);
                drawArrowImage(52, 206 + Display.arrowBob - 10, (byte)1);
            }
            tickAnimation(2);
        }
    }
    
    /**
     * The left cap is drawn at barLeft, the cap with transform 2 at barLeft + capWidth + bandWidth, and between them
     * a bandWidth-wide band of colour stripes on rows topBarY + 7 to topBarY + 33.
     */
    static void drawTopBar(final Graphics graphics, final int barLeft, final int topBarY, final int bandWidth) {
        graphics.drawImage(Display.menuTopBackImage, barLeft, topBarY, 20);
        drawRegion(Display.menuTopBackImage, 0, 0, Display.menuTopBackImage.getWidth(), Display.menuTopBackImage.getHeight(), 2, barLeft + Display.menuTopBackImage.getWidth() + bandWidth, topBarY, 20);
        graphics.setColor(16777215);
        graphics.fillRect(barLeft + Display.menuTopBackImage.getWidth(), topBarY + 7, bandWidth, 1);
        graphics.setColor(16383914);
        graphics.fillRect(barLeft + Display.menuTopBackImage.getWidth(), topBarY + 8, bandWidth, 1);
        graphics.setColor(13979408);
        graphics.fillRect(barLeft + Display.menuTopBackImage.getWidth(), topBarY + 9, bandWidth, 21);
        graphics.setColor(15443547);
        graphics.fillRect(barLeft + Display.menuTopBackImage.getWidth(), topBarY + 30, bandWidth, 2);
        graphics.setColor(6968582);
        graphics.fillRect(barLeft + Display.menuTopBackImage.getWidth(), topBarY + 32, bandWidth, 1);
        graphics.setColor(4729344);
        graphics.fillRect(barLeft + Display.menuTopBackImage.getWidth(), topBarY + 33, bandWidth, 1);
    }
    
    private static void drawMenuBackground(final Graphics graphics, final int unusedArg) {
        graphics.drawImage(Display.bagImage, 32, 56, 0);
    }
    
    /**
     * Corners come from frameImages 0 (top-left), 1 (top-right), 2 (bottom-right) and 3
     * (bottom-left). boxW and boxH have to be at least twice frameCornerW and frameCornerH, which must
     * be set before this runs. The clip is narrowed to the box.
     */
    static void drawFrameBox(final Graphics graphics, final int n, final int boxTop, final int boxW, final int boxH) {
        graphics.setClip(n, boxTop, boxW, boxH);
        graphics.drawImage(Display.frameImages[0], n, boxTop, 0);
        graphics.drawImage(Display.frameImages[1], n + boxW - Display.frameCornerW, boxTop, 0);
        graphics.drawImage(Display.frameImages[3], n, boxTop + boxH - Display.frameCornerH, 0);
        graphics.drawImage(Display.frameImages[2], n + boxW - Display.frameCornerW, boxTop + boxH - Display.frameCornerH, 0);
        graphics.setColor(13532473);
        graphics.fillRect(n + 4, boxTop + 4, boxW - 8, boxH - 8);
        graphics.setColor(13458944);
        graphics.fillRect(n + Display.frameCornerW, boxTop, boxW - (Display.frameCornerW << 1), 2);
        graphics.fillRect(n, boxTop + Display.frameCornerH, 2, boxH - (Display.frameCornerH << 1));
        graphics.fillRect(n + boxW - 2, boxTop + Display.frameCornerH, 2, boxH - (Display.frameCornerH << 1));
        graphics.fillRect(n + Display.frameCornerW, boxTop + boxH - 2, boxW - (Display.frameCornerW << 1), 2);
        graphics.setColor(4793353);
        graphics.fillRect(n + Display.frameCornerW, boxTop + 2, boxW - (Display.frameCornerW << 1), 2);
        graphics.fillRect(n + 2, boxTop + Display.frameCornerH, 2, boxH - (Display.frameCornerH << 1));
        graphics.fillRect(n + boxW - 4, boxTop + Display.frameCornerH, 2, boxH - (Display.frameCornerH << 1));
        graphics.fillRect(n + Display.frameCornerW, boxTop + boxH - 2 - 2, boxW - (Display.frameCornerW << 1), 2);
        resetClip();
    }
    
    private int drawItemRow(final Graphics graphics, final int n, final int itemRowY, final int rowSlot, final int pickedSlot, final int rowBarWidth) {
        // A slot id of -1 marks an empty row, which gets the row image, bar and highlight but no
        // text. The selected row (rowSlot == pickedSlot) uses flagImage and panelImage, and the others use
        // heartImage and mainBoxBorderImage.
        if (Display.slotIds[rowSlot] != -1) {
            if (rowSlot == pickedSlot) {
                drawRowTop(Display.screenGraphics, n, itemRowY + 27);
                drawStretchedBar(Display.screenGraphics, Display.panelImage, n, itemRowY + 23, rowBarWidth);
            }
            else {
                drawRowBottom(Display.screenGraphics, n, itemRowY + 27);
                drawStretchedBar(Display.screenGraphics, Display.mainBoxBorderImage, n, itemRowY + 23, rowBarWidth);
            }
            // Row 0 shows autoMemoryImage, at x 80 on screen 37 and x 115 elsewhere.
            if (rowSlot == 0) {
                if (Display.screenId == 37) {
                    graphics.drawImage(Display.autoMemoryImage, 80, itemRowY + 24, 0);
                }
                else {
                    graphics.drawImage(Display.autoMemoryImage, 115, itemRowY + 24, 0);
                }
                drawSlotDate(graphics, n + 10, itemRowY + 50, rowSlot);
            }
            else {
                graphics.drawImage(Display.highlightImage, n + (rowBarWidth >> 1) - 40, itemRowY + 25, 0);
                drawSlotDate(graphics, n + 10, itemRowY + 50, rowSlot);
            }
            Display.screenGraphics.drawImage(Display.levelLabelImage, n + 15, itemRowY + 38, 20);
            // The number shown is the absolute value, so a negative id other than -1 prints
            // without its sign.
            Scene.drawNumber(Display.numRmsImage, new StringBuffer().append(Math.abs(Display.slotIds[rowSlot])).toString(), n + 32, itemRowY + 39, 0, 0, graphics);
        }
        else {
            if (rowSlot == pickedSlot) {
                drawRowTop(Display.screenGraphics, n, itemRowY + 27);
                drawStretchedBar(Display.screenGraphics, Display.panelImage, n, itemRowY + 23, rowBarWidth);
            }
            else {
                drawRowBottom(Display.screenGraphics, n, itemRowY + 27);
                drawStretchedBar(Display.screenGraphics, Display.mainBoxBorderImage, n, itemRowY + 23, rowBarWidth);
            }
            graphics.drawImage(Display.highlightImage, n + (rowBarWidth >> 1) - 40, itemRowY + 25, 0);
        }
        // Callers use the return value to place the next row.
        return itemRowY + 30;
    }
    
    /**
     * Any leftHalf other than -1 draws the left half. Region sizes are read from softKeyLabels while the
     * pixels come from sceneSoftKeyLabels, so the two images need the same size. For an odd width, the
     * halves w/2 and w/2 + 1 add up to the full width.
     */
    private static void drawBottomBar(final int leftHalf, final int unusedArg, final int barLeft, final int barBase) {
        if (leftHalf != -1) {
            drawRegion(Display.sceneSoftKeyLabels, 0, 0, Display.softKeyLabels.getWidth() / 2, Display.softKeyLabels.getHeight(), 0, barLeft + 7 + 2, barBase + 190, 20);
        }
        drawRegion(Display.sceneSoftKeyLabels, 0 + Display.softKeyLabels.getWidth() / 2, 0, Display.softKeyLabels.getWidth() / 2 + 1, Display.softKeyLabels.getHeight(), 0, barLeft + 7 + 162 - 3, barBase + 190, 24);
    }
    
    private static void drawRowTop(final Graphics graphics, final int itemRowX, final int itemRowY) {
        graphics.drawImage(Display.flagImage, itemRowX, itemRowY, 0);
    }
    
    private static void drawRowBottom(final Graphics graphics, final int itemRowX, final int itemRowY) {
        graphics.drawImage(Display.heartImage, itemRowX, itemRowY, 0);
    }
    
    /**
     * Draws a horizontal bar from one end-cap image. The cap goes at barLeft, the same cap drawn with
     * transform 2 forms the right end, and a stretched middle joins them. The bar ends 40 pixels
     * short of barLeft + barSpan.
     */
    private static void drawStretchedBar(final Graphics graphics, final Image image, final int barLeft, final int barRowY, final int barSpan) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        graphics.drawImage(image, barLeft, barRowY, 20);
        drawRegion(image, 0, 0, width, height, 2, barLeft + barSpan - width - 40, barRowY, 20);
        final int fillLeft = barLeft + width;
        final int fillWidth = barSpan - (width << 1);
        // The gap between the caps is filled by repeating the cap's last pixel column, one column
        // per pixel. With a 10-pixel cap and barSpan = 100, the right cap sits at barLeft + 50 and the loop
        // covers barLeft + 10 .. barLeft + 49, so the fill meets it exactly. If barSpan is under 2 * width + 40,
        // nothing is filled.
        for (short fillCol = 0; fillCol < fillWidth - 40; ++fillCol) {
            drawRegion(image, width - 1, 0, 1, height, 0, fillLeft + fillCol, barRowY, 20);
        }
    }
    
    private void updateClouds(final int unusedFirst, final int unusedSecond) {
        final Random random = new Random();
        if (!Display.cloudsInitialized) {
            for (int i = 0; i < Display.cloudCount; ++i) {
                // Java's % keeps the dividend's sign, so nextInt() % 100 lies in -99..99. Seeds
                // therefore land in -237..237 horizontally and -316..316 vertically, and speed and
                // direction come out as -1, 0 or 1.
                Display.cloudX[i] = random.nextInt() % 100 * 240 / 100;
                Display.cloudY[i] = random.nextInt() % 100 * 320 / 100;
                Display.cloudSpeed[i] = random.nextInt() % 2;
                Display.cloudDirection[i] = (byte)(random.nextInt() % 2);
            }
            Display.cloudsInitialized = true;
            // The seeding call returns before moving anything, so clouds first move on the next
            // call.
            return;
        }
        for (int j = 0; j < Display.cloudCount; ++j) {
            if (Display.cloudsMoving) {
                final int[] cloudX = Display.cloudX;
                final int xSlot = j;
                // Shift binds looser than +, so this subtracts (speed + 2) * 2. Speeds of -1, 0
                // and 1 move a cloud 2, 4 or 6 pixels left per frame.
                cloudX[xSlot] -= Display.cloudSpeed[j] + 2 << 1;
                final int[] cloudY = Display.cloudY;
                final int ySlot = j;
                cloudY[ySlot] += 2;
                // Wraps to the 240-pixel width. Positions at or below zero also shift 5 pixels
                // further left, so -4 becomes 236 - 5 = 231. Because % keeps the sign, a value
                // below -240 stays negative (-241 becomes -6) and is wrapped again on a later
                // frame.
                if (Display.cloudX[j] <= 0) {
                    Display.cloudX[j] = (Display.cloudX[j] + 240) % 240 - 5;
                }
                else {
                    Display.cloudX[j] = (Display.cloudX[j] + 240) % 240;
                }
                // Same wrap on the 320-pixel height.
                if (Display.cloudY[j] <= 0) {
                    Display.cloudY[j] = (Display.cloudY[j] + 320) % 320 - 5;
                }
                else {
                    Display.cloudY[j] = (Display.cloudY[j] + 320) % 320;
                }
            }
            if (Display.cloudDirection[j] != 0) {
                advanceWaveFrame(30);
            }
            else {
                advanceWaveFrame(30);
            }
        }
    }
    
    /**
     * Same as updateClouds except that clouds move up, and the periods passed on are 20 for a
     * nonzero direction and 10 otherwise.
     */
    private void updateCloudsUp(final int unusedFirst, final int unusedSecond) {
        final Random random = new Random();
        if (!Display.cloudsInitialized) {
            for (int i = 0; i < Display.cloudCount; ++i) {
                Display.cloudX[i] = random.nextInt() % 100 * 240 / 100;
                Display.cloudY[i] = random.nextInt() % 100 * 320 / 100;
                Display.cloudSpeed[i] = random.nextInt() % 2;
                Display.cloudDirection[i] = (byte)(random.nextInt() % 2);
            }
            Display.cloudsInitialized = true;
            return;
        }
        for (int j = 0; j < Display.cloudCount; ++j) {
            if (Display.cloudsMoving) {
                final int[] cloudX = Display.cloudX;
                final int xSlot = j;
                cloudX[xSlot] -= Display.cloudSpeed[j] + 2 << 1;
                final int[] cloudY = Display.cloudY;
                final int ySlot = j;
                // Clouds drift up here instead of down. The wrap below is unchanged.
                cloudY[ySlot] -= 2;
                if (Display.cloudX[j] <= 0) {
                    Display.cloudX[j] = (Display.cloudX[j] + 240) % 240 - 5;
                }
                else {
                    Display.cloudX[j] = (Display.cloudX[j] + 240) % 240;
                }
                if (Display.cloudY[j] <= 0) {
                    Display.cloudY[j] = (Display.cloudY[j] + 320) % 320 - 5;
                }
                else {
                    Display.cloudY[j] = (Display.cloudY[j] + 320) % 320;
                }
            }
            if (Display.cloudDirection[j] != 0) {
                advanceWaveFrameAt(20);
            }
            else {
                advanceWaveFrameAt(10);
            }
        }
    }
    
    /**
     * Advances the frame counters shared by both cloud updaters. It is called once per cloud, so a
     * frame with k clouds advances rowIndex k times.
     */
    private static void advanceWaveFrame(final int wavePeriod) {
        final int waveTick = ++Display.rowIndex;
        // rowIndex is pre-incremented, so resultCode steps when rowIndex reaches 1, 31, 61 and 91.
        // Since rowIndex drops to 0 after 101, that is four steps per 101 calls. resultCode stays
        // in 0 .. tileTable[0].length - 2 because it resets on reaching the last index.
        if (waveTick % 30 == 1 && ++Display.resultCode >= Display.tileTable[0].length - 1) {
            Display.resultCode = 0;
        }
        if (Display.rowIndex > 100) {
            Display.rowIndex = 0;
        }
    }
    
    private static void advanceWaveFrameAt(final int wavePeriod) {
        final int waveTick = ++Display.rowIndex;
        // Works like advanceWaveFrame, but with period wavePeriod and the length of tileTable[1]. With wavePeriod =
        // 20 the step fires at 1, 21, ..., 101 (101 is tested before the reset), six times per
        // cycle. With wavePeriod = 10 it fires eleven times.
        if (waveTick % wavePeriod == 1 && ++Display.resultCode >= Display.tileTable[1].length - 1) {
            Display.resultCode = 0;
        }
        if (Display.rowIndex > 100) {
            Display.rowIndex = 0;
        }
    }
    
    /**
     * The box is 120 by 155 at (62, 46). The title band starts at x 45 + width, is width - 5 wide
     * and spans rows 42 to 68. The title image is drawn again with transform 2 at 87 + width.
     */
    private void drawMainMenu(final Graphics graphics) {
        drawFrameBox(Display.screenGraphics, 62, 46, 120, 155);
        final Graphics g = Display.screenGraphics;
        final int width = Display.titleBackImage.getWidth();
        Display.titleBackImage.getHeight();
        g.drawImage(Display.titleBackImage, 47, 35, 20);
        g.setColor(13979408);
        g.fillRect(32 + width + 13, 44, width - 5, 21);
        g.setColor(16777215);
        g.fillRect(32 + width + 13, 42, width - 5, 1);
        g.setColor(16383914);
        g.fillRect(32 + width + 13, 43, width - 5, 1);
        g.setColor(15443547);
        g.fillRect(32 + width + 13, 65, width - 5, 2);
        g.setColor(6968582);
        g.fillRect(32 + width + 13, 67, width - 5, 1);
        g.setColor(4729344);
        g.fillRect(32 + width + 13, 68, width - 5, 1);
        drawRegion(Display.titleBackImage, 0, 0, Display.titleBackImage.getWidth(), Display.titleBackImage.getHeight(), 2, 32 + Display.titleBackImage.getWidth() + 55, 35, 20);
        Display.screenGraphics.drawImage(Display.autoTopTipsImage, 100, 44, 0);
        int slotRowY = 52;
        if (Display.itemMode == 1) {
            for (int i = 0; i < Display.slotIds.length; ++i) {
                // drawItemRow returns its y plus 30, then 15 is added and 3 taken off, so rows
                // step 42 pixels. Starting from 52, they sit at y 49, 91, 133 and so on.
                slotRowY = drawItemRow(Display.screenGraphics, 73, slotRowY - 3, i, Display.selectedItem, 100);
                slotRowY += 15;
            }
        }
        else {
            for (int k = 0; k < Display.slotIds.length; ++k) {
                slotRowY = drawItemRow(Display.screenGraphics, 73, slotRowY - 3, k, Display.selectedItem, 100);
                slotRowY += 15;
            }
        }
        // these loops only evaluate countUsedSlots()
        if (Display.itemMode == 1) {
            for (int l = countUsedSlots(); l < Display.slotIds.length - 1; ++l) {
            }
        }
        else {
            for (int spareSlot = 0; spareSlot < Display.slotIds.length - countUsedSlots() - 1; ++spareSlot) {
            }
        }
        advanceBlink();
        drawBottomBar(2, 1, 32, 14);
        // While noSaveShown is set, a 240 by 50 window at y 135 is drawn over the list.
        if (Display.noSaveShown) {
            drawWindow(graphics, 0, 320 - 185, 240, 50);
            graphics.setColor(16711680);
            drawGlyphs(Display.spriteFrames[49], Display.screenGraphics, 120, 152, 320 - 105, 2, 16711680);
        }
    }

    private static void drawInventory(Graphics graphics, int x, int y, int width, int height, int first) {
        // Scrolling moves the whole text up by 14 pixels per line. The same 14-pixel step
        // separates rows and also separates pages.
        int lineY = y - aboutScroll * 14;
        for (byte page = 0; page < aboutPages; page++) {
            if (page + 0 == 7 || page + 0 == 8) {
                // These pages are laid out glyph by glyph, centred in rows of fixed width
                byte[][] rows = fontData[page + 0];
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
                lineY = drawGlyphs(fontData[page + 0], graphics, 56, lineY, 125, 0, 16777215);
            } else {
                // Pages 5 and 6 are placed at x 121 with alignment argument 2. Every other page
                // uses x 56 with alignment 0.
                lineY = drawGlyphs(fontData[page + 0], graphics, 121, lineY, 125, 2, 16777215);
            }
            lineY += 14;
        }
    }

    /** Help opens on its first page; the scroll bars (7 steps on 12, 15 on the system menu's help) give 16 half-pages. */
    private static void resetAnimation() {
        resetTip();
    }

    private static void resetTip() {
        animPhase = 0;
        // Help restarts on its first page of 16.
        animCounter = 16;
    }

    private static void drawShadowBox(Graphics graphics, int x, int y, int height, int width, int align, int color) {
        // Each help text stays for two animPhase steps: pages 0 and 1 show text 168, and pages 2
        // and 3 show text 169.
        drawGlyphs(texts[168 + animPhase / 2], graphics, x, y, width, 0, 16777215);
    }

    private void paintTitle() {
        screenGraphics.drawImage(backgroundImage, 0, 0, 20);
        screenGraphics.drawImage(titleImage, 32, 13, 0);
        drawPanelFrame(screenGraphics, 2, -57, 142, 141);
        screenGraphics.drawImage(backImageE, 120, 225, 17);
        screenGraphics.drawImage(backImageF, 135, 245, 17);
        Graphics footerGraphics = screenGraphics;
        drawMenuMarker(125, 240, actionCount);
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
            // systemStr01Image holds six equal rows, and row 2 is drawn here.
            drawRegion(systemStr01Image, 0, 2 * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0, 122, 85, 17);
        }
        // With headerOffset at 0 the header top sits at y 18, and it moves up as the offset grows.
        drawHeaderTop(62, -12 - headerOffset + 30);
        if (highlighted) {
            // The animation advances only while the title is highlighted.
            tickAnimation(1);
        }
        Graphics headerGraphics = screenGraphics;
        drawBottomBar(2, 1, 32, 14);
        drawDialogArrows(2, 0);
    }

    private void processMenuInput(Graphics graphics) {
        currentView = layoutModeA;
        menuLayout = 1;
        drawMenuBackground(screenGraphics, 0);
        drawInfoPanel(graphics);
        if (currentStageId != 0) {
            // Each entry repaints its panel after resetting that panel's own position. Stage 0 also
            // clears pageIndex and itemIndex for entry 0, and any stage other than 0 also clears
            // upgradeStep for entry 3.
            switch (menuSelection) {
                case 0:
                    paintUnitPanel(graphics, false);
                    break;
                case 1:
                    {
                        itemTab = 0;
                        buildFilteredList((byte) 0);
                        drawCardPanel(graphics, false, (byte) 0);
                        break;
                    }
                case 2:
                    {
                        pageIndex = 0;
                        buildSubcategoryList((byte) 1, cursor);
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
                        itemTab = 0;
                        buildFilteredList((byte) 0);
                        drawCardPanel(graphics, false, (byte) 0);
                        break;
                    }
                case 2:
                    {
                        pageIndex = 0;
                        buildSubcategoryList((byte) 1, cursor);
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
        if (hasStateFlag(1) && currentStageId == 1 && currentEntry == 0) {
            drawDialog(screenGraphics);
            handleInput();
        }
        int step = 1;
        if (currentStageId != 0) {
            // The non-short-circuit | always evaluates both the key test and the touch hit test.
            if (isKeyDown(65) | hitTestRegion(0, commandMapUp)) {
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
            } else if (isKeyDown(4098) | hitTestRegion(altIndex, commandMapUp)) {
                menuCursor++;
                if (++menuSelection > 5) {
                    menuSelection = 5;
                    menuCursor = 5;
                }
                if (menuCursor > 2 && menuSelection < 6 && ++menuScroll > 3) {
                    menuScroll = 3;
                }
            }
        } else if (isKeyDown(65) | hitTestRegion(0, commandMapUp)) {
            // Only stage 0 triggers the effect on each cursor move.
            ScrollLayout.reset();
            menuCursor--;
            menuSelection--;
            if (menuCursor < 0) {
                menuCursor = 0;
                menuSelection = 0;
            }
            if (menuCursor < 5 && --menuScroll < 0) {
                menuScroll = 0;
            }
        } else if (isKeyDown(4098) | hitTestRegion(altIndex, commandMapUp)) {
            ScrollLayout.reset();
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
        if (currentStageId != 0) {
            Display self = this;
            if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                confirmed = true;
                // Confirm looks up the next state by menuSelection, so both state tables need at
                // least six entries, one for each selection from 0 to 5.
                changeState(self.altMenuStates[menuSelection]);
            } else {
                // Back always goes to state 8, whatever the stage.
                if (isKeyDown(131072) | menuRightKeyTouched()) {
                    changeState(8);
                    return;
                }
                int event = lastAction;
            }
        } else {
            Display self = this;
            if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                confirmed = true;
                changeState(self.menuStates[menuSelection]);
                return;
            }
            if (!(isKeyDown(131072) | menuRightKeyTouched())) {
                int event = lastAction;
                return;
            }
            changeState(8);
        }
    }

    private static short countInCategory(byte categoryId) {
        // The count starts from the list length and drops by one for each scene of another
        // category. An empty list gives 0.
        short count = (short) Scene.scenes.length;
        for (int index = 0; index < Scene.scenes.length; index++) {
            if (Scene.scenes[index].category != categoryId) {
                count--;
            }
        }
        return count;
    }

    private static byte countUnitsOfType(byte categoryId) {
        byte count = 0;
        for (int index = 0; index < Scene.scenes.length; index++) {
            // Only scenes in state 2 are counted. The result is a byte, so it wraps to a negative
            // value after 127 matches.
            if (Scene.scenes[index].category == categoryId && Scene.scenes[index].nav == 2) {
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

    private void drawUnitList(Graphics graphics, boolean refresh) {
        // actionType values 3 to 6 map to categories 0 to 3. The icon row drawn below is chosen
        // from actionType directly.
        stageArea = (byte) (actionType - 3);
        Scene[] scenes = Scene.scenes;
        short count = countInCategory(stageArea);
        drawMenuBackground(screenGraphics, 0);
        drawTopBar(screenGraphics, 42, 60, 50);
        if (screenId == 26) {
            if (actionType == 4) {
                drawTransformed(screenGraphics, mapTitleNameImage, 0, 2 * (mapTitleHeight / 4), barWidth, mapTitleHeight / 4, 0, 92, 69);
            } else if (actionType == 6) {
                graphics.drawImage(taskTitleImage, 100, 69, 0);
            } else if (actionType == 5) {
                drawTransformed(screenGraphics, mapTitleNameImage, 0, 3 * (mapTitleHeight / 4), barWidth, mapTitleHeight / 4, 0, 92, 69);
            } else {
                drawTransformed(screenGraphics, mapTitleNameImage, 0, 1 * (mapTitleHeight / 4), barWidth, mapTitleHeight / 4, 0, 92, 69);
            }
        }
        drawBottomBar(2, 1, 32, 56);
        int rowY = 100;
        for (byte row = 0; row < 4; row++) {
            Scene scene = null;
            if (cursorX + row < count) {
                scene = Scene.scenes[cursorX + row + categoryStart(stageArea)];
            }
            if (row == cursorSlot) {
                rowY = drawLevelRow(scene, graphics, 43, rowY, true);
                // The cursor row must hold a scene, because its stars and state are read with no
                // null check. Rows past count stay null and are only drawn as empty bars.
                byte stars = scene.levelStars;
                byte sceneState = scene.nav;
                byte starCount = stars;
                int maxStars = 5;
                int statusY = rowY - 20;
                int statusX = 43;
                Graphics target = graphics;
                int width = taskDoneImage.getWidth();
                if (sceneState == 2) {
                    drawRegion(taskDoneImage, 0, 0, width, 11, 0, 55, statusY + 3, 20);
                    for (int star = 0; star < 5; star++) {
                        target.drawImage(grayStarImage, 83 + star * grayStarImage.getWidth(), statusY, 20);
                    }
                    for (int star = 0; star < starCount; star++) {
                        target.drawImage(colorStarImage, 83 + star * colorStarImage.getWidth(), statusY, 20);
                    }
                } else if (sceneState == 0) {
                    drawRegion(taskDoneImage, 0, 11, width, 11, 0, 55, statusY + 3, 20);
                } else if (sceneState == 3) {
                    drawRegion(taskDoneImage, 0, 22, width, 11, 0, 55, statusY + 3, 20);
                }
            } else {
                rowY = drawLevelRow(scene, graphics, 43, rowY, false);
            }
            rowY += 2;
        }
        // The arguments are the row span height, the last index count - 1, the absolute position
        // cursorX + cursorSlot, and 4 visible rows.
        drawHealthBar(graphics, 193, 100, rowY - 100, count - 1, cursorX + cursorSlot, 4, 20);
        int boxHeight = 40;
        int boxWidth = 162;
        int boxY = 203;
        int boxX = 39;
        Graphics target = graphics;
        int width = cornerImages[0].getWidth();
        int height = cornerImages[0].getHeight();
        target.drawImage(cornerImages[0], 39, 203, 0);
        target.drawImage(cornerImages[1], 201 - width, 203, 0);
        target.drawImage(cornerImages[2], 39, 243 - height, 0);
        target.drawImage(cornerImages[3], 201 - width, 243 - height, 0);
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
                target.drawImage(backdrop, width + 39 + offsetX, offsetY + 205, 0);
            }
        }
        for (int offsetY = 0; offsetY <= 40 - 2 * height; offsetY += 15) {
            target.setClip(41, offsetY + 203 + height, width - 2, 40 - 2 * height);
            target.drawImage(backdrop, 41, offsetY + 203 + height, 0);
            target.setClip(201 - width, offsetY + 203 + height, width - 1, 40 - 2 * height);
            target.drawImage(backdrop, 201 - width, offsetY + 203 + height, 0);
        }
        resetClip();
        Scene selected;
        if ((selected = Scene.scenes[cursorX + cursorSlot + categoryStart(stageArea)]).nav != 3) {
            selected.drawTickerBlock(graphics, 47, 210, 153, ScrollLayout.computeBottom(2), 1, 20, 16777215);
        }
        Scene next = null;
        // next only matters when moving down: a following scene in state 3 stops the cursor and
        // shows bubble 19.
        if (cursorX + cursorSlot + categoryStart(stageArea) + 1 < Scene.scenes.length) {
            next = Scene.scenes[cursorX + cursorSlot + categoryStart(stageArea) + 1];
        }
        int noBubble = 1;
        short bubbleIndex = 0;
        // The first bubble of kind 7 is drawn and takes over input for this frame. Key 1245696
        // removes it, and list navigation and confirm are skipped while one is present.
        while (bubbleIndex < messages.size()) {
            SpeechBubble bubble;
            if ((bubble = (SpeechBubble) messages.elementAt(bubbleIndex)).kind != 7) {
                bubbleIndex++;
                continue;
            }
            bubble.draw(screenGraphics);
            if (isKeyDown(1245696)) {
                messages.removeElementAt(bubbleIndex);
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
                    if ((chosen = Scene.scenes[cursorX + cursorSlot + categoryStart(stageArea)]).nav == 3) {
                        SpeechBubble.addTextPanel(120, 160, 12);
                        return;
                    }
                    if (chosen.nav == 2 && chosen.isVisible()) {
                        SpeechBubble.addTextPanel(120, 160, 13);
                        return;
                    }
                    ScrollLayout.reset();
                    changeState(40);
                    return;
                }
                if (!(isKeyDown(131072) | isPointInRect(pointerX, pointerY, 176, 257, 24, 15))) {
                    int event = lastAction;
                    return;
                }
                cursorSlot = 0;
                cursorX = 0;
                changeState(8);
            } else {
                ScrollLayout.reset();
                if (next != null && next.nav == 3) {
                    SpeechBubble.addTextPanel(120, 160, 19);
                    return;
                }
                if (++cursorSlot > 3) {
                    cursorSlot = 3;
                    // With the cursor pinned at row 3, the offset can reach count - 4. For
                    // example, 10 scenes let the offset go to 6, which shows scenes 6 to 9.
                    if (++cursorX > count - cursorSlot - 1) {
                        cursorX = (short) (count - cursorSlot - 1);
                        return;
                    }
                }
            }
        } else {
            ScrollLayout.reset();
            if (--cursorSlot < 0) {
                cursorSlot = 0;
                if (--cursorX < 0) {
                    cursorX = 0;
                    return;
                }
            }
        }
    }

    static void drawStars(Graphics graphics, int x, int y, int width, int count) {
        // Five empty stars are drawn first, then count filled stars over them from the left.
        for (int star = 0; star < 5; star++) {
            graphics.drawImage(grayStarImage, 100 + star * grayStarImage.getWidth(), 183, 20);
        }
        for (int star = 0; star < count; star++) {
            graphics.drawImage(colorStarImage, 100 + star * colorStarImage.getWidth(), 183, 20);
        }
    }

    static void drawLabel(int x, int y, int index) {
        // labelStrip is cut into four equal rows, and index picks one of them.
        drawRegion(labelStrip, 0, index * labelStrip.getHeight() / 4, labelStrip.getWidth(), labelStrip.getHeight() / 4, 0, x, y, 20);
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
                scene.drawSceneName(graphics, 48, y + 3, 144);
                if (scene.isVisible()) {
                    graphics.setClip(142, y + 3, 40, 11);
                    graphics.drawImage(scrollImage, 142, y + 3, 20);
                    resetClip();
                } else {
                    graphics.setClip(142, y + 4, 40, 11);
                    // Drawing the image at y - 7 under a clip that starts at y + 4 shows the strip
                    // from 11 pixels down the image. Drawing at y + 3 shows its top 11 pixels.
                    graphics.drawImage(scrollImage, 142, y - 7, 20);
                    resetClip();
                }
            }
            // The selected row is a 36-pixel card, and other rows are 18 pixels. The caller adds a
            // 2-pixel gap after each row.
            return y + 18 + 18;
        }
        drawRepeatedBar(screenGraphics, taskItemBackImage, 43, y + 2, 158);
        if (scene != null) {
            if (scene.isVisible()) {
                // A visible scene narrows the text to 99 pixels, which leaves room for the lock
                // image at x 142.
                textWidth = 99;
                graphics.setClip(142, y + 3, 40, 11);
                graphics.drawImage(scrollImage, 142, y + 3, 20);
                resetClip();
            } else {
                graphics.setClip(143, y + 4, 40, 11);
                graphics.drawImage(scrollImage, 143, y - 7, 20);
                resetClip();
            }
            if (scene.nav != 2) {
                if (scene.nav == 0) {
                    scene.drawSceneName(graphics, 48, y + 3, textWidth - 4);
                } else {
                    // A scene whose state is neither 0 nor 2 shows text 187 in 0x00FF00 instead of
                    // its own background.
                    drawGlyphs(texts[187], graphics, 48, y + 3, 120, 0, 65280);
                }
            } else {
                scene.drawSceneName(graphics, 45, y + 3, textWidth - 4);
            }
        }
        return y + 18;
    }

    private static void drawHeaderIcon(Graphics graphics, int x, int y, byte kind) {
        switch (kind) {
            case 0:
                graphics.drawImage(titleShopImage, x, y - 3, 0);
                return;
            case 1:
                graphics.drawImage(titleTigerImage, x, y - 3, 0);
                return;
            case 2:
                // Kind 2 draws the top row of the category icons at a fixed x of 90. Kinds 0 and 1
                // are raised by 3 pixels.
                drawTransformed(screenGraphics, mapTitleNameImage, 0, 0, barWidth, mapTitleHeight / 4, 0, 90, y);
                break;
            default:
                break;
        }
    }

    private void drawSelectionScreen(Graphics graphics) {
        PlayerStats profile = units[0];
        drawMenuBackground(screenGraphics, 0);
        drawTopBar(screenGraphics, 42, 76, 50);
        drawHeaderIcon(graphics, 95, 88, (byte) 0);
        drawTitleTab(graphics, 82, 114, 70, 25, 3, itemTab);
        drawBadge(27, 74, itemTab);
        int panelY = 50;
        drawFrameBox(graphics, 48, 132, 145, 90);
        // The points bar sits at y 143 or 175 depending on which panel mode is current, and at 50
        // otherwise.
        if (currentView == layoutModeA) {
            panelY = 143;
        } else if (currentView == layoutModeB) {
            panelY = 175;
        }
        drawRepeatedBar(graphics, barImage, 55, panelY + 56 - 5, 142);
        graphics.drawImage(moneyImages[0], 55, panelY + 56 - 6, 20);
        Image digits = moneyImages[1];
        PlayerStats owner = profile;
        drawNumber(digits, profile.coins, 77, panelY + 56 - 4, 0, 0, graphics);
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
                    target.drawImage(backdrop, 91 + column * tileWidth, 153 + row * tileHeight, 20);
                } else {
                    if (column * tileWidth + tileWidth > 60) {
                        drawWidth = tileWidth - (column * tileWidth + tileWidth - 60);
                    }
                    if (row * tileHeight + tileHeight > 26) {
                        drawHeight = tileHeight - (row * tileHeight + tileHeight - 26);
                    }
                    drawRegion(backdrop, 0, 0, drawWidth, drawHeight, 0, 91 + column * tileWidth, 153 + row * tileHeight, 20);
                }
            }
        }
        for (byte option = 0; option < targets.length; option++) {
            // optionImage holds four equal rows. Rows 2 and 3 are the plain faces of options 0 and
            // 1, and the option under the cursor is drawn again on top using row 0 or 1.
            drawRegion(optionImage, 0, optionImage.getHeight() / 2 + option * (optionImage.getHeight() / 4), optionImage.getWidth(), optionImage.getHeight() / 4, 0,
                    100 + option * 30, 160, 20);
        }
        drawRegion(optionImage, 0, optionCursor * (optionImage.getHeight() / 4), optionImage.getWidth(), optionImage.getHeight() / 4, 0, 100 + optionCursor * 30, 160, 20);
        drawBottomBar(2, 1, 32, 56);
        if (!(isKeyDown(131072) | menuRightKeyTouched())) {
            int event = lastAction;
            if (isKeyDown(260) | hitTestRegion(0, commandMapDown)) {
                if (--optionCursor < 0) {
                    optionCursor = 0;
                    return;
                }
            } else if (isKeyDown(1032) | hitTestRegion(altIndex, commandMapDown)) {
                if (++optionCursor > targets.length - 1) {
                    optionCursor = (byte) (targets.length - 1);
                    return;
                }
            } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                itemTab = 0;
                listPage = 0;
                if (optionCursor == 0) {
                    buildCategoryList(itemTab);
                } else {
                    buildFilteredList(itemTab);
                }
                listScroll = 0;
                listRow = 0;
                listColumn = 0;
                // buy (0) or sell (1): which list and quantity box paintMain uses
                shopMode = optionCursor;
                changeState(targets[optionCursor]);
            }
            return;
        }
        // Back leads to state 45 or state 8 depending on choice. Any other value keeps this
        // screen.
        switch (choice) {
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
	
	private void paintMain(Graphics graphics) {
		// The return value is the highest valid page index, which caps pageIndex in phase 1.
		int lastPageIndex = drawCardPanel(graphics, true, (byte)1);
		drawHeaderIcon(graphics, 95, 88, (byte)0);
		// Only the first bubble of kind 7 is drawn. It blocks all phase handling until it is
		// dismissed, because the method returns whether or not it was removed.
		for (short idx = 0; idx < messages.size(); ++idx) {
			SpeechBubble def;
			if ((def = (SpeechBubble)messages.elementAt(idx)).kind == 7) {
				def.draw(screenGraphics);
				// The | operator evaluates both checks on every frame, unlike ||.
				if (isKeyDown(1245696) | this.menuLeftKeyTouched()) {
					messages.removeElementAt(idx);
				}
				return;
			}
		}
		
		switch (phase) {
			case 0: {
				if (isKeyDown(260) | hitTestRegion(0, hitRegions)) {
					ScrollLayout.reset();
					// itemTab is kept within 0..2. The list is rebuilt, and the page reset, only when
					// the value actually changed. shopMode picks the full list or the filtered
					// one.
					if (--itemTab < 0) {
						itemTab = 0;
					} else {
						pageIndex = 0;
						if (shopMode == 0) {
							buildCategoryList(itemTab);
						} else {
							buildFilteredList(itemTab);
						}
					}
					return;
				}
				if (isKeyDown(1032) | hitTestRegion(altIndex, hitRegions)) {
					ScrollLayout.reset();
					if (++itemTab > 2) {
						itemTab = 2;
					} else {
						pageIndex = 0;
						if (shopMode == 0) {
							buildCategoryList(itemTab);
						} else {
							buildFilteredList(itemTab);
						}
					}
					return;
				}
				if (isKeyDown(1118722) | this.menuLeftKeyTouched()) {
					phase = 1;
					column = 0;
					colIndex = 0;
					pageIndex = 0;
					inMenu = true;
					return;
				}
				if (isKeyDown(131137) | this.menuRightKeyTouched()) {
					changeState(27);
				}
				return;
			}
			case 1: {
				if (isKeyDown(260)) {
					ScrollLayout.reset();
					if (--colIndex < 0) {
						colIndex = 0;
					}
					return;
				} else if (isKeyDown(1032)) {
					ScrollLayout.reset();
					if (++colIndex > itemGridCols - 1) {
						colIndex = (byte)(itemGridCols - 1);
					}
					return;
				} else if (isKeyDown(65)) {
					ScrollLayout.reset();
					// Moving up past the top row scrolls back one page. On page 0 it returns to
					// phase 0.
					if (--column < 0) {
						column = 0;
						if (--pageIndex < 0) {
							pageIndex = 0;
							phase = 0;
						}
					}
					return;
				} else if (isKeyDown(4098)) {
					ScrollLayout.reset();
					// Moving down past the last row advances one page. The page is capped at the
					// value drawCardPanel returned this frame.
					if (++column > itemGridRows - 1) {
						column = (byte)(itemGridRows - 1);
						if (++pageIndex > lastPageIndex) {
							pageIndex = (byte)lastPageIndex;
						}
					}
					return;
				} else if (isKeyDown(1114624) | this.menuLeftKeyTouched()) {
					// The detail menu opens only when the cursor points at an existing entry in
					// itemList, so empty grid cells are ignored.
					if (cursorIndex < itemList.size()) {
						optionRow = 0;
						phase = 2;
					}
					return;
				} else if (isKeyDown(131072) | this.menuRightKeyTouched()) {
					column = 0;
					colIndex = 0;
					pageIndex = 0;
					phase = 0;
					inMenu = false;
					return;
				}
				return;
			}
			case 2:
				// While a confirmation is pending, all input goes to handleInput. Its argument
				// follows shopMode, in the same way as the list builders.
				if (quantityPromptOpen) {
					if (shopMode == 0) {
						this.handleQuantityInput((byte)1);
					} else {
						this.handleQuantityInput((byte)2);
					}
					return;
				}
				switch (lastSubTab) {
					case 0:
						if (isKeyDown(65)) {
							// The sub-menu cursor wraps around at both ends, unlike the grid
							// cursor, which clamps.
							if (--optionRow < 0) {
								optionRow = subTab0YOffsets.length - 1;
							}
						} else if (isKeyDown(4098)) {
							if (++optionRow > subTab0YOffsets.length - 1) {
								optionRow = 0;
							}
						} else if (isKeyDown(1114624) | this.menuLeftKeyTouched()) {
							ScrollLayout.reset();
							switch (optionRow) {
								// Entry 0 starts a purchase of one item. Entry 1 returns to the
								// grid.
								case 0:
									quantity = 1;
									buyQuantity = 1;
									quantityPromptOpen = true;
									break;
								case 1:
									phase = 1;
									break;
							}
						}
						break;
					case 1:
						if (isKeyDown(65)) {
							if (--optionRow < 0) {
								optionRow = subTab1YOffsets.length - 1;
							}
						} else if (isKeyDown(4098)) {
							if (++optionRow > subTab1YOffsets.length - 1) {
								optionRow = 0;
							}
						} else if (isKeyDown(1114624) | this.menuLeftKeyTouched()) {
							ScrollLayout.reset();
							switch (optionRow) {
								case 0:
									quantity = 1;
									buyQuantity = 1;
									quantityPromptOpen = true;
									break;
								case 1:
									phase = 1;
									break;
							}
						}
						break;
					case 2:
						if (isKeyDown(65)) {
							if (--optionRow < 0) {
								optionRow = subTab2YOffsets.length - 1;
							}
						} else if (isKeyDown(4098)) {
							if (++optionRow > subTab2YOffsets.length - 1) {
								optionRow = 0;
							}
						} else if (isKeyDown(1114624) | this.menuLeftKeyTouched()) {
							ScrollLayout.reset();
							switch (optionRow) {
								case 0:
									quantity = 1;
									buyQuantity = 1;
									quantityPromptOpen = true;
									break;
								case 1:
									phase = 1;
									break;
							}
						}
				}
				// This is checked after the sub-tab handling, so it returns to the grid whatever
				// the sub-tab is.
				if (isKeyDown(131072)) {
					phase = 1;
				}
		}
	}
	
	/**
	 * Sprites are created only once and reused on later calls. The stat and unit selection are
	 * reset on every call.
	 */
	private static void initMenus() {
		if (barSprites == null) {
			barSprites = new Camera[3];
		}
		if (iconSprites == null) {
			iconSprites = new Camera[3];
		}
		if (barSprites[0] == null) {
			barSprites[0] = new Camera(5, 0, false);
		}
		if (barSprites[1] == null) {
			barSprites[1] = new Camera(6, 0, false);
		}
		if (barSprites[2] == null) {
			barSprites[2] = new Camera(3, 0, false);
		}
		if (camera == null) {
			camera = new Camera(33, 0, false);
		}
		exitState = 0;
		categoryIndex = 0;
	}
	
	/**
	 * When style is false, only the panel is drawn. No background, arrows, selection flags or
	 * input handling are applied.
	 */
	private void paintUnitPanel(Graphics graphics, boolean style) {
		PlayerStats unit = units[categoryIndex];
		if (style) {
			drawMenuBackground(screenGraphics, 0);
		}
		drawPanelFrame(screenGraphics, 37, 56, 117, 82);
		drawPanelFrameOn(screenGraphics, 37, 56, 111, 31);
		drawSpriteAt(graphics, categoryIndex, 98, 146);
		graphics.drawImage(backdropImage, 117, 76, 20);
		screenGraphics.drawImage(arrowImages[categoryIndex], 131, 80, 20);
		graphics.drawImage(levelLabelImage, 79, 79, 20);
		short level = unit.level;
		drawNumber(numberImages[2], level, 81 + levelLabelImage.getWidth() + 1, 78, 0, 0, graphics);
		drawInfoPanel(graphics);
		// arrows towards the other selectable units
		if (style && (Keys.rightEnabled || Keys.leftEnabled) && (categoryIndex != 0 || (Keys.rightEnabled || Keys.leftEnabled))) {
			if (categoryIndex == 0 && (Keys.rightEnabled || Keys.leftEnabled)) {
				drawArrowImage(110 + (arrowBob << 1), 122, (byte)3);
				tickAnimation(1);
			} else if (categoryIndex == 1 && Keys.rightEnabled && Keys.leftEnabled) {
				drawArrowImage(115 + (arrowBob << 1), 122, (byte)3);
				drawArrowImage(65 - (arrowBob << 1), 122, (byte)2);
				tickAnimation(1);
			} else if (categoryIndex == 1 && (Keys.rightEnabled || Keys.leftEnabled)) {
				drawArrowImage(65 - (arrowBob << 1), 122, (byte)2);
				tickAnimation(1);
			} else if (categoryIndex == 2) {
				drawArrowImage(65 - (arrowBob << 1), 122, (byte)2);
				tickAnimation(1);
			}
		}
		drawRegion(menuStrImage, 0, menuStrCells[0][1], menuStrCells[0][2], 11, 0, 123, 113, 20);
		int points;
		// Zero free points shows emptyIcon. Values from 100 up use a different digit set and
		// spacing.
		if ((points = unit.freePoints) == 0) {
			graphics.drawImage(emptyIcon, 135 + menuStrCells[0][2] + 10, 113, 20);
		} else if (points < 100) {
			drawNumber(numberImages[1], points, 135 + menuStrCells[0][2] + 19, 113, 0, 1, graphics);
		} else {
			drawNumber(numberImages[2], points, 135 + menuStrCells[0][2] + 19, 113, -1, 1, graphics);
		}
		
		int value = 0;
		int row;
		for (row = 0; row < 3; ++row) {
			if (row == 0) {
				drawInfoBar(graphics, (byte)1, 143, 169 + row * 15, 53);
			} else {
				drawInfoBar(graphics, (byte)1, 88, 154 + row * 15, 53);
			}
			if (row == 0) {
				drawRegion(menuStrImage, 0, menuStrCells[1][1] + row * 11, menuStrCells[1][2], 11, 0, 145, 167, 20);
			} else {
				drawRegion(menuStrImage, 0, menuStrCells[1][1] + row * 11, menuStrCells[1][2], 11, 0, 93, 152 + row * 15, 20);
			}
			if (row == 0) {
				// The sum includes the level and is truncated to short.
				value = (short)(unit.strengthBase + unit.strengthBonus + unit.strEq + unit.level);
			} else if (row == 1) {
				value = (short)(unit.speedBase + unit.defenseBonus + unit.speedEq + unit.level);
			} else if (row == 2) {
				value = (short)(unit.vitalityBase + unit.speedBonus + unit.vitalityEq + unit.level);
			}
			if (row == 0) {
				if (value < 100) {
					drawNumber(numberImages[1], value, 183, 167, 0, 2, graphics);
				} else {
					drawNumber(numberImages[0], value, 183, 170, -1, 2, graphics);
				}
			} else if (value < 100) {
				drawNumber(numberImages[1], value, 130, 152 + row * 15, 0, 2, graphics);
			} else {
				drawNumber(numberImages[0], value, 130, 155 + row * 15, -1, 2, graphics);
			}
			if (exitState == row && style) {
				if (row == 0) {
					graphics.drawImage(addIconImage, 175, 169, 24);
				} else {
					graphics.drawImage(addIconImage, 122, 154 + row * 15, 24);
				}
			}
		}
		
		int width = 0;
		int rowValue = 0;
		
		int offset;
		for (row = 0; row < 3; ++row) {
			offset = 0;
			
			if (row == 2) {
				offset = -16;
				rowValue = 40;
			} else if (row == 1) {
				rowValue = 40;
			} else {
				rowValue = 100;
			}
			
			if (row > 0) {
				if (row == 2) {
					drawRegion(menuStrImage, menuStrCells[7][0], menuStrCells[7][1], menuStrCells[7][2], 11, 0, 123, 151 + row * 12 - 38, 20);
				} else {
					drawRegion(menuStrImage, 0, menuStrCells[2][1] + row * 11, menuStrCells[2][2], 11, 0, 123, 151 + row * 12 - 38, 20);
				}
			} else {
				drawRegion(menuStrImage, 0, menuStrCells[2][1] + row * 11, menuStrCells[2][2], 11, 0, 84, 151 + row * 14 + offset - 3, 20);
			}
			
			if (row == 0) {
				value = unit.expPool;
				width = unit.expNeeded;
				// Above level 99, the experience bar is drawn as full.
				if (unit.level > 99) {
					value = unit.expNeeded;
				}
			} else if (row == 1) {
				value = unit.currentHp;
				width = unit.maxHp;
			} else if (row == 2) {
				value = unit.currentMp;
				width = unit.maxMp;
			}
			
			if (row > 0) {
				drawBar(graphics, value, width, 143, 154 + row * 12 - 39, rowValue + 17, row);
				drawPair(numberImages[0], value, width, 146, 151 + row * 28 + offset - 52, 0, 0, graphics, 0);
			} else {
				// Row 0 passes kind row + 3, which drawBar renders with its default colours.
				// barImages therefore needs at least four entries.
				drawBar(graphics, value, width, 105, 154 + row * 12 + offset - 4, rowValue - 5, row + 3);
				drawPair(numberImages[0], value, width, 119, 151 + row * 28 + offset, 0, 0, graphics, 0);
			}
		}
		
		// These map each valueList slot to its label row in menuStrCells.
		int[] indexMap = {2, 8, 3, 5, 4, 6};
		int[] valueList = {
			unit.magicDefense, unit.defense, unit.dodge, unit.evasion, unit.accuracy, unit.critical
		};
		drawRepeatedBar(screenGraphics, infoBarImages[4], 87, 199, 60);
		drawRepeatedBar(screenGraphics, infoBarImages[4], 142, 199, 60);
		
		for (offset = 0; offset < 2; ++offset) {
			for (row = 0; row < 3; ++row) {
				// index = offset * 3 + row walks valueList column by column. Offset 0 covers
				// entries 0..2 and offset 1 covers entries 3..5.
				byte index = (byte)(offset * 3 + row);
				if (style) {
					// mark the values that the selected stat raises
					width = index;
					rowValue = 201 + row * 12;
					int x = 39 + offset * 55 + 95;
					byte column = exitState;
					
					// exitState picks which stat is trained. The flagged indexes follow valueList
					// order: 0, 1 and 4 for row 0; 2 and 3 for row 1; 0, 1, 3, 4 and 5 for row 2.
					switch (column) {
						case 0:
							if (width != 0 && width != 1 && width != 4) {
								break;
							}
							drawFlagBob(x, rowValue);
							break;
						case 1:
							if (width != 2 && width != 3) {
								break;
							}
							drawFlagBob(x, rowValue);
							break;
						case 2:
							if (width != 0 && width != 1 && width != 3 && width != 4 && width != 5) {
								break;
							}
							drawFlagBob(x, rowValue);
					}
				}
				
				if (offset == 0) {
					if (row == 2) {
						drawRegion(menuStrImage, menuStrCells[indexMap[index]][0], menuStrCells[indexMap[2]][1], menuStrCells[indexMap[2]][2], 11, 0, 19 + row * 55 - 40, 236 + offset * 13, 36);
					} else if (row == 0) {
						drawRegion(menuStrImage, menuStrCells[indexMap[index]][0], menuStrCells[indexMap[index]][1] + (row + 2) * 11, menuStrCells[indexMap[index]][2], 11, 0, 19 + row * 55 + 70, 212 + offset * 13, 36);
					} else {
						drawRegion(menuStrImage, menuStrCells[indexMap[index]][0], menuStrCells[indexMap[index]][1], menuStrCells[indexMap[index]][2], 11, 0, 34 + row * 55, 224 + offset * 13, 36);
					}
				} else {
					drawRegion(menuStrImage, menuStrCells[indexMap[index]][0], menuStrCells[indexMap[index]][1], menuStrCells[indexMap[index]][2], 11, 0, 89 + offset * 55, 184 + row * 12 + 28, 36);
				}
				
				if (valueList[index] <= 99) {
					drawNumber(numberImages[0], valueList[index], 129 + offset * 57, 203 + row * 12, 0, 1, graphics);
				} else if (valueList[index] >= 100) {
					drawNumber(numberImages[0], valueList[index], 129 + offset * 57, 203 + row * 12, 0, 1, graphics);
				}
			}
		}
		
		drawBottomBar(2, 1, 32, 56);
		// The dialog is drawn, and takes input, only in this exact state combination.
		if (hasStateFlag(1) && currentStageId == 1 && currentEntry == 0) {
			drawDialog(screenGraphics);
			handleInput();
		}
		
		if (style) {
			if (isKeyDown(65)) {
				// exitState is clamped to the three trainable stat rows, 0..2.
				if (--exitState < 0) {
					exitState = 0;
				}
			} else if (isKeyDown(4098)) {
				if (++exitState > 2) {
					exitState = 2;
				}
			} else if (isKeyDown(1114624) | this.menuLeftKeyTouched()) {
				if (exitState == 0) {
					unit.trainStrength();
				} else if (exitState == 1) {
					unit.trainSpeed();
				} else if (exitState == 2) {
					unit.trainVitality();
				}
			} else if (isKeyDown(260) | hitTestRegion(0, hitBoxes)) {
				// When both Keys flags are set, this steps back by one and clamps at 0. When only
				// one flag is set, it always jumps to index 0.
				if (Keys.rightEnabled && Keys.leftEnabled) {
					if (--categoryIndex < 0) {
						categoryIndex = 0;
					}
				} else if (Keys.rightEnabled && !Keys.leftEnabled) {
					if (categoryIndex == 2) {
						categoryIndex = 0;
					} else {
						categoryIndex = 0;
					}
				} else if (Keys.leftEnabled && !Keys.rightEnabled) {
					if (categoryIndex == 1) {
						categoryIndex = 0;
					} else {
						categoryIndex = 0;
					}
				}
			} else if (isKeyDown(1032) | hitTestRegion(altIndex, hitBoxes)) {
				// When both Keys flags are set, this steps forward and clamps at units.length - 1.
				// With only rightEnabled set it jumps to 2, with only leftEnabled to 1.
				if (Keys.rightEnabled && Keys.leftEnabled) {
					if (++categoryIndex > units.length - 1) {
						categoryIndex = (byte)(units.length - 1);
					}
				} else if (Keys.rightEnabled && !Keys.leftEnabled) {
					if (categoryIndex == 0) {
						categoryIndex = 2;
					} else {
						categoryIndex = 2;
					}
				} else if (Keys.leftEnabled && !Keys.rightEnabled) {
					if (categoryIndex == 0) {
						categoryIndex = 1;
					} else {
						categoryIndex = 1;
					}
				}
			} else if (isKeyDown(131072) | this.menuRightKeyTouched()) {
				// When choice is 1, confirmed is cleared before the state changes.
				switch (choice) {
					case 0:
						categoryIndex = 0;
						changeState(25);
						break;
					case 1:
						categoryIndex = 0;
						confirmed = false;
						changeState(9);
				}
			}
		}
	}
	
	private static void drawFlagBob(int x, int y) {
		// This draws only the left half of upDownArrows.
		drawRegion(upDownArrows, 0, 0, upDownArrows.getWidth() / 2, upDownArrows.getHeight(), 0, x, y + bobOffset, 20);
		// The offset moves one pixel on every third call and swings between -4 and 1. bobTimer is
		// shared by every flag drawn, so the speed depends on how many flags are drawn per frame.
		if (++bobTimer % 3 == 0) {
			if (!bobDown) {
				if (--bobOffset < -3) {
					bobDown = true;
				}
			} else if (++bobOffset > 0) {
				bobDown = false;
			}
		}
		// The timer resets after 20, so it stays small and the every-third-call rhythm continues.
		if (bobTimer > 20) {
			bobTimer = 0;
		}
	}
	
	/**
	 * The dark fill and the mid fill are drawn unclipped as the empty bar. The coloured layer
	 * drawn after setClip shows only over the filled fraction.
	 */
	private void drawBar(Graphics graphics, int value, int max, int x, int y, int width, int kind) {
		int barWidth = width;
		int barY = y;
		int barX = x;
		Graphics gfx = graphics;
		graphics.drawImage(barImages[0], barX, barY, 20);
		gfx.setColor(0);
		gfx.fillRect(barX + barInset, barY, barWidth - (barInset << 1), barHeight2);
		gfx.setColor(2693912);
		gfx.fillRect(barX + barInset, barY + 1, barWidth - (barInset << 1), barHeight2 - 2);
		drawRegion(barImages[0], 0, 0, barInset, barHeight2, 2, barX + barWidth, barY, 24);
		// clip the coloured fill to the filled fraction of the bar
		graphics.setClip(x + 2, y, width * 1000000 / max * value / 1000000, barHeight2);
		int colorKind = kind;
		int innerWidth = width;
		int innerY = y;
		int innerX = x + 1;
		Graphics gfxInner = graphics;
		
		graphics.drawImage(barImages[colorKind], innerX, innerY + 1, 20);
		// Kind 1 and kind 2 each have their own colours. Every other kind uses the last set.
		if (colorKind == 1) {
			gfxInner.setColor(16694974);
			gfxInner.fillRect(innerX + barInset, innerY + 1, innerWidth - (barInset << 1), barHeight2 - 2);
			gfxInner.setColor(14680840);
			gfxInner.fillRect(innerX + barInset, innerY + 2, innerWidth - (barInset << 1), 2);
			gfxInner.setColor(16729658);
			gfxInner.fillRect(innerX + barInset, innerY + 4, innerWidth - (barInset << 1), 3);
			gfxInner.setColor(16587798);
			gfxInner.fillRect(innerX + barInset, innerY + 4, innerWidth - (barInset << 1), 2);
		} else if (colorKind == 2) {
			gfxInner.setColor(13424894);
			gfxInner.fillRect(innerX + barInset, innerY + 1, innerWidth - (barInset << 1), barHeight2 - 2);
			gfxInner.setColor(607456);
			gfxInner.fillRect(innerX + barInset, innerY + 2, innerWidth - (barInset << 1), 2);
			gfxInner.setColor(3702783);
			gfxInner.fillRect(innerX + barInset, innerY + 4, innerWidth - (barInset << 1), 3);
			gfxInner.setColor(613886);
			gfxInner.fillRect(innerX + barInset, innerY + 4, innerWidth - (barInset << 1), 2);
		} else {
			gfxInner.setColor(13434828);
			gfxInner.fillRect(innerX + barInset, innerY + 1, innerWidth - (barInset << 1), barHeight2 - 2);
			gfxInner.setColor(582918);
			gfxInner.fillRect(innerX + barInset, innerY + 2, innerWidth - (barInset << 1), 2);
			gfxInner.setColor(3604290);
			gfxInner.fillRect(innerX + barInset, innerY + 4, innerWidth - (barInset << 1), 3);
			gfxInner.setColor(1441563);
			gfxInner.fillRect(innerX + barInset, innerY + 4, innerWidth - (barInset << 1), 2);
		}
		
		drawRegion(barImages[colorKind], 0, 0, barInset, barHeight2, 2, innerX + innerWidth, innerY + 1, 24);
		resetClip();
	}
	
	private static void drawSpriteAt(Graphics graphics, int index, int x, int y) {
		// Once the boss is dead, frame 12 is shown, drawn 20 pixels higher.
		if (Actor.bossDead) {
			barSprites[index].setFrame(12, false);
			barSprites[index].draw(graphics, x, y - 20);
		} else {
			barSprites[index].setFrame(0, false);
			barSprites[index].draw(graphics, x, y);
		}
	}
	
	/**
	 * This returns cursorIndex, the grid entry that phase 1 checks against itemList.
	 */
	static int getPageIndex() {
		return cursorIndex;
	}

    /**
     * Draws the item grid for the current layout, the gold bar, the selected entry's details and
     * whichever dialog the flags select. It returns the number of rows the grid can scroll,
     * clamped at 0. Layout A uses a 5x3 grid and any other layout uses 6x2, so every slot index
     * below depends on itemGridCols being set first.
     */
    private int drawCardPanel(Graphics graphics, boolean redraw, byte mode) {
        if (currentView == layoutModeA) {
            itemGridCols = 5;
            itemGridRows = 3;
        } else {
            itemGridCols = 6;
            itemGridRows = 2;
        }
        int size = itemList.size(), scrollRows;
        // The row within the view plus the page scroll, both counted in whole rows. For example,
        // layout A with column 1, colIndex 2 and pageIndex 3 gives 1*5 + 2 + 3*5 = 22.
        cursorIndex = column * itemGridCols + colIndex + pageIndex * itemGridCols;

        if (screenId == 31) {
            // Full rows minus visible rows, plus 2, then plus one more for a trailing partial row.
            // For example, 17 entries at 5x3 give 17/5 - 3 + 2 = 2, and 17 % 5 = 2 adds one, so
            // the result is 3. With 5 or fewer entries the partial-row step is skipped.
            scrollRows = size / itemGridCols - itemGridRows + 2;
            if (scrollRows < 0) {
                scrollRows = 0;
            }
            if (size > itemGridCols && size % itemGridCols != 0) {
                scrollRows++;
            }
            // On screen 31 the result is also capped per tab, with itemTab 0, 1 and 2 using gridCols,
            // gridRows and gridPadding.
            if (itemTab == 0) {
                if (scrollRows >= gridCols) {
                    scrollRows = gridCols;
                }
            } else if (itemTab == 1) {
                if (scrollRows >= gridRows) {
                    scrollRows = gridRows;
                }
            } else if (scrollRows >= gridPadding) {
                scrollRows = gridPadding;
            }
        } else {
            scrollRows = size / itemGridCols - itemGridRows + 2;
            if (scrollRows < 0) {
                scrollRows = 0;
            }
            if (size > itemGridCols && size % itemGridCols != 0) {
                scrollRows++;
            }
        }
        // The gold shown in the bottom bar is always units[0]'s.
        PlayerStats hero = units[0];
        if (redraw) {
            drawMenuBackground(screenGraphics, 0);
        }
        if (screenId == 31) {
            drawInfoPanel(graphics);
        }

        tickAnimation(1);
        int baseX = 16, baseY = 50;

        // draw title tab + badge
        if (currentView == layoutModeA) {
            drawInfoPanel(graphics);
            drawTitleTab(graphics, 102, 77, 70, 25, 3, itemTab);
            drawBadge(47, 37, itemTab);
            baseX = 12;
            baseY = 50;
            tickAnimation(1);
            drawFrameBox(graphics, 81, 94, 120, 130);
            drawBottomBar(2, 1, 32, 56);
            drawPanelFrameOn(graphics, 37, 55, 108, 55);
            drawGridBackground(graphics, 27, 50, column + pageIndex, scrollRows + itemGridRows - 1);
        } else if (currentView == layoutModeB) {
            drawTopBar(graphics, 42, 76, 50);
            drawTitleTab(graphics, 82, 114, 70, 25, 3, itemTab);
            drawBadge(27, 74, itemTab);
            tickAnimation(1);
            drawFrameBox(graphics, 48, 132, 145, 91);
            drawBottomBar(2, 1, 32, 56);
            drawPanelFrameOn(graphics, 5, 73, 130, 35);
            drawGridBackground(graphics, 27, 50, column + pageIndex, scrollRows + itemGridRows - 1);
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
        for (byte row = 0; row < itemGridRows; row++) {
            for (byte col = 0; col < itemGridCols; col++) {
                int xOff = baseX + 32 + col * 22;
                int yOff = baseY + 53 + row * 22;
                int slot = row * itemGridCols + col + pageIndex * itemGridCols;
                // cursor on the selected slot
                if (phase == 1 && cursorIndex == slot) {
                    if (currentView == layoutModeA) {
                        // An anchor of 20 is Graphics.TOP | Graphics.LEFT.
                        graphics.drawImage(cursorImage, xOff - 28, yOff - 3, 20);
                        optionCursorX = xOff;
                        cursorY = yOff;
                    } else {
                        graphics.drawImage(cursorImage, xOff - 1, yOff, 20);
                        optionCursorX = xOff;
                        cursorY = yOff + 1;
                    }
                }
                // In mode 1 with shopMode at 0, the grid shows drops. Otherwise it shows item
                // stacks, drawn 27 px left and 3 px up when mode is not 1. A count is only drawn
                // for stacks of more than one.
                if (mode != 1) {
                    SaveRecord entry;
                    if ((entry = getEntryAt(slot)) != null) {
                        entry.entry.drawIcon(graphics, xOff - 27, yOff - 3);
                        if (entry.amount > 1) {
                            drawNumber(numberImages[0], entry.amount, xOff - 27, yOff - 3, 0, 0, graphics);
                        }
                    }
                } else if (shopMode == 0) {
                    Drop drop;
                    if ((drop = getDropAt(slot)) != null) {
                        drop.drawIcon(graphics, xOff, yOff);
                    }
                } else {
                    SaveRecord entry;
                    if ((entry = getEntryAt(slot)) != null) {
                        entry.entry.drawIcon(graphics, xOff, yOff);
                        if (entry.amount > 1) {
                            drawNumber(numberImages[0], entry.amount, xOff, yOff, 0, 0, graphics);
                        }
                    }
                }
            }

        }
        if (currentView == layoutModeA) {
            drawRepeatedBar(graphics, panelImage, 82, 227, 130);
            graphics.drawImage(moneyImages[0], 80, 225, 20);
            drawNumber(moneyImages[1], hero.gold, 98, 227, 0, 0, graphics);
        } else if (currentView == layoutModeB) {
            drawRepeatedBar(graphics, panelImage, 55, 226, 142);
            graphics.drawImage(moneyImages[0], 55, 225, 20);
            drawNumber(moneyImages[1], hero.gold, 77, 227, 0, 0, graphics);
        }
        // details of the selected entry
        if (redraw && !quantityPromptOpen) {
            SaveRecord entry;
            if (hasSelection && (entry = getEntryAt(cursorIndex)) != null) {
                entry.entry.drawIcon(graphics, 93, 166);
                entry.entry.drawName(graphics, 113, 171, ScrollLayout.lineHeight * 10);

                tickAnimation(1);
                entry.entry.drawDescription(entry, graphics, 93, 186, 100, ScrollLayout.computeBottom(2), 0, 20, 0xffffff);
            }
            if (isWorking) {
                if (shopMode == 0) {
                    Drop drop;
                    if ((drop = getDropAt(cursorIndex)) != null) {
                        drop.drawIcon(graphics, 61, 182);
                        drop.drawName(graphics, 83, 187, ScrollLayout.lineHeight * 10);

                        tickAnimation(1);
                        drop.drawDescription(new SaveRecord(drop, 0), graphics, 61, 201, 120, ScrollLayout.computeBottom(1), 0, 20, 0xffffff);
                    }
                } else {
                    SaveRecord cursorRecord;
                    if ((cursorRecord = getEntryAt(cursorIndex)) != null) {
                        cursorRecord.entry.drawIcon(graphics, 61, 181);
                        cursorRecord.entry.drawName(graphics, 83, 186, ScrollLayout.lineHeight * 10);

                        tickAnimation(1);
                        cursorRecord.entry.drawDescription(cursorRecord, graphics, 63, 201, 110, ScrollLayout.computeBottom(1), 0, 20, 0xffffff);
                    }
                }
            }
        }

        if (phase == 3) {
            drawWindow(screenGraphics, 0, 135, 240, 50);
            drawSlotRow(graphics, 88, 149, (byte) 0, 2);
        }

        // In phase 0, tab 0 offers only a right arrow, tab 1 both arrows and tab 2 only a left
        // arrow. arrowBob is added on the right and subtracted on the left so the two arrows
        // move apart symmetrically.
        if (redraw) {
            switch (phase) {
                case 0:
                    if (screenId != 41 && screenId != 42) {
                        if (itemTab == 0) {
                            drawArrowImage(177 + arrowBob, 80, (byte) 3); // right arrow
                        } else {
                            if (itemTab == 1) {
                                drawArrowImage(177 + arrowBob, 80, (byte) 3); // right arrow
                            }
                            drawArrowImage(95 - arrowBob, 80, (byte) 2); // left arrow
                        }
                    } else if (itemTab == 0) {
                        drawArrowImage(157 + arrowBob, 117, (byte) 3); // right arrow
                    } else if (itemTab == 1) {
                        drawArrowImage(157 + arrowBob, 117, (byte) 3); // right arrow
                        drawArrowImage(75 - arrowBob, 117, (byte) 2); // left arrow
                    } else {
                        drawArrowImage(75 - arrowBob, 117, (byte) 2); // left arrow
                    }

                    tickAnimation(1);
                    break;

                case 2: {
                    if (mode != 1) {
                        SaveRecord entry;
                        if ((entry = getEntryAt(cursorIndex)) != null) {
                            // The option set drawn here is recorded in lastTab, and handleKeyInput
                            // uses lastTab to bound optionRow by the length of the matching offset
                            // array. The two must stay in step.
                            lastTab = itemTab;
                            switch (itemTab) {
                                case 0: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, tab0XOffsets, tab0YOffsets);
                                    break;
                                }
                                case 1: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, tab1XOffsets, tab1YOffsets);
                                    break;
                                }
                                case 2: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, tab2XOffsets, tab2YOffsets);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else if (shopMode == 0) {
                        Drop drop;
                        if ((drop = getDropAt(cursorIndex)) != null) {
                            lastSubTab = itemTab;
                            switch (itemTab) {
                                case 0: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, subTab0XOffsets, subTab0YOffsets);
                                    break;
                                }
                                case 1: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, subTab1XOffsets, subTab1YOffsets);
                                    break;
                                }
                                case 2: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, subTab2XOffsets, subTab2YOffsets);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else {
                        SaveRecord entry;
                        if ((entry = getEntryAt(cursorIndex)) != null) {
                            lastSubTab = itemTab;
                            switch (itemTab) {
                                case 0: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, detailTab0XOffsets, detailTab0YOffsets);

                                    break;
                                }
                                case 1: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, detailTab1XOffsets, detailTab1YOffsets);

                                    break;
                                }
                                case 2: {
                                    drawOptionList(graphics, optionCursorX, cursorY, 40, detailTab2XOffsets, detailTab2YOffsets);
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
                    // The arrow steps right by colOffset + 1 pixels per slot of shortcutSlot.
                    drawBlinkingImage(graphics, blueArrow2Image, 94 + shortcutSlot * (colOffset + 1) - 5, 156, 30);
                    break;

                default:
                    break;
            }
        }

        if (mode != 1) {
            SaveRecord entry;
            if (amountDialogOpen && (entry = getEntryAt(cursorIndex)) != null) {
                maxQuantity = (short) entry.amount;
                drawWindow(graphics, 58, 115, 123, 86);
                drawGlyphs(texts[121], graphics, 120, 143, 100, 2, 0xffffff);
                drawNumber(numberImages[1], dialogChoice, 120, 163, 1, 2, graphics);
                drawBlinkingImage(graphics, arrowImage, 103, 165, 30);
            }
        } else if (shopMode == 0) {
            if (quantityPromptOpen && !sellPending) {
                Drop drop;
                if ((drop = getDropAt(cursorIndex)) != null) {
                    drawWindow(graphics, 12, 115, 215, 105);
                    drawWindow(graphics, 12, 222, 101, 24);
                    drawWindow(graphics, 125, 222, 101, 24);
                    // The clip limits the name to ten character widths and 18 px of height.
                    graphics.setClip(37, 123, ScrollLayout.lineHeight * 10, 18);
                    drop.drawName(graphics, 37, 123, ScrollLayout.lineHeight * 10);

                    tickAnimation(1);
                    drop.drawDescription(new SaveRecord(drop, 0), graphics, 14, 143, 210, ScrollLayout.computeBottom(4), 0, 20, 0xffffff);
                    graphics.drawImage(moneyImages[0], 127, 228, 20);
                    drop.drawIcon(graphics, 15, 120);
                    drawRegion(gaugeImage, 0, 0, gaugeImage.getWidth(), gaugeImage.getHeight() / 2, 0, 14, 227, 20);
                    drawNumber(numberImages[2], quantity, 72, 229, 1, 2, graphics);
                    // The sell total is the quantity times the drop's price. For example, 3 at 40
                    // gives 120.
                    goldCost = quantity * drop.price();
                    drawNumber(numberImages[2], goldCost, 215, 229, 0, 1, graphics);
                    drawBlinkingImage(graphics, arrowImage, 50, 228, 40);
                }
            } else if (helpShown) {
                drawWindow(graphics, 12, 115, 215, 105);
                drawGlyphs(texts[116], graphics, 120, 158, 240, 2, 0xff0000);
            }
            if (sellPending && !helpShown) {
                getDropAt(cursorIndex);
                drawWindow(graphics, 12, 115, 215, 105);
                drawGlyphs(texts[117], graphics, 120, 133, 240, 2, 0xff0000);
            }
        } else {
            if (quantityPromptOpen && !buyPending) {
                SaveRecord buyEntry;
                if ((buyEntry = getEntryAt(cursorIndex)) != null) {
                    drawWindow(graphics, 12, 115, 215, 105);
                    drawWindow(graphics, 12, 222, 101, 24);
                    drawWindow(graphics, 125, 222, 101, 24);
                    graphics.setClip(37, 123, ScrollLayout.lineHeight * 10, 18);
                    buyEntry.entry.drawName(graphics, 37, 123, ScrollLayout.lineHeight * 10);

                    tickAnimation(1);
                    buyEntry.entry.drawDescription(buyEntry, graphics, 14, 143, 210, ScrollLayout.computeBottom(4), 0, 20, 0xffffff);

                    graphics.drawImage(moneyImages[0], 127, 228, 20);
                    buyEntry.entry.drawIcon(graphics, 15, 120);
                    drawRegion(gaugeImage, 0, 0, gaugeImage.getWidth(), gaugeImage.getHeight() / 2, 0, 14, 227, 20);

                    maxBuy = (short) buyEntry.amount;
                    drawNumber(numberImages[2], buyQuantity, 72, 229, 1, 2, graphics);
                    // The unit price is price / 10 in integer division, so the remainder is
                    // dropped. A price of 45 gives 4 each, and 3 units give 12.
                    buyCost = buyQuantity * (buyEntry.entry.price() / 10);
                    drawNumber(numberImages[2], buyCost, 215, 229, 0, 1, graphics);
                    if (itemTab != 1) {
                        drawBlinkingImage(graphics, arrowImage, 50, 228, 40);
                    }
                }
            } else if (buyInsufficient) {
                drawWindow(graphics, 12, 115, 215, 105);
                drawGlyphs(texts[118], graphics, 120, 158, 240, 2, 0xff0000);
            }
            if (buyPending && !buyInsufficient) {
                getDropAt(cursorIndex);
                drawWindow(graphics, 12, 115, 215, 105);
                drawGlyphs(texts[119], graphics, 120, 158, 240, 2, 0xff0000);
            }
        }
        return scrollRows;
    }

    /**
     * Draws two copies of the image that move apart and back together. The first copy is drawn
     * with transform 2 at x - blinkOffset, and the second is drawn plain at x + gap + blinkOffset.
     */
    private static void drawBlinkingImage(Graphics graphics, Image image, int x, int y, int gap) {
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 2, x - blinkOffset, y, 20);
        graphics.drawImage(image, x + gap + blinkOffset, y, 20);

        tickAnimation(1);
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
        boolean levelUnlocked;
        levelUnlocked = false;
        switch (tab) {
            case 0: {
                buildFilteredListAlt((byte) 0);
                if (doneTasks.size() >= (gridCols + 4) * 6 - 6) {
                    levelUnlocked = true;
                }
                break;
            }
            case 1: {
                buildFilteredListAlt((byte) 1);
                if (doneTasks.size() >= (gridRows + 4) * 6 - 6) {
                    levelUnlocked = true;
                }
                break;
            }
            case 2: {
                buildFilteredListAlt((byte) 2);
                if (doneTasks.size() >= (gridPadding + 4) * 6 - 6) {
                    levelUnlocked = true;
                }
                break;
            }
            default:
                break;
        }
        return levelUnlocked;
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
    private void handleCardInput(int maxPage) {
        switch (phase) {
            case 0: {
                if (isKeyDown(260) | hitTestRegion(0, hitRegions)) {
                    // When the first tab is already showing, the tab and page stay as they are. A
                    // real tab change resets pageIndex, because a scroll position from another
                    // tab's list would point at the wrong rows.
                    if (--itemTab < 0) {
                        itemTab = 0;
                        break;
                    }
                    pageIndex = 0;
                    isLevelUnlocked(itemTab);
                    buildFilteredList(itemTab);
                    break;
                }

                if (isKeyDown(1032) | hitTestRegion(altIndex, hitRegions)) {
                    if (++itemTab > 2) {
                        itemTab = 2;
                        break;
                    }
                    pageIndex = 0;
                    isLevelUnlocked(itemTab);
                    buildFilteredList(itemTab);
                    break;
                }

                // Entering the grid always starts at the top-left slot of page 0.
                if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                    phase = 1;
                    column = 0;
                    colIndex = 0;
                    pageIndex = 0;
                    hasSelection = true;
                    break;
                }

                if (isKeyDown(131072) | menuRightKeyTouched()) {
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
                    ScrollLayout.reset();
                    // Horizontal movement clamps at the row ends and does not wrap.
                    if (--colIndex < 0) {
                        colIndex = 0;
                        break;
                    }
                } else if (isKeyDown(1032)) {
                    ScrollLayout.reset();
                    if (++colIndex > itemGridCols - 1) {
                        colIndex = (byte) (itemGridCols - 1);
                        break;
                    }
                } else if (isKeyDown(65)) {
                    ScrollLayout.reset();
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
                    ScrollLayout.reset();
                    // Moving down past the last visible row scrolls forward, with pageIndex capped
                    // at maxPage.
                    if (++column > itemGridRows - 1) {
                        column = (byte) (itemGridRows - 1);
                        if (++pageIndex > maxPage) {
                            pageIndex = (byte) maxPage;
                        }
                    }
                } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                    // The option list opens only when the cursor is on a filled slot, and always
                    // starts at its first option.
                    if (cursorIndex < itemList.size()) {
                        optionRow = 0;
                        phase = 2;
                    }
                } else if (isKeyDown(131072) | menuRightKeyTouched()) {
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
                if (amountDialogOpen) {
                    handleQuantityInput((byte) 0);
                    return;
                }

                switch (lastTab) {
                    case 0: {
                        if (isKeyDown(65)) {
                            // The option cursor wraps at both ends. The option count is the length
                            // of the matching Y offset array.
                            if (--optionRow < 0) {
                                optionRow = tab0YOffsets.length - 1;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++optionRow > tab0YOffsets.length - 1) {
                                optionRow = 0;
                            }
                        } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                            ScrollLayout.reset();
                            switch (optionRow) {
                                // use the entry
                                case 0: {
                                    SaveRecord entry = getEntryAt(cursorIndex);
                                    byte used = -1;
                                    // Kinds 0, 1 and 3 consume the item only when their tick
                                    // returns 1. Kind 2 only shows a popup, and any other kind
                                    // does nothing, so used stays at -1 and nothing is consumed.
                                    if (entry.entry.type == 0) {
                                        used = tickAttackEffect(entry);
                                    } else if (entry.entry.type == 1) {
                                        used = tickMoveEffect(entry);
                                    } else if (entry.entry.type == 3) {
                                        used = tickHealEffect(entry);
                                    } else if (entry.entry.type == 2) {
                                        SpeechBubble.addTextPanel(120, 160, 7);
                                    }
                                    if (used == 1) {
                                        removeItem(entry.entry);
                                    }
                                    phase = 1;
                                    // The list for the current tab is rebuilt after a use, because
                                    // the entry may have been consumed.
                                    buildFilteredList(itemTab);
                                    break;
                                }
                                case 1: {
                                    shortcutSlot = 0;
                                    phase = 3;
                                    break;
                                }
                                case 2: {
                                    amountDialogOpen = true;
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
                            if (--optionRow < 0) {
                                optionRow = tab1YOffsets.length - 1;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++optionRow > tab1YOffsets.length - 1) {
                                optionRow = 0;
                            }
                        } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                            ScrollLayout.reset();
                            switch (optionRow) {
                                // discard: the count dialog, which refuses equipped gear
                                case 0: {
                                    amountDialogOpen = true;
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

                    case 2: {
                        if (isKeyDown(65)) {
                            if (--optionRow < 0) {
                                optionRow = tab2YOffsets.length - 1;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++optionRow > tab2YOffsets.length - 1) {
                                optionRow = 0;
                            }
                        } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                            ScrollLayout.reset();
                            switch (optionRow) {
                                case 0: {
                                    amountDialogOpen = true;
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
                    if (--shortcutSlot < 0) {
                        shortcutSlot = (byte) (iconIds.length - 1 - 3);
                        break;
                    }
                } else if (isKeyDown(1032)) {
                    if (++shortcutSlot > iconIds.length - 1 - 3) {
                        shortcutSlot = 0;
                        break;
                    }
                } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                    SaveRecord entry = getEntryAt(cursorIndex);
                    // The slot receives the item id plus 1.
                    giveStartItem(shortcutSlot, (byte) 1, (short) (entry.entry.id + 1));
                    phase = 1;
                } else if (isKeyDown(131072) | menuRightKeyTouched()) {
                    phase = 1;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Draws the left half of softKeyLabels unless leftEnd is -1, and always draws the right half. The
     * right half is anchored by its right edge (Graphics.TOP | Graphics.RIGHT, 24) at x + 166. It
     * is taken one pixel wider so an odd width keeps the last column. For example, width 31 gives
     * a left half of columns 0 to 14 and a right half of columns 15 to 30.
     */
    private static void drawBannerEnds(int leftEnd, int style, int x, int y) {
        if (leftEnd != -1) {
            drawRegion(softKeyLabels, 0, 0, softKeyLabels.getWidth() / 2, softKeyLabels.getHeight(), 0, x + 7 + 2, y + 190, 20);
        }
        drawRegion(softKeyLabels, 0 + softKeyLabels.getWidth() / 2, 0, softKeyLabels.getWidth() / 2 + 1, softKeyLabels.getHeight(), 0, x + 7 + 162 - 3, y + 190, 24);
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
                    drawRegion(image, 0, 0, clipWidth, clipHeight, 0, col * tileWidth, row * tileHeight, 20);
                }
            }

        }

    }

   /**
    * Draws a two-pixel border, then tiles propsTipBackImage over the interior from the top-left. Tiles that
    * would cross the right or bottom edge are cut down to fit instead of spilling out.
    */
   private static void drawPropsTipBox(Graphics graphics, int x, int y, int w, int h) {
      graphics.setColor(0x40804);
      graphics.drawRect(x, y, w - 1, h - 1);
      graphics.setColor(0xffcf6b);
      graphics.drawRect(x + 1, y + 1, w - 3, h - 3);
      x += 2;
      y += 2;
      w -= 4;
      h -= 4;
      // One extra column and row cover the remainder. With w = 220 and tileWidth 16, the interior
      // is 216 wide, giving 14 columns; the last starts at 208 and is cut to 16 - (224 - 216) = 8
      // px.
      int cols = w / tileWidth + 1;
      int rows = h / tileHeight + 1;
      int startX = 0;
      int startY = 0;
      for (byte row = 0; row < rows; row++) {
         for (byte col = 0; col < cols; col++) {
            int cutTileW = tileWidth;
            int cutTileH = tileHeight;
            if (x + col * tileWidth + tileWidth > x + w || y + row * tileHeight + tileHeight > y + h) {
               if (col * tileWidth + tileWidth > w) {
                  cutTileW = tileWidth - (col * tileWidth + tileWidth - w);
               }
               if (row * tileHeight + tileHeight > h) {
                  cutTileH = tileHeight - (row * tileHeight + tileHeight - h);
               }
               drawRegion(propsTipBackImage, 0, 0, cutTileW, cutTileH, 0, x + col * tileWidth, y + row * tileHeight, 20);
            } else {
               graphics.drawImage(propsTipBackImage, x + col * tileWidth, y + row * tileHeight, 20);
            }
         }
      }
   }

   /**
    * Draws one corner image in all four corners and tiles tipFrameImages[1] along the edges and
    * across the interior. Anchors 20, 24, 40 and 36 are Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|RIGHT
    * and BOTTOM|LEFT, so the right and bottom corners are pinned to x + w and y + h without
    * subtracting their size.
    */
   static void drawWindow(Graphics graphics, int x, int y, int w, int h) {
      int width = tipFrameImages[0].getWidth();
      int height = tipFrameImages[0].getHeight();
      // Top-Left Corner
      drawRegion(tipFrameImages[0], 0, 0, tipFrameImages[0].getWidth(), tipFrameImages[0].getHeight(), 0, x, y, 20);
      // Top-Right Corner
      drawRegion(tipFrameImages[0], 0, 0, tipFrameImages[0].getWidth(), tipFrameImages[0].getHeight(), 2, x + w, y, 24);
      // Bottom-Right Corner
      drawRegion(tipFrameImages[0], 0, 0, tipFrameImages[0].getWidth(), tipFrameImages[0].getHeight(), 3, x + w, y + h, 40);
      // Bottom-Left Corner
      drawRegion(tipFrameImages[0], 0, 0, tipFrameImages[0].getWidth(), tipFrameImages[0].getHeight(), 1, x, y + h, 36);
      graphics.setColor(0x7affec);
      graphics.drawLine(x + width, y, x + w - width, y);
      graphics.drawLine(x + width, y + h - 1, x + w - width, y + h - 1);
      graphics.drawLine(x, y + height, x, y + h - height);
      graphics.drawLine(x + w - 1, y + height, x + w - 1, y + h - height);
      int innerX = x + width;
      int innerY = y + height;
      // The interior excludes a corner width on each side. With w = 100, a corner 8 wide and
      // frameTileW 16, innerW is 84, giving 6 columns; the last is cut to 4 px.
      int innerW = w - (width << 1);
      int innerH = h - (height << 1);
      int colCount = innerW / frameTileW + 1;
      int rowCount = innerH / frameTileH + 1;
      int startX = 0;
      // Edge strips are one pixel thinner than the corner and start one pixel inside, so they stop
      // short of the outline lines drawn above. Those lines stay visible only because of this.
      int edgeH = height - 1;
      for (short edgeCol = 0; edgeCol < innerW / frameTileW + 1; edgeCol++) {
         int segW = frameTileW;
         if (edgeCol * frameTileW + frameTileW > innerW) {
            segW = frameTileW - (edgeCol * frameTileW + frameTileW - innerW);
         }
         drawRegion(tipFrameImages[1], 0, 0, segW, edgeH, 0, innerX + edgeCol * frameTileW, innerY - height + 1, 20);
         drawRegion(tipFrameImages[1], 0, 0, segW, edgeH, 0, innerX + edgeCol * frameTileW, innerY + innerH, 20);
      }
      int edgeW = width - 1;
      for (short edgeRow = 0; edgeRow < innerH / frameTileH + 1; edgeRow++) {
         int segH = frameTileH;
         if (edgeRow * frameTileH + frameTileH > innerH) {
            segH = frameTileH - (edgeRow * frameTileH + frameTileH - innerH);
         }
         drawRegion(tipFrameImages[1], 0, 0, edgeW, segH, 0, innerX - width + 1, innerY + edgeRow * frameTileH, 20);
         drawRegion(tipFrameImages[1], 0, 0, edgeW, segH, 0, innerX + innerW, innerY + edgeRow * frameTileH, 20);
      }
      for (byte row = 0; row < rowCount; row++) {
         for (byte col = 0; col < colCount; col++) {
            int segW = frameTileW;
            int segH = frameTileH;
            if (innerX + col * frameTileW + frameTileW > innerX + innerW || innerY + row * frameTileH + frameTileH > innerY + innerH) {
               if (col * frameTileW + frameTileW > innerW) {
                  segW = frameTileW - (col * frameTileW + frameTileW - innerW);
               }
               if (row * frameTileH + frameTileH > innerH) {
                  segH = frameTileH - (row * frameTileH + frameTileH - innerH);
               }
               drawRegion(tipFrameImages[1], 0, 0, segW, segH, 0, innerX + col * frameTileW, innerY + row * frameTileH, 20);
            } else {
               graphics.drawImage(tipFrameImages[1], innerX + col * frameTileW, innerY + row * frameTileH, 20);
            }
         }
      }
   }

   /**
    * Draws count slots spaced colOffset + 1 apart. Each slot shows its iconIds label and, if
    * occupied, its content. iconIds and rankBuffer must hold at least count slots.
    */
   private static void drawSlotRow(Graphics graphics, int x, int y, byte mode, int count) {
      for (byte slot = 0; slot < count; slot++) {
         graphics.drawImage(gaugeImageA, x + slot * (colOffset + 1), y, 20);
         drawNumber(numberImages[3], iconIds[slot], x + 2 + slot * (colOffset + 1), y + 2, 0, 0, graphics);
         if (rankBuffer[(slot << 1) + 1] != 0) {
            int index = rankBuffer[(slot << 1) + 1] - 1;
            // Kind 1 refers to a stack looked up by id. If the lookup fails, the slot is emptied
            // here, so drawing can change rankBuffer.
            if (rankBuffer[slot << 1] == 1) {
               SaveRecord record;
               if ((record = findStackById(index)) == null) {
                  rankBuffer[slot << 1] = 0;
                  rankBuffer[(slot << 1) + 1] = 0;
               } else {
                  record.entry.drawIcon(graphics, x + 9 + slot * (colOffset + 1), y);
                  // A count is drawn only for stacks larger than one.
                  if (record.amount > 1) {
                     Image image = numberImages[0];
                     drawNumber(image, record.amount, x + 28 + slot * (colOffset + 1), y + 13, 0, 1, graphics);
                  }
               }
            } else if (mode == 0) {
               drawRegion(effectImageC, 0, 0 + index * 18, 18, 18, 0, x + 9 + slot * (colOffset + 1), y, 0);
            } else if (mode == 1) {
               drawRegion(effectImageC, 0, 0 + (index + 3) * 18, 18, 18, 0, x + 9 + slot * (colOffset + 1), y, 0);
            } else if (mode == 2) {
               drawRegion(effectImageC, 0, 0 + (index + 6) * 18, 18, 18, 0, x + 9 + slot * (colOffset + 1), y, 0);
            }
         }
      }

   }

   /**
    * Stores kind and the id + 1 value in a slot. Any slot holding the same nonzero kind and value
    * is emptied first, so such an entry appears in at most one slot. Kind 0 is never matched and
    * can repeat.
    */
   private static void giveStartItem(int slot, byte kind, short amount) {
      // Clear any other slot already holding the same entry
      for (byte s = 0; s < iconIds.length; s++) {
         if (rankBuffer[(s << 1) + 1] != 0) {
            short count = rankBuffer[(s << 1) + 1];
            if (rankBuffer[s << 1] != 0 && rankBuffer[s << 1] == kind && count == amount) {
               rankBuffer[s << 1] = 0;
               rankBuffer[(s << 1) + 1] = 0;
            }
         }
      }

      rankBuffer[slot << 1] = kind;
      rankBuffer[(slot << 1) + 1] = amount;
   }

   /**
    * Acts only on the first slot whose iconIds equals iconId and returns after it. An empty slot
    * does nothing.
    */
   static void useSlot(Actor actor, int iconId) {
      for (byte slot = 0; slot < iconIds.length; slot++) {
         if (iconIds[slot] == iconId) {
            if (rankBuffer[(slot << 1) + 1] != 0) {
               int index = rankBuffer[(slot << 1) + 1] - 1;
               if (rankBuffer[slot << 1] == 1) {
                  SaveRecord record;
                  // A stack that no longer exists empties the slot instead of acting.
                  if ((record = findStackById(index)) == null) {
                     rankBuffer[slot << 1] = 0;
                     rankBuffer[(slot << 1) + 1] = 0;
                     return;
                  }

                  byte result = -1;
                  // Entry types 0, 1 and 3 each have their own tick. Any other type leaves result
                  // at -1, so finishAction is not called.
                  if (record.entry.type == 0) {
                     result = tickAttackEffect(record);
                  } else {
                     if (record.entry.type == 1) {
                        result = tickMoveEffect(record);
                     } else {
                        if (record.entry.type == 3) {
                           result = tickHealEffect(record);
                        }
                     }
                  }

                  if (result == 1) {
                     removeItem(record.entry);
                     return;
                  }
               } else {
                  // For other kinds, the stored index 0 to 2 selects one of the actor's three
                  // skills. Other values do nothing.
                  if (index == 0) {
                     actor.castFirstSkill();
                     return;
                  }

                  if (index == 1) {
                     actor.castSecondSkill();
                     return;
                  }

                  if (index == 2) {
                     actor.castThirdSkill();
                  }
               }
            }

            return;
         }
      }

   }

   /**
    * The view picks the grid origin, and gem slots are 22 px apart. In the default view, column 2
    * of row 1 lands at (20 + 4 + 44, 58 + 50 + 22) = (68, 130).
    */
   private static void drawGridBackground(Graphics graphics, int x, int y, int w, int h) {
      int baseX = 20;
      int baseY = 58;
      if (currentView == layoutModeA) {
         baseX = 83;
         baseY = 49;
      } else if (currentView == layoutModeB) {
         baseX = 51;
         baseY = 88;
      }

      for (byte row = 0; row < itemGridRows; row++) {
         for (byte col = 0; col < itemGridCols; col++) {
            graphics.drawImage(gemSlotImage, baseX + 27 + col * 22 - 23, baseY + 50 + row * 22, 0);
         }
      }

      int viewCopy = currentView;
      int layoutCopy = layoutModeA;
   }

   /**
    * Fills a 70 x 25 tab strip starting 2 px left of the shifted x. Only the selected tab gets
    * headerImage, at 22 px steps. The clip stays set to this strip on return.
    */
   private static void drawTitleTab(Graphics graphics, int x, int y, int stripWidth, int stripHeight, int tabSlots, int tab) {
      x += 6;
      graphics.setClip(x - 2, y, 70, 25);
      graphics.setColor(0xcd5e00);
      graphics.fillRect(x - 2, y, 70, 25);
      resetClip();

      for (byte slot = 0; slot < 3; slot++) {
         if (tab == slot) {
            graphics.drawImage(headerImage, x + slot * 22, y, 0);
         }
      }

   }

   private void paintScreen(Graphics graphics, boolean refresh, byte hideTimer) {
      // Screen 28 uses its own layout and skips the info panel. On a refresh, screen 32 first
      // repaints the menu background onto screenGraphics.
      if (screenId != 28) {
         if (refresh && screenId == 32) {
            drawMenuBackground(screenGraphics, 0);
         }

         drawInfoPanel(graphics);
      }

      if (screenId == 28) {
         drawSpriteAt(graphics, 0, 82, 166);
         drawPanelFrameOn(graphics, -3, 58, 148, 52);
      } else {
         drawPanelFrameOn(graphics, 37, 58, 110, 72);
         graphics.drawImage(backdropImage, 100, 75, 20);
         graphics.drawImage(arrowImages[0], 142, 80, 17);
         drawSpriteAt(graphics, 0, 122, 166);
      }

      for (byte n = 0; n < iconSprites.length; n++) {
         if ((!Keys.leftEnabled || !Keys.rightEnabled) && (!Keys.rightEnabled || Keys.leftEnabled) && Keys.leftEnabled) {
            boolean pressedState = Keys.rightEnabled;
         }
      }

      int listX = 111;
      int listY = 139;
      Graphics drawGraphics = graphics;

      for (byte n = 0; n < buttonOffsets.length; n++) {
         drawGraphics.drawImage(skillBoxImages[0], 144 + buttonOffsets[n][0], 114 + buttonOffsets[n][1] - 2, 0);
      }

      if (hintState == 1) {
         // The highlight sits one pixel left of and above the selected button.
         graphics.drawImage(buttonImageC, 154 + buttonOffsets[menuSelect][0] - 11, 113 + buttonOffsets[menuSelect][1] - 2, 0);
         // optionCursorX and cursorY are only updated while hintState is 1. The option lists in state 2
         // use the last values stored here.
         optionCursorX = 54 + buttonOffsets[0][0];
         cursorY = 162 + buttonOffsets[0][1];
      }

      int variant = 0;
      if (0 == 0) {
         for (byte n = 0; n < 3; n++) {
            // Button icons use the first three 18 px rows of effectImageC.
            drawRegion(effectImageC, 0, 0 + n * 18, 18, 18, 0, 144 + buttonOffsets[n][0] + 1, 112 + buttonOffsets[n][1] + 1, 0);
         }
      } else if (variant == 1) {
         for (byte n = 0; n < 3; n++) {
            drawRegion(effectImageC, 0, 0 + (n + 3) * 18, 18, 18, 0, 144 + buttonOffsets[n][0] + 1, 112 + buttonOffsets[n][1] + 1, 0);
         }
      } else if (variant == 2) {
         for (byte n = 0; n < 3; n++) {
            drawRegion(effectImageC, 0, 0 + (n + 6) * 18, 18, 18, 0, 144 + buttonOffsets[n][0] + 1, 112 + buttonOffsets[n][1] + 1, 0);
         }
      }

      for (byte n = 0; n < units.length; n++) {
         if ((!Keys.leftEnabled || !Keys.rightEnabled) && (!Keys.rightEnabled || Keys.leftEnabled) && Keys.leftEnabled) {
            boolean pressedState = Keys.rightEnabled;
         }
      }

      if (screenId == 28) {
         // Five slots are drawn here, matching the five-entry rankBuffer layout.
         drawSlotRow(graphics, 48, 222, (byte)0, 5);
      }

      if (hintState != 0) {
         if (screenId == 28) {
            // menuSelect 0, 1 and 2 select units[0].gold, silver and copper. The level is shown as
            // the value plus one, and the value also indexes that choice's bannerIds row.
            switch(menuSelect) {
            case 0: {
               drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 72, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(levelLabelImage, 72 + 70, 170, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).gold, 81 + 78, 169, 0, 0, graphics);
               // 16777215 is 0xffffff, white.
               ScrollLayout.drawPair(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], 54, 186, 140, ScrollLayout.computeBottom(2), 1, 16777215);
               break;
            }
            case 1: {
               drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 72, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(levelLabelImage, 72 + 70, 170, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).silver, 81 + 78, 169, 0, 0, graphics);
               ScrollLayout.drawPair(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], 54, 186, 140, ScrollLayout.computeBottom(2), 1, 16777215);
               break;
            }
            case 2: {
               drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 72, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(levelLabelImage, 72 + 70, 170, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).copper, 81 + 78, 169, 0, 0, graphics);
               ScrollLayout.drawPair(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], 54, 186, 140, ScrollLayout.computeBottom(2), 1, 16777215);
               break;
            }
            default:
               break;
            }
         } else {
            switch(menuSelect) {
            case 0: {
               drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 122, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(levelLabelImage, 72 + 70, 156, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).gold, 81 + 78, 156, 0, 0, graphics);
               ScrollLayout.drawPair(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], 94, 189, 100, ScrollLayout.computeBottom(3), 1, 16777215);
               break;
            }
            case 1: {
               drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 122, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(levelLabelImage, 72 + 70, 156, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).silver, 81 + 78, 156, 0, 0, graphics);
               ScrollLayout.drawPair(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], 94, 189, 100, ScrollLayout.computeBottom(3), 1, 16777215);
               break;
            }
            case 2: {
               drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 122, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(levelLabelImage, 72 + 70, 156, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).copper, 81 + 78, 156, 0, 0, graphics);
               ScrollLayout.drawPair(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], 94, 189, 100, ScrollLayout.computeBottom(3), 1, 16777215);
               break;
            }
            default:
               break;
            }
         }
      }

      drawBottomBar(2, 1, 32, 56);
      if (refresh) {
         switch(hintState) {
         case 2:
            // A nonzero hideTimer opens the sub-list for the selected choice; otherwise the main
            // list is shown. Both reset pendingAction2 first.
            if (hideTimer != 0) {
               pendingAction2 = 0;
               switch(menuSelect) {
               case 0:
                  drawOptionList(graphics, optionCursorX + 70, cursorY - 50, 40, menuItemsShop, menuYsA);
                  break;
               case 1:
                  drawOptionList(graphics, optionCursorX + 95, cursorY - 50, 40, menuItemsBuy, menuYsB);
                  break;
               case 2:
                  drawOptionList(graphics, optionCursorX + 70, cursorY - 26, 40, menuItemsBuy, menuYsB);
                  break;
               default:
                  break;
               }
            } else {
               pendingAction2 = 0;
               drawOptionList(graphics, optionCursorX, cursorY, 40, menuItemsMain, slotColsA);
            }
            break;
         case 3:
            // The cursor uses the same colOffset + 1 spacing as the slot row, 6 px right of its
            // gauges at x 48. The blinking arrow sits 5 px left of the cursor.
            for (byte n = 0; n < iconIds.length; n++) {
               if (n == shortcutSlot) {
                  graphics.drawImage(cursorImage, 54 + n * (colOffset + 1), 210, 20);
               }
            }

            drawBlinkingImage(graphics, blueArrow2Image, 54 + shortcutSlot * (colOffset + 1) - 5, 218, 30);
            break;
         default:
            break;
         }
      }

      // Detail panel for the selected choice. Its icon is taken from effectImageC in 20 px steps.
      if (hintState == 4) {
         drawPropsTipBox(graphics, 12, 96, 220, 140);
         drawRegion(effectImageC, 0, 0 + menuSelect * 20, 20, 20, 0, 17, 99, 0);
         switch(menuSelect) {
         case 0: {
            drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 42, 106, ScrollLayout.lineHeight * 5, 0, 0xff0000);
            screenGraphics.drawImage(levelLabelImage, 42 + 75, 106, 20);
            PlayerStats uA;
            drawNumber(numberImages[2], 1 + (uA = units[0]).gold, 84 + 51, 106, 0, 0, graphics);
            // Below value 4 the panel also shows the cost from properties row 23 and the text for
            // value + 1. Each bannerIds row must therefore reach index 4.
            if (units[0].gold < 4) {
               int y = drawGlyphs(spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], graphics, 22, 121, 210, 0, 0xffffff);
               // If the first text row leaves y unchanged, move down 25 px so the cost line does
               // not overlap it.
               if (y == 121) {
                  y += 25;
               }

               int nextY = drawGlyphs(spriteFrames[114], graphics, 22, y, 210, 0, 0xff0000);
               drawGlyphs(spriteFrames[115], graphics, 72, y, 210, 0, 0xff0000);
               // properties rows 23, 24 and 25 belong to gold, silver and copper, indexed by the
               // current value.
               short v = properties[23][units[0].gold];
               drawNumber(numberImages[2], v, 132, y, 1, 0, graphics);
               drawGlyphs(spriteFrames[bannerIds[menuSelect][1 + (uA = units[0]).gold]], graphics, 22, nextY + 15, 210, 0, 0xffffff);
            } else {
               drawGlyphs(spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], graphics, 22, 121, 210, 0, 0xffffff);
            }
            break;
         }
         case 1: {
            drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 42, 106, ScrollLayout.lineHeight * 5, 0, 0xff0000);
            screenGraphics.drawImage(levelLabelImage, 42 + 75, 106, 20);
            PlayerStats uA;
            drawNumber(numberImages[2], 1 + (uA = units[0]).silver, 84 + 51, 106, 0, 0, graphics);
            if (units[0].silver < 4) {
               int y = drawGlyphs(spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], graphics, 22, 121, 210, 0, 0xffffff);
               if (y == 121) {
                  y += 25;
               }

               int nextY = drawGlyphs(spriteFrames[114], graphics, 22, y, 210, 0, 0xff0000);
               drawGlyphs(spriteFrames[115], graphics, 72, y, 210, 0, 0xff0000);
               short v = properties[24][units[0].silver];
               drawNumber(numberImages[2], v, 132, y, 1, 0, graphics);
               drawGlyphs(spriteFrames[bannerIds[menuSelect][1 + (uA = units[0]).silver]], graphics, 22, nextY + 15, 210, 0, 0xffffff);
            } else {
               drawGlyphs(spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], graphics, 22, 121, 210, 0, 0xffffff);
            }
            break;
         }
         case 2: {
            drawGlyphs(spriteFrames[itemIds[menuSelect]], graphics, 42, 106, ScrollLayout.lineHeight * 5, 0, 0xff0000);
            screenGraphics.drawImage(levelLabelImage, 42 + 75, 106, 20);
            PlayerStats uA;
            drawNumber(numberImages[2], 1 + (uA = units[0]).copper, 84 + 51, 106, 0, 0, graphics);
            if (units[0].copper < 4) {
               int y = drawGlyphs(spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], graphics, 22, 121, 210, 0, 0xffffff);
               if (y == 121) {
                  y += 25;
               }

               int nextY = drawGlyphs(spriteFrames[114], graphics, 22, y, 210, 0, 0xff0000);
               drawGlyphs(spriteFrames[115], graphics, 72, y, 210, 0, 0xff0000);
               short v = properties[25][units[0].copper];
               drawNumber(numberImages[2], v, 132, y, 1, 0, graphics);
               drawGlyphs(spriteFrames[bannerIds[menuSelect][1 + (uA = units[0]).copper]], graphics, 22, nextY + 15, 210, 0, 0xffffff);
            } else {
               drawGlyphs(spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], graphics, 22, 121, 210, 0, 0xffffff);
            }
            break;
         }
         default:
            break;
         }
      }

   }

	/**
	 * Menu state machine on hintState: 0 resets and enters 1 (menu), 2 is the option list, 3 is
	 * slot placement, 4 is the upgrade purchase. Each call handles at most one key.
	 */
	private void updateState(byte direction)
	{
		// State 0 only resets; input is read from the next call on.
		if (hintState == 0)
		{
			menuSelect = 0;
			hintState = 1;
			ScrollLayout.reset();
			return;
		}

		// Game menu state
		if (hintState == 1)
		{
			if (isKeyDown(260))
			{
				menuSelect--;

				if (menuSelect < 0)
				{
					menuSelect = 0;
				}

				ScrollLayout.reset();

				return;
			}

			if (isKeyDown(1032))
			{
				menuSelect++;

				// Moving forward past buttonOffsets.length - 2 wraps to 0, so the last offset row
				// is never selectable.
				if (menuSelect > (buttonOffsets.length - 2))
				{
					menuSelect = 0;
				}

				ScrollLayout.reset();
				return;
			}

			// 65 and 4098 jump between entries 0 and 2. Entry 1 only moves with 4098.
			if (isKeyDown(65))
			{
				if (menuSelect == 0)
				{
					menuSelect = 2;
				}
				else if (menuSelect == 2)
				{
					menuSelect = 0;
				}

				ScrollLayout.reset();
				return;
			}

			if (isKeyDown(4098))
			{
				if (menuSelect == 0)
				{
					menuSelect = 2;
				}
				else if (menuSelect == 2)
				{
					menuSelect = 0;
				}
				else if (menuSelect == 1)
				{
					menuSelect = 2;
				}

				ScrollLayout.reset();
				return;
			}

			boolean trigger = isKeyDown(1114624) | menuLeftKeyTouched();

			int keyCopy = lastKey;

			// Confirm opens the option list on screen 28 (upgrade) and on 32 (set on a key), only
			// for the first three entries.
			if (trigger)
			{
				if (screenId == 28 || screenId == 32)
				{
					optionRow = 0;

					if (menuSelect < 3)
					{
						hintState = 2;
					}
				}

				return;
			}

			boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

			if (backHit)
			{
				// Back returns hintState to 0, so the menu resets on its next use.
				hintState = 0;

				if (screenId != 28) switch (choice)
				{
					case 0:
						changeState(25);
						break;
					case 1:
						confirmed = false;
						changeState(9);
						break;
				}

				nameState = 0;
				confirmed = false;

				if (screenId == 28) changeState(8);
			}

			return;
		}

		if (hintState == 2)
		{
			switch (direction)
			{
				case 0:
				{
					// While confirming2 is set, the cursor is frozen. Back first cancels the
					// confirmation and only a second back returns to the menu.
					switch (pendingAction2)
					{
						case 0:

							if (isKeyDown(65))
							{
								if (!confirming2)
								{
									optionRow--;

									if (optionRow < 0)
									{
										optionRow = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									optionRow++;

									if (optionRow > menuItemsMain.length - 1)
									{
										optionRow = menuItemsMain.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | menuLeftKeyTouched())
							{
								// Item 0 goes on to slot placement (state 3); item 1 leaves to the
								// menu with the cursor reset.
								switch (optionRow)
								{
									case 0:
										hintState = 3;

										break;
									case 1:
										optionRow = 0;
										confirming2 = false;
										hintState = 1;

										break;
								}
							}

							break;
						case 1:
							if (isKeyDown(65))
							{
								if (!confirming2)
								{
									optionRow--;

									if (optionRow < 0)
									{
										optionRow = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									optionRow++;

									if (optionRow > menuItemsAlt.length - 1)
									{
										optionRow = menuItemsAlt.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | menuLeftKeyTouched())
							{
								switch (optionRow)
								{
									case 0:
										confirming2 = true;

										break;
									case 1:
										optionRow = 0;
										confirming2 = false;
										hintState = 1;

										break;
								}
							}

							break;
						case 2:
							if (isKeyDown(65))
							{
								if (!confirming2)
								{
									optionRow--;

									if (optionRow < 0)
									{
										optionRow = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									optionRow++;

									if (optionRow > menuItemsAlt.length - 1)
									{
										optionRow = menuItemsAlt.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | menuLeftKeyTouched())
							{
								switch (optionRow)
								{
									case 0:
										confirming2 = true;

										break;
									case 1:
										optionRow = 0;
										confirming2 = false;
										hintState = 1;

										break;
								}
							}

							break;
					}

					boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

					if (backHit)
					{
						if (confirming2)
						{
							confirming2 = false;

							return;
						}

						optionRow = 0;
						hintState = 1;
					}

					return;
				}
				case 1:
				{
					switch (pendingAction2)
					{
						case 0:
							if (isKeyDown(65))
							{
								if (!confirming2)
								{
									optionRow--;

									if (optionRow < 0)
									{
										optionRow = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									optionRow++;

									if (optionRow > menuItemsShop.length - 1)
									{
										optionRow = menuItemsShop.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | menuLeftKeyTouched())
							{
								// In this list, item 0 moves on to the purchase state 4.
								switch (optionRow)
								{
									case 0:
										hintState = 4;

										break;
									case 1:
										hintState = 1;

										break;
								}
							}
							else
							{
								boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

								if (backHit)
								{
									optionRow = 0;
									confirming2 = false;
									hintState = 1;
								}
							}

							break;
						case 1:
							if (isKeyDown(65))
							{
								if (!confirming2)
								{
									optionRow--;

									if (optionRow < 0)
									{
										optionRow = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									optionRow++;

									if (optionRow > menuItemsBuy.length - 1)
									{
										optionRow = menuItemsBuy.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | menuLeftKeyTouched())
							{
								switch (optionRow)
								{
									case 0:
										hintState = 4;

										break;
									case 1:
										optionRow = 0;
										hintState = 1;

										break;
								}
							}
							else
							{
								boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

								if (backHit)
								{
									optionRow = 0;
									confirming2 = false;
									hintState = 1;
								}
							}

							break;
						case 2:
							if (isKeyDown(65))
							{
								if (!confirming2)
								{
									optionRow--;

									if (optionRow < 0)
									{
										optionRow = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									optionRow++;

									if (optionRow > menuItemsBuy.length - 1)
									{
										optionRow = menuItemsBuy.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | menuLeftKeyTouched())
							{
								switch (optionRow)
								{
									case 0:
										hintState = 4;

										break;
									case 1:
										optionRow = 0;
										hintState = 1;

										break;
								}
							}
							else
							{
								boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

								if (backHit)
								{
									optionRow = 0;
									confirming2 = false;
									hintState = 1;
								}
							}

							break;
					}

					boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

					if (backHit)
					{
						if (confirming2)
						{
							confirming2 = false;

							return;
						}

						optionRow = 0;
						hintState = 1;
					}

					return;
				}
			}

			return;
		}

		if (hintState == 3)
		{
			if (isKeyDown(260))
			{
				shortcutSlot--;

				if (shortcutSlot < 0)
				{
					// shortcutSlot wraps at both ends of iconIds.
					shortcutSlot = (byte) (iconIds.length - 1);

					return;
				}

				return;
			}

			if (isKeyDown(1032))
			{
				shortcutSlot++;

				if (shortcutSlot > iconIds.length - 1)
				{
					shortcutSlot = 0;
					return;
				}

				return;
			}

			if (isKeyDown(1114624) | menuLeftKeyTouched())
			{
				// menuSelect is passed offset by one, so entry 0 goes in as 1.
				giveStartItem(shortcutSlot, (byte) 2, (short) (menuSelect + 1));

				hintState = 1;

				return;
			}

			boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

			if (backHit)
			{
				hintState = 1;
			}

			return;
		}

		if (hintState == 4)
		{
			// Each entry buys one level of its own upgrade, capped at 4. The cost row (23, 24 or
			// 25 of properties) is indexed by the current level, so rows need entries 0..3. Icon 9
			// means bought, 10 means not enough money, 11 means already at the cap.
			if (isKeyDown(1114624) | menuLeftKeyTouched())
			{
				if (menuSelect == 0)
				{
					if (units[0].gold < 4)
					{
						boolean a;

						if (units[0].coins >= properties[23][units[0].gold])
						{
							units[0].coins -= properties[23][units[0].gold];
							units[0].gold++;

							if (units[0].gold > 4)
							{
								units[0].gold = 4;
							}

							a = true;
						}
						else
						{
							a = false;
						}

						if (a)
						{
							SpeechBubble.addTextPanel(120, 160, 9);
						}
						else
						{
							SpeechBubble.addTextPanel(120, 160, 10);
						}
					}
					else
					{
						SpeechBubble.addTextPanel(120, 160, 11);
					}
				}
				else if (menuSelect == 1)
				{
					if (units[0].silver < 4)
					{
						boolean b;

						if (units[0].coins >= properties[24][units[0].silver])
						{
							units[0].coins -= properties[24][units[0].silver];
							units[0].silver++;

							if (units[0].silver > 4)
							{
								units[0].silver = 4;
							}

							b = true;
						}
						else
						{
							b = false;
						}

						if (b)
						{
							SpeechBubble.addTextPanel(120, 160, 9);
						}
						else
						{
							SpeechBubble.addTextPanel(120, 160, 10);
						}
					}
					else
					{
						SpeechBubble.addTextPanel(120, 160, 11);
					}

					return;
				}
				else if (menuSelect == 2)
				{
					if (units[0].copper < 4)
					{
						boolean a;

						if (units[0].coins >= properties[25][units[0].copper])
						{
							units[0].coins -= properties[25][units[0].copper];
							units[0].copper++;

							if (units[0].copper > 4)
							{
								units[0].copper = 4;
							}

							a = true;
						}
						else
						{
							a = false;
						}

						if (a)
						{
							SpeechBubble.addTextPanel(120, 160, 9);
						}
						else
						{
							SpeechBubble.addTextPanel(120, 160, 10);
						}
					}
					else
					{
						SpeechBubble.addTextPanel(120, 160, 11);
					}

					return;
				}

				return;
			}

			boolean backHit = isKeyDown(131072) | menuRightKeyTouched();

			if (backHit)
			{
				hintState = 1;
			}
		}
	}

	private void paintUpgradeScreen(Graphics graphics, boolean update)
	{
		// The unit is captured before input runs, so a upgradeUnit change below takes effect on the
		// next frame.
		PlayerStats unit = units[upgradeUnit];

		// update marks the frame that also draws the background and arrows and handles input. The
		// message loop below may clear it.
		if (update) drawMenuBackground(screenGraphics, 0);

		drawInfoPanel(graphics);
		graphics.drawImage(backdropImage, 100, 96, 20);

		// Level is capped at 99, so one of the three help images is always drawn.
		if (units[upgradeUnit].level < 20)
		{
			graphics.drawImage(weaponNames1[upgradeUnit], 118, 126, 36);
		}
		else if (units[upgradeUnit].level < 40)
		{
			graphics.drawImage(weaponNames2[upgradeUnit], 118, 126, 36);
		}
		else if (units[upgradeUnit].level < 100)
		{
			graphics.drawImage(weaponNames3[upgradeUnit], 118, 126, 36);
		}

		drawRepeatedBar(screenGraphics, panelImage, 110, 81, 70);
		graphics.drawImage(menuSoftKeyLabels, 118, 83, 20);

		if (update)
		{
			// Arrows only appear once a second or third unit is unlocked. arrowBob is doubled
			// and pushes each arrow outward from the panel.
			if ((Keys.rightEnabled || Keys.leftEnabled) && (upgradeUnit != 0 || Keys.rightEnabled || Keys.leftEnabled))
			{
				// cursor 0: right arrow only
				if (upgradeUnit == 0 && (Keys.rightEnabled || Keys.leftEnabled))
				{
					drawArrowImage(187 + (arrowBob << 1), 107, (byte) 3);
					tickAnimation(1);
				}
				// cursor 1 with both other units unlocked: both arrows
				else if (upgradeUnit == 1 && (Keys.rightEnabled && Keys.leftEnabled))
				{
					drawArrowImage(187 + (arrowBob << 1), 107, (byte) 3);
					drawArrowImage(85 - (arrowBob << 1), 107, (byte) 2);
					tickAnimation(1);
				}
				// cursor 1: left arrow only
				else if (upgradeUnit == 1 && (Keys.rightEnabled || Keys.leftEnabled))
				{
					drawArrowImage(85 - (arrowBob << 1), 107, (byte) 2);
					tickAnimation(1);
				}
				// cursor 2: left arrow only
				else if (upgradeUnit == 2)
				{
					drawArrowImage(85 - (arrowBob << 1), 107, (byte) 2);
					tickAnimation(1);
				}
			}
		}

		if (!busy)
		{
			drawRepeatedBar(screenGraphics, panelImage, 90, 141, 120);
			graphics.drawImage(moneyImages[0], 99, 140, 24);
			drawNumber(moneyImages[1], units[upgradeUnit].cooldown, 140, 140, 0, 1, graphics);
		}
		else
		{
			drawRegion(wqJiangjiStrImage, wqJiangjiStrRects[5][0], wqJiangjiStrRects[5][1], wqJiangjiStrRects[5][2], wqJiangjiStrRects[5][3], 0, 59, 86, 20);
			drawPanelFrameOn(graphics, 33, 56, 120, 59);
			drawRepeatedBar(screenGraphics, panelImage, 132, 226, 60);
			graphics.drawImage(flameImage, 97, 227, 20);
			// power is shown in tenths: 250 is drawn as 25.
			drawNumber(numberImages[1], units[upgradeUnit].powerRating / 10, 109 + wqJiangjiStrRects[4][2] + 0, 228, 0, 0, graphics);
			graphics.drawImage(hudImageF, barOffset + 3, 227, 0);
			// sthNameImage holds three equal horizontal strips. A 30-pixel-high image gives strips at
			// y 0, 10 and 20, each 10 high.
			drawRegion(sthNameImage, 0, 0 * (sthNameImage.getHeight() / 3), sthNameImage.getWidth(), sthNameImage.getHeight() / 3, 0, 175, 167, 0);
			drawRegion(sthNameImage, 0, 1 * (sthNameImage.getHeight() / 3), sthNameImage.getWidth(), sthNameImage.getHeight() / 3, 0, 102, 167, 0);
			drawRegion(sthNameImage, 0, 2 * (sthNameImage.getHeight() / 3), sthNameImage.getWidth(), sthNameImage.getHeight() / 3, 0, 147, 167, 0);
			ScrollLayout.drawItemRows(graphics, 88, 181, 160, ScrollLayout.computeBottom(3), units[upgradeUnit].level + 1);
			drawRepeatedBar(screenGraphics, panelImage, 93, 147, 120);
			graphics.drawImage(moneyImages[0], 102, 147, 24);
			drawNumber(moneyImages[1], units[upgradeUnit].cooldown, 138, 147, 0, 1, graphics);
			drawRegion(wqJiangjiStrImage, wqJiangjiStrRects[0][0], wqJiangjiStrRects[0][1], wqJiangjiStrRects[0][2], wqJiangjiStrRects[0][3], 0, 154 - moneyImages[0].getWidth(), 134, 24);
		}

		if (!busy)
		{
			drawPanelFrameOn(screenGraphics, 34, 56, 120, 60);

			int y;

			for (y = 0; y < 3; y++)
			{
				drawRepeatedBar(screenGraphics, cardBack, 86, 172 + y * 17, 61);
			}

			for (y = 0; y < 3; y++)
			{
				drawRepeatedBar(screenGraphics, cardBack, 150, 172 + y * 17, 61);
			}

			drawRegion(menuStrImage, 0, menuStrCells[2][1] + 22, menuStrCells[2][2], 11, 0, 88, 173, 20);
			drawNumber(numberImages[3], units[upgradeUnit].magicDefense, 126, 175, 0, 1, graphics);
			drawRegion(menuStrImage, 21, menuStrCells[5][1], menuStrCells[5][2], 11, 0, 152, 173, 20);
			drawNumber(numberImages[3], units[upgradeUnit].evasion, 190, 175, 0, 1, graphics);
			drawRegion(menuStrImage, menuStrCells[8][0], menuStrCells[8][1], menuStrCells[8][2], 11, 0, 88, 190, 20);
			drawNumber(numberImages[3], units[upgradeUnit].defense, 126, 192, 0, 1, graphics);
			drawRegion(menuStrImage, menuStrCells[6][0], menuStrCells[6][1], menuStrCells[6][2], 11, 0, 152, 190, 20);
			drawNumber(numberImages[3], units[upgradeUnit].critical, 190, 192, 0, 1, graphics);
			drawRegion(menuStrImage, menuStrCells[3][0], menuStrCells[3][1], menuStrCells[3][2], 11, 0, 88, 207, 20);
			drawNumber(numberImages[3], units[upgradeUnit].dodge, 126, 209, 0, 1, graphics);
			drawRegion(menuStrImage, menuStrCells[4][0], menuStrCells[4][1], menuStrCells[4][2], 11, 0, 152, 207, 20);
			drawNumber(numberImages[3], units[upgradeUnit].accuracy, 190, 209, 0, 1, graphics);
		}

		drawBottomBar(2, 1, 32, 56);

		if (pendingAction != 0)
		{
			// pendingAction runs 1..4 here and indexes purchaseIndices at pendingAction - 1, so
			// that array needs four entries.
			SpeechBubble.drawText(graphics, fontData[purchaseIndices[pendingAction - 1]], 120, 160);
		}

		{
			short bubbleIdx = 0;

			for (; bubbleIdx < messages.size(); bubbleIdx++)
			{
				final SpeechBubble message = (SpeechBubble) messages.elementAt(bubbleIdx);

				if (message.kind != 7)
				{
					continue;
				}

				boolean messageHandled = false;

				message.draw(screenGraphics);

				if (isKeyDown(1245696) | menuRightKeyTouched())
				{
					messages.removeElementAt(bubbleIdx);
				}

				messageHandled = false;
				// After drawing the first kind-7 message, update is cleared, so this frame's key
				// handling below is skipped and the message owns the input.
				update = messageHandled;

				break;
			}
		}

		boolean dialogShown = hasStateFlag(1);

		if (dialogShown)
		{
			drawDialog(screenGraphics);
			handleInput();
		}

		if (update)
		{
			if (!busy)
			{
				// Back resets upgradeUnit so the screen reopens on unit 0.
				if (isKeyDown(131072) | menuRightKeyTouched())
				{
					upgradeUnit = 0;

					switch (choice)
					{
						case 0:
							changeState(25);

							return;
						case 1:
							confirmed = false;

							changeState(9);

							break;
					}

					return;
				}
				else
				{
					boolean m = isKeyDown(1114624);

					if (m | menuLeftKeyTouched())
					{
						// levelBonuses is indexed by level + 1. This guard keeps the index at most
						// 99, so the table needs entries 0..99.
						if (unit.level + 1 > 99)
						{
							SpeechBubble.addTextPanel(120, 160, 14);

							return;
						}

						// Entering busy mode tallies the next level's bonus without consuming it;
						// ScrollLayout.reset restarts the row list for the new content.
						busy = true;

						StatBonus statBonus = PlayerStats.entries[unit.level + 1];

						StatBonus.tally(statBonus);
						ScrollLayout.reset();

						return;
					}

					boolean go = isKeyDown(260);
					// Box 0 of arrowBoxes is the left arrow; box altIndex is the right arrow
					// below.
					go |= hitTestRegion(0, arrowBoxes);

					if (go)
					{
						// With both units unlocked, upgradeUnit steps and is clamped to
						// 0..units.length-1. With one unlocked, it jumps straight between 0 and
						// that unit's index.
						if (Keys.rightEnabled && Keys.leftEnabled)
						{
							upgradeUnit--;

							if (upgradeUnit < 0)
							{
								upgradeUnit = 0;

								return;
							}
						}
						else if (Keys.rightEnabled && !Keys.leftEnabled)
						{
							if (upgradeUnit == 2)
							{
								upgradeUnit = 0;

								return;
							}

							upgradeUnit = 0;

							return;
						}
						else if (Keys.leftEnabled && !Keys.rightEnabled)
						{
							if (upgradeUnit == 1)
							{
								upgradeUnit = 0;

								return;
							}

							upgradeUnit = 0;

							return;
						}
					}
					else
					{
						boolean nextPressed = isKeyDown(1032);
						lastKey = lastAction;

						nextPressed |= hitTestRegion(altIndex, arrowBoxes);

						if (nextPressed)
						{
							if (Keys.rightEnabled && Keys.leftEnabled)
							{
								upgradeUnit++;

								if (upgradeUnit > units.length - 1)
								{
									upgradeUnit = (byte) (units.length - 1);

									return;
								}
							}
							else if (Keys.rightEnabled && !Keys.leftEnabled)
							{
								if (upgradeUnit == 0)
								{
									upgradeUnit = 2;

									return;
								}

								upgradeUnit = 2;

								return;
							}
							else if (Keys.leftEnabled && !Keys.rightEnabled)
							{
								if (upgradeUnit == 0)
								{
									upgradeUnit = 1;

									return;
								}

								upgradeUnit = 1;

								return;
							}
						}
					}
				}
			}
			else
			{
				// pendingAction 0 is the level-up preview: back leaves busy mode, confirm moves to
				// the purchase prompt (1).
				if (pendingAction == 0)
				{
					if (isKeyDown(131072) | menuRightKeyTouched())
					{
						busy = false;

						return;
					}

					boolean confirmPressed = isKeyDown(1114624);
					confirmPressed |= menuLeftKeyTouched();

					if (confirmPressed)
					{
						pendingAction = 1;

						return;
					}

					return;
				}
				else if (pendingAction == 1)
				{
					if (isKeyDown(1114624) | menuLeftKeyTouched())
					{
						StatBonus nextBonus = PlayerStats.entries[unit.level + 1];

						// Money is checked before requirements, so a player short on both sees
						// pendingAction 2. A failed check leaves all stats untouched.
						if (units[0].coins < unit.cooldown)
						{
							pendingAction = 2;

							return;
						}

						if (!StatBonus.meetsRequirements(nextBonus))
						{
							pendingAction = 3;

							return;
						}

						// Money always comes from units[0], whichever unit is levelling. The bonus
						// is consumed and tallied before level++ because nextBonus was looked up for
						// the old level + 1.
						units[0].coins -= unit.cooldown;
						StatBonus.consume(nextBonus);
						StatBonus.tally(nextBonus);
						ScrollLayout.reset();
						unit.level++;

						if (unit.level > 99)
						{
							unit.level = 99;
						}

						unit.computeGains();

						// keep the current health and mana across the stat recomputation
						int hp = unit.currentHp;
						short mp = unit.currentMp;

						unit.recomputeStats((byte) 0);
						unit.currentHp = hp;
						unit.currentMp = mp;
						pendingAction = 4;

						// At level 99 the flow exits busy mode at once with icon 14 instead of
						// showing the pendingAction 4 result.
						if (unit.level >= 99)
						{
							pendingAction = 0;
							busy = false;

							SpeechBubble.addTextPanel(120, 160, 14);

							return;
						}

						return;
					}

					if (isKeyDown(131072) | menuRightKeyTouched())
					{
						pendingAction = 0;

						return;
					}

					return;
				}
				else if (pendingAction == 2 || pendingAction == 3 || pendingAction == 4)
				{
					// Results 2, 3 and 4 stay up until dismissed. Dismissing returns to the
					// preview, still in busy mode.
					if (isKeyDown(1180168) | menuRightKeyTouched())
					{
						pendingAction = 0;
					}
					else
					{
						return;
					}
				}
			}
		}
	}

    /**
     * Draws the equipment page for unit categoryIndex: its slots, the 2x5 item grid, the detail
     * panel and the overlay for the current state. Returns the largest pageIndex the grid may
     * scroll to, and handleInput uses that value as its clamp.
     */
    private int drawItemPage(Graphics graphics, boolean redraw) {
        int size = itemList.size();
        int selected;
        // Index into itemList of the highlighted cell. pageIndex counts scrolled rows, not whole
        // screens. With 5 columns, row 1, column 2 and pageIndex 3 give 5 + 2 + 15 = 22.
        selectedIndex = (short) (selected = column * itemGridCols + colIndex + pageIndex * itemGridCols);
        PlayerStats stats = units[categoryIndex];
        int pages;
        // Counts rows beyond the visible ones, clamped at 0, plus one for a partial last row. With
        // 17 entries, 5 columns and 3 rows: 17 / 5 - 2 = 1, and 17 % 5 = 2 adds one, giving 2.
        if ((pages = size / itemGridCols - (itemGridRows - 1)) < 0) {
            pages = 0;
        }
        if (size > itemGridCols && size % itemGridCols != 0) {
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
            drawRegion(gemSlotImage, 0, 0, gemSlotImage.getWidth(), gemSlotImage.getHeight(), bg, 82 + slotLayout[row][1], 82 + slotLayout[row][2] + 21, 20);
            // The slot cursor shows only while a slot is being chosen (state 1).
            if (lastState == 1 && cursor == row) {
                graphics.drawImage(cursorImage, 82 + slotLayout[cursor][1], 103 + slotLayout[cursor][2], 20);
            }
            int iconX = 44 + slotLayout[row][1] + 38;
            int iconY = 82 + slotLayout[row][2] + 21;
            byte slot = row;
            int drawn;
            if (stats.equipment[slot] != null) {
                stats.equipment[slot].drawIcon(graphics, iconX, iconY);
                drawn = 1;
            } else {
                drawn = 0;
            }
            // An empty slot shows a placeholder cut from an 11-pixel-tall strip, one frame per
            // slot row.
            if (drawn == 0) {
                drawRegion(emptySlotIcon, 12, 0 + row * 11, 12, 11, 0, 82 + slotLayout[row][1] + 4, 82 + slotLayout[row][2] + 26, 20);
            }
        }
        graphics.drawImage(backdropImage, 82, 76, 20);
        graphics.drawImage(arrowImages[categoryIndex], 96, 80, 20);
        graphics.drawImage(levelLabelImage, 168, 77, 20);
        short level = stats.level;
        drawNumber(numberImages[2], level, 170 + levelLabelImage.getWidth(), 76, 0, 0, graphics);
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
        // handleInput therefore use these values from the next frame on. Only itemGridRows - 1 = 2
        // rows are drawn.
        itemGridRows = 3;
        itemGridCols = 5;
        for (byte row = 0; row < itemGridRows - 1; row++) {
            for (byte col = 0; col < itemGridCols; col++) {
                int cellX = 57 + col * 22;
                int cellY = 165 + row * 22;
                int index;
                SaveRecord stack = getEntryAt(index = row * itemGridCols + col + pageIndex * itemGridCols);
                // The grid cursor shows only while browsing items (state 2).
                if (selected == index && lastState == 2) {
                    graphics.drawImage(cursorImage, cellX + 32, cellY - 3, 20);
                }
                if (stack != null) {
                    stack.entry.drawIcon(graphics, cellX + 33, cellY - 3);
                    // A stack of one shows no count.
                    if (stack.amount > 1) {
                        Image image = numberImages[0];
                        drawNumber(image, stack.amount, cellX, cellY, 0, 0, graphics);
                    }
                }
            }
        }
        SaveRecord stack;
        // The detail panel appears only after choosing to change equipment (equipChanging), and only when
        // the highlighted cell holds a stack.
        if (equipChanging && (stack = getEntryAt(selected)) != null) {
            stack.entry.drawIcon(graphics, 94, 203);
            stack.entry.drawName(graphics, 119, 207, 120);
            tickAnimation(1);
            // When the slot is occupied, the candidate is shown compared with the item already
            // equipped there.
            if (stats.equipment[cursor] != null) {
                Drop drop = stats.equipment[cursor];
                stack.entry.drawComparison(drop, stack, graphics, 97, 223, 100, ScrollLayout.computeBottom(1), 0, 20, 16777215);
            } else {
                stack.entry.drawDescription(stack, graphics, 97, 223, 100, ScrollLayout.computeBottom(1), 0, 20, 16777215);
            }
        }
        drawBottomBar(2, 1, 32, 56);
        if (redraw) {
            // Overlays by state: 0 is unit choice, 1 is slot choice, 3 is the slot submenu. State
            // 2 needs nothing beyond the grid cursor.
            switch (lastState) {
                case 0:
                    // Arrows appear only when at least one other unit can be reached. Doubling
                    // arrowBob makes the arrows bob.
                    if (redraw && (Keys.rightEnabled || Keys.leftEnabled) && (categoryIndex != 0 || Keys.rightEnabled || Keys.leftEnabled)) {
                        if (categoryIndex == 0 && (Keys.rightEnabled || Keys.leftEnabled)) {
                            drawArrowImage(157 + (arrowBob << 1), 112, (byte) 3);
                            tickAnimation(1);
                        } else if (categoryIndex == 1 && Keys.rightEnabled && Keys.leftEnabled) {
                            drawArrowImage(157 + (arrowBob << 1), 112, (byte) 3);
                            drawArrowImage(107 - (arrowBob << 1), 112, (byte) 2);
                            tickAnimation(1);
                        } else if (categoryIndex == 1 && (Keys.rightEnabled || Keys.leftEnabled)) {
                            drawArrowImage(85 - (arrowBob << 1), 112, (byte) 2);
                            tickAnimation(1);
                        } else if (categoryIndex == 2) {
                            drawArrowImage(107 - (arrowBob << 1), 112, (byte) 2);
                            tickAnimation(1);
                        }
                    }
                    break;
                // Stores where the submenu opens for the chosen slot, and state 3 draws the list
                // there.
                case 1:
                    optionCursorX = 44 + slotLayout[cursor][1] + 20;
                    cursorY = 127 + slotLayout[cursor][2];
                    break;
                // An occupied slot gets menu kind 1 and an empty slot gets kind 2. handleInput
                // reads subMenuKind to decide what each optionRow value does.
                case 3:
                    if (units[categoryIndex].equipment[cursor] != null) {
                        subMenuKind = 1;
                        drawOptionList(graphics, optionCursorX, cursorY, 40, subMenuXs, subMenuYs);
                    } else {
                        subMenuKind = 2;
                        drawOptionList(graphics, optionCursorX, cursorY, 40, altSubMenuXs, altSubMenuYs);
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
                    if (Keys.rightEnabled && Keys.leftEnabled) {
                        if (--categoryIndex < 0) {
                            categoryIndex = 0;
                            return;
                        }
                        return;
                    }
                    if (Keys.rightEnabled && !Keys.leftEnabled) {
                        if (categoryIndex == 2) {
                            categoryIndex = 0;
                            return;
                        }
                        categoryIndex = 0;
                        return;
                    }
                    if (Keys.leftEnabled && !Keys.rightEnabled) {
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
                    if (Keys.rightEnabled && Keys.leftEnabled) {
                        if (++categoryIndex > units.length - 1) {
                            categoryIndex = (byte) (units.length - 1);
                        }
                    } else if (Keys.rightEnabled && !Keys.leftEnabled) {
                        if (categoryIndex == 0) {
                            categoryIndex = 2;
                        } else {
                            categoryIndex = 2;
                        }
                    } else if (Keys.leftEnabled && !Keys.rightEnabled) {
                        byte savedCategory = categoryIndex;
                        categoryIndex = 1;
                    }
                    // itemTab mirrors the chosen unit, and removeItem later passes it as the filter
                    // kind.
                    itemTab = categoryIndex;
                } else {
                    // Cancel in state 0 resets the selection and switches to state 25. Confirm
                    // loads the list for slot 0 and falls through to state 1.
                    if (!(isKeyDown(131072) | menuRightKeyTouched())) {
                        int savedAction = lastAction;
                        if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                            cursor = 0;
                            buildSubcategoryList((byte) 1, cursor);
                            break;
                        } else {
                            return;
                        }
                    } else {
                        categoryIndex = 0;
                        itemTab = 0;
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
                    optionRow = 0;
                    buildSubcategoryList((byte) 1, cursor);
                    if (cursor < 0) {
                        cursor = 0;
                        buildSubcategoryList((byte) 1, cursor);
                    }
                    return;
                }
                if (isKeyDown(1032)) {
                    cursor++;
                    optionRow = 0;
                    buildSubcategoryList((byte) 1, cursor);
                    if (cursor > defaultLevel - 1) {
                        cursor = (byte) (defaultLevel - 1);
                        buildSubcategoryList((byte) 1, cursor);
                    }
                    return;
                }
                if (!(isKeyDown(131072) | menuRightKeyTouched())) {
                    int savedAction = lastAction;
                    if (!(isKeyDown(1114624) | menuLeftKeyTouched())) {
                        int savedKey = lastKey;
                        return;
                    }
                    // Confirm opens the slot submenu with its cursor and the grid position reset.
                    optionRow = 0;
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
                    if (++colIndex > itemGridCols - 1) {
                        colIndex = (byte) (itemGridCols - 1);
                    }
                    return;
                }
                // Vertical moves keep column within 0..itemGridRows-2. Passing the edge row scrolls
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
                    if (++column > itemGridRows - 2) {
                        column = (byte) (itemGridRows - 2);
                        // Lists of 7 to 10 items never scroll, matching the scroll-bar range in
                        // drawUnitPage.
                        if (itemList.size() > 6 && itemList.size() < 11) {
                            return;
                        }
                        if (++pageIndex > pageCount) {
                            pageIndex = (byte) pageCount;
                        }
                    }
                    return;
                }
                if (!(isKeyDown(131072) | menuRightKeyTouched())) {
                    int savedAction = lastAction;
                    if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                        pageIndex = 0;
                        colIndex = 0;
                        column = 0;
                        SaveRecord stack;
                        // Equips the highlighted stack into slot cursor. An empty cell only resets
                        // the grid position.
                        if ((stack = getEntryAt(selectedIndex)) != null) {
                            // The item already in the slot is handed to evictUnitItem before the
                            // slot is overwritten.
                            evictUnitItem(cursor, units[categoryIndex]);
                            PlayerStats stats = units[categoryIndex];
                            Drop drop = stack.entry;
                            if (stats.equipment[cursor] != null) {
                                stats.equipment[cursor] = null;
                            }
                            stats.equipment[cursor] = drop;
                            stats.recomputeEquipment();
                            // Current HP and MP are saved and restored around recomputeStats, so
                            // equipping leaves them as they were.
                            int hpCopy = stats.currentHp;
                            short mpCopy = stats.currentMp;
                            stats.recomputeStats((byte) 0);
                            stats.currentHp = hpCopy;
                            stats.currentMp = mpCopy;
                            stack.amount--;
                            // An emptied stack is removed from both inventory and itemList.
                            // Inventory indices after it shift, so the list is rebuilt below.
                            if (stack.amount <= 0) {
                                short selectedCopy = selectedIndex;
                                int parseInt = Integer.parseInt((String) itemList.elementAt(selectedCopy));
                                inventory.removeElementAt(parseInt);
                                itemList.removeElementAt(selectedCopy);
                            }
                            buildSubcategoryList((byte) 1, cursor);
                        }
                        // After equipping, control falls through to state 1.
                        equipChanging = false;
                        break;
                    } else {
                        return;
                    }
                } else {
                    equipChanging = false;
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
                            if (--optionRow < 0) {
                                optionRow = 0;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++optionRow > subMenuXs.length - 1) {
                                optionRow = (byte) (subMenuXs.length - 1);
                            }
                        } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                            switch (optionRow) {
                                case 0:
                                    lastState = 1;
                                    evictUnitItem(cursor, units[categoryIndex]);
                                    buildSubcategoryList((byte) 1, cursor);
                                    break;
                                case 1:
                                    equipChanging = true;
                                    colIndex = 0;
                                    column = 0;
                                    lastState = 2;
                                    break;
                                case 2:
                                    optionRow = 0;
                                    lastState = 1;
                                    break;
                            }
                        }
                        break;
                    case 2:
                        if (isKeyDown(65)) {
                            if (--optionRow < 0) {
                                optionRow = 0;
                            }
                        } else if (isKeyDown(4098)) {
                            if (++optionRow > altSubMenuXs.length - 1) {
                                optionRow = (byte) (altSubMenuXs.length - 1);
                            }
                        } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                            switch (optionRow) {
                                case 0:
                                    equipChanging = true;
                                    colIndex = 0;
                                    column = 0;
                                    lastState = 2;
                                    break;
                                case 1:
                                    optionRow = 0;
                                    lastState = 1;
                                    break;
                            }
                        } else if (!(isKeyDown(131072) | menuRightKeyTouched())) {
                            int savedAction = lastAction;
                        }
                        break;
                }
                // Cancel in the submenu falls through to state 1. Any other input stays in state
                // 3.
                if (!(isKeyDown(131072) | menuRightKeyTouched())) {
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
                SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
                if (cat == rec.entry.type) {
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
            SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
            int match = 0;
            byte itemKind = rec.entry.type;
            if (kind == 0) {
                if (itemKind == 0 || itemKind == 1 || itemKind == 2 || itemKind == 3) {
                    match = 1;
                }
            } else if (kind == 1) {
                if (Drop.isGearType(itemKind)) {
                    match = 1;
                }
            } else if (kind == 2 && (itemKind == 5 || itemKind == 10)) {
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
                SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
                if (cat == rec.entry.type) {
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
            SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
            int match = 0;
            byte itemKind = rec.entry.type;
            if (kind == 0) {
                if (itemKind == 0 || itemKind == 1 || itemKind == 2 || itemKind == 3) {
                    match = 1;
                }
            } else if (kind == 1) {
                if (Drop.isGearType(itemKind)) {
                    match = 1;
                }
            } else if (kind == 2 && (itemKind == 5 || itemKind == 10)) {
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
            byte itemKind = (drop = Drop.catalog[idx]).type;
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
                SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
                if (cat == rec.entry.type) {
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
            SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
            int match = 0;
            byte itemKind;
            if (Drop.isGearType(itemKind = rec.entry.type)) {
                switch (sub) {
                    case 0:
                        if (itemKind == 6) {
                            match = 1;
                        }
                        break;
                    case 1:
                        if (itemKind == 7) {
                            match = 1;
                        }
                        break;
                    case 2:
                        if (itemKind == 8) {
                            match = 1;
                        }
                        break;
                    case 3:
                    case 4:
                        if (itemKind == 9) {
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
            byte itemKind = drop.type;
            if (kind == 0) {
                if (itemKind == 0 || itemKind == 1 || itemKind == 2 || itemKind == 3) {
                    match = 1;
                }
            } else if (kind == 1) {
                if (Drop.isGearType(itemKind)) {
                    match = 1;
                }
            } else if (kind == 2 && itemKind == 5) {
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
    static SaveRecord findStackById(int id) {
        for (short idx = 0; idx < inventory.size(); idx++) {
            SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
            if (rec.entry.id == id) {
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
            SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
            // Types 0–3, 5 and 10 merge into an existing stack with the same id. Every other type
            // always takes a new stack.
            if (rec.entry.id == id && (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 5 || kind == 10)) {
                if (rec.amount + 1 > 999) {
                    return;
                }
                rec.amount = rec.amount + 1;
                return;
            }
        }
        inventory.addElement(new SaveRecord(drop, 1));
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
            SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
            if (rec.entry.id == id && (kind == 0 || kind == 1 || kind == 2 || kind == 3 || kind == 5 || kind == 10)) {
                if (rec.amount + 1 > 999) {
                    String fullNotice = "<R已达到携带上限";
                    SpeechBubble bubble = new SpeechBubble(0, 73, drop, (byte) 0);
                    messages.addElement(bubble);
                } else {
                    rec.amount = rec.amount + 1;
                    SpeechBubble.addTextBubble(drop);
                }
                return;
            }
        }
        inventory.addElement(new SaveRecord(drop, 1));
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
        buildFilteredList(itemTab);
        short id = drop.id;
        byte kind = drop.type;
        if (inventory.size() <= 0) {
            return;
        }
        for (short idx = 0; idx < inventory.size(); idx++) {
            SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
            if (rec.entry.id == id) {
                inventory.removeElementAt(idx--);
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
                SaveRecord rec = (SaveRecord) inventory.elementAt(idx);
                if (rec.entry.id == id && !cacheReady) {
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
    private static SaveRecord getEntryAt(int index) {
        if (index > itemList.size() - 1) {
            return null;
        }
        int parseInt;
        if ((parseInt = Integer.parseInt((String) itemList.elementAt(index))) > inventory.size() - 1) {
            return null;
        }
        return (SaveRecord) inventory.elementAt(parseInt);
    }

    /**
     * Counterpart of getStackAt for lists built by buildCategoryList, which resolve against
     * Drop.catalog.
     */
    static Drop getDropAt(int index) {
        if (index > itemList.size() - 1) {
            return null;
        }
        int parseInt;
        if ((parseInt = Integer.parseInt((String) itemList.elementAt(index))) > Drop.catalog.length - 1) {
            return null;
        }
        return Drop.catalog[parseInt];
    }

   /**
    * The list scrolls one 18-pixel row per step of loadedCount. The selected row is drawn red, the
    * others white.
    */
   private static void drawItemList(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);

      for(short index = 0; index < inventory.size(); ++index) {
         SaveRecord record = (SaveRecord)inventory.elementAt(index);
         SaveRecord shownRecord = record;
         SaveRecord sameRecord = record;
         Drop drop = record.entry;
         graphics.setColor(16777215);
         if(loadedCount == index) {
            graphics.setColor(16711680);
         }

         StringBuffer start = new StringBuffer(String.valueOf(index));
         StringBuffer text = start.append(":");
         text = text.append(drop.name).append("/");
         text = text.append(shownRecord.amount);
         String line = text.toString();
         // y = 1 + (index - loadedCount) * 18. For example, with loadedCount 2, row 2 sits at y =
         // 1 and rows 0 and 1 are above the screen.
         graphics.drawString(line, 2, 1 + index * 18 - loadedCount * 18, 20);
      }

      if(isKeyDown(1) || isKeyQueued(1)) {
         --loadedCount;
         if(loadedCount < 0) {
            loadedCount = 0;
            return;
         }
      } else if(isKeyDown(2) || isKeyQueued(2)) {
         ++loadedCount;
         // The upper bound is the last inventory row.
         if(loadedCount >= inventory.size() - 1) {
            loadedCount = (short)(inventory.size() - 1);
            return;
         }
      } else if(isKeyDown(1048576)) {
         ;
      }

   }

   /**
    * Return codes are 2 when the entry is not kind 0, 1 when this use empties the stack, and 0
    * when uses remain. The hero always gains HP and MP. Each ally gains only when its Keys flag is
    * set and its actor exists.
    */
   private static byte tickAttackEffect(SaveRecord record) {
      SaveRecord checked = record;
      if(record.entry.type != 0) {
         return 2;
      } else {
         SaveRecord source = record;
         short hp = record.entry.getHp();
         source = record;
         short mp = record.entry.getMp();
         units[0].addHp(hp);
         units[0].addMp(mp);
         // Effect 31 is spawned only when currentStageId is not 0.
         if(currentStageId != 0 && Actor.hero != null) {
            Actor.spawnEffect(31, 0, Actor.hero.posX, Actor.hero.posY, Actor.hero.layer);
         }

         if(Keys.leftEnabled && Actor.leftAlly != null) {
            units[1].addHp(hp);
            units[1].addMp(mp);
            if(currentStageId != 0) {
               Actor.spawnEffect(31, 0, Actor.leftAlly.posX, Actor.leftAlly.posY, Actor.leftAlly.layer);
            }
         }

         if(Keys.rightEnabled && Actor.rightAlly != null) {
            units[2].addHp(hp);
            units[2].addMp(mp);
            if(currentStageId != 0) {
               Actor.spawnEffect(31, 0, Actor.rightAlly.posX, Actor.rightAlly.posY, Actor.rightAlly.layer);
            }
         }

         record.amount--;
         return (byte)(record.amount <= 0?1:0);
      }
   }

   /**
    * Kind 1 is applied to all three units, whatever the ally flags say.
    */
   private static byte tickMoveEffect(SaveRecord record) {
      SaveRecord checked = record;
      if(record.entry.type != 1) {
         return 2;
      } else {
         PlayerStats unit = units[0];
         SaveRecord source = record;
         unit.applyItem(record.entry);
         unit = units[1];
         source = record;
         unit.applyItem(record.entry);
         unit = units[2];
         source = record;
         unit.applyItem(record.entry);
         record.amount--;
         return (byte)(record.amount <= 0?1:0);
      }
   }

   /**
    * Kind 3 resets points for the hero and for each enabled ally; no actor check is made here.
    */
   private static byte tickHealEffect(SaveRecord record) {
      SaveRecord checked = record;
      if(record.entry.type != 3) {
         return 2;
      } else {
         units[0].resetPoints();
         if(Keys.leftEnabled) {
            units[1].resetPoints();
         }

         if(Keys.rightEnabled) {
            units[2].resetPoints();
         }

         record.amount--;
         return (byte)(record.amount <= 0?1:0);
      }
   }

   /**
    * The equipped item goes back to the inventory as a stack of 1 and the slot is emptied. Current
    * HP and MP are kept across recomputeStats. The return value is always 0.
    */
   private static byte evictUnitItem(byte slot, PlayerStats unit) {
      if(unit.equipment[slot] != null) {
         inventory.addElement(new SaveRecord(unit.equipment[slot], 1));
      }

      if(unit.equipment[slot] != null) {
         unit.equipment[slot] = null;
      }

      unit.recomputeEquipment();
      int hp = unit.currentHp;
      short mp = unit.currentMp;
      unit.recomputeStats((byte)0);
      unit.currentHp = hp;
      unit.currentMp = mp;
      return 0;
   }

   /**
    * This draws the time saved by recordSlot as month-day hour minute, each as two digits. Values
    * below 10 get a leading "0", so 7 becomes "07".
    */
   private static void drawSlotDate(Graphics graphics, int x, int y, int slot) {
      String text;
      if(cardTypes[slot] < 10) {
         StringBuffer padded = new StringBuffer("0");
         text = padded.append(cardTypes[slot]).toString();
      } else {
         StringBuffer plain = new StringBuffer();
         text = plain.append(cardTypes[slot]).toString();
      }

      Scene.drawNumber(numRmsImage, text, x, y, 0, 0, graphics);
      // Each position after a number comes from Scene.clockX as read right after drawNumber, so
      // every field follows the text drawn before it.
      x = Scene.numberEndX + 2;
      graphics.setColor(16777215);
      // This is a 5-pixel dash at mid-height between month and day.
      graphics.drawLine(x, y + 4, x + 4, y + 4);
      x = x + 5 + 1;
      if(cardLevels[slot] < 10) {
         StringBuffer padded = new StringBuffer("0");
         text = padded.append(cardLevels[slot]).toString();
      } else {
         StringBuffer plain = new StringBuffer();
         text = plain.append(cardLevels[slot]).toString();
      }

      Scene.drawNumber(numRmsImage, text, x, y, 0, 0, graphics);
      x = Scene.numberEndX + 5;
      if(cardStates[slot] < 10) {
         StringBuffer padded = new StringBuffer("0");
         text = padded.append(cardStates[slot]).toString();
      } else {
         StringBuffer plain = new StringBuffer();
         text = plain.append(cardStates[slot]).toString();
      }

      Scene.drawNumber(numRmsImage, text, x, y, 0, 0, graphics);
      // backImage separates the hour from the minutes.
      graphics.drawImage(backImage, Scene.numberEndX + 1, y + 1, 20);
      if(cardFlags[slot] < 10) {
         StringBuffer padded = new StringBuffer("0");
         text = padded.append(cardFlags[slot]).toString();
      } else {
         StringBuffer plain = new StringBuffer();
         text = plain.append(cardFlags[slot]).toString();
      }

      Scene.numberEndX += 5;
      String minutes = new StringBuffer().append(text).toString();
      Scene.drawNumber(numRmsImage, minutes, Scene.numberEndX, y, 0, 0, graphics);
   }

   /**
    * currentStageId and currentEntry come from properties row 8, the entry stored one below the
    * table value.
    * The phase returns to 0 and scene 0 is entered before the state change.
    */
   private static void initStage() {
      currentStageId = properties[8][0];
      currentEntry = properties[8][1] - 1;
      Keys.storyPhase = 0;
      Keys.rightEnabled = false;
      Keys.leftEnabled = false;
      Keys.setPhase((byte)0);
      Scene.enterScene(currentStage = Scene.scenes[0]);
      changeState(7);
      bossDefeated = false;
      confirmPending = true;
      coinCount = 0;
      loadLoadingImage();
      clearCaches();
   }

   /**
    * A new game (Keys.storyPhase == 0) spends points in rounds of three, one each to strength, speed
    * and vitality, on all three units. Unit 0's freePoints sets the round count for everyone. For
    * example, freePoints 10 gives 3 rounds, with the remainder of 1 left unspent by this loop.
    */
   static void initUnits() {
      units = new PlayerStats[3];
      // The stage loader hands the units to the actors under this name.
      playerStats = units;
      if(Keys.storyPhase == 0) {
         loadUnitSet((short)1);
         int rounds = units[0].freePoints / 3;

         for(byte round = 0; round < rounds; ++round) {
            units[0].trainStrength();
            units[0].trainSpeed();
            units[0].trainVitality();
            units[1].trainStrength();
            units[1].trainSpeed();
            units[1].trainVitality();
            units[2].trainStrength();
            units[2].trainSpeed();
            units[2].trainVitality();
         }

         giveStartItem(2, (byte)2, (short)1);
         giveStartItem(3, (byte)2, (short)2);
         giveStartItem(4, (byte)2, (short)3);
      } else {
         loadUnitSet((short)1);
      }
   }

   private static void loadUnitSet(short unitSet) {
      units[0] = null;
      units[1] = null;
      units[2] = null;
      units[0] = new PlayerStats((short)1);
      units[1] = new PlayerStats((short)1);
      units[2] = new PlayerStats((short)1);
      // properties rows 20, 21 and 22 hold the skills for units 0, 1 and 2.
      units[0].setSkills(properties[20]);
      units[1].setSkills(properties[21]);
      units[2].setSkills(properties[22]);
   }

   /**
    * The card arrays hold the save time: cardTypes the month, cardLevels the day, cardStates the
    * hour and cardFlags the minute. Record 1 is saved, then the slot's own record, slot + 2.
    */
   static void recordSlot(int slot) {
      int index = slot;
      PlayerStats leader;
      // The leader's level doubles as the slot id. An id of -1 means the slot is empty, so any
      // other level marks it used.
      slotIds[slot] = (leader = units[0]).level;
      // Math.abs leaves Integer.MIN_VALUE negative.
      slotValues[index] = Math.abs(currentScore);
      Date now = new Date(System.currentTimeMillis());
      Calendar calendar;
      (calendar = Calendar.getInstance()).setTime(now);
      // Calendar fields: MONTH, DAY_OF_MONTH, AM_PM, HOUR, MINUTE
      int month = calendar.get(2) + 1;
      int day = calendar.get(5);
      calendar.get(9);
      int hour = calendar.get(10);
      int minute = calendar.get(12);
      cardTypes[index] = (byte)month;
      cardLevels[index] = (byte)day;
      cardStates[index] = (byte)hour;
      cardFlags[index] = (byte)minute;
      SaveStore.save(1);
      SaveStore.save(slot + 2);
   }

   private static void loadSlot(int slot) {
      boolean loaded;
      // Slot n maps to store record n + 2, as in recordSlot. If the load fails, no game state is
      // touched.
      if(loaded = SaveStore.load(slot + 2)) {
         byte index = (byte)slot;
         currentStageId = 0;
         currentEntry = 0;
         currentScore = slotValues[index];
         // a new game's first-room flag must not carry into the loaded game
         confirmPending = false;
         setStateFlags(2);
         actionType = 0;
         changeState(7);
         loadLoadingImage();
      }

   }

   private static boolean isSlotUsed(int slot) {
      byte used = 0;
      if(slotIds[slot] != -1) {
         used = 1;
      }

      if(used != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The result is a flag, not a count: 1 once at least two slots are used, else 0. For example, 3
    * used slots give 1.
    */
   private static int countUsedSlots() {
      int count = 0;

      for(int slot = 0; slot < slotIds.length; ++slot) {
         byte used = 0;
         if(slotIds[slot] != -1) {
            used = 1;
         }

         if(used != 0) {
            ++count;
         }
      }

      if(count >= 2) {
         return 1;
      } else {
         return 0;
      }
   }

   static void clearSlots() {
      for(byte slot = 0; slot < slotIds.length; ++slot) {
         slotIds[slot] = -1;
         slotValues[slot] = 0;
         cardTypes[slot] = 0;
         cardLevels[slot] = 0;
         cardStates[slot] = 0;
         cardFlags[slot] = 0;
      }

   }

   static void writeSlotData(DataOutputStream stream) {
      try {
         // Each slot takes 10 bytes: a short, an int and four bytes. For example, 3 slots take 30
         // bytes, and readSlotData reads them back in the same order.
         for(byte slot = 0; slot < slotIds.length; ++slot) {
            stream.writeShort(slotIds[slot]);
            stream.writeInt(slotValues[slot]);
            stream.writeByte(cardTypes[slot]);
            stream.writeByte(cardLevels[slot]);
            stream.writeByte(cardStates[slot]);
            stream.writeByte(cardFlags[slot]);
         }

      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   static void readSlotData(DataInputStream stream) {
      try {
         for(byte slot = 0; slot < slotIds.length; ++slot) {
            slotIds[slot] = stream.readShort();
            slotValues[slot] = stream.readInt();
            cardTypes[slot] = stream.readByte();
            cardLevels[slot] = stream.readByte();
            cardStates[slot] = stream.readByte();
            cardFlags[slot] = stream.readByte();
         }

      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The layout has six parts in order: 19 fields per unit, then the inventory count and records,
    * then the count of visited scenes and their (id, state, stars) entries, then rankBuffer, then
    * the Keys story phase and flags, then each unit's item slots behind a presence boolean. loadGame
    * reads the same order, so any change must be made in both.
    */
   static void saveGame(DataOutputStream stream) {
      try {
         byte index;
         for(index = 0; index < 3; ++index) {
            DataOutputStream source = stream;
            PlayerStats unit = units[index];
            DataOutputStream out = source;
            PlayerStats stats = unit;
            source.writeShort(unit.strengthBase);
            out.writeShort(stats.speedBase);
            out.writeShort(stats.vitalityBase);
            out.writeShort(stats.level);
            out.writeInt(stats.currentHp);
            out.writeShort(stats.currentMp);
            out.writeInt(stats.coins);
            out.writeInt(stats.expPool);
            out.writeShort(stats.freePoints);
            out.writeShort(stats.strengthBonus);
            out.writeShort(stats.defenseBonus);
            out.writeShort(stats.speedBonus);
            out.writeShort(stats.magicDefenseBonus);
            out.writeShort(stats.accuracyBonus);
            out.writeShort(stats.vitalityBonus);
            out.writeShort(stats.baseFactor);
            out.writeShort(stats.gold);
            out.writeShort(stats.silver);
            out.writeShort(stats.copper);
         }

         DataOutputStream recordOut = stream;
         stream.writeInt(inventory.size());

         SaveRecord record;
         for(index = 0; index < inventory.size(); ++index) {
            (record = (SaveRecord)inventory.elementAt(index)).write(recordOut);
         }

         DataOutputStream sceneOut = stream;
         int visited = 0;

         for(short scene = 0; scene < Scene.scenes.length; ++scene) {
            if(Scene.scenes[scene].nav != 0) {
               ++visited;
            }
         }

         // The counting pass and the writing pass use the same state != 0 test, so the count
         // always equals the number of entries written.
         sceneOut.writeInt(visited);

         for(short scene = 0; scene < Scene.scenes.length; ++scene) {
            if(Scene.scenes[scene].nav != 0) {
               sceneOut.writeShort(Scene.scenes[scene].sceneId);
               sceneOut.writeByte(Scene.scenes[scene].nav);
               sceneOut.writeByte(Scene.scenes[scene].levelStars);
            }
         }

         DataOutputStream rankOut = stream;

         for(byte rank = 0; rank < rankBuffer.length; ++rank) {
            rankOut.writeShort(rankBuffer[rank]);
         }

         DataOutputStream keysOut = stream;
         stream.writeInt(Keys.storyPhase);
         keysOut.writeBoolean(Keys.leftEnabled);
         keysOut.writeBoolean(Keys.rightEnabled);
         DataOutputStream itemOut = stream;

         for(byte unitIndex = 0; unitIndex < units.length; ++unitIndex) {
            for(byte slot = 0; slot < units[unitIndex].equipment.length; ++slot) {
               boolean present = false;
               if(units[unitIndex].equipment[slot] != null) {
                  present = true;
               }

               itemOut.writeBoolean(present);
               if(present) {
                  units[unitIndex].equipment[slot].write(itemOut);
               }
            }
         }

      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   static void loadGame(DataInputStream stream) {
      try {
         byte index;
         for(index = 0; index < 3; ++index) {
            DataInputStream source = stream;
            PlayerStats unit = units[index];
            DataInputStream in = source;
            PlayerStats stats = unit;
            unit.strengthBase = source.readShort();
            stats.speedBase = in.readShort();
            stats.vitalityBase = in.readShort();
            stats.level = in.readShort();
            // tier is read from the int written from currentHp, and reserve from the short written
            // from currentMp. The field order and widths here must match saveGame exactly, or
            // every later read drifts.
            stats.savedHp = in.readInt();
            stats.savedMp = in.readShort();
            stats.coins = in.readInt();
            stats.expPool = in.readInt();
            stats.freePoints = in.readShort();
            stats.strengthBonus = in.readShort();
            stats.defenseBonus = in.readShort();
            stats.speedBonus = in.readShort();
            stats.magicDefenseBonus = in.readShort();
            stats.accuracyBonus = in.readShort();
            stats.vitalityBonus = in.readShort();
            stats.baseFactor = in.readShort();
            stats.gold = in.readShort();
            stats.silver = in.readShort();
            stats.copper = in.readShort();
            units[index].computeGains();
            units[index].recomputeStats((byte)0);
            PlayerStats loaded;
            (loaded = units[index]).currentHp = loaded.savedHp;
            loaded.currentMp = loaded.savedMp;
         }

         DataInputStream recordIn = stream;
         int recordCount = stream.readInt();
         // The inventory is emptied first, so loading replaces the list instead of appending to
         // it.
         inventory.removeAllElements();

         for(index = 0; index < recordCount; ++index) {
            // Each record reads as a short id, then the Drop's own fields, then an int amount.
            // This order must stay in step with SaveRecord.write.
            Drop base = Drop.byId(recordIn.readShort());
            Drop drop = new Drop(base, recordIn);
            int amount = recordIn.readInt();
            SaveRecord record = new SaveRecord(drop, amount);
            inventory.addElement(record);
         }

         DataInputStream sceneIn = stream;
         int sceneCount = stream.readInt();
         // scenes the save doesn't list are as the file gives them, not as the game before left them
         Scene.loadScenes("/sceneList.bin");

         for(short scene = 0; scene < sceneCount; ++scene) {
            short sceneId = sceneIn.readShort();
            byte state = sceneIn.readByte();
            byte stars = sceneIn.readByte();
            Scene found;
            // Unknown scene ids are skipped, but their three fields were already read, so the
            // stream stays aligned.
            if((found = Scene.findScene(sceneId)) != null) {
               found.nav = state;
               found.levelStars = stars;
            }
         }

         DataInputStream rankIn = stream;

         for(index = 0; index < rankBuffer.length; ++index) {
            rankBuffer[index] = rankIn.readShort();
         }

         DataInputStream keysIn = stream;
         Keys.storyPhase = stream.readInt();
         Keys.leftEnabled = keysIn.readBoolean();
         Keys.rightEnabled = keysIn.readBoolean();
         DataInputStream itemIn = stream;

         for(index = 0; index < units.length; ++index) {
            for(byte slot = 0; slot < units[index].equipment.length; ++slot) {
               boolean present;
               // A false flag leaves the slot as it is; this loop never clears a slot.
               if(present = itemIn.readBoolean()) {
                  Drop base = Drop.byId(itemIn.readShort());
                  units[index].equipment[slot] = new Drop(base, itemIn);
               }
            }
         }

      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * This replaces every flag; it does not add to them.
    */
   private static void setStateFlags(int flags) {
      stateFlags = 0;
      stateFlags |= flags;
   }

   /**
    * Only bit value 1 is tested. The triggers set it when a training run starts, and advanceStep
    * clears it when the run ends.
    */
   static boolean hasStateFlag(int flag) {
      if((stateFlags & 1) != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Each trigger starts training where the earlier sections end. The start step is the sum of the
    * earlier lengths in properties[14..19][0], and goalTotal adds the new section's length. For
    * example, with lengths 5 and 4, the first run covers steps 0..4 with goal 5, and the second
    * starts at 5 with goal 9.
    */
   private static void checkStageTriggers() {
      stageCheck: {
         if(Keys.isPhase((byte)0)) {
            if(currentStageId == 1 && currentEntry == 0) {
               Scene[] scenes = Scene.scenes;
               if(Scene.killTotal == 0) {
                  TrainingEntry.loaded = true;
                  Keys.trainingDone = false;
                  setStateFlags(1);
                  TrainingEntry.index = 0;
                  goalTotal = properties[14][0];
                  introDone = true;
                  break stageCheck;
               }
            }

            if(currentStageId == 1 && currentEntry == 0) {
               Scene[] scenes = Scene.scenes;
               // introDone lets the second section run only after the first. pendingSave then
               // allows the phase-1 section.
               if(Scene.killTotal == 5 && introDone) {
                  TrainingEntry.loaded = true;
                  Keys.trainingDone = false;
                  setStateFlags(1);
                  TrainingEntry.index = properties[14][0];
                  goalTotal = TrainingEntry.index + properties[15][0];
                  introDone = false;
                  pendingSave = true;
               }
            }
         }
      }

      if(Keys.isPhase((byte)1)) {
         if(currentStageId == 2 && currentEntry == 1 && pendingSave) {
            TrainingEntry.loaded = true;
            Keys.trainingDone = false;
            setStateFlags(1);
            TrainingEntry.index = properties[14][0] + properties[15][0];
            goalTotal = TrainingEntry.index + properties[16][0];
            pendingSave = false;
            System.out.println("change player!!!!");
            return;
         }
      } else if(Keys.isPhase((byte)10)) {
         if(currentStageId == 0) {
            TrainingEntry.loaded = true;
            Keys.trainingDone = false;
            setStateFlags(1);
            TrainingEntry.index = properties[14][0] + properties[15][0] + properties[16][0];
            goalTotal = TrainingEntry.index + properties[17][0];
            return;
         }
      } else if(Keys.isPhase((byte)20)) {
         if(currentStageId == 0) {
            TrainingEntry.loaded = true;
            Keys.trainingDone = false;
            setStateFlags(1);
            TrainingEntry.index = properties[14][0] + properties[15][0] + properties[16][0] + properties[17][0];
            goalTotal = TrainingEntry.index + properties[18][0];
            // Phase 20 also opens state 28 with choice 1.
            actionType = 2;
            changeState(28);
            choice = 1;
            return;
         }
      } else if(Keys.isPhase((byte)30) && currentStageId == 0) {
         TrainingEntry.loaded = true;
         Keys.trainingDone = false;
         setStateFlags(1);
         TrainingEntry.index = properties[14][0] + properties[15][0] + properties[16][0] + properties[17][0] + properties[18][0];
         goalTotal = TrainingEntry.index + properties[19][0];
         openPauseMenu();
         phase2 = 0;
         attackState = 0;
         inputMode = 0;
         choice = 0;
         busy = false;
         // After the reset these two are set to 3, overwriting the zeros above.
         attackState = 3;
         phase2 = 3;
         changeState(38);
      }

   }

   private static void drawDialog(Graphics graphics) {
      if(TrainingEntry.loaded && !paused2 && !gameStarted) {
         TrainingEntry entry = TrainingEntry.getCurrent();
         // This estimates the line count for the box height. For example, 10 patterns give 120 /
         // 120 = 1 and 120 % 120 = 0, so 1 line and a height of 22.
         int lines = entry.patterns.length * 12 / 120;
         if(entry.patterns.length * 12 % 120 != 0 || lines == 0) {
            ++lines;
         }

         drawWindow(graphics, 56, 56, 128, lines * 14 + 8);
         drawGlyphs(entry.patterns, graphics, 120, 60, 120, 2, 16777215);
      }
   }

   /**
    * Kind 0 entries wait for the input named by rank. Ranks 2, 8, 4 and 6 also need the hero in a
    * set state with its walk cycle played through (animDone), and a missed key resets the key
    * state. Other kinds advance once the
    * hero's sequence equals rank.
    */
   private static void handleInput() {
      if(TrainingEntry.loaded && !paused2 && !gameStarted) {
         TrainingEntry entry;
         if((entry = TrainingEntry.getCurrent()).kind == 0) {
            Actor hero;
            if(entry.rank >= 0 && entry.rank == 2) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(65) || isKeyHeld(65)) {
                     if(hero.state == 3 && hero.animDone) {
                        advanceStep();
                     }
                  } else {
                     resetKeyState();
                  }
               }
            } else if(entry.rank >= 0 && entry.rank == 8) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(4098) || isKeyHeld(4098)) {
                     if(hero.state == 4 && hero.animDone) {
                        advanceStep();
                     }
                  } else {
                     resetKeyState();
                  }
               }
            } else if(entry.rank >= 0 && entry.rank == 4) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(260) || isKeyHeld(260)) {
                     if(hero.state == 1 && hero.animDone) {
                        advanceStep();
                     }
                  } else {
                     resetKeyState();
                  }
               }
            } else if(entry.rank >= 0 && entry.rank == 6) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(1032) || isKeyHeld(1032)) {
                     if(hero.state == 2 && hero.animDone) {
                        advanceStep();
                     }
                  } else {
                     resetKeyState();
                  }
               }
            } else if(entry.rank >= 0 && entry.rank <= 9) {
               // The key mask is 16 << rank; for example, rank 3 tests 128.
               if(isKeyDown(16 << entry.rank)) {
                  advanceStep();
               } else if(entry.rank == 2 && isKeyDown(1)) {
                  advanceStep();
               } else if(entry.rank == 8 && isKeyDown(2)) {
                  advanceStep();
               } else if(entry.rank == 4 && isKeyDown(4)) {
                  advanceStep();
               } else if(entry.rank == 6 && isKeyDown(8)) {
                  advanceStep();
               } else if(entry.rank == 5) {
                  if(isKeyDown(1048576)) {
                     advanceStep();
                  } else {
                     resetKeyState();
                  }
               } else {
                  resetKeyState();
               }
            } else if(entry.rank == 10) {
               if(isKeyDown(16384)) {
                  // -3 moves the pointer off every hit area before the next step.
                  pointerX = pointerY = -3;
                  advanceStep();
               } else {
                  resetKeyState();
               }
            } else if(entry.rank == 11) {
               if(isKeyDown(32768)) {
                  pointerX = pointerY = -3;
                  advanceStep();
               } else {
                  resetKeyState();
               }
            } else if(entry.rank == 12) {
               // Java's && binds tighter than |, so this reads as (index in 12..25 && key) |
               // menuLeftKeyTouched() | lowLeftKeyTouched(). A pointer hit advances the step at any training index,
               // and both hit checks run on every call because | does not short-circuit.
               if(TrainingEntry.getCurrentIndex() >= 12 && TrainingEntry.getCurrentIndex() <= 25 && isKeyDown(1114112) | menuLeftKeyTouched() | lowLeftKeyTouched()) {
                  pointerX = pointerY = -3;
                  advanceStep();
               } else {
                  resetKeyState();
               }
            } else if(entry.rank == 13) {
               // The single | makes barRightKeyTouched() run even when the key is already down.
               if(isKeyDown(131072) | barRightKeyTouched()) {
                  advanceStep();
                  pointerX = pointerY = -3;
               } else {
                  resetKeyState();
               }
            }

            // Entries with tier 1 or -1 clear the key state after every check, so input cannot
            // carry over.
            if(entry.tier == 1 || entry.tier == -1) {
               resetKeyState();
            }
         } else if(Actor.hero != null && Actor.hero.sequence == entry.rank) {
            advanceStep();
         }
      }

   }

   private static void advanceStep() {
      ++TrainingEntry.index;
      // On reaching goalTotal the step is held at goalTotal - 1 and training stops. Phase 10 moves
      // to 15, 30 to 35 and 20 to 25, and each records slot 0.
      if(TrainingEntry.index > goalTotal - 1) {
         TrainingEntry.index = goalTotal - 1;
         TrainingEntry.loaded = false;
         Keys.trainingDone = true;
         // -2 masks off bit value 1 and keeps the other bits.
         stateFlags &= -2;
         if(Keys.isPhase((byte)10)) {
            Keys.setPhase((byte)15);
            recordSlot(0);
         } else if(Keys.isPhase((byte)30)) {
            Keys.setPhase((byte)35);
            recordSlot(0);
         } else if(Keys.isPhase((byte)30)) {
            Keys.setPhase((byte)35);
            recordSlot(0);
         } else if(Keys.isPhase((byte)20)) {
            Keys.setPhase((byte)25);
            recordSlot(0);
         }

         resetKeyState();
      }
   }

    // Reads the frame-set table from /a.bin; entries with the high bit set share an earlier frame set.
    private static void loadResources() {
        try {
            Object dis = null;
            dataStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            // The stream is read strictly in sequence: a count, then a flag byte and a long per
            // entry, then one record per entry.
            blockCount = dataStream.readUnsignedShort();
            packedFlags = new byte[blockCount];
            FrameSet.usedFlags = new long[blockCount];
            int i = 0;
            while (i < blockCount) {
                byte flag = dataStream.readByte();
                System.out.println(new StringBuffer("aid=").append(flag).toString());
                packedFlags[i] = flag;
                long usedFlag = dataStream.readLong();
                System.out.println(new StringBuffer("usedfiag=").append(usedFlag).toString());
                System.out.println(new StringBuffer("---------------=").append(i).toString());
                FrameSet.usedFlags[i] = usedFlag;
                i++;
            }
            tiles = new FrameSet[blockCount];
            FrameSet.offsets = new int[blockCount];
            for (int frameSetIdx = 0; frameSetIdx < blockCount; frameSetIdx++) {
                if ((packedFlags[frameSetIdx] & 128) != 0) {
                    // The low seven bits name the shared entry, so only entries 0 to 127 can be
                    // shared, and the named entry must come earlier in the table; a later index is
                    // still null here and would be copied as null.
                    tiles[frameSetIdx] = tiles[packedFlags[frameSetIdx] & 127];
                    // A shared entry still reads its own int from the stream, so the record layout
                    // differs by flag and every read must stay in this order.
                    FrameSet.offsets[frameSetIdx] = dataStream.readInt();
                } else {
                    // This short is read and thrown away, but it must still be consumed to keep
                    // the stream aligned for frame.load.
                    dataStream.readUnsignedShort();
                    FrameSet frame = new FrameSet();
                    tiles[frameSetIdx] = frame;
                    frame.load(dataStream);
                    FrameSet.offsets[frameSetIdx] = frame.index;
                }
            }
            // One sprite sheet per frame set, loaded per stage by loadImage(int, boolean); no line
            // names the sheets' files.
            stageImages = images = new Image[blockCount];
            imagePaths = new String[blockCount];
            for (int frameSetIdx = 0; frameSetIdx < blockCount; frameSetIdx++) {
                imagePaths[frameSetIdx] = new StringBuffer("/gli_").append(frameSetIdx).append(".img").toString();
            }
            // The stream is closed and dropped before strings and font are loaded.
            dataStream.close();
            dataStream = null;
            loadStrings();
            loadLoadingFont();
            return;
        } catch (Exception error) {
            reportError("CGame LoadingLogoRes", error);
            return;
        }
    }

    private static void loadImagesForScene(int gameMode) {
        int i;
        // Each mode loads only what is still null, so repeated calls reuse images already held.
        // Modes not listed here load nothing.
        if (gameMode == 50) {
            if (headerImage == null) {
                headerImage = loadImage("/strBack.img");
            }
        } else if (gameMode == 60) {
            if (gaugeImageC == null) {
                gaugeImageC = loadImage("/PropsItemMoveBar.img");
            }
            if (gaugeImageD == null) {
                gaugeImageD = loadImage("/PropsItemMove_back.img");
            }
            if (numRmsImage == null) {
                numRmsImage = loadImage("/NumRms.img");
            }
            // drawPair's separator between two numbers; no line names its file.
            if (arrowIcon == null) {
                arrowIcon = loadImage("/xiegang.img");
            }
            if (numberImages == null) {
                numberImages = new Image[7];
            }
            byte b = 0;
            while (b < numberImages.length) {
                if (numberImages[b] == null) {
                    // Slot 0 takes Num_1, and slot b takes Num_(b + 4), so slots 1 to 6 map to
                    // Num_5 through Num_10.
                    if (b == 0) {
                        numberImages[b] = loadImage("/Num_1.img");
                    } else {
                        numberImages[b] = loadImage(new StringBuffer("/Num_").append(b + 5 - 1).append(".img").toString());
                    }
                }
                ++b;
            }
        } else if (gameMode == 65) {
            if (backImage == null) {
                backImage = loadImage("/maohao.img");
            }
            if (musicShakeImage == null) {
                musicShakeImage = loadImage("/musicShakeIcon.img");
            }
            if (backdrop == null) {
                backdrop = loadImage("/MsgBack.img");
            }
            if (cornerImages == null) {
                cornerImages = new Image[4];
                i = 0;
                while (i < 4) {
                    cornerImages[i] = loadImage(new StringBuffer("/TipBack_").append(i + 1).append(".img").toString());
                    i++;
                }
            }
            if (tipFrameImages == null) {
                tipFrameImages = new Image[2];
            }
            // Unlike the other images, these two are reloaded on every call for mode 65.
            tipFrameImages[0] = loadImage("/TipAngle.img");
            tipFrameImages[1] = loadImage("/TipBack.img");
            // Sizes are stored as bytes, so any image side above 127 pixels wraps to a negative
            // value. The same holds for every byte size below.
            frameTileW = (byte) tipFrameImages[1].getWidth();
            frameTileH = (byte) tipFrameImages[1].getHeight();
        } else if (gameMode == 70) {
            if (menuSmallBackImages == null) {
                menuSmallBackImages = new Image[4];
                for (i = 0; i < menuSmallBackImages.length; i++) {
                    menuSmallBackImages[i] = loadImage(new StringBuffer("/MenuSmallBack_").append(i + 1).append(".img").toString());
                }
                menuSmallBackImages[0].getWidth();
                menuSmallBackImages[0].getHeight();
            }
            if (frameImages == null) {
                frameImages = new Image[4];
                for (i = 0; i < frameImages.length; i++) {
                    // These are the same files as menuSmallBackImages, held in a second array with
                    // their own size fields.
                    frameImages[i] = loadImage(new StringBuffer("/MenuSmallBack_").append(i + 1).append(".img").toString());
                }
                frameCornerW = (byte) frameImages[1].getWidth();
                frameCornerH = (byte) frameImages[1].getHeight();
            }
            if (imageFrames == null) {
                imageFrames = new Image[4];
                for (i = 0; i < imageFrames.length; i++) {
                    imageFrames[i] = loadImage(new StringBuffer("/SmallMemory_").append(i + 1).append(".img").toString());
                }
                smallMemoryWidth = (byte) imageFrames[0].getWidth();
                smallMemoryHeight = (byte) imageFrames[0].getHeight();
            }
            if (cardCorners == null) {
                cardCorners = new Image[4];
                i = 0;
                while (i < 4) {
                    cardCorners[i] = loadImage(new StringBuffer("/MenuSmallBack1_").append(i + 1).append(".img").toString());
                    i++;
                }
            }
            if (taskItemBackImage == null) {
                taskItemBackImage = loadImage("/renwuItemBack.img");
            }
            if (menuSmallBack2Images == null) {
                menuSmallBack2Images = new Image[4];
                for (i = 0; i < menuSmallBack2Images.length; i++) {
                    menuSmallBack2Images[i] = loadImage(new StringBuffer("/MenuSmallBack2_").append(i + 1).append(".img").toString());
                }
                menuSmallBack2Width = (byte) menuSmallBack2Images[0].getWidth();
                menuSmallBack2Height = (byte) menuSmallBack2Images[0].getHeight();
            }
            if (frameImage == null) {
                frameImage = loadImage("/isExitBack.img");
            }
        } else if (gameMode == 75) {
            if (menuSmallBack3Images == null) {
                menuSmallBack3Images = new Image[4];
                for (i = 0; i < menuSmallBack3Images.length; i++) {
                    menuSmallBack3Images[i] = loadImage(new StringBuffer("/MenuSmallBack3_").append(i + 1).append(".img").toString());
                }
                menuSmallBack3Images[0].getWidth();
                menuSmallBack3Images[0].getHeight();
            }
            if (saveArrowImage == null) {
                saveArrowImage = loadImage("/saveArrow.img");
            }
        } else if (gameMode == 80) {
            if (scrollImage == null) {
                scrollImage = loadImage("/systemStr_02.img");
            }
            if (systemStr01Image == null) {
                systemStr01Image = loadImage("/systemStr_01.img");
            }
        } else if (gameMode == 85) {
            if (autoMemoryImage == null) {
                autoMemoryImage = loadImage("/auto_memory.img");
            }
            if (autoTopTipsImage == null) {
                autoTopTipsImage = loadImage("/auto_top_tips.img");
            }
            if (mainBoxBorderImage == null) {
                mainBoxBorderImage = loadImage("/mainBox.img");
            }
            if (keyImage == null) {
                keyImage = loadImage("/memory.img");
            }
            if (hpBar == null) {
                hpBar = loadImage("/menuBackUD.img");
            }
            if (mpBar == null) {
                mpBar = loadImage("/menuTopBack.img");
            }
            if (xpBar == null) {
                xpBar = loadImage("/noUser.img");
            }
            if (selectBoxImage == null) {
                selectBoxImage = loadImage("/select_Box.img");
            }
            if (selectMemoryImage == null) {
                selectMemoryImage = loadImage("/select_memory.img");
            }
            if (sceneSoftKeyLabels == null) {
                sceneSoftKeyLabels = loadImage("/BottomStr.img");
            }
            if (mainBoxImage == null) {
                mainBoxImage = loadImage("/mainBox.img");
            }
            if (titleTigerImage == null) {
                titleTigerImage = loadImage("/titleTiger.img");
            }
            if (titleShopImage == null) {
                titleShopImage = loadImage("/titleShop.img");
            }
            if (taskTitleImage == null) {
                taskTitleImage = loadImage("/renwuTitle.img");
            }
            if (mapTitleNameImage == null) {
                mapTitleNameImage = loadImage("/mapTitleName.img");
                barWidth = (byte) mapTitleNameImage.getWidth();
                mapTitleHeight = (byte) mapTitleNameImage.getHeight();
            }
            // the save list's painters (drawMainMenu, drawItemRow) use these names
            titleBackImage = mpBar;
            heartImage = keyImage;
            highlightImage = xpBar;
            panelImage = selectBoxImage;
            flagImage = selectMemoryImage;
            // the game menu's info panel box (field order: the second mainBox load)
            menuInfoBoxImage = mainBoxImage;
            // the town's shop and lottery signposts (drawMainFrame)
            shopSignImage = titleShopImage;
            lotterySignImage = titleTigerImage;
        }
    }

    private static void loadMenuData() {
        if (alertImage == null) {
            alertImage = loadImage("/systemStr_level.img");
        }
        if (menuSmallImages == null) {
            menuSmallImages = new Image[3];
        }
        byte b = 0;
        // The array is allocated once, and each null slot is then filled, so a partly filled array
        // is completed on a later call.
        while (b < menuSmallImages.length) {
            if (menuSmallImages[b] == null) {
                menuSmallImages[b] = loadImage(new StringBuffer("/MenuSamllBack_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        if (probarImage == null) {
            probarImage = loadImage("/probar.img");
        }
        if (shopImageB == null) {
            shopImageB = loadImage("/wuqibox.img");
        }
        if (cardBack == null) {
            cardBack = loadImage("/WuQiBack.img");
        }
        if (infoBarImages == null) {
            infoBarImages = new Image[5];
        }
        b = 0;
        while (b < infoBarImages.length) {
            if (infoBarImages[b] == null) {
                // These file numbers start at 0, while the MenuBack and Money sets start at 1.
                infoBarImages[b] = loadImage(new StringBuffer("/infobar_").append(b).append(".img").toString());
            }
            ++b;
        }
        if (menuStrImage == null) {
            menuStrImage = loadImage("/MenuStr_1.img");
        }
        if (arrowImages == null) {
            arrowImages = new Image[3];
        }
        for (int i = 0; i < 3; i++) {
            if (arrowImages[i] == null) {
                arrowImages[i] = loadImage(new StringBuffer("/heroname").append(i).append(".img").toString());
            }
        }
        if (backdropImage == null) {
            backdropImage = loadImage("/heroNameback.img");
        }
        int i;
        if (weaponNames1 == null) {
            weaponNames1 = new Image[3];
        }
        for (i = 0; i < 3; i++) {
            if (weaponNames1[i] == null) {
                weaponNames1[i] = loadImage(new StringBuffer("/wuqiName1_").append(i).append(".img").toString());
            }
        }
        if (weaponNames2 == null) {
            weaponNames2 = new Image[3];
        }
        for (i = 0; i < 3; i++) {
            if (weaponNames2[i] == null) {
                weaponNames2[i] = loadImage(new StringBuffer("/wuqiName2_").append(i).append(".img").toString());
            }
        }
        if (weaponNames3 == null) {
            weaponNames3 = new Image[3];
        }
        for (i = 0; i < 3; i++) {
            if (weaponNames3[i] == null) {
                weaponNames3[i] = loadImage(new StringBuffer("/wuqiName3_").append(i).append(".img").toString());
            }
        }
        if (emptyIcon == null) {
            emptyIcon = loadImage("/lan0.img");
        }
        if (addIconImage == null) {
            addIconImage = loadImage("/addicon.img");
        }
        if (levelLabelImage == null) {
            levelLabelImage = loadImage("/Lv.img");
        }
        if (menuBack3Images == null) {
            menuBack3Images = new Image[3];
        }
        b = 0;
        while (b < menuBack3Images.length) {
            if (menuBack3Images[b] == null) {
                menuBack3Images[b] = loadImage(new StringBuffer("/MenuBack3_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        menuBack3Images[0].getWidth();
        menuBack3Images[0].getHeight();
        if (menuBack4Images == null) {
            menuBack4Images = new Image[3];
        }
        b = 0;
        while (b < menuBack4Images.length) {
            if (menuBack4Images[b] == null) {
                menuBack4Images[b] = loadImage(new StringBuffer("/MenuBack4_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        // Size fields are recomputed on every call from whatever images are held.
        menuBack4Width = (byte) menuBack4Images[0].getWidth();
        menuBack4Height = (byte) menuBack4Images[0].getHeight();
        if (moneyImages == null) {
            moneyImages = new Image[2];
        }
        b = 0;
        while (b < moneyImages.length) {
            if (moneyImages[b] == null) {
                moneyImages[b] = loadImage(new StringBuffer("/Money_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        if (gaugeImageA == null) {
            gaugeImageA = loadImage("/ShortcutsBack.img");
        }
        colOffset = (byte) gaugeImageA.getWidth();
        gaugeImageA.getHeight();
        if (gaugeImageB == null) {
            gaugeImageB = loadImage("/kuaijie.img");
        }
        if (gemSlotImage == null) {
            gemSlotImage = loadImage("/MenuPropsItemback.img");
        }
        if (gaugeImageC == null) {
            gaugeImageC = loadImage("/PropsItemMoveBar.img");
        }
        if (gaugeImageD == null) {
            gaugeImageD = loadImage("/PropsItemMove_back.img");
        }
        if (propsTipBackImage == null) {
            propsTipBackImage = loadImage("/PropsTipBack.img");
        }
        tileWidth = (byte) propsTipBackImage.getWidth();
        tileHeight = (byte) propsTipBackImage.getHeight();
        if (hudImageA == null) {
            hudImageA = loadImage("/PropsMoneyBack.img");
        }
        hudImageA.getWidth();
        hudImageA.getHeight();
        if (hudImageB == null) {
            hudImageB = loadImage("/wqjiantou.img");
        }
        // the blinking arrows beside the shop's quantity (drawBlinkingImage)
        arrowImage = hudImageB;
        if (sthNameImage == null) {
            sthNameImage = loadImage("/sthName.img");
        }
        if (flameImage == null) {
            flameImage = loadImage("/imgwqjiangjistr1.img");
        }
        if (wqJiangjiStrImage == null) {
            wqJiangjiStrImage = loadImage("/wqjiangjistr.img");
        }
        if (hudImageF == null) {
            hudImageF = loadImage("/baifenbi.img");
        }
        if (emptySlotIcon == null) {
            emptySlotIcon = loadImage("/zhuagnbeiStr.img");
        }
        if (skillBoxImages == null) {
            skillBoxImages = new Image[2];
        }
        b = 0;
        while (b < skillBoxImages.length) {
            if (skillBoxImages[b] == null) {
                skillBoxImages[b] = loadImage(new StringBuffer("/skillbackbox").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        if (menuSoftKeyLabels == null) {
            menuSoftKeyLabels = loadImage("/BottomStr.img");
        }
        if (barImages == null) {
            barImages = new Image[4];
        }
        b = 0;
        while (b < barImages.length) {
            if (barImages[b] == null) {
                barImages[b] = loadImage(new StringBuffer("/HpbarBack_").append(b).append(".img").toString());
            }
            ++b;
        }
        barInset = (byte) barImages[0].getWidth();
        barHeight2 = (byte) barImages[0].getHeight();
        if (cursorImage == null) {
            cursorImage = loadImage("/selectSetKey.img");
        }
        if (effectImageC == null) {
            effectImageC = loadImage("/skill_Icon.img");
        }
        if (buttonImageA == null) {
            buttonImageA = loadImage("/centerBoxBack.img");
        }
        if (buttonImageB == null) {
            buttonImageB = loadImage("/midleBoxBack.img");
        }
        if (buttonImageC == null) {
            buttonImageC = loadImage("/tigerMoveBox1.img");
        }
        if (buttonImageD == null) {
            buttonImageD = loadImage("/downBar.img");
        }
        if (buttonImageE == null) {
            buttonImageE = loadImage("/goodsBox.img");
        }
        // the shop's quantity box, two rows (drawCardPanel)
        gaugeImage = buttonImageE;
    }

    private static void clearArray(Object[] array) {
        // A null array is ignored; otherwise every slot is nulled and the array itself is kept.
        if (array == null) {
            return;
        }
        byte i = 0;
        while (i < array.length) {
            array[i] = null;
            ++i;
        }
    }

    static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(9062694);
        g.fillRect(x + 4, y + 4, w - 8, h - 8);
        // Anchors 20, 24, 36 and 40 are top-left, top-right, bottom-left and bottom-right, so each
        // corner is pinned to its own corner of the rectangle. menuSmallBack2Images must already be
        // loaded by mode 70.
        g.drawImage(menuSmallBack2Images[0], x, y, 20);
        g.drawImage(menuSmallBack2Images[1], x + w, y, 24);
        g.drawImage(menuSmallBack2Images[3], x, y + h, 36);
        g.drawImage(menuSmallBack2Images[2], x + w, y + h, 40);
        g.setColor(9062694);
        // The edge strips run between the corners, so they are w less two corner widths long.
        g.fillRect(x + menuSmallBack2Width, y, w - (menuSmallBack2Width << 1), 1);
        g.fillRect(x, y + menuSmallBack2Height, 1, h - (menuSmallBack2Height << 1));
        g.fillRect(x + w - 2 + 1, y + menuSmallBack2Height, 1, h - (menuSmallBack2Height << 1));
        g.fillRect(x + menuSmallBack2Width, y + h - 2 + 1, w - (menuSmallBack2Width << 1), 1);
        g.setColor(9062694);
        g.fillRect(x + menuSmallBack2Width, y + 2 - 1, w - (menuSmallBack2Width << 1), 3);
        g.fillRect(x + 2 - 1, y + menuSmallBack2Height, 4, h - (menuSmallBack2Height << 1));
        g.setColor(9062694);
        g.fillRect(x + w - 2 - 2, y + menuSmallBack2Height, 3, h - (menuSmallBack2Height << 1));
        g.fillRect(x + menuSmallBack2Width, y + h - 2 - 2, w - (menuSmallBack2Width << 1), 3);
    }

    static void drawPanel(Graphics g, int x, int y, int w, int h, int type) {
        // A panel smaller than two corners in either direction is not drawn at all.
        if (w < menuBack4Width << 1 || h < menuBack4Height << 1) {
            return;
        }
        // One corner image is reused for all four corners, passed to drawImageClip with codes 2, 1
        // and 3 for the other corners.
        g.drawImage(menuBack4Images[type], x, y, 20);
        drawRegion(menuBack4Images[type], 0, 0, menuBack4Width, menuBack4Height, 2, x + w, y, 24);
        drawRegion(menuBack4Images[type], 0, 0, menuBack4Width, menuBack4Height, 1, x, y + h, 36);
        drawRegion(menuBack4Images[type], 0, 0, menuBack4Width, menuBack4Height, 3, x + w, y + h, 40);
        // type also indexes menuBack4Images, which has three entries, so only 0 to 2 are valid; any
        // other type would fail on the corner images before reaching this point.
        if (type == 0) {
            g.setColor(13532729);
        } else if (type == 1) {
            g.setColor(10243336);
        } else if (type == 2) {
            g.setColor(4793353);
        }
        g.fillRect(x + menuBack4Width, y, w - (menuBack4Width << 1), menuBack4Height);
        g.fillRect(x, y + menuBack4Height, menuBack4Width, h - (menuBack4Height << 1));
        g.fillRect(x + w - menuBack4Width, y + menuBack4Height, menuBack4Width, h - (menuBack4Height << 1));
        g.fillRect(x + menuBack4Width, y + h - menuBack4Height, w - (menuBack4Width << 1), menuBack4Height);
        g.fillRect(x + menuBack4Width, y + menuBack4Height, w - (menuBack4Width << 1), h - (menuBack4Height << 1));
    }

    private static void drawBarEnds(Graphics g, int x, int y, int length, int side) {
        int capW = gaugeImageC.getWidth();
        int capH = gaugeImageC.getHeight();
        // Side 0 draws the track and its fill, side 1 draws only the end cap, and any other side
        // draws nothing.
        if (side == 0) {
            g.drawImage(gaugeImageD, x + 1, y + 6, 0);
            g.drawImage(gaugeImageD, x + 1, y + length - capH, 0);
            g.setColor(4858888);
            g.fillRect(x + 1, y + capH - 4, capW - 2, length - (capH << 1) + 9);
            return;
        }
        if (side == 1) {
            drawRegion(gaugeImageC, 0, 0, capW, capH, 3, x + 1, y + length - capH, 20);
        }
    }

    private static void drawHealthBar(Graphics g, int x, int y, int trackHeight, int maxVal, int curVal, int reserve, int capH) {
        // The shift binds looser than the subtraction, so this halves (maxVal - reserve). With
        // maxVal 12 and reserve 0 the half is 6, and capH shrinks by 6. This runs before the
        // maxVal check below.
        if (maxVal - reserve >> 1 < 10) {
            capH -= maxVal - reserve >> 1;
        }
        // A zero or negative maxVal would divide by zero below.
        if (maxVal <= 0) {
            return;
        }
        int barRange = trackHeight - capH;
        // The length is scaled by 100 so integer division keeps two more digits. With trackHeight
        // 100, capH 20 and maxVal 40, barRange is 80 and filledLength is 200, so curVal 10 lands
        // 20 pixels down.
        int filledLength = barRange * 100 / maxVal;
        int filledY = y + curVal * filledLength / 100;
        // Rounding can fall short of the end. With barRange 80 and maxVal 30, filledLength is 266
        // and curVal 30 gives 79, so a full value is snapped to 80.
        if (curVal == maxVal) {
            filledY = y + barRange;
        }
        drawBarEnds(g, x, y, barRange + capH, 0);
        drawBarEnds(g, x - 1, filledY, capH, 1);
    }

    private static void drawInfoBar(Graphics g, byte infoType, int x, int y, int barSpan) {
        byte barLength = 53;
        // The bar is always 53 pixels long, so an end image wider than 26 pixels draws nothing.
        if (barLength < infoBarImages[1].getWidth() << 1) {
            return;
        }
        g.drawImage(infoBarImages[1], x, y, 20);
        // The right end is anchored top-right at x + 53 so it ends flush with the bar.
        drawRegion(infoBarImages[1], 0, 0, infoBarImages[1].getWidth(), infoBarImages[1].getHeight(), 2, x + barLength, y, 24);
        g.setColor(11933467);
        g.fillRect(x + infoBarImages[1].getWidth(), y, barLength - (infoBarImages[1].getWidth() << 1), infoBarImages[1].getHeight());
    }

    static void drawRepeatedBar(Graphics g, Image img, int x, int y, int width) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        g.drawImage(img, x, y, 20);
        // The right end sits 10 pixels in from the far edge, and the middle loop stops 10 columns
        // short to meet it. With width 100 and imgW 8, the end is drawn at x + 82, and columns x +
        // 8 to x + 81 are filled.
        drawRegion(img, 0, 0, imgW, imgH, 2, x + width - imgW - 10, y, 20);
        int baseX = x + imgW;
        int spanWidth = width - (imgW << 1);
        for (short i = 0; i < spanWidth - 10; i++) {
            // The middle is stretched by repeating the image's last column one pixel at a time.
            drawRegion(img, imgW - 1, 0, 1, imgH, 0, baseX + i, y, 20);
        }
    }

    static void resetKeyState() {
        keysPressed = 0;
        keysHeld = 0;
        keysReleased = 0;
        pendingKey = 0;
        holdFrames = 0;
        keyBits = 0;
        keyMaskD = 0;
        // keyQueue must already hold six entries, matching the modulus used in enqueueKey.
        for (int i = 0; i < 6; i++) {
            keyQueue[i] = 0;
        }
        // Setting both heads equal empties the ring.
        keyQueueRead = 0;
        keyQueueWrite = 0;
    }

    // Ring buffer of six key states; returns false when it is full.
    private static boolean enqueueKey(int keyMask) {
        // One slot is always left empty so a full ring can be told from an empty one; at most five
        // states wait at once. With keyQueueWrite 5 and keyQueueRead 0, the next index would be 0, so
        // the ring counts as full.
        if ((keyQueueWrite + 1) % 6 == keyQueueRead) {
            return false;
        }
        // keyQueueWrite is where the next state is written; keyQueueRead is where reading starts, and
        // equal heads mean empty.
        keyQueue[keyQueueWrite] = keyMask;
        keyQueueWrite = (keyQueueWrite + 1) % 6;
        return true;
    }

    static boolean isKeyHeld(int mask) {
        boolean flag = true;
        if ((keysPressed & mask) != 0) {
            return flag;
        } else {
            return false;
        }
    }

    private static boolean isKeyQueued(int mask) {
        boolean flag = true;
        if ((keyMaskD & mask) != 0) {
            return flag;
        } else {
            return false;
        }
    }

    static boolean isKeyDown(int mask) {
        boolean flag = true;
        if ((keysHeld & mask) != 0) {
            return flag;
        } else {
            return false;
        }
    }

    protected final void keyPressed(int keyCode) {
        int mask = getKeyMask(keyCode);
        keyBits |= mask;
        // The whole combined mask is queued, not just this key, so each entry is the full key
        // state after the event. When the ring is full the state is dropped without notice.
        enqueueKey(keyBits);
    }

    protected final void keyReleased(int keyCode) {
        keyBits &= ~getKeyMask(keyCode);
        // Releasing queues the mask with this key's bits cleared, so a press and its release stay
        // two separate entries.
        enqueueKey(keyBits);
    }

    /**
     * Touch areas that Actor tests on the play screen: the four directions (walking, then steering
     * the last step of a skill combo) and the attack/OK button (rejectAction, clearInput). This
     * build takes no touch input, so every check is false; Actor drops the results.
     */
    static boolean consumeLeft() {
        return false;
    }

    static boolean consumeRight() {
        return false;
    }

    static boolean consumeUp() {
        return false;
    }

    static boolean consumeDown() {
        return false;
    }

    static boolean cancelSelect() {
        return false;
    }

    static boolean moveRight() {
        return false;
    }

    static boolean moveUp() {
        return false;
    }

    static boolean moveLeft() {
        return false;
    }

    static boolean rejectAction() {
        return false;
    }

    static boolean clearInput() {
        return false;
    }

    /**
     * Touch input is ignored; pointerX and pointerY are not set here.
     */
    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    private static boolean isPointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        // All four edges count as inside, so a box covers rw + 1 by rh + 1 pixels. With rx 10 and
        // rw 5, x from 10 to 15 hits.
        if (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) {
            return true;
        }
        return false;
    }

    private static boolean checkPointerHit() {
        // Only the first stored box is tested.
        if (isPointInRect(pointerX, pointerY, softKeyBoxes[0][0], softKeyBoxes[0][1], softKeyBoxes[0][2], softKeyBoxes[0][3])) {
            // After a hit the pointer is moved to (-3, -3), so the same point does not hit again
            // unless a box covers that spot.
            pointerY = -3;
            pointerX = -3;
            return true;
        }
        return false;
    }

	// A hit on a touch button consumes the pointer position.
	private static boolean checkBackKey() {
		if (isPointInRect(pointerX, pointerY, softKeyBoxes[1][0], softKeyBoxes[1][1], softKeyBoxes[1][2], softKeyBoxes[1][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		
		return false;
	}

	private static boolean barRightKeyTouched() {
		if (isPointInRect(pointerX, pointerY, softKeyBoxes[3][0], softKeyBoxes[3][1], softKeyBoxes[3][2], softKeyBoxes[3][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		return false;
	}

	private static boolean menuLeftKeyTouched() {
		if (isPointInRect(pointerX, pointerY, softKeyBoxes[4][0], softKeyBoxes[4][1], softKeyBoxes[4][2], softKeyBoxes[4][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		return false;
	}
	
	private static boolean menuRightKeyTouched() {
		if (isPointInRect(pointerX, pointerY, softKeyBoxes[5][0], softKeyBoxes[5][1], softKeyBoxes[5][2], softKeyBoxes[5][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		return false;
	}
	
	private static boolean lowLeftKeyTouched() {
		if (isPointInRect(pointerX, pointerY, softKeyBoxes[6][0], softKeyBoxes[6][1], softKeyBoxes[6][2], softKeyBoxes[6][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		return false;
	}

	// Maps a key code to its bit in the key state mask.
	private static int getKeyMask(int key) {
		// Each key gets one bit. Digit keys '0'..'9' (48..57) take bits 4..13, i.e. bit = code -
		// 44, so '5' gives 512. '*' takes bit 14 and '#' bit 15.
		switch (key) {
			case 56: 
				return 4096;
			case 54: 
				return 1024;
			case 52: 
				return 256;
			case 50: 
				return 64;
			case 48: 
				return 16;
			case 51: 
				return 128;
			case 49: 
				return 32;
			case 53: 
				return 512;
			case 55: 
				return 2048;
			case 57: 
				return 8192;
			case 42: 
				return 16384;
			case 35: 
				return 32768;
			// The small positive codes match the Canvas game actions UP 1, LEFT 2, RIGHT 5 and
			// DOWN 6. Each shares its bit with a negative raw key code.
			case 6: 
			case -2: 
				return 2;
			case 5: 
			case -4: 
				return 8;
			case 2:
			case -3: 
				return 4;
			case 1: 
			case -1: 
				return 1;
			case 20: 
			case -5:
				return 1048576;
			case 21: 
			case -6: 
				return 65536;
			case 22: 
			case -7: 
				return 131072;
		}
		// Unknown keys set no bit.
		return 0;
	}

	private static void loadRankBuffer() throws IOException {
		DataInputStream inStream = openResource("/c.bin", stageIndex);
		int dataLength = chunkLength(stageIndex);
		System.out.println(new StringBuffer("Cbin.size = ").append(dataLength)
				.toString());
		spriteData = new byte[dataLength];
		inStream.readFully(spriteData, 0, dataLength);
		inStream.close();
		inStream = null;
		// The stream is dropped before gc so only spriteData stays in memory.
		System.gc();
	}

	private static void initSpriteOffsets() {
		// Layout: a 2-byte sprite count at byte 0, then the records. Per record, the id is at +4
		// and four 2-byte bounds are at +14, +16, +18 and +20.
		spriteCount = readBigEndian(spriteData, 0, 2);
		spriteOffsets = new int[spriteCount];
		
		// Four bounds per sprite at index i << 2, so sprite 2 uses spriteBounds[8..11].
		spriteBounds = new short[spriteCount << 2];
		spriteIds = new int[spriteCount];

		int offset = 2;
		for (int i = 0; i < spriteCount; i++) {
			spriteOffsets[i] = offset;
			// Only the low 16 bits of the 4-byte value are kept by the cast to short.
			spriteIds[i] = (short) readBigEndian(spriteData, offset + 4, 4);
			spriteBounds[i << 2] = (short) readBigEndian(spriteData, offset + 10 + 3 + 1, 2);
			spriteBounds[(i << 2) + 1] = (short) readBigEndian(spriteData, offset + 12 + 3 + 1, 2);
			spriteBounds[(i << 2) + 2] = (short) readBigEndian(spriteData, offset + 14 + 3 + 1, 2);
			spriteBounds[(i << 2) + 3] = (short) readBigEndian(spriteData, offset + 16 + 3 + 1, 2);
			// each record starts with its 2-byte length, excluding a 6-byte header
			int id_length = readBigEndian(spriteData, offset, 2);
			offset += 6 + id_length;
		}
		// A group count of 0 leaves the anim arrays as an earlier load left them. Group and anim
		// counts are signed bytes, so values above 127 become negative array sizes.
		animGroupCount = spriteData[offset];
		if (animGroupCount != 0) {
			offset++;
			animGroupIds = new short[animGroupCount];
			animCounts = new byte[animGroupCount];
			animIds = new short[animGroupCount][];
			spriteFrameData = new byte[animGroupCount][][];
			for (int u = 0; u < animGroupCount; u++) {
				animGroupIds[u] = readShortAt(spriteData, offset);
				offset += 2;
				animCounts[u] = spriteData[offset++];
				animIds[u] = new short[animCounts[u]];
				spriteFrameData[u] = new byte[animCounts[u]][];
				for (int v = 0; v < animCounts[u]; v++) {
					animIds[u][v] = readShortAt(spriteData, offset);
					offset += 2;
					byte frames = spriteData[offset++];
					// 9 bytes per frame
					spriteFrameData[u][v] = new byte[frames * 9];
					copyBytes(spriteData, offset, spriteFrameData[u][v]);
					offset += spriteFrameData[u][v].length;
				}
			}
		}

	}

	private static byte[] copyBytes(byte[] src, int srcPos, byte[] dst) {
		System.arraycopy(src, srcPos, dst, 0, dst.length);
		return dst;
	}

	private static short readShortAt(byte[] buffer, int startPos) {
		// Big-endian signed 16-bit: the high byte sign-extends and the low byte is masked. E.g.
		// bytes 0xFF, 0x10 give -240.
		return (short) ((buffer[startPos] << 8) + (buffer[startPos + 1] & 255));
	}

	// Opens a packed resource and skips to the entry given by resId.
	private static DataInputStream openResource(String resName, int resId)
			throws IOException {
		DataInputStream is = new DataInputStream(resName.getClass()
				.getResourceAsStream(resName));
		resourceCount = is.readUnsignedShort();
		resourceTable = new byte[resourceCount << 2];
		is.readFully(resourceTable, 0, resourceCount << 2);
		int n = 0;
		if (resId > 0) {
			// Precedence makes this (resId - 1) << 2.
			n = readBigEndian(resourceTable, resId - 1 << 2, 4);
		}
		is.skip(n);
		return is;
	}

	private static void loadStrings() {
		try {
			DataInputStream is = null;
			is = new DataInputStream("/s.bin".getClass().getResourceAsStream(
					"/s.bin"));
			// Format: an unsigned short count, then that many readUTF strings.
			strings = new String[is.readUnsignedShort()];
			for (int i = 0; i < strings.length; i++)
				strings[i] = is.readUTF();
			is.close();
			is = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stepwise loader: each call runs one step and returns loadStep. A pending enterStage request
	 * is applied first. Any exception logs and quits.
	 */
	private int updateLoad() {
		resetKeyState();
		if (stageChanging) {
			currentStageId = nextStageId;
			currentEntry = nextEntryId;
		}
		stageChanging = false;
		try {
			if (loadStep <= 0) {
				loadStep = 1;
				loadCounter = 0;
			} else if (loadStep < 2) {
				unloadStage();
				// The stage's running index picks its c.bin entry and images; zeroed just above.
				computeStageIndex();
				// Stage 0 is the town; see inTown below.
				if (currentStageId == 0) {
					if (moveBoxImage == null) {
						moveBoxImage = loadImage("/tigerMoveBox2.img");
					}
					if (moveBoxShadowImage == null) {
						moveBoxShadowImage = loadImage("/tigerMoveBox3.img");
					}
					// the lottery wheel's two trailing boxes (drawListPage)
					trailImage = moveBoxImage;
					trailShadowImage = moveBoxShadowImage;
					loadTownImages();
					clearArray(Scene.monsterPortraits);
					Scene.monsterPortraits = null;
				} else {
					clearMoveImages();
					Scene.loadFaces();
				}

				loadFontData("/gamefont.bin");
				loadLoadingImage();
				
				loadStep = 2;
			} else if (loadStep < 3) {
				// Images are loaded only when null, so ones kept from an earlier load are reused.
				// releaseAll nulls them.
				for (int i = 0; i < 4; i++) {
					if (selectBackImages[i] == null)
						selectBackImages[i] = loadImage(new StringBuffer("/menu_select_back_").append(i).append(".img").toString());
				}
				if (themeNameImage == null)
					themeNameImage = loadImage("/themeName.img");
				if (systemMenuImage == null)
					systemMenuImage = loadImage("/system_menu.img");
				if (themeIconImage == null)
					themeIconImage = loadImage("/themeIcon.img");
				if (themeBarImage == null)
					themeBarImage = loadImage("/themeBarBack.img");
				if (bottomImage == null)
					bottomImage = loadImage("/bottom.img");
				if (blueArrowImage == null)
					blueArrowImage = loadImage("/blueArrow.img");
				if (blueArrowImage2 == null)
					blueArrowImage2 = loadImage("/blueArrow2.img");
				// the slot list's up and down arrows (the null list pairs slotArrowImage with blueArrow)
				slotArrowImage = blueArrowImage;
				// the slot placement's blinking arrow (bag and skills) is drawn under this name
				blueArrow2Image = blueArrowImage2;
				if (systemStrImage2 == null)
					systemStrImage2 = loadImage("/systemStr2.img");
				// The seven-cell strip is drawn under this name (HUD corners, system menu).
				edgeImage = systemStrImage2;
				if (systemStrImage3 == null)
					systemStrImage3 = loadImage("/systemStr3.img");
				// The two-half strip the HUD draws at its lower right.
				borderImage = systemStrImage3;
				// the bar the menus tile and turn (field order with the seven-row strips)
				backgroundImage2 = themeBarImage;
				// the seven-row strips: names over the menu (drawSlotHeader) and icons in its cursor
				slotsImage = themeNameImage;
				slotImage = themeIconImage;
				if (shopTitleImage == null)
					shopTitleImage = loadImage("/shopTypeTitle.img");
				// the shop's three tab titles, one row each (drawBadge; field order: badgeImage, then buyOrSellImage)
				badgeImage = shopTitleImage;
				if (buySellImage == null)
					buySellImage = loadImage("/buyorsell.img");
				// the shop's buy and sell buttons, four rows (drawSelectionScreen)
				optionImage = buySellImage;
				if (moneyBackImage == null)
					moneyBackImage = loadImage("/moneyBack.img");
				if (mainTaskImage == null)
					mainTaskImage = loadImage("/task_zhuxian.img");
				loadMenuData();
				
				loadStep = 3;
			} else if (loadStep < 3 + stageImages.length) {
				// two stages per step
				int loadingStageID = loadStep - 3;
				
				prepareStage(loadingStageID);
				
				if (++loadStep < 3 + stageImages.length) {
					loadingStageID = loadStep - 3;
					
					prepareStage(loadingStageID);
				}
				loadStep++;
			} else if (loadStep < 72) {
				
				if (labelStrip == null) {
					labelStrip = loadImage("/taskSystemName.img");
				}
				if (plusImage == null) {
					plusImage = loadImage("/jia.img");
				}
				// the "+" before each reward on the stage details (screen 40)
				coinImage = plusImage;
				if (colorStarImage == null) {
					colorStarImage = loadImage("/colorStar.img");
				}
				if (grayStarImage == null) {
					grayStarImage = loadImage("/grayStar.img");
				}
				if (taskDoneImage == null) {
					taskDoneImage = loadImage("/taskOKstr.img");
				}
				loadTileImages();
				showStage();
				// Jumps straight to 91; the numbers in between are never used.
				loadStep = 91;
			} else if (loadStep == 91) {
				if (currentStageId != 0) {
					loadBattleImages();
				}
				loadStep = 92;
			} else if (loadStep == 92) {
				loadStep = 93;
				loadEffects();

			} else if (loadStep == 93) {
				loadStep = 94;
				if (currentStageId != 0) {
					loadBattleData();
				} else {
					loadTownData();
				}

			} else if (loadStep == 94) {
				
				// Must run before step 99, which parses the spriteData read here.
				loadRankBuffer();
				loadStep = 95;
			} else if (loadStep == 95) {
				loadStep = 96;
			} else if (loadStep == 96) {
				loadStep = 97;
			} else if (loadStep == 97) {
				loadStep = 98;
			} else if (loadStep == 98) {
				loadStep++;
			} else if (loadStep < 99) {
				loadStep++;
			} else if (loadStep == 99) {
				initSpriteOffsets();
				spriteStates = new short[spriteCount];
				initSprites();
				loadStep++;
			} else if (loadStep == 100) {
				resetCamera();
				if (currentStageId == 0)
					inTown = true;
				else
					inTown = false;
				initActors();

				if (currentStageId != 0) {
					// Passing true refills the allies' HP and MP.
					setupActors(true);
				}
				changeState(8);
				// a training section starts where the story phase and the room call for one
				checkStageTriggers();
				// the next load starts again from its first step
				loadStep = 0;
				resetCamera();
				TrainingEntry.entries = null;
				// Training entries stay null unless state flag 1 is set.
				if (hasStateFlag(1))
					TrainingEntry.loadEntries("/trainingList.bin");
			}
			System.gc();
			new StringBuffer("loading level ").append(loadStep).append("%, : ")
					.toString();
			Loader.refresh();
		} catch (Exception e) {
			reportError("CGame LoadLevel", e);
			Loader.quit();
		}
		return loadStep;
	}

	/**
	 * Shorter load sequence: 0, 1, 2, 3, 4, 90, 92, 93, 100. Allies are not refilled. On an
	 * exception loadStep is kept, so the next call repeats the failed step.
	 */
	private int updateLoadScreen()
	{
		Actor.resetCooldown();
		resetKeyState();
		if(stageChanging)
		{
			currentStageId = nextStageId;
			currentEntry = nextEntryId;
		}
		stageChanging = false;
		try 
		{
			if(loadStep <=0)
			{
				loadStep = 1;
			}
			else if(loadStep<2)
			{
				createActors(false);
				computeStageIndex();
				loadStep = 2;
			}
			else if(loadStep < 3)
			{
				loadMenuData();
				loadStep = 3;
			}
			else if(loadStep == 3)
			{
				for(int i = 0 ;i < stageImages.length;i++)
				{
					prepareStage(i);
				}
				loadStep = 4;
			}
			else if(loadStep==4)
			{				
				showStage();
				loadStep = 90;
			}
			else if(loadStep==90)
			{
				if(currentStageId!=0)
				{
					loadBattleData();
				}
				loadRankBuffer();
				loadStep=92;
			}
			else if(loadStep==92)
			{				
				initSpriteOffsets();
				loadStep=93;
			}
			else if(loadStep==93)
			{
				spriteStates = new short[spriteCount]; 
				initSprites();
				loadStep=100;
			}
			else if(loadStep==100)
			{
				initActors();
				resetCamera();
				setupActors(false);
				System.out.print("\u8f7d\u5165 OK \n");
				changeState(8);
				checkStageTriggers();
				loadStep = 0;
			}						
		} 
		catch (Exception e)
		{
			System.out.print(new StringBuffer("loadingScrene:").append(loadStep).toString());
			e.printStackTrace();
		}
		
		return loadStep;
	}
	
	private static void loadLoadingImage() {
		try {
			// Loaded once and kept until nulled.
			if (loadingImage != null) {
				return;
			}
			loadingImage = loadImage("/loadingStr.img");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void drawLoading(Graphics g) {
		g.setColor(0x000000);
		// The fill assumes a 240x320 screen.
		g.fillRect(0, 0, 240, 320);
		
		// The step picks a loadingSteps entry cyclically. The region width passed shrinks by that
		// entry.
		int inx = loadStep % loadingSteps.length;
		drawRegion(loadingImage, 0, 0, loadingImage.getWidth() - loadingSteps[inx], loadingImage.getHeight(), 0, 95, 290, 20);
	}

	private static void clearCaches() {
		splashImage = null;
		titleImage = null;
		logoImage = null;
		menuBackImage = null;
		menuFrameImage = null;
		menuCursorImage = null;
		menuTextImage = null;
		startImage = null;
		titleActor = null;
	}

	private static void clearMoveImages() {
		moveBoxImage = null;
		moveBoxShadowImage = null;
		moveTitleImage = null;
		moveIconImage = null;
		moveArrowImage = null;
	}

	static void releaseAll() {
		inventory.removeAllElements();
		
		clearMoveImages();
		themeNameImage = null;
		themeIconImage = null;
		themeBarImage = null;
		systemMenuImage = null;
		for (int i = 0; i < 4; i++) {
			selectBackImages[i] = null;
		}
		blueArrowImage = null;
		blueArrowImage2 = null;
		systemStrImage2 = null;
		systemStrImage3 = null;
		shopTitleImage = null;
		buySellImage = null;
		moneyBackImage = null;
		mainTaskImage = null;
		labelStrip = null;
		plusImage = null;
		colorStarImage = null;
		grayStarImage = null;
		taskDoneImage = null;
		optionIconImage = null;
		optionBackImage = null;
		optionImage = null;
		helpBackImage = null;
		themeBackImage = null;
		clearArray(smallNumImages);
		smallNumImages = null;
		hpBarImage = null;
		mpBarImage = null;
		expBarImage = null;
		faceImages = null;
		clearArray((Object[]) null);
		faceImages = null;
		mapBackImage = null;
		clearArray(arrowImages);
		taskFrameImage = null;
		clearArray(weaponNames1);
		clearArray(weaponNames2);
		clearArray(weaponNames3);
		skillBackImage = null;
		skillIconImage = null;
		skillFrameImage = null;
		clearArray(itemImages);
		itemImages = null;
		clearArray(equipImages);
		equipImages = null;
		clearArray(moneyImages);
		statusBackImage = null;
		equipBackImage = null;
		itemFrameImage = null;
		itemBackImage = null;
		shopBackImage = null;
		shopFrameImage = null;
		shopCursorImage = null;
		priceImage = null;
		countImage = null;
		shopIconImage = null;
		taskBackImage = null;
		clearArray(cursorImages);
		// cursorImages stays a two-slot array rather than null.
		cursorImages = new Image[2];
		saveBackImage = null;
		clearArray(barImages);
		saveFrameImage = null;
		helpImage = null;
		battleBackImage = null;
		battleFrameImage = null;
		battleIconImage = null;
		resultImage = null;
		resultBackImage = null;
		System.gc();
	}

	// Stages 3, 5, 6 and 33 and the listed stages are always loaded in full.
	private static void prepareStage(int stage) {
		try {
			if (stage != 5 && stage != 6 && stage != 3 && stage != 33) {
				
				boolean flag = false;
				for (int index = 0; index < fullStages.length; index++) {
					if (stage == fullStages[index]) {
						flag = true;
						break;
					}
				}
				
				if (!flag && !isStageVisited(stage)) {
					
					flag = false;
					for (int index = 0; index < extraFullStages.length; index++) {
						if (stage == extraFullStages[index]) {
							flag = true;
							break;
						}
					}
					if (!flag && stage != 36) {
						loadImage(stage, false);
						return;
					}
				}
			}
			// In town only stages 0 (the level-up lists draw with it), 3, 5, 6 and 33 are loaded in
			// full. Visited stages, listed stages
			// and stage 36 reach here too but get no loadMap call while currentStageId is 0.
			if (currentStageId == 0) {
				if (stage == 5 || stage == 6 || stage == 3
						|| stage == 0
						|| stage == 33) {								
					loadImage(stage, true);								
				}
			} else {
				loadImage(stage, true);					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupActors(boolean loadPropertyTable) {
		if (Actor.hero == null) {
			// Positions are fixed point with 8 fractional bits, e.g. spawnX 10 becomes 2560.
			Actor actor = Actor.spawn(5, 0,
					spawnX << 8, spawnY << 8, spawnFlip);
			actor.setState(0);
			actor.flipX = spawnFlip;
		}

		{
			// Spawning kind 5 must set Actor.player, or this line fails.
			Actor.hero.stats = null;
			Actor.hero.stats = playerStats[0];
			Actor.lockedAi = false;
			PlayerStats ps = Actor.hero.stats;
			// Integer math scaled by 1,000,000 keeps precision. E.g. expScale 100, expNeeded 300,
			// expPool 150: 100,000,000 / 300 = 333,333, times 150 = 49,999,950, divided by
			// 1,000,000 = 49. expNeeded must not be 0, and expScale * 1000000 overflows int once
			// expScale exceeds 2147.
			ps.displayedBar = (short) (expScale * 1000000 / ps.expNeeded * ps.expPool / 1000000);
		}
		boolean flag = loadPropertyTable;
		// loadPropertyTable only decides whether ally HP and MP are refilled and the gone flags
		// cleared.
		if (Keys.leftEnabled) {
			if (flag) {
				playerStats[1].currentHp = playerStats[1].maxHp;
				playerStats[1].currentMp = playerStats[1].maxMp;
				leftAllyGone = false;
			}
			// Spawning kind 6 must set Actor.leftAlly for the following line. The same holds for
			// kind 3 and rightAlly below.
			if (!leftAllyGone && Actor.leftAlly == null) {
				Actor actor = Actor.spawn(6, 0, Actor.hero.posX,
						Actor.hero.posY, false);
				actor.setState(0);
				Actor.leftAlly.flipY = false;
			}
			if (Actor.leftAlly != null) {
				Actor.leftAlly.stats = null;
				Actor.leftAlly.stats = playerStats[1];
				Actor.leftAlly.team = 0;
			}
		}
		if (Keys.rightEnabled) {
			if (flag) {
				playerStats[2].currentHp = playerStats[2].maxHp;
				playerStats[2].currentMp = playerStats[2].maxMp;
				rightAllyGone = false;
			}
			if (!rightAllyGone && Actor.rightAlly == null) {
				Actor actor = Actor.spawn(3, 0,
						Actor.hero.posX, Actor.hero.posY, false);
				actor.setState(0);
				Actor.rightAlly.flipY = false;
			}
			if (Actor.rightAlly != null) {
				Actor.rightAlly.stats = null;
				Actor.rightAlly.stats = playerStats[2];
				Actor.rightAlly.team = 0;
			}
		}
	}

	/**
	 * 切换关卡
	 * 
	 * @param stageId target stage
	 * @param entryId entry point in the target stage
	 */
	public static void enterStage(int stageId, int entryId) {
		Actor.comboCount = 0;
		// Re-entering the current stage uses state 23; another stage uses state 7.
		if (stageId == currentStageId) {
			changeState(23);
		} else {
			if (currentStageId == 0)
				for (short i = 0; i < messages.size(); i = (short) (i + 1)) {
					messages.elementAt(i);
					messages.removeElementAt(i--);
				}
			changeState(7);
		}
		
		// The next updateLoad or updateLoadScreen call picks these up through stageChanging.
		nextStageId = stageId;
		nextEntryId = entryId;
		resetKeyState();
		stageChanging = true;
		// Live stats are copied back into playerStats so setupActors can hand them to the
		// respawned actors.
		if (Actor.hero != null && Actor.hero.kind == 5) {
			playerStats[0] = Actor.hero.stats;
			Actor.lockedAi = false;
		}
		if (Actor.leftAlly != null && Actor.leftAlly.kind == 6) {
			playerStats[1] = Actor.leftAlly.stats;
			// Actor.lockedAi is already false here whenever the player is kind 5, so this refill
			// runs only when the player is absent or of another kind.
			if (Actor.lockedAi) {
				Actor.lockedAi = false;
				playerStats[1].currentHp = playerStats[1].maxHp;
				playerStats[1].currentMp = playerStats[1].maxMp;
			}
		}
		if (Actor.rightAlly != null && Actor.rightAlly.kind == 3) {
			playerStats[2] = Actor.rightAlly.stats;
			if (Actor.lockedAi) {
				Actor.lockedAi = false;
				playerStats[2].currentHp = playerStats[2].maxHp;
				playerStats[2].currentMp = playerStats[2].maxMp;
			}
		}
		// Leaving the town refills both allies.
		if (currentStageId == 0) {
			playerStats[1].currentHp = playerStats[1].maxHp;
			playerStats[1].currentMp = playerStats[1].maxMp;
			playerStats[2].currentHp = playerStats[2].maxHp;
			playerStats[2].currentMp = playerStats[2].maxMp;
			Scene.refreshStates();
		}
		loadLoadingImage();
	}

	private static void showStage() {
		try {
			// Always loads stage 6 in full, whatever stage is being entered.
			loadImage(6, true);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadProperties() {
		try {
			DataInputStream is = null;
			is = new DataInputStream("/properties.bin".getClass()
					.getResourceAsStream("/properties.bin"));
			properties = new short[is.readUnsignedShort()][];
			for (int i = 0; i < properties.length; i++) {
				int idMax = is.readUnsignedShort();
				properties[i] = new short[idMax];
				for (int j = 0; j < idMax; j++)
					properties[i][j] = (short) is.readUnsignedShort();
			}
			is.close();
			is = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static short[] getProperty(int index) {
		return properties[index];
	}

	public static short getPropertyAt(int index, int valuePos) {
		return properties[index][valuePos];
	}

	public static short getPropertyFirst(int index) {
		return properties[index][0];
	}

	public static void clearProperty(int index) {
		// Afterwards getProperty returns null for this index, and getPropertyAt and
		// getPropertyFirst throw.
		properties[index] = null;
	}

	private static void loadLoadingFont() {
		try {
			loadingFontData = null;
			DataInputStream is = null;
			// Format: a short group count, then per group a byte count of 18-byte glyph rows.
			loadingFontData = new byte[(is = new DataInputStream(
					"/loadingfont.bin".getClass().getResourceAsStream(
							"/loadingfont.bin"))).readShort()][][];
			for (int i = 0; i < loadingFontData.length; i++) {
				loadingFontData[i] = new byte[is.readByte()][18];
				for (int j = 0; j < loadingFontData[i].length; j++)
					is.read(loadingFontData[i][j], 0, 18);
			}
			is.close();
			is = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void loadFontData(String fileName) {
		try {
			// The old array is dropped before the new one is allocated.
			fontData = null;
			// This local shadows the field, which is then reached as Display.fontData.
			String fontData = fileName;
			DataInputStream is = null;
			Display.fontData = new byte[(is = new DataInputStream(fontData
					.getClass().getResourceAsStream(fontData)))
					.readShort()][][];
			for (int i = 0; i < Display.fontData.length; i++) {
				Display.fontData[i] = new byte[is.readByte()][18];
				for (int j = 0; j < Display.fontData[i].length; j++)
					is.read(Display.fontData[i][j], 0, 18);
			}
			// The glyph table is read under these names too.
			spriteFrames = texts = signTexts = Display.fontData;
			is.close();
		} catch (IOException ioexception) {
		}
	}

    // Draws 12x12 glyphs, 14 pixels per line; align 0 wraps from the left, align 2 centres each line
    static int drawGlyphs(byte[][] glyphs, Graphics graphics, int x, int y, int width, int align, int color) {
        if (align == 0) {
            int startX = x;
            for (int i = 0; i < glyphs.length; i++) {
                drawGlyph(glyphs[i], graphics, x, y, color);
                x += 12;
                // A line wraps when the next glyph would cross width. With width 40, three glyphs
                // fit on a line, ending at 12, 24 and 36. A width of -1 never wraps.
                if (x - startX + 12 > width && width != -1) {
                    y += 14;
                    x = startX;
                }
            }
            return y;
        }
        if (align == 2) {
            // width must be at least 12, or perLine is 0 and the division below throws. x is the
            // centre here. Full lines start at x - width / 2, and only the last partial line is
            // centred.
            int perLine = width / 12;
            int fullLines = glyphs.length / perLine;
            int rest = glyphs.length % perLine;
            int line = 0;
            int left = x - (width >> 1);
            for (int row = 0; row < fullLines; row++) {
                int drawX = left;
                for (int col = 0; col < perLine; col++) {
                    drawGlyph(glyphs[col + line * perLine], graphics, drawX, y, color);
                    drawX += 12;
                }
                y += 14;
                line++;
            }
            // Example: width 120 and 25 glyphs give two lines of 10 and a last line of 5 starting
            // at x - 30. When rest is 0, the returned y is already one line below the last row of
            // glyphs.
            if (rest != 0) {
                int drawX = x - (rest * 12 >> 1);
                for (int i = glyphs.length - rest; i < glyphs.length; i++) {
                    drawGlyph(glyphs[i], graphics, drawX, y, color);
                    drawX += 12;
                }
                return y;
            }
            return y;
        }
        // Any other align draws nothing and returns y unchanged.
        return y;
    }

    // 13 glyphs per line from x = 40, last line centred on 120, 20 pixels per line
    private static int drawTitleGlyphs(byte[][] glyphs, Graphics graphics, int x, int y, int width, int align,
            int color, int extra) {
        int fullLines = glyphs.length / 13;
        int rest = glyphs.length % 13;
        int line = 0;
        for (int row = 0; row < fullLines; row++) {
            // Full lines span 156 pixels, from x 40 to 196. Lines advance by 20 pixels, not the 14
            // used by drawGlyphs.
            int drawX = 40;
            for (int col = 0; col < 13; col++) {
                drawGlyph(glyphs[col + line * 13], graphics, drawX, y, 16762702);
                drawX += 12;
            }
            y += 20;
            line++;
        }
        if (rest != 0) {
            // Example: 5 leftover glyphs start at 120 - 30 = 90.
            int drawX = 120 - (rest * 12 >> 1);
            for (int i = glyphs.length - rest; i < glyphs.length; i++) {
                drawGlyph(glyphs[i], graphics, drawX, y, 16762702);
                drawX += 12;
            }
            return y;
        }
        return y;
    }

    // Returns the y position the left-aligned wrapped text would end on
    static int measureGlyphs(byte[][] glyphs, int x, int y, int width, int align) {
        int startX = x;
        for (int i = 0; i < glyphs.length; i++) {
            x += 12;
            // This is the same wrap rule as the align 0 branch of drawGlyphs, without drawing; the
            // two must change together.
            if (x - startX + 12 > width && width != -1) {
                y += 14;
                x = startX;
            }
        }
        return y;
    }

    // Plots a 12x12 one-bit bitmap, most significant bit first
    private static void drawGlyph(byte[] bits, Graphics graphics, int x, int y, int color) {
        // A glyph starting at or past the right or bottom edge is skipped. Glyphs partly off the
        // left or top are still plotted.
        if (x >= 240) {
            return;
        }
        if (y >= 320) {
            return;
        }
        graphics.setColor(color);
        int bitIndex = 7;
        int byteIndex = 0;
        int drawX = x;
        int drawY = y;
        // Rows are not byte aligned: the 12 bits of one row run straight on into the next, so a
        // glyph takes 144 bits, or 18 bytes.
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                int bit = (bits[byteIndex] & 0xff) & 1 << bitIndex;
                if (--bitIndex < 0) {
                    bitIndex = 7;
                    byteIndex++;
                }
                if (bit != 0) {
                    // A zero-length line plots a single pixel.
                    graphics.drawLine(drawX, drawY, drawX, drawY);
                }
                drawX++;
            }
            drawY++;
            drawX = x;
        }
    }

    /**
     * Frees everything tied to the current stage; only objects of type 10 survive. With
     * releaseImages the images and animation frame data are dropped too, so they must be loaded
     * again before drawing.
     */
    private static void createActors(boolean releaseImages) {
        eventMode = false;
        Actor.count = 0;
        Actor.resetAll();
        for (short i = 0; i < messages.size(); i++) {
            SpeechBubble object;
            if ((object = (SpeechBubble) messages.elementAt(i)).kind != 10) {
                // Stepping back after a removal makes sure the element that moved into slot i is
                // checked too.
                messages.removeElementAt(i);
                i--;
            }
        }
        stageIndex = 0;
        stageValues = null;
        stageShorts = null;
        mapShorts = null;
        mapBytes = null;
        mapShortTable = null;
        mapLayers = null;
        cursorIndex = -1;
        cursorRow = -1;
        cursorColumn = -1;
        actionPending = false;
        resetEffects();
        resetObjects();
        Actor.hero = null;
        Actor.rightAlly = null;
        Actor.leftAlly = null;
        stageAnimator = null;
        stepCount = 0;
        cursorIndex = -1;
        cursorRow = -1;
        cursorColumn = -1;
        currentActor = null;
        actionPending = false;
        Actor.releaseAll();
        resetTimers();
        stageReady = false;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        System.gc();
        if (releaseImages) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            for (int i = 0; i < tiles.length; i++) {
                // Every entry of tiles must be non-null here.
                tiles[i].frameData = null;
            }
            sharedData = null;
        }
        LoadingProgress.advance();
        System.gc();
    }

    // Loads the image when the current stage needs it (or when forced) and drops it otherwise
    private static void loadImage(int index, boolean force) {
        int id = index;
        boolean needed;
        // In stage 0, only ids listed in baseImageIds go on unless force is set. In any other
        // stage, every index goes on to the tests below.
        if (currentStageId == 0) {
            short i = 0;
            while (true) {
                if (i >= baseImageIds.length) {
                    needed = false;
                    break;
                }
                if (baseImageIds[i] == id) {
                    needed = true;
                    break;
                }
                i++;
            }
        } else {
            needed = true;
        }
        if (!needed && !force) {
            return;
        }
        // Index 17 is never loaded or released here, even when forced.
        if (index == 17) {
            return;
        }
        try {
            if (force) {
                if (images[index] == null) {
                    images[index] = Image.createImage(imagePaths[index]);
                }
            } else if ((FrameSet.usedFlags[index] & 1L << stageIndex) != 0L) {
                // Index 37 is never loaded through the mask, but it is still released when its bit
                // is clear.
                if (images[index] == null && index != 37) {
                    images[index] = Image.createImage(imagePaths[index]);
                }
            } else if (images[index] != null) {
                images[index] = null;
            }
        } catch (IOException e) {
            screenGraphics.setColor(16711680);
            screenGraphics.drawString(new StringBuffer("!!!!!!!!bug").append(imagePaths[index]).append(index).toString(), 50, 50, 0);
        }
        new StringBuffer("loadGli : ").append(index).toString();
        LoadingProgress.advance();
    }

    // Turns stage and sub-stage into one running index
    private static void computeStageIndex() {
        // stageIndex is added to here, not set, so it must be zero beforehand; releaseStage zeroes
        // it. With subStageCounts {3, 2, 4}, currentStageId 2 and currentEntry 1, the result is
        // 3 + 2 + 1 = 6.
        for (int i = 0; i < subStageCounts.length; i++) {
            if (i < currentStageId) {
                stageIndex += subStageCounts[i];
            }
        }
        stageIndex += currentEntry;
    }

    // Big-endian value of the given number of bytes
    static int readBigEndian(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Masking stops the sign of bytes above 127 spreading. Bytes 0x01 0x02 give 258. With
            // a length over 4, the first bytes are pushed out of the int.
            value = value << 8 | data[offset + i] & 0xff;
        }
        return value;
    }

    static short toShort(byte high, byte low) {
        // Masking the low byte keeps its sign out of the high byte: high 1 and low -1 give 511.
        return (short) (high << 8 | low & 0xff);
    }

    // Length of a chunk from the table of end offsets
    private static int chunkLength(int index) {
        int start = 0;
        if (index > 0) {
            // resourceTable holds one 4-byte big-endian end offset per chunk, and chunk 0 starts at
            // 0. End offsets of 100 and 250 give chunk 1 a length of 150.
            start = readBigEndian(resourceTable, index - 1 << 2, 4);
        }
        return readBigEndian(resourceTable, index << 2, 4) - start;
    }

    private static void setVolume(int level) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        // VolumeControl levels run from 0 to 100, so level is expected in 0 to 5, where 5 gives
        // 100.
        control.setLevel(level * 20);
    }

    // Picks the track for the current state and stage and starts it if it is not already playing
    // The sound setting is confirmFlag: the start's prompt (20), screen 11 and the system menu set it.
    private static void updateMusic() {
        if (confirmFlag) {
            int track = -1;
            switch (screenId) {
                case 1:
                case 4:
                case 5:
                case 11:
                case 12:
                case 37:
                case 47:
                    track = 1;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 48:
                    {
                        // Stage 0 takes track 3 here, so case 0 of the inner switch is never
                        // reached. A stage above 12 leaves the track at -1, which stops the music
                        // below.
                        if (currentStageId == 0) {
                            track = 3;
                            break;
                        }
                        int stageTrack = -1;
                        switch (currentStageId) {
                            case 0:
                                stageTrack = 4;
                                break;
                            case 1:
                                stageTrack = 4;
                                break;
                            case 2:
                                stageTrack = 6;
                                break;
                            case 3:
                                stageTrack = 4;
                                break;
                            case 4:
                                stageTrack = 7;
                                break;
                            case 5:
                                stageTrack = 8;
                                break;
                            case 6:
                                stageTrack = 4;
                                break;
                            case 7:
                                if (eventMode && currentEntry == 2) {
                                    stageTrack = 2;
                                    break;
                                }
                                if (eventMode && currentEntry == 0) {
                                    stageTrack = 0;
                                    break;
                                }
                                stageTrack = 5;
                                break;
                            case 8:
                                stageTrack = 7;
                                break;
                            case 9:
                                stageTrack = 6;
                                break;
                            case 10:
                                stageTrack = 4;
                                break;
                            case 11:
                                stageTrack = 8;
                                break;
                            case 12:
                                stageTrack = 8;
                                break;
                            default:
                                break;
                        }
                        track = stageTrack;
                        break;
                    }
                case 49:
                    track = 0;
                    break;
                default:
                    break;
            }
            // Repeated calls cost little: a player is only rebuilt when the requested track
            // differs from currentTrack.
            if (track != -1) {
                int requested = track;
                if (musicAvailable) {
                    try {
                        if (requested >= 0 && currentTrack != requested) {
                            stopMusic();
                            // currentTrack is set before the player is built. If creation throws,
                            // the same track is not tried again until another track is requested
                            // or stopMusic clears currentTrack.
                            currentTrack = requested;
                            String path = new StringBuffer(String.valueOf(trackNames[requested])).append(".mid").toString();
                            InputStream stream = "".getClass().getResourceAsStream(path);
                            (player = Manager.createPlayer(stream, "audio/midi")).realize();
                            player.prefetch();
                            currentTrack = requested;
                            int level = volume;
                            setVolume(level);
                            player.setLoopCount(-1);
                            player.start();
                            setVolume(level);
                            return;
                        }
                    } catch (Exception e) {}
                }
                return;
            }
            stopMusic();
            return;
        }
        stopMusic();
    }

    public static void stopMusic() {
        // Clearing currentTrack lets the next updateMusic start a track again, even the same one.
        currentTrack = -1;
        try {
            if (player == null) {
                return;
            }
            player.stop();
            player.close();
            player = null;
            System.gc();
            return;
        } catch (Exception e) {
            return;
        }
    }

    static byte readByte(DataInputStream stream) {
        try {
            return stream.readByte();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static int readUnsignedByte(DataInputStream stream) {
        try {
            return stream.readByte() & 0xff;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static int readUnsignedShort(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static short readShort(DataInputStream stream) {
        try {
            // Only the low byte is masked, so the sign comes from the high byte. Bytes 0xFF 0xFE
            // give -2 here, where readUnsignedShort gives 65534.
            return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static int readInt(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 24 | (stream.readByte() & 0xff) << 16
                    | (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Reads length bytes into the start of the buffer; -1 on error
    static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) {
        if (buffer == null) {
            return -1;
        }
        if (length + 0 > buffer.length) {
            return -1;
        }
        int count = 0;
        while (count < length) {
            try {
                buffer[count + 0] = stream.readByte();
                count++;
            } catch (Exception e) {
                // On a failure the bytes read so far stay in the buffer, but the count is lost.
                return -1;
            }
        }
        return count;
    }

    public static void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y,
            int anchor) {
        // Failures such as a region lying outside the image are dropped, so one bad draw does not
        // end the frame.
        try {
            screenGraphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Draws an image region, mirrored or rotated by clipping one row, column or pixel at a time
    public static void drawTransformed(Graphics graphics, Image image, int srcX, int srcY, int width, int height,
            int transform, int x, int y) {
        // Transforms 1 to 3 draw the whole image once per row, column or pixel under a narrow
        // clip, so the cost grows with the region size. A 16 by 16 region under transform 3 takes
        // 256 draws.
        graphics.setClip(x, y, width, height);
        switch (transform) {
            case 0:
                graphics.drawImage(image, x - srcX, y - srcY, 0);
                break;
            case 1:
                for (int row = 0; row < height; row++) {
                    graphics.setClip(x, y + row, width, 1);
                    // Shifting by 2 * row - height + 1 puts source row height - 1 - row on screen
                    // row row, which flips the region vertically. Transform 2 does the same for
                    // columns.
                    graphics.drawImage(image, x - srcX, y + 2 * row - height + 1 - srcY, 0);
                }
                break;
            case 2:
                for (int col = 0; col < width; col++) {
                    graphics.setClip(x + col, y, 1, height);
                    graphics.drawImage(image, x + ((col << 1) - width + 1) - srcX, y - srcY, 0);
                }
                break;
            case 3:
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        graphics.setClip(x + col, y + row, 1, 1);
                        // Using both offsets together turns the region by 180 degrees.
                        graphics.drawImage(image, x + (col << 1) - width + 1 - srcX, y + 2 * row - height + 1 - srcY, 0);
                    }
                    resetClip();
                }
                break;
            case 4:
                // Transforms 4 and 5 swap rows and columns: they clip at (x + row, y + col) and
                // draw with anchor 20, top left.
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        graphics.setClip(x + row, y + col, 1, 1);
                        graphics.drawImage(image, x + row - col - srcX, y + col - row - srcY, 20);
                    }
                }
                break;
            case 5:
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        graphics.setClip(x + row, y + col, 1, 1);
                        graphics.drawImage(image, x + row - col - srcX, y + row + col - height + 1 - srcY, 20);
                    }
                }
                break;
            default:
                break;
        }
        // Ends with the full-screen clip on screenGraphics.
        resetClip();
    }

    private static void reportError(String where, Exception e) {
        screenGraphics.setColor(16711680);
        screenGraphics.drawString(where, 10, 10, 20);
        screenGraphics.drawString(e.toString(), 0, 50, 20);
        System.out.println(new StringBuffer("Catch Exception in: ").append(where).toString());
        e.printStackTrace();
    }

    public static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            reportError(new StringBuffer("CGame createImage=").append(path).toString(), e);
        }
        // Returns null when loading fails, after the error has been shown on screen and in the
        // console.
        return image;
    }

    public static void resetClip() {
        screenGraphics.setClip(0, 0, 240, 320);
    }

    private static void loadTownData() {
        mapWidths = new int[3];
        mapHeights = new int[3];
        mapPixelWidths = new int[3];
        mapPixelHeights = new int[3];
        // Widths stay 0 here, so pixel widths are 0 until loadMaps fills them. Heights of 20 tiles
        // of 16 pixels give 320.
        for (byte i = 0; i < 3; i++) {
            mapHeights[i] = 20;
            mapPixelWidths[i] = mapWidths[i] << 4;
            mapPixelHeights[i] = mapHeights[i] << 4;
        }
    }

    private static void loadTownImages() {
        try {
            loadImage(29, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tipBackground == null) {
            tipBackground = loadImage("/tip_back.img");
        }
        // The byte cast holds widths only up to 127; a 200-pixel image gives -56.
        tipWidth = (byte) tipBackground.getWidth();
        tipBackground.getHeight();
        if (interfaceBackground == null) {
            interfaceBackground = loadImage("/Interface_back.img");
        }
        if (mapBackground == null) {
            mapBackground = loadImage("/mapBack.img");
        }
        if (mapPoint == null) {
            mapPoint = loadImage("/mapPoint.img");
        }
        if (mapPointRed == null) {
            mapPointRed = loadImage("/mapPointRed.img");
        }
        mapAnimator = new Camera(29, 0, false);
        // drawMainFrame draws the town from these names
        tipStripImage = tipBackground;
        scrollStep = tipWidth;
        interfaceBack = interfaceBackground;
        moveImageA = mapBackground;
        menuItemImage = mapPoint;
        menuItemSelectedImage = mapPointRed;
        rankSprite = mapAnimator;
    }

    // Sum of the first count + 1 section sizes
    private short rankThreshold(int count) {
        short sum = 0;
        short first = countInCategory((byte) 0);
        short second = countInCategory((byte) 1);
        short third = countInCategory((byte) 2);
        short fourth = countInCategory((byte) 3);
        // A count outside 0 to 3 gives 0. The sum is cut to a short and wraps past 32767.
        switch (count) {
            case 0:
                sum = first;
                break;
            case 1:
                sum = (short) (first + second);
                break;
            case 2:
                sum = (short) (first + second + third);
                break;
            case 3:
                sum = (short) (first + second + third + fourth);
                break;
            default:
                break;
        }
        return sum;
    }

    private static void loadTextTable(String path) {
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        try {
            // The layout is an int group count, then, for each group, an int string count and that
            // many UTF strings. j is a byte, so a group may hold at most 127 strings.
            textTable = new String[stream.readInt()][];
            for (int i = 0; i < textTable.length; i++) {
                int count = stream.readInt();
                textTable[i] = new String[count];
                for (byte j = 0; j < textTable[i].length; j++) {
                    textTable[i][j] = stream.readUTF();
                }
            }
            stream.close();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    // Reads the three map layers of the current sub-stage
    private static void loadBattleData() throws IOException {
        DataInputStream stream = openResource(new StringBuffer("/p").append(currentStageId).append(".bin").toString(), currentEntry);
        int length;
        byte[] data = new byte[length = chunkLength(currentEntry)];
        stream.readFully(data, 0, length);
        stream.close();
        System.gc();
        // The chunk starts with one skipped byte. Then each layer has a two-byte width, a two-byte
        // height, two skipped bytes and width * height tile bytes. Tiles are 16 pixels, so a 30 by
        // 20 layer holds 600 bytes and spans 480 by 320 pixels.
        int offset = 0;
        offset++;
        mapTiles = null;
        mapWidths = null;
        mapHeights = null;
        mapPixelWidths = null;
        mapPixelHeights = null;
        mapTiles = new byte[3][];
        mapWidths = new int[3];
        mapHeights = new int[3];
        mapPixelWidths = new int[3];
        mapPixelHeights = new int[3];
        for (int i = 0; i < 3; i++) {
            mapWidths[i] = readShortAt(data, offset);
            offset += 2;
            mapHeights[i] = readShortAt(data, offset);
            offset += 2;
            mapPixelWidths[i] = mapWidths[i] << 4;
            mapPixelHeights[i] = mapHeights[i] << 4;
            offset++;
            offset++;
            mapTiles[i] = new byte[mapWidths[i] * mapHeights[i]];
            copyBytes(data, offset, mapTiles[i]);
            offset += mapTiles[i].length;
        }
        System.gc();
    }

    private static void loadTileImages() {
        try {
            if (currentStageId != 2 && currentStageId != 8 && currentStageId != 4 && (currentStageId != 5 && currentStageId != 9) && (currentStageId == 6 || currentStageId == 12)) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stage beyond the name table falls back to set 1. A failed image leaves a null entry.
        int set = 1;
        if (currentStageId < tileImageNames.length) {
            set = currentStageId;
        }
        tileImages = new Image[tileImageNames[set].length];
        for (int i = 0; i < tileImageNames[set].length; i++) {
            tileImages[i] = loadImage(new StringBuffer("/").append(tileImageNames[set][i]).toString());
        }
        decorImages = new Image[decorImageNames[set].length];
        for (int i = 0; i < decorImageNames[set].length; i++) {
            decorImages[i] = loadImage(new StringBuffer("/").append(decorImageNames[set][i]).toString());
        }
        System.out.println("create map !!!!");
    }

    private void initWeightTable() {
        for (int i = 0; i < weights.length; i++) {
            // weightTotal is added to and never reset, so this must run only once, and before
            // fillWeightTable.
            weightTotal += weights[i];
        }
        weightedTable = new int[weightTotal];
    }

    // Repeats each index as many times as its weight
    private void fillWeightTable() {
        for (int i = 0; i < weights.length; i++) {
            for (int j = 0; j < weights[i]; j++) {
                // weightedCount also carries on between calls. Weights {2, 1, 3} give {0, 0, 1, 2,
                // 2, 2}, so a uniform pick over the table returns each index in proportion to its
                // weight.
                weightedTable[weightedCount] = i;
                weightedCount++;
            }
        }
    }

    // Random value from 0 to max inclusive
    private static int randomRange(int min, int max) {
        int value = 0;
        try {
            // The unsigned shift clears the sign, so the remainder falls in 0 to max. A max of -1
            // divides by zero; that exception is caught, and the result is 0.
            value = (random.nextInt() >>> 1) % (max + 1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * paintSubMenu calls this once per paint. blinkStep runs 0, 1, 2, 3, 2, 1, 0, -1 and repeats,
     * an 8-frame cycle between -1 and 3. blinkTimer3 counts 0 to 20 and then wraps.
     */
    private
    static void advanceBlink()
    {
        blinkTimer3++;
        if( 0 == 0 )
        {
            if( blinkDirection == false )
            {
                if( ++blinkStep > 2)
                    blinkDirection = true;
            }

            else
            {
                if( --blinkStep < 0 )
                    blinkDirection = false;
            }
        }

        if( blinkTimer3 > 20 )
            blinkTimer3 = 0;

    }


    //绘制抽取物品的转盘界面，带背景。
    private
    void drawListPage( Graphics gfx )
    {
        drawMenuBackground( screenGraphics, 0 );
        drawTopBar( screenGraphics, 42, 78, 48 );
        drawHeaderIcon(  gfx, 31 + 64,  68 + 20, (byte) 1 );

        // Read before the spin moves wheelCell, so the name under the wheel is one frame behind the
        // cursor. itemTag further down is read after the move.
        Drop selectedItem = Drop.byId( wheelItemIds[ wheelCell ] );

        //绘制物品框
        drawFrameBox( screenGraphics, 54, 110 + 11, 134, 100 + 1 );
        for ( int i = 0; i < positions.length; i++ )
        {
            screenGraphics.drawImage( gemSlotImage, 32 + 19 + 10 + positions[ i ][ 0 ], 61 + 20 + 40 + 4 + 2 + positions[ i ][ 1 ], Graphics.TOP | Graphics.LEFT );
        }

        int cellLeft = 34;
        int cellTop = 83;

        // The cursor frame is drawn before the spin block advances wheelCell, so it shows the cell
        // at the start of this frame. wheelCell is back in range from the wrap at the end of the
        // previous frame.
        screenGraphics.drawImage( buttonImageC, cellLeft + 19 + 10 + positions[ wheelCell ][ 0 ] - 2, cellTop + 40 + 4 + positions[ wheelCell ][ 1 ], Graphics.TOP | Graphics.LEFT );

        //转动时在当前格后面画两个残影
        if ( !wheelStopped && scrollOffset < 70 + rowCount - 13 )
        {
            // Trails are drawn only in the fast phase, before scrollOffset reaches 57 + rowCount,
            // so the slow-down shows the cursor alone.
            prevIndex = wheelCell - 1;
            if ( wheelCell == 0 )
            {
                prevIndex = positions.length - 1;
            }
            prevPrevIndex = wheelCell - 2;
            if ( wheelCell == 0 )
            {
                prevPrevIndex = positions.length - 2;
            }
            else if ( wheelCell == 1 )
            {
                prevPrevIndex = positions.length - 1;
            }
            // The first trail needs scrollOffset above 1 and the second needs it above 2, so they
            // appear one at a time as the spin begins.
            if ( scrollOffset > 1 )
            {
                screenGraphics.drawImage( trailImage, cellLeft + 19 + 10 + positions[ prevIndex ][ 0 ] - 2, cellTop + 40 + 4 + positions[ prevIndex ][ 1 ], Graphics.TOP | Graphics.LEFT );
            }
            if ( scrollOffset > 2 )
            {
                screenGraphics.drawImage( trailShadowImage, cellLeft + 19 + 10 + positions[ prevPrevIndex ][ 0 ] - 2, cellTop + 40 + 4 + positions[ prevPrevIndex ][ 1 ], Graphics.TOP | Graphics.LEFT );
            }
        }


        spin:
        {
            if ( scrolling )
            {
                if ( scrollOffset < 14 + rowCount )
                {
                    if ( ++frameTick == stepTarget )
                    {
                        stepLength--;
                        scrollOffset++;
                        wheelCell++;
                        stepTarget = stepLength;
                    }
                }
                else if ( scrollOffset < 56 + rowCount )
                {
                    scrollOffset += 2;
                    wheelCell += 2;
                }


                // This test is not an else of the one above, so every frame until scrollOffset
                // reaches 57 + rowCount adds one more cell. Past 14 + rowCount that makes three
                // cells a frame. Once past 57 + rowCount the wheel either stops, when wheelStopped is
                // set, or slows down.
                if ( scrollOffset < 70 + rowCount - 13 )
                {
                    scrollOffset++;
                    wheelCell++;
                }

                else if ( wheelStopped )
                {
                    scrolling = false;
                }

                else
                {
                    // Slow-down phase: a step happens when tick reaches nextStep, and each gap is
                    // one frame longer than the last. With nextStep starting at 1, steps fall on
                    // ticks 1, 3, 6, 10 and 15, which are gaps of 2, 3, 4 and 5 frames.
                    tick++;
                    if ( tick == nextStep )
                    {
                        stepCount++;
                        scrollOffset++;
                        wheelCell++;
                        nextStep += stepCount;

                        int yScroll = ( rowCount > 7 ? 5 : 0 );

                        //停在目标格上，发放物品
                        if ( scrollOffset > yScroll + 70 && wheelCell == rowCount )
                        {
                            // wheelStopped doubles as the stopped flag. It and wheelState = 1 are set
                            // before the checks below, so the result window still opens when a
                            // notice cancels the award.
                            wheelStopped = true;


                            wheelState = 1;
                            PlayerStats thisPlayer = units[ 0 ];
                            Drop dropTag = Drop.byId( wheelItemIds[ wheelCell ] );
                            SaveRecord tag = null;
                            // itemCount holds the drop's id and is matched against each record's
                            // entry id.
                            short itemCount = dropTag.id;
                            byte itemType = dropTag.type;
                            for ( short iItem = 0; iItem < inventory.size(); iItem++ )
                            {
                                tag = (SaveRecord) inventory.elementAt( iItem );
                                // For types 0, 1, 2, 3, 5 and 10 a stack holds at most 999. One
                                // more would pass that, so the award is refused with notice 8.
                                if ( tag.entry.id == itemCount && (itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3 || itemType == 5 || itemType == 10) && tag.amount + 1 > 999 )
                                {
                                    SpeechBubble.addTextPanel( 120, 160, 8 );
                                    // Leaving the labelled block skips the award, the point
                                    // deduction and the cursor wrap below.
                                    break spin;
                                }
                            }
                            // When isLevelUnlocked(0) is true, the award is refused with notice 17
                            // and no points are taken.
                            if ( isLevelUnlocked( 0 ) )
                            {
                                SpeechBubble.addTextPanel( 120, 160, 17 );
                                break spin;
                            }
                            addItemWithNotice( dropTag );
                            // The 266 points are taken only here, once an item is given.
                            // updateItemList checks only that the balance is at least 266 before
                            // starting a spin.
                            thisPlayer.addCoins( -266 );
                        }
                    }
                }

            }

            // Any index past the last cell sends the cursor back to 0. wheelCell can move up to
            // three cells in one frame. The wrap is skipped while stopped, so wheelCell keeps the
            // awarded cell for the result window.
            if ( !wheelStopped && wheelCell > positions.length - 1 )
            {
                wheelCell = 0;
            }
        }

        int prizeLeft = 62;
        int prizeTop = 127;
        for ( int slot = 0; slot < positions.length; slot++ )
        {
            Drop prizeDrop = Drop.byId( wheelItemIds[ slot ] );
            prizeDrop.drawIcon( screenGraphics, prizeLeft + positions[ slot ][ 0 ], prizeTop + positions[ slot ][ 1 ] );
        }

        drawRepeatedBar( screenGraphics, buttonImageA, 88, 145 + 4, 76 );
        byte[][] textStrings = selectedItem.getNameLines();

        // (240 - n * 12) / 2 centres a block 12 pixels wide per line on the 240-pixel screen. Two
        // lines give (240 - 24) / 2 = 108.
        FrameSet.drawLines( screenGraphics, 4395267, textStrings, ( 240 - textStrings.length * 12 ) / 2, 156 + 7 + 3, 62 );

        drawRepeatedBar( screenGraphics, panelImage, 61, 221 + 5, 135 );

        screenGraphics.drawImage( moneyImages[ 0 ], 56, 225, Graphics.TOP | Graphics.LEFT );
        PlayerStats thisPlayer = units[ 0 ];
        drawNumber( moneyImages[ 1 ], thisPlayer.coins, 81, 221 + 5, 0, 0, screenGraphics );

        drawBottomBar( 2, 1, 32, 56 );

        Drop itemTag = Drop.byId( wheelItemIds[ wheelCell ] );
        switch ( wheelState )
        {
            case 1:
                if ( wheelStopped )
                {
                    drawWindow( gfx, 8 + 4, 89 + 7, 215, 105 );
                    itemTag.drawIcon( gfx, 110, 120 + 7 );

                    byte[][] message = itemTag.getNameLines();

                    // 255 * 65536 + 255 * 256 + 255 packs RGB 255, 255, 255, which is white.
                    FrameSet.drawLines( gfx, 255 * 65536 + 255 * 256 + 255, message, ( 240 - message.length * 12 ) / 2, 95 + 7, 200 );

                    message = itemTag.getDescriptionLines();

                    FrameSet.drawLines( gfx, 255 * 65536 + 255 * 256 + 255, message, ( 240 - message.length * 12 ) / 2, 160, 200 );
                }
                break;
            default:
                break;
        }
        if ( helpShown )
        {
            drawWindow( gfx, 8 + 4, 89 + 7, 215, 105 );

            // 255 * 65536 is pure red in the same packed RGB form. The box is drawn last, so it
            // covers the result window.
            drawGlyphs( signTexts[ 116 ], gfx, 120, 145 + 7, 240, 2, 255 * 65536 );

        }

    }


    //转盘界面的按键处理。
    private
    void handleKeys()
    {
        // The single | evaluates both the key test and menuRightKeyTouched every time. Back is handled in
        // this order: ignored while spinning, then the help box closes, then an idle wheel leaves
        // with changeState(8), and otherwise the result window closes.
        if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
        {
            if ( wheelState == -1 )
            {
                return;
            }
            if ( helpShown )
            {
                helpShown = false;
                return;
            }
            if ( wheelState == 0 && wheelStopped )
            {
                changeState( 8 );
                return;
            }
            wheelCell = 0;
            wheelState = 0;
            return;
        }

        // While 260 or 1032 is down, confirm is not processed this frame.
        if ( isKeyDown( 260 ) || isKeyDown( 1032 ) )
        {
            return;
        }
        if ( !( isKeyDown( 1114624 ) | menuLeftKeyTouched() ) )
        {
            return;
        }
        switch ( wheelState )
        {
            case 0:
                if ( helpShown )
                {
                    helpShown = false;
                    return;
                }
                //点数不足时显示提示
                if ( units[ 0 ].coins < 266 )
                {
                    helpShown = true;
                    return;
                }
                // A new spin needs wheelStopped, which a stop sets. A press while it is clear does
                // nothing.
                if ( wheelStopped )
                {
                    wheelStopped = false;
                    // rowCount is the landing cell. A drawn 0 becomes 1, so a 0 entry lands on
                    // cell 1.
                    if ( ( rowCount = rowChoices[ randomRange( 0, rowChoiceCount - 1 ) ] ) == 0 )
                    {
                        rowCount = 1;
                    }
                    // Resets every spin counter. stepCount = 1 and nextStep = 1 produce the 2, 3,
                    // 4 frame gaps of the slow-down. wheelState = -1 makes back do nothing until
                    // the wheel stops.
                    scrolling = true;
                    tick = 0;
                    frameTick = 0;
                    stepCount = 1;
                    stepLength = 14;
                    nextStep = 1;
                    scrollOffset = 0;
                    wheelState = -1;
                }
                break;
            case 1:
                wheelCell = 0;
                wheelState = 0;
                break;
            default:
                break;
        }
    }


    private
    void paintMainMenu()
    {
        drawMenuBackground( screenGraphics, 0 );
        if ( currentStageId == 0 )
        {
            switch ( menuState )
            {
                case 0:
                    drawMenuBackground( screenGraphics, 0 );

                    paintPanel( 1 + 31, 16 + 10 + 20 );

                    break;
                // In stage 0, case 1 falls through and draws the same slot list as case 2.
                case 1:

                case 2:

                    drawMenuBackground( screenGraphics, 0 );

                    paintSubMenu( 1 + 31, 1 + 10 + 20 );
                    break;
                case -1:
                    drawRowMenu( 32, 16 + 20 );
                    if ( confirmFlag )
                    {
                        drawHeaderTop( 56, 11 + 20 + 16 );
                        // Slides 2 pixels a frame up to 14, so it takes 7 frames. The menu
                        // handlers block cursor moves until it arrives.
                        if ( (offsetA += 2) > 14 )
                        {
                            offsetA = 14;
                        }
                    }
                    if ( hasThirdOption )
                    {
                        drawHeaderBottom( 56, 45 );
                        if ( (headerOffset += 2) > 14 )
                        {
                            headerOffset = 14;
                        }
                    }
                    if ( confirming )
                    {
                        drawMenuFrame( 32, 56 );
                    }
                    break;
                case 3:
                    break;
                case 4:
                    //背景
                    drawMenuBackground( screenGraphics, 0 );
                    drawRowMenu( 1 + 31, 16 + 20 + 20 );
                    if ( confirming )
                    {
                        drawMenuFrame( 1 + 31, 16 + 20 + 20 );
                    }
                    break;
            }
        }
        else
        {
            switch ( menuState )
            {
                case 0:

                    drawMenuBackground( screenGraphics, 0 );

                    paintPanel( 1 + 31, 16 + 10 + 20 );
                    break;
                case 1:

                    drawMenuBackground( screenGraphics, 0 );

                    paintSubMenu( 1 + 31, 1 + 10 + 20 );
                    break;
                case 2:
                    break;
                case 3:
                    drawFiveRowMenu( 32, 16 + 20 + 20 );
                    if ( confirming )
                    {
                        drawMenuFrame( 32, 56 );
                    }
                    break;
                case -1:
                    drawMenuBackground( screenGraphics, 0 );

                    drawFiveRowMenu( 32, 16 + 20 );
                    if ( confirmFlag )
                    {
                        drawHeaderTop( 56, 18 + 20 );
                        if ( (offsetA += 2) > 14 )
                        {
                            offsetA = 14;
                        }
                    }
                    if ( hasThirdOption )
                    {
                        drawHeaderBottom( 56, 18 + 20 );
                        if ( (headerOffset += 2) > 14 )
                        {
                            headerOffset = 14;
                        }
                    }
                    if ( confirming )
                    {
                        drawMenuFrame( 32, 56 );
                    }
                    break;
            }
        }
    }


    private
    void updateMainMenu()
    {

        switch ( menuState )
        {
            case 0:
                {
                    if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
                    {
                        menuState = -1;
                    }
                    else if ( isKeyDown( 65 ) )
                    {
                        // animPhase stays within 0 to animCounter - 1.
                        if ( --animPhase < 0 )
                        {
                            animPhase = 0;
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {
                        if ( ++animPhase >= animCounter - 1 )
                        {
                            animPhase = (byte) (animCounter - 1);
                        }
                    }

                }
                break;
            case 1:
                {
                    // The touch rectangles at (189, 103) and (189, 211), 14 by 11, cover the up
                    // and down arrows that paintSubMenu draws at x 190, y 103 and y 103 + 108.
                    if ( isKeyDown( 65 ) | isPointInRect( pointerX, pointerY, 189, 103, 14, 11 ) )
                    {
                        // Three slots are reached through selectedItem 0 to 2 together with
                        // itemMode. Moving down past 1 pins selectedItem at 2 and sets itemMode to
                        // 1. The next up clears itemMode and steps back to 1. While itemMode is 1,
                        // down changes nothing.
                        if ( itemMode == 1 )
                        {
                            selectedItem--;
                            itemMode = 0;
                        }
                        else
                        {
                            if ( --selectedItem < 0 )
                            {
                                selectedItem = 0;
                            }
                        }

                    }
                    else if ( isKeyDown( 4098 ) | isPointInRect( pointerX, pointerY, 189, 211, 14, 11 ) )
                    {

                        if ( itemMode == 1 )
                        {
                            itemMode = 1;
                        }
                        else
                        {
                            if ( ++selectedItem > 1 )
                            {
                                selectedItem = 2;
                                if ( ++itemMode == 1 )
                                {
                                    itemMode = 1;
                                }
                            }
                        }
                    }
                    else if ( isKeyDown( 1114624 ) | menuLeftKeyTouched() )
                    {

                        // A used slot loads at once and returns to the root list. An empty slot
                        // toggles noSaveShown, which paintSubMenu shows as message 49. A
                        // second press or back hides it.
                        if ( isSlotUsed( selectedItem ) )
                        {
                            loadSlot( selectedItem );
                            menuState = -1;
                            selectedItem = 0;
                            itemMode = 0;
                        }
                        else if ( !noSaveShown )
                        {
                            noSaveShown = true;
                        }
                        else
                        {
                            noSaveShown = false;
                        }
                    }
                    else if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
                    {
                        if ( noSaveShown )
                        {
                            noSaveShown = false;
                        }
                        else
                        {
                            menuState = -1;
                        }
                    }

                }

                break;
            case -1:
                {

                    if ( isKeyDown( 65 ) )
                    {
                        // Cursor moves wait for the header slides. offsetA must be at 14 while
                        // confirmFlag is set without scrollDone, and back at 0 once scrollDone is
                        // set. headerOffset must be at 14 when hasThirdOption is set.
                        if ( !confirming && menuState == -1 )
                        {
                            if ( confirmFlag && !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                            if ( scrollDone )
                            {
                                if ( offsetA > 0 )

                                    return;

                            }
                            if ( hasThirdOption )
                            {
                                if ( headerOffset < 14 )
                                    return;

                            }
                            // Wraps over four entries, 0 to 3.
                            if ( --menuIndex < 0 )
                            {
                                menuIndex = 3;
                            }
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {
                        if ( !confirming && menuState == -1 )
                        {
                            if ( confirmFlag && !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                            if ( scrollDone )
                            {
                                if ( offsetA > 0 )

                                    return;

                            }
                            if ( hasThirdOption )
                            {
                                if ( headerOffset < 14 )
                                    return;

                            }
                            if ( ++menuIndex > 3 )
                            {
                                menuIndex = 0;
                            }
                        }
                    }

                    else if ( isKeyDown( 1114624 ) | menuLeftKeyTouched() )
                    {
                        switch ( menuIndex )
                        {
                            case 0:
                                menuState = 0;
                                break;
                            case 1:
                                selectedItem = 0;
                                itemMode = 0;
                                menuState = 1;
                                break;
                            case 2:

                                // Entry 2 needs two presses. The first sets confirmFlag and calls
                                // startConfirm; the second sets scrollDone.
                                if ( !confirmFlag )
                                {
                                    confirmFlag = true;
                                    updateMusic();
                                }
                                else
                                {
                                    scrollDone = true;
                                    menuState = -1;
                                }
                                break;


                            case 3:
                                {

                                    // Entry 3 also needs two presses. confirming makes
                                    // paintMainMenu draw the frame and blocks cursor moves. The
                                    // second press leaves by changeState(19), or by loadSlot(0)
                                    // when currentStageId is not 0 and Keys.storyPhase is not 0.
                                    menuState = -1;
                                    itemMode = 0;
                                    if ( !confirming )
                                    {
                                        confirming = true;
                                    }
                                    else
                                    {
                                        if ( currentStageId == 0 )
                                        {
                                            confirming = false;
                                            actionCount = 0;
                                            changeState( 19 );
                                        }
                                        else if ( Keys.storyPhase != 0 )
                                        {
                                            confirming = false;
                                            loadSlot( 0 );
                                        }

                                        else
                                        {
                                            confirming = false;
                                            changeState( 19 );
                                        }
                                    }


                                }
                                break;
                        }
                    }

                    else if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
                    {
                        // Back first cancels a pending confirmation. Otherwise choice picks the
                        // exit: 0 goes to state 25, 1 clears confirmed and goes to state 9, and
                        // any other value stays here.
                        if ( confirming )
                        {
                            confirming = false;
                            menuState = -1;
                        }
                        else
                        {
                            menuState = -1;
                            switch ( choice )
                            {
                                case 0:
                                    changeState( 25 );
                                    break;
                                case 1:
                                    confirmed = false;
                                    changeState( 9 );
                                    break;
                            }
                        }
                    }

                    break;
                }
        }
    }


    private
    void updateOptions()
    {
        switch ( menuState )
        {
            case 0:
                {
                    if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
                    {
                        menuState = -1;
                    }
                    else if ( isKeyDown( 65 ) )
                    {
                        if ( --animPhase < 0 )
                        {
                            animPhase = 0;
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {
                        if ( ++animPhase >= animCounter - 1 )
                        {
                            animPhase = (byte) (animCounter - 1);
                        }
                    }

                }
                break;
            case 1:
                {
                    if ( isKeyDown( 65 ) | isPointInRect( pointerX, pointerY, 189, 103, 14, 11 ) )
                    {
                        if ( itemMode == 1 )
                        {
                            selectedItem--;
                            itemMode = 0;
                        }
                        else
                        {
                            if ( --selectedItem < 0 )
                            {
                                selectedItem = 0;
                            }
                        }
                    }
                    else if ( isKeyDown( 4098 ) | isPointInRect( pointerX, pointerY, 189, 211, 14, 11 ) )
                    {

                        if ( itemMode == 1 )
                        {
                            itemMode = 1;
                        }
                        else
                        {
                            if ( ++selectedItem > 1 )
                            {
                                selectedItem = 2;
                                if ( ++itemMode == 1 )
                                {
                                    itemMode = 1;
                                }
                            }
                        }
                    }
                    else if ( isKeyDown( 1114624 ) | menuLeftKeyTouched() )
                    {

                        if ( isSlotUsed( selectedItem ) )
                        {
                            // Unlike updateMainMenu, loading here does not return to the root
                            // list.
                            loadSlot( selectedItem );
                        }
                        else if ( !noSaveShown )
                        {
                            noSaveShown = true;
                        }
                        else
                        {
                            noSaveShown = false;
                        }

                    }
                    else if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
                    {
                        if ( noSaveShown )
                        {
                            noSaveShown = false;
                        }
                        else
                        {

                            menuState = -1;
                        }
                    }

                }

                break;
            case -1:
                {

                    if ( isKeyDown( 65 ) )
                    {
                        // Same slide checks as updateMainMenu, but over five entries, 0 to 4.
                        if ( confirming )
                            return;
                        if ( menuState != -1 )
                        {
                            return;
                        }
                        if ( confirmFlag )
                        {
                            if ( !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                        }
                        if ( scrollDone )
                        {
                            if ( offsetA > 0 )

                                return;

                        }
                        if ( hasThirdOption )
                        {
                            if ( headerOffset < 14 )
                                return;

                        }
                        if ( --menuIndex < 0 )
                        {
                            menuIndex = 4;
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {

                        if ( confirming )
                            return;
                        if ( menuState != -1 )
                        {
                            return;
                        }
                        if ( confirmFlag )
                        {
                            if ( !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                        }
                        if ( scrollDone )
                        {
                            if ( offsetA > 0 )

                                return;

                        }
                        if ( hasThirdOption )
                        {
                            if ( headerOffset < 14 )
                                return;

                        }
                        if ( ++menuIndex > 4 )
                        {
                            menuIndex = 0;
                        }
                    }

                    //移动光标后仍会继续检查确认键和返回键
                    if ( isKeyDown( 1114624 ) | menuLeftKeyTouched() )
                    {
                        switch ( menuIndex )
                        {
                            case 0:

                                menuState = 0;
                                break;
                            case 1:
                                itemMode = 0;
                                selectedItem = 0;
                                menuState = 1;
                                break;
                            // Entry 2 opens the save list, handled by case 2 below.
                            case 2:
                                itemMode = 0;
                                selectedItem = 0;
                                menuState = 2;
                                break;
                            case 3:

                                if ( !confirmFlag )
                                {
                                    confirmFlag = true;
                                    updateMusic();
                                }
                                else
                                {
                                    scrollDone = true;
                                    menuState = -1;
                                }
                                break;
                            case 4:
                                {

                                    menuState = -1;
                                    itemMode = 0;

                                    if ( !confirming )
                                    {
                                        confirming = true;
                                    }
                                    else
                                    {

                                        // In stage 0 the second press calls releaseAll before
                                        // changeState(19). Other stages go to stage 0, load slot
                                        // 0 and go to state 7.
                                        if ( currentStageId == 0 )
                                        {
                                            confirming = false;
                                            releaseAll();
                                            actionCount = 0;
                                            changeState( 19 );
                                        }
                                        else
                                        {
                                            currentStageId = 0;
                                            confirming = false;
                                            loadSlot( 0 );
                                            changeState( 7 );
                                        }
                                    }


                                }
                                break;
                        }
                    }

                    else if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
                    {
                        if ( confirming )
                        {
                            confirming = false;
                            menuState = -1;
                        }
                        else
                        {

                            menuState = -1;
                            switch ( choice )
                            {
                                case 0:
                                    changeState( 25 );
                                    break;
                                case 1:
                                    confirmed = false;
                                    changeState( 9 );
                                    break;
                            }
                        }
                    }

                    break;
                }
            case 2:
                //选择保存的槽

                if ( isKeyDown( 65 ) | isPointInRect( pointerX, pointerY, 189, 103, 14, 11 ) )
                {
                    if ( itemMode == 1 )
                    {
                        selectedItem--;
                        itemMode = 0;
                    }
                    else
                    {
                        if ( --selectedItem < 0 )
                        {
                            selectedItem = 0;
                        }
                    }

                }
                else if ( isKeyDown( 4098 ) | isPointInRect( pointerX, pointerY, 189, 211, 14, 11 ) )
                {

                    if ( itemMode == 1 )
                    {
                        itemMode = 1;
                    }
                    else
                    {
                        if ( ++selectedItem > 1 )
                        {
                            selectedItem = 2;
                            if ( ++itemMode == 1 )
                            {
                                itemMode = 1;
                            }
                        }
                    }
                }

                else if ( isKeyDown( 1114624 ) | menuLeftKeyTouched() )
                {

                    // Saving over a used slot needs a second press, and paintSubMenu shows message
                    // 50 in between. An empty slot is written at once.
                    if ( isSlotUsed( selectedItem ) )
                    {

                        if ( !noSaveShown )
                        {
                            noSaveShown = true;
                        }
                        else
                        {
                            recordSlot( selectedItem );
                            noSaveShown = false;
                        }
                    }
                    else
                    {
                        recordSlot( selectedItem );
                    }
                }
                else if ( isKeyDown( 0x20000 ) | menuRightKeyTouched() )
                {
                    if ( noSaveShown )
                    {
                        noSaveShown = false;
                    }
                    else
                    {
                        menuState = -1;
                    }
                }
                break;
        }
    }


        //绘制存档槽列表。
        private
        void paintSubMenu( int subIndex, int itemIndex )
        {

            drawCurrentSlotHeader();
            drawInfoPanel( screenGraphics );

            //盒子。
            drawFrameBox( screenGraphics, 87, 91, 105, 148 - 3 );

            // Anchor 20 is Graphics.TOP | Graphics.LEFT, 16 + 4.
            drawRegion( backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 0, 144, 224 - 3, 20 );

            int yIndexStart = 75;

            if ( itemMode == 1 )
            {
                for ( int t = 0; t < slotIds.length; t++ )
                {
                    yIndexStart = drawItemRow( screenGraphics, 91, yIndexStart, t, selectedItem, 137 );
                    yIndexStart += 15;
                }
                int yIndexEnd = 75;
                for ( int shownRow = 0; shownRow < slotIds.length; shownRow++ )
                {
                    if ( selectedItem == shownRow )
                    {
                        // The top arrow moves up by blinkStep and the bottom one moves down by it,
                        // so the pair spreads and closes around the selected row. Anchor 17 is
                        // Graphics.TOP | Graphics.HCENTER, 16 + 1.
                        screenGraphics.drawImage( saveArrowImage, 139, yIndexEnd - blinkStep, Graphics.HCENTER | Graphics.BOTTOM );

                        drawRegion( saveArrowImage, 0, 0, saveArrowImage.getWidth(), saveArrowImage.getHeight(), 3, 139, yIndexEnd + 38 + blinkStep, 17 );
                    }

                    // Rows are 57 pixels apart in this layout and 45 + 3 = 48 in the other.
                    yIndexEnd += 57;
                }
            }
            else
            {
                int itemRowY = 75;
                for ( int l = 0; l < slotIds.length; l++ )
                {
                    itemRowY = drawItemRow( screenGraphics, 91, itemRowY, l, selectedItem + itemMode, 137 );
                    itemRowY += 15;
                }

                itemRowY = 75;
                for ( int shownRow = 0; shownRow < slotIds.length; shownRow++ )
                {
                    if ( selectedItem == shownRow )
                    {
                        screenGraphics.drawImage( saveArrowImage, 139, itemRowY - blinkStep + 23, Graphics.HCENTER | Graphics.BOTTOM );

                        drawRegion( saveArrowImage, 0, 0, saveArrowImage.getWidth(), saveArrowImage.getHeight(), 3, 139, itemRowY + 40 + blinkStep + 18, 17 );
                    }

                    itemRowY += 45;
                    itemRowY += 3;
                }
            }

            advanceBlink();


            drawHealthBar( screenGraphics, 12 + 179, 2 + 105, 100, 2, selectedItem, 3, 20 );


            //上下两个三角箭头。

            int xIndexStart = 190;
            yIndexStart = 103;

            drawRegion( slotArrowImage, 0, 0, slotArrowImage.getWidth(), slotArrowImage.getHeight(), 6, xIndexStart, yIndexStart - blinkStep, 20 );

            drawRegion( slotArrowImage, 0, 0, slotArrowImage.getWidth(), slotArrowImage.getHeight(), 5, xIndexStart, yIndexStart + 108 + blinkStep, 20 );


            drawBottomBar( 2, 1, 32, 56 );


            // In stage 0 the save list, menuState 2, shows message 50 for an overwrite. Every other
            // pending case shows message 49.
            if ( currentStageId == 0 && menuState == 2 )
            {
                if ( noSaveShown )
                {
                    drawWindow( screenGraphics, 0, 135, 240, 50 );
                    screenGraphics.setColor( 255 * 65536 );

                    drawGlyphs( signTexts[ 50 ], screenGraphics, 120, 145 + 7, 240 - 25, 2, 255 * 65536 );

                }
            }

            else if ( noSaveShown )
            {
                drawWindow( screenGraphics, 0, 135, 240, 50 );
                screenGraphics.setColor( 255 * 65536 );

                drawGlyphs( signTexts[ 49 ], screenGraphics, 120, 145 + 7, 240 - 25, 2, 255 * 65536 );

            }
        }


    private
    void paintPanel( int subIndex, int itemIndex )
    {

        drawCurrentSlotHeader();
        drawInfoPanel( screenGraphics );

        //盒子。

        drawFrameBox( screenGraphics, 8 + 84, 85 + 3, 100, 148 - 3 );


        //立體的邊框。

        int x = 97;
        int y = 123;
        int boxWidth = 90;
        int boxHeight = 100;

        // Corner sizes come from imageFrames[1] and are kept in bytes, so a corner over 127 pixels
        // would wrap negative. All four corners are drawn as if they share this size.
        smallMemoryWidth = (byte) imageFrames[ 1 ].getWidth();
        smallMemoryHeight = (byte) imageFrames[ 1 ].getHeight();


        // The corner images sit at the four corners of a 90 by 100 box. The fills and the 1-pixel
        // edge lines then cover the gaps between them. With 6-pixel corners, each edge line is 90
        // - 12 = 78 pixels long.
        screenGraphics.setColor( 13532473 );
        screenGraphics.fillRect( x - 1, y + 4, 92, 92 );
        screenGraphics.drawImage( imageFrames[ 0 ], x, y, Graphics.TOP | Graphics.LEFT );
        screenGraphics.drawImage( imageFrames[ 1 ], x + boxWidth - smallMemoryWidth, y, 0 );
        screenGraphics.drawImage( imageFrames[ 3 ], x, y + boxHeight - smallMemoryHeight, 0 );
        screenGraphics.drawImage( imageFrames[ 2 ], x + boxWidth - smallMemoryWidth, y + boxHeight - smallMemoryHeight, 0 );
        screenGraphics.setColor( 8737280 );
        screenGraphics.fillRect( x + smallMemoryWidth, y + 1, boxWidth - (smallMemoryWidth << 1) + 10, 98 );
        screenGraphics.fillRect( x + 1, y + smallMemoryHeight, 88, boxHeight - (smallMemoryHeight << 1) );

        screenGraphics.setColor( 4793353 );

        screenGraphics.fillRect( x + smallMemoryWidth, y, boxWidth - (smallMemoryWidth << 1), 1 );

        screenGraphics.fillRect( x, y + smallMemoryHeight, 1, boxHeight - (smallMemoryHeight << 1) );

        screenGraphics.fillRect( x + boxWidth - 1, y + smallMemoryHeight, 1, boxHeight - (smallMemoryHeight << 1) );

        screenGraphics.fillRect( x + smallMemoryWidth, y + boxHeight - 1, boxWidth - (smallMemoryWidth << 1), 1 );


        drawRegion( backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 0, 144, 220 - 4, 20 );


        drawBottomBar( -1, 1, 32, 56 );


        drawRepeatedBar( screenGraphics, panelImage, 103, 103, 88 );


        drawRegion( systemStr01Image, 0, 0, systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0, 139, 103 - 2, 17 );

        // Page text is clipped to a 76 by 84 window starting at y 130.
        screenGraphics.setClip( 104, 130, 76, 88 - 4 );

        // Odd pages draw the same text 84 pixels higher, at 130 * 2 - 130 - 84 = 46, so the clip
        // window shows its second 84-pixel part.
        if ( animPhase % 2 != 0 )
        {

            drawShadowBox( screenGraphics, 104, 130 * 2 - 130 - 84, -1, 240 / 3, 0, 255 * 65536 + 255 * 256 + 255 );

        }
        else
        {

            drawShadowBox( screenGraphics, 104, 130, -1, 240 / 3, 0, 255 * 65536 + 255 * 256 + 255 );

        }


        resetClip();
        // animPhase is 0-based and is passed as animPhase + 1 alongside animCounter.
        drawPair( numRmsImage, animPhase + 1, animCounter, 129, 217, 0, 0, screenGraphics, 1 );


        drawHealthBar( screenGraphics, 8 + 171, 117 + 4, 100, 15, animPhase, 3, 20 );

    }

    /**
     * x and y are ignored. Mode 0, or progress 0, shows a single line from spriteFrames[46].
     * Otherwise two lines are shown, 15 px apart.
     */
    private static void drawMenuFrame(int x, int y) {
        drawRepeatedBar(screenGraphics, frameImage, 12, 124, 215);
        if (currentStageId == 0) {
            drawGlyphs(spriteFrames[46], screenGraphics, 120, 152, 215, 2, 0xff0000);
        } else {
            if (Keys.storyPhase == 0) {
                drawGlyphs(spriteFrames[46], screenGraphics, 120, 152, 215, 2, 0xff0000);
            } else {
                drawGlyphs(spriteFrames[47], screenGraphics, 120, 152, 215, 2, 0xff0000);
                drawGlyphs(spriteFrames[48], screenGraphics, 120, 152 + 15, 215, 2, 0xff0000);
            }
        }
    }

    private static void drawHeaderTop(int x, int y) {
        // Top half of musicShakeImage. It slides with offsetA while a menu confirm scroll runs.
        drawRegion(musicShakeImage, 0, 0, musicShakeImage.getWidth(), musicShakeImage.getHeight() / 2, 0, 47 + x + offsetA, 104 + y, 20);
    }

    private static void drawHeaderBottom(int x, int y) {
        // Bottom half of musicShakeImage. Its x comes from headerOffset, not from x.
        drawRegion(musicShakeImage, 0, musicShakeImage.getHeight() / 2, musicShakeImage.getWidth(), musicShakeImage.getHeight() / 2, 0, 103 + headerOffset, 125 + y, 20);
    }

    private void drawRowMenu(int x, int y) {
        drawInfoPanel(screenGraphics);
        drawFrame(screenGraphics, 92, y + 52, 100, 120);
        drawBottomBar(2, 1, 32, y + 20);
        drawRegion(backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 0, 144, y + 157, 20);
        int rowPitch = 21;
        for (int i = 0; i < 4; i++) {
            drawRepeatedBar(screenGraphics, panelImage, 101, y + 64 + rowPitch * i, 93);
            int labelLeft = 90;
            if (i >= 2) {
                labelLeft = 100;
            }
            if (confirmFlag) {
                switch (menuIndex) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (i == 2) {
                            // systemStr01Image is a strip of 6 equal rows. While confirming, only row 2
                            // of this menu slides by offsetA. Rows 2 and 3 are indented 10 px less
                            // than rows 0 and 1.
                            drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                    labelLeft + 32 + offsetA + 10, y + 64 + rowPitch * i, 17);
                        } else if (i >= 2) {
                            if (i == 3) {
                                // Row 3 takes strip 4, skipping strip 3.
                                drawRegion(systemStr01Image, 0, (i + 1) * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                        labelLeft + 32 + 10, y + 64 + rowPitch * i, 17);
                            } else {
                                drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                        labelLeft + 32 + 10, y + 64 + rowPitch * i, 17);
                            }
                        } else {
                            drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                    labelLeft + 32 + 20, y + 64 + rowPitch * i, 17);
                        }
                        // Runs inside the row loop, so offsetA drops once per row: 4 per frame
                        // here. With offsetA 8, the slide ends on the second frame and
                        // updateMusic() fires once.
                        if (scrollDone && --offsetA <= 0) {
                            offsetA = 0;
                            confirmFlag = false;
                            scrollDone = false;
                            updateMusic();
                        }
                        break;
                    default:
                }
            } else if (i >= 2) {
                if (i == 3) {
                    drawRegion(systemStr01Image, 0, (i + 1) * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                            labelLeft + 32 + 10, y + 64 + rowPitch * i, 17);
                } else {
                    drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                            labelLeft + 32 + 10, y + 64 + rowPitch * i, 17);
                }
            } else {
                drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                        labelLeft + 32 + 20, y + 64 + rowPitch * i, 17);
            }
        }
        if (confirmed) {
            screenGraphics.drawImage(cloudArrow, 58 + blinkFrame + 30, y + 65 + rowPitch * menuIndex, 20);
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

    private void drawFiveRowMenu(int x, int y) {
        drawInfoPanel(screenGraphics);
        drawBottomBar(2, 1, 32, y + 20);

        int rowPitch = 19;
        for (int i = 0; i < 5; i++) {
            drawRepeatedBar(screenGraphics, panelImage, 101, y + 57 + rowPitch * i, 93);
            int labelLeft = 90;
            if (i >= 3) {
                labelLeft = 100;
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
                            drawRegion(systemStr01Image, 0, (i - 1) * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                    labelLeft + 32 + offsetA + 10, y + 58 + rowPitch * i, 17);
                        } else if (i == 2) {
                            drawRegion(systemStr01Image, 0, 5 * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                    labelLeft + 32 + 20, y + 58 + rowPitch * i, 17);
                        } else if (i < 2) {
                            drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                    labelLeft + 32 + 20, y + 58 + rowPitch * i, 17);
                        } else if (i > 2) {
                            if (i == 4) {
                                drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                        labelLeft + 32 + 10, y + 58 + rowPitch * i, 17);
                            } else {
                                drawRegion(systemStr01Image, 0, (i - 1) * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                                        labelLeft + 32 + 10, y + 58 + rowPitch * i, 17);
                            }
                        }
                        // Also inside the row loop, so offsetA drops 5 per frame in the five-row
                        // menu.
                        if (scrollDone && --offsetA <= 0) {
                            offsetA = 0;
                            confirmFlag = false;
                            scrollDone = false;
                            updateMusic();
                        }
                        break;
                    default:
                }
            } else if (i == 2) {
                drawRegion(systemStr01Image, 0, 5 * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                        labelLeft + 32 + 20, y + 58 + rowPitch * i, 17);
            } else if (i < 2) {
                drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                        labelLeft + 32 + 20, y + 58 + rowPitch * i, 17);
            } else if (i > 2) {
                if (i == 4) {
                    drawRegion(systemStr01Image, 0, i * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                            labelLeft + 32 + 10, y + 58 + rowPitch * i, 17);
                } else {
                    drawRegion(systemStr01Image, 0, (i - 1) * (systemStr01Image.getHeight() / 6), systemStr01Image.getWidth(), systemStr01Image.getHeight() / 6, 0,
                            labelLeft + 32 + 10, y + 58 + rowPitch * i, 17);
                }
            }
        }
        if (confirmed) {
            screenGraphics.drawImage(cloudArrow, 58 + blinkFrame + 30, y + 60 + rowPitch * menuIndex, 20);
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
        if (currentStageId == 0) {
            // In stage 0, header 5 is drawn from sheet row 6, skipping row 5. Other stages use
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
            drawArrowImage(44 - arrowBob, 221, (byte) 2);
            drawArrowImage(186 + arrowBob, 221, (byte) 3);
            tickAnimation(2);
        }
    }

    private static void tickAnimation(int n) {
        // Treats 0 as 1 so the modulo below can never throw ArithmeticException.
        if (n == 0) {
            n = 1;
        }
        if ((++arrowTick % n) == 0) {
            // arrowBob ping-pongs between -1 and 3. The two arrows in drawSlotScreen move
            // apart and together in mirror image.
            if (arrowReverse == false) {
                arrowBob++;
                if (arrowBob > 2) {
                    arrowReverse = true;
                }
            } else {
                arrowBob--;
                if (arrowBob < 0) {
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
     * Only headerRow matters. The position is fixed at (97, 60) whatever headerLeft and headerTop
     * are, and 97 is always returned.
     */
    private static int drawSlotHeader(int headerLeft, int headerTop, int headerRow) {
        drawRegion(slotsImage, 0, headerRow * (slotsImage.getHeight() / 7), slotsImage.getWidth(), slotsImage.getHeight() / 7, 0, 97, 58 + 2, 20);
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
                if (currentStageId != 0) {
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
                if (currentStageId != 0) {
                    int cursorRowY;
                    // In a non-zero stage, index 5 uses sheet row 6, skipping row 5. drawSlotIcon
                    // applies the same shift to its column.
                    if (selectedIdx == 5) {
                        cursorRowY = drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx + 1);
                    } else {
                        cursorRowY = drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                    }
                    for (int i = 0; i < 6; i++) {
                        if (i == selectedIdx) continue;
                        if (i < selectedIdx) {
                            drawSlotIcon(100, i);
                        } else if (i > selectedIdx) {
                            drawSlotIcon(cursorRowY + 2, i);
                        }
                    }
                    if (selectedIdx == 5) {
                        drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx + 1);
                    } else {
                        drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                    }
                } else {
                    int cursorRowY = drawCursorItem(g, 39, 93 + (selectedIdx - inputMode) * fireKey + 5, selectedIdx);
                    // Mode 0 at menu level 1 walks 7 entries instead of 6.
                    for (int i = 0; i < 7; i++) {
                        if (i == selectedIdx) continue;
                        if (i < selectedIdx) {
                            drawSlotIcon(95, i);
                        } else if (i > selectedIdx) {
                            drawSlotIcon(cursorRowY + 2, i);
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

    private static void drawOptionList(Graphics g, int listLeft, int listTop, int mult, int[] defeatedFlags, int[] imgIds) {
        // The box height is imgIds.length * (rowHeight + 2). Rows advance by rowHeight alone, so
        // the box is 2 px taller per row than the rows it holds.
        drawWindow(g, listLeft, listTop, 40, imgIds.length * (rowHeight + 2));
        for (int i = 0; i < imgIds.length; i++) {
            int color;
            // The highlighted row is the one whose index equals defeatedFlags[optionRow], so optionRow
            // must be a valid index into that array. 16777215 is 0xFFFFFF, used for every other
            // row.
            if (i == defeatedFlags[optionRow]) {
                color = 8126447;
            } else {
                color = 16777215;
            }
            drawGlyphs(spriteFrames[imgIds[i]], g, listLeft + 5 + rowHeight, listTop + 5 + i * rowHeight, 50, 2, color);
        }
    }

    private void handleQuantityInput(byte tradeMode) {
        switch (tradeMode) {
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
                } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                    if (buyQuantity == 0) {
                        return;
                    } else if (!buyPending) {
                        PlayerStats playerStats = units[0];
                        SaveRecord stack = getEntryAt(cursorIndex);
                        int count = stack.amount;
                        // Too few in the stack: the stack is left untouched and the pending and
                        // insufficient flags select the notice state. The next confirm or cancel
                        // clears both flags.
                        if (count < buyQuantity) {
                            buyPending = true;
                            buyInsufficient = true;
                            // nothing sold, nothing paid
                            return;
                        } else if (itemTab == 1) {
                            cacheReady = false;
                            removeEquipment(stack.entry);
                            buildFilteredList(itemTab);
                            buyPending = false;
                            quantityPromptOpen = false;
                            phase = 1;
                        } else if (stack.amount > buyQuantity) {
                            for (int i = 0; i < buyQuantity; i++) {
                                stack.amount--;
                            }
                            buyPending = true;
                            buyInsufficient = false;
                        } else {
                            removeItem(stack.entry);
                            buildFilteredList(itemTab);
                            buyPending = false;
                            quantityPromptOpen = false;
                            phase = 1;
                        }
                        playerStats.addCoins(buyCost);
                    } else {
                        if (buyInsufficient) {
                            buyInsufficient = false;
                            quantityPromptOpen = false;
                        }
                        buyPending = false;
                        quantityPromptOpen = false;
                    }
                } else if (isKeyDown(131072) | menuRightKeyTouched()) {
                    if (buyPending) {
                        if (buyInsufficient) {
                            buyInsufficient = false;
                            quantityPromptOpen = false;
                        }
                        buyPending = false;
                        quantityPromptOpen = false;
                    } else {
                        buyQuantity = 1;
                        quantityPromptOpen = false;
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
                } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                    if (quantity == 0) {
                        return;
                    } else if (!sellPending) {
                        PlayerStats playerStats = units[0];
                        int currentGold = playerStats.coins;
                        if (currentGold < goldCost) {
                            sellPending = true;
                            helpShown = true;
                        } else if (isLevelUnlocked(itemTab)) {
                            SpeechBubble.addTextPanel(120, 160, 17);
                        } else {
                            Drop itemToSell = getDropAt(cursorIndex);
                            short itemId = itemToSell.id;
                            byte itemType = itemToSell.type;
                            for (int i = 0; i < inventory.size(); i++) {
                                SaveRecord ownedStack = (SaveRecord) inventory.elementAt(i);
                                // Checks the stack cap before anything changes. If an existing
                                // stack of the same id has one of types 0, 1, 2, 3, 5 or 10 and
                                // would pass 999, the whole purchase is refused with icon 6. Other
                                // types are not capped here.
                                if (ownedStack.entry.id == itemId
                                        && (itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3 || itemType == 5 || itemType == 10)
                                        && ownedStack.amount + quantity > 999) {
                                    SpeechBubble.addTextPanel(120, 160, 6);
                                    return;
                                }
                            }
                            if (isLevelUnlocked(itemTab)) {
                                SpeechBubble.addTextPanel(120, 160, 17);
                            } else {
                                sellPending = true;
                                helpShown = false;
                                // Adds copies one at a time so the level check can stop the loop
                                // partway through. If the loop runs to the end, the full goldCost
                                // is charged once afterwards.
                                for (int i = 0; i < quantity; i++) {
                                    addItemWithNotice(itemToSell);
                                    if (isLevelUnlocked(itemTab)) {
                                        SpeechBubble.addTextPanel(120, 160, 17);
                                        // Charges for the i + 1 copies added. With goldCost 300,
                                        // quantity 3 and a stop at i = 1, the charge is 300 / 3 * 2
                                        // = 200.
                                        playerStats.addCoins(-(goldCost / quantity * (i + 1)));
                                        return;
                                    }
                                }
                                playerStats.addCoins(-goldCost);
                            }
                        }
                    } else {
                        if (helpShown) {
                            helpShown = false;
                            quantityPromptOpen = false;
                        }
                        sellPending = false;
                        quantityPromptOpen = false;
                    }
                } else if (isKeyDown(131072) | menuRightKeyTouched()) {
                    if (sellPending) {
                        if (helpShown) {
                            helpShown = false;
                            quantityPromptOpen = false;
                        }
                        sellPending = false;
                        quantityPromptOpen = false;
                    } else {
                        quantity = 1;
                        quantityPromptOpen = false;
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
                } else if (isKeyDown(1114624) | menuLeftKeyTouched()) {
                    if (dialogChoice == 0) {
                        return;
                    } else {
                        SaveRecord stack = getEntryAt(cursorIndex);
                        boolean equipped = false;
                        Drop dr = stack.entry;
                        PlayerStats unitStats = units[categoryIndex];
                        for (int i = 0; i < unitStats.equipment.length; i++) {
                            // Equipment is matched by reference (==), not by id. An equipped entry
                            // is refused with icon 16 and the stack is not changed.
                            if (unitStats.equipment[i] == dr) {
                                equipped = true;
                                break;
                            }
                        }
                        if (equipped) {
                            SpeechBubble.addTextPanel(120, 160, 16);
                        } else if (stack.amount > dialogChoice) {
                            for (int i = 0; i < dialogChoice; i++) {
                                stack.amount--;
                            }
                            amountDialogOpen = false;
                            phase = 1;
                        } else if (stack.amount <= dialogChoice) {
                            removeItem(stack.entry);
                            buildFilteredList(itemTab);
                            amountDialogOpen = false;
                            phase = 1;
                        }
                    }
                } else if (isKeyDown(131072) | menuRightKeyTouched()) {
                    dialogChoice = 1;
                    amountDialogOpen = false;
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
                            String tagPair = str.substring(i, i + 2);
                            if (tagPair.endsWith("<R")) {
                                i++;
                            } else if (tagPair.endsWith("<Y")) {
                                i++;
                            } else if (tagPair.endsWith("<B")) {
                                i++;
                            } else if (tagPair.endsWith("<G")) {
                                i++;
                            } else if (tagPair.endsWith("<Z")) {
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

    /**
     * Draws the bubbles that live on the play screens and drops the finished ones: the damage
     * numbers (kinds 0 to 2), kinds 3 and 4, the pickup notices (5 and 9) and the miss marker (6).
     * Kinds 7, 8, 10 and 11 are drawn and removed by the loops of the screens that show them.
     */
    private static void refreshStates() {
        short i = 0;
        while (i < messages.size()) {
            SpeechBubble bubble = (SpeechBubble) messages.elementAt(i);
            if (bubble.kind == 7 || bubble.kind == 8 || bubble.kind == 10 || bubble.kind == 11) {
                ++i;
                continue;
            }
            bubble.draw(screenGraphics);
            if (bubble.isFinished()) {
                messages.removeElementAt(i);
            } else {
                ++i;
            }
        }
    }

    // Lets the stream readers throw what they catch without declaring it: runtime exceptions and
    // errors go out unchanged, a checked one is wrapped with its text (CLDC has no cause).
    // Callers write "throw sneakyThrow(e)" so the compiler sees the method end.
    static RuntimeException sneakyThrow(Throwable thrown) {
        if (thrown instanceof RuntimeException) {
            throw (RuntimeException) thrown;
        }
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        throw new RuntimeException(thrown.toString());
    }

    // Confirms the exit prompt of the main menu: the run loop ends and destroys the MIDlet.
    static void confirmChoice() {
        exitRequested = true;
    }

    // Raises the "press OK to continue" prompt that paint shows until FIRE/5 is pressed.
    private void pauseGame() {
        this.dirty = true;
    }

    // True when the current stage uses image index: its a.bin mask has the bit of stageIndex set,
    // the same test loadImage makes.
    private static boolean isStageVisited(int index) {
        return (FrameSet.usedFlags[index] & 1L << stageIndex) != 0L;
    }

    // True for the party kinds in colorTable (5 the hero, 6 and 3 the allies), the kinds that the
    // monsters fight.
    static boolean isEnemyKind(int kind) {
        for (int i = 0; i < colorTable.length; i++) {
            if (colorTable[i] == kind) {
                return true;
            }
        }
        return false;
    }

    // True when the actor is a monster: its kind is one of the enemy kinds in shopItemIds.
    static boolean isPlayerActor(Actor actor) {
        for (int i = 0; i < shopItemIds.length; i++) {
            if (shopItemIds[i] == actor.kind) {
                return true;
            }
        }
        return false;
    }

    // Copies the four bounds of map sprite slot into out, four shorts per slot in spriteBounds.
    static void readBounds(short slot, short[] out) {
        System.arraycopy(spriteBounds, slot << 2, out, 0, 4);
    }
    // --- The play world: actor pool, map objects, cutscene, camera and the world draw ---------

    /** Size of the actor pool; an actor's id is its index in actors. */
    private static final int POOL_SIZE = 64;
    /** Bit of objFlags: the slot waits to be opened (8) or asked for (queueEvent) to be placed. */
    private static final int HELD = 16;

    /**
     * Per map slot: 8 = opened by a room-clear trigger, 16 = HELD, 1024 = used up (its actor was
     * killed or its cutscene ran), so it is not placed again in this visit.
     */
    static int[] objFlags;
    /** Screen rectangle in world pixels (left, top, right, bottom), kept by updateCamera. */
    static short[] viewRect = new short[4];
    /** Set by a cutscene controller (kind 17) until its tracks have played. */
    static boolean cutsceneActive;
    static Actor cutsceneActor;
    /** Map slot of the running cutscene controller. */
    static int cutsceneSlot;
    /** Animation group (spriteFrameData index) of the running cutscene; -1 = none. */
    static int currentRoom = -1;
    /** Key frame of the running cutscene, sceneTick / 3; a new controller sets -1. */
    static int eventFrame;
    /** While set, actors skip their logic and only cutscene participants animate. */
    static boolean playerLocked;

    static {
        actors = new Actor[POOL_SIZE];
        for (int i = 0; i < POOL_SIZE; i++) {
            actors[i] = new Actor();
        }
        actorIndex = new short[POOL_SIZE];
        prevActorIndex = new short[POOL_SIZE];
        drawOrderNext = new short[POOL_SIZE];
        actorIds = new int[POOL_SIZE];
        actorCount = -1;
    }

    /**
     * Takes a free actor from the pool, links it at the head of the actorCount chain and inits it
     * with map slot slot (-1 for none). A spawn (setUpByCaller) gets a bare actor that the caller
     * fills and activates; a map placement is activated here and recorded in spriteStates.
     * Returns null when all POOL_SIZE actors are in use.
     */
    static Actor takeFreeActor(int slot, boolean setUpByCaller) {
        for (int i = 0; i < POOL_SIZE; i++) {
            Actor a = actors[i];
            if (a.id >= 0) {
                continue;
            }
            a.init(i, slot);
            a.dataIndex = -1;
            a.keyIndex = 0;
            actorIndex[i] = (short) actorCount;
            prevActorIndex[i] = -1;
            if (actorCount >= 0) {
                prevActorIndex[actorCount] = (short) i;
            }
            actorCount = i;
            if (!setUpByCaller) {
                a.activate();
                spriteStates[slot] = (short) i;
            }
            return a;
        }
        return null;
    }

    /**
     * Frees actor id and unlinks it from the chain. Its own link is kept, so a loop that stands on
     * it still reaches the rest of the chain. A negative or already free id does nothing.
     */
    static void releaseActor(int id) {
        if (id < 0 || !actors[id].release()) {
            return;
        }
        int prev = prevActorIndex[id];
        int next = actorIndex[id];
        if (prev >= 0) {
            actorIndex[prev] = (short) next;
        } else {
            actorCount = next;
        }
        if (next >= 0) {
            prevActorIndex[next] = (short) prev;
        }
        int slot = actors[id].slotIndex;
        if (slot >= 0 && slot < spriteStates.length && spriteStates[slot] == id) {
            spriteStates[slot] = -1;
        }
    }

    /**
     * Places the actor of map slot slot unless the slot is used up or its actor is live. The
     * initial placement also skips HELD slots that are not opened yet; a door asks for its slot
     * with initial false.
     */
    static void queueEvent(int slot, boolean initial) {
        int flags = objFlags[slot];
        if ((flags & 1024) != 0 || spriteStates[slot] >= 0
                || initial && (flags & HELD) != 0 && (flags & 8) == 0) {
            return;
        }
        takeFreeActor(slot, false);
    }

    // Parameter index of map slot slot (the shorts after the record's 22-byte head), or -1.
    private static int slotParam(int slot, int index) {
        int off = spriteOffsets[slot];
        if (index >= spriteData[off + 9] >> 1) {
            return -1;
        }
        return (short) readBigEndian(spriteData, off + 22 + (index << 1), 2);
    }

    /**
     * Per-slot state of the map just read: no slot has an actor, and the slots that appear only
     * on demand are HELD: the exits a room-clear trigger (kind 37) opens (params 1..4) and the
     * slot a door (kind 20) asks for when the hero touches it (param 5).
     */
    private static void initSprites() {
        objFlags = new int[spriteCount];
        for (int i = 0; i < spriteCount; i++) {
            spriteStates[i] = -1;
        }
        for (int i = 0; i < spriteCount; i++) {
            int kind = spriteData[spriteOffsets[i] + 2];
            for (int p = 1; p <= 5; p++) {
                int target = -1;
                if (kind == 37 && p <= 4 || kind == 20 && p == 5) {
                    target = slotParam(i, p);
                }
                if (target >= 0 && target < spriteCount) {
                    objFlags[target] |= HELD;
                }
            }
        }
    }

    // Places every map slot that is not HELD; setupActors adds the party afterwards.
    private static void initActors() {
        for (int i = 0; i < spriteCount; i++) {
            queueEvent(i, true);
        }
    }

    /** Animation group of map slot slot's sprite id (animGroupIds), or -1. */
    static int slotToIdOf(int slot) {
        for (int u = 0; u < animGroupCount; u++) {
            if (animGroupIds[u] == spriteIds[slot]) {
                return u;
            }
        }
        return -1;
    }

    // Track of the running cutscene group for map slot slot's sprite, or -1.
    private static int trackOf(int slot) {
        if (slot < 0) {
            return -1;
        }
        for (int v = 0; v < animIds[currentRoom].length; v++) {
            if (animIds[currentRoom][v] == spriteIds[slot]) {
                return v;
            }
        }
        return -1;
    }

    /** True while a cutscene runs. */
    static boolean transitioning() {
        return cutsceneActive;
    }

    /** During a cutscene only the actors with a track in it animate. */
    static boolean canAct(Actor actor) {
        return actor.dataIndex >= 0;
    }

    /**
     * One cutscene tick. The first tick binds each live actor to its track; then eventFrame
     * advances one key frame per three ticks, except while a cutscene dialogue holds it
     * (Actor.soundPlayed). The cutscene ends after the last key of its longest track.
     */
    private static void tickCutscene() {
        if (eventFrame < 0) {
            sceneTick = 0;
            if (currentRoom >= 0) {
                for (int i = actorCount; i >= 0; i = actorIndex[i]) {
                    actors[i].dataIndex = trackOf(actors[i].slotIndex);
                    actors[i].keyIndex = 0;
                }
            }
        } else if (!Actor.soundPlayed) {
            sceneTick++;
        }
        eventFrame = sceneTick / 3;
        int last = -1;
        for (int v = 0; currentRoom >= 0 && v < spriteFrameData[currentRoom].length; v++) {
            byte[] keys = spriteFrameData[currentRoom][v];
            if (keys.length >= 9 && (keys[keys.length - 9] & 255) > last) {
                last = keys[keys.length - 9] & 255;
            }
        }
        if (eventFrame > last) {
            cutsceneActive = false;
            return;
        }
        activeActorCount = 0;
        for (int i = actorCount; i >= 0; i = actorIndex[i]) {
            actorIds[activeActorCount++] = i;
        }
        for (int k = 0; k < activeActorCount; k++) {
            Actor a = actors[actorIds[k]];
            if (a.id >= 0 && a.dataIndex >= 0) {
                a.tickEvents();
            }
        }
    }

    /**
     * One tick of the play world (screen 8): opened exits are placed, a cutscene advances, every
     * live actor updates once, the death sequence steps and the camera follows the hero.
     */
    private static void updateSlots() {
        paused = false;
        for (int i = 0; i < spriteCount; i++) {
            if ((objFlags[i] & 8) != 0) {
                queueEvent(i, false);
            }
        }
        if (cutsceneActive) {
            tickCutscene();
        }
        playerLocked = cutsceneActive;
        // Ids are copied first, so actors released or spawned during the pass do not disturb it.
        activeActorCount = 0;
        for (int i = actorCount; i >= 0; i = actorIndex[i]) {
            actorIds[activeActorCount++] = i;
        }
        for (int k = 0; k < activeActorCount; k++) {
            actors[actorIds[k]].update();
        }
        Actor.tickDeath();
        updateCamera();
    }

    /** Menus and messages over the play world (screens 9, 10, 25 to 48) show it frozen. */
    private static void tickMoveEffectFrame() {
        paused = true;
    }

    // Centres the camera on the hero within the room (map layer 0) and keeps viewRect with it.
    private static void updateCamera() {
        if (Actor.hero != null) {
            cameraX = (Actor.hero.posX >> 8) - 120;
            cameraY = (Actor.hero.posY >> 8) - 160;
        }
        cameraX = Math.max(0, Math.min(cameraX, (mapWidths[0] << 4) - 240));
        cameraY = Math.max(0, Math.min(cameraY, (mapHeights[0] << 4) - 320));
        viewRect[0] = (short) cameraX;
        viewRect[1] = (short) cameraY;
        viewRect[2] = (short) (cameraX + 240);
        viewRect[3] = (short) (cameraY + 320);
    }

    /**
     * Cell index (row * width + col) of the collision layer, map layer 2, or -1 outside the
     * map. Actor reads the cell in mapTiles[2]: a negative value is passable.
     */
    static int tileAt(int col, int row) {
        if (col < 0 || row < 0 || col >= mapWidths[2] || row >= mapHeights[2]) {
            return -1;
        }
        return row * mapWidths[2] + col;
    }

    /**
     * The play world under the HUD: the back tile layer, the actors from the lowest layer key up,
     * the front tile layer, then the flash frame of Actor.drawBackdrop.
     */
    private void drawBackdrop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        drawMapLayer(g, 0, tileImages);
        drawCursor = -1;
        for (int i = actorCount; i >= 0; i = actorIndex[i]) {
            Actor a = actors[i];
            a.layer = (a.posY >> 8) + a.depth;
            int prev = -1;
            int cur = drawCursor;
            while (cur >= 0 && actors[cur].layer <= a.layer) {
                prev = cur;
                cur = drawOrderNext[cur];
            }
            drawOrderNext[i] = (short) cur;
            if (prev < 0) {
                drawCursor = i;
            } else {
                drawOrderNext[prev] = (short) i;
            }
        }
        for (int i = drawCursor; i >= 0; i = drawOrderNext[i]) {
            actors[i].draw(g);
        }
        drawMapLayer(g, 1, decorImages);
        Actor.drawBackdrop(g);
    }

    /**
     * Draws the visible cells of map layer layer. A cell holds a tile number (255 = empty);
     * tiles are 16x16, numbered row by row through the stage's sheets in order.
     */
    private static void drawMapLayer(Graphics g, int layer, Image[] sheets) {
        int width = mapWidths[layer];
        for (int row = cameraY >> 4; row < mapHeights[layer] && row <= (cameraY >> 4) + 20; row++) {
            for (int col = cameraX >> 4; col < width && col <= (cameraX >> 4) + 15; col++) {
                int tile = mapTiles[layer][row * width + col] & 255;
                for (int i = 0; tile != 255 && i < sheets.length && sheets[i] != null; i++) {
                    int columns = sheets[i].getWidth() >> 4;
                    int count = columns * (sheets[i].getHeight() >> 4);
                    if (tile < count) {
                        drawRegion(sheets[i], tile % columns << 4, tile / columns << 4, 16, 16, 0,
                                (col << 4) - cameraX, (row << 4) - cameraY, 20);
                        break;
                    }
                    tile -= count;
                }
            }
        }
    }

    /** Kind 36, the combo counter, is a HUD piece (frame set 36, like cloudBar): screen space. */
    static boolean isPlayerKind(int kind) {
        return kind == 36;
    }

    /** Every kind takes part in hits except the effects, projectiles and markers of excludedIds. */
    static boolean isSolidActor(Actor actor) {
        for (int i = 0; i < excludedIds.length; i++) {
            if (excludedIds[i] == actor.kind) {
                return false;
            }
        }
        return true;
    }

    /** True when no enemy-side monster is left in the room (kind 37 then opens its exits). */
    static boolean isBusy() {
        for (int i = actorCount; i >= 0; i = actorIndex[i]) {
            Actor a = actors[i];
            if (isPlayerActor(a) && a.team == 1 && a.state != 28) {
                return false;
            }
        }
        return true;
    }

    /**
     * A hit with one of the hero's listed sequences (property row 9), or the end of the big skill
     * effect (kind 30), shows Actor.drawBackdrop's flash frame.
     */
    static void triggerPending() {
        Actor.cinematic = true;
    }

    // The stage's corner flash and combo bar stop, and no flash frame is left pending.
    private static void resetEffects() {
        flashing = false;
        barState = 0;
        Actor.cinematic = false;
    }

    // Map objects and the cutscene of the stage being let go.
    private static void resetObjects() {
        objFlags = null;
        cutsceneActive = false;
        cutsceneActor = null;
        currentRoom = -1;
        playerLocked = false;
    }

    private static void resetTimers() {
        sceneTick = 0;
        eventFrame = -1;
    }
}
