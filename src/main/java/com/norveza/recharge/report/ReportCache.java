/*
 * Buffers report records in a cache file and uploads the whole file as one signed request on a
 * background task. record and recordWithThrottle append to the file, or to an in-memory pending
 * list while the uploading flag is set. The upload callbacks clear that flag, and flushPending
 * then moves the pending records into the file. report chooses between uploading now and only
 * appending, based on the time since the last successful upload. Subclasses call init with the
 * file name, URL and sign type before any use.
 */
package com.norveza.recharge.report;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CacheDirUtils;
import com.norveza.android.utils.FileUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.MyTask;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecuritySigner;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches report records in a file and uploads them in batches.
 */
public class ReportCache {

    /**
     * Set while the file is being written or an upload is in flight; while it is set, incoming
     * records go to pendingRecords instead of the file.
     */
    private volatile boolean uploading = false;
    /**
     * Time of the last successful upload; it stays 0 until one succeeds, which makes report upload
     * straight away.
     */
    private long lastUploadTime = 0;
    private GeneralSignType signType;
    private String filePath = "";
    /**
     * Records that arrived while uploading was set; the list is created lazily.
     */
    private List<ReportRecord> pendingRecords = null;
    /**
     * A snapshot of pendingRecords being written in flushPending; only these records are removed
     * from the pending list afterwards.
     */
    private List<ReportRecord> batch = null;
    /**
     * Whether the file may hold unsent records. It is cleared after a successful delete or an
     * abort, and set again whenever a write succeeds.
     */
    private boolean needsUpload = true;
    private final String cacheDir = CacheDirUtils.getCacheDirPath(NorvezaApplication.getContext());
    private String reportUrl = "";
    private File mFile = null;

    /**
     * @param fileName  上传的文件名
     * @param reportUrl 上传的接口地址
     * @param signType 签名
     */
    protected void init(String fileName, String reportUrl, GeneralSignType signType) {
        uploading = false;
        needsUpload = true;
        filePath = cacheDir + File.separator + fileName;
        this.reportUrl = reportUrl;
        this.signType = signType;
        mFile = new File(filePath);
    }

    /**
     * 上报数据
     */
    public synchronized void record(ReportRecord record) {
        // While uploading is set, the record is queued. Otherwise it is appended to the file, and
        // an upload starts unless needsUpload is false. A null record, as ReportManager's flush
        // passes, only triggers an upload of what is already cached.
        if (uploading) {
            if (record != null) {
                enqueue(record);
            }
        } else {
            uploading = true;
            if (record != null) {
                writeToFile(record);
            }
            if (!needsUpload) {
                uploading = false;
                return;
            }
            // uploading stays true until doUpload reports back through onUploadFailure,
            // onUploadSuccess or onUploadAbort, and each of those clears it.
            uploadCachedReports();
        }
    }

    /**
     * 待处理队列
     * @param record
     */
    private void enqueue(ReportRecord record) {
        if (pendingRecords == null) {
            pendingRecords = new CopyOnWriteArrayList<ReportRecord>();
        }
        pendingRecords.add(record);
    }

    /**
     * 将待处理队列的内容写进文件
     *
     * @param file
     */
    protected synchronized void flushPending(File file) {
        if (pendingRecords == null || pendingRecords.isEmpty()) {
            return;
        }

        // Copies pendingRecords into batch, appends batch to the file, then removes exactly those
        // records. If the write fails, the pending list stays intact and the method returns
        // without retrying.
        uploading = true;
        if (batch == null) {
            batch = new CopyOnWriteArrayList<ReportRecord>();
        }
        batch.clear();
        Iterator<ReportRecord> iterator = pendingRecords.iterator();
        while (iterator.hasNext()) {
            batch.add(iterator.next());
        }
        //persist
        if (ReportFileUtils.writeAll(file, batch)) {
            needsUpload = true;
        } else {
            batch.clear();
            uploading = false;
            return;
        }
        iterator = batch.iterator();
        while (iterator.hasNext()) {
            ReportRecord r = iterator.next();
            pendingRecords.remove(r);
        }
        batch.clear();
        uploading = false;

        // The recursion repeats until pendingRecords is empty or a write fails.
        flushPending(file);
    }

    /**
     * 将历史上报数据写进文件
     *
     */
    private void writeToFile(ReportRecord record) {
        if (ReportFileUtils.appendRecord(mFile, record)) {
            needsUpload = true;
        }
    }


