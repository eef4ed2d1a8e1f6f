package com.norveza.msgcenter.msgreply;

import java.util.HashMap;
import java.util.Map;

/**
 * The flags the user set on replies in this run, by reply id, so that a reloaded list shows them
 * before the server does.
 */
public class MsgReplyStateCache {

    public static class CacheState {
        private final boolean praised;

        CacheState(boolean praised) {
            this.praised = praised;
        }

        public boolean isPraised() {
            return praised;
        }
    }

    private static final Map<String, CacheState> sStates = new HashMap<String, CacheState>();

    public static synchronized void saveState(MsgReplyData data) {
        if (data != null && data.getMid() != null) {
            sStates.put(data.getMid(), new CacheState(data.isPraised()));
        }
    }

    public static synchronized CacheState getState(String mid) {
        return mid == null ? null : sStates.get(mid);
    }
}
