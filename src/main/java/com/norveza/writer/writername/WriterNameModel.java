/*
 * Sends a pen name and an optional QQ number to the server on a background task, then reports the
 * outcome to a Handler as a Message. The request holds the user id, pen name and a timestamp,
 * signs those three, encodes them, and then adds the sign, the QQ number and the shared common
 * parameters. Replies become what 1 carrying a WriterNameResult, or what 10006 with no object, and
 * the handler receives them on its own thread.
 */
package com.norveza.writer.writername;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.writer.WriterRequestKeys;

import java.util.HashMap;

/**
 * 设置笔名的Model类
 */
public class WriterNameModel extends WriterRequestKeys {

    private static final String TAG = "WriterNameSettingModel";

    protected static final String PEN_NAME_KEY = "penName";

    /**
     * Passed to SignHelper.sign along with the writer key sign type when the submit request is
     * signed.
     */
    public static final int SUBMIT_TYPE = 1;

    public void submit(final String writerName, final String qqStr, final Handler handler) {
        // One result per submit call; it is created outside the task so the HTTP callback can fill
        // it and post it.
        final WriterNameResult result = new WriterNameResult();
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                HttpClient httpClient = HttpClient.getInstance();
                String[] hostUrls = AccountStore.getInstance().getUrls(
                        "ognv",
                        NorvezaUrls.getHost());
                // The timestamp is parsed to a long and turned back into a string, so a value that
                // is not a number throws here before any request goes out.
                long timestamp = Long.parseLong(NetworkUtils.getTimestamp());
                String userId = AccountManager.getInstance().getCurrentUserInfo().getUserId();
                RequestParams params = new RequestParams(false);
                params.setEncode(true);
                params.put("user_id", userId);
                params.put(PEN_NAME_KEY, writerName);
                params.put("timestamp", String.valueOf(timestamp));
                // The sign covers only user_id, penName and timestamp, because it is computed
                // before qq, sign and the common parameters are added.
                String sign = SignHelper.sign(params.getParams(),
                        GeneralSignType.APPEND_WRITER_KEY_TYPE, SUBMIT_TYPE);
                LogUtils.i(TAG, "sign=" + sign
                        + ",uid=" + userId + ",writerName=" + writerName);
                // Encoding comes after signing, so the signature is taken over the raw values.
                SignHelper.encodeParams(params.getParams());
                params.put("sign", sign);
                // QQ is optional: null or empty leaves the qq key out entirely.
                if (!TextUtils.isEmpty(qqStr)){
                    params.put("qq", qqStr);
                }
                LogUtils.i(TAG, "getParams=" + params.getParams());
                HashMap<String, String> headers = CommonParams.getCommonParams();
                // Dropping user_id from the common parameters keeps the user_id put above as the
                // only one in the merged set.
                headers.remove("user_id");
                params.putAll(headers);
                LogUtils.i(TAG, "timestamp=" + timestamp + ",sign=" + sign);
                httpClient.post(hostUrls, params, new HttpCallback() {

                    @Override
                    public void onSuccess(int statusCode, byte[] bytes) {
                        LogUtils.i(TAG, "statusCode=" + statusCode);
                        // Status 200 with a body, 302 or 306 posts what 1. Anything else posts
                        // 10006 to the handler.
                        if (statusCode == 302) {
                            // 302 and 306 only set the state; no body is parsed, so message,
                            // review info and names stay null.
                            result.setState(20501);
                        } else if (statusCode == 306) {
                            result.setState(20502);
                        } else if (statusCode == 200 && bytes != null
                                && bytes.length != 0) {
                            String decodeData = M9Util.getDecodeData(bytes);
                            LogUtils.i(TAG, "decodeData=" + decodeData);
                            // An empty decode posts 10006.
                            if (!TextUtils.isEmpty(decodeData)) {
                                result.parse(decodeData);
                            }else {
                                handler.sendEmptyMessage(10006);
                                return;
                            }
                        } else {
                            handler.sendEmptyMessage(10006);
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network failures post 10006 just like an unusable reply, so the screen
                        // cannot tell the two apart.
                        LogUtils.i(TAG, "set name error: " + throwable);
                        Message msg = new Message();
                        msg.what = 10006;
                        handler.sendMessage(msg);
                    }
                });
            }

        }, true);
    }

}
