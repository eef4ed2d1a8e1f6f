/*
 * Runs one page of a bookshelf grid. It shows the saved books held in MainActivity.bookList, opens
 * or downloads a book on tap, and offers an edit mode in which taps toggle books into a selection
 * map that the bottom bar and a bottom delete dialog act on. The book list belongs to the
 * activity, which this fragment reads, reorders and replaces. The edit flag and the selection map
 * come from the parent fragment, and onStart must fetch the map before onResume uses it. Views are
 * built in onCreateView through initViews and then initData, and reloadView rebuilds them on
 * configuration change. The popup menu and dialogs are inflated on first show and then reused, and
 * navigation actions are posted as runnables to the application handler.
 */
package com.norveza.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.FeedBackActivity;
import com.norveza.activity.MainActivity;
import com.norveza.activity.MyBookBagActivity;
import com.norveza.activity.WebKitActivity;
import com.norveza.activity.viewport.BottomDialogViewport;
import com.norveza.activity.viewport.MorePopupWindow;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.AppUtils;
import com.norveza.common.BookReaderLauncher;
import com.norveza.common.ConfigManager;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.RedDotManager;
import com.norveza.common.SettingsStore;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.PathUtil;
import com.norveza.common.utils.BookUtil;
import com.norveza.common.utils.UrlValidator;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.model.manager.UserInfoManager;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.dao.impl.FlagStore;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.feature.FeatureSwitch;
import com.norveza.statistics.PageStatistics;
import com.norveza.framework.base.BaseActionBarFragment;
import com.norveza.interfaces.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for grid taps and long presses, for most button clicks in its popups and
 * dialogs, and for app events delivered through onResult.
 */
public class BookshelfFragment extends BaseActionBarFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,View.OnClickListener,ResultListener {

	private static final String LOG_TAG = "BookShelfActivity";
	
	protected final static double DESIGN_WIDTH = 500;
	protected final static double DESIGN_HEIGHT = 900;
	public static final String GUIDE_KEY = "showGuide";
	
	public static final int DELAY_MS = 200;
	/**
	 * Number of grid positions that come before the first book, subtracted from every click
	 * position. With 4, position 4 maps to bookList index 0. It is static, so all instances share
	 * it, and it is refreshed from SignUtil in onResume and onConfigurationChanged.
	 */
	private static int headerCount = 4;
	
	private View rootView;
	private RelativeLayout hotRecommendView;
	private RelativeLayout localLoadView;
	private RelativeLayout wifiTransferView;

	private TextView shelfDelSelView;
	private TextView shelfCancelView;
	private TextView localLoadMoreView;
	private TextView accountView;
	private TextView bookManagementView;
	private TextView offlineManagementView;
	private TextView feedbackView;
	private TextView myBookBagView;
	private View myBookBagLine;

	private BottomDialogViewport deleteDialog;

	private TextView confirmDeleteView;
	private TextView cancelDeleteView;
	private TextView deleteDialogTitle;

	private TextView deleteHintView;
	private TextView deleteDisInfoView = null;
	private View netDialogConfirmView;
	private Dialog netDialog;
	
	public GridView bookGrid;
	
	/**
	 * Set to 1 just before a running download is stopped and to 2 just before a download is
	 * started.
	 */
	public int pendingAction;

	CheckBox selectAllCheckBox;

	/**
	 * Reset to true every time the delete dialog is shown, matching the checkbox that is
	 * re-checked at the same moment.
	 */
	boolean selectAllChecked = true;
	protected Handler handler = new Handler();

	SharedPreferences recommendPrefs;
	LinearLayout recommendNoticeLayout;
	
	public LinearLayout bottomLayout;
	
	BottomDialogViewport addBookDialog;
	
	MorePopupWindow moreWindow;
	/**
	 * Selected books keyed by getUniqueKey, so tapping the same book twice removes it again. The
	 * map comes from the parent fragment in onStart and reloadView and stays null until then.
	 */
	public HashMap<String, BookMarkInfo> selectedBooks;
	private PopupWindow helpPopupWindow;
	/**
	 * Value 4 picks the fragment_bookshelf layout in onCreateView; any other value picks
	 * fragment_bookshelf_land.
	 */
	private int layoutType = 4;
	public com.norveza.activity.adapter.BookshelfAdapter bookAdapter;
	BookShelfParentFragment parentFragment;
	MainActivity mainActivity;
	public interface BookshelfListener{
		void setBookList(List<BookMarkInfo> bookList);
		void setEditMode(boolean isEdit);
		boolean isEditMode();
		List<BookMarkInfo> getBookList();
	}
	
	public BookshelfFragment(int layoutType,
			BookShelfParentFragment parentFragment) {
		super();
		this.layoutType = layoutType;
		this.parentFragment = parentFragment;
	}
	
	/**
	 * Scans the shared list in order and returns the first entry whose id equals bookId or whose
	 * file path equals filePath, so a path match can win before a later id match. Null entries are
	 * skipped. It returns -1 when nothing matches or the list is null or empty.
	 */
	private int indexOfBook(String bookId,String filePath){
		if(mainActivity.bookList == null || mainActivity.bookList.size() <= 0){
            return -1;
        }
		int size = mainActivity.bookList.size();
        for (int i = 0; i < size; i++) {
            BookMarkInfo bookMarkInfo = mainActivity.bookList.get(i);
            if (bookMarkInfo == null)
                continue;
            if ( bookId != null && bookId.equals(bookMarkInfo.getBookId())){
            	return i;
            }
            if(filePath != null && filePath.equals(bookMarkInfo.getFilePath())){
            	return i;
            }
        }
        return -1;
	}
	
