/*
 * Type codes and file suffixes for chapter files; ChapterFiles maps code "1" to .sepub and "2" to
 * .tepub.
 */
package com.norveza.y4.chapter;

/**
 * 记录章节文件相关的Key
 */

public class ChapterFileConstants {
    public static final String TYPE_TEPUB_CODE = "2";

    public static final String SUFFIX_SEPUB = ".sepub";

    public static final String SUFFIX_TEPUB = ".tepub";

    public static final String TYPE_SEPUB_CODE = "1";

    public static final String SUFFIX_EC = ".ec";
}
