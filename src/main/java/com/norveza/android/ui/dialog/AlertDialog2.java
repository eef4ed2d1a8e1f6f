/*
 * Provides a dialog whose layout and window settings come from a builder.
 * AlertDialogBuilder.create makes the dialog, links dialog and builder both ways, copies the
 * cancel settings and listeners, and returns it. On first show, onCreate inflates
 * R.layout.alert_dialog2 and has the builder bind texts, views and buttons. onStart then applies
 * size, gravity, background, dim and keyboard mode through WindowHelper. A global-layout listener
 * on the decor view tracks whether the keyboard covers the screen and reports each change to the
 * builder.
 */
package com.norveza.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * The app's dialog: title bar, message, a content view, a bottom panel and two buttons, laid out
 * by {@link AlertDialogBuilder}. Subclasses may set a layout of their own in onCreate instead.
 */
public class AlertDialog2 extends Dialog {

    /**
     * Called from create() when the builder is already full screen, and on each later
     * setFullScreen change while a dialog exists.
     */
    public interface FullScreenListener {
        void onFullScreenChanged(AlertDialog2 dialog, boolean isFullScreen);
    }

    /**
     * Null for a dialog made without a builder; then onCreate sets no layout, adjustWindow returns
     * early and keyboard changes reach no one.
     */
    private AlertDialogBuilder mBuilder;

    private View mContentView;

    /**
     * Kept so setPositiveButtonText can change the label after binding.
     */
    private TextView mPositiveButton;

    /**
     * The last height seen while the keyboard was shown; it stays after the keyboard hides and is
     * 0 until a keyboard is first seen.
     */
    private int mKeyboardHeight;

    /**
     * The previous keyboard state, so the builder hears only changes and not every layout pass.
     */
    private boolean mKeyboardShown;

    private final WindowHelper mWindowHelper = new WindowHelper();

    private final InputHelper mInputHelper = new InputHelper();

    public AlertDialog2(Context context) {
        super(context);
    }

    public AlertDialog2(Context context, int theme) {
        super(context, theme);
    }

