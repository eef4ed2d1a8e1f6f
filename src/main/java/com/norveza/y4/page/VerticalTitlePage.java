/*
 * Paints a title page laid out in vertical columns. A faint strip hangs from the top near the
 * right edge with the book name beside it, the author column and an icon sit to its left, and the
 * intro text is set in a nine-patch frame. drawBookName fixes the title centre and passes it to
 * drawVerticalBookName, which works out the author position from where the title ends. drawIntro
 * picks the box from the horizontal flag, and drawIntroBox sizes the frame to the measured text.
 * Each step applies its own style to the shared paint before it draws.
 */
package com.norveza.y4.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.text.TextUtils;

import com.norveza.android.utils.DisplayUtils;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.R;
import com.norveza.y4.model.domain.Y4BookInfo;

public class VerticalTitlePage extends BasePageDrawer {
    private int mTextColor;

    public VerticalTitlePage(Context context, Y4BookInfo bookInfo, int width, int height) {
        super(context, bookInfo, width, height);
        this.mTextColor = SkinDrawables.getColor(R.color.read_page_c1);
    }

    @Override
    public void drawPage(Canvas canvas) {
        drawBookName(canvas);
        drawIntro(canvas);
    }

    public void drawBookName(Canvas canvas) {
        int marginRight = DisplayUtils.dip2px(this.mContext, 55.0f);
        int nameCenterX = this.mWidth - marginRight;
        // The title centre is 55dp in from the right edge and 30dp above a third of the page
        // height.
        int nameCenterY = (this.mHeight / 3) - DisplayUtils.dip2px(this.mContext, 30.0f);
        drawVerticalBookName(canvas, this.bookInfo.getBookName(), nameCenterX, nameCenterY);
    }

    public void drawIntro(Canvas canvas) {
        String intro = getIntro();
        if (TextUtils.isEmpty(intro)) {
            intro = this.resources.getString(R.string.title_page_def_des);
        }
        int boxWidth = DisplayUtils.dip2px(this.mContext, 40.0f);
        int boxHeight;
        int left;
        int top;
        // 40dp serves as the margin. In horizontal mode the box runs from 40dp below the top to
        // 40dp above the bottom, 40dp from the left. Otherwise it starts at mid-height, a tenth of
        // the width from the left, and ends 40dp above the bottom: 960 to 1800 on a 1920-high page
        // where 40dp is 120.
        if (this.horizontal) {
            boxHeight = this.mHeight - (boxWidth * 2);
            left = boxWidth;
            top = boxWidth;
        } else {
            boxHeight = (this.mHeight / 2) - boxWidth;
            left = this.mWidth / 10;
            top = this.mHeight / 2;
        }
        drawIntroBox(canvas, intro, left, top, boxHeight);
    }

