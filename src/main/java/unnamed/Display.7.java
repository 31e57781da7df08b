package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
	static final int[] colorTable;
	static Vector messages;
	static Actor player;
	static int unitCount;
	static int frameCounter3;
	static int[] slotIndexes;
	static short cursorX4;
	static short cursorY2;
	static boolean dialogOpen;
	static int mode;
	static int subState;
	static short[] delays;
	static Image[] iconImages2;
	static Image background;
	static Image arrowImage;
	static Image[] bonusIcons;
	static Image[] levelIcons;
	static Graphics screenGraphics;
	boolean dirty;
	static boolean fireHeld;
	static Image arrowImage2;
	private static byte choice;
	private static boolean confirmed;
	private static byte animFrame3;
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
	private static int altIndex;
	private static int[][] hitBoxes;
	private static int[][] hitRegions;
	private static byte gridCols2;
	private static byte gridRows2;
	static Camera camera;
	private static byte cost;
	private static Vector itemList;
	static PlayerStats[] units;
	private static Image[] buttonImages2;
	private static Image emptyIcon;
	private static Image addIconImage;
	private static Image arrowIcon2;
	static Image[] numberImages;
	private static Image[] arrowImages;
	private static Image backdropImage;
	private static Image fontImage2;
	private static short[][] enemyStats;
	private static Image[] barImages;
	private static byte barInset;
	private static byte barHeight2;
	static int lastKey;
	private static int lastAction;
	private static int shakeOffset2;
	private static int cursor4;
	private static int[] subTab0YOffsets;
	private static int[] subTab1YOffsets;
	private static int[] subTab2YOffsets;
	private static byte lastSubTab;
	private static boolean inMenu;
	private static boolean confirmPending3;
	private static byte quantity;
	private static byte buyQuantity;
	
	private void paintMain(Graphics graphics) {
		// The return value is the highest valid page index, which caps pageIndex in phase 1.
		int pageAreaW2 = drawCardPanel(graphics, true, (byte)1);
		drawArrow(graphics, 95, 88, (byte)0);
		// Only the first bubble of kind 7 is drawn. It blocks all phase handling until it is
		// dismissed, because the method returns whether or not it was removed.
		for (short idx = 0; idx < messages.size(); ++idx) {
			SpeechBubble def;
			if ((def = (SpeechBubble)messages.elementAt(idx)).kind == 7) {
				def.draw(screenGraphics);
				// The | operator evaluates both checks on every frame, unlike ||.
				if (isKeyDown(1245696) | this.checkHit4()) {
					messages.removeElementAt(idx);
				}
				return;
			}
		}
		
		switch (phase) {
			case 0: {
				if (isKeyDown(260) | hitTestRegion(0, hitRegions)) {
					Effects.playClick();
					// cost is kept within 0..2. The list is rebuilt, and the page reset, only when
					// the value actually changed. animFrame3 picks the full list or the filtered
					// one.
					if (--cost < 0) {
						cost = 0;
					} else {
						pageIndex = 0;
						if (animFrame3 == 0) {
							buildCategoryList(cost);
						} else {
							buildFilteredList(cost);
						}
					}
					return;
				}
				if (isKeyDown(1032) | hitTestRegion(altIndex, hitRegions)) {
					Effects.playClick();
					if (++cost > 2) {
						cost = 2;
					} else {
						pageIndex = 0;
						if (animFrame3 == 0) {
							buildCategoryList(cost);
						} else {
							buildFilteredList(cost);
						}
					}
					return;
				}
				if (isKeyDown(1118722) | this.checkHit4()) {
					phase = 1;
					column = 0;
					colIndex = 0;
					pageIndex = 0;
					inMenu = true;
					return;
				}
				if (isKeyDown(131137) | this.checkHit5()) {
					changeState(27);
				}
				return;
			}
			case 1: {
				if (isKeyDown(260)) {
					Effects.playClick();
					if (--colIndex < 0) {
						colIndex = 0;
					}
					return;
				} else if (isKeyDown(1032)) {
					Effects.playClick();
					if (++colIndex > gridCols2 - 1) {
						colIndex = (byte)(gridCols2 - 1);
					}
					return;
				} else if (isKeyDown(65)) {
					Effects.playClick();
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
					Effects.playClick();
					// Moving down past the last row advances one page. The page is capped at the
					// value drawCardPanel returned this frame.
					if (++column > gridRows2 - 1) {
						column = (byte)(gridRows2 - 1);
						if (++pageIndex > pageAreaW2) {
							pageIndex = (byte)pageAreaW2;
						}
					}
					return;
				} else if (isKeyDown(1114624) | this.checkHit4()) {
					// The detail menu opens only when the cursor points at an existing entry in
					// itemList, so empty grid cells are ignored.
					if (cursorIndex < itemList.size()) {
						cursor4 = 0;
						phase = 2;
					}
					return;
				} else if (isKeyDown(131072) | this.checkHit5()) {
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
				// follows animFrame3, in the same way as the list builders.
				if (confirmPending3) {
					if (animFrame3 == 0) {
						this.handleInput((byte)1);
					} else {
						this.handleInput((byte)2);
					}
					return;
				}
				switch (lastSubTab) {
					case 0:
						if (isKeyDown(65)) {
							// The sub-menu cursor wraps around at both ends, unlike the grid
							// cursor, which clamps.
							if (--cursor4 < 0) {
								cursor4 = subTab0YOffsets.length - 1;
							}
						} else if (isKeyDown(4098)) {
							if (++cursor4 > subTab0YOffsets.length - 1) {
								cursor4 = 0;
							}
						} else if (isKeyDown(1114624) | this.checkHit4()) {
							Effects.playClick();
							switch (cursor4) {
								// Entry 0 starts a purchase of one item. Entry 1 returns to the
								// grid.
								case 0:
									quantity = 1;
									buyQuantity = 1;
									confirmPending3 = true;
									break;
								case 1:
									phase = 1;
									break;
							}
						}
						break;
					case 1:
						if (isKeyDown(65)) {
							if (--cursor4 < 0) {
								cursor4 = subTab1YOffsets.length - 1;
							}
						} else if (isKeyDown(4098)) {
							if (++cursor4 > subTab1YOffsets.length - 1) {
								cursor4 = 0;
							}
						} else if (isKeyDown(1114624) | this.checkHit4()) {
							Effects.playClick();
							switch (cursor4) {
								case 0:
									quantity = 1;
									buyQuantity = 1;
									confirmPending3 = true;
									break;
								case 1:
									phase = 1;
									break;
							}
						}
						break;
					case 2:
						if (isKeyDown(65)) {
							if (--cursor4 < 0) {
								cursor4 = subTab2YOffsets.length - 1;
							}
						} else if (isKeyDown(4098)) {
							if (++cursor4 > subTab2YOffsets.length - 1) {
								cursor4 = 0;
							}
						} else if (isKeyDown(1114624) | this.checkHit4()) {
							Effects.playClick();
							switch (cursor4) {
								case 0:
									quantity = 1;
									buyQuantity = 1;
									confirmPending3 = true;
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
		graphics.drawImage(arrowIcon2, 79, 79, 20);
		short level = unit.level;
		drawNumber(numberImages[2], level, 81 + arrowIcon2.getWidth() + 1, 78, 0, 0, graphics);
		drawInfoPanel(graphics);
		// arrows towards the other selectable units
		if (style && (Keys.leftHeld || Keys.rightHeld) && (categoryIndex != 0 || (Keys.leftHeld || Keys.rightHeld))) {
			if (categoryIndex == 0 && (Keys.leftHeld || Keys.rightHeld)) {
				drawArrowImage(110 + (shakeOffset2 << 1), 122, (byte)3);
				tickAnimation(1);
			} else if (categoryIndex == 1 && Keys.leftHeld && Keys.rightHeld) {
				drawArrowImage(115 + (shakeOffset2 << 1), 122, (byte)3);
				drawArrowImage(65 - (shakeOffset2 << 1), 122, (byte)2);
				tickAnimation(1);
			} else if (categoryIndex == 1 && (Keys.leftHeld || Keys.rightHeld)) {
				drawArrowImage(65 - (shakeOffset2 << 1), 122, (byte)2);
				tickAnimation(1);
			} else if (categoryIndex == 2) {
				drawArrowImage(65 - (shakeOffset2 << 1), 122, (byte)2);
				tickAnimation(1);
			}
		}
		drawGlyph(fontImage2, 0, enemyStats[0][1], enemyStats[0][2], 11, 0, 123, 113, 20);
		int points;
		// Zero free points shows emptyIcon. Values from 100 up use a different digit set and
		// spacing.
		if ((points = unit.freePoints) == 0) {
			graphics.drawImage(emptyIcon, 135 + enemyStats[0][2] + 10, 113, 20);
		} else if (points < 100) {
			drawNumber(numberImages[1], points, 135 + enemyStats[0][2] + 19, 113, 0, 1, graphics);
		} else {
			drawNumber(numberImages[2], points, 135 + enemyStats[0][2] + 19, 113, -1, 1, graphics);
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
				drawGlyph(fontImage2, 0, enemyStats[1][1] + row * 11, enemyStats[1][2], 11, 0, 145, 167, 20);
			} else {
				drawGlyph(fontImage2, 0, enemyStats[1][1] + row * 11, enemyStats[1][2], 11, 0, 93, 152 + row * 15, 20);
			}
			if (row == 0) {
				// The sum includes the level and is truncated to short.
				value = (short)(unit.strengthBase + unit.attackBonus + unit.equipStrength + unit.level);
			} else if (row == 1) {
				value = (short)(unit.speedBase + unit.defenseBonus + unit.equipAgility + unit.level);
			} else if (row == 2) {
				value = (short)(unit.vitalityBase + unit.speedBonus + unit.equipSpirit + unit.level);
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
		int value2 = 0;
		
		int offset;
		for (row = 0; row < 3; ++row) {
			offset = 0;
			
			if (row == 2) {
				offset = -16;
				value2 = 40;
			} else if (row == 1) {
				value2 = 40;
			} else {
				value2 = 100;
			}
			
			if (row > 0) {
				if (row == 2) {
					drawGlyph(fontImage2, enemyStats[7][0], enemyStats[7][1], enemyStats[7][2], 11, 0, 123, 151 + row * 12 - 38, 20);
				} else {
					drawGlyph(fontImage2, 0, enemyStats[2][1] + row * 11, enemyStats[2][2], 11, 0, 123, 151 + row * 12 - 38, 20);
				}
			} else {
				drawGlyph(fontImage2, 0, enemyStats[2][1] + row * 11, enemyStats[2][2], 11, 0, 84, 151 + row * 14 + offset - 3, 20);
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
				drawBar(graphics, value, width, 143, 154 + row * 12 - 39, value2 + 17, row);
				drawFraction(numberImages[0], value, width, 146, 151 + row * 28 + offset - 52, 0, 0, graphics, 0);
			} else {
				// Row 0 passes kind row + 3, which drawBar renders with its default colours.
				// barImages therefore needs at least four entries.
				drawBar(graphics, value, width, 105, 154 + row * 12 + offset - 4, value2 - 5, row + 3);
				drawFraction(numberImages[0], value, width, 119, 151 + row * 28 + offset, 0, 0, graphics, 0);
			}
		}
		
		// These map each valueList slot to its label row in enemyStats.
		int[] indexMap = {2, 8, 3, 5, 4, 6};
		int[] valueList = {
			unit.magicDefense, unit.defense, unit.dodge, unit.evasion, unit.accuracy, unit.critical
		};
		drawRepeatedBar(screenGraphics, buttonImages2[4], 87, 199, 60);
		drawRepeatedBar(screenGraphics, buttonImages2[4], 142, 199, 60);
		
		for (offset = 0; offset < 2; ++offset) {
			for (row = 0; row < 3; ++row) {
				// index = offset * 3 + row walks valueList column by column. Offset 0 covers
				// entries 0..2 and offset 1 covers entries 3..5.
				byte index = (byte)(offset * 3 + row);
				if (style) {
					// mark the values that the selected stat raises
					width = (byte)index;
					value2 = 201 + row * 12;
					int x = 39 + offset * 55 + 95;
					byte column = exitState;
					
					// exitState picks which stat is trained. The flagged indexes follow valueList
					// order: 0, 1 and 4 for row 0; 2 and 3 for row 1; 0, 1, 3, 4 and 5 for row 2.
					switch (column) {
						case 0:
							if (width != 0 && width != 1 && width != 4) {
								break;
							}
							drawFlagBob(x, value2);
							break;
						case 1:
							if (width != 2 && width != 3) {
								break;
							}
							drawFlagBob(x, value2);
							break;
						case 2:
							if (width != 0 && width != 1 && width != 3 && width != 4 && width != 5) {
								break;
							}
							drawFlagBob(x, value2);
					}
				}
				
				if (offset == 0) {
					if (row == 2) {
						drawGlyph(fontImage2, enemyStats[indexMap[index]][0], enemyStats[indexMap[2]][1], enemyStats[indexMap[2]][2], 11, 0, 19 + row * 55 - 40, 236 + offset * 13, 36);
					} else if (row == 0) {
						drawGlyph(fontImage2, enemyStats[indexMap[index]][0], enemyStats[indexMap[index]][1] + (row + 2) * 11, enemyStats[indexMap[index]][2], 11, 0, 19 + row * 55 + 70, 212 + offset * 13, 36);
					} else {
						drawGlyph(fontImage2, enemyStats[indexMap[index]][0], enemyStats[indexMap[index]][1], enemyStats[indexMap[index]][2], 11, 0, 34 + row * 55, 224 + offset * 13, 36);
					}
				} else {
					drawGlyph(fontImage2, enemyStats[indexMap[index]][0], enemyStats[indexMap[index]][1], enemyStats[indexMap[index]][2], 11, 0, 89 + offset * 55, 184 + row * 12 + 28, 36);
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
		if (hasStateFlag(1) && mode == 1 && subState == 0) {
			drawDialog(screenGraphics);
			handleDialogInput();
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
			} else if (isKeyDown(1114624) | this.checkHit4()) {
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
				if (Keys.leftHeld && Keys.rightHeld) {
					if (--categoryIndex < 0) {
						categoryIndex = 0;
					}
				} else if (Keys.leftHeld && !Keys.rightHeld) {
					if (categoryIndex == 2) {
						categoryIndex = 0;
					} else {
						categoryIndex = 0;
					}
				} else if (Keys.rightHeld && !Keys.leftHeld) {
					if (categoryIndex == 1) {
						categoryIndex = 0;
					} else {
						categoryIndex = 0;
					}
				}
			} else if (isKeyDown(1032) | hitTestRegion(altIndex, hitBoxes)) {
				// When both Keys flags are set, this steps forward and clamps at units.length - 1.
				// With only leftHeld set it jumps to 2, and with only rightHeld set it jumps to 1.
				if (Keys.leftHeld && Keys.rightHeld) {
					if (++categoryIndex > units.length - 1) {
						categoryIndex = (byte)(units.length - 1);
					}
				} else if (Keys.leftHeld && !Keys.rightHeld) {
					if (categoryIndex == 0) {
						categoryIndex = 2;
					} else {
						categoryIndex = 2;
					}
				} else if (Keys.rightHeld && !Keys.leftHeld) {
					if (categoryIndex == 0) {
						categoryIndex = 1;
					} else {
						categoryIndex = 1;
					}
				}
			} else if (isKeyDown(131072) | this.checkHit5()) {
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
		// This draws only the left half of arrowImage2.
		drawGlyph(arrowImage2, 0, 0, arrowImage2.getWidth() / 2, arrowImage2.getHeight(), 0, x, y + bobOffset, 20);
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
		drawGlyph(barImages[0], 0, 0, barInset, barHeight2, 2, barX + barWidth, barY, 24);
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
		
		drawGlyph(barImages[colorKind], 0, 0, barInset, barHeight2, 2, innerX + innerWidth, innerY + 1, 24);
		flushBuffer();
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
}
