/*
 * Turns a text passage into a share image, drawn in a DigestShareView over a chosen background
 * with an optional comment, and hands the bitmap to ShareAgent. start stores the DigestShareInfo
 * in ShareDataCache under one key and launches the activity. onCreate reads the info back and
 * finishes if it is missing. Background choice flows from DigestShareBgSelView through a listener
 * into the share view and selectedBgId. Share results go to the caller's callback and also drive
 * statistics and closing the page. Hiding the keyboard, tapping the preview and pausing all end
 * comment editing.
 */
package com.norveza.service.share.digest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.activity.ActivityUtils;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.ShareData2;
import com.norveza.controller.share.helper.ShareDataCache;
import com.norveza.controller.share.callback.PreShareCallback;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.controller.share.api.ShareFinishListener;
import com.norveza.service.share.ShareAgent;
import com.norveza.service.share.digest.ui.DigestShareBgSelView;
import com.norveza.service.share.digest.ui.DigestShareView;
import com.norveza.service.share.digest.common.DigestImageUtils;
import com.norveza.service.share.digest.common.DigestShareBgData;
import com.norveza.service.share.digest.common.DigestShareBgManager;
import com.norveza.skin.manager.SkinConfig;
import com.norveza.skin.utils.SkinColorFilters;

import java.util.HashMap;
import java.util.List;

/**
 * 分享好句页面
 */
