/*
 * Lets an author pick a class, tags and a bound book for a book, then hands the choice back.
 * onCreate turns the asset labels into LabelItems in class, style and genre groups and marks the
 * ones matching the incoming classId and tag ids; the checked items seed the selected grid as the
 * same objects, not copies. A check in a group goes through onLabelChecked to the selected
 * adapter, and onLabelsChanged then derives every group's checked flags again from the selected
 * list. Save collects the selected codes into the activity result and hands them to a listener
 * that launch stored via Logger under KEY_LISTENER.
 */
package com.norveza.writer.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.common.Logger;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.label.adapter.BindBookAdapter;
import com.norveza.writer.label.adapter.LabelAdapter;
import com.norveza.writer.label.adapter.LabelEditAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The labels of a writer's book: one class, up to three style and three genre tags (ids), shown in
 * the book's seven label slots, and the bound book from the user's shelf. Saving returns classId,
 * tags, bindBookId and bindBookName (request code 129) and tells the listener
 * given to {@link #launch(Activity, WriterBookInfoBean, LabelSelectListener)}.
 */
public class WriterLabelActivity extends ActionBarActivity implements LabelListener {

    /**
     * The code passed to startActivityForResult, which the launching activity can match when the
     * result comes back.
     */
    public static final int REQUEST_CODE = 129;

    /**
     * launch stores the listener under this key with Logger.put; save reads it with Logger.get,
     * and both save and back reset it to null.
     */
    private static final String KEY_LISTENER = "writerLabelListener";

    private static final int MENU_SAVE = 1;

    /**
     * The book's current labels: the list that onLabelsChanged copies into the three group
     * adapters.
     */
    private LabelAdapter mSelectedAdapter;

    private LabelEditAdapter mClassAdapter;

    private LabelEditAdapter mStyleAdapter;

    private LabelEditAdapter mGenreAdapter;

    private TextView mBindBookView;

    /**
     * Start from the intent and change only when a shelf book is tapped; if none is tapped they
     * are returned as they came in.
     */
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

    /**
     * Stores the listener before the activity starts so the new instance can find it; book must be
     * non-null because its getters are called.
     */
    public static void launch(Activity activity, WriterBookInfoBean book, LabelSelectListener listener) {
        Logger.put(KEY_LISTENER, listener);
        launch(activity, book.getClassId(), book.getTags(), book.getBindBookId(), book.getBindBookName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writer_label);
        setActionBarTitle(getString(R.string.writer_label_title));
        Intent intent = getIntent();
        // Defaults to 0 when no extra is present, so no class starts checked unless one has id 0.
        int classId = intent.getIntExtra("classId", 0);
        String tags = intent.getStringExtra("tags");
        // Tags arrive as one comma-separated string of ids, so "3,12" gives ["3","12"]; matching
        // uses String.valueOf(tagId), so a padded entry such as " 12" would not match.
        List<String> checkedTags = TextUtils.isEmpty(tags)
                ? new ArrayList<String>() : Arrays.asList(tags.split(","));
        mBindBookId = intent.getStringExtra("bindBookId");
        mBindBookName = intent.getStringExtra("bindBookName");

        LabelManager labelManager = new LabelManager();
        // Loads the asset on the calling thread; an unreadable asset leaves all three groups
        // empty.
        labelManager.loadLabels(this);
        List<LabelItem> classes = new ArrayList<LabelItem>();
        List<LabelItem> styles = new ArrayList<LabelItem>();
        List<LabelItem> genres = new ArrayList<LabelItem>();
        List<LabelItem> selected = new ArrayList<LabelItem>();
        for (LabelClassBean labelClass : labelManager.getClassList()) {
            // Classes are given type -1, and a class starts checked when its id equals the book's
            // classId.
            addItem(-1, labelClass.getClassId(), labelClass.getClassName(),
                    labelClass.getClassId() == classId, classes, selected);
        }
        for (LabelTagBean tag : labelManager.getTagList()) {
            // Type 2 tags go to genres and every other type goes to styles; a tag starts checked
            // when its id string is among the incoming tags.
            addItem(tag.getType(), tag.getTagId(), tag.getTagName(),
                    checkedTags.contains(String.valueOf(tag.getTagId())), tag.getType() == 2 ? genres : styles, selected);
        }
        mSelectedAdapter = new LabelAdapter(this);
        mSelectedAdapter.setListener(this);
        // The selected list holds the same LabelItem instances as the groups, which is what lets
        // onLabelsChanged find them with contains.
        mSelectedAdapter.replaceItems(selected);
        ((GridView) findViewById(R.id.writer_label_selected)).setAdapter(mSelectedAdapter);
        mClassAdapter = editAdapter(R.id.writer_label_class, classes);
        mStyleAdapter = editAdapter(R.id.writer_label_style, styles);
        mGenreAdapter = editAdapter(R.id.writer_label_genre, genres);
        // Called once here so that the genre group's visibility and the groups' checked counts
        // match the starting selection.
        onLabelsChanged();

        // The books on the user's shelf are the ones a book can be bound to.
        List<BindBook> books = new ArrayList<BindBook>();
        // Every bookmark becomes a BindBook; the list is built only here, so shelf changes made
        // later do not appear in it.
        for (BookMarkInfo info : BookshelfManager.getInstance().getBookMarkList()) {
            BindBook book = new BindBook();
            book.setBookId(info.getBookId());
            book.setTitle(info.getBookName());
            book.setAuthor(info.getAuthor());
            books.add(book);
        }
        BindBookAdapter bookAdapter = new BindBookAdapter(this);
        bookAdapter.setBooks(books);
        mBindBookView = (TextView) findViewById(R.id.writer_label_bind_book);
        // Shows the current bound book name, or formats an empty name when none was passed in.
        mBindBookView.setText(getString(R.string.writer_label_bind_book, TextUtils.isEmpty(mBindBookName) ? "" : mBindBookName));
        ListView bookList = (ListView) findViewById(R.id.writer_label_books);
        bookList.setAdapter(bookAdapter);
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only changes the pending binding; nothing is returned until save.
                BindBook book = (BindBook) parent.getItemAtPosition(position);
                mBindBookId = book.getBookId();
                mBindBookName = book.getTitle();
                mBindBookView.setText(getString(R.string.writer_label_bind_book, mBindBookName));
            }
        });
    }

    /**
     * Always adds the item to its group, and to selected only when it is checked, so selected
     * keeps the asset's order of classes first, then tags.
     */
    private static void addItem(int type, int code, String name, boolean checked, List<LabelItem> group,
            List<LabelItem> selected) {
        LabelItem item = new LabelItem();
        item.setType(type);
        item.setTagCode(code);
        item.setTagName(name);
        item.setChecked(checked);
        group.add(item);
        if (checked) {
            selected.add(item);
        }
    }

    private LabelEditAdapter editAdapter(int gridId, List<LabelItem> items) {
        LabelEditAdapter adapter = new LabelEditAdapter(this);
        adapter.setItems(items);
        adapter.setListener(this);
        ((GridView) findViewById(gridId)).setAdapter(adapter);
        return adapter;
    }

    /** Leaving without saving drops the listener, so that no later save reaches it. */
    @Override
    public void onBackPressed() {
        // Resetting the stored listener means a screen left with back never leaves a listener for
        // a later save to call.
        Logger.put(KEY_LISTENER, null);
        super.onBackPressed();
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
        // Any item other than save is handed to the base class.
        if (item.getItemId() != MENU_SAVE) {
            super.onOptionsMenuItemSelected(item);
            return;
        }
        int classId = 0;
        List<String> tags = new ArrayList<String>();
        // The last type -1 item supplies classId (0 if there is none), and each item with a
        // positive type adds its code; type -2 slots and other non-positive types are skipped.
        for (LabelItem label : mSelectedAdapter.getItems()) {
            if (label.getType() == -1) {
                classId = label.getTagCode();
            } else if (label.getType() > 0) {
                tags.add(String.valueOf(label.getTagCode()));
            }
        }
        // Tags go back as a String[] of ids, unlike the comma-separated string that came in.
        String[] tagNames = tags.toArray(new String[tags.size()]);
        Intent data = new Intent();
        data.putExtra("classId", classId);
        data.putExtra("tags", tagNames);
        data.putExtra("bindBookId", mBindBookId);
        data.putExtra("bindBookName", mBindBookName);
        setResult(RESULT_OK, data);
        // The listener is read and then reset before it is called, so one stored listener fires at
        // most once.
        LabelSelectListener listener = (LabelSelectListener) Logger.get(KEY_LISTENER);
        Logger.put(KEY_LISTENER, null);
        if (listener != null) {
            listener.onLabelSelected(classId, tagNames, mBindBookId, mBindBookName);
        }
        finish();
    }

    /** The groups show as checked what the book's labels hold; genres only under an orientation class. */
    @Override
    public void onLabelsChanged() {
        List<LabelItem> selected = mSelectedAdapter.getItems();
        boolean orientation = false;
        for (LabelItem item : selected) {
            // True when any selected label has code 100 or 111, whatever its type; this alone
            // decides whether the genre group is shown.
            orientation |= item.getTagCode() == 100 || item.getTagCode() == 111;
        }
        findViewById(R.id.writer_label_genre_group).setVisibility(orientation ? View.VISIBLE : View.GONE);
        for (LabelEditAdapter adapter : new LabelEditAdapter[]{mClassAdapter, mStyleAdapter, mGenreAdapter}) {
            int count = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                LabelItem item = (LabelItem) adapter.getItem(i);
                // LabelItem does not override equals, so contains compares identity and matches
                // only the shared instances created in onCreate.
                item.setChecked(selected.contains(item));
                count += item.isChecked() ? 1 : 0;
            }
            // Each group gets its own count; for example, one checked class and two checked styles
            // give 1 and 2.
            adapter.setCheckedCount(count);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLabelRemoved(int position) {
    }

    /** A label checked or unchecked in a group is added to or removed from the book's labels. */
    @Override
    public void onLabelChecked(boolean isClass, boolean special, int position, boolean checked, int type) {
        // type picks the group the same way onCreate split them (-1 class, 2 genre, anything else
        // style), and position indexes that group's adapter.
        LabelEditAdapter adapter = type == -1 ? mClassAdapter : type == 2 ? mGenreAdapter : mStyleAdapter;
        mSelectedAdapter.updateTag((LabelItem) adapter.getItem(position), checked);
        onLabelsChanged();
    }

    @Override
    public void onCheckedCountChanged(int type, int classCount, int tagCount, int totalCount) {
    }
}
