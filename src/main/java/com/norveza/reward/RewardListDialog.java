/*
 * Builds and runs a bottom-anchored gift dialog for one book. The constructor inflates the layout
 * and asks RewardGiftPresenter for the gift list, and the presenter answers through the
 * PresenterListener callbacks. The gifts appear in a paged grid in portrait or a horizontal list
 * in landscape. All adapters share one selected gift, and refreshPriceInfo compares its price with
 * the account balance to set the send button. Sending builds a RewardRequest for the presenter,
 * and the reply may close the dialog, reopen it, change a gift's price or remove a gift, with the
 * edited list written back to the presenter's cache.
 */
package com.norveza.reward;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.viewpager.gridpager.GridViewPager;
import com.norveza.android.ui.viewpager.gridpager.IGridAdapterCreator;
import com.norveza.android.utils.StorageUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.RechargeResult;
import com.norveza.reward.model.GiftList;
import com.norveza.reward.model.GiftResult;
import com.norveza.reward.model.RewardCallback;
import com.norveza.reward.model.RewardRequest;
import com.norveza.reward.presenter.RewardGiftPresenter;
import com.norveza.skin.utils.SkinColorFilters;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.skin.data.setting.SkinSettingManager;
import com.norveza.y4.BookRecommendActivity;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.view.HorizontialListView;

import java.util.List;

/**
 * 送礼弹框
 * 
 *
 */
