/*
 * Collects shared values with no logic of its own: storage paths, key strings, int and string
 * codes, color and drawable tables, message texts and font file lists. Primitive and String fields
 * set from literals are compile-time constants that javac copies into each using class, so
 * changing one needs those classes rebuilt. Paths that depend on Environment or File.separator,
 * and all arrays, are built once when the class is first initialized. Most color and drawable
 * tables hold sixteen entries, and several repeat values at matching positions.
 */
package com.norveza.y4.common.contants;

import android.os.Environment;

import com.norveza.y4.R;

import java.io.File;
import java.text.DecimalFormat;

public class Constant {
    /**
     * Concatenation turns the File from getExternalStorageDirectory into its path string, giving
     * that path plus "/norveza"; it is evaluated once at class initialization, so a later change
     * of the storage root is not seen, and it is not a compile-time constant.
     */
    public static final String NORVEZA_DIR = Environment.getExternalStorageDirectory() + "/norveza";
    /**
     * These three are blank finals assigned in the static block further down; an initializer
     * placed above that block that reads them as Constant.DOWNLOAD_CACHE_DIR would see null, since
     * class initialization runs in source order.
     */
    public static final String DOWNLOAD_CACHE_DIR;
    public static final String CHAPTER_CACHE_DIR;
    public static final String YISOU_CHAPTER_CACHE_DIR;

    public static final int SIZE_ELEVEN = 11;
    public static final int SIZE_TWENTY = 20;
    public static final int SIZE_SIXTEEN = 16;
    public static final int SIZE_ZERO = 0;
    public static final int SIZE_THIRTY_SIX = 36;
    public static final int INDEX_ONE = 1;
    public static final int INDEX_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_NONE = 0;
    public static final String PARAM_THREE = "3";
    /**
     * For these key strings the literal text is what any lookup or comparison sees; renaming a
     * field keeps its value, while editing a literal changes the key itself.
     */
    public static final String MORE_SETTING_PARAM = "more_setting_param";
    public static final String SIMPLE_MODE_PARAM = "simple_mode_param";
    public static final String TEXT_FONT = "textFont";
    public static final String TEXT_SIZE = "textSize";
    public static final String THEME = "theme";
    public static final String TURN_PAGE_MODE = "turnPageMode";
    public static final String LINE_SPACE = "lineSpace";
    public static final String USER_ID = "userId";

    public static final int ORDER_MINUS_ONE = -1;
    public static final int ORDER_ZERO = 0;
    public static final int ORDER_ONE = 1;
    public static final int ORDER_TWO = 2;
    public static final int ORDER_THREE = 3;
    public static final int ORDER_FOUR = 4;
    public static final int ORDER_FIVE = 5;
    public static final int ORDER_SIX = 6;
    public static final int ORDER_SEVEN = 7;
    public static final int ORDER_EIGHT = 8;
    public static final int ORDER_NINE = 9;
    public static final int ORDER_TEN = 10;
    public static final int ORDER_ELEVEN = 11;
    public static final int ORDER_TWELVE = 12;
    public static final int ORDER_THIRTEEN = 13;
    public static final int ORDER_FOURTEEN = 14;
    public static final int ORDER_FIFTEEN = 15;
    public static final int ORDER_SIXTEEN = 16;

    /**
     * Status and payment codes are strings, not ints, so tests must use equals; the text "1"
     * appears in BOOK_STATUS_SERIALIZE, MONTHLY_PAYMENT_NO and FLAG_BATCH_BUY alike, so a raw
     * value does not say which set it came from.
     */
    public static final String BOOK_STATUS_SERIALIZE = "1";// 书籍连载状态
    public static final String BOOK_STATUS_FINISH = "2";// 书籍完本状态

    public static final String MONTHLY_PAYMENT_NO = "1";// 未包月
    public static final String MONTHLY_PAYMENT = "2";// 已包月
    public static final String MONTHLY_PAYMENT_EXPIRE = "3";// 包月到期
    public static final String FLAG_BATCH_BUY = "1";// 请求批量订购接口 需要传的标记1

    /**
     * As a compile-time constant false, a branch guarded by if (FLAG_DISABLED) may be left out by
     * the compiler, and setting it to true takes effect only in classes that are recompiled.
     */
    public static final boolean FLAG_DISABLED = false;

