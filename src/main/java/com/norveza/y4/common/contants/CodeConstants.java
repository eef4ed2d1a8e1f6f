/*
 * Names int codes from -100 to 6 as compile-time constants, so javac copies each value into the
 * classes that use it and changing one needs those classes rebuilt.
 */
package com.norveza.y4.common.contants;

public class CodeConstants {

    // 0
    public static final int CODE_ZERO = 0;

    // 1
    public static final int CODE_ONE = 1;

    // 2
    public static final int CODE_TWO = 2;

    // 3
    public static final int CODE_THREE = 3;

    // 4
    public static final int CODE_FOUR = 4;

    // 5
    public static final int CODE_FIVE = 5;

    // 6
    public static final int CODE_SIX = 6;

    // -1
    public static final int CODE_NEG_ONE = -1;

    // -2
    public static final int CODE_NEG_TWO = -2;


    // -100
    public static final int CODE_NEG_HUNDRED = -100;





}
