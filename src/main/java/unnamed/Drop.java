package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An item. The catalogue holds one definition per item; the inventory, equipment slots and
 * pickups hold copies, which share the definition's stats array (StatBonus matches items by it)
 * and may carry rolled bonuses.
 *
 * The catalogue is read once from /itemList.bin (big-endian; a glyph string is s8 n, then n glyphs
 * of 18 bytes):
 *   u16 totalWeight                  drop chances are out of totalWeight + 1
 *   u8  tiers; per tier: u8 n, n x s8 the loot count weights (percent) of Actor's drop tiers
 *   9 x glyph string                 stat labels, in the order of stats below
 *   u16 items; per item:
 *     s16 id, s8 type, s8 subtype, s8 index, s16 minLevel, s16 maxLevel, s16 chance, s32 price,
 *     9 x s16 stats (hp, mp, strength, speed, vitality, magic defence, defence, accuracy, dodge),
 *     glyph string name, glyph string description
 * A save holds an item as s16 id, bool hasBonuses, then 8 x s16 bonuses when it has them.
 */
final class Drop {
    static Drop[] catalog;
    static int totalWeight;
    static byte[][] weights;
    private static byte[][][] statLabels;

    short id;
    /** 0-3 usable, 5 material, 6-9 gear for equipment slots 0, 1, 2 and 3-4, 10 quest item. */
    byte type;
    /** Actor type (Scene.typeIndex) that drops this item of type 5 or 10. */
    byte subtype;
    /** Sequence of the pickup actor (kind 33) that shows this item. */
    byte index;
    /** Dropped by defenders of level minLevel to maxLevel; -1 means never dropped. */
    short minLevel;
    short maxLevel;
    short chance;
    private int cost;
    short[] stats;
    /** Rolled extras (8 slots, see PlayerStats.recomputeEquipment), or null. */
    short[] bonuses;
    byte[][] name;
    private byte[][] description;

