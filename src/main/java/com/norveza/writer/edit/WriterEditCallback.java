package com.norveza.writer.edit;

import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

/**
 * The presenter reads the edited names and content through getWriterEditData and hands beans to
 * the prepare methods just before submitting them.
 */
public interface WriterEditCallback {

    /**
     * 自动保存更新后的数据
     *
     * @param successTime 保存成功时间
     */
    void onAutoSaved(long successTime);

    /**
     * 获取编辑窗口显示的数据
     */
    WriterEditData getWriterEditData();

    /**
     * 保存书籍信息
     *
     * @param bookInfo 书籍信息
     */
    boolean prepareBook(WriterBookInfoBean bookInfo);

    /**
     * 保存章节信息
     *
     * @param chapterInfo 章节信息
     */
    boolean prepareChapter(WriterChapterInfoBean chapterInfo);
}
