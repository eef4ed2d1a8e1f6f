/*
 * Runs the comic reader end to end under Robolectric. A BackendServer is started in setUp and
 * stopped in tearDown, and the main screen is launched against it. Each test saves a bookmark for
 * comic 30001 through BookshelfManager and lets ReadEntryLauncher record the reader's intent from
 * the main activity. It then builds ReadActivity from that intent and pumps the looper, redrawing
 * each time, until the pager, list or purchase page reaches the state it checks. Touch input is
 * made of MotionEvents dispatched straight to the pager or list. open() needs setUp to have run,
 * because it reads the intent the main activity started.
 */
package com.norveza.y4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.DownloadFileManager;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.y4.ReadActivity;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.comics.view.ComicPurchasePage;
import com.norveza.y4.common.contants.PageTurningMode;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.view.SettingTopView;

import org.junit.After;
import org.junit.Before;
import com.norveza.y4.listener.OnReadViewEventListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Comic 30001 opened from the shelf shows its chapters' pictures in the reader's
 * pager, turns into the next chapter past the last page, keeps its place, and shows the purchase
 * page of its paid chapter 3.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicReaderTest {

    /**
     * Created in setUp and stopped in tearDown, so each test talks to a server of its own.
     */
    private BackendServer server;
    /**
     * The main screen; open() uses it to start the reader and reads its next started intent back.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // The main screen must exist before any reader is opened, since open() starts from it.
        main = StartProgram.launchToMainScreen(server);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is stopped either way.
        server.stop();
    }

    /** The shelf's mark of comic 30001 at the chapter. */
    private static BookMarkInfo mark(String chapterId) {
        BookMarkInfo mark = new BookMarkInfo();
        // Every field but the chapter is fixed, so marks made in different tests name the same
        // book. The user id is read when mark() is called, so it follows whoever is logged in at
        // that moment; the purchase test logs in first for that reason.
        mark.setBookType(9);
        mark.setBookId("30001");
        mark.setUserId(AccountUtils.getUserId());
        mark.setBookName("星河小猫");
        mark.setChapterId(chapterId);
        mark.setBookClass("666");
        mark.setFormat("1");
        return mark;
    }

    /** Opens the mark's book as the shelf does, with the mark on the shelf. */
    private ActivityController<ReadActivity> open(BookMarkInfo mark) {
        // Putting the mark on the shelf first lets the first test read the same record back by
        // book id after the reader closes.
        BookshelfManager.getInstance().saveBookMark(mark, false, 0);
        // Robolectric does not launch the started activity. It only records the intent, which the
        // next line picks up.
        ReadEntryLauncher.openBookNoPrivilege(main, mark, -1);
        // setup() drives the new activity through create, start, resume and visible, so its views
        // are laid out before any waiting starts.
        return Robolectric.buildActivity(ReadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Runs the looper (and draws, which moves a settling pager on) until the condition holds. */
    private static void await(final View root, final Screens.Condition condition) throws InterruptedException {
        // Each check first draws the whole decor view into an offscreen bitmap of its size.
        // Drawing calls computeScroll, which moves a settling pager's scroller on; without it
        // scrollX would never reach the target. The root must already have a non-zero size, or
        // createBitmap throws.
        Screens.waitFor(50, new Screens.Condition() {
            @Override
            public boolean met() {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                return condition.met();
            }
        });
    }

    /** A finger drawn from right to left across the pager. */
    private static void swipeToNext(ViewPager pager) {
        // The finger moves at half height from 90% to 10% of the width, a leftward travel of 80%,
        // well past half a page.
        float y = pager.getHeight() / 2f;
        float[] xs = {0.9f, 0.7f, 0.5f, 0.3f, 0.1f};
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pager.getWidth() * xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Move times are 10, 20, 30 and 40 ms, so the velocity tracker sees one steady
            // leftward motion.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, pager.getWidth() * xs[i], y, 0));
        }
        // The finger lifts at 60 ms where the last move ended, so lifting adds no distance.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, pager.getWidth() * xs[4], y, 0));
    }

    private static boolean showsBitmap(ViewPager pager) {
        // Only the pager's first child view is looked at, in child order rather than by current
        // item.
        View page = pager.getChildAt(0);
        ImageView image = Screens.findShown(page, ImageView.class);
        // True only once that child's shown ImageView holds a BitmapDrawable. No drawable, or a
        // drawable of another type, counts as not yet shown.
        return image != null && image.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void aComicShowsItsPicturesAndTurnsIntoTheNextChapterWhereItResumes() throws Exception {
        // Chapter 3000101 is where the reading starts.
        ActivityController<ReadActivity> controller = open(mark("3000101"));
        final ReadActivity reader = controller.get();
        final View root = reader.getWindow().getDecorView();
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = Screens.find(root, ViewPager.class);
                // The catalog must also have loaded before the swipes below carry the reader into
                // the next chapter.
                return pager != null && showsBitmap(pager) && reader.mReaderModel.getCatalogItems() != null;
            }
        });
        assertFalse(reader.isFinishing());
        final ViewPager pager = Screens.find(root, ViewPager.class);
        // The first chapter has two pictures here, one pager item each.
        assertEquals(2, pager.getAdapter().getCount());
        // A tap on the picture opens the reader's menu.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger lifts 50 ms after going down, at the same point, so the touch counts as a tap
        // and not a drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Runs the click handling posted to the main looper, so the menu dialog is showing when it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertNotNull(Screens.find(menu.getWindow().getDecorView(), SettingTopView.class));
        // The menu is dismissed before swiping, so the swipes reach the pager with no dialog
        // showing.
        menu.dismiss();

        // First swipe: item 0 to item 1. The pager has settled once scrollX equals one pager
        // width, which is where item 1 begins.
        swipeToNext(pager);
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                return pager.getScrollX() == pager.getWidth();
            }
        });
        // Second swipe goes past the last picture. The reader loads chapter 3000102, the pager
        // then has 3 items, and it must show a picture again.
        swipeToNext(pager);
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                return "3000102".equals(reader.mReaderModel.getCurrentChapter().getCid())
                        && pager.getAdapter().getCount() == 3 && showsBitmap(pager);
            }
        });
        // The new chapter opens at its first picture.
        assertEquals(0, pager.getCurrentItem());
        // Moves to item 1 of chapter 3000102, so that is the place to be found on reopening.
        swipeToNext(pager);
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                return pager.getScrollX() == pager.getWidth();
            }
        });
        // The reader is finished and taken through pause, stop and destroy before the shelf's mark
        // is read back.
        reader.finish();
        controller.pause().stop().destroy();

        BookMarkInfo mark = BookshelfManager.getInstance().getBookMark("30001");
        // The mark now names the chapter left in, not the one the test opened with.
        assertEquals("3000102", mark.getChapterId());
        // Reopening from the kept mark must land on 3000102 with 3 items at item 1, the picture
        // reached before leaving.
        final ReadActivity again = open(mark).get();
        final View root2 = again.getWindow().getDecorView();
        await(root2, new Screens.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = Screens.find(root2, ViewPager.class);
                return pager != null && pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 1;
            }
        });
        // Never downloaded: the catalog's download state says nothing.
        again.onClick(OnReadViewEventListener.ClickAction.MENU);
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the catalog from the menu's bottom bar.
        ShadowDialog.getLatestDialog().findViewById(R.id.y4_view_menu_bottom_catalog_lin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) again.findViewById(R.id.y4_view_catalog_status)).getText().toString());
    }

    @Test
    public void aDownloadedChapterShowsItsPagesFromItsFolder() throws Exception {
        // The chapter as a download unzips it: page n is n.png, here pictures of 7 by 9 pixels.
        File dir = new File(DownloadFileManager.getChapterUnzipDir("30001", AccountUtils.getUserId(), "3000101"));
        // mkdirs builds the whole unzip path; its boolean result is not checked.
        dir.mkdirs();
        // Pages 1 and 2, one file for each of the two pictures of chapter 3000101.
        for (int page = 1; page <= 2; page++) {
            FileOutputStream out = new FileOutputStream(new File(dir, page + ".png"));
            // For PNG the quality argument 100 has no effect, because the format is lossless.
            Bitmap.createBitmap(7, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        final ReadActivity reader = open(mark("3000101")).get();
        final View root = reader.getWindow().getDecorView();
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = Screens.find(root, ViewPager.class);
                return pager != null && showsBitmap(pager);
            }
        });
        ImageView image = Screens.findShown(Screens.find(root, ViewPager.class).getChildAt(0), ImageView.class);
        assertEquals("file://" + new File(dir, "1.png").getPath(), image.getTag());
        // Width 7 is the width written above, so the shown bitmap was decoded from that file at
        // its own size.
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void inScrollModeTheChapterIsAListScrolledOnIntoTheNextChapter() throws Exception {
        // The mode is saved as its ordinal before opening, so the reader starts in the list form
        // instead of the pager.
        ReadSettings.getInstance(main).getSettingsData().savePageTurningMode(PageTurningMode.MODE_SCROLL.ordinal());
        final ReadActivity reader = open(mark("3000101")).get();
        final View root = reader.getWindow().getDecorView();
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                ListView list = Screens.find(root, ListView.class);
                // Beyond the list having rows, the first row's pv_comic_scroll image must hold a
                // decoded picture.
                return list != null && list.getChildCount() > 0 && reader.mReaderModel.getCatalogItems() != null
                        && ((ImageView) list.getChildAt(0).findViewById(R.id.pv_comic_scroll)).getDrawable() instanceof BitmapDrawable;
            }
        });
        final ListView list = Screens.find(root, ListView.class);
        // Two rows, one for each picture of the first chapter.
        assertEquals(2, list.getAdapter().getCount());

        // Three upward drags, each from 90% to 10% of the list's height over 1.5 s. Idling after
        // each lets the scroll and any loading it posts run before the next drag.
        for (int i = 0; i < 3; i++) {
            float x = list.getWidth() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, list.getHeight() * 0.9f, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, x, list.getHeight() * 0.5f, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x, list.getHeight() * 0.1f, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, x, list.getHeight() * 0.1f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                // Reaching chapter 3000102 adds its rows, so the adapter then counts 3.
                return "3000102".equals(reader.mReaderModel.getCurrentChapter().getCid()) && list.getAdapter().getCount() == 3;
            }
        });
    }

    @Test
    public void switchingToScrollModeAndBackShowsThePagerAgain() throws Exception {
        final ReadActivity reader = open(mark("3000101")).get();
        final View root = reader.getWindow().getDecorView();
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = Screens.find(root, ViewPager.class);
                return pager != null && showsBitmap(pager);
            }
        });
        // The mode is changed on the open reader rather than through saved settings.
        reader.changeTurnPageMode(PageTurningMode.MODE_SCROLL);
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                return Screens.findShown(root, ListView.class) != null;
            }
        });
        // Back to the smooth mode: a shown pager must again display a picture.
        reader.changeTurnPageMode(PageTurningMode.MODE_SMOOTH);
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                ViewPager pager = Screens.findShown(root, ViewPager.class);
                return pager != null && showsBitmap(pager);
            }
        });
        // The list must no longer be shown once the pager is back.
        assertEquals(null, Screens.findShown(root, ListView.class));
    }

    @Test
    public void inLandscapeThePaidChapterShowsThePurchasePage() throws Exception {
        // The landscape qualifier is added before opening, so the reader is created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        // Chapter 3000103 is the paid chapter.
        final ReadActivity reader = open(mark("3000103")).get();
        final View root = reader.getWindow().getDecorView();
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                return Screens.findShown(root, ComicPurchasePage.class) != null && reader.mReaderModel.getCatalogItems() != null;
            }
        });
        assertFalse(reader.isFinishing());
    }

    @Test
    public void thePaidChapterShowsThePurchasePageWhoseButtonOpensThePayment() throws Exception {
        // Logged in before mark() is called, so the mark and the purchase page use this account.
        Screens.logIn("8000001", "13800138000", "30");
        final ReadActivity reader = open(mark("3000103")).get();
        final View root = reader.getWindow().getDecorView();
        await(root, new Screens.Condition() {
            @Override
            public boolean met() {
                ComicPurchasePage page = Screens.findShown(root, ComicPurchasePage.class);
                // The page can be shown before its price is filled in, so the test waits for
                // non-empty price text.
                return page != null && ((TextView) page.findViewById(R.id.price_text)).getText().length() > 0;
            }
        });
        ComicPurchasePage page = Screens.findShown(root, ComicPurchasePage.class);
        assertEquals("价格：5书豆", ((TextView) page.findViewById(R.id.price_text)).getText().toString());

        // Buy is tapped only after the account info reports 5 chapter coupons, the count the
        // payment dialog is checked against below.
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                return AccountManager.getInstance().getUserInfo().getChapterCouponNum() == 5;
            }
        });
        page.findViewById(R.id.first_buy_button).performClick();
        Screens.waitFor(100, new Screens.Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Waits for a showing dialog that contains the order-pay view, not just any latest
                // dialog.
                return d != null && d.isShowing() && d.findViewById(R.id.view_dialog_order_pay) != null;
            }
        });
        // The dialog counts the member chapters of the reading account (spend.json: 5), as the
        // comic's privilege answer gives them.
        assertNotNull(Screens.findTextContaining(Screens.laidOut(ShadowDialog.getLatestDialog().getWindow().getDecorView()),
                "会员特权可免费读 5 章"));
    }
}
