/*
 * Connects the reader screen to the app's data, storage, share and navigation code. onInit builds
 * a fresh ReadCoreImpl core, a UiHandler that calls back into handleMessage, a single-thread
 * executor for ShenMa catalog loads, and a source handler chosen by the book; onDestroy shuts
 * these down, unregisters catalog listeners, clears caches and nulls the context and listeners.
 * onInit has to run first, because the handler, core and executor used by the other methods exist
 * only after it. Chapter requests run as a worker-thread task followed by a UI-thread task. Error
 * dialogs post delayed messages that handleMessage turns into browser launches or a reader close.
 * Screen work goes through getContext, which yields null once the activity is finishing or after
 * onDestroy.
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.activity.bookshelf.data.BookshelfRefreshEvent;
import com.norveza.android.net.NetResponse;
import com.norveza.android.task.Task;
import com.norveza.android.task.TaskData;
import com.norveza.android.task.TaskManager;
import com.norveza.android.ui.NetImageView;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.utils.CacheDirUtils;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.android.utils.ImageUtils;
import com.norveza.android.utils.event.EventBus;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.UiHandler;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.comment.CatchBookInfoTask;
import com.norveza.comment.CommentDialogActivity;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.BookMarkSaver;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.share.PlatformConfig;
import com.norveza.controller.share.callback.ShareCallback;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterInfoBean;
import com.norveza.core.bean.ChapterRequest;
import com.norveza.core.reader.ReadCore;
import com.norveza.core.reader.ReadCoreImpl;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.dao.impl.ShenMaCatalogDao;
import com.norveza.database.model.SMCatalogInfo;
import com.norveza.developer.DebugUtils;
import com.norveza.download.database.GeneralDownloadObject;
import com.norveza.download.utils.DownloadKeyUtils;
import com.norveza.model.download.CatalogManager;
import com.norveza.model.download.DownloadBookManager;
import com.norveza.model.download.ShenMaChapterManager;
import com.norveza.model.download.SoftConfigSpUtils;
import com.norveza.monthlyticket.trigger.TicketTriggerManager;
import com.norveza.net.transaction.CheckPushAppTransation;
import com.norveza.payment.presenter.AudioFreeBatchPresenter;
import com.norveza.service.share.ShareAgent;
import com.norveza.service.share.Y4BookShareAgent;
import com.norveza.service.share.digest.DigestShareBuilder;
import com.norveza.cache.BookInfoCache;
import com.norveza.common.Logger;
import com.norveza.y4.audio.AudioHelper;
import com.norveza.y4.audio.download.AudioDownloadCallback;
import com.norveza.y4.chapter.ChapterDownloadInfo;
import com.norveza.y4.comics.ComicsHelper;
import com.norveza.y4.comics.beans.ComicsPicInfo;
import com.norveza.y4.common.utils.BookTypeUtils;
import com.norveza.y4.download.manager.ReadDownloadManager;
import com.norveza.y4.listener.ReadAutoPayListener;
import com.norveza.y4.listener.ReadCloseListener;
import com.norveza.y4.listener.ReadDataListener;
import com.norveza.y4.model.domain.ChapterItem;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4BookInfo;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.domain.Y4ChapterInfo;
import com.norveza.y4.model.service.DataCallback;
import com.norveza.y4.model.service.ImageDownloadCallback;
import com.norveza.y4.source.BookSourceHandlerFactory;
import com.norveza.y4.source.SourceDataHandler;
import com.norveza.y4.view.BookClosedDialog;
import com.norveza.y4.view.opengl.TextureUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the handler callback so the UiHandler created in onInit delivers its messages to
 * handleMessage on the UI thread, alongside the reader's data-listener contract.
 */
public class NorvezaReadDataListenerImpl implements UiHandler.HandlerCallback, ReadDataListener {
	public static final String TAG = "NorvezaReadDataListenerImpl";
	/**
	 * 从推荐页返回后结束阅读界面
	 */
	public static final int REQUESTCODE_RECOMMEND = 1001;
	private static final long serialVersionUID = 743612371L;
	// 消息标识
	private static final int MSG_FINISH_ACTIVITY = 101;
	/**
	 * Sent by the not-found dialog with the book name in obj; handling opens a browser search and
	 * then closes the reader.
	 */
	private static final int MSG_SEARCH_BOOK = 102;
	/**
	 * Sent by the closed-book dialog with the Y4BookInfo in obj and arg1 set to 1 for a forced
	 * close or 2 otherwise; only 1 also closes the reader.
	 */
	private static final int MSG_SIMILAR_BOOK = 103;
	/** 结束Activity延时 */
	private static final int FINISH_ACTIVITY_DELAY = 120;
	/** OpenGL标准耗时默认值 */
	private static final int DEFAULT_OPENGL_STANDARD_TIME = 20;
	/** 书籍找不到 */
	private static final int BOOK_ERROR_NOT_FOUND = 0;
	/** 普通关闭类型的书籍错误 */
	private static final int BOOK_ERROR_CLOSED = 1;
	/** 强制关闭书籍时错误 */
	private static final int BOOK_ERROR_CLOSED_FORCED = 2;
	/** 初始化核心时上下文环境 */
	private Context mContext;
	/** UI线程消息处理器 */
	private Handler mHandler;
	/** 与核心层交互的桥梁 */
	private ReadCore iCore;
	/** 自动购买监听器 */
	private ReadAutoPayListener mReadAutoPayListener;
	/** 阅读页关闭监听器 */
	private ReadCloseListener mReadCloseListener;
	/** 各源数据处理者 */
	private SourceDataHandler mBookSourceHandler;
	/** The catalog rows read around the current chapter for prefetching: the one before, it, and three after. */
	private static final int PREFETCH_CHAPTER_COUNT = 5;
	/** 线程池 */
	private ExecutorService mSingleExecutor = null;
	/**
	 * Set by initOpenGLUpdateVersion from soft config; it is 0 when the config key is absent.
	 */
	public int mOpenGLUpdateFlag;

	@Override
	public void onInit(Context context, Y4BookInfo bookInfo) {
		mContext = context;
		// A new core is built on every init, and the CoreDataListener is bound to this book and
		// this core.
		iCore = new ReadCoreImpl();
		iCore.setDataListener(new CoreDataListener(bookInfo, iCore));
		mHandler = new UiHandler(this);
		// A previous executor is stopped with shutdownNow, which interrupts a running catalog task
		// and drops queued ones, so a repeated onInit leaves only one worker thread.
		if (mSingleExecutor != null) {
			mSingleExecutor.shutdownNow();
		}
		mSingleExecutor = Executors.newSingleThreadExecutor();
		// On re-initialisation, the previous source handler is destroyed before it is replaced, so
		// neither its download listener nor its worker threads stay behind.
		if (mBookSourceHandler != null) {
			mBookSourceHandler.onDestroy();
		}
		mBookSourceHandler = BookSourceHandlerFactory.create(bookInfo, iCore);
	}