    /**
     * Each constant's ordinal() follows declaration order, from 0 for DRAW_PAY_PAGE_TYPE to 13 for
     * DRAW_HEAD_PAGE_TYPE; inserting or reordering constants shifts those numbers for any code
     * that relies on them.
     */
    public enum DrawType {
        DRAW_PAY_PAGE_TYPE,
        DRAW_CATALOG_FAIL_PAGE_TYPE,
        DRAW_CONTENT_FAIL_PAGE_TYPE,
        DRAW_NO_NETWORK_PAGE_TYPE,
        DRAW_LOADING_TYPE,
        DRAW_DOWNLOAD_TYPE,
        DRAW_PAGE_TYPE,
        DRAW_COUNT_DOWN_TYPE,
        DRAW_POCESSING_ORDER_TYPE,
        DRAW_REFRESH_TYPE,
        DRAW_DISCOUNT_TYPE,
        DRAW_COUPON_BUY_TYPE,
        DRAW_PRE_READ_TYPE,
        DRAW_HEAD_PAGE_TYPE
    }

    public static final int DRAW_ID_12 = 12;
    public static final int DRAW_ID_13 = 13;
    public static final int DRAW_ID_14 = 14;
    public static final int DRAW_ID_15 = 15;

    /**
     * Keeps bits 24 to 27 and clears the rest; for example 0x12345678 & MASK_HIGH_NIBBLE yields
     * 0x02000000.
     */
    public static final int MASK_HIGH_NIBBLE = 0x0F000000;
    /**
     * Keeps only bits 29 and 30, so 0x7FFFFFFF & MASK_HIGH_BITS yields 0x60000000, and a value
     * with both bits clear yields 0.
     */
    public static final int MASK_HIGH_BITS = 0x60000000;
    /**
     * As an int, -1 has all 32 bits set, so x & NO_VALUE equals x for every x; the AND expressions
     * in the color tables below therefore leave the other operand unchanged.
     */
    public static final int NO_VALUE = -1;
    public static final String FONTS_DIR = "fonts/";
    /**
     * FONTS_DIR already ends in "/", so with Android's "/" separator this gives R/norveza/fonts/
     * for storage root R, and FONTS_PATH + FONT_FZLTH_FILE yields R/norveza/fonts/fzlth.ttf.
     */
    public static final String FONTS_PATH = NORVEZA_DIR + File.separator + FONTS_DIR;
    public static final String FONT_FZLTH_FILE = "fzlth.ttf";

    /**
     * Like every array here, final fixes only the reference: any code can overwrite an element,
     * and the change is seen by all readers for the rest of the process.
     */
    public static final int[] COLORS_TEXT_A = new int[] {-12698309,
            -13422807,
            -14530516,
            -13419968,
            -8355712,
            -11384511,
            -10599634,
            -9425597,
            -7892839,
            -8742509,
            -11181968,
            -7377056,
            -11311214,
            -7520424,
            -11635392,
            -13288638};

    /**
     * Positions 10 to 14 hold decimal values instead of hex; they are the same five numbers as
     * positions 10 to 14 of COLORS_BG_C.
     */
    public static final int[] COLORS_BG_A = new int[] {0x4C000000,
            0x4C000000,
            0x4C000000,
            0x4C000000,
            0x4CFFFFFF,
            0x4C000000,
            0x4C000000,
            0x4C000000,
            0x4CFFFFFF,
            0x4CFFFFFF,
            -1303027600,
            -1299222688,
            -1303156846,
            -1299366056,
            -1303481024,
            0x4CFFFFFF};

    public static final int[] COLORS_BG_B = new int[] {0x1A000000,
            0x1A000000,
            0x1A000000,
            0x1A000000,
            0x1AFFFFFF,
            0x1A000000,
            0x1A000000,
            0x1A000000,
            0x1AFFFFFF,
            0x1AFFFFFF,
            0x1A000000,
            0x1A000000,
            0x1A000000,
            0x1A000000,
            0x1A000000,
            0x1AFFFFFF};

