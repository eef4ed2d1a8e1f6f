/*
 * Base screen for search: it puts a SearchBoxView in the action bar and adds a result container
 * and a SearchLayout as custom views. Subclasses supply the statistics handler, the search source
 * and the result view. After the activity animation duration, the keyword extra is either just
 * placed in the box or searched. The activity acts as SearchLayout's action and frame-visibility
 * listener and hides the result container while that frame is shown.
 */
package com.norveza.search2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityNavigator;
import com.norveza.app.NorvezaApplication;
import com.norveza.controller.main.R;

@Deprecated
public abstract class SearchBaseActivity extends com.norveza.activity.ActionBarActivity implements SearchLayout.ActionListener, SearchLayout.FrameVisibilityListener {
    protected static final String EXTRA_KEYWORD = "extra.keyword";
    protected static final String EXTRA_FROM = "extra.from";

    private SearchLayout searchLayout;
    private ViewGroup resultContainer;

    /**
     * The keyword may be null, and the screen then opens without a query. The from value is only
     * stored in the intent here.
     */
    public static void launchSearch(Context context, Class<? extends Activity> targetClass, @Nullable String keyword, @NonNull String from) {
        Intent intent = new Intent(context, targetClass);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_FROM, from);
        ActivityNavigator.startActivity(context, intent);
        ActivityNavigator.overrideTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getBdActionBar();
        actionBar.setLeftBackArrowVisibility(View.GONE);
        actionBar.setLeftSecondViewVisibility(View.GONE);

        SearchBoxView searchBox = new SearchBoxView(this);
        searchBox.setId(R.id.search_box);
        actionBar.setCenterView(searchBox, null);
        actionBar.setContentCenterVisible(true);

        searchLayout = new SearchLayout(this);
        searchLayout.setId(R.id.search_layout);
        searchLayout.setSearchBoxView(searchBox);
        searchLayout.setActionHandler(this);
        searchLayout.setStatisticsHandler(createStatisticsHandler());
        searchLayout.setSearchSource(createSearchSource());
        // The two hooks below, both true by default, decide the history and suggestion setup.
        searchLayout.setHistorySugEnabled(isInputFocusOnStart(), isSuggestionEnabled());
        searchLayout.setOnFrameVisibilityChangedListener(this);
        FrameLayout resultContainer = new FrameLayout(this);
        resultContainer.setId(R.id.search_result_container);
        addCustomView(resultContainer);
        addCustomView(searchLayout);
        this.resultContainer = resultContainer;
        // A subclass may return null, in which case the result container stays empty.
        View resultView = createResultView(resultContainer);
        if (resultView != null) {
            resultContainer.addView(resultView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        final String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        // Applying the keyword is postponed by the activity animation duration resource.
        NorvezaApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty or null keyword only sets the box text, with false passed as the second
                // argument. A non-empty keyword starts a search immediately.
                if (TextUtils.isEmpty(keyword)) {
                    searchLayout.setQuery(keyword, false);
                } else {
                    searchLayout.searchFromQuery(keyword);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));
    }

    public abstract SearchLayout.StatisticsListener createStatisticsHandler();

    public abstract SearchSource createSearchSource();

    public abstract View createResultView(ViewGroup parent);

    public boolean isSuggestionEnabled() {
        return true;
    }

    protected boolean isInputFocusOnStart() {
        return true;
    }

    @Override
    public int getCustomViewTopMargin() {
        // The margin is the search box's top position in the window plus its height. Before
        // measurement the height is 0, and the action bar height dimension is used instead.
        // Example: y 50 and height 0 give 50 plus action_bar_height.
        int top = 0;
        View searchBoxView = findViewById(R.id.search_box);
        if (searchBoxView != null) {
            int[] r = new int[2];
            searchBoxView.getLocationInWindow(r);
            int height = searchBoxView.getMeasuredHeight();
            top += r[1] + (height == 0 ? getResources().getDimensionPixelSize(R.dimen.action_bar_height) : height);
        }
        return top;
    }

    @Override
    public void onFrameVisibilityChanged(boolean visible) {
        // INVISIBLE hides the results but keeps their space while the search frame is visible, and
        // they are shown again when it hides.
        resultContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onBackAction() {
        // Back from the search layout is treated like a back press with the keyboard open.
        onBackPressedWithKeyboard();
    }

    @Override
    public boolean hasBackTarget() {
        return false;
    }

    public void setSeachTextHint(String hint) {
        searchLayout.setSeachTextHint(hint);
    }
}
