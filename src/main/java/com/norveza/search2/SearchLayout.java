/*
 * Drives the panel under a search box: text changes from the SearchBoxView callback are debounced
 * and sent as two requests, one to the suggestion source and one to the local book source, through
 * SearchTaskManager. onResult drops stale results and routes them. An empty keyword shows the
 * history frame, with history chips and hotwords loaded in the background. Any input shows the
 * suggestion list instead. Clicks and submits either go through doSugClick or open activities
 * directly, and ActionListener callbacks are posted after the activity animation delay.
 * setSearchBoxView must be called before any result, focus, text or touch callback runs, because
 * those use searchBox.
 */
package com.norveza.search2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.activity.bookcoverweb.BookCoverWebActivity;
import com.norveza.android.AndroidConfig;
import com.norveza.android.utils.CommonUtils;
import com.norveza.android.utils.ViewBoundsUtils;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.base.statistics.log.LogUtils;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.utils.JsonUtils;
import com.norveza.common.utils.TimeUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.developer.DebugUtils;
import com.norveza.search2.FlowLayout.ItemAdapter;
import com.norveza.search2.LocalBookSearchSource.LocalBookResult;
import com.norveza.search2.SearchBoxView.SearchBoxCallback;
import com.norveza.search2.SearchSource.SearchItem;
import com.norveza.search2.SearchSource.SearchRequest;
import com.norveza.search2.SearchSugAdapter.LocalSugHolder;
import com.norveza.search2.SearchSugAdapter.BaseSugHolder;
import com.norveza.search2.SearchTask.SearchCallback;
import com.norveza.skin.utils.SkinColorFilters;
import com.norveza.skin.utils.SkinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索框下方的联想词列表、搜索历史和热词区域
 */
public class SearchLayout extends RelativeLayout implements SearchBoxCallback, SearchSugAdapter.SugItemListener, SearchCallback {

    /**
     * Passed to the search box as its input limit, and onSubmit also cuts the trimmed query to
     * this length.
     */
    public final static int MAX_TEXT_LENGTH = 50;
    private static final String TAG = "SearchLayout";
    private final static boolean DEBUG = AndroidConfig.DEBUG;

    /**
     * Shared by shuffle for both the intervention list and the hotword list.
     */
    private static Random random = new Random();

    /**
     * fill; stroke; pressed fill; pressed stroke; text color
     */
    private final static int[][] PALETTES = {
            {
                    0x19FF002B, 0x33FF002B, 0x33FF002B, 0x4CFF002C, 0xE5F33E5D
            },
            {
                    0x0AFF4D00, 0x33FF4D00, 0x19FF4D00, 0x4CFF4D00, 0xE5FA9D4B
            },
            {
                    0x0AFF7700, 0x33FF7700, 0x19FF7700, 0x4CFF7700, 0xE5FDBB49
            },
            {
                    0x0AFFA200, 0x33FFA100, 0x19FFA200, 0x4CFFA100, 0xE5E6C12E
            },
            {
                    0x0AFFCC00, 0x33F0C30E, 0x19FFCC00, 0x4CF0C30E, 0xE5F37C48
            },
            {
                    0x0AD5FF00, 0x4CD0EB21, 0x19D5FF00, 0x4CD0EB21, 0xE5C9E12D
            },
            {
                    0x0AB3FF00, 0x338FCC00, 0x19B3FF00, 0x338FCC00, 0xE5ADE038
            },
            {
                    0x0A88FF00, 0x4C93E736, 0x1988FF00, 0x4C93E736, 0xE5C0DD9F
            },
            {
                    0x0A5DFF00, 0x4C55D709, 0x195DFF00, 0x4C55D709, 0xE5A7E086
            },
            {
                    0x0A33FF00, 0x3329D600, 0x1933FF00, 0x3329D600, 0xE5AAE49B
            },
            {
                    0x0A00FF80, 0x3317E67E, 0x1900FF80, 0x3317E67E, 0xE5A1E6C3
            }
    };

    /**
     * Used for every history chip whatever its position; it needs exactly five entries or
     * applyStyle leaves the chip unstyled.
     */
    private static final int[] DEFAULT_PALETTE = {
            0x0A353566, 0x33CFCFE6, 0x19353566, 0x4CCFCFE6, 0xFF666666
    };

    private LayoutInflater inflater;
    private SearchBoxView searchBox;

