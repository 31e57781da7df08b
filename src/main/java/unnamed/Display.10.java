package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable
{
	static final int[] colorTable;
	static Vector messages;
	static ScoreSubmitter hero;
	static boolean exitRequested;
	static Image[] buttonImages;
	static Image[] iconImages;
	static Image logoImage;
	static Image[] iconImages2;
	static byte borderLeft;
	static byte borderTop;
	static byte borderRight;
	static Image arrowImage;
	private static int barOffset;
	static int screenId;
	static Graphics screenGraphics;
	static int cameraX;
	boolean dirty;
	static boolean fireHeld;
	private static Image panelImage;
	private static byte choice;
	private static boolean confirmed;
	private static int altIndex;
	private static int arrowBoxes[][];
	static final byte iconIds[];
	private static byte cursorPos2;
	private static byte nameState;
	private static byte menuSelect;
	private static byte hintState;
	private static byte buttonOffsets[][];
	private byte cursor2;
	private static boolean busy;
	private static byte pendingAction;
	private static int[] purchaseIndices;
	static PlayerStats[] units;
	private static Image cardBack;
	static Image[] numberImages;
	private static Image[] buttonImages4;
	private static Image hudImageC;
	private static Image flameImage;
	private static Image barImage3;
	private static short[][] enemySpawns;
	private static Image hudImageF;
	private static Image backdropImage;
	private static Image[] helpImageSet1;
	private static Image[] helpImageSet2;
	private static Image[] helpImageSet3;
	private static Image fontImage2;
	private static short[][] enemyStats;
	static int lastKey;
	private static int lastAction;
	private static short[][] statTable;
	static byte[][][] fontData;
	private static Image coinImage2;
	private static int shakeOffset2;
	private static int cursor4;
	private static int[] menuItemsMain;
	private static int[] menuItemsAlt;
	private static int[] menuItemsShop;
	private static int[] menuItemsBuy;
	private static byte pendingAction2;
	private static boolean confirming2;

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

			boolean trigger = isKeyDown(1114624) | checkHit4();

			int keyCopy = lastKey;

			// Confirm opens the option list only on screen 28 and only for the first three
			// entries.
			if (trigger)
			{
				if (screenId == 28)
				{
					cursor4 = 0;

					if (menuSelect < 3)
					{
						hintState = 2;
					}
				}

				return;
			}

			boolean trigger2 = isKeyDown(131072) | checkHit5();

			int actionCopy = lastAction;

			if (trigger2)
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

				changeState(8);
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
									cursor4--;

									if (cursor4 < 0)
									{
										cursor4 = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									cursor4++;

									if (cursor4 > menuItemsMain.length - 1)
									{
										cursor4 = menuItemsMain.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | checkHit4())
							{
								// Item 0 arms the confirmation; item 1 leaves to the menu with the
								// cursor reset.
								switch (cursor4)
								{
									case 0:
										confirming2 = true;

										break;
									case 1:
										cursor4 = 0;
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
									cursor4--;

									if (cursor4 < 0)
									{
										cursor4 = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									cursor4++;

									if (cursor4 > menuItemsAlt.length - 1)
									{
										cursor4 = menuItemsAlt.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | checkHit4())
							{
								switch (cursor4)
								{
									case 0:
										confirming2 = true;

										break;
									case 1:
										cursor4 = 0;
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
									cursor4--;

									if (cursor4 < 0)
									{
										cursor4 = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									cursor4++;

									if (cursor4 > menuItemsAlt.length - 1)
									{
										cursor4 = menuItemsMain.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | checkHit4())
							{
								switch (cursor4)
								{
									case 0:
										confirming2 = true;

										break;
									case 1:
										cursor4 = 0;
										confirming2 = false;
										hintState = 1;

										break;
								}
							}

							break;
					}

					boolean o = isKeyDown(131072) | checkHit5();

					int cc = lastAction;

					if (o)
					{
						if (confirming2)
						{
							confirming2 = false;

							return;
						}

						cursor4 = 0;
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
									cursor4--;

									if (cursor4 < 0)
									{
										cursor4 = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									cursor4++;

									if (cursor4 > menuItemsShop.length - 1)
									{
										cursor4 = menuItemsShop.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | checkHit4())
							{
								// In this list, item 0 moves on to the purchase state 4.
								switch (cursor4)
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
								boolean o = isKeyDown(131072) | checkHit5();
								int cc = lastKey;
								int c = lastAction;

								if (o)
								{
									cursor4 = 0;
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
									cursor4--;

									if (cursor4 < 0)
									{
										cursor4 = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									cursor4++;

									if (cursor4 > menuItemsBuy.length - 1)
									{
										cursor4 = menuItemsBuy.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | checkHit4())
							{
								switch (cursor4)
								{
									case 0:
										hintState = 4;

										break;
									case 1:
										cursor4 = 0;
										hintState = 1;

										break;
								}
							}
							else
							{
								boolean o = isKeyDown(131072) | checkHit5();
								int cc = lastKey;
								int c = lastAction;

								if (o)
								{
									cursor4 = 0;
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
									cursor4--;

									if (cursor4 < 0)
									{
										cursor4 = 0;
									}
								}
							}
							else if (isKeyDown(4098))
							{
								if (!confirming2)
								{
									cursor4++;

									if (cursor4 > menuItemsBuy.length - 1)
									{
										cursor4 = menuItemsBuy.length - 1;
									}
								}
							}
							else if (isKeyDown(1114624) | checkHit4())
							{
								switch (cursor4)
								{
									case 0:
										hintState = 4;

										break;
									case 1:
										cursor4 = 0;
										hintState = 1;

										break;
								}
							}
							else
							{
								boolean o = isKeyDown(131072) | checkHit5();
								int cc = lastKey;
								int c = lastAction;

								if (o)
								{
									cursor4 = 0;
									confirming2 = false;
									hintState = 1;
								}
							}

							break;
					}

					boolean o = isKeyDown(131072) | checkHit5();

					int c = lastAction;

					if (o)
					{
						if (confirming2)
						{
							confirming2 = false;

							return;
						}

						cursor4 = 0;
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
				cursorPos2--;

				if (cursorPos2 < 0)
				{
					// cursorPos2 wraps at both ends of iconIds.
					cursorPos2 = (byte) (iconIds.length - 1);

					return;
				}

				return;
			}

			if (isKeyDown(1032))
			{
				cursorPos2++;

				if (cursorPos2 > iconIds.length - 1)
				{
					cursorPos2 = 0;
					return;
				}

				return;
			}

			if (isKeyDown(1114624) | checkHit4())
			{
				// menuSelect is passed offset by one, so entry 0 goes in as 1.
				placeSlotItem(cursorPos2, (byte) 2, (short) (menuSelect + 1));

				hintState = 1;

				return;
			}

			boolean trigger4 = isKeyDown(131072) | checkHit5();
			int lastKeyCopy = lastAction;

			if (trigger4)
			{
				hintState = 1;
			}

			return;
		}

		if (hintState == 4)
		{
			// Each entry buys one level of its own upgrade, capped at 4. The cost row (23, 24 or
			// 25 of statTable) is indexed by the current level, so rows need entries 0..3. Icon 9
			// means bought, 10 means not enough money, 11 means already at the cap.
			if (isKeyDown(1114624) | checkHit4())
			{
				if (menuSelect == 0)
				{
					if (units[0].firstUpgradeLevel < 4)
					{
						boolean a;

						if (units[0].money >= statTable[23][units[0].firstUpgradeLevel])
						{
							units[0].money -= statTable[23][units[0].firstUpgradeLevel];
							units[0].firstUpgradeLevel++;

							if (units[0].firstUpgradeLevel > 4)
							{
								units[0].firstUpgradeLevel = 4;
							}

							a = true;
						}
						else
						{
							a = false;
						}

						if (a)
						{
							SpeechBubble.addIconAt(120, 160, 9);
						}
						else
						{
							SpeechBubble.addIconAt(120, 160, 10);
						}
					}
					else
					{
						SpeechBubble.addIconAt(120, 160, 11);
					}
				}
				else if (menuSelect == 1)
				{
					if (units[0].secondUpgradeLevel < 4)
					{
						boolean b;

						if (units[0].money >= statTable[24][units[0].secondUpgradeLevel])
						{
							units[0].money -= statTable[24][units[0].secondUpgradeLevel];
							units[0].secondUpgradeLevel++;

							if (units[0].secondUpgradeLevel > 4)
							{
								units[0].secondUpgradeLevel = 4;
							}

							b = true;
						}
						else
						{
							b = false;
						}

						if (b)
						{
							SpeechBubble.addIconAt(120, 160, 9);
						}
						else
						{
							SpeechBubble.addIconAt(120, 160, 10);
						}
					}
					else
					{
						SpeechBubble.addIconAt(120, 160, 11);
					}

					return;
				}
				else if (menuSelect == 2)
				{
					if (units[0].thirdUpgradeLevel < 4)
					{
						boolean a;

						if (units[0].money >= statTable[25][units[0].thirdUpgradeLevel])
						{
							units[0].money -= statTable[25][units[0].thirdUpgradeLevel];
							units[0].thirdUpgradeLevel++;

							if (units[0].thirdUpgradeLevel > 4)
							{
								units[0].thirdUpgradeLevel = 4;
							}

							a = true;
						}
						else
						{
							a = false;
						}

						if (a)
						{
							SpeechBubble.addIconAt(120, 160, 9);
						}
						else
						{
							SpeechBubble.addIconAt(120, 160, 10);
						}
					}
					else
					{
						SpeechBubble.addIconAt(120, 160, 11);
					}

					return;
				}

				return;
			}

			boolean trigger5 = isKeyDown(131072) | checkHit5();
			int lastKeyCopy1 = lastAction;

			if (trigger5)
			{
				hintState = 1;
			}
		}
	}

	private void paintUpgradeScreen(Graphics graphics, boolean update)
	{
		// The unit is captured before input runs, so a cursor2 change below takes effect on the
		// next frame.
		PlayerStats unit = units[cursor2];

		// update marks the frame that also draws the background and arrows and handles input. The
		// message loop below may clear it.
		if (update) drawMenuBackground(screenGraphics, 0);

		drawInfoPanel(graphics);
		graphics.drawImage(backdropImage, 100, 96, 20);

		// Level is capped at 99, so one of the three help images is always drawn.
		if (units[cursor2].level < 20)
		{
			graphics.drawImage(helpImageSet1[cursor2], 118, 126, 36);
		}
		else if (units[cursor2].level < 40)
		{
			graphics.drawImage(helpImageSet2[cursor2], 118, 126, 36);
		}
		else if (units[cursor2].level < 100)
		{
			graphics.drawImage(helpImageSet3[cursor2], 118, 126, 36);
		}

		drawRepeatedBar(screenGraphics, panelImage, 110, 81, 70);
		graphics.drawImage(coinImage2, 118, 83, 20);

		if (update)
		{
			// Arrows only appear once a second or third unit is unlocked. shakeOffset2 is doubled
			// and pushes each arrow outward from the panel.
			if ((Keys.thirdUnitUnlocked || Keys.secondUnitUnlocked) && (cursor2 != 0 || Keys.thirdUnitUnlocked || Keys.secondUnitUnlocked))
			{
				// cursor 0: right arrow only
				if (cursor2 == 0 && (Keys.thirdUnitUnlocked || Keys.secondUnitUnlocked))
				{
					drawArrowImage(187 + (shakeOffset2 << 1), 107, (byte) 3);
					tickAnimation(1);
				}
				// cursor 1 with both other units unlocked: both arrows
				else if (cursor2 == 1 && (Keys.thirdUnitUnlocked && Keys.secondUnitUnlocked))
				{
					drawArrowImage(187 + (shakeOffset2 << 1), 107, (byte) 3);
					drawArrowImage(85 - (shakeOffset2 << 1), 107, (byte) 2);
					tickAnimation(1);
				}
				// cursor 1: left arrow only
				else if (cursor2 == 1 && (Keys.thirdUnitUnlocked || Keys.secondUnitUnlocked))
				{
					drawArrowImage(85 - (shakeOffset2 << 1), 107, (byte) 2);
					tickAnimation(1);
				}
				// cursor 2: left arrow only
				else if (cursor2 == 2)
				{
					drawArrowImage(85 - (shakeOffset2 << 1), 107, (byte) 2);
					tickAnimation(1);
				}
			}
		}

		if (!busy)
		{
			drawRepeatedBar(screenGraphics, panelImage, 90, 141, 120);
			graphics.drawImage(buttonImages4[0], 99, 140, 24);
			drawNumber(buttonImages4[1], units[cursor2].levelUpCost, 140, 140, 0, 1, graphics);
		}
		else
		{
			drawRegion(hudImageC, enemySpawns[5][0], enemySpawns[5][1], enemySpawns[5][2], enemySpawns[5][3], 0, 59, 86, 20);
			drawPanelFrameOn(graphics, 33, 56, 120, 59);
			drawRepeatedBar(screenGraphics, panelImage, 132, 226, 60);
			graphics.drawImage(flameImage, 97, 227, 20);
			// power is shown in tenths: 250 is drawn as 25.
			drawNumber(numberImages[1], units[cursor2].power / 10, 109 + enemySpawns[4][2] + 0, 228, 0, 0, graphics);
			graphics.drawImage(hudImageF, barOffset + 3, 227, 0);
			// barImage3 holds three equal horizontal strips. A 30-pixel-high image gives strips at
			// y 0, 10 and 20, each 10 high.
			drawRegion(barImage3, 0, 0 * (barImage3.getHeight() / 3), barImage3.getWidth(), barImage3.getHeight() / 3, 0, 175, 167, 0);
			drawRegion(barImage3, 0, 1 * (barImage3.getHeight() / 3), barImage3.getWidth(), barImage3.getHeight() / 3, 0, 102, 167, 0);
			drawRegion(barImage3, 0, 2 * (barImage3.getHeight() / 3), barImage3.getWidth(), barImage3.getHeight() / 3, 0, 147, 167, 0);
			ScrollLayout.drawItemRows(graphics, 88, 181, 160, ScrollLayout.computeBottom(3), units[cursor2].level + 1);
			drawRepeatedBar(screenGraphics, panelImage, 93, 147, 120);
			graphics.drawImage(buttonImages4[0], 102, 147, 24);
			drawNumber(buttonImages4[1], units[cursor2].levelUpCost, 138, 147, 0, 1, graphics);
			drawRegion(hudImageC, enemySpawns[0][0], enemySpawns[0][1], enemySpawns[0][2], enemySpawns[0][3], 0, 154 - buttonImages4[0].getWidth(), 134, 24);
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

			drawRegion(fontImage2, 0, enemyStats[2][1] + 22, enemyStats[2][2], 11, 0, 88, 173, 20);
			drawNumber(numberImages[3], units[cursor2].topLeftStat, 126, 175, 0, 1, graphics);
			drawRegion(fontImage2, 21, enemyStats[5][1], enemyStats[5][2], 11, 0, 152, 173, 20);
			drawNumber(numberImages[3], units[cursor2].topRightStat, 190, 175, 0, 1, graphics);
			drawRegion(fontImage2, enemyStats[8][0], enemyStats[8][1], enemyStats[8][2], 11, 0, 88, 190, 20);
			drawNumber(numberImages[3], units[cursor2].middleLeftStat, 126, 192, 0, 1, graphics);
			drawRegion(fontImage2, enemyStats[6][0], enemyStats[6][1], enemyStats[6][2], 11, 0, 152, 190, 20);
			drawNumber(numberImages[3], units[cursor2].middleRightStat, 190, 192, 0, 1, graphics);
			drawRegion(fontImage2, enemyStats[3][0], enemyStats[3][1], enemyStats[3][2], 11, 0, 88, 207, 20);
			drawNumber(numberImages[3], units[cursor2].bottomLeftStat, 126, 209, 0, 1, graphics);
			drawRegion(fontImage2, enemyStats[4][0], enemyStats[4][1], enemyStats[4][2], 11, 0, 152, 207, 20);
			drawNumber(numberImages[3], units[cursor2].bottomRightStat, 190, 209, 0, 1, graphics);
		}

		drawBottomBar(2, 1, 32, 56);

		if (pendingAction != 0)
		{
			// pendingAction runs 1..4 here and indexes purchaseIndices at pendingAction - 1, so
			// that array needs four entries.
			SpeechBubble.drawText(graphics, fontData[purchaseIndices[pendingAction - 1]], 120, 160);
		}

		{
			short index1 = 0;

			for (; index1 < messages.size(); index1++)
			{
				final SpeechBubble message = (SpeechBubble) messages.elementAt(index1);

				if (message.kind != 7)
				{
					continue;
				}

				boolean messageHandled = false;

				message.draw(screenGraphics);

				if (isKeyDown(1245696) | checkHit5())
				{
					messages.removeElementAt(index1);
				}

				messageHandled = false;
				// After drawing the first kind-7 message, update is cleared, so this frame's key
				// handling below is skipped and the message owns the input.
				update = messageHandled;

				break;
			}
		}

		boolean trigger6 = hasStateFlag(1);

		if (trigger6)
		{
			drawDialog(screenGraphics);
			handleInput();
		}

		if (update)
		{
			if (!busy)
			{
				// Back resets cursor2 so the screen reopens on unit 0.
				if (isKeyDown(131072) | checkHit5())
				{
					cursor2 = 0;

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
					int lastKey = lastAction;

					if (m | checkHit4())
					{
						// levelBonuses is indexed by level + 1. This guard keeps the index at most
						// 99, so the table needs entries 0..99.
						if (unit.level + 1 > 99)
						{
							SpeechBubble.addIconAt(120, 160, 14);

							return;
						}

						// Entering busy mode tallies the next level's bonus without consuming it;
						// ScrollLayout.reset restarts the row list for the new content.
						busy = true;

						StatBonus statBonus = PlayerStats.levelBonuses[unit.level + 1];

						StatBonus.tally(statBonus);
						ScrollLayout.reset();

						return;
					}

					boolean go = isKeyDown(260);
					int goKey = lastKey;
					// Box 0 of arrowBoxes is the left arrow; box altIndex is the right arrow
					// below.
					go |= hitTestRegion(0, arrowBoxes);

					if (go)
					{
						// With both units unlocked, cursor2 steps and is clamped to
						// 0..units.length-1. With one unlocked, it jumps straight between 0 and
						// that unit's index.
						if (Keys.thirdUnitUnlocked && Keys.secondUnitUnlocked)
						{
							cursor2--;

							if (cursor2 < 0)
							{
								cursor2 = 0;

								return;
							}
						}
						else if (Keys.thirdUnitUnlocked && !Keys.secondUnitUnlocked)
						{
							if (cursor2 == 2)
							{
								cursor2 = 0;

								return;
							}

							cursor2 = 0;

							return;
						}
						else if (Keys.secondUnitUnlocked && !Keys.thirdUnitUnlocked)
						{
							if (cursor2 == 1)
							{
								cursor2 = 0;

								return;
							}

							cursor2 = 0;

							return;
						}
					}
					else
					{
						boolean go2 = isKeyDown(1032);
						lastKey = lastAction;

						go2 |= hitTestRegion(altIndex, arrowBoxes);

						if (go2)
						{
							if (Keys.thirdUnitUnlocked && Keys.secondUnitUnlocked)
							{
								cursor2++;

								if (cursor2 > units.length - 1)
								{
									cursor2 = (byte) (units.length - 1);

									return;
								}
							}
							else if (Keys.thirdUnitUnlocked && !Keys.secondUnitUnlocked)
							{
								if (cursor2 == 0)
								{
									cursor2 = 2;

									return;
								}

								cursor2 = 2;

								return;
							}
							else if (Keys.secondUnitUnlocked && !Keys.thirdUnitUnlocked)
							{
								if (cursor2 == 0)
								{
									cursor2 = 1;

									return;
								}

								cursor2 = 1;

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
					if (isKeyDown(131072) | checkHit5())
					{
						busy = false;

						return;
					}

					boolean go3 = isKeyDown(1114624);
					int lastKey = lastAction;
					go3 |= checkHit4();
					int l = lastKey;

					if (go3)
					{
						pendingAction = 1;

						return;
					}

					return;
				}
				else if (pendingAction == 1)
				{
					if (isKeyDown(1114624) | checkHit4())
					{
						StatBonus bonus2 = PlayerStats.levelBonuses[unit.level + 1];

						// Money is checked before requirements, so a player short on both sees
						// pendingAction 2. A failed check leaves all stats untouched.
						if (units[0].money < unit.levelUpCost)
						{
							pendingAction = 2;

							return;
						}

						if (!StatBonus.meetsRequirements(bonus2))
						{
							pendingAction = 3;

							return;
						}

						// Money always comes from units[0], whichever unit is levelling. The bonus
						// is consumed and tallied before level++ because bonus2 was looked up for
						// the old level + 1.
						units[0].money -= unit.levelUpCost;
						StatBonus.consume(bonus2);
						StatBonus.tally(bonus2);
						ScrollLayout.reset();
						unit.level++;

						if (unit.level > 99)
						{
							unit.level = 99;
						}

						unit.recomputeGains();

						// keep the current health and mana across the stat recomputation
						int hp = unit.health;
						short mp = unit.mana;

						unit.recomputeStats((byte) 0);
						unit.health = hp;
						unit.mana = mp;
						pendingAction = 4;

						// At level 99 the flow exits busy mode at once with icon 14 instead of
						// showing the pendingAction 4 result.
						if (unit.level >= 99)
						{
							pendingAction = 0;
							busy = false;

							SpeechBubble.addIconAt(120, 160, 14);

							return;
						}

						return;
					}

					if (isKeyDown(131072) | checkHit5())
					{
						pendingAction = 0;

						return;
					}

					int m_1 = lastAction;
					int a_1 = lastKey;

					return;
				}
				else if (pendingAction == 2 || pendingAction == 3 || pendingAction == 4)
				{
					// Results 2, 3 and 4 stay up until dismissed. Dismissing returns to the
					// preview, still in busy mode.
					if (isKeyDown(1180168) | checkHit5())
					{
						pendingAction = 0;
					}
					else
					{
						int m_2 = lastAction;
						int a_2 = lastKey;

						return;
					}
				}
			}
		}
	}
	
}
