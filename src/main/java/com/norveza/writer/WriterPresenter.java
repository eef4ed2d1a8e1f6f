/*
 * Gives the writer screens one access point to writer data, label lists and the close message.
 * Writer data comes from a WriterRepository, labels come through a LabelManager, and the message
 * is sent in the background. The constructor creates the repository, the label manager and the
 * catalog presenter once per instance, and every later call reuses them.
 */
package com.norveza.writer;

import android.content.Context;

import com.norveza.base.common.MyTask;
import com.norveza.writer.contribute.WriterCloseMessageModel;
import com.norveza.writer.label.LabelClassBean;
import com.norveza.writer.label.LabelManager;
import com.norveza.writer.writerlist.WriterCatalogPresenter;

import java.util.List;

public class WriterPresenter {

    private static final String TAG = "WriterPresenter";

    private Context mContext;
    private LabelManager labelManager;
    private WriterCatalogPresenter writerListManager;

    public WriterPresenter(Context context) {
        mContext = context;
        // repository is declared below the constructor but must be assigned here, because
        // getWriterInfo and loadWriterInfoAsync both use it.
        repository = new WriterRepository();
        labelManager = new LabelManager();
        writerListManager = new WriterCatalogPresenter();
    }

    private WriterRepository repository;

    public WriterInfo getWriterInfo() {
        return repository.getWriterInfo(mContext);
    }

    /**
     * Returns at once and hands the request and callback to the repository on a background task;
     * whether the callback runs, and on which thread, is up to the repository.
     */
    public void loadWriterInfoAsync(final Callback callback) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                repository.requestWriterInfo(mContext, callback);
            }
        }, true);

    }

    public List<LabelClassBean> getLabels(Context context) {
        // The labels must be loaded before getLabelList is read, which is why these two calls come
        // in this order.
        labelManager.loadLabels(context);
        return labelManager.getLabelList();
    }

    public void submitContribute(final String message) {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Builds a new model for each message; no result or error is reported back to the
                // caller.
                new WriterCloseMessageModel().sendCloseMessage(message);
            }
        }, true);
    }


    /**
     * The callback methods are package-private, so only subclasses in com.norveza.writer can
     * implement them.
     */
    public abstract static class Callback {
        abstract void onSuccess(Object t);

        abstract void onError(String message);
    }


}
