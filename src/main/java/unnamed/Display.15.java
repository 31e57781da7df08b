package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Game canvas for a fixed 240 by 320 screen. Nearly all state is static, so it is shared by every
 * instance and is cleared by releaseStage rather than by making a new Display.
 */
public final class Display extends Canvas implements Runnable {
    static final int[] constantTable;
    private static int[] baseImageIds;
    static Vector gameObjects;
    static boolean eventMode;
    private static String[] imagePaths;
    public static Image[] images;
    static Animation[] animations;
    static byte[] sharedData;
    private static short[] mapShorts;
    private static byte[] mapBytes;
    private static short[][] mapShortTable;
    static byte[][][] mapLayers;
    static int cursorIndex;
    static int cursorRow;
    static int cursorColumn;
    static Actor currentActor;
    private static boolean actionPending;
    static int viewX;
    static int viewY;
    static short[] counters;
    static int[] stageValues;
    static int stage;
    static int subStage;
    static short[] stageShorts;
    private static int stepCount;
    private static boolean stageReady;
    static Scene scene;
    private static byte tipWidth;
    private static Image tipBackground;
    private static Image interfaceBackground;
    static Image[] spareImages;
    static Image[] auxImages;
    static Image auxImage;
    private static Animator stageAnimator;
    static int state;
    static Graphics screenGraphics;
    private static Image bufferImage;
    private static boolean musicAvailable;
    static int tickCount;
    private static byte[] subStageCounts;
    private static int stageIndex;
    private static byte[] chunkOffsets;
    static boolean stateFlag;
    static boolean modeFlag;
    static boolean viewFlag;
    static boolean inputFlag;
    static byte[][][] textGlyphs;
    static byte[][][] dialogGlyphs;
    private static int currentTrack;
    private static Player player;
    private static String[] trackNames;
    private static int volume;
    private static Image mapBackground;
    private static Image mapPoint;
    private static Image mapPointRed;
    private static Animator mapAnimator;
    private static String[][] textTable;
    static int[] mapWidths;
    static int[] mapHeights;
    static byte[][] mapTiles;
    private static int[] mapPixelWidths;
    private static int[] mapPixelHeights;
    private static Image[] tileImages;
    private static Image[] decorImages;
    private static String[][] tileImageNames;
    private static String[][] decorImageNames;
    private static int[] weights;
    private static int weightTotal;
    private int[] weightedTable;
    private static int weightedCount;
    private static Random random;
    private static boolean musicOn;

    // Draws 12x12 glyphs, 14 pixels per line; align 0 wraps from the left, align 2 centres each line
    static int drawGlyphs(byte[][] glyphs, Graphics graphics, int x, int y, int width, int align, int color) {
        if (align == 0) {
            int startX = x;
            for (int i = 0; i < glyphs.length; i++) {
                drawGlyph(glyphs[i], graphics, x, y, color);
                x += 12;
                // A line wraps when the next glyph would cross width. With width 40, three glyphs
                // fit on a line, ending at 12, 24 and 36. A width of -1 never wraps.
                if (x - startX + 12 > width && width != -1) {
                    y += 14;
                    x = startX;
                }
            }
            return y;
        }
        if (align == 2) {
            // width must be at least 12, or perLine is 0 and the division below throws. x is the
            // centre here. Full lines start at x - width / 2, and only the last partial line is
            // centred.
            int perLine = width / 12;
            int fullLines = glyphs.length / perLine;
            int rest = glyphs.length % perLine;
            int line = 0;
            int left = x - (width >> 1);
            for (int row = 0; row < fullLines; row++) {
                int drawX = left;
                for (int col = 0; col < perLine; col++) {
                    drawGlyph(glyphs[col + line * perLine], graphics, drawX, y, color);
                    drawX += 12;
                }
                y += 14;
                line++;
            }
            // Example: width 120 and 25 glyphs give two lines of 10 and a last line of 5 starting
            // at x - 30. When rest is 0, the returned y is already one line below the last row of
            // glyphs.
            if (rest != 0) {
                int drawX = x - (rest * 12 >> 1);
                for (int i = glyphs.length - rest; i < glyphs.length; i++) {
                    drawGlyph(glyphs[i], graphics, drawX, y, color);
                    drawX += 12;
                }
                return y;
            }
            return y;
        }
        // Any other align draws nothing and returns y unchanged.
        return y;
    }

