/*
 * Report panel that sets its title, hint and button text from string resources and supplies the
 * reasons offered as checkboxes.
 */
package com.norveza.writer.read;

import android.content.Context;

import com.norveza.base.common.ReportConstants;
import com.norveza.controller.main.R;
import com.norveza.y4.report.bean.ReportCheckboxItem;
import com.norveza.y4.report.view.ReportView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 举报界面
 */
public class WriterReportView extends ReportView {

	public WriterReportView(Context context) {
		super(context);
		setTitle(context.getString(R.string.report_title));
		setHintText(context.getString(R.string.report_hint));
		setButtonText(context.getString(R.string.report_button));
	}

	/**
	 * 获取举报选项信息
	 */
	@Override
	protected List<ReportCheckboxItem> getCheckboxDataList() {
		// Builds a new list on each call, one unchecked item per reason, with the map key as id
		// and the value as text; the order follows the map's own iteration order.
		List<ReportCheckboxItem> dataList = new ArrayList<ReportCheckboxItem>();
		
		for (Map.Entry<Integer, String> entry : ReportConstants.REPORT_REASONS.entrySet()) {
			ReportCheckboxItem item = new ReportCheckboxItem();
			item.setText(entry.getValue());
			item.setId(entry.getKey());
			item.setChecked(false);
			dataList.add(item);
		}
		
		return dataList;
	}

}
