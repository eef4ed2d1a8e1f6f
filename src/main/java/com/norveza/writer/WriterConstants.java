/*
 * Collects the writer area's shared values: work and level codes, JSON and extra key strings,
 * response codes, separators, file path prefixes and plain numbers. Static initializers fill four
 * lookup tables once, in textual order, when the class loads. statusItemMap turns a work state
 * from 101 to 106 into a WriterListItem, and nameStatusTexts turns a pen-name review code "1" to
 * "4" into display text. levelItems gives each level code from 101 to 104 a WriterThemeItem with a
 * list slot, and levelTipStrings maps level numbers 1 to 11 to string resource ids.
 * WriterLevelItem.buildLevelList reads levelItems, levelTipStrings, LEVEL_SLOT_COUNT, LEVEL_SUFFIX
 * and the two alpha values.
 */
package com.norveza.writer;

import android.util.SparseIntArray;

import com.norveza.controller.main.R;
import com.norveza.writer.writerlist.WriterListItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 作家专区常量
 */

public class WriterConstants {

    public static final int REQUEST_CODE = 100;

    /**
     * ITEM_HEIGHT_DP is a float, so multiplying it by a float scale stays in float math; getting a
     * pixel count needs an explicit cast or rounding to int.
     */
    public static final float ITEM_HEIGHT_DP = 120f;

    /**
     * 非当前等级的透明度
     */
    public static final float DIM_ALPHA = 0.3f;

    /**
     * 当前等级的透明度
     */
    public static final float FULL_ALPHA = 1.0f;

    /**
     * STATE_ENABLED, STATE_DISABLED and STATE_NONE are 1, 0 and -1, below the 101 to 106 work
     * states. None of them is a key in statusItemMap, so a get with any of them returns null.
     */
    public static final int STATE_ENABLED = 1;

    public static final int STATE_DISABLED = 0;

    public static final int STATE_NONE = -1;

    /**
     * 作品状态：草稿
     */
    public static final int STATE_DRAFT = 101;

    /**
     * 回收站
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int STATE_RECYCLED_LEGACY = 102;

    /**
     * STATE_RECYCLED_LEGACY and STATE_REVIEWING_LEGACY hold 102 and 103, the same values as
     * STATE_RECYCLED and STATE_REVIEWING, so either name of each pair finds the same statusItemMap
     * entry.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int STATE_REVIEWING_LEGACY = 103;

    /**
     * 回收站
     */
    public static final int STATE_RECYCLED = 102;

    /**
     * 审核中
     */
    public static final int STATE_REVIEWING = 103;

    /**
     * 已发布
     */
    public static final int STATE_PUBLISHED = 104;

    /**
     * 未通过审核
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int STATE_REJECTED = 105;

    /**
     * 已删除
     */
    public static final int STATE_DELETED = 106;

    /**
     * 审核中
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String NAME_STATUS_REVIEWING_CODE = "1";
    /**
     * 初审通过
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String NAME_STATUS_FIRST_PASS_CODE = "2";
    /**
     * 通过
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String NAME_STATUS_PASSED_CODE = "3";
    /**
     * 未通过
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String NAME_STATUS_FAILED_CODE = "4";

    /**
     * NAME_STATUS_REVIEW_CODE_ALT and NAME_STATUS_FIRST_PASS_CODE_ALT repeat the strings "1" and
     * "2". A nameStatusTexts lookup with either one returns the same text as a lookup with
     * NAME_STATUS_REVIEWING_CODE or NAME_STATUS_FIRST_PASS_CODE.
     */
    public static final String NAME_STATUS_REVIEW_CODE_ALT = "1";
    public static final String NAME_STATUS_FIRST_PASS_CODE_ALT = "2";

    /**
     * NUM_5 to NUM_12 carry only their own values. NUM_5 equals NUM_FIVE_A to NUM_FIVE_D and
     * NUM_12 equals NUM_12_B, and changing one of these names leaves the others as they are.
     */
    public static final int NUM_5 = 5;
    public static final int NUM_6 = 6;
    public static final int NUM_7 = 7;
    public static final int NUM_8 = 8;
    public static final int NUM_9 = 9;
    public static final int NUM_10 = 10;
    public static final int NUM_11 = 11;
    public static final int NUM_12 = 12;

