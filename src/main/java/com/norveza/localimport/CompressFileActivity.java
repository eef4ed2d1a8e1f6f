/*
 * Lets the user browse inside a ZIP or RAR archive and import chosen entries onto the bookshelf.
 * onCreate picks an archiver by file type and closes the screen for unknown or encrypted archives.
 * loadDirectory lists one directory level on a background thread and posts MSG_LOAD_DONE, and the
 * handler then fills the list and recomputes the selectable files. Taps toggle entries in
 * selectedFiles or open folders. startImport runs a three-step task chain: it shows a progress
 * dialog, extracts and imports up to the shelf's remaining capacity on a worker thread, then
 * reports the counts, while the importing flag lets a dismissed dialog stop extraction between
 * entries.
 */
package com.norveza.localimport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.activity.viewport.SqTipView;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.task.Task;
import com.norveza.android.task.Task.RunningStatus;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.dialog.TaskProgressDialog;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.base.archive.ArchiveEntry;
import com.norveza.base.archive.Archiver;
import com.norveza.base.archive.RarArchiver;
import com.norveza.base.archive.ZipArchiver;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.localimport.model.LocalFileUtils;
import com.norveza.localimport.model.FileModel;
import com.norveza.localimport.model.ScanResult;
import com.norveza.y4.ReadEntryLauncher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 压缩文件导入
 *
 */
