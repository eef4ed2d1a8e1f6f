// Stand-in for the TLog logging SDK, under the shortened names its caller uses: its set-up, which gives the one appender.
package com.taobao.tao.log;

public class TLogInitializer {

    private static final d_2 APPENDER = new d_2();

    public static d_2 bse() {
        return APPENDER;
    }
}
