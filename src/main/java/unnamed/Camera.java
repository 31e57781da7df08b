package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one sequence of a frame set (Display.tiles) for HUD and menu sprites, the way Actor plays
 * its own: each draw shows the current frame and then advances one tick.
 */
public final class Camera {
    /** Output buffer for getPoint. */
    static short[] scratch = new short[2];
    /** Set false by Display.updateSoundFlags; nothing reads it. */
    static boolean enabled;

    private final int setIndex;
    private final FrameSet frames;
    private final boolean flipX;
    private int sequence = -1;
    private int loopIndex;
    private int frameTick;
    private int frameLength;
    private int frameIndex;
    /** Set once the current sequence has played to its end; the sequence then plays again. */
    boolean done;
    /** Number of sequences in the frame set, so frameCount - 1 is the last one. */
    int frameCount;
    /** 24.8 fixed-point position that getPoint adds; draw does not use it. */
    int offsetX;
    int offsetY;

    Camera(int frameSet, int sequence, boolean flipX) {
        this.setIndex = frameSet;
        this.frames = Display.tiles[frameSet];
        this.flipX = flipX;
        this.frameCount = this.frames.frameCounts.length;
        setTarget(sequence, true);
    }

    /** Starts seq from its first entry, unless it is already playing and force is false. */
    void setTarget(int seq, boolean force) {
        if (seq == this.sequence && !force) {
            return;
        }
        this.done = false;
        this.sequence = seq;
        this.loopIndex = 0;
        this.frameTick = 0;
        readFrameHeader();
    }

    /** Same as setTarget. */
    void setFrame(int seq, boolean force) {
        setTarget(seq, force);
    }

    /** Draws the current frame with its origin at x, y, then advances one tick. */
    void draw(Graphics g, int x, int y) {
        // A shared frame set draws with this entry's image.
        this.frames.frameTable = FrameSet.offsets[this.setIndex];
        this.frames.drawFrame(g, this.frameIndex, x, y, this.flipX, false);
        advanceFrame();
    }

    /** Left and top of box i of the current frame, moved by offsetX, offsetY >> 8, into out[0..1]. */
    void getPoint(int i, short[] out) {
        int base = this.frameIndex * 12 + (i << 2);
        out[0] = (short) ((this.flipX ? -this.frames.data[base + 2] : this.frames.data[base]) + (this.offsetX >> 8));
        out[1] = (short) (this.frames.data[base + 1] + (this.offsetY >> 8));
    }

    // As Actor.advanceFrame: after the last entry, done is set and the next tick starts over.
    private void advanceFrame() {
        this.frameTick++;
        if (this.frameTick < this.frameLength) {
            return;
        }
        this.loopIndex++;
        if (this.loopIndex >= this.frames.frameCounts[this.sequence]) {
            this.loopIndex = -1;
            this.done = true;
            return;
        }
        this.frameTick = 0;
        readFrameHeader();
    }

    // Entry loopIndex of the sequence: frame << 5 | ticks, big-endian.
    private void readFrameHeader() {
        byte[] ticks = this.frames.frameTicks[this.sequence];
        int packed = (ticks[this.loopIndex << 1] << 8) + (ticks[(this.loopIndex << 1) + 1] & 255);
        this.frameIndex = packed >> 5;
        this.frameLength = packed & 31;
    }
}