    /**
     * Visible only while the box has input; showSugResults swaps it with historyFrame.
     */
    private AnimatedExpandableListView sugList;
    /**
     * Inflated on its own in initHistoryFrame and added to this layout last; it holds both the
     * hotword area and the history area.
     */
    private View historyFrame;
    private View hotwordArea;
    private View historyArea;
    private FlowLayout hotwordList;
    private FlowLayout historyList;
    private View clearHistoryButton;
    private SearchSugAdapter sugAdapter;
    /**
     * Filled only by showSugResults, when the suggestion source answers an empty keyword.
     */
    private ItemAdapter<SearchItem, HotwordHolder> historyAdapter;

    /**
     * Called on every updateVisibility call, even when the visibility did not actually change.
     */
    public interface FrameVisibilityListener {
        void onFrameVisibilityChanged(boolean visible);
    }

    /**
     * SearchLayout posts these callbacks with a delay of activity_anim_duration, so they run after
     * the click has been handled here.
     */
    public interface ActionListener {
        void onSugSelected(SearchItem sugItem, HashMap<String, String> extras);

        void onLocalSugButtonSelected(LocalBookResult bookResult);

        void onLocalSugSelected(LocalBookResult bookResult);

        void onBackAction();

        boolean hasBackTarget();
    }

    private ActionListener actionHandler;

    /**
     * Every call site checks the handler for null, so leaving it unset only drops the events.
     */
    public interface StatisticsListener {
        void onSugResultsFound();

        void onHistoryCleared();

        void onHotwordsShown();

        void onSugShown();

        void onSugClicked(int position, String inputText, String newText);

        void onLocalSugButtonClicked(int position, String inputText, BookMarkInfo bookMark);

        void onLocalSugClicked(int position, String inputText, BookMarkInfo bookMark);

        void onSearchSubmitted();

        void onCancelled();

        void onBookClicked(String bookTitle);

        void onSugResultsShown();

        void onHotwordClicked(int position, String hotword, String url);
    }

