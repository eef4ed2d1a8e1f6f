/*
 * Keeps per-user recharge data, through PreferenceHelper, in a preferences file named
 * "recharge_cache_" plus the user id. Raw mode and price JSON is stored as text and run through
 * RechargeModeParser or RechargePriceParser on each read, so a reader gets a fresh NetResponse or
 * null. Alongside it sit the cached modes version, the last-used mode, card and price ids, and
 * per-item request times. Those times decide whether a request is older than one minute. For a
 * mode id a method does not handle, saves are ignored and reads give "" or null.
 */
package com.norveza.recharge;

import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.CardPriceData;
import com.norveza.bean.RechargeInfo;

public class RechargeCache {

    /**
     * Tag for the debug and error logs written by the record-time methods.
     */
    private static final String TAG = CommonUtils.getLogTag("RechargeCache");

    /**
     * Keys for raw server JSON, stored as received.
     */
    private static final String RECHARGE_MODES_KEY = "rechargeModes";
    private static final String PHONE_CARD_PRICES_KEY = "phoneCardPrices";
    private static final String GAME_CARD_PRICES_KEY = "gameCardPrices";
    private static final String ALIPAY_PRICE_KEY = "alipayPrice";
    private static final String WEIXIN_PRICE_KEY = "weixinPrice";

    /**
     * Keys for single values; the record-time key is a prefix completed by an item id.
     */
    private static final String RECHARGE_MODES_VERSION_KEY = "rechargeModesVersion";
    private static final String DEFAULT_MODE_ID_KEY = "defaultModeId";
    private static final String DEFAULT_PHONE_CARD_ID_KEY = "defaultPhoneCardId";
    private static final String DEFAULT_PHONE_CARD_PRICE_ID_KEY = "defaultPhoneCardPriceId";
    private static final String DEFAULT_GAME_CARD_ID_KEY = "defaultGameCardId";
    private static final String DEFAULT_GAME_CARD_PRICE_ID_KEY = "defaultGameCardPriceId";
    private static final String DEFAULT_ALIPAY_PRICE_ID_KEY = "defaultAlipayPriceId";
    private static final String DEFAULT_WEIXIN_PRICE_ID_KEY = "defaultWeixinPriceId";
    private static final String RECHARGE_RECORD_TIME_KEY = "rechargeRecordTime";

    /**
     * 60 * 1000 = 60,000 ms, one minute, the age at which isRechargeTimeExpired asks for a new
     * request.
     */
    private static final int CACHE_EXPIRE_MILLIS = 60*1000;

    /**
     * 存储充值方式数据
     * @param userId 用户id
     * @param content json字符串
     */
    public static void saveRechargeModes(String userId, String content) {
        // Empty content is not written, so an earlier cached copy survives an empty reply.
        if(!TextUtils.isEmpty(content)) {
            putString(userId, RECHARGE_MODES_KEY, content);
        }
    }

    /**
     * 获取充值方式数据
     * @param userId 用户id
     */
    public static NetResponse<RechargeInfo> getRechargeModes(String userId) {
        String content = getString(userId, RECHARGE_MODES_KEY);
        NetResponse<RechargeInfo> response = null;
        // getString returns "" when nothing is stored, which leads to null here; the text is
        // parsed again on every call.
        if(!TextUtils.isEmpty(content)) {
            response = RechargeModeParser.parseRechargeModes(content);
        }
        return response;
    }

    /**
     * 存储充值面额数据
     * @param userId 用户id
     * @param modeId 充值方式id
     * @param content json字符串
     */
    public static void saveRechargePrice(String userId, String modeId, String content) {
        if(!TextUtils.isEmpty(content)) {
            // Mode ids outside "1" to "4" store nothing.
            if(TextUtils.equals("2", modeId)) { //话费
                putString(userId, PHONE_CARD_PRICES_KEY, content);
            } else if(TextUtils.equals("3", modeId)) { //游戏点卡
                putString(userId, GAME_CARD_PRICES_KEY, content);
            } else if(TextUtils.equals("1", modeId)) { //支付宝
                putString(userId, ALIPAY_PRICE_KEY, content);
            } else if (TextUtils.equals("4", modeId)) { // 微信
                putString(userId, WEIXIN_PRICE_KEY, content);
            }
        }
    }

