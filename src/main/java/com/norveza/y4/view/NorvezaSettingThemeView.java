/*
 * Shows a horizontal list of reading themes and loads the tapped theme's skin through SkinManager.
 * bindDialog must run first; until then setTheme does nothing. The dialog's window, or null when
 * no dialog is bound, is passed both to the load callback and to the presenter's skin target. On a
 * successful load the callback redraws the list, refreshes the reader skin and reapplies
 * brightness. A statistics event is sent only when the switch crosses between a custom skin and a
 * non-custom one.
 */
package com.norveza.y4.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norveza.activity.personal.brightness.BrightnessSetView;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.manager.SkinManager;
import com.norveza.skin.manager.SkinRequestBuilder;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.theme.ReadSkinHelper;

/**
 * 阅读页菜单中的主题选择
 */
public class NorvezaSettingThemeView extends LinearLayout
        implements AdapterView.OnItemClickListener {

    private ReaderPresenter mReaderPresenter;
    private Dialog mDialog;

    private HorizontialListView themeList;
    private ThemeAdapter themeAdapter;

    public NorvezaSettingThemeView(Context context) {
        super(context);
        init();
    }

    public NorvezaSettingThemeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorvezaSettingThemeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void bindDialog(Dialog dialog, ReaderPresenter presenter) {
        mDialog = dialog;
        mReaderPresenter = presenter;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.y4_view_reader_menu_theme, this, true);

        themeList = (HorizontialListView) findViewById(R.id.y4_view_menu_setting_theme_list);

        themeAdapter = new ThemeAdapter(getContext());
        themeList.setAdapter(themeAdapter);
        themeList.setOnItemClickListener(this);
    }

    /**
     * 选择主题
     */
    private void setTheme(int position) {
        if (mReaderPresenter != null) {
            Window window = null;
            if (mDialog != null) {
                window = mDialog.getWindow();
            }
            SkinManager.SkinLoadCallback callback = new SkinManager.SkinLoadCallback(window,
                    mReaderPresenter.createSkinTarget(window)) {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    themeAdapter.notifyDataSetChanged();
                    mReaderPresenter.refreshReaderSkin();
                    BrightnessSetView.refreshBrightness(NorvezaSettingThemeView.this.getContext());
                }
            };
            ThemeAdapter.ThemeItem item = themeAdapter.getThemeItem(position);
            if (item != null) {
                SkinManager.load(SkinRequestBuilder.build(item.skin), callback);
                int oldSkinId = ReadSkinHelper.getCurrentSkinId();
                int newSkinId = item.skin.getSkinId();
                // Compares the skin read from ReadSkinHelper with the tapped one. A
                // custom-to-custom or plain-to-plain switch sends no event.
                if (SkinConfig.isCustomSkin(oldSkinId) && !SkinConfig.isCustomSkin(newSkinId)) {
                    StatisticsAgent.onEvent("ReadActivity", "r_c_s_c_t_l");
                } else if (!SkinConfig.isCustomSkin(oldSkinId) && SkinConfig.isCustomSkin(newSkinId)) {
                    StatisticsAgent.onEvent("ReadActivity", "r_c_s_c_t_n");
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        setTheme(i);
    }
}
