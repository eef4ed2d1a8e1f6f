/*
 * Drives the writer tab's creation page: a pull-to-refresh grid whose first rows are four
 * full-width headers (notice banner, author stats, book count with the chapter being edited, and
 * an empty or login prompt), followed by a new-book cell and the author's books. On resume or
 * selection, handleResume reloads the local book list from WriterBookDao. When the account key
 * changed or a refresh was requested, updateUIOnline runs a four-step chain: a worker fetch that
 * merges server books into the database and saves level info, a UI step that redraws headers and
 * grid, a one-second pause, and a UI step that ends the pull animation. The mContentLoadding flag
 * allows one chain at a time, whether pull-down, resume or the adapter's last cell asks for it.
 * Server messages either fill the notice banner or are queued in mDialogInfo for showMsgDialog,
 * which shows each at most once and only while the page is selected.
 */
package com.norveza.writer.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.account.manager.login.LoginParams;
import com.norveza.activity.bookshelf.util.BookshelfGridHelper;
import com.norveza.android.INoProguard;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.HeaderGridView;
import com.norveza.android.ui.BaseListAdapter;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshHeaderGridView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ViewHolderUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.EventMessage;
import com.norveza.app.NorvezaApplication;
import com.norveza.cache.CacheRegistry;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.database.model.WriterBookInfo;
import com.norveza.database.model.WriterUserInfo;
import com.norveza.model.download.WriterUserInfoManager;
import com.norveza.model.bean.gson.WriterMainBookListBean;
import com.norveza.skin.utils.SkinUtils;
import com.norveza.skin.resource.SkinDrawables;
import com.norveza.ui.pullrefresh.NorvezaHeaderLoadingLayout;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterLevelModel;
import com.norveza.writer.WriterPointActivity;
import com.norveza.writer.WriterThemeItem;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.AuthorUpgradeDialog;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.bean.WriterLevelInfo;
import com.norveza.writer.contribute.WriterCloseMessageModel;
import com.norveza.writer.contribute.WriterContributeHistoryActivity;
import com.norveza.writer.contribute.WriterMainBookListLoader;
import com.norveza.writer.edit.WriterEditActivity;
import com.norveza.writer.upgrade.AuthorUpgradeInfo;
import com.norveza.writer.upgrade.LevelUpView;
import com.norveza.writer.writerlist.WriterCatalogActivity;
import com.norveza.writer.writername.WriterNameSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements View.OnClickListener for the author header's level image and its three asset labels;
 * updateUserHeaderUI registers this state as their listener.
 */
public class HomeWriterLocalSubState extends com.norveza.app.BaseState implements View.OnClickListener, INoProguard {
    private static final String TAG = CommonUtils.getLogTag("HomeWriterLocalSubState");

    /**
     * Grid columns. Also the number of adapter positions each full-width header row takes up,
     * which the item-click offset and applyGridLayout's column test rely on.
     */
    private static final int GRID_COLOUM_NUM = 3;

    /**
     * Set when an online refresh chain starts and cleared only by the chain's last UI step. While
     * it is true, further updateUIOnline calls from pull-down, resume or last-cell binding return
     * at once.
     */
    private volatile boolean mContentLoadding = false;
    /**
     * Cleared by the worker step when a response carries data but no books, and set back to true
     * by resetValue on an account change. While true, binding the last grid cell starts another
     * online refresh.
     */
    private volatile boolean mHasMoreBook = true;

    private PullToRefreshHeaderGridView mRefreshGrid;
    private HeaderGridView mHeaderGridView;
    private NorvezaHeaderLoadingLayout mLoaddingHeader;
    private ViewGroup mNotcieHeader;
    private ViewGroup mUserHeader;
    private ViewGroup mBookEditHeader;
    private ViewGroup mEmptyHeader;
    private BookAdapter mBookAdapter;
    private WriterLevelModel mWriterPointModel;

    /**
     * Pending server message for showMsgDialog. The UI step of an online refresh sets it; it is
     * cleared when read and on an account change.
     */
    private AuthorUpgradeInfo mDialogInfo = null;
    /**
     * Holds either what AlertDialog2's builder returns from show() or an AuthorUpgradeDialog.
     * isDialogShowing checks both types so a second message dialog is not stacked on the first.
     */
    private Object mDialog = null;

    /**
     * Replaced wholesale by updateBookList on the UI thread and by the worker step of
     * updateUIOnline. The adapter and the empty header both read it.
     */
    private List<WriterBookInfoBean> mWriterBookList = new ArrayList<>();
    /**
     * 本状态当前内容所属的用户，用于判断用户是否切换
     */
    private String mUserForContent = "";

    /**
     * 是否需要刷新（除了首次，onResume中的刷新需要判断是否真的需要）
     */
    private boolean mNeedRefresh = true;


    /**
     * Time of the last writer cache rebuild, used by resetWriterCache to skip rebuilds within 3
     * seconds. Starting at 0 makes the first call always rebuild.
     */
    private long mLastResetWriterCacheTime = 0;

