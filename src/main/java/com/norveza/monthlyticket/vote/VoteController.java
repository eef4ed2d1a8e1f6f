/*
 * Casts a monthly-ticket vote for one book, or sends a gift when the ticket balance is too low.
 * startVote looks only at the first vote item. If the ticket balance covers its price,
 * startVoteTask runs a three-step task chain: loading on the UI thread, the request on a worker
 * thread, then the result on the UI thread. Otherwise the first reward goes to a
 * RewardGiftPresenter, which is built once and reused. refreshBalance separately fetches the
 * account balance, stores it in UserInfo and tells the VoteResultListener, which receives every
 * result on the UI thread.
 */
package com.norveza.monthlyticket.vote;

import android.app.Activity;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.utils.StorageUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.account.manager.AccountManager;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.bean.BalanceInfo;
import com.norveza.buy.BalanceFetcher;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.monthlyticket.vote.rank.RewardInfo;
import com.norveza.monthlyticket.vote.rank.TicketBalance;
import com.norveza.monthlyticket.vote.rank.VoteItem;
import com.norveza.monthlyticket.vote.rank.VoteRankData;
import com.norveza.reward.model.GiftList;
import com.norveza.reward.model.GiftResult;
import com.norveza.reward.model.RewardCallback;
import com.norveza.reward.model.RewardRequest;
import com.norveza.reward.presenter.RewardGiftPresenter;

import java.util.List;

public class VoteController implements VoteActions {

    private LoadingDialog mLoadingDialog;
    private TaskManager voteTaskManager;
    private Activity mActivity;
    private RewardGiftPresenter rewardPresenter;
    private String mBookId;
    private VoteResultListener listener;
    private RewardGiftPresenter.PresenterListener rewardCallback;
    private RewardInfo mRewardInfo;
    /**
     * Set when a balance fetch starts and cleared only at the end of its UI-thread step, so a
     * second refreshBalance call while a fetch is outstanding returns at once instead of queueing
     * another request.
     */
    private boolean balanceRefreshing;
    private TaskManager balanceTaskManager;

    public VoteController(Activity activity, String bookId, VoteResultListener l) {
        this.mActivity = activity;
        this.listener = l;
        this.mBookId = bookId;

        mLoadingDialog = new LoadingDialog(activity);
        voteTaskManager = new TaskManager("vote task");
        balanceTaskManager = new TaskManager("reward_refresh_balance");
    }

