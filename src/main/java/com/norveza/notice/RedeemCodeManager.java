/*
 * Detects a redeem code on the clipboard and offers it in a NoticeDialog. checkRedeemCodeOnTab
 * proceeds only when the config flag configParams_checkRedeemCode is true, DialogStateManager
 * reports no positive showing value, and the tab is listed. It then reads the clipboard. If the
 * trimmed text is exactly twelve digits, it clears the clipboard, records the code in Logger under
 * KEY_REDEEM_CODE, and posts the dialog to the main thread. While the dialog is up, the showing
 * value is 16. Dismissing the dialog calls clearShowingDialog.
 */
package com.norveza.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.norveza.activity.bookshelf.NoticeDialog;
import com.norveza.android.utils.ClipboardHelper;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.Logger;
import com.norveza.controller.main.R;
import com.norveza.model.bean.NoticeBean;
import com.norveza.model.download.SoftConfigSpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RedeemCodeManager {
    
    private static String TAG = CommonUtils.buildTag("RedeemCodeManager");
    
    /**
     * Matches exactly twelve digits. After trim, " 123456789012 " matches, while "12345678901"
     * (eleven digits) and "1234 5678 9012" do not.
     */
    private static Pattern REDEEM_CODE_PATTERN = Pattern.compile("^[0-9]{12}$");

    public static final String KEY_REDEEM_CODE = "key_redeem_code";

    private static final List<String> TAB_TAGS;

    static {
        TAB_TAGS = new ArrayList<>();
        TAB_TAGS.add("tag_bookshelf");
        TAB_TAGS.add("tag_searchbook");
        TAB_TAGS.add("tag_bookstore");
        TAB_TAGS.add("tag_writer");
        TAB_TAGS.add("tag_personal");
    }

    public static void checkRedeemCodeOnTab(Activity activity, String tab) {
        if (SoftConfigSpUtils.getBoolean("configParams_checkRedeemCode", false)) {
            LogUtils.debug(TAG, "校验兑换码");
            if (com.norveza.activity.bookshelf.dialog.DialogStateManager.getShowingDialog() <= 0 && TAB_TAGS.contains(tab)) {
                readRedeemCodeFromClipboard(activity);
            }
        }
    }

    /**
     * Returns true only when a code was found and the dialog was requested.
     */
    private static boolean readRedeemCodeFromClipboard(final Activity activity) {
        boolean isRedeemCode = false;
        ClipboardHelper clipboard = ClipboardHelper.getInstance(activity);
        CharSequence clipboardText = clipboard.getText();
        if (!TextUtils.isEmpty(clipboardText)) {
            String text = clipboardText.toString().trim();
            if (REDEEM_CODE_PATTERN.matcher(text).matches()) {
                //剪切板的值是兑换码
                clipboard.clear();
                Logger.put(KEY_REDEEM_CODE, text);
                isRedeemCode = true;
                showRedeemDialog(activity);
            }
        }
        return isRedeemCode;
    }

    private static void showRedeemDialog(final Activity activity) {
        // Checked on the caller's thread and again inside the Runnable, because the activity may
        // start finishing before the posted task runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Posting to the main handler means the dialog is built and shown on the UI thread
        // whatever thread calls this.
        NorvezaApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Set before show(). Because 16 is greater than 0, both this class's check and
                    // NoticePopupManager's <= 0 check are skipped while the dialog is open.
                    com.norveza.activity.bookshelf.dialog.DialogStateManager.setShowingDialog(16);
                    NoticeBean noticeBean = new NoticeBean();
                    noticeBean.setContent(activity.getString(R.string.redeem_dialog_msg));
                    noticeBean.setButtonText(activity.getString(R.string.redeem_dialog_sure_button));
                    noticeBean.setTitle(activity.getString(R.string.taobao_notice_dialog_title));
                    // The jump URL is read from AccountStore under "codeChange" at the moment the
                    // dialog is built.
                    String redeemUrl = AccountStore.getInstance().getUrl("codeChange");
                    noticeBean.setJumpUrl(redeemUrl);
                    NoticeDialog dialog = new NoticeDialog(activity, noticeBean);
                    dialog.setAutoDismiss(false);
                    dialog.show();
                    StatisticsAgent.onEvent("MainActivity", "r_ncs");
                    dialog.setCanceledOnTouchOutside(true);
                    // Resets the shared dialog state on any dismissal, including a touch outside,
                    // which setCanceledOnTouchOutside(true) allows.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dccInterface) {
                            com.norveza.activity.bookshelf.dialog.DialogStateManager.clearShowingDialog();
                        }
                    });
                    dialog.setOnButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsAgent.onEvent("MainActivity", "r_ncg");
                        }
                    });
                } catch (Exception e) {
                    // Any exception in building or showing is logged by message only, and the post
                    // is not retried.
                    LogUtils.error(TAG, e.getMessage());
                }

            }
        });
    }
}
