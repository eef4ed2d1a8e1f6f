/*
 * Creates one WriterContributeHistoryModel and forwards every loadHistory call to it, returning
 * its ApiResponse unchanged.
 */
package com.norveza.writer.contribute;

import com.norveza.android.net.ApiResponse;

public class ContributeHistoryLoader {

    private WriterContributeHistoryModel historyModel;

    public ContributeHistoryLoader() {
        historyModel = new WriterContributeHistoryModel();
    }

    protected ApiResponse loadHistory() {
        return historyModel.loadHistory();
    }
}
