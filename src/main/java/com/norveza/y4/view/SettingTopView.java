/*
 * Builds the reader menu's top bar by inflating its layout into itself and routes clicks on its
 * items to a ReaderEventListener. The extra item toggles a drop-down and reports its showing and
 * hiding to an OnMenuStateChangeListener. Any other item click first closes that drop-down and
 * then calls the matching listener method. The show methods reveal the ticket, download and batch
 * items, and refreshMenuItems hides them again.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.android.ui.menu.listener.OnMenuStateChangeListener;
import com.norveza.controller.main.R;

/**
 * The reader menu's top bar: back, the title, the month ticket, read-aloud, download, comment
 * and the extra menu (bookshelf, cover page, share), each handed to a ReaderEventListener.
 */
public class SettingTopView extends LinearLayout implements View.OnClickListener {

    private ReaderEventListener listener;
    private OnMenuStateChangeListener menuStateChangeListener;

    private View leftZone;
    private TextView titleView;
    private View ticketItem;
    private View downloadItem;
    private View batchItem;
    private View extraItem;
    private View extraMenu;

    public SettingTopView(Context context) {
        this(context, null);
    }

    public SettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Orientation is set before inflating, and the layout is attached to this view, so the
        // finds below search its own children.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.y4_view_menu_top, this, true);
        leftZone = findViewById(R.id.y4_menu_top_left_zone);
        titleView = (TextView) findViewById(R.id.y4_menu_top_title);
        ticketItem = findViewById(R.id.y4_menu_top_ticket);
        downloadItem = findViewById(R.id.y4_menu_top_download);
        batchItem = findViewById(R.id.y4_menu_top_batch);
        extraItem = findViewById(R.id.y4_menu_top_extra);
        extraMenu = findViewById(R.id.y4_menu_top_extra_menu);
        // Every id here must exist in the layout, because findViewById returns null for a missing
        // id and setOnClickListener would then throw.
        int[] ids = {R.id.y4_menu_top_ticket, R.id.y4_menu_top_voice, R.id.y4_menu_top_download,
                R.id.y4_menu_top_batch, R.id.y4_menu_top_extra, R.id.y4_menu_top_bookshelf,
                R.id.y4_menu_top_cover, R.id.y4_menu_top_comment, R.id.y4_menu_top_share};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setSettingTopViewListener(ReaderEventListener listener) {
        this.listener = listener;
    }

    public void setLeftZoneOnClickListener(View.OnClickListener l) {
        leftZone.setOnClickListener(l);
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener l) {
        menuStateChangeListener = l;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setScrollTitle(String title) {
        // Selecting the title view lets a marquee ellipsize scroll it, if the layout sets one.
        titleView.setSelected(true);
        titleView.setText(title);
    }

    public void showTicketItem() {
        ticketItem.setVisibility(VISIBLE);
    }

    public boolean isTicketItemShown() {
        return ticketItem.getVisibility() == VISIBLE;
    }

    public void showDownloadItem() {
        downloadItem.setVisibility(VISIBLE);
    }

    public void showBatchItem() {
        batchItem.setVisibility(VISIBLE);
    }

    /** Online books offer the extra menu without the cover page entry. */
    public void showExtraMenuForOnline() {
        showExtraMenu();
        // Turns the cover entry off after showExtraMenu has turned it on, so the order of these
        // two calls matters.
        findViewById(R.id.y4_menu_top_cover).setVisibility(GONE);
    }

    public void showExtraMenu() {
        extraItem.setVisibility(VISIBLE);
        // The cover entry is always shown here, so calling this after showExtraMenuForOnline
        // brings it back.
        findViewById(R.id.y4_menu_top_cover).setVisibility(VISIBLE);
    }

    public void hideExtraMenu() {
        // An open drop-down is closed first, so its hide is reported before the extra item
        // disappears.
        dismissMenu();
        extraItem.setVisibility(GONE);
    }

    public boolean isExtraMenuShown() {
        return extraItem.getVisibility() == VISIBLE;
    }

    public void dismissMenu() {
        // onMenuHide is reported only when the drop-down was visible, so repeated dismissals
        // report nothing.
        if (extraMenu.getVisibility() == VISIBLE) {
            extraMenu.setVisibility(GONE);
            if (menuStateChangeListener != null) {
                menuStateChangeListener.onMenuHide();
            }
        }
    }

    /** Back to the items every book has; the menu shows the others again as it opens. */
    public void refreshMenuItems() {
        // Closes the drop-down as well, while the extra item itself keeps its visibility.
        dismissMenu();
        ticketItem.setVisibility(GONE);
        downloadItem.setVisibility(GONE);
        batchItem.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.y4_menu_top_extra) {
            // Tapping the extra item while its drop-down is open closes it and reports onMenuHide;
            // otherwise it opens it, reports onMenuShow, then calls onExtraMenuClicked.
            boolean show = extraMenu.getVisibility() != VISIBLE;
            if (!show) {
                dismissMenu();
                return;
            }
            extraMenu.setVisibility(VISIBLE);
            if (menuStateChangeListener != null) {
                menuStateChangeListener.onMenuShow();
            }
            if (listener != null) {
                listener.onExtraMenuClicked();
            }
            return;
        }
        // Every other tap closes the drop-down, even when no listener is set.
        dismissMenu();
        if (listener == null) {
            return;
        }
        if (id == R.id.y4_menu_top_ticket) {
            listener.onMonthTicketClicked();
        } else if (id == R.id.y4_menu_top_voice) {
            listener.onVoiceClicked();
        } else if (id == R.id.y4_menu_top_download || id == R.id.y4_menu_top_batch) {
            listener.onDownloadClicked();
        } else if (id == R.id.y4_menu_top_bookshelf) {
            listener.onBookshelfClicked();
        } else if (id == R.id.y4_menu_top_cover) {
            listener.onBookCoverClicked();
        } else if (id == R.id.y4_menu_top_comment) {
            listener.onCommentClicked();
        } else if (id == R.id.y4_menu_top_share) {
            listener.onShareClicked();
        }
    }
}