    // 13 glyphs per line from x = 40, last line centred on 120, 20 pixels per line
    private static int drawTitleGlyphs(byte[][] glyphs, Graphics graphics, int x, int y, int width, int align,
            int color, int extra) {
        int fullLines = glyphs.length / 13;
        int rest = glyphs.length % 13;
        int line = 0;
        for (int row = 0; row < fullLines; row++) {
            // Full lines span 156 pixels, from x 40 to 196. Lines advance by 20 pixels, not the 14
            // used by drawGlyphs.
            int drawX = 40;
            for (int col = 0; col < 13; col++) {
                drawGlyph(glyphs[col + line * 13], graphics, drawX, y, 16762702);
                drawX += 12;
            }
            y += 20;
            line++;
        }
        if (rest != 0) {
            // Example: 5 leftover glyphs start at 120 - 30 = 90.
            int drawX = 120 - (rest * 12 >> 1);
            for (int i = glyphs.length - rest; i < glyphs.length; i++) {
                drawGlyph(glyphs[i], graphics, drawX, y, 16762702);
                drawX += 12;
            }
            return y;
        }
        return y;
    }

    // Returns the y position the left-aligned wrapped text would end on
    static int measureGlyphs(byte[][] glyphs, int x, int y, int width, int align) {
        int startX = x;
        for (int i = 0; i < glyphs.length; i++) {
            x += 12;
            // This is the same wrap rule as the align 0 branch of drawGlyphs, without drawing; the
            // two must change together.
            if (x - startX + 12 > width && width != -1) {
                y += 14;
                x = startX;
            }
        }
        return y;
    }

