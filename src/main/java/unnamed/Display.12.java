package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
   static Scene currentStage;
   static Vector messages;
   static boolean paused2;
   static int levelIndex;
   private static boolean gameStarted;
   static short cursorX4;
   static short cursorY2;
   static boolean dialogOpen;
   static int mode;
   static int subState;
   static short[] delays;
   static Image frameImage;
   static Image bannerImage;
   static byte moveStepX;
   static byte focusIndex;
   static Image arrowImage;
   static Image[] bonusIcons;
   private static int actionType;
   private static boolean confirmPending;
   private static int coinCount;
   static int cameraX;
   boolean dirty;
   private static boolean bossDefeated;
   static int actionCount;
   private static byte phase2;
   private static byte choice;
   static short[] rankBuffer;
   private static boolean busy;
   static Vector inventory;
   static Camera camera;
   private static short loadedCount;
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
   private static Image arrowImage4;
   static Image backImage;
   static int lastKey;
   private static int lastAction;
   private static int pointerX;
   private static int pointerY;
   private static short[][] statTable;
   private static byte attackState;
   private static byte inputMode;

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
         // The upper bound is Drop.table.length - 1, not the inventory size.
         if(loadedCount >= Drop.table.length - 1) {
            loadedCount = (short)(Drop.table.length - 1);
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
      if(record.entry.kind != 0) {
         return 2;
      } else {
         SaveRecord source = record;
         short hp = record.entry.hpGain();
         source = record;
         short mp = record.entry.mpGain();
         units[0].addHp(hp);
         units[0].addMp(mp);
         // Effect 31 is spawned only when mode is not 0.
         if(mode != 0 && Actor.hero != null) {
            Actor.spawnEffect(31, 0, Actor.hero.x, Actor.hero.y, Actor.hero.layer);
         }

         if(Keys.leftEnabled && Actor.leftAlly != null) {
            units[1].addHp(hp);
            units[1].addMp(mp);
            if(mode != 0) {
               Actor.spawnEffect(31, 0, Actor.leftAlly.x, Actor.leftAlly.y, Actor.leftAlly.layer);
            }
         }

         if(Keys.rightEnabled && Actor.rightAlly != null) {
            units[2].addHp(hp);
            units[2].addMp(mp);
            if(mode != 0) {
               Actor.spawnEffect(31, 0, Actor.rightAlly.x, Actor.rightAlly.y, Actor.rightAlly.layer);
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
      if(record.entry.kind != 1) {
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
      if(record.entry.kind != 3) {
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
      if(unit.items[slot] != null) {
         inventory.addElement(new SaveRecord(unit.items[slot], 1));
      }

      PlayerStats target = unit;
      byte index = slot;
      if(unit.items[index] != null) {
         target.items[index] = null;
      }

      target.recomputeEquipment();
      int hp = target.currentHp;
      short mp = target.currentMp;
      target.recomputeStats((byte)0);
      target.currentHp = hp;
      target.currentMp = mp;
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

      Scene.drawNumber(arrowImage4, text, x, y, 0, 0, graphics);
      // Each position after a number comes from Scene.clockX as read right after drawNumber, so
      // every field follows the text drawn before it.
      x = Scene.clockX + 2;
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

      Scene.drawNumber(arrowImage4, text, x, y, 0, 0, graphics);
      x = Scene.clockX + 5;
      if(cardStates[slot] < 10) {
         StringBuffer padded = new StringBuffer("0");
         text = padded.append(cardStates[slot]).toString();
      } else {
         StringBuffer plain = new StringBuffer();
         text = plain.append(cardStates[slot]).toString();
      }

      Scene.drawNumber(arrowImage4, text, x, y, 0, 0, graphics);
      // backImage separates the hour from the minutes.
      graphics.drawImage(backImage, Scene.clockX + 1, y + 1, 20);
      if(cardFlags[slot] < 10) {
         StringBuffer padded = new StringBuffer("0");
         text = padded.append(cardFlags[slot]).toString();
      } else {
         StringBuffer plain = new StringBuffer();
         text = plain.append(cardFlags[slot]).toString();
      }

      Scene.clockX += 5;
      String minutes = new StringBuffer().append(text).toString();
      Scene.drawNumber(arrowImage4, minutes, Scene.clockX, y, 0, 0, graphics);
   }

   /**
    * mode and subState come from statTable row 8, with subState stored one below the table value.
    * The phase returns to 0 and scene 0 is entered before the state change.
    */
   private static void initStage() {
      mode = statTable[8][0];
      subState = statTable[8][1] - 1;
      Keys.counter = 0;
      Keys.rightEnabled = false;
      Keys.leftEnabled = false;
      Keys.setPhase((byte)0);
      Scene.enter(currentStage = Scene.scenes[0]);
      changeState(7);
      bossDefeated = false;
      confirmPending = true;
      coinCount = 0;
      loadLoadingImage();
      clearCaches();
   }

   /**
    * A new game (Keys.counter == 0) spends points in rounds of three, one each to strength, speed
    * and vitality, on all three units. Unit 0's freePoints sets the round count for everyone. For
    * example, freePoints 10 gives 3 rounds, with the remainder of 1 left unspent by this loop.
    */
   private static void initUnits() {
      units = new PlayerStats[3];
      if(Keys.counter == 0) {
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
      // statTable rows 20, 21 and 22 hold the skills for units 0, 1 and 2.
      units[0].setSkills(statTable[20]);
      units[1].setSkills(statTable[21]);
      units[2].setSkills(statTable[22]);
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
         mode = 0;
         subState = 0;
         currentScore = slotValues[index];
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
         throw rethrow(thrown);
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
         throw rethrow(thrown);
      }
   }

   /**
    * The layout has six parts in order: 19 fields per unit, then the inventory count and records,
    * then the count of visited scenes and their (id, state, stars) entries, then rankBuffer, then
    * the Keys counter and flags, then each unit's item slots behind a presence boolean. loadGame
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
            out.writeInt(stats.bonusPoints);
            out.writeInt(stats.expPool);
            out.writeShort(stats.freePoints);
            out.writeShort(stats.attackBonus);
            out.writeShort(stats.defenseBonus);
            out.writeShort(stats.speedBonus);
            out.writeShort(stats.magicBonus);
            out.writeShort(stats.luckBonus);
            out.writeShort(stats.resistBonus);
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
            if(Scene.scenes[scene].state != 0) {
               ++visited;
            }
         }

         // The counting pass and the writing pass use the same state != 0 test, so the count
         // always equals the number of entries written.
         sceneOut.writeInt(visited);

         for(short scene = 0; scene < Scene.scenes.length; ++scene) {
            if(Scene.scenes[scene].state != 0) {
               sceneOut.writeShort(Scene.scenes[scene].sceneId);
               sceneOut.writeByte(Scene.scenes[scene].state);
               sceneOut.writeByte(Scene.scenes[scene].stars);
            }
         }

         DataOutputStream rankOut = stream;

         for(byte rank = 0; rank < rankBuffer.length; ++rank) {
            rankOut.writeShort(rankBuffer[rank]);
         }

         DataOutputStream keysOut = stream;
         stream.writeInt(Keys.counter);
         keysOut.writeBoolean(Keys.leftEnabled);
         keysOut.writeBoolean(Keys.rightEnabled);
         DataOutputStream itemOut = stream;

         for(byte unitIndex = 0; unitIndex < units.length; ++unitIndex) {
            for(byte slot = 0; slot < units[unitIndex].items.length; ++slot) {
               boolean present = false;
               if(units[unitIndex].items[slot] != null) {
                  present = true;
               }

               itemOut.writeBoolean(present);
               if(present) {
                  units[unitIndex].items[slot].write(itemOut);
               }
            }
         }

      } catch (Throwable thrown) {
         throw rethrow(thrown);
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
            stats.tier = in.readInt();
            stats.reserve = in.readShort();
            stats.bonusPoints = in.readInt();
            stats.expPool = in.readInt();
            stats.freePoints = in.readShort();
            stats.attackBonus = in.readShort();
            stats.defenseBonus = in.readShort();
            stats.speedBonus = in.readShort();
            stats.magicBonus = in.readShort();
            stats.luckBonus = in.readShort();
            stats.resistBonus = in.readShort();
            stats.baseFactor = in.readShort();
            stats.gold = in.readShort();
            stats.silver = in.readShort();
            stats.copper = in.readShort();
            units[index].recomputeGains();
            units[index].recomputeStats((byte)0);
            PlayerStats loaded;
            (loaded = units[index]).currentHp = loaded.tier;
            loaded.currentMp = loaded.reserve;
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

         for(short scene = 0; scene < sceneCount; ++scene) {
            short sceneId = sceneIn.readShort();
            byte state = sceneIn.readByte();
            byte stars = sceneIn.readByte();
            Scene found;
            // Unknown scene ids are skipped, but their three fields were already read, so the
            // stream stays aligned.
            if((found = Scene.findScene(sceneId)) != null) {
               found.state = state;
               found.stars = stars;
            }
         }

         DataInputStream rankIn = stream;

         for(index = 0; index < rankBuffer.length; ++index) {
            rankBuffer[index] = rankIn.readShort();
         }

         DataInputStream keysIn = stream;
         Keys.counter = stream.readInt();
         Keys.leftEnabled = keysIn.readBoolean();
         Keys.rightEnabled = keysIn.readBoolean();
         DataInputStream itemIn = stream;

         for(index = 0; index < units.length; ++index) {
            for(byte slot = 0; slot < units[index].items.length; ++slot) {
               boolean present;
               // A false flag leaves the slot as it is; this loop never clears a slot.
               if(present = itemIn.readBoolean()) {
                  Drop base = Drop.byId(itemIn.readShort());
                  units[index].items[slot] = new Drop(base, itemIn);
               }
            }
         }

      } catch (Throwable thrown) {
         throw rethrow(thrown);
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
    * earlier lengths in statTable[14..19][0], and goalTotal adds the new section's length. For
    * example, with lengths 5 and 4, the first run covers steps 0..4 with goal 5, and the second
    * starts at 5 with goal 9.
    */
   private static void checkStageTriggers() {
      stageCheck: {
         if(Keys.isPhase((byte)0)) {
            if(mode == 1 && subState == 0) {
               Scene[] scenes = Scene.scenes;
               if(Scene.currentIndex == 0) {
                  TrainingEntry.active = true;
                  Keys.ready = false;
                  setStateFlags(1);
                  TrainingEntry.step = 0;
                  goalTotal = statTable[14][0];
                  introDone = true;
                  break stageCheck;
               }
            }

            if(mode == 1 && subState == 0) {
               Scene[] scenes = Scene.scenes;
               // introDone lets the second section run only after the first. pendingSave then
               // allows the phase-1 section.
               if(Scene.currentIndex == 5 && introDone) {
                  TrainingEntry.active = true;
                  Keys.ready = false;
                  setStateFlags(1);
                  TrainingEntry.step = statTable[14][0];
                  goalTotal = TrainingEntry.step + statTable[15][0];
                  introDone = false;
                  pendingSave = true;
               }
            }
         }
      }

      if(Keys.isPhase((byte)1)) {
         if(mode == 2 && subState == 1 && pendingSave) {
            TrainingEntry.active = true;
            Keys.ready = false;
            setStateFlags(1);
            TrainingEntry.step = statTable[14][0] + statTable[15][0];
            goalTotal = TrainingEntry.step + statTable[16][0];
            pendingSave = false;
            System.out.println("change player!!!!");
            return;
         }
      } else if(Keys.isPhase((byte)10)) {
         if(mode == 0) {
            TrainingEntry.active = true;
            Keys.ready = false;
            setStateFlags(1);
            TrainingEntry.step = statTable[14][0] + statTable[15][0] + statTable[16][0];
            goalTotal = TrainingEntry.step + statTable[17][0];
            return;
         }
      } else if(Keys.isPhase((byte)20)) {
         if(mode == 0) {
            TrainingEntry.active = true;
            Keys.ready = false;
            setStateFlags(1);
            TrainingEntry.step = statTable[14][0] + statTable[15][0] + statTable[16][0] + statTable[17][0];
            goalTotal = TrainingEntry.step + statTable[18][0];
            // Phase 20 also opens state 28 with choice 1.
            actionType = 2;
            changeState(28);
            choice = 1;
            return;
         }
      } else if(Keys.isPhase((byte)30) && mode == 0) {
         TrainingEntry.active = true;
         Keys.ready = false;
         setStateFlags(1);
         TrainingEntry.step = statTable[14][0] + statTable[15][0] + statTable[16][0] + statTable[17][0] + statTable[18][0];
         goalTotal = TrainingEntry.step + statTable[19][0];
         resetGame();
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
      if(TrainingEntry.active && !paused2 && !gameStarted) {
         TrainingEntry entry = TrainingEntry.getCurrent();
         // This estimates the line count for the box height. For example, 10 patterns give 120 /
         // 112 = 1 and 120 % 120 = 0, so 1 line and a height of 22.
         int lines = entry.patterns.length * 12 / 112;
         if(entry.patterns.length * 12 % 120 != 0 || lines == 0) {
            ++lines;
         }

         drawWindow(graphics, 56, 56, 128, lines * 14 + 8);
         drawTextBlock(entry.patterns, graphics, 120, 60, 120, 2, 16777215);
      }
   }

   /**
    * Kind 0 entries wait for the input named by rank. Ranks 2, 8, 4 and 6 also need the hero in a
    * set state and ready, and a missed key resets the key state. Other kinds advance once the
    * hero's sequence equals rank.
    */
   private static void handleInput() {
      if(TrainingEntry.active && !paused2 && !gameStarted) {
         TrainingEntry entry;
         if((entry = TrainingEntry.getCurrent()).kind == 0) {
            Actor hero;
            if(entry.rank >= 0 && entry.rank == 2) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(65) || isKeyHeld(65)) {
                     if(hero.state == 3 && hero.ready) {
                        advanceStep();
                     }
                  } else {
                     resetKeyState();
                  }
               }
            } else if(entry.rank >= 0 && entry.rank == 8) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(4098) || isKeyHeld(4098)) {
                     if(hero.state == 4 && hero.ready) {
                        advanceStep();
                     }
                  } else {
                     resetKeyState();
                  }
               }
            } else if(entry.rank >= 0 && entry.rank == 4) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(260) || isKeyHeld(260)) {
                     if(hero.state == 1 && hero.ready) {
                        advanceStep();
                     }
                  } else {
                     resetKeyState();
                  }
               }
            } else if(entry.rank >= 0 && entry.rank == 6) {
               if((hero = Actor.hero) != null) {
                  if(isKeyDown(1032) || isKeyHeld(1032)) {
                     if(hero.state == 2 && hero.ready) {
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
               // checkHit4() | checkHit6(). A pointer hit advances the step at any training index,
               // and both hit checks run on every call because | does not short-circuit.
               if(TrainingEntry.getCurrentIndex() >= 12 && TrainingEntry.getCurrentIndex() <= 25 && isKeyDown(1114112) | checkHit4() | checkHit6()) {
                  pointerX = pointerY = -3;
                  advanceStep();
               } else {
                  resetKeyState();
               }
            } else if(entry.rank == 13) {
               // The single | makes checkHit3() run even when the key is already down.
               if(isKeyDown(131072) | checkHit3()) {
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
      ++TrainingEntry.step;
      // On reaching goalTotal the step is held at goalTotal - 1 and training stops. Phase 10 moves
      // to 15, 30 to 35 and 20 to 25, and each records slot 0.
      if(TrainingEntry.step > goalTotal - 1) {
         TrainingEntry.step = goalTotal - 1;
         TrainingEntry.active = false;
         Keys.ready = true;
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
}
