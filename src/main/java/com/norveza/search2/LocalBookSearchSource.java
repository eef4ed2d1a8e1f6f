/*
 * Finds books on the user's bookshelf whose title or author contains the typed keyword, ignoring
 * case, and returns them as ranked suggestion items. search reads the bookmark list from
 * BookshelfManager and scores each book with matchScore on its title and its author. It keeps
 * every book with a positive combined score and sorts the hits through compareResults, with this
 * object passed as the Comparator. Each hit is a LocalBookResult carrying the bookmark, the author
 * as description and the score, which the adapter later casts to. Because accept returns false,
 * addHistory never stores items from this source.
 */
package com.norveza.search2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norveza.activity.bookshelf.manager.BookshelfManager;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.database.model.BookMarkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地搜索源
 */
public class LocalBookSearchSource extends SearchSource implements Comparator {
    /** 不相关的 */
    private static final int NOT_FOUND = -1;
    /** 包含匹配，分数很低 */
    private static final int CONTAINS_MATCH = 0x1;
    /** 前缀匹配，分数中等 */
    private static final int PREFIX_MATCH = 0x100;
    /** 精确匹配，分数很高 */
    private static final int EXACT_MATCH = 0x10000;

    /**
     * Overridden so that every item this source builds, including items rebuilt from saved
     * history, is a LocalBookResult rather than a plain SearchItem.
     */
    @NonNull
    @Override
    protected SearchItem createResult(@NonNull SearchRequest request, @NonNull CharSequence text) {
        return createLocalResult(request, text);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast to SearchItem, so this comparator only works on lists of search
        // items.
        return compareResults((SearchItem) o1, (SearchItem) o2);
    }

    @Override
    protected String getSourceKey() {
        return "localbooksearch";
    }

    @NonNull
    @Override
    public List<SearchItem> search(@NonNull SearchRequest request) {
        // 全本地搜索
        List<SearchItem> list = new ArrayList<>();
        String raw = request.keyword;
        // A null or empty keyword skips the bookshelf scan and returns an empty list.
        if (!TextUtils.isEmpty(raw)) {
            raw = raw.toLowerCase(); // 搜索命中忽略大小写
            // 搜索规则: 书名优先，其次作者
            List<BookMarkInfo> localBooks = BookshelfManager.getInstance().getBookMarkList();
            for (BookMarkInfo info : localBooks) {
                // 相关性分数，越大越相关
                int score = 0;
                int nameScore = matchScore(raw, info.getBookName());
                int authorScore = matchScore(raw, info.getAuthor());
                if (nameScore != NOT_FOUND) {
                    // Shifting by 4 puts title scores in different hex digits from author scores.
                    // For example, a title prefix match gives 0x100 << 4 = 0x1000, and an author
                    // contains match adds 0x1, for a total of 0x1001. Title and author scores
                    // never share set bits, and compareResults relies on that.
                    score += nameScore << 4; // 书名的优先级永远高于作者
                }
                if (authorScore != NOT_FOUND) {
                    score += authorScore;
                }
                // If both fields are NOT_FOUND, score stays 0, so only books that match in at
                // least one field are kept.
                if (score > 0) {
                    LocalBookResult result = createLocalResult(request, info.getBookName());
                    result.bookMark = info;
                    result.description = info.getAuthor();
                    result.score = score;
                    list.add(result);
                }
            }
            Collections.sort(list, this);
        }

        return list;
    }

    /**
     * Returns a score from where raw first occurs in the lowercased note, and expects raw to be
     * lowercased already. For raw "san": note "San" is an exact match, "Santo" is a prefix match
     * (index 0, longer text), and "Mosan" is a contains match (index 2). A null or empty note
     * gives NOT_FOUND.
     */
    private int matchScore(String raw, String note) {
        if (TextUtils.isEmpty(raw) || TextUtils.isEmpty(note)) {
            return NOT_FOUND;
        }
        String s2 = note.toLowerCase(); // 忽略大小写，已经转小写过了
        int score = NOT_FOUND;
        int index = s2.indexOf(raw);
        if (index == 0) { // 前缀或精确匹配
            if (s2.length() == raw.length()) {
                // 精确匹配
                score = EXACT_MATCH;
            } else {
                // 前缀匹配
                score = PREFIX_MATCH;
            }
        } else if (index > 0) {
            // 包含匹配
            score = CONTAINS_MATCH;
        }
        return score;
    }

