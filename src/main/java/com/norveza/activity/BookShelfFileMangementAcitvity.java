/*
 * Lets the user browse the external storage tree or run a type-filtered scan, and lists the
 * results in a grid where files can be selected and added to the shelf or opened in the reader.
 * onCreate wires the views, prepares the shared fileList, hands it to FileListAdapter with the
 * bookmark paths, and calls refreshFileList. In browse mode (scanMode 0), refreshFileList fills
 * fileList synchronously through FileScanner. Any other mode shows a non-cancelable loading dialog
 * and starts a ScanThread. The back key and the title's left button leave a scan mode for browse
 * mode, climb one directory, or finish the activity, depending on the current mode and path.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.adapter.FileListAdapter;
import com.norveza.activity.viewport.BottomDialogViewport;
import com.norveza.activity.viewport.FileManageTitle;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.BookReaderLauncher;
import com.norveza.common.utils.FileScanner;
import com.norveza.common.utils.LogUtil;
import com.norveza.common.utils.SignUtil;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.impl.BookMarkDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.statistics.PageStatistics;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookShelfFileMangementAcitvity extends ActivityBase implements  View.OnClickListener{

	private static final String TAG="BookShelfFileMangementAcitvity";	
	/** 默认模式 */
	public static final int MODE_BROWSE = 0;
	/**
	 * Scan modes are consecutive ints from 1 (TXT) to 7 (SMART). refreshFileList only tests
	 * scanMode against 0, so every non-browse mode takes the background-thread path.
	 */
	public static final int MODE_TXT = 0 + 1;
	public static final int MODE_UMD = MODE_TXT + 1;
	public static final int MODE_EPUB = MODE_UMD + 1;
	public static final int MODE_LOCAL = MODE_EPUB + 1;
	public static final int MODE_EXTENDED = MODE_LOCAL + 1;
	public static final int MODE_RESERVED = MODE_EXTENDED + 1;
	public static final int MODE_SMART = MODE_RESERVED + 1;
	private boolean firstLoad = true;
	
	protected static final int THUMBNAIL_WIDTH = 450;
	protected static final int THUMBNAIL_HEIGHT = 450;

	private FileManageTitle titleBar;
	private TextView sureButton;
	private View bottomBar;
	private LoadingDialog loadingDialog;
	private BottomDialogViewport scanPopup;
	private LinearLayout txtScanLayout, epubScanLayout, umdScanLayout,smartScanLayout;
	private TextView currentPathView;
	private TextView currentPathActionView;

	/**
	 * Holds the file path of every stored bookmark, collected once in onCreate and passed to the
	 * adapter. onDestroy sets it to null.
	 */
	private Set<String> bookmarkPaths = new HashSet<String>();

	/**
	 * Built in onCreate from the same fileList object that FileScanner.scan later fills, which is
	 * why initPaths clears that list instead of allocating a new one when it already exists.
	 */
	FileListAdapter fileAdapter;
	List<Map<String, Object>> fileList;
	List<Map<String, Object>> folderList;
	/**
	 * Defaults to the external storage directory. navigateUp will not climb above it.
	 */
	String rootPath;
	/**
	 * The directory being browsed. It changes only through navigateTo, and only to a path that is
	 * a directory.
	 */
	String currentPath;
	int scanMode;
	String scanFilter;
	GridView gridView;

	/**
	 * A count of zero hides the bottom bar and removes the grid's bottom padding. Otherwise the
	 * bar shows the count (3 gives "3)") and the grid is padded by the bar's height so its last
	 * row stays reachable. If the item at position is the last file, the grid scrolls to it so it
	 * is not covered by the bar.
	 */
	public void updateSelectionBar(int totalSelectedCount, int position) {
		if (totalSelectedCount == 0) {
			bottomBar.setVisibility(View.GONE);
			gridView.setPadding(0, 0, 0, 0);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			sureButton.setText("" + totalSelectedCount + ")");

			int padding = (int) getResources().getDimension(
					R.dimen.layout_scan_bottom_height);
			gridView.setPadding(0, 0, 0, padding);
			if (fileList != null && position == fileList.size() - 1) {
				gridView.setSelection(position);
			}
		}
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestEnd() {
	}

	//通过反射替换快速滚动条的滑块图片（仅在版本号低于19时）
	private void applyFastScrollerDrawable(ListView cl,int id){
		LogUtil.e("CataLogLayout", "获取到的版本号："+SignUtil.getSdkVersion());
		// Below API 19, reads AbsListView's private mFastScroller, then that object's
		// mThumbDrawable field, and replaces the thumb with the given drawable resource. Any
		// reflection failure is logged and ignored. On API 19 and later nothing changes.
		if(SignUtil.getSdkVersion() < 19){
			try{
				Class<?> cls = AbsListView.class;
				Field scroller = cls.getDeclaredField("mFastScroller");
				scroller.setAccessible(true);
				Object scr = scroller.get(cl);
				cls = scroller.getType();
				scroller = cls.getDeclaredField("mThumbDrawable");
				scroller.setAccessible(true);
				Drawable drawable = (Drawable)scroller.get(scr);
				scroller.set(scr, (Object)getResources().getDrawable(id));
			}catch(Exception e){
				LogUtil.e("CataLogLayout", e.toString());
			}
		}
	}
	/**
	 * 初始化必要参数
	 */
	private void initPaths() {
		// Both lists are reused by clearing when they already exist. This keeps any reference the
		// adapter received in onCreate pointing at live data.
		if (fileList == null) {
			fileList = new ArrayList<Map<String, Object>>();
		} else {
			fileList.clear();
		}
		if (folderList == null) {
			folderList = new ArrayList<Map<String, Object>>();
		} else {
			folderList.clear();
		}
		// get sdcard root path
		if (TextUtils.isEmpty(rootPath))
			rootPath = Environment.getExternalStorageDirectory().getPath();
		// Paths are only defaulted when empty, so a rootPath or currentPath already set is kept.
		if (TextUtils.isEmpty(currentPath))
			currentPath = rootPath;
	}

	/**
	 * 根据当前模式更新标题栏
	 */
	final void updateTitle(int mode) {
		// Browse mode shows both title buttons, the up action and the current path. Scan modes
		// hide the right button and the up action, and show the number of found files instead; for
		// example, 12 entries in fileList reads "已扫描到文件: 12".
		if (mode == MODE_BROWSE) {
			titleBar.setTitle("");
			titleBar.setButtonsVisible(true, true);
			currentPathActionView.setVisibility(View.VISIBLE);
			currentPathView.setText(currentPath);

		} else {
			titleBar.setTitle("");
			titleBar.setButtonsVisible(true, false);
			currentPathView.setText("已扫描到文件: "
					+ (null != fileList ? fileList.size() : 0) + "");
			currentPathActionView.setVisibility(View.GONE);
		}
	}
	/**
	 * 绑定当前目录(上一级)按钮响应
	 */
	private void bindCurrentPathAction() {
		// Clicks reach onClick's scan_currentpath_right_tv case, which calls navigateUp.
		currentPathActionView.setOnClickListener(this);
	}

	private void postScanTask() {
		NorvezaApplication.getHandler().post(new ScanTask(this));
	}

	private void loadBookmarkPaths() {
		// A null or empty bookmark list adds nothing. Paths repeated across bookmarks collapse
		// into one set entry.
		List<BookMarkInfo> bookMarkInfo = BookMarkDao.getInstance().getAllBookMarks();
		if (bookMarkInfo != null && bookMarkInfo.size() > 0) {
			for (BookMarkInfo bookMarkInfo2 : bookMarkInfo) {
				bookmarkPaths.add(bookMarkInfo2.getFilePath());
			}
		}

	}
	private void handleBack() {
		// Used for the title's left button. Unlike the back key, it finishes straight away in
		// browse mode without climbing a directory. In a scan mode it returns to browse mode at
		// currentPath and rescans.
		if (scanMode == MODE_BROWSE) {
			ActivityNavigator.getInstance().finishActivity(this);
		} else {
			// 跳到浏览模式
			scanMode = MODE_BROWSE;
			updateTitle(scanMode);
			refreshFileList();
		}
	}

	private boolean navigateUp() {
		// Returns true only when currentPath is non-empty, differs from rootPath and has a parent.
		// navigateTo(-1) also forces browse mode.
		if (!TextUtils.isEmpty(currentPath) && !currentPath.equals(rootPath)) {
			File f = new File(currentPath).getParentFile();
			if (f != null) {
				// 返回上级目录
				navigateTo(-1);
				findViewById(R.id.hint_nosdcard).setVisibility(View.GONE);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called here. In browse mode, climbing a level returns false,
		// and being unable to climb finishes the activity and returns true. In a scan mode, back
		// restores browse mode, refreshes and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			findViewById(R.id.hint_nosdcard).setVisibility(View.GONE);
			boolean isRoot = false;
			// 当前模式为浏览，则返回上级目录
			if (scanMode == MODE_BROWSE) {
				isRoot = navigateUp();
				// 返回键处理
				if (isRoot) {
					return false;
				} else {
					// 返回
					ActivityNavigator.getInstance().finishActivity(this);
					return true;
				}
			} else {
				// 跳到浏览模式
				scanMode = MODE_BROWSE;
				updateTitle(scanMode);
				refreshFileList();
				return false;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * 根据参数刷新文件列表
	 */
	private void refreshFileList() {
		// Does nothing until onCreate has created the adapter, and nothing after onDestroy has
		// nulled fileList. Any selection bar is hidden first because the list is about to be
		// rebuilt.
		if (fileAdapter != null && rootPath != null && fileList != null) {
			// 隐藏底部操作条
			bottomBar.setVisibility(View.GONE);
			gridView.setPadding(0, 0, 0, 0);
			if (scanMode != 0) {
				showScanProgress();
				Thread t = new ScanThread(this);
				t.start();
			} else {
				// Browse mode resets FileScanner and scans on the calling thread. The adapter is
				// re-attached and scrolled to the top only when at least one file was found.
				FileScanner.reset();
				FileScanner.scan(rootPath, currentPath, scanFilter, scanMode,
						fileList, this);
				if (updateEmptyView()) {
					gridView.setAdapter(fileAdapter);
					gridView.setSelection(0);
				}
			}
		}
	}
	
	private void showScanProgress(){
		// The dialog and its progress listener are created once and reused. It is made
		// non-cancelable before every show, so the user cannot dismiss it during a scan.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setProgressListener(new ScanProgressListener(this));
		}
		loadingDialog.setCancelEnabled(false);
		loadingDialog.showLoading("扫描中，请稍候...");
	}
	
	final void hideScanProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismissLoading();
		}
	}

	/**
	 * 更新空视图
	 */
	final boolean updateEmptyView() {
		// Shows the no-file hint and returns false when fileList is empty. Otherwise it hides the
		// hint and returns true. fileList must be non-null, which refreshFileList checks before
		// calling.
		if (fileList.size() == 0) {//没有文件
			findViewById(R.id.hint_nofile).setVisibility(View.VISIBLE);
			return false;
		} else {
			if(findViewById(R.id.hint_nofile).getVisibility()!=View.GONE){
				findViewById(R.id.hint_nofile).setVisibility(View.GONE);
			}
			return true;
		}
	}

	public void openFileAt(int pos) {
		// A position at or past the end of the list is ignored. Each entry's "path" value gives
		// the file to open, and request code 1001 is the one onActivityResult checks.
		if (fileList == null || fileList.size() <= pos) {
			return;
		}
		File file = new File(fileList.get(pos).get("path").toString());

		if (file != null) {
			// 跳转到view页面阅读
			BookReaderLauncher.openBook(
					this, file.getPath(),1001);
		}
	}

	public void navigateTo(int pos) {
		// pos -1 means the parent of currentPath and also resets to browse mode, even when the
		// list check below returns early. Any other pos uses that list entry. For example,
		// currentPath /sdcard/Books with pos -1 moves to /sdcard and rescans. Entries that are not
		// directories are ignored.
		if (pos == -1) {
			scanMode = MODE_BROWSE;
		}
		if (fileList == null || fileList.size() <= pos) {
			return;
		}
		File file = null;
		if (pos == -1) {
			if (!TextUtils.isEmpty(currentPath)) {
				file = new File(currentPath).getParentFile();
			}
		} else {
			file = new File(fileList.get(pos).get("path").toString());

		}
		if (file != null && file.isDirectory()) {
			currentPath = file.getPath();
			currentPathView.setText(currentPath);
			refreshFileList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.e("yyy","requestCode="+requestCode);
		// Matches the request code used by openFileAt. Only a RESULT_OK return shows the toast.
		if(requestCode==1001&&resultCode==RESULT_OK){
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			handleBack();
			break;
		case R.id.title_right:// 右边按钮
			float cp = getResources().getDisplayMetrics().density;
			// The scan popup is inflated on the first tap and reused after that. bindScanLayouts
			// routes its four scan options back to this listener.
			if (null == scanPopup) {
				View pv = View.inflate(this,
						R.layout.view_dialog_bookshelf_scan, null);
				scanPopup = new ScanPopup(this, this, pv);
				
				bindScanLayouts(pv);
				pv.setOnClickListener(this);
			}
			if (null != scanPopup && !this.isFinishing()) {
				scanPopup.showPopup();
			}

			break;
		case R.id.title_right_wifi_iv:
			postScanTask();
    		PageStatistics.onEvent(this, "");
			break;
		case R.id.scan_currentpath_right_tv:
			navigateUp();
			break;
		// Cancel clears the adapter's selection and redraws it. Confirm adds the selection to the
		// shelf. Both then hide the bottom bar.
		case R.id.cancle_button:
			fileAdapter.clearSelection();
			fileAdapter.notifyDataSetChanged();
			// 隐藏底部操作条
			bottomBar.setVisibility(View.GONE);
			gridView.setPadding(0, 0, 0, 0);
			break;
		case R.id.sure_button:
			fileAdapter.addSelectedToShelf();
			// 隐藏底部操作条
			bottomBar.setVisibility(View.GONE);
			gridView.setPadding(0, 0, 0, 0);
			break;
		// Each scan option sets a non-zero mode, closes the popup and refreshes, so the scan runs
		// on the background thread. The TXT, EPUB and UMD options also reset the path text to
		// rootPath; the smart option leaves it unchanged.
		case R.id.view_dialog_smartscan_tv:
			scanMode = MODE_SMART;
			scanPopup.dismissPopup();
			refreshFileList();
			break;
		case R.id.view_dialog_txtscan_tv:
			// 切换到txt扫描视图
			scanMode = MODE_TXT;
			currentPathView.setText(rootPath);
			scanPopup.dismissPopup();
			refreshFileList();
			break;
		case R.id.view_dialog_epubscan_tv:
			scanMode = MODE_EPUB;
			currentPathView.setText(rootPath);
			scanPopup.dismissPopup();
			refreshFileList();
			break;
		case R.id.view_dialog_umdscan_tv:
			scanMode = MODE_UMD;
			currentPathView.setText(rootPath);
			scanPopup.dismissPopup();
			refreshFileList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shelf_scan);
		// Bookmarks must be loaded and initPaths run before the adapter is built, because the
		// adapter takes both collections. refreshFileList comes last because it returns early
		// while the adapter is null.
		loadBookmarkPaths();

		titleBar = (FileManageTitle) findViewById(R.id.title);
		titleBar.setAllClickListeners(this);
		gridView = (GridView) findViewById(R.id.scan_listview);
		bottomBar = findViewById(R.id.layout_scan_bottom);
		findViewById(R.id.cancle_button).setOnClickListener(this);
		sureButton = (TextView) findViewById(R.id.sure_button);
		sureButton.setEnabled(true);
		sureButton.setOnClickListener(this);
		currentPathView = (TextView) findViewById(R.id.scan_currentpath);
		currentPathActionView = (TextView) findViewById(R.id.scan_currentpath_right_tv);
		initPaths();
		fileAdapter = new FileListAdapter(this,fileList,bookmarkPaths);
		currentPathView.setText(currentPath);
		gridView.setAdapter(fileAdapter);
		bindCurrentPathAction();
		refreshFileList();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Nulling the collections makes any later refreshFileList call return without scanning.
		if (fileList != null) {
			fileList.clear();
			fileList = null;
		}
		if (folderList != null) {
			folderList.clear();
			folderList = null;
		}
		if (bookmarkPaths != null) {
			bookmarkPaths.clear();
			bookmarkPaths = null;
		}
		
		if (fileAdapter != null) {
			fileAdapter.release();
		}
		if (scanPopup != null) {
			scanPopup.dismissPopup();
		}
		if (loadingDialog != null) {
			loadingDialog.dismissLoading();
		}
	}
	/**
	 * Each of the four scan options in the popup view is routed to the matching case in onClick.
	 */
	private void bindScanLayouts(View pv){
		smartScanLayout = (LinearLayout) pv.findViewById(R.id.view_dialog_smartscan_tv);
		txtScanLayout = (LinearLayout) pv.findViewById(R.id.view_dialog_txtscan_tv);
		epubScanLayout = (LinearLayout) pv.findViewById(R.id.view_dialog_epubscan_tv);
		umdScanLayout = (LinearLayout) pv.findViewById(R.id.view_dialog_umdscan_tv);
		smartScanLayout.setOnClickListener(this);
		txtScanLayout.setOnClickListener(this);
		epubScanLayout.setOnClickListener(this);
		umdScanLayout.setOnClickListener(this);
	}
		
	
}
