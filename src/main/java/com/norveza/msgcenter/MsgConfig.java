package com.norveza.msgcenter;

/**
 * isEnabled always returns true, since enabled is private and never reassigned.
 */
public class MsgConfig {
    public static final String PLATFORM = "aq_android";
    private static boolean enabled = true;
    public static boolean isEnabled(){
        return enabled;
    }
}
