package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * HP bar of the enemy hit last, drawn at the end of the HUD with Display.drawBar types 0 (back,
 * Monset_Hp_Back) and 1 (fill, Monset_Hp). Actor.draw draws a boss's bar the same way with types 2
 * and 3.
 */
final class Layout {
    private static final int WIDTH = 60;
    private static PlayerStats target;

    /** Called by Actor each time an enemy is hit. */
    static void trackEnemy(PlayerStats stats) {
        target = stats;
    }

    /** Draws the bar centred at the top of the screen until the enemy's HP reaches 0. */
    static void draw(Graphics g) {
        if (target == null) {
            return;
        }
        if (target.currentHp <= 0 || target.maxHp <= 0) {
            target = null;
            return;
        }
        int x = 120 - (WIDTH >> 1);
        Display.drawBar(g, x, 20, WIDTH, (byte) 0);
        Display.drawBar(g, x, 20, WIDTH * target.currentHp / target.maxHp, (byte) 1);
    }
}
