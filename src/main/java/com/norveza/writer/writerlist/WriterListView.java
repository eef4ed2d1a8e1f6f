/*
 * Callbacks a chapter list screen implements to receive loaded chapters, error messages and redraw
 * requests.
 */
package com.norveza.writer.writerlist;

import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.List;

public interface WriterListView {
    /**
     * 加载章节列表
     */
    void onChaptersLoaded(List<WriterChapterInfoBean> chapters);

    /**
     * 加载错误
     */
    void showError(String msg);

    void refreshView();

}
