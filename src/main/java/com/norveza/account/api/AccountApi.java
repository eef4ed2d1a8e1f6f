/*
 * Sends the account requests of the app (SMS, captcha and email codes, registration, logins,
 * password changes, third-party binding, profile updates and account queries) and turns the answer
 * into a UserInfo. Each request method follows the same path: build RequestParams with device
 * fields (timestamp, imei, sn and sometimes utdid), add its own fields, sign everything through
 * signRequest, build the URL from AccountStore under the "account_v2" group with a NorvezaUrls
 * endpoint, then post it with HttpClient from a runnable handed to MyTask.execute. A transport
 * failure reaches the caller as onError(RESULT_CODE_NETWORK_ERROR), and a received body goes
 * through handleResponse, which yields either onResult or onError(RESULT_CODE_PARSE_ERROR). The
 * class keeps no mutable state of its own; it only reads the current user id, device identifiers
 * and server addresses from AccountUtils, CommonParams and AccountStore.
 */
package com.norveza.account.api;

import android.text.TextUtils;

import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.NetworkUtils;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.common.CommonParams;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.base.statistics.log.NetErrorStatistics;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.ValidateUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.database.model.UserInfo;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;
import com.norveza.security.SecurityUtils;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关API
 */
public class AccountApi {


    /**
     * Log tag used only by parseUserInfo when it swallows a JSONException; it is built from the
     * literal "AccountRequestUtil", so log filters must use that text rather than the class name.
     */
    private static final String TAG = CommonUtils.buildTag("AccountRequestUtil");

    /* 调用成功 */
    public static final int RESULT_CODE_SUCCESS = 200;

    /* 网络不通畅 */
    public static final int RESULT_CODE_NETWORK_ERROR = -1;

    /* 解析返回数据异常 */
    public static final int RESULT_CODE_PARSE_ERROR = -2;

    public static final int RESULT_CODE_1001 = 1001;

    public static final int RESULT_CODE_1002 = 1002;

    public static final int RESULT_CODE_1003 = 1003;

    public static final int RESULT_CODE_1004 = 1004;

    public static final int RESULT_CODE_1005 = 1005;

    public static final int RESULT_CODE_1010 = 1010;

    public static final int RESULT_CODE_2072003 = 2072003;

    public static final int RESULT_CODE_2071004 = 2071004;

    public static final int RESULT_CODE_202 = 202;