public class CompressFileActivity extends ActionBarActivity implements
        OnClickListener, OnItemClickListener, UiHandler.HandlerCallback {


    /**
     * Intent extra key holding the Serializable FileModel of the archive; onCreate reads and
     * dereferences it without a null check, while start2 refuses a null model before launching.
     */
    public static final String FILE_MODEL_KEY = "file_model_key";
    private static final int MSG_LOAD_DONE = 100;

    /**
     * Written by the loader thread and read on the UI thread in handleMessage and updatePathBar;
     * each load replaces it whole.
     */
    private ScanResult scanResult;
    private LoadingView mLoadingView;
    private ListView mListView;
    private FileListAdapter adapter;
    private SqTipView emptyTipView;

    /**
     * 在压缩包里面的相对路径
     */
    private String relativePath;

    private FileType mFileType;
    /**
     * 压缩包的绝对路径
     */
    private String mFileAbsPath;

    private View pathTopLayout;
    private TextView pathText;
    private TextView upperLevelText;
    private Button allSelectButton;
    private Button selectCountButton;

    private Archiver archiver;

    /**
     * selectedFiles holds the user's picks in tap order and is consumed from the front during
     * import; selectableFiles holds the listed entries that are files not yet imported, and
     * select-all works on it.
     */
    private List<FileModel> selectedFiles = new ArrayList<FileModel>();
    private List<FileModel> selectableFiles = new ArrayList<FileModel>();

    /**
     * 解压后，放在哪个文件夹里面
     */
    private String targetDir;

    private UiHandler handler;

    /**
     * True while an import chain runs; dismissing the progress dialog sets it false, which ends
     * the loop in importFiles before the next entry.
     */
    private boolean importing;

    /**
     * Entries that failed the path check or extraction in the latest importFiles call; the worker
     * task reads it to build its message.
     */
    private int failedCount;


    /**
     * Rejects a null model, and also a model flagged by isShowFileState(), the same flag that
     * onItemClick uses to mark selectable file entries, with an unknown-file toast.
     */
    public static void start2(Context context, FileModel fileModel) {
        if (fileModel == null || fileModel.isShowFileState()) {
            ToastUtils.showToast(context.getString(R.string.unknown_file));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(FILE_MODEL_KEY, fileModel);
        intent.setClass(context, CompressFileActivity.class);
        ActivityNavigator.startActivity(context, intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.FastScrollBarThemeThin);
        Intent intent = getIntent();
        FileModel fileModel = (FileModel) intent.getSerializableExtra(FILE_MODEL_KEY);
        setTitle(fileModel.getFileName());
        mFileType = fileModel.getFileType();
        // Only ZIP and RAR get an archiver; any other type leaves it null, and the activity
        // finishes below before any layout is set.
        if (mFileType == FileType.ZIP) {
            archiver = new ZipArchiver();
        } else if (mFileType == FileType.RAR) {
            archiver = new RarArchiver();
        }

        if (archiver == null) {
            ToastUtils.showToast(getString(R.string.unknown_file));
            finish();
            return;
        } else if (archiver.isEncrypted(fileModel.getFileAbsPath())) {//判断是否是加密文件
            ToastUtils.showToast(getString(R.string.encrypted_file_archiver));
            finish();
            return;
        }

        StatisticsAgent.onEvent("CompressFileActivity", "bs_i22");

        setContentView(R.layout.compress_file_layout);
        // initViews has to run before openFile, because openFile writes pathText and the load
        // callback uses the adapter, buttons and tip view.
        initViews();
        openFile(fileModel);
    }


    private void openFile(FileModel fileModel) {
        // The target is EXTRACT_DIR plus a folder name derived from the archive's file name; each
        // extracted entry path is appended under it, and isInsideDir checks entries against it.
        targetDir = LocalFileUtils.EXTRACT_DIR + "/"
                + LocalFileUtils.getFolderName(fileModel.getFileName());
        mFileAbsPath = fileModel.getFileAbsPath();
        pathText.setText(mFileAbsPath);

        // Created before the first load so the worker thread in loadDirectory has a handler to
        // post MSG_LOAD_DONE to.
        handler = new UiHandler(this);
        // A null subPath lists the archive's root level.
        loadDirectory(mFileAbsPath, null);
    }


    /**
     * Clears both lists first, so any earlier selection is dropped whenever a new directory
     * listing arrives.
     */
    private void refreshSelectableFiles() {
        selectedFiles.clear();
        selectableFiles.clear();
        if (adapter == null) {
            return;
        }

        for (FileModel model : adapter.getList()) {
            // Directories, nested archives and already imported entries are left out, so
            // select-all and the button states only count new importable files.
            if (model.isShowFileState() && !model.isImport()) {
                selectableFiles.add(model);
            }
        }
    }

    private void loadDirectory(final String wholePath, final String subPath) {
        showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Listing and building the scan result happen off the UI thread; the result
                // reaches the UI through the scanResult field together with the message.
                List<ArchiveEntry> fileList = archiver.listEntries(wholePath, subPath);
                scanResult = LocalFileUtils.buildScanResult(wholePath, fileList, archiver, targetDir);
                handler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        }).start();
    }


    private void initViews() {
        mListView = (ListView) findViewById(R.id.sys_catalog_listview);
        adapter = new FileListAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        pathTopLayout = findViewById(R.id.sys_path_top_layout);
        pathText = (TextView) pathTopLayout.findViewById(R.id.catalog_abs_path_TextView);
        upperLevelText = (TextView) pathTopLayout.findViewById(R.id.upper_level_TextView);
        upperLevelText.setVisibility(View.INVISIBLE);
        upperLevelText.setOnClickListener(this);

        allSelectButton = (Button) findViewById(R.id.all_sel_Button);
        selectCountButton = (Button) findViewById(R.id.local_sel_file_count_Button);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        emptyTipView = (SqTipView) findViewById(R.id.doc_empty_tipview);

        allSelectButton.setOnClickListener(this);
        selectCountButton.setOnClickListener(this);
        allSelectButton.setEnabled(false);
        selectCountButton.setEnabled(false);
        emptyTipView.setTipType(SqTipView.TIP_TYPE.DOC_EMPTY);
    }

    private void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.show();
        }
    }

    private void hideLoading() {
        if (mLoadingView != null && mLoadingView.isShown()) {
            mLoadingView.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upper_level_TextView) {
            navigateUp();
        } else if (id == R.id.all_sel_Button) {
            // Toggles the selection: if every selectable file is already selected it clears them
            // all, otherwise it selects them all.
            selectAll(!ImportUtils.isAllSelected(selectableFiles));
        } else if (id == R.id.local_sel_file_count_Button) {
            startImport();
        }
    }

    void selectAll(boolean selected) {
        ImportUtils.setAllSelected(selectableFiles, selected);
        if (selected) {
            // selectFiles copies the whole selectable list, replacing any partial selection, so
            // selectedFiles then follows the listing order.
            selectFiles(selectableFiles);
        } else {
            selectedFiles.clear();
            updateButtons();
        }
        refreshList();
    }

    void selectFiles(List<FileModel> files) {
        selectedFiles.clear();
        selectedFiles.addAll(files);
        updateButtons();
    }


    private void navigateUp() {

        // At the root relativePath is empty and nothing happens; otherwise the parent is computed
        // with the archive type's path rules and that level is reloaded.
        if (!TextUtils.isEmpty(relativePath)) {
            relativePath = LocalFileUtils.getParentPath(mFileType, relativePath);
            loadDirectory(mFileAbsPath, relativePath);
        }
    }

    /**
     * 导入选中的文件进入到书架中
     *
     * @param maxCount 最多可以导入的个数
     * @return 导入成功的个数
     */
    private int importFiles(int maxCount) {
        failedCount = 0;

        List<FileModel> importedFiles = new ArrayList<FileModel>();
        int imported = 0;
        // Stops when the picks run out, when the dialog was dismissed, or when maxCount successes
        // are reached; failures don't count toward maxCount. Example: maxCount 2 and picks A, B, C
        // with A failing: A is dropped with failedCount 1, B and C are imported, and nothing stays
        // selected.
        while (!selectedFiles.isEmpty() && importing && imported < maxCount) {
            FileModel model = selectedFiles.get(0);
            // The && order means an entry whose resolved path falls outside targetDir is never
            // passed to extract and is counted as a failure.
            if(isInsideDir(targetDir, model.getEntryPath())
                    && archiver.extract(mFileAbsPath,targetDir,model.getEntryPath(),null)){
                ++imported;
                // The model is repointed at its extracted file, so the bookshelf import and later
                // taps in onItemClick use the copy on disk.
                model.setFileAbsPath(targetDir + "/" + model.getEntryPath());
                importedFiles.add(model);
                selectableFiles.remove(model);
            } else{
                // Failed entries are deselected but stay in selectableFiles, so they can be picked
                // again.
                model.setSelected(false);   //解压失败了
                ++failedCount;
            }

            selectedFiles.remove(0);
        }

        // Successes go to the bookshelf in one batch after the loop; this call is made even when
        // no entry succeeded.
        ImportUtils.importBooks(importedFiles);
        return imported;
    }

    private static boolean isInsideDir(String dir, String entryPath) {
        if (dir == null || entryPath == null) {
            return false;
        }
        try {
            // Both paths are made canonical so '..' segments are resolved before comparing, and
            // the added separator makes the directory itself or a sibling such as targetDir2 fail
            // the prefix test. Example: dir /x/a with entry ../b resolves to /x/b, which doesn't
            // start with /x/a/, so the result is false.
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, entryPath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A failure to resolve either path counts as outside, so that entry is reported among
            // the failures.
            return false;
        }
    }

    private void startImport() {
        importing = true;
        // The three tasks run in order: the UI thread shows the dialog, a worker thread extracts,
        // and the UI thread reports; TaskData carries the message string between the last two.
        TaskManager manager = new TaskManager(CommonUtils.buildTaskManagerName("importlocalbook"));
        final TaskProgressDialog progressDialog = new TaskProgressDialog(this);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                importing = false;
            }
        });
        manager.addTask(new Task(
                RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData tk) {
                progressDialog.show();
                progressDialog
                        .setContent(getString(R.string.local_book_importing));
                progressDialog.setCancelable(true);
                return tk;
            }
        }).addTask(new Task(
                RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData tk) {
                // remainder is the shelf's free capacity and caps the number of successful
                // imports.
                int remainder = BookshelfManager.getInstance().getRemainingCount();//剩余的可以导入的个数
                int imported = importFiles(remainder);
                StringBuilder result = new StringBuilder();
                result.append(getString(R.string.local_book_import_success, imported));
                if (failedCount != 0) {
                    result.append(getString(R.string.folder_compress_error, failedCount));
                }
                //书架已满，仍有选中的文件未导入
                if (imported == remainder && selectedFiles.size() > 0) {
                    result.append(getString(R.string.folder_compress_full, selectedFiles.size()));
                }
                if (imported > 0) {
                    StatisticsAgent.onEvent("CompressFileActivity", "bs_i21");
                }

                tk.setResult(result.toString());
                return tk;
            }
        }).addTask(new Task(
                RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData tk) {
                progressDialog.dismiss();
                // Runs after the worker, so the toast, list refresh and buttons reflect the final
                // selectedFiles and selectableFiles.
                ToastUtils.showToast((String) tk.getResult());
                refreshList();
                updateButtons();
                // Cleared here as well as in the dismiss listener, so the flag is false once the
                // chain ends.
                importing = false;
                return tk;
            }
        }).execute();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        FileModel fileModel = adapter.getList().get(position);

        // Selectable file entries either open in the reader from their extracted path, when
        // already imported, or toggle in and out of selectedFiles; folders are entered, and nested
        // archives only get a toast.
        if (fileModel.isShowFileState()) {
            if (fileModel.isImport()) {
                //打开此书
                ReadEntryLauncher.openBookByPath(this, fileModel.getFileAbsPath(), 1001);
            } else {
                //选中此项
                boolean selected = fileModel.isSelected();
                if (selected) {
                    selectedFiles.remove(fileModel);
                } else {
                    selectedFiles.add(fileModel);
                }
                fileModel.setSelected(!selected);
                updateButtons();
                refreshList();
            }
        } else if (fileModel.getFileType() == FileType.DIR) {
            //进入目录
            relativePath = fileModel.getEntryPath();
            // Entering a folder stores its entry path in relativePath before loading; navigateUp
            // and updatePathBar read it afterwards.
            loadDirectory(mFileAbsPath, relativePath);
        } else if (fileModel.getFileType() == FileType.RAR || fileModel.getFileType() == FileType.ZIP) {
            //压缩文件
            ToastUtils.showToast(getString(R.string.folder_not_support));
        }
    }

    private void updatePathBar(String subPath) {
        // number starts as the archive path plus '/', gets the sub path appended inside a folder,
        // then loses one trailing slash. Example: /sd/a.zip with sub path doc/ shows
        // /sd/a.zip/doc.
        String number = mFileAbsPath + "/";

        if (TextUtils.isEmpty(subPath)) {
            upperLevelText.setVisibility(View.INVISIBLE);
        } else {
            upperLevelText.setVisibility(View.VISIBLE);
            number += subPath;
        }
        if(number.endsWith("/")){
            number = number.substring(0, number.length() - 1);
        }
        pathText.setText(number);

        // The path bar is hidden only at the root of an archive whose listing reports no
        // directory.
        if (scanResult != null && !scanResult.hasDirectory()
                && TextUtils.isEmpty(subPath)) {
            pathTopLayout.setVisibility(View.GONE);
        } else {
            pathTopLayout.setVisibility(View.VISIBLE);
        }
    }


    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateButtons() {
        // Select-all is enabled while anything is selectable, and import while anything is
        // selected; the label flips to cancel once every selectable file is selected.
        allSelectButton.setText(ImportUtils.isAllSelected(selectableFiles) ? R.string.cancel_all_selected : R.string.all_selected);
        allSelectButton.setEnabled(!selectableFiles.isEmpty());
        selectCountButton.setEnabled(!selectedFiles.isEmpty());
        selectCountButton.setText(ImportUtils.getImportButtonText(selectedFiles.size()));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_DONE:
                hideLoading();
                // If either is null the loading view is still hidden, but the list and buttons
                // keep their previous state.
                if (adapter != null && scanResult != null) {
                    adapter.setList(scanResult.getFileList());
                    emptyTipView.setVisibility(scanResult.getFileList().isEmpty() ? View.VISIBLE : View.INVISIBLE);
                    refreshSelectableFiles();
                    updateButtons();
                    // Runs after the list is set because it reads scanResult.hasDirectory() and
                    // the current relativePath for the bar.
                    updatePathBar(relativePath);
                }
                break;
        }
    }


}
