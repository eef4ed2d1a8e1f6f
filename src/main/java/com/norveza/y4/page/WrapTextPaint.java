package com.norveza.y4.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.norveza.android.utils.DisplayUtils;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.common.config.ReadConfigManager;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.paint.TextMetrics;

/**
 * {@link android.graphics.Paint}的一个扩展类， 提供绘制自动换行以及分列的文本的方法。
 */
public class WrapTextPaint extends Paint {

	// 汉字之间的水平间距
	private int charSpacing;
	// 汉字之间的垂直间距
	private int lineSpacing;
	// 一个汉字的大小
	private int textSizePx;
	private Context mContext;
	// 当前字号对应的缩放比例
	private float scale;
	// 文字水平方向的内边距
	private int horizontalPadding;
	// 文字垂直方向的内边距
	private int verticalPadding;

	/**
	 * 创建一个笔刷实例。
	 * <p>
	 * 由于笔刷的属性与当前的字号有关，因此请在字号设置好之后再创建实例
	 * 
	 * @param context
	 *            context
	 */
	public WrapTextPaint(Context context) {
		super(ANTI_ALIAS_FLAG);
		mContext = context;
		setTypeface(ReadSettings.getInstance().getTypeface());
		setTextAlign(Align.LEFT);

		ReadConfigManager configManager = ReadConfigManager.getInstance(mContext);
		int currentFontSize = configManager.getFontScale();
		// Scale is read once here, so a font scale change only applies to a new instance.
		scale = BookTypeUtils.getScale(currentFontSize);

		// 内边距在各个字体之间应该是一样的
		horizontalPadding = DisplayUtils.dip2px(context, 3);
		verticalPadding = DisplayUtils.dip2px(context, 5);
	}

	@Override
	public void setTextSize(float textSize) {
		super.setTextSize(textSize);
		// 注意textSize转换为整数是需要向上取整
		textSizePx = (int) Math.ceil(textSize);
		TextMetrics textMetrics = BookTypeUtils.getTextMetrics(textSizePx, scale);
		// When no metrics are returned, both spacings keep their previous values (0 before the
		// first set).
		if (textMetrics != null) {
			charSpacing = textMetrics.getWidth() + horizontalPadding;
			lineSpacing = textMetrics.getHeight() + verticalPadding;
		}
	}

	/**
	 * 返回文字之间的间距。
	 * 
	 * @return int
	 */
	public int getCharSpacing() {
		return charSpacing;
	}

	/**
	 * 设置文字之间的间距。
	 * 
	 * @param charSpacing
	 *            间距。
	 */
	public void setCharSpacing(int charSpacing) {
		this.charSpacing = charSpacing;
	}

	/**
	 * 返回文字之间的行间距。
	 * 
	 * @return int
	 */
	public int getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * 设置文字之间的行间距。
	 *
	 * @param lineSpacing
	 *            间距。
	 */
	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	/**
	 * 设置指定颜色、大小和透明度的文本风格。
	 * 
	 * @param color
	 *            颜色
	 * @param textSize
	 *            大小
	 * @param alpha
	 *            透明度
	 */
	public void applyStyle(int color, int textSize, int alpha) {
		setColor(color);
		// setTextSize recomputes charSpacing and lineSpacing, overwriting values set through
		// setCharSpacing and setLineSpacing.
		setTextSize(textSize);
		setAlpha(alpha);
	}

	public void setColorAndAlpha(int color, int alpha) {
		setColor(color);
		setAlpha(alpha);
	}

	/**
	 * 设置指定颜色、大小、透明度、对齐方式的文本风格。
	 * 
	 * @param color
	 *            颜色
	 * @param textSize
	 *            大小
	 * @param alpha
	 *            透明度
	 * @param align
	 *            对齐方式
	 */
	public void applyFullStyle(int color, int textSize, int alpha, Align align) {
		setColor(color);
		setTextSize(textSize);
		setAlpha(alpha);
		setTextAlign(align);
	}