    /**
     * 获取充值面额数据
     * @param userId 用户id
     * @param modeId 充值方式id
     */
    public static NetResponse<CardPriceData> getRechargePrices(String userId, String modeId) {

        // Starts as "", so an unknown modeId ends in a null response.
        String content = "";
        if(TextUtils.equals("2", modeId)) {
            content = getString(userId, PHONE_CARD_PRICES_KEY);
        } else if(TextUtils.equals("3", modeId)) {
            content = getString(userId, GAME_CARD_PRICES_KEY);
        } else if(TextUtils.equals("1", modeId)) { //支付宝
            content = getString(userId, ALIPAY_PRICE_KEY);
        } else if(TextUtils.equals("4", modeId)) { //微信
            content = getString(userId, WEIXIN_PRICE_KEY);
        }

        NetResponse<CardPriceData> response = null;
        if(!TextUtils.isEmpty(content)) {
            response = RechargePriceParser.parseRechargePrices(content);
        }
        return response;
    }

    /**
     * 存储充值方式缓存版本
     * @param userId
     * @param version
     */
    public static void saveRechargeModesVersion(String userId, String version) {
        if(!TextUtils.isEmpty(version)) {
            putString(userId, RECHARGE_MODES_VERSION_KEY, version);
        }
    }

    /**
     * 清除充值方式缓存版本
     * @param userId
     */
    public static void clearRechargeModesVersion(String userId) {
        // Writes "" instead of removing the key, and readers then get "", the same as if nothing
        // were stored. saveRechargeModesVersion cannot write "" itself because it skips empty
        // values.
        putString(userId, RECHARGE_MODES_VERSION_KEY, "");
    }

    /**
     * 获取充值方式缓存版本
     * @param userId
     */
    public static String getRechargeModesVersion(String userId) {
        return getString(userId, RECHARGE_MODES_VERSION_KEY);
    }


    /**
     * 存储用户上次使用的充值方式Id
     * @param userId
     * @param modeId
     */
    public static void saveDefaultModeId(String userId, String modeId) {
        if(!TextUtils.isEmpty(modeId)) {
            putString(userId, DEFAULT_MODE_ID_KEY, modeId);
        }
    }

    /**
     * 获取用户上次使用的充值方式Id
     * @param userId
     * @return String
     */
    public static String getDefaultModeId(String userId) {
        return getString(userId, DEFAULT_MODE_ID_KEY);
    }


    /**
     * 存储用户上次使用的充值卡Id
     * @param userId 用户id
     * @param modeId 充值方式id
     * @param cardId 充值卡id
     */
    public static void saveDefaultCardId(String userId, String modeId, String cardId) {
        if(!TextUtils.isEmpty(cardId)) {
            // Only modes "3" and "2" keep a card id; others are dropped.
            if(TextUtils.equals("3", modeId)) { //游戏点卡
                putString(userId, DEFAULT_GAME_CARD_ID_KEY, cardId);
            } else if(TextUtils.equals("2", modeId)) { //话费
                putString(userId, DEFAULT_PHONE_CARD_ID_KEY, cardId);
            }
        }
    }

    /**
     * 获取用户上次使用的充值卡Id
     * @param userId
     * @param modeId
     */
    public static String getDefaultCardId(String userId, String modeId) {
        // Covers the same two modes as saveDefaultCardId and returns "" for any other.
        if(TextUtils.equals("3", modeId)) {
            return getString(userId, DEFAULT_GAME_CARD_ID_KEY);
        } else if(TextUtils.equals("2", modeId)) {
            return getString(userId, DEFAULT_PHONE_CARD_ID_KEY);
        }
        return "";
    }

