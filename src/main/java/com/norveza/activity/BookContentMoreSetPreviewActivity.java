/*
 * Preview screen for the reading layout. It shows a fixed sample paragraph whose line spacing and
 * top notice-bar drawable follow the stored settings, and lets the user change both. onCreate
 * calls onRequestStart, which binds the views and restores the notice-bar state, then
 * onRequestEnd, which sets the text and the line spacing passed in the intent. Every change is
 * written to BookUtil at once and logged with a statistics event.
 */
package com.norveza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.common.utils.BookUtil;
import com.norveza.controllerpad.R;
import com.norveza.statistics.PageStatistics;

public class BookContentMoreSetPreviewActivity extends ActivityBase implements
        View.OnClickListener {

    ToggleButton noticeBarToggle = null;
    private TextView contentText;
    private boolean noticeBarOn;
    private String previewText = "一个平庸的山村少年，几经转折最终踏入修仙门派，他如何以平凡的资质修得仙法，如何一步一步走向巅峰，跻身枭雄、宗师之列，谱下一曲逆天的仙道之路。";
    /**
     * Extra line spacing; it starts from the previewLineSpace intent extra, or 10 if the extra is
     * absent.
     */
    private int lineSpace;

    @Override
    public void onRequestStart() {
        noticeBarToggle = (ToggleButton) findViewById(R.id.bookcontentmoresetpreview_notice_bar_on_or_off);
        contentText = (TextView) findViewById(R.id.bookcontentmoresetpreview_content_tv);
        noticeBarOn = BookUtil.getInstance().isNoticeBarOn();
        // Checked means the notice bar is on; the full-screen toggle on the settings screen writes
        // the inverse of its own checked state into this same setting.
        noticeBarToggle.setChecked(noticeBarOn);
        if (noticeBarOn) {
            // Notice bar on: no drawable; off: page_top is drawn above the text as in the reading
            // page.
            contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            contentText.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.page_top, 0, 0);
        }
        noticeBarToggle.setOnClickListener(this);
        findViewById(R.id.bookcontentmoresetpreview_back_tv).setOnClickListener(this);
        findViewById(R.id.bookcontentmoresetpreview_linespace_sub_tv)
                .setOnClickListener(this);
        findViewById(R.id.bookcontentmoresetpreview_linespace_add_tv)
                .setOnClickListener(this);
    }

    @Override
    public void onRequestEnd() {
        contentText.setText(previewText);
        lineSpace = getIntent().getIntExtra("previewLineSpace", 10);
        // The second argument is a multiplier of 1, so only the added lineSpace changes the gap.
        contentText.setLineSpacing(lineSpace, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bookcontentmoresetpreview_back_tv:
                finish();
                break;
            case R.id.bookcontentmoresetpreview_linespace_sub_tv:
                // Steps down by 2 while above 10: from 14, two taps reach 10 and a third tap is
                // ignored.
                if (lineSpace > 10) {
                    lineSpace -= 2;
                    contentText.setLineSpacing(lineSpace, 1);
                    BookUtil.getInstance().setLineSpace(lineSpace);
                    PageStatistics.onEvent(this, "");
                }

                break;
            case R.id.bookcontentmoresetpreview_linespace_add_tv:
                // Steps up by 2 while below 28: from 26, one tap reaches 28 and further taps are
                // ignored.
                if (lineSpace < 28) {
                    lineSpace += 2;
                    contentText.setLineSpacing(lineSpace, 1);
                    BookUtil.getInstance().setLineSpace(lineSpace);
                    PageStatistics.onEvent(this, "");
                }

                break;
            case R.id.bookcontentmoresetpreview_notice_bar_on_or_off:

                // ToggleButton flips its checked state before the click listener runs, so
                // isChecked here already gives the new state.
                if (noticeBarToggle.isChecked()) {
                    contentText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                            0);
                } else {
                    contentText.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.page_top, 0, 0);
                }
                BookUtil.getInstance().setNoticeBarOn(noticeBarToggle.isChecked());

                PageStatistics.onEvent(this, "");

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookcontentmoreset_preview);
        onRequestStart();
        
        onRequestEnd();
    }

}