    /**
     * Keyed by work state code, and each key equals the state stored inside its WriterListItem.
     * This is a public, mutable HashMap shared by every caller. A code that was never put, such as
     * STATE_NONE, returns null from get, so callers must handle a missing entry.
     */
    public static final Map<Integer, WriterListItem> statusItemMap = new HashMap<>();

    /**
     * Keys are Strings, so a lookup must pass the code as text. For example, get("3") returns the
     * passed-review text, while get(3) compiles (get takes an Object) but boxes to an Integer and
     * returns null.
     */
    public static final Map<String, String> nameStatusTexts = new HashMap<>();

    static {
        // This block must come after both map declarations. Static field initializers and static
        // blocks run in the order they appear, and a put on a field declared further down would be
        // an illegal forward reference.
        nameStatusTexts.put(NAME_STATUS_REVIEWING_CODE, "笔名审核中");
        nameStatusTexts.put(NAME_STATUS_FIRST_PASS_CODE, "笔名初审通过");
        nameStatusTexts.put(NAME_STATUS_PASSED_CODE, "笔名审核通过");
        nameStatusTexts.put(NAME_STATUS_FAILED_CODE, "笔名未通过");

        // Each entry stores its own state code again, plus a color string, a label and a drawable.
        // The draft, recycled and deleted states share the gray "#cccccc" and bg_gray_draft and
        // differ only in their label.
        statusItemMap.put(STATE_DRAFT, new WriterListItem(STATE_DRAFT, "#cccccc", "草稿", R.drawable.bg_gray_draft));
        statusItemMap.put(STATE_RECYCLED, new WriterListItem(STATE_RECYCLED, "#cccccc", "回收站", R.drawable.bg_gray_draft));
        statusItemMap.put(STATE_REVIEWING, new WriterListItem(STATE_REVIEWING, "#ffc873", "审核中", R.drawable.bg_origine_examine));
        statusItemMap.put(STATE_PUBLISHED, new WriterListItem(STATE_PUBLISHED, "#00c98d", "已发布", R.drawable.bg_green_examined));
        statusItemMap.put(STATE_REJECTED, new WriterListItem(STATE_REJECTED, "#f30034", "未通过审核", R.drawable.bg_red_failed));
        statusItemMap.put(STATE_DELETED, new WriterListItem(STATE_DELETED, "#cccccc", "已删除", R.drawable.bg_gray_draft));
    }

    /**
     * NUM_ZERO_A and SLOT_CERTIFIED_AUTHOR to SLOT_AUTHORIZED_AUTHOR (0–3) are the list slots given
     * to levelItems below. buildLevelList builds a list of LEVEL_SLOT_COUNT slots, so a slot of 4
     * or more would throw.
     */
    public static final int NUM_ZERO_A = 0;
    /**
     * NUM_ZERO_B, CODE_MINUS_TWO, CODE_MINUS_ONE and NUM_ONE_B sit among the slot constants, but
     * no levelItems entry takes any of them. CODE_MINUS_ONE has the same value as STATE_NONE.
     */
    public static final int NUM_ZERO_B = 0;
    public static final int CODE_MINUS_TWO = -2;
    public static final int CODE_MINUS_ONE = -1;
    public static final int SLOT_CERTIFIED_AUTHOR = 1;
    public static final int SLOT_SIGNED_AUTHOR = 2;
    public static final int NUM_ONE_B = 1;

    public static final int SLOT_AUTHORIZED_AUTHOR = 3;

    /**
     * 写手等级图标
     */
    private static final int[] levelIcons = new int[]{R.drawable.writer_level_1, R.drawable.writer_level_2,
            R.drawable.writer_level_3, R.drawable.writer_level_4};

    /**
     * 写手未选中等级图标
     */
    private static final int[] levelIconsDim = new int[]{R.drawable.writer_level_1_n, R.drawable.writer_level_2_n,
            R.drawable.writer_level_3_n, R.drawable.writer_level_4_n};

    /**
     * 写手等级item
     */
    public static final Map<Integer, WriterThemeItem> levelItems = new HashMap<>();

