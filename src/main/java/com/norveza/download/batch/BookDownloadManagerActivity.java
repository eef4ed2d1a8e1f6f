/*
 * Shows the current user's downloads as an expandable list of groups with child rows, where the
 * user can start, pause, open and delete them, and keeps the rows in step with progress callbacks.
 * reloadDownloadInfos builds a new list on a worker thread and swaps it into downloadInfoList.
 * refreshDownloadList then binds that list to BookDownloadAdapter on the UI thread, wiring the
 * list listeners only on the first bind. Progress arrives through updateDownState and
 * onDownloadStateChanged. Both find the matching child row, write its status and percent, and post
 * adapter updates to the main handler. Edit mode, run by the base class, makes clicks toggle
 * selection instead of starting or opening downloads.
 */
package com.norveza.download.batch;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.aliwx.android.downloads.api.DownloadState;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.BaseOfflineManagerActivity;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.android.AndroidConfig;
import com.norveza.android.launch.AppContextHolder;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.widget.PinnedHeaderExpandableListView;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.StorageUtils;
import com.norveza.android.utils.ViewUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.SettingsManager;
import com.norveza.controller.main.R;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.database.utils.CatalogUtils;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.ShenMaCatalogDao;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.SMCatalogInfo;
import com.norveza.database.model.ShenMaDownload;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.download.core.DownloadCore;
import com.norveza.download.core.DownloadStateListener;
import com.norveza.download.database.AllBookDownloadInfo;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.privilege.VipInfoManager;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.model.download.DownloadQuery;
import com.norveza.model.utils.NetworkTypeHelper;
import com.norveza.skin.SkinManagerActivity;
import com.norveza.skin.manager.NetSkinFileManager;
import com.norveza.y4.ReadEntryLauncher;
import com.norveza.y4.comics.ComicsDownloadUtil;
import com.norveza.y4.download.manager.ReadDownloadListener;
import com.norveza.y4.download.manager.ReadDownloadManager;
import com.norveza.y4.download.bean.ChapterDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 已下载(下载中和已下载完成)
 */
