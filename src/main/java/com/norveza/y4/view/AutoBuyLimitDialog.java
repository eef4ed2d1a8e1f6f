/*
 * Shows an alert with a fixed title and message, a chapter-buy button that is always there, and a
 * member-benefit button only when the dialog is flagged as the first showing or the user is a
 * member. Each button closes the dialog before calling its listener method. Every dismissal of the
 * built dialog then calls onRefreshRequested, so a button tap reaches the listener twice: its own
 * action and the refresh. The listener is read only when a click or dismissal fires, so it may be
 * set before or after show; with none set, the dialog still shows and closes.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.DialogInterface;

import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.y4.R;

/**
 * Shown when automatic chapter buying reached its limit: use a member benefit (when offered) or
 * buy the chapter by hand; closing it asks for the page to be redrawn.
 */
public class AutoBuyLimitDialog {

    public interface AutoBuyLimitListener {
        void onMemberBenefitsClick();

        void onChapterBuyClick();

        void onRefreshRequested();
    }

    private final Activity mActivity;
    private final boolean mShowFirst;
    private final boolean mIsMember;
    private AutoBuyLimitListener mListener;

    public AutoBuyLimitDialog(Activity activity, boolean showFirst, boolean isMember) {
        mActivity = activity;
        mShowFirst = showFirst;
        mIsMember = isMember;
    }

    public void setListener(AutoBuyLimitListener listener) {
        mListener = listener;
    }

    public void show() {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(mActivity)
                .setTitle(R.string.y4_auto_buy_limit_title)
                .setMessage(R.string.y4_auto_buy_limit_message)
                .setNegativeButton(R.string.y4_auto_buy_limit_chapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing here also leads to onRefreshRequested through the dismiss
                        // listener set below.
                        dialog.dismiss();
                        if (mListener != null) {
                            mListener.onChapterBuyClick();
                        }
                    }
                });
        // Either flag is enough to offer the benefit button; with both false, only the chapter
        // button exists and onMemberBenefitsClick can never fire.
        if (mShowFirst || mIsMember) {
            builder.setPositiveButton(R.string.y4_auto_buy_limit_member, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onMemberBenefitsClick();
                    }
                }
            });
        }
        AlertDialog2 dialog = builder.create();
        // The dismiss listener is set on the built dialog and not on the builder, so it hears
        // every dismissal, including the ones the two button handlers cause.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) {
                    mListener.onRefreshRequested();
                }
            }
        });
        dialog.show();
    }
}
