package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame set of /a.bin: the frames of a sprite image (boxes and image regions), the speed
 * entries and the sequences that Actor and Camera play. Display.loadResources fills Display.tiles;
 * entries with the high flag bit share an earlier set. The static methods draw glyph text.
 */
public final class FrameSet {
    /** Per /a.bin entry: bit s set = the entry's image is needed in stage index s. */
    static long[] usedFlags;
    /** Per /a.bin entry: the image number it draws with (index of an own set, or the shared entry's int). */
    static int[] offsets;

    /** Image number (Display.images) the frames are cut from, as read from the file. */
    int index;
    /** 12 bytes per frame: body, hit and third box, each l, t, r, b as signed offsets from the origin. */
    byte[] data;
    /** 6 per frame: source x, y, width, height in the image, then x, y of the region's top-left from the origin. */
    private short[] regions;
    /** Per sequence: the speed entry loaded when the sequence starts. */
    byte[] seqFrame;
    /** 4 per speed entry: x velocity, y velocity, x accumulator, y accumulator. */
    short[] speeds;
    /** Per sequence: number of entries. */
    byte[] frameCounts;
    /** Per sequence: 2 bytes per entry, big-endian, frame << 5 | ticks (0..31). */
    byte[][] frameTicks;
    /** Image number drawFrame uses; index after load, Actor.activate sets it per kind for shared sets. */
    int frameTable;
    /** Image data held for the stage; Display.releaseStage drops it. Not filled here: frames are cut from Display.images. */
    Image frameData;

    FrameSet() {
    }

    /**
     * Record layout (big-endian, after the u2 that Display.loadResources skips):
     *   s32 index                      image number, stored in FrameSet.offsets
     *   u2  frames                     n
     *   n x { 12 x s8 boxes            body l,t,r,b; hit l,t,r,b; third l,t,r,b
     *         6 x s16 region }         srcX, srcY, width, height, offX, offY
     *   u1  speed entries              m
     *   m x 4 x s16                    vx, vy, ax, ay
     *   u1  sequences                  s
     *   s x { s8 speed entry           seqFrame
     *         s8 entries               c (0..127)
     *         c x 2 bytes }            frame << 5 | ticks, big-endian
     */
    void load(DataInputStream in) throws IOException {
        index = in.readInt();
        frameTable = index;
        int n = in.readUnsignedShort();
        data = new byte[n * 12];
        regions = new short[n * 6];
        for (int i = 0; i < n; i++) {
            in.readFully(data, i * 12, 12);
            for (int j = 0; j < 6; j++) {
                regions[i * 6 + j] = in.readShort();
            }
        }
        int m = in.readUnsignedByte();
        speeds = new short[m << 2];
        for (int i = 0; i < speeds.length; i++) {
            speeds[i] = in.readShort();
        }
        int s = in.readUnsignedByte();
        seqFrame = new byte[s];
        frameCounts = new byte[s];
        frameTicks = new byte[s][];
        for (int i = 0; i < s; i++) {
            seqFrame[i] = in.readByte();
            frameCounts[i] = in.readByte();
            frameTicks[i] = new byte[frameCounts[i] << 1];
            in.readFully(frameTicks[i]);
        }
    }

    /** Draws frame at x, y on the screen. The first argument is 0 at every call site and is not read. */
    void drawFrame(int unused, int frame, int x, int y, boolean flipX, boolean flipY) {
        drawFrame(Display.screenGraphics, frame, x, y, flipX, flipY);
    }

    /** Draws the image region of frame with its origin at x, y; a flip mirrors the region around the origin. */
    void drawFrame(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY) {
        int r = frame * 6;
        int w = regions[r + 2];
        int h = regions[r + 3];
        int drawX = flipX ? x - regions[r + 4] - w : x + regions[r + 4];
        int drawY = flipY ? y - regions[r + 5] - h : y + regions[r + 5];
        int transform = Sprite.TRANS_NONE;
        if (flipX && flipY) {
            transform = Sprite.TRANS_ROT180;
        } else if (flipX) {
            transform = Sprite.TRANS_MIRROR;
        } else if (flipY) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(Display.images[frameTable], regions[r], regions[r + 1], w, h, transform, drawX, drawY,
                Graphics.TOP | Graphics.LEFT);
    }

    // Glyph text: 12x12 glyphs, 12 px each, 14 px per line, wrapping at width; each returns the y of
    // the last line.

    static int drawText(Graphics g, int rgb, byte[][] glyphs, int x, int y, int width) {
        return Display.drawGlyphs(glyphs, g, x, y, width, 0, rgb);
    }

    /** Same y as drawText, without drawing. */
    static int measureText(Graphics g, int rgb, byte[][] glyphs, int x, int y, int width) {
        return Display.measureGlyphs(glyphs, x, y, width, 0);
    }

    static int drawWrapped(Graphics g, int rgb, byte[][] glyphs, int x, int y, int width) {
        return Display.drawGlyphs(glyphs, g, x, y, width, 0, rgb);
    }

    /** Same y as drawWrapped, without drawing. */
    static int layoutWrapped(Graphics g, int rgb, byte[][] glyphs, int x, int y, int width) {
        return Display.measureGlyphs(glyphs, x, y, width, 0);
    }

    static int drawLines(Graphics g, int rgb, byte[][] glyphs, int x, int y, int width) {
        return Display.drawGlyphs(glyphs, g, x, y, width, 0, rgb);
    }

    static int render(Graphics g, int rgb, byte[][] glyphs, int x, int y, int width) {
        return Display.drawGlyphs(glyphs, g, x, y, width, 0, rgb);
    }
}