    static {
        // LEVEL_WRITER to LEVEL_AUTHORIZED_AUTHOR are declared further down. They are qualified
        // with the class name and are compile-time constants, so this earlier use compiles and
        // reads the real values. buildLevelList puts each entry at its getPosition() in a
        // four-slot list, so every entry needs a distinct index from 0 to 3.
        levelItems.put(WriterConstants.LEVEL_WRITER, new WriterThemeItem("写手一枚", NUM_ZERO_A));
        // levelItems is a HashMap, whose iteration order need not follow key order, so
        // buildLevelList places each entry by its stored slot rather than by the order of these
        // puts. The level keys 102 to 104 equal STATE_RECYCLED to STATE_PUBLISHED; they do not
        // clash because the two tables are separate maps.
        levelItems.put(WriterConstants.LEVEL_CERTIFIED_AUTHOR, new WriterThemeItem("认证作者", SLOT_CERTIFIED_AUTHOR));
        levelItems.put(WriterConstants.LEVEL_SIGNED_AUTHOR, new WriterThemeItem("签约作者", SLOT_SIGNED_AUTHOR));
        // Slot 3 is the highest index in a list of LEVEL_SLOT_COUNT (4) items, so this entry fills
        // the last place.
        levelItems.put(WriterConstants.LEVEL_AUTHORIZED_AUTHOR, new WriterThemeItem("授权作者", SLOT_AUTHORIZED_AUTHOR));
    }

    /**
     * 各级别的默认升级说明
     */
    public static final SparseIntArray levelTipStrings = new SparseIntArray();

    static {
        // Keys here are level numbers 1 to 11, not the 101 to 104 level codes. SparseIntArray.get
        // returns 0 for a key that was never put, which is why buildLevelList treats 0 as "no
        // tip". For example, level 12 reads 0 and gets an empty upgrade text.
        levelTipStrings.put(1, R.string.text_tip_lv1);
        levelTipStrings.put(2, R.string.text_tip_lv2);
        levelTipStrings.put(3, R.string.text_tip_lv3);
        levelTipStrings.put(4, R.string.text_tip_lv4);
        levelTipStrings.put(5, R.string.text_tip_lv5);
        levelTipStrings.put(6, R.string.text_tip_lv6);
        levelTipStrings.put(7, R.string.text_tip_lv7);
        levelTipStrings.put(8, R.string.text_tip_lv8);
        levelTipStrings.put(9, R.string.text_tip_lv9);
        levelTipStrings.put(10, R.string.text_tip_lv10);
        levelTipStrings.put(11, R.string.text_tip_lv11_after100);
    }

    /**
     * Returns the field's own array, not a copy, so a write into the returned array changes the
     * icons that every later caller sees.
     */
    public static int[] getLevelIcons() {
        return levelIcons;
    }

    /**
     * Returns the field's own four-element array, the same length as the one from getLevelIcons,
     * so an index that is valid for one is valid for the other.
     */
    public static int[] getLevelIconsDim() {
        return levelIconsDim;
    }

    /**
     * CODE_100_A has the same value as CODE_100_B, CODE_100_C and REQUEST_CODE. LEVEL_WRITER to
     * LEVEL_AUTHORIZED_AUTHOR likewise repeat the values of the CODE_101_* to CODE_104_* groups, so
     * two names of one value cannot be separate case labels in one switch.
     */
    public static final int CODE_100_A = 100;

    /**
     * 普通写手等级
     */
    public static final int LEVEL_WRITER = 101;

    /**
     * 认证作者等级
     */
    public static final int LEVEL_CERTIFIED_AUTHOR = 102;

    /**
     * 签约作者等级
     */
    public static final int LEVEL_SIGNED_AUTHOR = 103;

    /**
     * 授权作者等级
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int LEVEL_AUTHORIZED_AUTHOR = 104;

    /**
     * CODE_105_A holds 105, the same value as CODE_105_B and STATE_REJECTED.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_105_A = 105;

    /**
     * TYPE_ONE, FLAG_ON and the FLAG_ONE_STR names all hold the string "1". Strings read from JSON
     * are separate objects, so compare them to these with equals or TextUtils.equals, not ==.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String TYPE_ONE = "1";

    public static final String KEY_MSG_ID = "msgId";

    /**
     * FLAG_ON and FLAG_OFF are strings, not booleans, so a flag read with optString is compared
     * against them as text. An absent key gives "", which matches neither.
     */
    public static final String FLAG_ON = "1";

    public static final String FLAG_OFF = "0";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_101_B = 101;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_102_B = 102;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_103_B = 103;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_104_B = 104;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_105_B = 105;

