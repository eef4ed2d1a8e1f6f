/*
 * Bottom dialog that shows a book's recommend-ticket standing and lets the user spend tickets on
 * one of the offered vote options. show logs which screen opened it, then reload fetches
 * VoteRequest data on a worker thread and binds it into the header views and a grid of options. If
 * no cover URL was given, reload takes it from the local book database. Tapping an option checks
 * the network and the balance; vote then uploads the choice and shows a result dialog, login or
 * reload depending on the status. It also reports every status to an optional VoteListener. The
 * click handlers and the adapter all read voteInfo, which bindVoteInfo sets.
 */
package com.norveza.monthlyticket;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.account.OnLoginResultListener;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.StorageUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.BrowserTabParams;
import com.norveza.browser.jump.BrowserPageOpener;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.monthlyticket.trigger.VoteTicketUploadTask;
import com.norveza.monthlyticket.vote.VoteRequest;
import com.norveza.monthlyticket.vote.rank.VoteItem;
import com.norveza.monthlyticket.vote.rank.VoteRankData;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.y4.BookRecommendActivity;
import com.norveza.y4.ReadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍推荐票投票列表
 */
public class RecommendTicketDialog {

    private static final String TAG = "RecommendTicketDialog";

    /**
     * Column counts picked in bindVoteInfo from the current orientation: 4 in landscape, 2
     * otherwise.
     */
    private static final int PORTRAIT_COLUMNS = 2;
    private static final int LANDSCAPE_COLUMNS = 4;

    /**
     * A new instance is created for each load or vote, and the final UI task of that run dismisses
     * it.
     */
    private LoadingDialog mLoadingDialog;

    private Context mContext;
    /**
     * Set by the first successful load. Later loads only call show again when this dialog is not
     * on screen.
     */
    private AlertDialog2 dialog;
    private NetImageView titleIcon;
    private TextView weekTicketNumber;
    private TextView weekTicketNumberDesc;
    private TextView weekRankNumber;
    private TextView weekRankNumberDesc;
    private TextView weekRankListDesc;
    private TextView contentTitle;
    private TextView questionMark;
    private WrapContentGridView gridView;
    /*图书ID*/
    private String mBookId;
    /*图书封面*/
    private String bookCoverUrl;
    /*推荐票信息*/
    private VoteRankData voteInfo;
    /*推荐票选项的适配器*/
    private TicketAdapter ticketAdapter;

    private VoteListener voteListener;
    private AlertDialog2.AlertDialogBuilder dialogBuilder;

    public void setVoteListener(VoteListener voteListener) {
        this.voteListener = voteListener;
    }

    /**
     * An empty cover URL makes reload look the cover up in the local book database.
     */
    public RecommendTicketDialog(Context context, String bookId) {
        this(context, bookId, "");
    }

    public RecommendTicketDialog(Context context, String bookId, String bookCoverUrl) {
        mContext = context;
        mBookId = bookId;
        this.bookCoverUrl = bookCoverUrl;
        initDialogBuilder(context);
    }

    /**
     * 初始化Dialog
     */
    private void initDialogBuilder(Context context) {
        dialogBuilder = new AlertDialog2.AlertDialogBuilder(context);
        dialogBuilder.setShowTitle(false)
                .setCanceledOnTouchOutside(false)
                .setDialogStyle(2)
                .setBackground(new ColorDrawable(Color.TRANSPARENT))
                .setGravity(Gravity.BOTTOM);
        // Views are inflated and listeners wired once here; each successful reload binds fresh
        // data into them.
        initView(context);
    }

    /**
     * Picks a statistics key from the type of the hosting context; any other context type reports
     * nothing.
     */
    private void reportSource() {
        String key = null;
        if (mContext instanceof ReadActivity) {
            key = "r_r_d_d_r";
        } else if (mContext instanceof BookCoverWebActivity) {
            key = "r_r_d_d_b_c";
        } else if (mContext instanceof BookRecommendActivity) {
            key = "r_r_d_d_c_e";
        }
        if (!TextUtils.isEmpty(key)) {
            StatisticsAgent.onEvent("ReadActivity", key);
        }
    }

