/*
 * Keeps a server-supplied font list in a local database and one font file in AppPaths.FONT_DIR.
 * tryUpdateFontList is the entry point: at most once per 24 hours it starts a background task that
 * checks the network and fetches the list. On a 200 result it records the fetch time, saves the
 * list and queues a download of the first entry whose file name equals FONT_LIST_NAME. Font files
 * are named fontFileName plus updateTime, so a newer updateTime produces a new file. loadTypeface
 * reads that file or downloads it synchronously, and each successful load deletes the other files
 * with the same prefix.
 */
package com.norveza.net.transaction;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.norveza.android.app.BaseApplication;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.NetResponse;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.FileUtils;
import com.norveza.base.common.AppPaths;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.common.utils.TimeUtils;
import com.norveza.controller.main.R;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.model.bean.gson.FontListData;
import com.norveza.model.manager.ModelCheck;
import com.norveza.service.down.DownloadManager;
import com.norveza.service.down.DownloadTask;
import com.norveza.service.down.bean.FontInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新字体管理列表交易
 */
public class UpdateFontListTransaction {

    /**
     * Used when logging a failed list request.
     */
    public static final String TAG = "UpdateFontListTransation";

    /** 字体文件名前缀，加载新字体后会删除同前缀的旧字体文件 */
    public static final String FONT_LIST_NAME = "SQRFontListName";

