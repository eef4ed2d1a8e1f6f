package com.norveza.writer;

import static com.norveza.start.Screens.findText;
import static com.norveza.start.Screens.laidOut;
import static com.norveza.start.Screens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.NorvezaDatabaseHelper;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.database.model.WriterChapterInfo;
import com.norveza.model.bean.gson.WriterMainBookListBean;
import com.norveza.service.ConnectionChangeReceiver;
import com.norveza.start.Screens;
import com.norveza.start.StartProgram;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.contribute.WriterMainBookListLoader;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.writer.edit.WriterEditModel;
import com.norveza.writer.read.ChapterPreviewActivity;
import com.norveza.writer.read.WriterPrefs;
import com.norveza.writer.writerlist.WriterCatalogActivity;
import com.norveza.writer.writerlist.WriterChapterMenuConfig;
import com.norveza.writer.writerlist.WriterTrashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An author's works after the editor: offline sync, catalog, preview and recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class WriterWorksTest {

    private BackendServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // The works tables outlive a test in this JVM: each test starts from a device with no works.
        ConnectionSource db = NorvezaDatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getConnectionSource();
        TableUtils.clearTable(db, WriterBookInfo.class);
        TableUtils.clearTable(db, WriterChapterInfo.class);
        main = StartProgram.launchToMainScreen(server);
        logIn("8000003", "13800138003");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A book saved in the editor is sent to the author server when Wi-Fi comes back, and gets its id. */
    @Test
    public void savedBookIsSyncedWhenWifiReturns() throws Exception {
        WriterBookInfoBean book = writeBook("北方的河", "第一章", "河水向东流去。");
        syncOnWifi(book);
        WriterBookInfoBean synced = WriterBookDao.getBookBean(book.getLocalId());
        assertFalse(TextUtils.isEmpty(synced.getBookId()));
        assertEquals(0, synced.getModifyFlag() & 1);
    }

    /** A chapter sent when Wi-Fi came back is no longer waiting for upload, so it is not sent again. */
    @Test
    public void aSyncedChapterIsNoLongerPending() throws Exception {
        WriterBookInfoBean book = writeBook("南方的山", "第一章", "山很高。");
        syncOnWifi(book);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return WriterBookDao.getWriterChapters(book.getLocalId()).get(0).getModifyFlag() == 0;
            }
        });
        assertTrue(WriterBookDao.getChapterList().isEmpty());
    }

    /** The first sync keeps the book's creation time in seconds, as saving it stored it. */
    @Test
    public void theFirstSyncKeepsTheCreationTimeInSeconds() throws Exception {
        WriterBookInfoBean book = writeBook("西边的云", "第一章", "云很白。");
        syncOnWifi(book);
        assertTrue(WriterBookDao.getBookBean(book.getLocalId()).getcTime() <= System.currentTimeMillis() / 1000);
    }

    /** The book's catalog lists its draft chapter; its menu's "preview" shows the chapter's text. */
    @Test
    public void draftChapterIsPreviewedFromTheBooksCatalog() throws Exception {
        WriterBookInfoBean book = writeBook("山海经注", "序章", "昆仑之丘，是实惟帝之下都。");
        WriterCatalogActivity.start(main, book.getLocalId(), book.getBookId(), book.getBookName());
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        openChapterMenu(catalog, "序章");
        choose(menuText(WriterChapterMenuConfig.ACTION_PREVIEW));
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ChapterPreviewActivity.class.getName(), intent.getComponent().getClassName());
        ChapterPreviewActivity page = Robolectric.buildActivity(ChapterPreviewActivity.class, intent).setup().get();
        assertNotNull(await(page, "昆仑之丘，是实惟帝之下都。"));
        assertNotNull(findText(laidOut(page), "山海经注"));
    }

    /** Tapping a draft's row in the book's catalog opens the chapter in the editor. */
    @Test
    public void tappingADraftOpensItInTheEditor() throws Exception {
        WriterBookInfoBean book = writeBook("桃花源记", "第一段", "晋太元中，武陵人捕鱼为业。");
        WriterCatalogActivity.start(main, book.getLocalId(), book.getBookId(), book.getBookName());
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        chapterRow(catalog, "第一段").performClick();
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        WriterEditActivity editor = Robolectric.buildActivity(WriterEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("晋太元中，武陵人捕鱼为业。", ((EditText) editor.findViewById(R.id.edit_content)).getText().toString());
    }

    /** A draft of a book not yet on the server, put in the recycle bin from the catalog, shows in the bin with its time and is restored from there. */
    @Test
    public void draftPutInTheBinIsRestoredFromTheBin() throws Exception {
        WriterBookInfoBean book = writeBook("归园田居", "其一", "少无适俗韵，性本爱丘山。");
        WriterCatalogActivity.start(main, book.getLocalId(), book.getBookId(), book.getBookName());
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        openChapterMenu(catalog, "其一");
        choose(menuText(WriterChapterMenuConfig.ACTION_DELETE));
        choose(catalog.getString(R.string.delete_select));
        int chapterId = WriterBookDao.getWriterChapters(book.getLocalId()).get(0).getLocalChapterId();
        awaitStatus(book.getLocalId(), 102);

        WriterTrashActivity.startTrash(main);
        WriterTrashActivity bin = Robolectric.buildActivity(WriterTrashActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View row = await(bin, "其一");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // The row shows when the chapter was edited, and its "more" icon is seen.
        assertFalse(((TextView) row.findViewById(R.id.trash_writeTime_text)).getText().toString().startsWith("1970"));
        assertTrue(row.findViewById(R.id.action_more_icon).getHeight() > 0);
        row.findViewById(R.id.action_more_icon).performClick();
        choose(bin.getString(R.string.trash_restore));
        awaitStatus(book.getLocalId(), 101);
        assertEquals(chapterId, WriterBookDao.getWriterChapters(book.getLocalId()).get(0).getLocalChapterId());
    }

    /** A serialised work's draft, never named to the server, deleted from the work's catalog is in the bin, and 恢复 brings it back. */
    @Test
    public void aDraftDeletedFromAWorksCatalogIsRestoredFromTheBin() throws Exception {
        logIn("8000001", "13800138000");
        final WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookId("w2002");
        book.setBookName("夜航船");
        WriterBookDao.saveBook(book);
        WriterCatalogActivity.start(main, book.getLocalId(), "w2002", "夜航船");
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        awaitCatalog(book.getLocalId());
        assertNotNull(findText(laidOut(catalog), catalog.getString(R.string.writer_bookstate_update)));

        // 添加目录 opens the editor, where the draft is saved (保存); the editor's result has the
        // catalog read it back, its name not sent to the server.
        await(catalog, catalog.getString(R.string.add_catalog)).performClick();
        Intent edit = shadowOf(catalog).getNextStartedActivity();
        WriterEditActivity editor = Robolectric.buildActivity(WriterEditActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.edit_chapter)).setText("第一章 夜渡");
        ((EditText) editor.findViewById(R.id.edit_content)).setText("船在夜里出发。");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(catalog).receiveResult(edit, Activity.RESULT_OK, new Intent());
        openChapterMenu(catalog, "第一章 夜渡");
        choose(menuText(WriterChapterMenuConfig.ACTION_DELETE));
        choose(catalog.getString(R.string.delete_select));
        awaitStatus(book.getLocalId(), 102);

        WriterTrashActivity.startTrash(main);
        WriterTrashActivity bin = Robolectric.buildActivity(WriterTrashActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View row = await(bin, "《夜航船》");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.action_more_icon).performClick();
        choose(bin.getString(R.string.trash_restore));
        awaitStatus(book.getLocalId(), 101);
        // The author server takes the restore: the chapter's changes are cleared.
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return WriterBookDao.getWriterChapters(book.getLocalId()).get(0).getModifyFlag() == 0;
            }
        });
    }

    /** The recycle bin lists the writer's chapter binned on the author server. */
    @Test
    public void aChapterInTheCloudBinIsListed() throws Exception {
        logIn("8000001", "13800138000");
        WriterTrashActivity.startTrash(main);
        WriterTrashActivity bin = Robolectric.buildActivity(WriterTrashActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(await(bin, "没寄出的信"));
    }

    /** A writer's chapter deleted for good from the recycle bin is not in the bin when it is opened again. */
    @Test
    public void aChapterDeletedForGoodStaysOutOfTheBin() throws Exception {
        logIn("8000001", "13800138000");
        // The device has the writer's work, as the works page keeps it.
        WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookId("w2001");
        book.setBookName("山间来信");
        WriterBookDao.saveBook(book);
        WriterTrashActivity.startTrash(main);
        WriterTrashActivity bin = Robolectric.buildActivity(WriterTrashActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View row = await(bin, "没寄出的信");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.action_more_icon).performClick();
        choose(bin.getString(R.string.trash_delete));
        choose(bin.getString(R.string.delete_forever));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        WriterTrashActivity.startTrash(main);
        WriterTrashActivity again = Robolectric.buildActivity(WriterTrashActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View list = again.findViewById(R.id.act_trash);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return list.getVisibility() != View.VISIBLE;
            }
        });
        assertNull(findText(laidOut(again), "没寄出的信"));
    }

    /** A chapter binned on the device, not yet sent, leaves its unbound work unbound when the bin is opened. */
    @Test
    public void openingTheBinKeepsAnUnboundWorkUnbound() throws Exception {
        final WriterBookInfoBean book = writeBook("东篱集", "第一章", "采菊东篱下。");
        syncOnWifi(book);
        WriterChapterInfoBean chapter = WriterBookDao.getWriterChapters(book.getLocalId()).get(0);
        chapter.setStatus(102);
        chapter.setModifyFlag(0x100000);
        WriterBookDao.saveChapter(chapter);
        final long before = WriterBookDao.getBookBean(book.getLocalId()).getUTime();
        WriterTrashActivity.startTrash(main);
        Robolectric.buildActivity(WriterTrashActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return WriterBookDao.getBookBean(book.getLocalId()).getUTime() != before;
            }
        });
        assertNull(WriterBookDao.getBookBean(book.getLocalId()).getBindBookId());
    }

    /** A book's catalog keeps the state, class and tags that the book was sent with (连载中, 都市、悬疑). */
    @Test
    public void theCatalogShowsTheBooksStateAndLabels() throws Exception {
        WriterBookInfoBean book = namedBook("北岸来信");
        book.setState(1);
        book.setClassId(106);
        book.setTags("5");
        WriterEditModel marks = new WriterEditModel();
        marks.markBookTagsModified(book);
        marks.markBookStateModified(book);
        WriterBookDao.saveBook(book);
        syncOnWifi(book);
        WriterCatalogActivity.start(main, book.getLocalId(), WriterBookDao.getBookBean(book.getLocalId()).getBookId(), "北岸来信");
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(await(catalog, "都市、悬疑"));
        assertNotNull(findText(laidOut(catalog), catalog.getString(R.string.writer_bookstate_update)));
        assertEquals(1, WriterBookDao.getBookBean(book.getLocalId()).getState());
    }

    /** A new book whose writer never set its state is serialised (连载中) in its catalog. */
    @Test
    public void aNewBooksCatalogShowsItSerialised() throws Exception {
        WriterBookInfoBean book = namedBook("南岸来信");
        syncOnWifi(book);
        WriterCatalogActivity.start(main, book.getLocalId(), WriterBookDao.getBookBean(book.getLocalId()).getBookId(), "南岸来信");
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        awaitCatalog(book.getLocalId());
        assertNotNull(findText(laidOut(catalog), catalog.getString(R.string.writer_bookstate_update)));
        assertEquals(1, WriterBookDao.getBookBean(book.getLocalId()).getState());
    }

    /** A book sent to the author server is in the works list that the writer home asks it for. */
    @Test
    public void aSentBookIsInTheWritersWorksList() throws Exception {
        logIn("8000001", "13800138000");
        syncOnWifi(namedBook("北岸来信"));
        List<String> names = new ArrayList<String>();
        for (WriterMainBookListBean.BookCover book : new WriterMainBookListLoader().loadMainBookList().data.bookList) {
            names.add(book.bookName);
        }
        assertEquals(Arrays.asList("山间来信", "夜航船", "北岸来信"), names);
    }

    /** A published chapter whose text the device lacks opens in the editor with the server's text. */
    @Test
    public void aServerChapterOpensInTheEditorWithTheServersText() throws Exception {
        logIn("8000001", "13800138000");
        WriterBookInfoBean book = new WriterBookInfoBean();
        book.setBookId("w2001");
        book.setBookName("山间来信");
        WriterBookDao.saveBook(book);
        WriterCatalogActivity.start(main, book.getLocalId(), "w2001", "山间来信");
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        openChapterMenu(catalog, "第一封信");
        choose(catalog.getString(R.string.write_dialog_edit));
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(WriterEditActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WriterEditActivity> editor = Robolectric.buildActivity(WriterEditActivity.class, intent).setup();
        EditText content = (EditText) editor.get().findViewById(R.id.edit_content);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return content.getText().toString().contains("《山间来信》第一封信，第1段。");
            }
        });
        assertTrue(content.getText().toString().contains("《山间来信》第一封信，第1段。"));
        editor.pause().stop().destroy();
    }

    /** With the server's PC switch on (the start's online config), the editor offers writing on a PC. */
    @Test
    public void theEditorOffersWritingOnAPc() throws Exception {
        WriterEditActivity.startForNewWriter(main);
        WriterEditActivity editor = Robolectric.buildActivity(WriterEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(editor.getBdActionBar().findMenuItem(R.id.writer_edit_writer_pc));
    }

    /** "publish" on a draft asks first for the author's protocol, which can be agreed only once its page has loaded. */
    @Test
    public void publishingADraftAsksForTheProtocolFirst() throws Exception {
        WriterBookInfoBean book = writeBook("春江花月夜", "上篇", "春江潮水连海平，海上明月共潮生。");
        WriterCatalogActivity.start(main, book.getLocalId(), book.getBookId(), book.getBookName());
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        openChapterMenu(catalog, "上篇");
        choose(menuText(WriterChapterMenuConfig.ACTION_RELEASE));
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        assertEquals(WriterProtocolActivity.class.getName(), intent.getComponent().getClassName());
        WriterProtocolActivity protocol = Robolectric.buildActivity(WriterProtocolActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox box = (CheckBox) protocol.findViewById(R.id.confirm_checkbox);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(protocol.getString(R.string.protocol_tips_read_all), ShadowToast.getTextOfLatestToast());

        protocol.onWebLoadSuccess();
        box.performClick();
        protocol.findViewById(R.id.confirm_button).performClick();
        assertTrue(WriterPrefs.isProtocolAgreed(protocol, "8000003"));
        assertTrue(protocol.isFinishing());
    }

    /** "publish" from the catalog under a book name that another work holds asks for a new name. */
    @Test
    public void publishingUnderATakenNameAsksForAnotherName() throws Exception {
        WriterBookInfoBean book = namedBook("山间来信");
        WriterPrefs.setProtocolAgreed(main, "8000003", true);
        WriterCatalogActivity.start(main, book.getLocalId(), book.getBookId(), book.getBookName());
        WriterCatalogActivity catalog = Robolectric.buildActivity(WriterCatalogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        openChapterMenu(catalog, "第一章");
        choose(menuText(WriterChapterMenuConfig.ACTION_RELEASE));
        assertNotNull(Screens.awaitDialog(catalog.getString(R.string.writer_book_name_repeat)));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(catalog.isFinishing());
    }

    /** Waits until the catalog has stored the author server's answer (its rTime), and for the screen to show it. */
    private static void awaitCatalog(final int localBookId) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return WriterBookDao.getBookBean(localBookId).getrTime() != 0;
            }
        });
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitStatus(int localBookId, int status) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return WriterBookDao.getWriterChapters(localBookId).get(0).getStatus() == status;
            }
        });
        assertEquals(status, WriterBookDao.getWriterChapters(localBookId).get(0).getStatus());
    }

    /** Long-presses a chapter's row in the author's catalog. */
    private static void openChapterMenu(Activity catalog, String chapter) throws InterruptedException {
        chapterRow(catalog, chapter).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View chapterRow(Activity catalog, String chapter) throws InterruptedException {
        View row = await(catalog, chapter);
        while (!(row.getParent() instanceof AdapterLinearLayout)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static String menuText(String key) {
        for (ActionDialogItem item : WriterChapterMenuConfig.getMenuItems(101)) {
            if (key.equals(item.getKey())) {
                return item.getText();
            }
        }
        throw new AssertionError(key);
    }

    /** Taps the item or button of that text in the dialog on top. */
    private static void choose(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView item = findText(laidOut(dialog.getWindow().getDecorView()), text);
        assertNotNull(text, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View await(Activity activity, String text) throws InterruptedException {
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return findText(laidOut(activity), text) != null;
            }
        });
        TextView found = findText(laidOut(activity), text);
        assertNotNull(text, found);
        return found;
    }

    /** Lets the program see Wi-Fi come back, and waits until the book has its server id and its modify flag is cleared. */
    private static void syncOnWifi(WriterBookInfoBean book) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectionChangeReceiver.ACTION_CONNECTIVITY_CHANGE).setPackage(app.getPackageName()));
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return !TextUtils.isEmpty(WriterBookDao.getBookBean(book.getLocalId()).getBookId())
                        && (WriterBookDao.getBookBean(book.getLocalId()).getModifyFlag() & 1) == 0;
            }
        });
    }

    /** A book written in the editor whose name goes to the server, as publishing marks it (WriterEditActivity.prepareBook). */
    private WriterBookInfoBean namedBook(String name) throws Exception {
        WriterBookInfoBean book = writeBook(name, "第一章", "北岸的风很大。");
        new WriterEditModel().markBookNameModified(book);
        WriterBookDao.saveBook(book);
        return book;
    }

    /** Opens the editor the way the browser's "write" menu does, writes a book and saves it. */
    private WriterBookInfoBean writeBook(String name, String chapter, String text) throws Exception {
        WriterEditActivity.startForNewWriter(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WriterEditActivity editor = Robolectric.buildActivity(WriterEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.edit_title)).setText(name);
        ((EditText) editor.findViewById(R.id.edit_chapter)).setText(chapter);
        ((EditText) editor.findViewById(R.id.edit_content)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (WriterBookInfoBean book : WriterBookDao.getAllBooks()) {
            if (name.equals(book.getBookName())) {
                return book;
            }
        }
        throw new AssertionError("the book was not saved");
    }
}
