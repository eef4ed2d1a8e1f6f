package com.norveza.base.statistics.log;

import com.norveza.android.net.NetResponse;
import com.norveza.statistics.RealTimeRbiTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Sends the kept user logs (UserLogSender's folder) to the realtime statistics server, at most a
 * given number per run, and deletes each one that the server took.
 */
public class NetErrorLogTask {

    static final String TYPE = "an_net_error_log";

    public void upload(int maxCount) {
        File[] files = new File(UserLogSender.filePath).listFiles();
        if (files == null) {
            return;
        }
        int sent = 0;
        for (File file : files) {
            if (sent >= maxCount) {
                break;
            }
            if (!file.isFile()) {
                continue;
            }
            try {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                NetResponse<String> response = new RealTimeRbiTask(content, TYPE).request();
                if (response.getCode() != null && response.getCode() == 200) {
                    file.delete();
                    sent++;
                }
            } catch (IOException e) {
                LogUtils.e("NetErrorLogTask", e);
            }
        }
    }
}
