/*
 * Builds the JSON request body for a monthly payment, and turns generic request params into JSON.
 * buildMonthlyPayBody first signs the map holding user id, month, price and timestamp, with a
 * temporary resEncryptType added. It then adds the encryption markers, the signature, the optional
 * and extra fields and the common params, and serializes the whole map with JSONObject. The order
 * of steps matters, because every field put after signParams is outside the signature.
 */
package com.norveza.payment.recharge.service.api;

import android.text.TextUtils;

import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.payment.monthly.PayParams;
import com.norveza.security.GeneralSignType;
import com.norveza.security.SecuritySigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayBodyParams {

    private static final String TAG = CommonUtils.buildName("PayBodyParams");

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_MONTH = "month";

    private static final String KEY_PRICE = "price";

    private static final String KEY_TIMESTAMP = "timestamp";

    /**
     * 书籍id，存在则带上
     */
    private static final String KEY_BOOK_ID = "bookId";

    /**
     * 活动id，存在则带上
     */
    private static final String KEY_ACT_ID = "actId";

    private static final String KEY_MONTH_ID = "monthId";

    private static final String KEY_GIVEN_TYPE = "givenType";

    private static final String KEY_GIVEN_AMOUNT = "givenAmount";

    private static final String KEY_BEAN_ID = "beanId";

    private static final String KEY_MONTHLY_AUTO_RENEW_SWITCH = "monthlyAutoRenewSwitch";

    /**
     * Puts resEncryptType into the map only while signing, so the signature covers that value.
     * Removing it afterwards leaves the map without that key, even if the key was there before the
     * call.
     */
    private static String signParams(Map<String, String> params, boolean needSort,
                                     GeneralSignType signType, int resEncryptType) {
        params.put("resEncryptType", String.valueOf(resEncryptType));
        String sign = SecuritySigner.sign(params, needSort, signType);
        params.remove("resEncryptType");
        return sign;
    }

    /**
     * 构建包月支付请求体
     */
    public static String buildMonthlyPayBody(PayParams bill, String uid, String actId) {
        RequestParams params = new RequestParams(false);
        params.put(KEY_USER_ID, uid);
        params.put(KEY_MONTH, bill.month);
        params.put(KEY_PRICE, String.valueOf(bill.price));
        // The millisecond timestamp is among the signed values, so two calls made at different
        // times yield different signatures.
        params.put(KEY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        LogUtils.d(TAG, "sign之前数据=" + params.getParams());
        // needSort true and APPEND_MONTHLY_PAY_KEY_TYPE tell SecuritySigner how to sign. -1 is the
        // resEncryptType value that is signed here and also sent below.
        String sign = signParams(params.getParams(), true,
                GeneralSignType.APPEND_MONTHLY_PAY_KEY_TYPE, -1);
        // reqEncryptType and resEncryptType are both sent as -1 and reqEncryptParam is empty. This
        // matches the -1 used in the signature.
        params.put("reqEncryptType",
                String.valueOf(-1));
        //无加密处理
        params.put("reqEncryptParam", "");
        params.put("resEncryptType",
                String.valueOf(-1));
        params.put("sign", sign);

        LogUtils.d(TAG, "params=" + params.getParams());
        // These fields come after signing. bookId, actId and monthId are added only when
        // non-empty. Given type, given amount, bean ids and the auto-renew switch are always
        // added.
        if (!TextUtils.isEmpty(bill.bookId)) {
            params.put(KEY_BOOK_ID, bill.bookId);
        }
        if (!TextUtils.isEmpty(actId)) {
            params.put(KEY_ACT_ID, actId);
        }
        if (!TextUtils.isEmpty(bill.monthId)) {
            params.put(KEY_MONTH_ID, bill.monthId);
        }
        params.put(KEY_GIVEN_TYPE, String.valueOf(bill.givenType));
        params.put(KEY_GIVEN_AMOUNT, String.valueOf(bill.givenAmount));
        params.put(KEY_BEAN_ID, bill.beanIds);
        params.put(KEY_MONTHLY_AUTO_RENEW_SWITCH, String.valueOf(bill.monthlyAutoRenewSwitch));

        HashMap<String, String> commonParams = CommonParams.getCommonParams();
        // user_id is taken out of the common params so that the uid passed in stays the only value
        // under that key.
        commonParams.remove(KEY_USER_ID);
        LogUtils.d(TAG, "commonParams=" + commonParams);
        params.putAll(commonParams);
        params.put("monthType", String.valueOf(bill.monthType));

        JSONObject jsonObject = new JSONObject(params.getParams());
        return jsonObject.toString();
    }

    /**
     * Serializes the params' map as one flat JSON object, without signing anything.
     */
    public static String toJsonBody(RequestParams params) {
        JSONObject object = new JSONObject(params.getParams());
        return object.toString();
    }
}
