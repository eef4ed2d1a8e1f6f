package com.norveza.monthlyticket.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norveza.controller.main.R;
import com.norveza.monthlyticket.RecommendTicketDialog;
import com.norveza.monthlyticket.vote.VoteMonthTicketDialog;
import com.norveza.reward.RewardListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the reader support a book: reward its author, give a recommendation ticket, or vote a
 * monthly ticket; each choice is offered only where the book's state (1) allows it, and opens the
 * dialog that does it.
 */
public class MonthTicketDialog {

    private static final int ENABLED = 1;

    /** The book the dialog is for, and its reward and ticket states. */
    public static class DialogParams {
        public String bookId;
        public String bookCoverUrl;
        public int rewardState;
        public int recommendTicketState;
        public int monthTicketState;
        /** Where the dialog was opened from (1 the reader). */
        public int entryType;
    }

    /** The same, opened from the book recommendation page. */
    public static class MonthTicketParams extends DialogParams {
        public int sourceType;
    }

    private final Context context;
    private DialogParams params;

    public MonthTicketDialog(Context context) {
        this.context = context;
    }

    public void setParams(DialogParams params) {
        this.params = params;
    }

    public static boolean isRewardEnabled(int rewardState) {
        return rewardState == ENABLED;
    }

    public static boolean isVoteEnabled(int recommendTicketState, int monthTicketState) {
        return recommendTicketState == ENABLED || monthTicketState == ENABLED;
    }

    public static boolean isTicketEnabled(int recommendTicketState, int monthTicketState) {
        return isVoteEnabled(recommendTicketState, monthTicketState);
    }

    /** Shows the choices the book allows; nothing shows when it allows none. */
    public void show() {
        if (params == null) {
            return;
        }
        final List<Integer> actions = new ArrayList<Integer>();
        if (isRewardEnabled(params.rewardState)) {
            actions.add(R.string.month_ticket_dialog_reward);
        }
        if (params.recommendTicketState == ENABLED) {
            actions.add(R.string.month_ticket_dialog_recommend);
        }
        if (params.monthTicketState == ENABLED && context instanceof Activity) {
            actions.add(R.string.month_ticket_dialog_vote);
        }
        if (actions.isEmpty()) {
            return;
        }
        CharSequence[] items = new CharSequence[actions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = context.getString(actions.get(i));
        }
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                open(actions.get(which));
            }
        }).show();
    }

    private void open(int action) {
        if (action == R.string.month_ticket_dialog_reward) {
            new RewardListDialog(context, params.bookId).show();
        } else if (action == R.string.month_ticket_dialog_recommend) {
            new RecommendTicketDialog(context, params.bookId, params.bookCoverUrl).show();
        } else {
            new VoteMonthTicketDialog((Activity) context, params.bookId).show();
        }
    }
}
