package com.norveza.android.ui.emoji;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.android.utils.CommonUtils;

/**
 * The emoji panel under an emoji edit text: toggling swaps the soft keyboard and the panel, a
 * picked emoji goes into the edit text, and the listener hears which of the two shows.
 */
public class EmojiMessageInputView extends FrameLayout {

    public enum ActionState {
        SHOW_EMOJI, SHOW_KEYBOARD
    }

    public interface OnActionStateChangeListener {
        void onActionStateChanged(ActionState actionState);
    }

    private final EmojiSlidePageView mEmojiPanel;
    private EmojiconEditText mEditText;
    private OnActionStateChangeListener mListener;
    private boolean mKeyboardShown;

    public EmojiMessageInputView(Context context) {
        super(context);
        mEmojiPanel = new EmojiSlidePageView(context, null);
        mEmojiPanel.setVisibility(GONE);
        addView(mEmojiPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEmojiPanel.setOnItemClickedListener(new EmojiSlidePageView.OnItemClickedListener() {
            @Override
            public void onItemClicked(EmojiItem emojicon) {
                if (mEditText == null) {
                    return;
                }
                if (emojicon.isDelete()) {
                    mEditText.backspace();
                } else {
                    mEditText.insertEmoji(emojicon.getEmojiText());
                }
            }
        });
    }

    public void setEmojiconEditText(EmojiconEditText editText) {
        mEditText = editText;
    }

    public void setOnActionStateChangeListener(OnActionStateChangeListener listener) {
        mListener = listener;
    }

    /** Shows the panel in place of the keyboard, or the keyboard in place of the panel. */
    public void toggle() {
        if (mEmojiPanel.getVisibility() == VISIBLE) {
            mEmojiPanel.dismiss();
            if (mEditText != null) {
                CommonUtils.showSoftInput(getContext(), mEditText);
            }
            notifyState(ActionState.SHOW_KEYBOARD);
        } else {
            if (mEditText != null) {
                CommonUtils.hideSoftInput(getContext(), mEditText);
            }
            mEmojiPanel.show();
            notifyState(ActionState.SHOW_EMOJI);
        }
    }

    /** A shown keyboard hides the panel; the panel takes the keyboard's height. */
    public void onKeyboardStateChanged(boolean shown, int keyboardHeight) {
        mKeyboardShown = shown;
        if (shown) {
            if (keyboardHeight > 0) {
                mEmojiPanel.getLayoutParams().height = keyboardHeight;
            }
            mEmojiPanel.dismiss();
            notifyState(ActionState.SHOW_KEYBOARD);
        }
    }

    /** A drag on the content beyond the touch slop closes the keyboard and the panel. */
    public void handleContentTouch(View content, int lastTouchX, int lastTouchY, int currentTouchY, int touchSlop) {
        if (Math.abs(currentTouchY - lastTouchY) <= touchSlop) {
            return;
        }
        if (mKeyboardShown && mEditText != null) {
            CommonUtils.hideSoftInput(getContext(), mEditText);
        }
        mEmojiPanel.dismiss();
    }

    private void notifyState(ActionState state) {
        if (mListener != null) {
            mListener.onActionStateChanged(state);
        }
    }
}
