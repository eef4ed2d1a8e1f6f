/*
 * Turns taps and menu choices on a book's chapter list into actions: opening the editor, preview
 * or reader, moving chapters between draft, recycle bin and deleted, cancelling a release, and
 * publishing. Status changes and publishing run as TaskManager chains that switch between the UI
 * thread and work threads, passing ApiResponse objects forward through TaskData results. Each
 * chain ends by reloading the book's chapters from WriterBookDao and calling onChaptersLoaded and
 * refreshView. Publishing sends the book first and then the chapter. It can lead to follow-up
 * dialogs about other draft or rejected chapters, and from there to publishing all drafts at once.
 */
package com.norveza.writer.writerlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.action.ActionDialogBuilder;
import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.android.ui.dialog.action.ActionDialogListener;
import com.norveza.android.ui.dialog.AlertDialog2.AlertDialogBuilder;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.cache.DataCache;
import com.norveza.controller.main.R;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterProtocolActivity;
import com.norveza.writer.WriterProtocolListener;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.writer.edit.WriterEditModel;
import com.norveza.writer.edit.WriterEditView;
import com.norveza.writer.edit.WriterPublishAllDraftChapterResult;
import com.norveza.writer.edit.WriterPublishChapterResult;
import com.norveza.writer.edit.WriterPublishResult;
import com.norveza.writer.label.LabelSelectListener;
import com.norveza.writer.read.ChapterPreviewActivity;
import com.norveza.writer.read.WriterReadActivity;
import com.norveza.writer.share.WriterShareHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

/**
 * 发布相关的操作都封装到了该Activity中
 */
