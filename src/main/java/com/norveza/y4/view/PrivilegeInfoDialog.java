/*
 * Dialog that shows a privilege description in a PrivilegeInfoView. When its context is an
 * Activity, it closes itself after a delay. Each time it is shown, it logs a statistics event that
 * depends on the privilege type.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.model.bean.PrivilegeInfo2;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;

public class PrivilegeInfoDialog extends AlertDialog2 {

    private PrivilegeInfoView privilegeView;
    private Context mContext;
    private final int dismissDelayMs = 5000;
    /**
     * Counts calls to showPrivilegeInfo. A delayed dismiss only acts if no later show has raised
     * this count.
     */
    private int mShowToken;
    
    public PrivilegeInfoDialog(Context context) {
        super(context, R.style.net_dialog);
        initView(context);
    }

    public PrivilegeInfoDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public PrivilegeInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * All three constructors run this, so every instance gets the view, tap-outside cancelling and
     * mContext.
     */
    private void initView(Context context) {
        privilegeView = new PrivilegeInfoView(context);
        setContentView(privilegeView);
        setCanceledOnTouchOutside(true);
        mContext = context;
    }

    /**
     * 显示权益信息，在Activity中延时自动关闭
     * @param privilegeInfo 权益信息
     */
    public void showPrivilegeInfo(PrivilegeInfo2 privilegeInfo){
        // A null info does nothing: no show, no timer and no statistic.
        if(privilegeInfo!=null){
            privilegeView.setContent(privilegeInfo.getDescription());
            show();
            if (mContext != null && mContext instanceof Activity) {
                // For example, a show at 0 s takes token 1 and another at 3 s takes token 2. The 5
                // s runnable sees that 1 is not 2 and skips, so the dialog closes at 8 s. It also
                // skips if the Activity is finishing or the dialog is already closed.
                final int token = ++mShowToken;
                CommonUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (token == mShowToken && null != mContext && !((Activity)mContext).isFinishing() && isShowing()) {
                            dismiss();
                        }
                    }
                },dismissDelayMs);
            }
            
            /** 权益展现统计 */
            if(privilegeInfo.getType() == 1){
                StatisticsAgent.onEvent("ReadActivity", "r_p_d_1", null); 
            } else {
                StatisticsAgent.onEvent("ReadActivity", "r_p_d_2", null); 
            }
        }
    }
}
