/*
 * Base of the import screen's pages. It inflates a list with an empty-state tip, lets each
 * subclass bind its views and fill the list through reloadData and showFiles, and tracks which
 * books are selected. A tap toggles a book's selection, opens an imported book, sends a folder to
 * onFolderClick and anything else to the archive screen. Each selection change asks the host to
 * update its bottom bar.
 */
package com.norveza.localimport;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.norveza.activity.viewport.SqTipView;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.app.BaseState;
import com.norveza.controller.main.R;
import com.norveza.localimport.model.FileModel;
import com.norveza.y4.ReadEntryLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the local import: a list of files whose books can be selected and imported.
 */
abstract class ImportPage extends BaseState implements OnItemClickListener {

    protected final Activity activity;
    /**
     * The same activity, seen as the listener that the page reports selection and sort changes to.
     */
    protected final SortListener host;
    protected final FileListAdapter adapter;
    /**
     * The selected books, kept in step with each model's selected flag by onItemClick and
     * selectAll.
     */
    private final List<FileModel> selectedFiles = new ArrayList<FileModel>();
    /**
     * The books in the shown list that are not yet imported; only these can be selected.
     */
    private final List<FileModel> selectableFiles = new ArrayList<FileModel>();
    private SqTipView emptyTipView;

    ImportPage(LocalImportMangementAcitvity activity) {
        this.activity = activity;
        this.host = activity;
        setActivity(activity);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        adapter = new FileListAdapter(activity);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_import_page, container, false);
        ListView listView = (ListView) view.findViewById(R.id.local_import_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyTipView = (SqTipView) view.findViewById(R.id.local_import_empty);
        emptyTipView.setTipType(SqTipView.TIP_TYPE.DOC_EMPTY);
        emptyTipView.setVisibility(View.GONE);
        // Subclass views are bound before the first reload, because CatalogPage's reload needs its
        // path text.
        onViewCreated(view);
        reloadData();
        return view;
    }

    /** Binds the page's own views. */
    protected void onViewCreated(View view) {
    }

    /** Lists the page's files again. */
    public abstract void reloadData();

    /** Shows the files; the selection starts empty. */
    protected void showFiles(List<FileModel> files) {
        adapter.setList(files);
        selectedFiles.clear();
        selectableFiles.clear();
        for (FileModel model : files) {
            // Folders, archives and books already on the shelf are left out of the selectable set.
            if (model.isShowFileState() && !model.isImport()) {
                selectableFiles.add(model);
            }
        }
        if (emptyTipView != null) {
            // The tip replaces the list only when the list has no rows.
            emptyTipView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        }
        host.updateBottomBar();
    }

    public List<FileModel> getSelectedFiles() {
        return selectedFiles;
    }

    public List<FileModel> getSelectableFiles() {
        return selectableFiles;
    }

    public boolean isAllSelected() {
        // An empty selectable list gives false.
        return ImportUtils.isAllSelected(selectableFiles);
    }

    public void selectAll(boolean selected) {
        ImportUtils.setAllSelected(selectableFiles, selected);
        // The list is rebuilt from selectableFiles so that it matches the flags just set; imported
        // books stay out.
        selectedFiles.clear();
        if (selected) {
            selectedFiles.addAll(selectableFiles);
        }
        refreshList();
        host.updateBottomBar();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /** A folder was tapped. */
    protected void onFolderClick(FileModel model) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileModel model = adapter.getItem(position);
        if (model.isShowFileState()) {
            // An imported book is opened by its path rather than toggled.
            if (model.isImport()) {
                ReadEntryLauncher.openBookByPath(activity, model.getFileAbsPath(), 1001);
                return;
            }
            // The list is changed first, because this branch reads the flag before it is flipped.
            if (model.isSelected()) {
                selectedFiles.remove(model);
            } else {
                selectedFiles.add(model);
            }
            model.setSelected(!model.isSelected());
            refreshList();
            host.updateBottomBar();
        } else if (model.getFileType() == FileType.DIR) {
            onFolderClick(model);
        } else {
            // In models built by LocalFileUtils, only ZIP and RAR files reach here.
            CompressFileActivity.start2(activity, model);
        }
    }
}
