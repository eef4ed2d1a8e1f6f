/*
 * Shows file-browser entries, each a map with "path", "name" and "isDir" keys, as rows with a name
 * and a state label. The label and the tap action follow the same precedence: folder, then a path
 * already in bookmarkPaths, then selected or not. A tap on a plain file toggles it in an
 * insertion-ordered selection set, redraws, and reports the count and position to the activity.
 * addSelectedToShelf turns each selected path into a local shelf book, adds it to bookmarkPaths so
 * its row now reads as imported, and empties the selection.
 */
package com.norveza.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.BookShelfFileMangementAcitvity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.controllerpad.R;
import com.norveza.database.model.BookMarkInfo;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cells of the old file browser. A tap enters a folder, opens a book already on the shelf, or
 * selects a book for "add to shelf".
 */
public class FileListAdapter extends BaseAdapter {

    /** Shelf book type of a local file. */
    private static final int BOOK_TYPE_LOCAL = 4;
    /**
     * Change type passed with each addition to the shelf manager.
     */
    private static final int CHANGE_TYPE_ADDED = 1;

    private final BookShelfFileMangementAcitvity activity;
    private final List<Map<String, Object>> fileList;
    /**
     * The caller's own set object, so paths imported here are also visible to the caller.
     */
    private final Set<String> bookmarkPaths;
    /**
     * Insertion order is the order of the taps, which is also the order the books are added to the
     * shelf.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<String>();

    public FileListAdapter(BookShelfFileMangementAcitvity activity,
                           List<Map<String, Object>> fileList, Set<String> bookmarkPaths) {
        this.activity = activity;
        this.fileList = fileList;
        this.bookmarkPaths = bookmarkPaths;
    }

    @Override
    public int getCount() {
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity)
                .inflate(R.layout.item_shelf_scan_file, parent, false);
        Map<String, Object> file = fileList.get(position);
        // String.valueOf gives "null" for a missing path instead of throwing.
        final String path = String.valueOf(file.get("path"));
        // A missing or non-Boolean value counts as a file.
        final boolean dir = Boolean.TRUE.equals(file.get("isDir"));
        ((TextView) view.findViewById(R.id.scan_file_name)).setText(String.valueOf(file.get("name")));
        // 0 stands for no label, since resource ids are nonzero.
        int state = 0;
        if (dir) {
            state = R.string.local_file_state_dir;
        } else if (bookmarkPaths.contains(path)) {
            state = R.string.local_file_state_imported;
        } else if (selectedPaths.contains(path)) {
            state = R.string.local_file_state_selected;
        }
        ((TextView) view.findViewById(R.id.scan_file_state))
                .setText(state == 0 ? "" : activity.getString(state));
        // A fresh listener on each bind captures this row's position and path, so a recycled view
        // never acts on the entry it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dir) {
                    activity.navigateTo(position);
                } else if (bookmarkPaths.contains(path)) {
                    activity.openFileAt(position);
                } else {
                    // remove returns false when the path was not selected, so the first tap adds
                    // it and the second removes it.
                    if (!selectedPaths.remove(path)) {
                        selectedPaths.add(path);
                    }
                    notifyDataSetChanged();
                    activity.updateSelectionBar(selectedPaths.size(), position);
                }
            }
        });
        return view;
    }

    /**
     * Does not redraw; the caller must call notifyDataSetChanged if rows show a selection.
     */
    public void clearSelection() {
        selectedPaths.clear();
    }

    /** Puts the selected books on the shelf as local books. */
    public void addSelectedToShelf() {
        int added = 0;
        for (String path : selectedPaths) {
            BookMarkInfo info = new BookMarkInfo();
            info.setFilePath(path);
            // A local book has no server id: its path stands for it.
            info.setBookId(path);
            // The name loses only its last extension: "novel.txt" gives "novel", "a.b.txt" gives
            // "a.b", and ".hidden" stays whole because its dot is at index 0.
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            info.setBookName(dot > 0 ? name.substring(0, dot) : name);
            info.setBookType(BOOK_TYPE_LOCAL);
            BookshelfManager.getInstance().addBookMark(info, true, CHANGE_TYPE_ADDED);
            // Marking the path as imported makes the redraw label it so, and a later tap opens it
            // instead of selecting it.
            bookmarkPaths.add(path);
            added++;
        }
        // Cleared after the loop, since removing during the for-each would break the iteration.
        selectedPaths.clear();
        notifyDataSetChanged();
        // The count of added books is formatted into the success message.
        Toast.makeText(activity, activity.getString(R.string.local_book_import_success, added),
                Toast.LENGTH_SHORT).show();
    }

    public void release() {
        selectedPaths.clear();
    }
}
