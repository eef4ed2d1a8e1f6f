package com.norveza.y4.view.functionhelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.athena.android.sdk.DataObject;
import com.norveza.y4.theme.ReadPageResources;

import java.util.List;

/**
 * While the reader drags the read-aloud position, a line across the page at the finger shows
 * where reading aloud will go on.
 */
public class VoiceIndicatorDrawer {

    /** The view the indicator is drawn on: the Canvas ReadView. */
    public interface Host {
        PointF getTouchPoint();

        int getViewWidth();

        // The Canvas view's own page, texture and touch notices (the GL view has other ones).
        void switchToSmoothMode();
        void openVoiceMode();
        void closeVoiceMode();
        void setVoiceHighlightRects(List<DataObject.AthRectArea> rects);
        void resetTouchPoint();
        void refreshPageLayout();
        void onViewStateChanged();
        void onTextureReady();
        void onTextureUploaded();
        boolean needsAnotherTexture();
        void onTextureCountChanged(int count);
        void onTextureReset();
        Bitmap getButtonBitmap(RectF buttonRect);
        void runOnUi(Runnable uiRunnable);
        void runNow(Runnable uiRunnable);
        void reloadCurrentPage();
        void onTouchCancelStart();
        void onTouchCancelEnd();
        void onTouchCancelWithLoad();
        void onTouchEndLoaded();
        void refreshDuringScroll();
        boolean isTouchFinished();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Host host;

    public void attach(Host host) {
        this.host = host;
        paint.setColor(ReadPageResources.getMaskColor() | 0xFF000000);
        paint.setStrokeWidth(3f);
    }

    public void drawIndicator(Canvas canvas) {
        PointF point = host == null ? null : host.getTouchPoint();
        if (point == null) {
            return;
        }
        canvas.drawLine(0, point.y, host.getViewWidth(), point.y, paint);
        canvas.drawCircle(point.x, point.y, 12f, paint);
    }
}
