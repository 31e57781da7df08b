package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas holding the screen state and the helpers for frames, windows, the slot row and the
 * three-choice panel. Nearly all fields are static, so every instance shares and draws the same
 * state.
 */
public final class Display extends Canvas implements Runnable {
   static Vector messages;
   static int levelIndex;
   static int frameCounter3;
   static int screenId;
   static Graphics screenGraphics;
   private static Camera[] iconSprites;
   private static int currentView;
   private static int layoutModeA;
   private static int layoutModeB;
   static final byte[] iconIds;
   private static byte cursorPos2;
   // Two entries per slot: kind, then id + 1 (0 = empty)
   static short[] rankBuffer;
   private static byte gridCols2;
   private static byte gridRows2;
   private static byte menuSelect;
   private static byte hintState;
   private int[] itemIds;
   private static int[][] bannerIds;
   private static int[] buttonIds;
   private static byte[][] buttonOffsets;
   static PlayerStats[] units;
   private static Image arrowIcon2;
   static Image[] numberImages;
   private static Image gaugeImageA;
   private static byte colOffset;
   private static Image gemSlotImage;
   static Image hudImage;
   private static byte tileWidth;
   private static byte tileHeight;
   private static Image[] arrowImages;
   private static Image backdropImage;
   private static Image[] buttonImages3;
   private static Image[] frameImages2;
   private static byte frameTileW;
   private static byte frameTileH;
   private static Image cursorImage;
   private static Image effectImageC;
   private static Image headerImage;
   private static short[][] statTable;
   static byte[][][] spriteFrames;
   private static Image buttonImageC;
   private static Image blueArrow2Image;
   private static int cursorX2;
   private static int cursorY;
   private static int[] menuItemsMain;
   private static int[] slotColsA;
   private static int[] menuItemsShop;
   private static int[] menuYsA;
   private static int[] menuItemsBuy;
   private static int[] menuYsB;
   private static byte pendingAction2;

   /**
    * Draws a two-pixel border, then tiles hudImage over the interior from the top-left. Tiles that
    * would cross the right or bottom edge are cut down to fit instead of spilling out.
    */
   private static void drawFrame2(Graphics graphics, int x, int y, int w, int h) {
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
      byte tileW1 = tileWidth;
      int startX = 0;
      byte tileH1 = tileHeight;
      int startY = 0;
      for (byte row = 0; row < rows; row++) {
         for (byte col = 0; col < cols; col++) {
            int tileW2 = tileWidth;
            int tileH2 = tileHeight;
            if (x + col * tileWidth + tileWidth > x + w || y + row * tileHeight + tileHeight > y + h) {
               if (col * tileWidth + tileWidth > w) {
                  tileW2 = tileWidth - (col * tileWidth + tileWidth - w);
               }
               if (row * tileHeight + tileHeight > h) {
                  tileH2 = tileHeight - (row * tileHeight + tileHeight - h);
               }
               drawSubImage(hudImage, 0, 0, tileW2, tileH2, 0, x + col * tileWidth, y + row * tileHeight, 20);
            } else {
               graphics.drawImage(hudImage, x + col * tileWidth, y + row * tileHeight, 20);
            }
         }
      }
   }