    /**
     * 比较结果
     * @param o1 result 1
     * @param o2 result 2
     * @return 1 -> 1在2的后面，返回值为正数
     */
    public int compareResults(SearchItem o1, SearchItem o2) {
        if (o1 instanceof LocalBookResult && o2 instanceof LocalBookResult) {
            LocalBookResult result1 = (LocalBookResult) o1;
            LocalBookResult result2 = (LocalBookResult) o2;
            // Subtracting result1 from result2 puts higher scores first. Scores are at most
            // 0x100000 + 0x10000, so the difference cannot overflow.
            int c = result2.score - result1.score; // 分数越高越前
            if (c == 0) {
                c = compare(result2.bookMark.getUpdateTime(), result1.bookMark.getUpdateTime()); // 更新时间，后更新的在前面
                if (c == 0) {
                    c = compare(result2.bookMark.getAddTime(), result1.bookMark.getAddTime());   // 添加时间，后添加的在前面
                    if (c == 0) {
                        // The mask keeps only the hex digits that title scores fill (0x10, 0x1000,
                        // 0x100000), so a non-zero result means result2 matched on its title. For
                        // example, 0x1001 & 0xf0f0f0f0 = 0x1000.
                        if ((result2.score & (0xf0f0f0f0)) != 0) {
                            // 命中了标题
                            // 标题，升序
                            c = compare(result1.bookMark.getBookName(), result2.bookMark.getBookName());
                        } else {
                            // 命中了作者
                            // 作者，升序
                            c = compare(result1.bookMark.getAuthor(), result2.bookMark.getAuthor());
                        }
                    }
                }
            }
            return c;
        }
        // Any pair that is not two LocalBookResults compares as -1.
        return NOT_FOUND; // 进不来
    }

    // 升序，小的在前面
    private static int compare(String s1, String s2) {
        // A null string sorts after any non-null string, and two nulls compare as equal.
        if (s1 != null && s2 != null) {
            return s1.compareTo(s2);
        }
        if (s1 != null) {
            return -1;
        }
        if (s2 != null) {
            return 1;
        }
        return 0;
    }

    // 升序，小的在前面
    private static int compare(long v1, long v2) {
        if (v1 < v2) {
            return -1;
        }
        if (v1 == v2) {
            return 0;
        }
        return 1;
    }

    @Override
    public String buildUrl(@NonNull String raw) {
        String url = "test: " + raw;
        if (DEBUG) {
            LogUtils.d(SearchSource.TAG, "Search " + raw + " url: " + url);
        }
        return url;
    }

    @NonNull
    protected LocalBookResult createLocalResult(@NonNull SearchRequest request, @NonNull CharSequence text) {
        // Mirrors the base createResult but returns the LocalBookResult subtype, so search can set
        // bookMark and score on it.
        String url = buildUrl(String.valueOf(text));
        if (DEBUG) {
            LogUtils.d(SearchSource.TAG, "createResult " + request.keyword + " text: " + text);
        }
        return new LocalBookResult(request, text, url);
    }

    @Override
    protected boolean accept(@NonNull SearchItem result) {
        return false; // 不记录搜索历史
    }

    /**
     * A search item that also carries the matched bookmark and its relevance score. Only search
     * sets bookMark, so items built through createResult alone hold null.
     */
    static class LocalBookResult extends SearchItem {
        public BookMarkInfo bookMark;
        int score; // 相关性

        public LocalBookResult(@NonNull SearchRequest request, @NonNull CharSequence text, CharSequence action) {
            super(request, text, action);
        }
    }
}
