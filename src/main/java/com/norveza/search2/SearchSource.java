/*
 * Base class for a search source: subclasses supply the search itself, a unique source key and a
 * URL builder, while this class keeps a per-source list of past search texts. The history is read
 * once from preferences as a JSON array of strings, rebuilt into items through createResult and
 * cached in a field. After each change the whole list is written back. All history methods
 * synchronize on the instance, and each mutator loads the cached list, changes it and then calls
 * saveHistory. SearchItem and SearchRequest are the result and query types shared with tasks and
 * adapters.
 */
package com.norveza.search2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.preference.PreferenceHelper;
import com.norveza.base.statistics.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SearchSource {

    public static final String TAG = "SearchSource";
    public static final int DEFAULT_HISTORY_SIZE = 10;
    protected static final String HISTORY_KEY = "history";
    public static final boolean DEBUG = AndroidConfig.DEBUG;

    /** 默认的实现，包含了点击的通用行为，如果有需要，子类可以重写 */
    @NonNull
    protected SearchItem createResult(@NonNull SearchRequest request, @NonNull CharSequence text) {
        String url = buildUrl(String.valueOf(text));
        if (DEBUG) {
            LogUtils.d(TAG, "createResult " + request.keyword + " text: " + text);
        }
        return new SearchItem(request, text, url);
    }

    /**
     * 最多保存的历史数量，默认是 10 个。子类可以为自己添加配置逻辑
     */
    public int getMaxHistorySize() {
        return DEFAULT_HISTORY_SIZE;
    }

    /**
     * The preference file name is "sp_" plus the source key, so sources with different keys keep
     * separate histories.
     */
    protected String getHistoryKey() {
        return "sp_" + getSourceKey();
    }

    /**
     * A null or empty stored value becomes "[]", so JSONArray parsing succeeds on a first run.
     */
    protected String ensureJsonArray(String history) {
        return TextUtils.isEmpty(history) ? "[]" : history;
    }

    private List<SearchItem> history;

    /**
     * Returns the cached list itself, so later add, remove and clear calls change the list that
     * earlier callers hold.
     */
    public synchronized List<SearchItem> loadHistory() {
        if (history != null) {
            return history;
        }
        // This local variable shadows the history field; the field is set only at the end, from
        // the parsed list.
        String history = PreferenceHelper.getString(getHistoryKey(), HISTORY_KEY, null);
        if (DEBUG) {
            LogUtils.d(TAG, "loadHistory: " + history);
        }
        String ensure = ensureJsonArray(history);
        // The "[]" default is written back only when it differs from what was stored, that is,
        // when the value was missing or empty.
        if (!TextUtils.equals(history, ensure)) {
            PreferenceHelper.putString(getHistoryKey(), HISTORY_KEY, ensure);
            if (DEBUG) {
                LogUtils.d(TAG, "after loadHistory sp: " + ensure);
            }
        }
        int max = getMaxHistorySize();
        // A placeholder request with an empty keyword, used only to build history items; its
        // maxResults is the history cap.
        SearchRequest fake = new SearchRequest(this, "", max);
        ArrayList<SearchItem> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(ensure);
            for (int i = 0; i < array.length(); ++i) {
                // Stored entries beyond the cap are ignored, so at most getMaxHistorySize items
                // are loaded.
                if (i >= max) {
                    break;
                }
                String text = array.getString(i);
                list.add(createResult(fake, text));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, e);
        }

        this.history = list;

        return this.history;
    }

    /**
     * Stores only each item's text; description and action are rebuilt through createResult on the
     * next load. Does nothing if the history was never loaded.
     */
    public synchronized void saveHistory() {
        if (history != null) {
            List<SearchItem> old = history;

            JSONArray array = new JSONArray();
            for (SearchItem oldItem : old) {
                array.put(oldItem.text);
            }
            String json = array.toString();
            if (DEBUG) {
                LogUtils.d(TAG, "saveHistory: " + json);
            }
            PreferenceHelper.putString(getHistoryKey(), HISTORY_KEY, json);
        }
    }

    private boolean isSameText(SearchItem oldItem, SearchItem newItem) {
        return TextUtils.equals(oldItem.text, newItem.text);
    }

    /**
     * 是否接受一个历史项，默认是都接受的。子类可以重写此方法自定义过滤规则
     */
    protected boolean accept(@NonNull SearchItem result) {
        return true;
    }

    /**
     * 添加历史。子类可以重写此方法，定义加入历史的初步逻辑
     */
    public synchronized void addHistory(@NonNull SearchItem result) {
        if (!accept(result)) {
            return;
        }
        List<SearchItem> list = loadHistory();
        // Duplicates are removed before trimming, so re-adding an existing text moves it to the
        // front instead of taking a second slot.
        removeDuplicate(list, result);
        int max = getMaxHistorySize();
        if (list.size() >= max) {
            // 先删除多余的
            for (int i = list.size(); i >= max; --i) {
                list.remove(i - 1);
            }
        }
        list.add(0, result);
        saveHistory();
    }

    public synchronized void removeHistoryAt(int position) {
        List<SearchItem> list = loadHistory();
        // List.remove throws IndexOutOfBoundsException for a position outside the loaded list,
        // before anything is saved.
        list.remove(position);
        saveHistory();
    }

    public synchronized void removeHistoryItem(@NonNull SearchItem result) {
        List<SearchItem> history = loadHistory();
        removeDuplicate(history, result);
        saveHistory();
    }

    /**
     * Removes only the first item with equal text; addHistory keeps texts unique, so one match is
     * enough there.
     */
    private void removeDuplicate(List<SearchItem> list, @NonNull SearchItem result) {
        for (int i = 0; i < list.size(); ++i) {
            if (isSameText(result, list.get(i))) {
                list.remove(i);
                break;
            }
        }
    }

    public synchronized void clearHistory() {
        List<SearchItem> list = loadHistory();
        list.clear();
        saveHistory();
    }

    /**
     * 搜索指定的request。[耗时操作，必须在异步线程完成]
     * @param request 需要处理的请求
     * @return 为空则表示没有结果
     * @see SearchRequest
     * @see SearchSource
     */
    @NonNull
    public abstract List<SearchItem> search(@NonNull SearchRequest request);

    /** 源的关键标识，不要重复 */
    protected abstract String getSourceKey();

    /**
     * 由关键字构造url，用于上报点击记录等
     * @param keyword 关键字
     * @return 点击时的后续url
     */
    public abstract String buildUrl(@NonNull String keyword);

    /** 一个搜索项，通行的搜索结果定义，内含所有需要的属性 */
    public static class SearchItem {
        /** 请求 */
        public final SearchRequest request;
        /** 主标题 */
        public final CharSequence text;
        /** 次标题，如果有 */
        public CharSequence description;
        /** 点击之后的url */
        public final Object action;

        public SearchItem(@NonNull SearchRequest request, @NonNull CharSequence text, Object action) {
            this.request = request;
            this.text = text;
            this.action = action;
        }

        @Override
        public String toString() {
            return "{req: " + request + ", text: " + text + ", desc: " + description + ", act: " + action + '}';
        }
    }

    /** 搜索请求，控制搜索相关的属性、特征 */
    public static class SearchRequest {
        public static final int UNLIMITED = Integer.MAX_VALUE;
        public final int maxResults;
        public final String keyword;
        public final SearchSource source;

        /**
         * 构造一个搜索request
         * @param source 源
         * @param keyword 关键字
         * @param maxResults 最大结果数量
         */
        public SearchRequest(@NonNull SearchSource source, CharSequence keyword, int maxResults) {
            // A null keyword is stored as the empty string, so keyword is never null.
            this.keyword = keyword != null ? keyword.toString() : "";
            this.maxResults = maxResults;
            this.source = source;
        }

        /**
         * 构造一个结果数量不受限的request
         */
        public SearchRequest(@NonNull SearchSource source, CharSequence keyword) {
            this(source, keyword, UNLIMITED);
        }

        @Override
        public String toString() {
            return "{keyword: " + keyword + ", source: " + source + ", max: " + maxResults + '}';
        }
    }
}
