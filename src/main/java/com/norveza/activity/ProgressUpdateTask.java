package com.norveza.activity;

/** Shows one progress report of a text download on the download screen (run on the main thread). */
class ProgressUpdateTask implements Runnable {

    private final BookDownloadActivity activity;
    private final int type;
    private final String id;
    private final long size;
    private final long total;

    ProgressUpdateTask(BookDownloadActivity activity, int type, String method, String id, long size, long total) {
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.size = size;
        this.total = total;
    }

    @Override
    public void run() {
        if (activity.adapter != null) {
            activity.adapter.updateProgress(id, type, size, total);
        }
    }
}
