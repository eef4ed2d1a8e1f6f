/*
 * Reports whether an alias is handled: only 1005 returns true, every other alias returns false,
 * and the parameters are never read.
 */
package com.norveza.activity;

public class MobileDispatch {
    
    private static final String TAG = "MobileDispatch";
    
    public static boolean isHandled(int alias, Object... parameters) {
        
        boolean handled = false;
        switch (alias) {

        case 1005:
            handled = true;
            break;
            
        default:
            handled = false;
            break;
        }
        
        return handled;
    }

}
