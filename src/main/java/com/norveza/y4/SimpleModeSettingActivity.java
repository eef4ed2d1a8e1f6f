/*
 * Screen for choosing the simplified reading layout. One toggle turns simple mode on or off, and
 * three text items choose whether the chapter name, the battery and time block, and the progress
 * are shown. The four flags start from the parcelable passed to start, or from ReadSettings when
 * none is given. Each change updates the item states and a live preview, sends a statistics event,
 * and calls saveResult to write the flags back with RESULT_OK, so the caller gets the latest
 * choice whenever the screen closes.
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.service.SimpleModeSettingData;

import java.util.HashMap;
import java.util.Map;

/**
 * 简洁模式设置页面
 */
public class SimpleModeSettingActivity extends ActionBarActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    private ActionBar mActionBar;
    
    /**
     * Working copy of the settings: the views are redrawn from these flags, and saveResult copies
     * them into setData.
     */
    private boolean simpleModeEnabled;   // 是否开启简洁模式
    private boolean chapterNameEnabled;  // 是否显示章节名
    private boolean timeEnabled;         // 是否显示电量
    private boolean progressEnabled;     // 是否显示进度

    private ReadSettings readerSettings; // 常规设置字段对象
    
    /**
     * Incoming settings object; saveResult updates it in place and returns it to the caller.
     */
    private SimpleModeSettingData setData;

    /**
     * Key for the data passed in; the result comes back under a different key, simple_mode_param.
     */
    public static final String EXTRA_SET_DATA = "simple_mode_set_data";
    
    View previewLayout;
    
    View preview;
    RelativeLayout previewNotificationBar;
    TextView previewChapterName;
    RelativeLayout previewElectricityLayout;
    ImageView previewElectricityIcon;
    TextView previewElectricityTime;
    TextView previewProgress;
    ImageView previewContent;
    
    View settingLayout;
    TextView settingTitle;
    TextView settingDesc;
    ToggleButton settingToggle;
    View settingLine;
    
    TextView chapterNameText;
    TextView timeText;
    TextView progressText;
    
    TextView previewTitle;
    
    /**
     * Opens the screen for a result; the caller receives the updated SimpleModeSettingData in
     * onActivityResult with the given requestCode.
     */
    public static void start(Activity context, int requestCode,
            SimpleModeSettingData data) {
        Intent intent = new Intent(context, SimpleModeSettingActivity.class);
        intent.putExtra(EXTRA_SET_DATA, data);
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
        ActivityNavigator.afterLaunch();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.norveza.controller.main.R.layout.y4_act_reader_simple_mode_setting);
        
        // Views must be looked up first, because initView, updateTextState and updatePreviewLayout
        // all use them.
        initViews();
        
        readerSettings = ReadSettings.getInstance(this);
        setData = getIntent().getParcelableExtra(EXTRA_SET_DATA);
        // Without an extra, the screen starts from the current ReadSettings values.
        if (setData == null) {
            setData = new SimpleModeSettingData(readerSettings);
        }
        
        simpleModeEnabled = setData.isSimpleMode();
        chapterNameEnabled = setData.isShowChapterName();
        timeEnabled = setData.isShowTime();
        progressEnabled = setData.isShowProgress();
        
        initActionBar();
        
        initView();
        initData();
        updateTextState();
        updatePreviewLayout();
        
        // Listeners are attached last, so setChecked in initView does not fire onCheckedChanged.
        // Opening the screen therefore sends no event and sets no result, and leaving without a
        // change returns the default RESULT_CANCELED.
        bindListeners();
    }
    
    private void initViews() {
        previewLayout = findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_preview_layout);
        preview = findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_preview);
        previewNotificationBar = (RelativeLayout) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_preview_notification_bar);
        previewChapterName = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_preview_chapter_name);
        previewElectricityLayout = (RelativeLayout) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_preview_electricity_layout);
        previewElectricityIcon = (ImageView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_preview_electricity_icon);
        previewElectricityTime = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_preview_electricity_time);
        previewProgress = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_preview_progress);
        previewContent = (ImageView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_preview_content);
        settingLayout = findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_layout);
        settingTitle = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_title);
        settingDesc = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_des);
        settingToggle = (ToggleButton) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_toggle_btn);
        settingLine = findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_line);
        chapterNameText = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_chapter_name_txt);
        timeText = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_time_txt);
        progressText = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_progress_txt);
        previewTitle = (TextView) findViewById(com.norveza.controller.main.R.id.y4_simple_mode_set_preview_title);
    }
    
    /**
     * #initActionBar 初始化ActionBar
     */
    void initActionBar() {
        mActionBar = getBdActionBar();
        mActionBar.setTitle(com.norveza.controller.main.R.string.y4_simple_mode_set_title);
        mActionBar.updateTitleBar();
    }
    
    @SuppressWarnings("deprecation")
    private void initView() {
        settingToggle.setChecked(simpleModeEnabled);
        
        Drawable draw = getResources().getDrawable(com.norveza.controller.main.R.drawable.y4_simple_mode_preview_content_icon_day);
        // The day preview image is tinted with the status text color before it is shown.
        draw = SkinDrawables.tint(draw, SkinDrawables.getColor(R.color.read_page_t3_status_color));
        previewContent.setImageDrawable(draw);
    }
    
    private void initData() {
        
    }
    
    private void updateTextState() {
        // With simple mode off, all three items are disabled and keep their old selected state.
        // Disabled views deliver no clicks, so onClick runs only while simple mode is on.
        if (!simpleModeEnabled) {
            chapterNameText.setEnabled(false);
            timeText.setEnabled(false);
            progressText.setEnabled(false);
        } else {
            chapterNameText.setEnabled(true);
            timeText.setEnabled(true);
            progressText.setEnabled(true);

            // Each item's selected state mirrors its flag, which drives the item's checked look.
            if (chapterNameEnabled) {
                chapterNameText.setSelected(true);
            } else {
                chapterNameText.setSelected(false);
            }
            if (timeEnabled) {
                timeText.setSelected(true);
            } else {
                timeText.setSelected(false);
            }
            if (progressEnabled) {
                progressText.setSelected(true);
            } else {
                progressText.setSelected(false);
            }
        }
    }
    
    private void updatePreviewLayout() {
        // 不显示简洁模式
        if (!simpleModeEnabled) {
            // Off: the preview shows the normal layout whatever the three flags hold, with the
            // chapter name shown, the battery bottom-left and the progress bottom-right.
            previewChapterName.setVisibility(View.VISIBLE);
            // A 10 dp margin is converted to pixels for the current screen density.
            int padding = DisplayUtils.dip2px(this, 10.0F);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(padding, padding, padding, padding);
            previewElectricityLayout.setLayoutParams(params);
            previewElectricityLayout.setVisibility(View.VISIBLE);
            
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.setMargins(padding, padding, padding, padding);
            previewProgress.setLayoutParams(params1);
            previewProgress.setVisibility(View.VISIBLE);
            
        } else {
            if (chapterNameEnabled) {
                previewChapterName.setVisibility(View.VISIBLE);
            } else {
                previewChapterName.setVisibility(View.GONE);
            }
            
            if (timeEnabled) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The battery position depends on the other two items. With chapter name and
                // progress also on, it sits bottom-left. With chapter name on but progress off, it
                // moves below the bar on the right. Without chapter name, it sits below the bar on
                // the left.
                if (chapterNameEnabled && progressEnabled) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    if (chapterNameEnabled && !progressEnabled) {
                        params.addRule(RelativeLayout.BELOW, R.id.y4_simple_mode_preview_notification_bar);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        params.addRule(RelativeLayout.BELOW, R.id.y4_simple_mode_preview_notification_bar);
                    }
                }
                
                int padding = DisplayUtils.dip2px(this, 10.0F);
                params.setMargins(padding, padding, padding, padding);
                previewElectricityLayout.setLayoutParams(params);
                previewElectricityLayout.setVisibility(View.VISIBLE);
            } else {
                previewElectricityLayout.setVisibility(View.GONE);
            }
            
            if (progressEnabled) {
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Progress goes bottom-right only when chapter name and battery are both on;
                // otherwise it sits below the bar on the right. For example, battery and progress
                // on without chapter name puts both below the bar, battery on the left and
                // progress on the right.
                if (chapterNameEnabled && timeEnabled) {
                    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    params1.addRule(RelativeLayout.BELOW, R.id.y4_simple_mode_preview_notification_bar);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                
                int padding = DisplayUtils.dip2px(this, 10.0F);
                params1.setMargins(padding, padding, padding, padding);
                previewProgress.setLayoutParams(params1);
                previewProgress.setVisibility(View.VISIBLE);
            } else {
                previewProgress.setVisibility(View.GONE);
            }
        }
        
    }
    
    private void bindListeners() {
        chapterNameText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        progressText.setOnClickListener(this);
        
        settingToggle.setOnCheckedChangeListener(this);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.y4_simple_mode_chapter_name_txt) {
            // 另外两项都已开启时，点击改为关闭简洁模式
            if (timeEnabled && progressEnabled) {
                // This happens whether chapter name is on or off, so clicks never leave all three
                // items selected. Unchecking the toggle fires onCheckedChanged, which redraws,
                // saves and logs.
                settingToggle.setChecked(false);
            } else {
                // Flips the flag, then redraws and saves before logging. The event's status is the
                // new value, 1 for shown and 0 for hidden, and item 1 marks the chapter name.
                chapterNameEnabled = !chapterNameEnabled;
                updatePreviewLayout();
                updateTextState();
                saveResult();
                
                HashMap<String, String> statisticsData = new HashMap<String, String>();
                statisticsData.put("item", "1");
                statisticsData.put("status", chapterNameEnabled ? "1" : "0");
                onStatisticsEvent("SimpleModeSettingActivity", "r_sm_s3", statisticsData);
            }
        } else if (v.getId() == R.id.y4_simple_mode_time_txt) {
            // Same rule as for chapter name: with the other two on, the click switches simple mode
            // off instead of flipping the battery item.
            if (chapterNameEnabled && progressEnabled) {
                settingToggle.setChecked(false);
            } else {
                timeEnabled = !timeEnabled;
                updatePreviewLayout();
                updateTextState();
                saveResult();
                
                HashMap<String, String> statisticsData = new HashMap<String, String>();
                // Item 2 marks the battery and time entry.
                statisticsData.put("item", "2");
                statisticsData.put("status", timeEnabled ? "1" : "0");
                onStatisticsEvent("SimpleModeSettingActivity", "r_sm_s3", statisticsData);
            }
        } else if (v.getId() == R.id.y4_simple_mode_progress_txt) {
            // Same rule again for progress, which is item 3 in the event.
            if (timeEnabled && chapterNameEnabled) {
                settingToggle.setChecked(false);
            } else {
                progressEnabled = !progressEnabled;
                updatePreviewLayout();
                updateTextState();
                saveResult();
                
                HashMap<String, String> statisticsData = new HashMap<String, String>();
                statisticsData.put("item", "3");
                statisticsData.put("status", progressEnabled ? "1" : "0");
                onStatisticsEvent("SimpleModeSettingActivity", "r_sm_s3", statisticsData);
            }
        } 
        
    }

    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Also reached from onClick when it unchecks the toggle; CompoundButton only calls back
        // when the checked state actually changes.
        if (v.getId() == R.id.y4_simple_mode_set_toggle_btn) {
            simpleModeEnabled = isChecked;
            onStatisticsEvent("SimpleModeSettingActivity", simpleModeEnabled ? "r_sm_s1" : "r_sm_s2", null);
            updateTextState();
            updatePreviewLayout();
            saveResult();
        }
    }
    
    private void saveResult() {
        // Reuses the launching intent, so the result still carries the original extras alongside
        // the updated data.
        Intent intent = getIntent();
        setData.setSimpleMode(simpleModeEnabled);
        setData.setShowProgress(progressEnabled);
        setData.setShowChapterName(chapterNameEnabled);
        setData.setShowTime(timeEnabled);
        intent.putExtra("simple_mode_param", setData);
        // Called after every change, so the state current when the screen finishes is what the
        // caller receives.
        setResult(Activity.RESULT_OK, intent);
    }
    
    /**
     * data may be null, as in onCheckedChanged, and is passed straight to StatisticsAgent.onEvent.
     */
    public void onStatisticsEvent(String pageName, String eventKey, Map<String, String> data) {
        StatisticsAgent.onEvent(pageName, eventKey, data);
    }
}
