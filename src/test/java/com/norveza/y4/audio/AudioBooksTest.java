/*
 * Exercises audio books against a back-end server with reader-extras endpoints. It covers a JS
 * bridge call opening the audio page, the chapter source returning each chapter's bag URL, bag
 * downloads through the read download manager, and playback through shadow media players. It also
 * covers a paid chapter bought through spend and payment endpoints, the sleep timer, refetching a
 * bad bag, and the catalog's flags. setUp mounts shadow external storage, clears the current
 * user's download tasks for book 20001 and fetches its catalog, so each test starts with no tasks
 * and a stored catalog. Download progress is observed by polling tasks of type 1002 for status 5.
 */
package com.norveza.y4.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.android.app.AppContext;
import com.norveza.browser.jsapi.JsServiceDispatcher;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.model.bean.BookCatalogInfo;
import com.norveza.model.download.CatalogManager;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.source.BookSourceHandlerFactory;
import com.norveza.y4.source.SourceDataHandler;
import com.norveza.y4.NorvezaReadDataListenerImpl;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.audio.view.AudioFloatManager;
import com.norveza.y4.audio.view.AudioView;
import com.norveza.controller.main.R;
import com.norveza.start.Screens;
import com.norveza.y4.download.bean.ChapterDownloadTask;
import com.norveza.y4.download.core.DownloadChapterItem;
import com.norveza.y4.download.core.DownloadListener;
import com.norveza.y4.download.core.DownloadTask;
import com.norveza.y4.download.manager.ReadDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.PaymentEndpoints;
import backend.ReaderExtrasEndpoints;
import backend.SpendEndpoints;

