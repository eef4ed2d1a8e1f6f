/*
 * Shows the page confirming a contribution: a description naming the activity, a back button and a
 * share button for the submitted book. startSuccessPage packs the activity name and book id into
 * the Intent, and initView reads them back when the page is built. Opening the page and tapping
 * share are both recorded with StatisticsAgent.
 */
package com.norveza.writer.contribute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.writer.share.WriterShareHelper;

/**
 * 投稿成功页面
 * 
 */
public class WriterContributeSuccessActivity extends ActionBarActivity {

    private static final String TAG = "WriterContributeSuccessActivity";

    /**
     * Intent extra keys shared by startSuccessPage and initView; changing one side alone loses the
     * value.
     */
    private static final String INTENT_ACT_NAME = "intent_act_name";
    private static final String INTETN_SQBID = "intetn_sqbid";

    private TextView descText;
    private TextView backView;
    private TextView shareView;

    /**
     * 投稿成功后展示启动方法
     * 
     * @param context
     */
    public static void startSuccessPage(Activity context, String name, String SqBid) {
        Intent intent = new Intent(context, WriterContributeSuccessActivity.class);
        intent.putExtra(INTENT_ACT_NAME, name);
        intent.putExtra(INTETN_SQBID, SqBid);
        ActivityNavigator.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is built without an action bar; its own back view handles leaving.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentView(R.layout.act_callforpaper_success);
        initView();
        StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_suc_sh");
    }

    private void initView() {
        descText = (TextView) findViewById(R.id.desc_text);
        backView = (TextView) findViewById(R.id.back);
        shareView = (TextView) findViewById(R.id.share);

        final String sqbId = getIntent().getStringExtra(INTETN_SQBID);
        final String actTitle = getIntent().getStringExtra(INTENT_ACT_NAME);

        // Without an activity name the description keeps the layout's own text.
        if (!TextUtils.isEmpty(actTitle)) {
            descText.setText(getString(R.string.submit_success_desc, actTitle));
        }

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               //分享作品相关逻辑	
                if (!TextUtils.isEmpty(sqbId)) {
                    // Sharing needs a book id; without one nothing is shared, but the click is
                    // still counted below.
                    WriterShareHelper.shareWriterBook(WriterContributeSuccessActivity.this, sqbId, "", true, null);
                }
                StatisticsAgent.onEvent("WriterContributeWebActivity", "contri_suc_share");
            }
        });

    }

}