    /**
     * Since NO_VALUE is -1, entries 0 and 4 equal 0xFFF4F4F4 and 0xFF000000 exactly; the AND does
     * not alter them.
     */
    public static final int[] COLORS_TEXT_B = new int[] {0xFFF4F4F4 & NO_VALUE,
            -924979,
            -2756654,
            -3154971,
            0xFF000000 & NO_VALUE,
            -1298,
            -1519705,
            -664348,
            -13091518,
            -14532549,
            -15459543,
            -16579584,
            -3283715,
            -1716533,
            -4074852,
            -16250097};

    public static final int[] COLORS_SHADE_A = new int[] {-1711276033,
            -1712201011,
            -1714032686,
            -1714431003,
            -1728053248,
            -1711277330,
            -1713188428,
            -1711940380,
            -1724367550,
            -1725808581,
            -1711276033,
            -1711276033,
            -1711276033,
            -1711276033,
            -1711276033,
            -1727526129};

    public static final int[] COLORS_LINE_A = new int[] {-1776932,
            -2440549,
            -4534599,
            -13939630,
            -12956831,
            -2569539,
            -2969158,
            -14143949,
            -14143949,
            -1776932,
            -1776932,
            -1776932,
            -1776932,
            -1776932,
            -16052976};

    /**
     * Holds exactly the same sixteen values as COLORS_TEXT_A, but as a separate array, so a write
     * to one does not appear in the other.
     */
    public static final int[] COLORS_TEXT_C = new int[] {-12698309,
            -13422807,
            -14530516,
            -13419968,
            -8355712,
            -11384511,
            -10599634,
            -9425597,
            -7892839,
            -8742509,
            -11181968,
            -7377056,
            -11311214,
            -7520424,
            -11635392,
            -13288638};

    /**
     * Matches COLORS_TEXT_C except for its last entry, which it shares with COLORS_TEXT_F.
     */
    public static final int[] COLORS_TEXT_D = new int[] {-12698309,
            -13422807,
            -14530516,
            -13419968,
            -8355712,
            -11384511,
            -10599634,
            -9425597,
            -7892839,
            -8742509,
            -11181968,
            -7377056,
            -11311214,
            -7520424,
            -11635392,
            -12895429
    };

    /**
     * Differs from COLORS_TEXT_A only at positions 0, 2, 6, 7 and 8.
     */
    public static final int[] COLORS_TEXT_E = new int[] {-13421773,
            -13422807,
            -13742282,
            -13419968,
            -8355712,
            -11384511,
            -9750498,
            -5679759,
            -6840152,
            -8742509,
            -11181968,
            -7377056,
            -11311214,
            -7520424,
            -11635392,
            -13288638};

    /**
     * Matches COLORS_TEXT_E except for the last entry, the same one COLORS_TEXT_D ends with.
     */
    public static final int[] COLORS_TEXT_F = new int[] {-13421773,
            -13422807,
            -13742282,
            -13419968,
            -8355712,
            -11384511,
            -9750498,
            -5679759,
            -6840152,
            -8742509,
            -11181968,
            -7377056,
            -11311214,
            -7520424,
            -11635392,
            -12895429
    };

    /**
     * Differs from COLORS_TEXT_A only at positions 2, 6, 7 and 8, and its position 6 repeats its
     * position 0.
     */
    public static final int[] COLORS_TEXT_G = new int[] {-12698309,
            -13422807,
            -14077143,
            -13419968,
            -8355712,
            -11384511,
            -12698309,
            -11782596,
            -7694938,
            -8742509,
            -11181968,
            -7377056,
            -11311214,
            -7520424,
            -11635392,
            -13288638};

    public static final int[] COLORS_BG_C = new int[] {0x66000000,
            0x66000000,
            -8413048,
            0x66000000,
            0x33FFFFFF,
            0x66000000,
            -5929876,
            -2180410,
            -10591642,
            0x33FFFFFF,
            -1303027600,
            -1299222688,
            -1303156846,
            -1299366056,
            -1303481024,
            -13551811};

    public static final int[] COLORS_BG_D = new int[] {0x73000000,
            0x73000000,
            0x73000000,
            0x73000000,
            0x33FFFFFF,
            0x73000000,
            0x73000000,
            0x73000000,
            0x33FFFFFF,
            0x33FFFFFF,
            -11181968,
            -7377056,
            -11311214,
            -7520424,
            -11635392,
            -13551811};

