/*
 * Shows a recharge panel of payment modes and sends a click on a mode to the matching price screen
 * or to a payment listener. requestPayModes chains three tasks: getPayMode reads cached modes into
 * mResponse on the UI thread, loadPayModes refetches them on a worker thread, and bindPayModes
 * fills the grids from mResponse back on the UI thread. bindPayModes splits the modes between a
 * main grid, an optional record row and a collapsible "more" grid, following mCollapsibleMode,
 * mPayModeLimitMode, mOrderInfo and the dialog and reward flags. Those setters and
 * setCallExternalListener should therefore be called before requestPayModes. A grid click goes
 * through onModeClick, which lets mPayModeClickListener consume it before handleModeClick runs.
 */
package com.norveza.payment.recharge.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.AppContext;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.CollapsiblePanel;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BookBuyInfo;
import com.norveza.bean.RechargeInfo;
import com.norveza.payment2.PaymentService;
import com.norveza.payment2.PaymentServiceImpl;
import com.norveza.payment.R;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.utils.PayUrlProvider;
import com.norveza.payment.listener.CallExternalListenerImpl;
import com.norveza.payment.listener.PaymentFlowAdapter;
import com.norveza.payment.listener.UserSessionAdapter;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.recharge.RechargeCache;
import com.norveza.skin.utils.SkinUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 充值方式视图，包括首要显示的支付方式，以及展开后的其他支付方式。
 */
public class RechargeModeView extends CollapsiblePanel {

    /**
     * Tag used by LogUtils when the live-gift price fails to parse.
     */
    private static String TAG = CommonUtils.buildTag("RechargeModeView");

    /**
     * Upper bound for neckPrice in the live-gift layout: mode "5" is listed only when neckPrice is
     * at most 210, so a difference of 200 shows it and 300 hides it.
     */
    private static final float PRESENT_PRICE_LIMIT = 210f;

    /**
     * Nothing in this class assigns it, so it stays true: bindPayModes removes modes "4" and "8"
     * and never picks a record row.
     */
    private static boolean sHideQqAndWeixin = true;

    /**
     * Fixed when the class loads: 1 while sHideQqAndWeixin is true, else 3. In collapsible mode
     * this many modes stay in the main grid and the rest go to mMoreGridView.
     */
    private static final int sVisibleModeCount = sHideQqAndWeixin ? 1 : 3;

    // 充值方式标题
    private TextView mTitleView;
    /**
     * Title layout with a divider, shown in place of mTitleView by setTitleLine(true); its
     * mLineTitle text comes from setRechargeTip and its colour from refreshTitleSkin.
     */
    private LinearLayout mTitleLine;
    private TextView mLineTitle;
    // 首要充值方式的控件
    private GridView mPayModeGridView;
    // 充值记录
    private LinearLayout mRecordAllContent;
    /**
     * Record-row views for one previously used mode, filled by showRechargeRecord.
     */
    private ImageView mPaymentIcon;
    private TextView mPaymentWayText;
    private TextView mPaymentTotalDou;
    private TextView mPaymentTotalMoney;
    private TextView mRechargeButton;
    /**
     * In dialog mode this text stands in for the hidden grid, and a click on it brings the grid
     * back.
     */
    private TextView mAllTextView;
    // 展开后的更多充值方式控件
    private GridView mMoreGridView;
    /**
     * Toggle for the collapsible panel; onCollapseStateChanged switches its label and arrow.
     */
    private TextView mMoreTextView;

    /**
     * Gets onPaymentInfoReady when a mode is clicked from the record row rather than from a grid.
     */
    private PaymentFlowAdapter mRechargeListener;

    /**
     * Shown only when the fetched result carries tips.
     */
    private RechargeTipsView mTipsView;

    /**
     * Supplies the user id or name through UserSessionAdapter callbacks. Without it, the cache
     * lookups in getPayMode use a null id and those in loadPayModes use "".
     */
    private CallExternalListenerImpl mCallExternalListener;

    /**
     * When set and its onPayModeClick returns true, the default handleModeClick routing is
     * skipped.
     */
    private PayModeClickListener mPayModeClickListener;

    /**
     * handleModeClick does nothing unless this is an Activity, because the navigation calls cast
     * it.
     */
    private Context mContext;

    // 是否为折叠模式
    private boolean mCollapsibleMode = false;
    /**
     * When true, the main grid lists only modes "1", "4" and "8"; setCollapsibleMode(true) clears
     * it.
     */
    private boolean mPayModeLimitMode = false;

    /**
     * Passed to each main-grid adapter; the live-gift layout forces it to false.
     */
    private boolean mPresentTextVisible = true;

    /**
     * Created on first use inside loadPayModes, which runs on the worker thread.
     */
    private PaymentService mPresenter;

    /**
     * Its business type picks the live-gift title colour, grid layout and present-image handling.
     */
    private OrderInfo mOrderInfo;
    /**
     * Sent with the clicked mode to mRechargeListener for record-row clicks.
     */
    private PaymentInfo mPaymentInfo;