    /**
     * Nothing appears until the request succeeds, because the dialog itself is opened in reload's
     * final task.
     */
    public void show() {
        reportSource();
        reload();
    }

    /**
     * 重新获取数据
     */
    private void reload() {
        // Three tasks run in order: the loading indicator on the UI thread, the request and cover
        // lookup off it, then dismissal and binding back on the UI thread.
        new TaskManager("getRecommendTicketDialogContent")
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        // The context is cast to Activity, so this dialog must be built with an
                        // activity context.
                        mLoadingDialog = new LoadingDialog((Activity) mContext);
                        mLoadingDialog.showLoading();
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        taskData.setResult(new VoteRequest(mBookId, 1).request());

                        // The cover is looked up only while none is known. A non-empty cover found
                        // here is kept in the field, so later reloads skip the lookup.
                        if (TextUtils.isEmpty(bookCoverUrl)) {
                            BookInfoProvider bookInfoProvider = BookInfoProvider.getInstance();
                            BookInfo bookInfo = bookInfoProvider.getBookInfo("", mBookId, AccountUtils.getUserId());
                            if (bookInfo != null) {
                                bookCoverUrl = bookInfo.getBookCoverImgUrl();
                            }
                        }
                        return taskData;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        mLoadingDialog.dismiss();
                        NetResponse response = (NetResponse) taskData.getResult();
                        // On status 200 the dialog is shown only if it is not already on screen,
                        // so a reload while it is open refreshes the same dialog instead of
                        // stacking a second one. Other statuses show the server message and open
                        // nothing.
                        if (response.getStatus() == 200) {
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = dialogBuilder.show();
                            }
                            VoteRankData result = (VoteRankData) response.getResult();
                            bindVoteInfo(result);
                        } else {
                            ToastUtils.showToast(response.getMsg());
                        }
                        return null;
                    }
                })
                .execute();
    }

    /**
     * Goes through the builder, not the dialog field. The field is not cleared, so the next
     * successful reload uses isShowing to decide whether to show again.
     */
    private void dismiss() {
        if (dialogBuilder != null) {
            dialogBuilder.dismiss();
        }
    }

    private void initView(Context context) {
        View root = View.inflate(context, R.layout.view_dialog_recommend_ticket, null);
        dialogBuilder.setContentView(root);

        titleIcon = (NetImageView) root.findViewById(R.id.title_icon);
        weekTicketNumber = (TextView) root.findViewById(R.id.week_ticket_number);
        weekTicketNumberDesc = (TextView) root.findViewById(R.id.week_ticket_number_desc);
        weekRankNumber = (TextView) root.findViewById(R.id.week_rank_number);
        weekRankNumberDesc = (TextView) root.findViewById(R.id.week_rank_number_desc);
        weekRankListDesc = (TextView) root.findViewById(R.id.week_rank_list_desc);
        contentTitle = (TextView) root.findViewById(R.id.content_title);
        questionMark = (TextView) root.findViewById(R.id.question_mark);
        gridView = (WrapContentGridView) root.findViewById(R.id.content_grid_view);

        // Tapping the blank strip above the title is the way to close, because outside touches are
        // turned off in the builder.
        root.findViewById(R.id.title_blank_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Opens the rank tabs for this book's rank type and interest; it does nothing before data
        // has loaded.
        root.findViewById(R.id.title_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetTab();
                StatisticsAgent.onEvent("ReadActivity", "r_r_d_g_r");
            }
        });

        // With a balance of exactly 0, the ticket page opens on its "recommend-get" tab; any other
        // balance opens the ticket page as is.
        questionMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voteInfo != null) {
                    if (voteInfo.getTicketBalance() == 0) {
                        BrowserPageOpener.openTicketPageWithTab(mContext, 1, "recommend-get");
                    } else {
                        BrowserPageOpener.openTicketPage(mContext, 1);
                    }
                }
            }
        });

        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(0);
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View root, int position, long id) {
                if (ViewUtils.isClickAllowed()) {
                    /* 未网络时，不能进行投票*/
                    if (!StorageUtils.isNetworkAvailable()) {
                        ToastUtils.showToast(mContext.getString(R.string.net_error_text));
                    } else {
                        List<VoteItem> voteList = voteInfo.getVoteList();
                        int balance = voteInfo.getTicketBalance();
                        int value = voteList.get(position).getNum();
                        // An option costs its num in tickets and is refused when the balance is
                        // zero or below that cost. For example, a balance of 3 and an option of 5
                        // shows the not-enough toast. The zero test also refuses an option of num
                        // 0 when the balance is 0, which the second test alone would let through.
                        if (balance == 0 || balance < value) {
                            ToastUtils.showToast(mContext.getString(R.string.recommend_ticket_dialog_not_enough));
                        } else {
                            String userId = AccountUtils.getUserId();
                            vote(mBookId, voteList.get(position), userId, value);
                        }
                        // The statistic with the option's vote id is sent whether the vote went
                        // ahead or was refused.
                        Map<String, String> map = new HashMap<>(1);
                        map.put("vid", voteList.get(position).getVoteId());
                        StatisticsAgent.onEventWithParams("ReadActivity", "r_r_d_v", map);
                    }
                }
            }
        });
    }

    /**
     * 投票
     */
    private void vote(final String bookId, final VoteItem voteItem, final String userId, final int value) {
        // Same three-step shape as reload: loading indicator, upload off the UI thread, then
        // handling the result on the UI thread.
        new TaskManager("getRecommendTicketDialogContent").addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                mLoadingDialog = new LoadingDialog((Activity) mContext);
                mLoadingDialog.showLoading();
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Only book id, vote id and user id are sent; value is used only for the listener
                // callback.
                taskData.setResult(new VoteTicketUploadTask(bookId, voteItem.getVoteId(), userId).request());
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                mLoadingDialog.dismiss();
                NetResponse response = (NetResponse) taskData.getResult();

                // Status 200 closes this dialog and opens a success dialog built from the option's
                // tips.
                if (response.getStatus() == 200) {
                    StatisticsAgent.onEvent("ReadActivity", "r_r_d_v_s");
                    new VoteResultDialog(mContext,
                            mContext.getString(R.string.vote_recommend_success_title),
                            voteItem.getTips()).show();
                    dismiss();
                } else if (response.getStatus() == 2124003) {
                    dismiss();
                    ToastUtils.showToast(mContext.getString(R.string.reward_login_fail));
                    LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                            .setLoginType(201)
                            .build();
                    AccountManager.getInstance().login(mContext, loginParams, new OnLoginResultListener() {
                        @Override
                        public void onResult(int loginCode) {
                            if (loginCode == 0) {
                                reload();
                            }
                        }
                    }, -1);
                } else {
                    // Every other status shows the server message. 2124103 also reloads, so the
                    // balance and options are refreshed in the still-open dialog.
                    ToastUtils.showToast(response.getMsg());
                    if (response.getStatus() == 2124103) {
                        reload();
                    }
                }

                // The listener hears every outcome, success or not, with the status, the message
                // and the option's ticket cost.
                if (voteListener != null) {
                    voteListener.onVoteResult(response.getStatus(), response.getMsg(), value);
                }
                return null;
            }
        }).execute();
    }

    /**
     * Stores the data for the click handlers and adapter, then fills every header view. The column
     * count is recomputed on each bind, so a reload after rotation uses the new orientation.
     */
    private void bindVoteInfo(VoteRankData voteInfo) {
        this.voteInfo = voteInfo;
        boolean isLandscape = mContext.getResources().getConfiguration() != null
                && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        gridView.setNumColumns(isLandscape ? LANDSCAPE_COLUMNS : PORTRAIT_COLUMNS);

        // The adapter is created once and reused; later binds only replace its items.
        if (ticketAdapter == null) {
            ticketAdapter = new TicketAdapter(mContext);
            gridView.setAdapter(ticketAdapter);
        }
        // A cover URL passed in or found locally takes priority over the one in the vote data.
        titleIcon.setImageUrl(TextUtils.isEmpty(bookCoverUrl) ? voteInfo.getBookCoverUrl() : bookCoverUrl);
        weekTicketNumber.setText(voteInfo.getTicketNum());
        weekTicketNumberDesc.setText(voteInfo.getTicketNumTitle());
        weekRankNumber.setText(TicketTriggerManager.getRankDisplayText(voteInfo));
        weekRankNumberDesc.setText(voteInfo.getRankTitle());
        String titleContent = mContext.getString(R.string.recommend_ticket_dialog_content_title, String.valueOf(voteInfo.getTicketBalance()));
        contentTitle.setText(titleContent);
        weekRankListDesc.setText(TicketTriggerManager.buildHighlightedMessage(voteInfo.getRankInfo(), voteInfo.getRankInfoPlaceHolder()));
        ticketAdapter.setItems(voteInfo.getVoteList());
        ticketAdapter.notifyDataSetChanged();

        // A positive balance shows a tinted help icon and no text. Zero or a negative balance
        // shows the how-to-get text and removes the icon.
        if (voteInfo.getTicketBalance() > 0) {
            questionMark.setText("");
            SkinUtils.setCompoundDrawableTinted(mContext, questionMark, R.drawable.icon_help_grey, R.color.c4);
        } else {
            questionMark.setText(mContext.getString(R.string.ticket_how_to_get));
            questionMark.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void openNetTab() {
        if (voteInfo != null) {
            BrowserTabParams params = new BrowserTabParams();
            params.setTitle(voteInfo.getRankName());

            NetTabBrowserActivity.open(mContext, voteInfo.getInterest(), voteInfo.getRankType(), params);
        }
    }

    /**
     * Holds the item views found once per inflated grid cell, so recycled cells skip findViewById.
     */
    private static final class ViewHolder {
        /*每个推荐票选项的ViewHolder*/
        private TextView titleView;
        private TextView descView;
        private View itemBackground;
        private ImageView ticketImage;
        private View mRootView;
    }

    /**
     * 推荐票选项的适配器
     */
    private class TicketAdapter extends BaseAdapter {

        /**
         * setItems clears this list and copies the new items in, so the adapter never holds the
         * vote data's own list.
         */
        private List<VoteItem> items = new ArrayList<>();
        private Context mContext;

        public TicketAdapter(Context context) {
            mContext = context;
        }

        public void setItems(List<VoteItem> voteList) {
            items.clear();
            items.addAll(voteList);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, since items have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ticket_dialog_gridview_item_layout, parent, false);
                viewHolder.mRootView = convertView;
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.item_desc);
                viewHolder.itemBackground = convertView.findViewById(R.id.item_background);
                viewHolder.ticketImage = (ImageView) convertView.findViewById(R.id.item_ticket_image);
                convertView.setTag(viewHolder);
            } else {
                // A recycled view already carries its holder as the tag set when it was inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(items.get(position).getTitle());
            viewHolder.descView.setText(String.valueOf(items.get(position).getTips()));

            // A cell is enabled only when the balance is positive and at least the option's num;
            // the item click handler repeats this check. For example, a balance of 4 enables
            // options costing 1 and 4 but not 5.
            int balance = voteInfo.getTicketBalance();
            int value = items.get(position).getNum();
            if (balance <= 0) {
                viewHolder.mRootView.setEnabled(false);
            } else if (balance >= value) {
                viewHolder.mRootView.setEnabled(true);
            } else {
                viewHolder.mRootView.setEnabled(false);
            }

            // Options without tips hide the description line instead of leaving it empty.
            if (TextUtils.isEmpty(items.get(position).getTips())) {
                viewHolder.descView.setVisibility(View.GONE);
            } else {
                viewHolder.descView.setVisibility(View.VISIBLE);
            }

            // The last option gets the "more" ticket icon, and every other option gets the "less"
            // one.
            if (position == getCount() - 1) {
                viewHolder.ticketImage.setImageResource(R.drawable.icon_ticket_more);
            } else {
                viewHolder.ticketImage.setImageResource(R.drawable.icon_ticket_less);
            }

            return convertView;
        }
    }

    /**
     * 投票结果回调
     */
    public interface VoteListener {
        /**
         * Called from vote with the response status, its message and the option's ticket cost.
         */
        void onVoteResult(int status, String msg, int value);
    }
}
