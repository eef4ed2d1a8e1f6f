/*
 * Builds the reader's catalog drawer. It is a sliding panel that holds a local chapter list and a
 * purchasable chapter list, plus loading, progress and empty views. Callers first supply data
 * through loadCatalogData, setChapterList, setCataLogFromResult or download progress via
 * refreshChapterList. They then open the drawer with loadCatalog or openCatalog, which choose the
 * list from the entry source code and highlight the chapter being read. The chapters and cataLogs
 * fields are the state every show and lookup method reads, and the chapter getters index into the
 * local list adapter.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.activity.adapter.ChapterListAdapter;
import com.norveza.activity.adapter.PayCataLogAdapter;
import com.norveza.application.CataLogCache;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.ReaderConstants;
import com.norveza.common.ThemeUtil;
import com.norveza.common.utils.BookUtil;
import com.norveza.common.utils.CataLogDownloader;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.data.model.CataLogItem;
import com.norveza.data.model.CataLogResult;
import com.norveza.data.model.PageLine;
import com.norveza.database.dao.impl.BookDao;
import com.norveza.database.dao.impl.CataLogDao;
import com.norveza.database.model.BookCataLog;
import com.norveza.statistics.PageStatistics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页目录视图封装类
 * <p>将应用中与目录密切相关的若干UI组件封装起来，为调用方提供公用的接口。</p>
 */
public class CataLogLayout extends FrameLayout implements CataLogDao.CataLogUpdateListener {
    /**
     * 提供给外部调用发起加载目录列表请求的回调接口。
     */
    public interface CataLogLoadCallback {
        /**
         * Called by loadCatalogData with the list read from BookDao when the book's catalog is
         * cached or a download for it is already running; the list is whatever BookDao returns,
         * which may be null.
         */
        void onCataLogLoaded(List data);
    }

    /**
     * 提供给外部响应目录列表事件的回调接口。
     */
    public interface CatalogListener {
        /**
         * Also fired by onRetryRequested, which loadCatalogData calls just before starting a
         * catalog download, not only when openCatalog opens the drawer.
         */
        void onCatalogOpened();

        /**
         * Fired only from onCloseRequested; closing the slider through closeSliderIfOpen does not
         * call it.
         */
        void onCatalogClosed();
    }

    /**
     * 目录侧滑菜单
     */
    public LeftSliderLayout sliderLayout;

    /**
     * 购买章节列表
     */
    private ListView payListView;

    /**
     * 本地章节列表
     */
    private ListView localListView;

    /**
     * 支持购买的章节列表适配器
     */
    private PayCataLogAdapter payAdapter;

    /**
     * 本地章节列表适配器
     */
    private ChapterListAdapter chapterAdapter;

    /**
     * 标题
     */
    private TextView titleText;

    /**
     * 加载进度百分比
     */
    private TextView percentText;

    /**
     * 进度遮罩层
     */
    private View progressView;

    /**
     * 加载中视图
     */
    private View loadingView;

    /**
     * 加载错误视图
     */
    private View errorView;

    /**
     * 错误视图中的图片
     */
    private ImageView errorIcon;

    /**
     * 错误视图中的文本
     */
    private TextView errorText;

    /**
     * 错误视图中的重试按钮
     */
    private TextView retryText;

    /**
     * 左侧阴影
     */
    private ImageView shadowView;

    /**
     * 当前加载（缓存）的章节列表
     */
    private List<CataLogItem> chapters;
    /**
     * Purchasable chapter list for the pay view: null means nothing loaded yet and showPayList
     * keeps the loading view, while an empty list means loaded with no entries and it shows the
     * empty state.
     */
    private List<BookCataLog> cataLogs;

    /**
     * 当前选中项的关键字
     */
    private String selectedKey;

    /**
     * 书籍id
     */
    private String bookId;

    /**
     * Set from localBookKey in loadCatalogData; the sdkFrom 2 branch there reads its own bookKey
     * parameter, which shadows this field.
     */
    private String bookKey;

