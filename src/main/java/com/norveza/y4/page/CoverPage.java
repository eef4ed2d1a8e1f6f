/*
 * Paints a book cover onto a canvas in three passes: a faint vertical band holding the title and
 * author, then an icon and intro block near the bottom, then a tinted nine-patch frame inset from
 * the page edges. All passes share the inherited paint and set its colour, alpha and size again
 * before drawing, so none depends on what an earlier pass left in it. The title pass also stores
 * authorY, which the author line reads straight after, so drawTitleText must run before the author
 * is drawn. The inherited horizontal flag changes the fixed vertical positions.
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

public class CoverPage extends BasePageDrawer {
    private int authorColor;
    /**
     * Top edge of the author line. drawTitleText writes it from the measured title height, and
     * drawTitleArea reads it right after. When the book name is empty it keeps its previous value,
     * which is 0 before any title is drawn.
     */
    private int authorY;
    private int titleColor;

    public CoverPage(Context context, Y4BookInfo bookInfo, int width, int height) {
        super(context, bookInfo, width, height);
        this.titleColor = SkinDrawables.getColor(R.color.read_page_c1);
        this.authorColor = SkinDrawables.getColor(R.color.read_page_c1);
    }

    @Override
    public void drawPage(Canvas canvas) {
        // The frame is drawn last, so it lies over the band, title and intro instead of under
        // them.
        drawTitleArea(canvas);
        drawIconAndIntro(canvas);
        drawBackground(canvas);
    }

    public void drawTitleArea(Canvas canvas) {
        // The shaded band runs from the top of the page down to the vertical centre. It is 130dp
        // wide and centred horizontally, and alpha 19 keeps it faint behind the title.
        int mTitleCenterY = this.mHeight / 2;
        int rectWidth = DisplayUtils.dip2px(this.mContext, 130.0f);
        int color = SkinDrawables.getColor(R.color.read_page_c3);
        this.paint.setColorAndAlpha(color, 19);
        float left = (this.mWidth - rectWidth) / 2.0f;
        float right = (this.mWidth + rectWidth) / 2.0f;
        canvas.drawRect(left, 0.0f, right, (float) mTitleCenterY, this.paint);
        int mTitleCenterX = this.mWidth / 2;
        // The title is centred at a fixed distance from the top, not on the band: 64dp in
        // horizontal mode and 153dp otherwise.
        int titleCenterYFixed = this.horizontal ? DisplayUtils.dip2px(this.mContext, 64.0f) : DisplayUtils.dip2px(this.mContext, 153.0f);
        drawTitleText(canvas, this.bookInfo.getBookName(), mTitleCenterX, titleCenterYFixed);
        String authorName = this.bookInfo.getBookAuthor();
        if (!TextUtils.isEmpty(authorName)) {
            // Names longer than 10 characters keep their first 10 and get the ellipsis, so an
            // 11-character name becomes 10 characters plus the ellipsis.
            if (authorName.length() > 10) {
                authorName = authorName.substring(0, 10) + this.ellipsisText;
            }
            int textSize = DisplayUtils.dip2px(this.mContext, 18.0f);
            this.paint.applyStyle(this.authorColor, textSize, 255);
            // Only the measured width is used. It centres the line horizontally and is passed on
            // as the wrap width, so the drawn text matches the measured block.
            int authorWidth = this.paint.measureWrappedBlock(authorName, this.mWidth)[0];
            float startX = (this.mWidth - authorWidth) / 2.0f;
            canvas.save();
            canvas.translate(startX, (float) this.authorY);
            this.paint.drawWrappedText(canvas, authorName, authorWidth, false);
            canvas.restore();
        }
    }

    public void drawBackground(Canvas canvas) {
        // The frame is inset 10dp on every side. extractAlpha turns the nine-patch into an alpha
        // mask, so it is drawn in the paint's colour at the set alpha rather than with its own
        // pixels.
        int boundsMargin = DisplayUtils.dip2px(this.mContext, 10.0f);
        this.paint.setAlpha(75);
        this.paint.setColor(this.titleColor);
        Bitmap bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.read_icon_feiye_1);
        new NinePatch(bitmap.extractAlpha(), bitmap.getNinePatchChunk(), null).draw(canvas, new Rect(boundsMargin, boundsMargin, this.mWidth - boundsMargin, this.mHeight - boundsMargin), this.paint);
    }

    public void drawIconAndIntro(Canvas canvas) {
        int color = SkinDrawables.getColor(R.color.read_page_c1);
        this.paint.setColor(color);
        this.paint.setAlpha(225);
        int iconSize = DisplayUtils.dip2px(this.mContext, 20.0f);
        // The icon is decoded at about 20dp and reduced to an alpha mask, so it takes the paint
        // colour set just above.
        Bitmap decodedIcon = decodeSampledBitmap(this.resources, R.drawable.read_icon_feiye_7, iconSize, iconSize);
        Bitmap icon = decodedIcon.extractAlpha();
        float startX2 = (this.mWidth - icon.getWidth()) / 2.0f;
        // iconSize is reused as the gap below the intro box (60dp or 140dp), and the icon is
        // centred in that gap. Example: height 1920, gap 420 and icon 60 give startY = 1920 - 240
        // = 1680. The icon centre is then at 1710, midway between the box bottom at 1500 and the
        // page bottom.
        iconSize = this.horizontal ? DisplayUtils.dip2px(this.mContext, 60.0f) : DisplayUtils.dip2px(this.mContext, 140.0f);
        int startY2 = this.mHeight - ((iconSize + icon.getHeight()) / 2);
        canvas.drawBitmap(icon, startX2, (float) startY2, this.paint);
        // The intro margin is a tenth of the page width. An empty intro falls back to the default
        // description string.
        int introMargin = this.mWidth / 10;
        String intro = getIntro();
        if (TextUtils.isEmpty(intro)) {
            intro = this.resources.getString(R.string.title_page_def_des);
        }
        drawIntroText(canvas, intro, introMargin, iconSize);
    }

    private Rect drawTitleText(Canvas canvas, String text, int centerX, int centerY) {
        Rect rect = null;
        if (!TextUtils.isEmpty(text)) {
            rect = new Rect();
            int titleSize = DisplayUtils.dip2px(this.mContext, 24.0f);
            this.paint.applyStyle(this.titleColor, titleSize, 255);
            int[] textSize = this.paint.measureColumnBlock(text, 10);
            int width = textSize[0];
            int height = textSize[1];
            rect.set(centerX - (width / 2), centerY - (height / 2), (width / 2) + centerX, (height / 2) + centerY);
            canvas.save();
            canvas.translate(((float) centerX) - (((float) width) / 2.0f), ((float) centerY) - (((float) height) / 2.0f));
            this.paint.drawWrappedText(canvas, text, width, true);
            canvas.restore();
            // The author line is placed below the title
            if (this.horizontal) {
                this.authorY = ((height / 2) + centerY) + DisplayUtils.dip2px(this.mContext, 16.0f);
            } else {
                this.authorY = ((height / 2) + centerY) + DisplayUtils.dip2px(this.mContext, 32.0f);
            }
        }
        return rect;
    }

    /**
     * Places the intro so its last line ends one padding (15dp) above mHeight - bottomOffset, and
     * returns the area it occupies. For empty text it draws nothing and returns a zero-width rect,
     * 30dp tall, on the centre line.
     */
    private Rect drawIntroText(Canvas canvas, String text, int margin, int bottomOffset) {
        Rect rect = new Rect();
        int padding = DisplayUtils.dip2px(this.mContext, 15.0f);
        int boxBottom = this.mHeight - bottomOffset;
        if (TextUtils.isEmpty(text)) {
            int defaultHeight = DisplayUtils.dip2px(this.mContext, 30.0f);
            rect.set(this.mWidth / 2, boxBottom - defaultHeight, this.mWidth / 2, boxBottom);
        } else {
            // Texts over 66 characters are cut to their first 65 plus the ellipsis.
            if (text.length() > 66) {
                text = text.substring(0, 65) + this.ellipsisText;
            }
            // The wrap width leaves margin plus padding on each side. For a 1080-wide page with
            // margin 108 and padding 45 it is 1080 - 2 * 153 = 774.
            int maxTextWidth = this.mWidth - ((margin + padding) * 2);
            this.paint.applyStyle(this.authorColor, DisplayUtils.dip2px(this.mContext, 14.0f), 255);
            int[] textSize = this.paint.measureWrappedBlock(text, maxTextWidth);
            int width = textSize[0];
            int height = textSize[1];
            canvas.save();
            canvas.translate((((float) this.mWidth) - ((float) width)) / 2.0f, ((float) boxBottom) - ((float) height) - ((float) padding));
            this.paint.drawWrappedText(canvas, text, width, false);
            canvas.restore();
            rect.set(margin, boxBottom - height, this.mWidth - margin, boxBottom);
        }
        return rect;
    }
}