    protected AlertDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A subclass that set its content in its constructor has its window made (its theme has no title).
        if (getWindow().peekDecorView() == null) {
            // Requesting a window feature after the decor exists throws, which is why it runs only
            // while peekDecorView returns null and before super.onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        if (mBuilder != null) {
            // Only the builder path inflates the shared layout; a subclass without a builder sets
            // its own.
            setContentView(R.layout.alert_dialog2);
            mContentView = findViewById(R.id.alert_dialog2_root);
            mPositiveButton = (TextView) findViewById(R.id.alert_dialog2_positive);
            // Binding reads the builder's settings at this point, so later text or view changes
            // reach the views only through setPositiveButtonText.
            mBuilder.bindViews(this, mContentView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        final View decor = getWindow().getDecorView();
        // A listener is added on each onStart and none are removed here; checkKeyboard compares
        // with the stored state, so repeated calls report nothing new.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkKeyboard(decor);
            }
        });
        // Applied on start, once the window exists, so builder values set before show take effect.
        mWindowHelper.adjustWindow();
    }

    /** The keyboard counts as shown when it covers more than a quarter of the screen. */
    private void checkKeyboard(View decor) {
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getRootView().getHeight();
        int screenHeight = decor.getResources().getDisplayMetrics().heightPixels;
        // Covered height is what lies below the visible frame: on a 1920 px screen whose frame
        // ends at 1100, covered is 820, above 1920 / 4 = 480, so the keyboard counts as shown and
        // 820 is stored; a root height of 0 always counts as hidden.
        int covered = screenHeight - visible.bottom;
        boolean shown = height > 0 && covered > screenHeight / 4;
        if (shown) {
            mKeyboardHeight = covered;
        }
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            if (mBuilder != null) {
                mBuilder.onKeyboardChanged(this, shown);
            }
        }
    }

    /**
     * Package-private so only the builder links itself; create calls it before the dialog is
     * shown.
     */
    void setBuilder(AlertDialogBuilder builder) {
        mBuilder = builder;
    }

    public AlertDialogBuilder getBuilder() {
        return mBuilder;
    }

    /** The root of the builder's layout, or null when the dialog has not been created. */
    public View getContentView() {
        return mContentView;
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }

    public void setPositiveButtonText(String text) {
        if (mBuilder != null) {
            // Updating the builder too means a later bind keeps the new label; before onCreate
            // mPositiveButton is null and only the builder changes.
            mBuilder.mPositiveText = text;
        }
        if (mPositiveButton != null) {
            mPositiveButton.setText(text);
        }
    }

    public WindowHelper getWindowHelper() {
        return mWindowHelper;
    }

    public InputHelper getInputHelper() {
        return mInputHelper;
    }

    /** Applies the builder's gravity, size, background, dim and animation to the window. */
    public class WindowHelper {

        public void adjustWindow() {
            Window window = getWindow();
            // Called from onStart and from builder setters; with no builder or window there is
            // nothing to apply.
            if (window == null || mBuilder == null) {
                return;
            }
            AlertDialogBuilder b = mBuilder;
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = b.mGravity;
            // Width 0 means unset and wraps, while -1 and -2 pass through as MATCH_PARENT and
            // WRAP_CONTENT; full screen forces the height to MATCH_PARENT but leaves the width as
            // set.
            lp.width = b.mWidth != 0 ? b.mWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = b.mFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT
                    : b.mHeight != 0 ? b.mHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // A null background or animation 0 leaves the window's current value, whereas dim is
            // both added and cleared, so it always follows the builder.
            if (b.mBackground != null) {
                window.setBackgroundDrawable(b.mBackground);
            }
            if (b.mWindowAnimations != 0) {
                window.setWindowAnimations(b.mWindowAnimations);
            }
            if (b.mDimBehind) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // Only true sets a soft input mode; false leaves whatever mode the window already has.
            if (b.mAdjustForKeyboard) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /** Raises the keyboard for the focused text field of the dialog. */
    public class InputHelper {

        public void showSoftInput() {
            // Nothing happens when no view in the dialog has focus, so a field must be focused
            // first; SHOW_IMPLICIT asks for the keyboard without forcing it.
            View focus = getCurrentFocus();
            if (focus == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Collects a dialog's settings, then creates it. Style numbers name visual variants of the
     * same dialog; this plain dialog draws them alike.
     */
    public static class AlertDialogBuilder {

        private final Context mContext;

        private CharSequence mTitle;

        private CharSequence mMessage;

        /**
         * Package-private String so the dialog's setPositiveButtonText can overwrite it.
         */
        String mPositiveText;

        private CharSequence mNegativeText;

        private DialogInterface.OnClickListener mPositiveListener;

        private DialogInterface.OnClickListener mNegativeListener;

        private View mView;

        private View mBottomView;

        private boolean mBottomShown;

        /**
         * This and the other package-private fields below are read directly by
         * WindowHelper.adjustWindow.
         */
        int mGravity = Gravity.CENTER;

        private int mMessageGravity = Gravity.START;

        private int mContentGravity = Gravity.NO_GRAVITY;

        /**
         * -1 means unset: bindViews pads the content frame only for 0 or more, so 0 clears the
         * layout's padding.
         */
        private int mContentPadding = -1;

        /**
         * 0 means keep the layout's message colour, so the colour value 0 itself is never applied.
         */
        private int mMessageColor;

        int mWidth;

        int mHeight;

        Drawable mBackground;

        int mWindowAnimations;

        boolean mDimBehind = true;

        boolean mAdjustForKeyboard;

        boolean mFullScreen;

        private FullScreenListener mFullScreenListener;

        /**
         * Boxed so that null means automatic: bindViews then shows the title bar only when a title
         * is set.
         */
        private Boolean mShowTitle;

        private boolean mShowCloseButton;

        private boolean mShowButtons = true;

        private boolean mShowNegative = true;

        private boolean mShowConfirm;

        private boolean mCancelable = true;

        private boolean mCanceledOnTouchOutside = true;
        /**
         * mStyle decides whether a button click dismisses; mDialogStyle decides colours in
         * bindViews.
         */
        private int mStyle;
        private int mDialogStyle;

        private DialogInterface.OnCancelListener mOnCancelListener;

        private DialogInterface.OnDismissListener mOnDismissListener;

        private View.OnClickListener mOnCloseClickListener;

        /**
         * The dialog from the latest create; setters that act on a live dialog use it, and a
         * second create replaces it.
         */
        private AlertDialog2 mDialog;

        public AlertDialogBuilder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public int getThemeId() {
            // the builder sets no theme of its own; the system dialog theme applies
            return 0;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            // getText keeps any styling of the string resource.
            return setTitle(mContext.getText(titleId));
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // Stored as a String, so any spans in the label are dropped, unlike the negative
            // label.
            mPositiveText = text == null ? null : text.toString();
            mPositiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public AlertDialogBuilder setPositiveText(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public AlertDialogBuilder setNegativeText(CharSequence text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public AlertDialogBuilder setPositiveButtonOnly(boolean positiveOnly) {
            // Shares its flag with setShowNegativeButton; the last call of either wins.
            mShowNegative = !positiveOnly;
            return this;
        }

        public AlertDialogBuilder setShowNegativeButton(boolean show) {
            mShowNegative = show;
            return this;
        }

        public AlertDialogBuilder setShowButtons(boolean show) {
            // The button row also hides when neither button has text, whatever this flag says.
            mShowButtons = show;
            return this;
        }

        public AlertDialogBuilder setShowBottomButtons(boolean show) {
            return setShowButtons(show);
        }

        public AlertDialogBuilder setShowBottomBar(boolean show) {
            return setShowButtons(show);
        }

        /** Shows a confirm button that closes the dialog even when no positive text was given. */
        public AlertDialogBuilder setShowConfirm(boolean show) {
            mShowConfirm = show;
            return this;
        }

        public AlertDialogBuilder setContentView(View view) {
            mView = view;
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            return setContentView(view);
        }

        public AlertDialogBuilder setBottomView(View view) {
            mBottomView = view;
            return this;
        }

        public AlertDialogBuilder setBottomPanelShown(boolean shown) {
            mBottomShown = shown;
            return this;
        }

        public AlertDialogBuilder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public AlertDialogBuilder setMessageGravity(int gravity) {
            mMessageGravity = gravity;
            return this;
        }

        public AlertDialogBuilder setContentGravity(int gravity) {
            mContentGravity = gravity;
            return this;
        }

        public AlertDialogBuilder setContentPadding(int padding) {
            mContentPadding = padding;
            return this;
        }

        public AlertDialogBuilder setTextColor(int color) {
            mMessageColor = color;
            return this;
        }

        /** Window width in pixels, or a LayoutParams constant (-1 fills, -2 wraps). */
        public AlertDialogBuilder setDialogWidth(int width) {
            mWidth = width;
            // Reaches an existing dialog at once; otherwise onStart reads the value.
            applyWindow();
            return this;
        }

        public AlertDialogBuilder setFillWidth(boolean fill) {
            // false maps to 0, which adjustWindow turns into WRAP_CONTENT.
            return setDialogWidth(fill ? ViewGroup.LayoutParams.MATCH_PARENT : 0);
        }

        public AlertDialogBuilder setFullWidth(boolean full) {
            return setFillWidth(full);
        }

        public AlertDialogBuilder setContentFullWidth(boolean full) {
            return setFillWidth(full);
        }

        public AlertDialogBuilder setHeight(int height) {
            mHeight = height;
            applyWindow();
            return this;
        }

        /** The dialog takes this height (its content scrolls within it). */
        public AlertDialogBuilder setMaxContentHeight(int height) {
            return setHeight(height);
        }

        public AlertDialogBuilder setFullScreen(boolean fullScreen) {
            // Setting the same value again does nothing: no listener call and no window update; on
            // a change the listener runs before the window is adjusted.
            if (mFullScreen != fullScreen) {
                mFullScreen = fullScreen;
                if (mDialog != null && mFullScreenListener != null) {
                    mFullScreenListener.onFullScreenChanged(mDialog, fullScreen);
                }
                applyWindow();
            }
            return this;
        }

        public AlertDialogBuilder setFullScreenListener(FullScreenListener listener) {
            mFullScreenListener = listener;
            return this;
        }

        public AlertDialogBuilder setBackground(Drawable background) {
            mBackground = background;
            return this;
        }

        public AlertDialogBuilder setBackgroundDrawable(Drawable background) {
            return setBackground(background);
        }

        public AlertDialogBuilder setWindowAnimations(int resId) {
            mWindowAnimations = resId;
            return this;
        }

        public AlertDialogBuilder setShadow(boolean shadow) {
            mDimBehind = shadow;
            return this;
        }

        public AlertDialogBuilder setDimBehind(boolean dim) {
            mDimBehind = dim;
            return this;
        }

        public AlertDialogBuilder setAdjustForKeyboard(boolean adjust) {
            mAdjustForKeyboard = adjust;
            return this;
        }

        public AlertDialogBuilder setShowTitle(boolean show) {
            mShowTitle = show;
            return this;
        }

        public AlertDialogBuilder setTitleVisible(boolean visible) {
            return setShowTitle(visible);
        }

        public AlertDialogBuilder setShowCloseButton(boolean show) {
            mShowCloseButton = show;
            return this;
        }

        public AlertDialogBuilder setOnCloseClickListener(View.OnClickListener listener) {
            mOnCloseClickListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            // Applied to a live dialog as well as stored for the next create.
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            if (mDialog != null) {
                mDialog.setCanceledOnTouchOutside(cancel);
            }
            return this;
        }

        public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public AlertDialogBuilder setStyle(int style) {
            mStyle = style;
            return this;
        }

        public AlertDialogBuilder setDialogStyle(int style) {
            mDialogStyle = style;
            return this;
        }

        /**
         * This and the type and style setters below store nothing, so calling them changes
         * nothing.
         */
        public AlertDialogBuilder setDialogType(int type) {
            return this;
        }

        public AlertDialogBuilder setLayoutType(int type) {
            return this;
        }

        public AlertDialogBuilder setContentType(int type) {
            return this;
        }

        public AlertDialogBuilder setButtonStyle(int style) {
            return this;
        }

        public AlertDialogBuilder setAnimationStyle(int style) {
            return this;
        }

        public AlertDialogBuilder setSelectMode(int mode) {
            return this;
        }

        /** Makes the dialog; subclasses may return a dialog of their own type. */
        protected AlertDialog2 createDialog(Context context) {
            return onCreateDialog(context);
        }

        protected AlertDialog2 onCreateDialog(Context context) {
            // Reads getThemeId, so a subclass can change the theme by overriding that alone.
            return new AlertDialog2(context, getThemeId());
        }

        /** Lets a subclass copy its own settings into the new dialog. */
        protected void setupDialog(AlertDialog2 dialog) {
        }

        public AlertDialog2 create() {
            // A second create makes a new dialog and points mDialog at it; the earlier dialog
            // keeps its link to this builder.
            AlertDialog2 dialog = createDialog(mContext);
            dialog.setBuilder(this);
            mDialog = dialog;
            // Runs after the link is made, so a subclass can already call dialog.getBuilder()
            // here.
            setupDialog(dialog);
            // Touch-outside first: Dialog.setCanceledOnTouchOutside(true) would make it cancelable again.
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            // Only true is reported at creation; a builder that is not full screen sends no first
            // call.
            if (mFullScreen && mFullScreenListener != null) {
                mFullScreenListener.onFullScreenChanged(dialog, true);
            }
            return dialog;
        }

        /** Creates the dialog and shows it, as the reader's exit prompt expects. */
        public AlertDialog2 build() {
            return show();
        }

        public AlertDialog2 show() {
            AlertDialog2 dialog = create();
            dialog.show();
            return dialog;
        }

        public AlertDialog2 getDialog() {
            return mDialog;
        }

        public boolean isShowing() {
            // False before the first create.
            return mDialog != null && mDialog.isShowing();
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                // Does nothing when no dialog exists or it is already hidden.
                mDialog.dismiss();
            }
        }

        private void applyWindow() {
            // Before create there is no window; onStart applies the values later.
            if (mDialog != null) {
                mDialog.getWindowHelper().adjustWindow();
            }
        }

        /** Tells a subclass that the keyboard rose or fell over the dialog. */
        protected void onKeyboardChanged(AlertDialog2 dialog, boolean shown) {
        }

        void bindViews(final AlertDialog2 dialog, View root) {
            // An explicit setShowTitle wins; otherwise the title shows when non-empty, and the bar
            // also shows for the close button alone, with empty title text.
            boolean showTitle = mShowTitle != null ? mShowTitle : !TextUtils.isEmpty(mTitle);
            root.findViewById(R.id.alert_dialog2_title_bar).setVisibility(
                    showTitle || mShowCloseButton ? View.VISIBLE : View.GONE);
            ((TextView) root.findViewById(R.id.alert_dialog2_title)).setText(mTitle);
            // Dialog style 4 is the reader's dark sheet, whose callers give its text a light colour.
            if (mDialogStyle == 4) {
                root.setBackgroundColor(0xFF262626);
                ((TextView) root.findViewById(R.id.alert_dialog2_title)).setTextColor(0xFFFFFFFF);
            }
            // The close button runs its listener and then always dismisses, so the listener cannot
            // keep the dialog open.
            View close = root.findViewById(R.id.alert_dialog2_close);
            close.setVisibility(mShowCloseButton ? View.VISIBLE : View.GONE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCloseClickListener != null) {
                        mOnCloseClickListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            TextView message = (TextView) root.findViewById(R.id.alert_dialog2_message);
            // A null or empty message hides the text view.
            message.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
            message.setText(mMessage);
            message.setGravity(mMessageGravity);
            if (mMessageColor != 0) {
                message.setTextColor(mMessageColor);
            }

            FrameLayout content = (FrameLayout) root.findViewById(R.id.alert_dialog2_content);
            if (mView != null) {
                // The content view is first detached from any earlier parent, such as a dialog
                // made earlier by this builder, since addView throws for a view that already has a
                // parent.
                if (mView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, mContentGravity);
                content.addView(mView, lp);
            }
            if (mContentPadding >= 0) {
                content.setPadding(mContentPadding, mContentPadding, mContentPadding, mContentPadding);
            }

            FrameLayout bottom = (FrameLayout) root.findViewById(R.id.alert_dialog2_bottom);
            if (mBottomView != null) {
                if (mBottomView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mBottomView.getParent()).removeView(mBottomView);
                }
                bottom.addView(mBottomView);
            }
            // The bottom panel needs both a view and setBottomPanelShown(true).
            bottom.setVisibility(mBottomView != null && mBottomShown ? View.VISIBLE : View.GONE);

            TextView positive = (TextView) root.findViewById(R.id.alert_dialog2_positive);
            TextView negative = (TextView) root.findViewById(R.id.alert_dialog2_negative);
            String positiveText = mPositiveText;
            // The default confirm label appears only when no positive text was set; a set text
            // always wins.
            if (positiveText == null && mShowConfirm) {
                positiveText = mContext.getString(R.string.alert_dialog2_confirm);
            }
            bindButton(dialog, positive, positiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            // When the negative button is turned off it gets null text and hides, even if a label
            // was set.
            bindButton(dialog, negative, mShowNegative ? mNegativeText : null, mNegativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            // bindButton has just set the visibilities, so this asks whether either button got
            // text: positive text with mShowButtons true shows the row, while mShowButtons false
            // hides it even with text.
            boolean anyButton = positive.getVisibility() == View.VISIBLE || negative.getVisibility() == View.VISIBLE;
            root.findViewById(R.id.alert_dialog2_buttons).setVisibility(
                    mShowButtons && anyButton ? View.VISIBLE : View.GONE);
        }

        private void bindButton(final AlertDialog2 dialog, TextView button, CharSequence text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows it.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // The subclass hook runs after the listener and before any dismissal.
                    onButtonClick(which);
                    // A style 4 dialog is closed by its own listener (the error report stays open to retry).
                    if (mStyle != 4 || listener == null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        /** Tells a subclass which button closed the dialog. */
        protected void onButtonClick(int which) {
        }
    }

    /** The same builder under its shorter name. */
    public static class Builder extends AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
