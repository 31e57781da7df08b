package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Every field is static, so all Display instances share one set of screen, menu and shop state.
 * That state keeps its values for as long as the class stays loaded.
 */
public final class Display extends Canvas implements Runnable {
	private static int[] shopItemIds;
	static final int[] colorTable;
	static final int[] bonusIds;
	private static int[] tierTable;
	private static int[] pendingIds;
	private static int[] pendingCodes;
	private static boolean paused;
	private static int[] listedIds;
	static Scene currentStage;
	static Vector messages;
	private static int blinkFrame;
	static short[] scratch;
	private static boolean cameraLocked;
	static short cursorX4;
	static short cursorY2;
	static boolean fingerDown;
	private static int lastKey2;
	private static boolean loading;
	private static int frameCount;
	private static int shakeOffset;
	private static byte backgroundStage;
	private static GameScene currentScene;
	static ScoreSubmitter hero;
	private static long lastHideTime;
	private static Image background2;
	static Image[] buttonImages;
	static Image[] iconImages;
	static Image[] iconImages2;
	private static short[][] spawnPoints;
	private static short[][] exitPoints;
	private static Image cloudImage;
	private static int key;
	private static int actionType;
	private static boolean dialogOpen2;
	private static byte barState;
	private static byte barFrame;
	private static boolean attacking;
	private static byte flashStep;
	private static byte animFrame2;
	private static byte cursorPos;
	private static int loadProgress;
	private static int animTick3;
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
	private static Image[] imageFrames;
	private static Image[] iconFrames;
	private static Image[] digitFrames;
	private static Image fontImage;
	private static Image knobImage;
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
	private static byte blinkTimer2;
	private static byte phase2;
	private static byte choice;
	private static boolean confirmed;
	private static short cursorX;
	private static short cursorSlot;
	private static byte cursorStep2;
	private static Image bannerImage3;
	static Image coinImage;
	private static Image barFill;
	private static Image barTick;
	private static Image barBorder;
	private static byte animFrame3;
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
	static final byte[] iconIds;
	private static byte cursorPos2;
	static short[] rankBuffer;
	private static byte gridCols2;
	private static byte gridRows2;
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
	private static boolean dirty3;
	static Vector inventory;
	private static short loadedCount;
	private static byte cost;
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
	private static Image arrowImage4;
	private static Image gemSlotImage;
	private static Image gaugeImageB;
	private static Image hudImageC;
	private static Image flameImage;
	private static Image barImage3;
	private static short[][] enemySpawns;
	private static short[][] enemyStats;
	private static Image backdrop;
	private static Image cursorImage;
	private static Image alertImage;
	private static Image badgeImage2;
	private static Image badgeImage1;
	private static Image[] menuSmallBackImages;
	private static Image hudImage2;
	private static Image headerImage;
	private static Image[] cardCorners;
	private static Image[] explosionFrames;
	private static Image[] menuSmallBack3Images;
	private static Font menuFont;
	private static boolean fontLoaded;
	private static int[] keyQueue;
	private static int lastSelection;
	static int lastKey;
	static int menuPage;
	private static int lastAction;
	private static int[][] hitZones;
	private static int[][] enemyBoxes;
	private static byte[] hitDamage;
	private static byte[] dropRates;
	private static int[] itemOrder;
	static boolean dirty2;
	static boolean rightActive;
	static boolean musicOn;
	static boolean cinematic;
	private static int pendingEvent;
	private static Player music;
	private static int menuMode;

