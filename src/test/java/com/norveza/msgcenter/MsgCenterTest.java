/*
 * Drives the message centre activity under Robolectric against a back end started fresh for each
 * test. Each test builds MsgCenterActivity, finds the reply list in its view tree with
 * findReplyList, and waits for the adapter to hold two replies before it touches any rows. The
 * tests cover a praise checked on a fresh server page, a row view reused for another reply while
 * its praise is still in flight, the input's face button swapping the keyboard for the emoji
 * panel, and the send button against a configured reply maximum. setUp initialises the app
 * context, starts the server, registers endpoints and logs in, all before any activity is built;
 * tearDown stops the server.
 */
package com.norveza.msgcenter;

import static com.norveza.start.Screens.waitFor;
import static com.norveza.start.Screens.waitForTaskChain;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.comment.ComposeMessageInputView;
import com.norveza.controller.main.R;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.msgcenter.msgreply.MsgReplyData;
import com.norveza.msgcenter.msgreply.MsgReplyFuncView;
import com.norveza.msgcenter.msgreply.MsgReplyItemAdapter;
import com.norveza.msgcenter.msgreply.MsgReplyItemView;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshListView;
import com.norveza.start.Screens.Condition;
import com.norveza.start.SoftKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import backend.BackendServer;
import backend.SocialEndpoints;

