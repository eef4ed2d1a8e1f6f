/*
 * Shows the list of Alipay top-up amounts and starts a payment for the amount the user taps.
 * onCreate builds a PayHelper that reports back through this activity's DataCallback and
 * ResultListener methods, then posts MSG_PAY_INIT to the PayAlipayHandler. onRequestStart binds
 * the views and posts MSG_INIT. onResult keeps each successful result in payTypeList or payOrder
 * and posts MSG_LIST_READY or MSG_ORDER_READY. onRequestEnd turns the pay-type reply into a login
 * redirect, a filled list or an error dialog. The adapter reads the payItems field directly, so
 * the list refreshes when that field is replaced and the adapter is notified.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.viewport.CommonTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.common.RetryManager;
import com.norveza.common.UiHandler;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.util.PayProcessor;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.PayHelper;
import com.norveza.data.model.PayGroup;
import com.norveza.data.model.PayInfo2;
import com.norveza.data.model.PayItem;
import com.norveza.data.model.PayOrderInfo;
import com.norveza.data.request.callback.DataCallback;
import com.norveza.interfaces.ResultListener;
import com.norveza.swiftp.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付宝充值
 */
public class PayAlipayActivity extends ActivityBase implements
        View.OnClickListener, AdapterView.OnItemClickListener, DataCallback, ResultListener {

    /**
     * Tag for the event and result trace that onResult logs through LogUtil.debug.
     */
    private static final String TAG = "PayAlipayActivity";

    /** 初始化 */
    public static final int MSG_INIT = 0;
    /** 商品列表准备完毕 */
    public static final int MSG_LIST_READY = 1;
    /** 支付订单号准备完毕 */
    public static final int MSG_ORDER_READY = 2;
    /** 失败 */
    public static final int MSG_FAILED = 3;

    /** 控制器初始化 */
    public static final int MSG_PAY_INIT = 4;

    /**
     * 头栏
     */
    private CommonTitle titleBar;

    /**
     * Used only in onRequestEnd, to show the server's message when the pay-type reply is neither a
     * login request nor a usable success.
     */
    private LoadingDialog loadingView;
    /** 显示加载中 */
    LinearLayout loadingLayout;

    /** 显示异常情况 */
    LinearLayout errorLayout;

    /** 重试按钮 */
    private TextView retryButton;

    /**
     * 充值项目列表
     */
    private ListView payList;

    /**
     * 充值项目的适配器
     */
    private PayAlipayAdapter adapter;

    /**
     * 充值项目分类列表条目
     */
    private List<PayItem> payItems = new ArrayList<PayItem>();

    /**
     * Set in onCreate; the back key and the title's left button both go through its goBack.
     */
    private ActivityNavigator navigation;

    /**
     * 充值方式列表
     */
    private PayInfo2 payTypeList;

    /**
     * First group of payTypeList, picked in onResult. Its items fill the list and its id goes into
     * every pay request. It stays null when the reply has no groups, which stops onRequestEnd from
     * showing the list.
     */
    private PayGroup payType;

    /** 下单返回的信息 */
    private PayOrderInfo payOrder;

    /**
     * 充值控制器
     */
    PayHelper payController;

    /**
     * 主线程分发消息
     */
    UiHandler uiHandler = new PayAlipayHandler(this, this);

    /** 处理下单结果 */
    final void handlePayStatus() {
        // State "201" means the user is not logged in, so login starts with request code 201 and
        // this screen closes. "200" hands the order string to PayProcessor, and any other state
        // shows the server message as a toast.
        if ("201".equals(payOrder.getState())) {
            // 未登录，跳转登录
            LoginActivity.startVerifyForResult(PayAlipayActivity.this, 201);
            finish();
        } else if ("200".equals(payOrder.getState())) {
            PayProcessor process = new PayProcessor(this);
            process.pay(payOrder.getOrderInfo());
        } else {
            showToast(payOrder.getMessage());
        }
    }

    /**
     * Binds every view and wires the adapter before posting MSG_INIT, so the views exist by the
     * time the handler processes that message.
     */
    @Override
    public void onRequestStart() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.setLeftClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.include_loading);
        loadingView = new LoadingDialog(this);
        errorLayout = (LinearLayout) findViewById(R.id.include_error);
        retryButton = (TextView) findViewById(R.id.retry);
        retryButton.setOnClickListener(this);

        payList = (ListView) findViewById(R.id.lv_paydata);
        // The adapter is built while payItems is still the empty list from its initializer, so
        // getCount returns 0 until onRequestEnd swaps in real items.
        adapter = new PayAlipayAdapter(this);
        payList.setAdapter(adapter);
        payList.setOnItemClickListener(this);

        uiHandler.sendEmptyMessage(MSG_INIT);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(int what, Object result) {
        LogUtil.debug(TAG, "event:" + what + ",result:" + result);

        switch (what) {
        // -1 marks a successful request; every other code counts as a failure and posts
        // MSG_FAILED. A -1 callback with a null result posts nothing.
        case -1:
            if (result != null) {
                // One callback serves both the listing and the order replies, so the result's type
                // picks the branch: an order arrives as PayOrderInfo, and anything else is cast to
                // the PayInfo2 listing.
                if (result instanceof PayOrderInfo) {
                    payOrder = (PayOrderInfo) result;
                    uiHandler.sendEmptyMessage(MSG_ORDER_READY);
                } else {
                    payTypeList = (PayInfo2) result;
                    // Guards the get(0). With an empty group list, payType keeps its earlier value
                    // (null on the first load) and the list stays empty.
                    if (payTypeList.getPayGroups().size() != 0) {
                        payType = payTypeList.getPayGroups().get(0);
                    }
                    uiHandler.sendEmptyMessage(MSG_LIST_READY);
                }
            }
            break;
        default:
            uiHandler.sendEmptyMessage(MSG_FAILED);
        }
    }

    @Override
    public void onConnecting() {
        // 不需要做任何事情
    }

    /**
     * 请求结束后显示列表
     */
    @Override
    public void onRequestEnd() {
        // Acts only on the pay-type listing; if no listing has arrived, nothing happens here.
        if (payTypeList != null) {
            if ("201".equals(payTypeList.getState())) {
                // 未登录，跳转登录
                LoginActivity.startVerifyForResult(PayAlipayActivity.this, 201);
                finish();
            } else if (payType != null && "200".equals(payTypeList.getState())) {
                errorLayout.setVisibility(View.GONE);
                // Replacing the field is enough, because the adapter reads payItems on every
                // getCount and getView call.
                payItems = payType.getPayItems();
                adapter.notifyDataSetChanged();
            } else if (!TextUtils.isEmpty(payTypeList.getMessage())) {
                // Shown only when the server supplied a message; an empty message leaves the
                // screen as it is.
                loadingView.showResult(false, payTypeList.getMessage());
            }
        }
    }

    @Override
    public void onConnected() {
        // 不需要做任何事情
    }

    @Override
    public void onLoading() {
        // 不需要做任何事情
    }

    @Override
    public void onCancelled() {
        // 不需要做任何事情
    }

    @Override
    public void onTimeout() {
        // 不需要做任何事情
    }

    @Override
    public void onNoNetwork() {
        // 不需要做任何事情
    }

    @Override
    public void onFinished() {
        // 不需要做任何事情
    }

    /**
     * 单击事件的监听
     */
    @Override
    public void onClick(View v) {
        // title_left goes back the same way the back key does; retry hands a
        // PayAlipayRetryCallback to the shared RetryManager.
        switch (v.getId()) {
        case R.id.title_left:
            navigation.goBack(this);
            break;
        case R.id.retry:
            // 重试页面加载
            RetryManager.getInstance().retry(this, new PayAlipayRetryCallback(this));
            break;
        default:
            break;
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_alipay);

        navigation = ActivityNavigator.getInstance();
        // The helper reports to this activity, so setListener has to run before MSG_PAY_INIT is
        // posted and before any request is made.
        payController = new PayHelper(this);
        payController.setListener(this);

        uiHandler.sendEmptyMessage(MSG_PAY_INIT);
    }

    @Override
    protected void onDestroy() {
        payItems = null;
        super.onDestroy();
    }

    /**
     * Listview条目的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // The list has no header views, so position indexes payItems directly. The request carries
        // "1", the current group's id and the tapped item's amount.
        PayItem payItem = payItems.get(position);
        payController.requestPay("1", payType.getId(),
                payItem.getAmount());
    }

    /**
     * 返回键的响应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and routed through the navigator, so the superclass's
        // back handling never runs. Other keys keep their default behaviour.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigation.goBack(this);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Globals holds this activity as its context only between onStart and onStop. onStop
        // clears it before the superclass stop runs.
        Globals.setContext(this);
    }

    @Override
    protected void onStop() {
        Globals.setContext(null);
        super.onStop();
    }

    /**
     * Listview的适配器
     */
    private class PayAlipayAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        /**
         * Keeps the context for the padding conversion in getView.
         */
        public PayAlipayAdapter(Context context) {
            // 初始化加载器
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /** 表项（item）数目为充值项目数 */
        @Override
        public int getCount() {
            // Reads the outer field on every call, so a new list assigned to payItems is seen
            // after the next notifyDataSetChanged.
            return payItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives no object back; the click handler reads payItems by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 首次加载，创建holder
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent; ListView attaches the returned view itself.
                convertView = inflater.inflate(R.layout.item_pay, null);
                // The left inset from SignUtil.dip2px(context, 36.0F) is applied only when a row
                // is created; recycled rows already carry it.
                convertView.findViewById(R.id.pay_item).setPadding(
                        SignUtil.dip2px(context, 36.0F), 0, 0, 0);
                // 根据组件的实际存放位置查找组件
                holder.priceText = (TextView) convertView
                        .findViewById(R.id.tv_price);

                holder.ppDouText = (TextView) convertView
                        .findViewById(R.id.tv_ppDou);
                holder.ppNameText = (TextView) convertView
                        .findViewById(R.id.tv_ppName);

                // 获取优惠显示组件
                holder.privilegeText = (TextView) convertView
                        .findViewById(R.id.tv_privilege);
                // 对象存储，以后加载可以快
                convertView.setTag(holder);
            } else {
                // 若已经加载过，则采用已有的holder，不再重新findViewById
                holder = (ViewHolder) convertView.getTag();
            }

            // Binding runs for new and recycled rows alike, so every text and the badge's
            // visibility are set again for this position.
            PayItem payItem = payItems.get(position);

            holder.priceText.setText(payItem.getPrice());
            holder.ppDouText.setText(payItem.getPpDou());
            holder.ppNameText.setText(payItem.getPpName());
            // An empty privilege string hides the badge with INVISIBLE, which keeps its space in
            // the row.
            if (!"".equals(payItem.getPrivilege())) {
                holder.privilegeText.setText(getResources().getString(
                        R.string.pay_privilege)
                        + payItem.getPrivilege());
                // The privilege is a percent string, and stripping "%" leaves the number. For
                // example, "5%" becomes 5, which is at least 3 and picks icon_alipay_3, while "2%"
                // becomes 2 and picks icon_alipay_1.
                int count = Integer.valueOf(payItem.getPrivilege().replaceAll("%", ""));
                if (count >= 3) {
                    // 不小于3%
                    holder.privilegeText
                            .setBackgroundResource(R.drawable.icon_alipay_3);
                } else {
                    // 小于3%
                    holder.privilegeText
                            .setBackgroundResource(R.drawable.icon_alipay_1);
                }
                holder.privilegeText.setVisibility(View.VISIBLE);
            } else {
                // 没有优惠价
                holder.privilegeText.setVisibility(View.INVISIBLE);
            }
            // Set after the background, because setBackgroundResource can replace a view's padding
            // with the drawable's own.
            holder.privilegeText.setPadding(2, 2, 2, 2);
            return convertView;
        }

    }

    /**
     * ViewHolder元素存储地址,提高效率
     */
    public final class ViewHolder {

        /** 显示价格 */
        public TextView priceText;
        /** 显示ppDou数量 */
        public TextView ppDouText;
        /** 显示ppName */
        public TextView ppNameText;
        /** 显示优惠价格 */
        public TextView privilegeText;
    }

}
