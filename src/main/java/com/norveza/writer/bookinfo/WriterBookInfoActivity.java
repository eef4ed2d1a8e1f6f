/*
 * Lets a writer view and edit one locally stored book's name, description, labels, serial state
 * and cover, then submit or save the changes. onCreate finds the views and runs init, which loads
 * the book named by the "localBookId" extra, fills the screen and attaches filters and watchers.
 * It then loads the default-cover list, from a worker-then-UI task when online or from cached JSON
 * when offline. Each edit sets a modified flag or pending value and calls updateSubmitMenu, which
 * enables the submit item through hasAnyChange. onSubmit copies the pending edits into bookInfo
 * and marks them; back navigation either finishes or saves in the background before returning a
 * result.
 */
package com.norveza.writer.bookinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.image.ImagePickActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.android.app.BaseApplication;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.WrapContentGridView;
import com.norveza.android.ui.emoji.EmojiInputFilter;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.android.utils.BitmapLoader;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ImageFileUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.cache.CacheRegistry;
import com.norveza.cache.LabelCache;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.model.manager.ModelCheck;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.edit.WriterEditModel;
import com.norveza.writer.label.LabelClassBean;
import com.norveza.writer.label.LabelTagBean;
import com.norveza.writer.label.WriterLabelActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

/**
 * 作家书籍信息页
 */
public class WriterBookInfoActivity extends ImagePickActivity implements View.OnClickListener,BookInfoCallback{

    /**
     * Used as the log tag and as the event name for the statistics calls.
     */
    private final String TAG = "WriterBookInfoActivity";

    private EmojiconEditText bookNameEdit;
    private TextView labelTextView;
    private NetImageView coverImageView;
    private TextView bookStateTextView;
    private ImageView deleteBookNameBtn;
    private RelativeLayout coverLayout;
    private TextView descriptionCountView;
    private EmojiconEditText descriptionEdit;
    private LinearLayout labelLayout;
    private RelativeLayout.LayoutParams labelLayoutParams;
    private RelativeLayout descriptionLayout;
    private RelativeLayout.LayoutParams descriptionLayoutParams;
    private TextView failTipTextView;

    /**
     * State chosen on screen, either STATE_UPDATING (0) or STATE_COMPLETED (1). fillBookInfo sets
     * it from the stored state and onStatusChanged overwrites it; the two isStateChanged checks
     * compare it against bookInfo.getState().
     */
    private int bookState;

    /**
     * Name as loaded, captured before fillBookInfo puts it in the editor. isBookNameModified
     * compares the editor text against it, and it is not updated after onSubmit.
     */
    private String originalBookName;

    /**
     * 书籍信息
     */
    private WriterBookInfoBean bookInfo;

    /**
     * Returned to the caller as the "writerBookInfoChanged" extra in onPublishStateChanged. Most
     * edits set it to true, but onDigestChanged overwrites it with whatever it is given.
     */
    private boolean bookInfoChanged = false;

    /**
     * 书籍数据操作层
     */
    private WriterBookInfoPresenter presenter;
    /**
     * label有没有修改
     */
    private boolean labelModified = false;
    /**
     * 封面有没有修改
     */
    private boolean coverModified = false;
    /**
     * 简介有没有修改
     */
    private boolean descriptionModified = false;

    /**
     * Set only when the presenter returns a non-empty tag list. Otherwise it and labelItems stay
     * null, and labelItems is still passed to showLabelNames.
     */
    private LabelCache labelCache;
    private List<LabelClassBean> labelItems;
    /**
     * Pending label selection from the label screen. tagArray, tagString, mClassId and the bind
     * fields are written to bookInfo in onSubmit only when labelModified is true.
     */
    private String[] tagArray;
    /**
     * Bitmap handed to presenter.saveCover. When a default cover has no local file, getBitmap
     * returns null and this holds null.
     */
    private Bitmap selectedBitmap;
    private String tagString;
    private int mClassId;
    private String mBindBookId;
    private String mBindBookName;
    private List<LabelTagBean> tagList;
    /**
     * -1 when the launching intent carries no "localBookId" extra.
     */
    private int mLocalBookId;
    /**
     * 默认封面列表的View
     */
    private WrapContentGridView defaultCoverGrid;
    /**
     * 默认封面列表适配器
     */
    private DefaultCoverAdapter coverAdapter;

    /**
     * A copy zoomed 1.5 times, shown by the zoom preview in onClick. onImageLoaded recycles the
     * previous copy before replacing it.
     */
    private Bitmap croppedCoverBitmap = null;

    /**
     * 更新中
     */
    private final int STATE_UPDATING = 0;
    /**
     * 已完结
     */
    private final int STATE_COMPLETED = 1;
    /**
     * 默认封面列表
     */
    private List<WriterEditBookInfoResult.EditBookDefaultCover> defaultCovers;

