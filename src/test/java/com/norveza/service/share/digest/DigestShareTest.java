/*
 * Builds a quote share from a plain host activity with DigestShareBuilder and checks that it
 * starts DigestShareActivity. It then brings that activity up with the same intent, lays its
 * window out at 480 by 800 and taps ensure. The tap must start UMShareActivity and leave share
 * data with a rendered bitmap under the "shareData" key of ShareDataCache. That entry is removed
 * at the end so it does not reach later tests.
 */
package com.norveza.service.share.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norveza.android.app.AppContext;
import com.norveza.controller.main.R;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.UMShareActivity;
import com.norveza.controller.share.helper.ShareDataCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A quote from the reader shared as an image card. */
@RunWith(RobolectricTestRunner.class)
public class DigestShareTest {

    /** 11: the reader's builder opens the card; "ensure" renders it and hands it to the share. */
    @Test
    public void quoteCardIsRenderedAndShared() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The skin manager is initialised before any screen is built.
        com.norveza.skin.manager.SkinManager.init();
        // A bare activity is enough as the builder's context, and the builder starts the card
        // screen from it.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // As NorvezaReadDataListenerImpl.onShareTextClick builds it.
        new DigestShareBuilder(reader).setText("山河依旧，故人何在。").setBookId("10001").setAuthor("示例作者")
                .setBookName("山河故人").setShareType(2).setFooter("第一章").hideWatermark(true)
                .showCover(true).share();
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(DigestShareActivity.class.getName(), intent.getComponent().getClassName());

        Activity card = Robolectric.buildActivity(DigestShareActivity.class, intent).setup().get();
        View decor = card.getWindow().getDecorView();
        // Exact measure specs give the card a real size, so it can be rendered to a bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // Runs the work posted after layout before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        card.findViewById(R.id.ensure).performClick();
        // The share screen is started only once the work queued by ensure has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(card).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(UMShareActivity.class.getName(), share.getComponent().getClassName());
        // The share carries the rendered card.
        ShareData2 data = (ShareData2) ShareDataCache.get("shareData");
        assertNotNull(data.getImageBitmap());
        // The share screen would take it; no later test may find it.
        ShareDataCache.remove("shareData");
    }
}
