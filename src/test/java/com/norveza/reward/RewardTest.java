package com.norveza.reward;

import static com.norveza.browser.BrowserJsBridgeTest.bridge;
import static com.norveza.browser.BrowserJsBridgeTest.openBrowser;
import static com.norveza.start.Screens.awaitToast;
import static com.norveza.start.Screens.findShown;
import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;
import backend.SearchCommentEndpoints;
import backend.SpendEndpoints;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.start.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Rewards: a dou reward with a thank-you comment and a comment after a gift (a book's page), replies on the reward list. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    private BackendServer server;
    private BrowserActivity browser;
    private SqWebJsApiBase page;

    @Before
    public void setUp() throws Exception {
        startUp();
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
        SpendEndpoints.register(server);
        SearchCommentEndpoints.register(server);
        logIn("8000000", "13800138000", "120");
        browser = openBrowser("Book", "http://127.0.0.1:8080/book/10002.html");
        page = bridge(browser);
        // Taps are throttled against the clock: the test starts well after any earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The page's reward within the balance opens the purchase; once paid, the thank-you
     * comment (6 to 48 characters) is posted and told to the page with the reward's price.
     */
    @Test
    public void douRewardThenThankYouCommentIsToldToThePage() throws Exception {
        Dialog comment = rewardCommentDialog();
        EditText edit = (EditText) comment.findViewById(R.id.comment_edit);

        edit.setText("好书");
        comment.findViewById(R.id.alert_dialog2_positive).performClick();
        assertEquals(browser.getString(R.string.reward_comment_less), ShadowToast.getTextOfLatestToast());
        // A refused comment keeps the dialog open with its text.
        assertTrue(comment.isShowing());
        assertEquals("好书", edit.getText().toString());

        edit.setText("谢谢作者的好故事");
        comment.findViewById(R.id.alert_dialog2_positive).performClick();
        String told = Screens.waitForLoadedUrl(webView(), "onRewarded");
        assertTrue(told, told.contains("\"sdou\":\"100\"") && told.contains("mes"));
        assertEquals(browser.getString(R.string.reward_success), ShadowToast.getTextOfLatestToast());
    }

    /** The reward's comment dialog: its face opens the emoji panel, and a picked emoji goes into the text. */
    @Test
    public void emojiPickedFromTheRewardCommentPanelGoesIntoTheText() throws Exception {
        Dialog comment = rewardCommentDialog();
        comment.findViewById(R.id.comment_face_or_keyboard).performClick();
        EmojiSlidePageView panel = findShown(laidOut(comment.getWindow().getDecorView()), EmojiSlidePageView.class);
        TextView first = (TextView) panel.getChildAt(0);
        panel.performItemClick(first, 0, 0);
        assertEquals(first.getText().toString(), ((EditText) comment.findViewById(R.id.comment_edit)).getText().toString());
    }

    /** A reward that the server finds beyond the balance is told and offered again with a recharge. */
    @Test
    public void rewardBeyondTheServersBalanceIsOfferedAgain() throws Exception {
        com.norveza.database.model.UserInfo user = AccountManager.getInstance().getCurrentUser();
        user.setBalance("500");
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        page.postReward("{\"bookId\":\"10002\",\"author\":\"50002\",\"rewardPrice\":\"300\",\"callback\":\"onRewarded\"}");
        Dialog payment = waitForDialog(R.id.payment_common);
        findText(payment.getWindow().getDecorView(), browser.getString(R.string.payment_dialog_buy_button_reward_tip))
                .performClick();
        awaitToast("余额不足");
        Dialog again = waitForDialog(R.id.payment_common);
        assertTrue(again != payment);
    }

    /** After a gift is sent, the result's "comment" opens the comment box, and the comment is posted. */
    @Test
    public void commentAfterAGiftIsPosted() throws Exception {
        page.exec("book", "reward", "onRewarded", "{\"bookId\":\"10002\"}");
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog gifts = ShadowDialog.getLatestDialog();
                return gifts != null && findText(gifts.getWindow().getDecorView(), "鲜花") != null;
            }
        });
        Dialog gifts = ShadowDialog.getLatestDialog();
        AdapterView<?> strip = (AdapterView<?>) gifts.findViewById(R.id.list_view);
        strip.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gifts.findViewById(R.id.btn_send).performClick();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null;
            }
        });
        Dialog result = ShadowDialog.getLatestDialog();
        result.findViewById(R.id.positive).performClick();
        Dialog comment = waitForDialog(R.id.et_send_message);
        ((EditText) comment.findViewById(R.id.et_send_message)).setText("送你一束花");
        comment.findViewById(R.id.btn_send).performClick();
        awaitToast("评论成功");
        assertTrue(!comment.isShowing());
    }

    /** The gift dialog of an account whose balance is not known yet opens with a balance of 0. */
    @Test
    public void giftDialogOfAnAccountWithoutBalanceShowsZero() throws Exception {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        user.setBalance(null);
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        page.exec("book", "reward", "onRewarded", "{\"bookId\":\"10002\"}");
        Dialog gifts = waitForDialog(R.id.tv_balance);
        assertEquals("0", ((TextView) gifts.findViewById(R.id.tv_balance)).getText().toString());
    }

    /**
     * The reward list page (declared in the manifest; nothing opens it) opens its reply box;
     * a reply of 6 characters or more is sent and put into the page; an expired reward is refused.
     */
    @Test
    public void replyOnTheRewardListIsPutIntoThePage() throws Exception {
        RewardListWebActivity list = Robolectric.buildActivity(RewardListWebActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), RewardListWebActivity.class)).setup().get();
        WebView web = (WebView) list.getBrowserView().getWebView();
        Object js = shadowOf(web).getJavascriptInterface("anNorvezaForSqWebJS");
        java.lang.reflect.Method open = js.getClass().getMethod("openReplyCommentDialog", String.class);
        open.invoke(js, "{\"rewardID\":\"784\",\"bookID\":\"10002\",\"replyName\":\"老读者\",\"addCommentPage\":\"onReplied\"}");
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) list.findViewById(R.id.et_send_message);
        assertTrue(input.isShown());
        input.setText("好");
        list.findViewById(R.id.btn_send).performClick();
        assertEquals(list.getString(R.string.reward_comment_less), ShadowToast.getTextOfLatestToast());

        input.setText("谢谢你的支持呀");
        list.findViewById(R.id.btn_send).performClick();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                String url = shadowOf(web).getLastLoadedUrl();
                return url != null && url.contains("onReplied");
            }
        });
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("onReplied") && url.contains(java.net.URLEncoder.encode("谢谢你的支持呀", "UTF-8")));

        // The page is told before the reply's chain ends: a send while it runs is dropped.
        Screens.waitForTaskChain(list);
        open.invoke(js, "{\"rewardID\":\"785\",\"bookID\":\"10002\",\"addCommentPage\":\"onReplied\"}");
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("这条打赏已经很久了");
        list.findViewById(R.id.btn_send).performClick();
        awaitToast(list.getString(R.string.reward_reply_expire));
    }

    private WebView webView() {
        return (WebView) browser.getBrowserView().getWebView();
    }

    /** The page's reward within the balance, paid: the comment dialog that follows. */
    private Dialog rewardCommentDialog() throws InterruptedException {
        page.postReward("{\"bookId\":\"10002\",\"bname\":\"星海旅人\",\"author\":\"50002\","
                + "\"rewardPrice\":\"100\",\"callback\":\"onRewarded\",\"orderId\":\"o1\"}");
        Dialog payment = waitForDialog(R.id.payment_common);
        findText(payment.getWindow().getDecorView(), browser.getString(R.string.payment_dialog_buy_button_reward_tip))
                .performClick();
        return waitForDialog(R.id.comment_edit);
    }

    /** The dialog that shows the view. */
    private static Dialog waitForDialog(int viewId) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(viewId) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

}
