/*
 * Shows the user's ticket list one page at a time. onCreate builds the views and calls
 * fetchTickets, which runs DouTicketListRequest for the current pageIndex on a background thread
 * and posts the outcome to mHandler. handleMessage then shows the data, forces a login and closes,
 * or shows an error. showTicketData appends each page's items to one list shared with
 * DouTicketAdapter, advances pageIndex and tells the list whether more pages remain; the list's
 * pull-up callback asks for the next page. The loading flag, set in fetchTickets and cleared in
 * handleMessage, keeps only one request in flight.
 */
package com.norveza.douticket;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.MainActivity;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.net.NetResponse;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.UiHandler;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.AppSettings;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.model.bean.gson.DouTicketBanner;
import com.norveza.model.bean.gson.DouTicketData;
import com.norveza.model.bean.gson.DouTicketDataItem;
import com.norveza.model.bean.gson.DouTicketInfo;
import com.norveza.net.ticket.DouTicketListRequest;
import com.norveza.skin.utils.SkinUtils;

import java.util.List;

/**
 * 豆券页面
 *
 */
public class DouTicketActivity extends ActionBarActivity implements UiHandler.IHandler {

    private PullToRefreshListView pullRefreshListView;
    private DouTicketAdapter adapter;

    /**
     * Target of every message posted from the background request; its callbacks arrive in
     * handleMessage.
     */
    private UiHandler mHandler;

    private EmptyView mEmptyView;
    // 请求分页
    private int pageIndex = 1;
    /**
     * Parsed from each response in showTicketData and compared against pageIndex in hasNext.
     */
    private int totalPage;

    // 豆豆列表数据
    private List<DouTicketDataItem> ticketItems;
    // 豆券列表数据
    private DouTicketData ticketData;

    // 标识是否正在请求中
    private boolean loading = false;

    // ~ 管理头部分隔栏
    private RelativeLayout headLayout;
    private View headLineView;

    /**
     * A what of 100 is a response carrying a serializable "data" entry; any other what, including
     * the -100 that fetchTickets sends on failure, is handled as a network error.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 100:
                finishRefresh();
                // When the "data" key is missing nothing is shown, but loading is still cleared
                // below so later fetches are not blocked.
                if (msg.getData().containsKey("data")) {
                    DouTicketInfo ticketInfo = (DouTicketInfo) msg.getData().getSerializable("data");
                    int state = ticketInfo.getState();
                    // State 200 replaces ticketData with the new page. State 20001 starts a forced
                    // login with action code 201 and closes this screen. Any other state shows the
                    // server message.
                    if (200 == state) {
                        ticketData = ticketInfo.getData();
                        showTicketData();
                    } else if (20001 == state) {
                        //调起登录
                        LoginParams loginParams = new LoginParams.LoginRequestBuilder()
                                .setActionCode(201)
                                .setForceLogin(true)
                                .build();
                        AccountManager.getInstance().login(DouTicketActivity.this, loginParams, null, -1);
                        finish();
                    } else {
                        // The error view only replaces the screen when no page has loaded yet;
                        // otherwise the loaded list stays and only a message is shown.
                        if (ticketData == null) {
                            showErrorState();
                        }
                        showMsg(ticketInfo.getMessage());
                    }
                }
                // Cleared after every response so the next fetchTickets call is not dropped by its
                // guard.
                loading = false;
                break;
            default:
                finishRefresh();
                // Same rule as above: a full error screen only before the first successful page, a
                // short network-error message afterwards.
                if (ticketData == null) {
                    showErrorState();
                } else {
                    dismissNetErrorView();
                    showMsg(getString(R.string.net_error_text));
                }
                loading = false;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before anything can post to it, because fetchTickets in this method sends its
        // result here.
        mHandler = new UiHandler(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_dou_ticket);
        setTitle(getString(R.string.account_my_dou_ticket));

        initView();
        fetchTickets();
        showLoadingView(getString(R.string.writer_loading));
        // Opening this screen clears both the per-user new-ticket reminder and the global "ticket
        // added" setting; each is written only when it is currently set.
        resetTicketFlags();
    }

    /**
     * 清楚标志位
     */
    private void resetTicketFlags(){
        String userId = AccountUtils.getUserId();
        if (DouTicketRemindPrefs.hasNewTicket(userId)) {
            DouTicketRemindPrefs.setNewTicket(userId, false);
        }
        if (AppSettings.isDouTicketAdded()) {
            AppSettings.setDouTicketAdded(false);
        }
    }