    /**
     * Two-step chain: the worker step fetches the balance for the current account's user id, and
     * the UI step applies it. The listener's onBalanceChanged fires only when the stored balance
     * was actually replaced.
     */
    public void refreshBalance() {
        if (balanceRefreshing) {
            return;
        }
        balanceRefreshing = true;
        balanceTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                BalanceFetcher request = new BalanceFetcher(mActivity);
                taskData.setData(request.fetchBalance(userInfo.getUserId()));
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // The instanceof test also fails for null data, so an empty fetch result skips the
                // update but still reaches the flag reset below.
                if (taskData.getData() instanceof NetResponse) {
                    NetResponse<BalanceInfo> response = (NetResponse<BalanceInfo>) taskData.getData();
                    // Only a 200 code with a non-null result overwrites the stored balance; any
                    // other code leaves the previous value in UserInfo.
                    if(response.getResult() != null && response.getCode() == 200){
                        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                        userInfo.setBalance(String.valueOf(response.getResult().balance));

                        EventMessage eventMessage = new EventMessage();
                        EventBus.post(eventMessage);

                        // The balance is written as the string form of the numeric result, which
                        // is what startRewardFlow and the dialog later parse back with
                        // Float.parseFloat.
                        AccountManager.getInstance().updateUserInfo(userInfo);
                        if (listener != null) {
                            listener.onBalanceChanged();
                        }
                    }
                }
                balanceRefreshing = false;
                return taskData;
            }
        }).execute();
    }

    @Override
    public void startVote(VoteRankData info) {
        // A null rank, a null vote list or an empty vote list makes the click do nothing, with no
        // toast.
        if (info == null || info.getVoteList() == null || info.getVoteList().isEmpty()) {
            return;
        }
        if (!StorageUtils.isNetworkAvailable()) {
            ToastUtils.show(mActivity.getString(R.string.net_error_text));
            return;
        }
        // Only the first vote item decides the path. For example, a ticket balance of 3 with an
        // item price of 2 votes, while a balance of 1 falls through to the reward branch.
        VoteItem voteItem = info.getVoteList().get(0);
        int ticketPrice = voteItem.getNum();
        if (info.getTicketBalance() >= ticketPrice) {
            startVoteTask(mBookId, voteItem);
        }else{
            List<RewardInfo> rewardInfo = info.getRewardInfo();
            // When the balance is short and there is no reward either, nothing happens; the dialog
            // disables the button for this case.
            if(rewardInfo != null && !rewardInfo.isEmpty()){
                startRewardFlow(rewardInfo.get(0));
            }
        }
    }

    /**
     * The UI step after the request always dismisses the loading dialog shown by the first step.
     */
    private void startVoteTask(final String bookId, final VoteItem voteItem) {
        voteTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                mLoadingDialog.showLoading();
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                VoteMonthTicketTask task = new VoteMonthTicketTask(bookId, voteItem.getVoteId());
                taskData.setData(task.request());
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // The response is passed on unchecked and may be null; the listener has to cope
                // with that, and the dialog shows a failure toast for it.
                NetResponse<TicketBalance> response = (NetResponse<TicketBalance>) taskData.getData();
                listener.onVoteResult(response, voteItem);
                mLoadingDialog.dismiss();
                return taskData;
            }
        }).execute();

        // Recorded when the chain is queued, before the request has run, so the event counts
        // attempts rather than successes.
        recordEvent("vm_3");
    }

    public void startRewardFlow(final RewardInfo rewardInfo){
        // The listener is built only on the first call. The rewardInfo it passes to
        // onRewardResult is the one from the latest call.
        mRewardInfo = rewardInfo;
        if(rewardCallback == null) {
            rewardCallback = new RewardGiftPresenter.PresenterListener() {
                @Override
                public void onBalanceChanged() {
                    // Results that arrive after the activity started finishing are dropped, so the
                    // listener never touches views of a closing screen.
                    if(listener == null || mActivity == null || mActivity.isFinishing()){
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBalanceChanged();
                        }
                    });
                }

                @Override
                public void onGiftListResult(NetResponse<GiftList> response) {
                    //不做处理
                }

                @Override
                public void onGiftListLoaded(GiftList gifts) {
                    //不做处理
                }

                @Override
                public void onRewardResult(final NetResponse<GiftResult> response, RewardCallback callback) {
                    if(listener == null || mActivity == null || mActivity.isFinishing()){
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the loading dialog that the balance-enough branch below
                            // opened before sending.
                            mLoadingDialog.dismiss();
                            listener.onRewardResult(response, mRewardInfo);
                        }
                    });
                }
            };
        }
        // Created once and reused on later calls. The presenter's own dialog is turned off so that
        // this controller's loading dialog is the only progress UI.
        if(rewardPresenter == null){
            rewardPresenter = new RewardGiftPresenter(mActivity, rewardCallback);
            rewardPresenter.setDialogEnabled(false);
        }

        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // An empty stored balance counts as 0; a non-numeric non-empty string would make
        // parseFloat throw.
        float balance = 0;
        if (!TextUtils.isEmpty(userInfo.getBalance())) {
            balance = Float.parseFloat(userInfo.getBalance());
        }
        float giftPrice = rewardInfo.getGiftPrice();
        // True when the stored balance covers the gift price. For example, a balance of 120
        // against a price of 100 gives true, which shows loading and marks the request as enough;
        // a balance of 50 gives false, with no loading.
        boolean needRefresh = balance >= giftPrice;
        RewardRequest request = new RewardRequest();
        request.setBookId(mBookId);
        request.setBalance(balance);
        request.setBalanceEnough(needRefresh);
        request.setPrice(String.valueOf(giftPrice));
        request.setGiftId(rewardInfo.getGiftId());

        RewardCallback callback = new RewardCallback();
        callback.setTitle(rewardInfo.getGiftName());
        callback.setId(rewardInfo.getGiftId());
        callback.setPrice(giftPrice);
        if(needRefresh) {
            mLoadingDialog.showLoading();
        }
        rewardPresenter.sendReward(request, callback);
        if(needRefresh){
            //余额足够直接发送送礼
            recordEvent("vm_6");
        }else {
            //余额不足，发送充值
            recordEvent("vm_7");
        }
    }

    @Override
    public void onRewardCancelled() {
        //不做处理
    }

    @Override
    public void onRewardFailed() {
        //不做处理
    }

    /**
     * Every event is logged under the same "MainActivity" page name, whichever screen hosts the
     * dialog.
     */
    private void recordEvent(String eventId) {
        StatisticsAgent.onEvent("MainActivity", eventId);
    }

    /**
     * All three callbacks are delivered on the UI thread: the vote result and balance change come
     * from UI-thread tasks, and the reward callbacks go through runOnUiThread.
     */
    public interface VoteResultListener {
        @UiThread
        void onRewardResult(NetResponse<GiftResult> response, RewardInfo rewardInfo);
        @UiThread
        void onVoteResult(NetResponse<TicketBalance> result, VoteItem item);
        @UiThread
        void onBalanceChanged();
    }
}
