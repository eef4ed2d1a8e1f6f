/*
 * Bottom-anchored dialog for voting monthly tickets on one book. show loads the rank data through
 * a VoteRequest task chain, binds it into the views, shows the dialog and asks VoteController to
 * refresh the account balance. A click on the item button hands the last loaded data to
 * VoteController. The dialog is that controller's listener and reacts to each result in turn: it
 * rebinds the button on balance changes, shows a result dialog or toast, reloads after a
 * ticket-balance error code, or starts login and reloads. ticketInfo holds the latest data and is
 * shared by the click, balance and rank-page paths.
 */
package com.norveza.monthlyticket.vote;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.UiThread;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norveza.account.manager.login.LoginParams;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.OnLoginResultListener;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.ViewUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.browser.BrowserTabParams;
import com.norveza.browser.utils.BrowserHelper;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.monthlyticket.NetTabBrowserActivity;
import com.norveza.monthlyticket.VoteResultDialog;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.monthlyticket.vote.rank.RewardInfo;
import com.norveza.monthlyticket.vote.rank.TicketBalance;
import com.norveza.monthlyticket.vote.rank.VoteItem;
import com.norveza.monthlyticket.vote.rank.VoteRankData;
import com.norveza.reward.model.GiftResult;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.y4.common.utils.BookTypeUtils;

import java.util.List;

public class VoteMonthTicketDialog implements View.OnClickListener, VoteController.VoteResultListener {

    private View itemButton;

    /**
     * The count passed is the vote item's or reward's num, or 1 when that item is null.
     */
    public interface OnVoteSuccessListener {
        void onVoteSuccess(int count);
    }

    private final String TAG = "VoteMonthTicketDialog";

    private AlertDialog2 ticketDialog;
    private AlertDialog2.AlertDialogBuilder dialogBuilder;
    private TaskManager mTaskManager;
    private LoadingDialog mLoadingDialog;
    private Activity mActivity;
    private NetImageView coverImage;
    private TextView ticketNumText;
    private TextView ticketNumDescText;
    private TextView rankNumText;
    private TextView rankNumDescText;
    private TextView contentTitleText;
    private TextView itemTitleText;
    private TextView itemDescText;
    private TextView rankListDescText;
    /**
     * Null until the first successful load; replaced on each later successful load and read by
     * onClick, onBalanceChanged and openRulePage.
     */
    private VoteRankData ticketInfo;
    private TextView rechargeInfoText;

    private String mBookId;
    private VoteController voteController;
    private OnVoteSuccessListener callback;

    public VoteMonthTicketDialog(Activity activity, String bookId) {
        this.mBookId = bookId;
        this.mActivity = activity;

        dialogBuilder = new AlertDialog2.AlertDialogBuilder(mActivity);
        // The dialog is only configured here; it is created and shown by onTicketLoaded once data
        // has arrived.
        dialogBuilder.setGravity(Gravity.BOTTOM)
                .setBackgroundDrawable(new ColorDrawable(mActivity.getResources()
                        .getColor(R.color.transparent)))
                .setAnimationStyle(2)
                .setContentView(createView(activity));
        mLoadingDialog = new LoadingDialog(mActivity);
        mTaskManager = new TaskManager("Vote Month Ticket Dialog task");
        voteController = new VoteController(activity, mBookId, this);
    }

    public void setCallback(OnVoteSuccessListener c) {
        this.callback = c;
    }

