/*
 * Computes the amount payable after the selected book tickets are applied. The ticket prices are
 * summed and stored with the ticket list on the shared order. The sum, the parsed price text and
 * the order price then go to the inherited calculatePrice, whose result is saved on the
 * PaymentInfo.
 */
package com.norveza.payment.ticket;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PayableResult;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.model.PaymentModel;

import java.util.List;

/**
 * 书票支付处理类
 */
public class BeanPaymentProcessor extends PaymentModel {

    private PaymentInfo paymentInfo;

    public BeanPaymentProcessor(Context context, PaymentInfo paymentInfo) {
        super(context);
        this.paymentInfo = paymentInfo;
    }

    /**
     * 计算优惠兑换后的支付价格
     *
     * @param beanPersonInfos 选中的个人书票
     * @param priceText     价格文本
     */
    protected void calculatePayable( List<ChapterBatchBeanInfo> beanPersonInfos,
                                    final String priceText) {
        // Sum of the ticket prices; a null or empty list gives 0, and prices 5 and 10 give 15.
        int totalBeanPrice = 0;
        if(null != beanPersonInfos &&!beanPersonInfos.isEmpty()){
            for(ChapterBatchBeanInfo person : beanPersonInfos){
                totalBeanPrice = totalBeanPrice + person.getBeanPrice();
            }
        }

        float currentPrice = 0.0f;
        // Empty text becomes 0, and non-numeric text throws NumberFormatException. The order price
        // below is treated the same way, with an empty value falling back to 0.
        float priceInFloat = !TextUtils.isEmpty(priceText) ? Float.parseFloat(priceText) : 0.0f;
        OrderInfo orderInfo = paymentInfo.getOrderInfo();
        orderInfo.setBeanList(beanPersonInfos);
        orderInfo.setBeanPrice(totalBeanPrice);
        PayableResult result = calculatePrice(priceInFloat, totalBeanPrice,
                !TextUtils.isEmpty(orderInfo.getPrice()) ? Float.parseFloat(orderInfo.getPrice()) : currentPrice);
        paymentInfo.setPayableResult(result);
        paymentInfo.setOrderInfo(orderInfo);
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }
}
