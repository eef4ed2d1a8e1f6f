/*
 * Drives the recharge paths against a pay server started for each test, whose PaymentEndpoints
 * records orders and reports. openAmounts builds RechargePriceActivity for a mode and waits for
 * its amount grid to fill; tapping an amount places an order and hands it to the pay channel. The
 * Alipay result is forced through PayTask.setResultForTest, which tearDown clears. QQ wallet and
 * WeChat depend on whether their packages are installed in the shadow package manager, and their
 * answers come back through RechargeQQWalletActivity or WXPayEntryActivity, which the tests build
 * directly. Callback results are captured in a one-element array that a polling condition reads.
 */
package com.norveza.payment;

import static com.norveza.start.Screens.waitFor;
import static com.norveza.start.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CacheDirUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.wxapi.WXPayEntryActivity;
import com.norveza.payment.recharge.service.api.PayCallback;
import com.norveza.payment.recharge.service.api.PayResult;
import com.norveza.payment.recharge.service.api.PayServiceHelper;
import com.norveza.payment.recharge.service.api.PayServiceParams;
import com.norveza.payment.recharge.service.qqwalletpay.RechargeQQWalletActivity;
import com.norveza.recharge.RechargeCache;
import com.norveza.recharge.RechargeFailedActivity;
import com.norveza.recharge.RechargePriceActivity;
import com.norveza.start.Screens.Condition;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.PaymentEndpoints;

