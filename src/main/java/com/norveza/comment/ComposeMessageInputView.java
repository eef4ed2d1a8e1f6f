/*
 * Builds a comment input bar from a text field, a send button and an emoji pager that takes the
 * soft keyboard's place. The host forwards keyboard changes to onKeyboardChanged, panel changes to
 * onPanelChanged, back presses to handleBack and root bounds to adjustLayout. A touch or a
 * face-button click records a pending ActionState that onPanelChanged later applies by showing or
 * hiding the emoji panel. onMeasure sizes the view to the input row alone or to the row plus the
 * keyboard height, so the emoji panel fills the space the keyboard left. A text watcher enables
 * sending within the length limit, and sendComment marks quick repeat sends.
 */
package com.norveza.comment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norveza.android.ui.emoji.EmojiItem;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.android.utils.CommonUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;
import com.norveza.model.download.SoftConfigSpUtils;

public class ComposeMessageInputView extends FrameLayout {
    /**
     * 发送及表情键点击回调
     */
    private SendActionListener sendListener;

    /**
     * 表情键，表情图标键盘切换
     */
    private ImageView faceButton;
    /**
     * 文本编辑框
     */
    private EmojiconEditText inputEditText;
    /**
     * Null at first, so the first adjustLayout call always asks for a layout.
     */
    private int[] mLastRootBounds;
    /**
     * 发送文本按钮
     */
    private Button sendButton;

    /**
     * 表情图标面板
     */
    private EmojiSlidePageView emojiPager;

    /**
     * True while the keyboard is up and the face icon shows; a face click then hides the keyboard
     * and asks for the emoji panel, otherwise it brings the keyboard back.
     */
    private boolean isFaceMode = false;
    /**
     * Set from firstVisibleItemIndex on the first onPanelChanged call; an emoji request is applied
     * only when that index matches it again.
     */
    private int anchorIndex = -1;
    /**
     * Pending intent set by a touch, a face click or showKeyboard, and consumed by onPanelChanged.
     */
    private ActionState actionState = ActionState.UNKNOWN;
    private boolean emojiPanelShown = false;
    /**
     * Measured height of the input row, captured on the first onMeasure; -1 until then.
     */
    private int inputAreaHeight = -1;
    /**
     * Last height given to onKeyboardChanged; while the emoji panel is shown, onMeasure adds it
     * below the input row.
     */
    private int keyboardHeight = -1;

    private boolean mKeyboardShown;

    /**
     * 最多可输入字数
     */
    private int maxContentCount = 200;//默认
    /**
     * 当前文本是否按照中文计算字节
     */
    private boolean chineseByteLengthMode;

    /**
     * Time in milliseconds of the last send reported with firstSend true; 0 means none yet.
     */
    private long lastSendTime = 0;

    public ComposeMessageInputView(Context context) {
        super(context);
        init(context);
    }

