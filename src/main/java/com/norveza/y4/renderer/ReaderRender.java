/*
 * Paints everything on a reader page except the typeset text. That covers the page colour, the
 * chapter name, the progress, and the message and button for pages without text (loading, failure,
 * pay), plus selection marks and text objects handed in by the caller. All drawing goes through
 * one shared Paint, so each method sets its colour and style first and switches the style back to
 * FILL after any outline. init must run before drawing, because it sets the text size from which
 * every line height here is derived. ReaderRenderState carries what a page shows, and it records
 * the button areas that drawPageInfo lays out.
 */
package com.norveza.y4.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.common.contants.Constant;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.theme.ReadPageResources;
import com.norveza.y4.theme.ReadSkinHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the reader's pages: the background, the chapter name at the top, the progress at the
 * bottom and, for pages that hold no text (loading, failure, pay), a message with its button.
 * Page text itself is drawn by the engine into the same bitmap.
 */
public class ReaderRender {

    /**
     * drawPageInfo stores the message page's button area under this key. Callers can read it back
     * through getButtonRect or getRectByKey.
     */
    public static final String KEY_PAY_BUTTON = "pay_button_key";
    /**
     * The text size in density-independent pixels; init converts it to pixels.
     */
    private static final float TEXT_DP = 16f;

    private final Context context;
    private final ReaderEngine engine;
    private final ReadSettings settings;
    /**
     * Shared by all draw calls, so colour and style set by one call stay in effect until the next
     * call changes them.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int orientation;
    private int width;
    private int height;
    private boolean dynamicPaused;
    /**
     * Set by prepareDraw and setContentReady, and cleared by release.
     */
    private boolean contentReady;

    public ReaderRender(Context context, ReaderEngine engine, ReadSettings settings) {
        this.context = context;
        this.engine = engine;
        this.settings = settings;
    }

    /** orientation: 0 portrait, 1 landscape. */
    public void init(int orientation, int width, int height) {
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        // Scales to pixels for the screen. At density 2.0 the size is 32px, which makes every line
        // here 32 × 1.5 = 48px.
        paint.setTextSize(TEXT_DP * context.getResources().getDisplayMetrics().density);
    }

    public ReaderRenderState copyState(ReaderRenderState state) {
        // A null state yields a fresh one whose draw type is loading. Otherwise the copy shares
        // the original's button-rect map but starts with no button texts.
        return state == null ? new ReaderRenderState() : state.copy();
    }

    public void prepareDraw(Constant.DrawType drawType) {
        // Only the text-page draw type counts as ready; every other type clears the flag.
        contentReady = drawType == Constant.DrawType.DRAW_PAGE_TYPE;
    }

    public void setContentReady(boolean ready) {
        contentReady = ready;
    }

    /** Clock and battery in the footer stop updating while paused. */
    public void pauseDynamic() {
        dynamicPaused = true;
    }

    public void resumeDynamic() {
        dynamicPaused = false;
    }

    public void release() {
        contentReady = false;
    }

    public void drawBackground(Bitmap bitmap, ReaderRenderState state) {
        // A recycled bitmap cannot be drawn on, so the call does nothing in that case.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Fills the whole bitmap with the current skin's page colour, replacing anything already
        // drawn on it.
        bitmap.eraseColor(ReadPageResources.getPageColor(ReadSkinHelper.getCurrentSkinId()));
    }

    /** Where the GL view lays the background pieces: the whole page. */
    public List<RectF> getBgRects() {
        List<RectF> rects = new ArrayList<RectF>();
        // Uses the size given to init, so it is empty until init has run.
        rects.add(new RectF(0, 0, width, height));
        return rects;
    }