    public void initView() {
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.dou_ticket_pull_to_refresh_list);
        // 不支持下拉刷新
        pullRefreshListView.setPullRefreshEnabled(false);
        // 不支持上拉加载更多
        pullRefreshListView.setPullLoadEnabled(false);
        // 自动加载更多
        pullRefreshListView.setScrollLoadEnabled(true);

        // Only the pull-up callback does anything, so it is the only path to pages after the
        // first.
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 不支持下拉
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNextPage();
            }
        });

        adapter = new DouTicketAdapter(this);
        ListView actualListView = pullRefreshListView.getRefreshableView();
        // A transparent cache hint and selector, no over-scroll and no divider, so the ticket
        // backgrounds draw the rows alone.
        actualListView.setCacheColorHint(0);
        actualListView.setSelector(new ColorDrawable(0));
        actualListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        actualListView.setDivider(null);
        actualListView.setAdapter(adapter);

        // Shown by showTicketData when there are no items and no banner; it has no button, so
        // retrying goes through onRetryClicked.
        mEmptyView = (EmptyView) findViewById(R.id.dou_ticket_emptyview);
        mEmptyView.setIconImage(R.drawable.dou_ticket_null);
        mEmptyView.setEmptyText("暂无豆券\n敬请关注活动");
        mEmptyView.setButtonVisible(false);
        headLayout = (RelativeLayout) findViewById(R.id.rl_dou_ticket_head);
        headLineView = findViewById(R.id.v_dou_ticket_head_line);

        TextView ruleText = (TextView) findViewById(R.id.dou_ticket_rules);
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 豆券规则
                BrowserActivity.open(v.getContext(), new BrowserParams("豆券规则", NorvezaUrls.getDouTicketRuleUrl()));
                //埋点
                StatisticsAgent.onEvent("MainActivity","ma_v_r2");
            }
        });
        TextView goBookCityView = (TextView) findViewById(R.id.tv_go_book_city);
        goBookCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.switchToTab(DouTicketActivity.this, "tag_bookstore");
                StatisticsAgent.onEvent("MainActivity","ma_v_gbc");
            }
        });

    }

    @Override
    protected void onRetryClicked(View view) {
        // Only the first page is retried, because the error view that offers retry appears only
        // while nothing has loaded; pageIndex stays 1 until a page with items arrives.
        if (pageIndex == 1) {
            // 重新加载第一页数据
            fetchTickets();
        }
    }

    /**
     * pageIndex was already advanced by showTicketData, so the same fetch loads the following
     * page.
     */
    private void loadNextPage() {
        fetchTickets();
    }

    /**
     * Ends the list's loading footer after every response, whether it succeeded or failed.
     */
    private void finishRefresh() {
        if (pullRefreshListView != null) {
            pullRefreshListView.onPullUpRefreshComplete();
        }
    }

    /**
     * 判断是否还有下一页数据
     *
     * @return true, 表示还有下一页数据，否者没有数据
     */
    private boolean hasNext() {
        // Example: with totalPage 3, after page 1 loads pageIndex is 2 and 3 >= 2 gives true;
        // after page 3 it is 4 and the result is false. An empty or null item list also gives
        // false.
        return ticketItems != null && !ticketItems.isEmpty() && totalPage >= pageIndex;
    }

    private void showTicketData() {
        dismissNetErrorView();
        dismissLoadingView();
        // The empty view is chosen when data or its list is null, or when the list is empty and
        // there is no banner either; an empty list with a banner still shows the list so the
        // banner can appear.
        if (ticketData == null || ticketData.getBeanList() == null || (ticketData.getBeanList().isEmpty() && ticketData.getBanner() == null)) {
            pullRefreshListView.setVisibility(View.GONE);
            mEmptyView.show();
            // 0 is View.VISIBLE, so the rules header stays visible in both the empty and the data
            // case.
            setHeadVisibility(0);
            return;
        }
        pullRefreshListView.setVisibility(View.VISIBLE);
        mEmptyView.dismiss();
        // totalPage arrives as a string; a null or non-numeric value makes Integer.parseInt throw
        // NumberFormatException here.
        totalPage = Integer.parseInt(ticketData.getTotalPage());
        if (ticketData.getBeanList() != null && ticketData.getBeanList().size() > 0) {
            List<DouTicketDataItem> items = ticketData.getBeanList();
            // The first page's list becomes the shared backing list, and later pages are appended
            // to it. The adapter holds the same list, so notifyDataSetChanged is enough to show
            // new rows.
            if (ticketItems == null) {
                ticketItems = items;
            } else {
                ticketItems.addAll(items);
            }
            adapter.setItems(ticketItems);
            adapter.notifyDataSetChanged();
            // Advanced only when a page has items, so an empty page leaves the next request on the
            // same index.
            pageIndex++;
            pullRefreshListView.setHasMoreData(hasNext());
        }
        // 添加头部图
        addBannerHeader();
        setHeadVisibility(0);
    }

    /**
     * The banner is added as a list header only while the list has no header yet, so later pages
     * never add a second one, and a banner in a later response is ignored once one is shown.
     */
    private void addBannerHeader() {
        if (ticketData == null) {
            return;
        }
        final DouTicketBanner banner = ticketData.getBanner();
        if (banner != null) {
            final String url = banner.getBannerUrl();
            if (!TextUtils.isEmpty(url)) {
                ListView actualListView = pullRefreshListView.getRefreshableView();
                if (actualListView != null && actualListView.getHeaderViewsCount() == 0) {
                    View bannerView = LayoutInflater.from(this).inflate(R.layout.item_dou_ticket_banner, actualListView, false);
                    NetImageView netImageView = (NetImageView) bannerView.findViewById(R.id.banner_image);
                    netImageView.setImageResource(R.drawable.img_default_placeholder);
                    netImageView.setImageUrl(url);
                    netImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String jumpUrl = banner.getBannerJumpUrl();
                            if (!TextUtils.isEmpty(jumpUrl)) {
                                // The jump path gets a leading "/" and is expanded through
                                // AccountStore's "bookstore" URL builder; only the first built URL
                                // is opened.
                                jumpUrl = "/" + jumpUrl;
                                jumpUrl = AccountStore.getInstance().buildUrls("bookstore", jumpUrl)[0];
                                BrowserParams params = new BrowserParams(banner.getTitle(), jumpUrl);
                                BrowserActivity.open(view.getContext(), params);
                                StatisticsAgent.onEvent("MainActivity","dt_bs_c");
                            }
                        }
                    });
                    actualListView.addHeaderView(bannerView);
                    StatisticsAgent.onEvent("MainActivity","dt_bs_s");
                }
            }
        }
    }

    /**
     * A call made while a request is in flight returns at once, so repeated scroll triggers cannot
     * load the same page twice.
     */
    private void fetchTickets() {
        if (loading) {
            return;
        }
        loading = true;
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                DouTicketListRequest request = new DouTicketListRequest();
                // pageIndex is read when the background task runs, not when fetchTickets was
                // called.
                request.setPageIndex(pageIndex);
                NetResponse<DouTicketInfo> response = request.execute();
                boolean success = false;
                // A response counts as success only with result code 200 and a non-null result.
                // sendResult then posts it to mHandler, and every other outcome posts -100, which
                // handleMessage treats as an error.
                if (response.getResultCode().intValue() == 200) {
                    DouTicketInfo result = response.getResult();
                    if (result != null) {
                        success = true;
                        request.sendResult(mHandler, result);
                    }
                }
                if (!success) {
                    mHandler.sendEmptyMessage(-100);
                }
            }
        }, false);
    }


    /**
     * Hides the loading view, the empty view, the list and the header so that only the network
     * error view remains.
     */
    private void showErrorState() {
        showNetErrorView();
        dismissLoadingView();
        mEmptyView.dismiss();
        pullRefreshListView.setVisibility(View.GONE);
        // 隐藏标示和分隔栏
        setHeadVisibility(View.GONE);
    }

    /**
     * 设置标识和分隔栏的可见性
     *
     * @param visibility
     */
    private void setHeadVisibility(int visibility) {
        // Both views are found in initView; the null checks cover calls made before that.
        if (headLayout != null) {
            headLayout.setVisibility(visibility);
        }
        if (headLineView != null) {
            headLineView.setVisibility(visibility);
        }
    }

    /**
     * Returning here from an external screen first switches the main activity to its personal tab
     * and then runs the base handling.
     */
    @Override
    protected void onBackFromExternal(String requestParams) {
        MainActivity.switchToTab(this, "tag_personal");
        super.onBackFromExternal(requestParams);
    }

    /**
     * Renders the list set by setItems; a null list counts as zero rows.
     */
    private static class DouTicketAdapter extends BaseAdapter {

        private List<DouTicketDataItem> list;
        private LayoutInflater inflater;

        private final Context context;

        public DouTicketAdapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public void setItems(List<DouTicketDataItem> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when no list has been set; an index outside the list still throws from
            // list.get.
            return list != null && list.get(position) != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A null parent means the row's root layout params from the XML are not applied.
                convertView = inflater.inflate(R.layout.item_dou_ticket, null);
            }
            // A recycled row keeps its holder in the tag, so the findViewById lookups run once per
            // inflated row.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.ticketLayout = (RelativeLayout) convertView.findViewById(R.id.dou_ticket_layout);
                holder.priceView = (TextView) convertView.findViewById(R.id.dou_ticket_price);
                holder.douView = (TextView) convertView.findViewById(R.id.dou);
                holder.scenarioView = (TextView) convertView.findViewById(R.id.dou_ticket_scenario);
                holder.timeView = (TextView) convertView.findViewById(R.id.dou_ticket_time);
                holder.commentView = (TextView) convertView.findViewById(R.id.dou_ticket_comment);

                convertView.setTag(holder);
            }

            DouTicketDataItem item = list.get(position);

            // Price, dou label and time use colorId in the normal and soon-to-expire states; the
            // time switches to timeColorId in the soon-to-expire state; any other state greys all
            // three with commentColorId.
            int colorId = R.color.c9_1, commentColorId = R.color.c3, timeColorId = R.color.c10_1;
            //豆券状态：1：正常状态（豆券可用）；3：已过期；"4"：即将过期；以上均不是：已使用；
            if ("1".equals(item.getStates())) {
                SkinUtils.setBackground(context, holder.ticketLayout, R.drawable.dou_ticket_bg);
                SkinUtils.setTextColor(context, holder.priceView, colorId);
                SkinUtils.setTextColor(context, holder.douView, colorId);
                SkinUtils.setTextColor(context, holder.timeView, colorId);
            } else if ("4".equals(item.getStates())) {
                SkinUtils.setBackground(context, holder.ticketLayout, R.drawable.dou_ticket_expire_soon);
                SkinUtils.setTextColor(context, holder.priceView, colorId);
                SkinUtils.setTextColor(context, holder.douView, colorId);
                SkinUtils.setTextColor(context, holder.timeView, timeColorId);
            } else {
                // State "3" and any unknown or null state share the grey text and differ only in
                // the background drawable.
                if ("3".equals(item.getStates())) {
                    SkinUtils.setBackground(context, holder.ticketLayout, R.drawable.dou_ticket_timeout);
                } else {
                    SkinUtils.setBackground(context, holder.ticketLayout, R.drawable.dou_ticket_used);
                }
                SkinUtils.setTextColor(context, holder.priceView, commentColorId);
                SkinUtils.setTextColor(context, holder.douView, commentColorId);
                SkinUtils.setTextColor(context, holder.timeView, commentColorId);
            }
            // Scenario and comment text use the same colour in every state.
            SkinUtils.setTextColor(context, holder.scenarioView, commentColorId);
            SkinUtils.setTextColor(context, holder.commentView, commentColorId);

            holder.priceView.setText(item.getBeanPrice());
            holder.scenarioView.setText(item.getScenario());
            // The time row is shown only when both start and expiry times are present; otherwise
            // it is hidden so a recycled row does not keep the previous row's dates.
            if (null != item.getStartTime() && null != item.getExpiredTime()) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(item.getFromatStartTime() + "-" + item.getFormatEndTime());
            } else {
                holder.timeView.setVisibility(View.GONE);
            }
            holder.commentView.setText(item.getComment());

            return convertView;
        }

        /**
         * Caches a row's child views; it is stored in the row's tag by getView.
         */
        private static class ViewHolder {
            private RelativeLayout ticketLayout;
            private TextView priceView;
            private TextView douView;
            private TextView scenarioView;
            private TextView timeView;
            private TextView commentView;
        }
    }
}
