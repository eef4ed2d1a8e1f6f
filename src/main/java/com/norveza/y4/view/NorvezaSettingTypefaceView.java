/*
 * Lists every font reported by ReadSettingPresenter in a vertical ListView, and applies the tapped
 * font when its download state is 5. bindPresenter must run before refreshLayout, refreshTypeface
 * or a click, because those dereference fontProvider, mReaderPresenter and list without null
 * checks. refreshLayout also sets the list container's height from one of two dimension resources,
 * chosen by whether the settings support scroll mode. currentTypeface stays null until
 * refreshTypeface runs, so the first refreshLayout passes a null typeface to the adapter.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.controller.main.R;
import com.norveza.y4.TypefaceAdapter;
import com.norveza.y4.model.service.ReaderPresenter;
import com.norveza.y4.model.domain.FontItem;
import com.norveza.y4.model.domain.ReadSettings;

import java.util.List;

/**
 * 更多字体
 */
public class NorvezaSettingTypefaceView extends LinearLayout implements AdapterView.OnItemClickListener {

    private ReadSettingPresenter fontProvider;
    private TypefaceAdapter adapter;

    private ListView listView;
    private View listContainer;

    private ReaderPresenter mReaderPresenter;

    private List<FontItem> list;
    private Typeface currentTypeface;

    private int verticalListHeight;
    private int horizontalListHeight;

    public NorvezaSettingTypefaceView(Context context) {
        super(context);
        init(context);
    }

    public NorvezaSettingTypefaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NorvezaSettingTypefaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.y4_view_stub_menu_typeface, this, true);

        listContainer = findViewById(R.id.y4_view_menu_typeface_lin);

        listView = (ListView) findViewById(R.id.y4_view_typeface_listview);
        adapter = new TypefaceAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Both heights are read once here. refreshLayout picks verticalListHeight when scroll is
        // supported, and horizontalListHeight otherwise.
        verticalListHeight = context.getResources().getDimensionPixelSize(R.dimen.typeface_list_ver_h);
        horizontalListHeight = context.getResources().getDimensionPixelSize(R.dimen.typeface_list_hor_h);
    }

    public void bindPresenter(ReaderPresenter presenter, ReadSettingPresenter provider) {
        mReaderPresenter = presenter;
        fontProvider = provider;
        adapter.setPresenter(fontProvider);
        refreshLayout();
    }

    public void refreshLayout() {
        list = fontProvider.getFontList();
        // When the provider returns null, the adapter keeps its previous data, but the container
        // height is still updated.
        if (null != list) {
            listView.setVisibility(View.VISIBLE);
            adapter.setData(list, currentTypeface);
            adapter.notifyDataSetChanged();
        }
        ReadSettings.SettingsData settingsData = mReaderPresenter.getSettingsData();
        ViewGroup.LayoutParams params = listContainer.getLayoutParams();
        if (settingsData.isScrollSupported()) {
            params.height = verticalListHeight;
        } else {
            params.height = horizontalListHeight;
        }
        listContainer.setLayoutParams(params);
    }

    public void refreshTypeface() {
        // Reloads both the list and the current typeface, so the adapter can mark the active font
        // after a change.
        list = fontProvider.getFontList();
        currentTypeface = fontProvider.getTypeface();
        adapter.setData(list, currentTypeface);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position indexes the list last loaded by refreshLayout or refreshTypeface; items
        // with any download state other than 5 are ignored.
        if (adapterView.getId() == R.id.y4_view_typeface_listview
                && list.get(position).getDownloadState() == 5) {
            // A false return from applyFontAt shows the download-failure message instead of
            // redrawing the list.
            if (fontProvider.applyFontAt(position)) {
                adapter.notifyDataSetChanged();
            } else {
                mReaderPresenter.showMsg(getResources().getString(R.string.font_download_fail));
            }
        }
    }
}
