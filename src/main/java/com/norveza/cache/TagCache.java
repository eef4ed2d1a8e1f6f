package com.norveza.cache;

import com.norveza.writer.label.LabelTagBean;

/** The tags a writer can give a book, under their tag id. */
public class TagCache extends DataCache<LabelTagBean> {

    @Override
    protected String keyOf(LabelTagBean item) {
        return String.valueOf(item.getTagId());
    }
}
