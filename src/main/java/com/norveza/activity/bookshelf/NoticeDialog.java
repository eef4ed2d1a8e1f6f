/*
 * Builds a notice pop-up in code and keeps DialogStateManager in step with it. The views, and the
 * optional image above the title, are made in onCreate, which Android runs on the first show, so
 * the bitmap must be set before then. show records a positive notice type, and dismiss clears it
 * only while the manager still holds that type. The close button runs its listener and then
 * dismisses. The main button opens the notice's jump URL in BrowserActivity, runs its listener and
 * then dismisses, unless auto-dismiss is off.
 */
package com.norveza.activity.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.bookshelf.dialog.DialogStateManager;
import com.norveza.activity.viewport.BaseDialog;
import com.norveza.browser.BrowserActivity;
import com.norveza.controller.main.R;
import com.norveza.model.bean.NoticeBean;

/**
 * A notice pop-up: title, text, a close button and a button that opens the notice's page. The
 * button dismisses the dialog unless auto-dismiss is off.
 */
public class NoticeDialog extends BaseDialog {

    protected Activity mContext;
    protected NoticeBean mNoticeBean;
    /** Shown above the title when set. */
    protected Bitmap mBitmap;
    private LinearLayout mRoot;
    private boolean mAutoDismiss = true;
    private int mStyle;
    private View.OnClickListener mCloseListener;
    private View.OnClickListener mButtonListener;

    public NoticeDialog(Activity activity, NoticeBean notice) {
        super(activity);
        mContext = activity;
        mNoticeBean = notice;
    }

    /** The type that DialogStateManager holds while this notice shows; 0 records nothing. */
    protected int getNoticeType() {
        // A plain notice returns 0, so it never touches DialogStateManager; a subclass returns a
        // positive type to take part.
        return 0;
    }

    @Override
    public void show() {
        // A positive type overwrites any type that the manager already holds.
        if (getNoticeType() > 0) {
            DialogStateManager.setShowingDialog(getNoticeType());
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears only when the manager still holds this dialog's type. For example, if this notice
        // is type 2 and a type-5 dialog has since been recorded, dismissing this one leaves the 5
        // in place.
        if (getNoticeType() > 0 && DialogStateManager.getShowingDialog() == getNoticeType()) {
            DialogStateManager.clearShowingDialog();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Puts a subclass's own view in place of the notice's title, text and button. */
    protected void addCustomView(View view) {
        // mRoot is only set in onCreate, so this must be called after the dialog has been created.
        mRoot.removeAllViews();
        mRoot.addView(view);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    @Override
    protected int getStyle() {
        return mStyle;
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        mCloseListener = listener;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        mButtonListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        mRoot = root;
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // Sixteen dp in pixels: at a density of 2.0 this is 32 px on each side, and the button
        // below uses half of it, 16 px, above and below its text.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView close = newText("×", 0xFF888888);
        close.setGravity(Gravity.END);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseListener != null) {
                    mCloseListener.onClick(v);
                }
                // Dismisses whether or not a close listener is set, and always after that listener
                // has run.
                dismiss();
            }
        });
        root.addView(close);
        // The bitmap is read only here, so a bitmap set after creation does not change the image
        // already shown.
        if (mBitmap != null) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(mBitmap);
            root.addView(image);
        }
        root.addView(newText(mNoticeBean.getTitle(), 0xFF222222));
        root.addView(newText(mNoticeBean.getContent(), 0xFF555555));

        TextView button = newText(mNoticeBean.getButtonText(), 0xFFFFFFFF);
        button.setId(R.id.notice_dialog_btn);
        button.setBackgroundColor(0xFF2E7D32);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens before the caller's listener runs. A notice with an empty jump
                // URL opens nothing but still runs the listener and the dismiss step.
                openPage();
                if (mButtonListener != null) {
                    mButtonListener.onClick(v);
                }
                // With auto-dismiss off, the dialog stays up after a button tap and only the close
                // button dismisses it.
                if (mAutoDismiss) {
                    dismiss();
                }
            }
        });
        root.addView(button);
        setContentView(root);
    }

    private TextView newText(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        return view;
    }

    private void openPage() {
        String url = mNoticeBean.getJumpUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.putExtra("pageTitle", mNoticeBean.getTitle());
        intent.putExtra("targetUrl", url);
        mContext.startActivity(intent);
    }
}
