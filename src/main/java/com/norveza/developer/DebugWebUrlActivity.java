/*
 * Shows every URL mapping held by UrlMappingStore and lets a tester edit the mapped side of each.
 * initView copies the store's map into UrlEntry objects and hands them to a BaseListAdapter whose
 * rows are UrlItemViews. A row's button opens a dialog whose text box is prefilled with the
 * current mapped URL; confirming updates the row text, the entry and the store, in that order,
 * while cancelling changes nothing. Only values are edited here; the original URLs, the keys, stay
 * as they are.
 */
package com.norveza.developer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.base.model.mapping.UrlMappingStore;
import com.norveza.controller.main.R;
import com.norveza.developer.DebugPanel.TextInputCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * webview url 映射
 *
 */
public class DebugWebUrlActivity extends ActionBarActivity {
    private ListView mListView;

    private UrlAdapter urlAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, DebugWebUrlActivity.class);
        ActivityNavigator.startActivity(context, intent);
        ActivityNavigator.applyOpenTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_debug_weburl);

        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        // The adapter is attached empty; setList at the end of this method fills it with the
        // mappings.
        urlAdapter = new UrlAdapter();
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setAdapter(urlAdapter);

        List<UrlEntry> data = new ArrayList<UrlEntry>();
        // Row order follows the map's iteration order; no sorting is done.
        Map<String, String> urls = UrlMappingStore.getUrlMappings();
        Set<Entry<String, String>> entrys = urls.entrySet();
        for (Entry<String, String> entry : entrys) {
            String originUrl = entry.getKey();
            String mapUrl = entry.getValue();
            UrlEntry urlEntry = new UrlEntry(originUrl, mapUrl);
            data.add(urlEntry);
        }
        urlAdapter.setList(data);
    }

    /**
     * 映射实体
     */
    private static class UrlEntry {
        private String originalUrl;

        /**
         * Replaced after a confirmed edit, so a recycled row opens the dialog with the latest
         * value.
         */
        private String mappedUrl;

        public UrlEntry(String originalUrl, String mappedUrl) {
            super();
            this.originalUrl = originalUrl;
            this.mappedUrl = mappedUrl;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }

        public String getMappedUrl() {
            return mappedUrl;
        }

        public void setMappedUrl(String mappedUrl) {
            this.mappedUrl = mappedUrl;
        }

    }

    /**
     * webview映射视图
     */
    private static class UrlItemView extends RelativeLayout {
        private TextView originUrlView, mapUrlView;
        private TextView actionButton;
        /**
         * Context the dialog is built with; set once in init.
         */
        private Context mContext;

        public UrlItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            mContext = context;
            LayoutInflater.from(context).inflate(R.layout.view_debug_weburl, this);
            originUrlView = (TextView) findViewById(R.id.origin_url);
            mapUrlView = (TextView) findViewById(R.id.map_url);
            actionButton = (TextView) findViewById(R.id.btn);
        }

        /**
         * Runs each time the row is shown and replaces the button's listener, so the listener
         * always refers to the entry shown now.
         */
        public void bind(final UrlEntry entry) {
            final String originUrl = entry.getOriginalUrl();
            final String mapUrl = entry.getMappedUrl();
            originUrlView.setText(originUrl);
            mapUrlView.setText(mapUrl);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The original URL is the dialog title, and the entry's current mapped URL is
                    // its starting text.
                    showEditDialog(originUrl, entry.getMappedUrl(), new TextInputCallback() {

                        @Override
                        public void onTextEntered(String text) {
                            // The entry is updated along with the view and the store so that the
                            // next opening of the dialog starts from the new text.
                            mapUrlView.setText(text);
                            entry.setMappedUrl(text);
                            UrlMappingStore.saveUrlMapping(originUrl, text);
                        }
                    });
                }
            });
        }

        /**
         * Builds a 120dp-high edit box with 10dp padding and 5dp side margins inside a dialog;
         * title is the dialog title and def the starting text.
         */
        private void showEditDialog(String title, String def, final TextInputCallback callback) {
            final int padding = CommonUtils.dip2px(mContext, 10.0f);
            FrameLayout editLayout = new FrameLayout(mContext);
            final EditText editText = new EditText(mContext);
            // The fixed android.R.id.edit id lets the positive button find this box again through
            // the dialog's content view.
            editText.setId(android.R.id.edit);
            editText.setGravity(Gravity.TOP);

            editText.setText(def);
            // def.length() places the cursor after the starting text, so def must not be null.
            editText.setSelection(def.length());
            editText.setPadding(padding, padding, padding, padding);
            editText.setBackgroundColor(getResources().getColor(R.color.day_edit_text_bg));
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(mContext,
                            120.0f));
            params.leftMargin = DisplayUtils.dip2px(mContext, 5.0f);
            params.rightMargin = params.leftMargin;
            editLayout.addView(editText, params);

            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(mContext);
            // The dialog is set not cancelable, and each button dismisses it explicitly.
            builder.setContentView(editLayout).setTitle(title).setCancelable
                    (false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog2 newDialog = (AlertDialog2) dialog;
                    View rootView = newDialog.getContentView();
                    EditText editText = (EditText) rootView.findViewById(android.R.id.edit);
                    String newText = editText.getText().toString();
                    // With a null callback the entered text is dropped, but the dialog still
                    // closes.
                    if (callback != null) {
                        callback.onTextEntered(newText);
                    }
                    dialog.dismiss();
                }
            }).show();
        }
    }

    private static class UrlAdapter extends BaseListAdapter<UrlEntry> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get full-width, wrap-height list params; every row, new or recycled, is
            // then bound to the entry at this position.
            if (convertView == null) {
                convertView = new UrlItemView(parent.getContext());
                convertView
                        .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            UrlItemView itemView = (UrlItemView) convertView;
            itemView.bind(getItem(position));
            return convertView;
        }
    }
}
