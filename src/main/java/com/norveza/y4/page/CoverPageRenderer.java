/*
 * Draws a decorative book title page onto a Canvas: the book name centred near the top, the author
 * in vertical columns with a small icon beneath, an introduction in a framed box near the bottom,
 * and a nine-patch frame stretched over the whole page. drawPage runs these steps in a fixed
 * order. The name step must come first because it sets nextTextY, where the author column starts.
 * All steps share one paint, so each step sets its own color, size and style before drawing.
 */
package com.norveza.y4.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.norveza.android.utils.DisplayUtils;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.R;
import com.norveza.y4.model.domain.Y4BookInfo;

public class CoverPageRenderer extends BasePageDrawer {
	/**
	 * Top of the author column in pixels. Only drawTitle writes it, and only for a non-empty name;
	 * otherwise it keeps its previous value, which is 0 on a new instance.
	 */
	private int nextTextY;
	private int mTextColor = SkinDrawables.getColor(R.color.read_page_c1);

	public CoverPageRenderer(Context context, Y4BookInfo bookInfo, int width,
							 int height) {
		super(context, bookInfo, width, height);
	}

	@Override
	public void drawPage(Canvas canvas) {
		drawBookName(canvas);
		drawAuthor(canvas);
		drawIntro(canvas);
		drawBackground(canvas);
	}

	public void drawBookName(Canvas canvas) {
		int x = mWidth / 2;
		int y = mHeight / 6;
		drawTitle(canvas, bookInfo.getBookName(), x, y);
	}

	public void drawAuthor(Canvas canvas) {

		String author = bookInfo.getBookAuthor();
		if (!TextUtils.isEmpty(author)) {
			// Names longer than six characters keep only their first six, so an eight-character
			// name draws six.
			if (author.length() > 6) {
				author = author.substring(0, 6);
			}
			int textSize = DisplayUtils.dip2px(mContext, 16);
			int charSpacing = DisplayUtils.dip2px(mContext, 5);
			paint.applyStyle(mTextColor, textSize, 255);
			int iconSize = DisplayUtils.dip2px(mContext, 20);
			Bitmap bitmap = decodeSampledBitmap(resources, R.drawable.read_icon_feiye_7, iconSize, iconSize);
			bitmap = bitmap.extractAlpha();
			// The page height is the column limit, so a short name fits in one column. The
			// measured width centres the column, and the height places the icon 2 × 5 dp below the
			// text.
			int[] textSize1 = paint.measureTextBlock(author, mHeight);
			int width = textSize1[0];
			int height = textSize1[1];
			canvas.save();
			canvas.translate((mWidth - width) / 2f, nextTextY);
			paint.drawColumns(canvas, author, mHeight);
			canvas.restore();
			canvas.drawBitmap(bitmap, (mWidth - bitmap.getWidth()) / 2f, nextTextY + height + charSpacing * 2, paint);
		}

	}


	public void drawBackground(Canvas canvas) {
		int color = SkinDrawables.getColor(R.color.read_page_c3);
		paint.setAlpha(75);
		paint.setColor(color);
		Bitmap background = BitmapFactory.decodeResource(resources, R.drawable.read_icon_feiye_2);
		// After extraction the bitmap holds only alpha, so the frame takes the paint's color and
		// is stretched to the full page rectangle.
		Bitmap alphaBackground = background.extractAlpha();
		// 九宫格信息取自原图，绘制时使用只含透明度的位图
		NinePatch ninePatch = new NinePatch(alphaBackground, background.getNinePatchChunk(), null);
		ninePatch.draw(canvas, new Rect(0, 0, mWidth, mHeight), paint);
	}

	public void drawIntro(Canvas canvas) {
		// The margin is a tenth of the width, for example 108 px on a 1080 px page. An empty intro
		// falls back to a default resource string.
		int introLeftMargin = mWidth / 10;
		String intro = getIntro();
		if (TextUtils.isEmpty(intro)) {
			intro = resources.getString(R.string.title_page_def_des);
		}
		drawIntroBlock(canvas, intro, introLeftMargin);
	}

	private Rect drawTitle(Canvas canvas, String title, int centerX, int centerY) {
		Rect titleRect = null;
		if (!TextUtils.isEmpty(title)) {
			titleRect = new Rect();
			int wordSize = DisplayUtils.dip2px(mContext, 26);
			paint.applyStyle(mTextColor, wordSize, 255);
			// The title wraps after nine characters per row, so a 12-character title measures as
			// two rows. The block is centred on (centerX, centerY), which is (mWidth/2, mHeight/6)
			// from drawBookName.
			int textWidth = 9;
			int[] textSize = paint.measureColumnBlock(title, textWidth);
			int width = textSize[0];
			int height = textSize[1];
			titleRect.set(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
			canvas.save();
			canvas.translate(centerX - width / 2f, centerY - height / 2f);
			paint.drawWrappedText(canvas, title, width, true);
			canvas.restore();
			// The gap below the title before the author starts is 20 dp when horizontal is set and
			// 50 dp otherwise.
			if (horizontal) {
				nextTextY = centerY + height / 2 + DisplayUtils.dip2px(mContext, 20);
			} else {
				nextTextY = centerY + height / 2 + DisplayUtils.dip2px(mContext, 50);
			}
		}
		return titleRect;
	}

	private Rect drawIntroBlock(Canvas canvas, String intro, int leftMargin) {
		Rect introRect = new Rect();
		int horizontalPadding = DisplayUtils.dip2px(mContext, 15);
		// The box bottom sits one tenth of the page height above the page bottom.
		int bottomBorder = mHeight - mHeight / 10;
		if (TextUtils.isEmpty(intro)) {
			int height = DisplayUtils.dip2px(mContext, 30);
			introRect.set(mWidth / 2, bottomBorder - height, mWidth / 2, bottomBorder);
		} else {
			int wordSize = DisplayUtils.dip2px(mContext, 14);
			// Longer intros keep their first 47 characters and gain the ellipsis text.
			if (intro.length() > 48) {
				intro = intro.substring(0, 47) + ellipsisText;
			}
			// Leaves margin plus padding on each side, for example 1080 − 2 × (108 + 45) = 774 px
			// when 15 dp is 45 px.
			int textWidth = mWidth - leftMargin - horizontalPadding - leftMargin - horizontalPadding;
			int textColor = SkinDrawables.getColor(R.color.read_page_c1);

			paint.applyStyle(textColor, wordSize, 255);
			int[] textSize = paint.measureWrappedBlock(intro, textWidth);
			int width = textSize[0];
			int height = textSize[1];
			canvas.save();
			canvas.translate((mWidth - width) / 2f, bottomBorder - height - horizontalPadding);
			paint.drawWrappedText(canvas, intro, width, false);
			canvas.restore();

			// 绘制矩形边框
			int strokeColor = SkinDrawables.getColor(R.color.read_page_c1);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColorAndAlpha(strokeColor, 175);
			// The border reaches one padding above the text top and runs down to bottomBorder,
			// leaving one padding below the text. The returned rect leaves out the padding above.
			canvas.drawRect(leftMargin, bottomBorder - height - horizontalPadding * 2,
					mWidth - leftMargin,
					bottomBorder, paint);
			introRect.set(leftMargin, bottomBorder - height,
					mWidth - leftMargin, bottomBorder);
			// Fill style is restored because the other drawing steps reuse the same paint.
			paint.setStyle(Paint.Style.FILL);
		}
		return introRect;

	}


}
