/*
 * One-button dialog shown after a successful vote. The constructor picks the message: the
 * with-tips string filled with the tips when they are non-empty, otherwise the fixed no-tips
 * string. It then builds the dialog with title and message already set. show and dismiss both go
 * through the builder, and the layout's positive view dismisses the dialog.
 */
package com.norveza.monthlyticket;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.controller.main.R;

/**
 * 投票结果弹窗
 */
public class VoteResultDialog {

    /**
     * Set in the constructor through initDialog, so it is non-null once construction has finished.
     */
    AlertDialog2.AlertDialogBuilder dialogBuilder;

    private String mTitle;
    private String mMessage;

    public VoteResultDialog(Context context, String title, String tips) {
        mTitle = title;
        if (TextUtils.isEmpty(tips)) {
            mMessage = context.getString(R.string.vote_result_message_without_tips);
        } else {
            mMessage = context.getString(R.string.vote_result_message_with_tips, tips);
        }
        initDialog(context);
    }

    private void initDialog(Context context) {
        // The cast requires the root of view_dialog_vote_result to be a LinearLayout.
        LinearLayout root = (LinearLayout) View.inflate(context, R.layout.view_dialog_vote_result, null);

        dialogBuilder = new AlertDialog2.AlertDialogBuilder(context);
        dialogBuilder.setShowTitle(false)
                .setContentFullWidth(true)
                .setDialogStyle(2)
                .setShowBottomButtons(false)
                .setContentView(root);

        TextView title = (TextView) root.findViewById(R.id.tv_title);
        TextView content = (TextView) root.findViewById(R.id.tv_content);

        title.setText(mTitle);
        content.setText(mMessage);

        // The builder's bottom buttons are turned off, so this view inside the layout is the
        // dialog's only close control.
        root.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        if (dialogBuilder != null) {
            dialogBuilder.show();
        }
    }

    public void dismiss() {
        if (dialogBuilder != null) {
            dialogBuilder.dismiss();
        }
    }
}
