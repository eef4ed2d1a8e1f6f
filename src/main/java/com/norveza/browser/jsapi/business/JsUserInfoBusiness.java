/*
 * Answers page JavaScript requests about the current account. It returns user, subscription,
 * coupon and app-configuration data as JSON strings, keeps the monthly type chosen by the page in
 * a static field, and starts the monthly payment and reward flows. Callback names sent by the page
 * are stored in fields and later used to load callback URLs into the browser view. getUserInfo
 * stores the name that callRefreshAppUserInfoCallback answers when it gets an event type equal to
 * this object's hashCode. callOpenMonthlyBuy stores the name that callWebMonthlyResult answers.
 * release stops the payment controller, unregisters the reward manager from the event bus and
 * drops the activity and the view; after that, both callback methods load nothing.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.util.JsUrlBuilder;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.MonthTicketStore;
import com.norveza.database.model.UserInfo;
import com.norveza.migu.MiguConfig;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.model.bean.gson.AccountMonthlyInfo;
import com.norveza.monthlypay.MonthlyPayController;
import com.norveza.monthlyticket.MonthlyTicketPrefs;
import com.norveza.net.transaction.GetUserExtraInfoTransaction;
import com.norveza.payment.reward.RewardData;
import com.norveza.reward.RewardManager;
import com.norveza.security.SecurityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************
 * desc : 插件系统与用户信息相关的处理
 ********************************************************/

public class JsUserInfoBusiness extends JsApiBase {
    /**
     * Static, so a value set through any instance is shared across the process and read through
     * getMonthlyType. It starts at 1 and changes only through setSelectedMonthlyType with a
     * non-empty monthlyType.
     */
    private static String sMonthlyType = "1";
    private final String defaultMonthlyType = "1";

    protected static final String TAG = CommonUtils.getLogTag("JsUserInfoBusiness");

    private Activity mActivity;
    private SqBrowserView mBrowserView;
    /**
     * Created lazily by the first startReward that has an activity, then reused by later calls.
     */
    private RewardManager rewardHelper;

    /**
     * Replaced by each successful callOpenMonthlyBuy and exposed through getMonthlyPayPresenter.
     */
    public MonthlyPayController mMonthlyPayPresenter;

    /**
     * Taken from the callback key of the last getUserInfo argument that parsed, and read by
     * callRefreshAppUserInfoCallback.
     */
    private String callbackName;
    /**
     * Taken from the callback key in callOpenMonthlyBuy, and read by callWebMonthlyResult.
     */
    private String monthlyCallbackName;

    public JsUserInfoBusiness(Activity activity, SqBrowserView bserver) {
        mActivity = activity;
        mBrowserView = bserver;
    }