   /**
    * Draws one corner image in all four corners and tiles frameImages2[1] along the edges and
    * across the interior. Anchors 20, 24, 40 and 36 are Graphics TOP|LEFT, TOP|RIGHT, BOTTOM|RIGHT
    * and BOTTOM|LEFT, so the right and bottom corners are pinned to x + w and y + h without
    * subtracting their size.
    */
   static void drawWindow(Graphics graphics, int x, int y, int w, int h) {
      int width = frameImages2[0].getWidth();
      int height = frameImages2[0].getHeight();
      // Top-Left Corner
      drawSubImage(frameImages2[0], 0, 0, frameImages2[0].getWidth(), frameImages2[0].getHeight(), 0, x, y, 20);
      // Top-Right Corner
      drawSubImage(frameImages2[0], 0, 0, frameImages2[0].getWidth(), frameImages2[0].getHeight(), 2, x + w, y, 24);
      // Bottom-Right Corner
      drawSubImage(frameImages2[0], 0, 0, frameImages2[0].getWidth(), frameImages2[0].getHeight(), 3, x + w, y + h, 40);
      // Bottom-Left Corner
      drawSubImage(frameImages2[0], 0, 0, frameImages2[0].getWidth(), frameImages2[0].getHeight(), 1, x, y + h, 36);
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
      byte frameTileW1 = frameTileW;
      int startX = 0;
      byte frameTileH1 = frameTileH;
      // Edge strips are one pixel thinner than the corner and start one pixel inside, so they stop
      // short of the outline lines drawn above. Those lines stay visible only because of this.
      int edgeH = height - 1;
      for (short s1 = 0; s1 < innerW / frameTileW + 1; s1++) {
         int segW = frameTileW;
         if (s1 * frameTileW + frameTileW > innerW) {
            segW = frameTileW - (s1 * frameTileW + frameTileW - innerW);
         }
         drawSubImage(frameImages2[1], 0, 0, segW, edgeH, 0, innerX + s1 * frameTileW, innerY - height + 1, 20);
         drawSubImage(frameImages2[1], 0, 0, segW, edgeH, 0, innerX + s1 * frameTileW, innerY + innerH, 20);
      }
      int edgeW = width - 1;
      for (short s1 = 0; s1 < innerH / frameTileH + 1; s1++) {
         int segH = frameTileH;
         if (s1 * frameTileH + frameTileH > innerH) {
            segH = frameTileH - (s1 * frameTileH + frameTileH - innerH);
         }
         drawSubImage(frameImages2[1], 0, 0, edgeW, segH, 0, innerX - width + 1, innerY + s1 * frameTileH, 20);
         drawSubImage(frameImages2[1], 0, 0, edgeW, segH, 0, innerX + innerW, innerY + s1 * frameTileH, 20);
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
               drawSubImage(frameImages2[1], 0, 0, segW, segH, 0, innerX + col * frameTileW, innerY + row * frameTileH, 20);
            } else {
               graphics.drawImage(frameImages2[1], innerX + col * frameTileW, innerY + row * frameTileH, 20);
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
                  SaveRecord record2 = record;
                  record.entry.draw(graphics, x + 9 + slot * (colOffset + 1), y);
                  SaveRecord record3 = record;
                  // A count is drawn only for stacks larger than one.
                  if (record.amount > 1) {
                     Image image = numberImages[0];
                     SaveRecord record4 = record;
                     drawNumber(image, record.amount, x + 28 + slot * (colOffset + 1), y + 13, 0, 1, graphics);
                  }
               }
            } else if (mode == 0) {
               drawSubImage(effectImageC, 0, 0 + index * 18, 18, 18, 0, x + 9 + slot * (colOffset + 1), y, 0);
            } else if (mode == 1) {
               drawSubImage(effectImageC, 0, 0 + (index + 3) * 18, 18, 18, 0, x + 9 + slot * (colOffset + 1), y, 0);
            } else if (mode == 2) {
               drawSubImage(effectImageC, 0, 0 + (index + 6) * 18, 18, 18, 0, x + 9 + slot * (colOffset + 1), y, 0);
            }
         }
      }

   }

   /**
    * Stores kind and the id + 1 value in a slot. Any slot holding the same nonzero kind and value
    * is emptied first, so such an entry appears in at most one slot. Kind 0 is never matched and
    * can repeat.
    */
   private static void placeSlotItem(int slot, byte kind, short amount) {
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
                  SaveRecord record2 = record;
                  // Entry types 0, 1 and 3 each have their own tick. Any other type leaves result
                  // at -1, so finishAction is not called.
                  if (record.entry.type == 0) {
                     result = tickAttackEffect(record);
                  } else {
                     SaveRecord record3 = record;
                     if (record.entry.type == 1) {
                        result = tickMoveEffect(record);
                     } else {
                        SaveRecord record4 = record;
                        if (record.entry.type == 3) {
                           result = tickHealEffect(record);
                        }
                     }
                  }

                  if (result == 1) {
                     SaveRecord record3 = record;
                     finishAction(record.entry);
                     return;
                  }
               } else {
                  // For other kinds, the stored index 0 to 2 selects one of the actor's three
                  // skills. Other values do nothing.
                  if (index == 0) {
                     actor.useFirstSkill();
                     return;
                  }

                  if (index == 1) {
                     actor.useSecondSkill();
                     return;
                  }

                  if (index == 2) {
                     actor.useThirdSkill();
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

      for (byte row = 0; row < gridRows2; row++) {
         for (byte col = 0; col < gridCols2; col++) {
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
   private static void drawTitleTab(Graphics graphics, int x, int y, int spare3, int spare4, int spare5, int tab) {
      x += 6;
      graphics.setClip(x - 2, y, 70, 25);
      graphics.setColor(0xcd5e00);
      graphics.fillRect(x - 2, y, 70, 25);
      advanceFrame();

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

      PlayerStats[] units1 = units;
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
         if ((!Keys.held || !Keys.pressed) && (!Keys.pressed || Keys.held) && Keys.held) {
            boolean pressedState = Keys.pressed;
         }
      }

      PlayerStats[] units2 = units;
      int listX = 111;
      int listY = 139;
      Graphics drawGraphics = graphics;

      for (byte n = 0; n < buttonOffsets.length; n++) {
         drawGraphics.drawImage(buttonImages3[0], 144 + buttonOffsets[n][0], 114 + buttonOffsets[n][1] - 2, 0);
      }

      if (hintState == 1) {
         // The highlight sits one pixel left of and above the selected button.
         graphics.drawImage(buttonImageC, 154 + buttonOffsets[menuSelect][0] - 11, 113 + buttonOffsets[menuSelect][1] - 2, 0);
         // cursorX2 and cursorY are only updated while hintState is 1. The option lists in state 2
         // use the last values stored here.
         cursorX2 = 54 + buttonOffsets[0][0];
         cursorY = 162 + buttonOffsets[0][1];
      }

      PlayerStats[] units3 = units;
      int listX2 = 109;
      int listY2 = 139;
      int variant = 0;
      if (0 == 0) {
         for (byte n = 0; n < 3; n++) {
            // Button icons use the first three 18 px rows of effectImageC.
            drawSubImage(effectImageC, 0, 0 + n * 18, 18, 18, 0, 144 + buttonOffsets[n][0] + 1, 112 + buttonOffsets[n][1] + 1, 0);
         }
      } else if (variant == 1) {
         for (byte n = 0; n < 3; n++) {
            drawSubImage(effectImageC, 0, 0 + (n + 3) * 18, 18, 18, 0, 144 + buttonOffsets[n][0] + 1, 112 + buttonOffsets[n][1] + 1, 0);
         }
      } else if (variant == 2) {
         for (byte n = 0; n < 3; n++) {
            drawSubImage(effectImageC, 0, 0 + (n + 6) * 18, 18, 18, 0, 144 + buttonOffsets[n][0] + 1, 112 + buttonOffsets[n][1] + 1, 0);
         }
      }

      for (byte n = 0; n < units.length; n++) {
         if ((!Keys.held || !Keys.pressed) && (!Keys.pressed || Keys.held) && Keys.held) {
            boolean pressedState = Keys.pressed;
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
               drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 72, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(arrowIcon2, 72 + 70, 170, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).gold, 81 + 78, 169, 0, 0, graphics);
               // 16777215 is 0xffffff, white.
               ScrollLayout.drawScrollingText(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], 54, 186, 140, ScrollLayout.computeBottom(2), 1, 16777215);
               break;
            }
            case 1: {
               drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 72, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(arrowIcon2, 72 + 70, 170, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).silver, 81 + 78, 169, 0, 0, graphics);
               ScrollLayout.drawScrollingText(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], 54, 186, 140, ScrollLayout.computeBottom(2), 1, 16777215);
               break;
            }
            case 2: {
               drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 72, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(arrowIcon2, 72 + 70, 170, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).copper, 81 + 78, 169, 0, 0, graphics);
               ScrollLayout.drawScrollingText(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], 54, 186, 140, ScrollLayout.computeBottom(2), 1, 16777215);
               break;
            }
            default:
               break;
            }
         } else {
            switch(menuSelect) {
            case 0: {
               drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 122, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(arrowIcon2, 72 + 70, 156, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).gold, 81 + 78, 156, 0, 0, graphics);
               ScrollLayout.drawScrollingText(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], 94, 189, 100, ScrollLayout.computeBottom(3), 1, 16777215);
               break;
            }
            case 1: {
               drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 122, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(arrowIcon2, 72 + 70, 156, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).silver, 81 + 78, 156, 0, 0, graphics);
               ScrollLayout.drawScrollingText(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], 94, 189, 100, ScrollLayout.computeBottom(3), 1, 16777215);
               break;
            }
            case 2: {
               drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 122, 170, ScrollLayout.lineHeight * 5, 0, 0xff0000);
               screenGraphics.drawImage(arrowIcon2, 72 + 70, 156, 20);
               PlayerStats uA;
               drawNumber(numberImages[2], 1 + (uA = units[0]).copper, 81 + 78, 156, 0, 0, graphics);
               ScrollLayout.drawScrollingText(screenGraphics, spriteFrames[buttonIds[menuSelect]], spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], 94, 189, 100, ScrollLayout.computeBottom(3), 1, 16777215);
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
                  drawOptionList(graphics, cursorX2 + 70, cursorY - 50, 40, menuItemsShop, menuYsA);
                  break;
               case 1:
                  drawOptionList(graphics, cursorX2 + 95, cursorY - 50, 40, menuItemsBuy, menuYsB);
                  break;
               case 2:
                  drawOptionList(graphics, cursorX2 + 70, cursorY - 26, 40, menuItemsBuy, menuYsB);
                  break;
               default:
                  break;
               }
            } else {
               pendingAction2 = 0;
               drawOptionList(graphics, cursorX2, cursorY, 40, menuItemsMain, slotColsA);
            }
            break;
         case 3:
            // The cursor uses the same colOffset + 1 spacing as the slot row, 6 px right of its
            // gauges at x 48. The blinking arrow sits 5 px left of the cursor.
            for (byte n = 0; n < iconIds.length; n++) {
               if (n == cursorPos2) {
                  graphics.drawImage(cursorImage, 54 + n * (colOffset + 1), 210, 20);
               }
            }

            drawBlinkingImage(graphics, blueArrow2Image, 54 + cursorPos2 * (colOffset + 1) - 5, 218, 30);
            break;
         default:
            break;
         }
      }

      // Detail panel for the selected choice. Its icon is taken from effectImageC in 20 px steps.
      if (hintState == 4) {
         drawFrame2(graphics, 12, 96, 220, 140);
         drawSubImage(effectImageC, 0, 0 + menuSelect * 20, 20, 20, 0, 17, 99, 0);
         switch(menuSelect) {
         case 0: {
            drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 42, 106, ScrollLayout.lineHeight * 5, 0, 0xff0000);
            screenGraphics.drawImage(arrowIcon2, 42 + 75, 106, 20);
            PlayerStats uA;
            drawNumber(numberImages[2], 1 + (uA = units[0]).gold, 84 + 51, 106, 0, 0, graphics);
            // Below value 4 the panel also shows the cost from statTable row 23 and the text for
            // value + 1. Each bannerIds row must therefore reach index 4.
            if (units[0].gold < 4) {
               int y = drawTextRow(spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], graphics, 22, 121, 210, 0, 0xffffff);
               // If the first text row leaves y unchanged, move down 25 px so the cost line does
               // not overlap it.
               if (y == 121) {
                  y += 25;
               }

               int nextY = drawTextRow(spriteFrames[114], graphics, 22, y, 210, 0, 0xff0000);
               drawTextRow(spriteFrames[115], graphics, 72, y, 210, 0, 0xff0000);
               // statTable rows 23, 24 and 25 belong to gold, silver and copper, indexed by the
               // current value.
               short v = statTable[23][units[0].gold];
               drawNumber(numberImages[2], v, 132, y, 1, 0, graphics);
               drawTextRow(spriteFrames[bannerIds[menuSelect][1 + (uA = units[0]).gold]], graphics, 22, nextY + 15, 210, 0, 0xffffff);
            } else {
               drawTextRow(spriteFrames[bannerIds[menuSelect][(uA = units[0]).gold]], graphics, 22, 121, 210, 0, 0xffffff);
            }
            break;
         }
         case 1: {
            drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 42, 106, ScrollLayout.lineHeight * 5, 0, 0xff0000);
            screenGraphics.drawImage(arrowIcon2, 42 + 75, 106, 20);
            PlayerStats uA;
            drawNumber(numberImages[2], 1 + (uA = units[0]).silver, 84 + 51, 106, 0, 0, graphics);
            if (units[0].silver < 4) {
               int y = drawTextRow(spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], graphics, 22, 121, 210, 0, 0xffffff);
               if (y == 121) {
                  y += 25;
               }

               int nextY = drawTextRow(spriteFrames[114], graphics, 22, y, 210, 0, 0xff0000);
               drawTextRow(spriteFrames[115], graphics, 72, y, 210, 0, 0xff0000);
               short v = statTable[24][units[0].silver];
               drawNumber(numberImages[2], v, 132, y, 1, 0, graphics);
               drawTextRow(spriteFrames[bannerIds[menuSelect][1 + (uA = units[0]).silver]], graphics, 22, nextY + 15, 210, 0, 0xffffff);
            } else {
               drawTextRow(spriteFrames[bannerIds[menuSelect][(uA = units[0]).silver]], graphics, 22, 121, 210, 0, 0xffffff);
            }
            break;
         }
         case 2: {
            drawTextRow(spriteFrames[itemIds[menuSelect]], graphics, 42, 106, ScrollLayout.lineHeight * 5, 0, 0xff0000);
            screenGraphics.drawImage(arrowIcon2, 42 + 75, 106, 20);
            PlayerStats uA;
            drawNumber(numberImages[2], 1 + (uA = units[0]).copper, 84 + 51, 106, 0, 0, graphics);
            if (units[0].copper < 4) {
               int y = drawTextRow(spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], graphics, 22, 121, 210, 0, 0xffffff);
               if (y == 121) {
                  y += 25;
               }

               y = drawTextRow(spriteFrames[114], graphics, 22, y, 210, 0, 0xff0000);
               drawTextRow(spriteFrames[115], graphics, 72, y, 210, 0, 0xff0000);
               short v = statTable[25][units[0].copper];
               drawNumber(numberImages[2], v, 132, y, 1, 0, graphics);
               drawTextRow(spriteFrames[bannerIds[menuSelect][1 + (uA = units[0]).copper]], graphics, 22, y + 15, 210, 0, 0xffffff);
            } else {
               drawTextRow(spriteFrames[bannerIds[menuSelect][(uA = units[0]).copper]], graphics, 22, 121, 210, 0, 0xffffff);
            }
            break;
         }
         default:
            break;
         }
      }

   }
}
