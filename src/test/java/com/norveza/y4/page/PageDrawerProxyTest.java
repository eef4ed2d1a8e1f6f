/*
 * Draws the title page for five books into a fresh 480 × 800 bitmap each and checks that something
 * was painted. The ids "100" to "104" differ only in their last digit, so each style is drawn
 * once. setUp must run first because the drawer is used with the app context and skin already set.
 */
package com.norveza.y4.page;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.norveza.android.app.AppContext;
import com.norveza.skin.manager.SkinManager;
import com.norveza.y4.model.domain.Y4BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title page shown before a book's first chapter, in each of its styles. */
@RunWith(RobolectricTestRunner.class)
public class PageDrawerProxyTest {

    @Before
    public void setUp() {
        // Both initialisers run in this order before any page is drawn.
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init();
    }

    @Test
    public void titlePageDrawsEachStyle() {
        // The last digit of the book id picks one of the five styles.
        for (int digit = 0; digit < 5; digit++) {
            Y4BookInfo book = new Y4BookInfo();
            book.setBookID("10" + digit);
            book.setBookName("书名" + digit);
            book.setBookAuthor("作者");
            Bitmap page = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            new PageDrawerProxy(RuntimeEnvironment.getApplication(), book, 480, 800)
                    .drawPage(new Canvas(page));
            assertTrue("style " + digit, hasInk(page));
        }
    }

    /**
     * Samples every fourth pixel in both directions, which is 120 × 200 = 24000 of the 384000
     * pixels, and stops at the first non-zero one. A new ARGB_8888 bitmap starts fully
     * transparent, so any ink on that grid counts.
     */
    private static boolean hasInk(Bitmap page) {
        for (int y = 0; y < page.getHeight(); y += 4) {
            for (int x = 0; x < page.getWidth(); x += 4) {
                if (page.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
