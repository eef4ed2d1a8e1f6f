/*
 * Fetches the writer's own book list incrementally and, along the way, caches writer profile data.
 * loadMainBookList signs user_id and timestamp, adds paging values read from the writer
 * preferences, posts the request and copies the Gson-parsed reply into the bean it returns. After
 * a parsed reply with data, it saves the writer info and stores the new rTime and the last book's
 * uTime, so the next call sends them back as its starting point.
 */
package com.norveza.writer.contribute;

import com.google.gson.Gson;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.common.NorvezaUrls;
import com.norveza.database.model.UserInfo;
import com.norveza.database.model.WriterUserInfo;
import com.norveza.model.bean.gson.WriterMainBookListBean;
import com.norveza.model.download.WriterUserInfoManager;
import com.norveza.model.settings.WriterSettings;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;

import java.util.HashMap;

/**
 * 作家专区-我的-原创书籍列表-数据请求类
 */

public class WriterMainBookListLoader {

    private final String TAG = "WriterMainBookList";

    public WriterMainBookListBean loadMainBookList() {
        // Returned as created if the request fails or the body does not parse; the callback fills
        // it through refferCopy because a captured local cannot be reassigned.
        final WriterMainBookListBean mainBookList = new WriterMainBookListBean();
        // 封装网络请求参数
        RequestParams params = new RequestParams(false);

        params.setEncrypt(true);
        params.add(USER_ID_KEY, AccountUtils.getUserId());
        // The device clock in milliseconds, added before signing so it is inside the signed set.
        params.add(TIMESTAMP_KEY, String.valueOf(System.currentTimeMillis()));
        LogUtils.debug(TAG, "sign之前数据=" + params.getParams());
        // The signed set is only user_id and timestamp, using the writer sign type; everything
        // added after this line is sent outside it.
        String sign = SignHelper.sign(params.getParams(), GeneralSignType.APPEND_WRITER_KEY_TYPE, 1);
        SignHelper.processParams(params.getParams());
        params.add("sign", sign);
        LogUtils.debug(TAG, "params=" + params.getParams());

        // rTime从本地获取
        params.add(R_TIME_KEY, PreferenceHelper.getString("writer", "mainBookRtime", "0"));
        // 同时更新时间
        params.add(LAST_UPDATE_TIME_KEY, PreferenceHelper.getString("writer", "mainBookLastUpdatetime", "0"));
        // pageSize (20) and upCover "0" join rTime and lastUpdateTime as unsigned parameters; both
        // stored times default to "0" before the first successful load.
        params.add(PAGE_SIZE_PARAM_KEY, String.valueOf(PAGE_SIZE));
        params.add(UP_COVER_KEY, "0");

        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        commonParams.remove(USER_ID_KEY);
        LogUtils.debug(TAG, "commonParams=" + commonParams);
        params.addAll(commonParams);

        // 请求数据
        HttpClient.getInstance().post(getMainBookListUrls(), params, new HttpCallback() {

            @Override
            public void onError(Throwable e) {
                // On error nothing is saved and the caller gets the empty bean.
                LogUtils.debug(TAG, "error=" + (e == null ? "is null" : e.getMessage()));
            }

            @Override
            public void onSuccess(int code, byte[] bodyArray) {
                String body = M9Util.m9Decode(bodyArray);
                LogUtils.debug(TAG, code + "原创书籍列表=" + body);

                try {

                    // A Gson failure is caught below and only logged, leaving the bean empty and
                    // the preferences untouched.
                    WriterMainBookListBean mainBookInfoList = new Gson().fromJson(body, WriterMainBookListBean.class);
                    if (mainBookInfoList != null) {

                        // 拷贝数据
                        mainBookList.refferCopy(mainBookInfoList);

                        //存
                        if (mainBookList.data != null) {
                            // 信息存储
                            saveWriterInfo(mainBookList.data);
                            // rTime更新
                            PreferenceHelper.putString("writer", "mainBookRtime", mainBookList.data.rTime);
                            // 同时更新时间
                            if (mainBookList.data.bookList != null && mainBookList.data.bookList.length > 0) {
                                // The last array element's uTime becomes the next lastUpdateTime;
                                // for example, with 20 books it is bookList[19].uTime. An empty or
                                // missing list keeps the stored value, while rTime above is still
                                // updated.
                                PreferenceHelper.putString("writer", "mainBookLastUpdatetime", mainBookList.data.bookList[mainBookList.data.bookList.length - 1].uTime);
                            }
                        }

                    }
                } catch (Exception e) {
                    LogUtils.debug(TAG, "WriterMainBookListBean parse gson error : " + e);
                }

            }
        });

        return mainBookList;
    }

    /**
     * 缓存作家信息
     */
    private void saveWriterInfo(WriterMainBookListBean.WriterMainBookInfo writerMainBookInfo) {
        // Overwrites the cached writer profile with the reply's values and stamps it with the
        // current account's user id before saving, so both getUserInfo and
        // getCurrentWriterUserInfo must return non-null objects here.
        UserInfo userInfo = AccountManager.getInstance().getUserInfo();

        WriterUserInfo writerUserInfo = WriterUserInfoManager.getCurrentWriterUserInfo(NorvezaApplication.getContext());
        writerUserInfo.setPenName(writerMainBookInfo.penName);
        writerUserInfo.setPenNameStatus(writerMainBookInfo.penNameStatus);
        writerUserInfo.setLevelSecond(writerMainBookInfo.secondLevel);
        writerUserInfo.setScore(writerMainBookInfo.scoreNum);
        writerUserInfo.setBeanIncome(writerMainBookInfo.beanIncome);
        writerUserInfo.setSDouIncome(writerMainBookInfo.sdouIncome);
        writerUserInfo.setPenNameFailReason(writerMainBookInfo.penNameFailReason);
        writerUserInfo.setUserId(userInfo.getUserId());
        WriterUserInfoManager.saveWriterUserInfo(writerUserInfo);

        // 更新canSetPenName
        WriterSettings.setCanSetPenName(writerMainBookInfo.canSetPenName() ? "1" : "0");
    }

    private static final int PAGE_SIZE = 20;

    private static final String USER_ID_KEY = "user_id";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String R_TIME_KEY = "rTime";
    private static final String LAST_UPDATE_TIME_KEY = "lastUpdateTime";
    private static final String PAGE_SIZE_PARAM_KEY = "pageSize";
    private static final String UP_COVER_KEY = "upCover";

    /**
     * URL list for the book list endpoint, looked up through AccountStore in the same way as the
     * other requests in this package.
     */
    private String[] getMainBookListUrls() {
        return AccountStore.getInstance().getUrls("ognv", NorvezaUrls.getWriterMainBookListUrl());
    }

}
