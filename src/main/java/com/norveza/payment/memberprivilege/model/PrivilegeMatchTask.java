/*
 * Sends the privilege match request to the "spend" endpoint and declares the response encrypted.
 * The request parameters are assembled from a PrivilegeMatchInfo. The signature covers only the
 * parameters added before the sign call; chapter and selection fields, plus the shared common
 * parameters, are added afterward.
 */
package com.norveza.payment.memberprivilege.model;

import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.utils.PayUrlProvider;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchInfo;
import com.norveza.payment.memberprivilege.bean.PrivilegeMatchResultInfo;
import com.norveza.security.GeneralSignType;

import java.util.HashMap;

/**
 * Gets one PrivilegeMatchInfo per request from PrivilegeMatchModel.
 */
public class PrivilegeMatchTask extends com.norveza.base.net.BaseRequestTask<PrivilegeMatchResultInfo> {
    private static final String TAG = CommonUtils.buildTag("PrivilegeMatchInfoTask");

    private PrivilegeMatchInfo matchInfo;

    public PrivilegeMatchTask(PrivilegeMatchInfo info) {
        matchInfo = info;
    }

    @Override
    protected boolean isResponseEncrypted() {
        return true;
    }

    @Override
    protected RequestParams getRequestParams() {

        RequestParams params = new RequestParams(false);

        // The timestamp is regenerated on every call, so each request is signed over a fresh
        // value.
        params.setSecure(true);

        // 用户id
        String uid = matchInfo.getUid();
        // 书籍id
        String bookId = matchInfo.getBid();
        // 章节id
        String cid = matchInfo.getCid();

        // 请求时间戳
        String timeStamp = String.valueOf(System.currentTimeMillis());

        params.put("user_id", uid);

        params.put("bookId", bookId);

        params.put("timestamp", timeStamp);

        // The same number is sent as resEncryptType and passed to SignHelper.sign, so the two must
        // change together.
        int sourceEncryptTypeNum = 1;
        String sourceEncryptType = String.valueOf(sourceEncryptTypeNum);
        params.put("resEncryptType", sourceEncryptType);

        // Order matters here: only user_id, bookId, timestamp and resEncryptType exist in params
        // at this point. Moving any later put above this line changes what gets signed.
        String sign = SignHelper.sign(params.getParams(), GeneralSignType.APPEND_BOOK_KEY_TYPE, sourceEncryptTypeNum);

        SignHelper.checkParams(params.getParams());
        params.put("sign", sign);

        params.put("chapterId", cid);

        //章节总数
        params.put("chapterCount", String.valueOf(matchInfo.getChapterCount()));

        //是否自定义vip章节
        params.put("isCustomVipChapter", String.valueOf(matchInfo.getIsCustomVipChapter()));

        //选中的vip章节数
        params.put("vipChapterCount", String.valueOf(matchInfo.getVipChapterCount()));

        //书豆Id串
        params.put("beanIds", matchInfo.getBeanIds());

        params.put("batchType", matchInfo.getBatchType());

        params.put("chapterBatchInfoType", String.valueOf(matchInfo.getChapterBatchType()));

        LogUtils.debug(TAG, "params= " + params.getParams());
        HashMap<String, String> hashMap = CommonParams.getParams();

        // The shared user_id is removed first, so the only user_id sent is the one taken from
        // matchInfo.
        hashMap.remove("user_id");
        
        params.putAll(hashMap);

        LogUtils.debug(TAG, "params=" + params);

        return params;
    }

    @Override
    protected String[] getUrls() {
        // The endpoint list comes from AccountStore, keyed by "spend" and the payment spend path.
        return AccountStore.getInstance().getUrls("spend", PayUrlProvider.getSpendPath());
    }

}