/**
 * The message centre against the back-end stand-in: the reply tab lists the replies to the
 * user's comments, and praising one is sent and kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftKeyboard.class)
public class MsgCenterTest {
    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Binds the app context to Robolectric's application before the server, endpoints and
        // login steps run app code.
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        // Registers the social endpoints that answer the reply list and praise requests made
        // below.
        SocialEndpoints.register(server);
        // Signs a test user in before any activity is built, so the reply tab's requests run as
        // that user.
        logIn("8000001", "13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The reply tab's list among the activity's views. */
    private static ListView findReplyList(View view) {
        // A pull-to-refresh view counts only when its inner list uses the reply adapter; any other
        // such view falls through to the child search below.
        if (view instanceof NorvezaPullToRefreshListView) {
            ListView list = ((NorvezaPullToRefreshListView) view).getListView();
            if (list.getAdapter() instanceof MsgReplyItemAdapter) {
                return list;
            }
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first hit returns at once, so the result is
            // the first reply list in depth-first order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findReplyList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when neither this view nor any descendant holds a reply list; one caller asserts on
        // it, the others use it directly.
        return null;
    }

    @Test
    public void replyTabListsTheRepliesAndPraiseIsSentAndKept() throws Exception {
        // setup() takes the activity through create, start and resume, so its view tree exists for
        // the search.
        final Activity activity = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        final ListView list = findReplyList(activity.getWindow().getDecorView());
        assertNotNull(list);
        // The replies arrive asynchronously, so the test polls until the adapter holds exactly two
        // before reading items.
        waitFor(20, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Final so that the anonymous Condition below can read its praise flag while the request
        // runs.
        final MsgReplyData first = (MsgReplyData) list.getAdapter().getItem(0);
        assertEquals("r1", first.getMid());
        assertFalse(first.isPraised());

        // getView with a null convertView inflates a fresh row bound to item 0, separate from the
        // ListView's own children.
        MsgReplyItemView row = (MsgReplyItemView) list.getAdapter().getView(0, null, list);
        assertEquals("写得真好", ((TextView) row.findViewById(R.id.content)).getText().toString());
        MsgReplyFuncView funcs = (MsgReplyFuncView) row.findViewById(R.id.msg_reply_func);
        // Child 1 of the function bar is the praise control; the emoji test uses child 0 to open
        // the reply input.
        funcs.getChildAt(1).performClick();
        // The praise travels to the server asynchronously, so the wait is on the data object's own
        // flag.
        waitFor(20, new Condition() {
            @Override
            public boolean met() {
                return first.isPraised();
            }
        });
        // The praise control of a reply that is already praised is expected to be disabled.
        assertFalse(funcs.getChildAt(1).isEnabled());
        // The server keeps the praise: a fresh page shows it.
        String page = com.norveza.msgcenter.msgreply.MsgReplyApi.requestPage(null);
        assertTrue(com.norveza.msgcenter.msgreply.MsgReplyApi.parseResponse(page).getResult().getList().get(0).isPraised());
    }

    @Test
    public void aPraiseTappedBeforeTheRowIsReusedGoesToTheTappedReply() throws Exception {
        final Activity activity = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        final ListView list = findReplyList(activity.getWindow().getDecorView());
        waitFor(20, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Both items are held before the row is reused, so their flags can be checked afterwards.
        MsgReplyData first = (MsgReplyData) list.getAdapter().getItem(0);
        MsgReplyData second = (MsgReplyData) list.getAdapter().getItem(1);
        MsgReplyItemView row = (MsgReplyItemView) list.getAdapter().getView(0, null, list);
        MsgReplyFuncView funcs = (MsgReplyFuncView) row.findViewById(R.id.msg_reply_func);
        // The praise request starts while the row is still bound to reply 0.
        funcs.getChildAt(1).performClick();
        // Scrolled: the same row view now shows the second reply.
        list.getAdapter().getView(1, row, list);
        // Waits for the tasks started from this row, then idle() runs the main-thread callbacks
        // they posted, so the assertions below see the final state.
        waitForTaskChain(row);
        shadowOf(Looper.getMainLooper()).idle();
        // The praise lands on the reply that was tapped, and the rebound row keeps its control
        // enabled for the unpraised second reply.
        assertTrue(first.isPraised());
        assertFalse(second.isPraised());
        assertTrue(funcs.getChildAt(1).isEnabled());
    }

    @Test
    public void theReplyInputsFaceSwapsTheKeyboardForTheEmojiPanelAndBack() throws Exception {
        final Activity activity = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        // SoftKeyboard is the shadow class named in @Config; install ties it to this activity
        // before the input is used.
        SoftKeyboard.install(activity);
        final ListView list = findReplyList(activity.getWindow().getDecorView());
        waitFor(20, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Idling lays out the list, so getChildAt(0) below finds a row.
        shadowOf(Looper.getMainLooper()).idle();
        // Climbs from the list until an ancestor holds the bottom input container, on the
        // assumption that some ancestor does.
        View page = list;
        while (page.findViewById(R.id.bottom_view_container) == null) {
            page = (View) page.getParent();
        }
        // The compose input view is the first child of that container.
        ComposeMessageInputView input = (ComposeMessageInputView) ((ViewGroup) page.findViewById(R.id.bottom_view_container)).getChildAt(0);
        ImageView face = (ImageView) input.findViewById(R.id.btn_face);
        EmojiSlidePageView panel = (EmojiSlidePageView) input.findViewById(R.id.book_comment_face_pager);

        // 回复 on the first reply opens the input with the keyboard.
        ((MsgReplyFuncView) list.getChildAt(0).findViewById(R.id.msg_reply_func)).getChildAt(0).performClick();
        // After the reply click's posted work runs, getCreatedFromResId shows which drawable the
        // face button holds; the face image means the keyboard side is active.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.book_comment_face_but, shadowOf(face.getDrawable()).getCreatedFromResId());
        // First tap on face: the button switches to the keyboard image, and the panel must be
        // shown with a non-zero height.
        face.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.book_comment_keyboard_but, shadowOf(face.getDrawable()).getCreatedFromResId());
        assertTrue(panel.isShown() && panel.getHeight() > 0);
        // Taps the emoji at positions 0 and 2; the edit text must then hold their two texts joined
        // in tap order.
        panel.performItemClick(panel.getChildAt(0), 0, 0);
        panel.performItemClick(panel.getChildAt(2), 2, 2);
        assertEquals(((TextView) panel.getChildAt(0)).getText() + "" + ((TextView) panel.getChildAt(2)).getText(),
                ((EditText) input.findViewById(R.id.et_send_message)).getText().toString());

        // A second tap swaps back: the face image returns and the input reports the panel hidden.
        face.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.book_comment_face_but, shadowOf(face.getDrawable()).getCreatedFromResId());
        assertFalse(input.isEmojiPanelShown());
    }

    @Test
    public void aReplyUpToTheConfiguredMaximumAboveTwoHundredCanBeSent() {
        // Raises the saved reply maximum to 300; 250 characters is above 200 but within 300, so an
        // enabled send button shows the configured limit is read.
        HashMap<String, String> config = new HashMap<String, String>();
        config.put(SoftConfigSpUtils.KEY_COMMENT_REPLY_MAX, "300");
        SoftConfigSpUtils.saveConfigParams("", config);
        // A plain Activity is enough to host the input; no message centre is built here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeMessageInputView input = new ComposeMessageInputView(activity);
        char[] text = new char[250];
        Arrays.fill(text, 'a');
        ((EditText) input.findViewById(R.id.et_send_message)).setText(new String(text));
        assertTrue(input.findViewById(R.id.btn_send).isEnabled());
    }
}
