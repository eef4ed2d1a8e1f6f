/*
 * Base for commands holding a cmd string; subclasses serialize themselves to bytes in encode().
 */
package com.taobao.agoo.command;

public abstract class BaseCommand {
    public static final String CMD_KEY = "cmd";
    public static final String DEVICE_ID_KEY = "deviceId";
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String SUCCESS_KEY = "success";
    public String cmd;

    public abstract byte[] encode();
}
