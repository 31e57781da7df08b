/*
 * Builds and draws short-lived on-screen popups: floating numbers and labels over actors, item
 * captions that slide in from the left, centred text panels, and paged speech bubbles with a tail.
 * The static add methods build a bubble and append it to Display.messages. Each constructor fixes
 * a kind, and draw switches on that kind to render, then counts lifetime down and doubles the
 * slide offset up to maxOffset. isFinished reports when lifetime has reached zero. Paged bubbles
 * share the static pages array, which every kind 8 constructor rebuilds through splitPages, so
 * only one paged text exists at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpeechBubble {
    private short posX;
    private short posY;
    /**
     * Selects the branch in draw; the constructors fix it, except that addBubbleAt may pass any
     * byte through.
     */
    byte kind;
    /**
     * Value handed to Display.drawNumber for kinds 0 to 2 and to the icon sprite's setTarget for
     * kind 4.
     */
    private int frame;   
    /**
     * Draws left before isFinished is true; at -1, the first draw takes it to -2, which clamps to
     * 0, so such a bubble finishes after one draw.
     */
    private short lifetime = -1;
    /**
     * Doubles on every draw (5, 10, 20, 40, ...) until maxOffset; kinds 0 to 4 and 6 subtract it
     * from y to rise, kinds 5 and 9 add it to x to slide right.
     */
    private short offset = 0;
    private short maxOffset;
    /**
     * Glyph entries for kinds 5 and 9; the code allows 12 pixels of width per entry.
     */
    private byte[][] text;
    private int textIndex = 0;
    /**
     * Page of pages drawn by kind 8, advanced from outside this class since the field is package
     * visible; kind 10 instead uses it as a fontData index.
     */
    int pageIndex = 0;
    private int mode;
    /**
     * Shared by every instance, so a new kind 8 bubble replaces the pages of any earlier one still
     * being drawn.
     */
    public static byte[][][] pages;
    /**
     * 2 when mirrored, else 0; 2 matches the MIDP TRANS_MIRROR constant and is passed as the
     * transform when the tail image is drawn.
     */
    private int tailTransform;
    
    static void addTextBubble(final Drop pickedItem) {
    	// The constructor ignores these coordinates and places the caption at x 0, y 73.
    	final SpeechBubble bubble = new SpeechBubble(0, 73, pickedItem);
    	Display.messages.addElement(bubble);
    } 
    
    static void addSmallIcon() {
    	// Because the arguments are shorts, this calls the kind 10 constructor rather than the int
    	// one used by addTextPanel. So 18 becomes pageIndex, and texts[18] is drawn in a centred
    	// panel for 12 frames.
    	SpeechBubble bubble = new SpeechBubble((short) 120, (short) 160, 18);
    	Display.messages.addElement(bubble);
    }
    
    static void addSmallIconAlt() {
    	SpeechBubble bubble = new SpeechBubble((short) 120, (short) 160, 20);
    	Display.messages.addElement(bubble);
    }
    
    /**
     * Centres a floating number on the hit actor's bounds; highlighted forces kind 1, whose larger
     * maxOffset of 80 lets it rise further than the default 60.
     */
    static void addBubbleAt(final Actor hitActor, final boolean highlighted, byte kind, final int frame) {
        hitActor.getBounds(0, Actor.boundsBuf);
        // These are the centre of the hitActor's bounds; the >> 1 halves the width and height.
        final int centerX = Actor.boundsBuf[0] + (Actor.boundsBuf[2] - Actor.boundsBuf[0] >> 1);
        final int centerY = Actor.boundsBuf[1] + (Actor.boundsBuf[3] - Actor.boundsBuf[1] >> 1);
        if (highlighted) {
            kind = 1;
        }
        final SpeechBubble bubble = new SpeechBubble(centerX, centerY, kind, frame);
        Display.messages.addElement(bubble);
    }
    
    static void addTextPanel(final int x, final int y, final int textIndex) {
    	SpeechBubble bubble = new SpeechBubble(120, 160, textIndex);
    	Display.messages.addElement(bubble);
    }
    
    private SpeechBubble(final int x, final int y, final byte kind, final int frame) {
        posX = (short) x;
        posY = (short) y;
        this.kind = kind;
        // updateMaxOffset must run after kind is set, since it reads kind to choose 80 or 60.
        this.frame = frame;
        this.updateMaxOffset();
        // Adds a random vertical jitter from MathUtil.randomRange(0, 10) to posY.
        posY += MathUtil.randomRange(0, 10);
        lifetime = 6;
        offset = 5;
    }

    /**
     * Starts the caption left of the screen by its own width and lets the doubling offset slide it
     * in. With 5 glyphs, posX is -60 and maxOffset 60, so draw puts the label at -55, -50, -40,
     * -20, then 0.
     */
    private SpeechBubble(final int x, final int y, final Drop pickedItem) {
        posX =0;
        posY =73;
        kind = 5;
        this.updateMaxOffset();
        this.text = pickedItem.getNameLines();
        lifetime = 12;
        // Overrides the 60 set by updateMaxOffset, so the slide stops exactly when posX + offset
        // reaches 0.
        maxOffset = (short) (this.text.length * 12);
    	posX -= this.text.length * 12;
        offset = 5;
    }
    
    /**
     * Same slide-in setup as the kind 5 constructor, but draw renders kind 9 with the item name
     * first and a red label after it.
     */
    SpeechBubble(final int x, final int y, final Drop pickedItem, final byte flag) {
        this.posX = 0;
        this.posY = 73;
        this.kind = 9;
        this.updateMaxOffset();
        this.text = pickedItem.getNameLines();
        this.lifetime = 12;
        this.maxOffset = (short) (this.text.length * 12);
        this.posX -= this.text.length * 12;
        this.offset = 5;
    }
    
    /**
     * Leaves lifetime at -1, so this panel is finished after its first draw.
     */
    private SpeechBubble(final int x, final int y, final int textIndex) {
        posX = (short) x;
        posY = (short) y;
        kind = 7;
        this.textIndex = textIndex;
    }
    
    /**
     * Mode 0 fixes the bubble at screen centre; any other mode anchors the tail at (x, y). y is
     * raised by the tail image height, so the tail, drawn downward from posY - 2, ends near y.
     */
    SpeechBubble(final byte[][] lines, final byte mode, final int x, final int y, final boolean mirrored) {
        this.pageIndex = 0;
        pages = null;
        this.mode = mode;
        this.tailTransform = (mirrored ? 2 : 0);
        // 158 is the text width inside the 166-pixel box, leaving 4 pixels of padding per side.
        splitPages(lines, 158, 46);
        if (this.mode == 0) {
            this.posX = 120;
            this.posY = 160;
        }
        else {
            this.posX = (short)x;
            this.posY = (short)(y - Display.levelIcons[0].getHeight());
        }
        this.kind = 8;
    }
    
    private SpeechBubble(final short posX, final short posY, final int pageIndex) {
        this.posX = 120;
        this.posY = 160;
        this.lifetime = 12;
        this.pageIndex = pageIndex;
        this.kind = 10;
    }
    
    SpeechBubble(final short posX, final short posY) {
        this.posX = 120;
        this.posY = 160;
        this.lifetime = 12;
        this.kind = 11;
    }

    
    /**
     * Draws a white rounded box from 11-pixel corner images: levelIcons[1] on top, levelIcons[2]
     * on the bottom, with the right corners drawn through the mirror transform at right-side
     * anchors. Each side edge is 2 pixels black, 2 pixels 0xDEE7DE and 7 pixels white, filling the
     * 11-pixel corner depth.
     */
    private static void drawFrame(final Graphics g, final int x, final int y, final int width, final int height) {
        // Two 11-pixel corners per axis need at least 22 pixels, otherwise the width - 22 fills
        // would go negative.
        if (width < 22 || height < 22) {
            return;
        }
        byte black = 0;
        g.setColor(16777215);
        g.fillRect(x + 11, y + 11, width - 22, height - 22);
        g.drawImage(Display.levelIcons[1], x, y, 20);
        Display.drawRegion(Display.levelIcons[1], black, 0, 11, 11, 2, x + width, y, 24);
        g.drawImage(Display.levelIcons[2], x, y + height, 36);
        Display.drawRegion(Display.levelIcons[2], black, 0, 11, 11, 2, x + width, y + height, 40);
        black = 0;
        g.setColor(black);
        g.fillRect(x + 11, y, width - 22, 2);
        g.setColor(16777215);
        g.fillRect(x + 11, y + 2, width - 22, 9);
        g.setColor(black);
        g.fillRect(x, y + 11, 2, height - 22);
        g.setColor(14608350);
        g.fillRect(x + 2, y + 11, 2, height - 22);
        g.setColor(16777215);
        g.fillRect(x + 4, y + 11, 7, height - 22);
        g.setColor(black);
        g.fillRect(x + width - 2, y + 11, 2, height - 22);
        g.setColor(14608350);
        g.fillRect(x + width - 4, y + 11, 2, height - 22);
        g.setColor(16777215);
        g.fillRect(x + width - 11, y + 11, 7, height - 22);
        g.setColor(black);
        g.fillRect(x + 11, y + height - 2, width - 22, 2);
        g.setColor(14608350);
        g.fillRect(x + 11, y + height - 4, width - 22, 2);
        g.setColor(16777215);
        g.fillRect(x + 11, y + height - 11, width - 22, 7);
    }
    
    // Splits the text into pages of three 13-character lines each
    private static void splitPages(final byte[][] chars, final int maxWidth, final int maxHeight) {

        SpeechBubble.pages = null;
        // Rounds up to whole lines, with at least one. With 50 glyphs, 50 / 13 is 3 with remainder
        // 11, so 4 lines, then pageCount = 1 + 1 = 2.
        int lineCount = chars.length / 13;
        if (chars.length % 13 != 0 || lineCount == 0) {
            ++lineCount;
        }
        final int pageCount = lineCount / 3 + (lineCount % 3 == 0 ? 0 : 1);
        SpeechBubble.pages = new byte[pageCount][][];
        for (byte page = 0; page < pageCount; ++page) {
            int pageLength = 39;
            if (page == pageCount - 1) {
                // Only the last page is short. For 50 glyphs it holds 50 % 39 = 11 entries, copied
                // from offset 39.
                pageLength = chars.length % 39;
                if (pageLength == 0) {
                    pageLength = 39;
                }
            }
            SpeechBubble.pages[page] = new byte[pageLength][];
            System.arraycopy(chars, 0 + page * 13 * 3, SpeechBubble.pages[page], 0, pageLength);
        }
    }
    
    private void updateMaxOffset() {
        if (kind == 1) {
        	maxOffset = 80;
            return;
        }
        maxOffset = 60;
    }
    
    /**
     * Renders by kind, then steps the per-draw timers, so lifetime and the slide speed are counted
     * in draw calls.
     */
    public final void draw(final Graphics g) {
        int extent = 0;
        switch (kind) {
            case 0: {
                byte style = 0;
                // Kinds 0 to 2 skip drawing while their number image is null, but still count down
                // their lifetime.
                if (Display.bgImage != null) {
                    Display.drawNumber(Display.bgImage, frame, posX - Display.cameraX,
                            posY - Display.cameraY - offset, style, 2, g);
                }
                break;
            }
            case 1: {
                byte style = 0;
                if (Display.background != null) {
                    Display.drawNumber(Display.background, frame, posX - Display.cameraX,
                            posY - Display.cameraY - offset, style, 2, g);
                }
                break;
            }
            case 2: {
                byte style = 0;
                if (Display.num2Image != null) {
                    Display.drawNumber(Display.num2Image, frame, posX - Display.cameraX,
                            posY - Display.cameraY - offset, style, 2, g);
                }
                break;
            }
            case 3: {
                Display.drawGlyphs(Display.fontData[0], g, posX - Display.cameraX, posY
                        - Display.cameraY - offset, 240, 0,
                        16777215);
                break;
            }
            case 4: {
                int iconLeft = posX - Display.cameraX;
                byte index = 0;
                Display.drawGlyphs(Display.fontData[1], g,
                        posX - Display.cameraX, posY - Display.cameraY
                                - offset, 240, 0,
                        16711680);
                // Places the icon sprite just after the red label, at 12 pixels per glyph.
                iconLeft += Display.fontData[1].length * 12;
                Display.iconSprites[index].setTarget(frame, false);
                Display.iconSprites[index].draw(g, iconLeft, posY - Display.cameraY
                        - offset);
                break;
            }
            case 5: {
                // The pickup caption is not drawn when currentStageId is 0, though its timers
                // still advance.
                if (Display.currentStageId != 0) {
                    final int labelX = posX + offset;
                    Display.drawGlyphs(Display.fontData[43], g, labelX, posY, 240, 0,
                            16777215);
                    final int textX = labelX + Display.fontData[43].length * 12;
                    FrameSet.drawWrapped(g, 16774796, text, textX, posY,
                            240);
                }
                break;
            }
            case 6: {
                g.drawImage(Display.arrowImage, posX - Display.cameraX,
                        posY - Display.cameraY - offset, 20);
                break;
            }
            case 7: {
                drawText(g, Display.fontData[textIndex], posX,
                        posY);
                break;
            }
            case 8: {
                int boxWidth = 166;
                // Rounds the text width up to whole 158-pixel lines, with at least one. A single
                // line shrinks the box to fit: 10 glyphs give 10 * 12 + 8 = 128.
                int lineCount = pages[pageIndex].length * 12 / 158;
                if (pages[pageIndex].length * 12 % 158 != 0 || lineCount == 0) {
                    ++lineCount;
                }
                if (lineCount == 1) {
                    boxWidth = pages[pageIndex].length * 12 + 8;
                }
                int width = 24;
                // width is how far the box sits left of the tail. When the box would pass the
                // 240-pixel screen edge, it shifts left by the overflow plus 16. With a screen x
                // of 200 and a box of 166: 200 + 166 - 240 + 16 = 142, so the box spans 58 to 224.
                if (this.posX - Display.cameraX + boxWidth > 240) {
                    width = posX - Display.cameraX + boxWidth
                            - 240 + 5 + 11;
                }
                final int boxHeight = lineCount * 14 + 8;
                if (this.mode == 0) {
                    this.posX = 120;
                    int boxY = posY = 120;
                    int halfText = 83;
                    // Spans from -11 over 262 pixels, which pushes the side edges off a 240-wide
                    // screen; text starts at 120 - 83 + 4, or is centred by half its width when it
                    // fits on one line.
                    drawFrame(g, -11, boxY, 262, boxHeight);
                    if (lineCount == 1) {
                        halfText = pages[pageIndex].length * 12 >> 1;
                    }
                    FrameSet.drawWrapped(g, 0, pages[pageIndex], this.posX - halfText + 4, boxY + 4, boxWidth - 8);
                }
                else {
                    drawFrame(g, posX - width - Display.cameraX, this.posY
                            - boxHeight + 2 - Display.cameraY, boxWidth, boxHeight);
                    int tailX = this.posX - Display.cameraX;
                    final int tailY = this.posY - 2 - Display.cameraY;
                    final byte tailIndex = 0;
                    // Anchor 17 is HCENTER | TOP, so the tail is centred on posX and hangs below
                    // the box.
                    Display.drawRegion(Display.levelIcons[tailIndex], 0, 0,
                            Display.levelIcons[tailIndex].getWidth(), Display.levelIcons[tailIndex]
                                    .getHeight(), tailTransform, tailX, tailY, 17);
                    FrameSet.drawWrapped(g, 0, pages[pageIndex], posX + 4 - width - Display.cameraX, posY - boxHeight + 2 + 4 - Display.cameraY,
                            boxWidth - 8);
                }
                break;
            }
            case 9: {
                final int itemTextX = posX + offset;
                FrameSet.drawWrapped(g, 16777215, text, itemTextX, posY, 240);
                extent = itemTextX + text.length * 12;
                Display.drawGlyphs(Display.fontData[42], g, extent, posY, 240, 0,
                        16711680);
                break;
            }
            case 10: {
                // Centres a frame 6 pixels wider than the text on posX. With 10 glyphs, extent is
                // 120, so the frame is 126 wide and its left edge is at 120 - 63 = 57.
                extent = Display.fontData[pageIndex].length * 12;
                Display.drawFrame(g, posX - (extent + 6 >> 1), posY - 3,
                        extent + 6, 20);
                Display.drawGlyphs(Display.fontData[pageIndex], g, posX, posY,
                        240, 2, 16777215);
                break;
            }
            case 11: {
                extent = Display.fontData[17].length * 12;
                Display.drawFrame(g, posX - (extent + 6 >> 1), posY - 3,
                        extent + 6, 20);
                Display.drawGlyphs(Display.fontData[17], g, posX, posY, 240, 2,
                        16777215);
                break;
            }
        }
        --lifetime;
        if (lifetime <= 0) {
            lifetime = 0;
        }
        // Offset starts at 0 for kinds 7, 10 and 11, so doubling keeps it at 0.
        offset += offset;
        if (offset >= maxOffset) {
            offset = maxOffset;
        }
    }
    
    /**
     * Lays the lines out once to find their bottom, then draws a 166-wide frame centred on (x, y)
     * vertically and horizontally, then draws the text inside it.
     */
    static void drawText(final Graphics g, final byte[][] lines, final int x, final int y) {
        final int xOffset = x - 83;
        final int bottom = FrameSet.layoutWrapped(g, 16777215, lines, xOffset, y, 158);
        final int halfHeight = bottom + g.getFont().getHeight() - y >> 1;
        Display.drawFrame(g, xOffset, y - halfHeight, 166, bottom + g.getFont().getHeight() - y + 8);
        int textX = xOffset;
        // bottom equal to y means the text fit on one line, so it is centred in the box: with 5
        // glyphs, it moves right by 83 - 30 = 53.
        if (bottom == y) {
            textX += 83 - (lines.length * 12 >> 1);
        }
        FrameSet.drawWrapped(g, 16777215, lines, textX + 4, y - halfHeight + 4 + 3, 158);
    }
    
    /**
     * True once draw has counted lifetime down to 0; kinds with a lifetime of 6 or 12 finish after
     * that many draws.
     */
    public final boolean isFinished() {
        if (lifetime == 0) {
            return true;
        }
        return false;
    }
}
