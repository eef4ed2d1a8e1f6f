/*
 * Shows a confirmation dialog for a book command found in the clipboard. The dialog fills its
 * title, book name and author from a CommandInfo and offers cancel or open actions.
 * CommandIdentifyManager builds it and shows it after a delay. onCreate sets the layout, dismisses
 * at once when no CommandInfo was given, and otherwise wires the views through initView. Each
 * show, cancel and enter is reported as a statistics event.
 */
package com.norveza.service.share.command;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.activity.viewport.BaseDialog;
import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;

/**
 * 暗号识别弹窗
 */
public class CommandIdentifyDialog extends BaseDialog {

    private final static String TAG = CommonUtils.buildLogTag("CommandIdentifyDialog");

    private CommandInfo commandInfo;
    private Activity mActivity;

    /**
     * The activity is kept apart from the dialog context because the enter button uses it to start
     * the book cover page.
     */
    public CommandIdentifyDialog(Activity context, CommandInfo commandInfo) {
        super(context);
        this.mActivity = context;
        this.commandInfo = commandInfo;
        getWindow().setWindowAnimations(R.style.checkin_dialog_window_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_command);

        // A null info leaves nothing to show, so the dialog closes itself before initView, which
        // would dereference it.
        if (commandInfo == null) {
            dismiss();
            return;
        }

        if (AndroidConfig.DEBUG) LogUtils.info(TAG, "commandInfo :: title: " + commandInfo.getTitle() + ", bookname:" + commandInfo.getBookName()
                + ", author:" + commandInfo.getAuthor() + ", bookId:" + commandInfo.getBookId());

        initView();

        StatisticsAgent.onEvent("MainActivity", "co_show");
    }

    private void initView(){
        // The title row is shown only for a non-empty title; parseTitleAndAuthor sets a title only
        // when the text has exactly two 【】 groups.
        if (TextUtils.isEmpty(commandInfo.getTitle())) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.title)).setText(commandInfo.getTitle());
        }

        ((TextView)findViewById(R.id.bookname)).setText(getContext().getString(R.string.book_name, commandInfo.getBookName()));
        ((TextView)findViewById(R.id.author)).setText(commandInfo.getAuthor());

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsAgent.onEvent("MainActivity", "co_cancel");
                dismiss();
            }
        });

        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsAgent.onEvent("MainActivity", "co_enter");
                // Opens the book cover page for the parsed all-digit book id, then closes the
                // dialog.
                BookCoverWebActivity.open(mActivity, commandInfo.getBookId(), "1", "");
                dismiss();
            }
        });
    }

    /**
     * CommandIdentifyManager records this type value with DialogStateManager just before the
     * delayed show.
     */
    @Override
    protected int getDialogType() {
        return 11;
    }
}