    @Deprecated
    private String sourceId;

    /**
     * 回调接口对象
     */
    private CatalogListener listener;
    /**
     * Time of the last throttled adapter refresh in refreshChapterList; starting at 0 lets the
     * first call refresh at once.
     */
    private long lastRefreshTime = 0;

    CataLogDownloader catalogDownloader;
    /**
     * Created when the view is constructed, so posted runnables run on the looper of the
     * constructing thread.
     */
    Handler handler = new Handler();
    /**
     * Last entry looked up by getChapterSourceUrl or by the sdkFrom 2 branch of loadCatalogData.
     */
    private BookCataLog currentCataLog;

    /**
     * Each constructor inflates the layout and binds the child views, which leaves the drawer in
     * the loading state until a show method runs.
     */
    public CataLogLayout(Context context) {
        super(context);
        initView();
    }

    public CataLogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CataLogLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 根据当前阅读内容的行序号和章节列表，查找出其对此章节的序号。
     * 
     * @param position
     *            当前缓存的总长度
     * @param lines
     *            当前缓存的排版行列表
     * @param totleLineNum
     *            当前阅读行的序号
     * @return 返回对应的章节序号，无目录或无对应行时返回-1
     */
    private int findChapterIndex(int position, List<PageLine> lines, int totleLineNum) {
        int index = -1;

        LogUtil.e("", "totalLength=" + position + ",lineIndex=" + totleLineNum + "," + "curLines is null="
                + (lines == null ? true : lines.size()));
        if (chapters != null && chapters.size() != 0) {
            List<CataLogItem> catelogLists = chapters;
            // The line at totleLineNum must exist; a null list, an index past the end or a null
            // line gives -1, and applyCatalogSelection then scrolls nowhere.
            if (lines != null && lines.size() > totleLineNum && lines.get(totleLineNum) != null) {
                int keyNum = lines.get(totleLineNum).getKeyIndex();
                LogUtil.debug("", "1.keyIndex=" + keyNum);
                // A negative key index is treated as the start of the book, which maps to chapter
                // 0 below.
                if (keyNum < 0) {
                    keyNum = 0;
                }
                if (keyNum != 0) {
                    // Any key at or past the last chapter's start belongs to the last chapter, so
                    // the scan only runs for keys before it.
                    int chapterStart = catelogLists.get(catelogLists.size() - 1).getStartIndex();
                    if (keyNum < chapterStart) {
                        index = 0;
                        // Finds the first chapter whose [start, end) range holds the key; with
                        // ranges [0,100), [100,250), [250,400), key 120 gives 1 and key 300 skips
                        // the scan and gives 2. A key in a gap between ranges leaves the result at
                        // 0.
                        for (int i = 0; i < catelogLists.size(); i++) {
                            if (keyNum >= catelogLists.get(i).getStartIndex()
                                    && keyNum < catelogLists.get(i).getEndIndex()) {
                                index = i;
                                break;
                            }
                        }
                        LogUtil.e("", "positon=" + index);
                    } else {
                        index = catelogLists.size() - 1;
                    }
                } else {
                    index = 0;
                }
            } else {
                index = -1;
            }
        } else {
            index = -1;
        }

        return index;
    }

