/*
 * Talks to the collection endpoints to fetch, add and remove a user's collected books, and mirrors
 * the results into the local CollectionInfoDao table. syncCollections, deleteCollections and
 * addCollection each run on MyTask in the background and return early when there is no user id.
 * Each signs at least user_id and timestamp with SecuritySigner, posts through HttpClient, parses
 * the JSON body into an ApiResponse, and reports to a ModelListener. The result code is 200 on
 * success, 10103 on transport failure, or a code taken from the reply. Fetch rewrites the local
 * rows for the requested types, and add and remove hold their listener weakly.
 */
package com.norveza.writer.collection;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.ApiResponse;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.CollectionInfoDao;
import com.norveza.database.model.CollectionInfo;
import com.norveza.listener.ModelListener;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;
import com.norveza.writer.WriterRequestKeys;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.norveza.base.common.utils.NetworkUtils;

/**
 * 收藏数据model
 */

public class CollectionModel extends WriterRequestKeys {


    private static final String TAG = "CollectionModel";
    /**
     * Instance field used by the instance methods only; the static methods call
     * CollectionInfoDao.getInstance() themselves.
     */
    CollectionInfoDao collectionDao = CollectionInfoDao.getInstance();
    
    /**
     * Action codes handed to getCollectionUrl to choose an endpoint; any value other than GET or
     * REMOVE gets the add URL.
     */
    private static class ActionType {
        public static final int GET = 1;
        public static final int ADD = 2;
        public static final int REMOVE = 3;
    }

