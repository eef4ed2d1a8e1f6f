/*
 * Holds the editing state of one writer book and one chapter, and pushes local edits to the
 * server. Beans are loaded from and saved through WriterBookDao, and edits are tracked as bits in
 * each bean's modify flag. The build*Params methods turn only the fields the DAO reports as
 * modified into request parameters. Each upload method takes a per-book ReentrantLock from a
 * static map, signs the user id and server timestamp, and posts through HttpClient. In the
 * callback it copies server ids, times and statuses back into the beans, clears their flags, saves
 * them, and fills the ApiResponse with success and a data entry.
 */
package com.norveza.writer.edit;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.base.statistics.StatisticsAgent;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.model.ReadRecord;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.database.model.WriterChapterInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.WriterConstants;
import com.norveza.writer.WriterRequestKeys;
import com.norveza.writer.WriterUtils;
import com.norveza.writer.dao.WriterBookDao;
import com.norveza.writer.bean.WriterBookInfoBean;
import com.norveza.writer.bean.WriterChapterInfoBean;
import com.norveza.writer.label.LabelSelectListener;
import com.norveza.writer.label.WriterLabelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 作家专区 编辑 业务逻辑处理层
 * 
 */
public class WriterEditModel extends WriterRequestKeys {

	/**
	 * Log tag shared by every debug and error line of this model.
	 */
	private static final String TAG = CommonUtils.getLogTag("WriterEditModel");
	private static final String DAY_UP_VALUE = "1";// 日更新

	/**
	 * Keyed by local book id and static, so every model instance serialises on the same lock for a
	 * given book; it is reached only through getBookLock, which synchronises on this array, and
	 * through clear.
	 */
	private static final SparseArray<ReentrantLock> bookLocks = new SparseArray<ReentrantLock>();// 上传书籍锁，某本书上传时请求会加锁，防止该书在上传网络连接时上传多次

	/**
	 * Current book of this model: set by loadBook and replaced by every saveBook call, including
	 * the calls made inside upload callbacks.
	 */
	private WriterBookInfoBean bookInfo;
	/**
	 * Current chapter: set by loadChapter, loadChapterById and saveChapter; fetchContent writes
	 * downloaded content into it.
	 */
	private WriterChapterInfoBean chapterInfo;

	/**
	 * 获取本地书籍信息，调用之前需先调用loadBook方法
	 * 
	 * @return
	 */
	public WriterBookInfoBean getBookInfo() {
		// A bean whose server bookId is still empty is refreshed from the database row with the
		// same local id, so an id stored there after an upload through another bean is picked up;
		// only the bookId is copied, and the other fields stay as they are.
		if (bookInfo != null && TextUtils.isEmpty(bookInfo.getBookId())) {
			// 本地bookId为空时，从数据库取最新的bookId
			WriterBookInfoBean info = WriterBookDao.getBook(bookInfo.getLocalId());
			if (info != null && !TextUtils.isEmpty(info.getBookId())) {
				bookInfo.setBookId(info.getBookId());
			}
		}
		return bookInfo;
	}

	/**
	 * 获取本地章节信息，调用之前需先调用loadChapter或loadChapterById方法
	 * 
	 * @return
	 */
	public WriterChapterInfoBean getChapterInfo() {
		// Same refresh for the chapter, keyed by local chapter id; returns null if no chapter was
		// ever loaded or saved.
		if (chapterInfo != null && TextUtils.isEmpty(chapterInfo.getChapterId())) {
			// 与getBookInfo类似
			WriterChapterInfoBean info = WriterBookDao.queryChapter(chapterInfo.getLocalChapterId());
			if (info != null && !TextUtils.isEmpty(info.getChapterId())) {
				chapterInfo.setChapterId(info.getChapterId());
			}
		}
		return chapterInfo;
	}
	
	/**
	 * 读取本地书籍信息
	 * 
	 * @param localBookId
	 */
	public WriterBookInfoBean loadBook(int localBookId) {
		// A missing row yields a fresh empty bean rather than null, so later getBookInfo and
		// setter calls have an object to work on; a found row is completed by fillBookInfo before
		// it becomes the current book.
		WriterBookInfoBean info = WriterBookDao.getBook(localBookId);
		if (info == null) {
			bookInfo = new WriterBookInfoBean();
		} else {
			bookInfo = WriterBookDao.fillBookInfo(info);
		}
		return bookInfo;
	}

	/**
	 * 读取本地章节信息
	 * 
	 * @param localBookId
	 * @param localChapterId
	 */
	public WriterChapterInfoBean loadChapter(int localBookId, int localChapterId) {
		// The lookup uses the local chapter id only; an unknown id gives an empty bean, which
		// becomes the current chapter.
		WriterChapterInfoBean info = WriterBookDao.getChapter(localChapterId);
		if (info == null) {
			chapterInfo = new WriterChapterInfoBean();
		} else {
			chapterInfo = info;
		}
		return chapterInfo;
	}

	/**
	 * 读取本地章节信息
	 * 
	 * @param chapterId
	 */
	public WriterChapterInfoBean loadChapterById(String chapterId) {
		// Same as loadChapter, but keyed by the server chapter id.
		WriterChapterInfoBean info = WriterBookDao.getChapterById(chapterId);
		if (info == null) {
			chapterInfo = new WriterChapterInfoBean();
		} else {
			chapterInfo = info;
		}
		return chapterInfo;
	}

	/**
	 * 本地书和章节是否都为空
	 * 
	 * @param bookInfo
	 * @param chapterInfo
	 * @return boolean
	 */
	public boolean isBookAndChapterEmpty(WriterBookInfoBean bookInfo, WriterChapterInfoBean chapterInfo) {
		// A null bean counts as empty. The name and content getters below must not return null,
		// because trim is called on them directly.
		if (bookInfo == null || chapterInfo == null) {
			return true;
		}
		String bookName = bookInfo.getBookName().trim();
		String chapterName = chapterInfo.getChapterName().trim();
		String chapterContent = chapterInfo.getContent().trim();
		// Any one non-blank field makes the pair non-empty: a book named "A" with a blank chapter
		// title and blank content returns false.
		if (bookName.length() != 0 || chapterName.length() != 0 || chapterContent.length() != 0) {
			return false;
		}
		return true;
	}

	/**
	 * 本地章节是否为空，只有标题和内容都为空时认为为空
	 * 
	 * @param chapterInfo
	 * @return boolean
	 */
	public boolean isChapterEmpty(WriterChapterInfoBean chapterInfo) {
		String chapterName = chapterInfo.getChapterName().trim();
		String chapterContent = chapterInfo.getContent().trim();
		// A chapter that already has a server chapterId is never treated as empty, even when its
		// title and content are blank; otherwise a title and content that are only whitespace
		// count as empty.
		if (!TextUtils.isEmpty(chapterInfo.getChapterId()) || chapterName.length() != 0 || chapterContent.length() != 0) {
			return false;
		}
		return true;
	}

	/**
	 * 本地保存书籍信息,保存后则当前model内的书籍信息也修改为最新的
	 * 
	 * @param book
	 *            保存的书籍信息
	 * @param isUpdateTime
	 *            是否更新最后编辑时间
	 */
	public void saveBook(WriterBookInfoBean book, boolean isUpdateTime) {
		// One clock reading feeds both times, but in different units: with 5000123 ms the creation
		// time becomes 5000 seconds, while the update time stays 5000123 milliseconds.
		long currentTime = System.currentTimeMillis();
		// 设置创建时间
		if (book.getLocalId() == -1) {
			book.setcTime(currentTime / 1000);
		}
		// 设置最后更新时间
		if (isUpdateTime) {
			book.setUTime(currentTime);
		}
		// The model adopts the passed bean before writing it, so getBookInfo returns this same
		// object afterwards.
		this.bookInfo = book;
		WriterBookDao.saveBook(bookInfo);
	}

