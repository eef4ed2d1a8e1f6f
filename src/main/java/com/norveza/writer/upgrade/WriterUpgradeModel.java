/*
 * Sends the writer certification request on a background task and reports the outcome to a
 * Handler. submit signs the user id and timestamp, adds the author fields as a JSON string under
 * params when any are present, merges the common request parameters and posts the encrypted
 * request. A usable reply body is decoded with M9Util, parsed into a WriterCertificateInfo and
 * sent as MESSAGE_CERTIFY_SUCCESS; otherwise a 10006 message is sent. buildCardJson builds the
 * params JSON and keeps only non-empty fields.
 */
package com.norveza.writer.upgrade;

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
import com.norveza.writer.attestation.WriterAuthorInfoBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交作家认证信息model
 * 
 */
public class WriterUpgradeModel extends WriterRequestKeys {

    private static final String TAG = "WriterUpgradeModel";
    /**
     * Message code for a decoded reply; msg.obj then holds the WriterCertificateInfo.
     */
    public static final int MESSAGE_CERTIFY_SUCCESS = 2;
    /**
     * buildCardJson returns exactly this text when every field is empty or the bean is null, which
     * submit uses to leave params out.
     */
    private final String emptyJson = "{}";

    /**
     * A null certifyInfo builds an empty body, so the request carries no params field. The handler
     * gets MESSAGE_CERTIFY_SUCCESS for a decoded non-empty body, and 10006 on HTTP failure or any
     * other reply.
     */
    public void submit(final WriterAuthorInfoBean certifyInfo, final Handler handler) {
        // Created before the task starts and filled in the HTTP callback, so each submit call gets
        // its own result object.
        final WriterCertificateInfo certificateInfo = new WriterCertificateInfo();
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = HttpClient.getInstance();
                String urls[] = AccountStore.getInstance().getUrls("ognv", NorvezaUrls.getServerUrl());
                long timestamp = Long.parseLong(NetworkUtils.getTimestamp());
                String userID = AccountManager.getInstance().getCurrentAccount().getUserId();
                RequestParams params = new RequestParams(false);
                params.setEncrypt(true);
                params.put("user_id", userID);
                params.put("timestamp", String.valueOf(timestamp));
                // The signature covers only user_id and timestamp: params, sign and the common
                // parameters are added after it is computed, so moving those puts above this line
                // would change what is signed.
                String sign = SignHelper.sign(params.toParamString(),
                        GeneralSignType.APPEND_WRITER_KEY_TYPE, 1);
                String cardData;
                if (certifyInfo == null) {
                    // A null bean sends no author data; the prefill fetch in WriterUpgradeActivity
                    // relies on this.
                    cardData = buildCardJson("", "", "", "" , "" , "");
                } else {
                    cardData = buildCardJson(certifyInfo.getRealName(),
                            certifyInfo.getCardId(), certifyInfo.getPhone(),
                            certifyInfo.getBankCard(),certifyInfo.getCardFrontImgUrl(), certifyInfo.getQq());
                }
                SignHelper.printParams(params.toParamString());

                if (!TextUtils.equals(cardData, emptyJson)) {
                    params.put("params", cardData);
                }

                params.put("sign", sign);
                HashMap<String, String> commonParams = CommonParams.getCommonParams();
                // user_id is removed from the common set so it does not add a second user_id next
                // to the signed one.
                commonParams.remove("user_id");
                params.putAll(commonParams);
                httpClient.post(urls, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable throwable) {
                        Message message = new Message();
                        message.what = 10006;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] responseBody) {
                        // Only HTTP 200 with a non-empty body that decodes to non-empty text is
                        // reported as MESSAGE_CERTIFY_SUCCESS; every other case falls through to
                        // 10006. Decoded text that is not valid JSON still counts as success, with
                        // state left at 0.
                        if (statusCode == 200 && responseBody != null && responseBody.length != 0) {
                            String decodeData = M9Util.getDecodeData(responseBody);
                            if (!TextUtils.isEmpty(decodeData)) {
                                certificateInfo.parseFromJson(decodeData);
                                Message message = new Message();
                                message.what = MESSAGE_CERTIFY_SUCCESS;
                                message.obj = certificateInfo;
                                handler.sendMessage(message);
                                return;
                            }
                        }
                        handler.sendEmptyMessage(10006);
                    }
                });

            }
        }, true);
    }

    /**
     * 生成请求参数body的json
     */
    public String buildCardJson(String userName,  String cardNumber,
            String telephone, String bankAccount ,String picPath, String qq) {
        // Name, card id, mobile and bank card are trimmed, but the image URL and qq are not. For
        // example, a bean with only a name " Li " gives {"realName":"Li"}, and all six empty gives
        // {}.
        JSONObject bodyObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userName)) {
                bodyObject.put("realName", userName.trim());
            }
            if (!TextUtils.isEmpty(cardNumber)) {
                bodyObject.put("cardId", cardNumber.trim());
            }
            if (!TextUtils.isEmpty(telephone)) {
                bodyObject.put("mobile", telephone.trim());
            }
            if (!TextUtils.isEmpty(bankAccount)) {
                bodyObject.put("bankcard", bankAccount.trim());
            }
            if (!TextUtils.isEmpty(picPath)) {
                bodyObject.put("cardFrontImgUrl", picPath);
            }

            if (!TextUtils.isEmpty(qq)) {
                bodyObject.put("qq", qq);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return bodyObject.toString();
    }

}
