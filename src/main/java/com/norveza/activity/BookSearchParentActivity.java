/*
 * Provides the search entry screen: a keyword box, clear, submit and cancel controls, a suggestion
 * viewport, and an entry to the offer wall. onCreate creates a SearchManager and a HistoryManager
 * that report back through onResult, then sends MSG_INIT to ParentHandler instead of wiring views
 * inline. initViews must run before any click, search or orientation handler touches searchBox,
 * searchContent or searchViewport. In onResult, type -1 with a String stores savedKeyword and
 * sends MSG_KEYWORD, and any other non-null object is taken as the suggestion list and sends
 * MSG_RESULTS. Searches open BookSearchResultActivity with a "keyword" extra and request code 1
 * and record the keyword in SearchHistoryManager, and onActivityResult then clears the box.
 */
package com.norveza.activity;

import com.norveza.android.app.ActivityNavigator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.activity.viewport.SearchViewport;
import com.norveza.common.PreferenceUtil;
import com.norveza.common.SettingsStore;
import com.norveza.controllerpad.R;
import com.norveza.database.dao.impl.HelpDao;
import com.norveza.database.dao.impl.SearchHistoryManager;
import com.norveza.interfaces.ResultListener;
import com.norveza.logic.HistoryManager;
import com.norveza.logic.SearchManager;
import com.norveza.logic.model.SearchKeyword;
import com.norveza.statistics.PageStatistics;

import java.util.List;

/**
 * 上级搜索页面，提供搜索框和搜索按钮
 */
public class BookSearchParentActivity extends FragmentActivityBase implements View.OnClickListener, ResultListener {
    SearchViewport searchViewport;
    private HistoryManager historyManager;
    SearchManager searchManager;

    private final int stepCount = 4;
    List<SearchKeyword> results;
        
    String keyword = "";
    EditText searchBox = null;
    View searchContent ;
	private TextView cancelView = null;
	RelativeLayout searchBoxLayout;
	private ImageView clearButton;
	@SuppressWarnings("unused")
    private int unusedState = 0;

	//Handler
	private static final int MSG_INIT = 0;
	/**
	 * Handler message codes. MSG_RESULTS follows a suggestion list arriving in onResult, and
	 * MSG_KEYWORD follows a String keyword.
	 */
	private static final int MSG_RESULTS = 1;
	private static final int MSG_KEYWORD = 2;
	
	/**
	 * Holds the last String keyword delivered through onResult and is compared with the stored
	 * preference in saveKeywordIfNew.
	 */
	String savedKeyword = "";
	private PopupWindow popupWindow ;
	private Handler handler = new ParentHandler(this);

	private void openOfferWall() {
	    // Both the intent's context and the navigation origin are the parent activity, so this
	    // path expects the screen to be embedded in one.
	    Intent intent = new Intent(getParent(), OfferWallTopActivity.class);
        ActivityNavigator.getInstance().startActivity(intent, getParent());
    }

    private TextView.OnEditorActionListener editorListener = new ParentEditorListener(this);

