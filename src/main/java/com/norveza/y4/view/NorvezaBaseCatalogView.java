/*
 * Inflates the catalog layout, starts hidden and shows the chapter names in a single-choice list.
 * The book state lives in the presenter that the subclass makes through createPresenter: the
 * catalog list, the current chapter index and the bottom bar status, which this view reads,
 * updates in place and shows as one line of text. showCatalog refills the list before showing and
 * telling the presenter the panel opened; a chapter tap jumps and then hides. hide tells the
 * presenter the panel closed only when it was visible.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.y4.listener.ReadPageListener;
import com.norveza.y4.model.domain.CatalogBottomBarStatus;
import com.norveza.y4.model.domain.ReadSettings;
import com.norveza.y4.model.domain.Y4CatalogInfo;
import com.norveza.y4.model.service.ReaderPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's catalog panel: the chapters of the book, the current one checked; a tap jumps to
 * a chapter. The bottom bar shows how a download goes and opens the batch download page. The
 * subclass gives the presenter (books or comics).
 */
public abstract class NorvezaBaseCatalogView extends FrameLayout implements CatalogView, ReaderCallback,
        AdapterView.OnItemClickListener, View.OnClickListener {

    protected final BasePresenter presenter;
    private final ListView listView;
    private final TextView statusView;
    private final ArrayAdapter<String> adapter;
    private ReadPageListener readPageListener;

    public NorvezaBaseCatalogView(Context context) {
        super(context);
        // Runs from this constructor before any subclass constructor body, so an override must not
        // use subclass fields; the shown subclasses only pass the activity and this view. The
        // context must be an Activity or the cast fails.
        presenter = createPresenter((Activity) context);
        LayoutInflater.from(context).inflate(R.layout.y4_view_catalog, this, true);
        listView = (ListView) findViewById(R.id.y4_view_catalog_list);
        statusView = (TextView) findViewById(R.id.y4_view_catalog_status);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        findViewById(R.id.y4_view_catalog_download).setOnClickListener(this);
        findViewById(R.id.y4_view_catalog_close).setOnClickListener(this);
        // Starting hidden means a hide before the first showCatalog does nothing and never calls
        // onCatalogViewClose.
        setVisibility(GONE);
    }

    protected abstract BasePresenter createPresenter(Activity activity);

    @Override
    public void setReaderPresenter(ReaderPresenter readerPresenter) {
        presenter.setReaderPresenter(readerPresenter);
    }

    @Override
    public void setReadPayActListener(ReadPageListener listener) {
        readPageListener = listener;
    }

    @Override
    public void showCatalog() {
        // The list is refilled first, so it and its checked chapter are current when the panel
        // appears.
        onCatalogListChanged();
        setVisibility(VISIBLE);
        presenter.onCatalogViewOpen();
    }

    @Override
    public void hide() {
        // The visibility check keeps repeated hides, such as a tap on close after the panel is
        // already gone, from reporting the close to the presenter twice.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            presenter.onCatalogViewClose();
        }
    }

    @Override
    public CatalogBottomBarStatus getCatalogBottomBarStatus() {
        return presenter.getCatalogBottomBarStatus();
    }

    @Override
    public void setCatalogBottomBarStatus(CatalogBottomBarStatus status) {
        // The status is kept by the presenter, so later progress updates and
        // getCatalogBottomBarStatus work on this same object.
        presenter.setCatalogBottomBarStatus(status);
        showStatus(status);
    }

    /** state -1 reads the state the presenter keeps. */
    @Override
    public void onBookDownloading(int state, float progress) {
        // Progress changes the presenter's own status object in place and is truncated: 42.9 is
        // stored as 42. With no status kept, nothing is stored and the line is cleared.
        CatalogBottomBarStatus status = presenter.getCatalogBottomBarStatus();
        if (status != null && state != -1) {
            status.state = state;
            status.progress = (int) progress;
        }
        showStatus(status);
    }

    @Override
    public void onNewChapterDownloading(int state, float progress) {
        // A new chapter's download shares the status object and line with the whole-book download.
        onBookDownloading(state, progress);
    }

    @Override
    public void onCatalogListChanged() {
        fillList(presenter.getCatalogList());
    }

    @Override
    public void refreshCatalog(boolean afterDownload) {
        // afterDownload makes no difference here; both cases rebuild the list from the presenter.
        onCatalogListChanged();
    }

    @Override
    public void onLocalBookCatalogBreaking(List<Y4CatalogInfo> catalogInfos) {
        // The given list is shown without being stored, so the next onCatalogListChanged replaces
        // it with the presenter's list.
        fillList(catalogInfos);
    }

    @Override
    public void onChapterBreaking(int oid) {
        // Until onChapterBreakEnd, the status line shows which chapter is being found instead of
        // the download state.
        statusView.setText(getContext().getString(R.string.y4_catalog_breaking, oid));
    }

    @Override
    public void onChapterBreakEnd() {
        showStatus(presenter.getCatalogBottomBarStatus());
    }

    @Override
    public ReadSettings.SettingsData getSettingsData() {
        return ReadSettings.getInstance(getContext()).getSettingsData();
    }

    private void fillList(List<Y4CatalogInfo> catalog) {
        adapter.clear();
        if (catalog != null) {
            for (Y4CatalogInfo info : catalog) {
                adapter.add(info.getChapterName());
            }
        }
        adapter.notifyDataSetChanged();
        int cur = presenter.getCurChapterIndex();
        // The current chapter is checked only when its index fits the new list: index 10 in a list
        // of 5 names leaves nothing checked.
        if (cur >= 0 && cur < adapter.getCount()) {
            listView.setItemChecked(cur, true);
            listView.setSelection(cur);
        }
    }

    /** state 5: downloaded; 0 or -100: not started; 1-4: downloading; -1 or other: failed or unknown. */
    private void showStatus(CatalogBottomBarStatus status) {
        if (status == null) {
            statusView.setText("");
        } else if (status.state == 5) {
            statusView.setText(R.string.y4_catalog_downloaded);
        } else if (status.isDownloading || (status.state > 0 && status.state < 5)) {
            statusView.setText(getContext().getString(R.string.y4_catalog_downloading, status.progress));
        } else if (status.state == 0 || status.state == -100) {
            statusView.setText("");
        } else {
            statusView.setText(R.string.y4_catalog_download_failed);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list holds the names in the catalog's order, so the tapped position is passed on as
        // the chapter index.
        presenter.jumpToPage(position);
        hide();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.y4_view_catalog_download) {
            presenter.onJumpBatchDownloadPage();
        } else if (v.getId() == R.id.y4_view_catalog_close) {
            hide();
        }
    }
}
