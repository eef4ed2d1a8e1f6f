/*
 * Paints a book title page in four passes over the shared inherited paint. First the book name,
 * centred a sixth of the way down. Then the author with an icon near the middle, and the intro in
 * a shaded box near the bottom with a diamond and two rules above it. Last comes a tinted
 * nine-patch frame inset from the edges. drawIntroDecoration places the diamond from the rectangle
 * that drawIntroText returns. The horizontal flag switches the author between a single
 * icon-and-name row and a column with the icon underneath, and it moves the empty-intro
 * placeholder.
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

public class TitlePage extends BasePageDrawer {
    private int mTextColor;

    public TitlePage(Context context, Y4BookInfo bookInfo, int width, int height) {
        super(context, bookInfo, width, height);
        this.mTextColor = SkinDrawables.getColor(R.color.read_page_c1);
    }

    @Override
    public void drawPage(Canvas canvas) {
        drawBookName(canvas);
        drawAuthor(canvas);
        drawIntroDecoration(canvas);
        drawBackground(canvas);
    }

    public void drawBookName(Canvas canvas) {
        int mTitleCenterX = this.mWidth / 2;
        int mTitleCenterY = this.mHeight / 6;
        String bookName = this.bookInfo.getBookName();
        // 28dp text in the page colour at full alpha. drawAuthor relies on this colour and alpha
        // still being set, because it only changes the text size.
        int textSize = DisplayUtils.dip2px(this.mContext, 28.0f);
        this.paint.applyStyle(this.mTextColor, textSize, 255);
        drawCenteredText(canvas, bookName, mTitleCenterX, mTitleCenterY);
    }

    public void drawAuthor(Canvas canvas) {
        String authorName = this.bookInfo.getBookAuthor();
        if (!TextUtils.isEmpty(authorName)) {
            // Names over 6 characters are cut to 6, with no ellipsis.
            if (authorName.length() > 6) {
                authorName = authorName.substring(0, 6);
            }
            int authorTextSize = DisplayUtils.dip2px(this.mContext, 16.0f);
            int spacing = DisplayUtils.dip2px(this.mContext, 5.0f);
            // Only the size changes here, so the colour and alpha are whatever the paint last
            // held; in drawPage that is what drawBookName set.
            this.paint.setTextSize((float) authorTextSize);
            int bitmapSize = DisplayUtils.dip2px(this.mContext, 20.0f);
            Bitmap icon = decodeSampledBitmap(this.resources, R.drawable.read_icon_feiye_7, bitmapSize, bitmapSize).extractAlpha();
            if (this.horizontal) {
                // Icon followed by the author name on one line
                int[] textSize2 = this.paint.measureWrappedBlock(authorName, this.mWidth);
                int width = textSize2[0];
                int height = textSize2[1];
                // Centres the whole row, which is the text width plus the icon width plus two
                // spacings. With text 200, icon 60, spacing 15 and page width 1080, startX = (1080
                // - 290) / 2 = 395.
                int startX = (this.mWidth - (width + (icon.getWidth() + (spacing * 2)))) / 2;
                // The row's centre line sits three spacings below the middle of the page.
                int startY = (this.mHeight / 2) + (spacing * 3);
                canvas.save();
                canvas.translate((float) startX, (float) startY);
                // The icon is drawn with its centre on the row line.
                canvas.drawBitmap(icon, 0.0f, ((float) (-icon.getHeight())) / 2.0f, this.paint);
                // Moves past the icon and both spacings, then up half the text height, so the text
                // is centred on the same line as the icon.
                canvas.translate((float) ((icon.getWidth() + (spacing * 2)) + 0), ((float) (-height)) / 2.0f);
                this.paint.drawWrappedText(canvas, authorName, this.mWidth, false);
                canvas.restore();
                return;
            }
            // Author name in a column with the icon below it
            int[] textSize3 = this.paint.measureTextBlock(authorName, this.mHeight);
            int width2 = textSize3[0];
            int height2 = textSize3[1];
            float startX2 = (this.mWidth - width2) / 2.0f;
            float startY2 = (this.mHeight - height2) / 2.0f;
            canvas.save();
            canvas.translate(startX2, startY2 - ((float) icon.getHeight()));
            this.paint.drawColumns(canvas, authorName, this.mHeight);
            canvas.restore();
            // The lifted column ends at (height2 + mHeight) / 2 - icon height, so the icon's top
            // lands four spacings below the author text, centred horizontally.
            canvas.drawBitmap(icon, ((float) (this.mWidth - icon.getWidth())) / 2.0f, (spacing * 4) + (((height2 + this.mHeight) / 2.0f) - icon.getHeight()), this.paint);
        }
    }

    public void drawBackground(Canvas canvas) {
        // Uses the same masked nine-patch frame as the cover, with its own resource, inset 10dp.
        // It is drawn last, so it sits over the page content.
        int boundsMargin = DisplayUtils.dip2px(this.mContext, 10.0f);
        this.paint.setAlpha(75);
        this.paint.setColor(this.mTextColor);
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.read_icon_feiye_3);
        new NinePatch(bitmap.extractAlpha(), bitmap.getNinePatchChunk(), null).draw(canvas, new Rect(boundsMargin, boundsMargin, this.mWidth - boundsMargin, this.mHeight - boundsMargin), this.paint);
    }

    public void drawIntroDecoration(Canvas canvas) {
        // The tenth-of-width margin insets the intro box and also sets where the side rules start
        // and end.
        int startX = this.mWidth / 10;
        this.paint.applyStyle(this.mTextColor, DisplayUtils.dip2px(this.mContext, 14.0f), 255);
        Rect rect = drawIntroText(canvas, getIntro(), startX);
        // Diamond marker above the intro box with a line on each side
        canvas.save();
        int rhombusSize = DisplayUtils.dip2px(this.mContext, 8.0f);
        int offset = DisplayUtils.dip2px(this.mContext, 20.0f);
        // Moves the origin to the page centre, offset plus one diamond size above the intro box
        // top. Rotating by 45 degrees turns the square drawn from that corner into a diamond that
        // hangs below the point.
        canvas.translate((float) (this.mWidth / 2), (float) ((rect.top - offset) - rhombusSize));
        canvas.rotate(45.0f);
        canvas.drawRect(0.0f, 0.0f, (float) rhombusSize, (float) rhombusSize, this.paint);
        canvas.restore();
        // Both rules lie at the same height, half a diamond above rect.top - offset plus one
        // pixel. Each stops startX short of the centre: at width 1080 they run from 108 to 432 and
        // from 648 to 972, leaving a 216 gap around the diamond at 540.
        this.paint.setStrokeWidth(1);
        canvas.drawLine((float) startX, ((float) (rect.top - offset)) - (((float) rhombusSize) / 2.0f) + 1.0f, (((float) this.mWidth) / 2.0f) - ((float) startX), ((float) (rect.top - offset)) - (((float) rhombusSize) / 2.0f) + 1.0f, this.paint);
        canvas.drawLine(((float) startX) + (((float) this.mWidth) / 2.0f), ((float) (rect.top - offset)) - (((float) rhombusSize) / 2.0f) + 1.0f, (float) (this.mWidth - startX), ((float) (rect.top - offset)) - (((float) rhombusSize) / 2.0f) + 1.0f, this.paint);
    }

    private Rect drawCenteredText(Canvas canvas, String text, int centerX, int centerY) {
        Rect rect = null;
        if (!TextUtils.isEmpty(text)) {
            rect = new Rect();
            int[] textSize = this.paint.measureColumnBlock(text, 8);
            int width = textSize[0];
            int height = textSize[1];
            rect.set(centerX - (width / 2), centerY - (height / 2), (width / 2) + centerX, (height / 2) + centerY);
            canvas.save();
            canvas.translate(((float) centerX) - (((float) width) / 2.0f), ((float) centerY) - (((float) height) / 2.0f));
            this.paint.drawWrappedText(canvas, text, width, true);
            canvas.restore();
        }
        return rect;
    }

    private Rect drawIntroText(Canvas canvas, String text, int margin) {
        Rect rect = new Rect();
        int padding = DisplayUtils.dip2px(this.mContext, 15.0f);
        // The box bottom is a tenth of the height above the page bottom, 1728 on a 1920-high page.
        // Empty text draws nothing and returns a zero-width rect whose top is 100dp or 129dp above
        // the bottom, so the diamond still has a place.
        int boxBottom = this.mHeight - (this.mHeight / 10);
        if (TextUtils.isEmpty(text)) {
            int emptyOffset = this.horizontal ? DisplayUtils.dip2px(this.mContext, 100.0f) : DisplayUtils.dip2px(this.mContext, 129.0f);
            rect.set(this.mWidth / 2, this.mHeight - emptyOffset, this.mWidth / 2, boxBottom);
        } else {
            // Texts over 66 characters are cut to their first 65 plus the ellipsis.
            if (text.length() > 66) {
                text = text.substring(0, 65) + this.ellipsisText;
            }
            int maxWidth = this.mWidth - ((margin + padding) * 2);
            int[] textSize = this.paint.measureWrappedBlock(text, maxWidth);
            int width = textSize[0];
            int height = textSize[1];
            canvas.save();
            // The last text line ends one padding above the box bottom.
            canvas.translate((((float) this.mWidth) - ((float) width)) / 2.0f, ((float) boxBottom) - ((float) height) - ((float) padding));
            this.paint.drawWrappedText(canvas, text, width, false);
            canvas.restore();
            // The faint box is drawn after the text at alpha 19. It spans one padding above and
            // one below the text, across the full width between the margins. Alpha then goes back
            // to 255 for the decoration.
            this.paint.setAlpha(19);
            canvas.drawRect((float) margin, (float) (boxBottom - height - padding * 2), (float) (this.mWidth - margin), (float) boxBottom, this.paint);
            this.paint.setAlpha(255);
            // The returned top equals the shaded box top, boxBottom - height - 2 * padding, and
            // drawIntroDecoration measures the diamond and rules from it.
            rect.set(margin, (((int) (((float) boxBottom) - ((float) height))) - padding) - padding, this.mWidth - margin, boxBottom);
        }
        return rect;
    }
}
