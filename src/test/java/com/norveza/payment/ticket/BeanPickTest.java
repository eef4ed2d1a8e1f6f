/*
 * Builds a BeanListPresenter from the coupons the spend server matches for user 8000001 and book
 * 10013, opens its coupon dialog and drives a pick through the list and the positive button. Each
 * test starts from the same order priced 15 inside a PaymentInfo and checks what the pick writes
 * back: the bean price and bean list, or, in a batch with member chapters, also the price the
 * privilege match reports to its listener. With an empty coupon list the dialog still opens, but
 * holds no list.
 */
package com.norveza.payment.ticket;

import static com.norveza.start.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.norveza.android.app.AppContext;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.buy.singlebook.MatchBeanInfoModel;
import com.norveza.controller.main.R;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.memberprivilege.bean.BatchBenefitsInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.payment.memberprivilege.view.PrivilegeView;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.SpendEndpoints;

/**
 * Coupons the spend server matches to an order are picked in the coupon dialog, and the pick goes
 * into the order's price (in a batch with member chapters, through the privilege match); with no coupons the "no coupon" notice shows; one dialog at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class BeanPickTest {
    private BackendServer server;
    private Activity activity;
    /**
     * Handed to the presenter, which writes the picked coupon onto its order.
     */
    private PaymentInfo paymentInfo;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        SpendEndpoints.register(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderInfo order = new OrderInfo();
        order.setUserId("8000001");
        order.setBookId("10013");
        order.setPrice("15");
        paymentInfo = new PaymentInfo();
        paymentInfo.setOrderInfo(order);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedCouponGoesIntoTheOrderAndASecondDialogIsBlocked() {
        List<ChapterBatchBeanInfo> beans = new MatchBeanInfoModel()
                .fetchMatchBeanInfo("8000001", "10013", "1", "full").getData().getBeanInfo();
        // The price "15" passed here matches the order price set in setUp.
        BeanListPresenter presenter = new BeanListPresenter(activity, beans, null, paymentInfo, "15");
        presenter.showBeanDialog();
        // Lets the posted work run, so the dialog is showing before it is read.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second call while the first dialog is open creates no new one, since getLatestDialog
        // still returns the same instance.
        presenter.showBeanDialog();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // The server matches two coupons to this order.
        assertEquals(2, list.getAdapter().getCount());
        // The row view comes from the adapter, so the click handler gets a real row; position 1
        // picks the second coupon.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        dialog.findViewById(R.id.alert_dialog2_positive).performClick();
        ShadowLooper.idleMainLooper();

        // The second coupon is worth 30 and has id 302, and both land on the order after the
        // positive button.
        assertEquals(30f, paymentInfo.getOrderInfo().getBeanPrice(), 0.001f);
        assertEquals(302, paymentInfo.getOrderInfo().getBeanList().get(0).getBeanId());
    }

    @Test
    public void inABatchWithMemberChaptersTheCouponIsMatchedWithThePrivilegeChapters() throws Exception {
        OrderInfo order = paymentInfo.getOrderInfo();
        order.setChapterId("10013_1");
        // Together with the chapter id, benefits and batch info below, this makes the order a
        // batch of 20 chapters with all 5 member chapters chosen.
        order.setBatchBuyBook(true);
        MemberBenefitsInfo benefits = new MemberBenefitsInfo();
        benefits.setChapterBenefitTotal(5);
        order.setMemberBenefitsInfo(benefits);
        BatchBenefitsInfo batch = new BatchBenefitsInfo();
        batch.setSelectedVipChapterCount(5);
        batch.setSelectBatchChapterCount(20);
        order.setBatchBenefitsInfo(batch);
        // A one-slot array, so the listener can hand the match result to the waiting condition.
        final PrivilegeMatchResultInfo[] matched = new PrivilegeMatchResultInfo[1];
        List<ChapterBatchBeanInfo> beans = new MatchBeanInfoModel()
                .fetchMatchBeanInfo("8000001", "10013", "1", "full").getData().getBeanInfo();
        // 100 is 20 chapters at 5, the batch total before member chapters and coupon.
        BeanListPresenter presenter = new BeanListPresenter(activity, beans, null, paymentInfo, "100");
        presenter.setPrivilegeMatchInfoListener(new PrivilegeView.MatchResultListener() {
            @Override
            public void onMatchResult(PrivilegeMatchResultInfo info, String beanIds) {
                matched[0] = info;
            }
        });
        presenter.showBeanDialog();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        dialog.findViewById(R.id.alert_dialog2_positive).performClick();
        // The privilege match goes to the server, so the test polls until the listener fires
        // instead of idling the looper once.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return matched[0] != null;
            }
        });
        // 20 chapters at 5, 5 of them free, less the 30 coupon.
        assertEquals("45", matched[0].data.getCurPrice());
        // The match keeps the 5 member chapters: (20 - 5) × 5 = 75, less 30, gives the 45 above.
        assertEquals(5, matched[0].data.getVipChapterCount());
        // In the batch case the coupon still reaches the order's bean price.
        assertEquals(30f, order.getBeanPrice(), 0.001f);
    }

    @Test
    public void withoutCouponsTheNoCouponNoticeShows() {
        // An empty list still opens a dialog, the no-coupon notice.
        new BeanListPresenter(activity, new ArrayList<ChapterBatchBeanInfo>(), null, paymentInfo, "15").showBeanDialog();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing was picked, so the bean price stays 0.
        assertEquals(0f, paymentInfo.getOrderInfo().getBeanPrice(), 0.001f);
        // The notice dialog holds no ListView.
        assertEquals(null, find(dialog.getWindow().getDecorView(), ListView.class));
    }
}
