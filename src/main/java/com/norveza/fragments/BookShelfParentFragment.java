/*
 * Hosts the bookshelf by swapping between two BookshelfFragment children, one for portrait and one
 * for landscape. onCreate builds both, registers with DownloadManager, the ShelfController and the
 * EventBus, and makes the portrait child currentFragment; onCreateView adds it. onResume and
 * onConfigurationChanged then switch to the child for the current orientation and copy its
 * pendingAction into currentPage. Book lists, download progress, controller notices and activity
 * results reach only currentFragment, which the code casts to BookshelfFragment throughout.
 * mainActivity is set in onAttach and used from onCreate on.
 */
package com.norveza.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.activity.MainActivity;
import com.norveza.activity.bookshelf.data.BookshelfRefreshEvent;
import com.norveza.android.utils.event.EventBus;
import com.norveza.android.utils.event.Subscribe;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controller.ControllerFactory;
import com.norveza.controller.ShelfController;
import com.norveza.controllerpad.R;
import com.norveza.data.manager.DownloadManager;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.download.listener.DownloadListener;
import com.norveza.framework.base.BaseActionBarFragment;
import com.norveza.interfaces.ResultListener;

import java.util.HashMap;
import java.util.List;

public class BookShelfParentFragment extends BaseActionBarFragment implements DownloadListener,
                BookshelfFragment.BookshelfListener, ResultListener {

    public static final int REQUEST_CODE = 10001;

    private View rootView = null;
    /**
     * Fragment tags handed to addFragment and switchFragment; currentTag always changes together
     * with currentFragment.
     */
    private final static String TAG_PORTRAIT = "one";
    private final static String TAG_LANDSCAPE = "two";
    private String currentTag = TAG_PORTRAIT;
    Fragment currentFragment = null;
    MainActivity mainActivity;
    ShelfController controller;
    private SharedPreferences prefs;
    private BookshelfFragment portraitShelf;
    private BookshelfFragment landscapeShelf;
    private List<BookMarkInfo> bookMarkList;
    protected Handler handler = new Handler();
    /**
     * Created in onCreate, so it is null before then.
     */
    public HashMap<String, BookMarkInfo> bookMarkMap; //书架的书列表
    public boolean editing = false;
    // 通知标题
    public String noticeTitle;
    /**
     * A copy of the shown child's pendingAction, refreshed on each resume and orientation switch.
     */
    public int currentPage;
    /**
     * Registered with mainActivity in onAttach.
     */
    public Handler eventHandler = new ParentEventHandler(this);
    // 通知内容
    public String noticeContent = null;

    @SuppressWarnings("unchecked")
    private List<String> toList(Object result) {
        if (result == null || !(result instanceof List<?>)) return null;
        return (List<String>) result;
    }

    private void applyOrientationLayout() {
        // Depends only on editing, not on orientation: editing hides the activity's bottom bar and
        // shows bottomBar, otherwise the reverse.
        if (editing) {
            mainActivity.setBottomBarVisible(false);
            mainActivity.bottomBar.setVisible(true);
        } else {
            mainActivity.setBottomBarVisible(true);
            mainActivity.bottomBar.setVisible(false);
        }

    }
    final boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(mainActivity);
    }
    
    public HashMap<String, BookMarkInfo> getBookMarkMap() {
        return bookMarkMap;
    }
    
    @Override
    public void onResult(int eventType, Object result) {
        LogUtil.info("devuser","bookparentshelf-----event");
        // Only event -1, a result from the ShelfController, is handled; other event types are
        // ignored.
        switch (eventType) {

            // 控制器ShelfController返回结果
            case -1:
                if (result != null) {
                    List<String> noticeInfo = toList(result);
                    if (noticeInfo != null && noticeInfo.size() > 0) {
                        LogUtil.info("devuser","noticeInfo:" + noticeInfo);
                        //通知标题
                        noticeTitle = noticeInfo.get(0).split("##")[0];
                        //通知内容
                        noticeContent = noticeInfo.get(0).split("##")[1];
                        LogUtil.info("devuser","notice_content:" + noticeContent);
                        // The notice view is refreshed through the handler, and only if the shown
                        // child has a view; a child with no view yet is skipped.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentFragment.getView() != null) ((BookshelfFragment) currentFragment).initRecommendNotice();
                            }
                        });
                    }
                }
                break;

        }

    }

    @Override
    protected void initViews(View rootView) {
        // onCreate has already set currentFragment to the portrait child, so that child is added
        // first whatever the orientation.
        addFragment(R.id.bookshelf_root, currentFragment, currentTag);
    }


    @Override
    public void onDownloadProgress(String status, String bookId, int process, float dowloadSpeed) {
        // Progress is wrapped in a DownloadProgressTask and run on the application handler rather
        // than on the caller's thread.
        DownloadProgressTask task = new DownloadProgressTask(this, process, bookId, dowloadSpeed);
        NorvezaApplication.getHandler().post(task);

    }

    @Override
    public void setBookList(List<BookMarkInfo> bookList) {
        // The list is kept here and pushed only into the shown child's adapter; the other child's
        // adapter is not updated here.
        this.bookMarkList = bookList;
        BookshelfFragment currentParentFragment = (BookshelfFragment) (currentFragment);
        currentParentFragment.bookAdapter.setBookList(bookList);

    }

    @Override
    public void setEditMode(boolean mode) {
        editing = mode;
    }

    @Override
    public boolean isEditMode() {
        return editing;
    }

    @Override
    protected void initData() {

    }

    public void refreshShelves() {
        // Hides the manager button, then takes whichever shelves exist out of edit mode.
        View gridbtn = mainActivity.findViewById(R.id.actionbar_manager_main);
        gridbtn.setVisibility(View.GONE);

        if (portraitShelf != null) portraitShelf.exitEditMode();
        if (landscapeShelf != null) landscapeShelf.exitEditMode();
    }

    @Override
    public List<BookMarkInfo> getBookList() {
        return bookMarkList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent eventObject) {
        super.onActivityResult(requestCode, resultCode, eventObject);
        // Results are forwarded to the shown child after the base handling.
        currentFragment.onActivityResult(requestCode, resultCode, eventObject);
    }

    @Override
    public void onAttach(Activity activity) {
        // Only the first activity is kept; addHandler still runs on every attach.
        if (mainActivity == null) mainActivity = (MainActivity) activity;
        mainActivity.addHandler(eventHandler);

        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mOrientation = this.getResources().getConfiguration().orientation;
        // Each branch lays out the bars, swaps to the child for the new orientation, records it as
        // current, and reads that child's pendingAction.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyOrientationLayout();
            BookshelfFragment nextFragment = landscapeShelf;
            switchFragment(R.id.bookshelf_root, currentFragment, currentTag, nextFragment, TAG_LANDSCAPE);
            currentFragment = landscapeShelf;
            currentTag = TAG_LANDSCAPE;
            currentPage = ((BookshelfFragment) this.currentFragment).pendingAction;

        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            applyOrientationLayout();
            BookshelfFragment nextFragment = portraitShelf;
            switchFragment(R.id.bookshelf_root, currentFragment, currentTag, nextFragment, TAG_PORTRAIT);
            currentFragment = portraitShelf;
            currentPage = ((BookshelfFragment) this.currentFragment).pendingAction;
            currentTag = TAG_PORTRAIT;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses mainActivity, so onAttach must have run first, which the fragment lifecycle
        // ensures.
        prefs = mainActivity.getSharedPreferences("recommendId", Context.MODE_PRIVATE);
        // The two children differ only in the number passed in, 4 for portrait and 5 for
        // landscape; both report back to this fragment.
        portraitShelf = new BookshelfFragment(4, this);
        landscapeShelf = new BookshelfFragment(5, this);

        DownloadManager.getInstance().addListener(this);
        // Controller type 2 is cast to ShelfController, and its results arrive in onResult through
        // the listener set next.
        controller = (ShelfController) ControllerFactory.getInstance()
                        .createController(2, mainActivity);
        controller.setListener(this);

        // 延迟加载数据
        handler.postDelayed(new DelayedInitTask(this), 1000);

        // Portrait is the starting child; the DelayedInitTask posted just above runs 1000 ms
        // later, by which time this is set.
        currentFragment = portraitShelf;
        currentTag = TAG_PORTRAIT;
        bookMarkMap = new HashMap<String, BookMarkInfo>();
        // Paired with unregister in onDestroy, as the DownloadManager listener is paired with
        // removeListener.
        EventBus.register(this);
    }

    /** The shelf's books have changed: the shown shelf reads them again. */
    @Subscribe
    public void onEventMainThread(BookshelfRefreshEvent event) {
        if (currentFragment.getView() != null) {
            ((BookshelfFragment) currentFragment).refreshBooks();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before initViews so the bookshelf_root container exists when the
        // first child is added.
        rootView = super.inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_bookshelf_parent);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bars follow the edit mode first, then the shown child is switched to match the
        // orientation.
        applyOrientationLayout();
        LogUtil.info("devuser","" + SignUtil.getSignInfo(mainActivity));
        int mOrientation = this.getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            BookshelfFragment nextFragment = landscapeShelf;
            switchFragment(R.id.bookshelf_root, currentFragment, currentTag, nextFragment, TAG_LANDSCAPE);
            currentFragment = landscapeShelf;
            currentTag = TAG_LANDSCAPE;

        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            BookshelfFragment nextFragment = portraitShelf;
            switchFragment(R.id.bookshelf_root, currentFragment, currentTag, nextFragment, TAG_PORTRAIT);
            currentFragment = portraitShelf;
            currentTag = TAG_PORTRAIT;
        }
        // Runs even if the orientation is neither portrait nor landscape, reading the child that
        // was already current.
        currentPage = ((BookshelfFragment) this.currentFragment).pendingAction;
    }

}