    /**
     * 发送短信验证码
     * type 验证码类型
     * mobile 手机号
     */
    public static void sendSmsCode(final int type, final String mobile,
                                   final AccountCallback callback) {
        // All fields, including the current user id and the timestamp, are read inside run(), so
        // they reflect the moment MyTask runs the task, not the moment sendSmsCode was called.
        Runnable sendSmsCode = new Runnable() {
            public void run() {
                // Every request builder in this class starts with the same three calls; signing is
                // switched on here, and the actual signature is added later by signRequest.
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                // The timestamp is added before signRequest, so it is part of the signed content;
                // a new value is taken for each request.
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                params.add("mobile", mobile);
                params.add("type", String.valueOf(type));
                // signRequest must come after the last business field, because fields added later
                // would not be covered by the signature.
                params = signRequest(params);
                // The host part comes from AccountStore for the "account_v2" group and the path
                // from NorvezaUrls; the two are combined by buildUrl.
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getSendSmsCodeUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        // Any transport failure collapses to RESULT_CODE_NETWORK_ERROR; the
                        // Throwable itself is not passed on.
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        // The HTTP status code is not checked here: every body that arrives is
                        // decoded, and the server's own "status" field decides the outcome.
                        handleResponse(body, callback);
                    }

                });
            }
        };
        // The request is not sent on the calling line; it runs when MyTask executes this runnable,
        // and the callback is fired later from the HttpClient callbacks.
        MyTask.execute(sendSmsCode, true);
    }

    /**
     * Signs the fields already in params and appends the signature pieces, returning the same
     * object so callers can reassign it. The map is prepared by SignHelper.beforeSign, signed with
     * the ACCOUNT_KRY_NEW_TYPE scheme and restored by SignHelper.afterSign, in that order, so the
     * signature is computed over the prepared form while the request is sent with the restored
     * form.
     */
    private static RequestParams signRequest(RequestParams params) {
        String str;

        SignHelper.beforeSign(params.getParams());
        str = SecuritySigner
                .sign(params.getParams(),
                        GeneralSignType.ACCOUNT_KRY_NEW_TYPE);
        SignHelper.afterSign(params.getParams());

        // "key" and "sign" are added only after signing, so neither is an input to the signature
        // it travels with.
        params.add("key", "api_android_norveza");
        params.add("sign", str);
        // Common headers are attached here for every signed request, so request methods do not
        // need to add them.
        params.addHeaders(CommonParams.getCommonHeaders());
        return params;
    }

    /**
     * Turns a raw response body into one callback call. The body is decoded with M9Util.m9Decode;
     * an empty result or JSON that does not parse both give onError(RESULT_CODE_PARSE_ERROR), and
     * anything else gives onResult with the server fields.
     */
    private static void handleResponse(byte[] body, AccountCallback callback) {
        // Decoding happens before any JSON check, so a body that is plain JSON but not in the
        // expected encoded form ends up as a parse error.
        String resultStr = M9Util.m9Decode(body);
        if (!TextUtils.isEmpty(resultStr)) {
            //对返回结果进行处理
            try {
                JSONObject obj = new JSONObject(resultStr);
                // Missing fields get org.json defaults: status 0, message "" and data null, so
                // callbacks must cope with a null data object even when onResult is called.
                callback.onResult(obj.optInt("status"),
                        obj.optString("message"), obj.optJSONObject("data"));
            } catch (JSONException e) {
                // A decoded string that is not a JSON object, such as an HTML error page, ends
                // here rather than in onResult.
                callback.onError(RESULT_CODE_PARSE_ERROR);
            }
        } else {
            // Covers a null or empty decoded string, for example an empty body.
            callback.onError(RESULT_CODE_PARSE_ERROR);
        }
    }

    /*
	 * 图形验证码 captcha
	 * */
    public static void sendSmsCodeWithCaptcha(final int type, final String mobile,
                                              final String captcha, final AccountCallback callback) {
        // Same request as sendSmsCode with one extra "captcha" field and its own endpoint; the
        // captcha text is sent exactly as given.
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                params.add("mobile", mobile);
                params.add("type", String.valueOf(type));
                // Added before signRequest, so the captcha value is covered by the signature.
                params.add("captcha", captcha);
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getSendSmsCodeWithCaptchaUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);

    }

    /**
     * 发送邮箱验证码
     * email 邮箱
     */
    public static void sendEmailCode(final String email,
                                     final AccountCallback callback) {
        // Sends an email code; unlike the SMS variants it sends neither the current user id nor
        // utdid, only the device fields and the address.
        Runnable sendSmsCode = new Runnable() {
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("email", email);
                params = signRequest(params);
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getSendEmailCodeUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        };
        MyTask.execute(sendSmsCode, true);
    }

    /**
     * Registers by mobile number with the code from sendSmsCode. The password is added as passed,
     * without the wrapping that encryptPassword applies, and "platform" is always the fixed value
     * "2".
     */
    public static void registerByMobile(final String mobile, final String password, final String vcode, final AccountCallback callback) {
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                // The fixed platform value is part of the signed fields like any other parameter.
                params.add("platform", "2");
                params.add("vcode", vcode);
                params.add("mobile", mobile);
                params.add("password", password);
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getMobileRegisterUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * Uses the userId argument rather than AccountUtils.getUserId(), so it can fetch data for an
     * id other than the logged-in one.
     */
    public static void fetchAccountInfo(final String userId, final AccountCallback callback) {
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", userId);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getFetchAccountInfoUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * Logs in with a username and password, optionally with the three values of an extra
     * verification step in vCodeParamMap. The password is wrapped and encrypted the same way as
     * encryptPassword before it is sent; only a transport failure is also reported through
     * reportLoginFailure.
     */
    public static void loginWithPassword(final String username, final String password, final HashMap<String, String> vCodeParamMap, final AccountCallback callback) {
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("username", username);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                // The result is the same as encryptPassword(password); the two must stay in step
                // if the wrapping changes.
                String newPsWord = SecurityUtils.encrypt("pp-cn-begin" + password + "pp-cn-end");
                params.add("password", newPsWord);
                // A null map simply means no verification values are sent.
                if (vCodeParamMap != null) {
                    String vToken = vCodeParamMap.get("token");
                    String vSig = vCodeParamMap.get("sig");
                    String vSessionId = vCodeParamMap.get("sessionID");
                    // The three values are sent only as a set: if any of "token", "sig" or
                    // "sessionID" is empty, none of them is added, and they are renamed to vToken,
                    // vSig and vSessionId on the wire.
                    if (!TextUtils.isEmpty(vToken) && !TextUtils.isEmpty(vSessionId)
                            && !TextUtils.isEmpty(vSig)) {
                        params.add("vToken", vToken);
                        params.add("vSig", vSig);
                        params.add("vSessionId", vSessionId);
                    }
                }
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getPasswordLoginUrl());
                HttpClient.getInstance().post(url, params,
                        new HttpCallback() {

                            @Override
                            public void onFailure(Throwable error) {
                                callback.onError(RESULT_CODE_NETWORK_ERROR);
                                // Only transport failures are counted; a rejection that arrives as
                                // a server status goes through handleResponse and is not reported
                                // here.
                                reportLoginFailure(username, RESULT_CODE_NETWORK_ERROR);
                            }

                            @Override
                            public void onSuccess(int statusCode, byte[] body) {
                                handleResponse(body, callback);
                            }

                        });
            }
        }, true);
    }

    /**
     * 手机号+短信验证码登录; data.isNewReg is true when the number made a new account.
     */
    public static void loginWithMobile(final String mobile, final String vcode, final AccountCallback callback) {
        // Sends no user id, only device fields plus mobile and vcode, so it does not depend on a
        // current login.
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                params.add("mobile", mobile);
                params.add("vcode", vcode);
                params = signRequest(params);
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getMobileLoginUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * Resets the password with a phone code. The field names differ from the other methods: the
     * password goes as "passwd" and the number as "phone", not "password" and "mobile".
     */
    public static void resetPasswordByPhone(final String phone, final String vcode, final String password, final AccountCallback callback) {
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                // Same wrapping and encryption as encryptPassword; the plain password is never
                // added to params.
                String newPsWord = SecurityUtils.encrypt("pp-cn-begin" + password + "pp-cn-end");
                params.add("passwd", newPsWord);
                params.add("phone", phone);
                params.add("vcode", vcode);
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getResetPasswordUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * Reports a failed password login to NetErrorStatistics with the first server address of the
     * "account" group. The username decides the event name: one that ValidateUtils.isEmail accepts
     * is reported as "ne_lg_el_f", any other as "ne_lg_pe_f".
     */
    private static void reportLoginFailure(String token, int error) {
        // The initial 0 is always overwritten by the branch below, so only the values 1 and 2
        // reach the reporting code.
        int accountType = 0;
        if (ValidateUtils.isEmail(token)) {
            accountType = 2;
        } else {
            accountType = 1;
        }

        if (accountType == 1) {
            String accountPhone[] = AccountStore.getInstance()
                    .getServerAddresses("account");
            // When AccountStore has no address for "account", nothing is reported at all.
            if (accountPhone.length > 0) {
                NetErrorStatistics.reportNetErrorDirect("ne_lg_pe_f", error, accountPhone[0]);
            }
        } else if (accountType == 2) {
            String accountEmail[] = AccountStore.getInstance()
                    .getServerAddresses("account");
            if (accountEmail.length > 0) {
                NetErrorStatistics.reportNetErrorDirect("ne_lg_el_f", error, accountEmail[0]);
            }
        }
    }

    /**
     * Builds a UserInfo from the "data" object of a response, reading the nested "userInfo"
     * object. It returns null when that object is absent or when a JSONException is thrown while
     * reading it; jsonData itself must not be null. Plain fields are copied through
     * JsonUtils.getString, and linked third-party accounts come from the "three_infos" array.
     */
    public static UserInfo parseUserInfo(JSONObject jsonData) {
        UserInfo userInfo = new UserInfo();
        try {
            // optJSONObject returns null both for a missing key and for a non-object value, and
            // both cases lead to the null result below.
            JSONObject jsonObj = jsonData
                    .optJSONObject("userInfo");
            if (jsonObj != null) {
                userInfo.setUserId(JsonUtils.getString(jsonObj, "userid"));
                userInfo.setNickName(JsonUtils.getString(jsonObj, "nickname"));
                userInfo.setHead(JsonUtils.getString(jsonObj, "photo_url"));
                userInfo.setGender(JsonUtils.getString(jsonObj, "gender"));
                userInfo.setMobile(JsonUtils.getString(jsonObj, "mobile"));
                userInfo.setEmail(JsonUtils.getString(jsonObj, "email"));
                userInfo.setSession(JsonUtils.getString(jsonObj, "session"));
                userInfo.setRole(jsonObj.optInt("role"));
                userInfo.setBirthday(JsonUtils.getString(jsonObj, "birthday"));

                // The two audit status fields fall back to "1" when missing or empty, so the
                // UserInfo never carries an empty audit status.
                String headAuditStatus = JsonUtils.getString(jsonObj, "pAuditStatus");
                String nicknameAuditStatus = JsonUtils.getString(jsonObj, "nAuditStatus");
                if (TextUtils.isEmpty(headAuditStatus)) {
                    headAuditStatus = "1";
                }
                if (TextUtils.isEmpty(nicknameAuditStatus)) {
                    nicknameAuditStatus = "1";
                }
                userInfo.setHeadAuditStatus(headAuditStatus);
                userInfo.setNicknameAuditStatus(nicknameAuditStatus);
                userInfo.setHeadNicknameAuditMsg(JsonUtils.getString(jsonObj, "auditMsg"));
                userInfo.setAuditHead(JsonUtils.getString(jsonObj, "auditHeadPic"));
                userInfo.setAuditNickname(JsonUtils.getString(jsonObj, "auditNickName"));
                userInfo.setBalance(JsonUtils.getString(jsonObj, "balance"));

                //是否设置了密码，缺省时沿用当前账号的值
                String mobileHasPwd = JsonUtils.getString(jsonObj, "mobileHasPwd");
                if (TextUtils.isEmpty(mobileHasPwd)) {
                    // The fallback is the string form of whatever getOriMobileHasPwdField returns,
                    // so the stored value keeps the same text format as a server value only if
                    // that field uses the same representation.
                    mobileHasPwd = String.valueOf(AccountManager.getInstance().getCurrentUser().getOriMobileHasPwdField());
                }
                userInfo.setMobileHasPwd(mobileHasPwd);

                // Missing array means no third-party fields are set; they keep the UserInfo
                // defaults.
                JSONArray jsonArray = jsonObj
                        .optJSONArray("three_infos");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // jsonObj is reused for each array entry, so every read from the
                        // "userInfo" object must stay above this loop.
                        jsonObj = jsonArray.optJSONObject(i);

                        // get throws a JSONException when "type" is missing, which lands in the
                        // catch below and discards the whole UserInfo. The comparison is with a
                        // String, so only string values such as "1" match; an entry whose type is
                        // sent as the number 1 matches no branch and is skipped. Later entries of
                        // the same type overwrite earlier ones.
                        if (jsonObj.get("type").equals(
                                String.valueOf(1))) {
                            userInfo.setSinaKey(JsonUtils.getString(jsonObj, "account"));
                            userInfo.setSinaName(JsonUtils.getString(jsonObj, "name"));
                        } else if (jsonObj.get("type").equals(
                                String.valueOf(2))) {
                            userInfo.setWechatKey(JsonUtils.getString(jsonObj, "account"));
                            userInfo.setWechatName(JsonUtils.getString(jsonObj, "name"));
                        } else if (jsonObj.get("type").equals(
                                String.valueOf(3))) {
                            userInfo.setQqKey(JsonUtils.getString(jsonObj, "account"));
                            userInfo.setQqName(JsonUtils.getString(jsonObj, "name"));
                        } else if (jsonObj.get("type").equals(
                                String.valueOf(6))) {
                            userInfo.setTaobaoKey(JsonUtils.getString(jsonObj, "account"));
                            userInfo.setTaobaoName(JsonUtils.getString(jsonObj, "name"));
                        } else if (jsonObj.get("type").equals(
                                String.valueOf(8))) {
                            userInfo.setAlipayKey(JsonUtils.getString(jsonObj, "account"));
                            userInfo.setAlipayName(JsonUtils.getString(jsonObj, "name"));
                        }
                    }
                }
            } else {
                // A response without "userInfo" yields null rather than an empty UserInfo, so
                // callers must check for null.
                userInfo = null;
            }
        } catch (JSONException e) {
            // The exception is only logged; the caller learns of the failure only through the null
            // result.
            LogUtils.e(TAG, e);
            userInfo = null;
        }
        return userInfo;
    }

    /*
	 *vcode 		短信获取的码 
	 *phone 		短信发过去的手机号
	 */
    public static void verifyPhoneCode(final String phone, final String vcode, final AccountCallback callback) {
        // Checks an SMS code for a phone number under the current user id; the result arrives
        // through the usual handleResponse path.
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("vcode", vcode);
                params.add("phone", phone);
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getVerifyPhoneCodeUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /*
     * 是否首次设置密码 firstSet
	 * */
    public static void setPasswordByCode(final boolean firstSet, final String mobile, final String code, final String password, final AccountCallback callback) {
        // Sets a password using an SMS code. The password is sent as passed, and "firstSet" is
        // sent as "1" only when firstSet is true; when false the field is left out rather than
        // sent as "0".
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("code", code);
                params.add("mobile", mobile);
                // Unlike the login and reset calls, no encryptPassword wrapping is applied to this
                // value.
                params.add("password", password);
                if (firstSet) {
                    params.add("firstSet", "1");
                }
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getSetPasswordUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * 用户绑定第三方
     *
     * @param userId   用户id
     * @param thirType 第三方登录类型
     * @param thirId   第三方登录对应id
     */
    public static void bindThirdParty(final String userId, final int thirType, final String thirId, final AccountCallback callback) {
        // Binds a third-party account to the given userId, sending the type as "tType" and the id
        // as "tKey"; the type int is sent in decimal, for example 3 becomes "3".
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", userId);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("tType", String.valueOf(thirType));
                params.add("tKey", thirId);
                params = signRequest(params);
                params.addHeaders(CommonParams.getCommonHeaders());
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getBindThirdPartyUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * Logs in with third-party data; all fields, and the signing, come from buildThirdPartyParams,
     * so changes to the request contents belong there.
     */
    public static void loginThirdParty(final int thirdType, final HashMap<String, String> thirdInfo, final AccountCallback callback) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                // The params are built inside run(), so the current user id and timestamp are read
                // when the task runs.
                RequestParams params = buildThirdPartyParams(thirdInfo, thirdType);
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getThirdPartyLoginUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }
                });
            }
        }, true);
    }

    /**
     * 封装第三方登录请求参数
     */
    private static RequestParams buildThirdPartyParams(HashMap<String, String> thirdInfo, int thirdType) {
        // Builds the signed third-party login request from thirdInfo, which must not be null. The
        // map keys "tpid", "nickname", "headpic", "birthday" and "gender" are read; "tpid" is sent
        // as "thirdId" and the type as "thirdType". The current user id is sent along as "userId".
        RequestParams params = new RequestParams(false);
        params.setEncrypted(false);
        params.setSigned(true);
        String userId = AccountUtils.getUserId();
        params.add("userId", userId);
        params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
        params.add("imei", CommonParams.getImei());
        params.add("sn", CommonParams.getSN());
        params.add("thirdId", thirdInfo.get("tpid"));
        params.add("thirdType", String.valueOf(thirdType));
        // The nickname has all '*' characters removed before sending.
        params.add("nickname", stripAsterisks(thirdInfo.get("nickname")));
        params.add("headpic", thirdInfo.get("headpic"));
        String birthday = thirdInfo.get("birthday");
        // Birthday and gender are left out entirely when empty, while nickname and headpic are
        // always added, even if null.
        if (!TextUtils.isEmpty(birthday)) {
            params.add("birthday", birthday);
        }
        String gender = thirdInfo.get("gender");
        if (!TextUtils.isEmpty(gender)) {
            params.add("gender", gender);
        }
        return signRequest(params);
    }

    /**
     * Removes every '*' from a nickname, for example "a*b*" becomes "ab". Null and empty strings
     * are returned unchanged, and a name with no '*' is returned as the same object.
     */
    private static String stripAsterisks(String nickname) {
        if (!TextUtils.isEmpty(nickname) && nickname.contains("*")) {
            return nickname.replace("*", "");
        }
        return nickname;
    }

    /**
     * Updates the stored third-party data for the current user; it sends the type and "tpid" as
     * "tType" and "tKey", the same names bindThirdParty uses, and the nickname cleaned by
     * stripAsterisks.
     */
    public static void updateThirdPartyInfo(final int thirdType, final HashMap<String, String> thirdInfo, final AccountCallback callback) {
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                String userId = AccountUtils.getUserId();
                params.add("userId", userId);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                // Unlike buildThirdPartyParams, no head picture, birthday or gender is sent here.
                params.add("tType", String.valueOf(thirdType));
                params.add("tKey", thirdInfo.get("tpid"));
                params.add("nickname", stripAsterisks(thirdInfo.get("nickname")));
                params = signRequest(params);
                params.addHeaders(CommonParams.getCommonHeaders());
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getUpdateThirdPartyInfoUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }
                });
            }
        }, true);
    }

    /**
     * @param isContainNick 是否上传昵称
     * @param nickName      更新的昵称
     * @param gender        性别
     * @param isContainImg  是否上传头像
     * @param imgStream     更新的头像
     */
    public static void updateProfile(final boolean isContainNick, final String nickName,
                                     final String gender, final boolean isContainImg, final String imgStream, final AccountCallback callback) {
        // Updates nickname, gender and head image for the current user. Nickname and image are
        // sent only when their flags are true, while gender is always sent.
        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                if (isContainNick) {
                    // nickName must not be null when isContainNick is true, because trim() is
                    // called on it; the trimmed text is what the server receives and what is
                    // signed.
                    params.add("nickName", nickName.trim());
                }
                // Gender is added on every call, even when only the nickname or image is being
                // changed, so callers must pass the current value.
                params.add("gender", gender);
                if (isContainImg) {
                    // imgStream is added as the given string with no encoding step here, so the
                    // caller must supply it in the form the server expects.
                    params.add("imgStream", imgStream);
                }
                params = signRequest(params);
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getUpdateProfileUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /*
	 * 用户Id userId
	 * oldPassword String 旧密码
	 * password String 新密码
	 */
    public static void changePassword(final String oldPassword, final String password, final AccountCallback callback) {
        // Changes the current user's password; both the old and the new password are added as
        // passed, without the encryptPassword wrapping.
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("oldPassword", oldPassword);
                params.add("password", password);
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getChangePasswordUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /*
     * 查询账户信息
	 * */
    public static void queryAccountInfo(final boolean flag, final AccountCallback callback) {
        // Queries account info for the current user; flag only selects which URL
        // NorvezaUrls.getQueryAccountInfoUrl returns, and the request fields are the same either
        // way.
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                params = signRequest(params);
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getQueryAccountInfoUrl(flag));
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * Same request fields as queryAccountInfo; flag only chooses the endpoint through
     * NorvezaUrls.getQueryAccountStatusUrl.
     */
    public static void queryAccountStatus(final boolean flag, final AccountCallback callback) {
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                params = signRequest(params);
                String url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getQueryAccountStatusUrl(flag));
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * 校验短信验证码
     *
     * @param mobile 手机号
     * @param vcode  短信验证码
     */
    public static void checkMobileCode(final String mobile, final String vcode, final AccountCallback callback) {
        // Checks an SMS code for a mobile number; it sends the number as "mobile", whereas
        // verifyPhoneCode sends it as "phone" to its own endpoint.
        MyTask.execute(new Runnable() {

            @Override
            public void run() {
                RequestParams params = new RequestParams(false);
                params.setEncrypted(false);
                params.setSigned(true);
                params.add("userId", AccountUtils.getUserId());
                params.add("timestamp", String.valueOf(NetworkUtils.getTimestamp()));
                params.add("imei", CommonParams.getImei());
                params.add("sn", CommonParams.getSN());
                params.add("utdid", CommonParams.getUtdid());
                params.add("mobile", mobile);
                params.add("vcode", vcode);
                params = signRequest(params);
                String url;
                url = AccountStore.getInstance().buildUrl("account_v2",
                        NorvezaUrls.getCheckMobileCodeUrl());
                HttpClient.getInstance().post(url, params, new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onError(RESULT_CODE_NETWORK_ERROR);
                    }

                    @Override
                    public void onSuccess(int statusCode, byte[] body) {
                        handleResponse(body, callback);
                    }

                });
            }
        }, true);
    }

    /**
     * 密码加密
     *
     * @param pwd 明文密码
     * @return 加密后的密码
     */
    public static String encryptPassword(String pwd) {
        // Produces the same value that loginWithPassword and resetPasswordByPhone compute inline,
        // so callers can prepare passwords in the form those requests send.
        return SecurityUtils.encrypt("pp-cn-begin" + pwd + "pp-cn-end");
    }
}