    /**
     * Only the help, title and blank-area views get their click listener here; the item button's
     * listener is set or removed by updateButtonState depending on the data.
     */
    private View createView(Context context) {
        View ticketContentView = LayoutInflater.from(context).inflate(
                R.layout.view_dialog_month_ticket, null, false);

        coverImage = ticketContentView.findViewById(R.id.title_icon);
        ticketNumText = ticketContentView.findViewById(R.id.week_ticket_number);
        ticketNumDescText = ticketContentView.findViewById(R.id.week_ticket_number_desc);

        rankNumText = ticketContentView.findViewById(R.id.week_rank_number);
        rankNumDescText = ticketContentView.findViewById(R.id.week_rank_number_desc);

        contentTitleText = ticketContentView.findViewById(R.id.content_title);
        itemTitleText = ticketContentView.findViewById(R.id.item_title);
        itemDescText = ticketContentView.findViewById(R.id.item_desc);
        rankListDescText = ticketContentView.findViewById(R.id.week_rank_list_desc);

        itemButton = ticketContentView.findViewById(R.id.item_button);
        rechargeInfoText = ticketContentView.findViewById(R.id.content_recharge_info);

        ticketContentView.findViewById(R.id.content_title_help).setOnClickListener(this);
        ticketContentView.findViewById(R.id.title_background).setOnClickListener(this);
        ticketContentView.findViewById(R.id.title_blank_background).setOnClickListener(this);
        return ticketContentView;
    }

    /**
     * The dialog itself appears only after a successful load; a failed load shows an error toast
     * and nothing else.
     */
    public void show() {
        reloadData();
        recordEvent("vm_1");
    }