    /**
     * Sixteen rows, each its own two-element array holding 0x33000000 and 0; rows are separate
     * objects, so writing into one row leaves the others unchanged.
     */
    public static final int[][] COLORS_PAIR_TABLE = {
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000},
            new int[] {0x33000000,
                    0x00000000}};

    /**
     * The hex literal 0xFFFFFFFF is the int -1, so each NO_VALUE & 0xFFFFFFFF entry is simply -1;
     * only positions 4 and 15 hold another value.
     */
    public static final int[] COLORS_SELECT = new int[] {NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            -1711276033,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            NO_VALUE & 0xFFFFFFFF,
            -1711276033};

    /**
     * The _dark drawable sits at positions 4, 8, 9, 10, 11 and 15 and _light everywhere else, as
     * in DRAWABLES_BUY_TIME, the same positions where COLORS_SHADE_B holds 0x4DFFFFFF.
     */
    public static final int[] DRAWABLES_BUY_DAY = new int[] { // 包日
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_dark,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_dark,
            R.drawable.bg_buy_day_dark,
            R.drawable.bg_buy_day_dark,
            R.drawable.bg_buy_day_dark,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_light,
            R.drawable.bg_buy_day_dark};

    public static final int[] DRAWABLES_BUY_TIME = new int[] {
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_dark,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_dark,
            R.drawable.bg_buy_time_dark,
            R.drawable.bg_buy_time_dark,
            R.drawable.bg_buy_time_dark,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_light,
            R.drawable.bg_buy_time_dark};

    public static final int[] COLORS_SHADE_B = new int[] {
            0x73000000,
            0x73000000,
            0x73000000,
            0x73000000,
            0x4DFFFFFF,
            0x73000000,
            0x73000000,
            0x73000000,
            0x4DFFFFFF,
            0x4DFFFFFF,
            0x4DFFFFFF,
            0x4DFFFFFF,
            0x73000000,
            0x73000000,
            0x73000000,
            0x4DFFFFFF
    };

    public static final int SCALE_STEP = 1;
    /**
     * 0.1F has no exact binary form, so sums of it drift: adding it ten times in float gives about
     * 1.0000001, not 1.0.
     */
    public static final float SPACE_ADDER = 0.1F;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_ONE = 1;

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;

    public static final int STEP_ZERO = 0;
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;

    public static final int REQUEST_CODE_A = 0x1001;
    public static final int REQUEST_CODE_B = 0x1002;
    public static final int REQUEST_CODE_C = 0x1003;

    public static final int WEIGHT_ONE = 1;
    public static final int WEIGHT_MINUS_FOUR = -4;
    public static final int WEIGHT_TEN = 10;
    public static final int WEIGHT_MINUS_ONE = -1;
    public static final int WEIGHT_MINUS_SEVEN = -7;
    public static final int WEIGHT_MINUS_TWO = -2;
    public static final int WEIGHT_MINUS_ELEVEN = -11;
    public static final int WEIGHT_TWO = 2;
    public static final String ATHENA_NAME = "athena";
    /**
     * The products are 300,000, 600,000 and 36,000,000, all far below Integer.MAX_VALUE, so the
     * int arithmetic does not overflow.
     */
    public static final int DELAY_FIVE_MINUTES = 5 * 60 * 1000;
    public static final int DELAY_TEN_MINUTES = 10 * 60 * 1000;
    public static final int DELAY_TEN_HOURS = 10 * 60 * 60 * 1000;
    public static final int RESULT_MINUS_TWO = -2;
    public static final int ALIGN_ZERO = 0;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    public static final Integer[] INTEGER_PAIR = new Integer[] {0, 1};
    /**
     * The five texts pair by index with CONFIRM_DELETE_MESSAGES: format error, book not found,
     * empty content, open failure, and typesetting engine initialization failure.
     */
    public static final String[] ERROR_MESSAGES = new String[] {"书籍格式有误",
            "书籍不存在",
            "书籍内容为空",
            "书籍打开失败",
            "排版引擎初始化失败"};

    /**
     * The first four entries ask whether to delete the book; the fifth instead suggests switching
     * the phone's system font and reporting the problem if that fails.
     */
    public static final String[] CONFIRM_DELETE_MESSAGES = new String[] {"书籍格式有误无法阅读，是否删除该书籍？",
            "书籍不存在，是否删除该书籍？",
            "书籍内容为空，是否删除该书籍？",
            "书籍打开失败，是否删除该书籍？",
            "初始化引擎失败，可能是不支持您正在使用的手机字体，请在系统设置中更换手机字体再试。如果依然不支持，请将问题反馈给我们，谢谢！"};

    public static final String SYSTEM_FONTS_DIR = "/system/fonts";
    public static final String THEME_FONTS_DIR = "/data/system/theme/fonts";

    /**
     * Fifteen absolute paths, the first two under THEME_FONTS_DIR and the rest under
     * SYSTEM_FONTS_DIR; File.separator is not a compile-time constant, so the strings are built at
     * class initialization.
     */
    public static final String[] FALLBACK_FONT_PATHS = new String[] {THEME_FONTS_DIR + File.separator + "DroidSansFallback.ttf",
            THEME_FONTS_DIR + File.separator + "Miui-Regular.ttf",
            SYSTEM_FONTS_DIR + File.separator + "Miui-Regular.ttf",
            SYSTEM_FONTS_DIR + File.separator + "DroidSansFallback.ttf",
            SYSTEM_FONTS_DIR + File.separator + "DroidSansFallbackMiuiMissing.ttf",
            SYSTEM_FONTS_DIR + File.separator + "NotoSansCJK.ttc",
            SYSTEM_FONTS_DIR + File.separator + "NotoSansCJK-Regular.ttc",
            SYSTEM_FONTS_DIR + File.separator + "NotoSansCJKsc-Regular.otf",
            SYSTEM_FONTS_DIR + File.separator + "NotoSansCJKtc-Regular.otf",
            SYSTEM_FONTS_DIR + File.separator + "NotoSansHans-Regular.otf",
            SYSTEM_FONTS_DIR + File.separator + "NotoSansHant-Regular.otf",
            SYSTEM_FONTS_DIR + File.separator + "NotoSansSC-Regular.otf",
            SYSTEM_FONTS_DIR + File.separator + "HwChinese-Regular.ttf",
            SYSTEM_FONTS_DIR + File.separator + "HwChinese-Medium.ttf",
            SYSTEM_FONTS_DIR + File.separator + "VivoFont.ttf"};

    public static final String FALLBACK_FONT_NAME = "droid sans fallback";
    /**
     * Bare file names with no directory, unlike FALLBACK_FONT_PATHS, so a caller must join each
     * with a directory before opening it.
     */
    public static final String[] LATIN_FONT_NAMES = new String[] {"NotoSans-Regular.ttf",
            "DroidSans.ttf",
            "NotoSerif-Regular.ttf",
            "DroidSerif-Regular.ttf",
            "Roboto-Regular.ttf"};

    public static final String[] MONO_FONT_NAMES = new String[] {"DroidSansMono.ttf"};

    public static final String[] DICTIONARY_FILES = new String[] {"hyph_en_us.dic", "txt_regex.dic"};

    static {
        // Static initializers run in source order, so NORVEZA_DIR is already set here. The literal
        // adds its own "/norveza" after NORVEZA_DIR's, so a storage root R gives
        // R/norveza/norveza/downloadcache/ and R/norveza/yisou/chaptercache/. Each path ends in "/", so
        // a file name can be appended directly.
        DOWNLOAD_CACHE_DIR = NORVEZA_DIR + "/norveza/downloadcache/";
        CHAPTER_CACHE_DIR = NORVEZA_DIR + "/norveza/chaptercache/";
        YISOU_CHAPTER_CACHE_DIR = NORVEZA_DIR + "/yisou/chaptercache/";
    }

    /**
     * Pattern "#0.#" prints at least one integer digit and at most one fraction digit, so 0.5
     * gives "0.5", 2.0 gives "2" and 3.14 gives "3.1"; the separator follows the default locale,
     * and DecimalFormat is not synchronized, so this shared instance needs outside locking across
     * threads.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.#");

    public static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * Equals Float.BYTES, the size of a Java float; for example a buffer for 3 floats needs 3 * 4
     * = 12 bytes.
     */
    public static final int BYTES_PER_FLOAT = 4;

}
