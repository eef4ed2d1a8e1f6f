package com.norveza.reward.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * The gift list of the reward dialog, with the time the server last changed it and the reward
 * tips; kept as JSON in the app's cache.
 */
public class GiftList {

    private CacheInfo cacheInfo;
    private GiftData giftData;
    private List<RewardTipItem> tips;

    /** The list stored as JSON; empty or broken JSON gives null. */
    public static GiftList fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, GiftList.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static String toJson(GiftList giftList) {
        return giftList == null ? "" : new Gson().toJson(giftList);
    }

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public GiftData getGiftData() {
        return giftData;
    }

    public List<RewardTipItem> getTips() {
        return tips;
    }

    public static class CacheInfo {
        private String updateTime;

        public String getUpdateTime() {
            return updateTime;
        }
    }

    public static class GiftData {
        private List<RewardCallback> giftList;

        public List<RewardCallback> getGiftList() {
            return giftList;
        }

        public void setGiftList(List<RewardCallback> giftList) {
            this.giftList = giftList;
        }
    }
}
