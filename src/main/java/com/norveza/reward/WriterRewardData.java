package com.norveza.reward;

import java.util.List;

/**
 * The "data" of the author's reward answer: its reward rows.
 */
public class WriterRewardData {

    private List<WriterRewardListItem> list;

    public List<WriterRewardListItem> getList() {
        return list;
    }
}
