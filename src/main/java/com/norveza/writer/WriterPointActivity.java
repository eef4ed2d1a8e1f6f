/*
 * Shows the current writer's score and a list of level rows in a scrolling column built in code,
 * from the writer info stored for the user. With no stored info, the score shows "0" and both
 * levels are 0. Each row takes its icon, alpha and text from a WriterLevelItem, with the upgrade
 * text on a second line when there is one.
 */
package com.norveza.writer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.controller.main.R;
import com.norveza.database.model.WriterUserInfo;
import com.norveza.model.download.WriterUserInfoManager;

/**
 * 作者积分与等级页：显示当前积分和四个作者等级（当前等级高亮，附升级说明）。
 */
public class WriterPointActivity extends ActionBarActivity {

    private static final String EXTRA_FROM = "from";

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, WriterPointActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.writer_point_title));
        WriterUserInfo info = WriterUserInfoManager.getCurrentWriterUserInfo(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, used as the column's padding and as each row's top gap.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        TextView score = new TextView(this);
        score.setId(R.id.writer_point_score);
        score.setTextColor(0xFF333333);
        score.setText(getString(R.string.writer_point_score, info == null ? "0" : nonEmpty(info.getScore())));
        list.addView(score);
        // Missing or unparseable level strings become 0 through toInt, e.g. "3" gives 3 and "3a"
        // gives 0.
        int writerLevel = info == null ? 0 : toInt(info.getLevel());
        int level = info == null ? 0 : toInt(info.getLevelSecond());
        for (WriterLevelItem item : WriterLevelItem.buildLevelList(writerLevel, level,
                info == null ? null : info.getUpgradeInfo())) {
            TextView row = new TextView(this);
            row.setPadding(0, pad, 0, 0);
            row.setTextColor(0xFF333333);
            // The level's colour is its icon (WriterThemeItem keeps drawables).
            row.setCompoundDrawablesWithIntrinsicBounds(item.getColor(), 0, 0, 0);
            row.setAlpha(item.getAlpha());
            // Rows without upgrade text show only the notice, with no trailing line break.
            row.setText(TextUtils.isEmpty(item.getUpgradeInfo()) ? item.getNotice()
                    : item.getNotice() + "\n" + item.getUpgradeInfo());
            list.addView(row);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    /**
     * Null or empty gives "0", so the score line never shows an empty number.
     */
    private static String nonEmpty(String text) {
        return TextUtils.isEmpty(text) ? "0" : text;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so every
     * such input comes back as 0.
     */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