    // Plots a 12x12 one-bit bitmap, most significant bit first
    private static void drawGlyph(byte[] bits, Graphics graphics, int x, int y, int color) {
        // A glyph starting at or past the right or bottom edge is skipped. Glyphs partly off the
        // left or top are still plotted.
        if (x >= 240) {
            return;
        }
        if (y >= 320) {
            return;
        }
        graphics.setColor(color);
        int bitIndex = 7;
        int byteIndex = 0;
        int drawX = x;
        int drawY = y;
        // Rows are not byte aligned: the 12 bits of one row run straight on into the next, so a
        // glyph takes 144 bits, or 18 bytes.
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 12; col++) {
                int bit = (bits[byteIndex] & 0xff) & 1 << bitIndex;
                if (--bitIndex < 0) {
                    bitIndex = 7;
                    byteIndex++;
                }
                if (bit != 0) {
                    // A zero-length line plots a single pixel.
                    graphics.drawLine(drawX, drawY, drawX, drawY);
                }
                drawX++;
            }
            drawY++;
            drawX = x;
        }
    }

    /**
     * Frees everything tied to the current stage; only objects of type 10 survive. With
     * releaseImages the images and animation frame data are dropped too, so they must be loaded
     * again before drawing.
     */
    private static void releaseStage(boolean releaseImages) {
        eventMode = false;
        Actor.count = 0;
        Actor.resetAll();
        for (short i = 0; i < gameObjects.size(); i++) {
            GameObject object;
            if ((object = (GameObject) gameObjects.elementAt(i)).type != 10) {
                // Stepping back after a removal makes sure the element that moved into slot i is
                // checked too.
                gameObjects.removeElementAt(i);
                i--;
            }
        }
        stageIndex = 0;
        stageValues = null;
        stageShorts = null;
        mapShorts = null;
        mapBytes = null;
        mapShortTable = null;
        mapLayers = null;
        cursorIndex = -1;
        cursorRow = -1;
        cursorColumn = -1;
        actionPending = false;
        resetEffects();
        resetObjects();
        Actor.primary = null;
        Actor.tertiary = null;
        Actor.secondary = null;
        stageAnimator = null;
        stepCount = 0;
        cursorIndex = -1;
        cursorRow = -1;
        cursorColumn = -1;
        currentActor = null;
        actionPending = false;
        Actor.releaseAll();
        resetTimers();
        stageReady = false;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        System.gc();
        if (releaseImages) {
            for (int i = 0; i < images.length; i++) {
                images[i] = null;
            }
            for (int i = 0; i < animations.length; i++) {
                // Every entry of animations must be non-null here.
                animations[i].frameData = null;
            }
            sharedData = null;
        }
        LoadingProgress.advance();
        System.gc();
    }

    // Loads the image when the current stage needs it (or when forced) and drops it otherwise
    private static void loadImage(int index, boolean force) {
        int id = index;
        boolean needed;
        // In stage 0, only ids listed in baseImageIds go on unless force is set. In any other
        // stage, every index goes on to the tests below.
        if (stage == 0) {
            short i = 0;
            while (true) {
                if (i >= baseImageIds.length) {
                    needed = false;
                    break;
                }
                if (baseImageIds[i] == id) {
                    needed = true;
                    break;
                }
                i++;
            }
        } else {
            needed = true;
        }
        if (!needed && !force) {
            return;
        }
        // Index 17 is never loaded or released here, even when forced.
        if (index == 17) {
            return;
        }
        try {
            if (force) {
                if (images[index] == null) {
                    images[index] = Image.createImage(imagePaths[index]);
                }
            } else if ((Animation.usageMasks[index] & 1L << stageIndex) != 0L) {
                // Index 37 is never loaded through the mask, but it is still released when its bit
                // is clear.
                if (images[index] == null && index != 37) {
                    images[index] = Image.createImage(imagePaths[index]);
                }
            } else if (images[index] != null) {
                images[index] = null;
            }
        } catch (IOException e) {
            screenGraphics.setColor(16711680);
            screenGraphics.drawString(new StringBuffer("!!!!!!!!bug").append(imagePaths[index]).append(index).toString(), 50, 50, 0);
        }
        new StringBuffer("loadGli : ").append(index).toString();
        LoadingProgress.advance();
    }

    // Turns stage and sub-stage into one running index
    private static void computeStageIndex() {
        // stageIndex is added to here, not set, so it must be zero beforehand; releaseStage zeroes
        // it. With subStageCounts {3, 2, 4}, stage 2 and subStage 1, the result is 3 + 2 + 1 = 6.
        for (int i = 0; i < subStageCounts.length; i++) {
            if (i < stage) {
                stageIndex += subStageCounts[i];
            }
        }
        stageIndex += subStage;
    }

    // Big-endian value of the given number of bytes
    static int readBigEndian(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            // Masking stops the sign of bytes above 127 spreading. Bytes 0x01 0x02 give 258. With
            // a length over 4, the first bytes are pushed out of the int.
            value = value << 8 | data[offset + i] & 0xff;
        }
        return value;
    }

    static short toShort(byte high, byte low) {
        // Masking the low byte keeps its sign out of the high byte: high 1 and low -1 give 511.
        return (short) (high << 8 | low & 0xff);
    }

    // Length of a chunk from the table of end offsets
    private static int chunkLength(int index) {
        int start = 0;
        if (index > 0) {
            // chunkOffsets holds one 4-byte big-endian end offset per chunk, and chunk 0 starts at
            // 0. End offsets of 100 and 250 give chunk 1 a length of 150.
            start = readBigEndian(chunkOffsets, index - 1 << 2, 4);
        }
        return readBigEndian(chunkOffsets, index << 2, 4) - start;
    }

    private static void setVolume(int level) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        // VolumeControl levels run from 0 to 100, so level is expected in 0 to 5, where 5 gives
        // 100.
        control.setLevel(level * 20);
    }

    // Picks the track for the current state and stage and starts it if it is not already playing
    private static void updateMusic() {
        if (musicOn) {
            int track = -1;
            switch (state) {
                case 1:
                case 4:
                case 5:
                case 11:
                case 12:
                case 37:
                case 47:
                    track = 1;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 48:
                    {
                        // Stage 0 takes track 3 here, so case 0 of the inner switch is never
                        // reached. A stage above 12 leaves the track at -1, which stops the music
                        // below.
                        if (stage == 0) {
                            track = 3;
                            break;
                        }
                        int stageTrack = -1;
                        switch (stage) {
                            case 0:
                                stageTrack = 4;
                                break;
                            case 1:
                                stageTrack = 4;
                                break;
                            case 2:
                                stageTrack = 6;
                                break;
                            case 3:
                                stageTrack = 4;
                                break;
                            case 4:
                                stageTrack = 7;
                                break;
                            case 5:
                                stageTrack = 8;
                                break;
                            case 6:
                                stageTrack = 4;
                                break;
                            case 7:
                                if (eventMode && subStage == 2) {
                                    stageTrack = 2;
                                    break;
                                }
                                if (eventMode && subStage == 0) {
                                    stageTrack = 0;
                                    break;
                                }
                                stageTrack = 5;
                                break;
                            case 8:
                                stageTrack = 7;
                                break;
                            case 9:
                                stageTrack = 6;
                                break;
                            case 10:
                                stageTrack = 4;
                                break;
                            case 11:
                                stageTrack = 8;
                                break;
                            case 12:
                                stageTrack = 8;
                                break;
                            default:
                                break;
                        }
                        track = stageTrack;
                        break;
                    }
                case 49:
                    track = 0;
                    break;
                default:
                    break;
            }
            // Repeated calls cost little: a player is only rebuilt when the requested track
            // differs from currentTrack.
            if (track != -1) {
                int requested = track;
                if (musicAvailable) {
                    try {
                        if (requested >= 0 && currentTrack != requested) {
                            stopMusic();
                            // currentTrack is set before the player is built. If creation throws,
                            // the same track is not tried again until another track is requested
                            // or stopMusic clears currentTrack.
                            currentTrack = requested;
                            String path = new StringBuffer(String.valueOf(trackNames[requested])).append(".mid").toString();
                            InputStream stream = "".getClass().getResourceAsStream(path);
                            (player = Manager.createPlayer(stream, "audio/midi")).realize();
                            player.prefetch();
                            currentTrack = requested;
                            int level = volume;
                            setVolume(level);
                            player.setLoopCount(-1);
                            player.start();
                            setVolume(level);
                            return;
                        }
                    } catch (Exception e) {}
                }
                return;
            }
            stopMusic();
            return;
        }
        stopMusic();
    }

    public static void stopMusic() {
        // Clearing currentTrack lets the next updateMusic start a track again, even the same one.
        currentTrack = -1;
        try {
            if (player == null) {
                return;
            }
            player.stop();
            player.close();
            player = null;
            System.gc();
            return;
        } catch (Exception e) {
            return;
        }
    }

    static byte readByte(DataInputStream stream) {
        try {
            return stream.readByte();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static byte readUnsignedByte(DataInputStream stream) {
        try {
            return (byte) (stream.readByte() & 0xff);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static int readUnsignedShort(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static short readShort(DataInputStream stream) {
        try {
            // Only the low byte is masked, so the sign comes from the high byte. Bytes 0xFF 0xFE
            // give -2 here, where readUnsignedShort gives 65534.
            return (short) (stream.readByte() << 8 | stream.readByte() & 0xff);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    static int readInt(DataInputStream stream) {
        try {
            return (stream.readByte() & 0xff) << 24 | (stream.readByte() & 0xff) << 16
                    | (stream.readByte() & 0xff) << 8 | stream.readByte() & 0xff;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Reads length bytes into the start of the buffer; -1 on error
    static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length) {
        if (buffer == null) {
            return -1;
        }
        if (length + 0 > buffer.length) {
            return -1;
        }
        int count = 0;
        while (count < length) {
            try {
                buffer[count + 0] = stream.readByte();
                count++;
            } catch (Exception e) {
                // On a failure the bytes read so far stay in the buffer, but the count is lost.
                return -1;
            }
        }
        return count;
    }

    public static void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y,
            int anchor) {
        // Failures such as a region lying outside the image are dropped, so one bad draw does not
        // end the frame.
        try {
            screenGraphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // Draws an image region, mirrored or rotated by clipping one row, column or pixel at a time
    public static void drawTransformed(Graphics graphics, Image image, int srcX, int srcY, int width, int height,
            int transform, int x, int y) {
        // Transforms 1 to 3 draw the whole image once per row, column or pixel under a narrow
        // clip, so the cost grows with the region size. A 16 by 16 region under transform 3 takes
        // 256 draws.
        graphics.setClip(x, y, width, height);
        switch (transform) {
            case 0:
                graphics.drawImage(image, x - srcX, y - srcY, 0);
                break;
            case 1:
                for (int row = 0; row < height; row++) {
                    graphics.setClip(x, y + row, width, 1);
                    // Shifting by 2 * row - height + 1 puts source row height - 1 - row on screen
                    // row row, which flips the region vertically. Transform 2 does the same for
                    // columns.
                    graphics.drawImage(image, x - srcX, y + 2 * row - height + 1 - srcY, 0);
                }
                break;
            case 2:
                for (int col = 0; col < width; col++) {
                    graphics.setClip(x + col, y, 1, height);
                    graphics.drawImage(image, x + ((col << 1) - width + 1) - srcX, y - srcY, 0);
                }
                break;
            case 3:
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        graphics.setClip(x + col, y + row, 1, 1);
                        // Using both offsets together turns the region by 180 degrees.
                        graphics.drawImage(image, x + (col << 1) - width + 1 - srcX, y + 2 * row - height + 1 - srcY, 0);
                    }
                    resetClip();
                }
                break;
            case 4:
                // Transforms 4 and 5 swap rows and columns: they clip at (x + row, y + col) and
                // draw with anchor 20, top left.
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        graphics.setClip(x + row, y + col, 1, 1);
                        graphics.drawImage(image, x + row - col - srcX, col - row - srcY, 20);
                    }
                }
                break;
            case 5:
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        graphics.setClip(x + row, y + col, 1, 1);
                        graphics.drawImage(image, x + row - col - srcX, y + row + col - height - srcY, 20);
                    }
                }
                break;
            default:
                break;
        }
        // Ends with the full-screen clip on screenGraphics.
        resetClip();
    }

    private static void reportError(String where, Exception e) {
        screenGraphics.setColor(16711680);
        screenGraphics.drawString(where, 10, 10, 20);
        screenGraphics.drawString(e.toString(), 0, 50, 20);
        System.out.println(new StringBuffer("Catch Exception in: ").append(where).toString());
        e.printStackTrace();
    }

    public static Image createImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            reportError(new StringBuffer("CGame createImage=").append(path).toString(), e);
        }
        // Returns null when loading fails, after the error has been shown on screen and in the
        // console.
        return image;
    }

    public static void resetClip() {
        screenGraphics.setClip(0, 0, 240, 320);
    }

    private static void initMapSizes() {
        mapWidths = new int[3];
        mapHeights = new int[3];
        mapPixelWidths = new int[3];
        mapPixelHeights = new int[3];
        // Widths stay 0 here, so pixel widths are 0 until loadMaps fills them. Heights of 20 tiles
        // of 16 pixels give 320.
        for (byte i = 0; i < 3; i++) {
            mapHeights[i] = 20;
            mapPixelWidths[i] = mapWidths[i] << 4;
            mapPixelHeights[i] = mapHeights[i] << 4;
        }
    }

    private static void loadInterface() {
        try {
            loadImage(29, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tipBackground == null) {
            tipBackground = createImage("/tip_back.img");
        }
        // The byte cast holds widths only up to 127; a 200-pixel image gives -56.
        tipWidth = (byte) tipBackground.getWidth();
        tipBackground.getHeight();
        if (interfaceBackground == null) {
            interfaceBackground = createImage("/Interface_back.img");
        }
        if (mapBackground == null) {
            mapBackground = createImage("/mapBack.img");
        }
        if (mapPoint == null) {
            mapPoint = createImage("/mapPoint.img");
        }
        if (mapPointRed == null) {
            mapPointRed = createImage("/mapPointRed.img");
        }
        mapAnimator = new Animator(29, 0, false);
    }

    // Sum of the first count + 1 section sizes
    private short sumSections(int count) {
        short sum = 0;
        short first = sectionSize((byte) 0);
        short second = sectionSize((byte) 1);
        short third = sectionSize((byte) 2);
        short fourth = sectionSize((byte) 3);
        // A count outside 0 to 3 gives 0. The sum is cut to a short and wraps past 32767.
        switch (count) {
            case 0:
                sum = first;
                break;
            case 1:
                sum = (short) (first + second);
                break;
            case 2:
                sum = (short) (first + second + third);
                break;
            case 3:
                sum = (short) (first + second + third + fourth);
                break;
            default:
                break;
        }
        return sum;
    }

    private static void loadTextTable(String path) {
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        try {
            // The layout is an int group count, then, for each group, an int string count and that
            // many UTF strings. j is a byte, so a group may hold at most 127 strings.
            textTable = new String[stream.readInt()][];
            for (int i = 0; i < textTable.length; i++) {
                int count = stream.readInt();
                textTable[i] = new String[count];
                for (byte j = 0; j < textTable[i].length; j++) {
                    textTable[i][j] = stream.readUTF();
                }
            }
            stream.close();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    // Reads the three map layers of the current sub-stage
    private static void loadMaps() throws IOException {
        DataInputStream stream = openChunk(new StringBuffer("/p").append(stage).append(".bin").toString(), subStage);
        int length;
        byte[] data = new byte[length = chunkLength(subStage)];
        stream.readFully(data, 0, length);
        stream.close();
        System.gc();
        // The chunk starts with one skipped byte. Then each layer has a two-byte width, a two-byte
        // height, two skipped bytes and width * height tile bytes. Tiles are 16 pixels, so a 30 by
        // 20 layer holds 600 bytes and spans 480 by 320 pixels.
        int offset = 0;
        offset++;
        mapTiles = null;
        mapWidths = null;
        mapHeights = null;
        mapPixelWidths = null;
        mapPixelHeights = null;
        mapTiles = new byte[3][];
        mapWidths = new int[3];
        mapHeights = new int[3];
        mapPixelWidths = new int[3];
        mapPixelHeights = new int[3];
        for (int i = 0; i < 3; i++) {
            mapWidths[i] = readWord(data, offset);
            offset += 2;
            mapHeights[i] = readWord(data, offset);
            offset += 2;
            mapPixelWidths[i] = mapWidths[i] << 4;
            mapPixelHeights[i] = mapHeights[i] << 4;
            offset++;
            offset++;
            mapTiles[i] = new byte[mapWidths[i] * mapHeights[i]];
            copyBytes(data, offset, mapTiles[i]);
            offset += mapTiles[i].length;
        }
        System.gc();
    }

    private static void loadTileImages() {
        try {
            if (stage != 2 && stage != 8 && stage != 4 && (stage != 5 && stage != 9) && (stage == 6 || stage == 12)) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stage beyond the name table falls back to set 1. A failed image leaves a null entry.
        int set = 1;
        if (stage < tileImageNames.length) {
            set = stage;
        }
        tileImages = new Image[tileImageNames[set].length];
        for (int i = 0; i < tileImageNames[set].length; i++) {
            tileImages[i] = createImage(new StringBuffer("/").append(tileImageNames[set][i]).toString());
        }
        decorImages = new Image[decorImageNames[set].length];
        for (int i = 0; i < decorImageNames[set].length; i++) {
            decorImages[i] = createImage(new StringBuffer("/").append(decorImageNames[set][i]).toString());
        }
        System.out.println("create map !!!!");
    }

    private void initWeightTable() {
        for (int i = 0; i < weights.length; i++) {
            // weightTotal is added to and never reset, so this must run only once, and before
            // fillWeightTable.
            weightTotal += weights[i];
        }
        weightedTable = new int[weightTotal];
    }

    // Repeats each index as many times as its weight
    private void fillWeightTable() {
        for (int i = 0; i < weights.length; i++) {
            for (int j = 0; j < weights[i]; j++) {
                // weightedCount also carries on between calls. Weights {2, 1, 3} give {0, 0, 1, 2,
                // 2, 2}, so a uniform pick over the table returns each index in proportion to its
                // weight.
                weightedTable[weightedCount] = i;
                weightedCount++;
            }
        }
    }

    // Random value from 0 to max inclusive
    private static int randomUpTo(int min, int max) {
        int value = 0;
        try {
            // The unsigned shift clears the sign, so the remainder falls in 0 to max. A max of -1
            // divides by zero; that exception is caught, and the result is 0.
            value = (random.nextInt() >>> 1) % (max + 1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return value;
    }
}
