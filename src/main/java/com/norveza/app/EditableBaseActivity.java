/*
 * Gives a screen an edit mode switched by an action-bar item. The item added in
 * onCreateOptionsMenuItems toggles between beginEdit and endEdit, and back leaves edit mode before
 * it leaves the screen. The edit bar, a select-all box beside an action button, is built lazily by
 * ensureEditBar and handed to addFooterView. Subclasses react through onEditableChanged,
 * onSelectedAllClicked and onActionButtonClicked, and drive the bar with the setters. The
 * show-select-all and custom-button flags are read only in beginEdit, so a change takes effect the
 * next time edit mode opens.
 */
package com.norveza.app;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.ActionMenuItem;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.controller.main.R;

/**
 * A screen whose list can be edited: an "edit" item in the action bar opens edit mode, which shows
 * a bar with "select all" and an action button (delete) under the content, until edit mode ends.
 */
public class EditableBaseActivity extends ActionBarActivity {

    /**
     * Id that onOptionsMenuItemSelected matches to tell the edit item from any other menu item.
     */
    private static final int MENU_EDIT = 0x1001;

    private boolean mEditable;

    /**
     * Kept so that an edit item created after setEditButtonVisible still starts with the chosen
     * visibility.
     */
    private boolean mEditButtonVisible = true;

    private boolean mShowSelectAll = true;

    private boolean mShowCustomActionButton;

    private ActionMenuItem mEditItem;

    private LinearLayout mEditBar;

    private CheckBox mSelectAllBox;

    private Button mActionButton;

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        mEditItem = new ActionMenuItem(this, MENU_EDIT, getString(R.string.offline_edit));
        mEditItem.setAlwaysShow(true);
        // Reads the stored flag, so a setEditButtonVisible call made before the menu existed still
        // applies.
        mEditItem.setVisible(mEditButtonVisible);
        actionBar.addMenuItem(mEditItem);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            if (mEditable) {
                endEdit();
            } else {
                beginEdit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While editing, back only leaves edit mode; a second back then reaches super and leaves
        // the screen.
        if (mEditable) {
            endEdit();
            return;
        }
        super.onBackPressed();
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void beginEdit() {
        mEditable = true;
        ensureEditBar();
        // The box is unchecked every time edit mode opens, and the action button starts disabled
        // until the subclass calls setActionButtonEnabled, for example once something is selected.
        mSelectAllBox.setChecked(false);
        mSelectAllBox.setVisibility(mShowSelectAll ? View.VISIBLE : View.GONE);
        // With a custom action button the bar's own button is hidden, leaving only the select-all
        // box.
        mActionButton.setVisibility(mShowCustomActionButton ? View.GONE : View.VISIBLE);
        mActionButton.setEnabled(false);
        mEditBar.setVisibility(View.VISIBLE);
        updateEditItem();
        onEditableChanged(true);
    }

    public void endEdit() {
        mEditable = false;
        // endEdit is public and may run before any beginEdit, when the bar does not exist yet.
        if (mEditBar != null) {
            mEditBar.setVisibility(View.GONE);
        }
        updateEditItem();
        onEditableChanged(false);
    }

    /** Told when edit mode begins or ends. */
    protected void onEditableChanged(boolean editable) {
    }

    /** The "select all" box was tapped. */
    public void onSelectedAllClicked(boolean selected) {
    }

    /** The action button was tapped; edit mode ends. */
    public void onActionButtonClicked(View v) {
        // Overriding without calling super keeps edit mode open after the tap.
        endEdit();
    }

    public void setEditButtonVisible(boolean visible) {
        mEditButtonVisible = visible;
        if (mEditItem != null) {
            mEditItem.setVisible(visible);
            // The item is already in the bar, so the bar is asked to redraw it rather than add it
            // again.
            getBdActionBar().updateMenuItem(mEditItem);
        }
    }

    public void setAllSelectedBtnState(boolean selected) {
        if (mSelectAllBox != null) {
            // Changing the box in code does not reach onSelectedAllClicked, because the listener
            // only passes on pressed changes.
            mSelectAllBox.setChecked(selected);
        }
    }

    public void setActionButtonEnabled(boolean enabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enabled);
        }
    }

    public void setActionButtonText(String text) {
        // Builds the bar if needed, so the text can be set before edit mode first opens; the bar
        // is reused afterwards, so the text persists.
        ensureEditBar();
        mActionButton.setText(text);
    }

    public void setShowSelectAll(boolean show) {
        mShowSelectAll = show;
    }

    /** True when the screen shows its own action buttons in edit mode instead of the bar's. */
    public void setShowCustomActionButton(boolean show) {
        mShowCustomActionButton = show;
    }

    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    private void updateEditItem() {
        if (mEditItem != null) {
            // The item's title reads cancel while editing and edit otherwise.
            mEditItem.setTitleText(getString(mEditable ? R.string.cancel : R.string.offline_edit));
            getBdActionBar().updateMenuItem(mEditItem);
        }
    }

    private void ensureEditBar() {
        // Built once; every later call reuses the same bar and views.
        if (mEditBar != null) {
            return;
        }
        mEditBar = new LinearLayout(this);
        mEditBar.setOrientation(LinearLayout.HORIZONTAL);
        // Hidden until beginEdit shows it.
        mEditBar.setVisibility(View.GONE);
        mSelectAllBox = new CheckBox(this);
        mSelectAllBox.setText(R.string.offline_select_all);
        mSelectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out changes made in code (the reset in beginEdit,
                // setAllSelectedBtnState), so only a user's tap is reported.
                if (buttonView.isPressed()) {
                    onSelectedAllClicked(isChecked);
                }
            }
        });
        mActionButton = new Button(this);
        mActionButton.setText(R.string.offline_delete);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClicked(v);
            }
        });
        // Equal weights with zero width split the bar's width in half between box and button.
        mEditBar.addView(mSelectAllBox, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        mEditBar.addView(mActionButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The bar is handed to the footer only once; later it is shown and hidden through its
        // visibility.
        addFooterView(mEditBar);
    }
}
