// Stand-in for the push SDK's network layer (anet), under the shortened name its caller uses: only
// its log switch.
package anet.channel.util;

public class a_2 {

    static boolean logEnabled;

    /** Turns the layer's logging on or off. */
    public static void Y(boolean enabled) {
        logEnabled = enabled;
    }
}
