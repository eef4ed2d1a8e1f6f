/*
 * Draws a book's title page in three ordered steps: a tinted circle holding the book name with
 * lines on both sides, then the author with an icon, then the intro with a small diamond above it.
 * drawBookName records titleBottomY, which drawAuthor uses for placement, so drawing the author
 * before the name leaves it at a stale or zero position. Horizontal and vertical modes, set
 * through setHorizontal, lay out the name, author and icon differently. Sizes are given in dp and
 * converted with DisplayUtils.
 */
package com.norveza.y4.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.norveza.android.utils.DisplayUtils;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.R;
import com.norveza.y4.model.domain.Y4BookInfo;

/**
 * 封面Page实际效果完成类
 */
public class TitlePageDrawer extends BasePageDrawer {

    /**
     * Y where the author block starts; set only when a non-empty title is drawn, otherwise it
     * keeps the value from an earlier draw or 0.
     */
    private int titleBottomY;
    /**
     * Read once when the drawer is built, so an existing drawer keeps this color even if the skin
     * changes later.
     */
    private int mTextColor = SkinDrawables.getColor(R.color.read_page_c1);

    public TitlePageDrawer(Context context, Y4BookInfo bookInfo, int width, int height) {
        super(context, bookInfo, width, height);
    }

    @Override
    public void drawPage(Canvas canvas) {
        //封面文件名
        drawTitleBookName(canvas);
        //作者名
        drawAuthor(canvas);
        //简介及箭头
        drawIntroArrow(canvas);
    }

    public void drawTitleBookName(Canvas canvas) {
        int color = SkinDrawables.getColor(R.color.read_c4);
        paint.setColorAndAlpha(color, 19);
        int radius = DisplayUtils.dip2px(mContext, 69);
        int centerX = mWidth / 2;
        //mHeight / 10 是封面上面那块
        int centerY = mHeight / 10 + radius;
        canvas.drawCircle(centerX, centerY, radius, paint);

        String drawTitle = bookInfo.getBookName();
        int page_title_size = DisplayUtils.dip2px(mContext, 28);
        paint.applyStyle(mTextColor, page_title_size, 255);
        // The style applied just above is reused for the side lines, with only the stroke width
        // changed.
        Rect rectFTitle = drawBookName(canvas, drawTitle, centerX, centerY);

        if (rectFTitle != null) {
            //画书名两侧的竖线
            paint.setStrokeWidth(DisplayUtils.dip2px(mContext, 1));
            int offect = DisplayUtils.dip2px(mContext, 20);
            // Each line spans the full height of the title box, 20dp outside its left or right
            // edge.
            canvas.drawLine(rectFTitle.left - offect, rectFTitle.top, rectFTitle.left - offect, rectFTitle.bottom, paint);
            canvas.drawLine(rectFTitle.right + offect, rectFTitle.top, rectFTitle.right + offect, rectFTitle.bottom, paint);
        }
    }

    public void drawAuthor(Canvas canvas) {

        String author = bookInfo.getBookAuthor();

        if (!TextUtils.isEmpty(author)) {
            //作者名最多显示6个字
            if (author.length() > 6) {
                author = author.substring(0, 6);
            }

            int textSize = DisplayUtils.dip2px(mContext, 16);
            int offect = DisplayUtils.dip2px(mContext, 5);
            paint.applyStyle(mTextColor, textSize, 255);

            int feiYeSize = DisplayUtils.dip2px(mContext, 20);
            // extractAlpha keeps only the icon's alpha channel, so the bitmap is drawn in the
            // paint's current color, matching the author text.
            Bitmap mFeiyeBitmap = decodeSampledBitmap(resources, R.drawable.read_icon_feiye_7, feiYeSize, feiYeSize).extractAlpha();
            if (horizontal) {
                int[] authorBounds = paint.measureWrappedBlock(author, mWidth);

                int authorW = authorBounds[0];
                int authorH = authorBounds[1];
                //图标与作者名一起水平居中，放在书名下方
                canvas.save();
                // Centers icon plus text plus two gaps across the width; e.g. width 1080, text
                // 200, icon 60, gap 15 gives x=(1080-290)/2=395. Icon and text are each shifted up
                // by half their height, so their middles meet at titleBottomY.
                canvas.translate((mWidth - (authorW + feiYeSize + offect * 2)) / 2, titleBottomY);
                canvas.drawBitmap(mFeiyeBitmap, 0, -(float) (feiYeSize) / 2, paint);
                canvas.translate(feiYeSize + offect * 2, -(float) authorH / 2);
                paint.drawWrappedText(canvas, author, mWidth, false);
                canvas.restore();
            } else {
                // In vertical mode the author is set as columns centered on its measured width,
                // and the icon goes below it, three gaps under the text.
                int[] authorBounds = paint.measureTextBlock(author, mHeight);
                int authorW = authorBounds[0];
                int authorH = authorBounds[1];
                //作者名水平居中，图标画在作者名下方
                canvas.save();
                canvas.translate((mWidth - authorW) / 2f, titleBottomY);

                paint.drawColumns(canvas, author, mHeight);
                canvas.restore();
                canvas.drawBitmap(mFeiyeBitmap, (mWidth - feiYeSize) / 2f, titleBottomY + authorH + offect * 3, paint);
            }
        }
    }