    /**
     * First written from the cache by getPayMode, then overwritten by loadPayModes. bindPayModes
     * and the three public getters read whichever write came last.
     */
    private NetResponse<RechargeInfo> mResponse = null;

    /**
     * Set in the cache step and cleared again in the final step, so each request starts with it
     * false.
     */
    private boolean mRechargeHandled = false; // 已使用缓存数据回调结果

    /**
     * When true, the present image is skipped, the record row is not forced visible, and the
     * dialog keeps the main grid shown.
     */
    private boolean mRewardRecharge;

    /**
     * Only when true does setPayModeExpanded toggle the main grid against mAllTextView.
     */
    private boolean mFromRechargeDialog;

    /**
     * Return true to consume the click and stop the default routing.
     */
    public interface PayModeClickListener {
        public boolean onPayModeClick(BookBuyInfo bookBuyInfo);
    }

    /**
     * onStarted fires at the start of the cache step, before any mode is read.
     */
    public interface RechargeCallback {
        public void onStarted();

        public void onResult(boolean success);
    }

    /**
     * Every constructor ends in init, so the views and listeners exist right after construction.
     */
    public RechargeModeView(Context context) {
        super(context);
        init(context);
    }

    public RechargeModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RechargeModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setCallExternalListener(CallExternalListenerImpl callExternalListener) {
        mCallExternalListener = callExternalListener;
    }

    /**
     * Content is inflated before the panel; the panel then shows by default until
     * setCollapsibleMode(true) hides it.
     */
    private void init(Context context) {
        mContext = context;
        inflateContentView(context);
        inflatePanelView(context);

        setCollapsibleViewDefaultVisible(true);
    }

