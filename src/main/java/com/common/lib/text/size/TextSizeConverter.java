package com.common.lib.text.size;

/**
 * Converts the five-step text size of older versions (1 = smallest .. 5 = largest, 3 = normal)
 * to a percentage of the normal size.
 */
public final class TextSizeConverter {
    private static final int[] PERCENTS = { 50, 75, 100, 150, 200 };

    private TextSizeConverter() {
    }

    public static int toPercent(int size) {
        return PERCENTS[Math.max(1, Math.min(PERCENTS.length, size)) - 1];
    }
}
