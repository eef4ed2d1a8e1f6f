/*
 * Covers posting book reviews, replies and topic comments to SearchCommentEndpoints on a local
 * BackendServer, and fetching a book's author id. setUp saves 8000001 as the current account and
 * clears the cached comment secret, so each test begins without one. The review flow then has to
 * fetch a secret before it posts. writeAndSend opens BookCommentActivity through its own start
 * method, builds it from the recorded Intent, types the text and selects the send item. The server
 * keeps each accepted comment as a JsonObject, which the tests read back in order.
 */
package com.norveza.comment;

import static com.norveza.start.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.app.AppContext;
import com.norveza.android.utils.data.store.SmUidStore;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.net.SecretRequest;
import com.norveza.net.transaction.UpdateSecreteTransation;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import backend.SearchCommentEndpoints;

/** Book reviews posted to the comment server stand-in, signed with the secret it hands out. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentTest {
    private BackendServer server;
    private SearchCommentEndpoints endpoints;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        endpoints = SearchCommentEndpoints.register(server);
        UserInfo user = new UserInfo();
        user.setUserId("8000001");
        user.setMobile("13800138000");
        user.setNickName("老读者");
        AccountManager.getInstance().saveUserInfo(RuntimeEnvironment.getApplication(), user, false);
        // The secret is static, so clearing it keeps one test's secret out of the next.
        UpdateSecreteTransation.clearSecret();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static CommentPageInfo bookInfo() {
        CommentPageInfo info = new CommentPageInfo();
        info.setBookId("10001");
        info.setBookName("山河故人");
        info.setAuthorId("50001");
        info.setSource("store");
        return info;
    }

    /** Opens the review page as the program does and sends the text through the bar's send item. */
    private BookCommentActivity writeAndSend(String text) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BookCommentActivity.start(caller, bookInfo());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Building from the captured Intent gives the activity whatever start() put in it,
        // including the book info.
        BookCommentActivity page = Robolectric.buildActivity(BookCommentActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.book_comment_edit)).setText(text);
        page.onOptionsMenuItemSelected(page.getBdActionBar().findMenuItem(0));
        return page;
    }

    @Test
    public void reviewIsSignedWithTheFetchedSecretAndPosted() throws Exception {
        final BookCommentActivity page = writeAndSend("写得真好");
        // The page finishing marks a successful post. The server then holds one comment with the
        // text, book id 10001 and sqUid 8000001, and the stored draft is empty.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return page.isFinishing();
            }
        });
        List<JsonObject> comments = endpoints.getComments();
        assertEquals(1, comments.size());
        assertEquals("写得真好", comments.get(0).get("text").getAsString());
        assertEquals("10001", comments.get(0).get("bookId").getAsString());
        assertEquals("8000001", comments.get(0).get("sqUid").getAsString());
        assertEquals("", SmUidStore.getCommentContent());
    }

    @Test
    public void aStaleSecretIsRefusedAndDropped() throws Exception {
        // The server refuses a post signed with this secret. The client then drops the secret, so
        // getSecret becomes empty, nothing is stored and the page stays open.
        UpdateSecreteTransation.setSecret("stale");
        final BookCommentActivity page = writeAndSend("写得真好");
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return UpdateSecreteTransation.getSecret().isEmpty();
            }
        });
        assertTrue(endpoints.getComments().isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void replyAndTopicCommentsCarryTheirTargets() {
        // The requester calls below return their results directly, so a valid secret is fetched
        // and cached first.
        UpdateSecreteTransation.setSecret(new SecretRequest().execute().getResult().secret);
        CommentPageInfo reply = bookInfo();
        reply.setContent("同意");
        reply.setRootMid("1");
        assertTrue(BookCommentRequester.commitBookReply(reply).succeed());
        CommentPageInfo topic = bookInfo();
        topic.setContent("话题回复");
        topic.setTopicId("t9");
        assertTrue(BookCommentRequester.commitTopicComment(topic).succeed());
        // Comments are kept in arrival order: index 0 is the reply with rootMid, and index 1 is
        // the topic comment with topicid.
        List<JsonObject> comments = endpoints.getComments();
        assertEquals("1", comments.get(0).get("rootMid").getAsString());
        assertEquals("t9", comments.get(1).get("topicid").getAsString());
        // Nothing to send: an empty result, no request.
        assertNull(BookCommentRequester.commitBookComment(null).status);
    }

    @Test
    public void authorIdComesFromTheBookServer() {
        // Book 10001 gives author id 50001, and an unknown book gives null.
        assertEquals("50001", new CatchBookInfoTask("10001").run().getResult());
        assertNull(new CatchBookInfoTask("99999").run().getResult());
    }

    @Test
    public void aSuccessAnswerWithoutDataGivesNoAuthorId() {
        // A success state without a data field yields null rather than an exception.
        assertNull(new CatchBookInfoTask("10001").parseAuthorId("{\"state\":\"200\",\"message\":\"ok\"}", null));
    }
}