    private void drawVerticalBookName(Canvas canvas, String text, int centerX, int centerY) {
        if (!TextUtils.isEmpty(text)) {
            int shortLineLen = DisplayUtils.dip2px(this.mContext, 30.0f);
            int startX = DisplayUtils.dip2px(this.mContext, 35.0f);
            int lineWidth = DisplayUtils.dip2px(this.mContext, 50.0f);
            int bgColor = SkinDrawables.getColor(R.color.read_page_c3);
            int textSize = DisplayUtils.dip2px(this.mContext, 28.0f);
            // Titles over 10 characters keep their first 10, with no ellipsis.
            if (text.length() > 10) {
                text = text.substring(0, 10);
            }
            int authorY;
            int authorX;
            if (this.horizontal) {
                this.paint.applyStyle(this.mTextColor, textSize, 255);
                int[] textBounds = this.paint.measureTextBlockByChars(text, 5);
                int textWidth = textBounds[0];
                int textHeight = textBounds[1];
                this.paint.setColorAndAlpha(bgColor, 33);
                // The strip is 50dp wide and centred on centerX, at alpha 33. It runs from the top
                // of the page to 30dp below the title's bottom.
                canvas.drawRect(((float) centerX) - (((float) lineWidth) / 2.0f), 0.0f, (((float) lineWidth) / 2.0f) + ((float) centerX), ((((float) centerY) + (((float) textHeight) / 2.0f)) + ((float) shortLineLen)) + 0.0f, this.paint);
                canvas.save();
                this.paint.applyStyle(this.mTextColor, textSize, 255);
                // The title column is centred on the strip's left edge, shifted left by half of
                // line spacing plus text size.
                int textX = centerX - (lineWidth / 2) - ((int) (this.paint.getLineSpacing() + this.paint.getTextSize())) / 2;
                int textY = centerY - (textHeight / 2);
                canvas.translate((float) textX, (float) textY);
                this.paint.drawColumns(canvas, text, textHeight);
                canvas.restore();
                // The author column starts 35dp left of the title, and its bottom aligns with the
                // title's bottom.
                authorX = textX - startX;
                authorY = textY + textHeight;
            } else {
                this.paint.applyStyle(this.mTextColor, textSize, 255);
                int[] textBounds = this.paint.measureTextBlockByChars(text, 10);
                int textWidth = textBounds[0];
                int textHeight = textBounds[1];
                this.paint.setColorAndAlpha(bgColor, 33);
                // In this branch the strip ends a fixed 100 pixels below the title bottom instead
                // of a dp distance.
                canvas.drawRect(((float) centerX) - (((float) lineWidth) / 2.0f), 0.0f, (((float) lineWidth) / 2.0f) + ((float) centerX), 100.0f + (((float) centerY) + (((float) textHeight) / 2.0f)), this.paint);
                canvas.save();
                this.paint.applyStyle(this.mTextColor, textSize, 255);
                // The title block is centred horizontally on the strip's left edge.
                int textX = centerX - (lineWidth / 2) - (textWidth / 2);
                int textY = centerY - (textHeight / 2);
                canvas.translate((float) textX, (float) textY);
                this.paint.drawColumns(canvas, text, textHeight);
                canvas.restore();
                authorX = textX - startX;
                authorY = textY + textHeight;
            }
            // Author column to the left of the title, bottom-aligned with it, icon below
            this.paint.applyStyle(this.mTextColor, DisplayUtils.dip2px(this.mContext, 14.0f), 255);
            String authorName = this.bookInfo.getBookAuthor();
            if (!TextUtils.isEmpty(authorName)) {
                if (authorName.length() > 6) {
                    authorName = authorName.substring(0, 6);
                }
                int[] authorBounds = this.paint.measureTextBlock(authorName, this.mHeight);
                int authorWidth = authorBounds[0];
                int authorHeight = authorBounds[1];
                canvas.save();
                // Lifting by the author height makes the column end at authorY, which is the
                // title's bottom.
                canvas.translate((float) authorX, ((float) authorY) - ((float) authorHeight));
                this.paint.drawColumns(canvas, authorName, authorHeight);
                int iconSize = DisplayUtils.dip2px(this.mContext, 20.0f);
                Bitmap decodedIcon = decodeSampledBitmap(this.resources, R.drawable.read_icon_feiye_7, iconSize, iconSize);
                Bitmap icon = decodedIcon.extractAlpha();
                int iconColor = SkinDrawables.getColor(R.color.read_page_c3);
                this.paint.setColor(iconColor);
                this.paint.setAlpha(225);
                // Still in the author column's coordinates, the icon is centred under the column,
                // 8dp below it, in the read_page_c3 colour at alpha 225.
                canvas.drawBitmap(icon, (((float) authorWidth) - ((float) icon.getWidth())) / 2.0f, ((float) authorHeight) + ((float) DisplayUtils.dip2px(this.mContext, 8.0f)), this.paint);
                canvas.restore();
            }
        }
    }

    private void drawIntroBox(Canvas canvas, String text, int boxLeft, int boxTop, int boxHeight) {
        int textColor = SkinDrawables.getColor(R.color.read_page_c1);
        int textPadding = DisplayUtils.dip2px(this.mContext, 15.0f);
        // Texts over 52 characters are cut to their first 51 plus the ellipsis.
        if (text.length() > 52) {
            text = text.substring(0, 51) + this.ellipsisText;
        }
        this.paint.applyStyle(textColor, DisplayUtils.dip2px(this.mContext, 15.0f), 255);
        // Columns are measured against the box height minus one padding at the top and one at the
        // bottom.
        int[] textBounds = this.paint.measureTextBlock(text, boxHeight - (textPadding * 2));
        int textWidth = textBounds[0];
        int textHeight = textBounds[1];
        canvas.save();
        int textX = (boxLeft + textPadding) + (textWidth - DisplayUtils.dip2px(this.mContext, 15.0f));
        // The text is centred vertically in the box: with box height 840 and text height 600 it
        // starts 120 below boxTop.
        canvas.translate((float) textX, ((float) boxTop) + (((float) (boxHeight - textHeight)) / 2.0f));
        this.paint.drawColumns(canvas, text, textHeight);
        canvas.restore();
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.read_icon_feiye_1);
        // The frame is as wide as the text plus a padding on each side and as tall as the box. It
        // is drawn as an alpha mask in the colour set by applyStyle above.
        new NinePatch(bitmap.extractAlpha(), bitmap.getNinePatchChunk(), null).draw(canvas, new Rect(boxLeft, boxTop, (textPadding * 2) + boxLeft + textWidth, boxTop + boxHeight), this.paint);
    }
}