	/**
	 * 计算指定竖排文本块的大小。
	 * 
	 * <ul>
	 * <li>文本块的宽度 = 列数 x (字号 + 行间距) - 行间距</li>
	 * </ul>
	 * 
	 * @param text
	 *            待计算的文本。
	 * @param height
	 *            文本块空间的高度，超出时换到下一列。
	 * @return int[0] ： 文本块的宽度；int[1] : 文本块的高度。
	 */
	public int[] measureTextBlock(String text, int height) {
		int[] textSize = new int[2];
		int w = 0;
		int h = 0;
		if (!TextUtils.isEmpty(text)) {
			Rect textBound = new Rect();
			getTextBounds(text, 0, text.length(), textBound);
			// Every character uses the bounds height of the whole string.
			int wordSize = textBound.height();

			int columns = 1;
			int charHeight = 0; // 当前列的高度
			for (int i = 0; i < text.length(); i++) {
				charHeight += wordSize + charSpacing;

				// The character that overflows starts the next column. Example: wordSize 40,
				// charSpacing 10, height 120: two characters use 100, and the third would reach
				// 150, so it moves on.
				if (charHeight > height) {
					columns += 1;
					charHeight = wordSize + charSpacing;
				}
			}

			// A single column is n*(wordSize+charSpacing) tall; with several columns the block
			// takes the full height.
			if (columns == 1) {
				h = charHeight;
			} else {
				h = height;
			}

			// Example: textSizePx 16, lineSpacing 8, 2 columns gives 24*2 - 8 = 40.
			w = (textSizePx + lineSpacing) * columns - lineSpacing;
		}

		textSize[0] = w;
		textSize[1] = h;
		return textSize;
	}

	/**
	 * 按照字数进行换列，计算指定竖排文本块的大小。
	 * <ul>
	 * <li>文本块的宽度 = 列数 x (字号 + 行间距) - 2 x 行间距</li>
	 * <li>文本块的高度 = 一列的字数 x (文字的高度 + 字间距)</li>
	 * </ul>
	 * 
	 * @param text
	 *            待计算的文本。
	 * @param charsInRow
	 *            一列包含的文字个数。
	 * @return int[0]: 文本块的宽度；int[1] : 文本块的高度
	 */
	public int[] measureTextBlockByChars(String text, int charsInRow) {
		int[] textSize = new int[2];
		int w = 0;
		int h = 0;
		Rect textBound = new Rect();
		// Bounds are measured before the empty check, so text must not be null.
		getTextBounds(text, 0, text.length(), textBound);
		int wordSize = textBound.height();
		if (!TextUtils.isEmpty(text)) {

			// Example: 10 characters at 4 per column gives 3 columns.
			int rows = (int) Math.ceil((float) text.length() / charsInRow);
			w = (textSizePx + lineSpacing) * rows - lineSpacing;

			int row = text.length() > charsInRow ? charsInRow : text.length();
			h = (wordSize + charSpacing) * row;
		}

		textSize[0] = w - lineSpacing;
		textSize[1] = h;
		return textSize;
	}

	/**
	 * 按每行固定字数换行，计算指定文本块的大小。
	 * <ul>
	 * <li>宽度 = 最宽的一行；高度 = 行数 x (文字的高度 + 行间距) - 行间距</li>
	 * </ul>
	 * 
	 * @param text
	 *            待计算文字矩形块的文字。
	 * @param charsInColumn
	 *            一行包含的文字个数。
	 * @return int[0]: 文本块的宽度；int[1] : 文本块的高度
	 */
	public int[] measureColumnBlock(String text, int charsInColumn) {
		int[] textSize = new int[2];
		int w = 0;
		int h = 0;
		Rect textBound = new Rect();
		// Bounds are measured before the empty check, so text must not be null.
		getTextBounds(text, 0, text.length(), textBound);
		int wordSize = textBound.height();
		if (!TextUtils.isEmpty(text)) {
			int rows = 1;// 多少行
			int columnWidth = 0; // 当前行的宽度
			int columnHeight = 0; // 当前行已有的文字个数
			int prevColWidth = 0; // 之前各行中最大的宽度
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				int textWidth = (int) measureText(String.valueOf(c));
				// 判断当前汉字是否需要换行
				if (columnHeight < charsInColumn) {
					columnWidth = columnWidth + textWidth + charSpacing;
				} else {
					if (prevColWidth < columnWidth) {
						prevColWidth = columnWidth;
					}
					rows += 1;
					columnWidth = textWidth + charSpacing;
					columnHeight = 0;
				}
				columnHeight++;
			}

			// Width is the widest finished row. The last row is used only when it is the only row.
			w = prevColWidth == 0 ? columnWidth : prevColWidth;
			w -= charSpacing;

			// Example: wordSize 30, lineSpacing 10, 3 rows gives 40*3 - 10 = 110.
			h = (wordSize + lineSpacing) * rows - lineSpacing;
		}

