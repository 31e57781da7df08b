package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas subclass that is also a Runnable, so one object can take the MIDP paint and key callbacks
 * and also be handed to a Thread as its body. Nearly all state below is static. It is shared by
 * every MainCanvas instance and lasts as long as the class stays loaded, so a second instance
 * would read and overwrite the first one's values.
 */
public final class MainCanvas extends Canvas implements Runnable {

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

      /**
       * These are blank static finals. The language requires each to be assigned exactly once
       * during class initialization. After that the reference never changes, but the array
       * elements can still be overwritten.
       */
      static final int[] colorTable;
      static final int[] bonusIds;
      private static int[] tierTable;
      private static int[] pendingIds;
      private static int[] pendingCodes;
      private static boolean paused;
      private static int[] listedIds;
      static Scene currentStage;
      /**
       * java.util.Vector synchronizes each method call on its own. A sequence such as size()
       * followed by elementAt() is still not atomic if the run thread and the UI callbacks both
       * touch the same Vector.
       */
      static Vector messages;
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
      static Actor player;
      private static boolean gameStarted;
      private static int focusXOverride;
      private static int focusYOverride;
      private static int focusXFlag;
      private static int focusYFlag;
      static int cursorX3;
      static int frameCounter3;
      static short[] scratch;
      private static int cameraCenterX;
      private static int bonusEnd;
      private static boolean cameraLocked;
      private static int actorSlotCount;
      static int[] slotIndexes;
      static short cursorX4;
      static short cursorY2;
      static boolean dialogOpen;
      static int mode;
      static int subState;
      static short[] delays;
      private static int frameCounter2;
      private static int lastKey2;
      private static boolean loading;
      private static int frameCount;
      private static int shakeOffset;
      private static byte backgroundStage;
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
      static Image shadowImage;
      private static Image[] lianjiImages;
      static Image bannerImage;
      static byte moveStepX;
      static byte focusIndex;
      private static short[][] spawnPoints;
      private static short[][] exitPoints;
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
      static boolean loaded;
      /**
       * Instance fields, unlike the static ones around them, start again at 0, false or null in
       * each new MainCanvas. Values kept here do not carry over to another instance.
       */
      private int playerState;
      private static int actionType;
      private static byte animTick2;
      private static boolean confirmPending;
      private static int coinCount;
      private static boolean dialogOpen2;
      private static byte barState;
      private static byte barFrame;
      private static boolean attacking;
      private static byte flashStep;
      private static byte animFrame2;
      private static byte cursorPos;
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
      private static boolean musicOn2;
      private static byte bonusLevel;
      private Image[] actorImages;
      private static int[] keyCodes;
      static int actionCount;
      private boolean gameOver;
      private static boolean animating;
      private static int frameIndex;
      private static int currentFrame;
      private static int animIndex;
      private static int[][] animFrames;
      private static Image backImageA;
      private static Image backImageB;
      private static Image anyKeyImage;
      private static Image backgroundImage;
      private static Image backImageE;
      private static Image backImageF;
      private static Image backImageG;
      private static Image cloudArrow;
      private static Image gemImage;
      private static Image backImageH;
      private static Image mainBoxImage;
      private static Image armorImage;
      static Image arrowImage2;
      private static Image autoMemoryImage;
      private static Image autoTopTipsImage;
      private static Image bannerImage2;
      private static Image arrowImage3;
      private static Image mainBoxBorderImage;
      private static Image heartImage;
      private static Image bagImage;
      private static Image menuTopBackImage;
      private static Image highlightImage;
      private static Image panelImage;
      private static Image flagImage;
      private static Image[] frameImages;
      private static byte frameCornerW;
      private static byte frameCornerH;
      private static Image[] imageFrames;
      private static byte smallMemoryWidth;
      private static byte smallMemoryHeight;
      private static Image[] iconFrames;
      private static Image[] digitFrames;
      private static Image fontImage;
      private static Image knobImage;
      private int difficulty;
      private int bottomOption;
      private int level;
      private static short cursorStep;
      private static int cloudCount;
      private static boolean cloudsInitialized;
      private static int[] cloudX;
      private static int[] cloudY;
      private static int[] cloudSpeed;
      private static byte[] cloudDirection;
      private static boolean cloudsMoving;
      private static byte[][] tileTable;
      private static byte resultCode;
      private static int rowIndex;
      private static Actor cachedSprite;
      private boolean confirmPending2;
      private boolean exitFlag;
      private static byte keyDelay;
      private static byte keyDelay2;
      private static byte animCounter;
      private static byte animPhase;
      private static byte blinkTimer2;
      private static byte phase2;
      private short[] attackTargets;
      private short[] keyCodesB;
      private static byte choice;
      private static boolean confirmed;
      private static short cursorX;
      private static short cursorSlot;
      private static byte cursorStep2;
      private static Image bannerImage3;
      static Image barFill;
      private static Image barTick;
      private static Image barBorder;
      private static Image barCapImage;
      private static byte animFrame3;
      private static Image barImage;
      private static Image badgeImage;
      private static Image buyOrSellImage;
      private static Camera[] barSprites;
      private static Camera[] iconSprites;
      private static byte exitState;
      private static byte categoryIndex;
      private static int bobOffset;
      private static int bobTimer;
      private static boolean bobDown;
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
      private static int focusIndex2;
      private static int altIndex;
      private static int[][] hitBoxes;
      private static int[][] hitRegions;
      private static int[][] buttonBoxes;
      private static int[][] arrowBoxes;
      private static int[][] commandMapUp;
      private static int[][] commandMapDown;
      /**
       * This is another blank static final that must be assigned once during class initialization.
       * Its elements are bytes, so each ID is limited to -128..127.
       */
      static final byte[] iconIds;
      private static byte cursorPos2;
      static short[] rankBuffer;
      private static byte gridCols2;
      private static byte gridRows2;
      private static byte nameState;
      private static byte menuSelect;
      private static byte hintState;
      private int[] itemIds;
      private static int[] labelIds;
      private static int[] valueIds;
      private static int[][] bannerIds;
      private static int[][] iconIds2;
      private static int[][] frameIds;
      private static int[] buttonIds;
      private static byte[][] buttonOffsets;
      private byte cursor2;
      private static boolean busy;
      private static byte pendingAction;
      private static int[] purchaseIndices;
      private static byte[][] slotLayout;
      private static short selectedIndex;
      private static byte lastState;
      private static byte cursor;
      private static byte defaultLevel;
      private static boolean dirty3;
      /**
       * This Vector has the same rule as the other Vectors here: single calls are synchronized,
       * but compound operations across calls are not.
       */
      static Vector inventory;
      static Camera camera;
      private static short loadedCount;
      private static byte cost;
      private static Vector itemList;
      private static Vector doneTasks;
      private static boolean cacheReady;
      static PlayerStats[] units;
      private static short[] slotIds;
      private static int[] slotValues;
      private static byte[] cardTypes;
      private static byte[] cardLevels;
      private static byte[] cardStates;
      private static byte[] cardFlags;
      private static int currentScore;
      private static int stateFlags;
      private static boolean introDone;
      private static boolean pendingSave;
      private static int goalTotal;
      private static Image[] menuSmallImages;
      private static Image probarImage;
      private static Image shopImageB;
      private static Image[] buttonImages2;
      private static Image cardBack;
      private static Image arrowIcon;
      private static Image emptyIcon;
      private static Image addIconImage;
      private static Image arrowIcon2;
      static Image[] numberImages;
      private static Image arrowImage4;
      private static Image[] iconImages3;
      private static Image[] iconImages22;
      private static byte menuBack4Width;
      private static byte menuBack4Height;
      private static Image[] buttonImages4;
      private static Image gaugeImageA;
      private static byte colOffset;
      private static Image gemSlotImage;
      private static Image gaugeImageB;
      private static Image gaugeImageC;
      private static Image gaugeImageD;
      static Image hudImage;
      private static byte tileWidth;
      private static byte tileHeight;
      private static Image hudImageA;
      private static Image hudImageB;
      private static Image hudImageC;
      private static Image flameImage;
      private static Image barImage3;
      private static short[][] enemySpawns;
      private static Image hudImageF;
      static Image backImage;
      private static Image emptySlotIcon;
      private static Image[] arrowImages;
      private static Image backdropImage;
      private static Image[] helpImageSet1;
      private static Image[] helpImageSet2;
      private static Image[] helpImageSet3;
      private static Image fontImage2;
      private static short[][] enemyStats;
      private static Image[] buttonImages3;
      private static Image[] frameImages2;
      private static Image[] cornerImages;
      private static Image backdrop;
      private static byte frameTileW;
      private static byte frameTileH;
      private static Image barImage2;
      private static Image cursorImage;
      private static Image[] barImages;
      private static byte barInset;
      private static byte barHeight2;
      private static Image effectImageC;
      private static Image mapTitleNameImage;
      private static byte barWidth;
      private static byte barHeight3;
      private static Image alertImage;
      private static Image badgeImage2;
      private static Image badgeImage1;
      private static Image[] menuSmallBackImages;
      private static Image hudImage2;
      private static Image headerImage;
      private static Image[] cardCorners;
      private static Image[] explosionFrames;
      private static byte menuSmallBack2Width;
      private static byte menuSmallBack2Height;
      private static Image[] menuSmallBack3Images;
      private static Font menuFont;
      private static boolean fontLoaded;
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
      static int menuPage;
      private static int lastAction;
      private static int pointerX;
      private static int pointerY;
      private static int[][] hitZones;
      private static int[][] enemyBoxes;
      private static byte[] hitDamage;
      private static int resourceCount;
      private static byte[] resourceTable;
      private static int resourceEntries;
      private static String[] scriptArgs;
      private static byte[] packedFlags;
      private static Image loadingImage;
      private static byte[] dropRates;
      private static int[] itemOrder;
      static boolean dirty2;
      static boolean rightActive;
      static boolean musicOn;
      static boolean cinematic;
      private static int pendingStageId;
      private static int pendingSubId;
      private static short[][] statTable;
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
      private static int pendingEvent;
      /**
       * A javax.microedition.media.Player keeps device audio resources until close() is called on
       * it. Replacing this reference without closing the old Player leaves those resources held.
       */
      private static Player music;
      private static String[] menuMode;
      private static int menuModeValue;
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
      private static Image moveBox2;
      private static Image moveBox3;
      private static Image buttonImageD;
      private static Image buttonImageE;
      private static int[] entryOffsets;
      private static int entryCount;
      private int[] entryHeights;
      private static int slotCount;
      private static Random random;
      private static int cursor3;
      private boolean soundOn;
      private boolean scrolling;
      private static int subState2;
      private static int rowCount;
      private static int tick;
      private static int frameTick;
      private static int stepCount;
      private static int stepLength;
      private static int nextStep;
      private static int stepTarget;
      private static int scrollOffset;
      private static int prevIndex;
      private static int prevPrevIndex;
      private static int[] itemIds2;
      private static int[][] positions;
      private static Image bannerImage4;
      private static Image blueArrow2Image;
      private static Image barImage4;
      private static Image scrollImage;
      private static Image frameImage;
      private static Image highlightImage2;
      private static Image headerImage2;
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
      private static int blinkFrame;
      private static int blinkTick;
      private static boolean blinkReverse;
      private static Image slotsImage;
      private static Image edgeImage;
      private static Image slotImage;
      private static Image backgroundImage2;
      private static Image coinImage2;
      private static Image[] selectBackImages;
      private int selectedItem2;
      private int selectedSlot;
      private static byte attackState;
      private static byte menuLevel;
      private static byte inputMode;
      private static int shakeOffset2;
      private static int arrowTick;
      private static boolean arrowReverse;
      private byte fireKey;
      static int animTick;
      private static int rowHeight;
      private static int cursorX2;
      private static int cursorY;
      private static int cursor4;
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
      private static boolean busy2;
      private static byte dialogChoice;
      private static byte maxQuantity;
      private static byte lastSubTab;
      private static boolean inMenu;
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
      private static byte subMenuKind;
      private static String[] dialogLines;
      private int tick2;
      private static int dialogState;
      /**
       * This field is public, static and not final, so any class can read or write it. Its value
       * is shared by every instance.
       */
      public static int exitRequested2;

}