    /**
     * CODE_106_A to CODE_111 run from 106 to 111. CODE_106_A equals STATE_DELETED, and CODE_111
     * equals CODE_111_B.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_106_A = 106;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_107 = 107;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_108 = 108;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_109 = 109;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_110 = 110;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_111 = 111;

    /**
     * NUM_FIVE_A is one of several names here for 5.
     */
    public static final int NUM_FIVE_A = 5;

    /**
     * buildLevelList fills this many blank items before placing the levelItems entries. Raising it
     * without adding entries leaves the extra items with a null notice, color 0 and alpha 0.0.
     * Lowering it below 4 makes the set at slot 3 throw IndexOutOfBoundsException.
     */
    public static final int LEVEL_SLOT_COUNT = 4;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_101_C = 101;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_102_C = 102;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_103_C = 103;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_104_C = 104;


    /**
     * 写手等级后缀
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String LEVEL_SUFFIX = "Lv";

    public static final int NUM_ONE_C = 1;

    public static final int NUM_TWO_B = 2;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_THREE_B = 3;

    public static final int NUM_FOUR_B = 4;

    /**
     * File.separator is "/" on Android, so writerDir is "writer/" and presetWriterDir is
     * "preset/writer/". Both end in the separator, so a file name can be appended without an extra
     * slash.
     */
    public static final String writerDir = "writer" + File.separator;
    public static final String presetWriterDir = "preset" + File.separator + writerDir;

    /**
     * 书籍封面
     */
    public static final String KEY_COVER = "cover";

    /**
     * 书籍标签
     */
    public static final String KEY_LABEL = "label";

    /**
     * 书籍标签label.json
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String LABEL_JSON_FILE = "label.json";

    /**
     * KEY_STATUS ("status") and KEY_STATE ("state") are different keys. JSON lookups match
     * spelling and case exactly, so the two read different fields.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_STATUS = "status";

    /**
     * 标志字段
     */
    public static final String KEY_FLAG = "flag";

    /**
     * 正文内容
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_CONTENT = "content";

    /**
     * 书名
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_BOOK_NAME = "bookName";

    /**
     * KEY_SIZE_B is the same "size" text as KEY_SIZE, so either name reads the same JSON field.
     */
    public static final String KEY_SIZE_B = "size";

    /**
     * 简介（描述）
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_DESCRIPTION = "description";

    /**
     * 封面
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_COVER_B = "cover";

    /**
     * 封面id
     */
    public static final String KEY_COVER_ID = "coverId";

    /**
     * 书籍类别id
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_CLASS_ID = "classId";

    /**
     * 书籍标签
     */
    public static final String KEY_TAGS = "tags";

    /**
     * 书籍标签id的字符串
     */
    public static final String KEY_TAG_ID_STR = "tagIdStr";

    /**
     * 绑定的书籍id
     */
    public static final String KEY_BIND_BOOK_ID = "bindBookId";

    /**
     * 绑定的书籍名称
     */
    public static final String KEY_BIND_BOOK_NAME = "bindBookName";

    /**
     * 书籍id
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_BOOK_ID = "bookId";

    /**
     * 本地书籍id
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_LOCAL_BOOK_ID = "localBookId";

    /**
     * 本地章节id
     */
    public static final String KEY_LOCAL_CHAPTER_ID = "localChapterId";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_CONTENT_TIME = "contentTime";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_FROM_ACTIVITY = "fromActivity";