    public void setSelectedMonthlyType(String jsonData) {
        LogUtils.i(TAG, "setSelectedMonthlyType " + jsonData);
        String monthyType;
        // Empty input, malformed JSON or an empty monthlyType all leave the shared type unchanged.
        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject obj;
            try {
                obj = new JSONObject(jsonData);
                monthyType = JsonUtils.getString(obj, "monthlyType");
                if (!TextUtils.isEmpty(monthyType)) {
                    setMonthlyType(monthyType);
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, " e = " + e);
            }
        }
    }


    public String getUserInfo(String jsonType) {
        LogUtils.i(TAG, "getUserInfo() " + jsonType);
        String isRefresh = "0";
        JSONObject jsonData = null;
        // Parsing only sets the stored callback name and decides whether to refresh. The data
        // returned below always comes from the cached account, so a refresh started here is not in
        // this result; the page learns of it through the callback.
        if (!TextUtils.isEmpty(jsonType)) {
            try {
                jsonData = new JSONObject(jsonType);
                callbackName = JsonUtils.getString(jsonData, "callback");
                isRefresh = JsonUtils.getString(jsonData, "isRefresh");
                // A refresh starts only when isRefresh is the string 1 and a network is connected.
                // The transaction is tagged with hashCode() so callRefreshAppUserInfoCallback can
                // match its own completion.
                if (TextUtils.equals(isRefresh, "1") && NetworkUtils.isNetworkConnected(BaseApplication.getAppContext())) {
                    GetUserExtraInfoTransaction transaction = new GetUserExtraInfoTransaction(AccountUtils.getUserId());
                    transaction.setEventType(hashCode());
                    transaction.reload();
                }
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }

        // An invalid user, or a failed put, gives the page the literal {}.
        if (AccountUtils.isUserValid()) {
            UserInfo info = AccountManager.getInstance().getCurrentUserInfo();
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_id", JsonUtils.safeValue(info.getUserId()));
                obj.put("nickName", JsonUtils.safeValue(info.getNickName()));
                obj.put("session", JsonUtils.safeValue(info.getSession()));
                obj.put("head", JsonUtils.safeValue(info.getHead()));
                obj.put("authorState", info.getAuthorState());

                // Login state is sent as the string 1 or 0, not as a boolean.
                String isLogin = AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentUserInfo()) ? "1" : "0";

                obj.put("isLogin", JsonUtils.safeValue(isLogin));
                String data = obj.toString();

                LogUtils.i(TAG, data);

                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "{}";
    }

    public void callRefreshAppUserInfoCallback(int eventType) {
        // Does nothing until getUserInfo has stored a callback name.
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        if (eventType == hashCode()) {
            // The callback carries an empty payload, so the page must ask again to read the
            // refreshed data.
            String url = JsUrlBuilder.buildCallbackUrl(callbackName, "");
            // Nothing is loaded after release or while the activity is finishing.
            if (null != mBrowserView && null != mActivity && (!mActivity.isFinishing())) {
                mBrowserView.loadUrl(url, false);
            }
        }
    }


    /**
     * Builds a snapshot of the subscription, priority, coupon and popularity fields of the current
     * UserInfo. Each group goes into data as its toString(), so the page gets JSON strings inside
     * the outer object, not nested objects. Only userCouponInfo nests its five parts as objects
     * before it is turned into a string.
     */
    public String callUserMonthlyInfo() {

        JSONObject data = new JSONObject();
        JSONObject monthlyInfo = new JSONObject();
        JSONObject superInfo = new JSONObject();
        JSONObject priorityInfo = new JSONObject();
        JSONObject userCouponInfo = new JSONObject();
        JSONObject highInfo = new JSONObject();

        JSONObject userTicketInfo = new JSONObject();
        JSONObject userSignInfo = new JSONObject();
        JSONObject userFullInfo = new JSONObject();
        JSONObject userChapterInfo = new JSONObject();
        JSONObject userBuyRecordInfo = new JSONObject();

        UserInfo accountUtil = AccountManager.getInstance().getCurrentUserInfo();

        try {
            //普通月票
            monthlyInfo.put("monthlyType", accountUtil.getMonthlyPaymentState() == null ? "1" : accountUtil.getMonthlyPaymentState());
            // monthlyType falls back to 1, and isRemind (below) to 0, when the stored value is
            // null. expiredTime is passed as stored.
            monthlyInfo.put("expiredTime", accountUtil.getMonthlyPaymentEndTime());
            monthlyInfo.put("isRemind", accountUtil.getIsRemind() == null ? "0" : accountUtil.getIsRemind());

            //超级月票
            superInfo.put("superType", accountUtil.getSupperMonthlyPaymentState() == null ? "1" : accountUtil.getSupperMonthlyPaymentState());
            // The super-ticket type also falls back to 1 when its stored state is null.
            superInfo.put("expiredTime", accountUtil.getSupperMonthlyPaymentEndTime());

            //优先级
            priorityInfo.put("superInfo", accountUtil.getSupperMonthlyPriority());
            priorityInfo.put("monthlyInfo", accountUtil.getCommonMonthlyPriority());

            //用户优惠券
            userTicketInfo.put("unUsedNum", accountUtil.getTicketUnUsedNum());
            userSignInfo.put("unUsedNum", accountUtil.getSignUnUsedNum());
            userFullInfo.put("unUsedNum", accountUtil.getFullCouponNum());
            userFullInfo.put("expiredTime", accountUtil.getFullBuyExpiredTime());
            userFullInfo.put("totalUnUsedNum", accountUtil.getFullBuyTotalUnUsedNum());

            userChapterInfo.put("unUsedNum", accountUtil.getChapterCouponNum());
            userChapterInfo.put("usedNum", accountUtil.getChapterBuyUsedNum());
            userChapterInfo.put("expiredTime", accountUtil.getChapterBuyExpiredTime());
            userChapterInfo.put("totalUnUsedNum", accountUtil.getChapterBuyTotalUnUsedNum());

            userBuyRecordInfo.put("num", accountUtil.getBuyRecordNum());

            userCouponInfo.put("ticket", userTicketInfo);
            userCouponInfo.put("sign", userSignInfo);
            userCouponInfo.put("fullBuy", userFullInfo);
            userCouponInfo.put("chapterBuy", userChapterInfo);
            userCouponInfo.put("buyRecord", userBuyRecordInfo);


            //高人气活动
            highInfo.put("isHigh", accountUtil.getCommonHighly());
            highInfo.put("remainDay", accountUtil.getHightlyRemainDay());

            // data is filled only after every group is built, so a failure in an earlier put
            // returns {}. A failure on these lines returns only the keys added before it.
            data.put("monthlyInfo", monthlyInfo.toString());
            data.put("superInfo", superInfo.toString());
            data.put("priorityInfo", priorityInfo.toString());
            data.put("highInfo", highInfo.toString());
            data.put("userCouponInfo", userCouponInfo.toString());
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }

        String result = data.toString();
        LogUtils.d(TAG, "callUserMonthlyInfo()" + result);

        return result;
    }

    /**
     * 设置月票信息
     *
     * @param jsonData
     */
    public void setMonthlyInfo(String jsonData) {

        try {
            // monthlyInfo may be a JSON string or an object, because optString returns either as
            // text before Gson maps it onto AccountMonthlyInfo.
            JSONObject jsonObject = new JSONObject(jsonData);
            String monthlyInfoStr = jsonObject.optString("monthlyInfo");
            AccountMonthlyInfo accountMonthlyInfo = new Gson().fromJson(monthlyInfoStr, AccountMonthlyInfo.class);
            UserInfo oldUserInfo = AccountManager.getInstance().getCurrentUserInfo();
            // Listeners are notified by comparing the user info read before the update with the
            // one read after. This happens only when there was a current user beforehand.
            AccountManager.getInstance().updateMonthlyInfo(oldUserInfo, accountMonthlyInfo, null,
                    null, null, null, null);
            if (null != oldUserInfo) {
                UserInfo newUserInfo = AccountManager.getInstance().getCurrentUserInfo();
                AccountManager.getInstance().notifyUserInfoChanged(oldUserInfo, newUserInfo);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }

    /**
     * Posts an empty EventMessage on the bus and always reports 1 to the page.
     */
    public int callRefreshUserAccount() {
        LogUtils.e(TAG, "callRefreshUserAccount");
        EventMessage event = new EventMessage();
        EventBus.post(event);
        return 1;
    }

    /**********************************
     * 返回客户端版本、设备标识、渠道、功能开关、支持的 scheme 列表及网络类型
     ******************************/
    public String getAppConfigVersion(String jsonData) {

        JSONObject obj = new JSONObject();
        String data;
        try {
            obj.put("soft_id", JsonUtils.safeValue("1"));
            obj.put("ver", JsonUtils.safeValue(AppPaths.getVersionInfo()));
            obj.put("appVer", JsonUtils.safeValue(CommonParams.getAppVersion()));
            obj.put("placeid", JsonUtils.safeValue(CommonParams.getPlaceId()));
            // cur_fr is added only when it is non-empty, so the page must allow the key to be
            // missing.
            if (!TextUtils.isEmpty(CommonParams.getCurrentFr())) {
                obj.put("cur_fr", JsonUtils.safeValue(CommonParams.getCurrentFr()));
            }

            boolean state = false;
            obj.put("imei", JsonUtils.safeValue(
                    SecurityUtils.encode(CommonParams.getImei(), state)));

            obj.put("sn", JsonUtils.safeValue(CommonParams.getSN()));
            obj.put("utdid", JsonUtils.safeValue(CommonParams.getUtdid()));


            // feature is one flat string of name,value pairs joined by underscores. The fixed part
            // reports each listed feature as 1, and the three switches appended below produce, for
            // example, _writerSwitch,1_miguEnable,0_linkMiguServer,1.
            StringBuilder feature = new StringBuilder("favorite,1_downloadFullBook,1_optimizeRead,1_readCostlyBook,1_confirmDownloadDialog,1_addSmBookMark,1_addSqBookMark,1_downSmCallback,1_readSqChapter,1_changeWebkitTitlebg,1_openAppFreeBookCatalog,1_openDefineByAppWebkit,1");

            // The writer switch counts as on when it is not configured. The year-rank flag further
            // down counts as off when not configured.
            boolean writerSwitchOpen = SoftConfigSpUtils.getBoolean("configParams_ognvWritrerSwitch", true);
            feature.append("_writerSwitch,").append(writerSwitchOpen ? "1" : "0");

            //支持咪咕书城
            boolean enabled = MiguConfig.isMiguBookEnabled();
            feature.append("_miguEnable,").append(enabled ? "1" : "0");
            //支付入口是否支持进入咪咕服务器的开关
            boolean linkMiguServer = MiguConfig.isMiguServerLinkEnabled();
            feature.append("_linkMiguServer,").append(linkMiguServer ? "1" : "0");

            obj.put("feature", JsonUtils.safeValue(feature.toString()));
            // Unlike the string fields, schemeList and isSupportYearRank are put without
            // safeValue.
            obj.put("schemeList", JsonUtils.listToJson(AccountStore.getInstance().getSchemeList()));
            obj.put("isSupportYearRank", SoftConfigSpUtils.getBoolean("configParams_isSupportYearRank", false));
            obj.put("net", JsonUtils.safeValue(CommonParams.getNetType()));
            data = obj.toString();
            LogUtils.i(TAG, data);

        } catch (JSONException e) {
            e.printStackTrace();
            // Any failed put returns {} instead of a partial object.
            return "{}";
        }
        return data;
    }

    private void setMonthlyType(String monthlyType) {
        sMonthlyType = monthlyType;
    }

    public static String getMonthlyType() {
        return sMonthlyType;
    }

    /**
     * Returns 1 only when an activity is attached and the argument parses. The callback name is
     * stored before payment starts, so callWebMonthlyResult can answer once the flow reports back.
     */
    public int callOpenMonthlyBuy(String jsonData) {
        if (null == mActivity) {
            return 0;
        }

        LogUtils.i(TAG, "callOpenMonthlyBuy(): " + jsonData);
        if (!TextUtils.isEmpty(jsonData)) {
            JSONObject obj;
            try {
                obj = new JSONObject(jsonData);
                monthlyCallbackName = JsonUtils.getString(obj, "callback");

                mMonthlyPayPresenter = new MonthlyPayController(mActivity, null, true, 4, true);
                mMonthlyPayPresenter.startPay();

                return 1;
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        return 0;
    }

    public void callWebMonthlyResult() {
        // The URL is built even when no callback name has been stored. It is loaded only while the
        // view and the activity are attached and the activity is not finishing.
        String url = JsUrlBuilder.buildCallbackUrl(monthlyCallbackName, "");
        if (null != mBrowserView && null != mActivity && (!mActivity.isFinishing())) {
            mBrowserView.loadUrl(url, false);
        }
    }

    /**
     * 打赏
     *
     * @param jsonData 数据源
     * @param callback 结果 js 地址的回调
     */
    public void startReward(String jsonData, UrlCallback callback) {
        LogUtils.i(TAG, "jsonData=" + jsonData);
        // An empty argument shows a toast and stops before the reward manager is created.
        if (TextUtils.isEmpty(jsonData)) {
            ToastUtils.showToast("链接为空");
            return;
        }

        if (rewardHelper == null) {
            rewardHelper = new RewardManager();
        }

        // A request that arrives while a reward is still running is ignored, without telling the
        // page.
        if (rewardHelper.isRewardInProgress()) {
            return;
        }

        // After release mActivity is null, so nothing below runs and the page gets no result.
        if (mActivity != null) {
            rewardHelper.init(mActivity, new RewardManager.RewardCallback() {
                @Override
                public void onRewardSubmit(String pageCallback, String mes, String sdou) {

                    // The result reaches the page through the supplied UrlCallback, not through
                    // mBrowserView. It is dropped when callback is null.
                    JSONObject rewardJson = new JSONObject();
                    try {
                        rewardJson.put("mes", mes);
                        rewardJson.put("sdou", sdou);
                    } catch (JSONException e) {
                        LogUtils.e(TAG, e.getMessage());
                    }

                    String jsUrl = JsUrlBuilder.buildJsUrl(
                            6,
                            pageCallback,
                            rewardJson.toString());

                    LogUtils.d(TAG, "onNewIntent:  jsUrl = " + jsUrl);

                    if (callback != null) {
                        callback.loadUrl(jsUrl,false);
                    }
                }
            }, null);

            UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();

            // The reward starts only for a user who needs no login and is valid. Both other
            // branches open login instead.
            if (!AccountUtils.needsLogin(userInfo)) {
                if (AccountUtils.isUserValid()) {

                    Gson gson = new Gson();

                    // The whole argument is mapped onto RewardData, so the page sends the reward
                    // fields at the top level of its JSON.
                    RewardData rewardData = gson.fromJson(jsonData, RewardData.class);

                    rewardHelper.startReward(rewardData, userInfo);
                } else {
                    rewardHelper.openLoginForReward();
                }
            } else {
                rewardHelper.openLoginForReward();
            }
        }

    }

    /**
     * @return success or fail
     */
    public String updateMonthTicket(String jsonData) {

        // Any argument that parses returns successResult, even without a version key. Only empty
        // or malformed input gives notModifiedResult.
        if (!TextUtils.isEmpty(jsonData)) {

            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String currentVersion = JsonUtils.getString(jsonObject, "monthTicketUpdateVersion");

                if (!TextUtils.isEmpty(currentVersion)) {
                    String userId = AccountUtils.getUserId();

                    // Each call with a non-empty version stores that version for the current user
                    // and clears that user's voted flag. Repeating the same version clears the
                    // flag again.
                    MonthTicketStore.saveUpdateVersion(userId, currentVersion);

                    MonthlyTicketPrefs.setTicketVoted(userId, false);
                }

                return successResult(null);
            } catch (JSONException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        return notModifiedResult();
    }

    public MonthlyPayController getMonthlyPayPresenter() {
        return mMonthlyPayPresenter;
    }

    /**
     * Lets the caller choose how reward result URLs are loaded. startReward always passes false as
     * the second argument.
     */
    public interface UrlCallback {
        void loadUrl(String url,boolean isRemove);
    }

    @Override
    public void release() {
        // mMonthlyPayPresenter and rewardHelper stay referenced after release. A later startReward
        // would reuse rewardHelper, but it stops at the null activity check.
        if (mMonthlyPayPresenter != null) {
            mMonthlyPayPresenter.release();
        }
        if (rewardHelper != null) {
            EventBus.unregister(rewardHelper);
        }
        mActivity = null;
        mBrowserView = null;
    }
}
