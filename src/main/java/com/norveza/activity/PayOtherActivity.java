/*
 * Shows payment groups from a PayOtherInfo result in an expandable list, one group per card type
 * with its price items, and opens PayFormActivity when an item is tapped. onCreate sets the
 * layout, registers this activity as the PayHelper listener and posts MSG_SHOW_LIST.
 * onRequestStart binds views and posts MSG_INIT. onResult only stores the result and posts a
 * message code; onRequestEnd then reads the stored code and builds the adapter. The payGroups
 * field is shared by onResult, onRequestEnd, onChildClick and the adapter, and onGroupExpand keeps
 * at most one group open.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.common.RetryManager;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.LogUtil;
import com.norveza.controllerpad.R;
import com.norveza.interfaces.ResultListener;
import com.norveza.data.PayHelper;
import com.norveza.data.model.PayGroup;
import com.norveza.data.model.PayItem;
import com.norveza.model.bean.PayOtherInfo;
import com.norveza.data.request.callback.DataCallback;
import com.norveza.swiftp.Globals;

import java.util.ArrayList;
import java.util.List;

public class PayOtherActivity extends ActivityBase implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, DataCallback,
		ResultListener {

	private static final String TAG = "PayOtherActivity";
	/**
	 * Message codes for the handler: MSG_INIT comes from onRequestStart, MSG_DATA_LOADED from a
	 * successful onResult, MSG_LOAD_FAILED from any other event, and MSG_SHOW_LIST from onCreate.
	 */
	public static final int MSG_INIT = 0;
	public static final int MSG_DATA_LOADED = 1;
	public static final int MSG_LOAD_FAILED = 2;
	public static final int MSG_SHOW_LIST = 3;

	private PayGroupAdapter adapter;
	/**
	 * Last successful result; while it is still null, onRequestEnd does nothing.
	 */
	private PayOtherInfo payResult;

	private ExpandableListView listView;
	private CommonTitle titleBar;
	private LoadingDialog hintView;
	LinearLayout errorView;
	private TextView retryButton;
	LinearLayout loadingView;
	private ActivityNavigator payManager;

	/**
	 * Starts as an empty list and is replaced by the result's groups, which may be null. The
	 * adapter is given this same list reference.
	 */
	private List<PayGroup> payGroups = new ArrayList<PayGroup>();
	/**
	 * Taken from the launching intent; it picks the title and is forwarded to PayFormActivity.
	 */
	String modeId;
	PayHelper payHelper;

	/**
	 * Created at field initialisation, so it exists before onCreate posts to it.
	 */
	UiHandler handler = new PayOtherHandler(this, this);

	@Override
	public void onRequestStart() {
		// findViewById only works after setContentView in onCreate has inflated act_pay_other.
		titleBar = (CommonTitle) findViewById(R.id.title);
		titleBar.setLeftClickListener(this);
		loadingView = (LinearLayout) findViewById(R.id.include_loading);
		hintView = new LoadingDialog(this);
		errorView = (LinearLayout) findViewById(R.id.include_error);
		retryButton = (TextView) findViewById(R.id.retry);
		retryButton.setOnClickListener(this);
		modeId = getIntent().getStringExtra("modeId");
		// Only "2" and "3" change the title; any other value, or a missing extra, keeps the title
		// from the layout.
		if ("2".equals(modeId)) {
			titleBar.setTitle(getResources().getString(R.string.payother_phone_title));
		} else if ("3".equals(modeId)) {
			titleBar.setTitle(getResources().getString(R.string.payother_game_title));
		}
		listView = (ExpandableListView) findViewById(R.id.expandable_list_view);
		listView.setOnChildClickListener(this);
		listView.setOnGroupExpandListener(this);
		handler.sendEmptyMessage(MSG_INIT);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResult(int event, Object result) {
		LogUtil.debug(TAG, "event:" + event + ",result:" + result);
		LogUtil.error("", "==event===" + event);
		switch (event) {
		// Event -1 means success. A null result on -1 posts no message at all, neither loaded nor
		// failed.
		case -1:
			if (result != null) {
				payResult = (PayOtherInfo) result;
				if (payResult != null) {
					payGroups = payResult.getPayGroups();
				}
				handler.sendEmptyMessage(MSG_DATA_LOADED);
			}
			break;
		default:
			handler.sendEmptyMessage(MSG_LOAD_FAILED);
			break;
		}
	}

	@Override
	public void onRequestEnd() {
		if (payResult != null) {
			// Code "201" opens LoginActivity verification with request code 201 and closes this
			// screen. "200" with non-null groups shows the list, and any other code shows the
			// result's message in the dialog.
			if ("201".equals(payResult.getCode())) {
				LoginActivity.startVerifyForResult(PayOtherActivity.this, 201);
				finish();
			} else if (payGroups != null && "200".equals(payResult.getCode())) {
				errorView.setVisibility(View.GONE);
				// A new adapter is built on every call, over the current payGroups list.
				adapter = new PayGroupAdapter(this, payGroups);
				listView.setAdapter(adapter);
				// 默认展开第一项
				if (payGroups != null && payGroups.size() > 0) {
					// Expanding group 0 also fires onGroupExpand, which collapses every other
					// group.
					listView.expandGroup(0);
				}
			} else {
				hintView.showMessage(false, payResult.getMessage());
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		// The positions index straight into payGroups, the same list the adapter draws from.
		// Returning false reports the click as not consumed.
		PayGroup payGroup = payGroups.get(groupPosition);
		PayItem payItem = payGroup.getItems().get(childPosition);
		Intent intent = new Intent(this, PayFormActivity.class);
		intent.putExtra("payTypeInfo", payGroup);
		intent.putExtra("payItemInfo", payItem);
		intent.putExtra("modeId", modeId);
		ActivityNavigator.getInstance().openActivity(intent, this);
		return false;
	}

	/**
	 * The pay callbacks required by the listener interface have empty bodies here.
	 */
	@Override
	public void onPayStart() {
	}

	@Override
	public void onPayDone() {
	}

	@Override
	public void onPayPending() {
	}

	@Override
	public void onPayCancel() {
	}

	@Override
	public void onPayRetry() {
	}

	@Override
	public void onPayClose() {
	}

	@Override
	public void onPayTimeout() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// The title's left button closes the screen through the navigator, just like the back
			// key does.
			payManager.closeActivity(this);
			break;
		case R.id.retry:
			RetryManager.getInstance().retry(PayOtherActivity.this, new PayOtherRetryCallback(this));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_other);
		// payManager must be set here, because onClick and onKeyDown call it.
		payManager = ActivityNavigator.getInstance();
		payHelper = new PayHelper(this);
		payHelper.setListener(this);
		handler.sendEmptyMessage(MSG_SHOW_LIST);
	}

	/**
	 * Item and group ids are their positions, so hasStableIds returns false.
	 */
	class PayGroupAdapter extends BaseExpandableListAdapter {
		Context context;
		private LayoutInflater inflater;
		private List<PayGroup> groups;

		public PayGroupAdapter(Context context, List<PayGroup> groups) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.groups = groups;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getItems().get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getItems().size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);

		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final PayItem payItem = groups.get(groupPosition).getItems().get(childPosition);
			// A new row is inflated on every call and convertView is ignored. Inflating with a
			// null parent drops the layout params of the row's root.
			convertView = inflater.inflate(R.layout.item_pay, null);

			TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			TextView tv_privilege = (TextView) convertView.findViewById(R.id.tv_privilege);
			TextView tv_ppDou = (TextView) convertView.findViewById(R.id.tv_ppDou);
			TextView tv_ppName = (TextView) convertView.findViewById(R.id.tv_ppName);
			tv_price.setText(payItem.getPrice());
			tv_ppDou.setText(payItem.getPpDou());
			tv_ppName.setText(payItem.getPpName());
			// An empty privilege string hides the privilege line instead of showing blank text.
			if (!"".equals(payItem.getPrivilege())) {
				tv_privilege.setText(payItem.getPrivilege());
			} else {
				tv_privilege.setVisibility(View.GONE);
			}
			return convertView;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			PayGroup payGroup = groups.get(groupPosition);

			convertView = inflater.inflate(R.layout.item_pay_other, null);
			ImageView iv_icon_pay = (ImageView) convertView.findViewById(R.id.iv_icon_pay);
			// Type ids 1 to 7 pick a card icon; any other id keeps the alipay default icon. The id
			// is parsed with Integer.valueOf, so a non-numeric id throws NumberFormatException.
			int cardId = Integer.valueOf(payGroup.getTypeId());
			int cardImg = R.drawable.icon_p_alipay;
			switch (cardId) {
			case 1:// 中国移动
				cardImg = R.drawable.icon_p_yidong;
				break;
			case 2:// 中国联通
				cardImg = R.drawable.icon_p_liantong;
				break;
			case 3:// 中国电信
				cardImg = R.drawable.icon_p_dianxin;
				break;
			case 4:// 骏卡
				cardImg = R.drawable.icon_p_junka;
				break;
			case 5:// 盛大
				cardImg = R.drawable.icon_p_shenda;
				break;
			case 6:// 征途
				cardImg = R.drawable.icon_p_zhengtu;
				break;
			case 7:// 完美
				cardImg = R.drawable.icon_p_wanmei;
				break;

			default:
				break;
			}

			iv_icon_pay.setImageDrawable(getResources().getDrawable(cardImg));
			ImageView ll = (ImageView) convertView.findViewById(R.id.iv_ll);
			// The expanded arrow is set first and then swapped for the unexpanded one when the
			// group is collapsed.
			ll.setImageDrawable(getResources().getDrawable(R.drawable.expanded));
			if (!isExpanded) {
				ll.setImageDrawable(getResources().getDrawable(R.drawable.unexpanded));
			}

			TextView tv_card_name = (TextView) convertView.findViewById(R.id.tv_card_name);
			tv_card_name.setText(payGroup.getName());
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		// payGroups is cleared before the base class is destroyed.
		payGroups = null;
		super.onDestroy();
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses every group except the one just opened. For example, opening group 2 of 4
		// collapses groups 0, 1 and 3.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				listView.collapseGroup(i);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key closes the screen through the navigator and returns true, so the event
		// counts as consumed. All other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			payManager.closeActivity(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Globals holds this activity as its context only between onStart and onStop.
		Globals.setContext(this);
	}

	@Override
	protected void onStop() {
		Globals.setContext(null);
		super.onStop();
	}
}