public class DigestShareActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * One fixed ShareDataCache key, so onCreate reads only the info most recently stored by start.
     */
    private static final String DATA_KEY = "digestShareData";

    private DigestShareInfo shareInfo;

    private View maskView;
    private TextView cancelView;
    private TextView ensureView;
    private ScrollView scrollView;
    private DigestShareBgSelView bgSelView;
    private DigestShareView shareView;

    private List<DigestShareBgData> bgList;
    /**
     * Background id reported in the share statistics; it starts as "A1" and follows each
     * selection.
     */
    private String selectedBgId;

    public static void start(Context context, DigestShareInfo shareInfo) {
        // Any earlier entry is removed before the new info is stored under the same key.
        ShareDataCache.remove(DATA_KEY);
        ShareDataCache.put(DATA_KEY, shareInfo);
        Intent intent = new Intent(context, DigestShareActivity.class);
        ActivityNavigator.startActivity(context, intent);
        ActivityNavigator.applyPendingTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        setShowWindowColor(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        super.onCreate(savedInstanceState);
        shareInfo = (DigestShareInfo) ShareDataCache.get(DATA_KEY);
        // Without cached info there is nothing to render, so the page closes before inflating its
        // layout.
        if (shareInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.act_digest_share);

        initViews();
        initData();

        // 统计
        StatisticsAgent.onEvent("DigestShareActivity", "digest_s_s");
    }

    private void initViews() {
        // Keyboard state watching is enabled here; onKeyboardPopup below ends comment editing when
        // the keyboard is reported hidden.
        setWatchKeyboardStatusFlag(true);
        maskView = findViewById(R.id.maskview);
        cancelView = (TextView) findViewById(R.id.cancel);
        ensureView = (TextView) findViewById(R.id.ensure);
        scrollView = (ScrollView) findViewById(R.id.digest_share_scroll_view);
        bgSelView = (DigestShareBgSelView) findViewById(R.id.digest_share_bg_select_view);
        shareView = (DigestShareView) findViewById(R.id.digest_share_view);

        View content = findViewById(android.R.id.content);
        int paddingTop = ActivityUtils.getSystemTintTopPadding();
        // The content root is offset by the tint padding only when that padding is positive.
        if (paddingTop > 0 && content != null) {
            content.setPadding(0, paddingTop, 0, 0);
        }

        // Night mode shows the mask view in the skin's mask color and uses a lighter translucent
        // window background (alpha 0x66) than day mode (alpha 0xB2).
        if (SkinConfig.isNightMode()) {
            maskView.setVisibility(View.VISIBLE);
            maskView.setBackgroundColor(SkinColorFilters.getMaskColor());
            setWindowBackgroundColor(Color.parseColor("#66000000"));
        } else {
            maskView.setVisibility(View.GONE);
            setWindowBackgroundColor(Color.parseColor("#B2000000"));
        }
    }

    private void initData() {
        // "A1" is the default background; the same id is selected below once the listener is set.
        selectedBgId = "A1";
        shareView.setDigestShareInfo(shareInfo);
        bgList = DigestShareBgManager.getInstance().getBgList();
        bgSelView.setData(bgList);
        // Each selection stores the id for statistics, swaps the background drawable and scrolls
        // back to the top. The scroll is posted so it runs after the current view update is
        // handled.
        bgSelView.setOnBgSelectedChangeListener(new DigestShareBgSelView.OnBgSelectedListener() {
            @Override
            public void onBgSelected(DigestShareBgData bgData) {
                selectedBgId = bgData.getId();

                Drawable image = DigestShareBgManager.getInstance().getBgDrawable(bgData);
                shareView.setImageView(image);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });
        // Called after the listener is registered, so this first selection can reach the listener.
        bgSelView.selectById("A1");

        // Without a cover, the view scrolls past the image area. The scroll is posted because the
        // image view's height is 0 until layout has run.
        if (!shareInfo.isShowCover()) {
            shareView.post(new Runnable() {
                @Override
                public void run() {
                    int scroll = shareView.getImageView().getHeight();
                    scrollView.smoothScrollTo(0, scroll);
                }
            });
        }
        cancelView.setOnClickListener(this);
        ensureView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        // Background data loading is started only after the selector has been given the current
        // list.
        DigestShareBgManager.loadBgData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            closeActivity();
        } else if (id == R.id.ensure) {
            shareDigest();
        } else if (id == R.id.digest_share_view) {
            hideShareMenu();
        }
    }

    private void shareDigest() {
        final Bitmap bitmap = shareView.getFinalShareBitmap();
        // A null bitmap leaves nothing to share, so a failure toast is shown and nothing is saved
        // or sent.
        if (bitmap == null) {
            ToastUtils.showToast(getResources().getString(R.string.share_fail));
            return;
        }

        // The save result only decides whether the share tip mentions the saved image; a failed
        // save still goes on to share.
        boolean saveSucc = DigestImageUtils.saveImage(bitmap);
        final ShareAgent shareAgent = new ShareAgent(this);
        shareAgent.setImage(bitmap)
                .setShareTip(saveSucc ? getResources().getString(R.string.share_image_saved) : "")
                .setShowCover(shareInfo.isShowCover())
                .setPreShareCallback(new PreShareCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onPreShare(ShareData2 shareData2) {
                        if (shareData2 != null) {
                            // Only Sina shares get text, built from a fixed prefix string followed
                            // by text DigestImageUtils derives from the share type and footer.
                            if (PlatformConfig.PLATFORM.SINA == shareData2.getPlatform()) {
                                String textA = DigestImageUtils.getShareText(shareInfo.getShareType(), shareInfo.getFooter());
                                String textB = getResources().getString(R.string.share_digest_sina);
                                shareData2.setText(textB + textA);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                })
                .setShareCallback(new ShareCallback() {
                    @Override
                    public void onShareStart(PlatformConfig.PLATFORM platform) {
                    }

                    @Override
                    public void onShareResult(PlatformConfig.PLATFORM platform, int state, String reason) {
                        // Every result, whatever its state, is passed to the caller's callback
                        // first.
                        ShareCallback callback = shareInfo.getCallback();
                        if (callback != null) {
                            callback.onShareResult(platform, state, reason);
                        }
                        // Only state 1 records success statistics with book id and platform name
                        // and closes the page.
                        if (state == 1) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("bookId", shareInfo.getBookId());
                            map.put("platform", ShareAgent.platformName(platform));
                            StatisticsAgent.onEventWithParams("DigestShareActivity", "digest_s_suc", map);
                            finish();
                        }
                    }
                })
                .setShareFinishListener(new ShareFinishListener() {
                    @Override
                    public void onFinish() {
                        // The bitmap is recycled once sharing finishes, so nothing may use it
                        // after this point.
                        bitmap.recycle();
                    }
                })
                .share();

        // These statistics run right after share() returns, not when the share completes. They
        // report whether a comment was written, along with the background id.
        boolean hasComment = shareView.hasComment();
        HashMap<String, String> map = new HashMap<>();
        map.put("imgId", selectedBgId);
        if (hasComment) {
            StatisticsAgent.onEventWithParams("DigestShareActivity", "digest_s_c_h", map);
        } else {
            StatisticsAgent.onEventWithParams("DigestShareActivity", "digest_s_c_n", map);
        }
    }

    private void closeActivity() {
        finish();
    }

    private void hideShareMenu() {
        if (shareView != null) {
            shareView.setCommentEditing(false);
        }
    }

    @Override
    public void onKeyboardPopup(boolean on) {
        super.onKeyboardPopup(on);
        if (!on && shareView != null) {
            shareView.setCommentEditing(false); // 软键盘收起时结束编辑
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the page ends any comment editing.
        if (shareView != null) {
            shareView.setCommentEditing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the background manager and the share view; shareView is null-checked because
        // onCreate can finish before initViews runs.
        DigestShareBgManager.getInstance().release();
        if (shareView != null) {
            shareView.release();
        }
    }
}
