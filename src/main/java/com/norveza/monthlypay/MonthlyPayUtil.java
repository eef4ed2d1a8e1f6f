/*
 * Static helpers for the monthly payment flow. They cover a validity check for loaded price data,
 * scene constants with the rule for the success-dialog button, browser navigation to the monthly
 * area or to similar books, and construction of the PaymentInfo handed to the payment view.
 * getMonthlyPaymentInfo also records the selected item's isSelect value in a static flag, which
 * MonthlyPayController reads after a successful payment. The flag therefore reflects the most
 * recent call anywhere in the process.
 */
package com.norveza.monthlypay;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.PaymentHelper;
import com.norveza.payment.bean.BookInfo2;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentBusinessType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.bean.PaymentViewData;
import com.norveza.payment.model.PaymentCalculator;
import com.norveza.payment.monthly.MonthlyPayPatch;

import java.util.Arrays;

/**
 * 包月支付用到的一些工具类
 */

public class MonthlyPayUtil {
    private static final String TAG = CommonUtils.makeLogTag("MonthlyPayUtil");

    /**
     * Scene codes passed into MonthlyPayController; in the shown code, only SCENE_CHAPTER and
     * SCENE_SUCCESS_GOTO change behaviour.
     */
    public static final int SCENE_DEFAULT = 0;
    public static final int SCENE_BOOKSHELF = 1;
    public static final int SCENE_READER = 2;
    public static final int SCENE_CHAPTER = 3;
    public static final int SCENE_SETTING = 4;
    public static final int SCENE_SUCCESS_GOTO = 5;

    /**
     * 保存选中项的选中状态
     */
    private static boolean isMonthlySelected;


    /**
     * 判断接口返回的数据是否有效
     *
     * @return true 有效，false 无效
     */
    public static boolean isPatchValid(MonthlyPayPatch patch) {
        // The state must be exactly 200 and data must be present; a message alone does not make a
        // result valid.
        return patch != null && patch.state == 200  && patch.data != null;
    }

    /**
     * 返回选中项的选中状态
     */
    public static boolean isMonthlySelectedFlag(){
        return isMonthlySelected;
    }

    /**
     * 进入包月专区
     */
    public static void openMonthlyArea(Context context) {
        // Without a network, only a toast is shown.
        if (NetworkUtils.isNetworkConnected(context)) {
            BrowserParams params = new BrowserParams(context.getString(R.string.monthly_area), NorvezaUrls.getMonthlyAreaUrl());
            BrowserActivity.open(context, params);
        } else {
            ToastUtils.showToast(context.getString(R.string.network_error_text));
        }
    }

    /**
     * 进入同类图书页面
     */
    public static void openSimilarBook(Context context, BookInfo2 bookInfo) {
        // Opens with no network check; the URL is built from the author and book name, and menu
        // mode is set to "1".
        String url = NorvezaUrls.getSimilarBookUrl(bookInfo.getAuthorName(), bookInfo.getBookName());
        BrowserParams params = new BrowserParams();
        params.setUrl(url);
        params.setTitle(context.getString(R.string.title_similar_book));
        params.setMenuMode("1");
        BrowserActivity.open(context, params);
    }

    /**
     * 判断包月支付成功的弹框是否显示跳转按钮
     */
    public static boolean isMonthlyPaySuccessDialogShowGotoBtn(int payScene) {
        return (payScene == SCENE_CHAPTER || payScene == SCENE_SUCCESS_GOTO);
    }
    /**
     * 获取支付信息
     */
    public static PaymentInfo getMonthlyPaymentInfo(String bookId, boolean isVertical,MonthlyPayPatch.MonthlyInfoCallback monthlyPayInfo, MonthlyPayPatch.MonthlyItem selectItem) {
        // The flag changes only for a non-null item, so a null item keeps the previous value.
        if (selectItem != null) {
            isMonthlySelected = selectItem.isSelect();
        }
        PaymentViewData paymentViewData = new PaymentViewData();
        paymentViewData.setIsVertical(isVertical);
        paymentViewData.setIsNeedRefreshBalance(true);
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setSelectedMonthlyInfo(selectItem);
        paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_MONTHLY_TYPE);
        paymentInfo.setPaymentViewData(paymentViewData);
        paymentInfo.setMonthlyInfo(monthlyPayInfo.getMonthlyInfo());//包月信息
        if (monthlyPayInfo.getBeanInfos() != null) {
            paymentInfo.setBeanInfoList(Arrays.asList(monthlyPayInfo.getBeanInfos()));//包豆信息
        }
        OrderInfo orderInfo = new OrderInfo();
        // The price is the item's sdou value converted to a string, and it is parsed back to a
        // float below.
        orderInfo.setPrice(String.valueOf(selectItem.getSdou()));
        orderInfo.setMonth(selectItem.getMonth());
        orderInfo.setGivenType(selectItem.getGivenType());
        orderInfo.setGivenAmout(selectItem.getGivenAmount());
        orderInfo.setBookId(bookId);
        orderInfo.setMonthId(monthlyPayInfo.getMonthId());
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        String monthState = userInfo.getMonthlyPaymentState();
        String superState = userInfo.getSupperMonthlyPaymentState();
        // The "open" title is used only when both the monthly and super states are "1"; any other
        // combination gets the "resume" title.
        if (TextUtils.equals(monthState, "1") && TextUtils.equals(superState, "1")) {
            orderInfo.setBookName(AppContext.getAppContext().getString(R.string.monthly_dialog_title_open));
        } else {
            orderInfo.setBookName(AppContext.getAppContext().getString(R.string.monthly_dialog_title_resume));
        }
        orderInfo.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_MONTHLY);
        orderInfo.setUserId(AccountUtils.getUserId());
        orderInfo.setMoney(selectItem.getMoney());//订单金额
        // Month type is set only when the item's type is 1; otherwise OrderInfo keeps its default.
        if (selectItem.getMonthType() == 1) {
            orderInfo.setMonthType(1);
        }
        // An empty balance or price counts as 0; a non-numeric string makes Float.parseFloat throw
        // NumberFormatException.
        String balance = AccountManager.getInstance().getUserInfo().getBalance();
        float myBalance = 0;
        if (!TextUtils.isEmpty(balance)) {
            myBalance = Float.parseFloat(balance);
        }
        float orderPrice = 0;
        if (!TextUtils.isEmpty(orderInfo.getPrice())) {
            orderPrice = Float.parseFloat(orderInfo.getPrice());
        }
        // The bean list is attached first because getBeanPrice, read in the next step, depends on
        // it.
        PaymentHelper.attachBeanList(orderInfo, selectItem.getBeanIds(), paymentInfo.getBeanInfoList());
        // The payable result is computed from the user balance, the bean price and the order
        // price.
        PayableResult payableResult = PaymentCalculator.calculatePayable(myBalance, orderInfo.getBeanPrice(),
                orderPrice);

        LogUtils.debug(TAG, "getPayable=" + payableResult.getPayable());
        paymentInfo.setOrderInfo(orderInfo);
        paymentInfo.setPaymentViewData(paymentViewData);
        paymentInfo.setPayableResult(payableResult);
        LogUtils.warn(TAG, "入口订单：bookId=" + orderInfo.getBookId() + ",beanId=" + orderInfo.getBeanList() + ",orderPrice=" + orderInfo.getPrice()
                + ",orderMonth=" + orderInfo.getMonth() + ",givenType=" + orderInfo.getGivenType()
                + ",givenAmout=" + orderInfo.getGivenAmout());
        return paymentInfo;
    }
}