    /**
     * 存储用户上次使用的充值面额Id
     * @param userId
     * @param modeId
     * @param priceId
     */
    public static void saveDefaultPriceId(String userId, String modeId, String priceId) {
        // An empty priceId leaves the stored default as it was.
        if(!TextUtils.isEmpty(priceId)) {
            if(TextUtils.equals("2", modeId)) {
                putString(userId, DEFAULT_PHONE_CARD_PRICE_ID_KEY, priceId);
            } else if(TextUtils.equals("3", modeId)) {
                putString(userId, DEFAULT_GAME_CARD_PRICE_ID_KEY, priceId);
            } else if (TextUtils.equals("1", modeId)) {
                putString(userId, DEFAULT_ALIPAY_PRICE_ID_KEY, priceId);
            } else if (TextUtils.equals("4", modeId)) {
                putString(userId, DEFAULT_WEIXIN_PRICE_ID_KEY, priceId);
            }
        }
    }

    /**
     * 获取用户上次充值面额ID
     * @param userId
     * @param modeId
     */
    public static String getDefaultPriceId(String userId, String modeId) {
        // Covers the same four modes as saveDefaultPriceId; any other gives "".
        if(TextUtils.equals("2", modeId)) {
            return getString(userId, DEFAULT_PHONE_CARD_PRICE_ID_KEY);
        } else if(TextUtils.equals("3", modeId)) {
            return getString(userId, DEFAULT_GAME_CARD_PRICE_ID_KEY);
        } else if (TextUtils.equals("1", modeId)) {
            return getString(userId, DEFAULT_ALIPAY_PRICE_ID_KEY);
        } else if (TextUtils.equals("4", modeId)) {
            return getString(userId, DEFAULT_WEIXIN_PRICE_ID_KEY);
        }
        return "";
    }

    /**
     * 保存充值记录时间
     * @param userId
     * @param itemId
     * @param value
     */
    public static void saveRechargeRecordTime(String userId, String itemId, long value) {
        String s_value = String.valueOf(value);
        // The item id is appended to the prefix: itemId "12" gives key "rechargeRecordTime12", and
        // the time is stored as decimal text.
        String key = RECHARGE_RECORD_TIME_KEY + itemId;
        putString(userId, key, s_value);

        LogUtils.debug(TAG, userId + " save:" + key + "   value:" + value);
    }

    /**
     * 判断充值request是否过期，如果过期需要重新请求
     * @param userId
     * @param itemId
     */
    public static boolean isRechargeTimeExpired(String userId, String itemId) {
        // Defaults to true, so a missing or unparseable record means the request is sent; a parse
        // error is logged and the default stands.
        boolean send_request = true;
        String key = RECHARGE_RECORD_TIME_KEY + itemId;
        String s_value = getString(userId, key);
        if (!TextUtils.isEmpty(s_value)) {
            try {
                long record_l_time = Long.valueOf(s_value);
                long current_l_time = System.currentTimeMillis();
                // Expired once 60,000 ms have passed: recorded 1,000,000 and now 1,059,999 gives
                // 59,999, so false; now 1,060,000 gives true. A recorded time later than now gives
                // a negative difference and false.
                send_request = (current_l_time - record_l_time >= CACHE_EXPIRE_MILLIS);
                LogUtils.debug(TAG, userId + " get" + key + " send:" + send_request);
            } catch (NumberFormatException e) {
                LogUtils.error(TAG, e);
            }
        }

        return send_request;
    }


    private static void putString(String userId, String key, String value) {
        PreferenceHelper.putString(getCacheName(userId), key, value);
    }

    private static String getString(String userId, String key) {
        // The "" default lets every reader test for emptiness instead of null.
        return PreferenceHelper.getString(getCacheName(userId), key, "");
    }

    private static String getCacheName(String userId) {
        // String concatenation turns a null userId into "recharge_cache_null", so all null users
        // share one file.
        return "recharge_cache_" + userId;
    }

}
