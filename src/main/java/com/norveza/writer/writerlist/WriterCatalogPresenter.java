/*
 * Thin pass-through that owns one WriterCatalogModel, created in its constructor, and forwards
 * catalog requests and chapter-list summaries to it unchanged, so every result, including the
 * ApiResponse filled by the HTTP callback, comes straight from the model.
 */
package com.norveza.writer.writerlist;

import com.norveza.android.net.ApiResponse;
import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.List;

public class WriterCatalogPresenter {

    private static final String TAG = "WriterCatalogPresenter";

    private WriterCatalogModel catalogModel;

    public WriterCatalogPresenter() {
        catalogModel = new WriterCatalogModel();
    }

    public ApiResponse requestCatalog(int bookInfoId, String bookId) {
        return catalogModel.requestCatalog(bookInfoId, bookId);
    }

    public int getChapterCount(List<WriterChapterInfoBean> chapterInfoBeanList) {
        return catalogModel.getChapterCount(chapterInfoBeanList);
    }

    public String getTotalSize(List<WriterChapterInfoBean> chapterInfoBeanList) {
        return catalogModel.getTotalSize(chapterInfoBeanList);
    }
}
