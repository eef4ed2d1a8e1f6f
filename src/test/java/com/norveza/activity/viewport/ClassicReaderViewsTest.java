/*
 * Hosts the classic reader's catalogue drawer (CataLogLayout), its menu (BookContentMenuView) and
 * HorizontialListView in a bare Robolectric activity. The local-book tests write a small UTF-8
 * text book into a temporary folder and load its catalogue through loadCatalogData, whose callback
 * receives the chapters. They then check caching and the drawer list. The paid-catalogue test
 * registers the layout as a CataLogDao listener and saves chapters through BookCatalogDataHelper.
 * The menu tests pair the view with a DisplayHelper and a proxy ReaderMenuCallback that answers as
 * a local, unlocked book.
 */
package com.norveza.activity.viewport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norveza.android.app.AppContext;
import com.norveza.common.utils.BookUtil;
import com.norveza.controllerpad.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.data.model.CataLogItem;
import com.norveza.reader.DisplayHelper;
import com.norveza.start.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The classic reader's catalog drawer and menu, hosted in an activity as the reader hosts them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicReaderViewsTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so both tests can create
     * book.txt.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new activity per test, built in setUp, which each test fills with the view under test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void catalogDrawerBuildsAndShowsALocalBookCatalogue() throws Exception {
        File book = folder.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(book);
        // Three chapter headings, each followed by one line of text, so the catalogue should hold
        // three chapters.
        out.write(("第一章 出发\n山路很长。\n第二章 相遇\n他们在桥边见面。\n第三章 归来\n终于回家。\n")
                .getBytes("UTF-8"));
        out.close();
        // The book's absolute path is the key under which the catalogue is cached and checked.
        String key = book.getAbsolutePath();

        CataLogLayout layout = new CataLogLayout(activity);
        activity.setContentView(layout);
        // A one-element array lets the anonymous callback hand its list back, because a captured
        // local cannot be reassigned.
        final List<?>[] loaded = new List<?>[1];
        CataLogLayout.CataLogLoadCallback callback = new CataLogLayout.CataLogLoadCallback() {
            @Override
            public void onCataLogLoaded(List data) {
                loaded[0] = data;
            }
        };
        // Type 3 is a local book. The remote ids and the session are null, and the chapters reach
        // the callback asynchronously.
        layout.loadCatalogData(3, key, null, null, null, null, null, callback);
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return loaded[0] != null;
            }
        });
        assertNotNull(loaded[0]);
        assertEquals(3, loaded[0].size());
        assertEquals("第二章 相遇", ((CataLogItem) loaded[0].get(1)).getChapterName());
        assertTrue(BookUtil.isCataLogCached(activity, key));

        // Cached now: a second load reads the stored catalogue at once.
        loaded[0] = null;
        // With the catalogue cached, the callback runs before this call returns, so the assertion
        // needs no wait.
        layout.loadCatalogData(3, key, null, null, null, null, null, callback);
        assertEquals(3, loaded[0].size());

        // The callback receives a raw List, so the cast to CataLogItem needs the suppression.
        @SuppressWarnings("unchecked")
        List<CataLogItem> items = (List<CataLogItem>) loaded[0];
        // Fills the local list from the loaded items, with current chapter 0.
        layout.loadCatalog(3, "书", 0, null, 0, key, items);
        ListView list = (ListView) layout.findViewById(R.id.loc_catalog_listView);
        assertEquals(3, list.getAdapter().getCount());
        // getChapterStart returns the start index of the item at that position, here the third
        // chapter.
        assertEquals(items.get(2).getStartIndex(), layout.getChapterStart(2));
    }

    @Test
    public void catalogDrawerOpenedBeforeTheCatalogueIsBuiltListsItOnceBuilt() throws Exception {
        File book = folder.newFile("book.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("第一章 出发\n山路很长。\n第二章 相遇\n他们在桥边见面。\n".getBytes("UTF-8"));
        out.close();
        String key = book.getAbsolutePath();

        CataLogLayout layout = new CataLogLayout(activity);
        activity.setContentView(layout);
        // The drawer is opened with no items before any catalogue exists. The list must fill once
        // the load below completes.
        layout.loadCatalog(3, "书", 0, null, 0, key, null);
        final List<?>[] loaded = new List<?>[1];
        layout.loadCatalogData(3, key, null, null, null, null, null, new CataLogLayout.CataLogLoadCallback() {
            @Override
            public void onCataLogLoaded(List data) {
                loaded[0] = data;
            }
        });
        Screens.waitFor(new Screens.Condition() {
            @Override
            public boolean met() {
                return loaded[0] != null;
            }
        });
        ListView list = (ListView) layout.findViewById(R.id.loc_catalog_listView);
        assertNotNull(list.getAdapter());
        // Two chapters, matching the two headings written above.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void catalogDrawerFollowsAStoredPaidCatalogueAndFiltersIt() {
        CataLogLayout layout = new CataLogLayout(activity);
        activity.setContentView(layout);
        // Registered so that the save below notifies the layout. It is removed at the end because
        // CataLogDao is a singleton that would keep the layout for later tests.
        CataLogDao.getInstance().addListener(layout);
        // Type 1 with catalogue c1, book b1, user u1 and source s1, and no callback.
        layout.loadCatalogData(1, "c1", "b1", null, null, "u1", "s1", null);
        // The current chapter is c2. Nothing is stored yet, so the paid list stays hidden.
        layout.loadCatalog(1, "书", 0, null, 0, "c2", null);
        ListView list = (ListView) layout.findViewById(R.id.pay_catalog_listView);
        assertEquals(View.GONE, list.getVisibility());

        List<BookCatalogBean> beans = new ArrayList<BookCatalogBean>();
        beans.add(chapter("c1", "第一章 出发"));
        beans.add(chapter("c2", "第二章 相遇"));
        // Saved under the same user, book and source that loadCatalogData named. The layout's
        // update is posted, so the main looper is idled next.
        BookCatalogDataHelper.getInstance().saveOrUpdateCatalog("u1", "b1", "s1", beans);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Group 0, child 1 is the second saved chapter.
        assertEquals("c2", layout.getPayCataLog(0, 1).getChapterId());
        // Only 第二章 相遇 contains the filter text, leaving one row.
        layout.setFilter("相遇");
        assertEquals(1, list.getAdapter().getCount());
        CataLogDao.getInstance().removeListener();
    }

    /**
     * Builds a paid chapter under user u1, book b1 and source s1, the ids the paid test loads.
     */
    private static BookCatalogBean chapter(String id, String name) {
        BookCatalogBean bean = new BookCatalogBean();
        bean.setUserId("u1");
        bean.setBookId("b1");
        bean.setSourceId("s1");
        bean.setChapterId(id);
        bean.setChapterName(name);
        return bean;
    }

    @Test
    public void menuClampsTextSizeAndSnapsLowBrightness() {
        // The menu changes text size in this DisplayHelper, which is where the asserts read it
        // back.
        DisplayHelper config = DisplayHelper.create(activity);
        BookContentMenuView menu = new BookContentMenuView(activity);
        activity.setContentView(menu);
        menu.setCallback(hostOfAnUnlockedLocalBook());
        menu.setReaderConfig(config);

        // Forty clicks in each direction are expected to pin the size at MAX_TEXT_SIZE and then at
        // MIN_TEXT_SIZE.
        for (int i = 0; i < 40; i++) {
            menu.findViewById(R.id.bookcontent_menu_textsize_add).performClick();
        }
        assertEquals(DisplayHelper.MAX_TEXT_SIZE, config.getTextSize());
        for (int i = 0; i < 40; i++) {
            menu.findViewById(R.id.bookcontent_menu_textsize_reduce).performClick();
        }
        assertEquals(DisplayHelper.MIN_TEXT_SIZE, config.getTextSize());

        SeekBar light = (SeekBar) menu.findViewById(R.id.bookcontent_menu_jump_lightbar);
        light.setProgress(40);
        // A progress of 40 is stored unchanged as the brightness level.
        assertEquals(40, BookUtil.getInstance().getBrightnessLevel());
        // A progress of 5 snaps the bar to 0 and stores the level 8.
        light.setProgress(5);
        assertEquals(0, light.getProgress());
        assertEquals(8, BookUtil.getInstance().getBrightnessLevel());
    }

    @Test
    public void systemBrightnessControlShowsTheStateATapChose() {
        BookContentMenuView menu = new BookContentMenuView(activity);
        activity.setContentView(menu);
        menu.setCallback(hostOfAnUnlockedLocalBook());
        menu.setReaderConfig(DisplayHelper.create(activity));
        // Applies the day theme, from which the light-system icon below takes its drawable.
        menu.applyDayTheme();
        ImageView system = (ImageView) menu.findViewById(R.id.bookcontent_menu_lightsystem);
        // The test works from whatever state is stored, because one tap must flip it.
        boolean following = BookUtil.getInstance().isAutoBrightness();

        system.performClick();
        assertEquals(!following, BookUtil.getInstance().isAutoBrightness());
        // A tap that turns following on shows system_light, and one that turns it off shows
        // unsystem_light. The shadow reports which resource the drawable came from.
        assertEquals(following ? R.drawable.unsystem_light : R.drawable.system_light,
                shadowOf(system.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aButtonInAGalleryItemTakesItsTap() {
        // The gallery has one item, whose view is the button.
        HorizontialListView gallery = new HorizontialListView(activity, null);
        final Button button = new Button(activity);
        final boolean[] clicked = new boolean[1];
        button.setOnClickListener(v -> clicked[0] = true);
        gallery.setListAdapter(new ArrayAdapter<String>(activity, 0, new String[] {"a"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return button;
            }
        });
        activity.setContentView(gallery);
        // Layout gives the button its bounds, from which the tap point below is computed.
        Screens.laidOut(activity);
        // The button's centre in gallery coordinates. The item sits at the top, so y is half the
        // height.
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart form a tap, which the gallery must pass
        // to the button.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click the button posted on the up event before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
    }

    /** The reader screen's side of the menu: a local book (type 3), unlocked, nothing pending. */
    private static BookContentMenuView.ReaderMenuCallback hostOfAnUnlockedLocalBook() {
        // A dynamic proxy that implements every callback method. getBookType returns 3, other int
        // methods return 0, float methods 0f, boolean methods false, and all other methods,
        // including void ones, null.
        return (BookContentMenuView.ReaderMenuCallback) Proxy.newProxyInstance(
                BookContentMenuView.ReaderMenuCallback.class.getClassLoader(),
                new Class<?>[] {BookContentMenuView.ReaderMenuCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Class<?> type = method.getReturnType();
                        // Matched by name before the return type is checked, so this int method
                        // returns 3, not 0.
                        if (method.getName().equals("getBookType")) {
                            return 3;
                        }
                        if (type == int.class) {
                            return 0;
                        }
                        if (type == float.class) {
                            return 0f;
                        }
                        return type == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }
}
