/*
 * Draws twinkling star bitmaps at positions given as fractions of the view size, each star growing
 * to its own maximum and shrinking back over time. onDraw asks each Star for its current size,
 * which advances with elapsed wall-clock time, and then posts another invalidate. Drawing
 * therefore repeats for as long as the view draws with a non-empty list supplied through setStars.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.norveza.payment.R;
import com.norveza.skin.utils.SkinColorFilters;

import java.util.List;
import java.util.Random;

public class MonthlyPayStarShinningView extends View {
    public final static int STAR_YELLOW_RES = R.drawable.monthlypay_star_yellow;
    public final static int STAR_WHITE_RES = R.drawable.monthlypay_star_white;
    public static class Star{
        public float x = 0f;
        public float y = 0f;
        public int resType = STAR_YELLOW_RES;
        /**
         * Each star peaks somewhere from 75 to 174 pixels, so the stars pulse out of step with one
         * another.
         */
        private int maxSize = new Random().nextInt(100) + 75;
        private int size = 0;
        private long lastTime = 0;
        /**
         * Shared by all stars: 0.2 size units per millisecond, so 50 ms between frames changes a
         * star's size by 10.
         */
        private static float speed = 0.2f;
        private boolean big = true;
        public Star(float x, float y, int res){
            this.x = x;
            this.y = y;
            this.resType = res;
        }
        public int getSize(){
            long curr = System.currentTimeMillis();
            // The first call measures no elapsed time, so the size stays 0 on that call.
            if (lastTime == 0)
                lastTime = curr;
            long dtm = curr - lastTime;
            lastTime = curr;
            // Truncation means a gap under 5 ms changes nothing, e.g. 4 ms gives 0.8, which casts
            // to 0.
            int delta = (int) (speed * dtm);
            if (big){
                size += delta;
                if (size > maxSize) {
                    size = maxSize;
                    big = false;
                }
            }else{
                size -= delta;
                if (size < 0) {
                    size = 0;
                    big = true;
                }
            }
            return size;
        }
    }

    private Bitmap yellowBitmap = null;
    private Bitmap whiteBitmap = null;
    private List<Star> stars = null;
    private Rect drawRect = new Rect();

    public MonthlyPayStarShinningView(Context context) {
        super(context);
        yellowBitmap = BitmapFactory.decodeResource(getResources(), STAR_YELLOW_RES);
        whiteBitmap = BitmapFactory.decodeResource(getResources(), STAR_WHITE_RES);
    }

    public MonthlyPayStarShinningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        yellowBitmap = BitmapFactory.decodeResource(getResources(), STAR_YELLOW_RES, null);
        whiteBitmap = BitmapFactory.decodeResource(getResources(), STAR_WHITE_RES, null);
    }

    public MonthlyPayStarShinningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        yellowBitmap = BitmapFactory.decodeResource(getResources(), STAR_YELLOW_RES, null);
        whiteBitmap = BitmapFactory.decodeResource(getResources(), STAR_WHITE_RES, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stars == null || stars.isEmpty())
            return;
        int w = getWidth();
        int h = getHeight();
        int half;
        int x,y;
        for (Star star: stars){
            // Any resType other than the yellow resource draws the white bitmap.
            Bitmap b = (star.resType == STAR_YELLOW_RES ? yellowBitmap : whiteBitmap);
            half = star.getSize() / 2;
            // x and y are fractions, e.g. x of 0.5 on a view 400 pixels wide puts the star's
            // centre at 200.
            x = (int)(star.x * w);
            y = (int)(star.y * h);
            drawRect.set(x - half, y - half, x + half, y + half);
            canvas.drawBitmap(b,null, drawRect, SkinColorFilters.getPaint());
        }
        // Requests the next frame from inside drawing, which keeps the animation running; a null
        // or empty list returns early above and so stops the loop.
        postInvalidate();
    }

    public void setStars(List<Star> stars){
        this.stars = stars;
    }
}