public class BookDownloadManagerActivity extends BaseOfflineManagerActivity implements
		PinnedHeaderExpandableListView.HeaderUpdateListener, DownloadStateListener, ReadDownloadListener {

	public static final String TAG = CommonUtils.getLogTag("BookDownloadManagerActivity");

	/**
	 * List that pins the header of the group at the top; its pinned view is headerGroupView,
	 * supplied through getHeaderView.
	 */
	private PinnedHeaderExpandableListView downloadListView;
	/**
	 * Volatile because a worker task replaces the whole list and the UI thread reads it; readers
	 * always see either the old list or the complete new one.
	 */
	private volatile List<AllBookDownloadInfo> downloadInfoList;
	private BookDownloadAdapter batchAdapter;

	private Button startStopAllButton;

	/**
	 * Child row last clicked for start or stop; startDownload reads it for "-2" books, so
	 * onChildClicked must set it before the download begins.
	 */
	private AllBookDownloadInfo selectedInfo;

	/**
	 * Written by the worker task in loadDownloadData and read on the UI thread to decide whether
	 * the start/stop-all button shows, including after edit mode ends.
	 */
	private boolean hasDownloads;
	/**
	 * Entry for downloaded skins; becomes null once removed from the layout, and later calls skip
	 * it.
	 */
	private BookDownGroupView skinDownloadedView;
	private BookDownGroupView headerGroupView;
	/**
	 * Replaced by each task chain this activity starts: load, switch-all or delete.
	 */
	private TaskManager mTaskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		loadDownloadData();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.act_allbook_download;
	}

	@Override
	protected int getTitleRes() {
		return R.string.main_menu_item_text_offline;
	}

	@Override
	protected void onEditClick() {
		beginEdit();
	}

	@Override
	protected boolean isEditEnabled() {
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Both download sources are app-wide singletons, so the activity registers itself here and
		// must unregister in onDestroy or they keep calling a dead activity.
		DownloadQuery.getInstance().registerListener(this);
		ReadDownloadManager.getInstance().registerListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (batchAdapter != null) {
			batchAdapter.clear();
		}
		DownloadQuery.getInstance().unregisterListener(this);
		ReadDownloadManager.getInstance().unregisterListener(this);
	}

	/**
	 * With downloaded skins present, the entry is shown with a click into SkinManagerActivity.
	 * Otherwise the view is removed from the root container and the field cleared, so repeated
	 * calls (for example on theme changes) do nothing more.
	 */
	private void refreshSkinGroup(){
		if(skinDownloadedView != null){
			if(NetSkinFileManager.hasDownloadedSkin()){
				skinDownloadedView.setVisibility(View.VISIBLE);
				skinDownloadedView.updateHeader(R.drawable.skin_icon, getString(R.string.already_download_skin), R.drawable.icon_book_download_group_arrow_right);
				skinDownloadedView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openActivity(BookDownloadManagerActivity.this, SkinManagerActivity.class);
						StatisticsAgent.onEvent("BookDownloadManagerActivity", "s_o_m_i");
					}
				});
			}else{
				ViewGroup rootContainer = getRootContainer();
				if(rootContainer != null){
					rootContainer.removeView(skinDownloadedView);
				}
				skinDownloadedView = null;
			}
		}
	}

	@Override
	public void onThemeUpdate() {
		super.onThemeUpdate();

		refreshSkinGroup();
	}

	private void initView() {
		// Must run before the list is bound, since refreshDownloadList asks whether skins exist to
		// decide if the empty view shows.
		skinDownloadedView = (BookDownGroupView) findViewById(R.id.skin_downloaded_layout);
		refreshSkinGroup();

		downloadListView = (PinnedHeaderExpandableListView) findViewById(R.id.all_book_download_list);
		// Built in code rather than inflated; updateHeaderView rebinds this one view to whichever
		// group is pinned.
		headerGroupView = new BookDownGroupView(this);
		headerGroupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		startStopAllButton = (Button) findViewById(R.id.start_stop_all_button);
		startStopAllButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// downloadingBook is true when either helper reports paused downloads for this
				// user. The flag is then passed on to decide the switch direction and which event
				// id is logged.
				String uid = AccountUtils.getUserId();
				boolean downloadingBook = BatchDownloadHelper.hasPausedDownloads(uid)
						|| DownloadCore.getInstance().hasPausedDownloads(uid);

				// 判断网络是否已连接
				if (downloadingBook && !StorageUtils.isNetworkConnected()) {
					ToastUtils.show(
							getString(R.string.net_error_text));
				} else if (downloadingBook && SettingsManager.getInstance().needShowTip(1)) {
					AppContextHolder.getInstance().getMainHandler().post(new Runnable() {

								@Override
								public void run() {
									DownloadDialogHelper.showConfirmDialog(BookDownloadManagerActivity.this, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											SettingsManager.getInstance()
													.setTipShown(1);
											deleteDownloadData(uid, downloadingBook);
										}
									});
								}
							});
				} else {
					deleteDownloadData(uid, downloadingBook);
				}
			}
		});
	}
	
	@Override
	protected void backToBookstore() {
		MainActivity.open(this, "tag_bookstore");
		finish();
	}

	/**
	 * 开始或暂停当前用户的全部下载
	 *
	 */
	private void deleteDownloadData(final String uid,
			final boolean downloadingBook) {
		// Runs three tasks in order: show an overlay on the UI thread, then switch and sync every
		// download and rebuild the list on a worker thread, then rebind the list and drop the
		// overlay on the UI thread. The worker step must finish before the last step reads
		// downloadInfoList.
		mTaskManager = new TaskManager(CommonUtils.getTaskName("delete_download_book_data"));
		mTaskManager.addTask(
				new Task(Task.RunningStatus.UI_THREAD) {

					@Override
					public TaskData onExecute(TaskData taskData) {
						showTransparentLoadingView("");
						return taskData;
					}
				}).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskData onExecute(TaskData taskData) {
				BatchDownloadHelper.switchAllDownloads(uid, downloadingBook);
				// Keeps DownloadBookManager's records matching the switch just made by
				// BatchDownloadHelper, so the reload below reads the new states.
				DownloadBookManager.getInstance().syncDownloadInfos(uid, downloadingBook);
				reloadDownloadInfos();
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskData onExecute(TaskData taskData) {
				refreshDownloadList();
				dismissLoadingView();
				return taskData;
			}
		}).execute();
		// Logged as soon as the chain is queued, not when it completes.
		StatisticsAgent.onEvent("BookDownloadManagerActivity", (downloadingBook ? "bdm_c_sa" : "bdm_c_pa"));
	}

	/**
	 * 加载下载书籍数据
	 */
	private void loadDownloadData() {
		// Same three-step pattern as the switch-all chain. The worker step also computes
		// hasDownloads, which the final UI step uses for the button's visibility.
		mTaskManager = new TaskManager(CommonUtils.getTaskName("load_download_book_data"));
		mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskData onExecute(TaskData taskData) {
				showLoadingView();
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

			@Override
			public TaskData onExecute(TaskData taskData) {
				reloadDownloadInfos();
				String uid = AccountUtils.getUserId();
				// hasDownloads is false only when both helpers report the user's queue empty.
				// Example: batch empty but DownloadCore not empty gives !(true && false), which is
				// true.
				hasDownloads = !(BatchDownloadHelper
						.isDownloadEmpty(uid) && DownloadCore
						.getInstance().isDownloadEmpty(uid));
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskData onExecute(TaskData taskData) {
				dismissLoadingView();
				startStopAllButton
						.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
				refreshDownloadList();
				return taskData;
			}
		}).execute();
	}

	/**
	 * Scans children group by group and stops at the first child whose status is -1, -2, 6, 2 or
	 * 4. That child makes the label "start all". A status of 5 keeps the all-finished state, and
	 * any other status clears it and yields "stop all". Examples: children [5, 5] finish with
	 * isAllFinish true, so the button shows the finished text and is disabled. [5, 1] gives "stop
	 * all". [1, 6] gives "start all" once 6 is reached.
	 */
	private void updateStartStopButton() {

		boolean isStart = false;
		boolean isAllFinish = true;
		boolean bWait;
		boolean bStop ;
		 outer:for(AllBookDownloadInfo orginInfo : downloadInfoList){
			 List<AllBookDownloadInfo> listTmp = orginInfo.getChildBookDownloadInfoList();
			 for(AllBookDownloadInfo info :listTmp){

				 int status = info.getDownloadStatus();

				bWait = (status == -1
						|| status == -2
						|| status == 6
						|| status == 2 || status == 4);

				bStop = status == 5;

				 if(bWait){
					 isStart = true;
					 isAllFinish =false;
					 break outer;
				 }else{
					 // Once a child other than status 5 clears isAllFinish, later children cannot
					 // set it back.
					 if(isAllFinish){
						 isAllFinish =  bStop;
					 }
				 }
			 }
		 }

		startStopAllButton.setText(getString(isAllFinish ? R.string.book_download_manager_all_finish : isStart ?
						R.string.book_download_manager_start_all : R.string.book_download_manager_stop_all));
		// The button is disabled exactly when the finished text is shown.
		startStopAllButton.setEnabled(!isAllFinish);
	}

	/**
	 * 加载书籍下载进度数据
	 */
	private void refreshDownloadList() {
		// Empty or not yet loaded: leaves edit mode and hides the list and the button. The empty
		// view is suppressed when downloaded skins exist, because the skin entry still gives the
		// screen content.
		if (downloadInfoList == null || downloadInfoList.isEmpty()) {
			endEdit();
			downloadListView.setVisibility(View.GONE);
			startStopAllButton.setVisibility(View.GONE);
			showEmptyView(!NetSkinFileManager.hasDownloadedSkin());
		} else {
			showEmptyView(false);
			downloadListView.setVisibility(View.VISIBLE);

			updateStartStopButton();

			// The first bind creates the adapter, wires all list listeners and expands active
			// groups. Later binds only hand the adapter the new list, so expansion state and
			// listeners are kept.
			if (batchAdapter == null) {
				batchAdapter = new BookDownloadAdapter(
						BookDownloadManagerActivity.this);
				batchAdapter.setData(downloadInfoList);
				updateDeleteButton(batchAdapter
						.getSelectedList().size());
				batchAdapter
						.setOnGroupClickListener(new BookDownGroupView.OnGroupClickListener() {

							@Override
							public void onGroupOpen(AllBookDownloadInfo bookInfo) {
								StatisticsAgent.onEvent("BookDownloadManagerActivity", "down_open");

								// Reads the field at click time, so it sees whichever list is
								// current, not the one present when the listener was made.
								if (!downloadInfoList.isEmpty()) {
									openDownloadedBook(bookInfo);
								}
							}
						});
				downloadListView.setAdapter(batchAdapter);
				downloadListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

							@Override
							public boolean onChildClick(ExpandableListView parent, View v,
									int groupPosition, int childPosition, long id) {
								if (batchAdapter != null) {
									boolean bSelectShow = false;
									AllBookDownloadInfo parentDownloadInfo = (AllBookDownloadInfo) batchAdapter.getGroup(groupPosition);
									if(parentDownloadInfo != null) {
										bSelectShow = parentDownloadInfo.isChildEditable();
										List<AllBookDownloadInfo> childInfoList = parentDownloadInfo.getChildBookDownloadInfoList();
										AllBookDownloadInfo childDownloadInfo = null;
										// Child position is checked against the live child list,
										// because the adapter may have been given a shorter list
										// since the view was laid out.
										if(childInfoList != null && childPosition >= 0 && childPosition < childInfoList.size()){
											childDownloadInfo = childInfoList.get(childPosition);
										}

										if(childDownloadInfo != null){
											onChildClicked(childDownloadInfo, bSelectShow);
										}
									}
								}
								// Returns true even when no row matched, so ExpandableListView
								// never does its own child-click handling.
								return true;
							}
						});

				downloadListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

							@Override
							public boolean onGroupClick(ExpandableListView parent, View v,
									int groupPosition, long id) {
								return toggleGroup(groupPosition);
							}
						});

				downloadListView
						.setHeaderViewOnClickListener(new PinnedHeaderExpandableListView.HeaderClickListener() {

							@Override
							public void onHeaderClick(int position) {
								toggleGroup(position);
							}
						});
				
				downloadListView.setOnHeaderUpdateListener(this);

				expandActiveGroups();
			} else {
				batchAdapter.setData(downloadInfoList);
				updateDeleteButton(batchAdapter
						.getSelectedList().size());
			}
		}
		// Runs on both branches so the edit button tracks whether anything can be edited.
		updateEditButton(downloadInfoList);
	}

	/**
	 * Keeps the delete label count and enabled state together. For example, 0 selected gives a
	 * disabled button showing the count 0.
	 */
	private void updateDeleteButton(int selectCount) {
		setActionButtonText(getString(R.string.book_download_manager_delete,
				selectCount));
		setActionButtonEnabled(selectCount != 0);
	}

	/**
	 * In edit mode, a group whose children are not individually editable is selected or deselected
	 * as a whole, and it does not expand. Outside that case the group toggles. When collapsing a
	 * group whose header is at or above the first visible row, the list first scrolls it to the
	 * top so the user still sees it. Always returns true, which stops ExpandableListView's default
	 * expand/collapse from running as well.
	 */
	private boolean toggleGroup(int groupPosition) {
		AllBookDownloadInfo group = (AllBookDownloadInfo) batchAdapter
				.getGroup(groupPosition);
		if (group != null) {
			boolean bSelectShow = group.isChildEditable();

			if (batchAdapter.isEditable() && !bSelectShow) {

				group.setSelected(!group.isSelected());
				setActionButtonEnabled(batchAdapter.hasSelected());
				updateDeleteButton(batchAdapter
						.getSelectedList().size());
				// The select-all control is passed the opposite of "all selected", so once
				// everything is selected it is set to false.
				setAllSelectedBtnState(!batchAdapter.isAllSelected());
				batchAdapter.notifyDataSetChanged();
				downloadListView.refreshHeader();

				return true;
			}
			if(groupPosition >= 0) {
				if (downloadListView.isGroupExpanded(groupPosition)) {
					int flatPos = downloadListView
							.getFlatListPosition(ExpandableListView
									.getPackedPositionForGroup(groupPosition));
					if (flatPos <= downloadListView.getFirstVisiblePosition()) {
						downloadListView.smoothScrollToPositionFromTop(
								flatPos, 0, 0);
					}
					downloadListView.collapseGroup(groupPosition);
				} else {
					downloadListView.expandGroup(groupPosition);
				}
			}
		}
		return true;

	}

	/**
	 * Expands every group with at least one child in status 0, 1 or 3. The labelled break only
	 * leaves the child loop, so each group is expanded at most once.
	 */
	private void expandActiveGroups() {
		int size = downloadInfoList.size();
		AllBookDownloadInfo orginInfo;
		List<AllBookDownloadInfo> infoList;
		for (int i = 0; i < size; i++) {
			orginInfo = downloadInfoList.get(i);
			if (orginInfo != null) {
				infoList = orginInfo.getChildBookDownloadInfoList();
				if (infoList != null && !infoList.isEmpty()) {
					outer: for (AllBookDownloadInfo info : infoList) {
						if (info.getDownloadStatus() == 0
								|| info.getDownloadStatus() == 1
								|| info.getDownloadStatus() == 3) {
							downloadListView.expandGroup(i);
							break outer;
						}
					}
				}
			}
		}
	}

	/**
	 * Builds into a fresh synchronized list and assigns the field only at the end, so UI readers
	 * never see a half-filled list.
	 */
	private void reloadDownloadInfos() {
		long startTime = System.currentTimeMillis();
		List<AllBookDownloadInfo> infos = Collections.synchronizedList(
				new ArrayList<AllBookDownloadInfo>());
		synchronized (infos) {
			List<String> userIds = new ArrayList<>();

			// Two fixed ids go to loadDownloadInfos together with the current user's id.
			userIds.add("1001");
			userIds.add("1002");
			BatchDownloadHelper.loadDownloadInfos(AccountUtils
							.getUserId(), infos, userIds);
			// Primary and secondary groups are added in an order chosen by the helper, and "other"
			// downloads always come last. Collections.sort is stable, so this order still decides
			// ties after sorting.
			if (BatchDownloadHelper.isSecondaryFirst()) {
				infos.addAll(
						BatchDownloadHelper
								.getSecondaryDownloadInfos());
				infos
						.addAll(BatchDownloadHelper.getPrimaryDownloadInfos());
			} else {
				infos
						.addAll(BatchDownloadHelper.getPrimaryDownloadInfos());
				infos.addAll(BatchDownloadHelper
						.getSecondaryDownloadInfos());
			}
			infos
					.addAll(BatchDownloadHelper.getOtherDownloadInfos());
			sortDownloadInfos(infos);
			LogUtils.debug(TAG, "耗时:" + (System.currentTimeMillis() - startTime)
					+ "ms");
		}
		downloadInfoList = infos;
	}

	/**
	 * Groups are ordered by AllBookDownloadInfo acting as its own Comparator. Only groups that are
	 * neither audio nor comics have their children re-sorted, by id descending. Example: ids 5 and
	 * 9 give val = -4, so ret = 1 and 9 comes before 5.
	 */
	private void sortDownloadInfos(List<AllBookDownloadInfo> list) {
		AllBookDownloadInfo comparator = new AllBookDownloadInfo();
		Collections.sort(list, comparator);
		for (AllBookDownloadInfo info : list) {
			if (!info.isAudioBook()&&!info.isComicsBook()) {
				Collections.sort(info.getChildBookDownloadInfoList(), new Comparator<AllBookDownloadInfo>() {

					@Override
					public int compare(AllBookDownloadInfo lhs, AllBookDownloadInfo rhs) {
                        int ret = 0;
						if (lhs instanceof AllBookDownloadInfo && rhs instanceof AllBookDownloadInfo) {
							long val = lhs.getId() - rhs.getId();
							if(val < 0){
								ret = 1;
							}else if(val != 0){
								ret = -1;
							}
						}
						return ret;
					}

				});
			}
		}
	}

	private void onChildClicked(AllBookDownloadInfo info,
								boolean bSelectShow) {

		// Returns early whenever ViewUtils.canClick refuses the click.
		if (!ViewUtils.canClick()) {
			return;
		}

		if (info == null) {
			return;
		}

		// In edit mode, editable children only toggle selection and then refresh the delete
		// button, select-all state and pinned header.
		if (batchAdapter.isEditable() && bSelectShow) {
			info.setSelected(!info.isSelected());
			setActionButtonEnabled(batchAdapter.hasSelected());
			updateDeleteButton(batchAdapter
					.getSelectedList().size());
			setAllSelectedBtnState(!batchAdapter.isAllSelected());
			batchAdapter.notifyDataSetChanged();
			downloadListView.refreshHeader();

		} else if (5 == info.getDownloadStatus()
				|| 3 == info.getDownloadStatus()
				|| info.getDownloadStatus() == 0) {
			return;
		} else {
			selectedInfo = info;
			// Status 1 pauses. Any other remaining status tries to start, after checking the
			// network and then SD card availability.
			if (selectedInfo.getDownloadStatus() == 1) {
				stopDownload(info);
			} else {
				if (isNetworkAvailable()) {
					if (!NetworkUtils.isSdCardAvailable()){
						showMsg("SD卡不可用,请检查...");
						return;
					}
					// isDownloadAllowed returns needShowTip(1). When that is false the download
					// starts at once; when true it first goes through the confirmation dialog.
					if (!isDownloadAllowed()) {
						startDownload(info);
					} else {
						confirmStartDownload(info);
					}
				} else {
					showMsg(getString(R.string.net_error_text));
				}
			}
			// Runs before the async start or stop finishes. It reflects the status written
			// locally, and the state callbacks correct it later.
			updateStartStopButton();
		}
	}

	/**
	 * Pauses by route. "-2" books pause by name and author, comics and audio books pause their
	 * single chapter, and other books pause through DownloadBookManager. The row is then marked
	 * status 6 on the UI thread without waiting for a callback.
	 */
	private void stopDownload(final AllBookDownloadInfo downloadInfo) {
		StatisticsAgent.onEvent("BookDownloadManagerActivity", "down_stop");
		if("-2".equals(downloadInfo.getDownloadBookType())){
			DownloadQuery.getInstance().pauseShenMaDownload(downloadInfo.getBookName(), downloadInfo.getAuthorName(), downloadInfo.isShowToast());
		} else if(downloadInfo.isComicsBook()||downloadInfo.isAudioBook()) {
			downloadChapter(downloadInfo.getUserId(), downloadInfo.getBookId(), downloadInfo.getCid(), downloadInfo.getDownloadType(),true);
		} else {
			// A type that Integer.parseInt rejects, such as null or non-numeric text, is retried
			// with type 0 instead of aborting the pause.
			try {
				DownloadBookManager.getInstance().pauseDownload(downloadInfo.getUserId(),
						downloadInfo.getBookId(),
						Integer.parseInt(downloadInfo.getDownloadBookType()),
						downloadInfo.getGetBookDownloadKey(),
						downloadInfo.isShowToast());
			} catch (Exception e) {
				DownloadBookManager.getInstance().pauseDownload(downloadInfo.getUserId(),
						downloadInfo.getBookId(), 0,
						downloadInfo.getGetBookDownloadKey(),
						downloadInfo.isShowToast());
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadInfo.setDownloadStatus(6);
				batchAdapter.updateItem(downloadInfo);
			}
		});
	}

	/**
	 * Queues the change on ReadDownloadManager's own executor, wrapping the one chapter id in a
	 * list. pause true stops the chapter and false starts it.
	 */
	private void downloadChapter(final String uid, final String bid,final String cid,
								 final String type, final boolean pause) {
		ReadDownloadManager.getInstance().postTask(new Runnable() {
			@Override
			public void run() {
				List<String> chapterId = new ArrayList<>();
				chapterId.add(cid);
				ReadDownloadManager.getInstance().updateChapterDownload(uid, bid, type, chapterId,pause);
			}
		});
	}

	/**
	 * The row is set to status 0 on the UI thread first, so the list reacts before the start
	 * request returns.
	 */
	private void startDownload(final AllBookDownloadInfo downloadInfo) {
		StatisticsAgent.onEvent("BookDownloadManagerActivity", "down_start");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				downloadInfo.setDownloadStatus(0);
				batchAdapter.updateItem(downloadInfo);
			}
		});

		if("-2".equals(downloadInfo.getDownloadBookType())){
			// Looks the record up through selectedInfo rather than the argument. Both paths that
			// reach here set selectedInfo to the same row beforehand.
			ShenMaDownload shenMaDownload = DownloadQuery.getInstance().getShenMaDownload(selectedInfo.getBookName(), selectedInfo.getAuthorName());
			DownloadQuery.getInstance().startShenMaDownload(shenMaDownload, new DownloadBookManager.ResultCallback() {
				@Override
				public void onResult(boolean success, String message) {
					if(!success){
						showMsg(message);
					}
				}
			}, false);
		}else if (downloadInfo.isComicsBook() || downloadInfo.isAudioBook()) {
			downloadChapter(downloadInfo.getUserId(), downloadInfo.getBookId(),
					downloadInfo.getCid(), downloadInfo.getDownloadType(),false);
		} else {
			// Carries every field DownloadBookManager needs to restart this book, copied from the
			// row.
			GeneralDownloadObject obj = new GeneralDownloadObject();
			obj.setBookId(downloadInfo.getBookId());
			obj.setUserId(downloadInfo.getUserId());
			obj.setDownloadKey(downloadInfo.getGetBookDownloadKey());
			obj.setBookStatus(downloadInfo.getExtra());
			obj.setBookName(downloadInfo.getBookName());
			obj.setDownloadUrl(downloadInfo.getDownloadUrl());
			obj.setBookDetails(downloadInfo.getBookDownloadDetail());
			obj.setFormat(downloadInfo.getFormat());
			try {
				obj.setDownLoadType(Integer.parseInt(downloadInfo.getDownloadBookType()));
			} catch (Exception e) {
				obj.setDownLoadType(0);
			}
			// Maps the row's type to the manager's type: "0" becomes "2", "1" stays "1", "2"
			// becomes "4" with a chapter range, "3" stays "3", and null or empty becomes "". Any
			// other value leaves type null.
			String type = null;
			if (!TextUtils.isEmpty(downloadInfo.getDownloadBookType()) && "0".equals(downloadInfo.getDownloadBookType())) {
				type = "2";
			} else if (!TextUtils.isEmpty(downloadInfo.getDownloadBookType()) && "1".equals(downloadInfo.getDownloadBookType())) {
				type = "1";
			} else if (!TextUtils.isEmpty(downloadInfo.getDownloadBookType()) && "2".equals(downloadInfo.getDownloadBookType())) {
				type = "4";
				String downloadBookKey = downloadInfo.getGetBookDownloadKey();
				if (!TextUtils.isEmpty(downloadBookKey)) {
					// Splits the download key at its first underscore into start and end chapter
					// ids. "100_250" gives start "100" and end "250"; a key without an underscore
					// sets no range.
					int index = downloadBookKey.indexOf("_");
					if (index != -1) {
						String sCid = downloadBookKey.substring(0, index);
						String eCid = downloadBookKey.substring(index + 1, downloadBookKey.length());
						obj.setStartCid(sCid);
						obj.setEndCid(eCid);
					}
				}
			} else if (!TextUtils.isEmpty(downloadInfo.getDownloadBookType()) && "3".equals(downloadInfo.getDownloadBookType())) {
				type = "3";
			} else if (TextUtils.isEmpty(downloadInfo.getDownloadBookType())) {
				type = "";
			}
			DownloadBookManager.getInstance().download(type, obj, new DownloadBookManager.ResultCallback() {
				@Override
				public void onResult(boolean success, String message) {
					// Only a failure that carries a message is shown; silent failures produce no
					// toast.
					if (!success && !TextUtils.isEmpty(message)) {
						ToastUtils.show(message);
					}
				}
			});
		}
	}

	/**
	 * Opens by type: "0" through the bookmark, "-2" through the bookmark or catalog for that book,
	 * and "-1" from a local file. Other types do nothing.
	 */
	private void openDownloadedBook(AllBookDownloadInfo info){
		if (info != null) {
			if ("0".equals(info.getDownloadBookType())) {
				openBookWithMark(info);
			}else if ("-2".equals(info.getDownloadBookType())) {
				openShenMaBook(info);
			}else if ("-1".equals(info.getDownloadBookType())) {
				if (!TextUtils.isEmpty(info.getFilePath())) {
					// Two layouts are tried in order. filePath "/x", bookId "9" and fileName
					// "a.txt" give "/x/9/a.txt" first, then "/x/a.txt". If neither exists the user
					// is told the book was deleted.
					String filePath = info.getFilePath() + "/" + info.getBookId() + "/" + info.getFileName();
					String filePath2 = info.getFilePath() + "/" + info.getFileName();
					if (isFileExist(filePath)) {
						ReadEntryLauncher.openBookByPath(this, filePath, -1);
					} else if (isFileExist(filePath2)){
						ReadEntryLauncher.openBookByPath(this, filePath2, -1);
					} else {
						showMsg("书籍已删除");
					}
				}
			}
		}
	}

	/**
	 * Does nothing when the shelf has no bookmark for the book.
	 */
	private void openBookWithMark(AllBookDownloadInfo info) {
		BookMarkInfo mark = BookshelfManager.getInstance().getBookMark(
				info.getBookId());
		if (mark != null) {
			// A bookmark percent of zero or less is replaced by -1.0f before the reader opens.
			if (mark.getPercent() <= 0) {
				mark.setPercent(-1.0f);
			}
			PrivilegeInfo priInfo = VipInfoManager
					.getInstance()
					.getPrivilegeMap()
					.get(mark.getBookId());
			// The privilege record is used when it is active and not charged, or when its
			// transaction status is 200. Otherwise the book opens without privilege.
			if ((priInfo != null && priInfo.getIsActivity()
					&& !priInfo.isCharge())
					|| (priInfo != null && priInfo.getTransactionInfo()
					.getTransactionStatus() == 200)) {
				ReadEntryLauncher.openBook(this, mark,
						-1, VipInfoManager
								.getInstance()
								.getPrivilegeMap()
								.get(mark.getBookId()));
			} else {
				ReadEntryLauncher.openBookNoPrivilege(this, mark, -1);
			}

		}
	}

	/**
	 * Without a saved bookmark, one is built from the first catalog entry, and its file path is
	 * formed from the book key. Example: key K gives BOOK_DIR + K + "/" + K + suffix. Missing both
	 * bookmark and catalog shows a message instead.
	 */
	private void openShenMaBook(AllBookDownloadInfo info) {
		BookMarkInfo mark = BookshelfManager.getInstance()
				.getShenMaBookMark(info.getAuthorName(), info.getBookName(), AccountUtils.getUserId());
		if (mark == null) {
			List<SMCatalogInfo> cataList = ShenMaCatalogDao.getInstance().getCatalogList(info.getBookName(),
					info.getAuthorName(), 0, 1);
			if (cataList != null && cataList.size() > 0) {
				SMCatalogInfo catalogInfo = cataList.get(0);
				mark = new BookMarkInfo();
				mark.setBookReadByte(0);
				mark.setBookName(info.getBookName());
				mark.setAuthor(info.getAuthorName());
				mark.setChapterId(catalogInfo.getChapterId());
				mark.setChapterName(catalogInfo.getChapterName());
				mark.setCkey(catalogInfo.getContentKey());
				String filePath = AppPaths.BOOK_DIR + CatalogUtils.buildBookKey(info.getBookName(), info.getAuthorName()) + "/"
						+ CatalogUtils.buildBookKey(info.getBookName(), info.getAuthorName()) + DownloadKeyUtils.getFileSuffix();
				mark.setFilePath(filePath);
				mark.setBookType(11);
				mark.setUserId(AccountUtils.getUserId());
			}
		}
		if (mark != null) {
			ReadEntryLauncher.openBookNoPrivilege(this, mark, -1);
		} else {
			showMsg(getString(R.string.download_book_noread_shenma));
		}
	}

	/**
	 * Any exception from building or checking the File counts as "not found".
	 */
	private boolean isFileExist(String filePath) {
		boolean result = false;
		try {
			File file = new File(filePath);
			result = file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean isNetworkAvailable() {
		// A network type of -1 counts as no connection.
		return NetworkTypeHelper.getNetworkType(this) != -1;
	}

	private boolean isDownloadAllowed() {
		return SettingsManager.getInstance().needShowTip(1);
	}

	/**
	 * The network is checked again at confirm time, because the dialog may stay open while
	 * connectivity changes. Only a confirmed start with a network marks tip 1 as shown.
	 */
	private void confirmStartDownload(final AllBookDownloadInfo downloadInfo) {
		DownloadDialogHelper.showConfirmDialog(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isNetworkAvailable()) {
					SettingsManager.getInstance().setTipShown(1);
					startDownload(downloadInfo);
				} else {
					showMsg(getString(R.string.net_error_text));
				}
			}
		});
	}

	@Override
	public void updateDownState(final String uid, final String bid, final int downLoadType,
								final String downLoadKey, final int state, final float percent, boolean refreshDownList) {
		updateDownloadInfo(uid,bid,downLoadType,downLoadKey,state,percent,refreshDownList);
	}

	/**
	 * Finds the child row for a progress report, writes status and percent into it on the calling
	 * thread, and posts the adapter update to the main handler. Returns the matched row, or null.
	 * The force flag is not read.
	 */
	private AllBookDownloadInfo updateDownloadInfo(final String uid, final String bid, final int downLoadType,
													final String downLoadKey, final int state, final float percent, boolean force) {
		AllBookDownloadInfo downloadInfo = null;

		LogUtils.debug(TAG, "监听下载回调状态：uid="+uid+";bid="+bid+";downLoadType="+downLoadType+";downLoadKey="+downLoadKey+";state="
				+state+";percent="+percent);
		// Reports with a negative percent are dropped unless state is 2. Example: state 1 with
		// percent -1 returns null, while state 2 with percent -1 goes on.
		if ((state != 2)
				&& (percent < 0)) {
			return downloadInfo;
		}

		if (downloadInfoList == null || downloadInfoList.isEmpty()){
			return downloadInfo;
		}

		boolean findIt = false;

		loop:for (AllBookDownloadInfo orginInfo : downloadInfoList){
			if (orginInfo != null) {
				List<AllBookDownloadInfo> infoList = orginInfo
						.getChildBookDownloadInfoList();

				if (infoList != null && !infoList.isEmpty()) {
					for (AllBookDownloadInfo info : infoList) {
						// A child matches when its download key equals downLoadKey. For
						// downLoadType 2 it also matches when uid equals the child's book name and
						// bid equals its author name.
						if ((!TextUtils.isEmpty(downLoadKey) && downLoadKey.equals(info.getGetBookDownloadKey())) ||
								(2 == downLoadType && !TextUtils.isEmpty(uid)
								&& uid.equals(info.getBookName())  && !TextUtils.isEmpty(bid)
								&& bid.equals(info.getAuthorName()))){
							findIt = true;
							downloadInfo = info;
							break loop;
						}
					}
				}
			}
		}

		if(findIt) {
			downloadInfo.setDownloadStatus(state);
			downloadInfo.setDownloadPercent(percent);

			LogUtils.debug(TAG, downloadInfo.toString());

			if (batchAdapter != null) {
				final AllBookDownloadInfo finalInfo = downloadInfo;
				AppContextHolder.getInstance().getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						batchAdapter.updateItem(finalInfo);
						// State 1 updates only the row, not the start/stop-all button.
						if (state != 1) {
							updateStartStopButton();
						}
					}
				});
			}
		}

		return downloadInfo;
	}

	@Override
	public void onDownloadStateChanged(final ChapterDownloadTask task) {
		// Handled on the async handler, so updateDownloadInfo's search runs off the UI thread.
		AppContextHolder.getInstance().getAsyncHandler().post(new Runnable() {

			@Override
			public void run() {
				// Download type "2" maps to 0 and anything else maps to 1. The percent is scaled
				// by 100, so 0.42 becomes 42.
				int downType = TextUtils.equals(task.getDownloadType(), "2") ? 0 : 1;
				String uid = task.getUserId();
				String bid = task.getBookId();
				String cid = task.getChapterId();
				String downloadKey = ComicsDownloadUtil.buildDownloadKey(task.getDownloadType(), uid, bid, cid);
				if (AndroidConfig.DEBUG) {
					LogUtils.debug(TAG, "key = " + downloadKey + ", detailStatus = " + task.getStatus()
							+ ", downloadId = " + task.getDownloadId()
							+ ", percent = " + task.getPercent()
							+ ", totalSize = " + task.getTotalSize()
							+ ", filePath = " + task.getFilePath());
				}
				AllBookDownloadInfo info = updateDownloadInfo(uid, bid, downType,
						downloadKey, task.getStatus(), task.getPercent() * 100, false);

				// Audio rows take the task's download id when it differs, so the row's id follows
				// the task's current id.
				if (info != null && info.isAudioBook() && info.getId() != task.getDownloadId()) {
					long oldChapterId = info.getId();
					long newChapterId = task.getDownloadId();
					// 更新chapterId
					info.setId(newChapterId);
					if (AndroidConfig.DEBUG) {
						LogUtils.error(TAG, "audio chapter ID updated: downloadKey:" + downloadKey
								+ ", old ID: " + oldChapterId
								+ ", new ID: " + newChapterId);
					}
				}
			}
		});
	}

	/**
	 * Adds a chapter row for a book, creating the book's group first when no group has that book
	 * id. A chapter whose cid is already under the group is ignored, so a repeated report adds
	 * nothing. Size comes from the catalog's chapter word count, or 0 when the catalog has no
	 * entry.
	 */
	private void addDownloadInfo(DownloadChapterInfo chapterInfo, DownloadState.State state,
								 float percent) {
		if (chapterInfo == null) {
			return;
		}

		String uid = chapterInfo.getUid();
		String bid = chapterInfo.getBid();
		String cid = chapterInfo.getCid();
		String bookName = chapterInfo.getBookName();
		String download_url = chapterInfo.getUrl();
		String downloadType = chapterInfo.getType();
		long createTime = chapterInfo.getCreateTime();


		long id = chapterInfo.getId();

		BookCatalogBean bookCatalogBean = BookCatalogDataHelper
				.getInstance().getBookCatalogBeanByCid(
						uid, bid, "", cid);
		long bookTotalSize;
		if (bookCatalogBean != null) {
			bookTotalSize = bookCatalogBean.getChapterWordCount();
		} else {
			bookTotalSize = 0;
		}
		int statusCode = ComicsDownloadUtil.getStateCode(state);

		AllBookDownloadInfo groupInfo = null;
		if (downloadInfoList == null) {
			downloadInfoList = Collections.synchronizedList(
					new ArrayList<AllBookDownloadInfo>());
		}
		// Search, insert and sort all hold the list's lock, keeping them atomic against other code
		// that locks the same list.
		synchronized (downloadInfoList) {

		    for(AllBookDownloadInfo tmp :downloadInfoList){
		        if (TextUtils.equals(tmp.getBookId(), bid)) {
		            groupInfo = tmp;
		            break;
		        }
		    }

		    if (groupInfo != null) {
				for (AllBookDownloadInfo tmp : groupInfo.getChildBookDownloadInfoList()) {
					if (TextUtils.equals(tmp.getCid(), cid)) {
						return;
					}
				}
			} else {
				groupInfo = new AllBookDownloadInfo();
				groupInfo.setUserId(uid);
				groupInfo.setBookId(bid);
				groupInfo.setDownloadStatus(statusCode);
				groupInfo.setBookName(bookName);
				groupInfo.setDownloadBookType("0");
				groupInfo.setDownloadUrl(download_url);
				groupInfo.setDownloadType(downloadType);
				groupInfo.setDownloadPercent(percent);
				groupInfo.setFileTotalSize(bookTotalSize);
                groupInfo.setCreateTime(createTime);
				groupInfo.setFormat("1");
				downloadInfoList.add(groupInfo);
			}

		AllBookDownloadInfo childInfo = new AllBookDownloadInfo();
			childInfo.setUserId(uid);
			childInfo.setBookId(bid);
			childInfo.setCid(cid);
			childInfo.setBookName(bookName);
			childInfo.setDownloadUrl(download_url);
			childInfo.setBookDownloadDetail(chapterInfo.getDownloadDetail());
			childInfo.setDownloadStatus(statusCode);
			childInfo.setDownloadPercent(percent);
			childInfo.setDownloadBookType("0");
			childInfo.setDownloadType(downloadType);
			childInfo.setGetBookDownloadKey(chapterInfo.getKey());
			childInfo.setCreateTime(createTime);
			childInfo.setFileTotalSize(bookTotalSize);
			childInfo.setId(id);
			childInfo.setFormat("1");
			groupInfo.getChildBookDownloadInfoList().add(childInfo);

		// Re-sorted after every insert so the new child lands in the same order a full reload
		// would give.
		sortDownloadInfos(downloadInfoList);

		if (batchAdapter != null) {
			// The adapter is updated on the list view's thread; before the first bind,
			// batchAdapter is null and only the data changes.
			downloadListView.post(new Runnable() {

				@Override
				public void run() {
					batchAdapter.setData(downloadInfoList);
				}
			});
		}
		}
	}

	@Override
	public View getHeaderView() {
		return headerGroupView;
	}

	@Override
	public void updateHeaderView(View headerView, int groupPosition) {
		boolean isExpand = downloadListView.isGroupExpanded(groupPosition);
		boolean isOpenSplitLine;

		// Every group except the first shows the split line above its pinned header.
		isOpenSplitLine = (groupPosition != 0);
		boolean bSelectShow = batchAdapter
				.isEditable();
		BookDownGroupView.OnGroupClickListener onGroupClickListener = batchAdapter
				.getOnGroupClickListener();
		AllBookDownloadInfo group = (AllBookDownloadInfo) batchAdapter.getGroup(groupPosition);
		// Binding the pinned header with the adapter's own click listener and edit flag keeps it
		// behaving like the group row it covers.
		headerGroupView.bind(group, onGroupClickListener, isExpand, isOpenSplitLine, bSelectShow);
	}

	@Override
	public void onCancelEditClick() {
		super.onCancelEditClick();
		endEdit();
	}

	@Override
	public void beginEdit() {
		// Edit mode is not entered on an empty list. Groups are collapsed and the start/stop-all
		// button is hidden for the duration.
		if (!downloadInfoList.isEmpty()) {
			openContextActionBar(false);

			for (int i = 0; i < downloadListView.getCount(); i++) {
				if (downloadListView.isGroupExpanded(i)) {
					downloadListView.collapseGroup(i);
				}
			}
			startStopAllButton.setVisibility(View.GONE);
			updateDeleteButton(batchAdapter
					.getSelectedList().size());
			setActionButtonEnabled(
					!batchAdapter
							.getSelectedList().isEmpty());
			StatisticsAgent.onEvent("BookDownloadManagerActivity", "bdm_c_dm");
		}
	}

	@Override
	public void endEdit() {
		super.endEdit();
		headerGroupView.setVisibility(View.VISIBLE);
		// Visibility comes back from hasDownloads as set by the last load, not from the list's
		// current contents.
		startStopAllButton.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void deleteSelectedDownloads() {
		// Deletes the adapter's current selection on a worker thread. The final UI step leaves
		// edit mode and runs the full load again, which starts its own task chain.
		mTaskManager = new TaskManager(CommonUtils.getTaskName("delete_download_book_data"));
		mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {

			@Override
			public TaskData onExecute(TaskData taskData) {
				showTransparentLoadingView("");
				return taskData;
			}
		}).addTask(new Task(Task.RunningStatus.WORK_THREAD) {

					@Override
					public TaskData onExecute(TaskData taskData) {
						BatchDownloadHelper.deleteDownloads(batchAdapter
								.getSelectedList());
						return taskData;
					}
				}).addTask(new Task(Task.RunningStatus.UI_THREAD) {

					@Override
					public TaskData onExecute(TaskData taskData) {
						dismissLoadingView();
						endEdit();
						loadDownloadData();
						return taskData;
					}
				}).execute();
	}

	@Override
	public void onActionButtonClicked(View view) {
		super.onActionButtonClicked(view);
		StatisticsAgent.onEvent("BookDownloadManagerActivity", "bdm_c_bd");
	}

	@Override
	public void onSelectedAllClicked(boolean selectAll) {
		batchAdapter.selectAll(selectAll);
		updateDeleteButton(batchAdapter.getSelectedList().size());
		setActionButtonEnabled(!batchAdapter.getSelectedList().isEmpty());
		setActionButtonEnabled(batchAdapter.hasSelected());
		downloadListView.refreshHeader();
	}

	@Override
	protected void onEditableChanged(boolean isEditable) {
		// Selection is cleared whenever edit mode changes, so a later edit session never starts
		// with old selections. The skin entry is hidden while editing.
		batchAdapter.setEditable(isEditable);
		batchAdapter.selectAll(false);
		downloadListView.refreshHeader();

		if (skinDownloadedView != null) {
			skinDownloadedView.setVisibility(isEditable ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected List<?> getEditableList() {
		// Returns the live list, not a copy, so the base class sees later reloads only after this
		// field is replaced.
		return downloadInfoList;
	}

	@Override
	protected String getDeleteTitle() {
		return getString(R.string.book_download_manager_delete_title);
	}

	@Override
	protected String getDeleteMessage() {
		return getString(R.string.book_download_manager_delete_massage);
	}

	@Override
	protected String getCancelText() {
		return getString(R.string.cancel);
	}

	@Override
	protected String getConfirmText() {
		return getString(R.string.confirm);
	}

}
