/*
 * Shows a user's recharge history as a tabbed screen that requires login. In the first tab,
 * BeanRecordPage, loadRecords fetches page pageIndex through OrderLogApi on a worker thread. A
 * UI-thread task then hands the response to handleResult, which appends the items, advances
 * pageIndex and stores totalPage. Scrolling to the end calls onLoadMore, which asks hasMorePages
 * whether another fetch should run. RecordAdapter renders each item with an icon chosen from its
 * type id and a status color chosen from its code. A second coupon tab is added only when
 * MiguConfig allows it, and the activity forwards onResume to that tab.
 */
package com.norveza.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ViewHolderUtils;
import com.norveza.app.BaseTabState;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerState.ViewPagerInfo;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.statistics.EventStatistics;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.migu.MiguQuanRecordState;
import com.norveza.migu.MiguConfig;
import com.norveza.recharge.OrderLogPage.OrderLogItem;
import com.norveza.skin.utils.SkinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录页
 */
public class RechargeRecordActivity extends ViewPagerBaseActivity {

	private final String TAG= "RechargeRecordActivity";
	/**
	 * One tab's paging state: pageIndex is the next page to request and starts at 1, records
	 * accumulates every page loaded so far, and totalPage holds the page count from the latest
	 * response.
	 */
	private static class BeanRecordPage extends BaseTabState{
		private int pageIndex = 1;
		private PullToRefreshListView pullListView;
		private ListView recordListView;
		private LinearLayout emptyView;
		private RecordAdapter adapter;
		private List<OrderLogItem> records;

		private int totalPage;
		private TextView hintText;
		private View headLine;
		private View rootView;
		/**
		 * Holds the load in progress; the UI-thread step sets it back to null once it runs.
		 */
		private TaskManager mTaskManager;
		private Context mContext ;