	/**
	 * Writes only when the keyword differs from the stored one. A stored "abc" and a savedKeyword
	 * of "abd" set the changed flag and store "abd", while equal values leave both preferences
	 * untouched.
	 */
	final void saveKeywordIfNew() {
        if (!savedKeyword.equals(PreferenceUtil.getKeyword(this))) {
		    PreferenceUtil.setKeywordChanged(this, true);
		    PreferenceUtil.setKeyword(this, savedKeyword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its request code, clears the box and hides the
        // suggestions.
        if (searchBox != null)
            searchBox.setText("");
        if (searchViewport != null)
            searchViewport.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_booksearchparent);
        searchManager = new SearchManager(this);
        searchManager.setListener(this);
        
	    historyManager = new HistoryManager(this);
	    historyManager.setListener(this);
	    
        // View setup is deferred to the handler's MSG_INIT message instead of running inside
        // onCreate.
        handler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.cancel:
    	    finish();
            break;
    	case R.id.search_magnifyng:
    	    submitSearch();
            break;
    	case R.id.bt_clear_searchbar:
    	    searchBox.setText("");
            break;
        case R.id.title_right:
            // The offer wall opens only while the help entry reports as not shown. Otherwise the
            // tap does nothing.
            boolean show = SettingsStore.getInstance().isShown(HelpDao.HelpKey.view_help_shenma_search);
            if ( !show ) {
                openOfferWall();
                PageStatistics.onEvent(this, "");
            }
           break;
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current orientation from resources. Both branches end in updateViewport, which
        // only dismisses a showing viewport.
        switch (getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            updateViewport(true);
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            updateViewport(false);
            break;
        }
    }

    @Override
    public void onResume() {
	    super.onResume();
	    if (searchViewport != null)
	        searchViewport.dismiss();
    }

    final void submitSearch() {
    	EditText mEditText = (EditText) findViewById(R.id.edit_searchbox);
    	String mText = mEditText.getText().toString();
    	// Blank or whitespace-only input shows a centered toast and starts nothing.
    	if ((mText == null) || (mText.trim().length() == 0)) {
    	    Toast toast = Toast.makeText(getApplicationContext(), 
    	        getResources().getString(R.string.blank_search_reminder), 
    	        Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
    		return;
    	}
    	if (searchViewport != null) {
    		searchViewport.dismiss();
    	}
    	Intent intent = new Intent(this, BookSearchResultActivity.class);
    	intent.putExtra("keyword", mText);
    	// Request code 1 brings control back to onActivityResult when the result screen finishes.
    	ActivityNavigator.getInstance().startActivityForResult(intent, 1, this);
    	SearchHistoryManager.getInstance().add(mText);
    	searchViewport.dismiss();
    	PageStatistics.onEvent(this, "");
    }

    @Override
    public void onResult(final int type, final Object obj) {
        // Only type -1 is handled, and a null object is ignored.
        switch (type) {
        case -1:
            if (obj != null) {
                if (obj instanceof String) {
                    savedKeyword = (String) obj;
                    handler.sendEmptyMessage(MSG_KEYWORD);
                } else {
                    results = (List<SearchKeyword>) obj;
                    handler.sendEmptyMessage(MSG_RESULTS);
                }
            }
            break;
        }
    }

    public void search(String keyword) {
    	searchBox.setText(keyword);
    	// Puts the cursor at the trimmed length. For "abc " that is 3, just before the trailing
    	// space.
    	searchBox.setSelection(keyword.trim().length());
    	if (searchViewport != null) {
    		searchViewport.dismiss();
    	}
    	Intent intent = new Intent(this, BookSearchResultActivity.class);
    	intent.putExtra("keyword", keyword);
    	ActivityNavigator.getInstance().startActivityForResult(intent, 1, this);
    	// Unlike submitSearch, this path has no blank check and logs no statistics event.
    	SearchHistoryManager.getInstance().add(keyword);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	// After handleBack the call still falls through to super, so the default back handling
        	// runs too.
        	ActivityNavigator.getInstance().handleBack(this);
        }
		return super.onKeyDown(keyCode, event);
    }

    public void updateViewport(boolean isPortrait) {
        if (searchViewport != null && searchViewport.isShowing()) {
            searchViewport.dismiss();
        }
    }
    
    private View.OnClickListener clickListener = new ParentCancelListener(this);
    
    boolean visible = true;
    public boolean isVisible() {
    	return visible;
    }
    
    boolean animating = false;
    /**
     * Returns false without starting anything while an animation is flagged as running.
     * HeaderAnimationTask gets searchContent's layout params and its current height.
     */
    public boolean toggleHeaderAnimation() {
        boolean started = false;
        if (!animating) {
	        animating = true;
	        int height = searchContent.getHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchContent.getLayoutParams();
	        new HeaderAnimationTask(this, params, height).start();
	        started = true;
        }
        return started;
    }

	/**
	 * findViews must run first, because the other two steps dereference the fields it assigns.
	 */
	final void initViews() {
		findViews();
		bindListeners();
		bindButtons();
	}

	private void findViews() {
		searchContent = findViewById(R.id.searchinto_content);
		searchBox = (EditText)findViewById(R.id.edit_searchbox);
		searchBox.setFocusable(true);
		searchBox.requestFocus();
		searchBoxLayout = (RelativeLayout)findViewById(R.id.rl_search_box);
		clearButton = (ImageView) findViewById(R.id.bt_clear_searchbar);
		cancelView = (TextView)this.findViewById(R.id.cancel);
	}

	private void bindListeners() {
		// The viewport exists only from this point, which is why other methods check it for null.
		searchViewport = new SearchViewport(this);
		searchBox.setOnClickListener(new SearchBoxClickListener(this));
		View view = findViewById(R.id.clear_search_content);
		// The watcher is given the clear-content container, so it can react to edits in the box.
		searchBox.addTextChangedListener(new SearchBoxTextWatcher(this, view));
	}

	private void bindButtons() {
		// The cancel view uses ParentCancelListener rather than the R.id.cancel branch in onClick.
		cancelView.setOnClickListener(clickListener);
		clearButton.setOnClickListener(this);
		findViewById(R.id.search_magnifyng).setOnClickListener(this);
		searchBox.setOnEditorActionListener(editorListener);
	}
}
