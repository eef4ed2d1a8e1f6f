/*
 * Provides the report page for audio books. The constructor fills the title, hint and button text
 * from string resources. getCheckboxDataList turns each entry of the shared report-type map into
 * an unchecked checkbox item.
 */
package com.norveza.y4.audio.report;

import android.content.Context;

import com.norveza.base.common.ReportConstants;
import com.norveza.y4.R;
import com.norveza.y4.report.bean.ReportCheckboxItem;
import com.norveza.y4.report.view.ReportView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 听书举报页.
 */

public class AudioReportView extends ReportView {

    public AudioReportView(Context context) {
        super(context);
        setTitle(context.getString(R.string.report_title));
        setHintText(context.getString(R.string.report_hint));
        setButtonText(context.getString(R.string.report_positive_button));
    }

    @Override
    protected List<ReportCheckboxItem> getCheckboxDataList() {
        List<ReportCheckboxItem> itemList = new ArrayList<>();
        // Items follow the iteration order of REPORT_TYPES, so the order of the checkboxes on
        // screen is the order that map yields.
        final Set<Map.Entry<Integer,String>> entries = ReportConstants.REPORT_TYPES.entrySet();
        for (Map.Entry<Integer,String> entry: entries) {
            ReportCheckboxItem item = new ReportCheckboxItem();
            item.setName(entry.getValue());
            item.setType(entry.getKey());
            item.setChecked(false);
            itemList.add(item);
        }
        return itemList;
    }
}
