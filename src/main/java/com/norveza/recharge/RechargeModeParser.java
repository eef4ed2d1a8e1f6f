/*
 * Parses a recharge-modes response into a NetResponse holding RechargeInfo. The outer JSON gives
 * status and message. Its "data" text goes through M9Util.m9decode and is read as JSON carrying
 * version, banner, the payModes list, an optional last payment entry and three hint lists.
 * RechargeApi's success callback and RechargeCache.getRechargeModes both call it, the latter with
 * text stored earlier.
 */
package com.norveza.recharge;

import android.text.TextUtils;

import com.norveza.android.net.NetResponse;
import com.norveza.android.utils.CommonUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.bean.BookBuyInfo;
import com.norveza.bean.RechargeInfo;
import com.norveza.security.M9Util;

import org.json.JSONArray;
import org.json.JSONObject;

/** 充值方式Json解析 */
public class RechargeModeParser {

    private static String TAG = CommonUtils.getLogTag("RechargeModeParser");

    /**
     * 解析充值方式请求数据
     *
     * @param json
     * @return NetResponse<RechargeInfo>
     */
    public static NetResponse<RechargeInfo> parseRechargeModes(String json) {
        // Null or empty input returns null before any parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        // parsed is handed to response only as the last step of the try block, so a failure
        // anywhere returns null rather than a partial response.
        NetResponse<RechargeInfo> response = null;
        NetResponse<RechargeInfo> parsed = new NetResponse<RechargeInfo>();
        try {

            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            String message = jsonObject.optString("message");
            String encode = jsonObject.optString("data");

            encode = M9Util.m9decode(encode);
            LogUtils.debug(TAG, "返回的充值方式数据=" + encode);
            if (!TextUtils.isEmpty(encode)) {

                JSONObject data = new JSONObject(encode);
                if (data != null) {

                    RechargeInfo rechargeInfo = new RechargeInfo();
                    // Keeps the undecoded outer JSON, the form this method accepts, so the text
                    // can be parsed again later.
                    rechargeInfo.setOriginalString(json);

                    String version = data.optString("version");
                    rechargeInfo.setVersion(version);

                    String banner = data.optString("banner");
                    rechargeInfo.setBanner(banner);

                    JSONArray list = data.optJSONArray("payModes");
                    // A missing or empty payModes list returns null outright, discarding status
                    // and message too.
                    if (list == null || list.length() == 0) {
                        return null;
                    }
                    int len = list.length();
                    for (int i = 0; i < len; ++i) {
                        // Entries that are not JSON objects are skipped.
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            BookBuyInfo modeItem = new BookBuyInfo();
                            String modeId = item.optString("modeId");
                            modeItem.setModeId(modeId);

                            String name = item.optString("name");
                            modeItem.setModeName(name);

                            String privilege = item.optString("privilege");
                            modeItem.setPrivilege(privilege);

                            String prompt = item.optString("prompt");
                            modeItem.setPrompt(prompt);
                            // rate is set only when the key exists, so an absent rate leaves
                            // BookBuyInfo's own default; a present non-numeric rate gives 0
                            // through optInt.
                            if (item.has("rate")) {
                                int rate = item.optInt("rate");
                                modeItem.setRate(rate);
                            }

                            rechargeInfo.addPayMode(modeItem);
                        }
                    }

                    // The last payment is appended to the same pay mode list after the regular
                    // modes, and only when itemidExist is "1". It carries mode id, item id and
                    // ppdouNum but no name, privilege or prompt.
                    JSONObject lastPayInfo = data.optJSONObject("lastPayInfo");
                    if (lastPayInfo != null) {
                        String modeId = lastPayInfo.optString("modeId");
                        String itemId = lastPayInfo.optString("itemId");
                        // ppdouNum is 0 when absent or not a number.
                        int ppdouNum = lastPayInfo.optInt("ppdouNum");
                        boolean itemIdExist = TextUtils.equals("1", lastPayInfo.optString("itemidExist"));
                        if(itemIdExist) {
                            BookBuyInfo item = new BookBuyInfo();
                            // feecode and phone are read from extInfo only for mode "5"; if
                            // extInfo is missing they stay unset.
                            if(TextUtils.equals("5", modeId)) {
                                JSONObject extInfo = lastPayInfo.optJSONObject("extInfo");
                                if(extInfo != null) {
                                    String feecode = extInfo.optString("feecode");
                                    String phone = extInfo.optString("phone");
                                    item.setFeecode(feecode);
                                    item.setPhone(phone);
                                }
                            }
                            item.setModeId(modeId);
                            item.setItemId(itemId);
                            item.setPpdouNum(ppdouNum);
                            rechargeInfo.addPayMode(item);
                        }

                    }

                    // Here "hints" is an object holding three string arrays, each copied in order
                    // into its own list with empty strings skipped.
                    JSONObject hintsJson = data.optJSONObject("hints");
                    if (hintsJson != null) {
                        JSONArray hints = hintsJson.optJSONArray("hints");
                        JSONArray hintsTop = hintsJson.optJSONArray("FBHintTop");
                        JSONArray hintsBottom = hintsJson.optJSONArray("FBHintBottom");

                        if(hints != null) {
                            // len is reused from the payModes loop and reset before each array.
                            len = hints.length();
                            for (int i = 0; i < len; ++i) {
                                String s = hints.optString(i);
                                if(!TextUtils.isEmpty(s)) {
                                    rechargeInfo.addHint(s);
                                }
                            }
                        }

                        if(hintsTop != null) {
                            len = hintsTop.length();
                            for (int i = 0; i < len; ++i) {
                                String s = hintsTop.optString(i);
                                if(!TextUtils.isEmpty(s)) {
                                    rechargeInfo.addFBHintTop(s);
                                }
                            }
                        }

                        if(hintsBottom != null) {
                            len = hintsBottom.length();
                            for (int i = 0; i < len; ++i) {
                                String s = hintsBottom.optString(i);
                                if(!TextUtils.isEmpty(s)) {
                                    rechargeInfo.addFBHintBottom(s);
                                }
                            }
                        }

                    }

                    parsed.setResult(rechargeInfo);
                }
            }

            // A missing status is "" and a non-numeric one fails the same way, sending control to
            // the catch and discarding the RechargeInfo built above.
            parsed.setResultCode(Integer.valueOf(status));
            parsed.setMsg(message);
            response = parsed;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

}