/**
 * Recharging against the pay-server stand-in: the amount page and an Alipay payment, which stays unpaid unless the test itself makes the SDK stand-in say paid;
 * a WeChat recharge, refused without WeChat, else handed to WeChat, whose answer comes back through WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeFlowTest {
    private BackendServer server;
    /**
     * Orders keyed by order id, plus the reports the app sent; the tests read both directly.
     */
    private PaymentEndpoints payments;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        payments = PaymentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        // PayTask's forced result is set through a static call, so it is cleared here to keep it
        // from carrying into the next test.
        PayTask.setResultForTest(null);
        server.stop();
    }

    /** Opens the amount page of the recharge mode as the mode picker does, once its amounts have come. */
    private static RechargePriceActivity openAmounts(String modeId, final int amounts) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargePriceActivity.class);
        intent.putExtra("modeId", modeId);
        RechargePriceActivity page = Robolectric.buildActivity(RechargePriceActivity.class, intent).setup().get();
        final GridView grid = (GridView) page.findViewById(R.id.gridview_pay_money);
        // amounts is the number of items the server serves for that mode; the page is returned
        // only once the grid holds exactly that many.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == amounts;
            }
        });
        return page;
    }

    @Test
    public void tappingAnAmountOrdersItAndAnUnpaidAlipayAnswerOpensTheFailurePage() throws Exception {
        // Mode 1 serves three amounts.
        final RechargePriceActivity page = openAmounts("1", 3);
        ((GridView) page.findViewById(R.id.gridview_pay_money)).performItemClick(null, 1, 1);
        // With no paid result forced, the Alipay answer is unpaid, and the page starts
        // RechargeFailedActivity; peek leaves that intent recorded.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                Intent next = shadowOf(page).peekNextStartedActivity();
                return next != null && RechargeFailedActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertEquals(1, payments.getOrders().size());
        PaymentEndpoints.Order order = payments.getOrders().values().iterator().next();
        // Tapping position 1 of mode 1's grid ordered item 102.
        assertEquals("102", order.itemId);
        assertEquals("1", order.modeId);
        assertFalse(order.paid);
    }

    @Test
    public void alipayAnswersPaidOnlyWhenTheTestSetsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback hand back its result; finished polls it
        // and serves both payments.
        final PayResult[] result = new PayResult[1];
        PayCallback callback = new PayCallback() {
            @Override
            public void onPayFinished(PayResult payResult) {
                result[0] = payResult;
            }
        };
        Condition finished = new Condition() {
            @Override
            public boolean met() {
                return result[0] != null;
            }
        };
        PayServiceParams params = new PayServiceParams();
        params.setUid("1001");
        params.setAmount("103");

        // With no forced result, the call ends with the default error code, yet the order was
        // still created on the server.
        new PayServiceHelper(activity).payByAlipay(params, callback, null);
        waitFor(finished);
        assertEquals(PayResult.ERROR_CODE_DEFAULT, result[0].getErrorCode());
        assertNotNull(payments.getOrders().get(result[0].getOrderId()));

        // The forced result string makes the helper report success on the next payment.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        // Cleared so that finished waits for the second callback, not the first.
        result[0] = null;
        new PayServiceHelper(activity).payByAlipay(params, callback, null);
        waitFor(finished);
        assertEquals(PayResult.ERROR_CODE_SUCCESS, result[0].getErrorCode());
        // the channel and amount of a paid recharge are remembered for next time
        assertEquals("1", RechargeCache.getDefaultModeId("1001"));
        assertEquals("103", RechargeCache.getDefaultPriceId("1001", "1"));
    }

    /** A QQ wallet recharge: the order goes to QQ, whose unpaid answer comes back through the callback screen. */
    @Test
    public void qqWalletAnswerComesBackThroughItsCallbackScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayServiceParams params = new PayServiceParams();
        params.setUid("1001");
        params.setAmount("801");
        final PayResult[] result = new PayResult[1];
        PayCallback callback = new PayCallback() {
            @Override
            public void onPayFinished(PayResult payResult) {
                result[0] = payResult;
            }
        };
        // Without QQ installed, the helper only shows a toast and creates no order; idling lets
        // the toast post.
        new PayServiceHelper(activity).payByQQWallet(params, callback, null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.recharge_qq_installed_support_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(payments.getOrders().isEmpty());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing a package with QQ's name in the shadow package manager is what lets the
        // second call place an order.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        new PayServiceHelper(activity).payByQQWallet(params, callback, null);
        // Waits for the order; the idle that follows runs the main-thread step that hands the
        // order to QQ.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !payments.getOrders().isEmpty();
            }
        });
        ShadowLooper.idleMainLooper();
        // QQ returns to the app through the scheme that the manifest gives the callback screen
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletQQ_WALLET_APP_ID://pay"));
        back.setPackage(activity.getPackageName());
        // Resolving the return intent checks that the manifest maps the scheme to
        // RechargeQQWalletActivity, rather than assuming it does.
        ResolveInfo screen = activity.getPackageManager().resolveActivity(back, 0);
        assertEquals(RechargeQQWalletActivity.class.getName(), screen.activityInfo.name);
        back.setClassName(activity, screen.activityInfo.name);
        // create() alone is enough for the screen to deliver the unpaid result to the callback and
        // finish itself.
        RechargeQQWalletActivity page = Robolectric.buildActivity(RechargeQQWalletActivity.class, back).create().get();
        assertEquals(PayResult.ERROR_CODE_DEFAULT, result[0].getErrorCode());
        assertEquals(payments.getOrders().keySet().iterator().next(), result[0].getOrderId());
        assertFalse(payments.getOrders().values().iterator().next().paid);
        assertTrue(page.isFinishing());
    }

    @Test
    public void wechatAmountIsRefusedWithoutWechatAndItsFailedAnswerOpensTheFailurePage() throws Exception {
        // Mode 4 serves two amounts; WeChat is not installed yet, so the first tap is refused.
        final RechargePriceActivity page = openAmounts("4", 2);
        GridView grid = (GridView) page.findViewById(R.id.gridview_pay_money);

        grid.performItemClick(null, 0, 0);
        // Idling lets the refusal toast post; no order is created and no activity is started.
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.request_weixin_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(payments.getOrders().isEmpty());
        assertNull(shadowOf(page).peekNextStartedActivity());
        Thread.sleep(1100); // the page drops a second tap within a second

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        // Position 1 is tapped this time and is ordered as item 402; the order id travels in the
        // weixin URL.
        grid.performItemClick(null, 1, 1);
        // waitForStart returns the next intent the page starts, here the view intent handed to
        // WeChat.
        Intent toWechat = waitForStart(page);
        assertEquals(Intent.ACTION_VIEW, toWechat.getAction());
        assertTrue(toWechat.getDataString().startsWith("weixin://app/pay/?out_trade_no="));
        assertEquals(1, payments.getOrders().size());
        PaymentEndpoints.Order order = payments.getOrders().values().iterator().next();
        assertEquals("4", order.modeId);
        assertEquals("402", order.itemId);

        // WeChat comes back with a failure code: the page opens the failure page, the order stays unpaid
        Intent back = new Intent(page, WXPayEntryActivity.class).putExtra("errCode", -1);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, back).create().get();
        assertTrue(entry.isFinishing());
        // The second waitForStart picks up the failure page, which the page starts after WeChat's
        // answer.
        assertEquals(RechargeFailedActivity.class.getName(), waitForStart(page).getComponent().getClassName());
        assertFalse(order.paid);
    }

    /** A recharge cancelled in WeChat is reported to the pay server, and the report file is cleared once it is taken. */
    @Test
    public void aCancelInWechatIsReportedToThePayServer() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installed on the application's package manager before the page exists, so the first tap
        // goes straight to WeChat.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        final RechargePriceActivity page = openAmounts("4", 2);
        GridView grid = (GridView) page.findViewById(R.id.gridview_pay_money);
        grid.performItemClick(null, 0, 0);
        waitForStart(page);
        String orderId = payments.getOrders().keySet().iterator().next();

        // errCode -2 is the cancel answer; unlike -1 it starts no failure page, and a report is
        // sent instead.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(page, WXPayEntryActivity.class).putExtra("errCode", -2)).create();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !payments.getReports().isEmpty();
            }
        });
        // The first report carries the order id, mode 4 and code 201.
        JsonObject report = payments.getReports().get(0);
        assertEquals(orderId, report.get("orderId").getAsString());
        assertEquals("4", report.get("modeId").getAsString());
        assertEquals("201", report.get("code").getAsString());
        assertNull(shadowOf(page).peekNextStartedActivity());
        final File file = new File(CacheDirUtils.getCacheDirPath(page), "report_recharge.txt");
        // The test finishes only once the report file in the cache directory has been deleted.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !file.exists();
            }
        });
    }
}