    /**
     * Fills and highlights the drawer according to sdkFrom: sources 1 and 8 show the pay list
     * keyed by localBookKey, and every other source shows the local list, then resolves the
     * reading position to a row.
     */
    private void applyCatalogSelection(int sdkFrom, String bookTitle, int position, List<PageLine> lines, int totleLineNum,
                                       String localBookKey, List<CataLogItem> items, int themeMode) {
        showTitle(bookTitle);

        if (sdkFrom == 1 || sdkFrom == 8) {
            selectedKey = localBookKey;
            showPayList(themeMode);
            return;
        }

        // For source 3 the chapters already cached by loadCatalogData or refreshChapterList are
        // kept and the items passed in are ignored.
        updateChaptersIfNeeded(sdkFrom, items);
        showChapterList(themeMode);

        // Sources 3 and unknown sources map the line's key index through each chapter's start and
        // end, and 5 maps it through neighbouring start indexes. Source 6 parses localBookKey as
        // the row number itself, and 7 matches it against chapter ids.
        int key = -1;
        if (sdkFrom == 3) {
            LogUtil.debug("", "lineIndex=" + totleLineNum);
            key = findChapterIndex(position, lines, totleLineNum);
        } else if (sdkFrom == 5) {
            key = findChapterIndexByRange(position, lines, totleLineNum);
        } else if (sdkFrom == 6) {
            key = Integer.parseInt(localBookKey);
        } else if (sdkFrom == 7) {
            key = findChapterIndexById(localBookKey);
        } else {
            key = findChapterIndex(position, lines, totleLineNum);
        }
        // An out-of-range result such as -1 leaves the list unscrolled and sets no highlight.
        if (chapters != null && key >= 0 && key < chapters.size()) {
            localListView.setSelection(key);
            chapterAdapter.setSelectedPosition(key);
            chapterAdapter.notifyDataSetChanged();
        }
    }

    private void attachScrollListener(ListView listView) {
        listView.setOnScrollListener(new ScrollListener(this));
    }

    /**
     * Replaces the fast-scroll thumb image by reflection on private fields of AbsListView and its
     * fast scroller; any lookup or access failure is only logged, and the current thumb stays.
     */
    private void applyFastScrollerThumb(ListView listView, int thumbDrawableRes) {
        // 系统版本 19 及以上不再替换快速滚动条的滑块图片
        if (SignUtil.getSdkVersion() >= 19) {
            return;
        }
        try {
            Field fastScroller = AbsListView.class.getDeclaredField("mFastScroller");
            fastScroller.setAccessible(true);
            Object fastScrollView = fastScroller.get(listView);
            Field thumbDrawable = fastScroller.getType().getDeclaredField("mThumbDrawable");
            thumbDrawable.setAccessible(true);
            Drawable thumbDrawableObject = (Drawable) thumbDrawable.get(fastScrollView);
            thumbDrawable.set(fastScrollView, getResources().getDrawable(thumbDrawableRes));
        } catch (Exception e) {
            LogUtil.e("CataLogLayout", e.toString());
        }
    }

    /**
     * Receives download progress and stores the newest list. While the drawer is open it refreshes
     * the local list at most once per 2000 ms, and at 100 percent it refreshes regardless and
     * hides the progress overlay. Example: calls at 0, 1500 and 2600 ms update the adapter at 0
     * and 2600 only.
     */
    final void refreshChapterList(List<CataLogItem> curCatelogList, int percentInt) {
        if ((curCatelogList != null) && (curCatelogList.size() > 0)) {
            chapters = curCatelogList;
            if (System.currentTimeMillis() - lastRefreshTime > 2000) {
                // The adapter is touched only while the slider is open; otherwise showChapterList
                // picks the list up from chapters the next time the drawer opens.
                if ((payListView != null) && sliderLayout.isOpen()) {
                    ChapterListAdapter tempChapterAdapter = this.chapterAdapter;
                    if (tempChapterAdapter == null) {
                        this.chapterAdapter = new ChapterListAdapter(getContext(), curCatelogList);
                        localListView.setAdapter(this.chapterAdapter);
                    } else {
                        this.chapterAdapter.setData(curCatelogList);
                    }
                    this.chapterAdapter.notifyDataSetChanged();
                }
                lastRefreshTime = System.currentTimeMillis();
            }
        }
        if (percentText != null) {
            // A percent outside 0..100 leaves the label untouched; inside that range the cached
            // list is replaced by curCatelogList, even when it is null or empty.
            if ((percentInt >= 0) && (percentInt <= 100)) {
                chapters = curCatelogList;
                percentText.setText(percentInt + "%");

                if (percentInt == 100) {
                    if ((payListView != null) && sliderLayout.isOpen()) {
                        ChapterListAdapter tempChapterAdapter = this.chapterAdapter;
                        if (tempChapterAdapter == null) {
                            this.chapterAdapter = new ChapterListAdapter(getContext(), curCatelogList);
                            localListView.setAdapter(this.chapterAdapter);
                        } else {
                            this.chapterAdapter.setData(curCatelogList);
                        }
                        this.chapterAdapter.notifyDataSetChanged();
                    }
                    hideProgress();
                }
            }
        }
    }

