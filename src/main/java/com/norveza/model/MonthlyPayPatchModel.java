/*
 * Fetches the monthly-subscription batch info for a book and turns the JSON reply into a
 * MonthlyPayPatch. loadMonthlyPayPatch builds a signed, encrypted request, sends it through
 * HttpClient and returns a MonthlyPayPatch; the success callback decodes the reply, parses it with
 * parseMonthlyPayPatch and copies the parsed values into that same returned object.
 * parseMonthlyPayPatch reads the top-level state and message, then the data block's plan options,
 * bean info and super options, and runs each float field through parseFloatField. A reply whose
 * actState is false also clears the stored bookshelf enter action id.
 */
package com.norveza.model;

import android.text.TextUtils;

import com.norveza.account.manager.AccountUtils;
import com.norveza.activity.bookshelf.action.BookshelfEnterAction;
import com.norveza.android.net.HttpCallback;
import com.norveza.android.net.HttpClient;
import com.norveza.android.net.RequestParams;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.common.CommonParams;
import com.norveza.base.common.utils.SignHelper;
import com.norveza.base.model.store.AccountStore;
import com.norveza.base.statistics.ExceptionReporter;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.payment.monthly.MonthlyPayPatch;
import com.norveza.security.GeneralSignType;
import com.norveza.security.M9Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyPayPatchModel {
    private static final String TAG = CommonUtils.buildTag("MonthlyPayPatchModel");
    /**
     * Request parameter keys; USER_ID_PARAM is also the key removed from the common parameters.
     */
    private static final String USER_ID_PARAM = "user_id";
    private static final String TIMESTAMP_PARAM = "timestamp";
    private static final String ACT_ID_PARAM = "actId";
    private static final String BOOK_ID_PARAM = "bookId";

    /**
     * 获取批次信息
     */
    public MonthlyPayPatch loadMonthlyPayPatch(String bookId) {
        // Returned to the caller and filled in place by the success callback, so a caller holding
        // it sees data only after onSuccess has run; on error, or on a reply that parses to null,
        // it keeps its defaults.
        final MonthlyPayPatch monthlyPayPatch = new MonthlyPayPatch();
        RequestParams requestParams = new RequestParams(false);
        requestParams.setEncrypt(true);
        requestParams.put(USER_ID_PARAM, AccountUtils.getUserId());
        // The timestamp is put in before signing so that it is covered by the signature.
        requestParams.put(TIMESTAMP_PARAM, String.valueOf(System.currentTimeMillis()));
        LogUtils.debug(TAG, "sign之前数据=" + requestParams.getParams());
        // Signed over user_id and timestamp only; actId, bookId and the common parameters are
        // added after this and are not part of the signature. The parameter log on the next line
        // runs before sign is put in, so it shows the unsigned set.
        String sign = SignHelper.sign(requestParams.getParams(), GeneralSignType.APPEND_MONTHLY_PAY_KEY_TYPE, 1);
        SignHelper.logParams(requestParams.getParams());
        requestParams.put("sign", sign);
        LogUtils.debug(TAG, "params=" + requestParams.getParams());
        // actId comes from the stored bookshelf enter action and is sent only when non-empty;
        // parseMonthlyPayPatch clears that stored id when a reply reports actState false, so later
        // requests leave it out.
        String actId = BookshelfEnterAction.getEnterActionId();
        if (!TextUtils.isEmpty(actId)) {
            requestParams.put(ACT_ID_PARAM, actId);
        }
        // An empty or null bookId is left out rather than sent as an empty value.
        if (!TextUtils.isEmpty(bookId)) {
            requestParams.put(BOOK_ID_PARAM, bookId);
        }
        HashMap<String, String> commonParams = CommonParams.getParams();
        // Removed so that the common set adds no user_id over the signed one.
        commonParams.remove(USER_ID_PARAM);

        LogUtils.debug(TAG, "commonParams=" + commonParams);
        requestParams.putAll(commonParams);
        HttpClient httpClient = HttpClient.getInstance();
        String[] urls = getBatchInfoUrls();
        httpClient.request(urls, requestParams, new HttpCallback() {
            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the returned object is left untouched.
                LogUtils.debug(TAG, "error=" + (e == null ? "is null" : e.getMessage()));
            }

            @Override
            public void onSuccess(int code, byte[] data) {
                // The raw bytes go through M9Util.m9Decode before parsing; the decoded text is
                // also what gets reported when a field fails to parse.
                String result = M9Util.m9Decode(data);
                LogUtils.debug(TAG, code + "包月批次数据=" + result);
                MonthlyPayPatch monthlyPay = parseMonthlyPayPatch(result);
                // parseMonthlyPayPatch gives null for an empty reply or for text that is not a
                // JSON object, and the returned object then keeps its defaults.
                if (monthlyPay != null) {
                    // 结果写入已返回的对象
                    monthlyPayPatch.copyFrom(monthlyPay);
                }
            }
        });

        return monthlyPayPatch;
    }

    private String[] getBatchInfoUrls() {
        // Resolves the batch-info endpoint for the spend service through AccountStore, giving the
        // URL array handed to HttpClient.
        return AccountStore.getInstance().getUrls("spend", "/andapi/month/batchinfo");
    }

    /**
     * Builds a MonthlyPayPatch from the reply text, or returns null for empty text. All reads
     * after the JSONObject constructor use opt methods, which return defaults instead of throwing,
     * so a missing or wrong-typed field leaves its default rather than failing the whole parse.
     */
    private MonthlyPayPatch parseMonthlyPayPatch(String monthlyJsonStr) {
        MonthlyPayPatch monthlyPayPatch = null;
        if (!TextUtils.isEmpty(monthlyJsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(monthlyJsonStr);
                monthlyPayPatch = new MonthlyPayPatch();
                // state and message are read even when data is absent, so a reply carrying only a
                // status still yields a non-null patch whose data is never set here.
                JSONObject dataJSONObject = jsonObject.optJSONObject("data");
                // 网络状况码
                monthlyPayPatch.state = jsonObject.optInt("state");
                monthlyPayPatch.message = jsonObject.optString("message");

                if (dataJSONObject != null) {
                    // -------------------------包月信息----------------------------
                    MonthlyPayPatch.MonthlyInfoCallback monthlyInfoCallback =
                            new MonthlyPayPatch.MonthlyInfoCallback();
                    monthlyPayPatch.data = monthlyInfoCallback;

                    monthlyInfoCallback.setPrivilegeUrl(dataJSONObject.optString("privilegeUrl"));

                    String extraDiscount = dataJSONObject.optString("extraDiscount");
                    monthlyInfoCallback.setExtraDiscount(extraDiscount);

                    // 包月id
                    String id = dataJSONObject.optString("monthId");
                    monthlyInfoCallback.setMonthId(id);

                    // actState defaults to true when missing, so only an explicit false clears the
                    // bookshelf enter action id, which keeps the next request from sending that
                    // actId.
                    boolean actState = dataJSONObject.optBoolean("actState", true);
                    monthlyInfoCallback.setActState(actState);
                    if (!monthlyInfoCallback.isActState()) {
                        BookshelfEnterAction.clearEnterActionId();
                    }
                    // toastInfo and bookInfo are optional; when absent their setters are never
                    // called and those fields keep whatever MonthlyInfoCallback starts with.
                    JSONObject toastInfoJsonObject = dataJSONObject.optJSONObject("toastInfo");
                    if (toastInfoJsonObject != null) {
                        MonthlyPayPatch.MonthlyNotice monthlyNotice = new MonthlyPayPatch.MonthlyNotice();
                        monthlyInfoCallback.setToastInfo(monthlyNotice);

                        monthlyNotice.setId(toastInfoJsonObject.optString("id"));
                        monthlyNotice.setInfo(toastInfoJsonObject.optString("info"));
                    }

                    // -------------------------包月书籍信息----------------------------
                    JSONObject bookInfoJsonObject = dataJSONObject.optJSONObject("bookInfo");
                    if (bookInfoJsonObject != null) {
                        MonthlyPayPatch.MonthlyBookInfo monthlyBookInfo = new MonthlyPayPatch.MonthlyBookInfo();
                        monthlyInfoCallback.setBookInfo(monthlyBookInfo);

                        monthlyBookInfo.setBookId(bookInfoJsonObject.optString("bookId"));
                        monthlyBookInfo.setBookName(bookInfoJsonObject.optString("bookName"));
                        monthlyBookInfo.setMonthlyBook(bookInfoJsonObject.optBoolean("isMonthlyBook"));
                        monthlyBookInfo.setSoldOut(bookInfoJsonObject.optBoolean("isSoldOut"));
                    }

                    // 包月选项的默认值
                    int position = 0;
                    // beanInfo and superInfo are read only inside this block, so a reply without
                    // monthlyInfo leaves the plan list, bean info, super options and both select
                    // positions unset.
                    JSONArray monthlyArray = dataJSONObject.optJSONArray("monthlyInfo");
                    if (monthlyArray != null) {
                        int length = monthlyArray.length();
                        // Sized to the JSON array; an entry that is not an object leaves a null
                        // slot at its index, so readers must skip nulls, while indexes still line
                        // up with the reply, which the select position relies on.
                        MonthlyPayPatch.MonthlyItem[] monthlyItems = new MonthlyPayPatch.MonthlyItem[length];
                        monthlyInfoCallback.setMonthlyInfo(monthlyItems);

                        for (int i = 0; i < length; i++) {
                            JSONObject item = monthlyArray.optJSONObject(i);

                            if (item != null) {
                                MonthlyPayPatch.MonthlyItem monthlyItem = new MonthlyPayPatch.MonthlyItem();
                                monthlyItems[i] = monthlyItem;

                                // Item type 0 marks an ordinary plan option; super options below
                                // use 1.
                                monthlyItem.setItemType(0);
                                monthlyItem.setMonth(item.optString("month"));

                                String moneyStr = item.optString("money");
                                // parseFloatField returns -1 for empty or unparsable text, and the
                                // setter is then skipped so the item keeps its default; a field
                                // whose value really is -1 is skipped the same way.
                                float money = parseFloatField(moneyStr, "money", monthlyJsonStr);
                                if (money != -1) {
                                    monthlyItem.setMoney(money);
                                }

                                String sdouStr = item.optString("sdou");
                                float sdou = parseFloatField(sdouStr, "sdou", monthlyJsonStr);
                                if (sdou != -1) {
                                    monthlyItem.setSdou(sdou);
                                }

                                String discountStr = item.optString("discount");
                                float discount = parseFloatField(discountStr, "discount", monthlyJsonStr);
                                if (discount != -1) {
                                    monthlyItem.setDiscount(discount);
                                }

                                String orgMoneyStr = item.optString("orgMoney");
                                float orgMoney = parseFloatField(orgMoneyStr, "orgMoney", monthlyJsonStr);
                                if (orgMoney != -1) {
                                    monthlyItem.setOrgMoney(orgMoney);
                                }

                                String orgSdouStr = item.optString("orgSdou");
                                float orgSdou = parseFloatField(orgSdouStr, "orgSdou", monthlyJsonStr);
                                if (orgSdou != -1) {
                                    monthlyItem.setOrgSdou(orgSdou);
                                }
                                // givenType is an int that is 0 when missing; givenAmount is a
                                // float handled like the prices above.
                                int giveType = item.optInt("givenType");
                                monthlyItem.setGivenType(giveType);

                                String givenAmountStr = item.optString("givenAmount");
                                float givenAmount =
                                        parseFloatField(givenAmountStr,
                                                "givenAmount", monthlyJsonStr);
                                if (givenAmount != -1) {
                                    monthlyItem.setGivenAmount(givenAmount);
                                }

                                String discountMsg = item.optString("discountMsg");
                                monthlyItem.setDiscountMsg(discountMsg);

                                int beanId = item.optInt("beanId");
                                monthlyItem.setBeanId(beanId);

                                String actTip = item.optString("actTip");
                                monthlyItem.setActTip(actTip);

                                // beanIds is copied element by element, and a non-numeric entry
                                // becomes 0 because optInt falls back to 0; when the key is
                                // missing, setBeanIds is not called.
                                JSONArray beanIds = item.optJSONArray("beanIds");
                                if (beanIds != null) {
                                    int beanIdsLength = beanIds.length();
                                    int[] beanIdArray = new int[beanIdsLength];
                                    monthlyItem.setBeanIds(beanIdArray);
                                    for (int j = 0; j < beanIdsLength; j++) {
                                        beanIdArray[j] = beanIds.optInt(j);
                                    }
                                }

                                // 是否超过上限
                                boolean overLimit = item.optBoolean("isMonthOverLimit");
                                monthlyItem.setMonthOverLimit(overLimit);

                                // The JSON flag is stored on each item as is, so more than one
                                // item can carry isSelect true even though position names only the
                                // last.
                                boolean itemSelect = item.optBoolean("isSelect");
                                if (itemSelect) {
                                    // 当前例子的意义是，没有isSelect对应的子项位置为0
                                    position = i;
                                }
                                monthlyItem.setIsSelect(itemSelect);
                            }
                        }
                        // Set even when the array is empty, in which case it is 0.
                        monthlyInfoCallback.setMonthlySelectPosition(position);
                        // --------------------beanInfo----------------------
                        JSONArray beanArray = dataJSONObject.optJSONArray("beanInfo");
                        if (beanArray != null) {
                            int beanArrayLength = beanArray.length();
                            ChapterBatchBeanInfo[] chapterBatchBeanInfos = new ChapterBatchBeanInfo[beanArrayLength];
                            monthlyInfoCallback.setBeanInfos(chapterBatchBeanInfos);
                            for (int i = 0; i < beanArrayLength; i++) {
                                JSONObject item = beanArray.optJSONObject(i);
                                if (item != null) {
                                    ChapterBatchBeanInfo batchBeanInfo = new ChapterBatchBeanInfo();
                                    chapterBatchBeanInfos[i] = batchBeanInfo;

                                    batchBeanInfo.setBeanId(item.optInt("beanId"));
                                    batchBeanInfo.setBeanPrice(item.optInt("beanPrice"));
                                    String beanMoneyStr = item.optString("beanMoney");
                                    float beanMoney = parseFloatField(beanMoneyStr, "beanMoney", monthlyJsonStr);
                                    if (beanMoney != -1) {
                                        batchBeanInfo.setBeanMoney(beanMoney);
                                    }

                                    // beanExpiredTime is set only when present; otherwise the
                                    // entry keeps its default.
                                    if (item.has("beanExpiredTime")) {
                                        batchBeanInfo.setBeanExpiredTime(item.optString("beanExpiredTime"));
                                    }
                                }
                            }
                        }

                        // -------------------------超级包月信息----------------------------
                        JSONArray superInfoArray = dataJSONObject.optJSONArray("superInfo");
                        // 超级包月默认值
                        position = 0;
                        // position was reset to 0 above, so the super list's selection does not
                        // carry over from the plan list; setSuperSelectPosition is called only
                        // when superInfo is present.
                        if (superInfoArray != null) {
                            int superInfoLength = superInfoArray.length();
                            MonthlyPayPatch.MonthlyBeanItem[] monthlyBeanItems = new MonthlyPayPatch.MonthlyBeanItem[superInfoLength];
                            monthlyInfoCallback.setSuperInfos(monthlyBeanItems);
                            for (int i = 0; i < superInfoLength; i++) {
                                JSONObject item = superInfoArray.optJSONObject(i);

                                if (item != null) {
                                    MonthlyPayPatch.MonthlyBeanItem monthlyBeanItem = new MonthlyPayPatch.MonthlyBeanItem();
                                    monthlyBeanItems[i] = monthlyBeanItem;

                                    // Item type 1 marks a super option; unlike plan options these
                                    // read no discountMsg, beanId or beanIds.
                                    monthlyBeanItem.setItemType(1);
                                    monthlyBeanItem.setMonth(item.optString("month"));

                                    String moneyStr = item.optString("money");
                                    float money = parseFloatField(moneyStr, "money", monthlyJsonStr);
                                    if (money != -1) {
                                        monthlyBeanItem.setMoney(money);
                                    }

                                    String sdouStr = item.optString("sdou");
                                    float sdou = parseFloatField(sdouStr, "sdou", monthlyJsonStr);
                                    if (sdou != -1) {
                                        monthlyBeanItem.setSdou(sdou);
                                    }

                                    String discountStr = item.optString("discount");
                                    float discount = parseFloatField(discountStr, "discount", monthlyJsonStr);
                                    if (discount != -1) {
                                        monthlyBeanItem.setDiscount(discount);
                                    }

                                    String orgMoneyStr = item.optString("orgMoney");
                                    float orgMoney = parseFloatField(orgMoneyStr, "orgMoney", monthlyJsonStr);
                                    if (orgMoney != -1) {
                                        monthlyBeanItem.setOrgMoney(orgMoney);
                                    }

                                    String actTip = item.optString("actTip");
                                    monthlyBeanItem.setActTip(actTip);

                                    String orgSdouStr = item.optString("orgSdou");
                                    float orgSdou = parseFloatField(orgSdouStr, "orgSdou", monthlyJsonStr);
                                    if (orgSdou != -1) {
                                        monthlyBeanItem.setOrgSdou(orgSdou);
                                    }

                                    int giveType = item.optInt("givenType");
                                    monthlyBeanItem.setGivenType(giveType);

                                    String givenAmountStr = item.optString("givenAmount");
                                    float givenAmount = parseFloatField(givenAmountStr, "givenAmount", monthlyJsonStr);
                                    if (givenAmount != -1) {
                                        monthlyBeanItem.setGivenAmount(givenAmount);
                                    }

                                    // 是否超过上限
                                    boolean overLimit = item.optBoolean("isMonthOverLimit");
                                    monthlyBeanItem.setMonthOverLimit(overLimit);

                                    boolean itemSelect = item.optBoolean("isSelect");
                                    if (itemSelect) {
                                        // 当前例子的意义是，没有isSelect对应的子项位置为0
                                        position = i;
                                    }
                                    monthlyBeanItem.setIsSelect(itemSelect);
                                }
                            }
                            monthlyInfoCallback.setSuperSelectPosition(position);
                        }
                    }
                }
            } catch (JSONException e) {
                // The whole reply text is reported along with the error. Only the JSONObject
                // constructor throws here, so monthlyPayPatch is still null and the method returns
                // null.
                String errorMsg = "MonthlyPayPatchBean parse JSON error : " + e;
                LogUtils.debug(TAG, errorMsg);
                ExceptionReporter.report(monthlyJsonStr, errorMsg);
            }
        }
        return monthlyPayPatch;
    }

    /**
     * Parses a float field from its text: empty or null text gives -1 with nothing reported, while
     * text that is not a number gives -1 and is logged and reported with the full reply. Example:
     * "12.5" gives 12.5, "" gives -1, "abc" gives -1 plus a report naming the field.
     */
    public float parseFloatField(String value, String fieldName, String json) {
        float ret = -1;
        if (!TextUtils.isEmpty(value)) {
            try {
                ret = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                String msg = "MonthlyPayPatchBean parser " + fieldName + " float NumberFormatException";
                LogUtils.error(TAG, msg);
                ExceptionReporter.report(json, msg);
            }
        }
        return ret;
    }
}