		textSize[0] = w;
		textSize[1] = h;
		return textSize;
	}

	/**
	 * 计算显示指定有边界文本块的大小。
	 * <ul>
	 * <li>文本块的宽度(有边界的情况) = 文本块的边界</li>
	 * <li>文本块的高度 = 行数 x 一行的高度</li>
	 * </ul>
	 * 
	 * @param text
	 *            待计算文字矩形块的文字。
	 * @param width
	 *            宽度。
	 * @return int[0]：文本块的宽度(跟文本块的边界和实际的内容有关); int[1] : 文本块的高度
	 */
	public int[] measureWrappedBlock(String text, int width) {
		int[] textSize = new int[2];
		int w = 0;
		int h = 0;
		if (!TextUtils.isEmpty(text)) {

			int rows = 1;// 多少行
			int rowWidth = 0; // 目前所用的行的宽度
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				int textWidth = (int) measureText(String.valueOf(c));
				rowWidth = rowWidth + textWidth + charSpacing;
				// 判断当前汉字是否需要换行
				if (rowWidth > width) {
					rows += 1;
					rowWidth = textWidth + charSpacing;
				}
			}

			// Blocks with more than one row report the full available width.
			if (rows != 1) {
				w = width;
			} else {
				w = rowWidth;
				w -= charSpacing;
			}

			// Example: 2 rows, textSizePx 14, lineSpacing 6 gives 40.
			h = rows * (textSizePx + lineSpacing);

		}
		textSize[0] = w;
		textSize[1] = h;
		return textSize;
	}

	/**
	 * 分栏显示文字，当列空间不够时，从右至左依次显示。
	 * 
	 * @param canvas
	 *            画布
	 * @param text
	 *            待显示的文本
	 * @param charsInColumn
	 *            一列的最大高度（像素）。
	 */
	public void drawColumns(Canvas canvas, String text, int charsInColumn) {
		Rect textBound = new Rect();
		getTextBounds(text, 0, text.length(), textBound);
		int wordSize = textBound.height();
		int columnHeight = 0; // 当前列已用的高度
		int x = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int textWidth = (int) measureText(String.valueOf(c));
			// y is the baseline. charsInColumn is used here as a pixel height.
			int y = columnHeight + wordSize;
			// 超出列高时换到左边的下一列
			if (y > charsInColumn) {
				// Columns move leftwards, so x becomes negative after the first column.
				x = x - textSizePx - lineSpacing;
				y = wordSize;
			}

			// Centres the glyph in a textSizePx-wide cell, shifted by half the character spacing.
			canvas.drawText(String.valueOf(c), (textSizePx - textWidth) / 2f + x + charSpacing / 2f, y, this);
			columnHeight = y + charSpacing;

		}
	}

	/**
	 * 自动换行显示文字。
	 * 
	 * @param canvas
	 *            画布
	 * @param text
	 *            文字
	 * @param width
	 *            宽度
	 * @param isCenter
	 *            最后一行是否居中
	 */
	public void drawWrappedText(Canvas canvas, String text, int width, boolean isCenter) {
		int rowWidth = 0; // 当前行已用的宽度
		int rows = 0; // 当前行的纵向偏移
		Rect textBound = new Rect();
		getTextBounds(text, 0, text.length(), textBound);
		int wordSize = textBound.height();
		// 一行可容纳的字数，用于判断是否为需要居中显示的最后一行
		int charsInRow = (int) Math.ceil((double) width / (textSizePx + charSpacing));

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int textWidth = (int) measureText(String.valueOf(c));
			int x = rowWidth + textWidth; // 当前字的右边界
			// 判断当前汉字是否需要换行
			if (x > width) {
				rows += wordSize + lineSpacing;
				// Centring applies only when the remaining characters are fewer than one row
				// holds.
				if (isCenter && text.length() - i < charsInRow) {
					// x is the right edge of the current character. The row starts at half the
					// space left over by the remaining text.
					x = (width - measureWidth(text.substring(i, text.length()))) / 2 + textWidth;
				} else {
					x = textWidth;
				}
			}

			// Both halves come from the same bounds, so the baseline is rows + wordSize.
			canvas.drawText(String.valueOf(c), x - textWidth, rows + wordSize / 2f + textBound.height() / 2f, this);

			rowWidth = x + charSpacing;
		}
	}

	private int measureWidth(String text) {
		int textSize = 0;
		if (!TextUtils.isEmpty(text)) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				int textWidth = (int) measureText(String.valueOf(c));
				textSize += (textWidth + charSpacing);
			}

			// Drops the trailing spacing. Example: three glyphs 10 wide with spacing 5 gives 40.
			textSize -= charSpacing;
		}

		return textSize;
	}
}
