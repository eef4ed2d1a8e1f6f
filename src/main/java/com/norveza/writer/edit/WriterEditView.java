/*
 * Editor view for a writer's book title, chapter name and chapter content. setData or setBookInfo
 * stores the beans, and bindData fills the three fields, locks or unlocks the title, shows any
 * rejection reason and picks which field gets focus. Text watchers are detached while bindData
 * fills the fields and re-attached afterwards. They then report user edits to the
 * WriterEditActions listener through setScrollEnabled, onSave and setEditable. Buttons forward to
 * the same listener, validate and validateWithClass return a numeric check code, and a content
 * filter opens an over-limit dialog when the configured maximum is exceeded.
 */
package com.norveza.writer.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.activity.AccountMobileBindActivity;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.dialog.action.ActionDialogBuilder;
import com.norveza.android.ui.dialog.action.ActionDialogItem;
import com.norveza.android.ui.dialog.action.ActionDialogListener;
import com.norveza.android.ui.emoji.EmojiInputFilter;
import com.norveza.android.utils.ClipboardUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.DateFormatUtils;
import com.norveza.android.utils.MaxLengthFilter;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 *@Description 写作详情页view
 **/
public class WriterEditView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "WriterEditView";

    //新建内容模式
    public static final int STATE_NEW = 1;
    //编辑内容模式
    public static final int STATE_EDITING = 2;
    //修改内容模式
    public static final int STATE_MODIFY = 2;
    //正在初始化
    private boolean isInitializing = false;
    //超出字数弹窗
    private AlertDialog2 repeatNameDialog;

    //标题栏
    LinearLayout titleLayout;
    //标题下线
    View titleLine;
    //标题
    EditText titleEdit;
    //正文内容
    EditText contentEdit;
    //连载时间
    TextView timeText;
    //字数统计
    TextView countText;
    //pc端写作按钮
    TextView pcButton;
    //失败信息
    LinearLayout failureLayout;
    //失败文案
    TextView failureText;
    //删除按钮
    ImageView failureDeleteIcon;
    //章节名称输入框
    EditText chapterEdit;
    //标题输入框禁止编辑前保存的KeyListener，恢复编辑时使用
    private KeyListener savedKeyListener;

    private WriterBookInfoBean bookInfo;

    /**
     * Supplied by setMaxOrder and used by the chapter-name focus listener to build a default
     * chapter number.
     */
    private int maxOrder;

    /**
     * Built lazily by buildPcMenu on the first showPcMenu call.
     */
    private List<ActionDialogItem> pcMenuItems;

    /**
     * Built lazily by buildOverMaxMenu on the first over-limit event.
     */
    private List<ActionDialogItem> overMaxMenuItems;

    private WriterChapterInfoBean chapterInfo;

    /**
     * May be null. Most callers check it first, but validateWithClass and the first item of the
     * over-limit dialog call it directly, so it must be set before those run.
     */
    private WriterEditActions editListener;

    private View mRootView;

    private String mUrl;

    public WriterEditView(Context context) {
        super(context);
        init(context);
    }

    public WriterEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, inflate returns this view itself, so mRootView and this refer to
        // the same object.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_writer_edit, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        //标题
        titleLayout = (LinearLayout) mRootView.findViewById(R.id.layout_title);
        titleLine = (View) mRootView.findViewById(R.id.line_title);
        titleEdit = (EditText) mRootView.findViewById(R.id.edit_title);
        contentEdit = (EditText) mRootView.findViewById(R.id.edit_content);
        timeText = (TextView) mRootView.findViewById(R.id.text_time);
        countText = (TextView) mRootView.findViewById(R.id.text_count);
        pcButton = (TextView) mRootView.findViewById(R.id.btn_pc);
        pcButton.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_add_chapter).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_add).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_save).setOnClickListener(this);

        failureLayout = (LinearLayout) mRootView.findViewById(R.id.layout_failure);
        failureText = (TextView) mRootView.findViewById(R.id.text_failure);
        failureDeleteIcon = (ImageView) mRootView.findViewById(R.id.icon_failure_del);

        //章节名称输入框
        chapterEdit = (EditText) mRootView.findViewById(R.id.edit_chapter);

        initView();
        // mUrl is assigned after initView. It is read only later, when showPcMenu first builds the
        // menu or the URL is copied.
        mUrl = NorvezaUrls.getPcUrl();
    }

    private void initView() {

        // Replaces any filters from the layout. The 20 given here is the same bound bindData later
        // uses to cap the title cursor index.
        titleEdit.setFilters(new InputFilter[]{new EmojiInputFilter(20, new EmojiInputFilter.OnSpecialCharListener() {
            @Override
            public void onSpecialChar() {
                ToastUtils.show(getContext().getString(R.string.writer_edit_enter_special_char));
            }
        })});

        chapterEdit.setFilters(new InputFilter[]{new EmojiInputFilter(20, new EmojiInputFilter.OnSpecialCharListener() {
            @Override
            public void onSpecialChar() {
                ToastUtils.show(getContext().getString(R.string.writer_edit_enter_special_char));
            }
        })});

        // The maximum is read once, when the filter is built. The counter text re-reads
        // getMaxEditContentCount on each change, so a later config change moves the counter but
        // not this filter. Input over the limit opens showOverMaxDialog.
        contentEdit.setFilters(new InputFilter[]{new EmojiAwareLengthFilter(getMaxEditContentCount(), new MaxLengthFilter.OnOverMaxListener() {
            @Override
            public void onOverMax() {
                showOverMaxDialog();
            }
        }, new EmojiInputFilter.OnSpecialCharListener() {
            @Override
            public void onSpecialChar() {
                ToastUtils.show(getContext().getString(R.string.writer_edit_enter_special_char));
            }
        })});

        // Shows a count of 0 against the maximum before any data is bound.
        countText.setText(getContext().getString(R.string.writer_text_count, 0,
                getMaxEditContentCount()));

        // The PC-writing button stays hidden unless the config flag is true.
        boolean show = SoftConfigSpUtils.getBoolean("configParams_writerPcSwitch", false);//设置界面开关。默认隐藏
        pcButton.setVisibility(!show ? GONE : VISIBLE);

        //章节名焦点监听事件
        chapterEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when chapterInfo is set and the field is empty as it gains focus, so
                // user text is never replaced.
                if (chapterInfo != null) {
                    if (hasFocus && TextUtils.isEmpty(chapterEdit.getText())) {//第一次获得焦点,设置默认值
                        int chapterId = chapterInfo.getLocalChapterId();
                        int order = chapterInfo.getOrder();
                        LogUtils.d(TAG, "chapterId=" + chapterId + ",order=" + order + ",mMaxOrder=" + maxOrder);
                        // For a chapter with order 0 or less and maxOrder 5, order becomes 5. A
                        // chapter whose order is 3 keeps 3 whatever maxOrder is.
                        if (order <= 0 && maxOrder > 0) {
                            order = maxOrder;
                        }
                        // A local chapter id of -1 gets the next number: with maxOrder 5 the
                        // default text uses 6. Any other id uses the order worked out above.
                        if (chapterId ==  -1) {
                            chapterEdit.setText(getContext().getString(R.string.writer_editview_chapter_tip, (maxOrder + 1), " "));
                        } else {
                            chapterEdit.setText(getContext().getString(R.string.writer_editview_chapter_tip, order, " "));
                        }

                        // Moving the cursor to the end is posted, so it runs after the current
                        // focus event. The catch logs an out-of-range index instead of crashing.
                        post(new Runnable() {

                            @Override
                            public void run() {
                                int length = chapterEdit.getText().length();
                                try {
                                    chapterEdit.setSelection(length);
                                } catch (IndexOutOfBoundsException e) {
                                    LogUtils.e(TAG, e);
                                }

                            }
                        });

                        if (editListener != null) {
                            editListener.setScrollEnabled(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置最大章节序号
     */
    public void setMaxOrder(int maxOrder) {
        LogUtils.d(TAG, "maxOrder=" + maxOrder);
        this.maxOrder = maxOrder;
    }

    /**
     * The first item has type 0 and shows the URL. The click handler in showPcMenu ignores type-0
     * items and acts only on index 2, which copies the URL.
     */
    private void buildPcMenu() {
        pcMenuItems = new ArrayList<ActionDialogItem>();
        pcMenuItems.add(new ActionDialogItem(0, getContext().getString(R.string.writer_text_pc, mUrl), true));
        pcMenuItems.add(new ActionDialogItem(1, getContext().getString(R.string.writer_dialog_continue), true));
        pcMenuItems.add(new ActionDialogItem(1, getContext().getString(R.string.writer_dialog_copy), false));
    }

    /**
     * Same layout as the PC menu: a type-0 item first, then two type-1 items at indexes 1 and 2,
     * which the over-limit dialog handler reacts to.
     */
    private void buildOverMaxMenu() {
        overMaxMenuItems = new ArrayList<ActionDialogItem>();
        overMaxMenuItems.add(new ActionDialogItem(0, getContext().getString(R.string.writer_over_max_dialog_title), true));
        overMaxMenuItems.add(new ActionDialogItem(1, getContext().getString(R.string.writer_over_max_dialog_new), true));
        overMaxMenuItems.add(new ActionDialogItem(1, getContext().getString(R.string.writer_over_max_dialog_modify), false));
    }

    /**
     * bindData reads chapterInfo whenever bookInfo is non-null, so chapterInfo must not be null
     * here.
     */
    public void setData(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo, boolean showKeyboard) {
        this.bookInfo = bookInfo;
        this.chapterInfo = chapterInfo;
        bindData(showKeyboard);
    }

    /**
     * Keeps the chapterInfo from an earlier setData call. bindData reads it, so setData must have
     * run first.
     */
    public void setBookInfo(WriterBookInfoBean bookInfo, boolean showKeyborad) {
        this.bookInfo = bookInfo;
        bindData(showKeyborad);
    }

    public void setOnWriterEditViewListener(WriterEditActions editListener) {
        this.editListener = editListener;
    }

    private void bindData(boolean showKeyboard) {

        // With a null bookInfo nothing is bound, the watchers stay as they were and the listener
        // is not notified.
        if (bookInfo != null) {
            isInitializing = true;

            //标题背景
            if (bookInfo.getStatus() == WriterConstants.STATE_DRAFT) {
                titleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                titleLine.setVisibility(View.VISIBLE);
            } else {
                SkinUtils.applyColor(titleLayout.getContext(), titleLayout, R.color.c6);
                titleLine.setVisibility(View.GONE);
            }
            String failureInfo = chapterInfo.getFailureInfo();
            // The failure banner appears only for a rejected chapter with non-empty failure text.
            // Its delete icon only hides the banner.
            if (!TextUtils.isEmpty(failureInfo) && chapterInfo.getStatus() == WriterConstants.STATE_REJECTED) {
                failureLayout.setVisibility(VISIBLE);
                failureText.setText(failureInfo);
                failureDeleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        failureLayout.setVisibility(GONE);
                    }
                });
            } else {
                failureLayout.setVisibility(GONE);
            }

            //按作品状态决定作品名是否可以编辑
            if (bookInfo.getIsOnLine() == 1) {
                // Saving only a non-null listener means a second lock in a row does not overwrite
                // the saved listener with null. A later unlock can then restore it.
                if (titleEdit.getKeyListener() != null) {
                    savedKeyListener = titleEdit.getKeyListener();
                }
                titleEdit.setKeyListener(null);//清除全部监听
                titleEdit.setFocusable(false);
            } else if(bookInfo.getStatus() != WriterConstants.STATE_DRAFT) {
                if (titleEdit.getKeyListener() != null) {
                    savedKeyListener = titleEdit.getKeyListener();
                }
                titleEdit.setKeyListener(null);//清除全部监听
                titleEdit.setFocusable(false);
            } else {
                // Restores the saved listener only when none is attached, so binding an unlocked
                // title twice keeps its current listener.
                if (titleEdit.getKeyListener() == null) {
                    titleEdit.setKeyListener(savedKeyListener);//恢复编辑功能
                }
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
            }

            //标题(作品名)
            int bookNameCnt = 0;
            String bookName = bookInfo.getBookName();
            // Each watcher is removed before its setText, so filling the fields does not trigger
            // setScrollEnabled, onSave or the counter update. All three are re-added at the end of
            // this method.
            titleEdit.removeTextChangedListener(bookNameWatcher);
            titleEdit.setText(bookName);
            if (!TextUtils.isEmpty(bookName)) {
                bookNameCnt = bookName.length();
            }
            // Caps the cursor index at 20: a 25-character name puts the cursor at 20. focusEdit
            // also catches an index past the real text length.
            if (bookNameCnt > 20) {
                bookNameCnt = 20;
            }

            //章节名
            int chapterNameCnt = 0;
            String chapterName = chapterInfo.getChapterName();
            chapterEdit.removeTextChangedListener(chapterNameWatcher);
            chapterEdit.setText(chapterName);
            if (!TextUtils.isEmpty(chapterName)) {
                chapterNameCnt = chapterName.length();
            }
            if (chapterNameCnt > 20) {
                chapterNameCnt = 20;
            }

            //内容
            int textLen = 0;
            String content = chapterInfo.getContent();
            contentEdit.removeTextChangedListener(contentWatcher);
            contentEdit.setText(content);
            if (!TextUtils.isEmpty(content)) {
                textLen = content.length();
            }

            //设置最多字数
            int maxEditContent = getMaxEditContentCount();
            // Content of 12000 characters with a maximum of 10000 shows 10000 of 10000 and puts
            // the cursor at 10000. After the next edit the watcher shows the real length, which
            // can exceed the maximum.
            if (textLen > maxEditContent) {
                textLen = maxEditContent;
            }
            countText.setText(getContext().getString(R.string.writer_text_count, textLen, maxEditContent));

            //设置焦点与光标,
            if (textLen != 0) {
                //内容不为空, 则默认在内容输入框, 并移动光标至文字末尾
                focusEdit(contentEdit, textLen, showKeyboard);
            } else if (chapterNameCnt == 0 && titleEdit.isFocusable()) {
                //都没有文字, 默认在名称(优先作品名),并且光标在文字末尾
                focusEdit(titleEdit, bookNameCnt, showKeyboard);
            } else {
                focusEdit(chapterEdit, chapterNameCnt, showKeyboard);
            }

            //连载时间
            timeText.setText("");

            // Runs while the watchers are still detached, so the listener gets one editable-state
            // update for the bound data.
            notifyStateChanged();

            titleEdit.addTextChangedListener(bookNameWatcher);
            chapterEdit.addTextChangedListener(chapterNameWatcher);
            contentEdit.addTextChangedListener(contentWatcher);
            isInitializing = false;
        }
    }

    public void setBookNameFocus(boolean showKeyboard) {
        int bookNameCnt = titleEdit.getText().length();
        focusEdit(titleEdit, bookNameCnt, showKeyboard);
    }

    public void setChapterNameFocus(boolean showKeyboard) {
        int chapterNameCnt = chapterEdit.getText().length();
        focusEdit(chapterEdit, chapterNameCnt, showKeyboard);
    }

    /**
     * 填入最新的章节数提示
     */
    public void setChapterNumHint(String chapterHint) {
        chapterEdit.setHint(chapterHint);
    }

    public void setContentFocus(boolean showKeyborad) {
        int textLen = contentEdit.getText().length();
        focusEdit(contentEdit, textLen, showKeyborad);
    }

    /**
     * requestFocus comes before setSelection so the cursor lands in the field that now has focus.
     * The keyboard is shown 300 ms later, and only when showKeyboard is true.
     */
    private void focusEdit(final EditText editText, int editContetnt, boolean showKeyboard) {

        editText.requestFocus();
        try {
            editText.setSelection(editContetnt);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e(TAG, e);
        }

        if (showKeyboard) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showSoftInput(getContext(), editText);
                }
            }, 300);
        }
    }

    public void showContentKeyboard() {
        // Uses requestSoftInput after a 10 ms delay, unlike the 300 ms showSoftInput path in
        // focusEdit.
        contentEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.requestSoftInput(getContext(), contentEdit);
            }
        }, 10);
    }

    private TextWatcher bookNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            LogUtils.d(TAG, "old BookName:" + (bookInfo == null ? "" : bookInfo.getBookName()) +
                    " new BookName:" + (editable == null ? "" : editable.toString()) +
                    " mIsIniting:" + isInitializing);

            // Every user edit of the book name turns scrolling back on for the listener and
            // refreshes its editable state.
            if (editListener != null) {
                editListener.setScrollEnabled(true);
            }

            notifyStateChanged();
        }
    };

    private TextWatcher chapterNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editListener != null) {
                editListener.setScrollEnabled(true);
            }
            notifyStateChanged();
        }
    };

    private TextWatcher contentWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The counter shows the real, uncapped length against the maximum. Every content edit
            // also calls onSave on the listener.
            int textLen = editable.toString().length();
            countText.setText(getContext().getString(R.string.writer_text_count, textLen,
                    getMaxEditContentCount()));

            if (editListener != null) {
                editListener.onSave();
            }

            //内容变化以后, 需要通知外部
            notifyStateChanged();
        }
    };

    /**
     * Tells the listener the content is editable when at least one of the three fields has
     * non-whitespace text.
     */
    private void notifyStateChanged() {
        if (editListener != null) {
            editListener.setEditable(!isEmpty());
        }
    }

    /**
     * True only when title, chapter name and content are all empty or whitespace.
     */
    public boolean isEmpty() {
        String content = contentEdit.getText().toString().trim();
        String chapter = chapterEdit.getText().toString().trim();
        String title = titleEdit.getText().toString().trim();
        return content.length() == 0 && chapter.length() == 0 && title.length() == 0;
    }

    /**
     * The minimum content length comes from the listener for the book's class id, so bookInfo and
     * editListener must both be non-null.
     */
    public int validateWithClass() {
        int classId = bookInfo.getClassId();
        int contentMinSize = editListener.getLabelCount(classId);
        return checkFields(contentMinSize);
    }

    public int validate() {
        return  checkFields(0);
    }

    /**
     * Returns the first failing check: 1 for an empty title, 2 for an empty chapter name, 3 for
     * trimmed content shorter than size, otherwise 0. With size 0, as validate passes, code 3 can
     * never occur.
     */
    private int checkFields(int size) {
        if (titleEdit.getText().toString().trim().length() <= 0) {//标题(作品名)必填
            return 1;
        } else if (chapterEdit.getText().toString().trim().length() <= 0) {//章节名必填
            return 2;
        } else if (contentEdit.getText().toString().trim().length() < size){//内容最少字数
            return 3;
        } else {
           return 0;
        }
    }

    public void setPublishTime(String publishTime) {
        if (!TextUtils.isEmpty(publishTime)) {
            // Null or empty input is ignored, so the existing time text stays as it is.
            publishTime = DateFormatUtils.format(publishTime, DateFormatUtils.DateFormatType.FORMAT_11);
            timeText.setText(getContext().getString(R.string.writer_text_time, publishTime));
        }
    }

    private String getWriterTitle() {
        return titleEdit.getText().toString().trim();
    }

    /**
     * Unlike the title and chapter name, the content is returned untrimmed, keeping leading and
     * trailing whitespace.
     */
    private String getWriterContent() {
        return contentEdit.getText().toString();
    }

    private String getWriterChapterName() {
        return chapterEdit.getText().toString().trim();
    }

    public WriterEditData getWriterEditData() {
        return new WriterEditData(getWriterTitle(), getWriterChapterName(), getWriterContent());
    }

    @Override
    public void onClick(View v) {
        // Button routing: PC opens the PC menu, btn_add calls onClose, btn_save calls
        // onTextChanged, and btn_add_chapter calls onSelectionChanged. The last three do nothing
        // while no listener is set.
        if (v.getId() == R.id.btn_pc) {//Pc 写作
            showPcMenu();
        } else if (v.getId() == R.id.btn_add) {
            if (editListener != null) {
                editListener.onClose();

            }
        }  else if (v.getId() == R.id.btn_save) {
            if (editListener != null) {
                editListener.onTextChanged();
                StatisticsAgent.onEvent("WriterEditActivity", "wr_e_c_s23");
            }
        } else if (v.getId() == R.id.btn_add_chapter) {//增加章节
            if (editListener != null) {
                editListener.onSelectionChanged();
                StatisticsAgent.onEvent("WriterEditActivity", "w_ac92");
            }
        }
    }

    public void showPcMenu() {
        if (pcMenuItems == null) {
            buildPcMenu();
        }
        // Requests the content keyboard before the bottom dialog is shown.
        showContentKeyboard();
        new ActionDialogBuilder(getContext()).setItems(pcMenuItems)
                .setOnItemClickListener(new ActionDialogListener() {
                    @Override
                    public void onItemClick(int which, ActionDialogItem item) {
                        // Type-0 items are skipped. Among the rest, only index 2 runs code
                        // (copying the URL), and choosing index 1 runs nothing here.
                        if (item.getType() != 0) {
                            switch (which) {
                                case 2:
                                    copyPcUrl();
                                    break;
                            }
                        }
                    }
                })
                .setCancelable(false)
                .setGravity(Gravity.BOTTOM)
                .show();
        StatisticsAgent.onEvent("WriterEditActivity", "wr_e_c_c26");

    }

    private void copyPcUrl() {
        ClipboardUtils.getClipboard(getContext()).setText(mUrl);
        if (!AccountUtils.hasBoundMobile(AccountManager.getInstance().getCurrentAccount())) {
            // The context is cast to Activity, so this view must live inside an Activity. With no
            // bound mobile, the bind screen opens instead of the copy toast being shown, although
            // the URL has already been copied.
            AccountMobileBindActivity.launch((Activity) getContext(), 105, AccountMobileBindActivity.TYPE_BIND_WITH_CHECK, true);
        } else {
            ToastUtils.show(getContext().getString(R.string.writer_pc_url_copy));
        }
        StatisticsAgent.onEvent("WriterEditActivity", "wr_e_c_c27");

    }

    private void showOverMaxDialog() {

        if (overMaxMenuItems == null) {
            buildOverMaxMenu();
        }

        // The dialog is built and shown only once. Later calls reshow it only when it is not
        // already visible, so repeated overflows do not stack dialogs.
        if (repeatNameDialog == null) {
            repeatNameDialog = new ActionDialogBuilder(getContext())
                    .setItems(overMaxMenuItems)
                    .setOnItemClickListener(new ActionDialogListener() {
                        @Override
                        public void onItemClick(int which, ActionDialogItem item) {
                            switch (which) {

                                // Index 1 logs an event and calls onPublish, index 2 only logs an
                                // event, and the type-0 item at index 0 does nothing.
                                case 1:
                                    StatisticsAgent.onEvent("WriterEditActivity", "wr_e_el_cp31");
                                    editListener.onPublish();
                                    break;
                                case 2:
                                    StatisticsAgent.onEvent("WriterEditActivity", "wr_e_el_cc32");
                                    break;
                            }
                        }
                    })
                    .setCancelable(false)
                    .setGravity(Gravity.BOTTOM)
                    .show();

        } else {
            if (!repeatNameDialog.isShowing()) {
                repeatNameDialog.show();
            }
        }
        // This statistics event fires on every call, even when the dialog is already showing.
        StatisticsAgent.onEvent("WriterEditActivity", "wr_e_e_l30");
    }

    private int getMaxEditContentCount() {
        // Falls back to 10000 when the config key is missing.
        return SoftConfigSpUtils.getInt("configParams_ognvWritrerContentMax", 10000);
    }

    /**
     * 书名重复弹窗
     */
    public static void showBookNameRepeatDialog(final Activity act, final int bookId, final int chapterId, final RepeatNameCallback callback) {
        // The cancel button calls onChoice(true). The confirm button opens WriterEditActivity only
        // when both ids are not -1, then calls onChoice(false). The callback may be null.
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(act)
                .setCancelable(false)
                .setShowTitle(false)
                .setGravity(Gravity.CENTER)
                .setMessage(R.string.writer_book_name_repeat)
                .setDialogWidth(-2)
                .setNegativeButton(R.string.cancele_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (callback != null) {
                            callback.onChoice(true);
                        }

                    }
                })
                .setPositiveButton(R.string.writer_book_name_repeat_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (bookId !=-1 && chapterId != -1) {
                            WriterEditActivity.launch(act, bookId, chapterId, true, 101, 100);
                        }
                        if (callback != null) {
                            callback.onChoice(false);
                        }

                    }
                });
        builder.show();
    }

    public static interface RepeatNameCallback {
        public void onChoice(boolean isOverWrite);
    }
}
