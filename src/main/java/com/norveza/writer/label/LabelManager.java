/*
 * Loads the book classes and tags from a bundled JSON asset into two lists, through a private Gson
 * shape that has classes and tags arrays. Until loadLabels runs, every getter returns an empty
 * list. requestLabels makes the same call, and the several getters hand back the same list objects
 * rather than copies.
 */
package com.norveza.writer.label;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The book classes and tags that an author can choose, shipped with the app in
 * assets/writer_labels.json.
 */
public class LabelManager {

    static final String LABELS_ASSET = "writer_labels.json";

    private List<LabelClassBean> mClassList = new ArrayList<>();
    private List<LabelTagBean> mTagList = new ArrayList<>();

    private static class Labels {
        List<LabelClassBean> classes;
        List<LabelTagBean> tags;
    }

    /** Reads the classes and tags; on a read error the lists stay as they were. */
    public void loadLabels(Context context) {
        // The asset is read as UTF-8, and try-with-resources closes the reader on both the normal
        // and the IOException path.
        try (Reader reader = new InputStreamReader(context.getAssets().open(LABELS_ASSET), "UTF-8")) {
            Labels labels = new Gson().fromJson(reader, Labels.class);
            // A null result, for example from an empty document, leaves the previous lists in
            // place.
            if (labels != null) {
                // A missing classes or tags key becomes an empty list rather than null, so callers
                // can iterate without a null check.
                mClassList = labels.classes != null ? labels.classes : new ArrayList<LabelClassBean>();
                mTagList = labels.tags != null ? labels.tags : new ArrayList<LabelTagBean>();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void requestLabels(Context context) {
        loadLabels(context);
    }

    public List<LabelClassBean> getClassList() {
        return mClassList;
    }

    public List<LabelClassBean> getLabelClassList() {
        return mClassList;
    }

    public List<LabelClassBean> getLabelList() {
        return mClassList;
    }

    public List<LabelTagBean> getTagList() {
        return mTagList;
    }

    public List<LabelTagBean> getLabelTagList() {
        return mTagList;
    }
}
