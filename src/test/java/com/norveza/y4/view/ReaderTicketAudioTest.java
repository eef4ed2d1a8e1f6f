/*
 * Runs the reader menu against a BackendServer with monthly-rewards endpoints, after StartProgram
 * brings the app to its main screen. One test opens an online book from a bookmark and follows the
 * menu's ticket item through a three-choice dialog to the vote dialog. The other plays an audio
 * book in AudioActivity and checks that the reader menu's audio icon rotates while it plays, stops
 * while paused, and opens that book when tapped. tearDown stops each test's server and destroys
 * the reader built by openOnlineBook, if there is one.
 */
package com.norveza.y4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ListView;

import com.norveza.account.manager.AccountManager;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.audio.AudioActivity;
import com.norveza.y4.audio.view.AudioView;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.Y4BookInfo;

import backend.BackendServer;
import backend.MonthlyRewardsEndpoints;
import backend.ReaderExtrasEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** The reader menu's ticket item (online book 10003 of the back-end stand-in) and audio icon. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTicketAudioTest {

    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private BackendServer server;
    /**
     * This is set only by openOnlineBook. The audio test's reader is opened through
     * ReaderMenuTest, so it is not destroyed in tearDown.
     */
    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        MonthlyRewardsEndpoints.register(server);
        StartProgram.launchToMainScreen(server);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The reader is taken through pause, stop and destroy in lifecycle order, since setup
            // left it resumed.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    private ReadActivity openOnlineBook() throws Exception {
        // A bookmark for book 10003 at chapter 10003_2 is what ReadEntryLauncher opens the online
        // book from.
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookId("10003");
        mark.setUserId(AccountManager.getUserId());
        mark.setBookName("长夜书");
        mark.setChapterId("10003_2");
        mark.setBookClass("667");
        mark.setFormat("1");
        // The launcher only starts an intent from a bare activity. That intent is read from the
        // activity's shadow, and the reader is built from it, with the controller kept for
        // teardown.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookNoPrivilege(shelf, mark, -1);
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(shelf).getNextStartedActivity());
        ReadActivity reader = controller.setup().get();
        // The first page and the book's ticket states come from the server.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of a 50 ms real sleep plus 100 ms of looper time give about 1.5 s of
            // wall time and 3 s of main-thread time for the server calls to finish and post their
            // results.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return reader;
    }

    @Test
    public void theTicketItemOfABookThatTakesTicketsOpensTheVoteDialog() throws Exception {
        ReadActivity reader = openOnlineBook();
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        // isShown needs the item and all its ancestors to be visible.
        assertTrue(menu.findViewById(R.id.y4_menu_top_ticket).isShown());

        menu.findViewById(R.id.y4_menu_top_ticket).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choices.getListView();
        // There must be three choices, and the third is matched by its string resource, not by a
        // literal.
        assertEquals(3, items.getCount());
        assertEquals(reader.getString(R.string.month_ticket_dialog_vote), items.getItemAtPosition(2).toString());
        shadowOf(items).performItemClick(2);
        // The vote dialog opens once the book's votes come from the server.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                // The condition holds once the latest dialog is showing and contains
                // week_ticket_number.
                Dialog vote = ShadowDialog.getLatestDialog();
                return vote.isShowing() && vote.findViewById(R.id.week_ticket_number) != null;
            }
        });
    }

    @Test
    public void theMenusAudioIconTurnsWhileAnAudioBookPlaysAndOpensIt() throws Exception {
        ReaderExtrasEndpoints.register(server);
        String uid = AccountManager.getUserId();
        // The catalog of book 20001 is fetched first, so the player has a chapter to play.
        CatalogManager.fetchCatalogOnly(uid, "20001", null);
        // ShadowMediaPlayer needs a MediaInfo registered for the exact source the player opens,
        // with the book, chapter and user ids. Here it gets a 600000 ms (10 minute) duration and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getUrl() + "/audio/bag?bookId=20001&chapterId=2000101&userId=" + uid),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The audio book stands on the shelf with its cover.
        BookMarkInfo mark = new BookMarkInfo();
        mark.setBookType(9);
        mark.setBookClass("777");
        mark.setBookId("20001");
        mark.setUserId(uid);
        mark.setChapterId("2000101");
        mark.setBookCoverImgUrl(server.getUrl() + "/cover/20001.png");
        // The bookmark is saved so the audio book is on the shelf with its cover.
        BookMarkDao.getInstance().saveBookMark(mark);
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByType(shelf, uid, "20001", "2000101", "777");
        AudioActivity page = Robolectric.buildActivity(AudioActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        // The AudioView is the content view's first child. Its child at index 1 is the control
        // tapped below to pause and play.
        final AudioView audio = (AudioView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return audio.isAudioPlaying();
            }
        });

        // The local book is opened while the audio keeps playing.
        ReadActivity reader = ReaderMenuTest.openLocalBook();
        reader.onClick(OnReadViewEventListener.ClickAction.MENU);
        // A full second of looper time lets the menu start the icon's animation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View icon = ShadowDialog.getLatestDialog().findViewById(R.id.y4_view_menu_bottom_audio_float);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.getAnimation() instanceof RotateAnimation);
        // The player's pause stops the turning; playing again turns it again.
        audio.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Pausing clears the icon's animation entirely, not just stops it.
        assertNull(icon.getAnimation());
        audio.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(icon.getAnimation() instanceof RotateAnimation);

        // Tapping the icon must start AudioActivity with a bookinfo extra for book 20001.
        icon.performClick();
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", ((Y4BookInfo) next.getSerializableExtra("bookinfo")).getBookID());
    }
}