    /**
     * Fetches the collections of the given types in the background and replaces the local rows for
     * those types with the result. It then reads the rows back from the DAO and gives them to the
     * listener under "get". With no user id, nothing is sent and the listener is never called.
     */
    public void syncCollections(final ModelListener listener,
            final int... types) {

        MyTask.execute(new Runnable() {

            @Override
            public void run() {

                String userId = AccountUtils.getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return;
                }

                HttpClient client = HttpClient.getInstance();
                String timestamp = NetworkUtils.getCurrentTime().toString();
                String source = "";
                // Joins the types with underscores for the source parameter. For example, types
                // {1, 6, 8} give "1_6_8" and a single type 4 gives "4"; with no types the string
                // stays empty.
                for (int i = 0, length = types.length; i < length; i++) {
                    if (i == length - 1) {
                        source += types[i];
                    } else {
                        source += types[i] + "_";
                    }
                }

                // Only user_id and timestamp go into the signature; source and coverType are sent
                // unsigned.
                HashMap<String, String> signMap = new HashMap<String, String>();
                signMap.put("user_id", userId);
                signMap.put("timestamp", timestamp);
                String sign = SecuritySigner.sign(
                        GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE,
                        signMap);

                // GET picks the list URL from AccountStore's "bookmark" entry, falling back to the
                // NorvezaUrls list URL.
                String url = getCollectionUrl(ActionType.GET);
                final RequestParams params = new RequestParams(false);
                params.addParam("user_id", userId);
                params.addParam("timestamp", timestamp);
                params.addParam("sign", sign);
                params.addParam("source", source);
                params.addParam("coverType", "1");

                // The common parameters are merged after the explicit ones, with their user_id
                // removed first so the request carries only the account user id added above.
                HashMap<String, String> commonParams = CommonParams.getParams();
                commonParams.remove("user_id");
                params.addParams(commonParams);

                final ApiResponse response = new ApiResponse();
                client.request(new String[] { url }, params,
                        new HttpCallback() {
                            @Override
                            public void onError(Throwable ex) {

                                // Transport failures report 10103 with a null response object.
                                // Unlike add and remove, this listener is held strongly.
                                listener.onResult(10103, null);
                            }

                            @Override
                            public void onSuccess(int errCode, String errMsg) {

                                // parseCollectionList reads the body, which arrives in the errMsg
                                // argument, and marks success only when state is "200".
                                parseCollectionList(errMsg, response,userId);
                                if (response.isSuccess()) {
                                    List<CollectionInfo> collectionList = (List<CollectionInfo>) response
                                            .getData("get");

                                    // The local table is rewritten before the listener is told.
                                    // The list handed back is re-read from the DAO rather than
                                    // taken from the parsed objects, so the listener sees the
                                    // stored rows.
                                    replaceLocalCollections(userId,
                                            collectionList, types);
                                    collectionList = collectionDao
                                            .getCollectionInfoList(userId,types);
                                    
                                    response.putData("get",collectionList);
                                    listener.onResult(200, response);
                                } else {
                                    listener.onResult(10103, null);
                                }
                            }
                        });
            }
        }, true);

    }
    
    /**
     * Reads the current user's local rows of type 4 only, with no network call; returns null if
     * the DAO reference is null.
     */
    public List<CollectionInfo> getLocalCollections() {
        List<CollectionInfo> collectionList = null;
        if (collectionDao != null) {
            String userId = AccountUtils.getUserId();
            collectionList = collectionDao.getCollectionInfoList(userId, 4);
        }
        return collectionList;
    }
    
    /**
     * Replaces all of the user's local rows of the given types with the server list while keeping
     * pending deletions. For example, if book "b1" was flagged deleted locally and the server
     * still returns it, the newly saved "b1" row gets isDelete 1 again, so the flag survives the
     * refresh.
     */
    private void replaceLocalCollections(String userId, List<CollectionInfo> collectionList,
            int... types)  {
        
        // Must be read before removeAllType, which clears the rows this map is built from.
        Map<String,CollectionInfo> delList = collectionDao.getAllDeleteType(userId,types);
        collectionDao.removeAllType(userId,types);
        
        // With a null or empty server list the types end up with no local rows, because the
        // removal above has already run.
        if(collectionList != null && !collectionList.isEmpty()) {
            for(CollectionInfo info : collectionList)  {
                if(delList.containsKey(info.getBookId())) {
                    info.setIsDelete(1);
                }
            }
            collectionDao.saveCollectionInfos(collectionList);
        }
    }

    /**
     * Shared JSON keys: parseAddResult stores the parsed values in the ApiResponse under these
     * same names, and addCollection reads them back by these names.
     */
    private static final String KEY_MAX_CHAPTERS = "maxChapters";
    private static final String KEY_ANY_UPDATE_TIME = "anyUpdateTime";
    /**
     * Add-reply state codes that parseAddResult remaps: 303 becomes error code 20401 and 304
     * becomes 20402.
     */
    private static final int STATE_BOOK_LIMIT = 303;
    private static final int STATE_FULL = 304;
    /**
     * Builds one CollectionInfo per element of data.bookCollects, stamped with the requesting user
     * id, and stores the list under "get" even when it is empty. An empty body leaves the response
     * untouched. Malformed JSON is only printed, so the code, message and data all stay unset.
     */
    private static void parseCollectionList(String jsonString, ApiResponse response, String userId) {

        if (!TextUtils.isEmpty(jsonString)) {
            LogUtils.debug(TAG, "jsonString:    " + jsonString);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String stateCode = jsonObject.optString("state");
                String stateMessage = jsonObject.optString("message");

                JSONObject dataObject = jsonObject.optJSONObject("data");
                List<CollectionInfo> collectionList = new ArrayList<CollectionInfo>();
                if (dataObject != null) {
                    JSONArray userInfoList = dataObject
                            .optJSONArray("bookCollects");
                    if (userInfoList != null) {
                        for (int i = 0; i < userInfoList.length(); i++) {
                            CollectionInfo info = new CollectionInfo();
                            JSONObject item = userInfoList.optJSONObject(i);

                            info.setUserId(userId);
                            info.setBookId(item.optString("bookId"));
                            info.setBookName(item.optString("bookName"));
                            info.setBookAuthor(item.optString("author"));
                            // The server's "source" field becomes the collection type, which sync
                            // filters by and remove sends back as "source".
                            info.setType(item.optInt("source"));
                            info.setCollectionTime(item.optLong("collectTime"));
                            info.setCoverUrl(item.optString("cover"));
                            info.setStatus(item.optInt("shelfStatus"));

                            info.setMaxChapters(item
                                    .optInt(KEY_MAX_CHAPTERS));

                            // Two times are kept apart: chapterUpdateTime goes to updateTime, and
                            // anyUpdateTime to its own field.
                            info.setUpdateTime(item.optLong("chapterUpdateTime"));
                            info.setAnyUpdateTime(item
                                    .optLong(KEY_ANY_UPDATE_TIME));

                            info.setInfo(item.optString("desc"));
                            info.setmTopClass(item.optString("topClass"));

                            collectionList.add(info);
                        }
                    }
                }
                response.setErrCode(stateCode);
                response.setErrMsg(stateMessage);
                // Compared as strings. optString turns a numeric state 200 into "200", so the
                // number and the string "200" both count as success.
                response.setSuccess(TextUtils.equals(stateCode,
                        String.valueOf(200)));

                response.putData("get", collectionList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one removal for every book-id-to-type entry in the map in the background and, once the
     * server reports success, deletes those book ids from the local table. Nothing is sent when
     * the user id is empty or the map is null or empty. The listener sits behind a WeakReference;
     * if it has been collected no result is delivered, but the local removal still runs.
     */
    public static void deleteCollections(
            final Map<String, String> collection,
            final ModelListener listener) {

        final WeakReference<ModelListener> listenerRef = new WeakReference<ModelListener>(
                listener);

        MyTask.execute(new Runnable() {

            @Override
            public void run() {

                String userId = AccountUtils.getUserId();
                if (TextUtils.isEmpty(userId) || collection == null
                        || collection.isEmpty()) {
                    return;
                }

                HttpClient client = HttpClient.getInstance();
                String timestamp = NetworkUtils.getCurrentTime().toString();

                // Each entry becomes an object with bookId and source. For example, {"b1"->"1",
                // "b2"->"6"} is sent as
                // [{"bookId":"b1","source":"1"},{"bookId":"b2","source":"6"}], in the map's
                // iteration order.
                JSONArray list = new JSONArray();
                try {
                    Set<Map.Entry<String, String>> values = collection.entrySet();
                    Iterator<Entry<String, String>> it = values.iterator();
                    while (it.hasNext()) {
                        JSONObject temp = new JSONObject();
                        Entry<String, String> item = it.next();
                        String bId = item.getKey();
                        String type = item.getValue();

                        temp.put("bookId", bId);
                        temp.put("source", type);
                        list.put(temp);
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG, e.getMessage());
                }

                String listJsonStr = list.toString();

                // The book list is not signed; as with sync, only user_id and timestamp are.
                HashMap<String, String> signMap = new HashMap<String, String>();
                signMap.put("user_id", userId);
                signMap.put("timestamp", timestamp);

                String sign = SecuritySigner.sign(
                        GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE,
                        signMap);

                String url = getCollectionUrl(ActionType.REMOVE);
                final RequestParams params = new RequestParams(false);
                params.addParam("user_id", userId);
                params.addParam("timestamp", timestamp);
                params.addParam("sign", sign);
                params.addParam("bookIds", listJsonStr);
                // Filled by parseRemoveResult in onSuccess, then passed to the listener on success
                // or on a server error code.
                final ApiResponse response = new ApiResponse();
                client.request(new String[] { url }, params,
                        new HttpCallback() {
                            @Override
                            public void onError(Throwable ex) {

                                if (listenerRef != null) {
                                    ModelListener modelListener = listenerRef
                                            .get();
                                    if (modelListener != null) {
                                        modelListener.onResult(10103, null);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int errCode, String errMsg) {

                                parseRemoveResult(errMsg, response);
                                // On success the listener is told first, and the local rows for
                                // the map's keys are deleted afterwards.
                                if (response.isSuccess()) {
                                    if (listenerRef != null) {
                                        ModelListener modelListener = listenerRef
                                                .get();
                                        if (modelListener != null) {
                                            modelListener.onResult(200, response);
                                        }
                                    }
                                    removeLocalCollections(userId, collection);
                                } else {
                                    // On failure, a non-empty server code is converted with
                                    // Integer.valueOf and used as the result code. If the code is
                                    // empty, or the listener is gone, a 10103 report is tried
                                    // instead. For example, a malformed body makes
                                    // parseRemoveResult set "10005", so the listener receives
                                    // 10005 along with the parser message.
                                    boolean handled = false;
                                    String serverErrCode = response.getErrCode();
                                    if (!TextUtils.isEmpty(serverErrCode)) {                                
                                        
                                        if (listenerRef != null) {
                                            ModelListener modelListener = listenerRef
                                                    .get();
                                            if (modelListener != null) {
                                                modelListener
                                                        .onResult(Integer
                                                                        .valueOf(response
                                                                                .getErrCode()),
                                                                response);
                                                handled = true;
                                            }
                                        }
                                    }
                                    if(!handled) {
                                        if (listenerRef != null) {
                                            ModelListener modelListener = listenerRef
                                                    .get();
                                            if (modelListener != null) {
                                                modelListener.onResult(10103, response);
                                                handled = true;
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        }, true);
    }
    
    /**
     * Only the map's keys, the book ids, are passed to the DAO; the type values play no part in
     * the local delete.
     */
    private static void removeLocalCollections(String userId, Map<String, String> collection)  {
        
        if(collection == null || collection.isEmpty()) {
            return ;
        }
        Set<String> keys = collection.keySet();
        CollectionInfoDao.getInstance().removeCollections(userId,keys);
    }

    /**
     * Sets code, message and success from state and message, with success only for the string
     * "200", and stores an empty string under "remove". A malformed body gives code "10005" with
     * the localized parser error text. An empty body leaves the response untouched.
     */
    private static void parseRemoveResult(String jsonString,
            ApiResponse response) {

        if (!TextUtils.isEmpty(jsonString)) {

            LogUtils.debug(TAG, "jsonString:    " + jsonString);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String stateCode = jsonObject.optString("state");
                String stateMessage = jsonObject.optString("message");
                response.setErrCode(stateCode);
                response.setErrMsg(stateMessage);
                
                boolean isSuccess = TextUtils.equals(stateCode,
                        String.valueOf(200));
                
                response.setSuccess(isSuccess);
                
                response.putData("remove", "");

            } catch (JSONException e) {                
                response.setErrCode(String
                        .valueOf(10005));
                response.setErrMsg(NorvezaApplication.getContext().getString(
                        R.string.msg_exception_parser));
                LogUtils.error(TAG, "removeParseData error: " + e);
            }
        }
    }

    /**
     * Adds one book to the user's collection in the background, holding the listener weakly as
     * deleteCollections does. After a successful reply the listener is told first. Only books
     * whose source is "4" are also written to the local table, using the maxChapters and
     * anyUpdateTime from the server.
     */
    public static void addCollection(final CollectionBook book,
            final ModelListener listener) {

        final WeakReference<ModelListener> listenerRef = new WeakReference<ModelListener>(
                listener);
        MyTask.execute(new Runnable() {

            @Override
            public void run() {

                String userId = AccountUtils.getUserId();
                if (TextUtils.isEmpty(userId) || book == null) {
                    return;
                }
                HttpClient client = HttpClient.getInstance();
                String timestamp = NetworkUtils.getCurrentTime().toString();
                String bookId = book.getBookId();
                String source = book.getSource();
                String bookName = book.getBookName();
                String author = book.getAuthor();

                // Unlike sync and remove, bookId and source are signed here too. author and
                // bookName are sent unsigned, with null replaced by an empty string.
                HashMap<String, String> signMap = new HashMap<String, String>();
                signMap.put("user_id", userId);
                signMap.put("timestamp", timestamp);
                signMap.put("bookId", bookId);
                signMap.put("source", source);

                String sign = SecuritySigner.sign(
                        GeneralSignType.APPEND_CHARGE_AND_COLECTION_KEY_TYPE,
                        signMap);

                // ADD resolves to the add URL, which is also getCollectionUrl's fallback.
                String url = getCollectionUrl(ActionType.ADD);
                final RequestParams params = new RequestParams(false);
                params.addParam("user_id", userId);
                params.addParam("timestamp", timestamp);
                params.addParam("sign", sign);
                params.addParam("bookId", bookId);
                params.addParam("source", source);
                params.addParam("author", author == null ? "" : author);
                params.addParam("bookName", bookName == null ? "" : bookName);
                final ApiResponse response = new ApiResponse();
                client.request(new String[] { url }, params,
                        new HttpCallback() {
                            @Override
                            public void onError(Throwable ex) {

                                if (listenerRef != null) {
                                    ModelListener modelListener = listenerRef
                                            .get();
                                    if (modelListener != null) {
                                        modelListener.onResult(10103, null);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(int errCode, String errMsg) {

                                parseAddResult(errMsg, response);
                                if (response.isSuccess()) {
                                    if (listenerRef != null) {
                                        ModelListener modelListener = listenerRef
                                                .get();
                                        if (modelListener != null) {
                                            modelListener.onResult(200, response);
                                        }
                                    }
                                    // parseAddResult stores both keys in the same block that sets
                                    // success, so a successful response has them to unbox.
                                    int maxChapters = (Integer) response
                                            .getData(KEY_MAX_CHAPTERS);
                                    long updateTime = (Long) response
                                            .getData(KEY_ANY_UPDATE_TIME);
                                    // Only source "4" is mirrored locally, the same type that
                                    // getLocalCollections reads.
                                    if (TextUtils.equals(book.getSource(),
                                            String.valueOf(4))) {
                                        saveCollectionLocally(userId, book,
                                                maxChapters, updateTime);
                                        LogUtils.info("CollectionModel", "收藏成功并更新数据库");
                                    }
                                } else if (!TextUtils.isEmpty(response.getErrCode())) {
                                    if (listenerRef != null) {
                                        ModelListener modelListener = listenerRef
                                                .get();
                                        if (modelListener != null) {
                                            modelListener
                                                    .onResult(Integer
                                                                    .valueOf(response
                                                                            .getErrCode()),
                                                            response);
                                        }
                                    }
                                } else if (listenerRef != null) {
                                    ModelListener modelListener = listenerRef
                                            .get();
                                    if (modelListener != null) {
                                        modelListener.onResult(10103, response);
                                    }
                                }
                            }
                        });
            }
        }, true);
    }
    
    /**
     * Builds a local row from the book and the server's counts. Status is fixed at 1, and the
     * collection time comes from NetworkUtils.getCurrentTime(). The source, "4" at the only call
     * site, is parsed into the integer type.
     */
    private static void saveCollectionLocally(String userId, CollectionBook book, int maxChapters,
            long updateTime) {
        
        CollectionInfo local = new CollectionInfo();
        local.setUserId(userId);
        local.setStatus(1);
        local.setBookAuthor(book.getAuthor());
        local.setBookId(book.getBookId());
        local.setBookName(book.getBookName());
        local.setCollectionTime(NetworkUtils.getCurrentTime());        
        local.setType(Integer.parseInt(book.getSource()));
        local.setAnyUpdateTime(updateTime);
        local.setMaxChapters(maxChapters);
        local.setmTopClass(book.getmTopClass());
        CollectionInfoDao.getInstance().save(local,true);
    }

    /**
     * Unlike the other parsers, this one reads state as an int and requires a data object.
     * getJSONObject throws when data is missing, which lands in the 10005 path even if state was
     * 200.
     */
    private static void parseAddResult(String jsonString, ApiResponse response) {

        if (!TextUtils.isEmpty(jsonString)) {
            LogUtils.debug(TAG, "jsonString:    " + jsonString);
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                int stateCode = jsonObject.optInt("state");
                String stateMessage = jsonObject.optString("message");

                JSONObject dataObject = jsonObject.getJSONObject("data");
                int maxChapters = dataObject.optInt(KEY_MAX_CHAPTERS);
                long anyUpdateTime = dataObject.optLong(KEY_ANY_UPDATE_TIME);              
                
                // For example, state 304 gives error code "20402", which CollectionWebPresenter
                // shows as a full-collection message; state 200 gives "200" and success.
                if(STATE_BOOK_LIMIT == stateCode) {
                    response.setErrCode(String
                            .valueOf(20401));
                }else if(STATE_FULL == stateCode) {
                    response.setErrCode(String
                            .valueOf(20402));
                }else{
                    response.setErrCode(String
                            .valueOf(stateCode));
                }
                
                response.setErrMsg(stateMessage);
                response.setSuccess(stateCode == 200);

                response.putData(KEY_MAX_CHAPTERS, maxChapters);
                response.putData(KEY_ANY_UPDATE_TIME, anyUpdateTime);

            } catch (JSONException e) {          
                response.setErrCode(String
                        .valueOf(10005));
                response.setErrMsg(NorvezaApplication.getContext().getString(
                        R.string.msg_exception_parser));
                
                LogUtils.error(TAG, "addParseData error: " + e);
            }
        }
    }

    /**
     * Takes the first URL that AccountStore returns for "bookmark", with the NorvezaUrls value as
     * the default. Any action other than GET or REMOVE gets the add URL.
     */
    public static String getCollectionUrl(int action) {

        if (action == ActionType.GET) {
            return AccountStore.getInstance().getUrls("bookmark",
                    NorvezaUrls.getCollectionListUrl())[0];
        } else if (action == ActionType.REMOVE) {
            return AccountStore.getInstance().getUrls("bookmark",
                    NorvezaUrls.getCollectionRemoveUrl())[0];
        }
        return AccountStore.getInstance().getUrls("bookmark",
                NorvezaUrls.getCollectionAddUrl())[0];
    }
    

}
