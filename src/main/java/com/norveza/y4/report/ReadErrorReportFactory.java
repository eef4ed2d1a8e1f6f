package com.norveza.y4.report;

import android.content.Context;

import com.norveza.y4.report.view.ReportView;

/**
 * Makes the dialog in which a reader reports an error in a chapter.
 */
public class ReadErrorReportFactory {

    public static ReadErrorReportDialog create(Context context) {
        return new ReportView(context);
    }
}