    /**
     * FLAG_4096 to FLAG_16777216 are 2^12, 2^16, 2^20 and 2^24. Each is a single set bit, so they
     * can be combined with | and tested with & without overlapping.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int FLAG_4096 = 4096;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int FLAG_65536 = 65536;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int FLAG_1048576 = 1048576;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int FLAG_16777216 = 16777216;

    /**
     * KEY_EDIT_RESULT_USER_ID is in snake_case, unlike most keys here, and must be used exactly as
     * written.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_EDIT_RESULT_USER_ID = "edit_result_user_id";

    /**
     * Keys from KEY_CHAPTER_LIST to KEY_LEVEL are field names exactly as they appear in JSON.
     * org.json lookups are case-sensitive, so "rTime" and "RTime" are different keys.
     */
    public static final String KEY_CHAPTER_LIST = "chapterList";
    public static final String KEY_CHAPTER_ID = "chapterId";
    public static final String KEY_CHAPTER_NAME = "chapterName";
    public static final String KEY_FOCUS_BOOK_NAME = "focusBookName";
    public static final String KEY_CHAPTER_NUM = "chapterNum";
    public static final String KEY_READ_NUM = "readNum";
    public static final String KEY_READ_NUM_URL = "readNumUrl";
    public static final String KEY_IS_DIGEST = "isDigest";
    public static final String KEY_APPLY_TEXT = "applyText";
    public static final String KEY_DIGEST_STATUS = "digestStatus";
    public static final String KEY_DIGEST_FAILURE_INFO = "digestFailureInfo";
    public static final String KEY_BOOK_DESC = "bookDesc";
    public static final String KEY_R_TIME = "rTime";
    public static final String KEY_SIZE = "size";
    public static final String KEY_BOOK_SIZE = "bookSize";
    public static final String KEY_U_TIME = "uTime";
    public static final String KEY_C_TIME = "cTime";
    public static final String KEY_STATE = "state";
    public static final String KEY_CHAPTER_ORD = "chapterOrd";
    public static final String KEY_ORD = "ord";
    public static final String KEY_CODE = "code";
    public static final String KEY_FAIL_REASON = "failReason";
    /**
     * parseLevelResponse reads KEY_IS_UPGRADE, KEY_UPGRADE_STATUS, KEY_FAILURE_INFO, KEY_LEVEL,
     * KEY_SCORE and KEY_INTEGRA from the data object with optInt or optString. A missing field
     * therefore becomes 0 or "".
     */
    public static final String KEY_IS_UPGRADE = "isUpgrade";
    public static final String KEY_UPGRADE_STATUS = "upgradeStatus";
    public static final String KEY_FAILURE_INFO = "failureInfo";
    public static final String KEY_LEVEL = "level";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_NEWEST_CHAPTER_ID = "newestChapterId";

    /**
     * 最新章节的名称
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_NEWEST_CHAPTER_NAME = "newestChapterName";
    /**
     * 最新章节状态
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_NEWEST_CHAPTER_STATUS = "newestChapterStatus";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_WRITER_CONTRIBUTE_HISTORY = "writerContributeHistory";

    /**
     * 服务器时间
     */
    public static final String KEY_SERVER_TIME = "serverTime";
    /**
     * 活动列表
     */
    public static final String KEY_ACTIVITY_LIST = "activityList";
    /**
     * 我的活动列表
     */
    public static final String KEY_USER_ACTIVITY_LIST = "userActivityList";

    public static final String KEY_BANNER = "banner";
    /**
     * 活动名称
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_ACTIVITY_NAME = "activityName";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_PRIZE_TYPE = "prizeType";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_PRIZE_PUBLISH_TYPE = "prizePublishType";
    /**
     * 活动开始时间
     */
    public static final String KEY_ACTIVITY_START_TIME = "activityStartTime";
    /**
     * 活动中点赞字段
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_ZAN_NUM = "zanNum";
    /**
     * 活动中点赞排名
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_ZAN_ORDER = "zanOrder";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_PRIZE_STATUS = "prizeStatus";
    /**
     * 奖品名字
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_PRIZE_NAME = "prizeName";
    /**
     * 奖品简介
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_PRIZE_INTRO = "prizeIntro";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_PRIZE_LEVEL = "prizeLevel";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_CR_TIME = "crTime";
    /**
     * 编辑书籍信息json的key
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_WRITER_EDIT_BOOK_INFO = "writerEditBookInfo";

    /**
     * 默认封面列表
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_DEFAULT_COVER_LIST = "defaultCoverList";

    /**
     * KEY_COVER_ID_B, KEY_TAG_ID_STR_B and KEY_BOOK_DESC_B repeat KEY_COVER_ID, KEY_TAG_ID_STR and
     * KEY_BOOK_DESC, so either name of each pair reads the same field.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_COVER_ID_B = "coverId";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_TAG_ID_STR_B = "tagIdStr";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_BOOK_DESC_B = "bookDesc";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_IS_PUSH_CHAPTER = "isPushChapter";
    /**
     * KEY_INTEGRA to KEY_URL, plus KEY_TYPE, are keys that parseLevelResponse reads. levelSecond
     * and upgradeInfo are read inside the levelExt object, and text, url and type inside each
     * aqText element.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_INTEGRA = "integra";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_LEVEL_SECOND = "levelSecond";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_UPGRADE_INFO = "upgradeInfo";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_LEVEL_EXT = "levelExt";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_AQ_TEXT = "aqText";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_TEXT = "text";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_URL = "url";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SCORE = "score";
    public static final String KEY_ACTIVITY_ID = "activityId";
    public static final String KEY_NAME = "name";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_SQ_BID = "sqBid";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_MESSAGE = "message";
    /**
     * KEY_DATA is "data", the same text as WriterLevelModel.DATA_KEY, so either name reads the
     * response's data object.
     */
    public static final String KEY_DATA = "data";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_BOOK_LIST = "bookList";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_COVER_TYPE = "coverType";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_COVER_URL = "coverUrl";

