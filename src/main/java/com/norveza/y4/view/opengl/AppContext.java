package com.norveza.y4.view.opengl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.model.service.ReaderEngine;
import com.norveza.y4.view.functionhelper.AutoScrollController;
import com.norveza.y4.view.functionhelper.CopyModeHelper;
import com.norveza.y4.view.opengl.model.FadeInOutModel;
import com.norveza.y4.view.opengl.model.NoEffectModel;
import com.norveza.y4.view.opengl.model.ScrollModel;
import com.norveza.y4.view.opengl.model.SmoothModel;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plain stand-in for the GL page renderer of GLES20ReadView (a renderer is not rebuilt here): it
 * hands the GL thread's surface and frame events to the view, keeps the curling pages and the
 * page rects, uploads the page images that changed, and clears each frame to the page colour.
 * The page meshes, shaders (ShaderSources) and shadows are not drawn.
 */
public class AppContext implements GLSurfaceView.Renderer {

    /** Rect index of the left and the right page; in portrait the right page fills the screen. */
    public static final int PAGE_LEFT = 1;
    public static final int PAGE_RIGHT = 2;

    /**
     * The view as the renderer and the page slide helper see it: buffers and models to draw,
     * textures to upload, and the page events of the GL thread.
     */
    public interface ReadViewCallback extends PageSlideHelper.PageTurnCallback {
        int getViewMode();
        FloatBuffer getShadowBuffer();
        boolean isFixedFooter();
        void refreshCurrentBitmap();
        boolean isBitmapReady();
        void setFixdYcoordinate(boolean fixdYcoordinate);
        float getOverY();
        PageCurl getPageCurl();
        PageCurl getLeftPageCurl();
        PageCurl getRightPageCurl();
        void setPageCurl(PageCurl pageCurl);
        void setLeftPageCurl(PageCurl leftPageCurl);
        void setRightPageCurl(PageCurl rightPageCurl);
        float getScreenHeight();
        FloatBuffer getFadeInOutBuffer();
        FloatBuffer getNoEffectBuffer();
        FloatBuffer getArrayBuffer();
        FloatBuffer getScrollModelBuffer();
        FloatBuffer getAutoScrollArrayBuffer();
        FloatBuffer getAutoSimulateArrayBuffer();
        ByteBuffer getIndexBuffer();
        int getBufLength();
        int getCopyBufLength();
        Bitmap captureRect(RectF touchArea);
        int getShadowLength();
        int getPageOrientation();
        void prepareFrame();
        void onViewportChanged(int width, int height);
        void onSurfaceCreated();
        Bitmap[] getScrollBitmaps();
        boolean isClickSideTurn();
        AppContext getCurlRender();
        void onChapterSwitch();
        void onChapterTurnStart();
        void onPageTurnEnd();
        void onPageTurnStart();
        void onPageTurnCancelled();
        void maybeRefresh();
        void setHighlightRects(List<DataObject.AthRectArea> voiceLines);
        void reloadSettings();
        void loadBgResources();
        void clearTouch();
        int getBgColor();
        void initShadowBuffers();
        CopyModeHelper getCopyModeHelper();
        void showStringRes(int redId);
        void showMsg(String msg);
        void onTextRefreshed();
        int getGLShadowColor();
        void setSyncTextureChange(boolean textureChange);
        void reloadPageTurningMode();
        boolean isTextureChanged();
        void releaseCurlBuffers();
        SmoothModel getGLSmoothModel();
        FadeInOutModel getGLFadeInOutModel();
        ScrollModel getGLScrollModel();
        NoEffectModel getGLNoEffectModel();
        boolean canScrollForward(float progress);
        boolean canScrollBackward(float progress);
        void enableVoice();
        boolean isPageIdle();
        void onPageChanged(int pageIndex, boolean save);
        boolean isPreviousPageLoaded();
        void onVoiceModeClosed();
        void onPageShown();
        AutoScrollController getAutoScrollHelper();
        void onTextRefreshedWithoutBody();
        void postRender(Runnable runnable);
        void runRunnable(Runnable runnable);
        void drawButton(boolean clicked, String buttonKey, RectF touchArea);
        void onAutoBuyRect(RectF touchArea);
        int getBitmapHeight();
        void setUploadTextureOnceAfterAtTop(boolean need);
        boolean consumeNeedUpload();
        boolean isPageCacheReady();
        List<RectF> getRects();
        boolean isBgTextureChange();
        List<Bitmap> getBgBitmap();
        void setBgTextureChange(boolean bgTextureChange);
        void requestTextureUpload();
        boolean shouldUploadTexture();
        void setBgColorFromSettings(int backColor);
        void flushReaderPage();

        ReaderEngine getReaderModel();

        /** Scrolling by this distance would go past the book's end. */
        default boolean isBeyondLastPage(float length) {
            return !canScrollForward(length);
        }

        default boolean isBeyondFirstPage(float length) {
            return !canScrollBackward(length);
        }

        /** A bookmarked page doesn't scroll. */
        default boolean isCurlDisabled() {
            ReaderEngine model = getReaderModel();
            return model != null && model.isBookmarked();
        }
    }

    private final ReadViewCallback callback;
    private final List<PageCurl> curls = new ArrayList<PageCurl>();
    private final RectF leftRect = new RectF();
    private final RectF rightRect = new RectF(-1, 1, 1, -1);
    private final int[] texture = new int[1];
    private int bgColor = Color.WHITE;
    private boolean refresh;
    private boolean uploadOnceAtTop;
    private Bitmap[] pendingTextures;

    public AppContext(ReadViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glGenTextures(1, texture, 0);
        for (PageCurl curl : curls) {
            curl.reloadTextures();
        }
        callback.onSurfaceCreated();
    }

    /** Portrait (orientation 1) gives the whole screen to the right page; landscape halves it. */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        if (callback.getPageOrientation() == 0) {
            leftRect.set(-1, 1, 0, -1);
            rightRect.set(0, 1, 1, -1);
        } else {
            leftRect.setEmpty();
            rightRect.set(-1, 1, 1, -1);
        }
        callback.onViewportChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        callback.prepareFrame();
        if (refresh || uploadOnceAtTop && callback.isPageCacheReady()) {
            refresh = false;
            uploadOnceAtTop = false;
            pendingTextures = callback.getScrollBitmaps();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        for (PageCurl curl : curls) {
            Bitmap image = curl.getCurlTarget().takeChanged();
            if (image != null && !image.isRecycled()) {
                TextureUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
            }
        }
        GLES20.glClearColor(Color.red(bgColor) / 255f, Color.green(bgColor) / 255f,
                Color.blue(bgColor) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public RectF getPageRect(int page) {
        return page == PAGE_LEFT ? leftRect : rightRect;
    }

    public void addCurl(PageCurl curl) {
        if (!curls.contains(curl)) {
            curls.add(curl);
        }
    }

    public void removeCurl(PageCurl curl) {
        curls.remove(curl);
    }

    /** The next frame takes the scroll pages again. */
    public void requestRefresh() {
        refresh = true;
    }

    /** The next frame at which the page cache is ready takes the scroll pages once. */
    public void setUploadTextureOnceAfterAtTop(boolean need) {
        uploadOnceAtTop = need;
    }

    /** The scroll pages taken by the last frame that still wait to be uploaded. */
    public Bitmap[] getPendingTextureBitmaps() {
        return pendingTextures;
    }

    public void clearScrollTextures() {
        pendingTextures = null;
    }

    public void releaseCurlBuffers() {
        curls.clear();
    }
}
