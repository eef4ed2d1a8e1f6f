/*
 * Builds and shows a single upgrade or award message dialog from an AuthorUpgradeInfo, with
 * behaviour chosen by its msgType. showUpgradeDialog builds the body through createDialogView,
 * wires the positive, optional negative, cancel and dismiss handlers, then shows it. The handlers
 * route by msgType to WriterPresenter.submitContribute, WriterUpgradeActivity or
 * WriterAwardInfoActivity. checkboxChecked is shared between the checkbox listener and the click
 * and cancel handlers, and showing is set before show and cleared on dismiss. The constructor's
 * Context is cast to Activity when msgType 1, 3 or 4 launches a page.
 */
package com.norveza.writer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.writer.contribute.WriterAwardInfoActivity;
import com.norveza.writer.upgrade.AuthorUpgradeInfo;
import com.norveza.writer.upgrade.WriterUpgradeActivity;

/**
 * 作者升级确认弹框
 */
public class AuthorUpgradeDialog {

    /**
     * Values passed as the type argument of WriterUpgradeActivity.launch; showUpgradeDialog maps
     * msgType 4 to TYPE_ONE and every other type to TYPE_TWO.
     */
    private static final String TYPE_ONE = "1";
    private static final String TYPE_TWO = "2";
    private Context mContext;
    /**
     * Rebuilt on each showUpgradeDialog call, and the negative-button handler dismisses through
     * this field, so it refers to the most recent builder.
     */
    AlertDialog2.AlertDialogBuilder dialog = null;

    /**
     * Mirrors the checkbox in the view last built by createDialogView, which resets it to false so
     * one dialog's choice does not carry into the next.
     */
    private boolean checkboxChecked=false;
    private WriterPresenter messageHelper;

    public AuthorUpgradeDialog(Context context) {
        mContext=context;
        messageHelper = new WriterPresenter(context);
    }

    /**
     * 显示弹窗
     */
    public void showUpgradeDialog(final Context context, final AuthorUpgradeInfo info) {
        dialog = new AlertDialog2.AlertDialogBuilder(context);

        // A missing info or msgType -1 returns before anything is shown, so showing keeps its
        // previous value.
        if (info == null || info.getMsgType() == -1) {
            return;
        }

        // Example: msgType 4 launches the upgrade page with "1", while msgType 3 launches it with
        // "2".
        final String type = info.getMsgType() == 4 ? TYPE_ONE : TYPE_TWO;
        final String url = "";
        final int msgType=info.getMsgType();
        final String leftButtonText=info.getButtonContent();
        final String content=info.getCotent();
        final String rightButtonText=info.getButton2Content();
        // Building the view resets checkboxChecked and makes the checkbox row visible only for
        // msgType 3.
        View view=createDialogView(context,msgType,content);
        //标题是否存在
        if (TextUtils.isEmpty(info.getTitle())) {
            dialog.setShowTitle(false);
        } else {
            dialog.setShowTitle(true);
            dialog.setTitle(info.getTitle());
        }
        // Touching outside does not cancel the dialog, but any cancel that does happen reaches
        // onCancel, which submits only if the type-3 checkbox was ticked.
        dialog.setShowButtons(true)
                    .setContentView(view)
                    .setContentGravity(Gravity.CENTER)
                    .setCanceledOnTouchOutside(false)
                    .setContentPadding(0)
                    .setPositiveButton(leftButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Positive-button routing: 3 submits only when checked, then opens the
                            // upgrade page and toasts; 4 opens the upgrade page; 5 and 2 submit
                            // unconditionally; 1 opens the award page unless expired; any other
                            // type does nothing.
                            if(msgType==3){
                                //checkbox为选中状态，提交服务端
                                if(checkboxChecked){
                                    messageHelper.submitContribute(info.getMsgId());
                                }
                                WriterUpgradeActivity.launch((Activity) mContext, type, url);
                                ToastUtils.showToast(context.getString(R.string.plaease_left_message));
                                StatisticsAgent.onEvent("WriterActivity","w_bac13");
                            }else if(msgType==4){
                                WriterUpgradeActivity.launch((Activity) mContext, type, url);
                                StatisticsAgent.onEvent("WriterActivity","w_biec15");
                            }else if(msgType==5){
                                messageHelper.submitContribute(info.getMsgId());
                            }else if(msgType==2){
                                messageHelper.submitContribute(info.getMsgId());
                            }else if(msgType==1){
                                if(info.getIsExpire()){
                                    ToastUtils.showToast(context.getString(R.string.sorry_out_time));
                                }else{
                                    WriterAwardInfoActivity.start((Activity) mContext,info.getActivityId(),info.getMsgId());
                                }
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(checkboxChecked){
                        messageHelper.submitContribute(info.getMsgId());
                    }
                }
            });
        // Only award messages (msgType 1) get a second button, and it only closes the dialog.
        if(msgType==1){
            dialog.setNegativeButton(rightButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            dialog.dismiss();
                        }
                    });
                }
        // Clears showing when the dialog closes, so isShowing turns false again after any close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing=false;
            }
        });
        // Set before show() so isShowing is already true while the dialog is being shown.
        showing=true;
        dialog.show();
        if(msgType==5){
            StatisticsAgent.onEvent("WriterActivity", "w_bl_dp20");
        }
        //如果过期了，网络打开，调用接口
        if(info.getIsExpire()&&NetworkUtils.isNetworkAvailable(context)){
            messageHelper.submitContribute(info.getMsgId());
        }
    }

    /**
     * Inflates the dialog body, fills the message text, and binds the checkbox to checkboxChecked.
     */
    private View createDialogView(final Context context,final int msgType,String content){
        checkboxChecked = false;
        View view=View.inflate(context, R.layout.view_dialog_author_upgrade,null);
        CheckBox checkBox=(CheckBox)view.findViewById(R.id.view_dialog_author_checkbox);
        final TextView conText=(TextView)view.findViewById(R.id.author_dialog_con);
        final RelativeLayout checkboxRl=(RelativeLayout)view.findViewById(R.id.checkbox_rl);
        conText.setText(content);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkboxChecked=isChecked;
            }
        });
        // Together with the reset at the top, this makes every new dialog start unchecked.
        checkBox.setChecked(false);
        if(msgType==3){
            checkboxRl.setVisibility(View.VISIBLE);
        }else{
            checkboxRl.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * True from just before show() until the dismiss listener runs.
     */
    private boolean showing=false;

    public boolean isShowing(){
        return showing;
    }
}