    private void inflateContentView(Context context) {
        // Inflated with attachToRoot false because setContentView attaches it to the panel.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.view_paymode_content, this, false);
        mTitleView = (TextView) contentView.findViewById(R.id.pay_mode_title);
        mTitleLine = (LinearLayout) contentView.findViewById(R.id.pay_mode_title_line);
        mLineTitle = (TextView) contentView.findViewById(R.id.pay_mode_line_title);
        mPayModeGridView = (GridView) contentView.findViewById(R.id.pay_mode_gridview);
        // A fully transparent selector removes the grid's default press highlight.
        mPayModeGridView.setSelector(new ColorDrawable(0));
        // Both grids share mItemClickListener, so clicks from either one reach onModeClick.
        mPayModeGridView.setOnItemClickListener(mItemClickListener);

        mRecordAllContent = (LinearLayout) contentView.findViewById(R.id.recharge_method_record_all_content);
        mPaymentIcon = (ImageView) contentView.findViewById(R.id.recharge_method_record_payment_icon);
        mPaymentWayText = (TextView) contentView.findViewById(R.id.recharge_method_record_payment_way_text);
        mPaymentTotalDou = (TextView) contentView.findViewById(R.id.recharge_method_record_payment_total_dou);
        mPaymentTotalMoney = (TextView) contentView.findViewById(R.id.recharge_method_record_payment_total_money);
        mRechargeButton = (TextView) contentView.findViewById(R.id.recharge_method_record_payment_recharge_button);
        mAllTextView = (TextView) contentView.findViewById(R.id.recharge_mode_all_text_view);

        mMoreTextView = (TextView) contentView.findViewById(R.id.pay_mode_more_textview);
        // Opens or closes the panel; the label and arrow are then updated by
        // onCollapseStateChanged.
        mMoreTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCollapsibleView();
            }
        });

        mAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only has a visible effect in dialog mode, where it shows the main grid and hides
                // this text.
                setPayModeExpanded(true);
                StatisticsAgent.onEvent("ReadActivity", "bp_drr_open");
            }
        });

        setContentView(contentView);
    }

    private void inflatePanelView(Context context) {
        View panelView = LayoutInflater.from(context).inflate(
                R.layout.view_paymode_panel, this, false);
        // The panel holds the tips view and the grid for the extra modes.
        mTipsView = (RechargeTipsView) panelView.findViewById(R.id.tips_view);
        mMoreGridView = (GridView) panelView.findViewById(R.id.pay_mode_more_gridview);
        mMoreGridView.setSelector(new ColorDrawable(0));
        mMoreGridView.setOnItemClickListener(mItemClickListener);

        setCollapsibleView(panelView);
    }

    // 切换带分隔线的标题样式
    public void setTitleLine(boolean isTitleLine) {
        // Exactly one of the two title styles is left visible; nothing changes if either view is
        // missing.
        if (mTitleLine != null && mTitleView != null) {
            if (isTitleLine) {
                mTitleLine.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.GONE);
            } else {
                mTitleLine.setVisibility(View.GONE);
                mTitleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setIsFrommRechargeDialog(boolean forDialog){
        mFromRechargeDialog = forDialog;
    }

    /**
     * Turning collapsible mode on also clears limit mode, so the two cannot both be on; turning it
     * off leaves limit mode as it was. The panel starts hidden, and the toggle and more grid are
     * shown, only while collapsible.
     */
    public void setCollapsibleMode(boolean collapsible) {
        if (collapsible) {
            mPayModeLimitMode = !collapsible;
        }
        mCollapsibleMode = collapsible;
        setCollapsibleViewDefaultVisible(!collapsible);
        mMoreTextView.setVisibility(collapsible ? View.VISIBLE : View.GONE);
        mMoreGridView.setVisibility(collapsible ? View.VISIBLE : View.GONE);
    }

    /**
     * 是否仅显示支付宝、微信和QQ支付
     *
     * @param limitMode true: 仅显示支付宝、微信和QQ支付方式  false：原有显示逻辑
     */
    public void setPayModeLimitMode(boolean limitMode) {
        // setCollapsibleMode(false) runs first: it makes the panel visible by default, hides the
        // toggle and more grid, and leaves the limit flag alone, which is then set here.
        if (limitMode) {
            setCollapsibleMode(!limitMode);
        }
        mPayModeLimitMode = limitMode;
    }

    public void setOnPayModeClickListener(PayModeClickListener payModeClickListener) {
        mPayModeClickListener = payModeClickListener;
    }

    public void setRechargeListener(PaymentFlowAdapter ignoreChargeListener) {
        mRechargeListener = ignoreChargeListener;
    }

    /**
     * 是否展示赠送文案
     */
    public void setPresentTextVisible(boolean present) {
        mPresentTextVisible = present;
    }

    public void setRewardRecharge(boolean isReward) {
        mRewardRecharge = isReward;
    }

    /**
     * A null mode is ignored; otherwise the listener may veto the default routing by returning
     * true.
     */
    protected void onModeClick(BookBuyInfo mode) {
        if (mode == null) {
            return;
        }

        if (mPayModeClickListener != null) {
            if (!mPayModeClickListener.onPayModeClick(mode)) {
                handleModeClick(mode, false);
            }
        } else {
            handleModeClick(mode, false);
        }
    }

    /**
     * Routes by mode id and records a pay-mode value in RechargeManager: 2 for "1", "4" and "8", 1
     * for "2" and "3", 3 for "5". isFromContext is true only for record-row clicks: modes "1",
     * "4", "5" and "8" then go to mRechargeListener, while "2" and "3" always open the card price
     * screen. Unknown ids do nothing.
     */
    private void handleModeClick(BookBuyInfo mode, boolean isFromContext) {
        // Both startActivity calls below cast the context to Activity, hence this check.
        if ((mContext == null) || !(mContext instanceof Activity)) {
            return;
        }

        String modeId = mode.getModeId();

        if ("1".equals(modeId)) { //支付宝
            RechargeManager.getInstance().setPayMode(2);
            if (!isFromContext) {
                try {
                    // The screen class is loaded by name; if it is absent, the stack trace is
                    // printed and no screen opens.
                    Class<?> clsType = Class.forName("com.norveza.recharge.RechargePriceActivity");
                    Intent intent = new Intent(mContext, clsType);
                    intent.putExtra("modeId", "1");
                    ActivityNavigator.startActivity(((Activity) mContext), intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                setOnRechargeRecordClick(mode);
            }
        } else if ("2".equals(modeId)) { //手机充值
            RechargeManager.getInstance().setPayMode(1);
            try {
                Class<?> clsType = Class.forName("com.norveza.recharge.RechargeCardPriceActivity");
                Intent intent = new Intent(mContext, clsType);
                intent.putExtra("modeId", "2");
                ActivityNavigator.startActivity(((Activity) mContext), intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("3".equals(modeId)) { //游戏卡
            RechargeManager.getInstance().setPayMode(1);
            try {
                Class<?> clsType = Class.forName("com.norveza.recharge.RechargeCardPriceActivity");
                Intent intent = new Intent(mContext, clsType);
                intent.putExtra("modeId", "3");
                ActivityNavigator.startActivity(((Activity) mContext), intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if ("4".equals(modeId)) { //微信
            RechargeManager.getInstance().setPayMode(2);
            if (!isFromContext) {
                try {
                    Class<?> clsType = Class.forName("com.norveza.recharge.RechargePriceActivity");
                    Intent intent = new Intent(mContext, clsType);
                    intent.putExtra("modeId", "4");
                    ActivityNavigator.startActivity(((Activity) mContext), intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                setOnRechargeRecordClick(mode);
            }
        } else if ("5".equals(modeId)) { //短代
            RechargeManager.getInstance().setPayMode(3);
            // Read before the branch, but only the screen path uses it.
            String rdoUrl = PayUrlProvider.getRdoUrl();
            if (!isFromContext) {
                try {
                    Class<?> clsType = Class.forName("com.norveza.activity.PayRdoWebActivity");
                    Intent intent = new Intent(mContext, clsType);
                    intent.putExtra("rdo_url", rdoUrl);
                    intent.putExtra("key", mode.getKey());
                    // This path uses startActivityFromContext and catches any Exception, logging
                    // only its message.
                    ActivityNavigator.startActivityFromContext(mContext, intent);
                } catch (Exception e) {
                    LogUtils.e("RechargeModeView", e.getMessage());
                }
            } else {
                setOnRechargeRecordClick(mode);
            }
        } else if ("8".equals(modeId)) {
            // The statistic is recorded on both the screen path and the record-row path.
            StatisticsAgent.onEvent("PayQQActivity", "re_c_qq_p");
            RechargeManager.getInstance().setPayMode(2);
            if (!isFromContext) {
                try {
                    Class<?> clsType = Class.forName("com.norveza.recharge.RechargePriceActivity");
                    Intent intent = new Intent(mContext, clsType);
                    intent.putExtra("modeId", "8");
                    ActivityNavigator.startActivity((Activity) mContext, intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                setOnRechargeRecordClick(mode);
            }
        }
    }

    /**
     * Pairs the clicked mode with mPaymentInfo from setPaymentInfo; does nothing when no listener
     * is set.
     */
    private void setOnRechargeRecordClick(BookBuyInfo mode) {
        if (mRechargeListener != null) {
            mRechargeListener.onPaymentInfoReady(mode, mPaymentInfo);
        }
    }

    /**
     * Returns 0 both before any response and when the result is null, so callers cannot tell those
     * cases apart from a real zero balance.
     */
    public double getBalance() {
        if (mResponse != null) {
            RechargeInfo info = mResponse.getResult();
            if (info != null) {
                return info.getBalance();
            }
        }
        return 0;
    }

    /**
     * Returns 0 before any response exists or when it has no code.
     */
    public int getRequestCode() {
        if (mResponse != null && mResponse.getCode() != null) {
            return mResponse.getCode();
        }
        return 0;
    }

    /**
     * Null before any request has stored a response.
     */
    public String getMessage() {
        if (mResponse != null) {
            return mResponse.getMsg();
        }
        return null;
    }

    /**
     * Runs three steps in order: the cache is read on the UI thread, the network fetch runs on a
     * worker thread, and the result is bound back on the UI thread. The callback's onResult is
     * called once per request, from the cache step or from the last step, but never from both.
     */
    public void requestPayModes(final RechargeCallback callback) {
        // Each call builds its own TaskManager, but all calls share mResponse and
        // mRechargeHandled.
        TaskManager taskManager = new TaskManager(CommonUtils.buildTag("Request_Paymode"));

        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                // Hidden until bindPayModes succeeds, because only a successful bind sets the view
                // visible again.
                RechargeModeView.this.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onStarted();
                }
                // Fills mResponse from the cache and reports whether the cached data is usable.
                boolean isShowFastRecharge = getPayMode();
                if (isShowFastRecharge) {
                    // Marks that success was already reported from the cache, so the last step
                    // binds the fresh data without calling onResult a second time.
                    mRechargeHandled = true;
                    if (callback != null) {
                        callback.onResult(isShowFastRecharge);
                    }
                    // Binds the cached modes right away, so the grid appears before the network
                    // answers.
                    bindPayModes(isShowFastRecharge);
                }
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                // Blocking fetch, which is why this step runs on the worker thread; it replaces
                // mResponse.
                boolean success = loadPayModes();
                // Stored boxed so the next UI step can read it back from the results array.
                taskData.setResults(new Object[]{success});
                return taskData;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {

            @Override
            public TaskData onExecute(TaskData taskData) {
                Object[] args = taskData.getResults();
                boolean success = false;
                // A missing or empty results array counts as a failure.
                if (args != null && args.length > 0) {
                    success = (Boolean) args[0];
                }
                // A failed fetch binds nothing new, so modes already bound from the cache stay on
                // screen. For example, with a valid cache and a network failure, the caller gets
                // onResult(true) only from the first step.
                bindPayModes(success);
                if (!mRechargeHandled) {
                    if (callback != null) {
                        callback.onResult(success);
                    }
                }
                // Cleared so the next request starts without the cache-handled mark.
                mRechargeHandled = false;
                return taskData;
            }
        }).execute();
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        mOrderInfo = orderInfo;
    }

    public void setPaymentInfo(PaymentInfo mPaymentInfo) {
        this.mPaymentInfo = mPaymentInfo;
    }

    /**
     * Succeeds only for a cached response with code 200 and a valid result. On any other outcome
     * it clears the stored version that loadPayModes later reads as its etag.
     */
    private boolean getPayMode() {
        // A one-element array lets the anonymous callback pass out the id; it stays null if there
        // is no listener or setUserId is never called.
        final String[] userIds = new String[1];
        if (mCallExternalListener != null) {
            mCallExternalListener.getUserMessage(new UserSessionAdapter() {

                @Override
                public void setUserId(String userId) {
                    userIds[0] = userId;
                }
            });
        }

        mResponse = RechargeCache.getRechargeModes(userIds[0]);
        boolean error = true;
        if (mResponse != null
                && mResponse.getCode() != null
                && mResponse.getCode() == 200) {
            RechargeInfo result = mResponse.getResult();
            if (result != null && result.isValid()) {
                error = false;
            }
        }
        if (error) {
            RechargeCache.clearRechargeModesVersion(userIds[0]);
        }
        return !error;
    }

    /**
     * Runs on the worker thread. It sends the stored version as the etag and, on code 200 with a
     * valid result, saves the raw result string and the new etag for this user. Every other
     * outcome, including a null response, returns false while mResponse keeps whatever came back.
     */
    private boolean loadPayModes() {
        if (mPresenter == null) {
            mPresenter = new PaymentServiceImpl(AppContext.getAppContext());
        }

        String etag = "";
        // Starts as "" here, unlike the null in getPayMode, so without a listener the cache key is
        // "".
        final String[] userIds = new String[]{etag};
        if (mCallExternalListener != null) {
            mCallExternalListener.getUserMessage(new UserSessionAdapter() {

                @Override
                public void setUserId(String userId) {
                    userIds[0] = userId;
                }
            });
        }
        etag = RechargeCache.getRechargeModesVersion(userIds[0]);
        mResponse = mPresenter.fetchPayModes(userIds[0],
                etag);
        if (mResponse != null
                && mResponse.getCode() != null) {
            if (mResponse.getCode() == 200) {
                RechargeInfo result = mResponse.getResult();
                if (result != null && result.isValid()) {
                    RechargeCache.saveRechargeModes(userIds[0], result.getOriginalString());
                    RechargeCache.saveRechargeModesVersion(userIds[0], result.getEtag());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCollapseStateChanged(boolean showCollapsedView) {
        super.onCollapseStateChanged(showCollapsedView);
        if (showCollapsedView) {
            mMoreTextView.setText(mContext.getString(R.string.close_other_charge_type));
            SkinUtils.setDrawable(mContext, mMoreTextView, R.drawable.icon_arrow_up);
        } else {
            mMoreTextView.setText(mContext.getString(R.string.open_other_charge_type));
            SkinUtils.setDrawable(mContext, mMoreTextView, R.drawable.icon_arrow_down);
        }
    }

    /**
     * An empty value or the literal "null" gives the default tip. A value that parses above zero,
     * such as "6.5", is put into the HTML tip string; any other value gives the plain select
     * title.
     */
    public void setRechargeTip(String priceTips) {
        if (TextUtils.isEmpty(priceTips) || "null".equals(priceTips)) {
            mLineTitle.setText(mContext.getString(R.string.payment_dialog_recharge_tip));
        } else {
            if (NetworkUtils.parseFloat(priceTips) > 0) {
                mLineTitle.setText(Html.fromHtml(mContext.getString(R.string.payment_dialog_recharge_view_tip, priceTips)));
            } else {
                mLineTitle.setText(mContext.getString(R.string.payment_dialog_recharge_model_select_title));
            }
        }
    }

    /**
     * Collapsing shows the record row unless this is a reward recharge. The grid and mAllTextView
     * are switched only in dialog mode, and a reward recharge keeps the grid visible even when
     * collapsed.
     */
    private void setPayModeExpanded(boolean expended) {
        if (!expended) {
            if (!mRewardRecharge) {
                mRecordAllContent.setVisibility(View.VISIBLE);
                StatisticsAgent.onEvent("ReadActivity", "bp_drr_show");
            }
        }
        if (mFromRechargeDialog) {
            if (expended) {
                mPayModeGridView.setVisibility(View.VISIBLE);
                mAllTextView.setVisibility(View.GONE);
            } else {
                if (!mRewardRecharge) {
                    mPayModeGridView.setVisibility(View.GONE);
                    mAllTextView.setVisibility(View.VISIBLE);
                } else {
                    mPayModeGridView.setVisibility(View.VISIBLE);
                    mAllTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does its work only on success with a non-null result: shows the view, filters and splits the
     * modes, sets the adapters, tips and images, and stores the fail reasons and tips in
     * RechargeManager. The collapsible panel is refreshed even after a failure.
     */
    private void bindPayModes(boolean success) {
        if (success && mResponse != null) {
            final RechargeInfo result = mResponse.getResult();
            if (result != null) {
                setVisibility(View.VISIBLE);
                refreshTitleSkin();
                List<BookBuyInfo> payModes = result.getPayModes();

                // Removing through the iterator avoids a ConcurrentModificationException and edits
                // the result's own list in place, so a later bind of the same response finds it
                // already filtered.
                if (sHideQqAndWeixin && payModes != null && !payModes.isEmpty()) {
                    Iterator<BookBuyInfo> iterator = payModes.iterator();
                    while (iterator.hasNext()) {
                        BookBuyInfo item = iterator.next();
                        if ("4".equals(item.getModeId()) || "8".equals(item.getModeId())) {
                            iterator.remove();
                        }
                    }
                }

                // While sHideQqAndWeixin is false, if several modes have totalDou above zero, the
                // last one wins. That mode goes to the record row and is kept out of the grid list.
                BookBuyInfo bookBuyInfo = null;
                List<BookBuyInfo> payModeList = new ArrayList<BookBuyInfo>();
                for (BookBuyInfo information : payModes) {
                    if (information.getTotalDou() > 0 && !sHideQqAndWeixin) {
                        bookBuyInfo = information;
                    } else {
                        payModeList.add(information);
                    }
                }
                // The adapters receive the list without the mode moved to the record row.
                setupPayModeAdapters(payModeList);
                if (bookBuyInfo != null && !sHideQqAndWeixin) {
                    showRechargeRecord(bookBuyInfo);
                    setPayModeExpanded(false);
                }
                setTips(result.getTips());
                // Live-gift orders get the compact gift layout instead of the present image.
                if (mOrderInfo != null) {
                    if (PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT != mOrderInfo.getPaymentBusinessType()) {
                        showPresentImage(mResponse.getResult().getPresentImages());
                    } else {
                        showLiveGiftLayout();
                    }
                } else {
                    showPresentImage(mResponse.getResult().getPresentImages());
                }
                // Kept in RechargeManager so later payment steps can read them.
                RechargeManager.setFailReasons(result.getFailReasons());
                RechargeManager.setFailTips(result.getFailTips());
            }
        }

        if (mCollapsibleMode) {
            refreshCollapsibleView();
        }
    }

    /**
     * Live-gift orders use colour c1 for the title; all others use c10_1. The toggle arrow is
     * reset to point down.
     */
    private void refreshTitleSkin() {
        if (mOrderInfo != null && PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == mOrderInfo.getPaymentBusinessType()) {
            SkinUtils.setTextColor(mContext, mLineTitle, R.color.c1);
        } else {
            SkinUtils.setTextColor(mContext, mLineTitle, R.color.c10_1);
        }

        SkinUtils.setDrawable(mContext, mMoreTextView, R.drawable.icon_arrow_down);
    }

    /**
     * Picks the icon and title by mode id; an unknown id leaves the icon as it was and the title
     * empty.
     */
    private void showRechargeRecord(final BookBuyInfo bookBuyInfo) {
        String payModeTitle = "";
        String modeId = bookBuyInfo.getModeId();
        if ("1".equals(modeId)) { //支付宝
            SkinUtils.setDrawable(getContext(), mPaymentIcon, R.drawable.icon_pay_alipay);
            payModeTitle = getResources().getString(R.string.pay_mode_alipay_title);
        } else if ("2".equals(modeId)) { //手机充值
            SkinUtils.setDrawable(getContext(), mPaymentIcon, R.drawable.icon_pay_phone);
            payModeTitle = getResources().getString(R.string.pay_mode_phone_title);
        } else if ("3".equals(modeId)) { //游戏卡
            SkinUtils.setDrawable(getContext(), mPaymentIcon, R.drawable.icon_pay_game);
            payModeTitle = getResources().getString(R.string.pay_mode_game_title);
        } else if ("4".equals(modeId)) { //微信
            SkinUtils.setDrawable(getContext(), mPaymentIcon, R.drawable.icon_pay_weixin);
            payModeTitle = getResources().getString(R.string.pay_mode_weixin_title);
        } else if ("5".equals(modeId)) { //短代
            SkinUtils.setDrawable(getContext(), mPaymentIcon, R.drawable.icon_pay_sms);
            payModeTitle = getResources().getString(R.string.pay_mode_rdo_title);
        } else if ("8".equals(modeId)) { //QQ
            SkinUtils.setDrawable(getContext(), mPaymentIcon, R.drawable.icon_pay_qq);
            payModeTitle = getResources().getString(R.string.pay_mode_qq_title);
        }

        mPaymentWayText.setText(payModeTitle);
        mPaymentTotalDou.setText(getContext().getString(R.string.recharge_method_record_payment_total_dou, bookBuyInfo.getTotalDou()));
        // Without an amount, the money text keeps whatever it showed before.
        if (!TextUtils.isEmpty(bookBuyInfo.getTotalMoney())) {
            try {
                mPaymentTotalMoney.setText(getContext().getString(R.string.recharge_method_record_payment_total_money,
                        bookBuyInfo.getTotalMoney()));
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        }

        mRechargeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline clicks only show a toast; online clicks route as record-row clicks with
                // isFromContext true.
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    ToastUtils.showToast(mContext.getString(R.string.net_error_text));
                } else {
                    handleModeClick(bookBuyInfo, true);
                }
                // The click statistic is sent whether or not the network is connected.
                StatisticsAgent.onEvent("ReadActivity", "bp_drr_clk");
            }
        });
    }

    /**
     * Chooses one of three layouts: limit mode, collapsible mode, or a plain list with a live-gift
     * variant. A null or empty list leaves the current adapters untouched.
     */
    protected void setupPayModeAdapters(List<BookBuyInfo> payModes) {
        if (payModes == null || payModes.isEmpty()) {
            return;
        }

        // Alipay is inserted at the front, and the other two are appended in the order met. For
        // example, ids [8, 4, 2, 1] give [1, 8, 4]. The loop stops only once all three are found,
        // so a repeated id seen earlier is added twice.
        if (mPayModeLimitMode) {
            List<BookBuyInfo> list = new ArrayList<>();
            boolean weixin = false;
            boolean alipay = false;
            boolean qq = false;
            for (BookBuyInfo item : payModes) {
                if (weixin && alipay && qq) {
                    break;
                }
                if ("4".equals(item.getModeId())) { //微信
                    list.add(item);
                    weixin = true;
                } else if ("1".equals(item.getModeId())) { //支付宝
                    list.add(0, item);
                    alipay = true;
                } else if ("8".equals(item.getModeId())) {
                    list.add(item);
                    qq = true;
                }
            }
            PayModeAdpater paymodeAdapter = new PayModeAdpater(getContext(), list);
            paymodeAdapter.setPresentTextVisible(mPresentTextVisible);
            mPayModeGridView.setAdapter(paymodeAdapter);

            return;
        }

        // The list is reordered in place: qq goes to the front, then wechat, then alipay, so
        // alipay, wechat, qq lead and the rest keep their order. For example, [2, 8, 1, 3] becomes
        // [1, 8, 2, 3]. When an id repeats before all three are found, the last match is the one
        // moved.
        if (mCollapsibleMode) {
            BookBuyInfo weixinPayMode = null;
            BookBuyInfo alipayMode = null;
            BookBuyInfo qqPayMode = null;
            boolean weixin = false;
            boolean alipay = false;
            boolean qq = false;
            for (BookBuyInfo item : payModes) {
                if (weixin && alipay && qq) {
                    break;
                }
                if ("4".equals(item.getModeId())) { //微信
                    weixinPayMode = item;
                    weixin = true;
                } else if ("1".equals(item.getModeId())) { //支付宝
                    alipayMode = item;
                    alipay = true;
                } else if ("8".equals(item.getModeId())) {
                    qqPayMode = item;
                    qq = true;
                }
            }

            if (qqPayMode != null) {
                payModes.remove(qqPayMode);
                payModes.add(0, qqPayMode);
            }

            if (weixinPayMode != null) {
                payModes.remove(weixinPayMode);
                payModes.add(0, weixinPayMode);
            }

            if (alipayMode != null) {
                payModes.remove(alipayMode);
                payModes.add(0, alipayMode);
            }

            List<BookBuyInfo> expandableList = new ArrayList<BookBuyInfo>();
            List<BookBuyInfo> collapsibleList = new ArrayList<BookBuyInfo>();
            // Splits at sVisibleModeCount. With a count of 1, [1, 8, 2, 3] puts [1] in the main
            // grid and [8, 2, 3] in the more grid.
            if (payModes.size() > sVisibleModeCount) {
                expandableList.addAll(payModes.subList(0, sVisibleModeCount));
                collapsibleList.addAll(payModes.subList(sVisibleModeCount, payModes.size()));

                PayModeAdpater paymodeAdapter = new PayModeAdpater(getContext(), expandableList);
                paymodeAdapter.setPresentTextVisible(mPresentTextVisible);
                mPayModeGridView.setAdapter(paymodeAdapter);

                // The more-grid adapter does not receive setPresentTextVisible.
                paymodeAdapter = new PayModeAdpater(getContext(), collapsibleList);
                mMoreGridView.setAdapter(paymodeAdapter);
            } else {
                // With too few modes to split, collapsible mode is turned off and the main grid
                // shows them all.
                setCollapsibleMode(false);
                PayModeAdpater paymodeAdapter = new PayModeAdpater(getContext(), payModes);
                paymodeAdapter.setPresentTextVisible(mPresentTextVisible);
                mPayModeGridView.setAdapter(paymodeAdapter);
            }
        } else {
            if (mOrderInfo != null && PaymentBusinessType.PAYMENT_BUSINESS_LIVE_GIFT == mOrderInfo.getPaymentBusinessType()) {
                final String[] usernames = new String[1];
                if (mCallExternalListener != null) {
                    mCallExternalListener.getUserMessage(new UserSessionAdapter() {
                        @Override
                        public void setUserName(String username) {
                            usernames[0] = username;
                        }
                    });
                }
                float userBalance = 0f;
                if (!TextUtils.isEmpty(usernames[0])) {
                    userBalance = NetworkUtils.parseFloat(usernames[0]);
                }

                // Stays 0 when parsing throws, which passes the PRESENT_PRICE_LIMIT check below.
                float neckPrice = 0f;

                try {
                    float price = NetworkUtils.parseFloat(mOrderInfo.getPrice());
                    neckPrice = price - userBalance;
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                }

                List<BookBuyInfo> list = new ArrayList<>();
                boolean weixin = false;
                boolean alipay = false;
                boolean qq = false;
                boolean presentPackage = false;

                // Alipay goes first and the others are appended as met. Mode "5" is added only
                // within the price limit, and the loop stops once all four kinds are found.
                for (BookBuyInfo item : payModes) {
                    if (weixin && alipay && presentPackage && qq) {
                        break;
                    }
                    if ("4".equals(item.getModeId())) { //微信
                        list.add(item);
                        weixin = true;
                    } else if ("1".equals(item.getModeId())) { //支付宝
                        list.add(0, item);
                        alipay = true;
                    } else if ("5".equals(item.getModeId())) {
                        if (PRESENT_PRICE_LIMIT >= neckPrice) { // 差价不超过限额时才显示
                            list.add(item);
                            presentPackage = true;
                        }
                    } else if ("8".equals(item.getModeId())) {
                        list.add(item);
                        qq = true;
                    }
                }

                PayModeAdpater paymodeAdapter = new PayModeAdpater(getContext(), list);
                // The gift layout hides present text and uses adapter layout mode 1.
                paymodeAdapter.setPresentTextVisible(false);
                paymodeAdapter.setLayoutMode(1);
                mPayModeGridView.setAdapter(paymodeAdapter);

                return;
            }
            // Plain layout: the user's cached default mode, if present, is moved to the front. For
            // example, a default of "3" turns [1, 2, 3] into [3, 1, 2].
            final String[] userIds = new String[1];
            if (mCallExternalListener != null) {
                mCallExternalListener.getUserMessage(new UserSessionAdapter() {

                    public void setUserId(String userId) {
                        userIds[0] = userId;
                    }
                });
            }
            String defaultPayModeId = RechargeCache.getDefaultModeId(userIds[0]);
            BookBuyInfo preferPayModeInfo = null;
            if (!TextUtils.isEmpty(defaultPayModeId)) {
                for (BookBuyInfo orderInfo : payModes) {
                    if (TextUtils.equals(defaultPayModeId, orderInfo.getModeId())) {
                        preferPayModeInfo = orderInfo;
                        break;
                    }
                }
            }

            if (preferPayModeInfo != null) {
                payModes.remove(preferPayModeInfo);
                payModes.add(0, preferPayModeInfo);
            }

            PayModeAdpater paymodeAdapter = new PayModeAdpater(getContext(), payModes);
            paymodeAdapter.setPresentTextVisible(mPresentTextVisible);
            mPayModeGridView.setAdapter(paymodeAdapter);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time init
     * registers it on both grids.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                // Adapter items are cast to BookBuyInfo; a null item is ignored by onModeClick.
                BookBuyInfo mode = (BookBuyInfo) adapter.getItem(position);
                onModeClick(mode);
            }
        }
    };

    /**
     * Tips view is hidden when the list is null or empty.
     */
    protected void setTips(List<String> payTips) {
        if (payTips != null && payTips.size() > 0) {
            mTipsView.setVisibility(View.VISIBLE);
            mTipsView.setData(payTips);
        } else {
            mTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Charsets used by showPresentImage to re-read the decoded URL bytes.
     */
    private static final String CHARSET_ISO_8859_1 = "iso8859-1";
    private static final String CHARSET_GBK = "gbk";

    /**
     * Uses only the first image URL and skips everything for a reward recharge. The URL is decoded
     * as ISO-8859-1 and its bytes are read back as GBK; if that fails, the URL becomes null and
     * nothing is shown.
     */
    protected void showPresentImage(List<String> presentImages) {
        if (presentImages != null && !presentImages.isEmpty()
                && !TextUtils.isEmpty(presentImages.get(0))) {
            if(mRewardRecharge){
                return;
            }
            String imgUrl = presentImages.get(0);
            try {
                imgUrl = new String(URLDecoder.decode(imgUrl, CHARSET_ISO_8859_1)
                        .getBytes(CHARSET_ISO_8859_1), CHARSET_GBK);
            } catch (Exception e) {
                e.printStackTrace();
                imgUrl = null;
            }

            if (TextUtils.isEmpty(imgUrl)) {
                return;
            }

            // Looked up on this panel at call time rather than stored in fields.
            final NetImageView presentImage = (NetImageView) findViewById(R.id.pay_mode_present_image);
            final View surprise = findViewById(R.id.pay_mode_surprise);
            presentImage.loadImage(imgUrl, new NetImageView.ImageLoadListener() {

                @Override
                public void onLoadComplete(String url, View view, Bitmap bitmap) {
                    super.onLoadComplete(url, view, bitmap);
                    if (bitmap != null) {
                        presentImage.setImageBitmap(bitmap);
                    }
                    // The surprise view appears once loading completes, even when the bitmap is
                    // null.
                    surprise.setVisibility(View.VISIBLE);
                }

            });
        }
    }

    /**
     * Runs after setTips in bindPayModes, so the tips stay hidden in the gift layout even when the
     * response has some.
     */
    private void showLiveGiftLayout(){
        mRecordAllContent.setVisibility(GONE);
        mPayModeGridView.setVisibility(VISIBLE);
        mAllTextView.setVisibility(GONE);
        mTipsView.setVisibility(GONE);
    }
}
