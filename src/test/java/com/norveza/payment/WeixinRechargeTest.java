package com.norveza.payment;

import static com.norveza.start.Screens.waitFor;
import static com.norveza.start.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.CacheDirUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.wxapi.WXPayEntryActivity;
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

/** A WeChat recharge from the amount page: refused without WeChat, else handed to WeChat, whose answer comes back through WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinRechargeTest {
    private BackendServer server;
    private PaymentEndpoints payments;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        payments = PaymentEndpoints.register(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wechatAmountIsRefusedWithoutWechatAndItsFailedAnswerOpensTheFailurePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargePriceActivity.class);
        intent.putExtra("modeId", "4");
        final RechargePriceActivity page = Robolectric.buildActivity(RechargePriceActivity.class, intent).setup().get();
        final GridView grid = (GridView) page.findViewById(R.id.gridview_pay_money);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });

        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.request_weixin_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(payments.getOrders().isEmpty());
        assertNull(shadowOf(page).peekNextStartedActivity());
        Thread.sleep(1100); // the page drops a second tap within a second

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        grid.performItemClick(null, 1, 1);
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
        assertEquals(RechargeFailedActivity.class.getName(), waitForStart(page).getComponent().getClassName());
        assertFalse(order.paid);
    }
    /** P40: a recharge cancelled in WeChat is reported to the pay server, and the report file is cleared once it is taken. */
    @Test
    public void aCancelInWechatIsReportedToThePayServer() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargePriceActivity.class);
        intent.putExtra("modeId", "4");
        final RechargePriceActivity page = Robolectric.buildActivity(RechargePriceActivity.class, intent).setup().get();
        final GridView grid = (GridView) page.findViewById(R.id.gridview_pay_money);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        grid.performItemClick(null, 0, 0);
        waitForStart(page);
        String orderId = payments.getOrders().keySet().iterator().next();

        Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(page, WXPayEntryActivity.class).putExtra("errCode", -2)).create();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !payments.getReports().isEmpty();
            }
        });
        JsonObject report = payments.getReports().get(0);
        assertEquals(orderId, report.get("orderId").getAsString());
        assertEquals("4", report.get("modeId").getAsString());
        assertEquals("201", report.get("code").getAsString());
        assertNull(shadowOf(page).peekNextStartedActivity());
        final File file = new File(CacheDirUtils.getCacheDirPath(page), "report_recharge.txt");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return !file.exists();
            }
        });
    }
}
