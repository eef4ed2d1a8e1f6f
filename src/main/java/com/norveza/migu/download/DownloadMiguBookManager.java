/*
 * Fetches chapter text, purchase offers, catalogs and book details over HTTP, parses the JSON
 * replies and writes catalogs and book records to the local database. A chapter read goes through
 * loadChapterByUrl, which checks a shelf state keyed by the entry buildChapterUrl recorded in
 * chapterUrlBookIds, binds the account, then calls fetchChapterData. parseChapterData turns each
 * reply into either chapter content or a PaymentInfo order. Catalog and detail lookups choose a
 * direct request or a relay-server request by MiguConfig.isMiguServerLinkEnabled(). Every request
 * method returns an ApiResponse that is filled from inside an HttpCallback, so it holds only what
 * the callback has set by the time the method returns.
 */
package com.norveza.migu.download;

import android.text.TextUtils;

import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.HttpUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo.BatchInfos;
import com.norveza.bean.WrapChapterBatchBarginInfo.ChapterBatch;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.common.utils.StringUtils;
import com.norveza.controller.main.R;
import com.norveza.account.manager.AccountUtils;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.BookCatalogBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.migu.MiguBookTicketBalanceManager;
import com.norveza.migu.MiguConfig;
import com.norveza.migu.account.MiguAccountManager;
import com.norveza.migu.book.BookInfo2;
import com.norveza.migu.book.ChapterInfo;
import com.norveza.model.download.DownloadFileHelper;
import com.norveza.payment.bean.OrderInfo;
import com.norveza.payment.bean.PaymentBookType;
import com.norveza.payment.bean.PaymentInfo;
import com.norveza.payment.bean.PaymentType;
import com.norveza.payment.migu.MiguRechargeConfig;
import com.norveza.payment.migu.MiguRechargeConfig.MiguRechargeItem;
import com.norveza.security.GeneralSignType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; chapterUrlBookIds is the state shared between buildChapterUrl, which
 * writes it, and getBookIdFromUrl, which reads it.
 */
public class DownloadMiguBookManager {

	private static final int BATCH_TYPE_THREE = 3;
	/**
	 * Code for a 20-chapter batch in buildBatchBuyChapter; the value is the code, not the count.
	 */
	private static final int BATCH_TYPE_TWENTY = 2;
	/**
	 * Code for a 10-chapter batch in buildBatchBuyChapter.
	 */
	private static final int BATCH_TYPE_TEN = 1;
	/**
	 * Sent as linkMiguServer by requestBookInfoByRedirect, added after the sign is computed.
	 */
	private static final String linkMiguServerFlag = "1";
	private static final String TAG = CommonUtils.formatTag("DownloadMiguBookManager");
	/**
	 * Catalog requests always ask for page 1 with this size, so the whole catalog is expected to
	 * arrive in one page.
	 */
	private static String PAGE_SIZE = "10000";
	/**
	 * Maps each chapter URL built by buildChapterUrl to bid + userId, the key the shelf-state
	 * checks use; entries are only added, never removed, here.
	 */
	private static HashMap<String, String> chapterUrlBookIds = new HashMap<String, String>(); // 存放bookid
	
	/**
	 * Returns an empty ApiResponse after a toast, with no request, when the book's shelf state is
	 * 2. Otherwise it binds the account and fetches the chapter in the finish callback only if an
	 * access token exists. The result is whatever the holder contains when bindAccount returns,
	 * and it is the initial empty response if the callback has not stored one.
	 */
	public static ApiResponse loadChapterByUrl(final String url){
		// One-element array so the anonymous callback can replace the response; a captured local
		// must itself stay final.
		final ApiResponse[] responseHolder = new ApiResponse[]{new ApiResponse()};
		if (BookShelfHelper.getShelfState(getBookIdFromUrl(url)) == 2) {
			ToastUtils.showToast(NorvezaApplication.getContext().getString(R.string.not_on_shelf));
			LogUtils.i(TAG, "咪咕该书籍已下架，url=" + url);
			return responseHolder[0];
		}
		
		MiguAccountManager.getInstance().bindAccount(
				false, false, new MiguAccountManager.FinishCallback() {
					@Override
					public void onFinish() {
						String accessToken = MiguAccountManager.getInstance().getAccessToken();
						// Without an access token the fetch is skipped and the holder keeps the
						// empty response.
						if (!TextUtils.isEmpty(accessToken)) {
							responseHolder[0] = fetchChapterData(url);
						}
					}
				});
		
		return responseHolder[0];
	}