/**
 * Audio books against the back-end stand-in's audio catalog and bags: a web page opening one,
 * the reader's chapter source, and downloading the free chapters as the reader asks for
 * them through its data listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBooksTest {
    /**
     * Every test works on this book, whose chapters here are 2000101, 2000102 and 2000103.
     */
    private static final String BOOK = "20001";
    private BackendServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = BackendServer.start(0);
        ReaderExtrasEndpoints.register(server);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external storage directory non-zero block counts so that space queries made
        // while downloading do not see an empty disk.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        uid = AccountManager.getInstance().getCurrentAccount().getUserId();
        // Clearing earlier tasks makes the counts in waitForBags and chapterIds start from zero.
        ReadDownloadManager.getInstance().removeTasks(uid, BOOK);
        // The catalog must come back non-null; storing it here is what lets a free chapter's bag
        // address come from the stored catalog.
        assertTrue(CatalogManager.fetchCatalogOnly(uid, BOOK, null) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until at least count tasks of download type 1002 have status 5, the value these tests
     * treat as finished. The list is rebuilt from scratch on every check so that no task is
     * counted twice.
     */
    private List<ChapterDownloadTask> waitForBags(int count) throws InterruptedException {
        final List<ChapterDownloadTask> done = new ArrayList<ChapterDownloadTask>();
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                done.clear();
                for (ChapterDownloadTask task : ReadDownloadManager.getInstance().getTasks(uid, BOOK, "1002")) {
                    if (task.getStatus() == 5) {
                        done.add(task);
                    }
                }
                return done.size() >= count;
            }
        });
        return done;
    }

    /** A web page's "openBook" call to the JS service "audio" opens the audio page on the book. */
    @Test
    public void webPageOpensTheAudioBook() {
        // A plain activity gives the bridge a context from which it can start the audio page.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        JsServiceDispatcher bridge = new JsServiceDispatcher();
        bridge.attachContext(page, null, null);
        // The JSON argument names the book and chapter 2000102; "cb" is passed through as the
        // callback name.
        bridge.exec("audio", "openBook", "cb", "{\"bid\":\"" + BOOK + "\",\"cid\":\"2000102\"}");
        // Idled so that work posted by the call runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), next.getComponent().getClassName());
        // The book travels as a Serializable extra under the key "bookinfo".
        Y4BookInfo book = (Y4BookInfo) next.getSerializableExtra("bookinfo");
        assertEquals(BOOK, book.getBookID());
    }

    /** The reader's chapter source of an audio book gives a paid chapter's bag from the server, a free one's from the stored catalog. */
    @Test
    public void audioSourceGivesEachChaptersBag() {
        Y4BookInfo book = new Y4BookInfo();
        book.setBookID(BOOK);
        // Sub-type 4 is what marks this book as audio for the factory.
        book.setBookSubType(4);
        SourceDataHandler source = BookSourceHandlerFactory.create(book, null);
        // The last argument is true for the paid chapter 2000103 and false for the free chapter
        // 2000101. Both must come back as a bag URL built from the server address, book, chapter
        // and user, in that order.
        ChapterContentBean paid = source.loadChapter(RuntimeEnvironment.getApplication(), uid, 0, BOOK, "2000103", true);
        assertEquals(server.getUrl() + "/audio/bag?bookId=20001&chapterId=2000103&userId=" + uid, paid.getChapterContent());
        ChapterContentBean local = source.loadChapter(RuntimeEnvironment.getApplication(), uid, 0, BOOK, "2000101", false);
        assertEquals(server.getUrl() + "/audio/bag?bookId=20001&chapterId=2000101&userId=" + uid, local.getChapterContent());
    }

    /** The free chapters from the chosen one on are fetched into the audio reader's files; paid ones are not. */
    @Test
    public void freeChaptersAreDownloadedAsBags() throws Exception {
        // openAudioPage registers 5000 ms media for each chapter and opens the page on 2000101.
        final AudioView view = openAudioPage();
        waitFor("first chapter", new Callable<Boolean>() {
            public Boolean call() {
                return view.isAudioPlaying();
            }
        });
        // The audio page's download button, on chapter 2000101.
        view.getChildAt(4).performClick();

        // Two finished bags are expected, 2000101 and 2000102, both free; 2000103 must still have
        // no local bag.
        List<ChapterDownloadTask> done = waitForBags(2);
        assertEquals(2, done.size());
        File bag = new File(AudioBagManager.getChapterFilePath(uid, BOOK, "2000102"));
        assertTrue(bag.length() > 0);
        assertTrue(AudioBagManager.isChapterValid(BOOK, uid, "2000101"));
        assertTrue(!AudioBagManager.hasLocalBag(uid, BOOK, "2000103"));
    }

    /** A bag that fails to play is fetched again from the address its download kept. */
    @Test
    public void badBagIsFetchedAgain() throws Exception {
        // Opening the download dialog for 2000102 with a null last argument queues that chapter's
        // bag, and the wait below lets it finish.
        new NorvezaReadDataListenerImpl().openDownloadDialog(BOOK, uid, "2000102", null);
        waitForBags(1);
        File bag = new File(AudioBagManager.getChapterFilePath(uid, BOOK, "2000102"));
        // The size is kept so that the refetch can be recognised by a matching length.
        long size = bag.length();
        assertTrue(bag.delete());

        // Reporting a play error for the chapter is what triggers the refetch.
        new NorvezaReadDataListenerImpl().onPlayDownloadedError(BOOK, uid, "2000102");
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return bag.length() == size;
            }
        });
        // Exactly one task with that chapter id must remain, so the refetch reused the chapter's
        // task instead of adding another.
        assertEquals(Collections.singletonList("2000102"), chapterIds());
    }

    private List<String> chapterIds() {
        List<String> ids = new ArrayList<String>();
        for (ChapterDownloadTask task : ReadDownloadManager.getInstance().getTasks(uid, BOOK, "1002")) {
            ids.add(task.getChapterId());
        }
        return ids;
    }

    /** The audio downloader refuses a task with no chapters, a chapter the server has no bag for, and any task offline. */
    @Test
    public void downloaderTellsWhyATaskCannotStart() throws Exception {
        // Error codes are collected in order: 1 for the task with no chapters, 3 for chapter 9999,
        // which has no bag on the server, and 2 for the offline attempt.
        final List<Integer> errors = new ArrayList<Integer>();
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onError(int errorCode, DownloadTask task) {
                errors.add(errorCode);
            }
        };
        AudioContentDownloaderImpl downloader = new AudioContentDownloaderImpl(RuntimeEnvironment.getApplication());
        DownloadTask empty = new DownloadTask();
        empty.setUserId(uid);
        empty.setBookId(BOOK);
        // The empty task has neither a download type nor a chapter list set.
        downloader.download(empty, listener);

        DownloadChapterItem unknown = new DownloadChapterItem();
        unknown.setChapterId("9999");
        DownloadTask task = new DownloadTask();
        task.setUserId(uid);
        task.setBookId(BOOK);
        task.setDownloadType("1002");
        task.setChapterList(Collections.singletonList(unknown));
        downloader.download(task, listener);
        // The unknown chapter's error arrives asynchronously, so both errors are waited for before
        // the device goes offline.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return errors.size() >= 2;
            }
        });

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The offline error is asserted with no wait, so it has to be reported before download
        // returns.
        downloader.download(task, listener);
        assertEquals(Arrays.asList(1, 3, 2), errors);
    }
    /**
     * Wraps a Callable as a condition; an exception thrown by the check becomes an AssertionError
     * carrying the label, so a failure names what was being awaited.
     */
    private void waitFor(String what, Callable<Boolean> done) throws Exception {
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                try {
                    return done.call();
                } catch (Exception e) {
                    throw new AssertionError(what, e);
                }
            }
        });
    }

    private AudioView openAudioPage() {
        for (String cid : new String[] {"2000101", "2000102", "2000103"}) {
            // Each chapter URL gets a media info of 5000 ms so that the shadow player can play it;
            // the URL must match, character for character, the one the audio source builds.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getUrl() + "/audio/bag?bookId=" + BOOK + "&chapterId=" + cid + "&userId=" + uid),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByType(shelf, uid, BOOK, "2000101", "777");
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        AudioActivity page = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        // The AudioView is taken as the first child of the activity's content frame.
        return (AudioView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opening an audio book plays its bookmark's chapter, then goes on to the next one; the play button pauses it. */
    @Test
    public void audioPagePlaysTheBookChapterAfterChapter() throws Exception {
        // A book opened for the first time: its catalog comes from the server.
        BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(BOOK, null, uid);
        final AudioView view = openAudioPage();
        waitFor("first chapter", new Callable<Boolean>() {
            public Boolean call() {
                return view.isAudioPlaying();
            }
        });
        assertEquals("2000101", AudioFloatManager.getInstance().getCid());

        // 5100 ms runs past the 5000 ms length of the first chapter, so playback reaches its end
        // and moves on.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        waitFor("next chapter", new Callable<Boolean>() {
            public Boolean call() {
                return view.isAudioPlaying() && "2000102".equals(AudioFloatManager.getInstance().getCid());
            }
        });
        // Child 0 of the view shows the chapter title, which must now be the second chapter's.
        assertEquals("第二章 风暴", ((TextView) view.getChildAt(0)).getText().toString());

        // Child 1 is the play button; clicking it pauses playback and switches its label to the
        // play text.
        view.getChildAt(1).performClick();
        assertTrue(!view.isAudioPlaying());
        assertEquals("播放", ((TextView) view.getChildAt(1)).getText().toString());
    }

    /** A paid chapter (2000103, sold with the book) goes to the reader's purchase, not to the player; bought with the money the test gives, it plays. */
    @Test
    public void aPaidChapterGoesToThePurchaseAndPlaysOnceBought() throws Exception {
        Screens.startUp();
        SpendEndpoints spend = SpendEndpoints.register(server);
        PaymentEndpoints.register(server);
        // The user starts with a balance of 20 and must end with 12, so buying chapter 2000103
        // costs 8.
        spend.setBalance("8000001", 20);
        Screens.logIn("8000001", "13800138000", "20");
        // The media is registered for the URL carrying the buying user's id, because that user's
        // page is the one that plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getUrl() + "/audio/bag?bookId=" + BOOK
                + "&chapterId=2000103&userId=8000001"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ReadEntryLauncher.openBookByType(shelf, "8000001", BOOK, "2000103", "777");
        AudioActivity page = Robolectric.buildActivity(AudioActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        final AudioView view = (AudioView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the order dialog with its pay view is showing; the player must still be
        // stopped at that point.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        assertTrue(!view.isAudioPlaying());
        // Clicking pay buys the chapter with the balance, and playback of 2000103 must follow.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_order_pay).performClick();
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return view.isAudioPlaying() && "2000103".equals(AudioFloatManager.getInstance().getCid());
            }
        });
        assertEquals(12, spend.getBalance("8000001"));
    }

    /** The sleep timer stops at the chapter's end; a downloaded bag that cannot be played is reported and fetched again. */
    @Test
    public void timerStopsAtChapterEndAndABadBagIsFetchedAgain() throws Exception {
        new NorvezaReadDataListenerImpl().openDownloadDialog(BOOK, uid, "2000102", null);
        waitForBags(1);
        final File bag = new File(AudioBagManager.getChapterFilePath(uid, BOOK, "2000102"));
        final long size = bag.length();
        // A modified time of 0 marks this copy, so that the refetch can be detected by a non-zero
        // time.
        assertTrue(bag.setLastModified(0));
        // Playing from this file path makes the shadow player throw an IOException, so the
        // downloaded bag cannot be played.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bag.getPath()), new IOException("bad bag"));
        final AudioView view = openAudioPage();
        waitFor("first chapter", new Callable<Boolean>() {
            public Boolean call() {
                return view.isAudioPlaying();
            }
        });
        // Child 3 is the timer button: choosing fifteenstop sets its label, and the second choice,
        // currentstop, switches it to stopping at the end of the chapter.
        view.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.fifteenstop).performClick();
        assertEquals("15分钟后", ((TextView) view.getChildAt(3)).getText().toString());
        view.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.currentstop).performClick();
        assertTrue(view.isTimeCounting());
        // 5100 ms runs past the 5000 ms chapter, so the timer stops playback at its end and the
        // audio_timer_end toast shows.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertTrue(!view.isAudioPlaying());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.audio_timer_end), ShadowToast.getTextOfLatestToast());

        // Pressing play again must lead to the audio_play_failed toast, and then to the bag being
        // fetched anew, with a fresh modified time and the same length as before.
        view.getChildAt(1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.audio_play_failed), ShadowToast.getTextOfLatestToast());
        waitFor("bag fetched again", new Callable<Boolean>() {
            public Boolean call() {
                return bag.lastModified() != 0 && bag.length() == size;
            }
        });
    }

    /** The audio catalog keeps the book's cover state apart from its read-open flag. */
    @Test
    public void audioCatalogKeepsTheCoverStateApartFromTheReadOpenFlag() {
        // A read-hide state of 1 next to a cover-hide state of "0" shows that the two values are
        // kept apart.
        BookCatalogInfo catalog = CatalogManager.getChapterInfoForRead(uid, BOOK, null);
        assertEquals(1, catalog.getReadHideState());
        assertEquals("0", catalog.getCoverHideState());
    }
}
