package com.norveza.common;

import com.norveza.controllerpad.R;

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
            0xFF33475B, 0xFF5B3A45, 0xFF444444, 0xFF8A8A8A, 0xFF8A8A8A};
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

    /** Page and panel backgrounds, themes 0-7 and night. */
    public static final int[] BACKGROUND_COLORS = {0xFFF5F0E1, 0xFFE8DCC0, 0xFFD6E8D0, 0xFFEADBC8,
            0xFFD0E0EE, 0xFFF0D8DC, 0xFFE0E0E0, 0xFF303030, 0xFF1E1E1E};
    public static final int[] PAPER_COLORS = BACKGROUND_COLORS;
    public static final int[] THEME_BG_COLORS = BACKGROUND_COLORS;
    /** The catalog drawer's background. */
    public static final int[] BG_COLORS = BACKGROUND_COLORS;
    /** Page text. */
    public static final int[] FONT_COLORS = {0xFF3A2A12, 0xFF1C1C1C, 0xFF0E2A13, 0xFF2B1A0A,
            0xFF13273B, 0xFF3B1A25, 0xFF242424, 0xFFB0B0B0, 0xFF8A8A8A};
    /** The catalog drawer's empty-tip text. */
    public static final int[] EMPTY_TEXT_COLORS = TIP_COLORS_9();
    /** Page modes of the reader setting: night, day. */
    public static final int[] PAGE_MODES = {1, 0};
    /** Catalog divider, empty icon and fast-scroll thumb drawables, by theme. */
    public static final int[] DIVIDER_RES = repeat(R.drawable.reader_catalog_divider, R.drawable.reader_catalog_divider_night);
    public static final int[] EMPTY_ICON_RES = repeat(R.drawable.reader_catalog_empty, R.drawable.reader_catalog_empty_night);
    /** Index 0: night thumb, 1: day thumb. */
    public static final int[] SCROLL_THUMB_RES = {R.drawable.reader_catalog_divider_night, R.drawable.reader_catalog_divider};

    private static int[] TIP_COLORS_9() {
        int[] c = new int[9];
        System.arraycopy(TIP_COLORS, 0, c, 0, 8);
        c[8] = TIP_COLORS[7];
        return c;
    }

    /** Themes 0-6 in the day value, 7 and night in the night value. */
    private static int[] repeat(int day, int night) {
        int[] res = new int[9];
        for (int i = 0; i < res.length; i++) {
            res[i] = i >= 7 ? night : day;
        }
        return res;
    }
}