    /**
     * Without a connection nothing happens and the fetch time is not saved, so the next
     * tryUpdateFontList call is due again.
     */
    private static void requestFontList() {
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkConnected(BaseApplication.getAppContext())) {
                    NetResponse<FontListData> netResponse = fetchFontList();
                    int resultCode = netResponse.getResultCode();
                    String failMsg = netResponse.getMsg();

                    // The fetch time is saved only on 200, so failures are retried at the next
                    // call rather than after a day.
                    if (resultCode == 200) {
                        ModelCheck.saveFontListUpdateTime();
                        FontListData fontListData = netResponse.getResult();
                        handleFontListData(fontListData);
                    } else {  //请求失败
                        LogUtils.error(TAG, "request failed:code=" + resultCode + ",msg=" + failMsg);
                    }
                }
            }
        }, true);
    }

    /**
     * The callbacks write into the same response object that is returned, and requestFontList
     * reads its code, message and result directly.
     */
    private static NetResponse<FontListData> fetchFontList() {
        final NetResponse<FontListData> response = new NetResponse<>();

        // The newest updateTime in the stored font list is built into the list URL.
        long maxVersion = FontInfoDownloadDao.getInstance().getMaxFontUpdateTime();
        String[] urls = AccountStore.getInstance().getUrls("andapi", NorvezaUrls.getFontListUrl(maxVersion));
        RequestParams param = new RequestParams(false);
        String timeStamp = SignHelper.getTimestamp();
        param.setTimestamp(timeStamp);

        HttpClient.getInstance().request(urls, param, new HttpCallback() {
            @Override
            public void onFailure(Throwable exception) {
                Resources resources = BaseApplication.getAppContext().getResources();
                String errorMsg = resources.getString(R.string.try_later);
                response.setMsg(errorMsg);
                // 10103 marks a failed request; the same code marks an empty body in
                // parseFontList.
                response.setResultCode(10103);
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                parseFontList(data, response);
            }
        });

        return response;
    }

    /**
     * An empty body gives 10103; otherwise the code is set to 200 before parsing, so success at
     * this level only means a non-empty body, and handleFontListData checks isSuccess on the
     * parsed data.
     */
    private static NetResponse<FontListData> parseFontList(String result, @NonNull NetResponse<FontListData> response) {
        if (TextUtils.isEmpty(result)) {
            response.setResultCode(10103);
        }
        else {
            try {
                response.setResultCode(200);
                FontListData fontListData = new FontListData();
                response.setResult(fontListData);
                JSONObject jsObjTotal = new JSONObject(result);
                String code = jsObjTotal.optString("state");
                String codeMsg = jsObjTotal.optString("message");
                fontListData.setState(code);
                fontListData.setMessage(codeMsg);
                // A missing or empty "data" array leaves an empty list, which handleFontListData
                // then skips.
                JSONArray jsonValidLongUrl = jsObjTotal.optJSONArray("data");
                List<FontInfo> dataList = new ArrayList<>();
                fontListData.setData(dataList);
                if (jsonValidLongUrl != null && jsonValidLongUrl.length() > 0) {
                    final int length = jsonValidLongUrl.length();
                    for (int i = 0; i < length; ++i) {
                        // getJSONObject throws when an element is not an object; the loop then
                        // stops, and entries added before it stay in the list.
                        JSONObject jsonObject = jsonValidLongUrl.getJSONObject(i);
                        FontInfo fontInfo = new FontInfo();
                        fontInfo.setFontId(jsonObject.optString("fontId"));
                        fontInfo.setFontName(jsonObject.optString("fontName"));
                        fontInfo.setFileSize(jsonObject.optLong("fileSize"));
                        fontInfo.setFontUrl(jsonObject.optString("fontUrl"));
                        fontInfo.setFontImgDay(jsonObject.optString("fontImgDay"));
                        fontInfo.setFontImgNight(jsonObject.optString("fontImgNight"));
                        fontInfo.setUpdateTime(jsonObject.optLong("updateTime"));
                        fontInfo.setFontFileName(jsonObject.optString("fontFileName"));
                        fontInfo.setFontFileExt(jsonObject.optString("fontFileExt"));
                        fontInfo.setFullName(jsonObject.optString("fullName"));
                        fontInfo.setTypeFaceProportion(jsonObject.optString("typeFaceProportion"));
                        fontInfo.setNameCodes(jsonObject.optString("nameCodes"));
                        fontInfo.setFullNameCodes(jsonObject.optString("fullNameCodes"));
                        dataList.add(fontInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    @WorkerThread
    private static void handleFontListData(FontListData dataInfo) {
        // Nothing is saved or downloaded unless the parsed data reports success and holds at least
        // one entry.
        if (dataInfo != null && dataInfo.isSuccess()) {
            final List<FontInfo> fontInfoList = dataInfo.getData();

            if (fontInfoList != null && fontInfoList.size() > 0) {
                // 先将字体信息保存到数据库
                FontInfoDownloadDao.getInstance().saveData(fontInfoList);

                // 下载文件名为 FONT_LIST_NAME 的字体
                for (FontInfo fontInfo : fontInfoList) {
                    // Every entry is saved, but only the first entry with this file name is
                    // downloaded.
                    if (fontInfo != null && FONT_LIST_NAME.equals(fontInfo.getFontFileName())) {
                        downloadFontFile(fontInfo);
                        break;
                    }
                }
            }
        }
    }

    private static void downloadFontFile(FontInfo fontInfo) {
        if (fontInfo != null) {
            String fontUrl = fontInfo.getFontUrl();

            if (!TextUtils.isEmpty(fontUrl)) {
                // For example, "SQRFontListName" with updateTime 1500 gives "SQRFontListName1500".
                String fontFileName = buildFontFileName(fontInfo.getFontFileName(), fontInfo.getUpdateTime());

                if (!TextUtils.isEmpty(fontFileName)) {
                    DownloadManager.getInstance().addDownloadTask(
                            fontUrl, fontUrl, AppPaths.FONT_DIR, fontFileName);
                }
            }
        }
    }

    /**
     * A null or empty name yields "", which callers treat as "skip loading or downloading".
     */
    private static String buildFontFileName(String fontFileName, long updateTime) {
        String name = "";
        if (!TextUtils.isEmpty(fontFileName)) {
            name = fontFileName + updateTime;
        }
        return name;
    }

    /**
     * 从下载目录加载字体文件，加载失败则下载到该目录
     * @param fontUrl    字体文件下载链接
     * @param fontFileName    字体文件名称
     * @param updateTime    字体更新时间
     * @return 加载到的字体，失败返回 null
     */
    @WorkerThread
    public static Typeface loadTypeface(String fontUrl, String fontFileName, long updateTime) {
        Typeface typeface = null;
        String fileName = buildFontFileName(fontFileName, updateTime);

        if (!TextUtils.isEmpty(fileName)) {
            // The path is FONT_DIR followed directly by the file name, matching the download
            // target used in downloadFontFile.
            File file = new File(AppPaths.FONT_DIR + fileName);

            // 从文件加载字体
            typeface = createTypefaceFromFile(file, fileName);

            // 加载失败则下载
            if (typeface == null) {
                DownloadTask downloadTask = new DownloadTask(fontUrl, fontUrl, AppPaths.FONT_DIR, fileName);
                // doDownload runs on the calling thread, which is why this method is marked
                // WorkerThread.
                Boolean success = downloadTask.doDownload();

                // A second load is tried only when the download reports TRUE; any other result
                // returns null.
                if (success == Boolean.TRUE) {
                    typeface = createTypefaceFromFile(file, fileName);
                }
            }
        }

        return typeface;
    }

    /**
     * Returns null for a missing file; a file that fails to load is deleted, so the next
     * loadTypeface call downloads it again.
     */
    private static Typeface createTypefaceFromFile(@NonNull File file, String fileName) {
        Typeface typeface = null;
        if (file.exists()) {
            try {
                typeface = Typeface.createFromFile(file);
                // Cleanup runs only after a successful load, so older files remain until a
                // replacement has been read.
                deleteOldFontFiles(fileName);
            } catch (Throwable e) {
                // 文件损坏，删除
                FileUtils.deleteFile(file);
            }
        }
        return typeface;
    }

    /**
     * Deletes every file in FONT_DIR that starts with FONT_LIST_NAME except curFileName.
     */
    private static void deleteOldFontFiles(final String curFileName) {
        if (!TextUtils.isEmpty(curFileName)) {
            File dir = new File(AppPaths.FONT_DIR);

            String[] children = dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // 筛选出旧字体列表，后面需要删除
                    return !TextUtils.isEmpty(name)
                            && name.startsWith(FONT_LIST_NAME)
                            && !name.equals(curFileName);
                }
            });

            if (children != null && children.length > 0) {
                File oldFile;
                for (String name : children) {
                    oldFile = new File(AppPaths.FONT_DIR + name);
                    FileUtils.deleteFile(oldFile);
                }
            }
        }
    }

    /**
     * 尝试更新字体列表
     *
     * @return 是否发起了更新
     */
    public static boolean tryUpdateFontList() {
        // True means a request was scheduled, not that it succeeded.
        if (isFontListUpdateDue()) {
            requestFontList();
            return true;
        }
        return false;
    }

    /**
     * 判断字体列表是否到期更新
     */
    private static boolean isFontListUpdateDue() {
        long lastUpdateTime = ModelCheck.getFontListUpdateTime();
        // 86400000 ms is 24 hours; the fetch time is stored only after a 200 result.
        return TimeUtils.isExpired(lastUpdateTime, 86400000L);
    }
}
