/*
 * Lists TxtDownload records as two-line text tiles, book name over state. Progress reports pushed
 * through updateProgress are kept in a map by download key and take precedence over the record's
 * saved status. Each setData or updateProgress call redraws, and release drops both the list and
 * the progress map.
 */
package com.norveza.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.controllerpad.R;
import com.norveza.database.model.TxtDownload;
import com.norveza.logic.download.DownloadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloaded text books, one tile each: the book name and its state, with the percent while
 * it downloads.
 */
public class DownloadAdapter extends BaseAdapter {

    private List<TxtDownload> data;
    /** Latest progress by download key: state, then percent. */
    private final Map<String, int[]> progress = new HashMap<String, int[]>();

    public void setData(List<TxtDownload> list) {
        data = list;
        notifyDataSetChanged();
    }

    /** Takes a progress report of one download and shows it. */
    public void updateProgress(String key, int type, long size, long total) {
        // The percent is computed in long arithmetic before the int cast, so large byte counts
        // don't overflow: 512 of 2048 bytes gives 25. A later report for the same key replaces the
        // earlier one.
        progress.put(key, new int[] {type, (int) (size * 100 / total)});
        notifyDataSetChanged();
    }

    public void release() {
        // After this getCount returns 0.
        data = null;
        progress.clear();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        TxtDownload info = data.get(position);
        int[] p = progress.get(info.getDownKey());
        // A reported state wins over the saved status, so a tile can change without reloading the
        // records.
        int state = p != null ? p[0] : info.getDownloadStatus();
        String text;
        if (state == DownloadManager.STATE_DONE) {
            text = view.getContext().getString(R.string.book_download_done);
        } else if (state == DownloadManager.STATE_DOWNLOADING) {
            // A record saved as downloading with no report yet shows 0%.
            text = (p != null ? p[1] : 0) + "%";
        } else {
            // Every other state, including unknown values, shows the unfinished text.
            text = view.getContext().getString(R.string.book_download_unfinished);
        }
        view.setText(info.getBookName() + "\n" + text);
        return view;
    }
}
