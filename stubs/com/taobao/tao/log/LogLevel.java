// Stand-in for the TLog logging SDK, under the shortened names its caller uses: the log levels, L being "log nothing".
package com.taobao.tao.log;

public enum LogLevel {
    V, D, I, W, E, L
}
