/*
 * Lists one folder at a time, starting at the external storage root. Each reload reads the current
 * path, drops hidden files and types the import doesn't show, sorts the rest, and hands them to
 * the shared page. Tapping a folder moves into it, and the upper-level button moves to the parent;
 * both go through reloadData.
 */
package com.norveza.localimport;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.controller.main.R;
import com.norveza.localimport.model.FileModel;
import com.norveza.localimport.model.LocalFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the folders of the external storage, from its root down.
 */
class CatalogPage extends ImportPage implements View.OnClickListener {

    private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Starts at the root and goes up only while it differs from the root.
     */
    private String currentPath = rootPath;
    private TextView pathText;
    private TextView upperLevelText;

    CatalogPage(LocalImportMangementAcitvity activity) {
        super(activity);
    }

    @Override
    protected void onViewCreated(View view) {
        view.findViewById(R.id.sys_path_top_layout).setVisibility(View.VISIBLE);
        pathText = (TextView) view.findViewById(R.id.catalog_abs_path_TextView);
        upperLevelText = (TextView) view.findViewById(R.id.upper_level_TextView);
        upperLevelText.setOnClickListener(this);
    }

    @Override
    public void reloadData() {
        // Until onCreateContentView has bound the views, there is nothing to fill.
        if (pathText == null) {
            return;
        }
        List<FileModel> files = new ArrayList<FileModel>();
        File[] children = new File(currentPath).listFiles();
        // listFiles gives null for an unreadable folder, and the page then shows as empty.
        if (children != null) {
            for (File child : children) {
                FileModel model = child.isHidden() ? null : LocalFileUtils.buildFileModel(child);
                if (model != null) {
                    files.add(model);
                }
            }
        }
        // Folders first, each group by name.
        Collections.sort(files, new Comparator<FileModel>() {
            @Override
            public int compare(FileModel a, FileModel b) {
                boolean da = a.getFileType() == FileType.DIR;
                boolean db = b.getFileType() == FileType.DIR;
                if (da != db) {
                    // Example: a folder "Zed" and a file "a.txt" give Zed first; two files "B.txt"
                    // and "a.epub" give a.epub, then B.txt.
                    return da ? -1 : 1;
                }
                return a.getFileName().compareToIgnoreCase(b.getFileName());
            }
        });
        pathText.setText(currentPath);
        // At the root there is no level above, so the button is hidden but keeps its space.
        upperLevelText.setVisibility(rootPath.equals(currentPath) ? View.INVISIBLE : View.VISIBLE);
        showFiles(files);
    }

    @Override
    protected void onFolderClick(FileModel model) {
        currentPath = model.getFileAbsPath();
        reloadData();
    }

    @Override
    public void onClick(View v) {
        if (!rootPath.equals(currentPath)) {
            currentPath = new File(currentPath).getParent();
            reloadData();
        }
    }
}