	/**
	 * Sends one request to the chapter URL. On a network error the default response is marked
	 * failed and carries a ChapterContentBean with the code and message from HttpUtils. On success
	 * it is replaced by the parseChapterData result, or marked failed when the body was empty.
	 */
	public static ApiResponse fetchChapterData(String url) {
		LogUtils.i(TAG, "url:" + url);
		RequestParams params = new RequestParams(false);
		final ApiResponse[] responseHolder = new ApiResponse[]{new ApiResponse()};
		// Shared by both callbacks and by parseChapterData, which writes either the chapter text
		// or an error code into it.
		final ChapterContentBean chapterBean = new ChapterContentBean();
		HttpClient.getInstance().sendRequest(new String[]{url}, // url
				params, // 网络请求参数
				new HttpCallback() { // 网络请求结果回调 

					@Override
					public void onError(Throwable e) {
						LogUtils.i(TAG, " 获取migu章节内容数据失败 错误信息："+ e.getMessage());
						responseHolder[0].setSucceed(false);
						
						chapterBean.setCode(HttpUtils.getErrorCode(e));
						chapterBean.setMessage(HttpUtils.getErrorMessage(e));
						responseHolder[0].putResult("chapterBean",chapterBean);
					}

					@Override
					public void onSucceed(int flag, String data) {
						LogUtils.i(TAG, flag + "   *********-获取migu章节内容数据-*********:  " + data);
						// parseChapterData returns null only for an empty body.
						ApiResponse parsed = parseChapterData(data,chapterBean);
						if (parsed != null) {
							responseHolder[0] = parsed;
							// Also marked succeeded for an expired-token reply or a JSON error,
							// because parseChapterData still returns a response then; callers must
							// inspect the stored results.
							responseHolder[0].setSucceed(true);
						} else {
							responseHolder[0].setSucceed(false);
						}
					}
				});

		return responseHolder[0];
	}

	/**
	 * Sorts a reply three ways: a loginSubmitUrl key means the token expired, a content key means
	 * the chapter is readable, and anything else is treated as a purchase page and stored as a
	 * PaymentInfo under migu_ordermessage.
	 */
	private static ApiResponse parseChapterData(String data,ChapterContentBean chapterBean) {
		ApiResponse response = null;
		if (TextUtils.isEmpty(data)) {
			return response;
		}
		
		response = new ApiResponse();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("loginSubmitUrl")) {
				// Forces a rebind, with the second flag true, and returns a response holding only
				// a message, with no chapterBean and no payment info.
				MiguAccountManager.getInstance().bindAccount(false, true, null);
				response.setMessage("token失效");
				LogUtils.i(TAG,"[parseChapterData] token失效");
				return response;
			}
			
