package com.norveza.cache;

import com.norveza.writer.label.LabelClassBean;

import java.util.List;

/** The classes (labels) a writer can give a book, under their class id. */
public class LabelCache extends DataCache<LabelClassBean> {

    @Override
    protected String keyOf(LabelClassBean item) {
        return String.valueOf(item.getClassId());
    }

    public LabelClassBean getLabel(String classId) {
        return get(classId);
    }

    public LabelClassBean getClassBean(String classId) {
        return get(classId);
    }

    public List<LabelClassBean> getClassList() {
        return getAll();
    }

    public List<LabelClassBean> getLabelList() {
        return getAll();
    }
}
