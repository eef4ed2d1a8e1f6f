/*
 * Tests the comic scroll-list and pager adapters and the purchase page using dynamic proxies in
 * place of the reader engine and its event listener. The engine proxy answers a fixed set of
 * getters from the test's fields. It reads those fields at call time, so a test can change them
 * before binding a page. Every other engine call, and every listener call, is written to calls,
 * and the tests check that list for the call a tap should cause. Views come from real inflation on
 * a Robolectric activity, and their texts and visibilities are asserted after binding.
 */
package com.norveza.y4.comics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.android.app.AppContext;
import com.norveza.y4.R;
import com.norveza.y4.comics.adapter.ComicListAdapter;
import com.norveza.y4.comics.adapter.ComicPageAdapter;
import com.norveza.y4.comics.reader.ComicReaderEngine;
import com.norveza.y4.comics.view.ComicPurchasePage;
import com.norveza.y4.listener.OnReadViewEventListener;
import com.norveza.y4.model.domain.ComicPage;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Comic pages and the purchase page of a paid chapter, as the comic adapters show
 * them from the comic reader engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicPagesTest {

    /**
     * Listener calls are recorded as the method name followed by its arguments, for example
     * "onBuyButtonClick[4]". Engine calls outside the answered getters are recorded by name only,
     * for example "reloadBook".
     */
    private final List<String> calls = new ArrayList<String>();
    private Activity activity;
    private ComicReaderEngine engine;
    /**
     * Returned by the engine's isPriceOnly; false unless a test sets it before binding.
     */
    private boolean priceOnly;
    private Y4BookInfo book;
    /**
     * Returned by getMonthPayMemberState and getMonthExtraDiscount; empty unless a test sets them.
     */
    private String memberState = "";
    private String extraDiscount = "";

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        book = new Y4BookInfo();
        book.setBookID("10001");
        final ReadSettings.SettingsData settings = new ReadSettings().getSettingsData();
        // Every boolean listener method answers TRUE; every other method answers null.
        final OnReadViewEventListener events = proxy(OnReadViewEventListener.class, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] args) {
                calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
                return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
            }
        });
        // Answers the engine getters the views read from the fields above. Any other engine method
        // is recorded and answers false for boolean, 0 for int, and null otherwise.
        engine = proxy(ComicReaderEngine.class, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] args) {
                String name = m.getName();
                if (name.equals("getSettingsData")) {
                    return settings;
                } else if (name.equals("getBookInfo")) {
                    return book;
                } else if (name.equals("getPriceInfo")) {
                    // The price and balance the purchase page shows, as the strings "12" and "30".
                    return new String[]{"12", "30"};
                } else if (name.equals("isPriceOnly")) {
                    return priceOnly;
                } else if (name.equals("getButtonIndex")) {
                    // A true argument maps to button index 0, and a false argument to 13.
                    return (Boolean) args[0] ? 0 : 13;
                } else if (name.equals("getReadViewEventListener")) {
                    return events;
                } else if (name.equals("getMonthPayMemberState")) {
                    return memberState;
                } else if (name.equals("getMonthExtraDiscount")) {
                    return extraDiscount;
                }
                calls.add(name);
                Class<?> type = m.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // One proxy class per interface; the cast is unchecked because Proxy returns Object.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** The scroll list shows a paid chapter's purchase page; its buy button goes to the reader. */
    @Test
    public void scrollListShowsPurchasePageAndBuys() {
        ComicListAdapter adapter = new ComicListAdapter(activity);
        adapter.setComicReadModel(engine);
        // A single page; the purchase view chosen for it is checked below.
        adapter.setList(Arrays.asList(new ComicPage(4, 0, 2, null)));
        // A new FrameLayout serves as the parent, so the adapter inflates a fresh view with no
        // recycled view.
        View view = adapter.getView(0, null, new FrameLayout(activity));

        assertTrue(view instanceof ComicPurchasePage);
        // The price and balance texts embed the two values from getPriceInfo, 12 and 30.
        assertEquals("价格：12书豆", ((TextView) view.findViewById(R.id.price_text)).getText().toString());
        assertEquals("余额：30书豆", ((TextView) view.findViewById(R.id.balance_text)).getText().toString());
        Button buy = (Button) view.findViewById(R.id.first_buy_button);
        assertEquals("购买本话", buy.getText().toString());
        assertEquals("批量购买更优惠", ((Button) view.findViewById(R.id.second_buy_button)).getText().toString());
        // The auto-buy row stays hidden for this engine setup.
        assertEquals(View.GONE, view.findViewById(R.id.auto_buy_layout).getVisibility());

        buy.performClick();
        // The buy tap reaches the listener with argument 4, the same number as the page's first
        // constructor argument. The list is passed as the message, so a failure shows what was
        // called instead.
        assertTrue(calls.toString(), calls.contains("onBuyButtonClick[4]"));
    }

    /** A book sold whole only hides the price row and tells what the whole book costs. */
    @Test
    public void priceOnlyBookHidesPriceRow() {
        // Set before bindData, because the proxy reads the field when the page asks.
        priceOnly = true;
        // The privilege price "5" is the number the whole-book hint shows.
        book.setPrivilegePrice("5");
        ComicPurchasePage page = new ComicPurchasePage(activity);
        page.bindData(engine, new ComicPage(4, 0, 2, null), null);

        assertEquals(View.GONE, page.findViewById(R.id.price_balance_layout).getVisibility());
        assertEquals("仅需5元即可阅读全本",
                ((TextView) page.findViewById(R.id.purchase_hint)).getText().toString());
    }

    /** A month-pay member (state "2") of a book outside month pay is told of the extra discount. */
    @Test
    public void monthMemberIsToldOfExtraDiscount() {
        memberState = "2";
        // The discount "8" is placed as-is into the hint text.
        extraDiscount = "8";
        ComicPurchasePage page = new ComicPurchasePage(activity);
        page.bindData(engine, new ComicPage(4, 0, 2, null), null);

        assertEquals("包月用户购买再享8折",
                ((TextView) page.findViewById(R.id.purchase_hint)).getText().toString());
    }

    /** The pager shows an error page for a chapter that failed; retry reloads the book. */
    @Test
    public void pagerErrorPageRetriesTheBook() {
        ComicPageAdapter adapter = new ComicPageAdapter(activity);
        adapter.setComicReadModel(engine);
        // A page built with different arguments from the purchase page; the pager shows an error
        // view for it.
        adapter.setPages(Arrays.asList(new ComicPage(2, 0, 1, null)));
        ViewGroup container = new FrameLayout(activity);
        // instantiateItem adds the page to the container itself, as the child count of 1 shows.
        View page = (View) adapter.instantiateItem(container, 0);

        assertEquals(1, container.getChildCount());
        TextView text = (TextView) page.findViewById(R.id.network_error_text);
        assertEquals(activity.getString(R.string.get_content_error), text.getText().toString());
        page.findViewById(R.id.network_error_retry).performClick();
        // The retry tap reaches the engine, whose fallthrough branch records only the name
        // "reloadBook".
        assertTrue(calls.toString(), calls.contains("reloadBook"));
    }
}
