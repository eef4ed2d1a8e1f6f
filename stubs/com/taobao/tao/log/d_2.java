// Stand-in for the TLog logging SDK, under the shortened names its caller uses: the appender. No
// remote configuration gives a module a level of its own here, so it has none (null).
package com.taobao.tao.log;

public class d_2 {
    public LogLevel GX(String module) {
        return null;
    }
}