    /**
     * All three constructors run init after the field initializers, so both sources and both
     * enable flags already hold their defaults when init runs.
     */
    public SearchLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: initHistoryFrame must create historyFrame and historyAdapter before
     * showSugResults uses them. Because both flags start true, the first updateVisibility shows
     * the layout. showSugResults(false, null) then shows the history frame without touching its
     * items, and runQuery("") asks both sources for the empty-keyword results.
     */
    protected void init(Context c) {
        inflater = LayoutInflater.from(c);
        SkinUtils.applySkin(c, this, R.color.c5_1);
        inflater.inflate(R.layout.view_search_layout, this);
        initHistoryFrame(inflater, this);
        sugList = (AnimatedExpandableListView) this.findViewById(R.id.search_frame_sug_list);
        sugList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any state other than idle, whether a touch scroll or a fling, hides the keyboard
                // so it does not cover the list.
                if (i != SCROLL_STATE_IDLE) {
                    setKeyboardVisible(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Passing this as listener routes group, local item and local button clicks to
        // onGroupClick, onLocalItemClick and onLocalActionClick.
        sugAdapter = new SearchSugAdapter(c, sugList);
        sugAdapter.setListener(this);
        sugList.setAdapter(sugAdapter);

        updateVisibility(historyEnabled, sugEnabled);
        showSugResults(false, null);
        runQuery("");
    }

    /**
     * Registers this view for text, focus, submit, clear and cancel callbacks, then passes the box
     * its own current text through updateViews so it refreshes.
     */
    public void setSearchBoxView(SearchBoxView searchBox) {
        this.searchBox = searchBox;
        this.searchBox.setCallback(this);
        this.searchBox.setInputMaxLength(MAX_TEXT_LENGTH);
        this.searchBox.setStatus(3);
        this.searchBox.updateViews(this.searchBox.getText(), true);
    }

    /**
     * Turning both off hides the whole layout; turning sug off also stops non-empty text from
     * querying in afterTextChanged.
     */
    public void setHistorySugEnabled(boolean historyEnable, boolean sugEnable) {
        this.historyEnabled = historyEnable;
        this.sugEnabled = sugEnable;

        updateVisibility(historyEnabled, sugEnabled);
    }

    /**
     * 开关搜索框联想词功能
     */
    private boolean sugEnabled = true;

    /**
     * 开始关搜索历史功能
     */
    private boolean historyEnabled = true;

    /**
     * 搜索类型的源, 默认是网络搜索(搜索提示的网络数据)
     */
    private SearchSource searchSource = new WebSearchSource();

    /**
     * 本地书籍搜索
     */
    private SearchSource localSource = new LocalBookSearchSource();

    /**
     * 设置搜索类型
     *
     * @param searchSource 数据源
     * @see SearchLayout#searchSource
     */
    public void setSearchSource(SearchSource searchSource) {
        // Later runQuery and onSubmit calls use the new source. onResult tells suggestion results
        // from local ones by comparing request.source to this field by identity.
        this.searchSource = searchSource;
    }

    /**
     * 设置搜索框的ActionListener
     */
    public void setActionHandler(ActionListener actionHandler) {
        this.actionHandler = actionHandler;
    }

    private StatisticsListener statisticsHandler;

    public void setStatisticsHandler(StatisticsListener statisticsHandler) {
        this.statisticsHandler = statisticsHandler;
    }

    /**
     * syncInputText runs before updateViews, so inputText keeps the box text as it was before this
     * call. A null query keeps the box text and passes isQueryPrefix through unchanged, while a
     * non-null query passes its inverse. For example, onClear calls setQuery(null, true), which
     * refreshes with the current text and skips updateVisibility.
     */
    public void setQuery(CharSequence query, boolean isQueryPrefix) {
        searchBox.setStatus(1);
        syncInputText();
        if (query == null) {
            searchBox.updateViews(searchBox.getText(), isQueryPrefix);
        } else {
            searchBox.updateViews(query, !isQueryPrefix);
        }
        if (!isQueryPrefix) {
            updateVisibility(historyEnabled, sugEnabled);
        }
    }

    private void syncInputText() {
        // Turns both null and empty text into "", so restoreQuery never writes null back.
        if (TextUtils.isEmpty(searchBox.getText())) {
            inputText = "";
        } else {
            inputText = searchBox.getText().toString();
        }
    }

    /**
     * @param query 执行搜索
     */
    public void searchFromQuery(String query) {
        // Goes through the same trimming, empty check and truncation as a submit from the box.
        onSubmit(query);
    }

    /**
     * Writes the saved inputText back through applySearchText, so the change does not start a
     * query, and then hides the whole panel.
     */
    public void restoreQuery() {
        searchBox.setStatus(2);
        applySearchText(inputText);
        updateVisibility(false, false);
    }

    private FrameVisibilityListener frameListener;

    /**
     * 设置搜索联想框可视状态Listener
     */
    public void setOnFrameVisibilityChangedListener(FrameVisibilityListener listener) {
        this.frameListener = listener;
    }

    /**
     * Applies to non-empty text only; afterTextChanged posts an empty text with no delay.
     */
    private static final int DEBOUNCE_MS = 200;

    /**
     * Holds the newest debounced query; any older runnable that finds it is no longer this value
     * does nothing.
     */
    private Runnable pendingQuery;

    /**
     * 单纯刷新搜索联想List
     */
    private void runQuery(CharSequence text) {
        // 搜索提示
        SearchRequest request = new SearchRequest(searchSource, text);
        // 本地书籍
        SearchRequest sugRequest = new SearchRequest(localSource, text);
        if (DEBUG) {
            LogUtils.info(TAG, "query " + request);
            LogUtils.info(TAG, "query " + sugRequest);
        }
        // Both requests carry the same text, and each result arrives through onResult on its own,
        // so the two lists can update at different times.
        SearchTaskManager.submit(request, this);
        SearchTaskManager.submit(sugRequest, this);
    }

    @Override
    public void onResult(SearchRequest request, @NonNull List<SearchItem> result) {
        // Drops results when the box has lost focus or its text no longer equals the request
        // keyword; for example, a result for "a" that arrives after the user typed "ab" is
        // ignored.
        if (!searchBox.hasInputFocus() || !TextUtils.equals(request.keyword, searchBox.getText())) {
            // user has changed the query, discard this result
            return;
        }
        // Re-shows the panel whenever either feature is enabled. frameChanged is true only if this
        // call actually switched the panel between GONE and VISIBLE.
        boolean frameChanged = updateVisibility(historyEnabled, sugEnabled);
        boolean hasInput = !TextUtils.isEmpty(request.keyword);
        // Suggestion-source results are always passed to the adapter. For an empty keyword,
        // showSugResults also puts them into the history chips, and the history area appears even
        // if the list is empty.
        if (request.source == searchSource) {
            showSugResults(hasInput, result);
            sugAdapter.setWebResults(request, result);
            if (statisticsHandler != null && !result.isEmpty()) {
                statisticsHandler.onSugResultsFound();
            }
        } else if (frameChanged || !result.isEmpty()) {
            // Passing null only swaps the frames and leaves the history chips untouched.
            showSugResults(hasInput, null);
            sugAdapter.setLocalResults(request, result);
            if (statisticsHandler != null) {
                statisticsHandler.onSugResultsShown();
            }
        }
    }

    /**
     * Text saved by syncInputText and written back by restoreQuery when focus leaves or a
     * selection is made.
     */
    private String inputText;

    /**
     * Caps only the hotword FlowLayout; the history list gets no row limit here.
     */
    private final static int MAX_ROWS = 3;

    /**
     * Set by applySearchText and cleared by the next afterTextChanged, so exactly one text change
     * after a programmatic update is skipped.
     */
    private boolean suppressNextChange;

    private void setClearHistoryVisible(boolean visible) {
        if (visible) {
            clearHistoryButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the button takes no space when the history is empty.
            clearHistoryButton.setVisibility(View.GONE);
        }
    }

    private void initHistoryFrame(LayoutInflater inflater, ViewGroup hostView) {
        // Inflated with attachToRoot false and added with addView only after both adapters are
        // set.
        historyFrame = inflater.inflate(R.layout.view_search_history_frame, hostView, false);
        hotwordArea = historyFrame.findViewById(R.id.search_history_hotword_area);
        historyArea = historyFrame.findViewById(R.id.search_history_area);
        // Both areas start hidden. showHotwords reveals the hotword area, and showSugResults
        // reveals the history area once history data arrives.
        hotwordArea.setVisibility(View.GONE);
        historyArea.setVisibility(View.GONE);
        hotwordList = (FlowLayout) historyFrame.findViewById(R.id.search_history_hotword_list);
        hotwordList.setMaxRows(MAX_ROWS);
        historyList = (FlowLayout) historyFrame.findViewById(R.id.search_history_list);
        clearHistoryButton = historyFrame.findViewById(R.id.search_history_clear_history);
        clearHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears history on both sources, then hands the box its current text again
                // through updateViews.
                searchSource.clearHistory();
                localSource.clearHistory();
                searchBox.updateViews(searchBox.getText(), false);
                if (statisticsHandler != null) {
                    statisticsHandler.onHistoryCleared();
                }
            }
        });

