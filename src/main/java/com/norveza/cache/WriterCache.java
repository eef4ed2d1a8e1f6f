package com.norveza.cache;

import com.norveza.writer.bean.WriterBookInfoBean;

/** The writer's books, under their local id. */
public class WriterCache extends DataCache<WriterBookInfoBean> {

    @Override
    protected String keyOf(WriterBookInfoBean item) {
        return String.valueOf(item.getLocalId());
    }
}