public class RewardListDialog implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, IGridAdapterCreator,
        RewardGiftPresenter.PresenterListener {
    private static final String TAG = "RewardListDialog";

    /**
     * 打赏弹框
     */
    public class BottomDialog extends AlertDialog2.AlertDialogBuilder {

        public BottomDialog(Context context) {
            super(context);
            setGravity(Gravity.BOTTOM);
        }

        /**
         * Only delegates to the parent builder and adds no behavior of its own.
         */
        @Override
        protected AlertDialog2 createDialog(Context context) {
            return super.createDialog(context);
        }

    }

    /**
     * Lets the host see the raw reward response, including a null response. The dialog then goes
     * on to handle the result itself.
     */
    public interface RewardResultListener {

        void onRewardResult(NetResponse<GiftResult> result);

    }

    private TextView costView;

    private TextView sendButton;

    private BottomDialog rewardDialog;

    private LoadingView loadingView;

    private GridViewPager<RewardCallback, RewardGiftAdapter> gridPager;

    private HorizontialListView horizontalListView;

    /**
     * Page adapters keyed by page position. getPagerAdapter creates them lazily and reuses them,
     * and both notifyAdaptersChanged and updateAdapterSelection walk every cached entry.
     */
    private SparseArray<RewardGiftAdapter> adapterCache;

    private Context mContext;

    private TextView balanceView;

    private LinearLayout moneyLayout;

    private RewardGiftPresenter presenter;

    private RewardTipsView tipsView;

    /**
     * The single selection shared by the grid pages and the horizontal list. Null means no gift is
     * chosen, and refreshPriceInfo then disables the send button.
     */
    private RewardCallback selectedGift;

    /**
     * The last GiftList bound with a non-empty gift list. saveRewardInfo writes the edited
     * giftList back into it before caching.
     */
    private GiftList rewardInfo;

    private RewardGiftAdapter listAdapter;

    /**
     * Set true when a scroll starts and cleared on the first non-zero offset, so the list-scroll
     * statistic fires once per gesture.
     */
    private boolean listIdle;

    private View errorView;

    /**
     * Created on the first send with enough balance. onRewardResult checks whether it is showing
     * to learn that the main dialog was dismissed for sending.
     */
    private LoadingDialog progressDialog;

    private RewardResultListener rewardListener;

    private String mBookId;

    /**
     * The same list instance is passed to the pager and the list adapter. removeGift and
     * applyGiftPriceUpdate change it in place.
     */
    private List<RewardCallback> giftList;

    /**
     * Recomputed by each refreshPriceInfo call. It starts true, so the state is "enough" until the
     * first price check runs.
     */
    private boolean enoughBalance = true;

    /**
     * Numeric balance written by checkBalance and sent in RewardRequest. It is 0 when the text was
     * null or could not be parsed.
     */
    private float balance;

    /**
     * Delegates to getPagerAdapter, so pages requested through the creator interface reuse the
     * cached adapters and get the current selection.
     */
    @Override
    public BaseAdapter createPageAdapter(Context context, int position) {
        return getPagerAdapter(context, position);
    }

    /**
     * adapterCache and presenter are set before createContentView runs, because that method wires
     * the pager to this object and starts loading the gift list for mBookId.
     */
    public RewardListDialog(Context context, String bookId) {
        this.mContext = context;
        this.mBookId = bookId;
        rewardDialog = new BottomDialog(context);
        adapterCache = new SparseArray<RewardGiftAdapter>(3);
        presenter = new RewardGiftPresenter(mContext, this);
        View contentView = createContentView();
        rewardDialog.setStyle(2).setContentView(contentView);
    }

    /**
     * Reloads only when the id really changes; TextUtils.equals treats two nulls as equal. Unlike
     * the first load, it does not show the loading view.
     */
    public void setBookId(String bookId) {
        if (!TextUtils.equals(mBookId, bookId)) {
            this.mBookId = bookId;
            presenter.loadGiftList(mBookId);
        }
    }

    public void setRewardListener(RewardResultListener listener) {
        rewardListener = listener;
    }

    /**
     * Binds every view and listener, shows the loading view and starts the first gift-list load.
     * The loading view stays visible until bindRewardInfo gets gifts or onGiftListResult shows the
     * error view.
     */
    private View createContentView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_reward_list, null);
        gridPager = (GridViewPager<RewardCallback, RewardGiftAdapter>)root.findViewById(R.id.grid_pager);
        gridPager.setAdapterCreator(this, this);
        gridPager.setPageChangeListener(this);
        horizontalListView = (HorizontialListView)root.findViewById(R.id.list_view);
        listAdapter = new RewardGiftAdapter(mContext, true);
        horizontalListView.setAdapter(listAdapter);
        horizontalListView.setOnItemClickListener(this);
        horizontalListView.setScrollListener(new HorizontialListView.ScrollListener() {

            @Override
            public void onScrollStarted() {
                listIdle = true;
            }

            @Override
            public void onScrolled(int x) {
                if (x != 0 && listIdle) {
                    listIdle = false;
                    StatisticsAgent.onEvent("RewardDialog", "w_r_g_p_s");
                }
            }
        });
        costView = (TextView)root.findViewById(R.id.tv_cost);
        sendButton = (TextView)root.findViewById(R.id.btn_send);
        loadingView = (LoadingView)root.findViewById(R.id.view_loading);
        balanceView = (TextView)root.findViewById(R.id.tv_balance);
        tipsView = (RewardTipsView)root.findViewById(R.id.view_tips);
        moneyLayout = (LinearLayout)root.findViewById(R.id.ll_money);
        errorView = root.findViewById(R.id.view_error);
        sendButton.setOnClickListener(this);
        errorView.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        root.findViewById(R.id.tv_recharge).setOnClickListener(this);
        showLoading(true);
        presenter.loadGiftList(mBookId);
        return root;
    }

    private void showLoading(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the selection by object identity: clicking the selected gift again clears it. A
     * click from the horizontal list updates the list and every cached page. A grid click updates
     * only the list adapter here. The price row is refreshed either way.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter instanceof RewardGiftAdapter) {
            RewardGiftAdapter creator = (RewardGiftAdapter)adapter;
            RewardCallback gift = creator.getItem(position);
            if (selectedGift == gift) {
                StatisticsAgent.onEvent("RewardDialog", "w_r_g_c_us");
                selectedGift = null;
            } else {
                StatisticsAgent.onEvent("RewardDialog", "w_r_g_c_s");
                selectedGift = gift;
            }
        }
        if (parent instanceof HorizontialListView) {
            updateAdapterSelection();
        } else {
            listAdapter.setSelectedGift(selectedGift);
        }
        refreshPriceInfo();
    }

    /**
     * Orientation is applied before showing, so the right container is visible. The price row
     * first uses the stored account balance. presenter.refreshBalance then reports back through
     * onBalanceChanged.
     */
    public void show() {
        applyOrientation();
        rewardDialog.show();
        refreshPriceInfo();
        applyStyle();
        presenter.refreshBalance();
        recordShowStatistics();
    }

    /**
     * Runs on every show, so a change of skin or night mode takes effect the next time the dialog
     * opens.
     */
    private void applyStyle() {
        gridPager.setIndicatorDrawables(
                SkinColorFilters.getSkinDrawable(R.drawable.ic_indicator_live_selected),
                SkinColorFilters.getSkinDrawable(R.drawable.ic_indicator_live_normal));
        if (SkinSettingManager.getInstance().isNightMode()) {
            tipsView.setBackgroundResource(R.drawable.reward_tips_background);
        } else {
            tipsView.setBackgroundResource(R.drawable.reward_tips_background_normal);
        }
    }

    /**
     * Picks the event from the host activity type. Any other context records nothing.
     */
    private void recordShowStatistics() {
        String event = null;
        if (mContext instanceof ReadActivity) {
            event = "w_r_d_sh1";
        } else if (mContext instanceof BookCoverWebActivity) {
            event = "w_r_d_sh2";
        } else if (mContext instanceof BookRecommendActivity) {
            event = "w_r_d_sh3";
        }
        if (!TextUtils.isEmpty(event)) {
            StatisticsAgent.onEvent("RewardDialog", event);
        }
    }

    /**
     * A null configuration counts as portrait, which shows the grid pager and stacks the money row
     * vertically.
     */
    private void applyOrientation() {
        boolean horizontal = mContext.getResources().getConfiguration() != null
                && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        gridPager.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        horizontalListView.setVisibility(horizontal ? View.VISIBLE : View.GONE);
        moneyLayout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        moneyLayout.setGravity(horizontal ? (Gravity.START | Gravity.CENTER_VERTICAL) : Gravity.CENTER);
    }

    /**
     * The null check skips the refresh while the views are not yet bound. The cost comes from the
     * selected gift, or 0 when nothing is selected. For example, a price of 5 is shown as "5.0"
     * through Float.toString.
     */
    private void refreshPriceInfo() {
        if (costView == null) {
            return;
        }
        float price = 0.0f;
        if (selectedGift != null) {
            price = selectedGift.getPrice();
        }
        costView.setText(mContext.getString(R.string.reward_cost, Float.toString(price)));
        UserInfo info = AccountManager.getInstance().getUserInfo();
        String balance = info.getBalance();
        if (TextUtils.isEmpty(balance)) {
            balance = "0";
        }
        balanceView.setText(balance);
        // This passes the raw account balance, not the "0"-defaulted text above. An empty balance
        // therefore goes through the parse-failure path in checkBalance; a null one counts as 0.
        enoughBalance = checkBalance(price, info.getBalance());
        if (enoughBalance) {
            sendButton.setText(R.string.ok);
            SkinUtils.applyTextColor(mContext, balanceView, R.color.t5_2_color);
        } else {
            SkinUtils.applyTextColor(mContext, balanceView, R.color.t5_7_color);
            // Example: price 100 with balance "40" gives (100 - 40) / 10 = 6.0, which the button
            // shows as "6.0".
            float cash = mathCash(price, !TextUtils.isEmpty(balance) ? NetworkUtils.parseFloat(balance) : 0.0f);
            sendButton.setText(mContext.getString(R.string.reward_recharge_and_send, String.valueOf(cash)));
        }
        sendButton.setEnabled(selectedGift != null);
    }

    /**
     * Resets the balance field to 0 before parsing, so a null or unparsable text leaves 0 and only
     * a zero-priced gift passes. Example: price 5 with "3.5" returns false. This balance field is
     * also what onClick sends in the request.
     */
    private boolean checkBalance(float price, String balanceText) {
        balance = 0;
        try {
            balance = balanceText == null ? 0 : Float.parseFloat(balanceText);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, e);
        }
        return balance >= price;
    }

    /**
     * Rounds to two decimals through NetworkUtils.round. Example: price 10 with balance 3 gives 7
     * / 10 = 0.7.
     */
    private float mathCash(float price, float balance) {
        float cash = price - balance;
        cash = cash / 10f;
        return NetworkUtils.round(cash, 2);
    }

    /**
     * Reuses the adapter cached for the position and always re-applies the current selection. A
     * page requested again therefore shows the current selection even if it changed while that
     * page was off screen.
     */
    public RewardGiftAdapter getPagerAdapter(Context context, int position) {
        RewardGiftAdapter adapter = adapterCache.get(position);
        if (adapter == null) {
            adapter = new RewardGiftAdapter(mContext);
            adapterCache.put(position, adapter);
        }
        adapter.setSelectedGift(selectedGift);
        return adapter;
    }

    /**
     * Notify data changed.
     */
    private void notifyAdaptersChanged() {
        listAdapter.notifyDataSetChanged();
        for (int index = 0; index < adapterCache.size(); index++) {
            RewardGiftAdapter adapter = adapterCache.valueAt(index);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateAdapterSelection() {
        listAdapter.setSelectedGift(selectedGift);
        for (int index = 0; index < adapterCache.size(); index++) {
            RewardGiftAdapter adapter = adapterCache.valueAt(index);
            adapter.setSelectedGift(selectedGift);
        }
    }

    /**
     * Clicks are acted on only when ViewUtils.isFastClick() returns true.
     */
    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            int id = v.getId();
            if (id == R.id.btn_send) {
                // Nothing is sent without a selection. The button is also disabled in that case.
                if (selectedGift != null) {
                    if (enoughBalance) {
                        StatisticsAgent.onEvent("RewardDialog", "w_r_ok_c");
                    } else {
                        StatisticsAgent.onEvent(
                                "RewardDialog", "w_r_r_r_c");
                    }
                    // The progress dialog, and with it the dismissal of the main dialog, happens
                    // only when the balance is enough and storage is available. Otherwise the main
                    // dialog stays open while the presenter handles the request, with
                    // balanceEnough telling it which case applies.
                    if (enoughBalance && StorageUtils.isSdcardAvailable()) {
                        showSendingProgress();
                    }
                    RewardRequest request = new RewardRequest();
                    request.setBookId(mBookId);
                    request.setBalance(balance);
                    request.setGiftId(selectedGift.getId());
                    request.setPrice(String.valueOf(selectedGift.getPrice()));
                    request.setBalanceEnough(enoughBalance);
                    presenter.sendReward(request, selectedGift);
                }
            } else if (id == R.id.tv_recharge) {
                StatisticsAgent.onEvent("RewardDialog", "w_r_re_c");
                openRecharge();
            } else if (id == R.id.view_error) {
                showLoading(true);
                setErrorVisible(false);
                presenter.loadGiftList(mBookId);
            } else if (id == R.id.view_tips) {
                StatisticsAgent.onEvent("RewardDialog", "w_r_pub_c");
                presenter.openFansRank(mBookId);
            } else {
                LogUtils.error(TAG, "onClick error");
            }
        }
    }

    /**
     * Dismisses the reward dialog before showing progress. onRewardResult reopens it on a failure
     * while the progress dialog was showing. The cast requires mContext to be an Activity.
     */
    private void showSendingProgress() {
        rewardDialog.dismiss();
        if (progressDialog == null) {
            progressDialog = new LoadingDialog((Activity)mContext);
        }
        progressDialog.show();
    }

    /**
     * Only result code 1 refreshes the balance. The toast depends on enoughBalance as it stands
     * when the callback runs. The cast requires mContext to be an Activity.
     */
    private void openRecharge() {
        RechargeManager rechargeManager = RechargeManager.getInstance();
        rechargeManager.openRechargeModeActivity((Activity)mContext, new RechargeManager.RechargeModeCallback() {

            @Override
            public void onRechargeComplete(RechargeResult result) {
                if (result.getResultCode() == 1) {
                    presenter.refreshBalance();
                    if (!enoughBalance) {
                        ToastUtils.showToast(mContext.getString(R.string.reward_recharge_success));
                    }
                }
            }
        });
    }

    /**
     * A null result is ignored. A missing or empty gift list leaves the current gifts, selection
     * and loading state as they were. Tips are bound on their own, so they can appear even when
     * there are no gifts. giftList is stored before selectFirstGift because that method reads it.
     */
    private void bindRewardInfo(GiftList result) {
        if (result == null) {
            return;
        }
        if (result.getGiftData() != null) {
            List<RewardCallback> giftList = result.getGiftData().getGiftList();
            if (giftList != null && !giftList.isEmpty()) {
                rewardInfo = result;
                this.giftList = giftList;
                selectFirstGift();
                showLoading(false);
                setErrorVisible(false);
                gridPager.setData(giftList);
                listAdapter.setData(giftList);
                updateAdapterSelection();
            }
        }
        if (result.getTips() != null && !result.getTips().isEmpty()) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setData(result.getTips());
            tipsView.getAutoScrollView().startAutoScroll();
        }
    }

    /**
     * Requires a non-empty giftList. Each successful bind resets the selection to the first gift
     * and refreshes the price row.
     */
    private void selectFirstGift() {
        selectedGift = giftList.get(0);
        refreshPriceInfo();
    }

    @Override
    public void onGiftListLoaded(GiftList result) {
        bindRewardInfo(result);
    }

    /**
     * The error view appears only when no page adapter has been created and the list adapter is
     * empty, that is, when nothing was ever shown. An earlier successful load is never replaced by
     * the error view.
     */
    @Override
    public void onGiftListResult(NetResponse<GiftList> response) {
        if (response != null) {
            GiftList result = response.getResult();
            bindRewardInfo(result);
        }
        if (response != null && response.getCode() == 200) {
            StatisticsAgent.onEvent("RewardDialog", "w_r_g_n_s");
        } else {
            StatisticsAgent.onEvent("RewardDialog", "w_r_g_n_f");
        }
        if (adapterCache.size() == 0 && listAdapter.isEmpty()) {
            showLoading(false);
            setErrorVisible(true);
        }
    }

    private void setErrorVisible(boolean visible) {
        errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The progress dialog is closed first and its state is kept for later. The listener hears
     * every response. Code 200 applies any changed price and closes the dialog. Other codes, once
     * a list is loaded, reopen the dialog if it was hidden for sending. Code 402 applies the
     * returned price and 405 removes the gift. A null response does nothing more.
     */
    @Override
    public void onRewardResult(NetResponse<GiftResult> response, RewardCallback rewardCallback) {
        boolean inProgress = dismissProgressIfShowing();
        if (rewardListener != null) {
            rewardListener.onRewardResult(response);
        }
        if (response != null) {
            if (response.getCode() == 200) {
                updateGiftPriceIfChanged(response.getResult(), rewardCallback.getPrice());
                rewardDialog.dismiss();
                recordSendStatistics();
            } else if (giftList != null) {
                if (inProgress) {
                    rewardDialog.show();
                }
                if (response.getCode() == 402) {
                    applyGiftPriceUpdate(response.getResult());
                } else if (response.getCode() == 405) {
                    removeGift(rewardCallback);
                }
            }
        }
    }

    /**
     * Event suffixes here map differently from recordShowStatistics: the cover activity records s3
     * and the recommend activity records s2.
     */
    private void recordSendStatistics() {
        String event = null;
        if (mContext instanceof ReadActivity) {
            event = "w_r_g_a_s1";
        } else if (mContext instanceof BookCoverWebActivity) {
            event = "w_r_g_a_s3";
        } else if (mContext instanceof BookRecommendActivity) {
            event = "w_r_g_a_s2";
        }
        if (!TextUtils.isEmpty(event)) {
            StatisticsAgent.onEvent("RewardDialog", event);
        }
    }

    /**
     * Compares floats exactly, so any difference at all between the returned price and the sent
     * price triggers an update.
     */
    private void updateGiftPriceIfChanged(GiftResult result, float price) {
        if (result != null && result.getGiftPrice() != price) {
            applyGiftPriceUpdate(result);
        }
    }

    /**
     * Returns whether the progress dialog was showing. onRewardResult uses this to decide whether
     * the reward dialog must be shown again.
     */
    private boolean dismissProgressIfShowing() {
        boolean inProgress = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            inProgress = true;
        }
        return inProgress;
    }

    /**
     * Walks backwards so removing an item does not skip the next one, and drops every entry with
     * the same id. If the removed gift was selected, the first remaining gift (or null) becomes
     * selected, the pager goes back to page 0, and the list is reset and rebound. The data is then
     * rebound, the price row refreshed and the edited list cached.
     */
    private void removeGift(RewardCallback rewardCallback) {
        for (int index = giftList.size() - 1; index >= 0; index--) {
            if (TextUtils.equals(giftList.get(index).getId(), rewardCallback.getId())) {
                giftList.remove(index);
            }
        }
        if (selectedGift != null && TextUtils.equals(selectedGift.getId(), rewardCallback.getId())) {
            selectedGift = giftList.size() > 0 ? giftList.get(0) : null;
            gridPager.setCurrentPage(0);
            horizontalListView.reset();
            horizontalListView.setAdapter(listAdapter);
        }
        listAdapter.setData(giftList);
        listAdapter.setSelectedGift(selectedGift);
        gridPager.setData(giftList);
        refreshPriceInfo();
        saveRewardInfo();
    }

    /**
     * Updates only the first gift whose id matches and then redraws the adapters and price row.
     * The cache is saved even when no gift matched.
     */
    private void applyGiftPriceUpdate(GiftResult reward) {
        if (reward != null) {
            for (RewardCallback gift : giftList) {
                if (TextUtils.equals(gift.getId(), reward.getGiftId())) {
                    gift.setPrice(reward.getGiftPrice());
                    notifyAdaptersChanged();
                    refreshPriceInfo();
                    break;
                }
            }
            saveRewardInfo();
        }
    }

    /**
     * Needs both a bound GiftList and a gift list. It puts the edited list back into the stored
     * result, so the cached copy reflects removals and price changes.
     */
    private void saveRewardInfo() {
        if (rewardInfo != null && giftList != null) {
            rewardInfo.getGiftData().setGiftList(giftList);
            presenter.saveGiftListCache(rewardInfo);
        }
    }

    /**
     * A settling page counts as a swipe and records the same event as a horizontal list scroll.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            StatisticsAgent.onEvent("RewardDialog", "w_r_g_p_s");
        }
    }

    /**
     * Recomputes the cost, the balance color and the send-button text whenever the presenter
     * reports a new balance.
     */
    @Override
    public void onBalanceChanged() {
        refreshPriceInfo();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {

    }

    @Override
    public void onPageSelected(int position) {

    }

}