        // Starts before historyList gets its adapter; the result is posted back to the main
        // thread, so showHotwords runs after this method returns.
        loadHotwords();

        // History chips reuse the hotword item layout but are styled with DEFAULT_PALETTE instead
        // of a per-position palette.
        historyAdapter = new ItemAdapter<SearchItem, HotwordHolder>() {
            @Override
            protected HotwordHolder createViewHolder(int position, ViewGroup parent) {
                return createHistoryHolder(position, parent);
            }

            @Override
            protected void bindViewHolder(SearchItem d, HotwordHolder holder) {
                bindHistoryHolder(d, holder);
            }

            protected HotwordHolder createHistoryHolder(int position, ViewGroup parent) {
                View view = SearchLayout.this.inflater.inflate(R.layout.view_search_hotword_item, parent, false);
                TextView textView = (TextView) view.findViewById(R.id.search_hotword_text);
                // A history click reports null hotword and url, then runs doSugClick with "" as
                // raw text and -1, so the keyword_sug_idx extra is empty.
                HotwordHolder<SearchItem> holder = new HotwordHolder<SearchItem>(view, textView, position) {

                    @Override
                    public void onClick(View view) {
                        if (DEBUG) {
                            LogUtils.info(TAG, "onClick His");
                        }
                        if (statisticsHandler != null) {
                            statisticsHandler.onHotwordClicked(position, null, null);
                        }
                        doSugClick(this.data, "", -1);
                    }
                };
                // The holder acts as its own click listener, so onClick reads the data most
                // recently bound to it.
                holder.view.setOnClickListener(holder);
                applyDefaultPalette(holder);
                return holder;
            }

            protected void bindHistoryHolder(SearchItem data, HotwordHolder holder) {
                holder.data = data;
                holder.textView.setText(data.text);
            }
        };

        historyList.setAdapter(historyAdapter);