    public ComposeMessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ComposeMessageInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_text_emoji_input_view, this);
        inputEditText = (EmojiconEditText) findViewById(R.id.et_send_message);
        inputEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the edit text still handle the touch as usual.
                actionState = ActionState.SHOW_KEYBOARD;
                emojiPanelShown = false;
                return false;
            }
        });
        faceButton = (ImageView) findViewById(R.id.btn_face);
        emojiPager = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pager);
        emojiPager.initPages();

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    // Clicks do nothing until a listener is set.
                    sendComment();
                }
            }

        });

        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the intent change here; the pager's show() and the relayout
                // wait until onPanelChanged sees SHOW_EMOJI.
                if (isFaceMode) {
                    CommonUtils.hideSoftInput(NorvezaApplication.getContext(), inputEditText);
                    actionState = ActionState.SHOW_EMOJI;
                    emojiPanelShown = true;
                } else {
                    CommonUtils.showSoftInput(NorvezaApplication.getContext(), inputEditText);
                    actionState = ActionState.SHOW_KEYBOARD;
                    emojiPanelShown = false;
                }
                if (sendListener != null) {
                    sendListener.onFaceButtonClicked();
                }
            }
        });

        emojiPager.setOnItemClickedListener(new EmojiSlidePageView.OnItemClickedListener() {
            @Override
            public void onItemClicked(EmojiItem emojicon) {
                if (emojicon.isDelete()) {
                    inputEditText.backspace();
                } else {
                    inputEditText.insertEmoji(emojicon.getEmojiText());
                }
            }
        });


        inputEditText.setEmojiconSize(CommonUtils.dip2px(NorvezaApplication.getContext(), 20.0F));
        inputEditText.addTextChangedListener(contentWatcher);
        //设置数据加载前，默认上限
        maxContentCount = SoftConfigSpUtils.getInt("configParams_commentReplyMax", maxContentCount);
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(SoftConfigSpUtils.getInt("configParams_commentReplyMax", maxContentCount))});
        setEmojiconEditTextHint(getContext().getString(R.string.write_book_comment_hint, SoftConfigSpUtils.getInt("configParams_commentReplyMax", maxContentCount)));
    }

    /**
     * Example: a send at 10000 ms reports true and stores 10000; another with text at 15000
     * reports false and leaves the time alone; one at 19000 reports true. An empty message always
     * reports true and restarts the window.
     */
    private void sendComment() {
        //距离上一次点击发送时间小于8s，且编辑框已经有内容输入时，以false回调
        if (lastSendTime != 0 && (System.currentTimeMillis() - lastSendTime) < 8000 && !TextUtils.isEmpty(getSendMessage())) {
            sendListener.onSend(false, getSendMessage());
        } else {
            sendListener.onSend(true, getSendMessage());
            lastSendTime = System.currentTimeMillis();
        }
    }

    public String getSendMessage() {
        return inputEditText.getText().toString().trim();
    }

    /**
     * Hiding only clears the flag; in both cases requestLayout lets onMeasure resize to the row
     * alone or to the row plus the keyboard.
     */
    private void setEmojiPanelShown(boolean show) {
        if (show) {
            emojiPanelShown = true;
            emojiPager.show();
            requestLayout();
        } else {
            emojiPanelShown = false;
            requestLayout();
        }
    }

    public boolean isEmojiPanelShown() {
        return emojiPanelShown;
    }

    public boolean onBackPressed() {
        return handleBack();

    }

    /**
     * True means the back press was used up by hiding the keyboard; closing the emoji panel still
     * returns false, so the caller goes on with its own back handling.
     */
    public boolean handleBack() {
        if (mKeyboardShown) {
            //软键盘正在显示，先隐藏，但是不退出
            CommonUtils.hideSoftInput(NorvezaApplication.getContext(), inputEditText);
            faceButton.setImageResource(R.drawable.book_comment_face_but);
            isFaceMode = true;
            return true;
        } else if (isEmojiPanelShown()) {
            setEmojiPanelShown(false);
            faceButton.setImageResource(R.drawable.book_comment_keyboard_but);
            isFaceMode = false;
            return false;
        } else {
            return false;
        }
    }

    public void showKeyboard() {
        this.actionState = ActionState.SHOW_KEYBOARD;
        emojiPanelShown = false;
        inputEditText.requestFocus();
        CommonUtils.showSoftInput(NorvezaApplication.getContext(), inputEditText);
    }

    /**
     * Hiding the keyboard leaves the emoji panel as it was; showing it always closes the panel.
     */
    public void onKeyboardChanged(boolean shown, int h) {
        this.mKeyboardShown = shown;
        keyboardHeight = h;
        if (shown) {
            faceButton.setImageResource(R.drawable.book_comment_face_but);
            isFaceMode = true;
        } else {
            faceButton.setImageResource(R.drawable.book_comment_keyboard_but);
            isFaceMode = false;
        }
        if (shown) {
            setEmojiPanelShown(false);
        }
    }

    /**
     * The screen's visible root bounds changed (a keyboard came or went): lays the input out again
     * in its container, or in its own parent when none is given.
     */
    public void adjustLayout(ViewGroup container, int l, int t, int r, int b) {
        View parent = container != null ? container : (View) getParent();
        // Only a change of the root's bounds asks for a new layout; the root's layout calls this
        // again, so asking every time would lay it out without end.
        int[] bounds = {l, t, r, b};
        if (java.util.Arrays.equals(bounds, mLastRootBounds)) {
            return;
        }
        mLastRootBounds = bounds;
        if (parent != null) {
            parent.requestLayout();
        }
    }

    public void setEmojiconEditTextHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void setEmojiconEditTextImeOptions(int imeOptions) {
        inputEditText.setImeOptions(imeOptions);
    }

    /**
     * Replaces the LengthFilter set in init; maxContentCount, which the text watcher checks,
     * changes only through setMaxContentCount.
     */
    public void setInputFilters(InputFilter[] filters, int answerMaxLength) {
        inputEditText.setFilters(filters);
        setEmojiconEditTextHint(getContext().getString(R.string.write_book_comment_hint, Integer.valueOf(answerMaxLength)));
    }

    public void setSendButtonText(String text) {
        if (sendButton != null) {
            sendButton.setText(text);
        }
    }

    public void clearInput() {
        inputEditText.setText("");
    }

    public void setOnClickSendListener(SendActionListener listener) {
        this.sendListener = listener;
    }

    public void setIsChineseByteLengthMode(boolean isChineseByteLengthMode) {
        chineseByteLengthMode = isChineseByteLengthMode;
    }

    /**
     * Read by the text watcher only; it doesn't touch the LengthFilter.
     */
    public void setMaxContentCount(int maxCount) {
        maxContentCount = maxCount;
    }

    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The send button is enabled for a trimmed length from 1 to maxContentCount; with a
            // limit of 200, three spaces or 201 characters both disable it.
            String content = charSequence.toString().trim();
            int editLength;
            if (chineseByteLengthMode) {
                editLength = CommonUtils.getChineseByteLength(content);
            } else {
                editLength = content.length();
            }
            if (editLength > 0 && editLength <= maxContentCount) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int surplus = 0;
            int commentLength = 0;
            int maxCommentLength = 0;
            // Measured without trimming, and the toast repeats on every change while the text
            // stays over the limit. In byte mode the shown limit is maxContentCount / 3, so 600
            // shows 200.
            maxCommentLength = maxContentCount;
            if (chineseByteLengthMode) {
                commentLength = CommonUtils.getChineseByteLength(editable.toString());

            } else {
                commentLength = editable.toString().length();
            }
            surplus = maxCommentLength - commentLength;

            if (surplus < 0) {
                // 超出上限时提示
                ToastUtils.showToast("最多回复" + (chineseByteLengthMode ? (maxContentCount / 3) : maxCommentLength) + "字噢~");
            }

        }
    };

    /**
     * The intent is reset to UNKNOWN once applied, so later panel events don't apply it again;
     * SHOW_KEYBOARD is applied at any index.
     */
    public void onPanelChanged(ViewGroup controlViewGroup, int panelIndex, int newPanelState, int oldPanelState, int firstVisibleItemIndex) {
        if (anchorIndex == -1) {
            anchorIndex = firstVisibleItemIndex;
        }
        if ((firstVisibleItemIndex == anchorIndex) && (actionState == ActionState.SHOW_EMOJI)) {
            actionState = ActionState.UNKNOWN;
            setEmojiPanelShown(true);
            requestLayout();
        } else if (actionState == ActionState.SHOW_KEYBOARD) {
            actionState = ActionState.UNKNOWN;
            setEmojiPanelShown(false);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with the emoji panel shown, keyboardHeight 800 and a 120-pixel row, the view is
        // measured exactly 920 high. The first pass keeps the parent's spec, because
        // inputAreaHeight is still -1, and then records the row's height.
        int height = heightMeasureSpec;
        if (emojiPanelShown) {
            if ((keyboardHeight > 0) && (inputAreaHeight > 0)) {
                height = MeasureSpec.makeMeasureSpec((keyboardHeight + inputAreaHeight), MeasureSpec.EXACTLY);
            }
        } else {
            if (inputAreaHeight > 0) {
                height = MeasureSpec.makeMeasureSpec(inputAreaHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, height);
        if (inputAreaHeight < 0) {
            inputAreaHeight = findViewById(R.id.rl_input).getMeasuredHeight();
        }
    }

    public interface SendActionListener {
        /**
         * firstSend is false when non-empty text is sent within 8 seconds of the last send that
         * reported true.
         */
        public void onSend(boolean firstSend, String message);

        public void onFaceButtonClicked();
    }

    private static enum ActionState {
        /**
         * No pending intent.
         */
        UNKNOWN,
        SHOW_EMOJI,
        SHOW_KEYBOARD
    }
}
