package com.norveza.activity.viewport;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scroll view that leaves drags on its nested lists to the lists while they can scroll. */
@RunWith(RobolectricTestRunner.class)
public class ListScrollViewTest {

    /** The scroll view sits under a 200 px header; the list fills the top of its content. */
    @Test
    public void dragOnANestedListBelowAHeaderIsLeftToTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(new View(activity), new LinearLayout.LayoutParams(480, 200));
        ListScrollView scroll = new ListScrollView(activity, null);
        root.addView(scroll, new LinearLayout.LayoutParams(480, 600));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(activity);
        String[] rows = new String[50];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        content.addView(list, new LinearLayout.LayoutParams(480, 300));
        content.addView(new View(activity), new LinearLayout.LayoutParams(480, 1000));
        scroll.addView(content);
        activity.setContentView(root);
        Screens.laidOut(activity);
        scroll.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        // A drag up from 120 px to 20 px down the list, which can still scroll that way.
        long now = SystemClock.uptimeMillis();
        scroll.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        assertFalse(scroll.onInterceptTouchEvent(
                MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 20, 0)));
    }
}