    /** The background pieces as the GL view uploads them: one tile of the page colour. */
    public List<Bitmap> getBgBitmaps() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        // A single pixel is enough because the background is one flat colour; the state is not
        // read, so null is passed.
        Bitmap tile = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        drawBackground(tile, null);
        bitmaps.add(tile);
        return bitmaps;
    }

    /** The page colour on the reading view's own canvas (scroll and auto-scroll modes). */
    public void drawBackground(Canvas canvas, ReaderRenderState state) {
        canvas.drawColor(ReadPageResources.getPageColor(ReadSkinHelper.getCurrentSkinId()));
    }

    /** The chapter name at the top of the view. */
    public void drawHeader(Canvas canvas, ReaderRenderState state, boolean clear, boolean drawText) {
        // The header band is 1.3 lines tall. With a 48px line it is 62.4px, and the text baseline
        // sits 48px from the left and top.
        float line = paint.getTextSize() * 1.5f;
        if (clear) {
            canvas.save();
            // The clip limits the repaint to the header band so the page text below stays
            // untouched; restore removes the clip for later draws.
            canvas.clipRect(0, 0, canvas.getWidth(), line * 1.3f);
            drawBackground(canvas, state);
            canvas.restore();
        }
        if (drawText && state != null && !TextUtils.isEmpty(state.getChapterName())) {
            paint.setColor(engine != null && engine.isNightMode() ? Color.LTGRAY : Color.DKGRAY);
            canvas.drawText(state.getChapterName(), line, line, paint);
        }
    }

    /** The progress at the bottom of the view. */
    public void drawFooter(Canvas canvas, ReaderRenderState state, boolean clear, boolean drawText) {
        float line = paint.getTextSize() * 1.5f;
        if (clear) {
            canvas.save();
            // The footer band is one line tall at the bottom edge, and the text baseline is half a
            // line above that edge.
            canvas.clipRect(0, canvas.getHeight() - line, canvas.getWidth(), canvas.getHeight());
            drawBackground(canvas, state);
            canvas.restore();
        }
        if (drawText && state != null) {
            paint.setColor(engine != null && engine.isNightMode() ? Color.LTGRAY : Color.DKGRAY);
            // With a known page count this shows the 1-based page, e.g. index 4 of 10 gives
            // "5/10". With no count it falls back to a percentage with one decimal, e.g. 12.34
            // gives "12.3%".
            String progress = state.getPageCount() > 0
                    ? (state.getPageIndex() + 1) + "/" + state.getPageCount()
                    : String.format("%.1f%%", state.getProgress());
            canvas.drawText(progress, line, canvas.getHeight() - line / 2, paint);
        }
    }

    /** A page button (pay, coupon, monthly) in its pressed or normal state, with its text. */
    public void drawButton(Canvas canvas, boolean touched, String key, ReaderRenderState state) {
        RectF rect = state == null ? null : state.getButtonRect(key);
        if (rect == null) {
            return;
        }
        // The pressed state is a darker shade of the same orange.
        paint.setColor(touched ? Color.rgb(0xC0, 0x60, 0x20) : Color.rgb(0xE0, 0x80, 0x30));
        canvas.drawRect(rect, paint);
        String text = state.getButtonText(key);
        if (!TextUtils.isEmpty(text)) {
            paint.setColor(Color.WHITE);
            // Centres the text horizontally. Adding a third of the text size to the centre line
            // puts the baseline so the glyphs sit near the middle vertically.
            canvas.drawText(text, rect.centerX() - paint.measureText(text) / 2,
                    rect.centerY() + paint.getTextSize() / 3, paint);
        }
    }

    /** The auto-buy switch of a pay page: filled when on, an outline when off. */
    public void drawAutoBuyButton(Canvas canvas, boolean isOpen, ReaderRenderState state) {
        RectF rect = state == null ? null : state.getButtonRect("auto_buy_chapter_key");
        if (rect == null) {
            return;
        }
        paint.setColor(isOpen ? Color.rgb(0x30, 0xA0, 0x50) : Color.GRAY);
        paint.setStyle(isOpen ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        // Puts the shared paint back to FILL, because the off state leaves it set to STROKE.
        paint.setStyle(Paint.Style.FILL);
    }

    /** Draws the chrome of a page, and the message and button of a page without text. */
    public void drawPageInfo(Bitmap bitmap, ReaderRenderState state) {
        if (bitmap == null || bitmap.isRecycled() || state == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // A text page already holds the text drawn into the bitmap, so only pages without text are
        // wiped to the page colour first.
        if (state.getDrawType() != Constant.DrawType.DRAW_PAGE_TYPE) {
            drawBackground(bitmap, state);
        }
        paint.setColor(engine != null && engine.isNightMode() ? Color.LTGRAY : Color.DKGRAY);
        float line = paint.getTextSize() * 1.5f;
        // On a page of text the simple mode hides the chapter name and the progress.
        boolean text = state.getDrawType() == Constant.DrawType.DRAW_PAGE_TYPE;
        // The header and footer settings are only consulted on text pages; pages without text
        // always show the chapter name when one is set.
        if (!TextUtils.isEmpty(state.getChapterName()) && (!text || settings == null || settings.isShowHeader())) {
            canvas.drawText(state.getChapterName(), line, line, paint);
        }
        if (text) {
            String progress = state.getPageCount() > 0
                    ? (state.getPageIndex() + 1) + "/" + state.getPageCount()
                    : String.format("%.1f%%", state.getProgress());
            if (settings == null || settings.isShowFooter()) {
                canvas.drawText(progress, line, bitmap.getHeight() - line / 2, paint);
            }
            return;
        }
        // Pages without text get their message centred horizontally on the vertical middle of the
        // bitmap.
        String message = messageFor(state);
        float x = (bitmap.getWidth() - paint.measureText(message)) / 2;
        canvas.drawText(message, x, bitmap.getHeight() / 2f, paint);
        if (state.getDrawType() == Constant.DrawType.DRAW_PAY_PAGE_TYPE
                || state.getDrawType() == Constant.DrawType.DRAW_CONTENT_FAIL_PAGE_TYPE
                || state.getDrawType() == Constant.DrawType.DRAW_CATALOG_FAIL_PAGE_TYPE
                || state.getDrawType() == Constant.DrawType.DRAW_NO_NETWORK_PAGE_TYPE) {
            // The button spans the middle half of the width and two lines starting one line below
            // the message. On a 1080×1920 page with 48px lines it runs from x 270 to 810 and y
            // 1008 to 1104.
            RectF button = new RectF(bitmap.getWidth() / 4f, bitmap.getHeight() / 2f + line,
                    bitmap.getWidth() * 3 / 4f, bitmap.getHeight() / 2f + line * 3);
            // Recorded into the state's map, which copies made by copy share, so a copy also sees
            // the new area.
            state.buttonRects.put(KEY_PAY_BUTTON, button);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(button, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /** Redraws the chrome of an already drawn page (the progress after a jump). */
    public void refreshPageInfo(Bitmap bitmap, ReaderRenderState state) {
        drawPageInfo(bitmap, state);
    }

    /** Marks the selected text range on the page bitmap. */
    public void drawSelection(Bitmap pageBitmap, Bitmap bitmap, DataObject.AthRectArea area, int offsetY) {
        if (bitmap == null || area == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        if (pageBitmap != null && pageBitmap != bitmap) {
            // When a separate page bitmap is given, it is painted first so the mark lies over the
            // page content.
            canvas.drawBitmap(pageBitmap, 0, 0, null);
        }
        Paint mark = new Paint();
        mark.setColor(0x5533B5E5);
        // The area is in page coordinates; subtracting offsetY moves it into the coordinates of
        // the target bitmap.
        canvas.drawRect(area.startX, area.startY - offsetY, area.endX, area.endY - offsetY, mark);
    }

    /** Draws the text lines of a page laid out by the typesetting engine. */
    public void drawObjects(Bitmap bitmap, List<DataObject.AthObject> objects, int offsetY) {
        if (bitmap == null || objects == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Text is black by day and light grey at night, unlike the dark grey used for the chrome.
        paint.setColor(engine != null && engine.isNightMode() ? Color.LTGRAY : Color.BLACK);
        for (DataObject.AthObject object : objects) {
            if (!TextUtils.isEmpty(object.text)) {
                // Objects with empty text are skipped, and each y is shifted up by offsetY like
                // the selection.
                canvas.drawText(object.text, object.x, object.y - offsetY, paint);
            }
        }
    }

    private String messageFor(ReaderRenderState state) {
        switch (state.getDrawType()) {
            case DRAW_LOADING_TYPE:
            case DRAW_DOWNLOAD_TYPE:
                return "...";
            case DRAW_PAY_PAGE_TYPE:
            case DRAW_COUNT_DOWN_TYPE:
                // Pay and countdown pages show the price, or an empty message when there is none.
                return TextUtils.isEmpty(state.getDouPrice()) ? "" : state.getDouPrice();
            default:
                // Every other draw type without text shows the state's name, or an empty message
                // when the name is null.
                return state.getName() == null ? "" : state.getName();
        }
    }

    /** What a drawn page holds besides its text (its buttons and marks). */
    public static class ReaderRenderState {
        /**
         * A new state counts as a loading page until a draw type is set.
         */
        private Constant.DrawType drawType = Constant.DrawType.DRAW_LOADING_TYPE;
        private String name;
        private String chapterName;
        private String douPrice;
        private String privilegePrice;
        private String day;
        private String hour;
        private String minute;
        private String second;
        private boolean preRead;
        private float progress;
        private int pageIndex;
        private int pageCount;
        /**
         * Maps a button key to its area on the page. copy hands the same map to the copy rather
         * than duplicating it.
         */
        private Map<String, RectF> buttonRects = new HashMap<>();

        public ReaderRenderState copy() {
            ReaderRenderState state = new ReaderRenderState();
            state.drawType = drawType;
            state.name = name;
            state.chapterName = chapterName;
            state.douPrice = douPrice;
            state.privilegePrice = privilegePrice;
            state.day = day;
            state.hour = hour;
            state.minute = minute;
            state.second = second;
            state.preRead = preRead;
            state.progress = progress;
            state.pageIndex = pageIndex;
            state.pageCount = pageCount;
            state.buttonRects = buttonRects;
            return state;
        }

        public Constant.DrawType getDrawType() {
            return drawType;
        }

        public void setDrawType(Constant.DrawType drawType) {
            this.drawType = drawType;
        }

        /** The area of a drawn button, empty when the page has none. */
        public RectF getButtonRect(String key) {
            RectF rect = buttonRects.get(key);
            // Never returns null: a key with no area gets a new empty rectangle.
            return rect == null ? new RectF() : rect;
        }

        /**
         * Not carried over by copy, so a copied state has no button texts until they are set
         * again.
         */
        private final Map<String, String> buttonTexts = new HashMap<>();

        public void setButtonRect(String key, RectF rect) {
            buttonRects.put(key, rect);
        }

        public void setButtonText(String key, String text) {
            buttonTexts.put(key, text);
        }

        public String getButtonText(String key) {
            // Returns null for a key whose text was never set.
            return buttonTexts.get(key);
        }

        public RectF getRectByKey(String key) {
            return getButtonRect(key);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public String getDouPrice() {
            return douPrice;
        }

        public void setDouPrice(String douPrice) {
            this.douPrice = douPrice;
        }

        public void setPrivilegePrice(String privilegePrice) {
            this.privilegePrice = privilegePrice;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getMinute() {
            return minute;
        }

        public void setMinute(String minute) {
            this.minute = minute;
        }

        public String getSecond() {
            return second;
        }

        public void setSecond(String second) {
            this.second = second;
        }

        public void setPreRead(boolean preRead) {
            this.preRead = preRead;
        }

        public float getProgress() {
            return progress;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageCount() {
            return pageCount;
        }

        /**
         * The footer and drawPageInfo show pageIndex + 1 of pageCount while pageCount is above
         * zero, and the percentage progress otherwise.
         */
        public void setProgress(float progress, int pageIndex, int pageCount) {
            this.progress = progress;
            this.pageIndex = pageIndex;
            this.pageCount = pageCount;
        }

        public void setProgressInfo(float progress, int pageIndex, int pageCount) {
            setProgress(progress, pageIndex, pageCount);
        }
    }
}
