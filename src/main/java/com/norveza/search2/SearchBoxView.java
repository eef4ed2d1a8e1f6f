/*
 * Inflates a search box with an input field and clear, operate and back buttons, and forwards
 * their events to a single SearchBoxCallback. The Enter key, the done, search, send and go editor
 * actions, and the operate button all submit the current text. Text changes go to the callback and
 * toggle the clear button's visibility. setStatus moves focus into or out of the input.
 */
package com.norveza.search2;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.DisplayUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.controller.main.R;

public class SearchBoxView extends RelativeLayout {
    private static final String TAG = "SearchBoxView";

    private static final boolean DEBUG = AndroidConfig.DEBUG;

    public static final int STATUS_EDITING = 1;
    public static final int STATUS_DEFAULT = 2;
    public static final int STATUS_RESULT = 3;

    private int mStatus = STATUS_DEFAULT;

    private EditText inputView;
    private View clearButton;
    private View operateButton;
    private SearchBoxCallback callback;

    /**
     * Because this extends TextWatcher, the callback also receives every raw text change from the
     * input.
     */
    public interface SearchBoxCallback extends TextWatcher {
        void onClear();

        void onFocusChanged(boolean hasFocus);

        void onCancel();

        void onSubmit(CharSequence text);
    }

    public SearchBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBoxView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        // These params fill the parent. A parent that adds this view with its own params replaces
        // them.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                .LayoutParams.MATCH_PARENT));

        LayoutInflater.from(context).inflate(R.layout.view_searchbox_layout, this);
        setPadding(0, 0, DisplayUtils.dip2px(getContext(), 10), 0);
        inputView = (EditText) findViewById(R.id.search_box_input);
        clearButton = findViewById(R.id.search_box_clear);
        operateButton = findViewById(R.id.search_box_operate);
        View backButton = findViewById(R.id.search_box_back_button);

        inputView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Enter is consumed on both key down and key up, so neither reaches default
                // handling. Submit fires only on key down, which avoids a double submit.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ret = true;
                    if (callback != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        callback.onSubmit(inputView.getText());
                }
                return ret;
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (DEBUG)
                    LogUtils.debug(TAG, "onEditorAction: " + actionId + " event: " + event);
                boolean ret = false;
                // Only these four editor actions submit and are consumed. Any other action returns
                // false and keeps its default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_GO:
                        ret = true;
                        if (callback != null)
                            callback.onSubmit(inputView.getText());
                }
                return ret;
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (callback != null)
                    callback.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (callback != null)
                    callback.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is already in the field, so the input update is skipped and only the
                // clear button is refreshed. Setting the text here would trigger this watcher
                // again.
                updateViews(s, true);
                if (callback != null)
                    callback.afterTextChanged(s);
            }
        });
        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (callback != null)
                    callback.onFocusChanged(hasFocus);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that ViewUtils.isClickValid rejects are ignored.
                if (!ViewUtils.isClickValid(v))
                    return;
                // Clearing calls setText, which fires the watcher. The callback therefore sees
                // afterTextChanged with empty text before onClear.
                updateViews("", false);
                if (callback != null)
                    callback.onClear();
            }
        });

        operateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ViewUtils.isClickValid(v))
                    return;
                if (callback != null)
                    callback.onCancel();
            }
        });

        // The view starts with an empty box, so the clear button begins invisible.
        updateViews("", false);
    }


    public void setCallback(SearchBoxCallback callback) {
        this.callback = callback;
    }

    /**
     * EDITING requests focus and DEFAULT clears it. RESULT, or any other value, only records the
     * status.
     */
    public void setStatus(int status) {
        switch (status) {
            case STATUS_EDITING:
                inputView.requestFocus();
                break;
            case STATUS_DEFAULT:
                inputView.clearFocus();
                break;
            default:
                break;
        }
        mStatus = status;
    }

    public boolean hasInputFocus() {
        return inputView.hasFocus();
    }

    public CharSequence getText() {
        return inputView.getText();
    }

    public View getFocusableView() {
        return inputView;
    }

    public void submitSearch() {
        if (callback != null)
            callback.onSubmit(inputView.getText());
    }

    void updateViews(CharSequence text, boolean skipInputUpdate) {
        if (DEBUG)
            LogUtils.debug(TAG, "updateViews text: " + text + " ignoreInputView: " + skipInputUpdate);

        // After replacing the text, the cursor is moved to the end.
        if (!skipInputUpdate) {
            inputView.setText(text);
            inputView.setSelection(inputView.getText().length());
        }

        // All three statuses behave the same. Empty text makes the clear button INVISIBLE, which
        // keeps its space, and an unknown status leaves the button unchanged.
        switch (mStatus) {
            case STATUS_EDITING:
            case STATUS_DEFAULT:
            case STATUS_RESULT:
                clearButton.setVisibility(TextUtils.isEmpty(text) ? INVISIBLE : VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setText(CharSequence text) {
        // Equal text is skipped, so watchers don't fire and the cursor doesn't move for a no-op
        // update.
        if (!TextUtils.equals(inputView.getText(), text)) {
            updateViews(text, false);
        }
    }

    public void setInputMaxLength(int len) {
        // This replaces every existing input filter with a single length limit.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
    }

    public void setSeachTextHint(String hint) {
        inputView.setHint(hint);
    }

    /**
     * setText fires the watcher, which may make the clear button visible for non-empty text. So
     * the button has to be hidden after the text is set, not before.
     */
    public void setTextAndHideClear(String text) {
        inputView.setText(text);
        clearButton.setVisibility(INVISIBLE);
    }
}
