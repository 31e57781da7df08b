package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
	private static int[] fullStages;
	static Vector msg;
	private static int loadCounter;
	public static Image[] stageImages;
	static byte[] spriteData;
	static int[] spriteOffsets;
	static short[] spriteBounds;
	private static int animGroupCount;
	private static short[] animGroupIds;
	private static byte[] animCounts;
	private static short[][] animIds;
	static byte[][][] animFrames;
	static int frameCount;
	static Actor focusActor;
	private static boolean inTown;
	private static int spriteCount;
	static int[] spriteIds;
	static short spawnX;
	static short spawnY;
	static boolean spawnFlip;
	static int currentStage;
	static int currentEntry;
	static short[] spriteStates;
	static DialogBox dialog;
	static boolean paused;
	static Image[] iconImages;
	static Image backImage;
	static byte subState;
	static boolean soundOn;
	private static int loadStep;
	static Graphics screenGraphics;
	static int tick;
	boolean running;
	static boolean repaintNeeded;
	static int pressedKeys;
	private static Image logoImage;
	private static Image titleImage;
	private static Image menuBackImage;
	private static Image menuFrameImage;
	private static Image menuCursorImage;
	private static Image menuTextImage;
	private static Image splashImage;
	private static Image startImage;
	static Image dialogImage;
	private static Image bottomImage;
	private static Actor titleActor;
	private static Image taskTitleImage;
	static Image plusImage;
	private static Image colorStarImage;
	private static Image grayStarImage;
	private static Image taskDoneImage;
	private static Image moneyBackImage;
	private static Image shopTitleImage;
	private static Image buySellImage;
	static final byte[] iconIds;
	static short[] itemCounts;
	static Vector inventory;
	static StageMap stageMap;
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
	private static Image[] statusImages;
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
	static Image arrowImage;
	private static Image taskBackImage;
	private static Image[] taskIconImages;
	private static Image taskFrameImage;
	private static Image[] mapImages;
	private static Image[] mapIconImages;
	private static Image[] mapMarkImages;
	private static Image mapBackImage;
	private static Image[] cursorImages;
	private static Image saveBackImage;
	private static Image saveFrameImage;
	private static Image[] saveIconImages;
	private static Image helpImage;
	private static Image helpBackImage;
	private static Image optionImage;
	private static Image optionBackImage;
	private static Image optionIconImage;
	static int cameraX;
	static int cameraY;
	private static int pointerX;
	private static int pointerY;
	private static int[][] buttonRects;
	private static int spriteResourceId;
	private static byte[] resourceTable;
	private static int resourceCount;
	private static String[] strings;
	private static Image loadingImage;
	private static byte[] loadingSteps;
	private static int[] extraFullStages;
	static boolean leftAllyGone;
	static boolean rightAllyGone;
	static boolean autoSaved;
	static boolean stageChanging;
	private static int nextStageId;
	private static int nextEntryId;
	private static short[][] properties;
	static byte[][][] fontData;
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
	private static Image[] selectBackImages;
	public static int expScale;

	// A hit on a touch button consumes the pointer position.
	private static boolean touchedButton1() {
		if (isPointInRect(pointerX, pointerY, buttonRects[1][0], buttonRects[1][1], buttonRects[1][2], buttonRects[1][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		
		return false;
	}

	private static boolean touchedButton3() {
		if (isPointInRect(pointerX, pointerY, buttonRects[3][0], buttonRects[3][1], buttonRects[3][2], buttonRects[3][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		return false;
	}

	private static boolean touchedButton4() {
		if (isPointInRect(pointerX, pointerY, buttonRects[4][0], buttonRects[4][1], buttonRects[4][2], buttonRects[4][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		return false;
	}
	
	private static boolean touchedButton5() {
		if (isPointInRect(pointerX, pointerY, buttonRects[5][0], buttonRects[5][1], buttonRects[5][2], buttonRects[5][3])) {
			pointerY = -3;
			pointerX = -3;
			return true;
		}
		return false;
	}
	
	private static boolean touchedButton6() {
		if (isPointInRect(pointerX, pointerY, buttonRects[6][0], buttonRects[6][1], buttonRects[6][2], buttonRects[6][3])) {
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
		DataInputStream inStream = openResource("/c.bin", spriteResourceId);
		int dataLength = getResourceSize(spriteResourceId);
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
		spriteCount = readInt(spriteData, 0, 2);
		spriteOffsets = new int[spriteCount];
		
		// Four bounds per sprite at index i << 2, so sprite 2 uses spriteBounds[8..11].
		spriteBounds = new short[spriteCount << 2];
		spriteIds = new int[spriteCount];

		int offset = 2;
		for (int i = 0; i < spriteCount; i++) {
			spriteOffsets[i] = offset;
			// Only the low 16 bits of the 4-byte value are kept by the cast to short.
			spriteIds[i] = (short) readInt(spriteData, offset + 4, 4);
			spriteBounds[i << 2] = (short) readInt(spriteData, offset + 10 + 3 + 1, 2);
			spriteBounds[(i << 2) + 1] = (short) readInt(spriteData, offset + 12 + 3 + 1, 2);
			spriteBounds[(i << 2) + 2] = (short) readInt(spriteData, offset + 14 + 3 + 1, 2);
			spriteBounds[(i << 2) + 3] = (short) readInt(spriteData, offset + 16 + 3 + 1, 2);
			// each record starts with its 2-byte length, excluding a 6-byte header
			int id_length = readInt(spriteData, offset, 2);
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
			animFrames = new byte[animGroupCount][][];
			for (int u = 0; u < animGroupCount; u++) {
				animGroupIds[u] = readShort2(spriteData, offset);
				offset += 2;
				animCounts[u] = spriteData[offset++];
				animIds[u] = new short[animCounts[u]];
				animFrames[u] = new byte[animCounts[u]][];
				for (int v = 0; v < animCounts[u]; v++) {
					animIds[u][v] = readShort2(spriteData, offset);
					offset += 2;
					byte frames = spriteData[offset++];
					// 9 bytes per frame
					animFrames[u][v] = new byte[frames * 9];
					copyBytes(spriteData, offset, animFrames[u][v]);
					offset += animFrames[u][v].length;
				}
			}
		}

	}

	private static byte[] copyBytes(byte[] src, int srcPos, byte[] dst) {
		System.arraycopy(src, srcPos, dst, 0, dst.length);
		return dst;
	}

	private static short readShort2(byte[] buffer, int startPos) {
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
			n = readInt(resourceTable, resId - 1 << 2, 4);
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
		resetInput();
		if (stageChanging) {
			currentStage = nextStageId;
			currentEntry = nextEntryId;
		}
		stageChanging = false;
		try {
			if (loadStep <= 0) {
				loadStep = 1;
				loadCounter = 0;
			} else if (loadStep < 2) {
				unloadStage();
				// Stage 0 is the town; see inTown below.
				if (currentStage == 0) {
					if (moveBoxImage == null) {
						moveBoxImage = loadImage("/tigerMoveBox2.img");
					}
					if (moveBoxShadowImage == null) {
						moveBoxShadowImage = loadImage("/tigerMoveBox3.img");
					}
					loadTownImages();
					clearArray(Scene.images);
					Scene.images = null;
				} else {
					clearMoveImages();
					Scene.release();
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
				if (systemStrImage2 == null)
					systemStrImage2 = loadImage("/systemStr2.img");
				if (systemStrImage3 == null)
					systemStrImage3 = loadImage("/systemStr3.img");
				if (shopTitleImage == null)
					shopTitleImage = loadImage("/shopTypeTitle.img");
				if (buySellImage == null)
					buySellImage = loadImage("/buyorsell.img");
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
				
				if (taskTitleImage == null) {
					taskTitleImage = loadImage("/taskSystemName.img");
				}
				if (plusImage == null) {
					plusImage = loadImage("/jia.img");
				}
				if (colorStarImage == null) {
					colorStarImage = loadImage("/colorStar.img");
				}
				if (grayStarImage == null) {
					grayStarImage = loadImage("/grayStar.img");
				}
				if (taskDoneImage == null) {
					taskDoneImage = loadImage("/taskOKstr.img");
				}
				loadTaskData();
				showStage();
				// Jumps straight to 91; the numbers in between are never used.
				loadStep = 91;
			} else if (loadStep == 91) {
				if (currentStage != 0) {
					loadBattleImages();
				}
				loadStep = 92;
			} else if (loadStep == 92) {
				loadStep = 93;
				loadEffects();

			} else if (loadStep == 93) {
				loadStep = 94;
				if (currentStage != 0) {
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
				initStage();
				resetCamera();
				if (currentStage == 0)
					inTown = true;
				else
					inTown = false;
				initActors();

				if (currentStage != 0) {
					// Passing true refills the allies' HP and MP.
					setupActors(true);
				}
				changeState(8);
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
			logError("CGame LoadLevel", e);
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
		Actor.reset();
		resetInput();
		if(stageChanging)
		{
			currentStage = nextStageId;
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
				if(currentStage!=0)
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
				initStage();
				initActors();
				resetCamera();
				setupActors(false);
				System.out.print("\u8f7d\u5165 OK \n");
				changeState(8);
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
		drawImageRegion(loadingImage, 0, 0, loadingImage.getWidth() - loadingSteps[inx], loadingImage.getHeight(), 0, 95, 290, 20);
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
		taskTitleImage = null;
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
		clearArray(taskIconImages);
		taskFrameImage = null;
		clearArray(mapImages);
		clearArray(mapIconImages);
		clearArray(mapMarkImages);
		skillBackImage = null;
		skillIconImage = null;
		skillFrameImage = null;
		clearArray(itemImages);
		itemImages = null;
		clearArray(equipImages);
		equipImages = null;
		clearArray(statusImages);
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
		clearArray(saveIconImages);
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
						loadMap(stage, false);
						return;
					}
				}
			}
			// In town only stages 3, 5, 6 and 33 are loaded in full. Visited stages, listed stages
			// and stage 36 reach here too but get no loadMap call while currentStage is 0.
			if (currentStage == 0) {
				if (stage == 5 || stage == 6 || stage == 3
						|| stage == 33) {								
					loadMap(stage, true);								
				}
			} else {
				loadMap(stage, true);					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupActors(boolean loadPropertyTable) {
		if (Actor.player == null) {
			// Positions are fixed point with 8 fractional bits, e.g. spawnX 10 becomes 2560.
			Actor actor = Actor.spawn(5, 0,
					spawnX << 8, spawnY << 8, spawnFlip);
			actor.setAction(0);
			actor.flipX = spawnFlip;
		}

		{
			// Spawning kind 5 must set Actor.player, or this line fails.
			Actor.player.stats = null;
			Actor.player.stats = playerStats[0];
			Actor.lockedAi = false;
			PlayerStats ps = Actor.player.stats;
			// Integer math scaled by 1,000,000 keeps precision. E.g. expScale 100, expNeeded 300,
			// expPool 150: 100,000,000 / 300 = 333,333, times 150 = 49,999,950, divided by
			// 1,000,000 = 49. expNeeded must not be 0, and expScale * 1000000 overflows int once
			// expScale exceeds 2147.
			ps.displayedBar = (short) (expScale * 1000000 / ps.expNeeded * ps.expPool / 1000000);
		}
		boolean flag = loadPropertyTable;
		// loadPropertyTable only decides whether ally HP and MP are refilled and the gone flags
		// cleared.
		if (Keys.hasLeftAlly) {
			if (flag) {
				playerStats[1].currentHp = playerStats[1].maxHp;
				playerStats[1].currentMp = playerStats[1].maxMp;
				leftAllyGone = false;
			}
			// Spawning kind 6 must set Actor.leftAlly for the following line. The same holds for
			// kind 3 and rightAlly below.
			if (!leftAllyGone && Actor.leftAlly == null) {
				Actor actor = Actor.spawn(6, 0, Actor.player.posX,
						Actor.player.posY, false);
				actor.setAction(0);
				Actor.leftAlly.flipY = false;
			}
			if (Actor.leftAlly != null) {
				Actor.leftAlly.stats = null;
				Actor.leftAlly.stats = playerStats[1];
				Actor.leftAlly.team = 0;
			}
		}
		if (Keys.hasRightAlly) {
			if (flag) {
				playerStats[2].currentHp = playerStats[2].maxHp;
				playerStats[2].currentMp = playerStats[2].maxMp;
				rightAllyGone = false;
			}
			if (!rightAllyGone && Actor.rightAlly == null) {
				Actor actor = Actor.spawn(3, 0,
						Actor.player.posX, Actor.player.posY, false);
				actor.setAction(0);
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
		Scene.combo = 0;
		// Re-entering the current stage uses state 23; another stage uses state 7.
		if (stageId == currentStage) {
			changeState(23);
		} else {
			if (currentStage == 0)
				for (short i = 0; i < msg.size(); i = (short) (i + 1)) {
					msg.elementAt(i);
					msg.removeElementAt(i);
				}
			changeState(7);
		}
		
		// The next updateLoad or updateLoadScreen call picks these up through stageChanging.
		nextStageId = stageId;
		nextEntryId = entryId;
		resetInput();
		stageChanging = true;
		// Live stats are copied back into playerStats so setupActors can hand them to the
		// respawned actors.
		if (Actor.player != null && Actor.player.kind == 5) {
			playerStats[0] = Actor.player.stats;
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
		if (currentStage == 0) {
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
			loadMap(6, true);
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
			is.close();
		} catch (IOException ioexception) {
		}
	}

}