    public void drawIntroArrow(Canvas canvas) {
        String intro = getIntro();
        Rect rect = drawIntro(canvas, intro);

        //画完intro，画图标
        canvas.save();
        int iconHeight = DisplayUtils.dip2px(mContext, 8);
        int offect = DisplayUtils.dip2px(mContext, 20);
        // The square is rotated 45 degrees about its own corner, so that corner is the diamond's
        // top, iconHeight plus 20dp above the intro's top, and the diamond hangs below it. It is
        // drawn with whatever style drawIntro left on the paint.
        canvas.translate(mWidth / 2, rect.top - offect - iconHeight);
        canvas.rotate(45);
        canvas.drawRect(0, 0, iconHeight, iconHeight, paint);
        canvas.restore();

    }

    /**
     * 以(x, y)为中心绘制书名，返回书名所占区域
     *
     * @param canvas
     */
    private Rect drawBookName(Canvas canvas, String title, int x, int y) {
        Rect rectFTitle = null;
        if (!TextUtils.isEmpty(title)) {
            rectFTitle = new Rect();
            int[] titleBounds = paint.measureColumnBlock(title, 8);
            int w = titleBounds[0];
            int h = titleBounds[1];
            // Box centered on (x, y); integer halving makes it one pixel smaller than measured for
            // odd sizes, e.g. w=101 gives 50+50=100.
            rectFTitle.set(x - w / 2, y - h / 2, w / 2 + x, h / 2 + y);
            canvas.save();
            canvas.translate(x - w / 2f, y - h / 2f);
            paint.drawWrappedText(canvas, title, w, true);
            canvas.restore();

            // Horizontal mode uses a fixed 90dp below the circle center; vertical mode adds half
            // the title height plus 130dp.
            if (horizontal) {
                titleBottomY = y + (DisplayUtils.dip2px(mContext, 90));
            } else {
                titleBottomY = y + h / 2 + DisplayUtils.dip2px(mContext, 130);
            }
        }
        return rectFTitle;
    }

    /**
     * 返回的Rect表示绘制文字的border
     *
     * @return
     */
    private Rect drawIntro(Canvas canvas, String contentText) {
        Rect rect = new Rect();
        int margin = mWidth / 10;
        int contentBottom = mHeight - (mHeight / 10);

        // With no intro, a thin vertical line from 90dp to 60dp above the bottom is drawn instead,
        // and the returned box is a zero-width strip 30dp tall ending at contentBottom, so the
        // diamond still has a top to sit above.
        if (TextUtils.isEmpty(contentText)) {
            int tempHeight = DisplayUtils.dip2px(mContext, 30);
            int tempOffect = DisplayUtils.dip2px(mContext, 90);
            paint.setStrokeWidth(1);
            canvas.drawLine((mWidth - 1) / 2f, mHeight - tempOffect, (mWidth - 1) / 2f, mHeight - DisplayUtils.dip2px(mContext, 60), paint);
            rect.set(mWidth / 2, contentBottom - tempHeight, mWidth / 2, contentBottom);
        } else {
            // Keeps 65 chars plus the ellipsis only above 66 chars, so a 66-char intro is shown
            // whole and a 70-char one becomes 65 plus the ellipsis.
            if (contentText.length() > 66) {
                contentText = contentText.substring(0, 65) + ellipsisText;
            }

            //左右边距对称，各为宽度的 1/10 。
            int contentWidth = mWidth - margin * 2;
            int contentSize = DisplayUtils.dip2px(mContext, 14);
            paint.applyStyle(mTextColor, contentSize, 255);
            int[] contentBounds = paint.measureWrappedBlock(contentText, contentWidth);
            int w = contentBounds[0];
            int h = contentBounds[1];
            canvas.save();
            // Centered horizontally on the measured width, and bottom-aligned at nine tenths of
            // the page height.
            canvas.translate((mWidth - w) / 2, contentBottom - h);
            paint.drawWrappedText(canvas, contentText, contentWidth, true);
            canvas.restore();

            // The returned box spans the full content width, not the measured w, so its top is all
            // the diamond uses.
            rect.set((mWidth - contentWidth) / 2, contentBottom - (h), (contentWidth + mWidth) / 2, contentBottom);
        }
        return rect;
    }
}
