package com.norveza.payment.model;

import static org.junit.Assert.assertEquals;

import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBusinessType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Whether an order can be paid from the balance: coupons come off the price (up to the deduct
 * price), a used book benefit pays the whole book, and a short balance leads to a recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentCalculatorTest {

    private static OrderInfo order(String price, float beanPrice, String deductPrice) {
        OrderInfo order = new OrderInfo();
        order.setPaymentBusinessType(PaymentBusinessType.PAYMENT_BUSINESS_BUY_BOOK);
        order.setPrice(price);
        order.setBeanPrice(beanPrice);
        order.setTicketDeductPrice(deductPrice);
        return order;
    }

    @Test
    public void balanceAgainstPriceLessCoupons() {
        assertEquals(1, PaymentCalculator.calculatePayable(30f, 20f, 50f).getPayable());
        assertEquals(1, PaymentCalculator.calculate(30f, 0f, 30f).getPayable());
        assertEquals(2, PaymentCalculator.calculatePayable(29.5f, 0f, 30f).getPayable());
        assertEquals(3, PaymentCalculator.calculatePayable(0f, 0f, 30f).getPayable());
        // Coupons worth more than the price leave nothing to pay.
        assertEquals(1, PaymentCalculator.calculatePayable(0f, 80f, 50f).getPayable());
    }

    @Test
    public void couponsCountOnlyUpToTheDeductPrice() {
        // 50 less at most 5 of the 20 in coupons leaves 45 against a balance of 40.
        assertEquals(2, PaymentCalculator.calculatePayable(order("50", 20f, "5"), "40").getPayable());
        assertEquals(1, PaymentCalculator.calculatePayable(order("50", 20f, ""), "40").getPayable());
        // A missing or broken balance counts as none.
        assertEquals(3, PaymentCalculator.calculate(order("50", 0f, null), null).getPayable());
        assertEquals(3, PaymentCalculator.calculate(order("50", 0f, null), "abc").getPayable());
    }

    @Test
    public void aChosenBookBenefitPaysTheWholeBook() {
        OrderInfo order = order("50", 0f, null);
        MemberBenefitsInfo benefits = new MemberBenefitsInfo();
        benefits.setSupportBenefit(true);
        benefits.setBenefitsType(1);
        benefits.setBookBenefitSelected(true);
        order.setMemberBenefitsInfo(benefits);
        assertEquals(1, PaymentCalculator.calculatePayable(order, "0").getPayable());
        assertEquals(1, order.getBookBenefitsCnt());

        // Chapter benefits do not cover a whole-book order.
        benefits.setBenefitsType(0);
        benefits.setChapterBenefitChoosed(3);
        assertEquals(3, PaymentCalculator.calculatePayable(order, "0").getPayable());
    }
}
