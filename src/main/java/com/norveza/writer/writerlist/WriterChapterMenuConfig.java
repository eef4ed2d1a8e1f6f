/*
 * Builds, once at class load, a fixed table of chapter action-menu entries for each chapter state,
 * and hands out per-state lists for the action dialog. The static block resolves labels through
 * NorvezaApplication.getContext(), so the application context must be ready before this class is
 * first used. getMenuItems copies the shared array into a new list. Callers can add or remove
 * entries without changing the table, but the ActionDialogItem objects themselves are shared
 * across every call.
 */
package com.norveza.writer.writerlist;

import android.util.SparseArray;

import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.app.NorvezaApplication;
import com.norveza.controller.main.R;
import com.norveza.writer.WriterConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 按章节状态配置的对话框action
 */
public class WriterChapterMenuConfig {

    /**
     * These action keys are reused across several states, so dialog handlers must dispatch on the
     * key, not on the label or the state.
     */
    public static final String ACTION_EDIT = "writer_chapter_edit";  // 编辑
    public static final String ACTION_RELEASE = "writer_chapter_release";  // 发布
    public static final String ACTION_CANCEL_RELEASE = "writer_chapter_cancel_release";  //取消发布
    public static final String ACTION_DELETE = "writer_chapter_delete";  //删除
    public static final String ACTION_PREVIEW = "writer_chapter_preview"; //预览
    public static final String ACTION_SHARE = "writer_chapter_share";    //分享
    public static final String ACTION_READ = "writer_chapter_read";     //查看
    public static final String ACTION_CANCEL = "writer_chapter_cancel";   //取消
    public static final String ACTION_DELETE_FOREVER = "writer_chapter_delete_forever";  //从回收站彻底删除
    public static final String ACTION_RESTORE = "writer_chapter_restore";    //从回收站彻底还原

    /**
     * Keyed by the WriterConstants chapter-state ints, and filled only by the static block below.
     */
    private static SparseArray<ActionDialogItem[]> menuItemsByStatus = new SparseArray<ActionDialogItem[]>();
    static {
        // Each state's entries are built in display order; the leading int and the trailing
        // boolean are passed to ActionDialogItem unchanged.
        ActionDialogItem[] unpublishedItems = new ActionDialogItem[] {
            new ActionDialogItem(1, ACTION_EDIT, NorvezaApplication.getContext().getString(R.string.write_dialog_edit), true),
            new ActionDialogItem(1, ACTION_RELEASE, NorvezaApplication.getContext().getString(R.string.write_dialog_release), true),
            new ActionDialogItem(1, ACTION_DELETE, NorvezaApplication.getContext().getString(R.string.write_dialog_delete), true),
            new ActionDialogItem(1, ACTION_PREVIEW, NorvezaApplication.getContext().getString(R.string.book_preview), false)};
        ActionDialogItem[] publishedItems = new ActionDialogItem[] {
            new ActionDialogItem(1, ACTION_EDIT, NorvezaApplication.getContext().getString(R.string.write_dialog_edit), true),
            new ActionDialogItem(1, ACTION_SHARE, NorvezaApplication.getContext().getString(R.string.write_dialog_share), true),
            new ActionDialogItem(1, ACTION_READ, NorvezaApplication.getContext().getString(R.string.write_dialog_read), false)};
        ActionDialogItem[] reviewingItems = new ActionDialogItem[] {
            new ActionDialogItem(1, ACTION_PREVIEW, NorvezaApplication.getContext().getString(R.string.write_dialog_preview), true),
            new ActionDialogItem(1, ACTION_CANCEL_RELEASE, NorvezaApplication.getContext().getString(R.string.write_dialog_cancle_edit), false),
            new ActionDialogItem(2, ACTION_CANCEL, NorvezaApplication.getContext().getString(R.string.write_dialog_wait), false)};
        // The first entry shows the rejection-reason label but carries ACTION_EDIT, so both of its
        // first two entries fire the same action key.
        ActionDialogItem[] reviewBlockItems = new ActionDialogItem[] {
            new ActionDialogItem(1, ACTION_EDIT, NorvezaApplication.getContext().getString(R.string.write_dialog_nopass_reasion), true),
            new ActionDialogItem(1, ACTION_EDIT, NorvezaApplication.getContext().getString(R.string.write_dialog_edit), true),
            new ActionDialogItem(1, ACTION_DELETE, NorvezaApplication.getContext().getString(R.string.write_dialog_delete), false)};
        ActionDialogItem[] deletedItems = new ActionDialogItem[] {
            new ActionDialogItem(1, ACTION_DELETE_FOREVER, NorvezaApplication.getContext().getString(R.string.trash_delete), true),
            new ActionDialogItem(1, ACTION_RESTORE, NorvezaApplication.getContext().getString(R.string.trash_restore), true),
            new ActionDialogItem(1, ACTION_PREVIEW, NorvezaApplication.getContext().getString(R.string.write_dialog_preview), false)};

        // Exactly five states are registered: draft, published, reviewing, rejected and recycled.
        menuItemsByStatus.put(WriterConstants.STATE_DRAFT, unpublishedItems);
        menuItemsByStatus.put(WriterConstants.STATE_PUBLISHED, publishedItems);
        menuItemsByStatus.put(WriterConstants.STATE_REVIEWING, reviewingItems);
        menuItemsByStatus.put(WriterConstants.STATE_REJECTED, reviewBlockItems);
        menuItemsByStatus.put(WriterConstants.STATE_RECYCLED, deletedItems);
    }

    /**
     * Precondition: status must be one of the five registered states. For any other value, get
     * returns null and the for-each loop throws NullPointerException.
     */
    public static List<ActionDialogItem> getMenuItems(int status) {
        List<ActionDialogItem> items = new ArrayList<ActionDialogItem>();
        ActionDialogItem[] menuItems = menuItemsByStatus.get(status);
        for (ActionDialogItem item: menuItems) {
            items.add(item);
        }
        return items;
    }
}
