package com.norveza.skin;

/**
 * Values of the skins that the skin store page shares with the app.
 */
public class SkinConstants {
    /** Prefix of a skin's version as the store page writes it ("v" + number). */
    public static final String VERSION_PREFIX = "v";
}