    /**
     * 根据当前阅读内容的行序号和相邻章节的起始位置，查找出其对此章节的序号。
     * 
     * @param position
     *            当前缓存的总长度
     * @param lines
     *            当前缓存的排版行列表
     * @param totleLineNum
     *            当前阅读行的序号
     * @return 返回对应的章节序号，无目录或无对应行时返回-1
     */
    private int findChapterIndexByRange(int position, List<PageLine> lines, int totleLineNum) {
        int index = -1;

        LogUtil.e("yyy", "totalLength=" + position + ",lineIndex=" + totleLineNum + "," + "curLines is null="
                + (lines == null ? true : lines.size()));
        if (chapters != null && chapters.size() != 0) {
            List<CataLogItem> catelogLists = chapters;
            if (lines != null && lines.size() > totleLineNum && lines.get(totleLineNum) != null) {
                int keyNum = lines.get(totleLineNum).getKeyIndex();
                if (keyNum < 0) {
                    keyNum = 0;
                }
                if (keyNum != 0) {
                    int chapterStart = catelogLists.get(catelogLists.size() - 1).getStartIndex();
                    if (keyNum < chapterStart) {
                        index = 0;
                        // Uses the next chapter's start as the upper bound instead of the stored
                        // end, so adjacent chapters leave no gaps; with starts 0, 100, 250, key
                        // 120 gives 1 and key 260 reaches 2 through the last-chapter branch. The
                        // loop stops one short because the last chapter has no successor.
                        for (int i = 0; i < catelogLists.size() - 1; i++) {
                            if (keyNum >= catelogLists.get(i).getStartIndex()
                                    && keyNum < catelogLists.get(i + 1).getStartIndex()) {
                                index = i;
                                break;
                            }
                        }
                        LogUtil.e("yyy", "positon=" + index);
                    } else {
                        index = catelogLists.size() - 1;
                    }
                } else {
                    index = 0;
                }
            } else {
                index = -1;
            }
        } else {
            index = -1;
        }

        return index;
    }

