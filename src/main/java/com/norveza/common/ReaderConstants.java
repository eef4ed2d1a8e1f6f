package com.norveza.common;

import java.text.DecimalFormat;

/**
 * Tables of the classic reader, indexed by the theme index of {@link ThemeUtil} (themes 0-7;
 * page tables also have the night theme 8).
 */
public class ReaderConstants {
    /** Percentages shown with two decimals, e.g. "45.60". */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("0.00");

    /** Status-bar text (clock, battery, progress). */
    public static final int[] TEXT_COLORS = {0xFF5A4A32, 0xFF3C3C3C, 0xFF2E4A33, 0xFF4B3A2A,
            0xFF33475B, 0xFF5B3A45, 0xFF444444, 0xFF8A8A8A};
    /** The pay tip under a locked chapter. */
    public static final int[] TIP_COLORS = {0xFF8A7A62, 0xFF6C6C6C, 0xFF5E7A63, 0xFF7B6A5A,
            0xFF63778B, 0xFF8B6A75, 0xFF747474, 0xFF9A9A9A};
    /** The chapter title above a locked chapter. */
    public static final int[] TITLE_COLORS = {0xFF3A2A12, 0xFF1C1C1C, 0xFF0E2A13, 0xFF2B1A0A,
            0xFF13273B, 0xFF3B1A25, 0xFF242424, 0xFFB0B0B0};

    /** The shadow beside a turning page, from the page edge outwards. */
    public static final int[][] PAGE_SHADOW_COLORS = {{0x40000000, 0x00000000}, {0x40000000, 0x00000000},
            {0x40000000, 0x00000000}, {0x40000000, 0x00000000}, {0x40000000, 0x00000000},
            {0x40000000, 0x00000000}, {0x40000000, 0x00000000}, {0x80000000, 0x00000000},
            {0x80000000, 0x00000000}};
}
