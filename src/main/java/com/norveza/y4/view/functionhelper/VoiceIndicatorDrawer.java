package com.norveza.y4.view.functionhelper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.norveza.y4.theme.ReadPageResources;

/**
 * While the reader drags the read-aloud position, a line across the page at the finger shows
 * where reading aloud will go on.
 */
public class VoiceIndicatorDrawer {

    /** The view the indicator is drawn on. */
    public interface Host {
        PointF getTouchPoint();

        int getViewWidth();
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