    public static final String KEY_CONTENT_PART = "contentPart";
    /**
     * KEY_NORVEZA_BOOK_ID keeps its capital Z, so a lookup with "norvezaBookId" would miss this
     * field.
     */
    public static final String KEY_NORVEZA_BOOK_ID = "norveZaBookId";
    public static final String KEY_IS_ONLINE = "isOnline";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_BIND_INTRO = "bindIntro";
    public static final String KEY_WRITE_BOOK_LIST = "writeBookList";
    public static final String KEY_WRITE_CHAPTER_LIST = "writeChapterList";
    /**
     * KEY_U_TIME_B repeats KEY_U_TIME.
     */
    public static final String KEY_U_TIME_B = "uTime";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_111_B = 111;

    public static final int NUM_TWO_C = 2;

    /**
     * FLAG_ONE, FLAG_16 and FLAG_256 are 2^0, 2^4 and 2^8. These single bits overlap neither each
     * other nor the FLAG_4096 group.
     */
    public static final int FLAG_ONE = 1;

    public static final int FLAG_16 = 16;

    public static final int FLAG_256 = 256;

    /**
     * NUM_20_A and NUM_20_B are both 20, and NUM_10000 equals NUM_10000_B. Changing one name
     * leaves the other as it is.
     */
    public static final int NUM_20_A = 20;

    public static final int NUM_20_B = 20;
    public static final int NUM_10000 = 10000;
    public static final int NUM_100 = 100;

    public static final int NUM_200 = 200;
    public static final int NUM_ZERO_C = 0;
    public static final int NUM_60 = 60;
    /**
     * SUFFIX_JPG includes the leading dot, so it is appended to a bare name: "cover" + SUFFIX_JPG
     * gives "cover.jpg".
     */
    public static final String SUFFIX_JPG = ".jpg";
    public static final int NUM_ONE_D = 1;
    public static final String KEY_DESCRIPTION_TEXT = "description_text";
    /**
     * DASH_TEXT is two em dash characters, not ASCII hyphens, while UNDERSCORE is a single "_".
     */
    public static final String DASH_TEXT = "——";
    public static final String UNDERSCORE = "_";

    public static final int NUM_ZERO_D = 0;

    /**
     * CODE_ZERO_A, CODE_ZERO_B and FLAG_ZERO_STR to FLAG_ZERO_STR_D all hold the string "0".
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String CODE_ZERO_A = "0";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String CODE_ZERO_B = "0";

    /**
     * NUM_SEVEN equals NUM_7 and NUM_SEVEN_B.
     */
    public static final int NUM_SEVEN = 7;
    public static final int NUM_ONE_E = 1;
    public static final int NUM_THREE_C = 3;

    public static final int NUM_ZERO_E = 0;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_LEVEL_NEXT = "levelNext";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_MODIFY_FLAG = "modifyFlag";

    /**
     * KEY_IS_CERTIFICATE_B and KEY_MOBILE_B repeat KEY_IS_CERTIFICATE and KEY_MOBILE.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_IS_CERTIFICATE = "isCertificate";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_REAL_NAME = "realName";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_CARD_ID = "cardId";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_MOBILE_B = "mobile";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_QQ = "qq";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_BANKCARD = "bankcard";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_CARD_FRONT_IMG_URL = "cardFrontImgUrl";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_IS_CERTIFICATE_B = "isCertificate";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_M_LEVEL_NEXT = "mLevelNext";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_UPGRADE_TYPE = "upgradeType";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String FLAG_ONE_STR = "1";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String FLAG_ZERO_STR = "0";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String FLAG_ZERO_STR_B = "0";
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String FLAG_TWO_STR = "2";

    /**
     * SEPARATOR_HASH is the literal "##". A # has no special meaning in a Java regex unless the
     * COMMENTS flag is set, so the value can be passed to split as it is.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String SEPARATOR_HASH = "##";
    /**
     * REGEX_STARS is the regex \*\*, where each backslash makes the following * literal, so it
     * matches the two characters "**". Unescaped, "**" is not a valid pattern, because the first *
     * has nothing to repeat.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final String REGEX_STARS = "\\*\\*";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_700 = 700;
    /**
     * NUM_500L is a long, so arithmetic with it is done in long; for example, a long time value
     * minus NUM_500L needs no cast.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final long NUM_500L = 500L;

    /**
     * 写手笔名
     */
    public static final String KEY_WRITER_NAME = "writerName";

