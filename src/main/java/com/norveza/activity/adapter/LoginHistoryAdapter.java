/*
 * Builds each row in code as a horizontal layout, with the account name taking the free width and
 * the delete mark after it. Clicks don't change the list; they post a message to the given
 * handler, leaving removal and selection to the handler's owner. Rows are never recycled, and
 * every getView call creates new views.
 */
package com.norveza.activity.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.data.model.LoginHistoryItem;

import java.util.List;

/**
 * The saved accounts under the login field: a tap on an account picks it (message 200), a tap on
 * its delete mark removes it (message 100); the message's obj is the item.
 */
public class LoginHistoryAdapter extends BaseAdapter {
    private static final int MSG_REMOVE = 100;
    private static final int MSG_SELECT = 200;

    /**
     * Held by reference; after the owner removes an item it must call notifyDataSetChanged for the
     * row to go.
     */
    private final List<LoginHistoryItem> mItems;
    private final Handler mHandler;

    public LoginHistoryAdapter(List<LoginHistoryItem> items, Handler handler) {
        mItems = items;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so each listener keeps the item of its own row.
        final LoginHistoryItem item = mItems.get(position);
        LinearLayout row = new LinearLayout(parent.getContext());
        TextView account = new TextView(parent.getContext());
        account.setText(item.getAccount());
        TextView delete = new TextView(parent.getContext());
        delete.setText("×");
        // Width 0 with weight 1 gives the account all the width the delete mark leaves.
        row.addView(account, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(delete);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendToTarget delivers the pooled message to mHandler on its looper's thread, not
                // inside this click.
                Message.obtain(mHandler, MSG_SELECT, item).sendToTarget();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message.obtain(mHandler, MSG_REMOVE, item).sendToTarget();
            }
        });
        return row;
    }
}
