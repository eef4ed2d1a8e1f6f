/*
 * Drives the reader's batch buy through the UI: a saved UserInfo with 5 chapter coupons and a
 * MemberBenefitsInfo built from it go to ReadPayListenerImpl, which opens the payment dialog. The
 * test picks the 10-chapter batch, opens the privilege selector from its row, sets 3 chapters and
 * confirms. It then checks that the payment dialog shows the 3-chapter hint and the server-priced
 * total. The spend balance, CommonParams and the saved user all use id 8000001, so the balance
 * shown and the pricing refer to one account.
 */
package com.norveza.payment.memberprivilege;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.base.common.CommonParams;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.payment.bean.MemberBenefitsInfo;
import com.norveza.start.Screens;
import com.norveza.start.Screens.Condition;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.pay.ReadPayListener;
import com.norveza.y4.pay.ReadPayListenerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.BackendServer;
import backend.PaymentEndpoints;
import backend.SpendEndpoints;

/** In the reader's batch dialog a member picks how many privilege chapters to use, and the spend server prices the batch with them. */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeChoiceTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        // This balance of 100 is what the dialog later shows as "100 豆".
        SpendEndpoints.register(server).setBalance("8000001", 100);
        PaymentEndpoints.register(server);
        CommonParams.setUser("8000001", "s-8000001", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Moves the Robolectric clock on by a second before each click, so consecutive taps never land
     * at the same instant.
     */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    @Test
    public void chosenPrivilegeChaptersArePricedByTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        // Five coupons; this count becomes the benefit total below and is the most the selector's
        // "+" reaches.
        user.setChapterCouponNum(5);
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        Y4BookInfo book = new Y4BookInfo();
        book.setBookID("10002");
        book.setBookName("星海旅人");
        book.setUserID("8000001");
        Y4ChapterInfo chapter = new Y4ChapterInfo();
        chapter.setCid("10002_4");
        chapter.setName("第4章");
        chapter.setDiscountPrice("4");
        // the member benefits as ReadActivity hands them to a batch buy
        MemberBenefitsInfo benefits = new MemberBenefitsInfo();
        // The total is taken from the saved user, so the dialog offers exactly those 5 chapters.
        benefits.setChapterBenefitTotal(user.getChapterCouponNum());
        benefits.setSupportBenefit(true);
        benefits.setBenefitsType(0);
        benefits.setFromBenefitClick(true);
        ReadPayListenerImpl pay = new ReadPayListenerImpl();
        pay.onInit(activity, book);
        // The success callback is left empty because the outcome is read from the dialog, not from
        // the callback.
        pay.onBuyMemberBenefitsButtonClick(true, new ReadSettings().getSettingsData(), book, chapter,
                new ReadPayListener.ReadPaySuccessListener() {
                    @Override
                    public void onReadPayChapterSuccess(String cid) {
                    }
                }, benefits);
        // Waits until the latest dialog is showing and its privilege row exists and is visible;
        // the null check comes first so isShown is never called on a missing view.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.buy_batch_privilege_content) != null
                        && d.findViewById(R.id.buy_batch_privilege_content).isShown();
            }
        });
        // Kept in a final variable because getLatestDialog later returns the selector dialog,
        // while the inner conditions must keep reading the payment dialog.
        final Dialog payment = ShadowDialog.getLatestDialog();
        assertNotNull(Screens.findText(payment.getWindow().getDecorView(), "100 豆"));
        // the batch of 10 chapters
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return Screens.findTextContaining(payment.getWindow().getDecorView(), "10章") != null;
            }
        });
        // The "10章" label itself may have no click listener, so the loop climbs the parents to the
        // first one that does, which receives the tap.
        View batch = Screens.findTextContaining(payment.getWindow().getDecorView(), "10章");
        while (!batch.hasOnClickListeners()) {
            batch = (View) batch.getParent();
        }
        tap(batch);
        // the privilege row has room to be tapped
        assertTrue(Screens.laidOut(payment.getWindow().getDecorView())
                .findViewById(R.id.buy_batch_privilege_content).getHeight() > 0);
        // Tapping the privilege row opens a second dialog, the chapter selector, which the next
        // assertion checks is not the payment dialog.
        tap(payment.findViewById(R.id.buy_batch_privilege_content));
        Dialog select = ShadowDialog.getLatestDialog();
        assertNotSame(payment, select);
        // all 5 privilege chapters are offered; the member takes 3 (the "+" stops at 5)
        tap(select.findViewById(R.id.tv_weal_right_privilege));
        // Worked count: "+" at 5 stays at 5, then these two "-" taps give 4 and then 3.
        tap(select.findViewById(R.id.tv_weal_left_privilege));
        tap(select.findViewById(R.id.tv_weal_left_privilege));
        tap(select.findViewById(R.id.ok_tv_privilege));
        // Built from the same string resource with 3, so the check matches whatever text the
        // resource holds.
        final String three = activity.getString(R.string.privilege_chapter_num_hint, 3);
        // Waits for the hint before reading the total; the total follows as 10 × 4 = 40 less 3 × 4
        // = 12 for the free chapters, which gives 28.
        waitFor(100, new Condition() {
            @Override
            public boolean met() {
                return Screens.findText(payment.getWindow().getDecorView(), three) != null;
            }
        });
        // 10 chapters at 4, 3 of them free
        assertNotNull(Screens.findTextContaining(payment.getWindow().getDecorView(), "合计 28"));
    }
}