    /**
     * KEY_FAILURE_INFO_B repeats KEY_FAILURE_INFO, the field that parseLevelResponse reads.
     */
    public static final String KEY_FAILURE_INFO_B = "failureInfo";

    public static final int NUM_ZERO_F = 0;
    public static final int NUM_ONE_F = 1;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_16 = 16;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_256 = 256;

    /**
     * CODE_404 to CODE_432 are plain ints, and some values appear under more than one name: 405
     * three times and 412 twice. A switch can therefore use only one name per value as a case
     * label.
     */
    public static final int CODE_404 = 404;

    public static final int CODE_405 = 405;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_406 = 406;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_412_A = 412;

    public static final int CODE_414 = 414;

    public static final int CODE_401 = 401;

    public static final int CODE_402 = 402;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_403 = 403;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_405_B = 405;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_411 = 411;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_412_B = 412;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_421 = 421;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_422 = 422;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_431 = 431;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_432 = 432;

    public static final int CODE_311 = 311;

    public static final int CODE_100_B = 100;

    public static final int CODE_302 = 302;

    public static final int CODE_306 = 306;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_FIVE_B = 5;


    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_15 = 15;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_18 = 18;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_19 = 19;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_16_B = 16;
    public static final int NUM_ONE_G = 1;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_10000_B = 10000;
    /**
     * CODE_MINUS_ONE_B and CODE_MINUS_ONE_C join STATE_NONE, CODE_MINUS_ONE and CODE_MINUS_ONE_D
     * as names for -1.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_MINUS_ONE_B = -1;

    public static final int CODE_MINUS_ONE_C = -1;


    /**
     * 逗号
     */
    public static final String SEP_COMMA = ",";

    /**
     * SEP_ENUM is the ideographic enumeration comma (U+3001), not the ASCII comma of SEP_COMMA.
     * Splitting on one of them does not split on the other.
     */
    public static final String SEP_ENUM = "、";
    /**
     * 竖线分隔符
     */
    public static final String SEP_BAR = "  |  ";

    /**
     * 全角空格
     */
    public static final String SEP_IDEOGRAPHIC_SPACE = "\u3000";


    public static final int NUM_TWO_D = 2;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_12_B = 12;

    public static final int CODE_129 = 129;

    /**
     * 本地书籍id
     */
    public static final String KEY_LOCAL_BOOK_ID_B = "localBookId";


    /**
     * KEY_CLASS_ID_B to KEY_BIND_BOOK_NAME_B repeat KEY_CLASS_ID, KEY_TAGS, KEY_BIND_BOOK_ID and
     * KEY_BIND_BOOK_NAME, so each pair reads the same field.
     */
    public static final String KEY_CLASS_ID_B = "classId";

    public static final String KEY_TAGS_B = "tags";

    public static final String KEY_BIND_BOOK_ID_B = "bindBookId";

    public static final String KEY_BIND_BOOK_NAME_B = "bindBookName";

    public static final String ACTION_SET_WRITER_NAME = "setWriterName";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final String KEY_CHECK_STATE = "checkState";

    /**
     * KEY_WRITER_NAME_B repeats KEY_WRITER_NAME.
     */
    public static final String KEY_WRITER_NAME_B = "writerName";

    public static final String KEY_WRITER_NAME_FAIL_MSG = "writerNameFailMsg";

    /**
     * 书籍是否被修改
     */
    public static final String KEY_WRITER_BOOK_INFO_CHANGED = "writerBookInfoChanged";

    public static final int NUM_ZERO_G = 0;
    public static final int NUM_ONE_H = 1;

    public static final String FLAG_ZERO_STR_C = "0";

    public static final String FLAG_ZERO_STR_D = "0";

    /**
     * CODE_401_B to CODE_403_D repeat values from the earlier group. As a result, 401 has three
     * names and 402 and 403 have four each, so one switch can use only one name per value.
     */
    public static final int CODE_401_B = 401;