    /**
     * Key passed to CommonUtils.getTaskName to name the task that loads the default covers.
     */
    private static final String UPDATE_WRITER_INFO_KEY = "updateWriterInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.act_writer_bookinfo_view);
        setTitle(getString(R.string.writer_book_information_title));
        bookNameEdit = (EmojiconEditText)findViewById(R.id.writer_serialize_bookname_edit);
        labelTextView = (TextView)findViewById(R.id.writer_add_label_textview);
        coverImageView = (NetImageView)findViewById(R.id.writer_add_cover_imageview);
        bookStateTextView = (TextView)findViewById(R.id.writer_bookstate_textview);
        descriptionEdit = (EmojiconEditText)findViewById(R.id.edit_description_content);
        descriptionCountView = (TextView)findViewById(R.id.text_description_count);
        deleteBookNameBtn = (ImageView)findViewById(R.id.writer_serialize_bookname_del_btn);
        coverLayout = (RelativeLayout)findViewById(R.id.writer_add_cover_rel);
        failTipTextView = (TextView)findViewById(R.id.writer_bookinfo_fail_tip);
        labelLayout = (LinearLayout)findViewById(R.id.writer_add_label_lin);
        // Both params objects are kept so that onUrlSelected can change the label height and apply
        // them again.
        labelLayoutParams = (RelativeLayout.LayoutParams)labelLayout.getLayoutParams();
        descriptionLayout = (RelativeLayout)findViewById(R.id.writer_book_description_rel);
        descriptionLayoutParams = (RelativeLayout.LayoutParams)descriptionLayout.getLayoutParams();
        defaultCoverGrid = (WrapContentGridView)findViewById(R.id.defaultCoverList);

        labelTextView.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        bookStateTextView.setOnClickListener(this);
        deleteBookNameBtn.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        // onClick casts this tag to Integer: 0 means no cover yet, so a tap opens the picker; any
        // cover that is set or loaded later changes it to 1.
        coverImageView.setTag(0); //0-上传封面，1-修改封面

