package com.norveza.localimport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.android.utils.localfile.LocalFileConstant.FileType;
import com.norveza.controller.main.R;
import com.norveza.localimport.model.FileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of files, folders and archives, with each book's state (imported, selected).
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private List<FileModel> list = new ArrayList<FileModel>();

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public List<FileModel> getList() {
        return list;
    }

    public void setList(List<FileModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FileModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.local_file_item, parent, false);
        FileModel model = list.get(position);
        ((TextView) view.findViewById(R.id.local_file_name)).setText(model.getFileName());
        int state = 0;
        if (model.getFileType() == FileType.DIR) {
            state = R.string.local_file_state_dir;
        } else if (model.isImport()) {
            state = R.string.local_file_state_imported;
        } else if (model.isSelected()) {
            state = R.string.local_file_state_selected;
        }
        TextView stateText = (TextView) view.findViewById(R.id.local_file_state);
        stateText.setText(state == 0 ? "" : context.getString(state));
        return view;
    }
}