        hostView.addView(historyFrame);
    }

    private void loadHotwords() {
        // The hotword request runs off the main thread, and the list is posted to the main handler
        // because views may only be changed there; a null list reaches showHotwords and hides the
        // area.
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                HotWordRequest request = new HotWordRequest();
                final ArrayList<JSONObject> hotwords = buildHotwordList(request.getHotWords());
                NorvezaApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showHotwords(hotwords);
                    }
                });
            }
        }, false);
    }

    /**
     * Returns one chosen intervention (or a placeholder with an empty kwd, which bindHotwordHolder
     * hides), followed by shuffled hotwords, capped at PALETTES.length entries in total. For
     * example, with eleven palette rows and 20 hotwords, the result is the intervention plus 10
     * hotwords. A missing "hotword" array throws, the catch logs it, and null is returned.
     */
    private ArrayList<JSONObject> buildHotwordList(JSONObject result) {
        if (result == null) {
            return null;
        }
        ArrayList<JSONObject> hotwords = new ArrayList<JSONObject>();
        try {
            ArrayList<JSONObject> itemList = new ArrayList<JSONObject>();
            JSONArray itemArray;

            // choose intervention
            JSONObject intervention = null;
            // Interventions are optional: optJSONArray yields null when the key is absent, and the
            // block is skipped.
            itemArray = result.optJSONArray("intervention");
            if (itemArray != null && itemArray.length() > 0) {
                itemList.clear();
                for (int i = 0; i < itemArray.length(); i++) {
                    itemList.add(itemArray.getJSONObject(i));
                }
                // Shuffling first and then taking the first entry whose window holds the server
                // time picks an active intervention at random.
                shuffle(itemList);
                long serverTime = TimeUtils.getServerTime();
                for (int i = 0; i < itemList.size(); i++) {
                    if (isInInterventionWindow(intervention = itemList.get(i), serverTime)) {
                        break;
                    } else {
                        // Reset on each miss, so intervention is null after the loop unless an
                        // active entry was found.
                        intervention = null;
                    }
                }
            }

            itemArray = result.getJSONArray("hotword");
            itemList.clear();
            for (int i = 0; i < itemArray.length(); i++) {
                itemList.add(itemArray.getJSONObject(i));
            }
            shuffle(itemList);
            if (intervention == null) {
                intervention = new JSONObject();
                intervention.put("kwd", "");
            }
            hotwords.add(intervention);
            for (JSONObject item : itemList) {
                hotwords.add(item);
                // The cap counts the intervention slot too, so the position of each entry has its
                // own PALETTES row and applyPalette never needs to clamp for these lists.
                if (hotwords.size() >= PALETTES.length) {
                    break; // ensure all hotword can has a palette
                }
            }
            return hotwords;
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return null;
        }
    }

    /**
     * The window is half-open: it includes starttime and excludes endtime. Both values are
     * compared directly with TimeUtils.getServerTime, so they must use the same unit. A missing or
     * non-numeric field returns false.
     */
    private boolean isInInterventionWindow(JSONObject in, long serverTime) {
        try {
            long st = in.getLong("starttime");
            long et = in.getLong("endtime");
            return serverTime >= st && serverTime < et;
        } catch (Exception ignored) {
        }
        return false;
    }

    private void showHotwords(final ArrayList<JSONObject> hotwords) {
        if (hotwords == null) {
            hotwordArea.setVisibility(GONE);
            return;
        }
        hotwordArea.setVisibility(VISIBLE);
        // Reports hotwords here only if history is already on screen; otherwise showSugResults
        // reports them when it shows the history area while this area is visible.
        if (statisticsHandler != null && historyFrame.getVisibility() == VISIBLE && historyArea.getVisibility() == VISIBLE) {
            statisticsHandler.onHotwordsShown();
        }
        // Each call builds a new adapter, with the items set in its initializer block.
        hotwordList.setAdapter(new ItemAdapter<JSONObject, HotwordHolder>() {
            {
                setItems(hotwords);
            }

            @Override
            protected HotwordHolder createViewHolder(int position, ViewGroup parent) {
                return createHotwordHolder(position, parent);
            }

            @Override
            protected void bindViewHolder(JSONObject d, HotwordHolder lh) {
                bindHotwordHolder(d, lh);
            }

            protected HotwordHolder createHotwordHolder(int position, ViewGroup parent) {
                View view = inflater.inflate(R.layout.view_search_hotword_item, parent, false);
                TextView textView = (TextView) view.findViewById(R.id.search_hotword_text);
                HotwordHolder<JSONObject> holder = new HotwordHolder<JSONObject>(view, textView, position) {

                    @Override
                    public void onClick(View view) {
                        if (DEBUG) {
                            LogUtils.info(TAG, "onClick Hotword");
                        }
                        // Items that have a kwd open the browser with kwd and url. If url is
                        // missing, the exception is logged and the browser opens with the keyword
                        // and an empty url.
                        if (this.data.has("kwd")) {
                            String text = "";
                            String url = "";
                            try {
                                text = this.data.getString("kwd");
                                url = this.data.getString("url");
                            } catch (JSONException e) {
                                LogUtils.error(TAG, e);
                            }
                            BrowserActivity.open(getContext(), new BrowserParams(text, url));
                        } else {
                            // Items without a kwd are books: nothing opens unless bookid is
                            // non-empty. getContext() is cast to Activity, so this view must sit
                            // in an Activity context.
                            String bookId = JsonUtils.getString(this.data, "bookid");
                            String title = JsonUtils.getString(this.data, "title");
                            if (!TextUtils.isEmpty(bookId)) {
                                String bookCorver = JsonUtils.getString(this.data, "status");
                                String topClass = JsonUtils.getString(this.data, "topClass");
                                BookCoverWebActivity.start((Activity) getContext(), bookId, bookCorver, title, topClass);
                                if (statisticsHandler != null) {
                                    statisticsHandler.onBookClicked(title);
                                }
                            }
                        }
                        setKeyboardVisible(false);
                    }
                };
                holder.view.setOnClickListener(holder);
                applyPalette(holder);
                return holder;
            }

            // Keyword chips with an empty kwd, such as the placeholder intervention, are hidden.
            // Other keyword chips get the fire icon, while book chips show their title with the
            // icons cleared.
            protected void bindHotwordHolder(JSONObject data, HotwordHolder holder) {
                holder.data = data;
                if (data.has("kwd")) {
                    String text = JsonUtils.getString(data, "kwd");
                    if (TextUtils.isEmpty(text)){
                        holder.view.setVisibility(GONE);
                    } else {
                        holder.view.setVisibility(VISIBLE);
                        holder.textView.setText(text);
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search2_hotword_fire, 0, 0, 0);
                    }

                } else {
                    holder.view.setVisibility(VISIBLE);
                    holder.textView.setText(JsonUtils.getString(data, "title"));
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * An in-place Fisher–Yates shuffle: each index i, from the end down to 1, swaps with a random
     * index in 0..i. Empty and single-item lists stay unchanged.
     */
    private static <T> void shuffle(List<T> array) {
        for (int i = array.size() - 1; i > 0; i--) {
            Collections.swap(array, random.nextInt(i + 1), i);
        }
    }

    /**
     * position is fixed when the holder is created and used for palette choice and statistics;
     * data is replaced on each bind, and subclasses supply onClick.
     */
    abstract static class HotwordHolder<T> extends ItemAdapter.ViewHolder<T> implements OnClickListener {

        public final TextView textView;
        public final int position;

        public HotwordHolder(View view, TextView textView, int position) {
            super(view);
            this.textView = textView;
            this.position = position;
        }
    }

    /**
     * Positions past the last row reuse it; for example, with eleven rows, position 14 gets row
     * 10.
     */
    private <T> void applyPalette(HotwordHolder<T> holder) {
        int pos = holder.position;
        if (pos >= PALETTES.length) {
            pos = PALETTES.length - 1;
        }
        applyStyle(holder.textView, PALETTES[pos]);
    }

    private <T> void applyDefaultPalette(HotwordHolder<T> holder) {
        applyStyle(holder.textView, DEFAULT_PALETTE);
    }

    /**
     * Entries 2 and 3 build the pressed state and entries 0 and 1 the default. The pressed state
     * must be added first, because StateListDrawable uses the first matching entry and the empty
     * state set matches everything. The skin filter is applied after the colors are set.
     */
    private void applyStyle(TextView tv, int[] color) {
        if (tv == null || color == null || color.length != 5) {
            return;
        }
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, createPillDrawable(color[2], color[3]));
        background.addState(new int[]{}, createPillDrawable(color[0], color[1]));
        tv.setBackgroundDrawable(background);
        tv.setTextColor(color[4]);
        SkinColorFilters.applyFilter(tv);
    }

    private GradientDrawable createPillDrawable(int fill, int stroke) {
        GradientDrawable gd = new GradientDrawable();
        // A radius far larger than any chip height rounds both ends fully; the stroke is 1 px.
        gd.setCornerRadius(1000);
        gd.setColor(fill);
        gd.setStroke(1, stroke);
        return gd;
    }

    /**
     * Shows the panel when either flag is true. Returns true only if the visibility actually
     * flipped, which onResult uses to decide whether to apply local results.
     */
    private boolean updateVisibility(boolean showHistoryFrame, boolean showSugList) {
        if (DEBUG) {
            LogUtils.debug(TAG, "toggleFrame his" + showHistoryFrame + "  sug:" + showSugList);
        }
        boolean changed = false;
        int originVisibility = getVisibility();
        boolean isShowed = (showHistoryFrame || showSugList);
        setVisibility(isShowed ? VISIBLE : GONE);
        if (frameListener != null) {
            frameListener.onFrameVisibilityChanged(isShowed);
        }
        if (originVisibility !=getVisibility()){
            changed = true;
        }
        return changed;
    }

    private void showSugResults(boolean hasInput, List<SearchItem> result) {
        // Input decides which frame shows. A null result swaps the frames only, while a non-null
        // result replaces the history chips and shows the clear button only when the list is
        // non-empty.
        historyFrame.setVisibility(hasInput ? GONE : VISIBLE);
        sugList.setVisibility(hasInput ? VISIBLE : GONE);
        if (!hasInput && result != null) {
            historyAdapter.setItems(result);
            historyArea.setVisibility(VISIBLE);
            setClearHistoryVisible(!result.isEmpty());
            if (statisticsHandler != null) {
                if (!result.isEmpty()) {
                    statisticsHandler.onSugShown();
                }
                if (hotwordArea.getVisibility() == VISIBLE) {
                    statisticsHandler.onHotwordsShown();
                }
            }
        }
    }

    /**
     * A debug route matching the item text consumes the click before anything else happens.
     * Otherwise the text goes into the box without starting a query, restoreQuery hides the panel,
     * and the item is added to the history of its own request's source. For example, a submit of
     * "foo" gives keyword_raw "foo" and keyword_sug_idx "", while a suggestion clicked at position
     * 2 gives idx "2".
     */
    private void doSugClick(final SearchItem item, CharSequence text, int position) {
        if (DEBUG) {
            LogUtils.info(TAG, "doSugClick: " + item);
        }
        if (DebugUtils.openDebugRoute((Activity) getContext(), String.valueOf(item.text))) {
            return;
        }
        applySearchText(item.text);
        restoreQuery();

        // update history
        item.request.source.addHistory(item);

        final HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("keyword_raw", String.valueOf(text));
        extras.put("keyword_sug_idx", position >= 0
                ? String.valueOf(position)
                : "");
        // Delayed by the activity animation duration; the handler is checked for null when the
        // runnable runs, not when it is posted.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionHandler != null) {
                    actionHandler.onSugSelected(item, extras);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));
    }

    @Override
    public void onFocusChanged(boolean focus) {
        if (DEBUG) {
            LogUtils.debug(TAG, "onInputFocusChange " + focus);
        }
        // Gaining focus passes true as the prefix flag when the box already has text, which leaves
        // visibility alone. An empty box re-shows the panel, and losing focus restores the saved
        // text and hides it.
        if (focus) {
            setQuery(null, !TextUtils.isEmpty(searchBox.getText()));
        } else {
            restoreQuery();
        }
        setKeyboardVisible(focus);
    }

    /**
     * Uses the focused view inside searchBox, then the box's focusable view, then this layout, so
     * the input method always gets some view.
     */
    public void setKeyboardVisible(boolean visible) {
        Context context = getContext();
        View view = searchBox.findFocus();
        if (DEBUG) {
            LogUtils.debug(TAG, "current focus: " + view);
        }
        if (view == null) {
            view = searchBox.getFocusableView();
        }
        if (view == null) {
            view = this;
        }
        if (visible){
            CommonUtils.showSoftInput(context, view);
        }else{
            CommonUtils.hideSoftInput(context, view);
        }
    }

    @Override
    public void onSubmit(CharSequence query) {
        // The query is trimmed, empty text is rejected with a toast, and longer text is cut; for
        // example, 60 characters become the first 50.
        String text = query != null
                ? query.toString().trim()
                : "";
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(getResources().getString(R.string.search_empty_query));
            return;
        }
        if (text.length() > MAX_TEXT_LENGTH) {
            text = text.substring(0, MAX_TEXT_LENGTH);
        }
        updateVisibility(false, false);
        String url = searchSource.buildUrl(text);
        final String textFinal = text;
        if (DEBUG) {
            LogUtils.info(TAG, "onSearch " + textFinal);
        }
        // The item's request uses the current searchSource, so doSugClick stores this submit in
        // that source's history.
        SearchItem item = new SearchItem(new SearchRequest(searchSource, text), text, url);
        doSugClick(item, textFinal, -1);

        // Reported after doSugClick, even when a debug route consumed the query.
        if (statisticsHandler != null) {
            statisticsHandler.onSearchSubmitted();
        }
    }

    @Override
    public void onGroupClick(AnimatedExpandableListView parent, BaseSugHolder item, int position) {
        if (DEBUG) {
            LogUtils.info(TAG, "onSugClick " + item + " pos: " + position);
        }
        // The current box text becomes the raw keyword, and the clicked position becomes
        // keyword_sug_idx.
        CharSequence inputText = searchBox.getText();
        if (statisticsHandler != null) {
            statisticsHandler.onSugClicked(position, String.valueOf(inputText), String.valueOf(item.item.text));
        }
        updateVisibility(false, false);
        doSugClick(item.item, inputText, position);
    }

    @Override
    public void onLocalItemClick(AnimatedExpandableListView parent, LocalSugHolder holder, int position) {
        if (DEBUG) {
            LogUtils.info(TAG, "onLocalSugClick " + holder + " pos: " + position);
        }
        final LocalBookResult result = (LocalBookResult) holder.item;
        setKeyboardVisible(false);
        if (statisticsHandler != null) {
            CharSequence inputText = searchBox.getText();
            statisticsHandler.onLocalSugClicked(position, String.valueOf(inputText), result.bookMark);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionHandler != null) {
                    actionHandler.onLocalSugSelected(result);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));
    }

    public void setSeachTextHint(String hint){
        searchBox.setSeachTextHint(hint);
    }

    @Override
    public void onLocalActionClick(AnimatedExpandableListView parent, LocalSugHolder holder, int position) {
        if (DEBUG) {
            LogUtils.info(TAG, "onLocalSugButtonClick " + holder + " pos: " + position);
        }
        final LocalBookResult result = (LocalBookResult) holder.item;
        setKeyboardVisible(false);
        if (statisticsHandler != null) {
            CharSequence inputText = searchBox.getText();
            statisticsHandler.onLocalSugButtonClicked(position, String.valueOf(inputText), result.bookMark);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (actionHandler != null) {
                    actionHandler.onLocalSugButtonSelected(result);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));
    }

    private void applySearchText(CharSequence text) {
        // The flag must be set before updateViews so that the text change it causes does not
        // trigger a query; inputText is then read back from the box.
        suppressNextChange = true;
        searchBox.updateViews(text, false);
        syncInputText();
    }

    @Override
    public void onCancel() {
        // The result of handleCancel is not used here.
        handleCancel();
    }

    /**
     * Cancel is always reported. With an action handler set, the back action runs and the method
     * returns true; with none, it returns false.
     */
    private boolean handleCancel() {
        if (DEBUG) {
            LogUtils.info(TAG, "doCancel");
        }
        if (statisticsHandler != null) {
            statisticsHandler.onCancelled();
        }
        if (actionHandler != null) {
            if (isFilterActive()) {
                if (!actionHandler.hasBackTarget()) {
                    actionHandler.onBackAction();
                    setKeyboardVisible(false);
                }
                return true;
            } else {
                actionHandler.onBackAction();
                return true;
            }
        }
        return false;
    }

    private boolean isFilterActive() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(final Editable editable) {
        if (suppressNextChange) {
            suppressNextChange = false;
            return;
        }

        final CharSequence text = editable.toString();
        pendingQuery = new Runnable() {
            @Override
            public void run() {
                if (this != pendingQuery) {
                    if (DEBUG) {
                        LogUtils.info(TAG, "canceled query: " + this);
                    }
                    return;
                }
                pendingQuery = null;
                // Empty text is always queried, so history shows even with suggestions off;
                // non-empty text queries only when suggestions are on.
                if (sugEnabled || TextUtils.isEmpty(text)) {
                    runQuery(text);
                }
            }

            @Override
            public String toString() {
                return "query work: " + text + " " + super.toString();
            }
        };
        if (TextUtils.isEmpty(text)) {
            post(pendingQuery);
        } else {
            postDelayed(pendingQuery, DEBOUNCE_MS);
        }
    }

    @Override
    public void onClear() {
        setQuery(null, true);
        setKeyboardVisible(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch outside the focused view inside the search box hides the keyboard, and the event
        // still goes to the superclass.
        View editText = searchBox.findFocus();
        if (editText != null) {
            if (!ViewBoundsUtils.isTouchInside(editText,(int)event.getX(),(int)event.getY())){
                CommonUtils.hideSoftInput(getContext(), editText);
            }
        }

        return super.onTouchEvent(event);
    }
}