    static {
        try {
            DataInputStream in = new DataInputStream("/itemList.bin".getClass().getResourceAsStream("/itemList.bin"));
            totalWeight = in.readUnsignedShort();
            weights = new byte[in.readUnsignedByte()][];
            for (int i = 0; i < weights.length; i++) {
                weights[i] = new byte[in.readUnsignedByte()];
                in.readFully(weights[i]);
            }
            statLabels = new byte[9][][];
            for (int i = 0; i < statLabels.length; i++) {
                statLabels[i] = readGlyphs(in);
            }
            catalog = new Drop[in.readUnsignedShort()];
            for (int i = 0; i < catalog.length; i++) {
                Drop drop = new Drop();
                drop.id = in.readShort();
                drop.type = in.readByte();
                drop.subtype = in.readByte();
                drop.index = in.readByte();
                drop.minLevel = in.readShort();
                drop.maxLevel = in.readShort();
                drop.chance = in.readShort();
                drop.cost = in.readInt();
                drop.stats = new short[9];
                for (int j = 0; j < drop.stats.length; j++) {
                    drop.stats[j] = in.readShort();
                }
                drop.name = readGlyphs(in);
                drop.description = readGlyphs(in);
                catalog[i] = drop;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Drop() {
    }

    Drop(Drop base) {
        id = base.id;
        type = base.type;
        subtype = base.subtype;
        index = base.index;
        minLevel = base.minLevel;
        maxLevel = base.maxLevel;
        chance = base.chance;
        cost = base.cost;
        stats = base.stats;
        bonuses = base.bonuses;
        name = base.name;
        description = base.description;
    }

    /** A dropped copy; a count above 0 adds count to bonus slot extra. */
    Drop(Drop base, byte count, byte extra) {
        this(base);
        if (count > 0) {
            bonuses = new short[8];
            bonuses[extra] = count;
        }
    }

    /** Reads what write puts after the id. */
    Drop(Drop base, DataInputStream in) throws IOException {
        this(base);
        if (in.readBoolean()) {
            bonuses = new short[8];
            for (int i = 0; i < bonuses.length; i++) {
                bonuses[i] = in.readShort();
            }
        }
    }

    void write(DataOutputStream out) throws IOException {
        out.writeShort(id);
        out.writeBoolean(bonuses != null);
        if (bonuses != null) {
            for (int i = 0; i < bonuses.length; i++) {
                out.writeShort(bonuses[i]);
            }
        }
    }

    private static byte[][] readGlyphs(DataInputStream in) throws IOException {
        byte[][] glyphs = new byte[in.readByte()][18];
        for (int i = 0; i < glyphs.length; i++) {
            in.readFully(glyphs[i]);
        }
        return glyphs;
    }

    /** The catalogue entry with this id, or null. */
    static Drop byId(int id) {
        for (int i = 0; i < catalog.length; i++) {
            if (catalog[i].id == id) {
                return catalog[i];
            }
        }
        return null;
    }

    /** Gear fits an equipment slot, and a dropped piece may roll a bonus. */
    static boolean isGearType(byte type) {
        return type >= 6 && type <= 9;
    }

    /** Bonus of a dropped piece of gear: 0 (none) up to a tenth of its lowest drop level plus one. */
    static byte rollCount(Drop entry) {
        return (byte) MathUtil.randomRange(0, entry.minLevel / 10 + 1);
    }

    /** Bonus slot of a dropped piece of gear. */
    static byte rollExtra() {
        return (byte) MathUtil.randomRange(0, 7);
    }

    int price() {
        return cost;
    }

    short getHp() {
        return stats[0];
    }

    short getMp() {
        return stats[1];
    }

    short getStrength() {
        return stats[2];
    }

    short getSpeed() {
        return stats[3];
    }

    short getVitality() {
        return stats[4];
    }

    short getMagicDefense() {
        return stats[5];
    }

    short getDefense() {
        return stats[6];
    }

    short getAccuracy() {
        return stats[7];
    }

    short getDodge() {
        return stats[8];
    }

    byte[][] getNameLines() {
        return name;
    }

    byte[][] getDescriptionLines() {
        return description;
    }

    /** Draws the first frame of the pickup sequence with its origin at x, y. */
    void drawIcon(Graphics g, int x, int y) {
        FrameSet set = Display.tiles[33];
        byte[] ticks = set.frameTicks[index];
        set.drawFrame(g, ((ticks[0] << 8) | (ticks[1] & 255)) >> 5, x, y, false, false);
    }

    /** ScrollLayout.drawItemRows passes 101, which is no Graphics anchor; it is not read. */
    void drawIcon(Graphics g, int x, int y, int unused) {
        drawIcon(g, x, y);
    }

    void drawName(Graphics g, int x, int y, int width) {
        FrameSet.drawText(g, 0xffffff, name, x, y, width);
    }

    /**
     * Stat rows, then the description, scrolling in the view x, y, width, height. mode, anchor
     * and rgb are not read: ScrollLayout draws in white.
     */
    void drawDescription(SaveRecord stack, Graphics g, int x, int y, int width, int height, int mode, int anchor, int rgb) {
        ScrollLayout.drawStackDescription(stack, g, description, x, y, width, height);
    }

    /** As drawDescription, with the values of the equipped item beside the stat rows. */
    void drawComparison(Drop equipped, SaveRecord stack, Graphics g, int x, int y, int width, int height, int mode, int anchor, int rgb) {
        ScrollLayout.drawComparedDescription(equipped, stack, g, description, x, y, width, height);
    }

    // Callbacks of ScrollLayout: one 14-px row per stat above 0, above the description. The rows
    // use the text's own line grid, so the y mapping of a non-zero mode leaves y as it is.

    /** Number of stat rows; 0 shows the description alone. */
    int statRowCount() {
        int rows = 0;
        for (int i = 0; i < stats.length; i++) {
            if (stats[i] > 0) {
                rows++;
            }
        }
        return rows;
    }

    static int toMeasureY(int y) {
        return y;
    }

    static int toDrawY(int y) {
        return y;
    }

    static int toPlainY(int y) {
        return y;
    }

    /** The y below the stat rows, without drawing. */
    int measureHeight(Graphics g, int y) {
        return y + statRowCount() * ScrollLayout.lineHeight;
    }

    /** Draws the stat rows of item and returns the y below them. */
    int draw(Graphics g, int x, int y, Drop item) {
        return item.drawRows(g, x, y, null);
    }

    /** Draws the stat rows with the value of other in a second column; returns the y below them. */
    int drawPlain(Graphics g, int x, int y, Drop other) {
        return drawRows(g, x, y, other);
    }

    private int drawRows(Graphics g, int x, int y, Drop other) {
        for (int i = 0; i < stats.length; i++) {
            if (stats[i] > 0) {
                FrameSet.drawText(g, 0xffffff, statLabels[i], x, y, 240);
                // drawNumber sets its own clip and then clears it, so the view's clip is put back.
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                Display.drawNumber(Display.numberImages[0], stats[i], x + statLabels[i].length * 12 + 6, y + 1, 0, 0, g);
                if (other != null) {
                    Display.drawNumber(Display.numberImages[1], other.stats[i] > 0 ? other.stats[i] : 0, x + 80, y + 1, 0, 0, g);
                }
                g.setClip(clipX, clipY, clipW, clipH);
                y += ScrollLayout.lineHeight;
            }
        }
        return y;
    }
}