	 /**
	  * Checks only that the object is a List; element types are not checked by the cast. Null and
	  * non-List input both return null, which onResult treats the same as an empty list.
	  */
	 private List<String> toStringList(Object object) {
	        if (object == null || !(object instanceof List))
	            return null;
	        return (List<String>) object;
    }
	 
	 /**
	  * The dialog is created once. The confirm listener is replaced on every call, so confirming
	  * always downloads the book passed to the latest call.
	  */
	 private void showNetDialog(final BookMarkInfo bookMarkInfo) {
	        if (netDialog == null) {
	            View view = mainActivity.getLayoutInflater().inflate(R.layout.view_dialog_network, null);
	            view.findViewById(R.id.dialog_cancel_tv).setOnClickListener(this);
	            netDialogConfirmView = view.findViewById(R.id.dialog_confirm_tv);
	            netDialog = new Dialog(mainActivity, R.style.net_dialog);
	            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
	    	                  WindowManager.LayoutParams.WRAP_CONTENT,
	    	                  WindowManager.LayoutParams.WRAP_CONTENT);
	    	              netDialog.addContentView(view, lp);
	            netDialog.setCanceledOnTouchOutside(true);
	        }
	        if(netDialogConfirmView!=null){
	        	netDialogConfirmView.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	downloadBook(bookMarkInfo);
		            	dismissNetDialog();
		            }
		        });
	        }
	        netDialog.show();
	    }
	 /**
	  * Pass -1 as delBookIndex for a multi-book delete. A real index lets the dialog look at that
	  * book's type. The title is always set, but the extra info text is only changed when disInfo
	  * is non-null, so otherwise the previous text stays.
	  */
	 private void showDeleteDialog(String title, int delBookIndex, String disInfo) {
	        if (deleteDialog == null) {
	            View contentView = View.inflate(mainActivity, R.layout.view_dialog_bottom_bookshelf_del, null);
	            deleteDialog = new DeleteDialogViewport(this, mainActivity, contentView);
	            initDeleteDialogViews(contentView);
	            contentView.setOnClickListener(this);
	            deleteDialog.setListener(new DeleteDialogListener(this));
	        }
	        if (disInfo != null && deleteDisInfoView!=null) {
	        	deleteDisInfoView.setText(disInfo);
	        }
	        deleteDialogTitle.setText(title);
	        // Re-checked on every show so that a box left unticked in the previous dialog does not
	        // carry over.
	        selectAllCheckBox.setChecked(true);
	        selectAllChecked = true;
	        selectAllCheckBox.setVisibility(View.VISIBLE);
	        deleteHintView.setVisibility(View.VISIBLE);
	        // A book of type 10 hides both the checkbox and the hint line.
	        if ((delBookIndex != -1)
	                && (10 == mainActivity.bookList.get(delBookIndex).getBookType())) {
	            selectAllCheckBox.setVisibility(View.GONE);
	            deleteHintView.setVisibility(View.GONE);
	        }
	        deleteDialog.show();
	    }
	 /**
	  * Reached after the reader returns RESULT_OK for request 1001. It finds the returned book by
	  * id or path, adds it to the selection, and offers to delete it with a message that the book
	  * format is wrong. A book that is not found, or an empty list, does nothing.
	  */
	 private void handleBookFromResult(String bookName, int bookType, String filePath, String bookId) {
	        Log.d(LOG_TAG, "bookName : " + bookName + " bookType : " + bookType + " filePath : " + filePath + " bookId : " + bookId);
	        if ((mainActivity.bookList == null) || (mainActivity.bookList.size() == 0)) {
	            return;
	        }
	        int index = indexOfBook(bookId,filePath);
	        if (index >= 0) {
	            BookMarkInfo info = mainActivity.bookList.get(index);
	            selectedBooks.put(info.getUniqueKey(), info);
	            showDeleteDialog("书籍格式有误", index, "书籍格式有误无法阅读，是否删除该书籍？");
	        }
	    }
	 
	 private void initDeleteDialogViews(View dialogView) {
	        deleteDialogTitle = (TextView) dialogView.findViewById(R.id.del_dialog_title);
	        cancelDeleteView = (TextView) dialogView.findViewById(R.id.view_dialog_bottom_bookshelf_sel_cancel_tv);
	        confirmDeleteView = (TextView) dialogView.findViewById(R.id.view_dialog_bottom_bookshelf_del_confirm_tv);
	        selectAllCheckBox = (CheckBox) dialogView.findViewById(R.id.view_dialog_bottom_bookshelf_sel_checkbox);
	        deleteHintView = (TextView) dialogView.findViewById(R.id.delete_text_tv);
	        deleteDisInfoView = (TextView) dialogView.findViewById(R.id.del_dialog_disInfo);

	        confirmDeleteView.setOnClickListener(this);
	        cancelDeleteView.setOnClickListener(this);

	        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));

	    }
	 
	 /**
	  * Compares by reference to the current first entry, so a book already on top is neither moved
	  * nor written again. Otherwise it moves the book to index 0, pushes the list to the adapter
	  * and persists the book mark through the DAO.
	  */
	 private void moveBookToTop(final BookMarkInfo info) {
	        if (mainActivity.bookList != null && mainActivity.bookList.size() > 0) {
	            if (mainActivity.bookList.get(0) != info) {
	                mainActivity.bookList.remove(info);
	                mainActivity.bookList.add(0, info);
	                bookAdapter.setBooks(mainActivity.bookList);
	                BookMarkDao.getInstance().updateBookMark(info);
	            }
	        }
	    }
	 
	 /**
	  * Called only on the first showMoreWindow, after the popup's content is inflated. The book
	  * bag entry gets its click listener in showMoreWindow instead, because that entry depends on
	  * a feature switch.
	  */
	 private void initMoreViews(View contentView) {
	        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bookshelf_bottom_lin);
	        accountView = (TextView) contentView.findViewById(R.id.item_bookshelf_account_tv);
	        feedbackView = (TextView) contentView.findViewById(R.id.item_bookshelf_feedback_tv);
	        bookManagementView = (TextView) contentView.findViewById(R.id.item_bookshelf_bookManagement_tv);
	        localLoadMoreView = (TextView) contentView.findViewById(R.id.item_bookshelf_localLoad_tv);
	        offlineManagementView = (TextView) contentView.findViewById(R.id.item_bookshelf_offlineManagement_tv);
	        myBookBagView = (TextView) contentView.findViewById(R.id.item_bookshelf_mybookbag_tv);
	        myBookBagLine = contentView.findViewById(R.id.item_bookshelf_mybookbag_line);

	        feedbackView.setOnClickListener(this);
	        accountView.setOnClickListener(this);
	        bookManagementView.setOnClickListener(this);
	        localLoadMoreView.setOnClickListener(this);
	        offlineManagementView.setOnClickListener(this);
	    }
	 
	 /**
	  * In edit mode a tap only toggles selection and refreshes the bottom bar. Otherwise the
	  * adapter's download state for the book id decides the action. State 0 ignores the tap. The
	  * default state, or an empty id, opens the book. When the book still needs downloading,
	  * states 1 and 3 stop the download and other states start one, possibly after the network
	  * dialog. A book that does not need downloading is opened.
	  */
	 private void onBookClick(BookMarkInfo info){
		 if (parentFragment.isEditMode()) {
	            if (selectedBooks.containsKey(info.getUniqueKey())) {
	                selectedBooks.remove(info.getUniqueKey());
	            } else {
	                selectedBooks.put(info.getUniqueKey(), info);
	            }
	            // 更新底栏按钮的显示状态
	            updateSelectionState();
	            return;
	        }

	        if (bookAdapter.getDownloadState(info.getBookId()) == 0) {
	            LogUtil.e(LOG_TAG, "When handling a wait state, click is invalid");
	            return;
	        }

	        // Clears the book's update flag in memory before it is opened or downloaded.
	        info.setUpdateFlag(0);

	        int doInfoState = bookAdapter.defaultState;
	        LogUtil.e("", "点击info.getBookId()=" + info.getBookId());
	        if (!TextUtils.isEmpty(info.getBookId())) {
	            doInfoState = bookAdapter.getDownloadState(info.getBookId());
	        }
	        LogUtil.e("", "点击Item doInfoState is =" + doInfoState);

	        if (doInfoState != bookAdapter.defaultState) {
	            LogUtil.e("", "downLoadState=" + doInfoState);
	            boolean isDown = info.isNeedDown(doInfoState);
	            LogUtil.e("", "isDown=" + isDown);
	            if (isDown) {
	                if (doInfoState == 0) {
	                    LogUtil.e(LOG_TAG, "downLoadState == DownloadStatus.STATE_WAIT");
	                    return;
	                } else if ((doInfoState == 1) || (doInfoState == 3)) {
	                    // Posts StopDownloadRunnable on the application handler and also asks
	                    // DownloadManager to stop directly, using the current user's id.
	                    pendingAction = 1;
	                	StopDownloadRunnable r = new StopDownloadRunnable(this, info);
	                    NorvezaApplication.getHandler().post(r);

	                    com.norveza.data.manager.DownloadManager.getInstance().stopDownload(UserInfoManager.getUserInfo(NorvezaApplication.getAppContext()).getUserId(), info.getBookId());
	                } else {

	                    // When config option 3 is enabled, the network dialog asks before
	                    // downloading; otherwise the download starts at once.
	                    boolean isShow = isNetworkAllowed();
	                    LogUtil.e("", "isShow=" + isShow);
	                    if (!isShow) {
	                        downloadBook(info);
	                    } else {
	                    	LogUtil.e("", "changeNet="+info.isNeedDownChangeNet(doInfoState));
	                        showNetDialog(info);
	                    }
	                }
	            } else {
	                openBook(info);
	                PageStatistics.onEvent(mainActivity, "");
	            }
	        } else {
	            openBook(info);
	            PageStatistics.onEvent(mainActivity, "");
	        }
	}
	 
	/**
	 * Creates a new adapter on every call, so reloadView replaces the grid's adapter and any state
	 * held by the old one.
	 */
	@Override
	protected void initViews(View contentView) {

		shelfCancelView = (TextView) contentView.findViewById(R.id.shelf_cancel_tv);
        shelfDelSelView = (TextView) contentView.findViewById(R.id.shelf_del_sel_tv);
		shelfCancelView.setOnClickListener(this);
	    shelfDelSelView.setOnClickListener(this);
	    
	    bottomLayout = (LinearLayout) contentView.findViewById(R.id.bookshelf_bottom_lin);
	    recommendNoticeLayout = (LinearLayout) contentView.findViewById(R.id.recommend_notice_layout);	    
	    
	    bookGrid = (GridView)contentView.findViewById(R.id.bookshelf_main_gridview);
	  
	    bookGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	    bookAdapter = new com.norveza.activity.adapter.BookshelfAdapter(mainActivity,parentFragment);
        bookGrid.setAdapter(bookAdapter);
	}
	
	public boolean hasBooks(){
		
		return mainActivity.bookList != null && mainActivity.bookList.size() > 0;
	}
	
	/**
	 * Must run after initViews, because bookGrid is assigned there.
	 */
	@Override
	protected void initData() {
		bookGrid.setOnItemClickListener(this);
		bookGrid.setOnItemLongClickListener(this);
		bookGrid.setOnScrollListener(new GridScrollListener(this));
		
	}
	
	private void initHotRecommendViews(View bookview) {
        hotRecommendView = (RelativeLayout) bookview.findViewById(R.id.item_bookshelf_hotbookrecommend_tv);
        localLoadView = (RelativeLayout) bookview.findViewById(R.id.item_bookshelf_localLoad_tv1);
        wifiTransferView = (RelativeLayout) bookview.findViewById(R.id.item_bookshelf_wifiTransfer_tv1);
        hotRecommendView.setOnClickListener(this);
        localLoadView.setOnClickListener(this);
        wifiTransferView.setOnClickListener(this);
    }
	
	/**
	 * Checks run in order: SD card, then network, each with a toast, then user. A missing user or
	 * empty user id returns with no message. The outcome is reported to DownloadResultListener.
	 */
	private void downloadBook(final BookMarkInfo bookinfo) {
        if (!SignUtil.isSdCardAvailable()) {
        	mainActivity.showToast("SD卡不可用,请检查...");
            return;
        }
        if (!SignUtil.isNetworkConnected(mainActivity)) {
        	mainActivity.showToast(getResources().getString(R.string.net_error_text));
            return;
        }
        UserInfo userInfo = UserInfoManager.getUserInfo(NorvezaApplication.getAppContext());
        if ((userInfo == null) || TextUtils.isEmpty(userInfo.getUserId()))
            return;
        pendingAction = 2;
        LogUtil.debug("", ""+userInfo.getUserId()+""+bookinfo.getBookId());
        com.norveza.data.manager.DownloadManager.getInstance().startDownload(userInfo.getUserId(),
                bookinfo.getBookId(), new DownloadResultListener(this));
    }
	
	/**
	 * Types 4, 9, 1, 8 and 3 go to the reader with request code 1001, so onActivityResult sees
	 * what it returns. Type 10 opens a URL built from the book, source and chapter ids. Type 7
	 * opens its file path directly when PathUtil.extract finds nothing in it, and otherwise opens
	 * a built URL. A type 7 book without a file path, and any other type, does nothing.
	 */
	private void openBook(BookMarkInfo bookInfo) {
        if (bookInfo != null) {
        	int bookType = bookInfo.getBookType();
            if ((4 == bookType) || (9 == bookType)
                    || (1 == bookType) || (8 == bookType)
                    || (3 == bookType)) {
                BookReaderLauncher.open(this, mainActivity, bookInfo, 1001);
            } else if (10 == bookType) {
                String h5Url = AppUtils.buildReadUrl(NorvezaApplication.getAppContext(),
                        bookInfo.getBookId(), bookInfo.getSourceId(), bookInfo.getChapterId());
                WebKitActivity.startWithUrl(mainActivity, h5Url);
            } else if (7 == bookType) {
                if (TextUtils.isEmpty(bookInfo.getFilePath()))
                    return;
                String url = TextUtils.isEmpty(PathUtil.extract(bookInfo.getFilePath())) ? bookInfo
                        .getFilePath() : AppUtils.buildReadUrl(NorvezaApplication
                        .getAppContext(), bookInfo.getBookId(), bookInfo
                        .getSourceId(), bookInfo.getChapterId());
                WebKitActivity.startWithUrl(mainActivity, url);
            }
        }
    }

	/**
	 * An empty list shows a toast and resets the activity's edit state. A non-empty list turns on
	 * the parent's edit mode and shows the bottom bar. A null list takes the else branch but skips
	 * the inner block, so only the statistics event fires.
	 */
	public void enterEditMode() {
        if ((mainActivity.bookList != null) && (mainActivity.bookList.size() == 0)) {
            Toast.makeText(mainActivity,getResources().getString(R.string.shelf_no_book_toast),
                    Toast.LENGTH_SHORT).show(); 
            // 取消编辑状态
             mainActivity.shelfController.setEditing(false);
             mainActivity.setShelfEditable(true);
        } else {
            // 添加底部
        	if ((mainActivity.bookList != null) && (mainActivity.bookList.size() > 0)) {
                parentFragment.setEditMode(true);
        		bottomLayout.setVisibility(View.VISIBLE); 
                updateSelectionState();
                if (bookAdapter != null) {
                    bookAdapter.notifyDataSetChanged();
                }
        	}
            PageStatistics.onEvent(mainActivity, "");
        }
    }
	
	/**
	 * Does nothing at all when the selection map is still null. Otherwise it clears the selection,
	 * the bottom bar, the parent's edit mode and the activity's edit state, then redraws the
	 * books.
	 */
	private void clearSelection() {

        if (selectedBooks != null) {
        	selectedBooks.clear();
            shelfDelSelView.setText("");
            shelfDelSelView.setEnabled(false);
            bottomLayout.setVisibility(View.GONE);
            // 更新书籍显示状态
            parentFragment.setEditMode(false);
            mainActivity.shelfController.setEditing(false);
            mainActivity.setShelfEditable(true);
            bookAdapter.setBooks(mainActivity.bookList);
        }
    }

	public void exitEditMode() {
		clearSelection();
	}
	/**
	 * Dismisses only a dialog that is showing; dismissDeleteDialog below dismisses whenever the
	 * dialog exists.
	 */
	public void dismissDeleteDialogIfShowing(){
		if (deleteDialog != null && deleteDialog.isShowing()) {
			 deleteDialog.dismiss();
		}
	}

    private void dismissDeleteDialog() {
        if(deleteDialog != null){
        	deleteDialog.dismiss();
        }
    }
	
	/**
	 * Reloads book marks for the current user from the DAO into the shared list. Either way it
	 * posts RefreshBooksRunnable 2.5 seconds later on this fragment's handler, so each call
	 * schedules one more.
	 */
	final void refreshBooks() {
	    UserInfo userInfo = UserInfoManager.getUserInfo(mainActivity);
        if (userInfo != null) {
        	mainActivity.bookList = BookMarkDao.getInstance().getBookMarks(userInfo.getUserId());
            bookAdapter.setBooks(mainActivity.bookList);
        }
	    handler.postDelayed(new RefreshBooksRunnable(this), 2500);
	}
	
	/**
	 * When the parent's notice content fails URL validation, the banner is hidden. Otherwise it is
	 * shown unless the stored id equals the notice title and the stored close flag is "close";
	 * both keys default to "0".
	 */
	final void initRecommendNotice() {
	    recommendNoticeLayout = (LinearLayout) rootView.findViewById(R.id.recommend_notice_layout);
	    
	    if(!UrlValidator.isValid(parentFragment.noticeContent)) {
	        handler.post(new HideNoticeRunnable(this));
	    } else {
	        if(!recommendPrefs.getString("recommendid", "0").equals(parentFragment.noticeTitle) ||!recommendPrefs.getString("recommendidclose", "0").equals("close")) {
	            showRecommendText();
	        }
	    }
	}
	
	/**
	 * Writes the close flag first, so the later check can only be true when the stored id differs
	 * from the title. For example, with stored id A and title B it then stores B with the flag
	 * "open", which means the new notice is shown again next time.
	 */
	final void hideRecommendNotice() {
        recommendNoticeLayout.setVisibility(View.GONE);
        parentFragment.noticeContent = null;
        SharedPreferences.Editor editor = recommendPrefs.edit();
        editor.putString("recommendidclose", "close");
        editor.commit();
        if(!recommendPrefs.getString("recommendid", "0").equals(parentFragment.noticeTitle)||!recommendPrefs.getString("recommendidclose", "0").equals("close")) {
                    editor.putString("recommendid", parentFragment.noticeTitle);
                    editor.putString("recommendidclose", "open");
                    editor.commit();
        }
    }
	
	/**
	 * The close button hides the notice through NoticeCloseClickListener. Making the banner
	 * visible is posted to the fragment's handler.
	 */
	private void showRecommendText(){
	    TextView recommentText = (TextView) rootView.findViewById(R.id.recommend_notice_textview);
        ImageButton recommendClosedBut = (ImageButton) rootView.findViewById(R.id.recommend_notice_closedbut);
        recommendClosedBut.setOnClickListener(new NoticeCloseClickListener(this));
        recommentText.setText(parentFragment.noticeContent);
        recommentText.setSelected(true);
        handler.post(new NoticeShowRunnable(this));
    }
	
	final void dismissNetDialog() {
        if (netDialog != null && netDialog.isShowing()) {
            netDialog.dismiss();
        }
    }
	
    /**
     * Decides whether the network dialog is shown before a download; see onBookClick.
     */
    private boolean isNetworkAllowed() {
        boolean isAllow = (ConfigManager.getInstance().isEnabled(
                3));
        LogUtil.e("", isAllow+"");
        return isAllow;
    }
    /**
     * Posted DELAY_MS after the call. The click handlers post HotBookRecommendRunnable with no
     * delay first, so that runnable runs before this one.
     */
    private void openLocalLoad() {
    	Runnable addRunnable = new LocalLoadRunnable(this);
        NorvezaApplication.getHandler().postDelayed(addRunnable, DELAY_MS);
        
    }
    private void openWifiTransfer() {
    	Runnable addRunnable = new WifiTransferRunnable(this);
        NorvezaApplication.getHandler().postDelayed(addRunnable, DELAY_MS);
        
    }
    private void openOfflineManagement() {
		Runnable addRunnable = new OfflineManagementRunnable(this);
		NorvezaApplication.getHandler().post(addRunnable);
	}
    private void openAccount() {
		Runnable addRunnable = new AccountRunnable(this);
		NorvezaApplication.getHandler().post(addRunnable);
	}
    /**
     * Ignored in edit mode. Otherwise it shows the more window, or dismisses it when it is already
     * showing.
     */
    void toggleMoreWindow() {
        if (!parentFragment.isEditMode()) {
            if (moreWindow == null || !moreWindow.isShowing()) {
                showMoreWindow();
            } else {
                moreWindow.dismiss();
            }
        }
    }
    
    private void openBookManagement() {
		Runnable addRunnable = new BookManagementRunnable(this);
		NorvezaApplication.getHandler().post(addRunnable);
	}
    /**
     * The popup is created once, but entry visibility and red dots are recomputed on every show.
     * The book bag entry follows the feature switch, and its click listener is removed when the
     * entry is hidden. The account dot shows for the personal-center flag, or for the new-version
     * flag only when BookUtil reports an update. The help guide is requested only when no guide
     * popup is showing.
     */
    private void showMoreWindow() {
        if (moreWindow == null) {
            View contentView = View.inflate(mainActivity, R.layout.view_popwindow_bookshelf_more, null);
            moreWindow = new MorePopupWindow(mainActivity, contentView, ViewGroup.LayoutParams.WRAP_CONTENT);
            initMoreViews(contentView);
            contentView.setOnClickListener(this);
        }

        boolean isBagVisible = FeatureSwitch.getInstance().isBookBagEnabled();
        myBookBagLine.setVisibility(isBagVisible ? View.VISIBLE : View.GONE);
        myBookBagView.setVisibility(isBagVisible ? View.VISIBLE : View.GONE);
        myBookBagView.setOnClickListener(isBagVisible ? this : null);
        if (myBookBagView.getVisibility() == View.VISIBLE) {
            boolean isMyBookBagReadRedDotVisible = RedDotManager.getInstance().isShown(
                    FlagStore.Flag.my_book_bag_red_dot);
            if (isMyBookBagReadRedDotVisible) {
                myBookBagView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_bookshelf_more_bag_selector, 0, R.drawable.red_point, 0);
            } else {
                myBookBagView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_bookshelf_more_bag_selector, 0, 0, 0);
            }
        }

        if (accountView.getVisibility() == View.VISIBLE) {
            boolean isAccountReadRedDotVisible = RedDotManager.getInstance().isShown(FlagStore.Flag.personal_center_red_dot);
            boolean isAccountVersionRedDotVisible = RedDotManager.getInstance().isShown(
                    FlagStore.Flag.new_pull_version_red_dot);
            if (isAccountReadRedDotVisible) {
                accountView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.bg_personal_center_selector, 0, R.drawable.red_point, 0);
            } else if (isAccountVersionRedDotVisible && BookUtil.isUpdateAvailable(mainActivity)) {
                accountView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.bg_personal_center_selector, 0, R.drawable.red_point, 0);
            } else {
                accountView
                        .setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.bg_personal_center_selector, 0, 0, 0);
            }
        }

        if (PreferenceUtil.isOfflineRedDotShown(mainActivity)) {
            offlineManagementView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_offlinemanagement_selector,
                    0, R.drawable.red_point, 0);
        } else {
            offlineManagementView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bg_offlinemanagement_selector,
                    0, 0, 0);
        }
        if (helpPopupWindow == null || !helpPopupWindow.isShowing()) {
        	View locationView = rootView.findViewById(R.id.bookshelf_root);
            FlagStore.Flag key = FlagStore.Flag.view_help_bookshelf_more;
            helpPopupWindow = SettingsStore.getInstance().showGuide(mainActivity, key,
                    SettingsStore.GuideType.layout, locationView, R.layout.view_help_bookshelf_more);
        }
        

    }
    
	private void openHotBookRecommend() {
		Runnable addRunnable = new HotBookRecommendRunnable(this);
		NorvezaApplication.getHandler().post(addRunnable);
	}
	
	/**
	 * The statistics event fires on every call, including the first one that builds the dialog.
	 */
	private void showAddBookDialog() {
		PageStatistics.onEvent(mainActivity, "");
		if (addBookDialog == null) {
			View contentView = View.inflate(mainActivity, R.layout.view_dialog_bottom_bookshelf_addbook, null);
			addBookDialog = new AddBookDialogViewport(this,mainActivity, contentView);
			initHotRecommendViews(contentView);
			contentView.setOnClickListener(this);
		}
		addBookDialog.show();
	}
    /**
     * Removes each selected book from the shared list on the calling thread and hands a copy of
     * the selection to DeleteBooksRunnable on a new thread. The adapter is refreshed at once,
     * without waiting for that thread. The selection map itself is not cleared here.
     */
    private void deleteSelectedBooks() {
        Iterator<Map.Entry<String, BookMarkInfo>> selectedBooksIterator = selectedBooks.entrySet().iterator();
        List<BookMarkInfo> selectedBookInfos =  new ArrayList<BookMarkInfo>();
        while (selectedBooksIterator.hasNext()) {
        	Map.Entry<String, BookMarkInfo> entry = selectedBooksIterator.next();
        	selectedBookInfos.add(entry.getValue());
            if(mainActivity.bookList!=null){
            	mainActivity.bookList.remove(entry.getValue());
            }
        }
        DeleteBooksRunnable r = new DeleteBooksRunnable(this, selectedBookInfos);
    	new Thread(r).start();
    	bookAdapter.setBooks(mainActivity.bookList);
    	mainActivity.showToast("");
    }

    /**
     * The delete button text is the selection count followed by ")"; for example 3 selected books
     * give "3)". The button is enabled only with at least one selection. The bottom bar is shown
     * in edit mode but never hidden here.
     */
    private void updateSelectionState() {
    	if(parentFragment.isEditMode()){
    		bottomLayout.setVisibility(View.VISIBLE);
    	}
        shelfDelSelView.setText("" + selectedBooks.size() + ")");
        shelfDelSelView.setEnabled(selectedBooks.size() > 0);
        bookAdapter.setBooks(mainActivity.bookList);
    }

	/**
	 * Only event -1 is handled, and a null attachment is ignored. The first string is split on
	 * "##" into an id and a text; for example "n1##text" gives id n1 and text "text". When the
	 * stored id differs or the close flag is not "close", the new id is stored as open. The banner
	 * is shown only if the text passes URL validation. An empty or non-list attachment hides the
	 * banner.
	 */
	@Override
	public void onResult(int eventCode, Object attachData) {
		LogUtil.debug("zhangsan", "bookshelf-----event");
		switch (eventCode) {
		case -1:
			if (attachData != null) {
				List<String> notices = toStringList(attachData);
				if (notices == null || notices.size() <= 0) {
					handler.post(new EventNoticeHideRunnable(this));
					return;
				}
				String tempRecommend =  notices.get(0);
	            String noticeId = tempRecommend.split("##")[0];
                String strGuide = tempRecommend.split("##")[1];
                LogUtil.debug("zhangsan","------------------"+strGuide);
                if( strGuide != null){
                 if ( !recommendPrefs.getString("recommendid", "0").equals(noticeId)||!recommendPrefs.getString("recommendidclose", "0").equals("close")) {
	                 SharedPreferences.Editor editor = recommendPrefs.edit();
	                 editor.putString("recommendid", noticeId);
	                 editor.putString("recommendidclose", "open");
	                 editor.commit();	                    
	                 if (UrlValidator.isValid(strGuide)) {
	                     TextView recommentText = (TextView) rootView.findViewById(R.id.recommend_notice_textview);
	                     ImageButton recommendClosedBut = (ImageButton) rootView.findViewById(R.id.recommend_notice_closedbut);
	                     recommendClosedBut.setOnClickListener(new EventNoticeCloseClickListener(this));
	                     recommentText.setText(strGuide);
	                     recommentText.setSelected(true);
	                     handler.post(new EventNoticeShowRunnable(this));
	                 }
	             }
                }
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Re-fetches the selection map, rebuilds views with a new adapter, reattaches grid listeners
	 * and redraws the bottom bar and books.
	 */
	public void reloadView() {
		selectedBooks = parentFragment.getBookMarkMap();
		initViews(rootView);
		initData();
		updateSelectionState();
        bookAdapter.setBooks(mainActivity.bookList);
	}

	/**
	 * Reads the parent's editing field directly rather than isEditMode.
	 */
	public void updateBottomBar() {
		if (parentFragment.editing) {
            bottomLayout.setVisibility(View.VISIBLE); 
        }else{
        	bottomLayout.setVisibility(View.GONE); 
        }
	}
	
	/**
	 * Acts only on RESULT_OK for request 1001, the code openBook passes to the reader.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
	            case 1001:
					int bookType = data.getIntExtra("booktype", -1);
	                String bookName = data.getStringExtra("bookname");
	                String filePath = data.getStringExtra("filepath");
	                String bookId = data.getStringExtra("bookid");
	                handleBookFromResult(bookName, bookType, filePath, bookId);
	                break;
            }
		}
	}
    
    /**
     * Keeps the first activity it is given and stores it before super runs, so the later lifecycle
     * methods already have it. onCreate needs it for preferences.
     */
    @Override
    public void onAttach(Activity activity) {
    	if (mainActivity == null) {
    		mainActivity = (MainActivity) activity;
		}
    	super.onAttach(activity);
    }
    /**
     * Each add-book dialog entry first posts HotBookRecommendRunnable, and each more-window entry
     * first posts BookManagementRunnable, before its own action runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shelf_cancel_tv:
            	parentFragment.refreshShelves();
                break;

            case R.id.shelf_del_sel_tv:
                showDeleteDialog("", -1, "确定删除所选的书籍吗？");
                break;
            case R.id.item_bookshelf_hotbookrecommend_tv:
            	openHotBookRecommend();
            	Runnable addRunnable = new HotRecommendDelayedRunnable(this);
                NorvezaApplication.getHandler().postDelayed(addRunnable, DELAY_MS);
        		PageStatistics.onEvent(mainActivity, "");
            	break;
            case R.id.item_bookshelf_localLoad_tv1:
            	openHotBookRecommend();
            	openLocalLoad();
        		PageStatistics.onEvent(mainActivity, "");
            	break;
            case R.id.item_bookshelf_wifiTransfer_tv1:
            	openHotBookRecommend();
            	openWifiTransfer();
        		PageStatistics.onEvent(mainActivity, "");	
            	break;
            case R.id.view_dialog_bottom_bookshelf_sel_cancel_tv:
                deleteDialog.dismiss();
                parentFragment.refreshShelves();
                break;

            // Deletes first, then dismisses the dialog, then asks the parent to refresh all
            // shelves.
            case R.id.view_dialog_bottom_bookshelf_del_confirm_tv:
                deleteSelectedBooks();
                dismissDeleteDialog();
                parentFragment.refreshShelves();
                break;
            case R.id.dialog_cancel_tv:
	            dismissNetDialog();
	            break;
	    	case R.id.dialog_confirm_tv:
	            dismissNetDialog();
	        	ConfigManager.getInstance().applyOption(1);
	            break;
            case R.id.item_bookshelf_localLoad_tv:
            	openBookManagement();
            	openLocalLoad();
        		PageStatistics.onEvent(mainActivity, "");
            	break;
            case R.id.item_bookshelf_account_tv:
            	openBookManagement();
            	openAccount();
            	break;
            case R.id.item_bookshelf_feedback_tv:
            	openBookManagement();
            	FeedBackActivity.start(mainActivity, feedbackView.getText().toString());
            	break;
            case R.id.item_bookshelf_bookManagement_tv:
            	openBookManagement();
            	enterEditMode();
            	break;
            case R.id.item_bookshelf_mybookbag_tv:
            	openBookManagement();
            	MyBookBagActivity.launch(mainActivity);
            	break;
            case R.id.item_bookshelf_offlineManagement_tv:
            	openBookManagement();
            	openOfflineManagement();
        		PreferenceUtil.setOfflineRedDotShown(mainActivity, false);
        		PageStatistics.onEvent(mainActivity, "");
            	break;
            default:
                break;
        }
    }
    
    /**
     * The header count is refreshed before the views are rebuilt, so later click positions use the
     * new layout. Only landscape and portrait call reloadView; any other orientation value skips
     * it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	headerCount = SignUtil.getHeaderCount(mainActivity); 
    	initRecommendNotice();
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		reloadView();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 是竖向，也就是portrait
        	reloadView();
        }
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Holds the notice keys recommendid and recommendidclose used by the banner methods.
        recommendPrefs =  mainActivity.getSharedPreferences("recommendId", Context.MODE_PRIVATE);
	}

    /**
     * Returns no view when there is no container. Falls back to the fragment arguments when no
     * saved state is given.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	if (container == null) {
    		return null;
    	}
    	if (inflater == null) {
    		inflater = LayoutInflater.from(mainActivity);
    	}
    	if (savedInstanceState == null) {
    		savedInstanceState = getArguments();
    	}
    	if (layoutType == 4) {
    		rootView = super.inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_bookshelf);
		}else{
			rootView = super.inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_bookshelf_land);
		}
    	initViews(rootView);
		initData();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Must run before onResume, whose updateSelectionState reads the map's size.
		selectedBooks = parentFragment.getBookMarkMap();
	}
	
	/**
	 * Updates the selection display before reloading books; refreshBooks also starts the delayed
	 * refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		headerCount = SignUtil.getHeaderCount(mainActivity); 
        updateSelectionState();
        refreshBooks();
        PageStatistics.onEvent(mainActivity, "");
	}
	
	/**
	 * Maps the position to a book index by subtracting headerCount. With headerCount 4 and 3
	 * books: position 5 opens book 1, position 7 gives index 3, which is the add slot and opens
	 * the add-book dialog outside edit mode, and position 2 gives -2 and is ignored. A null list,
	 * or an empty list clicked at index 0, also opens the add-book dialog.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - headerCount;
		if ((mainActivity.bookList != null) && ((mainActivity.bookList.size() != 0) || (index != 0))) {
            if (index == mainActivity.bookList.size()) {
                if (!parentFragment.isEditMode()) {
                    // 点击添加按钮
                	showAddBookDialog();
                }
                return;
            }

            if ((index > mainActivity.bookList.size()) || (index < 0))
                return;

			BookMarkInfo info = mainActivity.bookList.get(index);
			
			LogUtil.e("", "点击info is null="+(info==null)+",index="+index);
			
			onBookClick(info);
        } else {
        	showAddBookDialog();
        }
        
    }
	
	/**
	 * Acts only outside edit mode and only for an index that is at least 0 and below the list
	 * size. It selects that book and shows the delete dialog titled with its name. Returning true
	 * consumes the long press, so Android does not also deliver the item click.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean ret = false;
		int index = position - headerCount;
		if ((mainActivity.bookList != null) && (mainActivity.bookList.size() != 0) && (index < mainActivity.bookList.size())) {
            if (!parentFragment.isEditMode()) {
            	if (index < 0) {
                    return ret;
                }
                BookMarkInfo info = mainActivity.bookList.get(index);
                selectedBooks.put(info.getUniqueKey(), info);
                PageStatistics.onEvent(mainActivity, "");
                showDeleteDialog(info.getBookName(), index,
                        "确定删除所选的书籍吗？");
                ret = true;
            }
        }
		return ret;
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
