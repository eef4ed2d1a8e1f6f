/*
 * Shows a calendar picker for the web page and sends the chosen date back to it. showCalendar
 * parses the pattern and the two bounds from the JSON argument, then posts a Runnable that shows a
 * CalendarDialog limited to those years and months. When the user picks a day, the listener
 * formats it with the same pattern and loads a callback URL into the browser view. The activity
 * and the view are kept until release clears them. A pick made after release finds the view null
 * and sends nothing.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.android.ui.dialog.CalendarDialog;
import com.norveza.android.ui.dialog.OnDateSetListener;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.view.SqBrowserView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************
 * desc : 插件系统与Ui相关的处理
 ********************************************************/

public class JsCommonUiBusiness extends JsApiBase {

    private final static String TAG = "JsCommonUIBusiness" ;

    /**
     * Used only inside the posted Runnable to build the dialog.
     */
    private Activity mActivity;

    /**
     * Read again when each date is set, not captured when the dialog opens, so release can stop a
     * callback that is still pending.
     */
    private SqBrowserView mBrowserView;

    public JsCommonUiBusiness(Activity activity, SqBrowserView bserver) {
        mActivity = activity;
        mBrowserView = bserver;
    }

    /**
     * 显示日历，选择日期后回调页面
     *
     * @param data     包含 format、minDate、maxDate 的 json
     * @param callback 回调方法名
     */
    public String showCalendar(final String data,final String callback ) {
        Log.d(TAG, "showCalendar() called with: data = [" + data + "], callback = [" + callback + "]");
        try {
            JSONObject dataJ = new JSONObject(data);
            final String format = dataJ.optString("format");
            String minDate = dataJ.optString("minDate");
            String maxDate = dataJ.optString("maxDate");
            // One formatter both parses the bounds and formats the chosen date, so the page gets
            // the date back in the pattern it sent. For pattern yyyy-MM-dd, a pick of zero-based
            // month index 2 and day 5 comes back with month 03 and day 05.
            final SimpleDateFormat df = new SimpleDateFormat(format);
            Calendar min = Calendar.getInstance();
            min.setTime(df.parse(minDate));
            // Only the year and the zero-based month of each bound are kept, and the day parts are
            // dropped before setDateRange.
            final int minYear = min.get(Calendar.YEAR);
            final int minMonth = min.get(Calendar.MONTH);
            Calendar max = Calendar.getInstance();
            max.setTime(df.parse(maxDate));
            final int maxYear = max.get(Calendar.YEAR);
            final int maxMonth = max.get(Calendar.MONTH);
            // The dialog is built and shown inside a Runnable handed to runOnUIThread, so Android
            // view work happens on the main thread whatever thread called this method.
            Runnable viewRun = new Runnable() {
                @Override
                public void run() {
                    CalendarDialog calendarDialog = new CalendarDialog(mActivity)
                            .setOnDateSetListener(new OnDateSetListener() {
                                @Override
                                public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                                    // getInstance starts at the current moment and only the date
                                    // fields are replaced, so the time of day is still now. It
                                    // appears in the result only if the pattern has time fields.
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(year, monthOfYear, dayOfMonth);

                                    final SqBrowserView bserver = mBrowserView;
                                    // No callback is sent when the page gave no callback name or
                                    // the view has been released.
                                    final boolean needCallback = !TextUtils.isEmpty(callback) ;

                                    if ((null != bserver) && needCallback) {
                                        JSONObject obj = new JSONObject();

                                        try {
                                            String dateStr = df.format(cal.getTime());
                                            obj.put("status", "200");
                                            obj.put("date", dateStr);
                                        } catch (JSONException e ) {
                                            e.printStackTrace() ;
                                        }

                                        bserver.loadUrl(JsUrlBuilder.buildCallbackUrl(callback, obj.toString()), false);
                                    }
                                }
                            });
                    calendarDialog.setDateRange(minYear, minMonth, maxYear, maxMonth).show();
                }
            };
            runOnUIThread(viewRun);
        } catch (JSONException e ) {
            e.printStackTrace() ;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return successResult(null);
    }

    @Override
    public void release() {
        mActivity = null ;
        mBrowserView = null ;
    }
}