public abstract class WriterCatalogBaseActivity extends ActionBarActivity
        implements WriterListView {
    private static final String TAG = "WriterCatalogBaseActivity";

    /**
     * Makes every server-side book and chapter call in this class: publishing, status changes and
     * tag edits. It is assigned in onCreate, so no handler below may run before that. The same
     * instance is used from work-thread tasks and from the UI thread.
     */
    private WriterEditModel writerEditHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        writerEditHelper = new WriterEditModel();
    }

    /**
     * 点击章节之后的操作
     *
     * @param writerChapter       被点击的对象
     * @param writerAllChapterMap 所有章节对象的列表
     */
    public void handleChapterClick(WriterChapterInfoBean writerChapter,
                                   List<WriterChapterInfoBean> writerAllChapterMap) {
        // A null chapter is ignored, so callers may pass list items straight through without
        // checking them.
        if (writerChapter == null) {
            return;
        }

        // The chapter's status alone picks the action. A status with no case below falls to
        // default and the click does nothing.
        int status = writerChapter.getStatus();
        switch (status) {
            // Drafts and rejected chapters skip the menu and open straight in the editor,
            // identified by their local book and chapter ids.
            case WriterConstants.STATE_DRAFT:
            case WriterConstants.STATE_REJECTED:
                // 草稿或者未通过跳转到编辑页面
                WriterEditActivity.startForChapter(this,
                        writerChapter.getLocalBookId(),
                        writerChapter.getLocalChapterId());
                break;
            case WriterConstants.STATE_RECYCLED:
                // 回收站弹出对话框
                showRecycleMenu(writerChapter);
                break;
            // Chapters under review get the same menu as in handleChapterMenu. The full list is
            // passed so that cancel-release can tell whether this is the first reviewing chapter.
            case WriterConstants.STATE_REVIEWING:
                showReleasedMenu(writerChapter, writerAllChapterMap);
                break;
            case WriterConstants.STATE_PUBLISHED:
                // The book is read fresh from WriterBookDao. If no local book exists for the
                // chapter, the click does nothing.
                WriterBookInfoBean book = WriterBookDao
                        .getWriterBook(writerChapter
                                .getLocalBookId());
                if (book != null) {
                    // An empty getNorveZaBookId means the book has no server id yet, so the
                    // releasing dialog is shown instead of the reader.
                    if (WriterUtils.isEmpty(book.getNorveZaBookId())) {
                        showReleasingDialog(writerChapter);
                        return;
                    }

                    // 已经发布的直接跳转到阅读页显示发布章节
                    WriterReadActivity.start(this,
                            book.getNorveZaBookId());
                }
                break;
            default:
                break;
        }
    }

    // 点击章节出现的菜单
    public void handleChapterMenu(WriterChapterInfoBean writerChapter,
                                  List<WriterChapterInfoBean> writerAllChapterMap) {
        if (writerChapter == null) {
            return;
        }

        // Each status maps to its own bottom menu. Recycled and reviewing chapters behave as in
        // handleChapterClick, but drafts, rejected and published chapters get a menu here instead
        // of opening directly.
        int status = writerChapter.getStatus();
        switch (status) {
            case WriterConstants.STATE_DRAFT:
                // 草稿章节的菜单
                showDraftMenu(writerChapter);
                break;
            case WriterConstants.STATE_REJECTED:
                // 未通过章节的菜单
                showNoPassMenu(writerChapter);
                break;
            case WriterConstants.STATE_PUBLISHED:
                WriterBookInfoBean book = WriterBookDao
                        .getWriterBook(writerChapter
                                .getLocalBookId());
                if (book != null) {
                    // A published chapter whose book has no server id yet gets the releasing
                    // dialog instead of the menu. The menu's read and share items both pass that
                    // id on.
                    if (WriterUtils.isEmpty(book.getNorveZaBookId())) {
                        showReleasingDialog(writerChapter);
                        return;
                    }
                    showPublishedMenu(writerChapter);
                }
                break;
            case WriterConstants.STATE_RECYCLED:
                showRecycleMenu(writerChapter);
                break;
            case WriterConstants.STATE_REVIEWING:
                // 待审核章节的弹框
                showReleasedMenu(writerChapter, writerAllChapterMap);
                break;
            default:
                break;
        }
    }

    // 草稿章节的菜单
    private void showDraftMenu(final WriterChapterInfoBean writerChapter) {
        // Items come from WriterChapterMenuConfig for STATE_DRAFT. The switch below matches their
        // keys as plain strings, so a key that differs from the config's falls to default and does
        // nothing.
        ActionDialogBuilder draftBuilder = new ActionDialogBuilder(this);
        draftBuilder.setItems(WriterChapterMenuConfig
                .getMenuItems(WriterConstants.STATE_DRAFT))
                .setOnItemClickListener(new ActionDialogListener() {
                    @Override
                    public void onItemClick(int position,
                                            ActionDialogItem item) {
                        switch (item.getKey()) {
                            case "writer_chapter_edit":
                                WriterEditActivity.startForChapter(
                                        WriterCatalogBaseActivity.this,
                                        writerChapter.getLocalBookId(),
                                        writerChapter.getLocalChapterId());
                                break;
                            case "writer_chapter_preview":
                                // 预览章节
                                ChapterPreviewActivity.start(
                                        WriterCatalogBaseActivity.this,
                                        writerChapter
                                                .getLocalBookId(),
                                        writerChapter
                                                .getLocalChapterId());
                                break;
                            // If checkProtocolAndOpen returns false, the chapter is published at
                            // once in the block below. If it returns true, publishing waits for
                            // onAgree, and onCancel leaves the chapter untouched.
                            case "writer_chapter_release": {
                                // 发布章节
                                if (!WriterProtocolActivity.checkProtocolAndOpen(WriterCatalogBaseActivity.this, 0, new WriterProtocolListener() {

                                    @Override
                                    public void onAgree() {
                                        // The book is looked up again when the user agrees, so the
                                        // publish uses the book as stored at that moment rather
                                        // than when the menu opened.
                                        WriterBookInfoBean writerBookCloud = WriterBookDao
                                                .getWriterBook(writerChapter
                                                        .getLocalBookId());
                                        publishChapter(writerBookCloud, writerChapter);
                                        LogUtils.info(TAG, "agree protocol, publish");
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                })) {
                                    WriterBookInfoBean writerBookCloud = WriterBookDao
                                            .getWriterBook(writerChapter
                                                    .getLocalBookId());
                                    publishChapter(writerBookCloud, writerChapter);
                                    LogUtils.info(TAG, "no need protocol, publish");
                                }
                                break;
                            }
                            // Delete from this menu only moves the chapter to the recycle bin, and
                            // only after confirmDelete's dialog is confirmed.
                            case "writer_chapter_delete":
                                // 丢进回收站
                                confirmDelete(writerChapter);
                                break;
                            default:
                                break;
                        }
                    }
                }).setCancelable(false).setGravity(Gravity.BOTTOM).show();
    }

    // 待审核章节的菜单
    private void showReleasedMenu(
            final WriterChapterInfoBean writerChapter,
            final List<WriterChapterInfoBean> writerAllChapterMap) {
        // Menu for chapters under review. Cancelling a release turns the chapter back into a draft
        // with operation 3, and may also drop the whole book back to draft.
        ActionDialogBuilder releasedBuilder = new ActionDialogBuilder(this);
        releasedBuilder
                .setItems(WriterChapterMenuConfig
                        .getMenuItems(WriterConstants.STATE_REVIEWING))
                .setOnItemClickListener(new ActionDialogListener() {
                    @Override
                    public void onItemClick(int position,
                                            ActionDialogItem item) {

                        switch (item.getKey()) {
                            case "writer_chapter_preview":
                                // 预览章节
                                ChapterPreviewActivity.start(
                                        WriterCatalogBaseActivity.this,
                                        writerChapter
                                                .getLocalBookId(),
                                        writerChapter
                                                .getLocalChapterId());
                                break;
                            case "writer_chapter_cancel_release": {
                                // 取消发布并且不是已经上线的章节
                                WriterBookInfoBean writerBookCloud = WriterBookDao
                                        .getWriterBook(writerChapter
                                                .getLocalBookId());
                                // Downgrade the book only when three things hold: the book itself
                                // is under review, it is not online (getIsOnLine() != 1), and
                                // either this chapter is the first reviewing chapter in list order
                                // or the list is null or empty.
                                boolean shouldDowngrade = false;
                                if (writerBookCloud != null
                                        && writerBookCloud.getStatus() == WriterConstants.STATE_REVIEWING
                                        && writerBookCloud.getIsOnLine() != 1) {
                                    if (writerAllChapterMap != null
                                            && !writerAllChapterMap.isEmpty()) {
                                        // 列表中没有待审核章节时，直接把书籍降级
                                        shouldDowngrade = true;
                                        // The scan stops at the first reviewing chapter in list
                                        // order. With list [A draft, B reviewing, C reviewing],
                                        // clicking B gives true at B. Clicking C stops at B with
                                        // false. If no listed chapter is reviewing, the initial
                                        // true stands.
                                        for (WriterChapterInfoBean onewriterChapter : writerAllChapterMap) {
                                            if (writerChapter.getLocalChapterId() == onewriterChapter
                                                    .getLocalChapterId()
                                                    && onewriterChapter.getStatus() == WriterConstants.STATE_REVIEWING) {
                                                // 第一个待审核章节就是该章节，需要将整本书降级
                                                shouldDowngrade = true;
                                                break;
                                            } else if (onewriterChapter.getStatus() == WriterConstants.STATE_REVIEWING) {
                                                // 至少有两个待审核章节，不能降级
                                                shouldDowngrade = false;
                                                break;
                                            }
                                        }
                                    } else {
                                        // 章节列表为空，说明没有待审核章节，直接把书籍降级
                                        shouldDowngrade = true;
                                    }

                                } else {
                                    // 书籍不是待审核状态或已经上线，不需要降级
                                    shouldDowngrade = false;
                                }
                                // The downgrade flag goes to updateChapterStatus, which checks the
                                // book's status again on a work thread before downgrading it.
                                updateChapterStatus(writerChapter,
                                        WriterConstants.STATE_DRAFT, 3,
                                        shouldDowngrade);
                                break;
                            }
                            // The cancel key, like any unknown key, takes no action.
                            case "writer_chapter_cancel":
                            default:
                                break;
                        }
                    }
                }).setCancelable(false).setGravity(Gravity.BOTTOM).show();
    }

    // 已发布章节的弹出的菜单
    private void showPublishedMenu(
            final WriterChapterInfoBean bookCatalogBean) {
        // Read and share both resolve the book's server id through WriterBookDao, so either item
        // does nothing when the local book is missing. Edit reopens the published chapter in the
        // editor by its local ids.
        ActionDialogBuilder publishedBuilder = new ActionDialogBuilder(this);
        publishedBuilder
                .setItems(WriterChapterMenuConfig
                        .getMenuItems(WriterConstants.STATE_PUBLISHED))
                .setOnItemClickListener(new ActionDialogListener() {

                    @Override
                    public void onItemClick(int position,
                                            ActionDialogItem item) {
                        switch (item.getKey()) {
                            case "writer_chapter_read": {
                                // 阅读书籍的操作
                                WriterBookInfoBean bookInfo = WriterBookDao
                                        .getWriterBook(bookCatalogBean
                                                .getLocalBookId());
                                if (bookInfo != null) {
                                    WriterReadActivity.start(
                                            WriterCatalogBaseActivity.this,
                                            bookInfo.getNorveZaBookId());
                                }
                                break;
                            }
                            case "writer_chapter_share": {
                                // 分享的操作
                                WriterBookInfoBean bookInfo = WriterBookDao
                                        .getWriterBook(bookCatalogBean
                                                .getLocalBookId());
                                if (bookInfo != null) {
                                    // Shares the book by its server id, with the fixed extra
                                    // arguments "", true and null.
                                    WriterShareHelper
                                            .shareWriterBook(
                                                    WriterCatalogBaseActivity.this,
                                                    bookInfo.getNorveZaBookId(),
                                                    "", true, null);
                                }
                                break;
                            }
                            case "writer_chapter_edit":
                                // 编辑章节的操作
                                WriterEditActivity.startForChapter(
                                        WriterCatalogBaseActivity.this,
                                        bookCatalogBean.getLocalBookId(),
                                        bookCatalogBean.getLocalChapterId());
                                break;
                            default:
                                break;
                        }

                    }
                }).setCancelable(false).setGravity(Gravity.BOTTOM).show();
    }

    // 未通过章节的弹出的菜单
    private void showNoPassMenu(
            final WriterChapterInfoBean writerChapter) {
        // Rejected chapters can only be edited or moved to the recycle bin from this menu.
        ActionDialogBuilder releasedBuilder = new ActionDialogBuilder(this);
        releasedBuilder
                .setItems(WriterChapterMenuConfig
                        .getMenuItems(WriterConstants.STATE_REJECTED))
                .setOnItemClickListener(new ActionDialogListener() {
                    @Override
                    public void onItemClick(int position,
                                            ActionDialogItem item) {
                        switch (item.getKey()) {
                            case "writer_chapter_edit":
                                // 编辑章节
                                WriterEditActivity.startForChapter(
                                        WriterCatalogBaseActivity.this,
                                        writerChapter.getLocalBookId(),
                                        writerChapter.getLocalChapterId());
                                break;
                            case "writer_chapter_delete":
                                // 把章节删除的操作
                                confirmDelete(writerChapter);
                                break;
                            default:
                                break;
                        }

                    }
                }).setCancelable(false).setGravity(Gravity.BOTTOM).show();
    }

    // 回收站章节的操作
    public void showRecycleMenu(final WriterChapterInfoBean writerChapter) {
        // Restore sets the chapter back to STATE_DRAFT with operation 2 and never downgrades the
        // book. Permanent deletion goes through a second confirmation in confirmDeleteForever.
        ActionDialogBuilder nopassBuilder = new ActionDialogBuilder(this);
        nopassBuilder.setItems(
                WriterChapterMenuConfig
                        .getMenuItems(WriterConstants.STATE_RECYCLED)).setOnItemClickListener(
                new ActionDialogListener() {
                    @Override
                    public void onItemClick(int position,
                                            ActionDialogItem item) {
                        switch (item.getKey()) {
                            case "writer_chapter_preview":
                                // 预览章节
                                ChapterPreviewActivity.start(
                                        WriterCatalogBaseActivity.this,
                                        writerChapter
                                                .getLocalBookId(),
                                        writerChapter
                                                .getLocalChapterId());
                                break;
                            case "writer_chapter_restore":
                                // 恢复章节
                                updateChapterStatus(writerChapter,
                                        WriterConstants.STATE_DRAFT, 2, false);
                                break;
                            case "writer_chapter_delete_forever":
                                // 彻底删除
                                confirmDeleteForever(writerChapter);
                                break;
                            default:
                                break;
                        }
                    }
                }).setCancelable(false)
                .setGravity(Gravity.BOTTOM).show();
    }

    // 发布中的弹框
    private void showReleasingDialog(WriterChapterInfoBean writerChapter) {
        // Shown when a published chapter's book has no server id. It cannot be cancelled and
        // offers only a preview button, which opens the chapter by its local ids.
        AlertDialogBuilder releasingBuilder = new AlertDialogBuilder(this);
        releasingBuilder
                .setCancelable(false)
                .setMessage(NorvezaApplication.getContext().getString(R.string.releasing_text))
                .setPositiveButton(getString(R.string.book_preview),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 预览章节
                                ChapterPreviewActivity
                                        .start(WriterCatalogBaseActivity.this,
                                                writerChapter
                                                        .getLocalBookId(),
                                                writerChapter
                                                        .getLocalChapterId());
                            }
                        }).show();
    }

    // 彻底删除对话框
    private void confirmDeleteForever(
            final WriterChapterInfoBean writerChapter) {
        // The chapter name goes into the confirmation text only when it has a non-whitespace
        // character. A null name, or one like "  " that trims to empty, gets the generic message
        // instead.
        String name = writerChapter.getChapterName();
        String message;
        if (name != null && !TextUtils.isEmpty(name.trim())) {
            message = String.format(
                    getString(R.string.is_sure_delete_this_chapter), writerChapter.getChapterName());
        } else {
            message = getString(R.string.is_sure_delete_writer_chapter);
        }
        AlertDialogBuilder confirmBuilder = new AlertDialogBuilder(this);
        confirmBuilder
                .setTitle(getString(R.string.make_sure_delete))
                .setMessage(message)
                .setPositiveButton(getString(R.string.delete_forever),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Permanent deletion uses operation code 1 with target status
                                // STATE_DELETED, and never downgrades the book.
                                updateChapterStatus(
                                        writerChapter,
                                        WriterConstants.STATE_DELETED, 1, false);
                            }
                        })
                .setNegativeButton(getString(R.string.cancele_delete), null)
                .show();
    }

    /**
     * 删除对话框
     */
    private void confirmDelete(final WriterChapterInfoBean writerChapter) {
        // Uses the same name rule as confirmDeleteForever. Confirming moves the chapter to the
        // recycle bin with operation 0, and showRecycleMenu can later restore it from there.
        String name = writerChapter.getChapterName();
        String message;
        if (name != null && !TextUtils.isEmpty(name.trim())) {
            message = String.format(
                    getString(R.string.is_sure_delete_this_chapter),
                    writerChapter.getChapterName());
        } else {
            message = getString(R.string.is_sure_delete_writer_chapter);
        }
        AlertDialogBuilder confirmBuilder = new AlertDialogBuilder(this);
        confirmBuilder
                .setTitle(NorvezaApplication.getContext().getString(R.string.make_sure_delete))
                .setMessage(message)
                .setPositiveButton(NorvezaApplication.getContext().getString(R.string.delete_select),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // 放到回收站
                                updateChapterStatus(
                                        writerChapter,
                                        WriterConstants.STATE_RECYCLED, 0, false);
                            }
                        })
                .setNegativeButton(NorvezaApplication.getContext().getString(R.string.cancele_delete), null)
                .show();
    }

    // 已有草稿章节弹框
    private void showHasDraftDialog(final WriterChapterInfoBean clickChapterInfo, List<WriterChapterInfoBean> hasNoPassList, int hasCount) {
        // Reached from publishChapter when the chapter publish response lists other draft
        // chapters. The analytics event is sent even when the list is empty, and in that case no
        // dialog appears.
        StatisticsAgent.onEvent("WriterEditActivity", "w_shd97");
        // bookId is the local book id, while chapterId comes from getChapterId rather than the
        // local chapter id. That value is what modifyDraftChapter hands to
        // publishAllDraftChapters.
        final int bookId = clickChapterInfo.getLocalBookId();
        final String chapterId = clickChapterInfo.getChapterId();
        String clickChapterName = clickChapterInfo.getChapterName();

        if (!hasNoPassList.isEmpty()) {
            // Only the first listed draft is offered for editing. Its name is put on the negative
            // button.
            WriterChapterInfoBean writerFirstChapterInfo = hasNoPassList.get(0);
            final String chapterIdTmp = writerFirstChapterInfo != null ? writerFirstChapterInfo.getChapterId() : "";
            String chapterNameTmp = writerFirstChapterInfo != null ? writerFirstChapterInfo.getChapterName() : "";
            final String chapterName = clickChapterName;

            String message = buildPublishMessage(hasNoPassList, hasCount, chapterName, WriterConstants.STATE_DRAFT);

            AlertDialogBuilder confirmBuilder = new AlertDialogBuilder(this);
            confirmBuilder
                    .setCancelable(false)
                    .setMessage(message)
                    .setGravity(Gravity.CENTER)
                    .setNegativeButton(getString(R.string.writer_publish_has_draft_cancel, chapterNameTmp),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The editor needs a local chapter id, so the first draft is
                                    // looked up by its chapter id in WriterBookDao. If no match is
                                    // found, nothing opens.
                                    WriterChapterInfoBean firstChapter = WriterBookDao.getWriterChapterByChapterId(chapterIdTmp);
                                    if (firstChapter != null) {
                                        int chapterIdInt = firstChapter.getLocalChapterId();
                                        WriterEditActivity.startForChapter(
                                                WriterCatalogBaseActivity.this, bookId,
                                                chapterIdInt);
                                    }
                                }
                            })
                    .setPositiveButton(getString(R.string.writer_publish_has_draft_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StatisticsAgent.onEvent("WriterEditActivity", "w_shdp98");
                                    // Confirming publishes all draft chapters of the book in one
                                    // request, rather than only the clicked chapter.
                                    modifyDraftChapter(bookId, chapterId);
                                }
                            })
                    .show();
        }
    }

    // 已有未过审章节弹框
    private void showHasNoPassDialog(WriterChapterInfoBean clickChapterInfo, List<WriterChapterInfoBean> hasNoPassList, int hasCount) {
        // The dialog has a single button, which opens the first rejected chapter in the editor.
        // Unlike showHasDraftDialog, it offers no way to publish anyway.
        StatisticsAgent.onEvent("WriterEditActivity", "w_shua99");
        if (!hasNoPassList.isEmpty()) {
            WriterChapterInfoBean writerFirstChapterInfo = hasNoPassList.get(0);
            String chapterId = writerFirstChapterInfo != null ? writerFirstChapterInfo.getChapterId() : "";
            String chapterName = writerFirstChapterInfo != null ? writerFirstChapterInfo.getChapterName() : "";
            String clickChapterName = clickChapterInfo.getChapterName();

            int bookId = clickChapterInfo.getLocalBookId();

            // Which template buildPublishMessage picks depends on how many non-empty names the
            // first two list entries provide.
            String message = buildPublishMessage(hasNoPassList, hasCount, clickChapterName, WriterConstants.STATE_REJECTED);

            final String chapterIdF = chapterId;
            final int bookIdF = bookId;
            AlertDialogBuilder confirmBuilder = new AlertDialogBuilder(this);
            confirmBuilder
                    .setCancelable(false)
                    .setMessage(message)
                    .setGravity(Gravity.CENTER)
                    .setPositiveButton(getString(R.string.writer_publish_has_nopass_cancel, chapterName),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WriterChapterInfoBean firstChapter = WriterBookDao.getWriterChapterByChapterId(chapterIdF);
                                    if (firstChapter != null) {
                                        int chapterIdInt = firstChapter.getLocalChapterId();
                                        WriterEditActivity.startForChapter(WriterCatalogBaseActivity.this, bookIdF, chapterIdInt);
                                    }
                                }
                            })
                    .show();
        }
    }

    /**
     * Requires a non-empty list, because get(0) is called unconditionally. With two non-empty
     * names it uses the multi template; with only the first name, the single-name template;
     * otherwise the count-only default. Example: drafts ["Ch1"] with clicked "Ch5" leave the
     * second name null, so the single-name draft template is filled with "Ch1" and "Ch5".
     */
    private String buildPublishMessage(List<WriterChapterInfoBean> hasNoPassList, int hasCount, String clickChapterName, int chapterStatus) {
        WriterChapterInfoBean writerFirstChapterInfo = hasNoPassList.get(0);
        String firChapterNameTmp = writerFirstChapterInfo != null ? writerFirstChapterInfo.getChapterName() : "";
        // This stays null for a one-element list. TextUtils.isEmpty treats null as empty, so the
        // single-name or default branch is chosen.
        String secChapterNameTmp = null;
        if (hasNoPassList.size() > 1) {
            WriterChapterInfoBean writerSecondChapterInfo = hasNoPassList.get(1);
            secChapterNameTmp = writerSecondChapterInfo != null ? writerSecondChapterInfo.getChapterName() : "";
        }

        String message;
        if (!TextUtils.isEmpty(firChapterNameTmp) && !TextUtils.isEmpty(secChapterNameTmp)) {
            if (WriterConstants.STATE_DRAFT == chapterStatus) {
                message = getString(
                        R.string.writer_publish_has_draft_title_multi, firChapterNameTmp, secChapterNameTmp, String.valueOf(hasCount), clickChapterName);
            } else {
                message = getString(
                        R.string.writer_publish_has_nopass_title_multi, firChapterNameTmp, secChapterNameTmp, String.valueOf(hasCount), clickChapterName);
            }
        } else if (!TextUtils.isEmpty(firChapterNameTmp)) {
            if (WriterConstants.STATE_DRAFT == chapterStatus) {
                message = getString(R.string.writer_publish_has_draft_title, firChapterNameTmp, clickChapterName);
            } else {
                message = getString(R.string.writer_publish_has_nopass_title, firChapterNameTmp, clickChapterName);
            }
        } else {
            if (WriterConstants.STATE_DRAFT == chapterStatus) {
                message = getString(R.string.writer_publish_has_draft_title_default, String.valueOf(hasCount), clickChapterName);
            } else {
                // The rejected default template receives only the count; the clicked chapter's
                // name is not passed to it.
                message = getString(R.string.writer_publish_has_nopass_title_default, String.valueOf(hasCount));
            }
        }

        return message;
    }

    /**
     * Explains why publishing all drafts stopped at one chapter, and offers to open that chapter.
     * A null chapter shows nothing.
     */
    private void showPublishAllDraftFail(final int bookId, int errorCode, String tips, WriterPublishAllDraftChapterResult.PublishAllDraftFailChapter chapter) {
        if(chapter == null) {
            return;
        }

        final String chapterId = chapter.getChapterId();
        String chapterName = chapter.getChapterName();
        // Error code 501 uses a local template naming the chapter. Any other code shows the
        // server-supplied tips unchanged. Example: 501 with chapter "Ch3" formats
        // publish_all_draft_less_chapter_title with "Ch3", while 502 shows tips as given.
        String message = errorCode == 501 ? getString(R.string.publish_all_draft_less_chapter_title, chapterName) : tips;

        AlertDialogBuilder confirmBuilder = new AlertDialogBuilder(this);
        confirmBuilder
                .setCancelable(false)
                .setMessage(message)
                .setGravity(Gravity.CENTER)
                .setPositiveButton(getString(R.string.writer_publish_has_draft_cancel, chapterName), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks up the failing chapter's local id by its chapter id so the editor
                        // can open it. No editor opens when the lookup finds nothing.
                        WriterChapterInfoBean firstChapter = WriterBookDao.getWriterChapterByChapterId(chapterId);
                        if (firstChapter != null) {
                            WriterEditActivity.startForChapter(WriterCatalogBaseActivity.this, bookId, firstChapter.getLocalChapterId());
                        }
                    }
                })
                .show();
    }

    /**
     * 从云修改章节内容
     *
     * @param chapter             章节对象
     * @param newStatus           章节的新状态
     * @param forceDraftStatus    操作类型：0放入回收站，1彻底删除，2恢复，3取消发布
     * @param shouldDowngradeBook 取消发布时是否将整本书降级为草稿
     */
    private void updateChapterStatus(
            final WriterChapterInfoBean chapter, final int newStatus,
            final int forceDraftStatus,
            final boolean shouldDowngradeBook) {
        // Only cancel-release (operation 3) requires a connection up front. Recycle, delete
        // forever and restore go straight into the task chain.
        if (forceDraftStatus == 3) {
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.net_error_text));
                return;
            }
        }

        // Tasks are added in this order: progress text, optional book downgrade, chapter change,
        // list reload, then result handling on the UI thread. The response stored by the
        // chapter-change task is read back by the last task.
        TaskManager taskManager = new TaskManager(
                CommonUtils.buildTaskName("updateWriterCatalogData"));
        taskManager
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData data) {
                        // Puts the updating text on screen through showError while the work-thread
                        // tasks run.
                        showError(NorvezaApplication.getContext().getString(R.string.updating));
                        return data;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                if (forceDraftStatus == 3) {
                    try {
                        if (shouldDowngradeBook) {
                            WriterBookInfoBean writerBook = WriterBookDao.getWriterBook(chapter.getLocalBookId());
                            if (writerBook != null) {
                                // The book is re-read and checked again here, so it is downgraded
                                // only if it is still under review and not online when this task
                                // runs, even when shouldDowngradeBook is true.
                                if (writerBook.getStatus() == WriterConstants.STATE_REVIEWING
                                        && writerBook.getIsOnLine() != 1) {
                                    // 状态发布中并且非上线状态，则将整本放到草稿状态
                                    writerEditHelper.modifyBook(writerBook,
                                            WriterConstants.STATE_DRAFT, 3);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSONException from the downgrade is only printed; the chapter change
                        // still runs afterwards.
                        e.printStackTrace();
                    }
                }
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // Starts as an empty ApiResponse, so a failing forceModifyChapter still leaves a
                // non-null object in the results for the final task.
                ApiResponse response = new ApiResponse();
                try {
                    WriterBookInfoBean writerBook = WriterBookDao
                            .getWriterBook(chapter
                                    .getLocalBookId());
                    response = writerEditHelper.forceModifyChapter(
                            writerBook, chapter, newStatus,
                            forceDraftStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                data.setResults(new Object[]{response});
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // When the bean's status is STATE_DELETED, removes the chapter's entry from the
                // writerChapterCache DataCache, keyed by its local id as a string.
                if (WriterConstants.STATE_DELETED == chapter.getStatus()) {
                    DataCache cache = DataCache
                            .getInstance("writerChapterCache");
                    cache.remove(String.valueOf(chapter.getLocalChapterId()));
                }

                // The list is reloaded from WriterBookDao and passed to onChaptersLoaded from this
                // work-thread task, before refreshView runs on the UI thread.
                List<WriterChapterInfoBean> chapters = WriterBookDao.getWriterChapters(chapter.getLocalBookId());
                onChaptersLoaded(chapters);
                return data;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                refreshView();
                // Only cancel-release reacts to the response. State 200 reopens the chapter in the
                // editor, another state shows nothing, and a missing data value shows the
                // cancel-release failure toast.
                if (forceDraftStatus == 3) {
                    Object[] result = data.getResults();
                    ApiResponse response = (ApiResponse) result[0];
                    if (response != null && response.hasKey("data")
                            && response.getValue("data") != null) {
                        WriterPublishChapterResult publishResult = (WriterPublishChapterResult) response.getValue("data");
                        if (publishResult.getState() == 200) {
                            WriterEditActivity.startForChapter(
                                    WriterCatalogBaseActivity.this,
                                    chapter.getLocalBookId(),
                                    chapter.getLocalChapterId());
                        }
                    } else {
                        ToastUtils.showToast(NorvezaApplication.getContext()
                                .getString(R.string.book_catalog_cancel_release_fail));
                    }
                }
                return data;
            }
        }).execute();
    }

    /**
     * 发布章节
     *
     * @param bookCatalogBean 书籍对象
     * @param chapter         章节对象
     */
    private void publishChapter(
            final WriterBookInfoBean bookCatalogBean,
            final WriterChapterInfoBean chapter) {
        // Publishing always needs a connection. Without one, a toast is shown and nothing else
        // happens.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.net_error_text));
            return;
        }

        final WriterBookInfoBean bookInfo = bookCatalogBean;
        // checkClassIdSet decides the path. When it returns true, the publish chain below runs at
        // once. When it returns false, this call ends, and publishing can continue only through
        // the LabelSelectListener callback.
        if (!writerEditHelper.checkClassIdSet(this,
                bookCatalogBean, new LabelSelectListener() {
                    @Override
                    public void onLabelSelected(int classId,
                                                String[] tagArray, String bindBookId, String bindName) {

                        // 标签或者绑定信息发生了变化
                        if (writerEditHelper.isTagsOrBindChanged(
                                tagArray, classId, bindName,
                                bookInfo)) {
                            // Runs only when isTagsOrBindChanged reports a change; otherwise the
                            // selection does nothing. Duplicate tags are dropped by the HashSet
                            // before joining, and their original order is not kept. Example: tags
                            // [a, b, a] become a joined string holding a and b once each.
                            String tags = NetworkUtils.joinToString(new HashSet<String>(Arrays.asList(tagArray)));
                            bookInfo.setTags(tags);
                            bookInfo.setClassId(classId);

                            // A bind book id that is empty or "0" means no bound book: bindName is
                            // kept as the intro text and both bind fields are cleared. Otherwise
                            // the book is bound to that id and name, and the intro is cleared.
                            if (!TextUtils.isEmpty(bindBookId) && !"0".equals(bindBookId)) {
                                bookInfo.setBindBookId(bindBookId);
                                bookInfo.setBindBookName(bindName);
                                bookInfo.setBindIntro(null);
                            } else {
                                bookInfo.setBindIntro(bindName);
                                bookInfo.setBindBookId(null);
                                bookInfo.setBindBookName(null);
                            }
                            // Flags the book's description as changed before it is saved or
                            // published below.
                            writerEditHelper
                                    .markBookDescriptionModified(bookInfo);

                            // With classId 0, only the tags are saved, in the background with
                            // operation 4, and no chapter is published. Any other classId calls
                            // publishChapter again with the updated book, which repeats the
                            // network and checkClassIdSet checks.
                            if (classId == 0) {
                                MyTask.runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 只修改标签
                                            writerEditHelper
                                                    .modifyBook(
                                                            bookInfo,
                                                            WriterConstants.STATE_DRAFT,
                                                            4);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }, true);

                            } else {
                                publishChapter(bookInfo, chapter);
                            }

                        }
                    }
                })) {

            // Book first, then chapter: the book publish response decides whether the chapter
            // publish runs. Both responses reach the last UI task through TaskData results.
            TaskManager taskManager = new TaskManager(
                    CommonUtils.buildTaskName("publishWriterChapterData"));
            taskManager
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData data) {
                            showError(NorvezaApplication.getContext().getString(R.string.writer_publishing));
                            return data;
                        }
                    }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData data) {
                    // An empty response is kept when publishBook throws. If it then holds no data
                    // value, the next task shows the generic publish error and flags it.
                    ApiResponse bookPublish = new ApiResponse();
                    try {
                        bookPublish = writerEditHelper
                                .publishBook(bookCatalogBean);
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e.getMessage());
                    }

                    data.setResults(new Object[]{bookPublish});
                    return data;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData data) {
                    Object[] result = data.getResults();
                    ApiResponse bookPublishResponse = (ApiResponse) result[0];
                    // When publishBook reports publishBookNoModify, all book checks are skipped
                    // and the chapter publish goes ahead.
                    boolean publishBookNoModify = false;
                    // 书籍没有修改
                    if (bookPublishResponse
                            .hasKey("publishBookNoModify")) {
                        publishBookNoModify = (Boolean) bookPublishResponse
                                .getValue("publishBookNoModify");
                    }

                    if (!publishBookNoModify) {
                        if (bookPublishResponse.hasKey("data")
                                && bookPublishResponse
                                .getValue("data") != null) {
                            WriterPublishResult bookPublishResult = (WriterPublishResult) bookPublishResponse
                                    .getValue("data");
                            // Name conflicts (412 or 414) open the book-name dialog and always
                            // block the chapter publish. Other failing states block it only while
                            // the book is not online (getIsOnLine() != 1). For an online book, the
                            // chapter publish still runs.
                            if (bookPublishResult.getState() != 200) {
                                if (bookPublishResult.getState() == 412
                                        || bookPublishResult.getState() == 414) {
                                    // 书名重复检测
                                    WriterEditView
                                            .showBookNameRepeatDialog(
                                                    WriterCatalogBaseActivity.this,
                                                    bookCatalogBean
                                                            .getLocalId(),
                                                    chapter.getLocalChapterId(),
                                                    null);
                                    // The error flag is written into the same response object so
                                    // that the following work-thread task can read it.
                                    bookPublishResponse.putValue(
                                            "publishBookError",
                                            true);
                                    com.norveza.base.statistics.StatisticsAgent
                                            .onEvent("WriterCatalogActivity",
                                                    "w_bnr102");
                                }
                                // 书籍未上线并且错误类别不是书名的原因，弹出errorMessage
                                if (!(bookCatalogBean.getIsOnLine() == 1)
                                        && bookPublishResult.getState() != 412
                                        && bookPublishResult.getState() != 414) {
                                    ToastUtils.showToast(String
                                            .valueOf(bookPublishResult.getMessage()));
                                    bookPublishResponse.putValue(
                                            "publishBookError",
                                            true);
                                }
                            }
                        } else {
                            // A response without data also counts as a failed book publish and
                            // blocks the chapter step.
                            ToastUtils.showToast(getString(R.string.writer_edit_publish_error));
                            bookPublishResponse.putValue(
                                    "publishBookError", true);
                        }
                    }
                    return data;
                }
            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskData onExecute(TaskData data) {
                    Object[] result = data.getResults();
                    ApiResponse bookPublishResponse = (ApiResponse) result[0];
                    // When the book step failed, results keep their single element and no chapter
                    // request is made. The last task detects this through the flag and the array
                    // length.
                    boolean bookPublishError = false;
                    // 判断书籍修改过程的错误，如果存在此错误，跳过章节发布
                    if (bookPublishResponse
                            .hasKey("publishBookError")) {
                        bookPublishError = (Boolean) bookPublishResponse
                                .getValue("publishBookError");
                    }
                    if (!bookPublishError) {
                        ApiResponse response = new ApiResponse();
                        try {
                            // The book is read again from WriterBookDao instead of using
                            // bookCatalogBean, so the chapter is published against the book as
                            // stored when this task runs.
                            WriterBookInfoBean writerBook = WriterBookDao
                                    .getWriterBook(chapter
                                            .getLocalBookId());
                            response = writerEditHelper
                                    .publishChapter(writerBook,
                                            chapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        data.setResults(new Object[]{bookPublishResponse,
                                response});
                    }
                    return data;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskData onExecute(TaskData data) {
                    // The chapter list is refreshed on every outcome, failed or not, before any
                    // toast or dialog.
                    List<WriterChapterInfoBean> chapters = WriterBookDao
                            .getWriterChapters(chapter
                                    .getLocalBookId());
                    onChaptersLoaded(chapters);

                    refreshView();

                    Object[] result = data.getResults();
                    ApiResponse bookPublishResponse = (ApiResponse) result[0];
                    // Covers the case where the chapter step was skipped and results hold only the
                    // book response.
                    ApiResponse response = result.length > 1 ? (ApiResponse) result[1] : null;
                    boolean bookPublishError = false;
                    // 判断书籍修改过程的错误，如果存在此错误，跳过章节发布
                    if (bookPublishResponse
                            .hasKey("publishBookError")) {
                        bookPublishError = (Boolean) bookPublishResponse
                                .getValue("publishBookError");
                    }
                    if (!bookPublishError) {
                        if (response.hasKey("data")
                                && response.getValue("data") != null) {
                            WriterPublishChapterResult chapterResult = (WriterPublishChapterResult) response.getValue("data");
                            if (chapterResult.getState() != 200) {
                                ToastUtils.showToast(String
                                        .valueOf(chapterResult.getMessage()));
                            } else {
                                // These keys act as flags: only their presence is checked here.
                                // The draft and rejected lists are read later from the hasDraft
                                // and hasNoPass values.
                                boolean chapterNameFail = response
                                        .hasKey("chapterNameFail");
                                boolean isShortContent = response
                                        .hasKey("contentFail");
                                boolean hasDraft = response
                                        .hasKey("hasDraft");
                                boolean hasNoPass = response
                                        .hasKey("hasNoPass");

                                if (chapterNameFail) {
                                    // 修改章节接口返回章节名不合法
                                    ToastUtils.showToast(getString(R.string.writer_edit_chaptername_less));
                                } else {
                                    // When the response is not isSuccess and carries per-chapter
                                    // items, codes 431, 432 and 200 are let through. The first
                                    // item with any other code shows its message and ends this
                                    // task before any follow-up dialog.
                                    if (!response.isSuccess()
                                            && chapterResult.getData() != null
                                            && chapterResult.getData().getChapterList() != null) {
                                        for (WriterPublishChapterResult.WriterPublishChapterResultItem item : chapterResult.getData().getChapterList()) {
                                            boolean isShort = item.getCode() == 431 || item.getCode() == 432 || item.getCode() == 200;
                                            if (!isShort) {
                                                ToastUtils.showToast(item.getMessage());
                                                return data;
                                            }
                                        }
                                    }
                                    // Defaults to 0 when the response has no draftOrNotPassCount
                                    // value.
                                    int hasCount = 0;
                                    if (response
                                            .hasKey("draftOrNotPassCount")) {
                                        hasCount = (Integer) response
                                                .getValue("draftOrNotPassCount");
                                    }
                                    // Rejected chapters take precedence over drafts. At most one
                                    // follow-up dialog is shown, so a response listing both shows
                                    // only the rejected-chapter dialog.
                                    if (hasNoPass) { // 存在未通过章节
                                        List<WriterChapterInfoBean> hasNoPassList = (List<WriterChapterInfoBean>) response.getValue("hasNoPass");
                                        showHasNoPassDialog(chapter, hasNoPassList, hasCount);
                                    } else if (hasDraft) {
                                        // 存在草稿章节
                                        List<WriterChapterInfoBean> hasDraftList = (List<WriterChapterInfoBean>) response.getValue("hasDraft");
                                        showHasDraftDialog(chapter, hasDraftList, hasCount);
                                    } else if (bookPublishResponse
                                            .getValue("data") != null) {
                                        // The chapter itself was accepted here. A non-200 book
                                        // state that did not block the chapter, such as on an
                                        // online book, is appended to the chapter-success text.
                                        WriterPublishResult bookPublishResult = (WriterPublishResult) bookPublishResponse.getValue("data");
                                        if (bookPublishResult.getState() != 200) {
                                            ToastUtils.showToast(getString(R.string.writer_publish_chapter_success)
                                                    + bookPublishResult.getMessage());
                                        } else {
                                            ToastUtils.showToast(getString(R.string.writer_publish_success));
                                        }
                                    } else {
                                        // 成功提示
                                        ToastUtils.showToast(getString(R.string.writer_publish_success));
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showToast(getString(R.string.writer_edit_publish_error));
                        }
                    }
                    return data;
                }
            }).execute();

        }

    }

    /**
     * 发布所有草稿章节
     *
     * @param localBookId  本地书籍id
     * @param tmpChapterId 点击的章节id
     */
    private void modifyDraftChapter(final int localBookId, final String tmpChapterId) {
        // Publishes every draft chapter of the book in one call, passing the clicked chapter's id
        // along. The chain has the same shape as publishChapter but has no separate book step.
        TaskManager taskManager = new TaskManager(CommonUtils.buildTaskName("WriterEditMofify"));
        taskManager
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData data) {
                        showError(NorvezaApplication.getContext().getString(R.string.writer_publishing));
                        return data;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // As in publishChapter, the empty response is kept when publishAllDraftChapters
                // throws. It then ends in the generic publish-error toast if it holds no data
                // value.
                ApiResponse bookPublishResponse = new ApiResponse();
                try {
                    WriterBookInfoBean book =
                            WriterBookDao.getWriterBook(localBookId);
                    bookPublishResponse =
                            writerEditHelper
                                    .publishAllDraftChapters(book, tmpChapterId);

                } catch (JSONException e) {
                    LogUtils.error(TAG, e.getMessage());
                }

                data.setResults(new Object[]{bookPublishResponse});

                return data;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData data) {
                // The chapter list is reloaded whatever the result, so statuses changed by the
                // bulk publish show before the toast or dialog.
                List<WriterChapterInfoBean> chapters = WriterBookDao.getWriterChapters(localBookId);
                onChaptersLoaded(chapters);
                refreshView();

                Object[] result = data.getResults();
                ApiResponse response =
                        (ApiResponse) result[0];

                if (response.hasKey("data") && response.getValue("data") != null) {
                    WriterPublishAllDraftChapterResult publishResult =
                            (WriterPublishAllDraftChapterResult) response.getValue("data");

                    // A non-200 state shows the server message. Otherwise, data code 501 or 502
                    // opens showPublishAllDraftFail for the reported chapter, and anything else
                    // counts as success. Example: state 200 with data code 502 shows the failure
                    // dialog with the server's message as its text.
                    if (publishResult != null && publishResult.getState() != 200) {
                        // 发布全文章节失败
                        ToastUtils.showToast(String.valueOf(publishResult.getMessage()));
                    } else if (publishResult != null && publishResult.getData() != null
                            && (publishResult.getData().getCode() == 501 || publishResult.getData().getCode() == 502)) {
                        // 有一部分空章或少章错误
                        showPublishAllDraftFail(localBookId, publishResult.getData().getCode(), publishResult.getData().getMessage(), publishResult.getData().getChapterInfo());
                    } else {
                        // 成功提示
                        ToastUtils.showToast(getString(R.string.writer_publish_success));
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.writer_edit_publish_error));
                }
                return data;
            }
        }).execute();
    }

}
