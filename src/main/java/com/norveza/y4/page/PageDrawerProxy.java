/*
 * Chooses one of five page drawers from the book ID when constructed, then forwards drawing and
 * the horizontal flag to it. Without book info no drawer is created, and both forwarding methods
 * do nothing.
 */
package com.norveza.y4.page;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.norveza.android.utils.StringUtil;
import com.norveza.y4.model.domain.Y4BookInfo;

public class PageDrawerProxy {

    private Context mContext;
    private Y4BookInfo bookInfo;
    protected int mWidth, mHeight;
    private PageDrawer renderer;

    public PageDrawerProxy(Context context, Y4BookInfo bookInfo, int width, int height) {
        mContext = context;
        this.bookInfo = bookInfo;
        this.mWidth = width;
        this.mHeight = height;
        // The drawer is built once here, so its size stays the width and height given at
        // construction.
        renderer = createRenderer();
    }

    public void drawPage(Canvas canvas) {
        if (renderer != null) {
            renderer.drawPage(canvas);
        }
    }

    public void setCompact(boolean horizontal) {
        if (renderer != null) {
            renderer.setHorizontal(horizontal);
        }
    }

    // 根据书籍ID的最后一位选择页面样式
    private PageDrawer createRenderer() {
        BasePageDrawer renderer = null;

        if (bookInfo != null) {
            int type = 0;
            String bookId = bookInfo.getBookID();
            if (!TextUtils.isEmpty(bookId)) {
                // Only the last character counts. It is parsed as a number with 0 as fallback,
                // then reduced modulo 5. An ID ending in 7 gives type 2 (CoverPage), one ending in
                // 9 gives 4 (CoverPageRenderer), and an empty ID keeps type 0.
                String lastWord = String.valueOf(bookId.charAt(bookId.length() - 1));
                int id = StringUtil.parseInt(lastWord, 0);
                type = id % 5;
            }

            switch (type) {
                case 0:
                    renderer = new TitlePageDrawer(mContext, bookInfo, mWidth, mHeight);
                    break;
                case 1:
                    renderer = new TitlePage(mContext, bookInfo, mWidth, mHeight);
                    break;
                case 2:
                    renderer = new CoverPage(mContext, bookInfo, mWidth, mHeight);
                    break;
                case 3:
                    renderer = new VerticalTitlePage(mContext, bookInfo, mWidth, mHeight);
                    break;
                case 4:
                    renderer = new CoverPageRenderer(mContext, bookInfo, mWidth, mHeight);
                    break;
                default:
                    renderer = new TitlePageDrawer(mContext, bookInfo, mWidth, mHeight);
                    break;
            }
        }

        return renderer;
    }
}
