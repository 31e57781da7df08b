/*
 * Draws text blocks into a clipped region and scrolls them when they do not fit. A single line can
 * slide sideways (mode 0), or wrapped text can step upward (mode 1 and the description, list and
 * row painters). All position and timing state is held in static fields shared by every painter,
 * so one scrolling block is tracked at a time, and reset clears it before a new block starts. Each
 * vertical painter first advances the scroll using the cursorY left by its previous call. It then
 * measures the text offscreen, draws at y or at y - scrollY, and stores the new bottom in cursorY
 * for the next frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollLayout {
   /**
    * Extra pixels added to the bottom limit in the overflow tests and taken off the top in
    * needsWrapOffset; set only by computeBottom and zeroed by reset.
    */
   private static short bottomPad = 0;
   /**
    * Has no initializer, so it is 0 and advanceScroll never scrolls until measureContent has run.
    */
   private static short contentWidth;
   private static short viewWidth = 0;
   /**
    * Horizontal marquee offset, subtracted from x in mode 0.
    */
   private static short scrollX = 0;
   /**
    * Vertical offset subtracted from y when text overflows; it grows by lineHeight / 2 per step
    * and is set to -height to restart the text from below the view.
    */
   private static short scrollY = 0;
   /**
    * Frame counter: with period 30, steps happen only while tick % 30 is above 15, so each cycle
    * pauses for its first half.
    */
   private static int tick = 1;
   public static int lineHeight = 14;
   /**
    * Bottom y returned by the last draw, read on the next frame to decide whether to step.
    */
   private static int cursorY = 0;
   /**
    * Steps taken in the current cycle, capped at twice the visible line count and cleared whenever
    * tick is a multiple of period.
    */
   private static int wrapCount = 0;
   private static int period = 30;
   /**
    * Y where the entry header ends, set before overflowsAt runs.
    */
   private static int anchorY = 0;
   private static boolean done;
   private static boolean pending;

   public static int computeBottom(int lines) {
      // Example: 3 lines at 14 px gives 42, stored as a short and returned.
      return bottomPad = (short)(lines * lineHeight);
   }

   public static short measureContent(byte[][] text) {
      // Counts 12 pixels per element of text, the same width drawBlock and drawTriple use for
      // centring and marquee layout.
      ScrollLayout.contentWidth = (short)(text.length * 12);
      return ScrollLayout.contentWidth;
   }

   private static boolean advanceScroll() {
      // Example: viewWidth 100 and contentWidth 150 step scrollX 0, 2, … 162, which passes 160, so
      // it becomes -120 and the line re-enters from the right.
      if (contentWidth > viewWidth) {
         scrollX += 2;
         if (scrollX > contentWidth + 10) {
            scrollX = (short)(-(viewWidth + 20));
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Steps only while the previous bottom is within a line of top; callers ignore the result.
    * Example: 5 visible lines allow 10 steps of 7 px, 70 px per cycle.
    */
   private static boolean needsWrap(int bottom, int top, int lines, int height) {
      if (bottom + lineHeight > top) {
         ++tick;
         if (tick % period > period / 2 && wrapCount < lines << 1) {
            scrollY += lineHeight / 2;
            ++wrapCount;
            // The text has scrolled fully past the top, so it restarts one view height below, and
            // tick = 15 lets stepping resume on the next tick.
            if (bottom <= top) {
               cursorY = wrapCount = 0;
               scrollY = (short)(0 - height);
               tick = period / 2;
            }
         }

         // Clearing the count at each multiple of period lets the next cycle step again.
         if (tick % period == 0) {
            wrapCount = 0;
         }

         return true;
      } else {
         return false;
      }
   }

   public static void reset() {
      wrapCount = 0;
      cursorY = 0;
      scrollY = 0;
      tick = 1;
      bottomPad = 0;
      viewWidth = 0;
      scrollX = 0;
      done = false;
   }

   /**
    * Same stepping as needsWrap, but bottomPad lowers the activation threshold; the restart test
    * still compares against top alone.
    */
   private static boolean needsWrapOffset(int bottom, int top, int lines, int height) {
      if (bottom + lineHeight > top - bottomPad) {
         ++tick;
         if (tick % period > period / 2 && wrapCount < lines << 1) {
            scrollY += lineHeight / 2;
            ++wrapCount;
            if (bottom <= top) {
               cursorY = 0;
               wrapCount = 0;
               scrollY = (short)(0 - height);
               tick = period / 2;
            }
         }

         if (tick % period == 0) {
            wrapCount = 0;
         }

         return true;
      } else {
         return false;
      }
   }

   private static boolean overflowsBlock(Graphics g, byte[][] first, byte[][] second, byte[][] text, int x, int y, int width) {
      // Reserves room for the blocks drawn after text: 28 px for first only and 42 px for both at
      // lineHeight 14; first null with second set reserves nothing.
      int extra = 0;
      if (first == null && second == null) {
         extra = 0;
      } else if (first != null && second == null) {
         extra = lineHeight << 1;
      } else if (first != null && second != null) {
         extra = lineHeight * 3;
      }

      return FrameSet.measureText(g, 16777215, text, x, y, width) + lineHeight + extra > y + bottomPad;
   }

   public static void drawBlock(Graphics g, byte[][] text, int x, int y, int width, int height, int mode, int color) {
      switch (mode) {
         // Mode 0: a single line, centred when it fits and otherwise clipped and slid by scrollX.
         case 0:
            viewWidth = (short)width;
            if (!advanceScroll()) {
               // The line is drawn without setting a clip and without calling resetClip, because
               // of the early return.
               FrameSet.drawText(g, color, text, x + text.length * 12 / 2, y, width);
               return;
            }
            g.setClip(x, y, width, height);
            int scrolledX = x - scrollX;
            // Laid out at the full content width so the clip shows only the part inside the view.
            FrameSet.drawText(g, color, text, scrolledX, y, text.length * 12);
            break;
         case 1:
            int lines = height / lineHeight;
            // The previous frame's cursorY decides whether scrollY steps before this frame is
            // drawn.
            needsWrap(cursorY, y, lines, height);
            // measured offscreen to see whether the text runs past the view
            boolean overflow = FrameSet.measureText(g, 16777215, text, x + 500, y, width) + lineHeight > y + bottomPad;
            g.setClip(x, y, width, height);
            if (!overflow) {
               // The returned y becomes cursorY, the bottom tested on the next call.
               cursorY = FrameSet.drawText(g, color, text, x, y, width);
            } else {
               cursorY = FrameSet.drawText(g, color, text, x, y - scrollY, width);
            }
            break;
         default:
            // Any other mode draws nothing and leaves the clip unchanged.
            return;
      }

      Display.resetClip();
   }

   /**
    * Passing body as overflowsBlock's first argument reserves two extra lines for it; the body
    * always starts 14 px below the title's end.
    */
   public static void drawPair(Graphics g, byte[][] title, byte[][] body, int x, int y, int width, int height, int unusedA, int unusedB) {
      int lines = height / lineHeight;
      needsWrap(cursorY, y, lines, height);
      boolean overflow = overflowsBlock(g, body, null, title, x + 500, y, width);
      g.setClip(x, y, width, height);
      int next;
      if (!overflow) {
         next = FrameSet.drawText(g, 16777215, title, x, y, width);
         cursorY = FrameSet.drawText(g, 16777215, body, x, next + 14, width);
      } else {
         next = FrameSet.drawText(g, 16777215, title, x, y - scrollY, width);
         cursorY = FrameSet.drawText(g, 16777215, body, x, next + 14, width);
      }

      Display.resetClip();
   }

   /**
    * Draws text, then a glyph from fontData[44], then first and second if present, each starting
    * from the y returned by the block above.
    */
   public static void drawTriple(Graphics g, byte[][] first, byte[][] second, byte[][] text, int x, int y, int width, int height, int mode, int color) {
      int lines;
      int next;
      switch (mode) {
         case 0:
            viewWidth = (short)width;
            if (!advanceScroll()) {
               FrameSet.drawText(g, 16777215, text, x + text.length * 12 / 2, y, width);
               return;
            }
            g.setClip(x, y, width, height);
            next = x - scrollX;
            FrameSet.drawText(g, 16777215, text, next, y, text.length * 12);
            break;
         case 1:
            lines = height / lineHeight;
            needsWrap(cursorY, y, lines, height);
            // Inside overflowsBlock, a null first with a non-null second reserves no extra room.
            boolean overflow = overflowsBlock(g, first, second, text, x + 500, y, width);
            g.setClip(x, y, width, height);
            if (!overflow) {
               if (first != null && second != null) {
                  next = FrameSet.drawText(g, color, text, x, y, width);
                  // The glyph starts 14 px below the text, and the y it returns plus 14 becomes
                  // the top of first.
                  next = Display.drawGlyphs(Display.fontData[44], g, x, next + 14, 100, 0, 16711680) + 14;
                  next = FrameSet.drawText(g, 16713955, first, x, next, width);
                  cursorY = FrameSet.drawText(g, 16713955, second, x, next + 14, width);
               } else if (first != null && second == null) {
                  next = FrameSet.drawText(g, color, text, x, y, width);
                  next = Display.drawGlyphs(Display.fontData[44], g, x, next + 14, 100, 0, 16711680) + 14;
                  cursorY = FrameSet.drawText(g, 16713955, first, x, next, width);
               } else {
                  next = FrameSet.drawText(g, color, text, x, y, width);
                  // With no extra blocks, the glyph's return value is the bottom kept for the next
                  // frame.
                  cursorY = Display.drawGlyphs(Display.fontData[44], g, x, next + 14, 100, 0, 16711680);
               }
            } else if (first == null) {
               // When scrolling with first null, only text is drawn.
               cursorY = FrameSet.drawText(g, color, text, x, y - scrollY, width);
            } else if (first != null && second == null) {
               next = FrameSet.drawText(g, color, text, x, y - scrollY, width);
               next = Display.drawGlyphs(Display.fontData[44], g, x, next + 14, 100, 0, 16711680) + 14;
               cursorY = FrameSet.drawText(g, 16713955, first, x, next, width);
            } else if (first != null && second != null) {
               next = FrameSet.drawText(g, color, text, x, y - scrollY, width);
               next = Display.drawGlyphs(Display.fontData[44], g, x, next + 14, 100, 0, 16711680) + 14;
               next = FrameSet.drawText(g, 16713955, first, x, next, width);
               cursorY = FrameSet.drawText(g, 16713955, second, x, next + 14, width);
            }
            break;
         default:
            return;
      }

      Display.resetClip();
   }

   /**
    * Adds the header's extent (anchorY - y) to the text bottom. Example: anchorY 120, y 100 and
    * bottom 150 give 20 + 150 + 14 = 184, compared with 100 + bottomPad.
    */
   private static boolean overflowsAt(Graphics g, byte[][] text, int x, int y, int width) {
      int bottom = FrameSet.measureText(g, 16777215, text, x, y, width);
      return anchorY - y + bottom + lineHeight > y + bottomPad;
   }

   /**
    * Draws the entry header at x + 5, then draws text from the y the header returns.
    */
   public static void drawStackDescription(SaveRecord screen, Graphics g, byte[][] text, int x, int y, int width, int height) {
      int lines = height / lineHeight;
      needsWrapOffset(cursorY, y, lines, height);
      // A non-zero mode needs y mapped through Drop before measuring and drawing.
      if (screen.entry.statRowCount() != 0) {
         anchorY = screen.entry.measureHeight(g, Drop.toMeasureY(y));
      } else {
         anchorY = screen.entry.measureHeight(g, y);
      }

      // Runs after anchorY is set, because overflowsAt reads it.
      boolean overflow = overflowsAt(g, text, x + 500, y, width);
      g.setClip(x, y, width, height);
      int next;
      if (!overflow) {
         if (screen.entry.statRowCount() != 0) {
            next = screen.entry.draw(g, x + 5, Drop.toDrawY(y), screen.entry);
            System.out.println("000:" + x);
            cursorY = FrameSet.drawText(g, 16777215, text, x, next, width);
         } else {
            cursorY = FrameSet.drawText(g, 16777215, text, x, screen.entry.draw(g, x + 5, y, screen.entry), width);
         }
      } else if (screen.entry.statRowCount() != 0) {
         next = screen.entry.draw(g, x + 5, Drop.toDrawY(y - scrollY), screen.entry);
         cursorY = FrameSet.drawText(g, 16777215, text, x, next, width);
      } else {
         cursorY = FrameSet.drawText(g, 16777215, text, x, screen.entry.draw(g, x + 5, y - scrollY, screen.entry), width);
      }

      Display.resetClip();
   }

   /**
    * Works like drawStackDescription but draws the header with drawPlain against widget and keeps
    * the overflow result in pending.
    */
   public static void drawComparedDescription(Drop widget, SaveRecord screen, Graphics g, byte[][] text, int x, int y, int width, int height) {
      int lines = height / lineHeight;
      needsWrapOffset(cursorY, y, lines, height);
      if (screen.entry.statRowCount() != 0) {
         anchorY = screen.entry.measureHeight(g, Drop.toMeasureY(y));
      } else {
         anchorY = screen.entry.measureHeight(g, y);
      }

      pending = overflowsAt(g, text, x + 500, y, width);
      g.setClip(x, y, width, height);
      if (!pending) {
         if (screen.entry.statRowCount() != 0) {
            cursorY = FrameSet.drawText(g, 16777215, text, x, screen.entry.drawPlain(g, x + 5, Drop.toPlainY(y), widget), width);
         } else {
            cursorY = FrameSet.drawText(g, 16777215, text, x, screen.entry.drawPlain(g, x + 5, y, widget), width);
         }
      } else if (screen.entry.statRowCount() != 0) {
         int next = screen.entry.drawPlain(g, x + 5, Drop.toPlainY(y - scrollY), widget);
         // Only this branch updates anchorY from the drawn header's end.
         anchorY = next;
         cursorY = FrameSet.drawText(g, 16777215, text, x, next, width);
      } else {
         cursorY = FrameSet.drawText(g, 16777215, text, x, screen.entry.drawPlain(g, x + 5, y - scrollY, widget), width);
      }

      // stop scrolling once the text has reached the bottom of the view
      if (!done && cursorY - y == height - lineHeight) {
         // Example: y 100, height 70 and lineHeight 14 trigger this when cursorY is 156; done
         // stops it firing again until reset.
         pending = false;
         done = true;
      }

      Display.resetClip();
   }

   /**
    * The header comes from the Drop on the current page rather than from a passed-in screen.
    */
   public static void drawList(Graphics g, byte[][] text, int x, int y, int width, int height) {
      int lines = height / lineHeight;
      needsWrapOffset(cursorY, y, lines, height);
      Drop source;
      if ((source = Display.getDropAt(Display.getPageIndex())).statRowCount() != 0) {
         anchorY = source.measureHeight(g, Drop.toMeasureY(y));
      } else {
         anchorY = source.measureHeight(g, y);
      }

      boolean overflow = overflowsAt(g, text, x + 500, y, width);
      // Text no wider than the view is never treated as overflowing here.
      if (text.length * 12 <= width) {
         overflow = false;
      }

      // Because && binds tighter than ||, state 41 or state 42 each forces the scrolling branch.
      if (!overflow && Display.state == 41 || Display.state == 42) {
         overflow = true;
      }

      g.setClip(x, y, width, height);
      if (!overflow) {
         cursorY = FrameSet.drawText(g, 16777215, text, x, source.draw(g, x + 5, source.statRowCount() != 0 ? Drop.toDrawY(y) : y, source), width);
      } else if (source.statRowCount() != 0) {
         // anchorY is set to the header's drawn end before the text is placed under it.
         anchorY = source.draw(g, x + 5, Drop.toDrawY(y - scrollY), source);
         cursorY = FrameSet.drawText(g, 16777215, text, x, anchorY, width);
         Display.resetClip();
      } else {
         anchorY = source.draw(g, x + 5, y - scrollY, source);
         cursorY = FrameSet.drawText(g, 16777215, text, x, anchorY, width);
      }

      Display.resetClip();
   }

   /**
    * Paints into a fixed region 160 px wide at (88, 181); scrolling advances only when more than 3
    * lines fit in height.
    */
   public static void drawItemRows(Graphics g, int unusedA, int unusedB, int unusedC, int height, int index) {
      int lines;
      if ((lines = height / lineHeight) > 3) {
         needsWrap(cursorY, 181, lines, height);
      }

      g.setClip(88, 181, 160, height);
      int top = 181 - scrollY;
      int left = 88;
      int entry = index;
      // Clamps only from above, so the index used for PlayerStats.entries is at most 99.
      if (entry > 99) {
         entry = 99;
      }
      int total = 0;
      int rowHeight = lineHeight;
      StatBonus bonus = PlayerStats.entries[entry];

      // values holds pairs of (item id, amount)
      for(byte row = 0; row < bonus.values.length; row = (byte)(row + 2)) {
         Drop item = Drop.byId(bonus.values[row]);
         // row / 2 is the row number, so row 4 draws the third row at top + 28 when lineHeight is
         // 14.
         item.drawIcon(g, left, top + row / 2 * rowHeight, 101);
         short amount = bonus.values[row + 1];
         Display.drawNumber(Display.images[0], amount, left + 70, top + row / 2 * rowHeight + 3, 0, 0, g);
         // heldAmounts is indexed by row number and drawn in a second column 26 px to the right.
         amount = StatBonus.heldAmounts[row / 2];
         Display.drawNumber(Display.images[0], amount, left + 96, top + row / 2 * rowHeight + 3, 0, 0, g);
         total += rowHeight;
      }

      // cursorY ends one row height below the last row, ready for the next frame's step test.
      cursorY = top + total;
      Display.resetClip();
   }
}