	/**
	 * 本地保存章节信息，保存后则当前model内的章节信息也修改为最新的
	 * 
	 * @param chapter
	 *            保存的章节信息
	 * @param isUpdateTime
	 *            是否更新最后编辑时间
	 */
	public void saveChapter(WriterChapterInfoBean chapter, boolean isUpdateTime) {
		long currentTime = System.currentTimeMillis();
		// 设置创建时间
		if (chapter.getLocalChapterId() == -1) {
			chapter.setCTime(currentTime / 1000);
		}
		// 设置最后更新时间
		if (isUpdateTime) {
			chapter.setUTime(currentTime);
		}
		// 计算章节顺序
		if (TextUtils.isEmpty(chapter.getChapterId())) {
			int order = WriterBookDao.getMaxChapterOrder(chapter.getLocalBookId(), chapter.getLocalChapterId()) + 1;
			chapter.setOrder(order);
		}
		this.chapterInfo = chapter;
		WriterBookDao.saveChapter(chapterInfo);
	}

	/**
	 * 设置书简介，本地对象
	 * 
	 * @param description
	 */
	public void setBookDescription(String description) {
		// Changes only the in-memory current book; nothing is saved or flagged, and loadBook must
		// have run first or bookInfo is null.
		bookInfo.setDescription(description);
	}

	/**
	 * 设置书设置信息，本地对象
	 * 
	 * @param tags
	 * @param classId
	 * @param bindBookId
	 * @param bindBookName
	 */
	public void setBookSettings(String tags, int classId, String bindBookId, String bindBookName) {
		// Like setBookDescription, this updates only the in-memory bean; persisting the new values
		// is left to a later saveBook.
		bookInfo.setTags(tags);
		bookInfo.setClassId(classId);
		bookInfo.setBindBookId(bindBookId);
		bookInfo.setBindBookName(bindBookName);
	}

	/**
	 * 根据本地信息判断书是否有修改，有修改时请求服务器发布
	 * 
	 * @param writerBookInfoBean
	 *            本地书籍数据
	 * @return ApiResponse
	 * @throws JSONException
	 */
	public ApiResponse publishBook(WriterBookInfoBean writerBookInfoBean) throws JSONException {
		ApiResponse response;
		// Books under review or already published return a no-change response when the DAO reports
		// no pending changes.
		switch (writerBookInfoBean.getStatus()) {
		case WriterConstants.STATE_REVIEWING:
		case WriterConstants.STATE_PUBLISHED:
			if (!WriterBookDao.hasPendingChanges(writerBookInfoBean)) {
				// 已上传书信息未修改
				response = new ApiResponse();
				response.setSuccess(true);
				response.put("publishBookNoModify", true);
				return response;
			}

		// Reviewing or published books with pending changes have no break and fall through to
		// here, so every other case submits the book with target status reviewing and operation
		// type 5. Type 5 makes modifyBook skip the local status update and the save before the
		// request.
		default:
			int status = WriterConstants.STATE_REVIEWING;
			int what = 5;
			return modifyBook(writerBookInfoBean, status, what);
		}
	}

