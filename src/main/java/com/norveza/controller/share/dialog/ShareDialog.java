/*
 * Builds its view in code each time show() runs, from the title, tip, platform list and night-mode
 * flag set beforehand. A platform button dismisses the dialog and then reports the platform to the
 * click listener, while the cancel button cancels. The setters only store values, so they must be
 * called before show() to take effect.
 */
package com.norveza.controller.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.share.PlatformConfig.PLATFORM;
import com.norveza.controller.share.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the share platforms, one button each, with a cancel button. Without a configured list it
 * offers WeChat, Moments, Sina, QQ, QZone and "more".
 */
public class ShareDialog extends Dialog {

    public interface PlatformClickListener {
        void onPlatformClick(PLATFORM platform, boolean isAdd);
    }

    /**
     * Used whenever the configured list is empty, including after setPlatforms(null).
     */
    private static final List<PLATFORM> DEFAULT_PLATFORMS = Arrays.asList(PLATFORM.WEIXIN,
            PLATFORM.WEIXIN_CIRCLE, PLATFORM.SINA, PLATFORM.QQ, PLATFORM.QZONE, PLATFORM.MORE);

    private final List<PLATFORM> mPlatforms = new ArrayList<PLATFORM>();
    private String mTitle;
    private String mTip;
    private boolean mNightMode;
    /**
     * True by default; when false, show() returns at once, so nothing is displayed and no click
     * can reach the listener.
     */
    private boolean mShowDialog = true;
    private PlatformClickListener mListener;

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * Takes a String, so it overloads rather than overrides Dialog's setTitle(CharSequence). It
     * only stores the text, and show() applies it, falling back to the share_dialog_title string
     * when it is null or empty.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTip(String tip) {
        mTip = tip;
    }

    public void setPlatforms(List<PLATFORM> platforms) {
        // Copies the entries into the dialog's own list, so later changes to the caller's list are
        // not seen; null just clears it.
        mPlatforms.clear();
        if (platforms != null) {
            mPlatforms.addAll(platforms);
        }
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
    }

    public void setShowDialog(boolean showDialog) {
        mShowDialog = showDialog;
    }

    public void setOnPlatformClickListener(PlatformClickListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        if (!mShowDialog) {
            return;
        }
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mNightMode ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE);
        // Only the tip text uses this colour; the buttons keep their default text colour.
        int textColor = mNightMode ? Color.LTGRAY : Color.BLACK;
        super.setTitle(TextUtils.isEmpty(mTitle) ? context.getString(R.string.share_dialog_title) : mTitle);
        if (!TextUtils.isEmpty(mTip)) {
            TextView tip = new TextView(context);
            tip.setText(mTip);
            tip.setTextColor(textColor);
            root.addView(tip);
        }
        for (final PLATFORM platform : mPlatforms.isEmpty() ? DEFAULT_PLATFORMS : mPlatforms) {
            Button button = new Button(context);
            button.setText(platformLabel(platform));
            button.setTag(platform);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then reports; isAdd is always true from this dialog.
                    dismiss();
                    if (mListener != null) {
                        mListener.onPlatformClick(platform, true);
                    }
                }
            });
            root.addView(button);
        }
        Button cancel = new Button(context);
        cancel.setText(R.string.share_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog.cancel also dismisses the dialog, and no platform is reported.
                cancel();
            }
        });
        root.addView(cancel);
        setContentView(root);
        super.show();
    }

    private int platformLabel(PLATFORM platform) {
        switch (platform) {
            case WEIXIN:
                return R.string.share_platform_weixin;
            case WEIXIN_CIRCLE:
                return R.string.share_platform_weixin_circle;
            case SINA:
                return R.string.share_platform_sina;
            case QQ:
                return R.string.share_platform_qq;
            case QZONE:
                return R.string.share_platform_qzone;
            // Covers MORE and any platform not named above, so an unlisted platform still gets a
            // button, labelled as "more".
            default:
                return R.string.share_platform_more;
        }
    }
}
