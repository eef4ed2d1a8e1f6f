package com.norveza.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.dialog.AlertDialog2;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.controller.main.R;

import java.util.List;

/**
 * The offline screens (downloads, skins): a list with an "edit" item in the action bar. Edit mode
 * shows a bar with "select all" and a delete button, which asks before deleting the selection;
 * outside edit mode the footer leads back to the book store.
 */
public abstract class BaseOfflineManagerActivity extends ActionBarActivity {
    private static final int MENU_EDIT = 1;

    private LinearLayout mEditBar;
    private CheckBox mSelectAllBox;
    private Button mActionButton;
    private Button mBookstoreButton;
    private boolean mEditable;
    /** What updateEditItems last gave: the items that edit mode may select. */
    private List<?> mEditItems;

    public static void open(Activity activity, Class<? extends Activity> screen) {
        activity.startActivity(new Intent(activity, screen));
    }

    public void openActivity(Activity activity, Class<? extends Activity> screen) {
        open(activity, screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getTitleRes());
        setContentView(getLayoutResId());
        View footer = View.inflate(this, R.layout.offline_manager_footer, null);
        mEditBar = (LinearLayout) footer.findViewById(R.id.offline_edit_bar);
        mSelectAllBox = (CheckBox) footer.findViewById(R.id.offline_select_all);
        mActionButton = (Button) footer.findViewById(R.id.offline_action_button);
        mBookstoreButton = (Button) footer.findViewById(R.id.offline_bookstore_button);
        mBookstoreButton.setVisibility(isBottomBarVisible() ? View.VISIBLE : View.GONE);
        mSelectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed()) {
                    onSelectedAllClicked(isChecked);
                }
            }
        });
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClicked(v);
            }
        });
        mBookstoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToBookstore();
            }
        });
        addFooterView(footer);
        setEmptyViewParams(new EmptyView.Params().setIconRes(R.drawable.live_fans_empty)
                .setTextRes(getEmptyTextRes()).setShowButton(false));
    }

    /** The line that the empty view shows. */
    protected int getEmptyTextRes() {
        return R.string.book_download_empty;
    }

    /** The edit item is added hidden and shows while there are items to edit (updateEditButton). */
    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        ActionMenuItem item = new ActionMenuItem(this, MENU_EDIT, getString(R.string.offline_edit));
        item.setAlwaysShow(true);
        item.setVisible(isEditShown());
        actionBar.addMenuItem(item);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            if (mEditable) {
                onCancelEditClick();
            } else {
                onEditClick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mEditable) {
            onCancelEditClick();
            return;
        }
        super.onBackPressed();
    }

    /** Enters edit mode; selectAll is the first state of the "select all" box. */
    public void openContextActionBar(boolean selectAll) {
        mEditable = true;
        mSelectAllBox.setChecked(selectAll);
        mEditBar.setVisibility(View.VISIBLE);
        mBookstoreButton.setVisibility(View.GONE);
        onEditableChanged(true);
        updateEditButton(mEditItems);
    }

    /** Leaves edit mode; the screen hears of the change only when it was in edit mode. */
    public void endEdit() {
        boolean wasEditable = mEditable;
        mEditable = false;
        mEditBar.setVisibility(View.GONE);
        mBookstoreButton.setVisibility(isBottomBarVisible() ? View.VISIBLE : View.GONE);
        if (wasEditable) {
            onEditableChanged(false);
        }
        updateEditButton(mEditItems);
    }

    /** 编辑 again, the back key and the bar's back all leave edit mode. */
    public void onCancelEditClick() {
        endEdit();
    }

    public void setActionButtonEnabled(boolean enabled) {
        mActionButton.setEnabled(enabled);
    }

    public void showEmptyView(boolean show) {
        if (show) {
            showEmptyView();
        } else {
            dismissEmptyView();
        }
    }

    /** The delete button: asks, then deletes the selection. */
    public void onActionButtonClicked(View view) {
        List<?> list = getEditableList();
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!shouldConfirmDelete()) {
            deleteSelectedDownloads();
            return;
        }
        new AlertDialog2.AlertDialogBuilder(this).setTitle(getDeleteTitle()).setMessage(getDeleteMessage())
                .setNegativeButton(getCancelText(), null)
                .setPositiveButton(getConfirmText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedDownloads();
                    }
                }).show();
    }

    public void onThemeUpdate() {
    }

    protected void backToBookstore() {
        finish();
    }

    protected abstract int getLayoutResId();

    protected abstract int getTitleRes();

    protected abstract void onEditClick();

    /** Whether the screen offers edit mode at all. */
    protected boolean isEditEnabled() {
        return true;
    }

    /** The edit menu shows while the screen offers edit mode and updateEditButton last gave some items. */
    private boolean isEditShown() {
        return isEditEnabled() && mEditItems != null && !mEditItems.isEmpty();
    }

    /** The items that edit mode may select; none hides the edit menu and shows the empty view. */
    public void updateEditItems(List<?> items) {
        updateEditButton(items);
        showEmptyView(items == null || items.isEmpty());
    }

    /** The same for the edit menu alone (编辑, or 取消 in edit mode), for a screen that shows its empty view itself. */
    public void updateEditButton(List<?> items) {
        mEditItems = items;
        ActionBar bar = getBdActionBar();
        ActionMenuItem item = bar == null ? null : bar.findMenuItem(MENU_EDIT);
        if (item != null) {
            item.setVisible(isEditShown());
            item.setTitleText(getString(mEditable ? R.string.cancel : R.string.offline_edit));
            bar.updateMenuItem(item);
        }
    }

    public void setActionButtonText(String text) {
        mActionButton.setText(text);
    }

    /** selectAllShown: the box offers "select all", so it is not ticked. */
    public void setAllSelectedBtnState(boolean selectAllShown) {
        mSelectAllBox.setChecked(!selectAllShown);
    }

    /** The bookstore button under the list. */
    protected boolean isBottomBarVisible() {
        return true;
    }

    /** Deleting asks first unless the screen says otherwise. */
    protected boolean shouldConfirmDelete() {
        return true;
    }

    public abstract void beginEdit();

    public abstract void onSelectedAllClicked(boolean selectAll);

    protected abstract void onEditableChanged(boolean isEditable);

    protected abstract List<?> getEditableList();

    protected abstract void deleteSelectedDownloads();

    protected abstract String getDeleteTitle();

    protected abstract String getDeleteMessage();

    protected abstract String getCancelText();

    protected abstract String getConfirmText();
}