    public static final int CODE_402_B = 402;

    public static final int CODE_403_B = 403;

    public static final int CODE_402_C = 402;

    public static final int CODE_403_C = 403;

    public static final int CODE_502 = 502;

    public static final int CODE_501 = 501;

    public static final int CODE_401_C = 401;

    public static final int CODE_402_D = 402;

    public static final int CODE_403_D = 403;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_404_B = 404;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_405_C = 405;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_406_B = 406;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_407 = 407;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_I = 1;
    public static final int NUM_TWO_E = 2;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ZERO_H = 0;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_J = 1;
    public static final int NUM_TWO_F = 2;
    public static final int NUM_THREE_D = 3;

    /**
     * FIRST_CHAPTER_NAME is the Chinese text for "Chapter One".
     */
    public static final String FIRST_CHAPTER_NAME = "第一章";

    public static final int NUM_17 = 17;

    /**
     * FLAG_16777217 equals FLAG_16777216 | FLAG_ONE (2^24 + 1), so it has both of those bits set,
     * and ANDing it with FLAG_16777216 gives a nonzero result.
     */
    public static final int FLAG_16777217 = 16777217;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_K = 1;

    public static final int NUM_TWO_G = 2;

    public static final int NUM_THREE_E = 3;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_L = 1;

    public static final int NUM_TWO_H = 2;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_M = 1;

    public static final int CODE_100_C = 100;

    public static final int CODE_101_D = 101;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ZERO_I = 0;

    public static final int NUM_ONE_N = 1;

    public static final int NUM_TWO_I = 2;

    public static final int NUM_THREE_F = 3;

    public static final int NUM_FOUR_C = 4;

    public static final int NUM_FIVE_C = 5;

    public static final int CODE_202 = 202;

    public static final int CODE_203 = 203;

    public static final int CODE_201 = 201;

    public static final int CODE_504 = 504;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_505 = 505;

    public static final int CODE_509 = 509;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_O = 1;

    public static final int NUM_ZERO_J = 0;

    public static final int NUM_ONE_P = 1;
    public static final int NUM_TWO_J = 2;

    public static final String KEY_PUBLISH_BOOK_ERROR = "publishBookError";

    public static final String KEY_PUBLISH_BOOK_NO_MODIFY = "publishBookNoModify";

    public static final String KEY_PUBLISH_CHAPTER_NO_MODIFY = "publishChapterNoModify";

    public static final String KEY_HAS_NO_PASS = "hasNoPass";

    public static final String KEY_HAS_DRAFT = "hasDraft";

    public static final String KEY_CHAPTER_NAME_FAIL = "chapterNameFail";

    public static final String KEY_CONTENT_FAIL = "contentFail";

    public static final String KEY_DRAFT_OR_NOT_PASS_COUNT = "draftOrNotPassCount";

    public static final int NUM_ONE_Q = 1;
    public static final int NUM_TWO_K = 2;

    /**
     * SEP_SPACE is one ASCII space. SEP_IDEOGRAPHIC_SPACE is the full-width U+3000, and SEP_BAR
     * pads its bar with two ASCII spaces on each side.
     */
    public static final String SEP_SPACE = " ";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_TWO_L = 2;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_R = 1;
    public static final String FLAG_ONE_STR_B = "1";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_425 = 425;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int CODE_MINUS_ONE_D = -1;

    public static final int NUM_ONE_S = 1;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_TWO_M = 2;
    public static final int NUM_THREE_G = 3;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_FOUR_D = 4;
    public static final int NUM_FIVE_D = 5;
    public static final int NUM_SIX = 6;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_SEVEN_B = 7;

    public static final String FLAG_ONE_STR_C = "1";

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_T = 1;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_TWO_N = 2;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_THREE_H = 3;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_FOUR_E = 4;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ONE_U = 1;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_TWO_O = 2;

    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_ZERO_K = 0;
    /**
     * NUM_ONE_V to NUM_FOUR_F are 1 to 4 again; as with every NUM_ name here, the name states only
     * the value.
     */
    public static final int NUM_ONE_V = 1;
    public static final int NUM_TWO_P = 2;
    public static final int NUM_THREE_I = 3;

    public static final int NUM_FOUR_F = 4;
    @SuppressWarnings({"UnusedDeclaration"})
    public static final int NUM_TWO_Q = 2;
}