	/**
	 * 批量同步书籍信息和章节信息，回调返回后根据返回的localChapterId更新本地章节数据
	 * 
	 * @param writerBookInfoBean
	 * @param writerBookInfoList List<com.norveza.database.model.WriterChapterInfo>
	 * @throws JSONException
	 * */
	public ApiResponse updateBatch(final WriterBookInfoBean writerBookInfoBean, List<WriterChapterInfo> writerBookInfoList)
			throws JSONException {
		// The statistics event is logged before any work, so it is recorded even if the request
		// later fails.
		StatisticsAgent.logEvent("WriterEditActivity", "w_osb_1");
		final ApiResponse response = new ApiResponse();
		// Each chapter is mapped to its own current status as the target, so
		// buildBookParamsWithChapters leaves out every chapter whose modify flag is 0; insertion
		// order keeps the chapter list in the order given.
		Map<WriterChapterInfoBean,Integer> chapterMap = new LinkedHashMap<WriterChapterInfoBean, Integer>();// 要求有序
		// Indexes the same beans by local chapter id, so the callback can match each result item,
		// which carries the local id, back to its bean.
		final SparseArray<WriterChapterInfoBean> chapterIdMap = new SparseArray<WriterChapterInfoBean>();
		if (writerBookInfoList != null) {
			for (WriterChapterInfo writerChapterInfo : writerBookInfoList) {
				WriterChapterInfoBean writerChapterInfoBean = WriterBookDao.toBean(writerChapterInfo);
				chapterMap.put(writerChapterInfoBean, writerChapterInfoBean.getStatus());
			}
			for (WriterChapterInfoBean writerChapterInfoBean : chapterMap.keySet()) {
				chapterIdMap.put(writerChapterInfoBean.getLocalChapterId(), writerChapterInfoBean);
			}
		}

		// Waits for any other upload of the same local book; the debug line only notes that the
		// lock is already held elsewhere.
		ReentrantLock lock = getBookLock(writerBookInfoBean.getLocalId());
		if (lock.isLocked()) {
			LogUtils.debug(TAG, "updateBatch book is locked waiting bookId:" + writerBookInfoBean.getLocalId());
		}
		lock.lock();
		LogUtils.debug(TAG, "upload updateBatch book locked bookId:" + writerBookInfoBean.getLocalId());
		try {
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			HttpClient httpClient = HttpClient.getInstance();

			String url = NorvezaUrls.getWriterOfflineSyncUrl();

			// Keys for the ognv request are looked up for this URL and passed to post together
			// with the params.
			String[] ogkeys = AccountStore.getInstance().getKeys("ognv", url);
			// The timestamp comes from server time and is both signed and sent, so the signature
			// and the parameter must use this one value.
			String timestamp = String.valueOf(NetworkUtils.getServerTime());
			// Only the user id and the timestamp enter the signature; the book and chapter fields
			// are not part of it.
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", StringUtils.encode(userInfo.getUserId()));
			map.put("timestamp", timestamp);
			// 获得加签名字符串
			String result = SignHelper.sign(map, 1);

			RequestParams params = new RequestParams(false);
			params.setPost(true);
			Map<String, String> requestParams = buildBookParamsWithChapters(
					writerBookInfoBean, chapterMap);
			params.addParams(requestParams);
			params.put("timestamp", timestamp);

			// Parameters are logged before the sign and common params are added, so the logs show
			// only the business fields and the timestamp.
			LogUtils.debug(TAG, "params=" + params.getParamString());
			
			SignHelper.logRequest(params.getParamString());
			// The signature travels as its own encoded parameter, added after logging and before
			// the common params.
			params.put("sign", StringUtils.encode(result));
			params.addParams(CommonParams.getCommonParams());
			
			// The lock is held while post runs and is released in finally after post returns; the
			// callback fills the shared response object that is returned at the end.
			httpClient.post(ogkeys, params, new HttpCallback() {

				@Override
				public void onSuccess(int statusCode, byte[] data) {
					String json = M9Util.getDecodeData(data);
					LogUtils.debug(TAG, "result:" + json);
					if (!TextUtils.isEmpty(json)) {
						// Only a non-empty decoded body is parsed; an empty body leaves the
						// response untouched.
						WriterOfflineSyncResult result = new Gson().fromJson(json, WriterOfflineSyncResult.class);
						if (result != null) {
							WriterOfflineSyncResult.WriterOfflineSyncResultData responseData = result.getData();
							// The book part and the chapter part are checked independently, each
							// needing its own code 200, so the book can be updated while chapter
							// items fail, or the reverse.
							if (result.getState() == 200 && responseData != null) {
								
								WriterOfflineSyncResult.WriterOfflineSyncResultDataBookInfo bookInfo = responseData.getBookInfo();
								WriterOfflineSyncResult.WriterOfflineSyncResultDataChapterInfo chapterInfoResult = responseData.getChapterInfo();
								if (bookInfo != null && bookInfo.getCode() == 200) {

									// For a book not yet on the server, a non-zero server update
									// time sets the local creation time to now, in seconds.
									if (TextUtils.isEmpty(writerBookInfoBean.getBookId())) {
										if(bookInfo.getuTime() != 0){
											writerBookInfoBean.setcTime(System.currentTimeMillis() / 1000);
										}
									}
									writerBookInfoBean.setUTime(System.currentTimeMillis());
									writerBookInfoBean.setServerUTime(bookInfo.getuTime());
									writerBookInfoBean.setBookId(bookInfo.getBookId());
									// When the DAO says the cover still needs uploading, the
									// server's cover URL is stored and the cover type is set to 1.
									if (WriterBookDao.needsCoverUpload(writerBookInfoBean)) {
										writerBookInfoBean.setCoverType(1);
										writerBookInfoBean.setCoverUrl(bookInfo.getCoverUrl());
									}
									writerBookInfoBean.setStatus(bookInfo.getStatus());
									// A server state or size of -1 is skipped, keeping the local
									// value.
									if(bookInfo.getState() != -1){
										writerBookInfoBean.setState(bookInfo.getState());
									}
									if(bookInfo.getSize() != -1){
										writerBookInfoBean.setSize(bookInfo.getSize());
									}
									// The flag is collapsed to 1 or 0 from the DAO check, which
									// drops any other bits that were set before the upload.
									if (WriterBookDao.isBookModified(writerBookInfoBean)) {
										writerBookInfoBean.setModifyFlag(1);
									} else {
										writerBookInfoBean.setModifyFlag(0);
									}
									LogUtils.debug(TAG, "writerBookInfoBean._id" + writerBookInfoBean.getLocalId());
									LogUtils.debug(TAG, "writerBookInfoBean.S_id" + writerBookInfoBean.getBookId());
									// saveBook also makes this bean the model's current book and
									// stamps a new local update time.
									saveBook(writerBookInfoBean, true);
									deleteCoverFile(String.valueOf(writerBookInfoBean.getLocalId())); // 上传书之后删除封面文件，重新下载新的封面
								}
								
								if (chapterInfoResult != null && chapterInfoResult.getCode() == 200) {
									List<WriterPublishChapterResult.WriterPublishChapterResultItem> resultList = chapterInfoResult.getChapterList();
									// Items with a code other than 200, or whose local id is not
									// in this batch, are ignored and keep their local state.
									for (WriterPublishChapterResult.WriterPublishChapterResultItem item : resultList) {
										if(item.getCode() == 200){
											WriterChapterInfoBean chapterBean = chapterIdMap.get(item.getLocalChapterId());
											if (chapterBean!=null) {
												// Only chapters without a server id take the
												// server's order and, if it is non-zero, the server
												// update time as their creation time.
												if (TextUtils.isEmpty(chapterBean.getChapterId())) {
													chapterBean.setOrder(item.getOrd());
													if(item.getuTime() != 0){
														chapterBean.setCTime(item.getuTime());
													}
												}
												chapterBean.setUTime(System.currentTimeMillis());
												chapterBean.setServerUTime(item.getuTime());
												chapterBean.setChapterId(item.getChapterId());
												chapterBean.setBookId(writerBookInfoBean.getBookId());
												// Content time is copied only while the DAO still
												// sees the content as modified, which is before the
												// flag is cleared just below.
												if (WriterBookDao.isContentModified(chapterBean)) {
													chapterBean.setContentTime(item.getContentTime());
												}
												chapterBean.setStatus(item.getStatus());
												chapterBean.setCode(item.getCode());
												chapterBean.setModifyFlag(0);// 章节（内容+标题）发布成功后设置无修改
												WriterBookDao.saveChapter(chapterBean);
												// 书有修改时清除书籍修改标识并保存
												if (WriterBookDao.isBookModified(writerBookInfoBean)) {
													writerBookInfoBean.setModifyFlag(writerBookInfoBean.getModifyFlag() & (~ 1));
													WriterBookDao.saveBook(writerBookInfoBean);
												}
											}
										}
									}
								}
							}else{
								// A non-200 state or missing data marks failure and hands the
								// parsed result to the caller.
								response.setSuccess(false);
								response.put("data", result);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					LogUtils.debug(TAG, "error:" + error.getMessage());
					// A network failure sets success to false with a null data entry.
					response.setSuccess(false);
					response.put("data", null);
				}
			});

		} catch (Exception e) {
			// Any exception while building or posting is only logged; the response is returned in
			// whatever state it had reached.
			LogUtils.error(TAG, e);
		}finally{
			LogUtils.debug(TAG, "upload updateBatch book unlocked");
			lock.unlock();
		}
		return response;
	}

	/**
	 * 修改本地书籍信息，状态置为目标状态，更新本地数据库 请求服务器修改书信息
	 * 
	 * @param writerBookInfoBean
	 * @param status
	 * @param type
	 *            操作类型
	 * @return ApiResponse
	 * @throws JSONException
	 */
	public ApiResponse modifyBook(final WriterBookInfoBean writerBookInfoBean, int status, final int type)
			throws JSONException {
		final ApiResponse response = new ApiResponse();
		boolean needUpload = false;
		// A target status different from the current one forces an upload, regardless of edits.
		if (status != writerBookInfoBean.getStatus()) {
			needUpload = true;
		}
		// Returns early when nothing is to be sent: the status is unchanged, there are no pending
		// changes, and either the book already has a server id or the DAO reports no modification.
		if (!needUpload && !WriterBookDao.hasPendingChanges(writerBookInfoBean)
				&& (!TextUtils.isEmpty(writerBookInfoBean.getBookId()) || !WriterBookDao.isBookModified(writerBookInfoBean))) {
			// 已上传书信息未修改
			response.setSuccess(true);
			response.put("publishBookNoModify", true);
			return response;
		}
		ReentrantLock lock = getBookLock(writerBookInfoBean.getLocalId());
		if (lock.isLocked()) {
			LogUtils.debug(TAG, "modifyWriterBook book is locked waiting bookId:" + writerBookInfoBean.getLocalId());
		}
		lock.lock();
		LogUtils.debug(TAG, "modifyWriterBook book locked bookId:" + writerBookInfoBean.getLocalId());
		try {
			// 书状态为105且类型为4时，目标状态置为101
			if (writerBookInfoBean.getStatus() == WriterConstants.STATE_REJECTED
					&& type == 4) {
				// This overrides the status passed in: a rejected book submitted with type 4 goes
				// back to draft and is always uploaded.
				status = WriterConstants.STATE_DRAFT;
				needUpload = true;
			}
			// 类型不为3和5时更新本地状态
			if (type != 3 && type != 5) {
				// Types 3 and 5 skip this block, so the local status stays unchanged until the
				// server's status arrives in the callback. Other types store the new status and
				// the bind bit first, and save the book even when the status is unchanged.
				if (needUpload) {
					writerBookInfoBean.setStatus(status);
					markBookBindModified(writerBookInfoBean);
				}
				WriterBookDao.saveBook(writerBookInfoBean);
			}

			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			HttpClient httpClient = HttpClient.getInstance();
			String url = NorvezaUrls.getWriterModifyBookUrl();

			String[] ogkeys = AccountStore.getInstance().getKeys("ognv", url);
			String timestamp = String.valueOf(NetworkUtils.getServerTime());
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", StringUtils.encode(userInfo.getUserId()));
			map.put("timestamp", timestamp);
			// 获得加签名字符串
			String result = SignHelper.sign(map, 1);

			RequestParams params = new RequestParams(false);
			params.setPost(true);
			// The target status is passed separately because types 3 and 5 leave the bean's own
			// status unchanged.
			Map<String, String> requestParams = buildBookParams(
					writerBookInfoBean, status);
			params.addParams(requestParams);
			params.put("timestamp", timestamp);
			// Every modify request carries dayUp with the fixed value; it is sent but not signed.
			params.put("dayUp", DAY_UP_VALUE);

			LogUtils.debug(TAG, "发布书籍params=" + params.getParamString());

			SignHelper.logRequest(params.getParamString());
			params.put("sign", StringUtils.encode(result));
			params.addParams(CommonParams.getCommonParams());
			
			httpClient.post(ogkeys, params, new HttpCallback() {

				@Override
				public void onSuccess(int statusCode, byte[] data) {
					String json = M9Util.getDecodeData(data);
					LogUtils.debug(TAG, "result:" + json);
					if (!TextUtils.isEmpty(json)) {
						WriterPublishResult result = new Gson().fromJson(json, WriterPublishResult.class);
						if (result != null) {
							// On state 200 with data, the book takes the server id, times, cover
							// URL and status, and the response is marked successful with the
							// result as data.
							if (result.getState() == 200 && result.getData() != null) {
								WriterPublishResult.WriterPublishResultData resultData = result.getData();
								// The creation time is set only for a book without a server id,
								// and only when the server update time, compared as a long, is
								// non-zero.
								if (TextUtils.isEmpty(writerBookInfoBean.getBookId()) && resultData.getuTime() != 0l) {
									writerBookInfoBean.setcTime(System.currentTimeMillis() / 1000);
								}
								writerBookInfoBean.setUTime(System.currentTimeMillis());
								writerBookInfoBean.setServerUTime(resultData.getuTime());
								writerBookInfoBean.setBookId(resultData.getBookId());
								if (WriterBookDao.needsCoverUpload(writerBookInfoBean)) {
									writerBookInfoBean.setCoverType(1);
									writerBookInfoBean.setCoverUrl(resultData.getCoverUrl());// 设置返回的封面Url
								}
								// The server status overwrites the target status that was sent,
								// whatever the type.
								writerBookInfoBean.setStatus(resultData.getStatus());
								
								// As in updateBatch, the flag is reset to exactly 1 or 0 before
								// the save.
								if (WriterBookDao.isBookModified(writerBookInfoBean)) {
									writerBookInfoBean.setModifyFlag(1);
								} else {
									writerBookInfoBean.setModifyFlag(0);
								}
								saveBook(writerBookInfoBean, true);
								deleteCoverFile(String.valueOf(writerBookInfoBean.getLocalId())); // 上传书之后删除封面文件，重新下载新的封面

								response.setSuccess(true);
								response.put("data", result);
							}else{
								response.setSuccess(false);
								response.put("data", result);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					LogUtils.debug(TAG, "error:" + error.getMessage());
					response.setSuccess(false);
					response.put("data", null);
				}

			});

		} catch (Exception e) {
			LogUtils.error(TAG, e);
		} finally {
			LogUtils.debug(TAG, "upload modifyWriterBook book unlocked");
			lock.unlock();
		}
		return response;
	}

	/**
	 * 将章节以状态103提交到服务器
	 * 
	 * @param bookBean
	 * @param chapterBean
	 * @return ApiResponse
	 * @throws JSONException
	 */
	public ApiResponse publishChapter(WriterBookInfoBean bookBean, WriterChapterInfoBean chapterBean)
			throws JSONException {
		// A chapter already under review is sent only when submitChapters finds the book itself
		// modified.
		boolean needUpload = WriterConstants.STATE_REVIEWING != chapterBean.getStatus();
		// The single-entry map asks for the reviewing status; false selects a whole-bean save on
		// success.
		Map<WriterChapterInfoBean, Integer> modeyMap = new HashMap<WriterChapterInfoBean, Integer>();
		modeyMap.put(chapterBean, WriterConstants.STATE_REVIEWING);
		return submitChapters(bookBean, modeyMap, needUpload, false);
	}

	/**
	 * 根据本地信息判断，如果书或者章节有修改，设置章节为目标状态 同时请求服务器修改 由于提交时会同步书和章节信息，所以此处无需分别判断和提交
	 * 
	 * @param bookBean
	 *            本地书籍数据
	 * @param chapterBean
	 * @return ApiResponse
	 * @throws JSONException
	 */
	public ApiResponse modifyChapter(WriterBookInfoBean bookBean, WriterChapterInfoBean chapterBean,
			int chapterDestStatus, int type) throws JSONException {
		// Non-forced variant: chapters that succeed are saved as whole beans.
		return modifyChapterStatus(bookBean, chapterBean, chapterDestStatus, type, false);
	}

	/**
	 * 强制修改章节信息 由于提交时会同步书和章节信息，所以此处无需分别判断和提交
	 * 
	 * @param bookBean
	 *            本地书籍数据
	 * @param chapterBean
	 * @return ApiResponse
	 * @throws JSONException
	 */
	public ApiResponse forceModifyChapter(WriterBookInfoBean bookBean, WriterChapterInfoBean chapterBean,
			int chapterDestStatus, int type) throws JSONException {
		// Forced variant: chapters that succeed update only the listed columns, so other stored
		// fields, such as content, are not rewritten.
		return modifyChapterStatus(bookBean, chapterBean, chapterDestStatus, type, true);
	}

	/**
	 * modifyChapter和forceModifyChapter的公共实现
	 * 
	 * @param bookBean
	 * @param chapterBean
	 * @param forceUpdate
	 * @return ApiResponse
	 * @throws JSONException
	 */
	private ApiResponse modifyChapterStatus(WriterBookInfoBean bookBean, WriterChapterInfoBean chapterBean,
			int chapterDestStatus, int type, boolean forceUpdate) throws JSONException {
		// A target status equal to the current one needs no upload by itself.
		boolean needUpload = chapterDestStatus != chapterBean.getStatus();
		Map<WriterChapterInfoBean, Integer> modeyMap = new HashMap<WriterChapterInfoBean, Integer>();
		modeyMap.put(chapterBean, chapterDestStatus);
		// Local state is marked in advance when the status changes for a type other than 3 or 5,
		// or when the book already has edits. The book gets bit 0x1 and only its flag column is
		// written. The chapter gets the target status and bit 0x100, and only its status and flag
		// columns are written. With types 3 or 5, a status change is still sent but not stored
		// locally first.
		if ((needUpload && (type != 5 && type != 3))
				|| WriterBookDao.isBookModified(bookBean)) {
			markBookModified(bookBean);
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("flag", String.valueOf(bookBean.getModifyFlag()));
			WriterBookDao.updateBook(bookBean.getLocalId(), valueMap);
			// 修改本地章节状态
			chapterBean.setStatus(chapterDestStatus);
			markChapterStatusModified(chapterBean);
			valueMap = new HashMap<String, String>();
			valueMap.put("status", String.valueOf(chapterBean.getStatus()));
			valueMap.put("flag", String.valueOf(chapterBean.getModifyFlag()));
			WriterBookDao.updateChapter(chapterBean.getLocalChapterId(), valueMap);
		}
		return submitChapters(bookBean, modeyMap, needUpload, forceUpdate);
	}

	/**
	 * 根据local书和章节map提交到服务器修改，由于提交时会同步书和章节信息，所以批量章节信息修改时可调用此方法
	 * 
	 * @param bookBean
	 * @param modeyMap
	 * @param forceUpdate
	 *            true：按字段更新本地章节数据 false：整体保存本地章节数据
	 * @return ApiResponse
	 * @throws JSONException
	 */
	private ApiResponse submitChapters(final WriterBookInfoBean bookBean,
			final Map<WriterChapterInfoBean, Integer> modeyMap, boolean needUpload, final boolean forceUpdate)
			throws JSONException {
		final ApiResponse response = new ApiResponse();
		// Nothing is sent when the book is not modified and no chapter upload was requested; the
		// chapter's own modify flag is not consulted here.
		if (!WriterBookDao.isBookModified(bookBean) && !needUpload) {
			// 书信息未修改且章节信息未修改
			response.setSuccess(true);
			response.put("publishChapterNoModify", true);
			return response;
		}
		// 当前书发布或编辑中 排队等待 锁
		ReentrantLock lock = getBookLock(bookBean.getLocalId());
		if (lock.isLocked()) {
			LogUtils.debug(TAG, "modifyWriterChapter book is locked waiting bookId:" + bookBean.getLocalId());
		}
		lock.lock();
		LogUtils.debug(TAG, "modifyWriterChapter book locked bookId:" + bookBean.getLocalId());
		try {
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			HttpClient httpClient = HttpClient.getInstance();

			String url = NorvezaUrls.getWriterModifyChapterUrl();

			String[] ogkeys = AccountStore.getInstance().getKeys("ognv", url);

			String timestamp = String.valueOf(NetworkUtils.getServerTime());
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", StringUtils.encode(userInfo.getUserId()));
			// Unlike the book requests, this signature also covers the bookId and uses the
			// modify-chapter sign type.
			map.put("bookId", StringUtils.encode(bookBean.getBookId()));
			map.put("timestamp", timestamp);
			// 获得加签名字符串
			String result = SignHelper.signWithType(map,
					GeneralSignType.APPEND_MODIFY_CHAPTER_KEY_TYPE, 1);
			
			RequestParams params = new RequestParams(false);
			params.setPost(true);
			// buildChapterParams drops chapters whose flag is 0 and whose target equals their
			// current status.
			Map<String, String> requestParams = buildChapterParams(bookBean, modeyMap);
			params.addParams(requestParams);
			params.put("timestamp", timestamp);

			LogUtils.debug(TAG, "章节发布params=" + params.getParamString());

			SignHelper.logRequest(params.getParamString());
			params.put("sign", StringUtils.encode(result));
			params.addParams(CommonParams.getCommonParams());
			
			// Indexes the submitted beans by local chapter id, so result items can be matched back
			// to them.
			final SparseArray<WriterChapterInfoBean> chapterIdMap = new SparseArray<WriterChapterInfoBean>();
			for (WriterChapterInfoBean writerChapterInfoBean : modeyMap.keySet()) {
				chapterIdMap.put(writerChapterInfoBean.getLocalChapterId(), writerChapterInfoBean);
			}
			httpClient.post(ogkeys, params, new HttpCallback() {

				@Override
				public void onSuccess(int statusCode, byte[] data) {
					String json = M9Util.getDecodeData(data);
					LogUtils.debug(TAG, "result:" + json);
					if (!TextUtils.isEmpty(json)) {
						WriterPublishChapterResult result = new Gson().fromJson(json, WriterPublishChapterResult.class);
						if (result != null) {
							WriterPublishChapterResult.WriterPublishChapterResultData resultData = result.getData();
							if (result.getState() == 200 && resultData != null) {// 正常提交并返回
								int serverState = resultData.getState();
								int serverSize = resultData.getSize();

								// The book is saved only when the server sent a state or a size
								// other than -1.
								boolean mustSave = serverState != -1 || serverSize != -1;
								// 同步书状态和书籍大小
								if(serverState != -1){
									bookBean.setState(serverState);
								}
								if(serverSize != -1){
									bookBean.setSize(serverSize);
								}
								if (mustSave) {
									saveBook(bookBean, true);
								}

								// Results are handled per item: errors mark the whole response
								// failed, codes 431 and 432 collect related chapters into two
								// lists, and code 200 only updates the chapter.
								boolean hasError = false;
								List<WriterChapterInfoBean> hasNoPassList = new ArrayList<WriterChapterInfoBean>();
								List<WriterChapterInfoBean> hasDraftList = new ArrayList<WriterChapterInfoBean>();
								List<WriterPublishChapterResult.WriterPublishChapterResultItem> resultList = result.getData().getChapterList();
								for (WriterPublishChapterResult.WriterPublishChapterResultItem item : resultList) {
									// Any code other than 200, 431 or 432 is an error; 402 and 403
									// also set chapterNameFail or contentFail, and the item's
									// chapter is left untouched.
									if(item.getCode() != 431 
											&& item.getCode() != 432
											&& item.getCode() != 200){
										if(item.getCode() == 402){
											response.put("chapterNameFail", true);
										}else if(item.getCode() == 403){
											response.put("contentFail", true);
										}
										hasError = true;
										continue;
									}
									WriterChapterInfoBean chapterBean = chapterIdMap.get(item.getLocalChapterId());
									// Codes 431 and 432 still count as accepted, so the submitted
									// chapter is updated exactly as for code 200.
									if (chapterBean!=null) {// 正常返回
										boolean isNewChapter = TextUtils.isEmpty(chapterBean.getChapterId());
										if (isNewChapter) {
											chapterBean.setOrder(item.getOrd());
											if(item.getuTime() != 0){
												chapterBean.setCTime(item.getuTime());
											}
										}
										chapterBean.setUTime(System.currentTimeMillis());
										chapterBean.setServerUTime(item.getuTime());
										chapterBean.setChapterId(item.getChapterId());
										if (WriterBookDao.isContentModified(chapterBean)) {
											chapterBean.setContentTime(item.getContentTime());
										}
										chapterBean.setStatus(item.getStatus());
										chapterBean.setCode(item.getCode());
										// The modify flag is reset to 0 before saving, which
										// clears every chapter bit at once.
										chapterBean.setModifyFlag(0);
										
										// Forced updates write only these columns. Here uTime
										// takes the server update time, while the bean itself
										// holds the local time in milliseconds.
										if(forceUpdate){
											Map<String, String> valueMap = new HashMap<String, String>();
											if (isNewChapter) {
												valueMap.put("chapterOrd", String.valueOf(item.getOrd()));
												if(item.getuTime() != 0){
													valueMap.put("cTime", String.valueOf(item.getuTime()));
												}
											}
											valueMap.put("uTime", String.valueOf(chapterBean.getServerUTime()));
											valueMap.put("chapterId", item.getChapterId());
											if (WriterBookDao.isContentModified(chapterBean)) {
												valueMap.put("contentTime", String.valueOf(item.getContentTime()));
											}
											valueMap.put("status", String.valueOf(chapterBean.getStatus()));
											valueMap.put("code", String.valueOf(chapterBean.getCode()));
											valueMap.put("flag", String.valueOf(chapterBean.getModifyFlag()));// 此处需更新flag
											WriterBookDao.updateChapter(chapterBean.getLocalChapterId(), valueMap);
										}else{
											// The non-forced path saves the whole bean, including
											// its local uTime.
											WriterBookDao.saveChapter(chapterBean);
										}

										// 书有修改时清除书籍修改标识并保存
										if (WriterBookDao.isBookModified(bookBean)) {
											bookBean.setModifyFlag(bookBean.getModifyFlag() & (~1));
											WriterBookDao.saveBook(bookBean);
										}

										// For 431, the related chapters become bare beans carrying
										// id, name, status and failure reason, and are collected
										// under hasNoPass.
										if (item.getCode() == 431) {
											if (item.getCorrChapters() != null) {
												for (WriterPublishChapterResult.WriterPublishChapterCoorChapter coorChapter : item
														.getCorrChapters()) {
													WriterChapterInfoBean info = new WriterChapterInfoBean();
													info.setChapterId(coorChapter.getChapterId());
													info.setChapterName(coorChapter.getChapterName());
													info.setStatus(coorChapter.getStatus());
													if (!TextUtils.isEmpty(coorChapter.getFailReason())) {
														info.setFailureInfo(coorChapter.getFailReason());
													}
													hasNoPassList.add(info);
												}
												// draftOrNotPassCount holds the count from the last
												// 431 or 432 item processed, not a sum over items.
												int count = item.getCorrChaptersNum();
												response.put("draftOrNotPassCount", count);
											}
										}else if(item.getCode() == 432) {
											if (item.getCorrChapters() != null) {
												for (WriterPublishChapterResult.WriterPublishChapterCoorChapter coorChapter : item
														.getCorrChapters()) {
													WriterChapterInfoBean info = new WriterChapterInfoBean();
													info.setChapterId(coorChapter.getChapterId());
													info.setChapterName(coorChapter.getChapterName());
													info.setStatus(coorChapter.getStatus());
													hasDraftList.add(info);
												}
												int count = item.getCorrChaptersNum();
												response.put("draftOrNotPassCount", count);
											}
										}
									}
								}

								// Any error makes the response fail, even though successful items
								// were already saved; the two lists are added only on full
								// success, and only when non-empty.
								if (hasError) {
									// 有错误
									response.setSuccess(false);
									response.put("data", result);
								} else {
									// 没错误
									response.setSuccess(true);
									response.put("data", result);
									if(!hasNoPassList.isEmpty()){
										response.put("hasNoPass", hasNoPassList);
									}
									if(!hasDraftList.isEmpty()){
										response.put("hasDraft", hasDraftList);
									}
								}
							}else{
								response.setSuccess(false);
								response.put("data", result);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					LogUtils.debug(TAG, "error:" + error.getMessage());
					response.setSuccess(false);
					response.put("data", null);
				}
			});

		} catch (Exception e) {
			LogUtils.error(TAG, e);
		} finally {
			LogUtils.debug(TAG, "upload modifyWriterChapter book unlocked");
			lock.unlock();
		}
		return response;
	}

	/**
	 * Packs a content anomaly into a ReadRecord using its generic fields: source holds the content
	 * time, status the old content length, duration the new length, page the server state and ref
	 * the message; an empty string counts as length 0.
	 */
	private void reportWriterEvent(String bookId, String chapterId, String contentTime, String content, String newContent, int state, String msg){
		ReadRecord readRecord = new ReadRecord();
		readRecord.setBookId(bookId);
		readRecord.setChapterId(chapterId);
		readRecord.setSource(contentTime);
		int htmlSize = !TextUtils.isEmpty(content) ? content.length(): 0;
		int newSize = !TextUtils.isEmpty(newContent) ? newContent.length(): 0;
		readRecord.setStatus(htmlSize);
		readRecord.setDuration(newSize);
		readRecord.setPage(state);
		readRecord.setRef(msg);
		
		ExceptionReporter.report(9, readRecord);
	}
	
	/**
	 * 获取章节内容
	 * 
	 * @param bookId
	 * @param chapterId
	 * @return ApiResponse
	 */
	public ApiResponse fetchContent(final String bookId, final String chapterId, final String contentTime, final String content) {
		AccountManager accountManager = AccountManager.getInstance();
		UserInfo userInfo = accountManager.getUserInfo();

		HttpClient httpClient = HttpClient.getInstance();

		String url = NorvezaUrls.getWriterContentUrl();

		String[] ognvKeys = AccountStore.getInstance().getKeys("ognv", url);

		String timestamp = String.valueOf(NetworkUtils.getServerTime());
		// content为空时contentTime传0
		String requestContentTime;
		// The caller's contentTime is still kept for the error reports below, even when 0 is sent.
		if(TextUtils.isEmpty(content)){
			requestContentTime = "0";
		} else {
			requestContentTime = contentTime;
		}
		// This signature covers bookId and chapterId unencoded, while the user id is encoded.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", StringUtils.encode(userInfo.getUserId()));
		map.put("bookId", bookId);
		map.put("chapterId", chapterId);
		map.put("contentTime", requestContentTime);
		map.put("timestamp", timestamp);

		String mdtResult = SignHelper.sign(map, 1);

		RequestParams params = new RequestParams(false);
		params.setPost(true);
		params.put("bookId", bookId);
		params.put("chapterId", chapterId);
		params.put("contentTime", requestContentTime);
		params.put("timestamp", timestamp);

		LogUtils.debug(TAG, "params=" + params.getParamString());
		
		SignHelper.logRequest(params.getParamString());
		params.put("sign", StringUtils.encode(mdtResult));
		params.addParams(CommonParams.getCommonParams());

		// No book lock is taken here, unlike in the upload methods.
		final ApiResponse response = new ApiResponse();
		httpClient.post(ognvKeys, params, new HttpCallback() {

			@Override
			public void onSuccess(int statusCode, byte[] data) {
				String json = M9Util.getDecodeData(data);
				LogUtils.debug(TAG, "result=" + json);
				// The decoded body is parsed without an empty check.
				WriterContentResult result = new Gson().fromJson(json, WriterContentResult.class);
				if (result != null) {
					WriterContentResult.WriterContentResultData resultData = result.getData();
					// A result whose ids differ from the request falls to the branches below and,
					// unless its state is 403, ends as a failure.
					if (result.getState() == 200 && resultData != null
							&& bookId.equals(resultData.getBookId()) && chapterId.equals(resultData.getChapterId())) {
						// Writes into the model's current chapter, so loadChapter or
						// loadChapterById must have loaded the matching chapter first.
						WriterChapterInfoBean chapterBean = getChapterInfo();
						String contentStr = resultData.getContent();
						if (!TextUtils.isEmpty(contentStr)) {
							// CRLF pairs become LF, both in the saved chapter and in the result
							// returned to the caller.
							contentStr = contentStr.replaceAll("(\r\n)", "\n");
							chapterBean.setContent(contentStr);
							chapterBean.setContentTime(resultData.getContentTime());
							resultData.setContent(contentStr);
						}
						
						saveChapter(chapterBean, false);// 不更新最后操作时间
						response.setSuccess(true);
						response.put("data", result);
						// A reply with no content for a chapter that has local content is saved
						// and returned as success but still reported; the local content is kept,
						// because setContent ran only for non-empty text.
						if(!TextUtils.isEmpty(content) && TextUtils.isEmpty(contentStr)){
							reportWriterEvent(bookId, chapterId, contentTime, content, contentStr, result.getState(), result.getMessage());
						}
					}else if(result.getState() == 403){
						response.setSuccess(true);
						response.put("data", result);
						if(TextUtils.isEmpty(content)){
							reportWriterEvent(bookId, chapterId, contentTime, content, "", result.getState(), result.getMessage());
						}
					}else{
						// Any other state fails and is always reported.
						response.setSuccess(false);
						response.put("data", result);
						reportWriterEvent(bookId, chapterId, contentTime, content, "", result.getState(), result.getMessage());
					}
				}else{
					response.setSuccess(false);
					response.put("data", null);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// Failure only logs; the response keeps its initial state.
				LogUtils.debug(TAG, "error:" + error.getMessage());
			}

		});

		return response;
	}
	/**
	 * 发布草稿章节
	 * @param writerBookInfoBean
	 * 
	 * @param chapterId  章节id
	 * @throws JSONException
	 */
	public ApiResponse publishAllDraftChapters(WriterBookInfoBean writerBookInfoBean, final String chapterId ) throws JSONException {
		final ApiResponse response = new ApiResponse();
		
		// Shares the per-book lock with the other upload methods, so this waits for any running
		// upload of the same book.
		ReentrantLock lock = getBookLock(writerBookInfoBean.getLocalId());
		if (lock.isLocked()) {
			LogUtils.debug(TAG, "upload book is locked waiting bookId:" + writerBookInfoBean.getLocalId());
		}
		lock.lock();
		LogUtils.debug(TAG, "upload book locked bookId:" + writerBookInfoBean.getLocalId());
		try {
			
			UserInfo userInfo = AccountManager.getInstance().getUserInfo();
			HttpClient httpClient = HttpClient.getInstance();

			String url = NorvezaUrls.getWriterUploadBookUrl();

			String[] ogkeys = AccountStore.getInstance().getKeys("ognv", url);

			String timestamp = String.valueOf(NetworkUtils.getServerTime());
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", StringUtils.encode(userInfo.getUserId()));
			// bookId and chapterId go into the signature and the params without encoding.
			map.put("bookId", writerBookInfoBean.getBookId());
			map.put("chapterId", chapterId);
			map.put("timestamp", timestamp);
			// 获得加签名字符串
			String result = SignHelper.sign(map, 1);
			
			RequestParams params = new RequestParams(false);
			params.setPost(true);
			params.put("bookId", writerBookInfoBean.getBookId());
			params.put("chapterId", chapterId);
			params.put("timestamp", timestamp);

			LogUtils.debug(TAG, "params=" + params.getParamString());
			
			SignHelper.logRequest(params.getParamString());
			params.put("sign", StringUtils.encode(result));
			params.addParams(CommonParams.getCommonParams());			
			
			httpClient.post(ogkeys, params, new HttpCallback() {

				@Override
				public void onSuccess(int statusCode, byte[] data) {
					String json = M9Util.getDecodeData(data);
					LogUtils.debug(TAG, "result:" + json);
					if (!TextUtils.isEmpty(json)) {
						WriterPublishAllDraftChapterResult result = new Gson().fromJson(json, WriterPublishAllDraftChapterResult.class);
						// Each returned item updates only the status column of the local chapter
						// matched by server chapter id; an empty or missing list still counts as
						// success.
						if (result != null && result.getState() == 200 && result.getData() != null ) {
							List<WriterPublishAllDraftChapterResult.WriterPublishChapterResultItem> resultList = result.getData().getChapterList();
							if (resultList != null && !resultList.isEmpty()) {
								for (WriterPublishAllDraftChapterResult.WriterPublishChapterResultItem item : resultList) {
									Map<String, String> valueMap = new HashMap<String, String>();
									valueMap.put("status", String.valueOf(item.getStatus()));
									WriterBookDao.updateChapterByChapterId(item.getChapterId(), valueMap);
								}
							}
							response.setSuccess(true);
							response.put("data", result);
						}else{
							response.setSuccess(false);
							response.put("data", result);
						}
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// Failure only logs, leaving the response as it was created.
					LogUtils.debug(TAG, "error:" + error.getMessage());
				}
			});

		} catch (Exception e) {
			LogUtils.error(TAG, e);
		} finally {
			LogUtils.debug(TAG, "upload book unlocked");
			lock.unlock();
		}
		return response;
	}
	
	/**
	 * 构建修改书籍发布或者重命名参数
	 * 
	 * @param bookBean
	 * @param status
	 * @return Map<String, String>
	 * @throws JSONException
	 */
	public Map<String, String> buildBookParams(WriterBookInfoBean bookBean, int status)
			throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		// A null book yields an empty map.
		if (bookBean != null) {
			map.put("bookId", StringUtils.encode(bookBean.getBookId()));
			map.put("localBookId", StringUtils.encode(String.valueOf(bookBean.getLocalId())));
			// Each optional field is sent only when the DAO reports it modified; bookId,
			// localBookId and status are always sent.
			boolean bookNameModify = WriterBookDao.isBookNameModified(bookBean);
			if (bookNameModify) {
				map.put("bookName", StringUtils.encode(bookBean.getBookName()));
			}

			boolean isBindInfoModify = WriterBookDao.isBindInfoModified(bookBean);
			if (isBindInfoModify) {
				map.put("tags", StringUtils.encode(bookBean.getTags()));
				map.put("classId", StringUtils.encode(String.valueOf(bookBean.getClassId())));
				map.put("bindBookId", StringUtils.encode(bookBean.getBindBookId()));
				map.put("bindBookName", StringUtils.encode(bookBean.getBindBookName()));
				map.put("bindIntro", StringUtils.encode(bookBean.getBindIntro()));
			}
			boolean coverFlag = WriterBookDao.needsCoverUpload(bookBean);
			if (coverFlag) {
				String defaultCoverId = bookBean.getDefaultCoverId();
				// Without a default cover id, the cover text loaded for the local book is sent;
				// with one, only coverId goes.
				if (TextUtils.isEmpty(defaultCoverId)) {
					map.put("cover", StringUtils.encode(WriterUtils.loadCoverText(String.valueOf(bookBean.getLocalId()))));
				} else {
					map.put("coverId", StringUtils.encode(defaultCoverId));
				}
			}
			if (WriterBookDao.isDescriptionModified(bookBean)) {
				map.put("description", StringUtils.encode(bookBean.getDescription()));
			}
			if(WriterBookDao.isStateModified(bookBean)){
				map.put("state", StringUtils.encode(String.valueOf(bookBean.getState())));
			}
			// The status parameter is the target status passed in, not the bean's own.
			map.put("status", StringUtils.encode(String.valueOf(status)));
		}

		return map;
	}

	/**
	 * 构建修改章节（包含草稿发布）参数
	 * 
	 * @param bookBean
	 * @param modeyMap
	 * @return Map<String, String>
	 * @throws JSONException
	 */
	public Map<String, String> buildChapterParams(WriterBookInfoBean bookBean, Map<WriterChapterInfoBean, Integer> modeyMap) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		// A null or empty map gives an empty map, without even the bookId.
		if (modeyMap == null || modeyMap.isEmpty()) {
			return params;
		}
		params.put("bookId", StringUtils.encode(bookBean.getBookId()));
		params.put("localBookId", StringUtils.encode(String.valueOf(bookBean.getLocalId())));

		JSONArray modifyList = new JSONArray();
		for (Map.Entry<WriterChapterInfoBean, Integer> entry : modeyMap.entrySet()) {
			WriterChapterInfoBean chapterInfoBean = entry.getKey();
			Integer destStatus = entry.getValue();
			// 章节内容或标题未改变（本章未修改），且目标章节状态等于当前章节状态（章节状态未改变），不更新本章节
			if (chapterInfoBean.getModifyFlag() == 0 && destStatus == chapterInfoBean.getStatus()) {
				continue;
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("localChapterId", StringUtils.encode(String.valueOf(chapterInfoBean.getLocalChapterId())));
			jsonObject.put("chapterId", StringUtils.encode(chapterInfoBean.getChapterId()));
			boolean isChapterNameModify = WriterBookDao.isChapterNameModified(chapterInfoBean);
			if (isChapterNameModify) {
				jsonObject.put("chapterName", StringUtils.encode(chapterInfoBean.getChapterName()));
			}
			if (WriterBookDao.isContentModified(chapterInfoBean)) {
				// 章节内容为空时从数据库取一次章节内容
				if(TextUtils.isEmpty(chapterInfoBean.getContent())){
					chapterInfoBean.setContent(WriterBookDao.getChapter(chapterInfoBean
							.getLocalChapterId()).getContent());
				}
				jsonObject.put("content", StringUtils.encode(chapterInfoBean.getContent()));
			}
			jsonObject.put("status", StringUtils.encode(String.valueOf(destStatus)));
			modifyList.put(jsonObject);
		}
		// The whole list is serialised to JSON and then encoded as a single parameter.
		params.put("chapterList", StringUtils.encode(modifyList.toString()));

		return params;
	}
	
	/**
	 * 构建批量修改参数（包含书籍信息和章节信息）
	 * 
	 * @param bookBean
	 * @param modeyMap
	 * @return Map<String, String>
	 * @throws JSONException
	 */
	public Map<String, String> buildBookParamsWithChapters(WriterBookInfoBean bookBean, Map<WriterChapterInfoBean, Integer> modeyMap)
			throws JSONException {
		// Unlike buildBookParams, bookBean must not be null, the cover is always sent as cover
		// text with no coverId branch, and status is the bean's own.
		Map<String, String> map = new HashMap<String, String>();
		map.put("bookId", StringUtils.encode(bookBean.getBookId()));
		map.put("localBookId", StringUtils.encode(String.valueOf(bookBean.getLocalId())));
		
		boolean bookNameModify = WriterBookDao.isBookNameModified(bookBean);
		if (bookNameModify) {
			map.put("bookName", StringUtils.encode(bookBean.getBookName()));
		}

		boolean isBindInfoModify = WriterBookDao.isBindInfoModified(bookBean);
		if (isBindInfoModify) {
			map.put("tags", StringUtils.encode(bookBean.getTags()));
			map.put("classId", StringUtils.encode(String.valueOf(bookBean.getClassId())));

			map.put("bindBookId", StringUtils.encode(bookBean.getBindBookId()));
			map.put("bindBookName", StringUtils.encode(bookBean.getBindBookName()));
			map.put("bindIntro", StringUtils.encode(bookBean.getBindIntro()));
		}
		boolean coverFlag = WriterBookDao.needsCoverUpload(bookBean);
		if (coverFlag) {
			map.put("cover", StringUtils.encode(WriterUtils.loadCoverText(String.valueOf(bookBean.getLocalId()))));
		}
		if (WriterBookDao.isDescriptionModified(bookBean)) {
			map.put("description", StringUtils.encode(bookBean.getDescription()));
		}
		if(WriterBookDao.isStateModified(bookBean)){
			map.put("state", StringUtils.encode(String.valueOf(bookBean.getState())));
		}
		
		map.put("status", StringUtils.encode(String.valueOf(bookBean.getStatus())));

		// Without chapters, the map holds only book fields and no chapterList.
		if (modeyMap == null || modeyMap.isEmpty()) {
			return map;
		}else{
			JSONArray modifyList = new JSONArray();
			for (Map.Entry<WriterChapterInfoBean, Integer> entry : modeyMap.entrySet()) {
				WriterChapterInfoBean chapterInfoBean = entry.getKey();
				Integer destStatus = entry.getValue();
				// 章节内容或标题未改变（本章未修改），且目标章节状态等于当前章节状态（章节状态未改变），不更新本章节
				if (chapterInfoBean.getModifyFlag() == 0 && destStatus == chapterInfoBean.getStatus()) {
					continue;
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("localChapterId", StringUtils.encode(String.valueOf(chapterInfoBean.getLocalChapterId())));
				jsonObject.put("chapterId", StringUtils.encode(chapterInfoBean.getChapterId()));
				boolean isChapterNameModify = WriterBookDao.isChapterNameModified(chapterInfoBean);
				if (isChapterNameModify) {
					jsonObject.put("chapterName", StringUtils.encode(chapterInfoBean.getChapterName()));
				}
				// Content is sent as held in the bean; no reload from the database happens here.
				if (WriterBookDao.isContentModified(chapterInfoBean)) {
					jsonObject.put("content", StringUtils.encode(chapterInfoBean.getContent()));
				}
				jsonObject.put("status", StringUtils.encode(String.valueOf(destStatus)));
				modifyList.put(jsonObject);
			}
			map.put("chapterList",  StringUtils.encode(modifyList.toString()));
		}
		return map;
	}

	/**
	 * 设置章节内容修改标识
	 * 
	 * @param chapterBean
	 */
	public void markChapterContentModified(WriterChapterInfoBean chapterBean) {
		// Chapter bits: 0x1 content, 0x10 name, 0x100 status. ORing keeps the other bits, and a
		// repeated call leaves the flag unchanged.
		chapterBean
				.setModifyFlag(chapterBean.getModifyFlag() | 0x1);
	}

	/**
	 * 设置章节名修改标识
	 * 
	 * @param chapterBean
	 */
	public void markChapterNameModified(WriterChapterInfoBean chapterBean) {
		// Adds the name bit; a flag of 0x1 becomes 0x11.
		chapterBean
				.setModifyFlag(chapterBean.getModifyFlag() | 0x10);
	}

	/**
	 * 设置章节发布（下书）标识
	 * 
	 * @param chapterBean
	 */
	public void markChapterStatusModified(WriterChapterInfoBean chapterBean) {
		// Set by modifyChapterStatus together with the new status; upload callbacks later reset
		// the whole flag to 0.
		chapterBean
				.setModifyFlag(chapterBean.getModifyFlag() | 0x100);
	}

	/**
	 * 设置书籍信息修改标识
	 * 
	 * @param bookBean
	 */
	public void markBookModified(WriterBookInfoBean bookBean) {
		// Book bit 0x1 is the one the upload callbacks clear with & ~1 after a chapter succeeds.
		bookBean.setModifyFlag(bookBean.getModifyFlag() | 0x1);
	}

	/**
	 * 设置书籍名称修改标识
	 * 
	 * @param bookBean
	 */
	public void markBookNameModified(WriterBookInfoBean bookBean) {
		// Adds bit 0x10, then logs the name with the resulting flag.
		bookBean.setModifyFlag(bookBean.getModifyFlag() | 0x10);
		LogUtils.debug(TAG, "BookName:" + bookBean.getBookName() + " flag:" + bookBean.getModifyFlag());
	}

	/**
	 * 设置书tag标签修改标识
	 * 
	 * @param bookBean
	 */
	public void markBookTagsModified(WriterBookInfoBean bookBean) {
		// Bit 0x100 survives the & ~1 in the chapter callbacks and is cleared only by the reset to
		// 0 or 1 after a book upload.
		bookBean.setModifyFlag(bookBean.getModifyFlag() | 0x100);
	}

	/**
	 * 设置书籍封面修改标识
	 * 
	 * @param bookBean
	 */
	public void markBookCoverModified(WriterBookInfoBean bookBean) {
		// Sets bit 0x1000, which is likewise left in place by & ~1.
		bookBean.setModifyFlag(bookBean.getModifyFlag() | 0x1000);
	}

	/**
	 * 设置书籍描述修改标识
	 * 
	 * @param bookBean
	 */
	public void markBookDescriptionModified(WriterBookInfoBean bookBean) {
		// Sets bit 0x10000 for the description.
		bookBean.setModifyFlag(bookBean.getModifyFlag() | 0x10000);
	}

	/**
	 * 设置书籍捆绑信息修改标识
	 * 
	 * @param bookBean
	 */
	public void markBookBindModified(WriterBookInfoBean bookBean) {
		// Bit 0x100000, which modifyBook also sets whenever it stores a new status.
		bookBean.setModifyFlag(bookBean.getModifyFlag() | 0x100000);
	}

	/**
	 * 设置书籍完成状态修改标识
	 * 
	 * @param bookBean
	 */
	public void markBookStateModified(WriterBookInfoBean bookBean) {
		// Bit 0x1000000, the highest of the book bits.
		bookBean.setModifyFlag(bookBean.getModifyFlag() | 0x1000000);
	}
	
	/**
	 * 检查classId是否被设置
	 * 
	 * @param bookBean
	 */
	public boolean checkClassIdSet(Activity activity, WriterBookInfoBean bookBean, LabelSelectListener listener) {
		// A classId of 0 counts as unset.
		boolean clasIdSet = bookBean.getClassId() == 0 ? false : true;
		if (!clasIdSet) {
			// The toast and the label screen run before false is returned, so the caller only
			// needs to stop its publish.
			ToastUtils.show(activity.getString(R.string.writer_edit_publish_need_classid));
			WriterLabelActivity.launch(activity, bookBean, listener);
		}
		return clasIdSet;
	}

	/**
	 * 判断新标签和与書捆绑信息是否改变了
	 * 
	 * @param tags
	 * @param classId
	 * @param bindBookId
	 * @param bookInfo
	 * @return boolean
	 */
	public boolean isTagsOrBindChanged(String[] tags, int classId, String bindBookId, WriterBookInfoBean bookInfo) {
		boolean ret = false;
		int oldClassId = bookInfo.getClassId();
		LogUtils.debug(TAG, "oldClassId=" + oldClassId + ",classId=" + classId);
		// A class change returns at once, before names or tags are compared.
		if (oldClassId != classId) {
			return true;
		}
		// Callers pass the bind book name (LabelSelectListener's bindBookName) as bindBookId, so
		// the stored name is what it is compared with.
		String oldBindBookId = bookInfo.getBindBookName();
		// Empty and null are folded to null on both sides, so they compare as equal.
		if (TextUtils.isEmpty(bindBookId)) {
			bindBookId = null;
		}
		if (TextUtils.isEmpty(oldBindBookId)) {
			oldBindBookId = null;
		}
		LogUtils.debug(TAG, "oldBindBookId=" + oldBindBookId + ",bindBookId=" + bindBookId);
		if (StringUtils.equals(bindBookId, oldBindBookId)) {
			String[] oldTags = StringUtils.split(bookInfo.getTags(), ",");
			// Tag arrays must match in order: stored "a,b" compared with {"b","a"} reports a
			// change.
			if (!Arrays.equals(oldTags, tags)) {
				ret = true;
			}
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Skips a null file; otherwise deletes the cover file for this local id with FileUtils.
	 */
	private void deleteCoverFile(String localBookId){
		File file = WriterUtils.getCoverFile(localBookId);
		if(file != null){
			FileUtils.delete(file);
		}
	}

	/**
	 * The Integer id is unboxed to the int key that SparseArray uses.
	 */
	private ReentrantLock getBookLock(Integer localBookId) {
		// Synchronising makes get-or-create atomic, so two threads asking for the same book
		// receive the same lock.
		synchronized (bookLocks) {
			ReentrantLock lock = bookLocks.get(localBookId);
			if (lock == null) {
				lock = new ReentrantLock();
				bookLocks.put(localBookId, lock);
			}
			return lock;
		}
	}

	/**
	 * Drops every per-book lock. A later getBookLock call creates a new lock, which does not
	 * exclude threads still holding or waiting on the old one.
	 */
	public static void clear() {
		bookLocks.clear();
	}
}
