// Stand-in for the WA statistics SDK (its server isn't reachable here): records are queued and,
// on submitNow, handed on to the app's adapter (com.uc.base.wa.adapter.a_2), which stores them,
// encrypted, under its own folder. Without an adapter they stay queued (the oldest drop past 200).
package com.uc.base.wa;

import com.uc.base.wa.adapter.a_2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class WaStatsUploader {

    private static final int MAX_QUEUED = 200;
    private static final List<String> sQueue = new ArrayList<>();

    public static void submit(String bizType, boolean realTime, WaStatsEntry entry, String[] keys) {
        synchronized (sQueue) {
            if (sQueue.size() >= MAX_QUEUED) {
                sQueue.remove(0);
            }
            sQueue.add(entry.toLine(bizType));
        }
        if (realTime) {
            flush();
        }
    }

    public static void submitNow(String bizType, WaStatsEntry entry) {
        submit(bizType, true, entry, null);
    }

    private static void flush() {
        a_2 adapter = a_2.a();
        if (adapter == null || adapter.b() == null) {
            return;
        }
        StringBuilder batch = new StringBuilder();
        synchronized (sQueue) {
            for (String line : sQueue) {
                batch.append(line).append('\n');
            }
        }
        File file = new File(adapter.j(), "wa_" + System.currentTimeMillis());
        if (adapter.a(batch.toString().getBytes(StandardCharsets.UTF_8), file)) {
            synchronized (sQueue) {
                sQueue.clear();
            }
        }
    }
}