	@Override
	public void setReadAutoPayListener(ReadAutoPayListener readAutoPayListener) {
		// Kept until onDestroy; used by getChapterInfo when a chapter comes back with type "-8".
		mReadAutoPayListener = readAutoPayListener;
	}

	@Override
	public void setReadCloseListener(ReadCloseListener readCloseListener) {
		// Invoked for MSG_FINISH_ACTIVITY, after a search or forced similar-book launch, and when
		// the recommend screen returns; each call site checks for null first.
		mReadCloseListener = readCloseListener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Posted with FINISH_ACTIVITY_DELAY (120 ms) by the dialog listeners; it does nothing once
		// onDestroy has cleared the close listener.
		case MSG_FINISH_ACTIVITY:
			if (mReadCloseListener != null) {
				mReadCloseListener.finishActivity();
			}
			break;
		case MSG_SEARCH_BOOK: {
			// getContext returns null while the activity is finishing or after onDestroy, so no
			// browser is opened in that case.
			Context context = getContext();
			if (context != null) {
				// obj is the book name set in showBookNotFoundDialog; it becomes the search query.
				String catalogName = (String) msg.obj;
				String url = NorvezaUrls.buildSearchUrl(catalogName);
				BrowserParams launchParams = new BrowserParams();
				launchParams.setUrl(url);
				launchParams.setTitle(context.getString(R.string.app_name));
				launchParams.setMenuMode("1");
				BrowserActivity.open(context, launchParams);
				if (mReadCloseListener != null) {
					mReadCloseListener.finishActivity();
				}
			}
			break;
		}
		case MSG_SIMILAR_BOOK: {
			Context context = getContext();
			if (context != null) {
				Y4BookInfo bookInfo = (Y4BookInfo) msg.obj;
				// Audio books get a fixed similar-audio URL without menu mode. Other books get a
				// URL built from their author and name.
				if (BookTypeUtils.isAudioSubType(bookInfo.getBookSubType())) {
					String url = NorvezaUrls.getSimilarAudioUrl();
					BrowserParams launchParams = new BrowserParams();
					launchParams.setUrl(url);
					launchParams.setTitle(context.getString(R.string.title_audio_similar_book));
					BrowserActivity.open(context, launchParams);
				} else {
					String url = NorvezaUrls.getSimilarBookUrl(bookInfo.getBookAuthor(), bookInfo.getBookName());
					BrowserParams launchParams = new BrowserParams();
					launchParams.setUrl(url);
					launchParams.setTitle(context.getString(R.string.title_similar_book));
					launchParams.setMenuMode("1");
					BrowserActivity.open(context, launchParams);
				}
				// arg1 is 1 only for a forced close (see showBookClosedDialog); for a normal close
				// the reader stays open beneath the browser.
				if (msg.arg1 == 1) {
					// 禁止此书阅读时，同时退出阅读界面
					if (mReadCloseListener != null) {
						mReadCloseListener.finishActivity();
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onDestroy(Y4BookInfo bookInfo) {
		// After shutdown the field is nulled, so later getCatalogList calls and the ShenMa
		// listeners' callbacks stop scheduling CatalogLoadTask.
		if (mSingleExecutor != null) {
			mSingleExecutor.shutdownNow();
			mSingleExecutor = null;
		}
		ImageUtils.clearImageCache();
		// Removes the catalog hooks, including the ShenMa load and change listeners set in
		// registerCatalogListeners, so they no longer reach this instance.
		BookCatalogDataHelper.getInstance().unRegisterCataLogListener();
		BookCatalogDataHelper.getInstance().unRegisterCatalogActivity();
		ShenMaCatalogDao.getInstance().unRegisterCatalogChangerListener();
		ShenMaCatalogDao.getInstance().setsMaCatalogListener(null);
		BookCatalogDataHelper.getInstance().clearCache();

		BookInfoCache.getInstance().clearCache();
		// A null book skips only the deleted-catalog cleanup; the rest of the teardown still runs.
		if(null != bookInfo) {
			CatalogManager.clearDeletedBookCatalog(bookInfo.getUserID(), bookInfo.getBookID());
		}
		// 关闭Y4后推送一次PUSH
		if (CheckPushAppTransation.getInstance().needCheck()) {
			CheckPushAppTransation.getInstance().checkPushApp();
		}
		// The source handler and the image loader are destroyed here but are not replaced. Calling
		// onInit again creates a new source handler, but downloadImgs keeps the old loader.
		if (mBookSourceHandler != null) {
			mBookSourceHandler.onDestroy();
		}
		if (mChapterImageLoad != null) {
			mChapterImageLoad.onDestroy();
		}

		// With mContext null, getContext returns null, so later toasts, dialogs and browser
		// launches are skipped. With the listeners null, finish messages that are still queued do
		// nothing.
		mContext = null;
		mReadAutoPayListener = null;
		mReadCloseListener = null;
	}

	@Override
	public void onInitError(Activity activity) {
		// Sends the user to the bookshelf tab and then finishes the reader activity.
		MainActivity.openTab(activity, "tag_bookshelf");
		activity.finish();
	}

	@Override
	public void getChapterInfo(final Y4BookInfo bookInfo, final Y4ChapterInfo chapterInfo,
			final ChapterInfoCallback chapterInfoCallback, final boolean autoBuy, final boolean retryRequest) {
		if (bookInfo == null) {
			return;
		}
		// A new TaskManager is built per call. The worker task fetches and converts the chapter
		// and stores it as results[0] in TaskData; the UI task reads it back from there.
		final TaskManager mChapterInfoTaskManager = new TaskManager(CommonUtils.getTaskName("request_chapter_info"), true);
		mChapterInfoTaskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskData onExecute(TaskData data) {
				LogUtils.debug(TAG, "mChapterInfoTaskManager iCore.getChapterContent thread:" + Thread.currentThread());
				Y4ChapterInfo y4ChapterInfo;
				// ShenMa books are read through ShenMaChapterManager, keyed by name, author, cid,
				// oid and content key. The autoBuy and retry flags and the prefetch step apply
				// only to the other branch.
				if (BookTypeUtils.isShenMaType(bookInfo.getBookType())) {
					ChapterInfoBean chapterInfoBean = ShenMaChapterManager.getInstance().getCurChapterInfo(bookInfo.getBookName(),
							bookInfo.getBookAuthor(), chapterInfo.getCid(), chapterInfo.getOid(),
							chapterInfo.getContentKey());

					y4ChapterInfo = ChapterInfoConverter.convertChapterInfo(bookInfo.getBookType(),
							bookInfo.getBookSubType(), chapterInfoBean);
				} else {
					// The request carries the app context, the user, book and source ids, the
					// chapter cid and the book's need-buy flag; autoBuy and retryRequest are added
					// next.
					ChapterRequest request = new ChapterRequest(NorvezaApplication.getContext(), bookInfo.getUserID(),
							bookInfo.getBookID(), bookInfo.getSourceID(), chapterInfo.getCid(), bookInfo.isNeedBuy());
					request.setAutoBuy(autoBuy);
					request.setRetryRequest(retryRequest);
					ChapterInfoBean chapterInfoBean = iCore.getChapterContent(request);
					y4ChapterInfo = ChapterInfoConverter.convertChapterInfo(bookInfo.getBookType(),
							bookInfo.getBookSubType(), chapterInfoBean);
					// Runs on the worker thread after the fetch, so queueing chapters around this
					// one never blocks the UI.
					prefetchChapters(bookInfo, chapterInfoBean);
				}
				data.setResults(new Object[] { y4ChapterInfo });
				return data;
			}

		}).addTask(new Task(Task.RunningStatus.UI_THREAD) {
			@SuppressWarnings("deprecation")
			@Override
			public TaskData onExecute(TaskData data) {
				LogUtils.debug(TAG, "mChapterInfoTaskManager UI_THREAD");
				Object[] results = data.getResults();
				// Defaults to an empty Y4ChapterInfo when the worker gave no results, so the
				// checks below and the callback still get an object.
				Y4ChapterInfo chapter = new Y4ChapterInfo();
				if ((results != null) && (results.length > 0)) {
					chapter = (Y4ChapterInfo) results[0];
				}
				// These checks are separate ifs, not a chain, so each type code that matches
				// triggers its action: "20" shows the normal close dialog, "-8" reports the
				// auto-buy limit, and "21" shows the forced close dialog.
				if ("20".equals(chapter.getChapterType())) {
					onBookTypeError(bookInfo, BOOK_ERROR_CLOSED);
				}
				if ("-8".equals(chapter.getChapterType())) {
					if (mReadAutoPayListener != null) {
						mReadAutoPayListener.onReadAutoBuyReachLimit();
					}
				}
				if ("21".equals(chapter.getChapterType())) { // 书籍被禁止阅读
					onBookTypeError(bookInfo, BOOK_ERROR_CLOSED_FORCED);
				}
				// Audio books also treat chapter type 20301 as a forced close.
				if (BookTypeUtils.isAudioSubType(bookInfo.getBookSubType())
						&& TextUtils.equals(String.valueOf(20301), chapter.getChapterType())) {// 音频书籍禁止阅读
					onBookTypeError(bookInfo, BOOK_ERROR_CLOSED_FORCED);
				}

				// For audio books with type 20, 21 or 20301, the content is nulled before the
				// callback, so nothing from a closed chapter reaches the player.
				if (BookTypeUtils.isAudioSubType(bookInfo.getBookSubType())
						&& ("20".equals(chapter.getChapterType()) || "21".equals(chapter.getChapterType()) 
								|| TextUtils.equals(String.valueOf(20301), chapter.getChapterType()))) {
					// 音频书籍，对于20，21，20301类型清空章节内容
					chapter.setChapterContent(null);
				}
				LogUtils.debug(TAG, "mChapterInfoTaskManager before onChapterLoaded");
				if (chapterInfoCallback != null) {
					LogUtils.debug(TAG, "mChapterInfoTaskManager onChapterLoaded");
					chapterInfoCallback.onChapterLoaded(chapter);
				}
				return data;
			}
		}).execute();
	}

	/**
	 * Hands the catalog rows around the chapter just read (the one before it and the next few) to
	 * the source handler, which queues for download those that may be read.
	 */
	private void prefetchChapters(Y4BookInfo bookInfo, ChapterInfoBean chapter) {
		// The field is read once into a local, so the same handler is used for the whole method
		// even if onInit or onDestroy changes the field meanwhile.
		SourceDataHandler handler = mBookSourceHandler;
		// An oid of zero or less skips prefetching, because the catalog window starts at oid - 1.
		if (handler == null || chapter == null || chapter.getCurChapterOid() <= 0) {
			return;
		}
		// Asks for PREFETCH_CHAPTER_COUNT rows starting at oid - 1. For example, a current oid of
		// 10 requests 5 rows starting at index 9.
		List<BookCatalogBean> around = handler.getBookCatalogListFromChapterIndex(bookInfo.getUserID(),
				bookInfo.getBookID(), bookInfo.getSourceID(), chapter.getCurChapterOid() - 1, PREFETCH_CHAPTER_COUNT);
		// The current chapter is found by cid inside the returned rows, and its position is passed
		// to the handler. If the cid is not among them, or the list is null, nothing is
		// prefetched.
		for (int i = 0; around != null && i < around.size(); i++) {
			if (TextUtils.equals(around.get(i).getChapterId(), chapter.getCurChapterCid())) {
				handler.prefetchChapters(around, i);
				handler.onChaptersLoaded(around, i);
				return;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void getReadHeadChapterInfo(final Y4BookInfo bookInfo, final ChapterInfoCallback chapterInfoCallback) {
		if (bookInfo == null) {
			return;
		}
		// Follows the same two-step pattern as getChapterInfo. The difference is that the worker
		// returns the raw bean, and the UI task converts it using the book's current chapter cid.
		// There are no chapter-type checks and no prefetch.
		final TaskManager mChapterInfoTaskManager = new TaskManager(
				CommonUtils.getTaskName("request_read_head_chapter_info"), true);
		mChapterInfoTaskManager
				.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
					@Override
					public TaskData onExecute(TaskData data) {
						LogUtils.debug(TAG, "getReadHeadChapterInfo mChapterInfoTaskManager iCore.getReadHeadChapterContent");
						// Depends on bookInfo.getCurChapter() being non-null.
						ChapterRequest request = new ChapterRequest(NorvezaApplication.getContext(),
								bookInfo.getUserID(), bookInfo.getBookID(), bookInfo.getSourceID(), bookInfo
										.getCurChapter().getCid(), bookInfo.isNeedBuy());
						ChapterInfoBean chapterInfoBean = iCore.getHeadChapterContent(request);
						data.setResults(new Object[] { chapterInfoBean });
						return data;
					}
				}).addTask(new Task(Task.RunningStatus.UI_THREAD) {
					@Override
					public TaskData onExecute(TaskData data) {
						LogUtils.debug(TAG, "getReadHeadChapterInfo mChapterInfoTaskManager UI_THREAD");
						Object[] results = data.getResults();
						Y4ChapterInfo chapter = new Y4ChapterInfo();
						if ((results != null) && (results.length > 0)) {
							ChapterInfoBean chapterInfoBean = (ChapterInfoBean) results[0];
							chapter = ChapterInfoConverter.convertChapterInfo(bookInfo.getBookType(),
									bookInfo.getBookSubType(), chapterInfoBean);
						}
						LogUtils.debug(TAG, "getReadHeadChapterInfo mChapterInfoTaskManager before onChapterLoaded");
						if (chapterInfoCallback != null) {
							LogUtils.debug(TAG, "getReadHeadChapterInfo mChapterInfoTaskManager onChapterLoaded");
							chapterInfoCallback.onChapterLoaded(chapter);
						}
						return data;
					}
				}).execute();
	}

	@Override
	public void saveBookMarkInfo(Y4BookInfo bookInfo, boolean hasAddShelf) {
		// The log line dereferences getCurChapter(), so the book must have a current chapter
		// before this is called.
		LogUtils.debug(TAG, "saveBookInfo:"
                + "bookName=" + bookInfo.getBookName()
                + ",authorName=" + bookInfo.getBookAuthor()
                + ",chapterId=" + bookInfo.getCurChapter().getCid()
                + ",itemIndex=" + bookInfo.getCurChapter().getOid()
				+ ",contentKey=" + bookInfo.getCurChapter().getContentKey());
		BookMarkSaver.saveBookMark(bookInfo);
		// A bookshelf refresh event is posted only when the caller reports the book as added to
		// the shelf; the bookmark itself is always saved.
		if (hasAddShelf) {
			// 发送消息通知刷新书架
			BookshelfRefreshEvent event = new BookshelfRefreshEvent();
			event.needRefresh = true;
			EventBus.post(event);
		}
	}

	@Override
	public boolean isBookMarkExist(String bookName) {
		// The lookup is by book name alone.
		return BookshelfManager.getInstance().findBookMark(bookName) != null;
	}

	@Override
	public Y4BookInfo getBookInfo(Y4BookInfo bookInfo, String bookId) {
		// Uses the current account's user id and an empty source id. The passed bookInfo is filled
		// in place and returned as is.
		String userId = AccountManager.getInstance().getCurrentAccount()
				.getUserId();
		BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
		ChapterInfoConverter.fillBookInfo(bookInfo, bookInfoBean);
		return bookInfo;
	}

    @Override
    public void onNoMoreNextChapter(Context context, boolean reachedEnd, Y4BookInfo bookInfo) {
        // At the real end of the book only a toast is shown. Otherwise the recommend screen is
        // opened, but only when the context is an Activity.
        if (reachedEnd) {
            showToast(R.string.unfind_next_chapter);
        } else {
            Activity activity = null;
            if ((context != null) && (context instanceof Activity)) {
                activity = (Activity) context;
            }
            if (activity != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // These extras describe the current book to BookRecommendActivity: type, id, name,
                // author, state, cover, reward and ticket states, sub type and description.
                bundle.putInt("booktype", bookInfo.getBookType());
                bundle.putString("bookId", bookInfo.getBookID());
                bundle.putString("bookName", bookInfo.getBookName());
                bundle.putString("author", bookInfo.getBookAuthor());
                bundle.putString("bookstate", bookInfo.getBookSerializeState());
                bundle.putString("bookcoverUrl", bookInfo.getImageUrl());
                bundle.putInt("rewardState", bookInfo.getRewardState());
                bundle.putInt("recommendTicketState", bookInfo.getRecommendTicketState());
                bundle.putInt("monthTicketState", bookInfo.getMonthTicketState());
                bundle.putInt("bookSubType", bookInfo.getBookSubType());
                bundle.putString("bookDesc", bookInfo.getBookDesc());
                intent.putExtras(bundle);
                intent.setClass(activity, BookRecommendActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The result comes back under REQUESTCODE_RECOMMEND, and onActivityResult closes
                // the reader for any result code.
                activity.startActivityForResult(intent, REQUESTCODE_RECOMMEND);
                activity.overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out);
                Logger.put("startActvity", new WeakReference<Activity>(activity));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUESTCODE_RECOMMEND is acted on; resultCode and data are not read.
        switch (requestCode) {
        case REQUESTCODE_RECOMMEND:
            if (mReadCloseListener != null) {
                mReadCloseListener.finishActivity();
            }
            break;

        default:
            break;
        }
    }

	@Override
	public void onBookTypeError(Y4BookInfo bookInfo, int errorType) {
		// Error types 0, 1 and 2 map to not found, normal close and forced close. Any other value,
		// or a finishing activity, shows nothing.
		Context context = getContext();
		if (context != null) {
			if (errorType == BOOK_ERROR_NOT_FOUND) {// 找不到这本书
				showBookNotFoundDialog(context, bookInfo);
			} else if (BOOK_ERROR_CLOSED == errorType) {// 正常关闭书籍
				showBookClosedDialog(context, bookInfo, false);
			} else if (BOOK_ERROR_CLOSED_FORCED == errorType) {// 禁止此书阅读
				showBookClosedDialog(context, bookInfo, true);
			}
		}
	}

	/**
	 * 找不到这本书的提示
	 */
	private void showBookNotFoundDialog(Context context, final Y4BookInfo bookInfo) {

		// The dialog is neither cancelable nor closed by outside touches. Close finishes the
		// reader and search opens a browser search; both go through delayed handler messages.
		new AlertDialog2.AlertDialogBuilder(context).setCancelable(false).setCanceledOnTouchOutside(false)
				.setMessage(context.getResources().getString(R.string.bag_book_dialog_msg)).setGravity(Gravity.CENTER)

				.setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, FINISH_ACTIVITY_DELAY);
					}
				})

				.setNegativeButton(context.getResources().getString(R.string.search_this_book), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_SEARCH_BOOK;
						msg.obj = bookInfo.getBookName();
						mHandler.sendMessageDelayed(msg, FINISH_ACTIVITY_DELAY);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, FINISH_ACTIVITY_DELAY);
					}
				}).show();
	}

	@Override
	public void hideReadCloseDialog() {
		// Dismisses only the dialog held in mBookClosedDialog, and only while it is showing.
		if (mBookClosedDialog != null && mBookClosedDialog.isShowing()) {
			mBookClosedDialog.dismiss();
		}
	}

	@Override
	public void onNormalChapterChanged(String userId, String bookId, String chapterId) {
		// Data is appended only when the book and chapter ids are present and the ticket trigger
		// asks for it; an empty user id is replaced by the default user id.
		if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId) && TicketTriggerManager.isNeedToTriggerAppendData(2)) {
			TicketTriggerManager.appendTriggerData(TextUtils.isEmpty(userId) ? AccountUtils.getDefaultUserId() : userId, bookId, chapterId);
		}
	}

	@Override
	public boolean isNeedDealNormalChapterChanged() {
		return TicketTriggerManager.isNeedToTriggerAppendData(2);
	}

    /**
     * Remembers the last closed-book dialog, so that showBookClosedDialog can avoid stacking a
     * second one and hideReadCloseDialog can dismiss it.
     */
    private BookClosedDialog mBookClosedDialog;

	/**
	 * 显示书籍关闭对话框
	 */
	private void showBookClosedDialog(Context context, final Y4BookInfo bookInfo, final boolean isClosedForced) {
		// While a closed-book dialog is showing, a new request is ignored, even if it asks for a
		// forced close when the shown one is normal.
		if (mBookClosedDialog != null && mBookClosedDialog.isShowing()) {
			return;
		}
		mBookClosedDialog = new BookClosedDialog(context, bookInfo);
		mBookClosedDialog.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBookClosedDialog.dismiss();
				// Only a forced close finishes the reader when the dialog's close button is used;
				// a normal close just dismisses the dialog.
				if (isClosedForced) { // 禁止此书得阅读,点击后退出阅读界面
					mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, FINISH_ACTIVITY_DELAY);
				}
			}
		});

		mBookClosedDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBookClosedDialog.dismiss();
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_SIMILAR_BOOK;
				msg.obj = bookInfo;
				// 1 marks a forced close, so handleMessage also finishes the reader after opening
				// the similar-book page; 2 leaves the reader open.
				msg.arg1 = isClosedForced ? 1 : 2;
				mHandler.sendMessageDelayed(msg, FINISH_ACTIVITY_DELAY);
				StatisticsAgent.onEvent("ReadActivity", "r_c_d_s");
			}
		});

		mBookClosedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (isClosedForced) { // 禁止此书得阅读,点击后退出阅读界面
					mHandler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, FINISH_ACTIVITY_DELAY);
				}
			}
		});
		// 当为音频书籍时，弹出的弹框文案需特殊处理
		if (BookTypeUtils.isAudioSubType(bookInfo.getBookSubType())) {
			mBookClosedDialog.setPositiveButtonText(R.string.book_close_dialog_positive_text);
		}
		mBookClosedDialog.show();
		StatisticsAgent.onEvent("ReadActivity", "r_s_c_d");
	}

	@Override
	public void onNoMorePreChapter(boolean reachedEnd) {
		// The same toast is shown whether or not reachedEnd is set.
		showToast(R.string.unfind_pre_chapter);
	}

	@Override
	public void onLoadingCatalog() {
		showToast(R.string.bookContentMenuOptionDisable);
	}

	/**
	 * 通过资源标识弹出一个Toast
	 * 
	 * @param resId
	 */
	private void showToast(int resId) {
		// Silently skips the toast when getContext is null.
		Context context = getContext();
		if (context != null) {
			ToastUtils.showToast(context.getString(resId));
		}
	}

	@Override
	public void getCatalogList(final Y4BookInfo bookInfo, final CatalogCallback catalogCallback,
			final CatalogProgressCallback catalogProgressCallback, final CatalogStateCallback catalogStateCallback) {
		// Non-ShenMa books are delegated to the source handler. ShenMa books are loaded on the
		// single executor, and listeners are registered so the load runs again. When the needed
		// handler or executor is null, nothing happens and no callback fires.
		if (!BookTypeUtils.isShenMaType(bookInfo.getBookType()) && (mBookSourceHandler != null)) { // 获取非神马的目录请求
			mBookSourceHandler.getCatalogList(bookInfo, catalogCallback, catalogProgressCallback, catalogStateCallback);
		} else if (BookTypeUtils.isShenMaType(bookInfo.getBookType()) && (mSingleExecutor != null)) { // 获取神马数据源的目录类型请求
			mSingleExecutor.execute(new CatalogLoadTask(bookInfo, catalogCallback));
			registerCatalogListeners(bookInfo, catalogCallback);
		}
	}

	private void registerCatalogListeners(final Y4BookInfo bookInfo, final CatalogCallback catalogCallback) {
		// A load-success or catalog-change notice queues a full reload on the same executor, so
		// reloads run one at a time and in order. Once onDestroy has nulled the executor, these
		// notices are ignored.
		ShenMaCatalogDao.getInstance().setsMaCatalogListener(new ShenMaCatalogDao.ShenMaCatalogLoadListener() {
			@Override
			public void onShenMaCatalogLoadSucess() {
				if (mSingleExecutor != null) {
					mSingleExecutor.execute(new CatalogLoadTask(bookInfo, catalogCallback));
				}
			}
		});
		ShenMaCatalogDao.getInstance().registerCatalogChangerListener(new ShenMaCatalogDao.ShenMaCatalogObserver() {
            @Override
            public void onCatalogChanger(String bookName, String authorName, int type) {
                if (mSingleExecutor != null) {
                    mSingleExecutor.execute(new CatalogLoadTask(bookInfo, catalogCallback));
                }
            }
        });
	}

	/**
	 * 后台异步创建目录
	 * 
	 */
	private static class CatalogLoadTask implements Runnable {
		private Y4BookInfo mY4BookInfo;
		/**
		 * Held weakly, so a queued or running task does not keep the callback reachable; if it has
		 * been collected, the loaded catalog is dropped.
		 */
		private WeakReference<CatalogCallback> catalogListener;

		public CatalogLoadTask(Y4BookInfo y4BookInfo, CatalogCallback catalogListener) {
			mY4BookInfo = y4BookInfo;
			this.catalogListener = new WeakReference<CatalogCallback>(catalogListener);
		}

		@Override
		public void run() {
			String bookName = mY4BookInfo.getBookName();
			String authorName = mY4BookInfo.getBookAuthor();
			// Runs on the executor thread, so this database read stays off the UI thread.
			List<SMCatalogInfo> allSMCatalogInfo = ShenMaCatalogDao.getInstance()
					.getAllCatalog(bookName, authorName, true);
			// When local catalogs are enabled for debugging, a JSON file named by the book id in
			// the cache dir replaces the database list if it parses to a non-empty list. Any error
			// there is printed, and the database list is kept.
			if (DebugUtils.isLocalCatalogEnabled()) {// 调试阶段，本地目录转换
				Gson gson = new Gson();
				File cacheDir = CacheDirUtils.getCacheDir();
				File catalogFile = new File(cacheDir, mY4BookInfo.getBookID());
				try {
					byte[] catalogBytes = FileUtils.toByteArray(catalogFile.getAbsolutePath());
					String catalogJson = new String(catalogBytes, Charset.forName("UTF-8"));
		
					List<SMCatalogInfo> myCatalogs = gson.fromJson(catalogJson, new TypeToken<ArrayList<SMCatalogInfo>>() {
					}.getType());
		
					if (myCatalogs != null && !myCatalogs.isEmpty()) {
						if (allSMCatalogInfo == null) {
							allSMCatalogInfo = new ArrayList<SMCatalogInfo>();
						}
						allSMCatalogInfo.clear();
						allSMCatalogInfo.addAll(myCatalogs);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// An empty or null catalog never reaches the callback. When it does arrive,
			// onCatalogLoaded is called on the executor thread, not the UI thread.
			if (allSMCatalogInfo != null && !allSMCatalogInfo.isEmpty()) {
				// 本地目录数据转换成Y4目录数据
				List<Y4CatalogInfo> y4Catalogs = new ArrayList<Y4CatalogInfo>();
				for (SMCatalogInfo smCatalogInfo : allSMCatalogInfo) {
					y4Catalogs.add(ChapterInfoConverter.convertCatalogInfo(smCatalogInfo));
				}
				if (catalogListener != null) {
					CatalogCallback catalogCallback = catalogListener.get();
					if (catalogCallback != null) {
						catalogCallback.onCatalogLoaded(y4Catalogs);
					}
				}
			}
		}
	}

	@Override
	public void onShareTextClick(String shareText, Y4BookInfo bookInfo) {
		// The text is cleaned before the empty check, so text that cleans down to nothing is not
		// shared.
		shareText = ValidateUtils.cleanText(shareText, true);
		Context context = getContext();
		if (context == null || TextUtils.isEmpty(shareText)) {
			return;
		}
		reportShareClick(bookInfo);
		// Passing true selects the in-app share URL from getShareUrl; contents[0] is the text and
		// contents[1] the footer URL.
		String[] contents = buildShareContent(shareText, context, bookInfo, true);
		DigestShareBuilder builder = new DigestShareBuilder(context);
		// Share type 2 with the watermark hidden; the cover is shown according to the reader
		// setting.
		builder.setText(contents[0]).setBookId(bookInfo.getBookID()).setAuthor(bookInfo.getBookAuthor())
				.setBookName(bookInfo.getBookName()).setShareType(2)
				.setFooter(contents[1]).hideWatermark(true)
				.showCover(ReadSettings.getInstance(NorvezaApplication.getContext()).isShowCover()).share();
	}

	@Override
	public void onShareDialogClick(String shareText, final Y4BookInfo bookInfo) {
		// Unlike onShareTextClick, the text is not cleaned first, and false selects the
		// detail-page or resource URL.
		Context context = getContext();
		if (context == null || TextUtils.isEmpty(shareText)) {
			return;
		}
		reportShareClick(bookInfo);
		final String[] contents = buildShareContent(shareText, context, bookInfo, false);
		Y4BookShareAgent shareAgent = new Y4BookShareAgent(context);
		shareAgent.setY4BookInfo(bookInfo).setText(contents[0])
				.setTitle(context.getResources().getString(R.string.text_share_norveza_hint)).setContent(contents[1])
				.setImageUrl(bookInfo.getImageUrl())
				.setShowCover(ReadSettings.getInstance(NorvezaApplication.getContext()).isShowCover())
				.setCallback(new ShareCallback() {
					@Override
					public void onShareStart(PlatformConfig.PLATFORM platform) {

					}

					@Override
					public void onShareResult(PlatformConfig.PLATFORM platform, int result, String msg) {
						// Only a result of 1 is reported to statistics; every other result is
						// ignored.
						if (1 == result) {
							reportShareResult(platform, bookInfo);
						}
					}
				})
				.share();
	}

	private String[] buildShareContent(String shareText, Context context, Y4BookInfo bookInfo, boolean forSqFreind) {
		// The text is escaped and then unescaped, and returned in the first slot with the share
		// URL in the second.
		shareText = ValidateUtils.unescapeText(ValidateUtils.escapeText(shareText));

		String shareUrl = getShareUrl(bookInfo, context, forSqFreind);

		return new String[] { shareText, shareUrl };
	}

	private void reportShareResult(PlatformConfig.PLATFORM platform, Y4BookInfo bookInfo) {
		HashMap<String, String> map = new HashMap<>();
		map.put("bid", bookInfo.getBookID());
		map.put("platform", ShareAgent.platformName(platform));
		StatisticsAgent.onEventWithParams("ReadActivity", "r_s_s", map);
	}

	private void reportShareClick(Y4BookInfo bookInfo) {
		HashMap<String, String> map = new HashMap<>();
		map.put("bid", bookInfo.getBookID());
		StatisticsAgent.onEventWithParams("ReadActivity", "r_s_c", map);
	}

	/**
	 * Chooses the URL by book kind. ShenMa (matched by equality with TYPE_SHENMA) uses name and
	 * author, audio uses the book's own share URL, and live, podcast and special books use a fixed
	 * live URL. Any other book uses a URL from its id, where forSqFreind picks the share URL over
	 * the detail URL.
	 */
	public String getShareUrl(Y4BookInfo bookInfo, Context context, boolean forSqFreind) {
		String shareUrl;
		if (bookInfo.getBookType() == BookTypeUtils.TYPE_SHENMA) {
			shareUrl = NorvezaUrls.getShareUrlByName(bookInfo.getBookName(), bookInfo.getBookAuthor());
		} else if (BookTypeUtils.isAudioSubType(bookInfo.getBookSubType())) {
			shareUrl = bookInfo.getShareUrl();
		} else if (BookTypeUtils.isLiveSubType(bookInfo.getBookSubType())
				|| BookTypeUtils.isPodcastSubType(bookInfo.getBookSubType()) || BookTypeUtils.isSpecialBook(bookInfo)) {
			shareUrl = forSqFreind ? NorvezaUrls.getLiveShareUrl() : context
					.getString(R.string.live_share_url);
		} else {
			final String bookId = bookInfo.getBookID();
			shareUrl = forSqFreind ? NorvezaUrls.getBookShareUrl(bookId) :
				NorvezaUrls.getBookDetailUrl(bookId);
			// For online books with no author, the author is loaded from the database into
			// bookInfo as a side effect. The URL already chosen does not depend on it.
			if (TextUtils.isEmpty(bookInfo.getBookAuthor())
					&& (bookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE || bookInfo.getBookType() == BookTypeUtils.TYPE_ONLINE_2)) {
				BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookInfo.getBookID(),
						bookInfo.getUserID());
				if (bookInfoBean != null) {
					bookInfo.setBookAuthor(bookInfoBean.getBookAuthorName());
				}
			}
		}
		return shareUrl;
	}

	@Override
	public void setEpubBookCatalogCache(Y4BookInfo bookInfo,
			ChapterDownloadInfo[] chapterDownloadInfos) {
		// A null array saves nothing, while an empty array saves an empty catalog list for the
		// book.
		if (chapterDownloadInfos == null) {
			return;
		}
		List<BookCatalogBean> bookCatalogBeans = new ArrayList<BookCatalogBean>();
		for (ChapterDownloadInfo chapterDownloadInfo : chapterDownloadInfos) {
			bookCatalogBeans.add(ChapterInfoConverter.convertDownloadInfo(chapterDownloadInfo));
		}
		BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(bookInfo.getUserID(), bookInfo.getBookID(), "", bookCatalogBeans);
	}

	@Override
	public void donwloadEpubBookSync(Y4BookInfo bookInfo, boolean isWholeBook) {
		// Blocks the calling thread until the download callback fires. Because the start call is
		// made while holding the lock on wait, a callback on another thread cannot notify before
		// wait() releases it. A callback on the same thread sets wait[0] to false first, so the
		// wait is skipped. An interrupt or other exception is swallowed, and there is no timeout.
		final String format = isWholeBook ? "1" : "2";
		GeneralDownloadObject generalDownloadObject = buildDownloadObject(bookInfo, isWholeBook);
		final Boolean[] wait = new Boolean[] { true };
		synchronized (wait) {
			DownloadBookManager.getInstance().startDownload(format, generalDownloadObject, new DownloadBookManager.ResultCallback() {
				@Override
				public void onResult(boolean result, String desc) {
					synchronized (wait) {
						wait.notifyAll();
						wait[0] = false;
					}
				}
			}, true);
			try {
				if (wait[0]) {
					wait.wait();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void downLoadEpubBookKeySync(Y4BookInfo bookInfo) {
		// Blocks in the same way as donwloadEpubBookSync until fetchDownloadUrl answers. The url,
		// size, cid and sha1 passed to the callback are not used; only completion is awaited.
		GeneralDownloadObject generalDownloadObject = buildDownloadObject(bookInfo,
				true);
		final Boolean[] wait = new Boolean[] { true };
		synchronized (wait) {
			DownloadBookManager.getInstance().fetchDownloadUrl(generalDownloadObject, "1", new DownloadBookManager.BatchUrlCallback() {
				@Override
				public void onUrl(boolean result, String url, int fileSize, String rCid, String sha1) {
					synchronized (wait) {
						wait.notifyAll();
						wait[0] = false;
					}
				}
			});
			try {
				if (wait[0]) {
					wait.wait();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String queryEpubBookKeyFormDatabase(Y4BookInfo bookInfo) {
		BookInfoBean bookInfoBean = BookInfoProvider.getInstance().getBookInfoBean(null, bookInfo.getBookID(),
				bookInfo.getUserID());
		// Returns an empty string when the book has no database row.
		String key = bookInfoBean != null ? bookInfoBean.getUnSecritKey() : "";
		return key;
	}

	@Override
	public void onCommentClick(String summary, Y4BookInfo bookInfo, boolean isWholeBook) {
		CommentPageInfo commentPageInfo = new CommentPageInfo();
		commentPageInfo.setSummary(summary);
		commentPageInfo.setAuthor(bookInfo.getBookAuthor());
		commentPageInfo.setAuthorId(bookInfo.getAuthorId());
		commentPageInfo.setBookId(bookInfo.getBookID());
		commentPageInfo.setBookName(bookInfo.getBookName());
		// Uses mContext directly rather than getContext, so a finishing activity can still start
		// the comment screen. Nothing starts when the context is not an Activity, for example
		// after onDestroy.
		if (mContext instanceof Activity) {
			CommentDialogActivity.start((Activity) mContext, summary, commentPageInfo, isWholeBook);
			StatisticsAgent.onEventWithParams("ReadActivity", "r_ccs", null);
		}
	}

	@Override
	public boolean hasLocalChapterContent(Y4BookInfo bookInfo) {
		// Returns false when the book, the source handler or the current chapter is missing;
		// otherwise the handler answers by cid.
		boolean result = false;
		if (bookInfo != null && mBookSourceHandler != null) {
			String userId = bookInfo.getUserID();
			String bookId = bookInfo.getBookID();
			String sourceId = bookInfo.getSourceID();
			Y4ChapterInfo y4ChapterInfo = bookInfo.getCurChapter();
			if (y4ChapterInfo != null) {
				String cid = y4ChapterInfo.getCid();
				result = mBookSourceHandler.isChapterCached(userId, bookId, sourceId,
						cid);
			}
		}
		
		return result;
	}
	
	private GeneralDownloadObject buildDownloadObject(Y4BookInfo bookInfo, boolean isWholeBook) {
		// Download type 1 marks a whole-book download and 0 otherwise. The format is always "2",
		// and the key is built from the book id and "free".
		int downloadType = isWholeBook ? 1 : 0;
		GeneralDownloadObject generalDownloadObject = new GeneralDownloadObject();
		generalDownloadObject.setUserId(bookInfo.getUserID());
		generalDownloadObject.setBookId(bookInfo.getBookID());
		generalDownloadObject.setBookName(bookInfo.getBookName());
		generalDownloadObject.setDownLoadType(downloadType);
		generalDownloadObject.setFormat("2");
		String downloadKey = DownloadKeyUtils.buildDownloadKey(bookInfo.getBookID(), "free");
		generalDownloadObject.setDownloadKey(downloadKey);
		return generalDownloadObject;
	}

	/**
	 * Returns mContext unless it is an Activity that is finishing, in which case it returns null.
	 * It is also null after onDestroy, so every caller must check.
	 */
	private Context getContext() {
		Context context = mContext;
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				context = null;
			}
		}
		return context;
	}

	@Override
	public void saveAutoBuyState(Y4BookInfo bookInfo, boolean isAutoBuy) {
		// The auto-buy state and the all-buy state are always written with the same value.
		int autoState = isAutoBuy ? 1 : 0;
		int allBuyState = isAutoBuy ? 1 : 0;
		BookInfoProvider.getInstance().updateAutoBuyBookAllState(bookInfo.getBookID(), "", bookInfo.getUserID(),
				autoState, allBuyState);
	}

	@Override
	public void saveUIAutoBuyState(Y4BookInfo bookInfo, boolean isAutoBuyUI) {
		int autoBuyUIState = isAutoBuyUI ? 1 : 0;
		BookInfoProvider.getInstance().updateAutoBuyUIBookState(bookInfo.getBookID(), "", bookInfo.getUserID(),
				autoBuyUIState);
	}

	@Override
	public int initOpenGLUpdateVersion() {
		// The slow threshold defaults to DEFAULT_OPENGL_STANDARD_TIME (20) and the update flag to
		// 0 when soft config lacks the keys.
		TextureUtils.setSlowThreshold(SoftConfigSpUtils.getInt("configParams_openglStandardTime",
				DEFAULT_OPENGL_STANDARD_TIME));
		mOpenGLUpdateFlag = SoftConfigSpUtils.getInt("configParams_openglUpdateVersion", 0);
		return mOpenGLUpdateFlag;
	}

	/**
	 * Created on the first downloadImgs call and destroyed in onDestroy.
	 */
	private DataCallback mChapterImageLoad;

	@Override
	public void downloadImgs(Y4BookInfo bookInfo, List<ChapterItem> downloadRange,
			ImageDownloadCallback imageDownloadCallback) {
		if (bookInfo == null || downloadRange == null || downloadRange.isEmpty() || imageDownloadCallback == null) {
			return;
		}
		// The loader is built once with the first call's user id and callback; later calls reuse
		// it even if they pass a different book or callback.
		if (mChapterImageLoad == null) {
			mChapterImageLoad = new ChapterImageLoader(bookInfo.getUserID(), imageDownloadCallback);
		}
		mChapterImageLoad.onChaptersLoaded(downloadRange);
	}

	@Override
	public int loadComicsPicUrl(Y4BookInfo bookInfo, List<ComicsPicInfo> picInfos, String encryptKey, String cid,
                                int pageIndex, boolean cachePic, final NetImageView.ImageLoadCallback imageLoadCallback) {
		int needRequestDataPageIndex = -1;
		// A page index outside the list, or an empty or null list, loads nothing and returns -1.
		if (picInfos != null && !picInfos.isEmpty() && pageIndex < picInfos.size() && pageIndex >= 0) {
			ComicsPicInfo picInfo = picInfos.get(pageIndex);
			if (picInfo != null) {
				String url = picInfo.getPicUrl();
				int width = 0;
				int height = 0;
				// If a width or height does not parse, the error is logged and the size stays 0
				// for that dimension.
				try {
					width = Integer.parseInt(picInfo.getWidth());
					height = Integer.parseInt(picInfo.getHeight());
				} catch (Exception e) {
					LogUtils.error(TAG, e);
				}
				LogUtils.debug(TAG, "loadPage cid:" + cid + " pageIndex:" + pageIndex + " url:" + url);
				ImageUtils.ImageSize imageSize = new ImageUtils.ImageSize(width, height);
				ImageUtils.loadComicsImage(url, bookInfo.getBookID(), bookInfo.getUserID(), cid, encryptKey, imageSize,
						imageLoadCallback);
			}

			// Caching around the page runs even when the page entry itself is null, and its result
			// replaces the -1.
			if (cachePic) {
				needRequestDataPageIndex = cacheComicsPages(bookInfo, pageIndex, picInfos, encryptKey);
			}
		}
		return needRequestDataPageIndex;
	}

	/**
	 * 预缓存当前页之后的5张和之前的1张漫画图片
	 */
	private int cacheComicsPages(Y4BookInfo bookInfo, int pageIndex, List<ComicsPicInfo> picInfos, String encryptKey) {
		// Collects the next five pages and the one before, but skips caching near the end. The
		// return value is pageIndex + 5 - size. For 20 pages at page 3 it caches 4-8 and 2 and
		// returns -12. At page 17 it caches nothing and returns 2.
		int needRequestDataPageIndex;
		List<ComicsPicInfo> cachePicInfos = new ArrayList<ComicsPicInfo>();
		int startIndex = pageIndex + 1;
		int endIndex = startIndex + 5;
		endIndex = Math.min(endIndex, picInfos.size());
		// The end is clamped to the list size, so on the last page startIndex equals the size and
		// subList returns an empty list instead of throwing.
		List<ComicsPicInfo> nextPicInfos = picInfos.subList(startIndex, endIndex);
		if (!nextPicInfos.isEmpty()) {
			cachePicInfos.addAll(nextPicInfos);
		}
		LogUtils.debug(TAG, "cachePic startIndex:" + startIndex + " endIndex:" + endIndex);
		if (pageIndex > 0) {
			List<ComicsPicInfo> prePicInfos = picInfos.subList(pageIndex - 1, pageIndex);
			if (!prePicInfos.isEmpty()) {
				cachePicInfos.addAll(prePicInfos);
			}
		}

		// When pageIndex + 5 reaches the list size, nothing is cached; the positive return value
		// then tells the caller how many pages the window runs past the list.
		boolean isLastComicsPic = pageIndex + 5 >= picInfos.size();
		if (!isLastComicsPic) {
			// Uses the book's current chapter cid, not the cid passed to loadComicsPicUrl.
			ComicsHelper.cachePics(cachePicInfos, bookInfo.getBookID(), bookInfo.getUserID(), bookInfo.getCurChapter()
					.getCid(), encryptKey);
		}
		needRequestDataPageIndex = pageIndex + 5 - picInfos.size();
		return needRequestDataPageIndex;
	}

	@Override
	public void openBook(Activity context, String bookId, String bookType, String sourceId) {
		// Opens the book for the current account with an empty source id.
		ReadEntryLauncher.openBookByType(context, AccountManager.getInstance().getCurrentAccount().getUserId(), bookId, "", bookType);
	}

	// ############# 音频书籍所需提供的方法实现################

	@Override
	public void openDownloadDialog(String bookId, String userId, String cid, AudioDownloadCallback callback) {
		// The presenter is created once with mContext. The callback is replaced on every call, so
		// only the latest caller is notified.
		if (mAudioFreeBatchPresenter == null) {
			mAudioFreeBatchPresenter = new AudioFreeBatchPresenter(mContext);
		}
		mAudioFreeBatchPresenter.setCallback(callback);
		mAudioFreeBatchPresenter.startBatchDownload(bookId, userId, cid);
	}

	@Override
	public void closeDownloadDialog() {
		if (mAudioFreeBatchPresenter != null) {
			mAudioFreeBatchPresenter.closeDownloadDialog();
		}
	}

	@Override
	public void onPlayDownloadedError(String bookId, String userId, String cid) {
		// Runs only when the book, user and chapter ids are all non-empty: the chapter is queued
		// for download again, and the play error is recorded.
		if (!(TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(cid))) {
			final List<String> cids = new ArrayList<String>();
			cids.add(cid);
			ReadDownloadManager.getInstance().enqueue(bookId, userId, "", cids);
			AudioHelper.recordPlayError(bookId, userId, cid);
		}
	}

	/**
	 * 删除书籍的相关数据
	 * 
	 * @param userId
	 * @param bookId
	 */
	@Override
	public void deleteRelateData(String userId, String bookId) {
		// Removes the catalog, the book info row (both with an empty source id) and the audio data
		// for this user and book.
		BookCatalogDataHelper.getInstance().deleteBookCatalogByBookId(bookId, "", userId);
		BookInfoProvider.getInstance().delBookInfo(bookId, "", userId);
		AudioHelper.deleteAudioData(userId, bookId);
	}

	@Override
	public String getAuthorId(String bookId) {
		// Runs the request synchronously on the calling thread and returns null when there is no
		// response.
		CatchBookInfoTask catchBookInfoTask = new CatchBookInfoTask(bookId);
		NetResponse<String> response = catchBookInfoTask.execute();
		return response != null ? response.getResult() : null;
	}

	/** 音频书籍批量下载 */
	private AudioFreeBatchPresenter mAudioFreeBatchPresenter;
}
