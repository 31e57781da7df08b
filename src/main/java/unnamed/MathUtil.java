package unnamed;

import java.util.Random;

/**
 * Random numbers and the [left, top, right, bottom] rectangles that Actor builds in short arrays.
 */
final class MathUtil {
    private static final Random random = new Random();

    /**
     * Random value from min to max, both included, so randomRange(0, 1) is a coin flip. The
     * unsigned shift clears the sign. max must not be below min; max == min - 1 divides by zero.
     */
    static int randomRange(int min, int max) {
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    /**
     * True when the two rectangles share at least one point; touching edges count.
     */
    static boolean overlaps(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /**
     * Moves the rectangle by dx, dy: dx is added to left and right, dy to top and bottom.
     */
    static void translate(short[] rect, int dx, int dy) {
        rect[0] += dx;
        rect[1] += dy;
        rect[2] += dx;
        rect[3] += dy;
    }

    /**
     * Parses a comma-separated list of numbers, such as "3,12,40", as stored in the scene table.
     * Spaces around a number are ignored. A null or empty text gives null.
     */
    static short[] parseShorts(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',') {
                count++;
            }
        }
        short[] values = new short[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf(',', start);
            if (end < 0) {
                end = text.length();
            }
            values[i] = (short) Integer.parseInt(text.substring(start, end).trim());
            start = end + 1;
        }
        return values;
    }
}
