/*
 * Binds each file model to a local_file_item row, with its name and a state label, and reuses a
 * recycled row when the list gives one.
 */
package com.norveza.localimport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.controller.main.R;
import com.norveza.localimport.model.FileModel;

/**
 * Rows of files, folders and archives, with each book's state (imported, selected).
 */
public class FileListAdapter extends BaseListAdapter<FileModel> {

    private final Context context;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.local_file_item, parent, false);
        FileModel model = mList.get(position);
        ((TextView) view.findViewById(R.id.local_file_name)).setText(model.getFileName());
        // Zero means no label. The checks run in priority order, so a folder never shows a book
        // state, and an imported book shows as imported even if it is selected.
        int state = 0;
        if (model.getFileType() == FileType.DIR) {
            state = R.string.local_file_state_dir;
        } else if (model.isImport()) {
            state = R.string.local_file_state_imported;
        } else if (model.isSelected()) {
            state = R.string.local_file_state_selected;
        }
        TextView stateText = (TextView) view.findViewById(R.id.local_file_state);
        // A recycled row keeps its previous text, so an empty string must be set to clear it.
        stateText.setText(state == 0 ? "" : context.getString(state));
        return view;
    }
}