        /**
         * 简介编辑文本框，父容器不允许其拦截事件
         */
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent may not intercept while the finger is down, so the description
                // scrolls inside a scrolling parent. Release on ACTION_UP gives interception back,
                // and returning false lets the EditText handle the event as usual.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // Must run before the task below, because the worker step reads presenter and bookInfo,
        // which init creates.
        init();
        /**
         * 获取默认封面列表
         */
        if (NetworkUtils.isNetworkConnected(NorvezaApplication.getAppContext())){

            // The worker step stores the presenter's response in results[0], and the UI step reads
            // it from there. The request therefore runs off the main thread while grid setup stays
            // on it.
            TaskManager taskManager = new TaskManager(CommonUtils.getTaskName(UPDATE_WRITER_INFO_KEY))
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            taskData.setResult(new Object[]{presenter.requestInfo(bookInfo.getBookId())});
                            return taskData;
                        }
                    }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskData onExecute(TaskData taskData) {
                            ApiResponse res = (ApiResponse) taskData.getResults()[0];
                            // Counts as success only when isSuccess is true and the error code is
                            // the string "200". Any other response leaves the grid empty.
                            if (res != null && res.isSuccess() && String.valueOf(200).equals(res.getErrCode())) {
                                WriterEditBookInfoResult result = (WriterEditBookInfoResult) res.getData("writerEditBookInfo");
                                if (result != null && bookInfo != null) {
                                    String newBookName = result.getBookName();
                                    String newClassId = result.getClassId();
                                    defaultCovers = result.getDefaultCoverList();
                                    if (defaultCovers != null && !defaultCovers.isEmpty()) {
                                        setupDefaultCoverGrid();
                                    }
                                }
                            }
                            return taskData;
                        }
                    });
            taskManager.execute();
        }else{
            // Offline fallback that parses cached JSON. When the string is empty or parses to
            // nothing, no default-cover grid is shown.
            String jsonStr = ModelCheck.getCachedEditBookInfo();

            if (!TextUtils.isEmpty(jsonStr)) {
                WriterEditBookInfoResult result = new WriterEditBookInfoResult();
                ApiResponse res = result.fromEditBookInfoJson(jsonStr);
                if (res != null) {
                    WriterEditBookInfoResult newResult = (WriterEditBookInfoResult) res.getData("writerEditBookInfo");
                    if (newResult != null) {
                        defaultCovers = newResult.getDefaultCoverList();
                        /**
                         * 初始化默认封面列表
                         */
                        if (defaultCovers != null && !defaultCovers.isEmpty()) {
                            setupDefaultCoverGrid();
                        }
                    }
                }
            }


        }

    }

    @Override
    public void onCreateOptionsMenuItems(final ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // The item starts disabled. updateSubmitMenu enables it later, and it looks the item up by
        // id and skips it while it does not exist yet.
        ActionMenuItem publish = new ActionMenuItem(this, R.id.writer_bookinfo_submit, getString(R.string.submit));
        publish.setAlwaysShow(true);
        publish.setEnabled(false);
        actionBar.addMenuItem(publish);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        ActionBar actionBar = getBdActionBar();
        // Looks up the submit item whatever item was tapped. While the item is disabled, the
        // selection is ignored.
        ActionMenuItem submitView = actionBar.findMenuItem(R.id.writer_bookinfo_submit);
        if (submitView != null) {
            boolean isEnable = submitView.isEnabled();
            if (!isEnable) {
                return;
            }
            int id = submitView.getItemId();
            if (id == R.id.writer_bookinfo_submit) {// 提交作品信息
                LogUtils.debug(CommonUtils.getLogTag(TAG), "点击提交按钮" +
                        "checkIsModifyBookName()=" + isBookNameModified()
                        + ",mIsModifyLabel=" + labelModified
                        + ",mIsModifyCover=" + coverModified
                        + ",mIsModifyDescription" + descriptionModified
                        + ",isModifyStateToComplete()=" + isStateChangedToComplete()
                        + ",isModifyStateToUpdate()=" + isStateChangedToUpdate());

                /**
                 * 作品未上线，点击提交发布
                 */
                if (bookInfo != null && bookInfo.getIsOnLine() != 1) {
                        // A book that is not online (isOnLine not 1) has its edits written into
                        // bookInfo and marked by onSubmit instead of being published here. The
                        // toast tells the user what happened.
                        onSubmit();
                        ToastUtils.showToast(getString(R.string.writer_bookinfo_submit_tip));
                } else if (isBookNameModified() || labelModified || coverModified || descriptionModified
                        || isStateChangedToComplete() || isStateChangedToUpdate() || (bookInfo != null && (WriterBookDao.isBookNameMarked(bookInfo)
                        || WriterBookDao.isTagsMarked(bookInfo) || WriterBookDao.isStateMarked(bookInfo)
                        || WriterBookDao.isDescriptionMarked(bookInfo)
                        || WriterBookDao.isBindMarked(bookInfo)))) {
                    // An online book is published when anything changed in this session or when
                    // the DAO still holds a name, tag, state, description or bind mark from
                    // earlier.
                    presenter.publishBook(this,bookInfo);
                } else {
                    LogUtils.debug(CommonUtils.getLogTag(TAG), "没有元素修改.");
                }

            }
        }
    }

    /**
     * 初始化默认封面列表
     */
    private void setupDefaultCoverGrid(){
        //初始化Adapter
        coverAdapter = new DefaultCoverAdapter(BaseApplication.getAppContext(),this);
        // The adapter gets the book so it can tell which default cover is current. Its count
        // becomes the column count, so all covers sit in one row.
        coverAdapter.setWriterBookInfoBean(bookInfo);
        coverAdapter.setCoverList(defaultCovers);
        int columnCount = coverAdapter.getCount();
        int columnWidth = dimenToPixels(R.dimen.writer_edit_book_default_cover_w);
        // Width covers every column, the gaps between them and one margin on each side. For
        // example, 3 covers, a 100px column and a 10px margin give 3*100 + 2*10 + 2*10 = 340px.
        int gridViewWidth = columnCount * columnWidth + (columnCount - 1) * dimenToPixels(R.dimen.writer_label_selected_margin) + 2*dimenToPixels(R.dimen.writer_label_selected_margin);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridViewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);

        defaultCoverGrid.setLayoutParams(params); // 设置GridView的宽
        defaultCoverGrid.setColumnWidth(columnWidth); // 设置列表项宽
        // With NO_STRETCH and an explicit width, the columns keep their exact size, and the row
        // can be wider than the screen.
        defaultCoverGrid.setStretchMode(GridView.NO_STRETCH);
        defaultCoverGrid.setNumColumns(columnCount);
        defaultCoverGrid.setAdapter(coverAdapter);
    }

    /**
     * 将资源文件转为像素数
     * @param id 尺寸资源id
     */
    private int dimenToPixels(int id){
        // getDimension returns pixels as a float, and the cast truncates it; 52.7 becomes 52.
        return (int) BaseApplication.getAppContext().getResources().getDimension(id);
    }

    private void init() {
        Intent intent = getIntent();
        mLocalBookId = intent.getIntExtra("localBookId",-1);
        presenter = new WriterBookInfoPresenter(this, this,this);
        // When no row matches, an empty bean is used, so later code can call its getters without
        // null checks.
        bookInfo = WriterBookDao.queryByLocalId(mLocalBookId);
        if (bookInfo == null) {
            bookInfo = new WriterBookInfoBean();
        }
        // Captured before fillBookInfo sets the editor text, so filling the screen does not count
        // as a name change.
        originalBookName = bookInfo.getBookName();
        tagList = presenter.getLabelList(this);
        if(tagList != null && !tagList.isEmpty()) {
            // The tag cache is initialized before the label cache is read for its class list.
            CacheRegistry.getCache("writerTagCache").init(tagList);
            labelCache = (LabelCache)CacheRegistry.getCache("writerLabelCache");
            labelItems = labelCache.getClassList();
        }
        // The counter starts at 0 of 200. fillBookInfo replaces it when the book has a
        // description.
        descriptionCountView.setText(getString(R.string.writer_text_count, 0,200));
        fillBookInfo();
        // With no name there is nothing to clear, so the delete button is hidden.
        if(TextUtils.isEmpty(String.valueOf(bookNameEdit.getText()))){
            deleteBookNameBtn.setVisibility(View.GONE);
        }
        // The name filter is built with 20 and the description filter with 200. When either
        // reports a special character, a tip is shown.
        InputFilter[] bookTextFilter = { new EmojiInputFilter(20,new EmojiInputFilter.OnSpecialCharListener(){

            @Override
            public void onSpecialChar() {
                ToastUtils.showTip(getString(R.string.writer_edit_enter_special_char));
            }
        }) };
        InputFilter[] descriptionFilter = { new EmojiInputFilter(200,new EmojiInputFilter.OnSpecialCharListener(){

            @Override
            public void onSpecialChar() {
                ToastUtils.showTip(getString(R.string.writer_edit_enter_special_char));
            }
        }) };
        // Filters and watchers are attached after fillBookInfo. The loaded text therefore goes
        // through no filter and does not set descriptionModified or trigger a name check.
        descriptionEdit.setFilters(descriptionFilter);
        descriptionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug(TAG,"[afterTextChanged] mIsModifyDescription=" + descriptionModified);
                // Any change marks the description as modified, even one that restores the
                // original text, and the flag is never cleared.
                if(!descriptionModified) {
                    descriptionModified = true;
                }
                // The counter shows the current length against 200. For example, 57 characters
                // pass 57 and 200 to the format string.
                int descriptionLength = s.toString().length();
                descriptionCountView.setText(getString(R.string.writer_text_count,descriptionLength, 200));
                if (descriptionModified) {
                    updateSubmitMenu();
                }
            }
        });
        bookNameEdit.setFilters(bookTextFilter);
        bookNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug(TAG, "old BookName:" + (bookInfo == null ? "" : bookInfo.getBookName())
                        + " new BookName:" + (s == null ? "" : s.toString()));
                // The menu is refreshed only while the name differs from the loaded one; a name
                // typed back to the original does not refresh it here.
                if (isBookNameModified()) {
                    updateSubmitMenu();
                }
            }
        });
    }

    /**
     * 把书籍信息中的数据填充到界面
     */
    private void fillBookInfo() {
        if (bookInfo != null) {
            LogUtils.debug(TAG, "连载书籍名称："+bookInfo.getBookName()
                    + ",getClassId=" + bookInfo.getClassId()
                    + ",tag=" + bookInfo.getTags()
                    + "getStatus=" + bookInfo.getStatus()
                    + ",bindBookID=" + bookInfo.getBindBookId()
                    + ",bindBookName=" + bookInfo.getBindBookName()
                    + ",getBindIntro=" + bookInfo.getBindIntro()
                    + ",getIsOnLine=" + bookInfo.getIsOnLine()
                    + ",failMsg=" + bookInfo.getFailureInfo()
                    + ",norvezaBookId=" + bookInfo.getNorveZaBookId());

            // 显示审核失败原因
            if (bookInfo.getStatus() == WriterConstants.STATE_REJECTED
                    && !TextUtils.isEmpty(bookInfo.getFailureInfo())) {
                failTipTextView.setVisibility(View.VISIBLE);
                failTipTextView.setText(getString(R.string.writer_bookinfo_status_fail_tip, bookInfo.getFailureInfo()));
            }

            // 显示审核中提示
            if (bookInfo.getStatus() == WriterConstants.STATE_REVIEWING || (bookInfo.getStatus() == WriterConstants.STATE_PUBLISHED &&
                    WriterUtils.isEmpty(bookInfo.getNorveZaBookId()))) {
                failTipTextView.setVisibility(View.VISIBLE);
                failTipTextView.setTextColor(getResources().getColor(R.color.writer_failure_text));
                failTipTextView.setText(getString(R.string.bookinfo_status_examining));
                labelTextView.setOnClickListener(null);
                coverImageView.setOnClickListener(null);
                bookStateTextView.setOnClickListener(null);
                deleteBookNameBtn.setOnClickListener(null);
                coverLayout.setOnClickListener(null);

                bookNameEdit.setKeyListener(null);
                descriptionEdit.setKeyListener(null);

                deleteBookNameBtn.setVisibility(View.GONE);
            }
            // 显示标签内容
            presenter.showLabelNames(bookInfo.getClassId(),bookInfo.getTags(),labelItems,tagList);

            // 显示书籍名称
            String bookName = bookInfo.getBookName();
            if (!TextUtils.isEmpty(bookName)) {
                int bookNameLength = bookName.length();
                // An online book keeps its name shown but the field cannot be focused or typed
                // into.
                if(bookInfo.getIsOnLine() == 1) {//已经上线对书名不允许修改
                    deleteBookNameBtn.setVisibility(View.GONE);//取消删除按钮的显示
                    bookNameEdit.setFocusable(false); // 禁止编辑
                    bookNameEdit.setKeyListener(null); // 禁止编辑
                    bookNameEdit.setFocusableInTouchMode(false);
                }
                bookNameEdit.setText(bookName);
                // Puts the cursor after the last character.
                bookNameEdit.setSelection(bookNameLength);
            }

            // 显示书籍简介
            String bookDescription = bookInfo.getDescription();
            if (!TextUtils.isEmpty(bookDescription)) {
                int descriptionLength = bookDescription.length();
                // Longer descriptions are cut to 200 characters. For example, 250 characters show
                // the first 200 and the counter reads 200.
                if (descriptionLength > 200) {
                    descriptionLength = 200;
                    bookDescription = bookDescription.substring(0,descriptionLength);
                }
                descriptionEdit.setText(bookDescription);
                descriptionEdit.setSelection(descriptionLength);
                descriptionCountView.setText(getString(R.string.writer_text_count, descriptionLength, 200));
            }
            // 显示书籍状态
            LogUtils.debug(TAG,"state="+bookInfo.getState());
            // Stored state 2 shows as completed; any other value shows as updating.
            if (bookInfo.getState() == 2) {
                bookStateTextView.setText(getString(R.string.writer_bookstate_complete));
                bookState = STATE_COMPLETED;
            } else {
                bookStateTextView.setText(getString(R.string.writer_bookstate_update));
                bookState = STATE_UPDATING;
            }

            // 显示书籍封面
            String coverUrl = bookInfo.getCoverUrl();
            LogUtils.debug(TAG,"coverType="+bookInfo.getCoverType()+",getCoverUrl："+coverUrl);
            // The network cover is used only when coverType is 1, the URL is non-empty and no
            // local cover change is marked. Otherwise the cover file saved for the local id is
            // shown if it exists.
            if(bookInfo.getCoverType() == 1 && !TextUtils.isEmpty(coverUrl) && !WriterBookDao.isCoverMarked(bookInfo)) {
                coverImageView.setImageUrl(coverUrl);
                coverImageView.setTag(1);
                // Decodes the cached file for the URL so croppedCoverBitmap is ready for the zoom
                // preview.
                getBitmap(coverUrl);
            }else {
                LogUtils.debug(TAG,"getLocalId="+bookInfo.getLocalId());
                File file = WriterUtils.getCoverFile(String.valueOf(bookInfo.getLocalId()));
                LogUtils.debug(TAG,"file.exists()="+file.exists());
                if (file.exists()) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    final Drawable cover = BitmapLoader.toDrawable(bitmap);
                    // The image is cleared so that the background drawable is what shows.
                    coverImageView.setImageBitmap(null);
                    coverImageView.setBackgroundDrawable(cover);
                    coverImageView.setTag(1);
                    if(!TextUtils.isEmpty(coverUrl)) getBitmap(coverUrl);
                }
            }
            // Runs during init as well. If the menu item does not exist yet, updateSubmitMenu does
            // nothing.
            updateSubmitMenu();
        }
    }

    /**
     * 更新提交菜单的可用状态
     */
    private void updateSubmitMenu() {
        LogUtils.debug(TAG,"[setMenuItemEnable]");
        ActionBar actionBar = getBdActionBar();
        ActionMenuItem submit = actionBar.findMenuItem(R.id.writer_bookinfo_submit);
        if (submit != null) {
            if (hasAnyChange()) {//可提交
                submit.setEnabled(true);
            } else {//不可提交
                submit.setEnabled(false);
            }
            // The action bar is told to redraw the item after its enabled state changes.
            actionBar.updateMenuItem(submit);
        }
    }

    /**
     * 书籍信息有没有修改，不在乎是否可以提交
     */
    private boolean hasAnyChange(){
        // Also true for a draft book, and for DAO marks left from earlier sessions, so submit can
        // be enabled even with no edit on screen.
        return isBookNameModified() || labelModified || coverModified || descriptionModified
                || isStateChangedToComplete() || isStateChangedToUpdate() || (bookInfo != null && (bookInfo.getStatus() == WriterConstants.STATE_DRAFT || (WriterBookDao.isBookNameMarked(bookInfo) || WriterBookDao.isTagsMarked(bookInfo)
                || WriterBookDao.isStateMarked(bookInfo) || WriterBookDao.isDescriptionMarked(bookInfo)
                || WriterBookDao.isBindMarked(bookInfo))));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.writer_add_label_textview) {//添加标签和书籍绑定
            // After a label edit, the label screen reopens with the pending values. Otherwise it
            // opens with the stored ones, and the bind intro replaces the bind book name when it
            // is set.
            if (labelModified) {
                WriterLabelActivity.launch(this,mClassId,tagString,mBindBookId,mBindBookName);
            }else {
                String bindBookName = bookInfo.getBindBookName();
                if (!TextUtils.isEmpty(bookInfo.getBindIntro())) {
                    bindBookName = bookInfo.getBindIntro();
                }
                WriterLabelActivity.launch(this,bookInfo.getClassId(),bookInfo.getTags(),
                        bookInfo.getBindBookId(),bindBookName);
            }

        } else if (i == R.id.writer_add_cover_imageview) {
            // Tag 0 opens the picker. Tag 1 opens the zoom preview when a live zoomed bitmap
            // exists, and the picker otherwise.
            if ((Integer) coverImageView.getTag() == 0) {
                // 第一次添加书籍封面
                presenter.loadCover(this);
            } else {
                // 修改书籍封面
                if (croppedCoverBitmap != null && !croppedCoverBitmap.isRecycled()) {
                    presenter.showZoomImage(this,croppedCoverBitmap);
                    StatisticsAgent.onEvent(TAG, "w_bilc88");
                }else {
                    presenter.loadCover(this);
                }
            }
        } else if (i == R.id.writer_bookstate_textview) {//填写书籍状态
            presenter.showStateDialog(this,bookInfo);
        } else if (i == R.id.writer_serialize_bookname_del_btn) {//清空书籍名字
            // Clearing the text fires the name watcher, which re-evaluates the submit item.
            bookNameEdit.setText("");
        } else if (i == R.id.writer_add_cover_rel) {//添加书籍封面
            presenter.loadCover(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "【onActivityResult】requestCode="+requestCode+",resultCode="+resultCode);
        // Handles the result for request code 129. Its extras carry the class id, tags and bound
        // book.
        if(requestCode == 129) {//添加标签
            if(resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // -1 when the extra is missing.
                    mClassId = data.getIntExtra("classId", -1);
                    tagArray = data.getStringArrayExtra("tags");
                    tagString = NetworkUtils.joinArray(tagArray);
                    mBindBookId = data.getStringExtra("bindBookId");
                    mBindBookName = data.getStringExtra("bindBookName");
                    LogUtils.debug(TAG, "【onActivityResult】bindBookId=" + mBindBookId + ",bindBookName=" + mBindBookName + ",mClassId=" + mClassId);
                    StringBuilder builder = new StringBuilder();
                    // Builds a comma-separated display string. For example, ["a","b"] becomes "a,"
                    // and then "a,b" once the trailing comma is removed.
                    if (tagArray != null && tagArray.length > 0) {
                        for (String tag : tagArray) {
                            builder.append(tag).append(",");
                        }
                        if (builder.length() > 1) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                    }
                    // The new selection is shown even when checkLabels then reports no change.
                    presenter.showLabelNames(mClassId,builder.toString(),labelItems,tagList);

                    //标签有没有修改
                    if(presenter.checkLabels(tagArray,mClassId,mBindBookName,bookInfo)){
                        tagString = NetworkUtils.joinSet(new HashSet<String>(Arrays.asList(tagArray)));
                        labelModified = true;
                        bookInfoChanged = true;
                        updateSubmitMenu();
                    }
                }
            }

        }
    }

    /**
     * 书籍名字编辑框中的名字是否已更改
     */
    private boolean isBookNameModified() {
        // Compares the loaded name with the current editor text, taken through String.valueOf.
        return !StringUtils.equals(originalBookName,String.valueOf(bookNameEdit.getText()));
    }

    /**
     * 把界面上修改过的信息写回书籍信息，并标记对应的修改项
     */
    @Override
    public void onSubmit(){
        // 书籍名称修改
        fillBookIdIfMissing();
        if (isBookNameModified()) {
            LogUtils.debug(TAG, "修改了书名");
            bookInfo.setBookName(String.valueOf(bookNameEdit.getText()));
            presenter.getEditManager().markBookNameModified(bookInfo);
            bookInfoChanged = true;
        }
        // 修改书籍封面
        if (coverModified) {
            LogUtils.debug(TAG, "修改了封面,mSelectedBitmap is null=" + (selectedBitmap == null));
            // Passes selectedBitmap, which can be null when a default cover had no local file.
            presenter.saveCover(selectedBitmap,bookInfo);
        }
        // 修改标签
        if (labelModified) {
            LogUtils.debug(TAG, "修改了标签mBindBookId="+mBindBookId+",mBindBookName="+mBindBookName+",mTagStr="+tagString+",mClassId="+mClassId);
            bookInfo.setTags(tagString);
            bookInfo.setClassId(mClassId);
            // An empty bind id or "0" means no bound book: the typed name is kept as the bind
            // intro. Otherwise the id and name are stored and the intro is cleared.
            if(TextUtils.isEmpty(mBindBookId) || "0".equals(mBindBookId)) {
                bookInfo.setBindIntro(mBindBookName);
                bookInfo.setBindBookId(null);
                bookInfo.setBindBookName(null);
            }else {
                bookInfo.setBindBookId(mBindBookId);
                bookInfo.setBindBookName(mBindBookName);
                bookInfo.setBindIntro(null);
            }
            presenter.getEditManager().markBookTagsModified(bookInfo);
        }
        // 书籍状态修改
        if (isStateChangedToComplete()) {
            bookInfo.setState(1);
            presenter.getEditManager().markBookStateModified(bookInfo);
            LogUtils.debug(TAG, "修改了状态改为更新中");
        } else if (isStateChangedToUpdate()) {
            bookInfo.setState(2);
            presenter.getEditManager().markBookStateModified(bookInfo);
            LogUtils.debug(TAG, "修改了状态为已完成");
        }
        // 书籍简介修改
        if (descriptionModified) {
            LogUtils.debug(TAG, "修改了简介");
            bookInfo.setDescription(String.valueOf(descriptionEdit.getText()));
            presenter.getEditManager().markBookDescriptionModified(bookInfo);
            bookInfoChanged = true;
        }
    }

    private void fillBookIdIfMissing() {
        // The id is filled only when it is empty here and the database copy for the same local id
        // has one.
        if (TextUtils.isEmpty(bookInfo.getBookId())) {
            WriterBookInfoBean book = WriterBookDao.queryByLocalId(bookInfo.getLocalId());
            if (book != null && !TextUtils.isEmpty(book.getBookId())) {
                bookInfo.setBookId(book.getBookId());
            }
        }
    }

    @Override
    public void onBackPressed() {
        //隐藏键盘
        NetworkUtils.showSoftInput(this,false);
        LogUtils.debug(TAG, "status="+bookInfo.getStatus()+",getShuQiBookId()="+bookInfo.getNorveZaBookId()+",mIsModifyBookName="+isBookNameModified()+",mIsModifyLabel="+labelModified
                +",mIsModifyCover="+coverModified+",mIsModifyDescription=" + descriptionModified
                +",isModifyStateToComplete()="+isStateChangedToComplete());
        // For a book that is not online, edits are written into bookInfo first. With no DAO
        // modification, the page just finishes without setting a result.
        if(bookInfo != null && bookInfo.getIsOnLine() != 1) {
            onSubmit();
            if (!WriterBookDao.hasModification(bookInfo)) {
                finish();
            } else {
                // 保存修改后再返回
                TaskManager task = new TaskManager(CommonUtils.getTaskName("WriterEditMofify")).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        showLoadingView(getString(R.string.writer_saving));
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        WriterBookDao.saveBook(bookInfo);
                        try {
                            WriterEditModel writerEditModel = new WriterEditModel();
                            writerEditModel.modifyBook(bookInfo, bookInfo.getStatus(), 4);
                        } catch (JSONException e) {
                            LogUtils.error(TAG, e.getMessage());
                        }
                        return taskData;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskData onExecute(TaskData taskData) {
                        dismissLoadingView();
                        onPublishStateChanged(true);
                        return taskData;
                    }
                });
                task.execute();
            }
        }else {
            // An online book finishes at once, and edits not yet submitted are not saved.
            finish();
        }
    }

    /**
     * 界面选择了更新中，而书籍状态为已完成
     */
    private boolean isStateChangedToComplete(){
        // Compares the on-screen state with the stored state, which onSubmit updates.
        return bookState == STATE_UPDATING
                && bookInfo.getState() == 2;
    }

    /**
     * 界面选择了已完成，而书籍状态为更新中
     */
    private boolean isStateChangedToUpdate(){
        return bookState == STATE_COMPLETED
                && bookInfo.getState() == 1;
    }

    /**
     * 跳转到书籍信息页中
     * @param localBookId 本地书籍id
     * @param requestCode 请求码
     */
    public static void launch(Activity context,int localBookId,int requestCode){
        Intent intent = new Intent();
        // init reads this extra to load the book.
        intent.putExtra("localBookId", localBookId);
        intent.setClass(context,WriterBookInfoActivity.class);

        ActivityNavigator.startForResult(context, intent, requestCode);
    }

    @Override
    public void onStatusChanged(int newStatus) {
        // The label changes only for 0 or 1, but any value is stored in bookState. bookInfoChanged
        // is set every time, while the menu is refreshed only when the choice differs from the
        // stored state.
        if (newStatus == STATE_UPDATING){
            bookStateTextView.setText(getString(R.string.writer_bookstate_update));
            StatisticsAgent.onEvent(TAG, "w_biu89");
        }else if (newStatus == STATE_COMPLETED){
            bookStateTextView.setText(getString(R.string.writer_bookstate_complete));
            StatisticsAgent.onEvent(TAG, "w_bie90");
        }
        bookState = newStatus;
        bookInfoChanged = true;
        if (isStateChangedToComplete() || isStateChangedToUpdate()) {
            updateSubmitMenu();
        }
    }

    @Override
    public void onPublishStateChanged(boolean isPublished) {
        if(isPublished) {
            // The caller receives the change flag and the local id.
            Intent data = new Intent();
            data.putExtra("writerBookInfoChanged",bookInfoChanged);
            data.putExtra("localBookId",bookInfo.getLocalId());
            setResult(RESULT_OK,data);
            finish();
        }else {
            // Calls the superclass back behaviour directly, which skips this class's save logic.
            super.onBackPressed();
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap,Drawable coverImage) {
        selectedBitmap = bitmap;
        // The previous zoomed copy is recycled before it is replaced, so it is not kept in memory.
        if (croppedCoverBitmap != null && !croppedCoverBitmap.isRecycled()) {
            croppedCoverBitmap.recycle();
            croppedCoverBitmap = null;
        }
        coverImageView.setImageBitmap(null);
        coverImageView.setBackgroundDrawable(coverImage);
        coverModified = true;
        bookInfoChanged = true;
        // A picked image replaces any default cover, so the default cover id is cleared.
        bookInfo.setDefaultCoverId(null);
        coverImageView.setTag(1);
        croppedCoverBitmap = BitmapLoader.zoom(bitmap, 1.5F, 1.5F);
        updateSubmitMenu();
    }

    @Override
    public void onUrlSelected(String newTag) {
        if (TextUtils.isEmpty(newTag)){//没有标签内容，需要将其高度调整为1栏的中高度
            // Empty labels use the one-row height and non-empty labels use the two-row height, and
            // the params are applied again so the new height takes effect.
            labelLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.writer_bookinfo_label_layout_width);
        }else {//有标签内容了，将高度调整成2栏的高度
            labelLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.writer_bookinfo_label_layout_height);
        }
        labelLayout.setLayoutParams(labelLayoutParams);
        labelTextView.setText(newTag);
        /**
         * 保证作家简介在正确的位置
         */
        descriptionLayout.setLayoutParams(descriptionLayoutParams);
    }

    @Override
    public void onDigestChanged(boolean hasChanged) {
        // Overwrites the flag instead of combining it, so false clears changes recorded earlier.
        this.bookInfoChanged = hasChanged;
    }

    @Override
    public void onOnlineChanged(boolean isModified) {
        // Sets labelModified directly; the submit item is not refreshed here.
        this.labelModified = isModified;
    }

    @Override
    public void onResult(int classId, String bookId, String bookName, String tagStr) {
        // Stores pending label values without setting labelModified, so onSubmit applies them only
        // if the flag is set elsewhere.
        this.mClassId = classId;
        this.mBindBookId = bookId;
        this.mBindBookName = bookName;
        this.tagString = tagStr;
    }

    /**
     *
     * @param position 默认封面在列表中的位置
     */
    @Override
    public void onCoverClick(int position) {
        // Position is used as an index into defaultCovers. An entry with an empty URL is ignored.
        String defaultCoverUrl = defaultCovers.get(position).getCoverUrl();
        LogUtils.debug(TAG,"position="+position+",coverId="+defaultCovers.get(position).getCoverId()+",coverUrl="+defaultCoverUrl);
        if (!TextUtils.isEmpty(defaultCoverUrl)) {
            coverImageView.setImageUrl(defaultCoverUrl);
            coverImageView.setTag(1);
            // The URL is shown at once, while the bitmap comes from the local file cache and is
            // null when no file exists yet.
            selectedBitmap = getBitmap(defaultCoverUrl);
            coverModified = true;
            bookInfoChanged = true;
            // Records which default cover was chosen, the value onImageLoaded clears.
            bookInfo.setDefaultCoverId(defaultCovers.get(position).getCoverId());
            updateSubmitMenu();

            StatisticsAgent.onEvent(TAG, "wr_bdc_c");
        }
    }

    /**
     * 将URL地址指定的图片加载到Bitmap
     * @param defaultCoverUrl 图片地址
     */
    private Bitmap getBitmap(String defaultCoverUrl){
        Bitmap coverBitmap = null;
        /**
         * 根据封面图url查找本地文件
         */
        String path = ImageFileUtils.getLocalPath(defaultCoverUrl);
        if (!TextUtils.isEmpty(path)){
            try {
                // On a successful decode, croppedCoverBitmap is replaced with a copy zoomed 1.5
                // times. The original is returned, or null when decoding fails or throws,
                // including errors such as running out of memory.
                Bitmap decodedBitmap = BitmapFactory.decodeFile(path);
                if(decodedBitmap != null) {
                    //缩放bitmap
                    croppedCoverBitmap = BitmapLoader.zoom(decodedBitmap, 1.5F, 1.5F);
                }
                coverBitmap = decodedBitmap;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return coverBitmap;
    }

    @Override
    public void onCancel() {
        // Shows the submitting loading view, which onRefresh dismisses.
        showLoadingView(getString(R.string.payform_submiting));
    }

    @Override
    public void onRefresh() {
        dismissLoadingView();
    }
}
