/*
 * Renders the monthly plan picker: an optional notice bar above a list of normal plans and a list
 * of super plans, stacked for monthly users and side by side otherwise. The constructors only
 * inflate the layout and look up views. bindData must then be called with non-null plan info; it
 * decides whether the notice shows, builds both adapters, sets the layout mode and wires the
 * lists. Picking an item in either list keeps a single selection across both lists and, when an
 * external listener exists, turns the item into PaymentInfo through that listener and passes it to
 * MonthlyPayCallback.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.MarqueeTextView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.payment.R;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentListener;

class MonthlyPayPatchView extends FrameLayout implements View.OnClickListener {
	
	private static final String TYPE_NORMAL = "normal";
	private static final String TYPE_SUPER = "super";
	private static final String TAG = CommonUtils.getLogTag("MonthlyPayDialog");

	private Context mContext;
	private View mRootView, noticeBack, gapView;
	private ImageView noticeClose;
	private TextView superPatchTips;
	private MarqueeTextView noticeText;
	private LinearLayout patchLayout, normalPatchLayout, superPatchLayout;
	private AdapterLinearLayout monthList, superMonthList;
	private HorizontalScrollView superMonthScrollView;
	/**
	 * isMonthlyUser starts true but is replaced in bindData; its value also chooses the vertical
	 * layout.
	 */
	private boolean isMonthlyUser = true, noticeVisible;
	private PaymentListener payListener;

	private MonthlyPayCallback payCallback;
	private CallExternalListenerImpl externalListener;

	private MonthlyPayPatch.MonthlyInfoCallback monthlyInfo;
	private MonthlyAdapter normalAdapter, superAdapter;
	private String mBookId;

	/**
	 * Only this constructor sets externalListener; views built from XML leave it null, so their
	 * item clicks change the selection without reporting a payment.
	 */
	public MonthlyPayPatchView(Context context, CallExternalListenerImpl externalListener){
		super(context);

		this.externalListener = externalListener;

		init(context);
	}

	public MonthlyPayPatchView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		init(context);
	}

	public MonthlyPayPatchView(Context context, AttributeSet attrs){
		super(context, attrs);

		init(context);
	}
	
	public void bindData(MonthlyPayPatch.MonthlyInfoCallback monthlyInfo, boolean isMonthlyUser,
			String bookId, PaymentListener payListener, MonthlyPayCallback payCallback){
		this.monthlyInfo = monthlyInfo;
		this.isMonthlyUser = isMonthlyUser;
		this.mBookId = bookId;
		this.payListener = payListener;
		this.payCallback = payCallback;

		noticeVisible = false;
		if (monthlyInfo != null){
			MonthlyPayPatch.MonthlyNotice notice = monthlyInfo.getNotice();
			if (notice != null) {
				String noticeInfo = notice.getInfo();
				String noticeId = notice.getId();
				String id = PreferenceHelper.getString("com.norveza.controller_preferences",
		    			"norveza_monthly_patch_notice_id", "");
				// The notice shows only when it has text and its id differs from the id stored
				// when a notice was last closed, e.g. stored id 7 with notice id 8 shows it, while
				// 8 with 8 hides it.
				if (!TextUtils.isEmpty(noticeInfo) && !TextUtils.equals(noticeId, id)) {
					noticeVisible = true;
				}
			}
		}
		// Adapters are built here before the list bindings and initView read them, so this order
		// must be kept.
		initData();
		bindNormalList();
		bindSuperList();

		initView();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.patch_notice_close) { // NOTE:关闭公告
			hideNotice();
		}
	}
	
	private void init(Context context) {
		mContext = context;
		mRootView = LayoutInflater.from(mContext)
				.inflate(R.layout.view_monthly_pay_patch, this, true);
		
		// notice
		noticeBack = mRootView.findViewById(R.id.patch_notice_back);
		noticeText = (MarqueeTextView) mRootView.findViewById(R.id.patch_notice);
		noticeClose = (ImageView) mRootView.findViewById(R.id.patch_notice_close);
		// horizontal = monthly+super patch
		superPatchTips = (TextView) mRootView.findViewById(R.id.super_patch_tips);
		gapView = mRootView.findViewById(R.id.horizontal_gap);
		monthList = (AdapterLinearLayout) mRootView.findViewById(R.id.month_list);
		superMonthList = (AdapterLinearLayout) mRootView.findViewById(R.id.super_month_list);
		patchLayout = (LinearLayout) mRootView.findViewById(R.id.patch_linearlayout);
		normalPatchLayout = (LinearLayout) mRootView.findViewById(R.id.normal_patch_linearlayout);
		superPatchLayout = (LinearLayout) mRootView.findViewById(R.id.super_patch_linearlayout);
		superMonthScrollView = (HorizontalScrollView) mRootView.findViewById(R.id.super_month_scrollview);

		// 关闭公告监听
		noticeClose.setOnClickListener(this);
	}

	private void initData(){
		// The third argument, 0 here and 1 for the super adapter below, is the only difference
		// between the two adapters.
		normalAdapter = new MonthlyAdapter(mContext, isMonthlyUser, 0);
		normalAdapter.setData(monthlyInfo.getMonthlyInfo());
		
		superAdapter = new MonthlyAdapter(mContext, isMonthlyUser, 1);
		superAdapter.setData(monthlyInfo.getSuperMonthlyItems());
		
		// Runs after superAdapter exists, because horizontal mode sizes the scroll view from that
		// adapter's content width.
		applyLayoutMode(isMonthlyUser);
	}
	
	private void initView() {
		// notice
		if (noticeVisible) {
			noticeBack.setVisibility(View.VISIBLE);
			noticeText.setText(monthlyInfo.getNotice().getInfo());
		} else {
			noticeBack.setVisibility(View.GONE);
		}
		// Super plans are hidden when their array is null or empty, which leaves only the normal
		// list.
		if (monthlyInfo.getSuperMonthlyItems() == null || monthlyInfo.getSuperMonthlyItems().length == 0){
			superPatchLayout.setVisibility(View.GONE);
		}else {
			superPatchLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideNotice() {
		// Storing the closed notice's id keeps that notice hidden on later binds until a notice
		// with another id arrives.
		PreferenceHelper.putString("com.norveza.controller_preferences",
    			"norveza_monthly_patch_notice_id", monthlyInfo.getNotice().getId());
		noticeBack.setVisibility(View.GONE);
	}
	
	private void applyLayoutMode(boolean isVertical) {
		gapView.setVisibility(isVertical ? View.GONE : View.VISIBLE);
		patchLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		monthList.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		superMonthList.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams normalLayoutParams = (LinearLayout.LayoutParams) normalPatchLayout.getLayoutParams();
		// Side by side, the normal list gets zero width and weight 1, so it fills whatever space
		// the super list's wrapped width leaves.
		normalLayoutParams.width = isVertical ? LayoutParams.MATCH_PARENT : DisplayUtils.dip2px(mContext, 0);
		normalLayoutParams.weight = isVertical ? 0 : 1; // horizontal-参与权重分配
		normalPatchLayout.setLayoutParams(normalLayoutParams);
		
		LinearLayout.LayoutParams superLayoutParams = (LinearLayout.LayoutParams) superPatchLayout.getLayoutParams();
		superLayoutParams.width = isVertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
		superPatchLayout.setLayoutParams(superLayoutParams);
		
		LinearLayout.LayoutParams scrollLayoutParams = (LinearLayout.LayoutParams) superMonthScrollView.getLayoutParams();
		// Side by side, the scroll view takes the super adapter's content width; stacked, it spans
		// the parent.
		scrollLayoutParams.width = isVertical ? LayoutParams.MATCH_PARENT : superAdapter.getContentWidth();
		superMonthScrollView.setLayoutParams(scrollLayoutParams);
		
		superPatchTips.setPadding(isVertical ? DisplayUtils.dip2px(mContext, 16) : 0, 
				DisplayUtils.dip2px(mContext, 5), 0, DisplayUtils.dip2px(mContext, 5));
		superPatchTips.setText(getResources().getString(isVertical ? R.string.monthlypay_super_time_chocie
				: R.string.monthlypay_super_time_chocie_horizontal));
	}
	
	private void bindNormalList() {
		monthList.setAdapter(normalAdapter);
		monthList.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterLinearLayout parent, View v, int pos) {
				MonthlyPayPatch.MonthlyItem item = normalAdapter.getItemAt(pos);
				// Selection is updated before the callback, so both lists show the new choice even
				// when there is no external listener.
				switchSelection(TYPE_NORMAL, pos);
				if (externalListener != null) {
					// Once externalListener exists, payCallback is used without a null check.
					payCallback.onPaymentSelected(externalListener.getMonthlyPaymentInfo(mBookId, isMonthlyUser, monthlyInfo, item));
				}
			}
		});
	}
	
	private void bindSuperList() {
		superMonthList.setAdapter(superAdapter);
		superMonthList.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterLinearLayout parent, View v, int pos) {
				// Super list items are cast to MonthlyBeanItem, so the super adapter must hold
				// that type.
				MonthlyPayPatch.MonthlyBeanItem item = (MonthlyPayPatch.MonthlyBeanItem) superAdapter.getItemAt(pos);
				switchSelection(TYPE_SUPER, pos);
				if (externalListener != null) {
					payCallback.onPaymentSelected(externalListener.getMonthlyPaymentInfo(mBookId, isMonthlyUser, monthlyInfo, item));
				}
				StatisticsAgent.logEvent("MonthlyPayDialog", "sm_d_s_s");
			}
		});
	}
	
	/**
	 * Selecting in one list clears the other, so at most one plan is selected across both lists.
	 */
	private void switchSelection(String dataType, int pos) {
		if (TextUtils.equals(dataType, TYPE_NORMAL)) {
			normalAdapter.setSelectedPosition(pos);
			superAdapter.clearSelection();
		} else {
			superAdapter.setSelectedPosition(pos);
			normalAdapter.clearSelection();
		}
	}
}