    public HomeWriterLocalSubState() {
        super();
        // A page of the writer tab's pager, under the tab's own action bar.
        setActionBarMode(com.norveza.android.app.ActionBarInterface.ActionBarMode.NONE);
        setRootViewContentDescription("原创子Tab根View { 创作 }");
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        // mNeedRefresh already starts true. Setting it here means the first handleResume still
        // fetches online even when the account key has not changed.
        setNeedRefresh();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRefreshGrid = (PullToRefreshHeaderGridView) inflater.inflate(
                R.layout.writer_main_layout, null);

        mHeaderGridView = (HeaderGridView) mRefreshGrid.getRefreshableView();
        mLoaddingHeader = (NorvezaHeaderLoadingLayout) mRefreshGrid.getHeaderLoadingLayout();

        String pullLabel = getResources().getString(R.string.writer_book_pulltorefreh_loadding);
        // One label is used for the pull, refreshing and release states, so the header text stays
        // the same through the whole gesture.
        mLoaddingHeader.setPullLabel(pullLabel);
        mLoaddingHeader.setRefreshingLabel(pullLabel);
        mLoaddingHeader.setReleaseLabel(pullLabel);
        SkinUtils.setBackgroundColor(mLoaddingHeader.getContext(), mLoaddingHeader, R.color.b2_color);

        mWriterPointModel = new WriterLevelModel();
        mHeaderGridView.setNumColumns(GRID_COLOUM_NUM);
        mHeaderGridView.setSelector(R.color.transparent);
        // Headers are added in this order, so the notice, author info, book count with edit row,
        // and empty prompt form the first four full-width rows above the book cells.
        addNoticeHeader();
        addUserHeader();
        addBookEditHeader();
        addEmptyHeader();
        mBookAdapter = new BookAdapter(getActivity());
        // Column width and stretch mode come from BookshelfGridHelper. Per-cell cover margins are
        // set later in applyGridLayout.
        setGridViewLayout();
        mHeaderGridView.setAdapter(mBookAdapter);
        mHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each header row fills GRID_COLOUM_NUM positions, so the offset is header count
                // times columns. With 4 headers, 4 × 3 = 12: tapping position 12 opens adapter
                // position 0 (the new-book cell), and 14 opens the second book. Negative results
                // are header taps and are ignored.
                position = position - (mHeaderGridView.getHeaderViewCount() * GRID_COLOUM_NUM);
                if (position >= 0) {
                    mBookAdapter.openBook(position);
                }
            }
        });
        mRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HeaderGridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
                StatisticsAgent.onEvent("MainActivity","c_t_p");
                // Uses the same guarded chain as resume. If a chain is already running this call
                // returns, and that chain's last step ends the pull animation.
                updateUIOnline();
            }

            // Pull-up does nothing here. More books are requested from getView when the last cell
            // is bound.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
            }
        });
        return mRefreshGrid;
    }

    /**
     * 是否已经处理过onResume的标记
     */
    private boolean mHasHandleResume = false;


    @Override
    public void onResume() {
        super.onResume();

        // onResume can arrive before the content view exists. In that case handleResume is left to
        // onSelected, because it needs the adapter and headers.
        if(hasCreateContentView()) {
            mHasHandleResume = true;

            handleResume();

            showMsgDialog();
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();

        // handleResume runs here only if no resume has been handled yet. mHasHandleResume is never
        // cleared, so later selections only retry the pending dialog.
        if (!mHasHandleResume) {
            mHasHandleResume = true;
            handleResume();
        }
        showMsgDialog();
    }

    /**
     * 处理视图显示事件，分为两个点：用户是否改变，是否需要更新
     */
    private void handleResume() {
        UserInfo zjUser = AccountManager.getInstance().getCurrentUser();
        // The key joins user id and session, so logging out, switching accounts or getting a new
        // session all count as a change of user.
        String userForContent = zjUser.getUserId() + zjUser.getSession();
        //用户没变
        if (TextUtils.equals(mUserForContent, userForContent)) {
            //更新本地创建的书籍列表
            updateBookList();
            //需要时在线更新
            if (mNeedRefresh) {
                updateUIOnline();
            }
        }
        //用户发生了变化
        else {
            //重置值
            resetValue();

            //更新本地创建的书籍列表
            updateBookList();
            //更新界面
            updateUIOffline();
            //在线更新
            updateUIOnline();
        }
        // Cleared after every pass. Only setNeedRefresh sets it again (when leaving for another
        // screen or after a pen-name result), so later plain resumes with the same user skip the
        // online fetch.
        mNeedRefresh = false;

        //记住用户
        mUserForContent = userForContent;
    }

    /**
     * 重置变量,将各变量重置为初始值
     */
    private void resetValue() {
        // Lets the new account's page load more books again and drops any message queued for the
        // previous account.
        mHasMoreBook = true;
        mDialogInfo = null;
    }

    /**
     * 设置需要刷新事件
     */
    private void setNeedRefresh() {
        // Only sets the flag. The fetch itself happens in handleResume on the next resume or first
        // selection.
        mNeedRefresh = true;
    }

    /**
     * 设置GridView布局属性
     */
    private void setGridViewLayout() {
        int spacing = 0;
        mHeaderGridView.setHorizontalSpacing(spacing);
        mHeaderGridView.setColumnWidth(BookshelfGridHelper.getColumnWidth());
        mHeaderGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    }

    /**
     * 更新离线界面
     */
    private void updateUIOffline() {
        // Passing null selects the local-data paths: the notice banner is hidden, and
        // updateBookEditHeaderUI counts books and finds the draft chapter from the database.
        updateNoticeHeader(null);
        updateUserHeaderUI();
        updateBookEditHeaderUI(null);
        updateEmptyHeaderUI();
        mBookAdapter.notifyDataSetChanged();
    }

    /**
     * 更新本地创建的书籍列表
     */
    private void updateBookList() {
        //读取之前将数据库的缓存更新一下
        resetWriterCache();
        // Read from the database after the cache rebuild above. The sort uses a WriterBookInfoBean
        // instance as the Comparator.
        mWriterBookList = WriterBookDao.getAllBooks();

        Collections.sort(mWriterBookList, new WriterBookInfoBean());
        mBookAdapter.setList(mWriterBookList);
        // Runs before any network result, so a logged-in author with no local books sees the empty
        // prompt until an online refresh changes the list.
        updateEmptyHeaderUI();
    }

    private void resetWriterCache() {
        long cur = System.currentTimeMillis();
        // Throttle example: after a rebuild at 10,000 ms, a call at 11,500 ms is skipped (1,500 is
        // not above 3,000), and a call at 13,001 ms rebuilds (3,001 is above 3,000).
        if (cur - mLastResetWriterCacheTime > 3000) {
            CacheRegistry.getCache("writerCache")
                    .clear();

            CacheRegistry.getCache("writerCache")
                    .init(WriterBookDao.getWriterCacheData());
            // The time is stored only when a rebuild actually happens, so the 3-second window
            // counts from the last real rebuild.
            mLastResetWriterCacheTime = cur;
        }
    }

    /**
     * 更新创作列表页（包括联网的刷新，异步）
     */
    private void updateUIOnline() {
        // One refresh chain at a time. The flag stays set until the final UI step, about one
        // second after the data is shown.
        if (mContentLoadding) {
            return;
        }
        mContentLoadding = true;
        TaskManager taskManager = new TaskManager(CommonUtils
                .getTaskName("updateUIOnline"));
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Book data is fetched only with a network connection and a logged-in user.
                // Otherwise no results are stored in taskData, and the UI step takes its no-data
                // branch.
                boolean isNetConnect = NetworkUtils.isNetworkConnected(NorvezaApplication.getContext());
                UserInfo zjUser = AccountManager.getInstance().getCurrentUser();
                boolean isLogin = AccountUtils.isLoggedIn(zjUser);
                if (isNetConnect && isLogin) {
                    WriterMainBookListLoader loader = new WriterMainBookListLoader();
                    final WriterMainBookListBean bookListBean = loader.loadMainBookList();
                    WriterMainBookListBean.WriterMainBookInfo mainBookInfo = bookListBean.data;

                    // The server book list is bookList followed by updateBookList.
                    List<WriterMainBookListBean.BookCover> serverBooks = getServerBook(mainBookInfo);
                    // With server books, they are merged with local books, written to the database
                    // and read back; the sorted result goes into mWriterBookList for the UI step
                    // to give to the adapter. A response that has data but no books ends paging,
                    // while a response without data leaves mHasMoreBook unchanged.
                    if (!serverBooks.isEmpty()) {
                        //合并服务器与本地的书籍信息并写入数据库，用于客户端离线显示
                        List<WriterBookInfoBean> mergeList = mergeBooks(serverBooks, WriterBookDao.getAllBooks());
                        WriterMainBookListBean.WriterMainBookInfo.updateDatabaseByObj(mergeList);
                        //重新读一遍数据库中的书籍
                        mWriterBookList = WriterBookDao.getAllBooks();
                        Collections.sort(mWriterBookList, new WriterBookInfoBean());
                    } else if (mainBookInfo != null) {
                        mHasMoreBook = false;
                    }

                    //保存服务器返回的正在编辑的章节
                    if (mainBookInfo != null) {
                        // Stores the chapter the server reports as being edited, if it is not yet
                        // saved locally, so updateBookEditHeaderUI can find it by id.
                        saveEditChapteer(mainBookInfo.editChapterInfo);
                    }

                    taskData.setResults(bookListBean);
                }

                // Level info is fetched on every refresh, even without login or network. On
                // success, like count is saved as score, level as level, comment count as
                // levelSecond, plus the upgrade info, into the current user's WriterUserInfo,
                // which updateUserHeaderUI reads.
                ApiResponse levelResults = mWriterPointModel.fetchLevelInfo();
                if (levelResults.isSuccess()) {
                    WriterLevelInfo pointInfo = (WriterLevelInfo) levelResults.getValue("data");
                    WriterUserInfo pointUserInfo = WriterUserInfoManager.getWriterUserInfoOrDefault(AccountUtils.getCurrentUserId());
                    pointUserInfo.setScore(String.valueOf(pointInfo.getLikeNum()));
                    pointUserInfo.setLevel(String.valueOf(pointInfo.getLevel()));
                    pointUserInfo.setLevelSecond(String.valueOf(pointInfo.getCommentNum()));
                    pointUserInfo.setUpgradeInfo(pointInfo.getUpgradeInfo());
                    WriterUserInfoManager.saveWriterUserInfo(pointUserInfo);
                }

                return taskData;
            }
        });
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                WriterMainBookListBean result = null;
                WriterMainBookListBean.WriterMainBookInfo bookInfo = null;
                // Results exist only if the worker step fetched book data. The first result is the
                // response bean.
                if (taskData.getResults() != null && taskData.getResults().length > 0) {
                    result = (WriterMainBookListBean) taskData.getResults()[0];
                    bookInfo = result.data;
                }

                // With data, the notice banner, the book count and edit row, and the grid are
                // refreshed. Any message becomes the pending dialog, which is shown now if the
                // page is selected.
                if (bookInfo != null) {
                    updateNoticeHeader(bookInfo.msgInfo);
                    updateBookEditHeaderUI(bookInfo);
                    mBookAdapter.setList(mWriterBookList);
                    mLoaddingHeader.showRefreshSuccess();

                    mDialogInfo = bookInfo.msgInfo;
                    showMsgDialog();
                } else {
                    //没拿到数据：已登录的作者视为刷新失败，其余情况按网络状态显示
                    boolean isLogin = AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentUser());
                    boolean isNotWriter = result != null && result.isNotWirter();
                    // Without data, a logged-in user not flagged by isNotWirter sees a refresh
                    // failure. Otherwise the header shows success when connected and a network
                    // error when not; for example, a logged-out user who is online sees success.
                    if (isLogin && !isNotWriter) {
                        mLoaddingHeader.showRefreshFail();
                    } else {
                        if (NetworkUtils.isNetworkConnected(NorvezaApplication.getContext())) {
                            mLoaddingHeader.showRefreshSuccess();
                        } else {
                            mLoaddingHeader.showNetworkError();
                        }
                    }
                }

                // Runs in both branches, because the author header and the empty prompt depend on
                // login state and on mWriterBookList.
                updateUserHeaderUI();
                updateEmptyHeaderUI();
                mBookAdapter.notifyDataSetChanged();

                return taskData;
            }
        });
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                try {
                    // Keeps the guard flag set for a second after the UI update before the pull
                    // animation ends. An interrupted sleep just continues.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                return taskData;
            }
        });
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskData onExecute(TaskData taskData) {
                // Ends the pull animation and releases the guard. Until this point, further
                // updateUIOnline calls were dropped.
                mRefreshGrid.onPullDownRefreshComplete();
                mContentLoadding = false;
                return taskData;
            }
        });
        taskManager.execute();
    }

    /**
     * 从网络刷新结果中获取原创用户的所有书籍
     */
    private List<WriterMainBookListBean.BookCover> getServerBook(WriterMainBookListBean.WriterMainBookInfo bookInfo) {
        // A null bookInfo or null arrays give an empty list, which the worker step treats as no
        // server books.
        List<WriterMainBookListBean.BookCover> mergeBookList = new ArrayList<WriterMainBookListBean.BookCover>();
        if (bookInfo != null && bookInfo.bookList != null) {
            mergeBookList.addAll(Arrays.asList(bookInfo.bookList));
        }

        if (bookInfo != null && bookInfo.updateBookList != null) {
            mergeBookList.addAll(Arrays.asList(bookInfo.updateBookList));
        }
        return mergeBookList;
    }

    /**
     * Builds the list written back to the database. Local books without a bookId come first. Each
     * server book matching a local bookId gets that local bean attached; an unmatched one gets a
     * new bean, which is attached and added. All local books with a bookId follow in local order.
     * Example: local [A without id, B with id 5] and server [5, 9] give [A, new bean for 9, B].
     */
    private List<WriterBookInfoBean> mergeBooks(List<WriterMainBookListBean.BookCover> netList,
                                                List<WriterBookInfoBean> localList) {
        List<WriterBookInfoBean> mergedList = new ArrayList<WriterBookInfoBean>();
        LinkedHashMap<String, WriterBookInfoBean> localBookMap = new LinkedHashMap<String, WriterBookInfoBean>();
        if (localList != null && !localList.isEmpty()) {
            for (WriterBookInfoBean userInfo : localList) {
                if (WriterUtils.isEmpty(userInfo.getBookId())) {
                    mergedList.add(userInfo);
                } else {
                    // Keyed by bookId. A later local book with the same bookId replaces the
                    // earlier one in the map, so only the last of them enters the merge.
                    localBookMap.put(userInfo.getBookId(), userInfo);
                }
            }
        }

        if (netList != null && !netList.isEmpty()) {
            for (WriterMainBookListBean.BookCover bookInfo : netList) {
                WriterBookInfoBean localBook = localBookMap.get(bookInfo.bookId);
                //网络获取的书籍添加本地保存信息，构成完整信息
                if (localBook != null) {
                    // The local bean stays in the map and is appended at the end, so a matched
                    // book is added only once.
                    bookInfo.setWriterBookInfoBean(localBook);
                } else {
                    //本地没保存网络获取的书籍
                    WriterBookInfoBean writerBookInfoBean = new WriterBookInfoBean();
                    bookInfo.setWriterBookInfoBean(writerBookInfoBean);
                    mergedList.add(writerBookInfoBean);
                }
            }
        }

        if (!localBookMap.isEmpty()) {
            mergedList.addAll(localBookMap.values());
        }
        return mergedList;
    }

    private void saveEditChapteer(WriterMainBookListBean.EditChapterInfo editChapterInfo) {
        // Saves only when the chapter and book ids are both present and no chapter with that id
        // exists locally, so repeated refreshes do not store it twice. The local book id is set
        // only if the book is already stored.
        if (editChapterInfo != null && !TextUtils.isEmpty(editChapterInfo.chapterId)
                && !TextUtils.isEmpty(editChapterInfo.bookId)
                && WriterBookDao.getChapterById(editChapterInfo.chapterId) == null) {
            WriterBookInfo localBookInfo = WriterBookDao.getBookByBookId(editChapterInfo.bookId);
            WriterChapterInfoBean chapterInfoBean = new WriterChapterInfoBean();
            chapterInfoBean.setBookId(editChapterInfo.bookId);
            if (localBookInfo != null) {
                chapterInfoBean.setLocalBookId(localBookInfo.getId());
            }
            chapterInfoBean.setChapterId(editChapterInfo.chapterId);
            chapterInfoBean.setChapterName(editChapterInfo.chapterName);
            WriterBookDao.saveChapter(chapterInfoBean);

        }
    }

    private void addNoticeHeader() {
        // Each add method inflates only once, and a second call does nothing. The whole notice
        // layout is added as the header, but mNotcieHeader points at its inner layout, so hiding
        // it leaves the outer row in the grid.
        if (mNotcieHeader == null) {
            View noticeContentView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .writer_main_notice_layout, mHeaderGridView, false);
            mNotcieHeader = (ViewGroup) noticeContentView.findViewById(R.id
                    .writer_notice_linearLayout);
            mNotcieHeader.setVisibility(View.GONE);
            mHeaderGridView.addHeaderView(noticeContentView);
        }
    }

    private void addUserHeader() {
        if (mUserHeader == null) {
            mUserHeader = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout
                    .writer_main_header_layout, null);
            mHeaderGridView.addHeaderView(mUserHeader);
        }
    }

    private void addBookEditHeader() {
        if (mBookEditHeader == null) {
            mBookEditHeader = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout
                    .writer_maine_booktatol_layout, null);
            mHeaderGridView.addHeaderView(mBookEditHeader);
        }
    }

    private void addEmptyHeader() {
        if (mEmptyHeader == null) {
            mEmptyHeader = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout
                    .writer_main_header_empty_layout, null);
            mHeaderGridView.addHeaderView(mEmptyHeader);
        }
    }

    private void updateNoticeHeader(final AuthorUpgradeInfo upgradeInfo) {
        // Only message type 6 uses the banner, and showMsgDialog skips that type, so a message
        // reaches either the banner or the dialog, never both.
        if (upgradeInfo != null && upgradeInfo.getMsgType() == 6) {
            mNotcieHeader.setVisibility(View.VISIBLE);
            TextView contentTv = (TextView) mNotcieHeader.findViewById(R.id.writer_notice_content);
            ImageView closeBtn = (ImageView) mNotcieHeader.findViewById(R.id.writer_notice_close);
            contentTv.setText(upgradeInfo.getCotent());
            contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(upgradeInfo.getLocationUrl())) {
                        BrowserParams params = new BrowserParams(getString(R.string.norveza_notice),
                                upgradeInfo.getLocationUrl());
                        BrowserActivity.open(getContext(), params);
                    }
                }
            });
            // Closing hides the banner at once and reports the message id through MyTask.runAsync,
            // so the network call stays off the click handler.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNotcieHeader.setVisibility(View.GONE);
                    mBookAdapter.notifyDataSetChanged();
                    MyTask.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            new WriterCloseMessageModel().sendCloseMessage(upgradeInfo.getMsgId());
                        }
                    }, true);
                }
            });
        } else {
            mNotcieHeader.setVisibility(View.GONE);
        }
    }

    private void updateUserHeaderUI() {
        final ViewGroup loginUserContainer = (ViewGroup) mUserHeader.findViewById(R.id
                .login_data_container);
        // When logged out, the whole author header is hidden. When logged in, it is filled from
        // the cached WriterUserInfo, which the online refresh keeps up to date.
        if (!isLogin()) {
            loginUserContainer.setVisibility(View.GONE);
            mUserHeader.setVisibility(View.GONE);
        } else {
            loginUserContainer.setVisibility(View.VISIBLE);
            final WriterUserInfo userInfo = WriterUserInfoManager.getCurrentWriterUserInfo(NorvezaApplication.getContext());

            NetImageView userLevel = (NetImageView) mUserHeader.findViewById(R.id.header_img);
            userLevel.setOnClickListener(this);
            mUserHeader.setVisibility(View.VISIBLE);
            //显示颜色等级
            try {
                // level and levelSecond choose the level image from the levelItems entry for
                // level: its font-colour resource when levelSecond is 0, its background resource
                // otherwise, decoded as a bitmap. A missing or non-numeric value throws
                // NumberFormatException, which is logged and leaves the previous image in place.
                int levelFirst = Integer.parseInt(userInfo.getLevel());
                int levelSecond = Integer.parseInt(userInfo.getLevelSecond());
                WriterThemeItem writerConstants = WriterConstants.levelItems.get(levelFirst);
                userLevel.setImageBitmap(BitmapFactory.decodeResource(getResources(), levelSecond == 0 ?
                        writerConstants.getFontColor() : writerConstants.getBgColor()));

            } catch (NumberFormatException e) {
                LogUtils.e(TAG, e);
            }
            //积分
            TextView jifengTv = (TextView) mUserHeader.findViewById(R.id.asset_jifeng);
            // Empty values for points, beans and bean circle are shown as 0.
            SpannableString userScoreTip = getAssetText(TextUtils.isEmpty(userInfo.getScore()) ? "0" : userInfo.getScore(),
                    getString(R.string.writer_jifen));
            jifengTv.setText(userScoreTip);
            jifengTv.setOnClickListener(this);
            //书豆
            TextView doudouTv = (TextView) mUserHeader.findViewById(R.id.asset_dou);
            SpannableString sdouScoreTip = getAssetText(TextUtils.isEmpty(userInfo.getSDouIncome()) ? "0" : userInfo.getSDouIncome(),
                    getString(R.string.writer_shudou));
            doudouTv.setText(sdouScoreTip);
            doudouTv.setOnClickListener(this);
            //豆圈
            TextView douQuanTv = (TextView) mUserHeader.findViewById(R.id.asset_quan);
            SpannableString beanScoreTip = getAssetText(TextUtils.isEmpty(userInfo.getBeanIncome()) ? "0" : userInfo.getBeanIncome(), getString(R.string.writer_douquan));
            douQuanTv.setText(beanScoreTip);
            douQuanTv.setOnClickListener(this);
            //笔名
            TextView penNameTv = (TextView) mUserHeader.findViewById(R.id.pen_name);
            String penName = userInfo.getPenName();
            // Falls back to the account nickname when no pen name is set.
            penName = TextUtils.isEmpty(penName) ? AccountManager.getInstance().getCurrentUser().getNickName() : penName;
            penNameTv.setText(penName);
            TextView userLeve = (TextView) mUserHeader.findViewById(R.id.level);
            // An empty levelSecond hides the badge; any other value is passed to setUserLevel.
            if (!TextUtils.isEmpty(userInfo.getLevelSecond())) {
                setUserLevel(userLeve, userInfo.getLevelSecond());
            } else {
                userLeve.setVisibility(View.GONE);
            }
            updatePenNameLayout(userInfo);
        }
    }

    private void setUserLevel(View userLeve, String levelSecond) {
        // Maps the strings 0 through 12 to the matching lv_ drawable. Any other value leaves the
        // badge background unchanged.
        switch (levelSecond) {
            case "0": {
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_0);
            }
            break;
            case "1":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_1);
                break;
            case "2":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_2);
                break;
            case "3":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_3);
                break;
            case "4":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_4);
                break;
            case "5":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_5);
                break;
            case "6":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_6);
                break;
            case "7":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_7);
                break;
            case "8":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_8);
                break;
            case "9":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_9);
                break;
            case "10":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_10);
                break;
            case "11":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_11);
                break;
            case "12":
                SkinUtils.setBackgroundDrawable(getContext(), userLeve, R.drawable.lv_12);

        }
    }

    /**
     * 笔名设置布局对应的数据操作，显示布局文字，以及跳转逻辑
     */
    private void updatePenNameLayout(final WriterUserInfo userInfo) {
        TextView penSetTv = (TextView) mUserHeader.findViewById(R.id.pen_name_set);
        String penNameStatus = userInfo.getPenNameStatus();
        String penNameEnable = com.norveza.config.AppConfig.getPenNameEnable();
        // Pen-name editing is enabled only when the app config value is 1. Statuses 3 and 4 depend
        // on it; statuses 1 and 2 do not.
        boolean isPenNameOpen = "1".equals(penNameEnable);

        // Text and colour are reset first because the same view is updated on every header
        // refresh. A status outside 1 to 4, or status 3 or 4 with editing disabled, keeps this
        // default label.
        SkinUtils.setTextColor(getContext(),penSetTv,R.color.t4_2_color);
        penSetTv.setText(getString(R.string.text_penName));//笔名：
        if ("1".equals(penNameStatus) || "2".equals(penNameStatus)) {
            penSetTv.setText(WriterConstants.nameStatusTexts.get("1"));
        } else if ("3".equals(penNameStatus)) {
            if (isPenNameOpen) {
                penSetTv.setText(getString(R.string.text_set_penName));
                SkinUtils.setTextColor(getContext(), penSetTv, R.color.c5_1);
                SkinUtils.setTintedBackground(getContext(), penSetTv, R.drawable.icon_label, R.color.c9_1);
            }
        } else if ("4".equals(penNameStatus)) {
            if (isPenNameOpen) {
                penSetTv.setText(WriterConstants.nameStatusTexts.get("4"));
            }
        }

        penSetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again at click time from the same userInfo object the
                // listener captured.
                String penName = userInfo.getPenName();
                String penReason = userInfo.getPenNameFailReason();
                String penNameStatus = userInfo.getPenNameStatus();
                if ("1".equals(penNameStatus) || "2".equals(penNameStatus)) {
                    ToastUtils.showToast(getActivity().getString(R.string.text_penName_reviewing));
                    StatisticsAgent.onEvent("WriterActivity", "wr_c_sn_rew73");
                } else if ("3".equals(penNameStatus)) {
                    if(isPenNameOpen) {
                        // Request code 102 comes back through onStateResult, which schedules an
                        // online refresh after a successful edit. Status 4 also passes the failure
                        // reason to the setting screen.
                        WriterNameSettingActivity.start(getActivity(), 0, 0, penName, "", 102);
                        StatisticsAgent.onEvent("WriterActivity", "wr_c_sn_72");
                    }
                } else if ("4".equals(penNameStatus)) {
                    if(isPenNameOpen) {
                        WriterNameSettingActivity.start(getActivity(), 0, 1, penName, penReason, 102);
                        StatisticsAgent.onEvent("WriterActivity", "wr_c_sn_fail74");
                    }
                }
            }
        });
    }

    /**
     * 弹出窗口
     */
    private void showMsgDialog() {
        //仅在当前页面处于选中状态时显示弹窗
        if (!isSelected()) {
            return;
        }
        // The pending message is taken and cleared before the checks. A message skipped because
        // another dialog is showing, or because its type is -1 or 6, is dropped rather than
        // retried.
        AuthorUpgradeInfo dialogInfo = mDialogInfo;
        //显示过一次后不重复显示
        mDialogInfo = null;
        if (dialogInfo != null && dialogInfo.getMsgType() != -1 && dialogInfo.getMsgType() != 6
                && !isDialogShowing()) {
            // Type 7 shows a LevelUpView in a non-cancelable AlertDialog2 and reports the message
            // closed when the dialog is dismissed. Every other type goes to AuthorUpgradeDialog.
            if (dialogInfo.getMsgType() == 7) {
                //弹出自定义等级变化视图
                LevelUpView levelUpView = new LevelUpView(getActivity());
                levelUpView.setTitleAndMessage(dialogInfo.getTitle(), dialogInfo.getCotent());
                //处理dismiss事件
                DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MyTask.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                new WriterCloseMessageModel().sendCloseMessage(dialogInfo.getMsgId());
                            }
                        }, true);
                    }
                };
                mDialog = new AlertDialog2.AlertDialogBuilder(getActivity())
                        .setContentType(2)
                        .setContentView(levelUpView)
                        .setOnDismissListener(dismissListener)
                        .setCancelable(false)
                        .show();
                StatisticsAgent.onEvent("WriterActivity", "w_sl_dp19");
            } else {
                AuthorUpgradeDialog upgradeDialog = new AuthorUpgradeDialog(getActivity());
                upgradeDialog.showUpgradeDialog(getActivity(), dialogInfo);
                mDialog = upgradeDialog;

                // Statistics depend on message type; types without a branch here log no event.
                if (dialogInfo.getMsgType() == 1 || dialogInfo.getMsgType() == 2) {
                    StatisticsAgent.onEvent("WriterActivity", "w_p_d9");
                } else if (dialogInfo.getMsgType() == 3) {
                    StatisticsAgent.onEvent("WriterActivity", "w_bad12");
                } else if (dialogInfo.getMsgType() == 4) {
                    StatisticsAgent.onEvent("WriterActivity",
                            "w_bie14");
                }
            }

            // An empty EventMessage is posted after either kind of dialog is shown.
            EventBus.post(new EventMessage());
        }
    }

    private boolean isDialogShowing() {
        // Null, or an object of any other type, counts as not showing.
        boolean result = false;
        if (mDialog != null) {
            if (mDialog instanceof Dialog) {
                result = ((Dialog) mDialog).isShowing();
            } else if (mDialog instanceof AuthorUpgradeDialog) {
                result = ((AuthorUpgradeDialog) mDialog).isShowing();
            }
        }
        return result;
    }

    private void updateBookEditHeaderUI(WriterMainBookListBean.WriterMainBookInfo bookInfo) {
        View splitLine = mBookEditHeader.findViewById(R.id.item_gap);
        TextView totalBookNumTv = (TextView) mBookEditHeader.findViewById(R.id.total_books_num_tv);
        TextView tutaoTv = (TextView) mBookEditHeader.findViewById(R.id.tougao_tv);
        ViewGroup editLayout = (ViewGroup) mBookEditHeader.findViewById(R.id.edit_layout);
        ViewGroup jumpEditLayout = (ViewGroup) mBookEditHeader.findViewById(R.id.edit_jump_layout);
        TextView editChapterName = (TextView) mBookEditHeader.findViewById(R.id.newest_chapter);

        // Book count and draft chapter come from the database when bookInfo is null (the offline
        // path), and from the server response otherwise.
        long BookNum = 0;
        int localBookId = 0;
        String editChapterId = "";
        String editTip = "";
        if (bookInfo == null) {
            //查询本地的书籍书籍
            BookNum = WriterBookDao.getBookCount();
            //获取最新编辑的章节信息
            List<WriterChapterInfoBean> chapterList = WriterBookDao.getLatestChapters();
            // Offline, only the most recent chapter is used, and only when its status is
            // STATE_DRAFT.
            if (chapterList.size() > 0 && chapterList.get(0).getStatus() == WriterConstants.STATE_DRAFT) {
                WriterChapterInfoBean latestChapter = chapterList.get(0);
                localBookId = latestChapter.getLocalBookId();
                editChapterId = latestChapter.getChapterId();
                editTip = latestChapter.getChapterName();
            }
        } else {
            BookNum = Long.valueOf(bookInfo.bookNum);
            if (bookInfo.editChapterInfo != null) {
                try {
                    // The server book id is parsed only to decide visibility below. A value that
                    // is not a number becomes 0 and hides the edit row.
                    localBookId = Integer.valueOf(bookInfo.editChapterInfo.bookId);
                } catch (Exception e) {
                    localBookId = 0;
                }
                editChapterId = bookInfo.editChapterInfo.chapterId;
                // A missing server chapter name falls back to a placeholder string.
                editTip = TextUtils.isEmpty(bookInfo.editChapterInfo.chapterName) ?
                        getString(R.string.writer_book_no_edit_chaptername) : bookInfo.editChapterInfo.chapterName;
            }
        }

        // The count is a long passed as the argument of the format string writer_total_books_num.
        totalBookNumTv.setText(getResources().getString(R.string.writer_total_books_num, BookNum));
        WriterChapterInfoBean currentChapter = WriterBookDao.getChapterById(editChapterId);
        // The edit row shows only when there is a non-zero book id, a chapter id and a local copy
        // of that chapter. saveEditChapteer in the worker step stores the server's chapter so this
        // lookup can succeed.
        if (localBookId == 0 || TextUtils.isEmpty(editChapterId) ||
                currentChapter == null) {
            editLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
            editChapterName.setText(editTip);
            final String chapterId = editChapterId;
            jumpEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again on click and opened with the chapter's own local book and
                    // chapter ids, not the values used above.
                    WriterChapterInfoBean chapterInfo = WriterBookDao.getChapterById(chapterId);
                    if (chapterInfo != null) {
                        WriterEditActivity.startForChapter(getActivity(), chapterInfo.getLocalBookId(),
                                chapterInfo.getLocalChapterId());
                        setNeedRefresh();

                        StatisticsAgent.onEvent("MainActivity",
                                "my_wr_15");
                    }
                }
            });
            // Logged each time the edit row is shown, which means on every header update that
            // keeps the row visible.
            StatisticsAgent.onEvent("MainActivity",
                    "my_wr_14");
        }

        tutaoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login, with a callback requested, instead of to the
                // history page.
                if (isLogin()) {
                    WriterContributeHistoryActivity.start(getActivity());
                } else {
                    LoginParams param = new LoginParams.LoginRequestBuilder().setLoginSource(200)
                            .setNeedCallback(true).build();
                    AccountManager.getInstance().login(getActivity(), param, null, -1);
                }
                StatisticsAgent.onEvent("MainActivity",
                        "my_wr_9");
            }
        });

        if (isLogin()) {
            splitLine.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
        }
    }

    /**
     * Three states: logged out shows the login prompt; logged in with no books shows the add-book
     * and welfare links; logged in with books hides this header, and the grid shows the new-book
     * cell instead.
     */
    private void updateEmptyHeaderUI() {
        TextView unLoginTv = (TextView) mEmptyHeader.findViewById(R.id.unlogin_tv);
        ViewGroup loginButNoDateLayout = (ViewGroup) mEmptyHeader.findViewById(R.id
                .login_but_no_data_layout);
        mEmptyHeader.setVisibility(View.VISIBLE);
        if (!AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentUser())) {
            unLoginTv.setVisibility(View.VISIBLE);
            loginButNoDateLayout.setVisibility(View.GONE);
            unLoginTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginParams param = new LoginParams.LoginRequestBuilder().setLoginSource(200)
                            .setNeedCallback(true).build();
                    AccountManager.getInstance().login(getActivity(), param, null, -1);
                    StatisticsAgent.onEvent("MainActivity",
                            "my_wr_6");
                }
            });
        } else if (mWriterBookList.isEmpty()) {
            unLoginTv.setVisibility(View.GONE);
            loginButNoDateLayout.setVisibility(View.VISIBLE);
            Button addButton = (Button) mEmptyHeader.findViewById(R.id.add_newbook_btn);
            TextView lookWealfare = (TextView) mEmptyHeader.findViewById(R.id.view_welfare_tv);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewBook();
                    StatisticsAgent.onEvent("MainActivity",
                            "my_wr_7");
                }
            });
            lookWealfare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getResources().getString(R.string.text_welfare);
                    String url = NorvezaUrls.getUrl("welfare");
                    BrowserParams params = new BrowserParams(title, url);
                    BrowserActivity.open(getContext(), params);
                    StatisticsAgent.onEvent("MainActivity",
                            "my_wr_8");
                }
            });
        } else {
            mEmptyHeader.setVisibility(View.GONE);
        }
    }

    private boolean isLogin() {
        return AccountUtils.isLoggedIn(AccountManager.getInstance().getCurrentUser());
    }

    /**
     * Builds a two-line label: content, a newline, then assetNum. With a content length of 2 and
     * value 35 the text has 5 characters. Dark colour, unit size and bold cover [0, 2); light
     * colour and value size cover [2, 5), which includes the newline.
     */
    private SpannableString getAssetText(String assetNum, String content) {
        String assetNumText = content + "\n" + assetNum;
        SpannableString assetTipText = new SpannableString(assetNumText);

        int darkTextColor = SkinDrawables.getColor(R.color.t5_3_color);
        int lightTextColor = SkinDrawables.getColor(R.color.t3_1_color);
        assetTipText.setSpan(new ForegroundColorSpan(darkTextColor), 0, content.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        assetTipText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen
                .asset_unit_size)), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assetTipText.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        assetTipText.setSpan(new ForegroundColorSpan(lightTextColor), content.length(),
                assetTipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assetTipText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen
                .asset_value_size)), content.length(), assetTipText.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return assetTipText;
    }

    private void addNewBook() {
        WriterEditActivity.startForNewWriter(getActivity());
        // Flags an online refresh for the next resume, which follows return from the editor.
        setNeedRefresh();
    }

    /**
     * Grid adapter over mList from BaseListAdapter. Position 0 is the new-book cell, and position
     * i of 1 or more is book i − 1.
     */
    private class BookAdapter extends BaseListAdapter<WriterBookInfoBean> {
        public static final int NEW_BOOK_POSITION = 0;

        private LayoutInflater inflater;

        public BookAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Adds one cell for the new-book entry, but an empty list gives 0 cells so only the
            // empty header shows. Example: 4 books give 5 cells.
            int count = mList.size();
            if (!mList.isEmpty()) {
                count++;
            } else {
                count = 0;
            }
            return count;
        }

        @Override
        public WriterBookInfoBean getItem(int i) {
            return getBook(i);
        }

        public WriterBookInfoBean getBook(int i) {
            // Position 0 has no book and returns null; position 3 returns mList.get(2).
            if (i == 0) {
                return null;
            } else {
                return mList.get(i - 1);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Views are reused, so each branch below sets every field it touches: the new-book
            // branch hides state and chapter, and the book branch first clears the tinted
            // background.
            if (view == null) {
                view = inflater.inflate(R.layout.writer_main_book_item, null);
            }
            NetImageView bookCover = ViewHolderUtils.findView(view, R.id.bookcover);
            TextView state = ViewHolderUtils.findView(view, R.id.book_state);
            TextView bookName = ViewHolderUtils.findView(view, R.id.book_name);
            TextView newestChapter = ViewHolderUtils.findView(view, R.id.book_chapter);

            if (i == NEW_BOOK_POSITION) {
                SkinUtils.setTintedBackgroundDrawable(getContext(), bookCover, R.drawable.icon_square, R.color.c7);
                SkinUtils.setTintedImageDrawable(getContext(), bookCover, R.drawable.writer_book_cover_newbook, R.color.cc2_color_selector);
                bookCover.setScaleType(ImageView.ScaleType.CENTER);
                bookName.setText(getString(R.string.writer_new_book));
                newestChapter.setVisibility(View.INVISIBLE);
                state.setVisibility(View.INVISIBLE);
            } else {
                SkinUtils.setBackgroundResource(getContext(), bookCover, 0);
                WriterBookInfoBean bookInfo = getBook(i);
                loadCover(bookInfo, bookCover);
                bookCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bookName.setText(TextUtils.isEmpty(bookInfo.getBookName()) ? getString(R.string
                        .writer_book_no_bookname) : bookInfo.getBookName());
                bindChapterText(bookInfo, newestChapter);

                state.setVisibility(View.VISIBLE);
                // The state label follows the newest chapter's status. Any other status hides the
                // label.
                int bookState = bookInfo.getNewestChapterStatus();
                switch (bookState) {
                    case WriterConstants.STATE_REJECTED:
                        SkinUtils.setViewBackgroundDrawable(getContext(), state, R.drawable
                                .writer_book_state_bg_red);
                        state.setText(WriterConstants.statusItemMap.get(WriterConstants.STATE_REJECTED)
                                .getText());
                        break;
                    case WriterConstants.STATE_REVIEWING:
                        SkinUtils.setViewBackgroundDrawable(getContext(), state, R.drawable
                                .writer_book_state_bg_gray);
                        state.setText(WriterConstants.statusItemMap.get(WriterConstants.STATE_REVIEWING)
                                .getText());
                        break;
                    case WriterConstants.STATE_PUBLISHED:
                        String norveZaBookId = bookInfo.getNorveZaBookId();
                        // A Norveza book id that is set and not "0" shows the examined label;
                        // otherwise the book is shown as still releasing.
                        if(!TextUtils.isEmpty(norveZaBookId) && !TextUtils.equals("0", norveZaBookId)) {
                            state.setText(getString(R.string.examed));
                        } else {
                            state.setText(getString(R.string.releasing));
                        }
                        SkinUtils.setViewBackgroundDrawable(getContext(), state, R.drawable
                                .writer_book_state_bg_green);
                        break;
                    default:
                        state.setVisibility(View.GONE);
                }
            }

            applyGridLayout(bookCover, i);

            //加载更多书
            if (i == getCount() - 1) {
                // Binding the last cell requests another online refresh while mHasMoreBook is
                // true. If a chain is already running, the call returns at once.
                if (mHasMoreBook) {
                    updateUIOnline();
                }
            }
            return view;
        }

        /**
         * 书籍位置布局乘以相关系数达到展示两边留白需求
         */
        private void applyGridLayout(NetImageView bookCover, int i) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bookCover
                    .getLayoutParams();
            int gap = BookshelfGridHelper.getCoverMargin();

            // Headers fill whole rows, so i % 3 is the column. With a gap of 30: first column 30
            // left and 10 right, middle 20 and 20, last 10 and 30. Every cell gets 40 in total, so
            // covers stay the same width and the outer edges get the full gap.
            if (i % GRID_COLOUM_NUM == 0) {
                lp.leftMargin = gap;
                lp.rightMargin = gap / 3;
            } else if (i % GRID_COLOUM_NUM == GRID_COLOUM_NUM - 1) {
                lp.leftMargin = gap / 3;
                lp.rightMargin = gap;
            } else {
                lp.leftMargin = gap * 2 / 3;
                lp.rightMargin = gap * 2 / 3;
            }
            lp.width = BookshelfGridHelper.getCoverWidth();
            lp.height = BookshelfGridHelper.getCoverHeight();
        }

        private void loadCover(WriterBookInfoBean book, NetImageView bUrlImg) {
            // Shows the placeholder first, then a local cover file when the DAO reports one and
            // the file exists, and otherwise the network cover URL.
            bUrlImg.setImageResource(R.drawable.icon_def_bookimg_ognv);
            if (WriterBookDao.hasLocalCover(book)) {
                File file = WriterUtils.getCoverFile(String.valueOf(book.getLocalId()));
                LogUtils.d(TAG, "bitmap path : " + file.getAbsolutePath());
                if (file.exists()) {
                    bUrlImg.loadLocalImage(file.getAbsolutePath());
                    return;
                }
            }
            bUrlImg.loadNetImage(book.getCoverUrl());
        }

        private void bindChapterText(WriterBookInfoBean book, TextView textView) {
            textView.setVisibility(View.VISIBLE);
            // Shows the newest chapter name if set. Otherwise it shows a no-name placeholder when
            // the book has a chapter id above 0 or any local chapters, and the no-chapter text
            // when it has neither.
            if (!TextUtils.isEmpty(book.getNewestChapterName())) {
                textView.setText(book.getNewestChapterName());
            } else if (book.getNewestChapterId() > 0 || WriterBookDao.getChapterCount(book.getLocalId()) > 0) {
                textView.setText(getString(R.string.writer_book_no_chaptername));
            } else {
                textView.setText(getString(R.string.writer_book_no_chapter));
            }
        }

        public void openBook(int position) {
            // Positions here are adapter positions, after onItemClick has removed the header
            // offset.
            if (position == NEW_BOOK_POSITION) {
                addNewBook();
                StatisticsAgent.onEvent("MainActivity",
                        "my_wr_13");
            } else {
                WriterBookInfoBean bookInfo = getBook(position);
                if (bookInfo != null) {
                    // Opens the catalog with local id, server book id and name, then flags an
                    // online refresh for the next resume.
                    WriterCatalogActivity.start(getActivity(), bookInfo.getLocalId(), bookInfo.getBookId(), bookInfo.getBookName());
                    setNeedRefresh();

                    StatisticsAgent.onEvent("MainActivity", "my_wr_16");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The level image and the points label open the same WriterPointActivity with 0 but log
        // different events.
        if (id == R.id.header_img) {
            WriterPointActivity.start(getActivity(), 0);
            StatisticsAgent.onEvent("MainActivity",
                    "cz_jf_ck");
        } else if (id == R.id.asset_jifeng) {
            WriterPointActivity.start(getActivity(), 0);
            StatisticsAgent.onEvent("MainActivity", "my_wr_10");
        } else if (id == R.id.asset_dou) {
            String title = getResources().getString(R.string.text_income_sdou);
            String url = NorvezaUrls.getSDouIncomeUrl();
            BrowserParams params = new BrowserParams(title, url);
            BrowserActivity.open(getContext(), params);
            StatisticsAgent.onEvent("MainActivity", "my_wr_11");
        } else if (id == R.id.asset_quan) {
            String title = getResources().getString(R.string.text_income_bean);
            String url = NorvezaUrls.getBeanIncomeUrl();
            BrowserParams params = new BrowserParams(title, url);
            BrowserActivity.open(getContext(), params);
            StatisticsAgent.onEvent("MainActivity", "my_wr_12");
        }
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        // 102 is the request code passed to WriterNameSettingActivity,
        // so a successful pen-name edit triggers an online refresh on the next resume. Other
        // results go to the base class.
        if (Activity.RESULT_OK == resultCode && requestCode == 102) {
            setNeedRefresh();
        } else {
            super.onStateResult(requestCode, resultCode, data);
        }
    }
}