			ChapterInfo chapterInfo = new ChapterInfo();
			if (jsonObject.has("content")) {
				String content = jsonObject.optString("content");
				if (!TextUtils.isEmpty(content)) {
					// Only non-empty text is formatted, so chapterBean below receives either
					// formatted content or an empty string.
					content = ValidateUtils.formatContent(content);
					chapterInfo.setContent(content);
				}
				chapterInfo.setName(jsonObject.optString("name"));
				chapterInfo.setChapterSort(jsonObject.optString("chapterSort"));
				chapterInfo.setPreChapterId(jsonObject.optString("preChapterId"));
				chapterInfo.setNextChapterId(jsonObject.optString("nextChapterId"));
				chapterInfo.setPreChapterUrl(jsonObject.optString("preChapterUrl"));
				chapterInfo.setNextChapterUrl(jsonObject.optString("nextChapterUrl"));
				chapterInfo.setPageType(jsonObject.optString("pageType"));
				chapterInfo.setMarketPrice(jsonObject.optString("marketPrice"));
				chapterInfo.setConsumePrice(jsonObject.optString("consumePrice"));
				chapterInfo.setIsMember(jsonObject.optString("isMember"));
				chapterInfo.setBookAttribute(jsonObject.optString("bookAttribute"));
				chapterInfo.setOrderRelationShip(jsonObject.optString("orderRelationShip"));
				response.putResult("miguchapterBean", chapterInfo);
				chapterBean.setChapterContent(content);
				response.putResult("chapterBean",chapterBean);
			} else {
				// A reply without content becomes an order: verify-code image, answer choices,
				// single-chapter order link and any 10/20-chapter batch offers are all copied into
				// one PaymentInfo.
				PaymentInfo paymentInfo = new PaymentInfo();
				OrderInfo info = new OrderInfo();
				info.setUserId(AccountUtils.getUserId());
				String verifyCodePicUrl = toAbsoluteUrl(jsonObject.optString("verifyCodePicUrl"));
				
				String ticketBalance = jsonObject.optString("ticketBalance");
				// A non-empty ticketBalance is saved and used; otherwise the last saved balance
				// fills the order.
				if (!TextUtils.isEmpty(ticketBalance)) {
					// 保存当前余额
					MiguBookTicketBalanceManager.getInstance().saveCurrentBalance(ticketBalance);
				}
				info.setBalance(
						TextUtils.isEmpty(ticketBalance) ? MiguBookTicketBalanceManager
								.getInstance().getCurrentBalance() : ticketBalance);
				info.setOrderDetail(jsonObject.optString("ChapterName"));
				info.setChapterCount(1); // the order link buys this one chapter
				paymentInfo.setOrderInfo(info);
				MiguRechargeConfig config = new MiguRechargeConfig();
				// The recharge config carries the absolute order URL as its title and the
				// verify-code image URL as its subtitle; ordering is disabled whenever the reply
				// has a buyMsg key.
				config.setTitle(toAbsoluteUrl(jsonObject.optString("orderUrl")));
				config.setEnabled(!jsonObject.has("buyMsg"));
				config.setSubtitle(verifyCodePicUrl);
				JSONArray answerList = jsonObject.optJSONArray("answerList");
				List<MiguRechargeItem> items = new ArrayList<MiguRechargeItem>();
				// Each answer should supply one of submitUrl1 to submitUrl4 with the matching
				// PicUrl, and the lowest present index wins. An answer with none of them, or with
				// an empty URL, still adds an item with nothing set, keeping positions aligned
				// with answerList.
				if (answerList != null && answerList.length() > 0) {
					for (int i = 0; i < answerList.length(); i++) {
						MiguRechargeItem item = new MiguRechargeItem();
						JSONObject answer = answerList.optJSONObject(i);
						if (answer.has("submitUrl1")) {
							String submitUrl = answer.optString("submitUrl1");
							String picUrl = answer.optString("PicUrl1");
							setAnswerItem(item, submitUrl, picUrl);
						} else if (answer.has("submitUrl2")) {
							String submitUrl = answer.optString("submitUrl2");
							String picUrl = answer.optString("PicUrl2");
							setAnswerItem(item, submitUrl, picUrl);
						} else if (answer.has("submitUrl3")) {
							String submitUrl = answer.optString("submitUrl3");
							String picUrl = answer.optString("PicUrl3");
							setAnswerItem(item, submitUrl, picUrl);
						} else if (answer.has("submitUrl4")) {
							String submitUrl = answer.optString("submitUrl4");
							String picUrl = answer.optString("PicUrl4");
							setAnswerItem(item, submitUrl, picUrl);
						}
						items.add(item);
					}
				}
				config.setItems(items);
				paymentInfo.setMiguOrderInfo(config);
				
				String tenPrice = jsonObject.optString("tenPrice");
				String twentyPrice = jsonObject.optString("twentyPrice");
				
				paymentInfo.setPaymentType(PaymentType.PAYMENT_BUY_TYPE);
				WrapChapterBatchBarginInfo.ChapterBatchBarginInfo batchBarginInfo = new WrapChapterBatchBarginInfo.ChapterBatchBarginInfo();
				BatchInfos batchInfos = new BatchInfos();
				List<ChapterBatch> chapterBatches = new ArrayList<ChapterBatch>();
				
				String buyTenUrl = jsonObject.optString("buyTenUrl");
				// A batch offer is added only when the price and URL are both present and the
				// price parses to a non-zero float. For example, tenPrice "0" adds nothing, and
				// "abc" adds nothing through the caught NumberFormatException.
				if(!TextUtils.isEmpty(tenPrice) && !TextUtils.isEmpty(buyTenUrl)) {
					try {
						float price = Float.valueOf(tenPrice);
						if(0.0f != price) {
							chapterBatches.add(buildBatchBuyChapter(BATCH_TYPE_TEN,price,toAbsoluteUrl(buyTenUrl)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				String buyTwentyUrl = jsonObject.optString("buyTwentyUrl");
				if(!TextUtils.isEmpty(twentyPrice) && !TextUtils.isEmpty(buyTwentyUrl)) {
					try {
						float price = Float.valueOf(twentyPrice);
						if(0.0f != price) {
							chapterBatches.add(buildBatchBuyChapter(BATCH_TYPE_TWENTY, price, toAbsoluteUrl(buyTwentyUrl)));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				batchInfos.setInfo(chapterBatches);
				// Flags batch buying when at least one offer was added.
				info.setBatchBuyBook(chapterBatches != null && !chapterBatches.isEmpty());
				batchBarginInfo.setBatchInfo(batchInfos);
				paymentInfo.setChapterBatchBarginInfo(batchBarginInfo);
				paymentInfo.setPaymentBookType(PaymentBookType.PAYMENT_MIGU_BOOK_TYPE);
				
				response.putResult("migu_ordermessage", paymentInfo);
			}
		} catch (JSONException e) {
			// A malformed reply stores code 10005 in chapterBean and forces an account rebind, and
			// the partly filled response is still returned.
			chapterBean.setCode(10005);
			chapterBean.setMessage("解析失败");
			response.putResult("chapterBean",chapterBean);
			MiguAccountManager.getInstance().bindAccount(false, true, null);
			LogUtils.e(TAG, "[parseChapterData] 咪咕书籍内容解析失败");
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Type code 1 gives 10 chapters, 2 gives 20, and any other code leaves the count unset. The
	 * URL goes through toAbsoluteUrl again, which leaves an http-prefixed URL unchanged. Every
	 * offer built here gets type 2.
	 */
	private static ChapterBatch buildBatchBuyChapter(int batchTen,
			float price, String absoluteUrl) {
		ChapterBatch batch = new ChapterBatch();
		switch (batchTen) {
		case BATCH_TYPE_TEN:
			batch.setChapterCount(10);
			break;
		case BATCH_TYPE_TWENTY:
			batch.setChapterCount(20);
			break;
		}
		batch.setMiguOrderUrl(toAbsoluteUrl(absoluteUrl));
		batch.setCurPrice(price);
		batch.setType(2);
		return batch;
	}

	private static String toAbsoluteUrl(String url) {
		// A path not starting with "http" gets the fixed wap host prepended and is passed through
		// MiguConfig.toWapUrl. Empty strings and URLs already starting with http, including https,
		// come back unchanged.
		if(!TextUtils.isEmpty(url) && !url.startsWith("http")) {
			url = MiguConfig.toWapUrl("http://wap.cmread.com" + url);
		}
		
		return url;
	}

	private static void setAnswerItem(MiguRechargeItem item, String submitUrl,
			String picUrl) {
		// The item is filled only when both URLs are non-empty; the absolute submit URL goes into
		// the label and the absolute picture URL into picUrl.
		if(!TextUtils.isEmpty(submitUrl) && !TextUtils.isEmpty(picUrl)) {
			item.setLabel(toAbsoluteUrl(submitUrl));
			item.setPicUrl(toAbsoluteUrl(picUrl));
		};
	}

	public static ChapterContentBean getChapterInfo(String url){
		return getChapterBean(url);
	}
	
	public static ChapterContentBean getChapterBean(String url) {
		// The response has no chapterBean when the shelf check blocked the book, no token was
		// available, or the reply was a purchase page or an expired-token notice.
		ApiResponse apiResponse = loadChapterByUrl(url);
		return(null != apiResponse) ? (ChapterContentBean) apiResponse.getResult("chapterBean") : null;
	}
	
	public static String getChapterContent(String url){
		String content = "";
		// Shelf state 2 gives "" without calling loadChapterByUrl, so no toast is shown on this
		// path.
		if(BookShelfHelper.getShelfState(getBookIdFromUrl(url)) == 2){
			content = "";
		} else{
			ChapterContentBean chapterBean = getChapterInfo(url);
			content = (chapterBean==null?"":chapterBean.getChapterContent());
		}
		return content;
	}
	
	/**
	 * Returns the parsed PaymentInfo for a purchase page, and null when the chapter came back with
	 * non-empty text. Any other outcome gives a blank PaymentInfo, including errors, an expired
	 * token or a blocked book.
	 */
	public static PaymentInfo getPaymentInfo(String url){
		PaymentInfo miguPaymentInfo = null;
		ApiResponse apiResponse = loadChapterByUrl(url);
		if(null != apiResponse.getResult("migu_ordermessage")){//章节充值信息
			miguPaymentInfo = (PaymentInfo) apiResponse.getResult("migu_ordermessage");
		}else{
			if(null != apiResponse.getResult("chapterBean")){//章节内容
				ChapterContentBean chapterBean = ((ChapterContentBean)apiResponse.getResult("chapterBean"));
				if(null != chapterBean && !TextUtils.isEmpty(chapterBean.getChapterContent())){
					return null;
				}
			}
			miguPaymentInfo = new PaymentInfo();
		}
		return miguPaymentInfo;
	}
	
	/**
	 * bookId is the local book id stored in rows and bid is the external id used in request URLs;
	 * both paths store the list under bookcatalogbean.
	 */
	public static ApiResponse getCatalog(final String bookId, final String bid){
		if(MiguConfig.isMiguServerLinkEnabled()) {
			return getCatalogByMigu(bookId, bid);
		}
		
		return getCatalogByWalden(bookId, bid);
	}
	
	/**
	 * Requests the catalog directly in ascending order, parses it and saves it. The list is stored
	 * after any successful HTTP reply, empty when the body is empty or unparsable; after a network
	 * error nothing is stored.
	 */
	public static ApiResponse getCatalogByMigu(final String bookId, final String bid){
		// Captured before the request and written into every catalog row parsed from the reply.
		final String userId = AccountUtils.getUserId();
		RequestParams params = new RequestParams(false);
		params.setNoCache(true);
		
		Map<String,String> pagemap = new HashMap<String,String>();
		pagemap.put("orderType", "asc");
		pagemap.put("page", "1");
		pagemap.put("bid", bid);
		pagemap.put("pageSize", PAGE_SIZE);
		pagemap.put("vt", "9");
		
		String url = HttpUtils.buildUrl(MiguConfig.toWapUrl("http://wap.cmread.com/r/p/catalogdata.jsp?"), pagemap);
		LogUtils.i(TAG, "[getCatalogByMigu] url=" + url);
		final ApiResponse catalogResponse = new ApiResponse();
		final List<BookCatalogBean> catalogList = new ArrayList<BookCatalogBean>();
		HttpClient.getInstance().sendRequest(new String[]{url}, // url
				params, // 网络请求参数
				new HttpCallback() { // 网络请求结果回调

					@Override
					public void onError(Throwable e) {
						LogUtils.i(TAG, " 获取migu目录数据失败  错误信息：" + e.getMessage());
						catalogResponse.setSucceed(false);
					}

					@Override
					public void onSucceed(int flag, String data) {
						LogUtils.i(TAG, flag + " *********-获取migu目录数据-*********  " + data);
						if (TextUtils.isEmpty(data)) {
							catalogResponse.setSucceed(false);
						} else {
							try {
								parseCatalog(data,bid,bookId,userId,catalogList);
								catalogResponse.setSucceed(true);
							} catch (JSONException e) {
								e.printStackTrace();
								catalogResponse.setSucceed(false);
							}
						}
						// Stored even when parsing failed; the JSONException can only come from
						// the outer object, before any row is added, so the list is then empty.
						catalogResponse.putResult("bookcatalogbean", catalogList);
					}
				});
		return catalogResponse;
	}

	/**
	 * Builds one BookCatalogBean per chapterList entry, with a 1-based order id, state 1 and a
	 * content URL from buildChapterUrl, which also registers that URL in chapterUrlBookIds.
	 */
	private static void parseCatalog(String data, String bid,
			String bookId, String userId, List<BookCatalogBean> catalogList) throws JSONException {
		JSONObject jsonObject = new JSONObject(data);
		String totalSize = jsonObject.optString("totalSize");
		JSONArray chapterList = jsonObject.optJSONArray("chapterList");
		if (chapterList != null && chapterList.length() > 0) {
			for (int i = 0; i < chapterList.length(); i++) {
				BookCatalogBean bookCatalogBean = new BookCatalogBean();
				JSONObject chapter = chapterList.optJSONObject(i);
				bookCatalogBean.setChapterId(chapter.optString("cid"));
				bookCatalogBean.setOId(i + 1);
				bookCatalogBean.setChapterName(chapter.optString("chapterName"));
				bookCatalogBean.setChapterState(1);
				// feeType 0 maps to pay mode 0 and any other value to 2; a missing feeType reads
				// as 0, so it counts as mode 0.
				bookCatalogBean.setPayMode(chapter.optInt("feeType") == 0 ? 0 : 2);
				bookCatalogBean.setChapterContentUrl(buildChapterUrl(bid,chapter.optString("cid")));
				bookCatalogBean.setBookId(bookId);
				bookCatalogBean.setUserId(userId);
				bookCatalogBean.setOId(i+1);
				catalogList.add(bookCatalogBean);
			}
			
			// saveCatalog takes (userId, local id, external id), so bookId and bid are passed in
			// that order; an empty chapter list saves nothing.
			saveCatalog(userId, bookId, bid, catalogList);
		}
	}

	/**
	 * Sends the same catalog request without vt, through the server URLs AccountStore lists for
	 * the catalog endpoint; reply handling mirrors getCatalogByMigu.
	 */
	public static ApiResponse getCatalogByWalden(final String bookId, final String bid){
		final String userId = AccountUtils.getUserId();
		String[] serverUris = AccountStore.getInstance().getServerUrls(
				"walden", // server name
				NorvezaUrls.getMiguCatalogUrl());
		
		RequestParams params = new RequestParams(false);
		params.setNoCache(true);
		
		params.addParam("orderType", "asc");
		params.addParam("page", "1");
		params.addParam("bid", bid);
		params.addParam("pageSize", PAGE_SIZE);
		
		final ApiResponse catalogResponse = new ApiResponse();
		final List<BookCatalogBean> catalogList = new ArrayList<BookCatalogBean>();
		HttpClient.getInstance().sendServerRequest(serverUris, params, new HttpCallback() {
			@Override
			public void onSucceed(int errCode, String message) {
				
				LogUtils.i(TAG, errCode + " *********-通过书旗服务器  获取migu目录数据-*********  " + message);
				if(TextUtils.isEmpty(message)){
					catalogResponse.setSucceed(false);
				}else{
					try {
						parseCatalog(message,bid,bookId,userId,catalogList);
						catalogResponse.setSucceed(true);
					} catch (JSONException e) {
						e.printStackTrace();
						catalogResponse.setSucceed(false);
					}
				}

				catalogResponse.putResult("bookcatalogbean",catalogList);
			}

			@Override
			public void onError(final Throwable t) {
				LogUtils.i(TAG, "通过书旗服务器  获取migu目录数据失败  错误信息："+ t.getMessage());
				catalogResponse.setSucceed(false);
			}
		});

		return catalogResponse;
	}

	/**
	 * 保存书籍目录和书籍信息
	 * @param bookId
	 * @param catalogList
	 */
	private static void saveCatalog(String userId, String qdbookid, String bookId, List<BookCatalogBean> catalogList){
		// Catalog rows are written first, keyed by user and local book id with an empty third
		// argument, before the book record is checked.
		BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(userId, qdbookid, "", catalogList);
		BookInfoBean bookinfo=BookInfoProvider.getInstance().getBookInfoBean("", qdbookid, userId);
		if(bookinfo==null){//书架找不到这本书，需要补全书籍信息
			// A missing local record is created through saveBookInfo, which may send a book-detail
			// request; its write count is only logged.
			LogUtils.i("updatacatalog", "saveOrUpdateBookData num = "+saveBookInfo(userId, qdbookid, bookId));
		}else{//书架找得到这本书，更新目录
			// Resetting updateCatalog to 0 makes getChapterList read this stored catalog next time
			// instead of going to the network.
			bookinfo.setUpdateCatalog(0);
			BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookinfo);
		}
		
	}
	
	/**
	 * 插入书籍到数据库
	 * @param userid
	 * @param qdbookid  书的id号
	 * @return
	 */
	public static int saveBookInfo(String userid,String qdbookid,String bookid){
		// Writes a new record only when the shelf state for bid + userId is -1; otherwise it
		// returns 0 without writing.
		int writeinfo=0;
		boolean is_in_bookshelf=true;
		if(BookShelfHelper.getShelfState(bookid+userid) == -1){//不在书架里
			 is_in_bookshelf=false;
		}
		if(!is_in_bookshelf){
			// A null detail still yields a record with ids, user and source type only.
			BookInfo2 miguBookInfo = getBookDetail(bookid, qdbookid);
			BookInfoBean book = new BookInfoBean();
			book.setBookId(qdbookid);
			book.setUserId(userid);;
			book.setExternalId(bookid);
			if(miguBookInfo!=null){
				book.setBookPrice(miguBookInfo.getScore());
				// favoriteCount carries the chargeMode value, and convertPayMode turns 3 into 2.
				book.setBookPayMode(String.valueOf(convertPayMode(miguBookInfo.getFavoriteCount())));
				// Both detail parsers fill the bookId field from showName, so it supplies the
				// name.
				book.setBookName(miguBookInfo.getBookId());
				
				// isOnShelf 1 gives hide state "1" and shelf state 1; any other value gives "0"
				// and shelf state 2, which makes loadChapterByUrl refuse this book's chapters.
				boolean isoff = miguBookInfo.getRating()==1?true:false;
				book.setBookHideState(isoff?String.valueOf(1):String.valueOf(0));
				
				BookShelfHelper.setShelfState(bookid+userid,isoff?1:2);
			}
			book.setSourceType(5);
			writeinfo = BookInfoProvider.getInstance().saveOrUpdateBookInfo(book);
			return writeinfo;
		}
		return writeinfo;
	}

	/**
	 * For example, 3 becomes 2, while 0 or 1 pass through unchanged.
	 */
	public static int convertPayMode(int chargeMode) {
		return (chargeMode == 3) ? 2 : chargeMode;
	}
	
	public static String getBookIdFromUrl(String url){
		// Returns bid + userId for a URL registered by buildChapterUrl, and null for any other
		// URL.
		return chapterUrlBookIds.get(url);
	}

	public static String buildChapterUrl(String bid,String cid) {
		// Builds the chapter page URL for bid and cid with page=1 and hands it to
		// MiguConfig.buildMiguUrl to finish.
		String serverUrl = MiguConfig.toWapUrl("http://wap.cmread.com/r/" + bid + "/" + cid + "/index.htm?");
		RequestParams params = new RequestParams(false);
		params.setNoCache(true);
		Map<String,String> pagemap = new HashMap<String,String>();
		pagemap.put("page","1");
		String originUrl = HttpUtils.buildUrl(serverUrl, pagemap);
		String urlwiththek = MiguConfig.buildMiguUrl(originUrl);
		// The first mapping for a URL is kept, so a later call under another user does not change
		// the stored bid + userId.
		if(!chapterUrlBookIds.containsKey(urlwiththek)){
			chapterUrlBookIds.put(urlwiththek, bid+AccountUtils.getUserId());
		}
		return urlwiththek;
	}

	public static void deleteBookFiles(String bookid,String userId,String startcid, String endcid) {
		// Chapter files live under bookCacheDir/userId/bookid/, and DownloadFileHelper handles the
		// cid range.
		DownloadFileHelper.deleteChapterFiles(new File(AppPaths.bookCacheDir + userId + "/" +bookid + "/"), 
				userId, startcid, endcid);
	}
	
	public static String readChapterFile(String bookid, String userId, String cid) {
		// Same path hasChapterFile tests: bookCacheDir/userId/bookid/cid.sqc.
		String path = AppPaths.bookCacheDir + userId + File.separator + bookid + File.separator + cid + ".sqc";
		return DownloadFileHelper.readChapterFile(new File(path), userId);
	}

	public static boolean hasChapterFile(String bookid, String cid,String userId) {
		return new File(AppPaths.bookCacheDir + userId + File.separator + bookid + File.separator + cid + ".sqc").exists();
	}
	
	public static List<BookCatalogBean> getChapterList(String userId, String qdbookId, String migubookId) {
		List<BookCatalogBean> catalogList = null;
		BookInfo bookInfo = BookInfoProvider.getInstance().getBookInfo("", qdbookId, userId);
		// A book with no local record counts as not needing an update.
		boolean isUpdatacatalog = ((bookInfo!=null && bookInfo.getUpdateCatalog()!=0)?true:false);
		if(!isUpdatacatalog){
			catalogList=BookCatalogDataHelper.getInstance().getAllCatalog(userId, qdbookId, "");
			// An empty or missing stored catalog also falls back to the network.
			if(catalogList == null || catalogList.isEmpty()) {
				catalogList = getCatalogFromNetwork(userId, qdbookId, migubookId);
			}
		}else{//需要更新目录
			catalogList = getCatalogFromNetwork(userId, qdbookId, migubookId);
		}
		return catalogList;
	}
	
	public static List<BookCatalogBean> getCatalogFromNetwork(String userId, String qdbookId, String migubookId) {
		ApiResponse catalogResponse = DownloadMiguBookManager.getCatalog(qdbookId,migubookId);
		// The list is present only if a success callback stored it; a parse failure stores an
		// empty list.
		return (List<BookCatalogBean>) catalogResponse.getResult("bookcatalogbean");
	}
	
	/**
	 * Requests details straight from the wap server. Succeeded is set for any HTTP reply, even an
	 * empty or unparsable one that stores no BookInfo2 under migu_book_detail.
	 */
	public static ApiResponse requestBookInfoByMigu(final String bid){
		RequestParams params = new RequestParams(false);
		final ApiResponse bookResponse = new ApiResponse();
		params.setNoCache(true);

		Map<String,String> pagemap = new HashMap<String,String>();
		pagemap.put("bid", bid);
		pagemap.put("vt", "9");
		
		String mUrl = HttpUtils.buildUrl(MiguConfig.toWapUrl("http://wap.cmread.com/r/p/viewdata.jsp"), pagemap);
		
		LogUtils.i(TAG, "[requestBookInfoByMigu] url=" + mUrl);
		HttpClient.getInstance().sendRequest(new String[] { mUrl }, // url
				params, // 网络请求参数
				new HttpCallback() { // 网络请求结果回调

					@Override
					public void onError(Throwable e) {
						LogUtils.i(TAG, "直连 获取migu书籍详情  错误信息："+ e.getMessage());
						bookResponse.setSucceed(false);
					}

					@Override
					public void onSucceed(int flag, String data) {
						LogUtils.i(TAG, flag + " *********-直连 获取migu书籍详情 -*********  " + data);
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								// BookInfo2 fields hold other reply keys: bookId holds showName,
								// coverUrl firstChpaterCid, intro lastChapterUpdateTime, source
								// latestReadChapterId, readCount freeChapterCount, score price,
								// favoriteCount chargeMode, commentCount isFree and rating
								// isOnShelf.
								BookInfo2 book = new BookInfo2();
								book.setStatus(jsonObject.optInt("status"));
								book.setAuthor(jsonObject.optString("author"));
								book.setBookId(jsonObject.optString("showName"));
								book.setCategory(jsonObject.optString("category"));
								book.setCoverUrl(jsonObject.optString("firstChpaterCid"));
								book.setLastChapterName(jsonObject.optString("lastChapterName"));
								book.setLastChapterCid(jsonObject.optString("lastChapterCid"));
								book.setIntro(jsonObject.optString("lastChapterUpdateTime"));
								book.setSource(jsonObject.optString("latestReadChapterId"));
								book.setWordSize(jsonObject.optInt("wordSize"));
								book.setChapterCount(jsonObject.optInt("chapterSize"));
								book.setReadCount(jsonObject.optInt("freeChapterCount"));
								String score = jsonObject.optString("price");
								// An empty price becomes 0.0f.
								book.setScore(TextUtils.isEmpty(score) ? 0.0f : Float.parseFloat(score));
								book.setFavoriteCount(jsonObject.optInt("chargeMode"));
								book.setCommentCount(jsonObject.optInt("isFree"));
								book.setRating(jsonObject.optInt("isOnShelf"));
								bookResponse.putResult("migu_book_detail", book);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}
						bookResponse.setSucceed(true);
					}
				});
		return bookResponse;
	}
	
	/**
	 * Asks the relay server for details by local book id. It encodes and signs user_id, timestamp
	 * and bookId, then adds linkMiguServer and sign, then the common parameters without their
	 * user_id, leaving the one already added.
	 */
	public static ApiResponse requestBookInfoByRedirect(final String qdBookId){
		final String USER_ID = AccountUtils.getUserId();
		// The timestamp comes from NetworkUtils' server time, not the device clock.
		String timestamp = NetworkUtils.getServerTimestamp().toString();
		String[] serverUris = AccountStore.getInstance().getServerUrls(
				"walden", NorvezaUrls.getMiguBookDetailUrl());
		RequestParams params = new RequestParams(false);
		params.setNoCache(true);
		
		params.addParam("user_id", StringUtils.encodeParam(USER_ID));
		params.addParam("timestamp", StringUtils.encodeParam(timestamp));
		params.addParam("bookId", StringUtils.encodeParam(qdBookId));
		
		// Computed before linkMiguServer, sign and the common parameters are added, so none of
		// those are covered.
		String sign = SignHelper.generateSign(params.getParams(), true, GeneralSignType.APPEND_BOOK_KEY_TYPE);
		params.addParam("linkMiguServer", StringUtils.encodeParam(linkMiguServerFlag));
		params.addParam("sign", sign);
		HashMap<String, String> common = CommonParams.getCommonParams();
		common.remove("user_id");
		params.addCommonParams(common);
		final ApiResponse bookResponse = new ApiResponse();
		HttpClient.getInstance().sendServerRequest(serverUris, params, new HttpCallback() {
			@Override
			public void onSucceed(int errCode, String message) {
				LogUtils.d(TAG, errCode + " *********-通过转接   获取migu书籍详情数据-*********  " + message);
				if (!TextUtils.isEmpty(message)) {
					try {
						JSONObject data = new JSONObject(message);
						String state = data.optString("state");
						String msg = data.optString("message");
						JSONObject json = data.optJSONObject("data");
						
						// The envelope's state and message are kept whether or not data is
						// present.
						bookResponse.setErrCode(state);
						bookResponse.setMessage(msg);
						if(null != json) { 
							BookInfo2 book = new BookInfo2();
							// Details come only from data.miguInfo; a reply without it stores no
							// detail, yet the response still counts as succeeded.
							JSONObject miguInfo = json.optJSONObject("miguInfo");
							if(null != miguInfo) {
								String score = miguInfo.optString("price");
								book.setScore(TextUtils.isEmpty(score) ? 0.0f : Float.parseFloat(score));
								book.setFavoriteCount(miguInfo.optInt("chargeMode"));
								book.setCommentCount(miguInfo.optInt("isFree"));
								book.setBookId(miguInfo.optString("showName"));
								book.setStatus(miguInfo.optInt("status"));
								book.setAuthor(miguInfo.optString("author"));
								book.setBookId(miguInfo.optString("showName"));
								book.setCategory(miguInfo.optString("category"));
								book.setCoverUrl(miguInfo.optString("firstChpaterCid"));
								book.setLastChapterName(miguInfo.optString("lastChapterName"));
								book.setLastChapterCid(miguInfo.optString("lastChapterCid"));
								book.setIntro(miguInfo.optString("lastChapterUpdateTime"));
								book.setSource(miguInfo.optString("latestReadChapterId"));
								book.setRating(miguInfo.optInt("isOnShelf"));
								bookResponse.putResult("migu_book_detail", book);
							} 
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				bookResponse.setSucceed(true);
			}

			@Override
			public void onError(final Throwable t) {
				LogUtils.d(TAG, " 通过转接  获取migu书籍详情 错误信息："+ t.getMessage());
				bookResponse.setSucceed(false);
			}
		}); 
		return bookResponse;
	}
	
	/**
	 * Uses the same switch as getCatalog: the direct request takes the external id, the relay
	 * request takes the local id. Returns null when no detail was stored, for example after a
	 * network error or when the expected object was absent.
	 */
	public static BookInfo2 getBookDetail(final String migubookId, final String qdBookId){
		ApiResponse bookResponse = null;
		if (MiguConfig.isMiguServerLinkEnabled()) {
			bookResponse = requestBookInfoByMigu(migubookId);
		} else {
			bookResponse = requestBookInfoByRedirect(qdBookId);
		}

		if (null != bookResponse) {
			if (null != bookResponse.getResult("migu_book_detail")) {
				return (BookInfo2) bookResponse.getResult("migu_book_detail");
			}
		}

		return null;
	}
	

}
