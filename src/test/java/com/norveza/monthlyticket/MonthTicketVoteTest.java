package com.norveza.monthlyticket;

import static com.norveza.browser.BrowserJsBridgeTest.bridge;
import static com.norveza.browser.BrowserJsBridgeTest.openBrowser;
import static com.norveza.start.Screens.findTextContaining;
import static com.norveza.start.Screens.logIn;
import static com.norveza.start.Screens.startUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;
import backend.SpendEndpoints;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.NetResponse;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.main.R;
import com.norveza.monthlyticket.vote.VoteMonthTicketTask;
import com.norveza.start.Screens;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ticket, gift and reply jobs a book page starts through the JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class MonthTicketVoteTest {

    private static int sRuns;
    private BackendServer server;
    private BrowserActivity browser;
    private SqWebJsApiBase page;

    @Before
    public void setUp() throws Exception {
        startUp();
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
        logIn("8000001", "13800138000", "0");
        browser = openBrowser("Book", "http://127.0.0.1:8080/book/10002.html");
        page = bridge(browser);
        // The tap throttle keeps the last tap's time from the test before, while the clock starts
        // again: each test begins well after the taps of the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10L * ++sRuns));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView webView() {
        return (WebView) browser.getBrowserView().getWebView();
    }

    /** A vote is told to the page, and the book server counts it for the book. */
    @Test
    public void voteIsToldToThePageAndCountedForTheBook() throws Exception {
        page.exec("book", "voteMonthTicket", "onVoted", "{\"bookId\":\"10002\"}");
        Dialog dialog = waitForTicketNumber("260");
        // The server's titles name the numbers; the book leads the month rank
        assertTrue(findTextContaining(dialog.getWindow().getDecorView(), "本月月票") != null
                && findTextContaining(dialog.getWindow().getDecorView(), "已是榜首") != null);

        // The user taps a second later (a tap within half a second of the last is dropped).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.item_button).performClick();
        String voted = Screens.waitForLoadedUrl(webView(), "onVoted");
        assertTrue(voted, voted.contains("onVoted") && voted.contains("\"voteNum\":1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.dismiss();
        page.exec("book", "voteMonthTicket", "onVoted", "{\"bookId\":\"10002\"}");
        waitForTicketNumber("261");
    }

    /** A user without month tickets sends the dialog's gift; its ticket is voted for the book, none is left. */
    @Test
    public void aGiftsTicketIsVotedForTheBook() throws Exception {
        logIn("8000002", "13800138002", "100");
        server.setBalance("8000002", 100);
        page.exec("book", "voteMonthTicket", "onVoted", "{\"bookId\":\"10002\"}");
        Dialog dialog = waitForTicketNumber("260");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.item_button).performClick();
        Screens.awaitDialog("送礼成功，已投出1张月票").dismiss();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.exec("book", "voteMonthTicket", "onVoted", "{\"bookId\":\"10002\"}");
        dialog = waitForTicketNumber("261");
        assertEquals("剩余月票：0张", ((TextView) dialog.findViewById(R.id.content_title)).getText().toString());
    }

    /** The page's "reward" call opens the gift dialog with the book server's gifts, a guest's too. */
    @Test
    public void giftDialogShowsTheGiftsOfTheServer() throws Exception {
        AccountManager.getInstance().logout(browser, null, null);
        page.exec("book", "reward", "onRewarded", "{\"bookId\":\"10002\"}");
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && findTextContaining(dialog.getWindow().getDecorView(), "咖啡") != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && findTextContaining(dialog.getWindow().getDecorView(), "咖啡") != null);
        // The latest reward's notice: "老读者 送出了 鲜花".
        assertEquals("老读者 送出了 鲜花", ((TextView) dialog.findViewById(R.id.tv_name)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.tv_title)).getText());
    }

    /** A book of paid_books.json that has no month tickets yet takes a vote, which the server counts. */
    @Test
    public void aPaidBookWithoutTicketsTakesAVote() throws Exception {
        page.exec("book", "voteMonthTicket", "onVoted", "{\"bookId\":\"10017\"}");
        Dialog dialog = waitForTicketNumber("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.item_button).performClick();
        Screens.waitForLoadedUrl(webView(), "onVoted");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.dismiss();
        page.exec("book", "voteMonthTicket", "onVoted", "{\"bookId\":\"10017\"}");
        waitForTicketNumber("1");
    }

    /** A vote for a book that the server doesn't hold is refused. */
    @Test
    public void aVoteForAnUnknownBookIsRefused() {
        NetResponse<Object> vote = new VoteMonthTicketTask("99999", "v1").request();
        assertEquals(404, vote.getCode().intValue());
        assertEquals("书籍不存在", vote.getMsg());
    }

    /** A recommend-ticket vote beyond the balance is refused; one within it is counted. */
    @Test
    public void recommendVoteWithinTheBalanceIsCounted() throws Exception {
        page.exec("book", "voteRecommendTicket", "onRecommended", "{\"bookId\":\"10002\"}");
        Dialog dialog = waitForTicketNumber("90");
        // the server's titles name the numbers and the gap to the book above
        assertTrue(findTextContaining(dialog.getWindow().getDecorView(), "本周推荐票") != null
                && findTextContaining(dialog.getWindow().getDecorView(), "距上一名还差251张") != null);
        android.widget.GridView grid = (android.widget.GridView) dialog.findViewById(R.id.content_grid_view);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(null, 2, 2);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                browser.getString(R.string.recommend_ticket_dialog_not_enough).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(null, 0, 0);
        String voted = Screens.waitForLoadedUrl(webView(), "onRecommended");
        assertTrue(voted, voted.contains("\"status\":\"200\"") && voted.contains("\"voteNum\":1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.exec("book", "voteRecommendTicket", "onRecommended", "{\"bookId\":\"10002\"}");
        waitForTicketNumber("91");
    }

    /** The dialog's title opens the vote-rank page with the book server's rank tabs. */
    @Test
    public void titleOpensTheRankTabs() throws Exception {
        page.exec("book", "voteRecommendTicket", "", "{\"bookId\":\"10002\"}");
        Dialog dialog = waitForTicketNumber("90");
        dialog.findViewById(R.id.title_background).performClick();
        android.content.Intent intent = shadowOf(browser).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null
                && NetTabBrowserActivity.class.getName().equals(intent.getComponent().getClassName()));
        NetTabBrowserActivity ranks = Robolectric.buildActivity(NetTabBrowserActivity.class, intent).setup().get();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return findTextContaining(ranks.getWindow().getDecorView(), "月榜") != null;
            }
        });
        assertTrue(findTextContaining(ranks.getWindow().getDecorView(), "月榜") != null);
    }

    /** With the server's Migu switch off, a Migu book's catalog is refused; others still open. */
    @Test
    public void miguBooksAreOffWhenTheServerSwitchesThemOff() {
        java.util.HashMap<String, String> config = new java.util.HashMap<String, String>();
        config.put("miguBook", "0");
        com.norveza.model.download.SoftConfigSpUtils.saveConfigParams("configParams_", config);

        page.openAppBookCatalog("{\"bookId\":\"10002\",\"type\":\"migu\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("抱歉，此书籍已下架".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(browser).getNextStartedActivity() == null);

        page.openAppBookCatalog("{\"bookId\":\"10002\",\"type\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(browser).getNextStartedActivity() != null);
    }

    /** The page's "saveTicketInfo" clears the user's voted mark. */
    @Test
    public void pageTicketUpdateClearsTheVotedMark() {
        MonthlyTicketPrefs.setTicketVoted("8000001", true);
        page.exec("user", "saveTicketInfo", "", "{\"monthTicketUpdateVersion\":\"7\"}");
        assertFalse(MonthlyTicketPrefs.isTicketVoted("8000001"));
    }

    /** The page's "comment" opens the reply input; a short reply is refused, a longer one is posted. */
    @Test
    public void rewardReplyIsPostedToThePage() throws Exception {
        SpendEndpoints.register(server);
        page.exec("book", "comment", "onCommented", "{\"type\":1,\"bookId\":\"10002\",\"targetId\":\"784\"}");
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText input = (android.widget.EditText) browser.findViewById(R.id.et_send_message);
        input.setText("好书");
        browser.findViewById(R.id.btn_send).performClick();
        assertTrue(browser.getString(R.string.reward_comment_less).equals(ShadowToast.getTextOfLatestToast()));

        input.setText("这本书写得真好看");
        browser.findViewById(R.id.btn_send).performClick();
        String posted = Screens.waitForLoadedUrl(webView(), "onCommented");
        assertTrue(posted, posted.contains("这本书写得真好看"));
    }

    /** Waits for the ticket dialog to show the book's month-ticket count. */
    private static Dialog waitForTicketNumber(String number) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView count = dialog == null ? null : (TextView) dialog.findViewById(R.id.week_ticket_number);
                return count != null && number.equals(count.getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }
}