	// Starting values of the screen, menu, item and resource state
	static {
		// Not in ascending order: 8 precedes 7, and 3, 5 and 6 are absent. An id therefore cannot
		// serve as an index into this array.
		shopItemIds = new int[] { 0, 1, 2, 4, 8, 7, 9, 10, 11, 12, 13, 14, 15 };
		colorTable = new int[] { 5, 6, 3 };
		bonusIds = new int[] { 16 };
		tierTable = new int[] { 0, 1, 5, 6, 2 };
		// Empty arrays rather than null, so a loop over them runs zero times and needs no null
		// check.
		pendingIds = new int[0];
		pendingCodes = new int[0];
		paused = false;
		listedIds = new int[] { 30 };
		currentStage = null;
		messages = new Vector();
		blinkFrame = 0;
		scratch = new short[4];
		cameraLocked = false;
		cursorX4 = -1;
		cursorY2 = -1;
		fingerDown = false;
		lastKey2 = -1;
		loading = false;
		frameCount = 0;
		shakeOffset = 4;
		backgroundStage = 0;
		currentScene = null;
		hero = null;
		lastHideTime = 0L;
		background2 = null;
		buttonImages = new Image[3];
		iconImages = new Image[2];
		iconImages2 = new Image[3];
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
		attacking = false;
		flashStep = 0;
		animFrame2 = 0;
		cursorPos = 0;
		loadProgress = 0;
		animTick3 = 0;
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
		arrowImage2 = null;
		autoMemoryImage = null;
		autoTopTipsImage = null;
		bannerImage2 = null;
		arrowImage3 = null;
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
		fontImage = null;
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
		cursorStep2 = 0;
		bannerImage3 = null;
		coinImage = null;
		barFill = null;
		barTick = null;
		barBorder = null;
		animFrame3 = 0;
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
		cursorPos2 = 0;
		// Sized from iconIds, so iconIds must be assigned first. Its 5 entries shifted left by 1
		// give 10 shorts, twice the icon count.
		rankBuffer = new short[iconIds.length << 1];
		gridCols2 = 5;
		gridRows2 = 3;
		nameState = 0;
		menuSelect = 0;
		hintState = 0;
		labelIds = new int[] { 54, 55, 56 };
		valueIds = new int[] { 57, 58, 59 };
		// These three 3×5 id grids continue the run begun by labelIds (54), valueIds and buttonIds
		// (ending at 68) with no gap. bannerIds[r][c] is 69 + 5r + c, iconIds2[r][c] is 84 + 5r +
		// c, and frameIds[r][c] is 99 + 5r + c. Their 3×5 shape matches gridRows2 and gridCols2.
		bannerIds = new int[][] { { 69, 70, 71, 72, 73 }, { 74, 75, 76, 77, 78 }, { 79, 80, 81, 82, 83 } };
		iconIds2 = new int[][] { { 84, 85, 86, 87, 88 }, { 89, 90, 91, 92, 93 }, { 94, 95, 96, 97, 98 } };
		frameIds = new int[][] { { 99, 100, 101, 102, 103 }, { 104, 105, 106, 107, 108 }, { 109, 110, 111, 112, 113 } };
		buttonIds = new int[] { 60, 61, 62, 63, 64, 65, 66, 67, 68 };
		// Four offsets that cover a 2×2 grid on a step of 24: (0,0), (24,0), (0,24) and (24,24).
		buttonOffsets = new byte[][] { { 0, 0 }, { 24, 0 }, { 0, 24 }, { 24, 24 } };
		busy = false;
		pendingAction = 0;
		purchaseIndices = new int[] { 2, 3, 4, 5 };
		// Byte tables such as this one, tileTable, buttonOffsets, hitDamage, dropRates and iconIds
		// only hold -128 to 127. A larger value here needs a wider element type. Negative entries
		// such as -15 are stored as written.
		slotLayout = new byte[][] { { 0, 90, -15 }, { 1, 5, 12 }, { 0, 90, 11 }, { 1, 5, 36 }, { 0, 90, 36 } };
		lastState = 0;
		cursor = 0;
		defaultLevel = 5;
		dirty3 = false;
		// These Vectors are created empty here, as messages is above, so readers see size 0 rather
		// than null.
		inventory = new Vector();
		loadedCount = 0;
		cost = 0;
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
		arrowImage4 = null;
		gemSlotImage = null;
		gaugeImageB = null;
		hudImageC = null;
		flameImage = null;
		barImage3 = null;
		// In every row after the first, the second value equals the second plus fourth values of
		// the row before: 0 + 13 = 13, 39 + 13 = 52 and 52 + 11 = 63. A row appended after the
		// last would therefore start its second value at 63 + 14 = 77.
		enemySpawns = new short[][] { { 0, 0, 48, 13 }, { 0, 13, 25, 13 }, { 0, 26, 25, 13 }, { 0, 39, 25, 13 },
				{ 0, 52, 38, 11 }, { 0, 63, 16, 14 } };
		enemyStats = new short[][] { { 0, 0, 41 }, { 0, 11, 21 }, { 0, 44, 21 }, { 21, 11, 21 }, { 21, 22, 21 },
				{ 21, 33, 21 }, { 21, 44, 21 }, { 21, 55, 21 }, { 21, 66, 21 } };
		backdrop = null;
		cursorImage = null;
		byte[][] tabRects = { { 0, 0, 22, 11 }, { 0, 11, 22, 11 }, { 0, 22, 22, 11 }, { 0, 33, 22, 11 },
				{ 0, 44, 22, 11 } };
		alertImage = null;
		badgeImage2 = null;
		badgeImage1 = null;
		menuSmallBackImages = null;
		hudImage2 = null;
		headerImage = null;
		cardCorners = null;
		explosionFrames = null;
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
		// Nine rows, matching the nine entries of hitDamage and the nine rows of enemyStats. The
		// last row is empty, so reading any field of row 8 throws ArrayIndexOutOfBoundsException.
		// The filled rows come in pairs that share their second and fourth values, such as 290 and
		// 33.
		enemyBoxes = new int[][] {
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
		hitDamage = new byte[] { 1, 14, 6, 9, 8, 8, 8, 8, 8 };
		dropRates = new byte[] { 16, 10, 5, 0 };
		itemOrder = new int[] { 21, 34, 35, 30, 32, 31, 22, 23, 24, 25, 26, 27, 15, 28 };
		dirty2 = false;
		rightActive = false;
		musicOn = false;
		cinematic = false;
		pendingEvent = -1;
		music = null;
		// Nine paths, and index 8 repeats the path at index 4.
		scriptPaths = new String[] { "/op", "/game_menu", "/g", "/m", "/lv1", "/lv2", "/lv3", "/lv4", "/lv1" };
		menuMode = 2;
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
		// mapFrontImages mirrors this table row for row, with the same row count, lengths and
		// numbers, so the two change together.
		mapBackImages = new String[][] {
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
		mapFrontImages = new String[][] {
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
		moveBox2 = null;
		moveBox3 = null;
		buttonImageD = null;
		buttonImageE = null;
		speedTable = new int[] { 11, 10, 7, 7, 5, 15, 11, 10, 7, 6, 5, 3, 2, 1 };
		entryCount = 0;
		selectCount = 0;
		// One Random, created once here, serves the whole class.
		random = new Random();
		cursor3 = 0;
		subState2 = 0;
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
		itemIds2 = new int[] { 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };
		// The 14 points trace the border of a 100 by 69 box clockwise from the top-left. x steps
		// by 25 along the top and bottom, and y steps by 23 down the sides. speedTable, itemIds2
		// and itemOrder also have 14 entries, and stepLength starts at 14.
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
		bannerImage4 = null;
		blueArrow2Image = null;
		barImage4 = null;
		scrollImage = null;
		frameImage = null;
		highlightImage2 = null;
		headerImage2 = null;
		borderImage = null;
		gaugeImage = null;
		heartImage2 = null;
		menuIndex = 0;
		confirmFlag = false;
		scrollDone = false;
		hasThirdOption = false;
		pendingScroll = false;
		// -1 lies below every array index. menuState, dialogState and pendingEvent must be tested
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
		blinkPhase = 0;
		blinkTick = 0;
		blinkReverse = false;
		slotsImage = null;
		slotsFrameImage = null;
		slotsCursorImage = null;
		slotsIconImage = null;
		slotsBackImage = null;
		selectBackImages = new Image[4];
		int[] tabIndicesA = { 0, 1, 2, 3, 4, 5, 6 };
		int[] tabIndicesB = { 0, 1, 2, 3, 4, 5, 6 };
		attackState = 0;
		menuLevel = 0;
		inputMode = 0;
		shakeOffset2 = 0;
		arrowTick = 0;
		arrowReverse = false;
		animTick = 0;
		rowHeight = 16;
		cursorX2 = 0;
		cursorY = 0;
		cursor4 = 0;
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
		menuItemsAlt2 = new int[] { 122, 126 };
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
		dialogChoice = 0;
		confirmPending = false;
		lastSubTab = 0;
		sellPending = false;
		inMenu = false;
		quantity = 1;
		maxSell = 10;
		goldCost = 0;
		helpShown = false;
		buyPending = false;
		buyInsufficient = false;
		selectHelp = 0;
		confirmPending3 = false;
		buyQuantity = 1;
		maxBuy = 99;
		maxQuantity = 1;
		buyCost = 0;
		dialogOpen = false;
		subMenuKind = 1;
		inSubMenu = false;
		select3 = 0;
		String[] categoryNames = { "药", "装", "材" };
		dialogLines = new String[] { "购买金钱", "双倍经验", "人物升级" };
		dialogState = -1;
		layoutY = 170;
	}
}