    /**
     * 上报
     * @param record record
     */
    public void report(ReportRecord record) {
        long currTimeMs = System.currentTimeMillis();
        // A record goes through record, which may upload, only if no upload has succeeded yet or
        // more than RESEND_INTERVAL_MS (5 minutes) has passed since the last one. Example: after a
        // success at time t, a record at t+2 minutes goes to recordWithThrottle.
        if ((lastUploadTime <= 0) || (currTimeMs - lastUploadTime > ReportConstants.RESEND_INTERVAL_MS)) {
            record(record);
        } else {
            recordWithThrottle(record);
        }
    }

    private synchronized void recordWithThrottle(ReportRecord record) {
        if (record != null) {
            // the cache file is full: upload right away
            if (mFile != null && mFile.exists() && mFile.length() >= ReportFileUtils.MAX_CACHE_FILE_SIZE) {
                record(record);
            } else {
                // Below the size limit, the record is only written to the file and not uploaded;
                // any pending records are flushed to the file right after.
                if (uploading) {
                    enqueue(record);
                } else {
                    uploading = true;
                    writeToFile(record);
                    uploading = false;
                    flushPending(mFile);
                }
            }
        }
    }

    protected void uploadCachedReports() {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                doUpload();
            }
        },true);
    }

    /**
     * 上传缓存数据
     */
    private void doUpload() {
        String data = null;
        try {
            // Without a URL or a sign type, the upload counts as failed: the flag is cleared but
            // needsUpload stays set, so a later record tries again.
            if (TextUtils.isEmpty(reportUrl)||signType==null) {
                onUploadFailure(null, mFile);
                return;
            }
            // The file content is wrapped as a JSON array. A missing file throws and ends in
            // onUploadAbort, and so does an empty array.
            data = ReportFileUtils.readAsJsonArray(mFile);
            final JSONArray array = new JSONArray(data);
            if (array != null && array.length() != 0) {
                HttpClient httpClient = HttpClient.getInstance();
                String userId = AccountUtils.getUserId();
                String timestamp = String.valueOf(System.currentTimeMillis());
                String sn = CommonParams.getSN();
                String imei = CommonParams.getImei();

                // The signed map holds list as the array's text, while the JSON body holds the
                // array itself.
                Map<String, String> map = new HashMap<>();
                map.put("timestamp", timestamp);
                map.put("userId", userId);
                map.put("sn", sn);
                map.put("imei", imei);
                map.put("list", array.toString());
                String sign = SecuritySigner.sign(map, signType);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", userId);
                    jsonObject.put("timestamp", timestamp);
                    jsonObject.put("sn", sn);
                    jsonObject.put("imei", imei);
                    jsonObject.put("list", array);
                    jsonObject.put("sign", sign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String m9Data = M9Util.m9EncodeWithoutUrlEncode(jsonObject.toString());
                RequestParams params = new RequestParams();
                params.addParam("data", m9Data);
                httpClient.request(new String[]{reportUrl}, params, new HttpCallback() {
                    @Override
                    public void onError(Throwable e) {
                        onUploadFailure(e, mFile);
                    }

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String status = json.optString("status");
                                // Only a body whose status field is "200" counts as success; the
                                // HTTP status code is not checked.
                                if ("200".equals(status)) {
                                    onUploadSuccess(statusCode, result, mFile);
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        onUploadFailure(null, mFile);
                    }
                });
            } else {
                onUploadAbort(mFile);
            }
        } catch (Exception e) {
            onUploadAbort(mFile);
        }
    }

    protected synchronized void onUploadFailure(Throwable throwable, File file) {
        uploading = false;
        flushPending(file);
    }

    protected synchronized void onUploadSuccess(int statusCode, String result, File file) {
        // The file is deleted only on success, so records stay on disk across failures and are
        // sent again later. needsUpload is cleared only when there was a file to delete.
        lastUploadTime = System.currentTimeMillis();
        if (file.exists()) {
            FileUtils.deleteFile(file);
            needsUpload = false;
        }
        uploading = false;
        flushPending(file);
    }

    protected synchronized void onUploadAbort(File file) {
        uploading = false;
        // An abort clears needsUpload, so record starts no further upload until a new write
        // succeeds.
        needsUpload = false;
        flushPending(file);
    }

    /**
     * The base version returns null; subclasses override it and pass the result to init.
     */
    protected  String getReportUrl(){
        return null;
    }
}