    /**
     * 根据当前阅读章节的标识查找对应章节的序号。
     * 
     * @param id
     *            当前阅读章节的标识
     * @return 返回对应的章节序号，未找到则返回0
     */
    private int findChapterIndexById(String id) {
        // Returns the first row whose chapter id equals id. No match or no chapters falls back to
        // row 0 rather than -1, so the first chapter gets highlighted.
        if ((chapters != null) && (chapters.size() > 0)) {
            int size = chapters.size();
            for (int i = 0; i < size; i++) {
                if (chapters.get(i).getChapterId().equals(id)) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * 来源不为3时更新当前缓存中的章节列表。
     * 
     * @param fromAction
     *            进入来源
     * @param items
     *            章节列表
     */
    private void updateChaptersIfNeeded(int fromAction, List<CataLogItem> items) {
        if (fromAction != 3) {
            chapters = items;
        }
    }

    /**
     * 根据外部传入的标题更新界面中的标题相关视图。
     * 
     * @param title
     *            外部传入的标题字符串
     */
    private void showTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化当前视图并加载目录相关界面。
     */
    private void initView() {
        // Inflates into this FrameLayout itself, so every findViewById in bindViews searches the
        // inflated tree.
        LayoutInflater.from(getContext()).inflate(R.layout.view_catalog_layout, this);
        bindViews();
    }

    /**
     * 应用主题色
     * 
     * @param mode
     *            当前的主题模式
     */
    private void applyTheme(int mode) {
        // mode indexes each ReaderConstants table directly, so it must be a valid index for
        // TEXT_COLORS, BG_COLORS and DIVIDER_RES.
        int res = ReaderConstants.TEXT_COLORS[mode];
        int resC = ReaderConstants.BG_COLORS[mode];
        int divider = ReaderConstants.DIVIDER_RES[mode];

        findViewById(R.id.catLog_root).setBackgroundColor(resC);
        findViewById(R.id.text_divider).setBackgroundResource(divider);
        if (payListView != null) {
            payListView.setBackgroundColor(resC);
            payListView.setDivider(getResources().getDrawable(divider));
        }
        if (localListView != null) {
            localListView.setBackgroundColor(resC);
            localListView.setDivider(getResources().getDrawable(divider));
        }

        int thumb = ReaderConstants.SCROLL_THUMB_RES[1];
        // Mode 8 takes the first thumb image, and every other mode takes the second.
        if (8 == mode) {
            thumb = ReaderConstants.SCROLL_THUMB_RES[0];
        } else {
            thumb = ReaderConstants.SCROLL_THUMB_RES[1];
        }

        applyFastScrollerThumb(localListView, thumb);
        applyFastScrollerThumb(payListView, thumb);

        percentText.setTextColor(res);
        titleText.setTextColor(res);

        if (null != loadingView) {
            loadingView.setBackgroundColor(resC);
        }
        if (null != progressView) {
            progressView.setBackgroundColor(resC);
        }
        if (null != titleText) {
            titleText.setBackgroundColor(resC);
        }
    }

    /**
     * 绑定当前视图的子组件。
     */
    private void bindViews() {
        sliderLayout = (LeftSliderLayout) findViewById(R.id.main_slider_layout);
        payListView = (ListView) findViewById(R.id.pay_catalog_listView);
        localListView = (ListView) findViewById(R.id.loc_catalog_listView);
        percentText = (TextView) findViewById(R.id.bookcataloglocal_tv_check_tip1);
        titleText = (TextView) findViewById(R.id.catalog_title);
        progressView = findViewById(R.id.catLog_progress_view);
        loadingView = findViewById(R.id.include_loading);
        errorView = findViewById(R.id.include_error);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        errorText = (TextView) findViewById(R.id.error_text);
        retryText = (TextView) findViewById(R.id.error_retry);
        shadowView = (ImageView) findViewById(R.id.catalog_shadow);

        shadowView.setOnClickListener(new ShadowClickListener(this));

        // Starting in the loading state hides both lists until data arrives and showChapterList or
        // showPayList picks one.
        showLoadingState();
    }

    /**
     * 显示本地或在其他渠道进入时的章节列表。
     */
    private void showChapterList(int themeMode) {
        // With chapters, the adapter is created or refilled; without them, the empty state is
        // shown, and an adapter built earlier keeps its old data.
        if (null != chapters && chapters.size() > 0) {
            errorView.setVisibility(View.GONE);
            if (chapterAdapter == null) {
                chapterAdapter = new ChapterListAdapter(getContext(), chapters);
            } else {
                chapterAdapter.setData(chapters);
            }
        } else {
            showEmptyState(themeMode);
        }

        localListView.setVisibility(View.VISIBLE);
        payListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        // If no chapters were ever shown, the adapter is still null here and the list view is
        // given none.
        if (chapterAdapter != null) {
            chapterAdapter.reset();
        }
        localListView.setAdapter(chapterAdapter);
    }

    /**
     * 隐藏正在加载的进度遮罩层。
     */
    final void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * 显示可支持购买的章节列表。
     */
    final void showPayList(int mode) {
        LogUtil.e("", "" + ((cataLogs == null) ? true : cataLogs.size()));
        if (cataLogs == null) {
            showLoadingState();
        } else if (cataLogs.size() > 0) {
            // The adapter is created once per view and refilled on later calls.
            if (null == payAdapter) {
                payAdapter = new PayCataLogAdapter(getContext(), cataLogs);
            }
            payAdapter.setData(cataLogs);

            errorView.setVisibility(View.GONE);
            localListView.setVisibility(View.GONE);
            payListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            payAdapter.reset();
            payListView.setAdapter(payAdapter);

            // Scrolls to and highlights the row matching selectedKey, which applyCatalogSelection
            // sets from localBookKey for sources 1 and 8.
            int key = payAdapter.getPosition(selectedKey);
            payListView.setSelection(key);
            payAdapter.setSelectedKey(selectedKey);
            payAdapter.notifyDataSetChanged();
        } else {
            localListView.setVisibility(View.GONE);

            // Mode -1 keeps the loading view instead of showing the empty state, whose icon and
            // colour are looked up by mode.
            if (mode != -1) {
                showEmptyState(mode);
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示正在加载的进度遮罩层。
     */
    final void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示目录为空的提示。
     */
    private void showEmptyState(int mode) {
        // Reuses the error view with the empty-catalog text and hides the retry button; mode
        // indexes EMPTY_ICON_RES and EMPTY_TEXT_COLORS.
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(ReaderConstants.EMPTY_ICON_RES[mode]);
        errorText.setTextColor(ReaderConstants.EMPTY_TEXT_COLORS[mode]);
        errorText.setText(R.string.bookcontent_catalog_empty_tip);
        retryText.setVisibility(View.GONE);
    }

    /**
     * 显示目录加载中界面。
     */
    private void showLoadingState() {
        localListView.setVisibility(View.GONE);
        payListView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示网络错误提示界面。
     */
    @Deprecated
    private void showNetworkError() {
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(R.drawable.icon_network);
        errorText.setText(R.string.net_error_text);
        retryText.setVisibility(View.VISIBLE);
    }

    /**
     * 获取指定本地章节的起始内容序号。
     * 
     * @param position
     *            指定章节的序号
     * @return 返回该本地章节的起始内容序号
     */
    public int getChapterStart(int position) {
        // position is a row of the local list adapter; this and the other chapter getters below
        // need an adapter built by showChapterList or refreshChapterList.
        return chapterAdapter.items.get(position).getStartIndex();
    }

    /**
     * 获取指定的支持购买的章节数据。
     * 
     * @param groupPosition
     *            组序号
     * @param childPosition
     *            组内的项序号
     * @return 返回指定项对应的章节数据
     */
    public BookCataLog getPayCataLog(int groupPosition, int childPosition) {
        // Delegates to the pay adapter, which exists only after showPayList has shown a non-empty
        // list.
        return payAdapter.getCataLog(groupPosition, childPosition);
    }

    public String getChapterSourceUrl(String bid, String bookId, String chapterId, String sourceKey) {
        LogUtil.e("", "" + bid + ",sourceID=" + bookId + "" + chapterId + "" + sourceKey);
        // Looks the entry up in CataLogDao, keeps it in currentCataLog and returns its source URL,
        // or null when no entry matches.
        currentCataLog = CataLogDao.getInstance().getCataLog(bid, chapterId, bookId, sourceKey);
        String sourceUrl = null;
        if (currentCataLog != null) {
            LogUtil.e("", "" + currentCataLog.getChapterSourceUrl());
            sourceUrl = currentCataLog.getChapterSourceUrl();
        }
        return sourceUrl;
    }

    /**
     * Reports through onCatalogOpened; loadCatalogData calls this right before it starts a
     * download.
     */
    public void onRetryRequested() {
        if (listener != null) {
            listener.onCatalogOpened();
        }
    }

    /**
     * 显示目录列表
     * 
     * @param sdkFrom
     *            进入来源
     * @param bookTitle
     *            标题
     * @param position
     *            当前缓存的总长度
     * @param lines
     *            当前排版缓存
     * @param totleLineNum
     *            当前阅读行在缓存中的序号
     * @param items
     *            章节数据列表
     */
    public void loadCatalog(int sdkFrom, String bookTitle, int position, List<PageLine> lines, int totleLineNum,
            String localBookKey, List<CataLogItem> items) {
        sliderLayout.open();
        LogUtil.debug("", "已经进入目录...");

        // The theme mode is read once and shared by the empty-state branches inside
        // applyCatalogSelection and by applyTheme.
        int themeMode = ThemeUtil.getTheme(getContext());
        applyCatalogSelection(sdkFrom, bookTitle, position, lines, totleLineNum, localBookKey, items, themeMode);
        applyTheme(themeMode);
        PageStatistics.onEvent(getContext(), "");
    }

    /** Opens the drawer on the chapters handed in by setChapterList. */
    public void openCatalog() {
        // Unlike loadCatalog, this selects no row and always shows the local list, then tells the
        // listener the drawer opened.
        int themeMode = ThemeUtil.getTheme(getContext());
        sliderLayout.open();
        showChapterList(themeMode);
        applyTheme(themeMode);
        if (listener != null) {
            listener.onCatalogOpened();
        }
    }

    /**
     * 加载目录
     * 
     * @param sdkFrom
     *            进入来源
     * @param localBookKey
     *            书籍key
     * @param bookId
     *            书籍id
     * @param sourceId
     *            数据源id
     * @param callback
     *            回调
     */
    public void loadCatalogData(int sdkFrom, String localBookKey, String bookId, String previousBookKey,
            String bookKey, String localPath, String sourceId, CataLogLayout.CataLogLoadCallback callback) {
        // bookId is remembered so that onCataLogUpdated reacts only to updates for this book.
        this.bookKey = localBookKey;
        this.bookId = bookId;
        this.sourceId = sourceId;
        if (sdkFrom == 3) {
            // For source 3, a cached catalog is read straight from BookDao and handed to the
            // callback. Otherwise a download starts, unless one for this key is already running,
            // in which case the stored list is returned as it stands.
            if (BookUtil.isCataLogCached(getContext(), localBookKey)) {
                // 存在
                chapters = BookDao.getInstance().getChapterList(localBookKey);
                if (callback != null) {
                    callback.onCataLogLoaded(chapters);
                }
            } else {
                catalogDownloader = CataLogDownloader.getInstance();
                boolean isShareChapterDownloading = catalogDownloader.isDownloading(localBookKey);
                if (!isShareChapterDownloading) {
                    // The listener hears onCatalogOpened before the download begins and before
                    // PostRunnable is queued.
                    onRetryRequested();

                    catalogDownloader.download(localBookKey, getContext(), new LoadCallback(this, callback));
                    handler.post(new PostRunnable(this));
                } else {
                    chapters = BookDao.getInstance().getChapterList(localBookKey);
                    if (callback != null) {
                        callback.onCataLogLoaded(chapters);
                    }
                }
            }
        } else if ((sdkFrom == 1) || (sdkFrom == 8)) {
            if (bookId != null) {
                LogUtil.debug("", "bookId=" + bookId);
                List<BookCataLog> tmpCataLogList = CataLogDao.getInstance().getCataLogList(localPath, bookId, sourceId);
                LogUtil.debug("", "tmpCataLogList=" + (tmpCataLogList == null));
                // A missing list becomes an empty one, so showPayList then shows the empty state
                // instead of staying on the loading view.
                if (null == tmpCataLogList) {
                    cataLogs = new ArrayList<BookCataLog>();
                } else {
                    cataLogs = tmpCataLogList;
                }
                CataLogCache.getInstance().put(bookId, sourceId, localPath, cataLogs);
            }
        } else if (sdkFrom == 2) {
            // Source 2 only fills CataLogCache and currentCataLog and leaves cataLogs and chapters
            // as they were; bookKey here is the parameter, not the field.
            List<BookCataLog> tmpNetCataLogList = CataLogDao.getInstance().getCataLogList(localPath, bookId, sourceId);
            LogUtil.debug("yyy", "tmpNetCataLogList is null=" + (tmpNetCataLogList == null ? true : tmpNetCataLogList.size()));
            CataLogCache.getInstance().put(bookId, sourceId, localPath, tmpNetCataLogList);
            currentCataLog = CataLogDao.getInstance().getCataLog(localPath, bookId, sourceId, bookKey);
        }
    }

    /**
     * 设定章节数据列表。
     */
    public void setChapterList(int sdkFrom, List<CataLogItem> allItemList) {
        // Goes through updateChaptersIfNeeded, so for source 3 the passed list is ignored and the
        // downloaded chapters stay.
        updateChaptersIfNeeded(sdkFrom, allItemList);
    }

    /**
     * 设置章节列表的选中事件回调。
     * 
     * @param listener
     *            事件回调对象
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // One listener serves both lists; the parent argument of the callback tells which list
        // fired.
        localListView.setOnItemClickListener(listener);
        payListView.setOnItemClickListener(listener);
    }

    /**
     * 设置目录相关事件回调。
     * 
     * @param listener
     *            事件回调对象
     */
    public void setListener(CatalogListener listener) {
        this.listener = listener;
    }

    /**
     * 设置目录侧滑菜单状态改变的回调。
     * 
     * @param listener
     *            事件回调对象
     */
    public void setSliderListener(com.norveza.activity.viewport.LeftSliderLayout.SlideListener listener) {
        sliderLayout.setSlideListener(listener);
    }

    public void setCataLogFromResult(CataLogResult result, int total) {
        // Only the list is kept; it appears on screen the next time showPayList runs.
        cataLogs = result.getCataLogList();
    }

    /**
     * 设置 PayCatalog 的过滤条件
     */
    public void setFilter(String keyword) {
        // Before showPayList has built the pay adapter, the keyword is dropped.
        if (payAdapter != null)
            payAdapter.setFilter(keyword);
    }

    @Override
    public void onCataLogUpdated(String updateBookId, String updateSourceId, String updateCatalogId) {
        // Updates for other books are ignored. For this book, cataLogs is replaced with the
        // store's list, and only a non-empty list is cached and followed by a post to the
        // application handler.
        if (bookId != null && bookId.equals(updateBookId)) {
            cataLogs = CataLogDao.getInstance().getCataLogList(updateCatalogId, updateBookId, updateSourceId);
            if (cataLogs != null && cataLogs.size() > 0) {
                CataLogCache.getInstance().put(updateBookId, updateSourceId, updateCatalogId, cataLogs);
                NorvezaApplication.getHandler().post(new UpdateRunnable(this));
            }
        }
    }

    /**
     * Reads the end index from the local list adapter, like getChapterStart.
     */
    public int getChapterEnd(int position) {
        return chapterAdapter.items.get(position).getEndIndex();
    }

    public void onCloseRequested() {
        if (listener != null) {
            listener.onCatalogClosed();
        }
    }

    public String getChapterName(int position) {
        return chapterAdapter.items.get(position).getChapterName();
    }

    /***
     * 关闭侧滑菜单
     * 
     * @return 侧滑菜单原先是否处于打开状态
     */
    public boolean closeSliderIfOpen() {
        // Returns the state from before the call, so the caller learns whether anything was
        // closed.
        boolean flag = this.sliderLayout.isOpen();
        if (flag) {
            this.sliderLayout.close();
        }
        return flag;
    }

    public String getChapterUrl(int selectPosition) {
        return chapterAdapter.items.get(selectPosition).getChapterUrl();
    }

    public void cancelLoading() {
        // Cancels through the shared downloader instance, which takes no book key.
        CataLogDownloader.getInstance().cancel();
    }

    public String getChapterId(int selectPosition) {
        return chapterAdapter.items.get(selectPosition).getChapterId();
    }

    /**
     * Returns the field itself, so changes by the caller show up in later lookups.
     */
    public List<CataLogItem> getChapters() {
        return chapters;
    }
}