		@Override
		protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// mContext serves inflation, API calls and navigation; goRecharge casts it to
			// Activity, so this tab must be hosted with an activity context.
			mContext = getContext();
			rootView = LayoutInflater.from(mContext).inflate(R.layout.act_recharges, container, false);
			initView();
			EventStatistics.onEvent(mContext, "86");
			return rootView;
		}
		@Override
		protected void onRetryClicked(final View view) {
			super.onRetryClicked(view);
			// The reload runs before the empty view is hidden, so the loading state replaces the
			// empty state.
			reloadData();
			emptyView.setVisibility(View.GONE);
		}
		private void initView(){
			// The screen's own bar holds the title; the layout's is for RechargesActivity.
			rootView.findViewById(R.id.title).setVisibility(View.GONE);
			hintText = (TextView) rootView.findViewById(R.id.tv_hint);
			headLine = rootView.findViewById(R.id.v_act_recharges_head_line);
			rootView.findViewById(R.id.act_gorecharges).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goRecharge();
				}
			});
			pullListView = (PullToRefreshListView)rootView.findViewById(R.id.act_recharges_pull_to_refresh_list);
			// Pull-down and pull-up gestures are turned off and only loading on scroll is on; that
			// loading fires onPullUpToRefresh and so onLoadMore.
			pullListView.setPullRefreshEnabled(false);
			pullListView.setPullLoadEnabled(false);
			pullListView.setScrollLoadEnabled(true);
			pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				// Pull-down refresh is disabled above, so this handler has nothing to do.
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					onLoadMore();
				}
			});
			// Styling goes on the inner ListView: a transparent cache hint and selector, no
			// over-scroll, and a one-pixel divider in the common line color.
			ListView listView = pullListView.getRefreshableView();

			listView.setCacheColorHint(0);
			listView.setSelector(new ColorDrawable(0x00000000));
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			listView.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.common_line)));
			listView.setDividerHeight(1);
			recordListView = listView;
			
			emptyView = (LinearLayout)rootView.findViewById(R.id.act_recharges_null);
			
			adapter = new RecordAdapter(mContext);
			recordListView.setAdapter(adapter);
			// The first page is requested as soon as the views exist.
			reloadData();
			emptyView.setVisibility(View.GONE);
		}
		
		
		/**
		 * 加载充值记录
		 */
		private void loadRecords(){
			// A new TaskManager is built for each load; the first task runs on a worker thread,
			// and the second runs on the UI thread with the first task's TaskData.
			mTaskManager = new TaskManager(CommonUtils.buildTaskName("get_recharge_record"));
			mTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD){
	            @Override
	            public TaskData onExecute(TaskData taskData) {
	                NetResponse<OrderLogPage> sqResult = null;
	                Object result = null;
	                // result starts as null, so the API call always runs; it asks for page
	                // pageIndex of the current user's order log.
	                if(result==null){
	                	result = new OrderLogApi(mContext).getOrderLog(AccountUtils.getUserId(), pageIndex);
	                }
	                if (result!=null) {
	                	sqResult = (NetResponse<OrderLogPage>)result;
	                	taskData.setResults(new Object []{sqResult});
	                }
					return  taskData;
	            }
	        }).addTask(new Task(Task.RunningStatus.UI_THREAD){
	            @Override
	            public TaskData onExecute(TaskData taskData) {
	            	mTaskManager = null;
	            	// Only a non-null response stops the pull-up indicator and reaches
	            	// handleResult; otherwise this step only clears mTaskManager.
	            	if (taskData.getResults()!=null && taskData.getResults().length>0) {
	            		NetResponse<OrderLogPage> sqResult = (NetResponse)taskData.getResults()[0];
	            		if(sqResult!=null){
	            			finishRefresh();
	            			handleResult(sqResult);
	            		}
					}
					return taskData;
	            }
	        }).execute();
		}
		
		private void finishRefresh() {
			if(null != pullListView) {
				pullListView.onPullUpRefreshComplete();
			}
		}
		
		/**
		 * True while a page list exists and pageIndex has not passed totalPage. With totalPage 2,
		 * after page 1 pageIndex is 2 and 2 >= 2 gives true; after page 2 it is 3, and the answer
		 * is false. Before any page loads, records is null, so the answer is false.
		 */
		private boolean hasMorePages(){
			return records!=null && totalPage>=pageIndex;
		}
		
		private void onLoadMore() {
			// Without a connection no request is made: the indicator stops and a toast is shown.
			// With a connection but no further page, the list is told there is no more data.
			if(NetworkUtils.isNetworkConnected(mContext)) {
				if(hasMorePages()){
					loadRecords();
				}else {
					finishRefresh();
					pullListView.setHasMoreData(hasMorePages());
				}
			}else {
				finishRefresh();
				ToastUtils.showToast(mContext.getString(R.string.net_error_text));
			}
		}
		
		
		/**
		 * Latest page response; each call to handleResult replaces it.
		 */
		private OrderLogPage pageResult;
		
		private void handleResult(NetResponse<OrderLogPage> result){
			// Every non-null response first dismisses loading and shows the list; the empty-page
			// branch below may hide the list again.
			dismissLoadingView();
			pullListView.setVisibility(View.VISIBLE);
			pageResult = result.getResult();
			
			if(pageResult!=null && pageResult.getList()!=null 
					&& pageResult.getList().size()>0){
				
				List<OrderLogItem> items = pageResult.getList();
				// The first non-empty page's list becomes records itself, and later pages are
				// appended into that same list.
				if(records==null){
					records = items;
				}else{
					records.addAll(items);
				}
				// Tips only show the hint and its line; a page without tips leaves them as they
				// were.
				if (StringUtils.isNotBlank(pageResult.getTips())) {
					hintText.setVisibility(View.VISIBLE);
					headLine.setVisibility(View.VISIBLE);
					hintText.setText(pageResult.getTips());
				}
				adapter.setList(records);
				dismissNetErrorView();
				// pageIndex moves on only after a non-empty page, so an empty or failed response
				// leaves the next request at the same page.
				pageIndex ++;
				totalPage = pageResult.getTotalPage();
				pullListView.setHasMoreData(hasMorePages());
			}else {
				// An empty or missing page with code 10102 shows the network error view; any other
				// code hides the hint, line and list and shows the empty view.
				if (10102 == result.getResultCode()) {
					showNetErrorView();
					emptyView.setVisibility(View.GONE);
				} else {
					hintText.setVisibility(View.GONE);
					headLine.setVisibility(View.GONE);
					pullListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					dismissNetErrorView();
				}
			}
		}
		
		
		/**
		 * 进入充值
		 */
		private void goRecharge(){
			Intent intent = new Intent(mContext,RechargeModeActivity.class);
			// Needs mContext to be an Activity, since it is cast before navigating to
			// RechargeModeActivity.
			ActivityNavigator.startActivity((Activity)mContext,intent);
		}


		/**
		 * 重新加载
		 */
		private void reloadData() {
			// pageIndex and records are left as they are, so a reload requests the current next
			// page.
			showLoadingView();
			dismissNetErrorView();
			loadRecords();
		}


		/**
		 * Binds OrderLogItem rows. The TYPE_ constants are the numeric type ids that pick a row
		 * icon, and the STATUS_CODE_ strings are the item codes that pick a status text color.
		 */
		private static class RecordAdapter extends BaseListAdapter<OrderLogItem>{
			private LayoutInflater inflater;
			private Context context;
			private final int TYPE_MOBILE = 1;
			private final int TYPE_UNICOM = 2;
			private final int TYPE_TELECOM = 3;
			private final int TYPE_JUNKA = 4;
			private final int TYPE_SHENGDA = 5;
			private final int TYPE_ZHENGTU = 6;
			private final int TYPE_WANMEI = 7;
			private final int  TYPE_ALIPAY = 301;
			private final int TYPE_WEIXIN = 401;
			private final int TYPE_RDO_A = 501;
			private final int TYPE_RDO_B = 502;
			private final int TYPE_QQ = 8;
			private final String STATUS_CODE_ONE= "1";
			private final String STATUS_CODE_TWO = "2";
			private final String STATUS_CODE_THREE = "3";
			private final String STATUS_CODE_FOUR = "4";
			
			public RecordAdapter(Context context){
				super();
				inflater = LayoutInflater.from(context);
				this.context = context;
			}

			@Override
			public View getView(int position, View cover, ViewGroup parent) {
				// Rows are recycled: a passed-in view is reused, and a new one is inflated from
				// item_recharges_list only when it is null.
				if(cover==null)
					cover = inflater.inflate(R.layout.item_recharges_list, parent,false);
				ImageView iconView = ViewHolderUtils.get(cover, R.id.icon_recharges);
				TextView moneyView = ViewHolderUtils.get(cover, R.id.item_recharges_money);
				TextView dateView = ViewHolderUtils.get(cover, R.id.item_recharges_date);
				TextView statusView = ViewHolderUtils.get(cover, R.id.item_recharges_status);
				OrderLogItem item = mList.get(position);
				// A blank type id leaves the icon view untouched. A numeric id not in the switch
				// falls back to the alipay drawable. A non-numeric id throws in parseInt and is
				// caught before setImageResource, so the icon is not set.
				if(StringUtils.isNotBlank(item.getTypeId())){
					try{
						int type = Integer.parseInt(item.getTypeId());
						int drawRes = R.drawable.recharge_alipay;
						switch (type) {

						case TYPE_WANMEI://完美卡
							drawRes = R.drawable.recharge_wanmei;
							break;
						case TYPE_ZHENGTU:

							drawRes = R.drawable.recharge_zhengtu;
							break;
						case TYPE_SHENGDA://盛大一卡通

							drawRes = R.drawable.recharge_shengda;
							break;
						case TYPE_JUNKA://骏卡

							drawRes = R.drawable.recharge_junka;
							break;
						case TYPE_TELECOM://电信

							drawRes = R.drawable.recharge_dianxin;
							break;
						case TYPE_UNICOM://联通

							drawRes = R.drawable.recharge_liantong;
							break;
						case TYPE_MOBILE://移动

							drawRes = R.drawable.recharge_yidong;
							break;
						case TYPE_ALIPAY:
							drawRes = R.drawable.recharge_alipay;
							break;
						case TYPE_WEIXIN:
							drawRes = R.drawable.recharge_weixin;
							break;
						case TYPE_RDO_A:
						case TYPE_RDO_B:
							drawRes = R.drawable.recharge_rdo;
							break;
						case TYPE_QQ:
							drawRes = R.drawable.icon_pay_qq;
							break;
						default:
							break;
						}
						
						iconView.setImageResource(drawRes);
					}catch(Exception e){
						e.printStackTrace();
						
					}
				}
				// Money is shown as-is inside a fixed label; the date value is turned into a
				// string and formatted with FORMAT_1.
				moneyView.setText("充值金额 : " + item.getMoney() + "元");
				dateView.setText(DateFormatUtils.format(item.getDate()+"",DateFormatUtils.DateFormatType.FORMAT_1));
				statusView.setText(item.getStatus());
				
				// Codes "2" and "4" share color c3, "1" gets c9_1 and "3" gets c10_1. Any other
				// non-empty code keeps the view's current color, and an empty code gets a fixed
				// color literal.
				if (!TextUtils.isEmpty(item.getCode())) {
					if (TextUtils.equals(STATUS_CODE_ONE, item.getCode())) {
						SkinUtils.setTextColor(statusView.getContext(), statusView, R.color.c9_1);
					} else if (TextUtils.equals(STATUS_CODE_TWO, item.getCode())) {
						SkinUtils.setTextColor(statusView.getContext(), statusView, R.color.c3);
					} else if (TextUtils.equals(STATUS_CODE_THREE, item.getCode())) {
						SkinUtils.setTextColor(statusView.getContext(), statusView, R.color.c10_1);
					} else if (TextUtils.equals(STATUS_CODE_FOUR, item.getCode())) {
						SkinUtils.setTextColor(statusView.getContext(), statusView, R.color.c3);
					} 
				}else{
					statusView.setTextColor(Color.parseColor("#9fa0a0"));
				}
				return cover;
			}
			
			
		}
	}
	
	private MiguQuanRecordState couponRecordPage = null;

	List<ViewPagerInfo> pageInfos = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login requirement and title are set before super.onCreate, so they are already
		// stored when the base activity's creation code runs.
		setHasNeedLogin(true);
		setTitle(getString(R.string.pay_title));
		super.onCreate(savedInstanceState);
	}

	@Override
	public List<ViewPagerInfo> getViewPagerInfos() {
		// Builds a new list on each call. The bean tab is always first; the coupon tab is second
		// only when MiguConfig enables it, and a reference to it is kept for onResume.
		pageInfos = new ArrayList<ViewPagerInfo>();
		pageInfos.add(new ViewPagerInfo("书豆记录", new BeanRecordPage()));
		if (MiguConfig.isMiguBookEnabled()) {
			couponRecordPage = new MiguQuanRecordState();
			pageInfos.add(new ViewPagerInfo("书券记录", couponRecordPage));
		}
		return pageInfos;
	}
		
	@Override
	protected void handleOnCreate() {
		super.handleOnCreate();
	}
	/**
	 * Forwards resume only to the coupon tab, and only when it exists.
	 */
	protected void onResume() {
		super.onResume();
		if (couponRecordPage != null) {
			couponRecordPage.onResume();
		}		
	}
	
	protected void onPageSelected(int position) {
		super.onPageSelected(position);
		// Position 1 is the coupon tab, which exists only when MiguConfig enables it; selecting it
		// logs a click event under this screen's tag.
		if (position == 1) {
			StatisticsAgent.onClickEvent(TAG, "bt_re_tab");
		}
	};
	
}
