package com.norveza.writer.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.common.Logger;
import com.norveza.controller.main.R;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.label.adapter.LabelEditAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The labels of a writer's book: one class (orientation) and its tags, from the label list. Saving
 * returns classId, tags, bindBookId and bindBookName (request code 129) and tells the listener
 * given to {@link #launch(Activity, WriterBookInfoBean, LabelSelectListener)}.
 */
public class WriterLabelActivity extends ActionBarActivity implements LabelListener {

    public static final int REQUEST_CODE = 129;

    private static final String KEY_LISTENER = "writerLabelListener";

    private static final int MENU_SAVE = 1;

    private final List<LabelItem> mItems = new ArrayList<LabelItem>();

    private String mBindBookId;

    private String mBindBookName;

    public static void launch(Activity activity, int classId, String tags, String bindBookId,
            String bindBookName) {
        Intent intent = new Intent(activity, WriterLabelActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("tags", tags);
        intent.putExtra("bindBookId", bindBookId);
        intent.putExtra("bindBookName", bindBookName);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void launch(Activity activity, WriterBookInfoBean book, LabelSelectListener listener) {
        Logger.put(KEY_LISTENER, listener);
        launch(activity, book.getClassId(), book.getTags(), book.getBindBookId(), book.getBindBookName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.writer_label_title));
        Intent intent = getIntent();
        int classId = intent.getIntExtra("classId", 0);
        String tags = intent.getStringExtra("tags");
        List<String> checkedTags = TextUtils.isEmpty(tags)
                ? new ArrayList<String>() : Arrays.asList(tags.split(","));
        mBindBookId = intent.getStringExtra("bindBookId");
        mBindBookName = intent.getStringExtra("bindBookName");

        LabelManager labelManager = new LabelManager();
        labelManager.loadLabels(this);
        int checkedCount = 0;
        for (LabelClassBean labelClass : labelManager.getClassList()) {
            LabelItem item = new LabelItem();
            item.setType(-1);
            item.setTagCode(labelClass.getClassId());
            item.setTagName(labelClass.getClassName());
            item.setChecked(labelClass.getClassId() == classId);
            checkedCount += item.isChecked() ? 1 : 0;
            mItems.add(item);
        }
        for (LabelTagBean tag : labelManager.getTagList()) {
            LabelItem item = new LabelItem();
            item.setType(1);
            item.setTagCode(tag.getTagId());
            item.setTagName(tag.getTagName());
            item.setChecked(checkedTags.contains(tag.getTagName()));
            checkedCount += item.isChecked() ? 1 : 0;
            mItems.add(item);
        }
        LabelEditAdapter adapter = new LabelEditAdapter(this);
        adapter.setItems(mItems);
        adapter.setListener(this);
        adapter.setCheckedCount(checkedCount);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        ActionMenuItem save = new ActionMenuItem(this, MENU_SAVE, getString(R.string.writer_label_save));
        save.setAlwaysShow(true);
        actionBar.addMenuItem(save);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        if (item.getItemId() != MENU_SAVE) {
            super.onOptionsMenuItemSelected(item);
            return;
        }
        int classId = 0;
        List<String> tags = new ArrayList<String>();
        for (LabelItem label : mItems) {
            if (!label.isChecked()) {
                continue;
            }
            if (label.getType() == -1) {
                classId = label.getTagCode();
            } else {
                tags.add(label.getTagName());
            }
        }
        String[] tagNames = tags.toArray(new String[tags.size()]);
        Intent data = new Intent();
        data.putExtra("classId", classId);
        data.putExtra("tags", tagNames);
        data.putExtra("bindBookId", mBindBookId);
        data.putExtra("bindBookName", mBindBookName);
        setResult(RESULT_OK, data);
        LabelSelectListener listener = (LabelSelectListener) Logger.get(KEY_LISTENER);
        Logger.put(KEY_LISTENER, null);
        if (listener != null) {
            listener.onLabelSelected(classId, tagNames, mBindBookId, mBindBookName);
        }
        finish();
    }

    @Override
    public void onLabelsChanged() {
    }

    @Override
    public void onLabelRemoved(int position) {
    }

    @Override
    public void onLabelChecked(boolean isClass, boolean special, int position, boolean checked, int type) {
    }

    @Override
    public void onCheckedCountChanged(int type, int classCount, int tagCount, int totalCount) {
    }
}
