/*
 * Two static helpers: one asks ProcessUtils whether a process named QALSERVICE is running, the
 * other empties LiveConfig.MEMBER_LIST.
 */
package com.norveza.live;

import com.norveza.android.utils.ProcessUtils;

public class LiveHelper {

    private static final String QAL_SERVICE_NAME = "QALSERVICE";
    /**
     * 判断后台服务是否已经开启
     */
    public static boolean isQalServiceAvailable(){
        return ProcessUtils.isProcessRunning(QAL_SERVICE_NAME);
    }

    /**
     * 清空成员列表
     */
    public static void clearMemberList(){
        if (LiveConfig.MEMBER_LIST != null) {
            LiveConfig.MEMBER_LIST.clear();
        }
    }
}
