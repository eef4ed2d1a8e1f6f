/*
 * Static helpers for book sources: they map a channel name to a numeric book type, pick a
 * BookSourceHandler for a type and source id, copy a book's purchase checkbox state into its
 * auto-buy setting, and prefix chapter names with their volume names in a catalog list.
 */
package com.norveza.y4.source;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;

import java.util.List;

public class BookSourceUtils {

    public static int getBookTypeForChannel(String source) {
        // Empty or unrecognised channels fall back to 1; for example "shenma" gives 9 and "abc"
        // gives 1.
        int bookType = 1;
        if (!TextUtils.isEmpty(source)) {
            if (TextUtils.equals("migu", source)) {
                bookType = 10;
            } else if (TextUtils.equals("shenma", source)) {
                bookType = 9;
            } else if (TextUtils.equals("norveza", source)) {
                bookType = 1;
            }
        }
        return bookType;
    }


    /**
     * 根据bookType创建handler
     */
    public static BookSourceHandler createHandler(Context context, int bookType,String sourceId) {
        BookSourceHandler handler = null;

        //针对漫画
        if ("666".equals(sourceId)) {
            handler = new ComicsSourceHandler(context);
        } else {
            switch (bookType) {
                case 1:
                case 8:
                    handler = new NorvezaSourceBusiness(context);
                    break;
                case 10:
                    handler = new MiguSourceDataHandler(context);
                    break;
                default:
                    handler = null;
                    break;
            }
        }
        return handler;
    }


    public static void setAutoBuyState(final String bookId, final String type) {
        BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookId, type);
        if (bookInfoBean != null) {
            int mStateNew = bookInfoBean.getBuyCheckboxSelectState();
            // Only states 0 and 1 are copied to the auto-buy setting; any other value, or a book
            // that is not found, leaves the database untouched.
            if (mStateNew == 0) {
                BookInfoProvider.getInstance().updateAutoBuyBookState(bookInfoBean.getBookId(), null, type, 0);
            } else if (mStateNew == 1) {
                BookInfoProvider.getInstance().updateAutoBuyBookState(bookInfoBean.getBookId(), null, type, 1);
            }
        }
    }

    /**
     * 给章节加卷名
     * 状态为0的条目是卷名，其后第一个状态为1的章节名前加上该卷名
     */
    public static void mergeVolumeNames(List<BookCatalogBean> catalogList) {
        StringBuilder strBuid = new StringBuilder();
        String childValue = null;
        boolean isFindTitle = false;
        // Renames entries in place. For ["Vol A" state 0, "Ch1" state 1, "Ch2" state 1], only Ch1
        // becomes "Vol A Ch1". Entries with other states in between do not clear the pending
        // volume, and an empty volume name clears it without renaming.
        for (BookCatalogBean chapter : catalogList) {
            if (chapter.getChapterState() == 0) {
                childValue = chapter.getChapterName();
                isFindTitle = true;
                continue;
            }

            if (chapter.getChapterState() == 1 && isFindTitle) {
                if (childValue != null && !"".equals(childValue)) {
                    strBuid.setLength(0);
                    strBuid.append(childValue);
                    strBuid.append(" ");
                    strBuid.append(chapter.getChapterName());
                    chapter.setChapterName(strBuid.toString());
                }
                isFindTitle = false;
            }
        }

    }
}
