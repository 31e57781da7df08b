package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the menus and transition screens. All its state is static and shared, and the
 * layout hard-codes a 240 by 320 screen.
 */
public final class Display extends Canvas implements Runnable
{
    static Scene currentStage;
    static Vector messages;
    static Actor player;
    static int cursorX3;
    static int frameCounter3;
    static int mode;
    static Image[] iconImages2;
    static byte borderLeft, borderTop, borderRight, borderBottom;
    static Image roundImage;
    static byte moveStepX;
    private static boolean confirmPending;
    static int screenId;
    static Graphics screenGraphics;
    static boolean fireHeld;
    private static int introIndex;
    private Image[] actorImages;
    private static boolean animating;
    private static int currentFrame;
    private static Image backImageA;
    private static Image backImageB;
    private static Image anyKeyImage;
    private static Image backgroundImage;
    private static Image backImageE;
    private static Image backImageF;
    private static Image backImageG;
    private static Image cloudArrow;
    private static Image menuTopBackImage;
    private static Image backImageH;
    private static Image armorImage;
    static Image arrowImage2;
    private static Image autoMemoryImage;
    private static Image autoTopTipsImage;
    private static Image bannerImage2;
    private static Image arrowImage3;
    private static Image mainBoxBorderImage;
    private static Image heartImage;
    private static Image bagImage;
    private static Image titleBackImage;
    private static Image highlightImage;
    private static Image panelImage;
    private static Image flagImage;
    private static Image[] frameImages;
    private static byte frameCornerW;
    private static byte frameCornerH;
    private static Image[] iconFrames;
    private static Image[] digitFrames;
    private static Image fontImage;
    private static Image knobImage;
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
    private static boolean confirmPending2;
    private static boolean confirmed;
    private static short cursorX, cursorSlot;
    private static byte cursorStep2;
    private static short[] slotIds;
    private static Image arrowIcon2;
    private static Image arrowImage4;
    static Image hudImage;
    private static byte tileWidth;
    private static byte tileHeight;
    private static Image barImage2;
    static byte[][][] spriteFrames;
    private static int selectedItem;
    private static int itemMode;
    private static Image backgroundImage2;
    private static byte attackState;
    private static int shakeOffset2;
    static int animTick;
    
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
     * draws frames at y = n and lowers introIndex by 2. Screen 49 resets the round once
     * drawSpriteFrames returns 50 or less. Screen 50 tests n itself and then enters a scene.
     */
    private void updateScreen(final int n) {
        switch (Display.screenId) {
            case 49: {
                final int n2 = drawSpriteFrames(Display.spriteFrames[183], Display.screenGraphics, 120, n, 160, 2, 16762702, 20);
                final int n3 = Display.introIndex;
                Display.introIndex = n3 - 2;
                if (n2 <= 50) {
                    resetRound();
                    break;
                }
                break;
            }
            case 50: {
                drawSpriteFrames(Display.spriteFrames[184], Display.screenGraphics, 120, n, 160, 2, 16762702, 20);
                final int n3 = Display.introIndex;
                Display.introIndex = n3 - 2;
                if (n <= 50) {
                    int cursorOffset = 0;
                    // When confirmPending is set and scene 0 has state 2, scene 1 is entered
                    // directly and cursorX is reset to 1. The flag is cleared, so this path is not
                    // taken again until it is set anew.
                    if (Display.confirmPending && Scene.scenes[0].state == 2) {
                        cursorOffset = 1;
                        Display.currentStage = Scene.scenes[cursorOffset];
                        Scene.enterScene(Display.currentStage);
                        Scene.showLevel(Display.currentStage);
                        Actor.mode = 0;
                        Display.cursorX = 1;
                        Display.confirmPending = false;
                        break;
                    }
                    // The scene index is cursorX + cursorSlot + cursorOffset(cursorStep2), and it
                    // has to fall inside Scene.scenes.
                    cursorOffset = (int)(Display.cursorX + Display.cursorSlot + cursorOffset(Display.cursorStep2));
                    cursorOffset(Display.cursorStep2);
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
     * n3 picks a strip. Values 2 and 3 take the second and third of backImageA's three strips, and
     * 4 takes the first. A value of 1 or less takes strip n3 of backImageB's eight strips, and 5
     * or more takes strip n3 - 3 (5 shows strip 2). Strip heights truncate, so the image heights
     * should divide by 3 and 8.
     */
    private static void drawMenuRow(final int n, final int n2, final int n3) {
        if (n3 > 1 && n3 < 5) {
            if (n3 == 4) {
                drawImageRegion(Display.backImageA, 0, 0 + (n3 - 4) * (Display.backImageA.getHeight() / 3), Display.backImageA.getWidth(), Display.backImageA.getHeight() / 3, 0, 125, 240, 17);
            }
            else {
                drawImageRegion(Display.backImageA, 0, 0 + (n3 - 1) * (Display.backImageA.getHeight() / 3), Display.backImageA.getWidth(), Display.backImageA.getHeight() / 3, 0, 125, 240, 17);
            }
        }
        else if (n3 <= 1) {
            drawImageRegion(Display.backImageB, 0, 0 + n3 * (Display.backImageB.getHeight() / 8), Display.backImageB.getWidth(), Display.backImageB.getHeight() / 8, 0, 125, 240, 17);
        }
        else {
            drawImageRegion(Display.backImageB, 0, 0 + (n3 - 3) * (Display.backImageB.getHeight() / 8), Display.backImageB.getWidth(), Display.backImageB.getHeight() / 8, 0, 125, 240, 17);
        }
    }
    
    private static int getMenuCursor() {
        return Display.currentFrame;
    }
    
    /**
     * Returns true only while animating is false.
     */
    private static boolean isRunning() {
        boolean enableBacklight = false;
        if (Display.animating) {
            enableBacklight = false;
        }
        else {
            enableBacklight = true;
        }
        return enableBacklight;
    }
    
    /**
     * Only states 35, 40 and 45 load anything. In state 35 the images behind null checks are
     * loaded once and kept across calls, while the rest are loaded again each time.
     */
    private static void loadImagesForState(final int n) {
        switch (n) {
            case 35: {
                Display.fontImage = loadImage("/LRarrow.img");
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
                loadImage("/optionTipstr.img");
                if (Display.barImage2 == null) {
                    Display.barImage2 = loadImage("/BottomStr.img");
                }
                if (Display.hudImage == null) {
                    Display.hudImage = loadImage("/PropsTipBack.img");
                }
                // Width and height are stored as bytes, so they are only exact for an image up to
                // 127 pixels in each direction.
                Display.tileWidth = (byte)Display.hudImage.getWidth();
                Display.tileHeight = (byte)Display.hudImage.getHeight();
                if (Display.arrowIcon2 == null) {
                    Display.arrowIcon2 = loadImage("/Lv.img");
                }
                loadImage("/selectCloud.img");
                break;
            }
            case 40: {
                // State 40 always reloads backImageH, replacing any copy state 35 kept.
                Display.backImageH = loadImage("/isOKNOimg.img");
                Display.armorImage = loadImage("/zeroStrImg.img");
                Display.arrowImage2 = loadImage("/pointupdown.img");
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
     * Values 2 and 3 draw the left and right halves of fontImage, and 0 and 1 the top and bottom
     * halves of knobImage. Other values draw nothing. Both images are loaded only in state 35.
     */
    private static void drawArrowImage(final int n, final int n2, final byte b) {
        switch (b) {
            case 2: {
                drawImageRegion(Display.fontImage, 0, 0, Display.fontImage.getWidth() / 2, Display.fontImage.getHeight(), 0, n, n2, 20);
                break;
            }
            case 3: {
                drawImageRegion(Display.fontImage, Display.fontImage.getWidth() / 2, 0, Display.fontImage.getWidth() / 2, Display.fontImage.getHeight(), 0, n, n2, 20);
                break;
            }
            case 0: {
                drawImageRegion(Display.knobImage, 0, 0, Display.knobImage.getWidth(), Display.knobImage.getHeight() / 2, 0, n, n2, 20);
                break;
            }
            case 1: {
                drawImageRegion(Display.knobImage, 0, Display.knobImage.getHeight() / 2, Display.knobImage.getWidth(), Display.knobImage.getHeight() / 2, 0, n, n2, 20);
                break;
            }
        }
    }
    
    /**
     * n2 picks the halves of backImageH: 2 draws the top half at the left edge, 1 the bottom half
     * at the right edge, and 0 both. A y of 320 minus half the height sits the half on the bottom
     * of a 320-pixel screen, so a 40-pixel-high image is drawn at y 300.
     */
    private static void drawDialogArrows(final int n, final int n2) {
        switch (n2) {
            case 2: {
                drawImageRegion(Display.backImageH, 0, 0, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                break;
            }
            case 0: {
                drawImageRegion(Display.backImageH, 0, 0, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                drawImageRegion(Display.backImageH, 0, Display.backImageH.getHeight() / 2, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 240 - Display.backImageH.getWidth() - 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                break;
            }
            case 1: {
                drawImageRegion(Display.backImageH, 0, Display.backImageH.getHeight() / 2, Display.backImageH.getWidth(), Display.backImageH.getHeight() / 2, 0, 240 - Display.backImageH.getWidth() - 5, 320 - Display.backImageH.getHeight() / 2 - 2 + 2, 20);
                break;
            }
        }
    }
    
    /**
     * Corner size comes from iconFrames[0], so all four corners are expected to match. Everything
     * is offset by (47, 104); a 2-pixel border runs between the corners and the fill covers the
     * rest.
     */
    private static void drawPanelFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        final int width = Display.iconFrames[0].getWidth();
        final int height = Display.iconFrames[0].getHeight();
        graphics.drawImage(Display.iconFrames[0], n + 47, n2 + 104, 0);
        graphics.drawImage(Display.iconFrames[1], n + n3 - width + 47, n2 + 104, 0);
        graphics.drawImage(Display.iconFrames[2], n + 47, n2 - height + n4 + 104, 0);
        graphics.drawImage(Display.iconFrames[3], n - width + n3 + 47, n2 - height + n4 + 104, 0);
        graphics.setColor(4793353);
        graphics.fillRect(n + 47 + width, n2 + 104, n3 - 2 * width, 2);
        graphics.fillRect(n + 47 + width, n2 + 104 + n4 - 2, n3 - 2 * width, 2);
        graphics.fillRect(n + 47, n2 + 104 + height, 2, n4 - 2 * height);
        graphics.fillRect(n + 47 + n3 - 2, n2 + 104 + height, 2, n4 - 2 * height);
        graphics.setColor(13532473);
        graphics.fillRect(n + 47 + width, n2 + 106, n3 - 2 * width, n4 - 4);
        graphics.fillRect(n + 49, n2 + 104 + height, n3 - 4, n4 - 2 * height);
    }
    
    /**
     * Same layout as drawPanelFrame, using digitFrames, a 1-pixel border and offset (50, 109). The
     * clip is set to the box so nothing drawn here spills outside it, and resetHud runs last.
     */
    private static void drawPanelFrameOn(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        graphics.setClip(n + 50, n2 + 109, n3, n4);
        final int width = Display.digitFrames[0].getWidth();
        final int height = Display.digitFrames[0].getHeight();
        graphics.drawImage(Display.digitFrames[0], n + 50, n2 + 109, 0);
        graphics.drawImage(Display.digitFrames[1], n + 50 + n3 - width, n2 + 109, 0);
        graphics.drawImage(Display.digitFrames[2], n + 50, n2 + 109 + n4 - height, 0);
        graphics.drawImage(Display.digitFrames[3], n + 50 + n3 - width, n2 + 109 + n4 - height, 0);
        graphics.setColor(0);
        graphics.fillRect(n + 50 + width, n2 + 109, n3 - 2 * width, 1);
        graphics.fillRect(n + 50 + width, n2 + 109 + n4 - 1, n3 - 2 * width, 1);
        graphics.fillRect(n + 50, n2 + 109 + height, 1, n4 - 2 * height);
        graphics.fillRect(n + 50 + n3 - 1, n2 + 109 + height, 1, n4 - 2 * height);
        graphics.setColor(4858888);
        graphics.fillRect(n + 50 + width, n2 + 110, n3 - 2 * width, n4 - 2);
        graphics.fillRect(n + 51, n2 + 109 + height, n3 - 2, n4 - 2 * height);
        resetHud();
    }
    
    /**
     * The top-half arrow (0) sits at y 81 - shakeOffset2 and the bottom-half arrow (1) at 196 +
     * shakeOffset2, so a growing shakeOffset2 pushes them apart. attackState 0 shows only arrow 1,
     * and the top state (5 when mode is 0, otherwise 6) shows only arrow 0. While confirmed is
     * set, no arrows are drawn and tickAnimation is not called.
     */
    private void drawInfoPanel(final Graphics graphics) {
        final int width = Display.backgroundImage2.getWidth();
        final int height = Display.backgroundImage2.getHeight();
        graphics.drawImage(Display.bannerImage2, 39, 76, 20);
        drawImageRegion(Display.backgroundImage2, 0, 0, width, height, 4, 160 - width - 40, 166, 20);
        drawImageRegion(Display.backgroundImage2, 0, 0, width, height, 5, 135 - width - 40, 166, 20);
        drawSlotList(graphics, 57, 209, Display.attackState);
        if (!Display.confirmed) {
            if (Display.mode == 0) {
                if (Display.attackState == 0) {
                    drawArrowImage(52, 206 + Display.shakeOffset2 - 10, (byte)1);
                }
                else if (Display.attackState == 5) {
                    drawArrowImage(52, 206 - Display.shakeOffset2 - 125, (byte)0);
                }
                else {
                    drawArrowImage(52, 206 - Display.shakeOffset2 - 125, (byte)0);
                    drawArrowImage(52, 206 + Display.shakeOffset2 - 10, (byte)1);
                }
            }
            else if (Display.attackState == 0) {
                drawArrowImage(52, 206 + Display.shakeOffset2 - 10, (byte)1);
            }
            else if (Display.attackState == 6) {
                drawArrowImage(52, 206 - Display.shakeOffset2 - 125, (byte)0);
            }
            else {
                drawArrowImage(52, 206 - Display.shakeOffset2 - 125, (byte)0);
                drawArrowImage(52, 206 + Display.shakeOffset2 - 10, (byte)1);
            }
            tickAnimation(2);
        }
    }
    
    /**
     * The left cap is drawn at n, the cap with transform 2 at n + capWidth + n3, and between them
     * an n3-wide band of colour stripes on rows n2 + 7 to n2 + 33.
     */
    static void drawTopBar(final Graphics graphics, final int n, final int n2, final int n3) {
        graphics.drawImage(Display.menuTopBackImage, n, n2, 20);
        drawImageRegion(Display.menuTopBackImage, 0, 0, Display.menuTopBackImage.getWidth(), Display.menuTopBackImage.getHeight(), 2, n + Display.menuTopBackImage.getWidth() + n3, n2, 20);
        graphics.setColor(16777215);
        graphics.fillRect(n + Display.menuTopBackImage.getWidth(), n2 + 7, n3, 1);
        graphics.setColor(16383914);
        graphics.fillRect(n + Display.menuTopBackImage.getWidth(), n2 + 8, n3, 1);
        graphics.setColor(13979408);
        graphics.fillRect(n + Display.menuTopBackImage.getWidth(), n2 + 9, n3, 21);
        graphics.setColor(15443547);
        graphics.fillRect(n + Display.menuTopBackImage.getWidth(), n2 + 30, n3, 2);
        graphics.setColor(6968582);
        graphics.fillRect(n + Display.menuTopBackImage.getWidth(), n2 + 32, n3, 1);
        graphics.setColor(4729344);
        graphics.fillRect(n + Display.menuTopBackImage.getWidth(), n2 + 33, n3, 1);
    }
    
    private static void drawMenuBackground(final Graphics graphics, final int n) {
        graphics.drawImage(Display.bagImage, 32, 56, 0);
    }
    
    /**
     * Corners come from frameImages 0 (top-left), 1 (top-right), 2 (bottom-right) and 3
     * (bottom-left). n3 and n4 have to be at least twice frameCornerW and frameCornerH, which must
     * be set before this runs. The clip is narrowed to the box.
     */
    static void drawFrameBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        graphics.setClip(n, n2, n3, n4);
        graphics.drawImage(Display.frameImages[0], n, n2, 0);
        graphics.drawImage(Display.frameImages[1], n + n3 - Display.frameCornerW, n2, 0);
        graphics.drawImage(Display.frameImages[3], n, n2 + n4 - Display.frameCornerH, 0);
        graphics.drawImage(Display.frameImages[2], n + n3 - Display.frameCornerW, n2 + n4 - Display.frameCornerH, 0);
        graphics.setColor(13532473);
        graphics.fillRect(n + 4, n2 + 4, n3 - 8, n4 - 8);
        graphics.setColor(13458944);
        graphics.fillRect(n + Display.frameCornerW, n2, n3 - (Display.frameCornerW << 1), 2);
        graphics.fillRect(n, n2 + Display.frameCornerH, 2, n4 - (Display.frameCornerH << 1));
        graphics.fillRect(n + n3 - 2, n2 + Display.frameCornerH, 2, n4 - (Display.frameCornerH << 1));
        graphics.fillRect(n + Display.frameCornerW, n2 + n4 - 2, n3 - (Display.frameCornerW << 1), 2);
        graphics.setColor(4793353);
        graphics.fillRect(n + Display.frameCornerW, n2 + 2, n3 - (Display.frameCornerW << 1), 2);
        graphics.fillRect(n + 2, n2 + Display.frameCornerH, 2, n4 - (Display.frameCornerH << 1));
        graphics.fillRect(n + n3 - 4, n2 + Display.frameCornerH, 2, n4 - (Display.frameCornerH << 1));
        graphics.fillRect(n + Display.frameCornerW, n2 + n4 - 2 - 2, n3 - (Display.frameCornerW << 1), 2);
        resetHud();
    }
    
    private int drawItemRow(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        // A slot id of -1 marks an empty row, which gets the row image, bar and highlight but no
        // text. The selected row (n3 == n4) uses flagImage and panelImage, and the others use
        // heartImage and mainBoxBorderImage.
        if (Display.slotIds[n3] != -1) {
            if (n3 == n4) {
                drawRowTop(Display.screenGraphics, n, n2 + 27);
                drawStretchedBar(Display.screenGraphics, Display.panelImage, n, n2 + 23, n5);
            }
            else {
                drawRowBottom(Display.screenGraphics, n, n2 + 27);
                drawStretchedBar(Display.screenGraphics, Display.mainBoxBorderImage, n, n2 + 23, n5);
            }
            // Row 0 shows autoMemoryImage, at x 80 on screen 37 and x 115 elsewhere.
            if (n3 == 0) {
                if (Display.screenId == 37) {
                    graphics.drawImage(Display.autoMemoryImage, 80, n2 + 24, 0);
                }
                else {
                    graphics.drawImage(Display.autoMemoryImage, 115, n2 + 24, 0);
                }
                drawSlotDate(graphics, n + 10, n2 + 50, n3);
            }
            else {
                graphics.drawImage(Display.highlightImage, n + (n5 >> 1) - 40, n2 + 25, 0);
                drawSlotDate(graphics, n + 10, n2 + 50, n3);
            }
            Display.screenGraphics.drawImage(Display.arrowIcon2, n + 15, n2 + 38, 20);
            // The number shown is the absolute value, so a negative id other than -1 prints
            // without its sign.
            Scene.drawNumberText(Display.arrowImage4, new StringBuffer().append(Math.abs((int)Display.slotIds[n3])).toString(), n + 32, n2 + 39, 0, 0, graphics);
        }
        else {
            if (n3 == n4) {
                drawRowTop(Display.screenGraphics, n, n2 + 27);
                drawStretchedBar(Display.screenGraphics, Display.panelImage, n, n2 + 23, n5);
            }
            else {
                drawRowBottom(Display.screenGraphics, n, n2 + 27);
                drawStretchedBar(Display.screenGraphics, Display.mainBoxBorderImage, n, n2 + 23, n5);
            }
            graphics.drawImage(Display.highlightImage, n + (n5 >> 1) - 40, n2 + 25, 0);
        }
        // Callers use the return value to place the next row.
        return n2 + 30;
    }
    
    /**
     * Any n other than -1 draws the left half. Region sizes are read from barImage2 while the
     * pixels come from arrowImage3, so the two images need the same size. For an odd width, the
     * halves w/2 and w/2 + 1 add up to the full width.
     */
    private static void drawBottomBar(final int n, final int n2, final int n3, final int n4) {
        if (n != -1) {
            drawImageRegion(Display.arrowImage3, 0, 0, Display.barImage2.getWidth() / 2, Display.barImage2.getHeight(), 0, n3 + 7 + 2, n4 + 190, 20);
        }
        drawImageRegion(Display.arrowImage3, 0 + Display.barImage2.getWidth() / 2, 0, Display.barImage2.getWidth() / 2 + 1, Display.barImage2.getHeight(), 0, n3 + 7 + 162 - 3, n4 + 190, 24);
    }
    
    private static void drawRowTop(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(Display.flagImage, n, n2, 0);
    }
    
    private static void drawRowBottom(final Graphics graphics, final int n, final int n2) {
        graphics.drawImage(Display.heartImage, n, n2, 0);
    }
    
    /**
     * Draws a horizontal bar from one end-cap image. The cap goes at n, the same cap drawn with
     * transform 2 forms the right end, and a stretched middle joins them. The bar ends 40 pixels
     * short of n + n3.
     */
    private static void drawStretchedBar(final Graphics graphics, final Image image, final int n, final int n2, final int n3) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        graphics.drawImage(image, n, n2, 20);
        drawImageRegion(image, 0, 0, width, height, 2, n + n3 - width - 40, n2, 20);
        final int n4 = n + width;
        final int n5 = n3 - (width << 1);
        // The gap between the caps is filled by repeating the cap's last pixel column, one column
        // per pixel. With a 10-pixel cap and n3 = 100, the right cap sits at n + 50 and the loop
        // covers n + 10 .. n + 49, so the fill meets it exactly. If n3 is under 2 * width + 40,
        // nothing is filled.
        for (short n6 = 0; n6 < n5 - 40; ++n6) {
            drawImageRegion(image, width - 1, 0, 1, height, 0, n4 + n6, n2, 20);
        }
    }
    
    private void updateClouds(final int n, final int n2) {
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
                final int n3 = j;
                // Shift binds looser than +, so this subtracts (speed + 2) * 2. Speeds of -1, 0
                // and 1 move a cloud 2, 4 or 6 pixels left per frame.
                cloudX[n3] -= Display.cloudSpeed[j] + 2 << 1;
                final int[] cloudY = Display.cloudY;
                final int n4 = j;
                cloudY[n4] += 2;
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
                final int[] cloudX2 = Display.cloudX;
                final int n5 = j;
                final int[] cloudY2 = Display.cloudY;
                advanceWaveFrame(30);
            }
            else {
                final int[] cloudX3 = Display.cloudX;
                final int n6 = j;
                final int[] cloudY3 = Display.cloudY;
                advanceWaveFrame(30);
            }
        }
    }
    
    /**
     * Same as updateClouds except that clouds move up, and the periods passed on are 20 for a
     * nonzero direction and 10 otherwise.
     */
    private void updateCloudsUp(final int n, final int n2) {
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
                final int n3 = j;
                cloudX[n3] -= Display.cloudSpeed[j] + 2 << 1;
                final int[] cloudY = Display.cloudY;
                final int n4 = j;
                // Clouds drift up here instead of down. The wrap below is unchanged.
                cloudY[n4] -= 2;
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
                final int[] cloudX2 = Display.cloudX;
                final int n5 = j;
                final int[] cloudY2 = Display.cloudY;
                advanceWaveFrameAt(20);
            }
            else {
                final int[] cloudX3 = Display.cloudX;
                final int n6 = j;
                final int[] cloudY3 = Display.cloudY;
                advanceWaveFrameAt(10);
            }
        }
    }
    
    /**
     * Advances the frame counters shared by both cloud updaters. It is called once per cloud, so a
     * frame with k clouds advances rowIndex k times.
     */
    private static void advanceWaveFrame(final int n) {
        final int n2 = ++Display.rowIndex;
        // rowIndex is pre-incremented, so resultCode steps when rowIndex reaches 1, 31, 61 and 91.
        // Since rowIndex drops to 0 after 101, that is four steps per 101 calls. resultCode stays
        // in 0 .. tileTable[0].length - 2 because it resets on reaching the last index.
        if (n2 % 30 == 1 && ++Display.resultCode >= Display.tileTable[0].length - 1) {
            Display.resultCode = 0;
        }
        if (Display.rowIndex > 100) {
            Display.rowIndex = 0;
        }
    }
    
    private static void advanceWaveFrameAt(final int n) {
        final int n2 = ++Display.rowIndex;
        // Works like advanceWaveFrame, but with period n and the length of tileTable[1]. With n =
        // 20 the step fires at 1, 21, ..., 101 (101 is tested before the reset), six times per
        // cycle. With n = 10 it fires eleven times.
        if (n2 % n == 1 && ++Display.resultCode >= Display.tileTable[1].length - 1) {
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
        drawImageRegion(Display.titleBackImage, 0, 0, Display.titleBackImage.getWidth(), Display.titleBackImage.getHeight(), 2, 32 + Display.titleBackImage.getWidth() + 55, 35, 20);
        Display.screenGraphics.drawImage(Display.autoTopTipsImage, 100, 44, 0);
        int n10 = 52;
        if (Display.itemMode == 1) {
            for (int i = 0; i < Display.slotIds.length; ++i) {
                // drawItemRow returns its y plus 30, then 15 is added and 3 taken off, so rows
                // step 42 pixels. Starting from 52, they sit at y 49, 91, 133 and so on.
                n10 = drawItemRow(Display.screenGraphics, 73, n10 - 3, i, Display.selectedItem, 100);
                n10 += 15;
            }
        }
        else {
            for (int k = 0; k < Display.slotIds.length; ++k) {
                n10 = drawItemRow(Display.screenGraphics, 73, n10 - 3, k, Display.selectedItem, 100);
                n10 += 15;
            }
        }
        // these loops only evaluate countUsedSlots()
        if (Display.itemMode == 1) {
            for (int l = countUsedSlots(); l < Display.slotIds.length - 1; ++l) {
            }
        }
        else {
            for (int n14 = 0; n14 < Display.slotIds.length - countUsedSlots() - 1; ++n14) {
            }
        }
        resetHudState();
        drawBottomBar(2, 1, 32, 14);
        // While confirmPending2 is set, a 240 by 50 window at y 135 is drawn over the list.
        if (Display.confirmPending2) {
            drawWindow(graphics, 0, 320 - 185, 240, 50);
            graphics.setColor(16711680);
            drawSpriteFrames(Display.spriteFrames[49], Display.screenGraphics, 120, 152, 320 - 105, 2, 16711680);
        }
    }

}
