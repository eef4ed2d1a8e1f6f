/*
 * Shows the writer's recycle bin of chapters and lets the user restore one to draft or delete it
 * for good. loadTrashData chains UI-thread and worker-thread tasks. It shows the trash from the
 * local database first, then merges it with the server list when online, sorts it, redraws and
 * saves the result. A long press or onChapterSelected stores selectedChapter and opens the action
 * dialog. Its choices set that chapter's status and call syncChapterStatus, which drops the row at
 * once, submits the change and writes the status and modify flag to the database. The chapters
 * field is the list shown and acted on.
 */
package com.norveza.writer.writerlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.MainActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.action.ActionDialogBuilder;
import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.android.ui.dialog.action.ActionDialogListener;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.EditableBaseActivity;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.edit.WriterPublishChapterResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriterTrashActivity extends EditableBaseActivity implements
        View.OnClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "WriterTrashActivity";

    private TextView restoreView;
    private TextView deleteView;

    private ImageView splitLine;
    private LinearLayout editBar;
    private WriterTrashAdapter adapter;
    /**
     * The list shown and acted on. loadTrashData replaces it, syncChapterStatus removes rows from
     * it, and select-all and edit mode read it; null or empty shows the empty view.
     */
    private List<WriterTrashItem> chapters;
    private EmptyView mEmptyView;
    private List<ActionDialogItem> actionItems;
    private ListView listView;
    private WriterListRepository dataManager;
    private AlertDialog2 mSqAlertDialog;
    /**
     * Chapter the action dialog and delete confirmation act on, set by a long press or
     * onChapterSelected before the dialog opens.
     */
    private WriterTrashItem selectedChapter;
    /**
     * Cleared each time the action dialog opens; only the multi-delete branch of showDeleteConfirm
     * reads it.
     */
    private List<WriterTrashItem> selectedChapters = new ArrayList<>();

    /**
     * Trash chapters read from the local database by loadTrashData; the list used as it is when
     * there is no network.
     */
    private List<WriterTrashItem> trashChapters = new ArrayList<>();

    /**
     * Request code startTrash passes, so the caller can match this screen's result.
     */
    public static final int requestCode = 105;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_original_trash);
        // The result is set to OK up front, so the caller receives RESULT_OK when this screen
        // finishes.
        setResult(Activity.RESULT_OK);
        dataManager = new WriterListRepository();
        initView();
        // Starts outside edit mode, so the edit bar and split line stay hidden while the load
        // queued in initView runs.
        updateEditMode(false);
    }

    private void initView() {
        setActionBarTitle(getString(R.string.history_trash));
        mEmptyView = (EmptyView) findViewById(R.id.act_originaltrash_emptyview);
        mEmptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's button leaves the bin for the main screen's writer tab and
                // closes this screen.
                MainActivity.startWithTab(WriterTrashActivity.this, "tag_writer");
                finish();
            }
        });
        mEmptyView.setIconImage(R.drawable.image_recycle);
        mEmptyView.setEmptyText(getString(R.string.have_no_rubbish));
        mEmptyView.setButtonText(getString(R.string.trash_go_back_writing));

        deleteView = (TextView) findViewById(R.id.trash_delete_tv);
        restoreView = (TextView) findViewById(R.id.trash_restore_tv);
        splitLine = (ImageView) findViewById(R.id.trash_split_line);
        editBar = (LinearLayout) findViewById(R.id.trash_edit);

        listView = (ListView) findViewById(R.id.act_trash);
        adapter = new WriterTrashAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        deleteView.setOnClickListener(this);
        restoreView.setOnClickListener(this);
        setShowCustomActionButton(true);

        loadTrashData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void endEdit() {
        super.endEdit();
    }

    @Override
    public void onSelectedAllClicked(boolean isSelected) {
        super.onSelectedAllClicked(isSelected);
        // Select all marks every loaded chapter with the given state, then redraws; with no
        // chapters only the base class reacts.
        if (chapters != null && !chapters.isEmpty()) {
            for (WriterTrashItem chapter : chapters) {
                chapter.setSelect(isSelected);
            }
        }
        refreshView();
    }

    @Override
    protected void onEditableChanged(boolean isEditable) {
        updateEditMode(isEditable);
    }

    private void updateEditMode(boolean isEditable) {
        // The edit bar and its split line show only in edit mode with at least one chapter, so an
        // empty bin keeps them hidden even while editing.
        if (isEditable && chapters != null && !chapters.isEmpty()) {
            splitLine.setVisibility(View.VISIBLE);
            editBar.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
        }
        adapter.setItems(chapters);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void refreshView() {
        dismissLoadingView();
        dismissNetErrorView();
        // With chapters, the list shows and the empty view hides. With none, the empty view shows,
        // and without a network the net error view is shown too, whose retry reruns the load.
        if (chapters != null && !chapters.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            mEmptyView.dismiss();
            adapter.setItems(chapters);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            mEmptyView.show();
            if (!NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
                showNetErrorView();
            }
        }
    }

    /**
     * Opens the same action dialog as a long press, for the chapter passed in.
     */
    public void onChapterSelected(WriterTrashItem chapterInfo) {
        this.selectedChapter = chapterInfo;
        showActionDialog();
    }

    private void loadTrashData() {
        // A fresh empty list is set first, so the screen reads as empty until the merge task
        // assigns the loaded list.
        chapters = new ArrayList<>();
        // The tasks are added in this order, each marked for the UI thread or a worker thread:
        // loader, database read, early display of local rows, merge and sort, redraw, save.
        TaskManager manager = new TaskManager(CommonUtils.buildTaskName("writeHistory"));
        manager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {
                showTransparentLoadingView(getString(R.string.writer_loading));
                return tkData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {
                trashChapters = WriterBookDao.queryTrashChapters();
                return tkData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {
                // Local rows are put in the adapter before any network call, so the bin fills
                // without waiting for the server.
                adapter.setItems(trashChapters);
                adapter.notifyDataSetChanged();
                return tkData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {
                // Online, the server list is merged with local changes; offline, the database list
                // is used as it is. Either way the result is sorted with a WriterTrashItem as the
                // comparator.
                if (NetworkUtils.isNetworkConnected(WriterTrashActivity.this)) {
                    chapters = mergeChapters(dataManager.getTrashItems(), trashChapters);
                } else {
                    chapters = trashChapters;
                }
                Collections.sort(chapters, new WriterTrashItem());
                return tkData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {
                refreshView();
                return tkData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {
                // Only a non-empty list is passed to saveTrashItems; an empty result skips the
                // save.
                if (chapters != null && !chapters.isEmpty()) {
                    dataManager.saveTrashItems(chapters);
                }
                return tkData;
            }
        }).execute();
    }

    /**
     * 合并云端与本地数据：本地有修改的章节覆盖云端同 id 章节，没有 id 的本地章节直接保留。
     */
    private List<WriterTrashItem> mergeChapters(List<WriterTrashItem> cloudChapters, List<WriterTrashItem> dbChapters) {
        // Server chapters keyed by chapter id; if two share an id, the later one replaces the
        // earlier.
        Map<String, WriterTrashItem> cloudActionsMap = new HashMap<>();
        if (cloudChapters != null && !cloudChapters.isEmpty()) {
            for (WriterTrashItem item : cloudChapters) {
                cloudActionsMap.put(item.getChapterId(), item);
            }
        }

        List<WriterTrashItem> localNoSubmitActionsList = new ArrayList<>();

        if (dbChapters != null && !dbChapters.isEmpty()) {
            for (WriterTrashItem item : dbChapters) {
                // Local chapters with a zero modify flag are dropped, so any server copy stays.
                // Example: server A(id 1) and B(id 2), with local B'(id 2, flag 1), C(no id, flag
                // 1) and D(id 3, flag 0). The result is C first, then A and B' in HashMap order,
                // and D is left out.
                if (item.getModifyFlag() != 0) {
                    if (WriterUtils.isEmpty(item.getChapterId())) {
                        localNoSubmitActionsList.add(item);
                    } else {
                        cloudActionsMap.put(item.getChapterId(), item);
                    }
                }
            }
        }

        // Local chapters without a server id come first and the keyed chapters follow in HashMap
        // order, which loadTrashData then sorts.
        if (!cloudActionsMap.isEmpty()) {
            localNoSubmitActionsList.addAll(cloudActionsMap.values());
        }

        return localNoSubmitActionsList;
    }

    /**
     * 启动回收站。
     *
     * @param act      启动当前Activity的Activity
     */
    public static void startTrash(Activity act) {
        Intent intent = new Intent(act, WriterTrashActivity.class);
        ActivityNavigator.startActivityForResult(act, intent, requestCode);
    }

    /**
     * Built once, on first use by showActionDialog: delete first, then restore.
     */
    private void initActionItems() {
        actionItems = new ArrayList<>();
        actionItems.add(new ActionDialogItem(1, getString(R.string.trash_delete), true));
        actionItems.add(new ActionDialogItem(1, getString(R.string.trash_restore), false));
    }

    public void showActionDialog() {
        if (actionItems == null) {
            initActionItems();
        }
        // Drops any earlier multi-selection each time the dialog opens.
        selectedChapters.clear();

        new ActionDialogBuilder(this).setItems(actionItems).setOnItemClickListener(new ActionDialogListener() {

            @Override
            public void onItemClick(int which, ActionDialogItem item) {
                // Case 0, delete, asks for confirmation first. Case 1, restore, sets the chapter
                // back to draft and syncs it at once without asking.
                switch (which) {
                    case 0:
                        showDeleteConfirm(true);
                        break;
                    case 1:
                        selectedChapter.setStatus(WriterConstants.STATE_DRAFT);
                        syncChapterStatus();
                        StatisticsAgent.onEvent("WriterTrashActivity", "wr_h_c_r45");
                        break;
                    default:
                        break;
                }
            }
        }).setCancelable(false).setGravity(Gravity.BOTTOM).show();
    }

    /**
     * isSingle true targets selectedChapter; false targets selectedChapters.
     */
    private void showDeleteConfirm(boolean isSingle) {
        String message = getString(R.string.delete_selected_chapter);
        // A single delete names the chapter, trimmed, in the message; a null or blank name keeps
        // the generic message.
        if (isSingle) {
            String bookName = selectedChapter.getChapterName();
            if (bookName != null) {
                bookName = bookName.trim();
            }
            if (!TextUtils.isEmpty(bookName)) {
                message = String.format(getString(R.string.is_sure_delete_this_book), bookName);
            }
        }

        mSqAlertDialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(getString(R.string.make_sure_delete)).setCancelable(false).setMessage(message)
                .setPositiveButton(getString(R.string.delete_forever), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single delete marks selectedChapter deleted and syncs it the same way
                        // a restore does.
                        if (isSingle) {
                            selectedChapter.setStatus(WriterConstants.STATE_DELETED);
                            syncChapterStatus();
                            ToastUtils.showToast("彻底删除成功");
                        } else {
                            for (WriterTrashItem item : selectedChapters) {
                                item.setStatus(WriterConstants.STATE_DELETED);
                            }
                        }
                        StatisticsAgent.onEvent("WriterTrashActivity", "wr_h_c_d_f44");
                        mSqAlertDialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancele_delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSqAlertDialog.dismiss();
                    }
                }).show();
    }

    private void syncChapterStatus() {
        // The chapter is copied into a final local, so the worker task keeps acting on it even if
        // selectedChapter changes before the task runs.
        final WriterTrashItem chapter = selectedChapter;
        TaskManager manager = new TaskManager(CommonUtils.buildTaskName("writeHistory"));
        manager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {
                showTransparentLoadingView(getString(R.string.releasing));
                // ORs a bit into the modify flag to make it nonzero. mergeChapters then keeps this
                // local version over the server copy until a successful submit clears the flag.
                chapter.setModifyFlag(chapter.getModifyFlag() | 0x100000);
                // The row is removed and the toast shown before the server call. The toast reports
                // recovery for a draft status and deletion for any other status.
                chapters.remove(chapter);
                refreshView();
                if (chapter.getStatus() == WriterConstants.STATE_DRAFT) {
                    ToastUtils.showToast(getString(R.string.recovery_success));
                } else {
                    ToastUtils.showToast(getString(R.string.delete_success));
                }
                return tkData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData tkData) {

                ApiResponse apiRes = dataManager.buildSubmitResult(chapter);
                // Only a successful response whose result state is 200 resets the modify flag to
                // 0. Any other outcome keeps it set, so the change stays marked as local for the
                // next merge.
                if (apiRes != null && apiRes.isSuccess()) {

                    WriterPublishChapterResult result = (WriterPublishChapterResult) apiRes.getData("data");
                    if (result != null) {
                        LogUtils.debug(TAG, "code:" + result.getState() + ",message:" + result.getMessage());
                        switch (result.getState()) {
                            case 200:
                                chapter.setModifyFlag(0);
                                break;
                            default:
                                break;
                        }

                    }
                }

                // Status and flag are written to the database whether or not the submit succeeded,
                // so the local row keeps the new status.
                Map<String, String> updateContent = new HashMap<>();
                updateContent.put("chapterId", chapter.getChapterId());
                updateContent.put("status", String.valueOf(chapter.getStatus()));
                updateContent.put("flag", String.valueOf(chapter.getModifyFlag()));
                // A chapter from the local database is found by its local id, also before it has a server id.
                if (chapter.getLocalChapterId() > 0) {
                    WriterBookDao.updateChapter(chapter.getLocalChapterId(), updateContent);
                } else {
                    WriterBookDao.updateChapter(chapter.getChapterId(), updateContent);
                }
                return tkData;
            }
        }).execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;
        // The position is range-checked against the adapter. Returning true consumes the long
        // press; false leaves it to the list.
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            selectedChapter = (WriterTrashItem) adapter.getItem(position);
            showActionDialog();
            result = true;
        }
        return result;
    }

    @Override
    protected void onRetryClicked(View view) {
        super.onRetryClicked(view);
        // Retry reruns the whole load, reading the database and, when online, the server again.
        loadTrashData();
    }
}
