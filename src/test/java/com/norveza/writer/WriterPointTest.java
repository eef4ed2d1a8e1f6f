/*
 * Checks the writer points page against a writer record that is saved locally before the page
 * opens. The test checks the score line and the four level rows that share its parent. Only the
 * writer's own level row is at full alpha, and only that row carries the head text, the step and
 * the level tip. The page is started from a plain activity and built from the intent that activity
 * started.
 */
package com.norveza.writer;

import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.WriterUserInfoDao;
import com.norveza.database.model.WriterUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The points page lists the four writer levels, the writer's own one lit with its tip. */
@RunWith(RobolectricTestRunner.class)
public class WriterPointTest {

    @Test
    public void theWritersLevelIsLitWithItsStepAndTip() {
        startUp();
        logIn("8000001", null);
        WriterUserInfo writer = new WriterUserInfo();
        writer.setUserId("8000001");
        writer.setLevel("102");
        writer.setLevelSecond("3");
        writer.setScore("260");
        // The record is saved before the page is built, so the page reads this level, step and
        // score when it is set up.
        WriterUserInfoDao.getInstance().saveUserInfo(writer);

        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        WriterPointActivity.start(works, 0);
        WriterPointActivity page = Robolectric.buildActivity(WriterPointActivity.class,
                shadowOf(works).getNextStartedActivity()).setup().get();

        TextView score = (TextView) page.findViewById(R.id.writer_point_score);
        assertEquals(page.getString(R.string.writer_point_score, "260"), score.getText().toString());
        // The score view and the level rows share a parent: one score plus four rows gives five
        // children, so row i is child i + 1.
        ViewGroup rows = (ViewGroup) score.getParent();
        assertEquals(5, rows.getChildCount());
        String[] expected = {"写手一枚",
                page.getString(R.string.text_top_name_head) + "认证作者Lv3\n" + page.getString(R.string.text_tip_lv3),
                "签约作者", "授权作者"};
        for (int i = 0; i < 4; i++) {
            TextView row = (TextView) rows.getChildAt(i + 1);
            assertEquals(expected[i], row.getText().toString());
            // With level "102" and step "3", the second row (i == 1) is the lit one and must be at
            // FULL_ALPHA; the other three must stay at DIM_ALPHA.
            assertEquals(i == 1 ? WriterConstants.FULL_ALPHA : WriterConstants.DIM_ALPHA, row.getAlpha(), 0.001f);
        }
    }
}
