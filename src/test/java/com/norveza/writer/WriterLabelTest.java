package com.norveza.writer;

import static com.norveza.start.Screens.find;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norveza.controller.main.R;
import com.norveza.writer.label.WriterLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** W10: the label picker keeps a book's class and at most three labels, and hands them back. */
@RunWith(RobolectricTestRunner.class)
public class WriterLabelTest {

    private static final int SAVE_MENU_ID = 1;

    @Test
    public void aFourthLabelIsRefusedAndTheRestAreHandedBack() {
        startUp();
        Activity bookInfo = Robolectric.buildActivity(Activity.class).setup().get();
        WriterLabelActivity.launch(bookInfo, 106, "热血", "b1", "旧作");
        ShadowActivity.IntentForResult opened = shadowOf(bookInfo).getNextStartedActivityForResult();
        assertEquals(WriterLabelActivity.REQUEST_CODE, opened.requestCode);
        WriterLabelActivity page = Robolectric.buildActivity(WriterLabelActivity.class, opened.intent).setup().get();

        ListView list = find(page.getWindow().getDecorView(), ListView.class);
        tap(list, 5);
        tap(list, 6);
        assertEquals(page.getString(R.string.writer_style_label_tip_left)
                + page.getString(R.string.writer_label_tip_right, 3), ShadowToast.getTextOfLatestToast());

        page.onOptionsMenuItemSelected(page.getBdActionBar().findMenuItem(SAVE_MENU_ID));
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(106, result.getIntExtra("classId", 0));
        assertArrayEquals(new String[]{"热血", "轻松"}, result.getStringArrayExtra("tags"));
        assertEquals("b1", result.getStringExtra("bindBookId"));
    }

    private static void tap(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.item_label_checkbox).performClick();
    }
}