    public void reloadData() {
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                mLoadingDialog.showLoading();
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Requests the rank data for this book with a second argument of 0; the same
                // request is reused by every reload.
                VoteRequest request = new VoteRequest(mBookId, 0);
                taskData.setData(request.request());

                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                NetResponse<VoteRankData> response =
                        (NetResponse<VoteRankData>) taskData.getData();
                // A 200 code binds and shows the data, another code shows the server message, and
                // a null response shows the default failure text. The loading dialog is dismissed
                // in every case.
                if (response != null && response.getCode() == 200) {
                    onTicketLoaded(response.getResult());
                } else if (response != null) {
                    showErrorToast(response.getMsg());
                } else {
                    showErrorToast(null);
                }
                mLoadingDialog.dismiss();
                return taskData;
            }
        }).execute();
    }

    /**
     * Falls back to the generic failure string when the server message is null or empty.
     */
    private void showErrorToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        } else {
            ToastUtils.show(mActivity.getString(R.string.getchapter_fail));
        }
    }

    private void onTicketLoaded(VoteRankData info) {
        ticketInfo = info;
        bindTicketInfo(ticketInfo);

        // The first load builds and shows the dialog; later loads show it again only when it is
        // not already showing.
        if (ticketDialog == null) {
            // Built from the builder on the first load; later loads reshow the same instance only
            // if it is hidden.
            ticketDialog = dialogBuilder.show();
        } else if (!ticketDialog.isShowing()) {
            ticketDialog.show();
        }
        // Runs after every successful load, so the reward branch of the button is rebound with the
        // fresh account balance once the controller reports it.
        voteController.refreshBalance();
    }

    private void bindTicketInfo(VoteRankData info) {
        coverImage.setImageUrl(info.getBookCoverUrl());
        ticketNumText.setText(info.getTicketNum());
        ticketNumDescText.setText(info.getTicketNumTitle());
        rankNumText.setText(TicketTriggerManager.getRankDisplayText(info));
        rankNumDescText.setText(info.getRankTitle());

        final String ranklistInfo = info.getRankInfo();
        if (!TextUtils.isEmpty(ranklistInfo)) {
            final String ticketName = info.getRankInfoPlaceHolder();
            // Only the first "%s" is highlighted, although replace substitutes every one. For
            // example, "Top %s now" with the placeholder "weekly" gives position 4, end 10 and the
            // text "Top weekly now", coloured from 4 to 10.
            final int position = ranklistInfo.indexOf("%s");
            if (TextUtils.isEmpty(ticketName) || position < 0) {
                rankListDescText.setText(ranklistInfo);
            } else {
                // Correct because the text before the first "%s" is unchanged by the replacement,
                // so the placeholder starts at the same index in showContent.
                final int end = position + ticketName.length();
                final String showContent = ranklistInfo.replace("%s", ticketName);
                final SpannableStringBuilder ssb = new SpannableStringBuilder(showContent);
                final ForegroundColorSpan fcs = new ForegroundColorSpan(
                        SkinDrawables.getColor(R.color.c9_1));
                ssb.setSpan(fcs, position, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                rankListDescText.setText(ssb);
            }
        }

        contentTitleText.setText(mActivity.getResources().getString(
                R.string.vote_month_ticket_title_balance, info.getTicketBalance()));
        updateButtonState(info);
    }

    /**
     * Resets visibility, enabled state, listener and height first, because this runs again on
     * every reload and balance change and must not keep the previous run's state.
     */
    private void updateButtonState(VoteRankData info) {
        rechargeInfoText.setVisibility(View.GONE);
        itemButton.setEnabled(true);
        itemButton.setOnClickListener(this);
        updateButtonHeight(false);
        // A hidden vote disables the button and shows the server's extra info as the title. When
        // that info is empty, the title keeps whatever it showed before.
        if (!info.isVisible()) {
            final String rejectInfo = info.getExtraInfo();
            itemButton.setEnabled(false);
            rechargeInfoText.setVisibility(View.GONE);
            itemDescText.setVisibility(View.GONE);
            itemTitleText.setEnabled(false);
            if (!TextUtils.isEmpty(rejectInfo)) {
                itemTitleText.setText(rejectInfo);
            }
            return;
        }
        itemTitleText.setEnabled(true);
        int balance = info.getTicketBalance();
        List<VoteItem> voteList = info.getVoteList();
        if (voteList != null && !voteList.isEmpty()) {
            VoteItem voteItem = voteList.get(0);
            // Uses the same first-item price test as VoteController.startVote, so the label always
            // matches the action the click will take.
            if (balance >= voteItem.getNum()) {
                itemTitleText.setText(voteItem.getTitle());
                itemDescText.setText(voteItem.getTips());
                itemDescText.setVisibility(View.VISIBLE);
            } else {
                List<RewardInfo> rewardList = info.getRewardInfo();
                if (rewardList != null && !rewardList.isEmpty()) {
                    updateButtonHeight(true);
                    RewardInfo reward = rewardList.get(0);
                    itemTitleText.setText(reward.getGiftName());
                    itemDescText.setVisibility(View.GONE);

                    UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                    float userBalance = 0;
                    // An empty stored balance counts as 0, as in the controller, so the displayed
                    // balance and the enough test agree with what the reward request sends.
                    if (!TextUtils.isEmpty(userInfo.getBalance())) {
                        userBalance = Float.parseFloat(userInfo.getBalance());
                    }
                    float needPrice = reward.getGiftPrice();
                    boolean isEnough = isBalanceEnough(needPrice, userBalance);

                    String balanceStr = mActivity.getString(R.string.vote_month_ticket_dou_banlance);
                    //充
                    String chongStr = mActivity.getString(R.string.vote_month_ticket_recharge);
                    // Appends the float directly, so a balance of 100 shows as "100.0"; the span
                    // offsets below rely on this same String.valueOf form.
                    String showString = balanceStr + userBalance;
                    if (!isEnough) {
                        //计算抖币价格相差多少钱：用户余额的抖币和礼物的抖币价格
                        float rechargeNum = needPrice - userBalance;
                        //转换成人民币:1元=10抖币,1抖币=0.1元
                        float yuanNum = rechargeNum /10;
                        //保留两位小数
                        String yuanNumString = NetworkUtils.formatDecimal(yuanNum, 2);
                        showString += chongStr + yuanNumString + mActivity.getString(R.string.yuan);
                    }

                    int color = SkinDrawables.getColor(R.color.c9_1);
                    // The balance span covers exactly the number after the label. With a
                    // 10-character label and "100.0", it runs from 10 to 15.
                    int start = balanceStr.length();
                    int end = start + String.valueOf(userBalance).length();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(showString);
                    //余额显示颜色设置
                    ssb.setSpan(new ForegroundColorSpan(color), start, end,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    //充多少钱显示颜色设置
                    if (!isEnough) {
                        // Skips the recharge label so that only the amount and the yuan suffix, up
                        // to the end of the string, are coloured.
                        start  = end + chongStr.length();
                        ssb.setSpan(new ForegroundColorSpan(color), start, showString.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    rechargeInfoText.setVisibility(View.VISIBLE);
                    rechargeInfoText.setText(ssb);
                } else {
                    // A short balance with no reward to fall back on leaves no action, so the
                    // button is disabled and its listener removed.
                    itemButton.setEnabled(false);
                    itemButton.setOnClickListener(null);
                }
            }
        } else {
            itemButton.setEnabled(false);
            itemButton.setOnClickListener(null);
        }
    }

    /**
     * The taller horizontal height is used only for the reward layout outside vertical mode; every
     * other case uses the default height.
     */
    private void updateButtonHeight(boolean isReward) {
        boolean isVertical = BookTypeUtils.isVerticalMode(mActivity);
        int height = R.dimen.vote_ticket_button_height;
        if (isReward && !isVertical) {
            height = R.dimen.vote_ticket_button_height_horizontal;
        }
        // Converts the dimension resource to pixels and writes it into the button's existing
        // layout params.
        itemButton.getLayoutParams().height = (int) mActivity.getResources().getDimension(height);
    }

    /**
     * 用户余额是否足够支付礼物价格
     */
    private boolean isBalanceEnough(float giftPrice, float userBalance) {
        return userBalance >= giftPrice;
    }

    @Override
    public void onClick(View view) {
        // Every click is dropped when ViewUtils.isAllowClick returns false.
        if (ViewUtils.isAllowClick()) {
            int id = view.getId();
            if (id == R.id.item_button) {
                // ticketInfo may still be null here; startVote returns on null without acting.
                voteController.startVote(ticketInfo);
            } else if (id == R.id.title_background) {
                openRulePage();
                recordEvent("vm_2");
            } else if (id == R.id.content_title_help) {
                BrowserHelper.openHelpPage(mActivity, 0);
            } else if (id == R.id.title_blank_background) {
                if (ticketDialog != null) {
                    ticketDialog.dismiss();
                }
            }
        }
    }

    /**
     * 打开排行榜的网页
     */
    private void openRulePage() {
        // Before the first successful load there is no rank data, so the click does nothing.
        if (ticketInfo != null) {
            BrowserTabParams params = new BrowserTabParams();
            params.setTitle(ticketInfo.getRankName());
            NetTabBrowserActivity.open(mActivity, ticketInfo.getInterest(), ticketInfo.getRankType(), params);
        }
    }

    @Override
    @UiThread
    public void onVoteResult(NetResponse<TicketBalance> response, VoteItem item) {
        // A null response means the request produced nothing, so only the generic failure toast is
        // shown.
        if (response == null) {
            showToast(mActivity.getString(R.string.vote_month_ticket_fail));
        } else {
            switch (response.getCode()){
                case 200:
                    showSuccessDialog(true, null, item == null ? "" : item.getTips());
                    if (callback != null) {
                        callback.onVoteSuccess(item == null ? 1 : item.getNum());
                    }
                    break;
                case 2124103://票余额
                    // Reloading rebinds the ticket balance and button from fresh data, and the
                    // server message explains the change.
                    reloadData();
                    showToast(response.getMsg());
                    break;
                case 2124003://登录
                    showLoginAndRetry();
                    break;
                default:
                    showToast(response.getMsg());
                    break;
            }
        }
        // Checked apart from the switch: this code still gets the default toast and also records
        // its own event.
        if(response != null && response.getCode() == 2124106){
            recordEvent("vm_11");
        }
    }

    @Override
    @UiThread
    public void onRewardResult(NetResponse<GiftResult> response, RewardInfo rewardInfo) {
        // A gift reply can succeed while its nested ticket vote fails. The inner code decides
        // success, reload, login or the gift-only toast, and the inner default case routes to
        // showSuccessDialog with isSuccess false.
        if(response != null && response.getCode() == 200){
            GiftResult result = response.getResult();
            NetResponse<TicketBalance> ticketBalanceResponse = result == null ? null : result.getTicketBalanceResponse();
            if(ticketBalanceResponse == null) {
                showToast(mActivity.getString(R.string.vote_month_ticket_fail));
            }else{
                switch (ticketBalanceResponse.getCode()){
                    case 200:
                        showSuccessDialog(true, rewardInfo, "");
                        if (callback != null) {
                            callback.onVoteSuccess(rewardInfo == null ? 1 : rewardInfo.getNum());
                        }
                        break;
                    case 2124103:
                        reloadData();
                        showToast(ticketBalanceResponse.getMsg());
                        break;
                    case 2124003:
                        showLoginAndRetry();
                        break;
                    default:
                        showSuccessDialog(false, rewardInfo, "");
                        break;
                }
            }
            if(ticketBalanceResponse != null && ticketBalanceResponse.getCode() == 2124106){
                recordEvent("vm_11");
            }
        }else if(response != null && response.getCode() == 401){
            showLoginAndRetry();
        }else if(response != null && response.getCode() != 10006){
            recordEvent("vm_9");
        }
    }

    /**
     * Login uses request code 201, and the data is reloaded only when the login result is 0; any
     * other result leaves the dialog as it was.
     */
    private void showLoginAndRetry() {
        ToastUtils.show(mActivity.getString(R.string.reward_login_fail));
        LoginParams params = new LoginParams.LoginRequestBuilder()
                .setRequestCode(201).build();
        AccountManager.getInstance().login(mActivity, params, new OnLoginResultListener() {
            @Override
            public void onResult(int result) {
                if (result == 0) {
                    reloadData();
                }           }
        }, -1);
    }

    /**
     * Posts an EventMessage first in all three cases. A reward failure shows a toast, a reward
     * success shows the reward title, and a plain vote success shows the vote title.
     */
    private void showSuccessDialog(boolean isSuccess, RewardInfo rewardInfo, String content) {
        EventMessage eventMessage = new EventMessage();
        EventBus.post(eventMessage);
        if(!isSuccess && rewardInfo != null){
            ToastUtils.show(mActivity.getString(R.string.vote_month_ticket_reward_success_vote_fail, rewardInfo.getNum()));
            recordEvent("vm_10");
        }else if(rewardInfo != null){
            String title = mActivity.getString(R.string.vote_month_ticket_reward_success_title, Integer.valueOf(rewardInfo.getNum()));
            showResultDialog(title, content);
            recordEvent("vm_8");
        }else{
            String title = mActivity.getString(R.string.vote_month_ticket_success_title);
            showResultDialog(title, content);
            recordEvent("vm_4");
        }
    }

    private void showToast(String text){
        ToastUtils.show(text);
    }

    @Override
    @UiThread
    public void onBalanceChanged() {
        // Rebinds from the last loaded data; only the reward branch reads the account balance, so
        // that is the part this refresh changes.
        updateButtonState(ticketInfo);
    }

    private void showResultDialog(String title, String content) {
        // Closes the voting dialog first so the result dialog is not stacked on top of it.
        if (ticketDialog != null && ticketDialog.isShowing()) {
            ticketDialog.dismiss();
        }
        VoteResultDialog dialog = new VoteResultDialog(mActivity, title, content);
        dialog.show();
    }

    private void recordEvent(String eventId) {
        StatisticsAgent.onEvent("MainActivity", eventId);
    }
}
