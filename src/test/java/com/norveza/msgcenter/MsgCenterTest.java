package com.norveza.msgcenter;

import static com.norveza.start.Screens.waitFor;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.msgcenter.msgreply.MsgReplyData;
import com.norveza.msgcenter.msgreply.MsgReplyFuncView;
import com.norveza.msgcenter.msgreply.MsgReplyItemAdapter;
import com.norveza.msgcenter.msgreply.MsgReplyItemView;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshListView;
import com.norveza.start.Screens.Condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.SocialEndpoints;

/**
 * The message centre against the back-end stand-in: the reply tab lists the replies to the
 * user's comments, and praising one is sent and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        SocialEndpoints.register(server);
        logIn("8000001", "13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The reply tab's list among the activity's views. */
    private static ListView findReplyList(View view) {
        if (view instanceof NorvezaPullToRefreshListView) {
            ListView list = ((NorvezaPullToRefreshListView) view).getListView();
            if (list.getAdapter() instanceof MsgReplyItemAdapter) {
                return list;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findReplyList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void replyTabListsTheRepliesAndPraiseIsSentAndKept() throws Exception {
        final Activity activity = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        final ListView list = findReplyList(activity.getWindow().getDecorView());
        assertNotNull(list);
        waitFor(20, new Condition() {
            @Override
            public boolean met() {
                return list.getAdapter().getCount() == 2;
            }
        });
        final MsgReplyData first = (MsgReplyData) list.getAdapter().getItem(0);
        assertEquals("r1", first.getMid());
        assertFalse(first.isPraised());

        MsgReplyItemView row = (MsgReplyItemView) list.getAdapter().getView(0, null, list);
        assertEquals("写得真好", ((TextView) row.findViewById(R.id.content)).getText().toString());
        MsgReplyFuncView funcs = (MsgReplyFuncView) row.findViewById(R.id.msg_reply_func);
        funcs.getChildAt(1).performClick();
        waitFor(20, new Condition() {
            @Override
            public boolean met() {
                return first.isPraised();
            }
        });
        assertFalse(funcs.getChildAt(1).isEnabled());
        // The server keeps the praise: a fresh page shows it.
        String page = com.norveza.msgcenter.msgreply.MsgReplyApi.requestPage(null);
        assertTrue(com.norveza.msgcenter.msgreply.MsgReplyApi.parseResponse(page).getResult().getList().get(0).isPraised());
    }
}
